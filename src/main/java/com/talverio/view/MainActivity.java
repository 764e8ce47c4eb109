/*
 * Runs the app's main screen: six panes switched from a bottom bar, where students get tasks,
 * discovery and statistics, and teachers get correcting, arrangement and statistics. The base
 * class calls initLayout, initData (binds views), initListener (wires them) and loadData (builds
 * adapters and picks the first pane by role); after that, clicks, pull-to-refresh and activity
 * results lead into network loaders whose HttpCallback results refill shared lists and notify
 * their adapters. Each arrangement and student filter is held twice: an applied copy and a pending
 * copy that filter chips edit. Only the confirm button turns pending into applied and saves it.
 * Avatar upload and update checks report back through numbered handler messages that
 * handleScreenMessage handles.
 */
package com.talverio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.pep.evaluation.R;
import com.talverio.adapter.SubjectAdapter;
import com.talverio.adapter.TeacherClassAdapter;
import com.talverio.adapter.TaskAdapter;
import com.talverio.adapter.TeacherUnitAdapter;
import com.talverio.adapter.TextItemAdapter;
import com.talverio.bean.BaseRet;
import com.talverio.bean.BeanAccountInfo;
import com.talverio.bean.BeanArrangementParam;
import com.talverio.bean.BeanNewCount;
import com.talverio.bean.BeanPaging;
import com.talverio.bean.BeanSubject;
import com.talverio.bean.BeanTask;
import com.talverio.bean.BeanTeacherClasses;
import com.talverio.bean.BeanTeacherTask;
import com.talverio.bean.JsonStudentFilter;
import com.talverio.bean.JsonTeacherFilter;
import com.talverio.bean.JsonTeacherFilterUnit;
import com.talverio.bean.ResponseBean;
import com.talverio.bean.UserInfo;
import com.talverio.net.ApiRequests;
import com.talverio.net.HttpCallback;
import com.talverio.net.RequestParams;
import com.talverio.util.AppUpdater;
import com.talverio.util.AsyncImageLoader;
import com.talverio.util.AppUtils;
import com.talverio.util.NetworkUtils;
import com.talverio.util.FileUtils;
import com.talverio.util.PaperFormatUtils;
import com.talverio.util.ImageCaches;
import com.talverio.util.JsonUtil;
import com.talverio.util.LogUtil;
import com.talverio.util.SelectionListHelper;
import com.talverio.util.TeacherFilterViews;
import com.talverio.util.UploadHelper;
import com.talverio.util.ViewUtils;
import com.talverio.widget.CircleNetworkImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds on BaseActivity. The handler, requestManager, session, role and saved-filter accessors,
 * progress and toast helpers used throughout are inherited, since this class defines none of them.
 */
public class MainActivity extends BaseActivity {
    /**
     * The first back press at the root sets this and a delayed runnable clears it 2500 ms later. A
     * second press while it is still true exits.
     */
    private boolean exitPending = false;
    /**
     * Index i here pairs with index i of tabTexts. switchTab shows pane i and disables label i,
     * and other code treats a disabled label as "this pane is current": tabTexts[3] means
     * arrangement and tabTexts[1] means discovery.
     */
    private View[] tabLayouts;
    private TextView[] tabTexts;
    // 作答
    private ListView taskListView;
    private PullToRefreshLayout homeRefreshLayout;
    private GridView homeSubjectGrid;
    private GridView homeStatusGrid;
    /**
     * Backs subjectAdapter. showSubjects puts a local "all" entry with id 0 at index 0, and the
     * same list is passed to TaskAdapter whenever tasks are shown.
     */
    private List<BeanSubject.Subject> subjects;
    /**
     * Current task rows. Page 1 swaps this reference for the server's list, while later pages
     * append to it. The task adapter holds the same list, so clear or addAll followed by
     * notifyDataSetChanged keeps both in step.
     */
    private List<BeanTask.Tasks> tasks;
    private TaskAdapter taskAdapter;
    /**
     * Paging data from the last task response that had a ret_map. Pull-up compares page_index with
     * total_pages to choose between loading the next page and refreshing only the new-task badge.
     */
    private BeanPaging paging;
    private SubjectAdapter subjectAdapter;
    /**
     * Built only for students, in initStatusItems. Entry 0 is the "all" choice with an empty value
     * and is the default status at launch.
     */
    private List<TextItemAdapter.TextItem> statusItems;
    private TextItemAdapter statusAdapter;

    // 批改
    private GridView correctingClassGrid;
    private GridView correctingStatusGrid;
    private PullableListView correctingListView;
    private PullToRefreshLayout correctingRefreshLayout;
    /**
     * Created from the first non-empty class response and refilled in place after that, so
     * teacherClassAdapter keeps pointing at the same list.
     */
    private ArrayList<BeanTeacherClasses.TeacherClass> teacherClasses;
    private TeacherClassAdapter teacherClassAdapter;
    // 作业安排
    private ListView arrangementListView;
    /**
     * The four arrangement sub-tabs. The selected one is the one with setEnabled(false);
     * selectedArrangementTab and currentArrangementType read that back instead of storing an
     * index.
     */
    private TextView[] arrangementTabs;
    /**
     * Unit rows for sub-tab 0, filter type 1. An empty list when the sub-tab is entered triggers a
     * load; a filled list is shown as it is.
     */
    private List<TeacherUnitAdapter.FilterUnitItem> arrangementList;
    private TeacherUnitAdapter arrangementAdapter;
    private ListView checkListView;
    /**
     * Unit rows shared by sub-tabs 1 and 2 (type 2). Its adapter is multi-select, and
     * arrangeSelectedUnits collects the ids of the rows whose selected flag is set.
     */
    private List<TeacherUnitAdapter.FilterUnitItem> checkList;
    private TeacherUnitAdapter checkAdapter;
    private ListView extListView;
    /**
     * Unit rows for sub-tab 3, filter type 3, loaded by loadExpandTaskUnits.
     */
    private List<TeacherUnitAdapter.FilterUnitItem> extList;
    private TeacherUnitAdapter extAdapter;
    /**
     * Volley image loader over an in-memory cache. loadData creates it, and showUserInfo replaces
     * it whenever the avatar is an http URL.
     */
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    private CircleNetworkImage avatarImage;
    // 用户信息
    private UserInfo userInfo;
    /**
     * Applied filters (teacherFilter, checkFilter, extFilter) drive the unit lists and are saved.
     * Their pending twins are separate parsed copies that the chip clicks change. Confirm copies
     * pending into applied, and back rebuilds pending from applied.
     */
    private JsonTeacherFilter teacherFilter;
    private JsonTeacherFilter pendingTeacherFilter;
    private JsonTeacherFilter checkFilter;
    private JsonTeacherFilter pendingCheckFilter;
    private JsonTeacherFilter extFilter;
    private JsonTeacherFilter pendingExtFilter;
    /**
     * Paths returned by the image picker under "select_result". Only element 0 is cropped and
     * uploaded.
     */
    private ArrayList<String> selectedImagePaths;
    /**
     * Date the birthday picker works with. It defaults to today in loadData, is replaced by a
     * parseable birthdate in showUserInfo, and is updated by dateSetListener. month is zero-based,
     * as Calendar.MONTH and DatePicker supply it.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Applied and pending student filters for the discovery pane, kept apart the same way as the
     * teacher filters.
     */
    private JsonStudentFilter studentFilter;
    private JsonStudentFilter pendingStudentFilter;
    /**
     * Raw Y of the last handled touch event. Each move shifts the button by the distance from it
     * and then resets it, so a drag is applied in small steps.
     */
    private float lastTouchY;
    /**
     * Raw Y at ACTION_DOWN. It stays fixed for the whole gesture so ACTION_UP can tell a tap from
     * a drag.
     */
    private float touchDownY;
    /**
     * Output Uri handed to the cropper. It is built from the same file path that onActivityResult
     * case 5 checks.
     */
    private Uri cropUri;

    @Override
    protected boolean handleScreenMessage(Message msg) {
        boolean result = true;

        switch (msg.what) {
            case 1001: {
                break;
            }
            case 1002: {
                if (msg.obj != null) {
                    // Only a non-null Uri starts cropping, and the crop result returns under
                    // request code 5.
                    Uri uri = (Uri) msg.obj;
                    cropImage(uri);
                }
                break;
            }
            case 1003: {
                // The upload thread sends whatever UploadHelper returned, so any non-http value
                // counts as a failed upload and hides the progress indicator. On success the
                // indicator stays up until updateAccount's callback hides it.
                String imageUrl = (String) msg.obj;
                if (AppUtils.isHttpUrl(imageUrl)) {
                    avatarImage.setImageUrl("http://", imageLoader);

                    updateAvatar(imageUrl);
                } else {
                    showToast(R.string.err_ali_upload_image_fail);
                    setProgressVisible(false);
                }
                break;
            }
            case 1004: {
                finish();
                break;
            }
            case 1005: {
                break;
            }
            case 1006: {
                String versionInfo = (String) msg.obj;
                // arg1 holds the offered version code and obj the update descriptor. They go through the same
                // label logic used at launch.
                checkAppVersion(msg.arg1, versionInfo);
                break;
            }
            case 1011: {
                // The floating button's tap comes through here rather than through onClick,
                // because its touch listener consumes every event.
                arrangeSelectedUnits();
                break;
            }
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_launcher);
    }

    @Override
    protected boolean shouldSkipStatusBar() {
        // Colours the status bar itself and returns true. switchTab recolours it per pane later.
        AppUtils.setStatusBarColor(this,
                R.color.main_home_top_color);
        return true;
    }

    @Override
    protected void initData() {
        // The index order is fixed: 0 tasks, 1 discovery, 2 correcting, 3 arrangement, 4
        // statistics, 5 my info. It matches the switchTab cases and the bottom-bar ids in onClick.
        tabLayouts = new View[6];
        tabLayouts[0] = findViewById(R.id.main_home_layout);
        tabLayouts[1] = findViewById(R.id.main_discovery_layout);
        tabLayouts[2] = findViewById(R.id.main_correcting_layout);
        tabLayouts[3] = findViewById(R.id.main_arrangement_layout);
        tabLayouts[4] = findViewById(R.id.main_statistics_layout);
        tabLayouts[5] = findViewById(R.id.main_user_info_layout);

        tabTexts = new TextView[6];
        tabTexts[0] = (TextView) findViewById(R.id.btm_task_text);
        tabTexts[1] = (TextView) findViewById(R.id.btm_discovery_text);
        tabTexts[2] = (TextView) findViewById(R.id.btm_correcting_text);
        tabTexts[3] = (TextView) findViewById(R.id.btm_arrangement_text);
        tabTexts[4] = (TextView) findViewById(R.id.btm_statistics_text);
        tabTexts[5] = (TextView) findViewById(R.id.btm_my_text);

        homeSubjectGrid = (GridView) findViewById(R.id.main_home_subject_gridview);
        homeStatusGrid = (GridView) findViewById(R.id.main_home_status_gridview);
        taskListView = (PullableListView) findViewById(R.id.task_listview);
        homeRefreshLayout = (PullToRefreshLayout) findViewById(R.id.home_refresh_view);

        correctingListView = (PullableListView) findViewById(R.id.correcting_listview);
        correctingRefreshLayout = (PullToRefreshLayout) findViewById(R.id.correcting_refresh_view);

        // 用户信息
        avatarImage = (CircleNetworkImage) findViewById(R.id.user_info_avatar);

        arrangementTabs = new TextView[4];
        arrangementTabs[0] = (TextView) findViewById(R.id.main_arrangement_tbcj);
        arrangementTabs[1] = (TextView) findViewById(R.id.main_arrangement_kszj);
        arrangementTabs[2] = (TextView) findViewById(R.id.main_arrangement_gjzj);
        arrangementTabs[3] = (TextView) findViewById(R.id.main_arrangement_tzzy);
        // Each sub-tab carries a type string, "1" to "4", under tag_teacher_arrangement_type.
        arrangementTabs[0].setTag(R.id.tag_teacher_arrangement_type, "1");
        arrangementTabs[1].setTag(R.id.tag_teacher_arrangement_type, "2");
        arrangementTabs[2].setTag(R.id.tag_teacher_arrangement_type, "3");
        arrangementTabs[3].setTag(R.id.tag_teacher_arrangement_type, "4");
        // Sub-tab 0 starts disabled, which means selected, so the first visit to the arrangement
        // pane loads the type 1 list.
        arrangementTabs[0].setEnabled(false);

        correctingClassGrid = (GridView) findViewById(R.id.main_correcting_class_gridview);
        correctingStatusGrid = (GridView) findViewById(R.id.main_correcting_status_gridview);
        arrangementListView = (ListView) findViewById(R.id.main_arrangement_listview);
        checkListView = (ListView) findViewById(R.id.main_arrangement_check_listview);
        extListView = (ListView) findViewById(R.id.main_arrangement_ext_listview);
        arrangementActionButton = (ImageView) findViewById(R.id.main_arrangement_action);

        ViewUtils.setVisible(this, R.id.bottom_layout, true);
    }

    @Override
    protected void initListener() {

        // Both refresh layouts get listeners whose onRefresh and onLoadMore methods run on
        // pull-down and pull-up respectively.
        homeRefreshLayout.setOnRefreshListener(new HomeRefreshListener());
        correctingRefreshLayout.setOnRefreshListener(new
                CorrectingRefreshListener());

        // Every list and grid item click goes to one itemClickListener, which branches on the
        // parent view id.
        taskListView.setOnItemClickListener(itemClickListener);
        homeSubjectGrid.setOnItemClickListener(itemClickListener);
        homeStatusGrid.setOnItemClickListener(itemClickListener);

        arrangementListView.setOnItemClickListener(itemClickListener);
        checkListView.setOnItemClickListener(itemClickListener);
        extListView.setOnItemClickListener(itemClickListener);

        // The floating button uses a touch listener rather than a click listener so it can be
        // dragged. The listener itself tells taps apart from drags.
        arrangementActionButton.setOnTouchListener(touchListener);
    }

    @Override
    protected void loadData() {
        loadServerConfig();
        // The Volley queue has to exist before showUserInfo runs further down, because that method
        // builds an ImageLoader on requestQueue.
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new
                ImageCaches.ImageMemoryCache());

        AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
        if (asyncImageLoader != null) {
            String sdStatus = Environment.getExternalStorageState();
            String sdcardPath = null;
            if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            asyncImageLoader.init(cacheDir.getAbsolutePath());
        }

        // The launching intent may carry the offered version code and update descriptor (see start). If they are absent,
        // code 0 is compared with the installed version, which always gives the normal label.
        Intent intent = getIntent();
        if (intent != null) {
            int versionCode = intent.getIntExtra("KEY_STR_CODE", 0);
            String versionInfo = intent.getStringExtra("KEY_STR_DATA");
            checkAppVersion(versionCode, versionInfo);
        }

        // Teachers start with the class filter on "all" (tag 0). Students start with subject "all"
        // (id 0) and status entry 0, whose empty value becomes the status parameter for tasks.
        if (isTeacher()) {
            ViewUtils.setTag(this, R.id
                    .main_correcting_title_class, R.id
                    .tag_class_id, 0);
            ViewUtils.setTextResource(this, R.id.main_correcting_title_class, R.string.class_all);
        } else {
            ViewUtils.setTag(this, R.id.main_task_title_subject, R.id.tag_subject_id, 0);
            ViewUtils.setTextResource(this, R.id.main_task_title_subject, R.string.subject_all);

            // initStatusItems must run before statusItems.get(0). Teachers never build
            // statusItems.
            initStatusItems();
            TextItemAdapter.TextItem statusItem = statusItems.get(0);
            ViewUtils.setTag(this, R.id.main_task_title_status, R.id.tag_status_id, statusItem.getValue());
            ViewUtils.setText(this, R.id.main_task_title_status, statusItem.getName());
        }

        String userInfoText = getUserInfo();
        // Today's date is the picker's default until a cached birthdate replaces it in
        // showUserInfo.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Cached user info is shown only when it is present and parses. Otherwise the profile pane
        // keeps its layout defaults.
        if (!TextUtils.isEmpty(userInfoText)) {
            UserInfo userInfo = UserInfo.parseUserInfo(userInfoText);//解析UserInfo
            if (userInfo != null) {
                showUserInfo(userInfo);//展示个人信息
            }
        }
        // INVISIBLE keeps these arrows hidden but leaves their space in the rows.
        ViewUtils.setVisibilityValue(this, R.id.user_info_image_ext, View.INVISIBLE);
        ViewUtils.setVisibilityValue(this, R.id.user_info_male_image_ext, View.INVISIBLE);
        ViewUtils.setVisibilityValue(this, R.id.user_info_birthday_image_ext, View.INVISIBLE);

        // All three unit adapters share arrangementClickListener, which uses the selected sub-tab
        // to decide which list a position refers to.
        arrangementList = new ArrayList<TeacherUnitAdapter.FilterUnitItem>();
        arrangementAdapter = new TeacherUnitAdapter(this, arrangementList, arrangementClickListener);
        arrangementListView.setAdapter(arrangementAdapter);

        checkList = new ArrayList<TeacherUnitAdapter.FilterUnitItem>();
        checkAdapter = new TeacherUnitAdapter(this, checkList, arrangementClickListener);
        // Only checkAdapter is multi-select, which matches the selected flags that
        // arrangeSelectedUnits gathers.
        checkAdapter.setMultiSelect(true);
        checkListView.setAdapter(checkAdapter);

        extList = new ArrayList<TeacherUnitAdapter.FilterUnitItem>();
        extAdapter = new TeacherUnitAdapter(this, extList, arrangementClickListener);
        extListView.setAdapter(extAdapter);

        // The role decides which bottom labels are visible and which pane opens first. Teachers
        // land on correcting and load their classes. Students land on tasks and load subjects with
        // reload=true, which then asks for task page 1.
        if (isTeacher()) {
            tabTexts[0].setVisibility(View.GONE);
            tabTexts[1].setVisibility(View.GONE);
            tabTexts[2].setVisibility(View.VISIBLE);
            tabTexts[3].setVisibility(View.VISIBLE);
            tabTexts[4].setText(R.string.main_btm_statistics);
            tabTexts[4].setVisibility(View.VISIBLE);
            switchTab(2);
            loadTeacherClasses();
        } else {
            tabTexts[0].setVisibility(View.VISIBLE);
            tabTexts[1].setVisibility(View.VISIBLE);
            tabTexts[2].setVisibility(View.GONE);
            tabTexts[3].setVisibility(View.GONE);
            tabTexts[4].setText(R.string.main_btm_statistics_student);
            tabTexts[4].setVisibility(View.VISIBLE);
            switchTab(0);
            loadSubjects(true);//加载Subjects
        }
    }

    /**
     * Maps the selected sub-tab to a filter type: tab 0 gives 1, tab 3 gives 3, and tabs 1 and 2
     * give 2 because they share checkList and checkFilter. If no tab is disabled, the final branch
     * gives 2.
     */
    private int currentArrangementType() {
        int type = 1;
        if (!arrangementTabs[0].isEnabled()) {
            type = 1;
        } else if (!arrangementTabs[3].isEnabled()) {
            type = 3;
        } else {
            type = 2;
        }
        return type;
    }

    /**
     * Selects sub-tab tabIndex (0 to 3; other values are ignored) and shows its list. A filled
     * list is shown again and its chips are rebuilt from the applied filter. An empty list is
     * loaded from the saved filter when that gives a non-empty summary; otherwise the filter is
     * fetched with apply=true, which saves it and loads its units.
     */
    private void loadArrangementTab(int tabIndex) {
        if (tabIndex >= 0 && tabIndex < 4) {
            // Disabling exactly the chosen tab is what marks it as selected for every later check.
            for (int i = 0; i < 4; i++) {
                arrangementTabs[i].setEnabled(tabIndex != i);
            }
            switch (tabIndex) {
                case 0: {
                    // The floating action button shows only on tabs 1 and 2, whose multi-select
                    // list it submits.
                    ViewUtils.setVisible(this, R.id.main_arrangement_action, false);
                    if (arrangementList.isEmpty()) {
                        String filterResult = getFilter(filterTypeDefault);
                        // getFilter(filterTypeDefault) returns the JSON saved by saveFilter(…, filterTypeDefault). An empty saved
                        // value gives an empty summary, which leads to the server fetch below.
                        teacherFilter = JsonTeacherFilter.parse(filterResult);
                        String summary = PaperFormatUtils.toFilterJson(teacherFilter);
                        if (!TextUtils.isEmpty(summary)) {
                            showArrangementInfo(summary);
                            // Passing the raw saved JSON makes the pending copy a separate parse,
                            // so chip edits leave teacherFilter untouched until confirm.
                            applyTeacherFilter(teacherFilter, filterResult,1);
                            loadTeacherUnits(summary);
                        } else {
                            loadTeacherFilter("", true);
                        }
                    } else {
                        String summary = PaperFormatUtils.toFilterJson(teacherFilter);
                        showArrangementInfo(summary);
                        // Serialising teacherFilter again gives the pending copy its own object,
                        // for the same reason.
                        applyTeacherFilter(teacherFilter, new Gson().toJson(teacherFilter), 1);
                        arrangementListView.setVisibility(View.VISIBLE);
                        checkListView.setVisibility(View.GONE);
                        extListView.setVisibility(View.GONE);
                    }
                    break;
                }
                case 1:
                // Tabs 1 and 2 share checkList and checkFilter, so switching between them does not
                // reload the list.
                case 2: {
                    ViewUtils.setVisible(this, R.id.main_arrangement_action, true);
                    if (checkList.isEmpty()) {
                        String filterResult = getFilter(filterTypeQuick);
                        checkFilter = JsonTeacherFilter.parse(filterResult);
                        String summary = PaperFormatUtils.toFilterJson(checkFilter);
                        if (!TextUtils.isEmpty(summary)) {
                            showArrangementInfo(summary);
                            applyTeacherFilter(checkFilter, filterResult,2);
                            loadSeniorUnits(summary);
                        } else {
                            loadSeniorFilter("", true);
                        }
                    } else {
                        String summary = PaperFormatUtils.toFilterJson(checkFilter);
                        showArrangementInfo(summary);
                        applyTeacherFilter(checkFilter, new Gson().toJson(checkFilter), 2);
                        checkListView.setVisibility(View.VISIBLE);
                        arrangementListView.setVisibility(View.GONE);
                        extListView.setVisibility(View.GONE);
                    }
                    break;
                }
                case 3: {
                    ViewUtils.setVisible(this, R.id.main_arrangement_action, false);
                    if (extList.isEmpty()) {
                        String filterResult = getFilter(filterTypeExtern);
                        extFilter = JsonTeacherFilter.parse(filterResult);
                        String summary = PaperFormatUtils.toFilterJson(extFilter);
                        if (!TextUtils.isEmpty(summary)) {
                            showArrangementInfo(summary);
                            applyTeacherFilter(extFilter, filterResult,3);
                            loadExpandTaskUnits(summary);
                        } else {
                            loadExpandTaskFilter("", true);
                        }
                    } else {
                        String summary = PaperFormatUtils.toFilterJson(extFilter);
                        showArrangementInfo(summary);
                        applyTeacherFilter(extFilter, new Gson().toJson(extFilter), 3);
                        extListView.setVisibility(View.VISIBLE);
                        arrangementListView.setVisibility(View.GONE);
                        checkListView.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Index of the first disabled sub-tab, or 0 if none is disabled.
     */
    private int selectedArrangementTab() {
        int tab = 0;
        for (int i = 0; i < 4; i++) {
            if (!arrangementTabs[i].isEnabled()) {
                tab = i;
                break;
            }
        }
        return tab;
    }

    /**
     * Adapter callback for a unit row, routed by the selected sub-tab. Tabs 0 and 3 open a detail
     * screen for that unit (request codes 18 and 21, both answered by reloading classes). Tabs 1
     * and 2 toggle the row's selected flag.
     */
    private TeacherUnitAdapter.UnitItemClickListener arrangementClickListener = new TeacherUnitAdapter.UnitItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            switch (selectedArrangementTab()) {
                case 0: {
                    TeacherUnitAdapter.FilterUnitItem item = AppUtils.getItemOrNull(arrangementList, position);
                    if (item != null) {
                        new ArrayList<Integer>().add(item.getId());
                        // A null id list is passed, so the unit parameter comes from the filter
                        // alone. The chosen chip items are sent as JSON, or as an empty string
                        // when there are none.
                        String unitParam = PaperFormatUtils.toFilterJsonWithUnits(teacherFilter, null);
                        List<JsonTeacherFilter.Items> selectedItems = TeacherFilterViews.getScopeItems(teacherFilter);
                        String itemsJson = selectedItems != null && !selectedItems.isEmpty()
                                ? new Gson().toJson(selectedItems) : "";
                        TeacherResourcePaperActivity.start(MainActivity.this, 18, item.getName(), item.getId(),
                                new Gson().toJson(teacherFilter), unitParam, itemsJson);
                    }
                    break;
                }
                case 1:
                case 2: {
                    TeacherUnitAdapter.FilterUnitItem item = AppUtils.getItemOrNull(checkList, position);
                    if (item != null) {
                        // Flips the row's selected flag. When isRootLevel accepts the row's level,
                        // setChildrenSelected applies the same flag to checkList rows keyed by its
                        // id, so the whole group follows the tap.
                        boolean selected = !item.getSelected();
                        item.setSelected(selected);
                        if (checkAdapter.isRootLevel(item.getLevel())) {
                            SelectionListHelper.setChildrenSelected(checkList, item.getId(), selected);
                        }
                        checkAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 3: {
                    TeacherUnitAdapter.FilterUnitItem item = AppUtils.getItemOrNull(extList, position);
                    if (item != null) {
                        new ArrayList<Integer>().add(item.getId());
                        String unitParam = PaperFormatUtils.toFilterJsonWithUnits(extFilter, null);
                        List<JsonTeacherFilter.Items> selectedItems = TeacherFilterViews.getScopeItems(extFilter);
                        String itemsJson = selectedItems != null && !selectedItems.isEmpty()
                                ? new Gson().toJson(selectedItems) : "";
                        TeacherAdditionalActivity.start(MainActivity.this, 21, item.getName(), item.getId(),
                                new Gson().toJson(extFilter), unitParam, itemsJson);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Item click handler for every list and grid, chosen by the parent view's id.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.task_listview: {
                    BeanTask.Tasks task = AppUtils.getItemOrNull(tasks, position);
                    // Uses request code 4. Its result writes the task's new status into the list
                    // through updateTaskStatus.
                    if (task != null && 5 == task.getPtidx()) {
                        // Expand task: the requirement with its answer button while it can be
                        // answered, otherwise the own answer read-only.
                        if (task.getStatus() == 1 || task.getStatus() == 5) {
                            StudentAdditionalReviewActivity.start(MainActivity.this, 4, task.getId(), task.getName(), true, "");
                        } else {
                            StudentAdditionalEditActivity.start(MainActivity.this, 4, task.getId(), task.getName(), false, "");
                        }
                    } else if (task != null) {
                        QuestionActivity.startForTask(MainActivity.this, 4, task.getId(), task.getPaper_id(), -1);
                    }
                    break;
                }
                case R.id.main_home_subject_gridview: {
                    BeanSubject.Subject subject = AppUtils.getItemOrNull(subjects, position);
                    if (subject != null) {
                        // The current subject id is kept in the title view's tag. Picking the
                        // subject that is already current only closes the panel, with no reload.
                        Integer oldId = (Integer) ViewUtils.getTag(MainActivity.this, R.id.main_task_title_subject, R.id.tag_subject_id);
                        if (oldId != null && oldId == subject.getId()) {
                            toggleSubjectPanel();
                        } else {
                            ViewUtils.setText(MainActivity.this, R.id.main_task_title_subject, subject.getName());
                            ViewUtils.setTag(MainActivity.this, R.id.main_task_title_subject, R.id.tag_subject_id, subject.getId());
                            toggleSubjectPanel();

                            // Old rows are cleared before the request so tasks for the previous
                            // subject do not stay on screen; page 1 then replaces the list.
                            if (taskAdapter != null && tasks != null && !tasks.isEmpty()) {
                                tasks.clear();
                                taskAdapter.notifyDataSetChanged();
                            }
                            ViewUtils.setVisible(MainActivity.this, R.id.task_empty_view, false);
                            // Page 1 with firstTaskId 0 starts a fresh listing for the new subject
                            // and the current status.
                            loadTasks(getSelectedSubjectIds(), 1, 0, getSelectedStatus());
                        }
                    }
                    break;
                }
                case R.id.main_home_status_gridview: {
                    TextItemAdapter.TextItem statusItem = AppUtils.getItemOrNull(statusItems, position);
                    if (statusItem != null) {
                        // The status value is kept in the title tag the same way, and choosing the
                        // current status again only closes the panel.
                        String oldStatus = (String) ViewUtils.getTag(MainActivity.this, R.id.main_task_title_status, R.id.tag_status_id);
                        if (oldStatus != null && oldStatus.equals(statusItem.getValue())) {
                            toggleStatusPanel();
                        } else {
                            //在title上显示选择过状态后的名称
                            ViewUtils.setText(MainActivity.this, R.id.main_task_title_status, statusItem.getName());
                            //在title上存储选择过状态后的value
                            ViewUtils.setTag(MainActivity.this, R.id.main_task_title_status, R.id.tag_status_id, statusItem.getValue());
                            toggleStatusPanel();

                            if (taskAdapter != null && tasks != null && !tasks.isEmpty()) {
                                tasks.clear();
                                taskAdapter.notifyDataSetChanged();
                            }
                            ViewUtils.setVisible(MainActivity.this, R.id.task_empty_view, false);
                            loadTasks(getSelectedSubjectIds(), 1, 0, getSelectedStatus());
                        }
                    }
                    break;
                }
                case R.id.main_arrangement_listview: {
                    // A whole-row click on any of the three unit lists goes to toggleUnitItem.
                    // This is separate from the adapter's own arrangementClickListener callback.
                    toggleUnitItem(position);
                    break;
                }
                case R.id.main_arrangement_check_listview: {
                    toggleUnitItem(position);
                    break;
                }
                case R.id.main_arrangement_ext_listview: {
                    toggleUnitItem(position);
                    break;
                }
                default:
                    break;
            }
        }
    };
    // 作答列表监听
    private TaskAdapter.OnTaskClickListener taskClickListener = new TaskAdapter.OnTaskClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Adapter callback for a task row. A null item skips the launch; otherwise the whole
            // task goes to SubmitActivity as JSON under request code 3, whose result also updates
            // the row's status.
            BeanTask.Tasks task = AppUtils.getItemOrNull(tasks, position, BeanTask.Tasks.class);
            if (task != null) {
                SubmitActivity.start(MainActivity.this, 3, new Gson().toJson(task));
            }
        }
    };

    private int getTaskItemLayout() {
        return R.layout.task_item_pep;
    }

    /**
     * Id of the top task, or 0 when nothing is listed. It is used as the reference id for later
     * pages and for the new-task count request.
     */
    private int getFirstTaskId() {
        int taskId = 0;
        if (taskAdapter != null && tasks != null && !tasks.isEmpty()) {
            BeanTask.Tasks task = tasks.get(0);
            taskId = task.getId();
        }
        return taskId;
    }

    /**
     * Adds a local "all" subject with id 0 at the front of subjectList, changing the caller's
     * list, and then binds it. The first call adopts subjectList as the backing list; later calls
     * copy into the existing list so the adapter keeps its reference. A null or empty response
     * changes nothing.
     */
    private void showSubjects(List<BeanSubject.Subject> subjectList) {
        if (subjectList != null &&  !subjectList.isEmpty()) {
            BeanSubject.Subject allSubject = new BeanSubject.Subject();
            allSubject.setId(0);
            allSubject.setName(getString(R.string.subject_all));

            subjectList.add(0, allSubject);
            if (subjectAdapter == null) {
                subjects = subjectList;
                subjectAdapter = new SubjectAdapter(this, subjects, R.layout.subject_item_layout);
                homeSubjectGrid.setAdapter(subjectAdapter);
            } else {
                if (subjects != null && !subjects.isEmpty()) {
                    subjects.clear();
                }
                subjects.addAll(subjectList);
                subjectAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads the subject id from the title tag. Tag 7 gives [7], and tag 0 ("all") gives an empty
     * list, which is sent as no subject ids.
     */
    private ArrayList<Integer> getSelectedSubjectIds() {
        ArrayList<Integer> subjectIds = new ArrayList<Integer>();
        Integer subjectId = (Integer) ViewUtils.getTag(this, R.id.main_task_title_subject, R.id.tag_subject_id);
        if (subjectId != 0) {
            subjectIds.add(subjectId);
        }
        return subjectIds;
    }

    private String getSelectedStatus() {
        return (String) ViewUtils.getTag(this, R.id.main_task_title_status, R.id.tag_status_id);
    }

    /**
     * Fetches subjects. With reload=true, a successful response then asks for page 1 of tasks with
     * the current subject and status, so subjects is filled before TaskAdapter is built
     * with it.
     */
    private void loadSubjects(final boolean reload) {
        setProgressVisible(true);
        RequestParams requestParams = ApiRequests.subjectsParams(getSession());
        requestManager.request(ApiRequests.getSubjectsUrl, requestParams, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                setProgressVisible(false);
                super.onFailure(t, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                setProgressVisible(false);
                super.onSuccess(t);
                BeanSubject subject = BeanSubject.parseBeanSubject(t);
                if (JsonUtil.checkResponse(MainActivity.this, subject)) {
                    showSubjects(subject.getSubject());
                    if (reload) {
                        loadTasks(getSelectedSubjectIds(), 1, 0, getSelectedStatus());
                    }
                }
            }
        });
    }

    /**
     * Shows the new-task message and a count bubble capped as text: 7 shows "7" and 120 shows
     * "99+". A zero or negative count hides both views as INVISIBLE.
     */
    private void showNewMessageBadge(String message, int messageCount) {
        if (messageCount > 0) {
            ViewUtils.setText(this, R.id.main_task_title_new, message);

            String bubbleCount = messageCount <= 99 ? String.valueOf(messageCount) : "99+";
            ViewUtils.setText(this, R.id.main_task_title_nuw_number, bubbleCount);

            ViewUtils.setVisible(this, R.id.main_task_title_new, true);
            ViewUtils.setVisible(this, R.id.main_task_title_nuw_number, true);
        } else {
            ViewUtils.setVisibilityValue(this, R.id.main_task_title_new, View.INVISIBLE);
            ViewUtils.setVisibilityValue(this, R.id.main_task_title_nuw_number, View.INVISIBLE);
        }
    }


    /**
     * Requests one page of 10 tasks. Page 1 replaces the list and rebuilds the adapter with the
     * today, yesterday and others values from the response; later pages append to it. An empty
     * page 1 shows the empty view. The refresh layout gets refreshFinish for page 1 and
     * loadMoreFinish for other pages, with 0 on success and 1 on failure.
     */
    private void loadTasks(ArrayList<Integer> subjectIds, final int page, final int firstTaskId, String status) {
        RequestParams requestParams = ApiRequests.taskListParams(getSession(), subjectIds, status,
                page, 10, firstTaskId);
        setProgressVisible(true);
        requestManager.request(ApiRequests.getTaskListUrl, requestParams, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                setProgressVisible(false);
                super.onFailure(t, strMsg);
                if (page == 1) {
                    homeRefreshLayout.refreshFinish(1);
                } else {
                    homeRefreshLayout.loadMoreFinish(1);
                }
            }

            @Override
            public void onSuccess(String t) {
                setProgressVisible(false);
                super.onSuccess(t);
                BeanTask task = BeanTask.parseBeanTask(t);
                if (JsonUtil.checkResponse(MainActivity.this, task)) {
                    // A checked response with no ret_map still reports success to the layout, but
                    // leaves tasks and paging as they were.
                    if (task.getRet_map() != null) {
                        if (task.getRet_map().getTasks() != null && !task.getRet_map()
                                .getTasks().isEmpty()) {
                            if (page == 1) {
                                // The adapter is rebuilt rather than notified because the list
                                // reference itself was replaced.
                                tasks = task.getRet_map().getTasks();
                                taskAdapter = new TaskAdapter(MainActivity.this, tasks, subjects, getTaskItemLayout(),
                                        isTaskUploadEnabled(), task.getRet_map().getToday()
                                        , task.getRet_map().getYesterday(), task.getRet_map().getOthers());
                                taskAdapter.setOnItemClickListener(taskClickListener);
                                taskListView.setAdapter(taskAdapter);
                            } else {
                                // Appending keeps the adapter's reference valid. tasks can still
                                // be null here if page 1 came back empty.
                                if (tasks != null) {
                                    tasks.addAll(task.getRet_map().getTasks());
                                } else {
                                    tasks = task.getRet_map().getTasks();
                                }
                                if (taskAdapter == null) {
                                    taskAdapter = new TaskAdapter(MainActivity.this, tasks, subjects, getTaskItemLayout(),
                                            isTaskUploadEnabled(), task.getRet_map().getToday(), task.getRet_map().getYesterday(), task.getRet_map().getOthers());
                                    taskAdapter.setOnItemClickListener(taskClickListener);
                                    taskListView.setAdapter(taskAdapter);
                                } else {
                                    taskAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            if (page == 1) {
                                ViewUtils.setVisible(MainActivity.this, R.id.task_empty_view, true);
                            }
                        }
                        // Paging is stored even when this page had no rows, so pull-up uses the
                        // server's latest page counts.
                        paging = task.getRet_map().getPaging();
                    }
                    if (page == 1) {
                        homeRefreshLayout.refreshFinish(0);
                    } else {
                        homeRefreshLayout.loadMoreFinish(0);
                    }
                } else {
                    if (page == 1) {
                        homeRefreshLayout.refreshFinish(1);
                    } else {
                        homeRefreshLayout.loadMoreFinish(1);
                    }
                }
                // After page 1 the badge is cleared. After a later page, a fresh new-task count is
                // requested using the top task's id.
                if (page > 1) {
                    loadNewTaskCount(getSelectedSubjectIds(), getFirstTaskId(), getSelectedStatus());
                } else {
                    showNewMessageBadge("", 0);
                }
            }
        });
    }

    /**
     * Asks how many tasks are new relative to lastTaskId under the current subject and status, and
     * shows the server's message and count through showNewMessageBadge.
     */
    private void loadNewTaskCount(ArrayList<Integer> subjectIds, int lastTaskId, String status) {
        RequestParams requestParams = ApiRequests.taskNewCountParams(getSession(), subjectIds, status,
                lastTaskId);
        setProgressVisible(true);
        requestManager.request(ApiRequests.getTaskListNewCountUrl,requestParams, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                setProgressVisible(false);
                super.onFailure(t, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                setProgressVisible(false);
                super.onSuccess(t);
                BeanNewCount newCount = BeanNewCount.parseBeanNewCount(t);
                if (JsonUtil.checkResponse(MainActivity.this, newCount)) {
                    showNewMessageBadge(newCount.getRet_map().getMsg(),
                            newCount.getRet_map().getCount());
                }
            }
        });
    }

    /**
     * Writes a status returned from a task screen into the matching row. A taskId of 0 (the extra
     * was missing) or no adapter means nothing is done. Only the first row with that id changes,
     * and the adapter is notified even when no row matched.
     */
    private void updateTaskStatus(int taskId, int status, String statusName) {
        if (taskId != 0 && taskAdapter != null) {
            if (tasks != null && !tasks.isEmpty()) {
                for (BeanTask.Tasks task : tasks) {
                    if (taskId == task.getId()) {
                        task.setStatus(status);
                        task.setStatus_name(statusName);
                        break;
                    }
                }
            }
            taskAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String result = data.getStringExtra("result");
                        if (AppUtils.hasText(result)) {
                            // An http URL opens in WebActivity. Any other non-empty text is shown
                            // as a toast.
                            if (AppUtils.isHttpUrl(result)) {
                                openWebPage(result, "");
                            } else {
                                showToast(result);
                            }
                        }
                    }
                }
                break;
            }
            case 2: {//相册
                if (resultCode == Activity.RESULT_OK) {//处理调用相册的结果
                    if (data != null) {
                        // Only the first selected path is used, and it must be an existing regular
                        // file before cropping is posted.
                        selectedImagePaths = data.getStringArrayListExtra("select_result");
                        if (selectedImagePaths != null && !selectedImagePaths.isEmpty()) {
                            String imagePath = selectedImagePaths.get(0);
                            if (!TextUtils.isEmpty(imagePath)) {
                                File file = new File(imagePath);
                                if (file != null && file.exists() && file.isFile()) {
                                    Uri uri = Uri.fromFile(file);
                                    if (uri != null) {
                                        // Message 1002 reaches handleScreenMessage, which calls
                                        // cropImage with this Uri.
                                        Message msg = handler.obtainMessage(1002, uri);
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                            StringBuilder str = new StringBuilder();
                            for (String path : selectedImagePaths) {
                                str.append(path).append("\n");
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        int taskId = data.getIntExtra("KEY_TASK_ID", 0);
                        int status = data.getIntExtra("KEY_TASK_STATUS", -1);
                        String statusName = data.getStringExtra("KEY_TASK_STATUS_NAME");
                        updateTaskStatus(taskId, status, statusName);
                    }
                }
                break;
            }
            case 4: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        int taskId = data.getIntExtra("KEY_TASK_ID", 0);
                        int status = data.getIntExtra("KEY_TASK_STATUS", -1);
                        String statusName = data.getStringExtra("KEY_TASK_STATUS_NAME");
                        updateTaskStatus(taskId, status, statusName);
                    }
                }
                break;
            }
            case 5: {//裁剪
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The cropper wrote to the fixed file that cropImage chose, so the upload
                        // reads that file rather than anything in data. data only has to be
                        // non-null.
                        File cropFile = new File(FileUtils.imageDir, "avatar_small.jpg");
                        if (cropFile != null && cropFile.exists() && cropFile
                                .isFile()) {
                            uploadAvatar(cropFile);//上传照片
                        }
                    }
                }
                break;
            }
            case 6: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        int taskId = data.getIntExtra("KEY_TASK_ID", 0);
                        int status = data.getIntExtra("KEY_TASK_STATUS", -1);
                        String statusName = data.getStringExtra("KEY_TASK_STATUS_NAME");
                        updateTaskStatus(taskId, status, statusName);
                    }
                }
                break;
            }
            case 18:
            case 19:
            case 20:
            case 21: {
                if (resultCode == Activity.RESULT_OK) {
                    // Success on any of these teacher screens returns to the correcting pane and
                    // reloads the classes, so task states reflect the change.
                    switchTab(2);
                    if (teacherClassAdapter != null && teacherClasses != null && !teacherClasses.isEmpty()) {
                        teacherClasses.clear();
                        teacherClassAdapter.notifyDataSetChanged();
                    }
                    loadTeacherClasses();
                }
                break;
            }
            case 22: {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The training screen may return an updated filter JSON. It becomes the
                        // applied student filter, is saved, and rebuilds the stats and chips.
                        String filterResult = data.getStringExtra("KEY_TRAINING_FILTER");
                        if (!TextUtils.isEmpty(filterResult)) {
                            studentFilter = JsonStudentFilter.parse(filterResult);
                            saveStudentFilter(new Gson().toJson(studentFilter));
                            showStudentStats(studentFilter);
                            applyStudentFilter(studentFilter, new Gson().toJson(studentFilter));
                        }
                        // KEY_TRAINING_SUBMIT asks the server for fresh stats using the
                        // studentFilter now set, which may be the one just returned.
                        boolean needRefresh = data.getBooleanExtra("KEY_TRAINING_SUBMIT", false);
                        if (needRefresh) {
                            loadStudentStats(PaperFormatUtils.toStudentFilterJson(studentFilter));
                        }
                    }
                }
                break;
            }
            case 23: {
                if (resultCode == Activity.RESULT_OK) {
                    switchTab(2);
                    if (teacherClassAdapter != null && teacherClasses != null && !teacherClasses.isEmpty()) {
                        teacherClasses.clear();
                        teacherClassAdapter.notifyDataSetChanged();
                    }
                    loadTeacherClasses();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (ViewUtils.isVisible(this, R.id.layout_teacher_unit_filter)) {
            // While the progress layer is visible, back leaves the filter sheet open and does
            // nothing else.
            if (!ViewUtils.isVisible(this, R.id.layout_progress)) {
                ViewUtils.setVisible(this, R.id.layout_teacher_unit_filter, false);

                // A disabled tabTexts[3] means the arrangement pane is showing; a disabled
                // tabTexts[1] means discovery is showing.
                if (!tabTexts[3].isEnabled()) {
                    switch (currentArrangementType()) {
                        case 1: {
                            applyTeacherFilter(teacherFilter, new Gson().toJson(teacherFilter), 1);
                            break;
                        }
                        case 2: {
                            applyTeacherFilter(checkFilter, new Gson().toJson(checkFilter), 2);
                            break;
                        }
                        case 3: {
                            applyTeacherFilter(extFilter, new Gson().toJson(extFilter), 3);
                            break;
                        }
                        default:
                            break;
                    }
                } else if (!tabTexts[1].isEnabled()) {
                    applyStudentFilter(studentFilter, new Gson().toJson(studentFilter));
                }
            }
        } else if (ViewUtils.isVisible(this, R.id.main_home_subject_layout)) {
            toggleSubjectPanel();
        } else if (ViewUtils.isVisible(this, R.id.main_home_status_layout)) {
            toggleStatusPanel();
        } else if (!exitPending) {
            exitPending = true;
            showToast(R.string.exit_app_hint);
            // A fresh Handler posts the reset, so a second press within 2500 ms exits and a later
            // one starts over.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2500);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSuccess(int requestTag, ResponseBean responseBean) {
        switch (requestTag) {
            default:
                break;
        }
    }

    @Override
    protected void onError(int requestTag, ResponseBean responseBean) {

    }

    /**
     * Pull callbacks for the student task list: onRefresh runs on pull-down and onLoadMore on
     * pull-up.
     */
    private class HomeRefreshListener implements PullToRefreshLayout.OnRefreshListener {
        // pull down: reload subjects and the first task page
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // Calls refreshFinish(0) on the layout at once, then clears the rows and reloads
            // subjects, which in turn reloads task page 1.
            pullToRefreshLayout.refreshFinish(0);
            if (taskAdapter != null && tasks != null && !tasks.isEmpty()) {
                tasks.clear();
                taskAdapter.notifyDataSetChanged();
            }
            loadSubjects(true);
        }

        // pull up: load the next task page
        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // The next page loads only while page_index is below total_pages, so page 2 of 3 loads
            // page 3. On the last page, or with no paging yet, loadMoreFinish(2) is reported and
            // only the new-task count is refreshed.
            if (paging != null && paging.getPage_index() < paging.getTotal_pages()) {
                loadTasks(getSelectedSubjectIds(), paging.getPage_index() + 1, getFirstTaskId(), getSelectedStatus());
            } else {
                pullToRefreshLayout.loadMoreFinish(2);
                loadNewTaskCount(getSelectedSubjectIds(), getFirstTaskId(), getSelectedStatus());
            }
        }
    }

    /**
     * Handles every click by view id: bottom tabs, arrangement sub-tabs, opening, confirming and
     * closing the filter sheet, dropdown panels, and profile actions.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_student_filter_title_text: {//学生筛选下拉提示栏
                ViewUtils.setVisible(this, R.id.layout_teacher_unit_filter, true);
                break;
            }
            case R.id.btm_task_text: {
                switchTab(0);
                break;
            }
            case R.id.btm_discovery_text: {
                switchTab(1);
                break;
            }
            case R.id.btm_correcting_text: {
                switchTab(2);
                break;
            }
            case R.id.btm_arrangement_text: {
                switchTab(3);
                break;
            }
            case R.id.btm_statistics_text: {
                switchTab(4);
                break;
            }
            case R.id.btm_my_text: {
                switchTab(5);
                break;
            }
            case R.id.main_arrangement_tbcj: {
                loadArrangementTab(0);
                break;
            }
            case R.id.main_arrangement_kszj: {
                loadArrangementTab(1);
                break;
            }
            case R.id.main_arrangement_gjzj: {
                loadArrangementTab(2);
                break;
            }
            case R.id.main_arrangement_tzzy: {
                loadArrangementTab(3);
                break;
            }
            case R.id.main_arrangement_info_layout: {
                ViewUtils.setVisible(this, R.id.layout_teacher_unit_filter, true);
                break;
            }
            case R.id.main_arrangement_action: {
                arrangeSelectedUnits();
                break;
            }
            case R.id.title_left_text:
            case R.id.layout_teacher_unit_filter: {
                onBackPressed();
                break;
            }
            case R.id.teacher_unit_filter_confirm: {
                // Confirm turns the pending filter of the current context into the applied one,
                // saves it and reloads: arrangement by type, discovery and student statistics by
                // the student filter. A null pending copy leaves the applied filter unchanged, and
                // the sheet closes either way.
                if (!tabTexts[3].isEnabled()) {//老师的安排作业
                    switch (currentArrangementType()) {
                        case 1: {
                            if (pendingTeacherFilter != null) {
                                teacherFilter = pendingTeacherFilter;
                                String summary = PaperFormatUtils.toFilterJson(teacherFilter);
                                saveFilter(new Gson().toJson(teacherFilter), filterTypeDefault);
                                showArrangementInfo(summary);
                                loadTeacherUnits(summary);
                            }
                            break;
                        }
                        case 2: {
                            if (pendingCheckFilter != null) {
                                checkFilter = pendingCheckFilter;
                                String summary = PaperFormatUtils.toFilterJson(checkFilter);
                                saveFilter(new Gson().toJson(checkFilter), filterTypeQuick);
                                showArrangementInfo(summary);
                                loadSeniorUnits(summary);
                            }
                            break;
                        }
                        case 3: {
                            if (pendingExtFilter != null) {
                                extFilter = pendingExtFilter;
                                String summary = PaperFormatUtils.toFilterJson(extFilter);
                                saveFilter(new Gson().toJson(extFilter), filterTypeExtern);
                                showArrangementInfo(summary);
                                loadExpandTaskUnits(summary);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } else if (!tabTexts[1].isEnabled()) {
                    if (pendingStudentFilter != null) {
                        studentFilter = pendingStudentFilter;
                        String summary = PaperFormatUtils.toStudentFilterJson(studentFilter);
                        saveStudentFilter(new Gson().toJson(studentFilter));
                        // Reloads with apply=true so the saved filter and the shown stats come
                        // from the server's answer to the new selection.
                        loadStudentFilter(summary, true);
                    }
                } else if (!tabTexts[4].isEnabled()) {
                    if (!isTeacher()) {
                        if (pendingStudentFilter != null) {
                            studentFilter = pendingStudentFilter;
                            String summary = PaperFormatUtils.toStudentFilterJson(studentFilter);
                            saveStudentFilter(new Gson().toJson(studentFilter));
                            loadStudentFilter(summary, true);
                        }
                    }
                }
                ViewUtils.setVisible(this, R.id.layout_teacher_unit_filter, false);
                break;
            }
            case R.id.main_correcting_title_class:
            case R.id.main_correcting_class_layout: {
                toggleClassPanel();
                break;
            }
            case R.id.main_correcting_title_status:
            case R.id.main_correcting_status_layout: {//状态筛选栏
                toggleCorrectingStatusPanel();
                break;
            }
            case R.id.discovery_trainning_action: {
                // Training needs a loaded student filter, so the button does nothing before one
                // exists.
                if (studentFilter != null) {
                    StudentTrainningActivity.start(this, 22, PaperFormatUtils.toStudentFilterJson(studentFilter));
                }
                break;
            }
            case R.id.main_task_title_nuw_number:
            case R.id.main_task_title_new: {
                // Tapping the new-task badge closes any open dropdown and reloads page 1 from
                // scratch.
                if (ViewUtils.isVisible(this, R.id.main_home_subject_layout)) {
                    toggleSubjectPanel();
                }
                if (ViewUtils.isVisible(this, R.id.main_home_status_layout)) {
                    toggleStatusPanel();
                }
                loadTasks(getSelectedSubjectIds(), 1, 0, getSelectedStatus());
                break;
            }
            case R.id.main_task_title_subject:
            case R.id.main_home_subject_layout: {
                toggleSubjectPanel();
                break;
            }
            case R.id.main_task_title_status:
            case R.id.main_home_status_layout: {
                toggleStatusPanel();
                break;
            }
            case R.id.teacher_wrong_question: {
                if (isTeacher()) {
                    TeacherWrongPaperActivity.launch(this, 23, -1, "");
                } else {
                    // Students pass the selected period and subject values from the student
                    // filter, under request code 0.
                    StudentWrongPaperActivity.start(this, 0, PaperFormatUtils.getSelectedStudentFilter(studentFilter, "period"), PaperFormatUtils.getSelectedStudentFilter(studentFilter, "subject"));
                }
                break;
            }
            case R.id.user_info_rating_layout: {
                openMarket();
                break;
            }
            case R.id.user_info_version_layout: {
                checkAppUpdate();
                break;
            }
            case R.id.user_info_signout_layout: {
                showLogoutDialog();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows pane tabIndex (0 to 5; other values are ignored), disables its bottom label to mark it
     * as selected, hides both title bars, then sets the status bar colour per pane and loads what
     * it needs. Tasks load only while the list is empty. Discovery uses the saved student filter
     * if there is one and fetches one otherwise. Arrangement reopens the selected sub-tab.
     */
    private void switchTab(int tabIndex) {
        if (tabIndex >= 0 && tabIndex < 6) {
            for (int i = 0; i < 6; i++) {
                tabLayouts[i].setVisibility(i == tabIndex ? View.VISIBLE : View.GONE);
                tabTexts[i].setEnabled(i != tabIndex);
            }

            ViewUtils.setVisible(this, R.id.title_layout, false);
            ViewUtils.setVisible(this, R.id.main_student_filter_title_layout, false);

            switch (tabIndex) {
                case 0: {//作答
                    AppUtils.setStatusBarColor(this,
                            R.color.title_bg_color);
                    if (tasks == null || tasks.isEmpty()) {
                        loadTasks(getSelectedSubjectIds(), 1, 0, getSelectedStatus());
                    }
                    break;
                }
                case 1: {//学生筛选
                    AppUtils.setStatusBarColor(this,
                            R.color.title_bg_color);
                    ViewUtils.setVisible(this, R.id.main_student_filter_title_layout, true);

                    String filterResult = getStudentFilter();
                    // With no saved student filter, one is fetched with apply=true so it is saved
                    // and its stats are shown.
                    if (TextUtils.isEmpty(filterResult)) {
                        loadStudentFilter("", true);
                    } else {
                        studentFilter = JsonStudentFilter.parse(filterResult);
                        // With a saved filter, stats are fetched from the server while the chips
                        // are rebuilt locally from the saved JSON.
                        loadStudentStats(PaperFormatUtils.toStudentFilterJson(studentFilter));
                        applyStudentFilter(studentFilter, new Gson().toJson(studentFilter));
                    }
                    break;
                }
                case 2: {//批改
                    AppUtils.setStatusBarColor(this,
                            R.color.main_home_top_color);
                    break;
                }
                case 3: {//作业安排
                    setHeaderText(R.string.main_btm_arrangement);
                    loadArrangementTab(selectedArrangementTab());
                    break;
                }
                case 4: {//统计
                    AppUtils.setStatusBarColor(this,
                            R.color.title_bg_color);
                    ViewUtils.setVisible(this, R.id.title_layout, true);
                    if (isTeacher()) {
                        setHeaderText(R.string.main_btm_statistics);
                    } else {
                        setHeaderText(R.string.main_btm_statistics_student);
                    }
                    break;
                }
                case 5: {//我的资料
                    AppUtils.setStatusBarColor(this, R.color.title_bg_color);
                    break;
                }
                default:
                    break;
            }
        }
    }

    //我的资料调用方法集合
    private String getGenderText(boolean is_male) {
        return getString(is_male ? R.string.user_info_is_male : R.string.user_info_is_female);
    }

    /**
     * Copies only the profile fields from the account response into a new UserInfo. The caller
     * reaches this only after checkResponse has accepted the response.
     */
    private UserInfo toUserInfo(BeanAccountInfo accountInfo) {
        UserInfo userInfo = new UserInfo();
        userInfo.loginname = accountInfo.getRet_map().account;
        userInfo.realname = accountInfo.getRet_map().real_name;
        userInfo.avatar = accountInfo.getRet_map().avatar;
        userInfo.ismale = accountInfo.getRet_map().is_male;
        userInfo.birthdate = accountInfo.getRet_map().birthday;
        userInfo.school = accountInfo.getRet_map().school;
        userInfo.period = accountInfo.getRet_map().period;
        userInfo.grade = accountInfo.getRet_map().grade;
        userInfo.email = accountInfo.getRet_map().email;
        return userInfo;
    }

    /**
     * Any role other than the student role string counts as a teacher, including a null or empty
     * role, because equals then returns false.
     */
    private boolean isTeacher() {
        String studentRole = getString(R.string.user_role_student);
        String role = getRole();
        return !studentRole.equals(role);
    }

    private void showUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        avatarImage.setBorderColor(Color.TRANSPARENT);
        avatarImage.setDefaultImageResId(R.drawable.headportrait);

        if (this.userInfo != null) {
            if (AppUtils.isHttpUrl(this.userInfo.avatar)) {
                imageLoader = new ImageLoader(requestQueue, new ImageCaches.ImageMemoryCache());
                avatarImage.setImageUrl(this.userInfo.avatar, imageLoader);
            } else {
                avatarImage.setImageUrl("http://", imageLoader);
            }
            ViewUtils.setText(this, R.id.user_info_name, this.userInfo.realname);
            ViewUtils.setText(this, R.id.user_info_loginname, getUsername());
            ViewUtils.setText(this, R.id.user_info_role, getRole());
            ViewUtils.setText(this, R.id.user_info_school, this.userInfo.school);
            ViewUtils.setText(this, R.id.user_info_male_text, getGenderText(this.userInfo.ismale));
            ViewUtils.setText(this, R.id.user_info_birthday_text, this.userInfo.birthdate);
            // If parseDateParts returns null, the earlier year, month and day values stay.
            int dates[] = NetworkUtils.parseDateParts(this.userInfo.birthdate);
            if (dates != null) {
                this.year = dates[0];
                this.month = dates[1];
                this.day = dates[2];
            }

            ViewUtils.setText(this, R.id.user_info_school_text, this.userInfo.school);
            ViewUtils.setText(this, R.id.user_info_period_text, this.userInfo.period);
            ViewUtils.setText(this, R.id.user_info_grade_text, this.userInfo.grade);
        }
    }

    /**
     * Shows the installed version name and shows the "new" label only when the installed
     * versionCode is below newVersionCode: installed 12 and offered 13 gives "new"; offered 0
     * gives "normal". If the package lookup fails, code 0 and an empty name are used.
     */
    private void checkAppVersion(int newVersionCode, String newVersionInfo) {
        String versionName = "";
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ViewUtils.setText(this, R.id.user_info_current_version, this.getString(R.string.user_info_version_current) + " " + versionName);
        if (versionCode < newVersionCode) {
            ViewUtils.setTextResource(this, R.id.user_info_version, R.string.user_info_version_new);
        } else {
            ViewUtils.setTextResource(this, R.id.user_info_version, R.string.user_info_version_normal);
        }
    }

    /**
     * Opens url in WebActivity with the given title as extras.
     */
    private void openWebPage(String url, String title) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("PARAM_URL", url);
        intent.putExtra("PARAM_TITLE", title);
        startActivity(intent);
    }


    /**
     * Pull callbacks for the teacher class list.
     */
    private class CorrectingRefreshListener implements PullToRefreshLayout.OnRefreshListener {
        // pull down: reload the teacher's classes
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // Calls refreshFinish(0), then clears the classes and hides the empty view before
            // reloading, so the result decides what shows.
            pullToRefreshLayout.refreshFinish(0);
            if (teacherClassAdapter != null && teacherClasses != null && !teacherClasses.isEmpty()) {
                teacherClasses.clear();
                teacherClassAdapter.notifyDataSetChanged();
            }
            ViewUtils.setVisible(MainActivity.this, R.id.correcting_empty_view, false);
            loadTeacherClasses();
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // Pull-up loads nothing and reports loadMoreFinish(0) straight away.
            pullToRefreshLayout.loadMoreFinish(0);
        }
    }

    /**
     * The filter summary is itself JSON. It is parsed as BeanArrangementParam to show the subject
     * and the joined term and edition in the header. A summary that fails to parse is logged and
     * leaves the header as it was.
     */
    private void showArrangementInfo(String summary) {
        BeanArrangementParam param = null;
        try {
            param = new Gson().fromJson(summary, BeanArrangementParam.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (param != null) {
            ViewUtils.setText(this, R.id.main_arrangement_info_subject, param.getSubject());
            ViewUtils.setText(this, R.id.main_arrangement_info_term_edition, PaperFormatUtils.joinWithSpace(
                    param.getTerm(), param.getEdition()));
        }
    }

    /**
     * Row click on the list of the current type. When isRootLevel accepts the row's level, its
     * checked flag flips and the rows whose level equals its id are shown or hidden to match.
     * updateUnitStates then recomputes the whole list before the redraw.
     */
    private void toggleUnitItem(int position) {
        boolean checked = false;
        switch (currentArrangementType()) {//判断是哪个type
            case 1: {
                TeacherUnitAdapter.FilterUnitItem item = AppUtils.getItemOrNull(arrangementList, position);
                if (item != null) {
                    if (arrangementAdapter.isRootLevel(item.getLevel())) {
                        checked = !item.isChecked();
                        item.setChecked(checked);
                        for (TeacherUnitAdapter.FilterUnitItem childItem : arrangementList) {
                            if (childItem.getLevel() == item.getId()) {
                                childItem.setVisible(checked);
                            }
                        }
                    }
                    SelectionListHelper.updateUnitStates(arrangementList);
                    arrangementAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 2: {
                TeacherUnitAdapter.FilterUnitItem item = AppUtils.getItemOrNull(checkList, position);
                if (item != null) {
                    if (checkAdapter.isRootLevel(item.getLevel())) {
                        checked = !item.isChecked();
                        item.setChecked(checked);
                        for (TeacherUnitAdapter.FilterUnitItem childItem : checkList) {
                            if (childItem.getLevel() == item.getId()) {
                                childItem.setVisible(checked);
                            }
                        }
                    }
                    SelectionListHelper.updateUnitStates(checkList);
                    checkAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 3: {
                TeacherUnitAdapter.FilterUnitItem item = AppUtils.getItemOrNull(extList, position);
                if (item != null) {
                    if (extAdapter.isRootLevel(item.getLevel())) {
                        checked = !item.isChecked();
                        item.setChecked(checked);
                        for (TeacherUnitAdapter.FilterUnitItem childItem : extList) {
                            if (childItem.getLevel() == item.getId()) {
                                childItem.setVisible(checked);
                            }
                        }
                    }
                    SelectionListHelper.updateUnitStates(extList);
                    extAdapter.notifyDataSetChanged();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Renders today's and total question counts, with the unit text passed to buildNumberLabelSpan in
     * black, and a title built from the selected period and subject. Does nothing when the filter
     * or its studentInfo is missing.
     */
    private void showStudentStats(JsonStudentFilter statistics) {
        if (statistics != null && statistics.getStudentInfo() != null) {
            String textToHighlight = getString(R.string.discovery_title_question_unit);

            SpannableStringBuilder textToday = PaperFormatUtils.buildNumberLabelSpan(this, statistics.getStudentInfo().getQuestion_count_today(), textToHighlight, Color.BLACK);
            SpannableStringBuilder textTotal = PaperFormatUtils.buildNumberLabelSpan(this, statistics.getStudentInfo().getQuestion_count_all(), textToHighlight, Color.BLACK);

            ViewUtils.setSpannableText(this, R.id.discovery_trainning_today_text, textToday);
            ViewUtils.setSpannableText(this, R.id.discovery_trainning_total_text, textTotal);

            ViewUtils.setText(this, R.id.main_student_filter_title_text, PaperFormatUtils.joinStudentFiltersByKeys(statistics, "period", "subject"));
        }
    }

    /**
     * Resets the pending copy for type 1 to 3 from selectedJson and rebuilds the sheet's chip
     * views from filter's groups, with chip clicks tagged by the same type. When
     * populateFilterGroups returns false, the saved filter for that type is set to empty, so the
     * next visit fetches a new one.
     */
    private void applyTeacherFilter(JsonTeacherFilter filter, String selectedJson, int type) {
        if (filter != null) {
            LinearLayout titleLayout = (LinearLayout) findViewById(R.id.teacher_unit_filter_layout);
            switch (type) {
                case 1: {
                    pendingTeacherFilter = JsonTeacherFilter.parse(selectedJson);
                    if (!TeacherFilterViews.populateFilterGroups(this, titleLayout, filter.getGroup(), quickFilterListener, 1)) {
                        saveFilter("", filterTypeDefault);
                    }
                    break;
                }
                case 2: {
                    pendingCheckFilter = JsonTeacherFilter.parse(selectedJson);
                    if (!TeacherFilterViews.populateFilterGroups(this, titleLayout, filter.getGroup(), quickFilterListener, 2)) {
                        saveFilter("", filterTypeQuick);
                    }
                    break;
                }
                case 3: {
                    pendingExtFilter = JsonTeacherFilter.parse(selectedJson);
                    if (!TeacherFilterViews.populateFilterGroups(this, titleLayout, filter.getGroup(), quickFilterListener, 3)) {
                        saveFilter("", filterTypeExtern);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Keeps the picked date for the next time the dialog opens and sends it, formatted, as a
     * birthday update. monthOfYear is zero-based and is passed on to formatDate unchanged.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            MainActivity.this.year = year;
            month = monthOfYear;
            day = dayOfMonth;
            updateBirthday(NetworkUtils.formatDate(MainActivity.this.year, month, day));
        }
    };

    /**
     * Chip click: the chip's tags give its type and group key, and its text gives the chosen
     * value. In the pending filter of that type, the matching group becomes single-choice, so
     * exactly the items whose name equals the text are selected. The filter is then fetched again
     * with apply=false, so the server's updated options redraw the chips without changing the
     * applied filter or the unit list.
     */
    private View.OnClickListener quickFilterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int filterType = (Integer) v.getTag(R.id.tag_quick_filter);
            String filterTitle = (String) v.getTag(R.id.tag_unit_key_str);
            String filterValue = ((TextView) v).getText().toString();
            switch (filterType) {
                case 1: {
                    if (pendingTeacherFilter != null) {
                        if (pendingTeacherFilter.getGroup() != null && !pendingTeacherFilter.getGroup().isEmpty()) {
                            for (JsonTeacherFilter.Group group : pendingTeacherFilter.getGroup()) {
                                // Only the first group whose key matches is changed; the loop
                                // stops there.
                                if (filterTitle.equals(group.getKey_str())) {
                                    if (group.getItems() != null && !group.getItems().isEmpty()) {
                                        for (JsonTeacherFilter.Items item : group.getItems()) {
                                            item.setSelected(filterValue.equals(item.getName()));//单选
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // The request goes out even when no group matched, carrying the pending filter
                    // unchanged.
                    String filterParam = PaperFormatUtils.toFilterJson(pendingTeacherFilter);
                    loadTeacherFilter(filterParam, false);
                    break;
                }
                case 2: {
                    if (pendingCheckFilter != null) {
                        if (pendingCheckFilter.getGroup() != null && !pendingCheckFilter.getGroup().isEmpty()) {
                            for (JsonTeacherFilter.Group group : pendingCheckFilter.getGroup()) {
                                if (filterTitle.equals(group.getKey_str())) {
                                    if (group.getItems() != null && !group.getItems().isEmpty()) {
                                        for (JsonTeacherFilter.Items item : group.getItems()) {
                                            item.setSelected(filterValue.equals(item.getName()));//单选
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    String filterParam = PaperFormatUtils.toFilterJson(pendingCheckFilter);
                    loadSeniorFilter(filterParam, false);
                    break;
                }
                case 3: {
                    if (pendingExtFilter != null) {
                        if (pendingExtFilter.getGroup() != null && !pendingExtFilter.getGroup().isEmpty()) {
                            for (JsonTeacherFilter.Group group : pendingExtFilter.getGroup()) {
                                if (filterTitle.equals(group.getKey_str())) {
                                    if (group.getItems() != null && !group.getItems().isEmpty()) {
                                        for (JsonTeacherFilter.Items item : group.getItems()) {
                                            item.setSelected(filterValue.equals(item.getName()));//单选
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    String filterParam = PaperFormatUtils.toFilterJson(pendingExtFilter);
                    loadExpandTaskFilter(filterParam, false);
                    break;
                }
                // Type 11 is the student filter, whose groups sit under studentInfo's filters
                // rather than at the top level.
                case 11: {//学生筛选
                    if (pendingStudentFilter != null && pendingStudentFilter.getStudentInfo() != null) {
                        if (pendingStudentFilter.getStudentInfo().getFilters() != null &&
                                !pendingStudentFilter.getStudentInfo().getFilters().isEmpty()) {
                            for (JsonTeacherFilter.Group group : pendingStudentFilter.getStudentInfo().getFilters()) {
                                if (filterTitle.equals(group.getKey_str())) {
                                    if (group.getItems() != null && !group.getItems().isEmpty()) {
                                        for (JsonTeacherFilter.Items item : group.getItems()) {
                                            item.setSelected(filterValue.equals(item.getName()));
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    String filterParam = PaperFormatUtils.toStudentFilterJson(pendingStudentFilter);
                    loadStudentFilter(filterParam, false);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Student version of applyTeacherFilter: it resets pendingStudentFilter from selectedJson and
     * rebuilds the chips with type 11. If no views are added, the saved student filter is set to
     * empty.
     */
    private void applyStudentFilter(JsonStudentFilter filter, String selectedJson) {
        if (filter != null && filter.getStudentInfo() != null) {
            LinearLayout titleLayout = (LinearLayout) findViewById(R.id.teacher_unit_filter_layout);
            pendingStudentFilter = JsonStudentFilter.parse(selectedJson);
            if (!TeacherFilterViews.populateSubjectFilterGroups(this, titleLayout, filter.getStudentInfo().getFilters(), quickFilterListener, 11)) {
                saveStudentFilter("");
            }
        }
    }

    // 用户信息
    private void updateAccount(int opType, String account, String realName, String avatarUrl,
                               boolean isMale, String birthdate, String school,
                               String term, String period, String grade, String email) {
        // Sends one profile change. opType picks the operation, and the two callers pass blanks
        // for every field but their own. A successful reply carries the whole profile, which is
        // converted and shown again.
        setProgressVisible(true);
        String accountInfo = ApiRequests.buildAccountInfo(account, realName, avatarUrl,
                isMale, birthdate, school, term, period, grade, email);
        RequestParams requestParams = ApiRequests.accountInfoParams(getSession(), opType, accountInfo);
        requestManager.request(ApiRequests.setAccountInfoUrl, requestParams, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                setProgressVisible(false);
                super.onFailure(t, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                setProgressVisible(false);
                super.onSuccess(t);
                BeanAccountInfo accountInfo = BeanAccountInfo.parseBeanAccountInfo(t);
                if (JsonUtil.checkResponse(MainActivity.this, accountInfo)) {
                    UserInfo userInfo = toUserInfo(accountInfo);
                    showUserInfo(userInfo);
                }
            }
        });
    }

    private void updateAvatar(String imageUrl) {
        // opType 16 carries only the avatar URL.
        updateAccount(16, "", "", imageUrl, false, "", "",
                "", "", "", "");
    }

    private void updateBirthday(String birthdate) {
        // opType 4 carries only the formatted birthdate.
        updateAccount(4, "", "", "", false, birthdate, "",
                "", "", "", "");
    }

    /**
     * Starts the system crop action for a square 160×160 JPEG written to avatar_small.jpg in
     * FileUtils.imageDir. onActivityResult case 5 then reads that same file.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 160);
        File cropFile = new File(FileUtils.imageDir, "avatar_small.jpg");
        String cropPath = cropFile.getAbsolutePath();
        cropUri = Uri.parse("file:///" + cropPath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 5);
    }

    /**
     * Runs the upload on a plain background thread because UploadHelper.uploadFile returns the URL
     * directly. The result goes back to the UI thread as message 1003, which checks it and updates
     * the account.
     */
    private void uploadAvatar(final File cropFile) {
        setProgressVisible(true);
        new Thread() {
            @Override
            public void run() {
                String studentId = getUserIdStr();
                String imageUrl = UploadHelper.uploadFile(MainActivity.this, cropFile.getAbsolutePath(), studentId, cropFile.getName());
                LogUtil.error("oss_upload_image", "url=" + imageUrl);
                Message message = handler.obtainMessage(1003, imageUrl);
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Confirm opens the login screen and then finishes this activity; cancel only dismisses the
     * dialog.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = AppUtils.newThemedDialogBuilder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.user_info_dlg_msg_logout);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoginActivity.start(MainActivity.this);

                finish();//关闭当前activity作用
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The title's selected state also serves as the open flag. Opening closes the status panel, so
     * only one dropdown is open, and hides the separator as INVISIBLE; closing shows the separator
     * again.
     */
    private void toggleSubjectPanel() {
        boolean selected = ViewUtils.isSelected(this, R.id.main_task_title_subject);
        if (selected) {
            ViewUtils.setVisible(this, R.id.main_home_subject_layout, false);
            ViewUtils.setSelected(this, R.id.main_task_title_subject, false);
            ViewUtils.setVisible(this, R.id.main_task_title_sepline, true);
        } else {
            ViewUtils.setVisible(this, R.id.main_home_subject_layout, true);
            ViewUtils.setSelected(this, R.id.main_task_title_subject, true);

            ViewUtils.setVisible(this, R.id.main_home_status_layout, false);
            ViewUtils.setSelected(this, R.id.main_task_title_status, false);
            ViewUtils.setVisibilityValue(this, R.id.main_task_title_sepline, View.INVISIBLE);
        }
    }

    /**
     * Mirror of toggleSubjectPanel: opening the status panel closes the subject panel.
     */
    private void toggleStatusPanel() {
        boolean selected = ViewUtils.isSelected(this, R.id.main_task_title_status);
        if (selected) {
            ViewUtils.setVisible(this, R.id.main_home_status_layout, false);
            ViewUtils.setSelected(this, R.id.main_task_title_status, false);
            ViewUtils.setVisible(this, R.id.main_task_title_sepline, true);
        } else {
            ViewUtils.setVisible(this, R.id.main_home_status_layout, true);
            ViewUtils.setSelected(this, R.id.main_task_title_status, true);

            ViewUtils.setVisible(this, R.id.main_home_subject_layout, false);
            ViewUtils.setSelected(this, R.id.main_task_title_subject, false);
            ViewUtils.setVisibilityValue(this, R.id.main_task_title_sepline, View.INVISIBLE);
        }
    }

    /**
     * Same one-open-at-a-time rule for the correcting pane's class and status dropdowns, without a
     * separator.
     */
    private void toggleClassPanel() {
        boolean selected = ViewUtils.isSelected(this, R.id.main_correcting_title_class);
        if (selected) {
            ViewUtils.setVisible(this, R.id.main_correcting_class_layout, false);
            ViewUtils.setSelected(this, R.id.main_correcting_title_class, false);
        } else {
            ViewUtils.setVisible(this, R.id.main_correcting_class_layout, true);
            ViewUtils.setSelected(this, R.id.main_correcting_title_class, true);

            ViewUtils.setVisible(this, R.id.main_correcting_status_layout, false);
            ViewUtils.setSelected(this, R.id.main_correcting_title_status, false);
        }
    }

    /**
     * Mirror of toggleClassPanel: opening status closes the class dropdown.
     */
    private void toggleCorrectingStatusPanel() {
        boolean selected = ViewUtils.isSelected(this, R.id.main_correcting_title_status);
        if (selected) {
            ViewUtils.setVisible(this, R.id.main_correcting_status_layout, false);
            ViewUtils.setSelected(this, R.id.main_correcting_title_status, false);
        } else {
            ViewUtils.setVisible(this, R.id.main_correcting_status_layout, true);
            ViewUtils.setSelected(this, R.id.main_correcting_title_status, true);

            ViewUtils.setVisible(this, R.id.main_correcting_class_layout, false);
            ViewUtils.setSelected(this, R.id.main_correcting_title_class, false);
        }
    }

    /**
     * Status choices as label and value pairs. The value string is sent as-is by loadTasks: "" for
     * all, and "1,5" as two codes under one label.
     */
    private void initStatusItems() {
        statusItems = new ArrayList<TextItemAdapter.TextItem>();
        statusItems.add(new TextItemAdapter.TextItem(getString(R.string.status_all), ""));
        statusItems.add(new TextItemAdapter.TextItem(getString(R.string.status_tobedone), "1,5"));
        statusItems.add(new TextItemAdapter.TextItem(getString(R.string.status_correcting), "2"));
        statusItems.add(new TextItemAdapter.TextItem(getString(R.string.status_corrected), "3"));
        statusItems.add(new TextItemAdapter.TextItem(getString(R.string.status_expire), "4"));
        statusAdapter = new TextItemAdapter(this, statusItems, R.layout.subject_item_layout);
        homeStatusGrid.setAdapter(statusAdapter);
    }

    /**
     * Fetches classes. The first non-empty result becomes the backing list and creates the
     * adapter; later results refill it in place. An empty result shows the empty view and keeps
     * any rows already in the list.
     */
    private void loadTeacherClasses() {
        setProgressVisible(true);
        RequestParams requestParams = ApiRequests.teacherClassesParams(getSession());
        requestManager.request(ApiRequests.getTeacherClassesUrl, requestParams, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                setProgressVisible(false);
                super.onFailure(t, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                setProgressVisible(false);
                super.onSuccess(t);
                BeanTeacherClasses teacherClasses = BeanTeacherClasses.parseBeanTeacherClasses(t);
                if (JsonUtil.checkResponse(MainActivity.this, teacherClasses)) {
                    if (teacherClasses.getRet_map() != null && !teacherClasses.getRet_map().isEmpty()) {
                        if (MainActivity.this.teacherClasses != null) {
                            if (!MainActivity.this.teacherClasses.isEmpty()) {
                                MainActivity.this.teacherClasses.clear();
                            }
                            MainActivity.this.teacherClasses.addAll(teacherClasses.getRet_map());
                            teacherClassAdapter.notifyDataSetChanged();
                        } else {
                            MainActivity.this.teacherClasses = (ArrayList) teacherClasses.getRet_map();
                            teacherClassAdapter = new TeacherClassAdapter(MainActivity.this, MainActivity.this.teacherClasses);
                            teacherClassAdapter.setOnItemClickListener(classClickListener);
                            correctingListView.setAdapter(teacherClassAdapter);
                        }
                        ViewUtils.setVisible(MainActivity.this, R.id.correcting_empty_view, false);
                    } else {
                        ViewUtils.setVisible(MainActivity.this, R.id.correcting_empty_view, true);
                    }
                }
            }
        });
    }

    /**
     * Acts on a task button or row in a class card. For status 1, 5 or 6, the button cancels (only
     * when cancel_able) and the row opens correcting. Status 4 does nothing, and any other status
     * opens correcting. ptidx 5 picks the per-question screen (request 17); anything else opens
     * the class correcting screen (16).
     */
    private void handleTeacherTask(BeanTeacherTask task, String className, int classId, boolean cancelTapped) {
        switch (task.getStatus()) {
            case 1:
            case 5:
            case 6: {
                if (cancelTapped) {
                    if (task.getCancel_able()) {
                        cancelTask(task);
                    }
                    break;
                } else {
                    if (5 == task.getPtidx()) {
                        TeacherCorrectingQuestionActivity.start(MainActivity.this, 17,
                                false, task.getAidx(), classId, -1, className);
                    } else {
                        TeacherCorrectingActivity.start(MainActivity.this, 16,
                                className, task.getAidx(), classId);
                    }
                }
                break;

            }
            case 4: {// 作业过期

                break;
            }
            default: {
                if (5 == task.getPtidx()) {
                    TeacherCorrectingQuestionActivity.start(MainActivity.this, 17,
                            false, task.getAidx(), classId, -1, className);
                } else {
                    TeacherCorrectingActivity.start(MainActivity.this, 16,
                            className, task.getAidx(), classId);
                }
                break;
            }
        }
    }

    /**
     * Routes clicks inside a class card by view id. Detail opens the class's wrong-paper screen
     * (23). Task slots 1 and 2 read teacherTask indexes 0 and 1 when that many exist, with the btn
     * ids meaning cancel. "All" opens the class task list (15).
     */
    private TeacherClassAdapter.ItemClickListener classClickListener = new TeacherClassAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            BeanTeacherClasses.TeacherClass teacherClass = AppUtils.getItemOrNull(teacherClasses, position, BeanTeacherClasses.TeacherClass.class);
            if (teacherClass != null) {
                switch (view.getId()) {
                    case R.id.teacher_class_detail: {
                        TeacherWrongPaperActivity.launch(MainActivity.this, 23, teacherClass.getClass_id(), teacherClass.getClass_name());
                        break;
                    }
                    case R.id.teacher_class_task_layout1:
                    case R.id.teacher_class_task_btn1: {
                        if (teacherClass.getTeacherTask() != null && teacherClass.getTeacherTask().size() >= 1) {
                            BeanTeacherTask task = teacherClass.getTeacherTask().get(0);
                            if (task != null) {
                                handleTeacherTask(task, teacherClass.getClass_name(), teacherClass.getClass_id(), view.getId() == R.id.teacher_class_task_btn1);
                            }
                        }
                        break;
                    }
                    case R.id.teacher_class_task_layout2:
                    case R.id.teacher_class_task_btn2: {
                        if (teacherClass.getTeacherTask() != null && teacherClass.getTeacherTask().size() >= 2) {
                            BeanTeacherTask task = teacherClass.getTeacherTask().get(1);
                            if (task != null) {
                                handleTeacherTask(task, teacherClass.getClass_name(), teacherClass.getClass_id(), view.getId() == R.id.teacher_class_task_btn2);
                            }
                        }
                        break;
                    }
                    case R.id.teacher_class_task_all_layout: {
                        TeacherClassTask.start(MainActivity.this, 15, teacherClass.getClass_id(), teacherClass.getClass_name());
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * On success the task object is marked canceled locally through markTaskCanceled instead of
     * reloading the classes.
     */
    private void cancelTask(final BeanTeacherTask task) {
        setProgressVisible(true);
        RequestParams requestParams = ApiRequests.cancelAssignmentParams(getSession(), task.getAidx());
        requestManager.request(ApiRequests.setTeacherAssignmentCancelledUrl, requestParams, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                setProgressVisible(false);
                super.onFailure(t, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                setProgressVisible(false);
                super.onSuccess(t);
                BaseRet baseRet = BaseRet.parseBaseRet(t);
                if (JsonUtil.checkResponse(MainActivity.this, baseRet)) {
                    markTaskCanceled(task);
                }
            }
        });
    }

    /**
     * Fetches type 1 filter options for param ("" for defaults). A non-empty summary always
     * rebuilds the chips and the pending copy. With apply=true it also becomes the applied filter,
     * is saved, and its units load. An empty summary changes nothing.
     */
    private void loadTeacherFilter(String param, final boolean apply) {
        setProgressVisible(true);
        RequestParams requestParams = ApiRequests.teacherPaperFilterParams(getSession(), param);
        requestManager.request(ApiRequests.getTeacherPaperFilterUrl, requestParams, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                setProgressVisible(false);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                setProgressVisible(false);
                JsonTeacherFilter filter = JsonTeacherFilter.parse(t);
                if (JsonUtil.checkResponse(MainActivity.this, filter)) {
                    String filterParam = PaperFormatUtils.toFilterJson(filter);
                    if (!TextUtils.isEmpty(filterParam)) {
                        if (apply) {
                            teacherFilter = filter;
                            saveFilter(new Gson().toJson(teacherFilter), filterTypeDefault);
                            showArrangementInfo(filterParam);
                            loadTeacherUnits(filterParam);
                        }
                        applyTeacherFilter(filter, new Gson().toJson(filter),1);
                    }
                }
            }
        });
    }

    /**
     * Replaces arrangementList with the units built from the response and shows that list in place
     * of the other two. A response that fails checkResponse keeps the old rows.
     */
    private void loadTeacherUnits(String param) {
        setProgressVisible(true);
        RequestParams requestParams = ApiRequests.teacherPaperUnitParams(getSession(), param);
        requestManager.request(ApiRequests.getTeacherPaperFilterUnitUrl, requestParams, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                setProgressVisible(false);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                setProgressVisible(false);
                JsonTeacherFilterUnit unit = JsonTeacherFilterUnit.parse(t);
                if (JsonUtil.checkResponse(MainActivity.this, unit)) {
                    if (!arrangementList.isEmpty()) {
                        arrangementList.clear();
                    }
                    List<TeacherUnitAdapter.FilterUnitItem> unitList = SelectionListHelper.buildUnitList(unit);
                    if (unitList != null && !unitList.isEmpty()) {
                        arrangementList.addAll(unitList);
                    }
                    arrangementAdapter.notifyDataSetChanged();
                    arrangementListView.setVisibility(View.VISIBLE);
                    checkListView.setVisibility(View.GONE);
                    extListView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Type 2 version of loadTeacherFilter, which fills checkFilter and the pending check copy.
     */
    private void loadSeniorFilter(String param, final boolean apply) {
        setProgressVisible(true);
        RequestParams requestParams = ApiRequests.seniorFilterParams(getSession(), param);
        requestManager.request(ApiRequests.getTeacherSeniorFilterUrl, requestParams, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                setProgressVisible(false);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                setProgressVisible(false);
                JsonTeacherFilter filter = JsonTeacherFilter.parse(t);
                if (JsonUtil.checkResponse(MainActivity.this, filter)) {
                    String filterParam = PaperFormatUtils.toFilterJson(filter);
                    if (!TextUtils.isEmpty(filterParam)) {
                        if (apply) {
                            checkFilter = filter;
                            saveFilter(new Gson().toJson(checkFilter), filterTypeQuick);
                            showArrangementInfo(filterParam);
                            loadSeniorUnits(filterParam);
                        }
                        applyTeacherFilter(filter, new Gson().toJson(filter), 2);
                    }
                }
            }
        });
    }

    /**
     * Type 2 version of loadTeacherUnits, which refills checkList and shows checkListView.
     */
    private void loadSeniorUnits(String param) {
        setProgressVisible(true);
        RequestParams requestParams = ApiRequests.seniorUnitParams(getSession(), param);
        requestManager.request(ApiRequests.getTeacherSeniorFilterUnitUrl, requestParams, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                setProgressVisible(false);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                setProgressVisible(false);
                JsonTeacherFilterUnit unit = JsonTeacherFilterUnit.parse(t);
                if (JsonUtil.checkResponse(MainActivity.this, unit)) {
                    if (!checkList.isEmpty()) {
                        checkList.clear();
                    }
                    List<TeacherUnitAdapter.FilterUnitItem> unitList = SelectionListHelper.buildUnitList(unit);
                    if (unitList != null && !unitList.isEmpty()) {
                        checkList.addAll(unitList);
                    }
                    checkAdapter.notifyDataSetChanged();
                    checkListView.setVisibility(View.VISIBLE);
                    arrangementListView.setVisibility(View.GONE);
                    extListView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Type 3 version of loadTeacherFilter, which fills extFilter and the pending ext copy.
     */
    private void loadExpandTaskFilter(String param, final boolean apply) {
        setProgressVisible(true);
        RequestParams requestParams = ApiRequests.expandFilterParams(getSession(), param);
        requestManager.request(ApiRequests.getTeacherExpandFilterUrl, requestParams, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                setProgressVisible(false);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                setProgressVisible(false);
                JsonTeacherFilter filter = JsonTeacherFilter.parse(t);
                if (JsonUtil.checkResponse(MainActivity.this, filter)) {
                    String filterParam = PaperFormatUtils.toFilterJson(filter);
                    if (!TextUtils.isEmpty(filterParam)) {
                        if (apply) {
                            extFilter = filter;
                            saveFilter(new Gson().toJson(extFilter), filterTypeExtern);
                            showArrangementInfo(filterParam);
                            loadExpandTaskUnits(filterParam);
                        }
                        applyTeacherFilter(filter, new Gson().toJson(filter), 3);
                    }
                }
            }
        });
    }

    /**
     * Type 3 version of loadTeacherUnits, which refills extList and shows extListView.
     */
    private void loadExpandTaskUnits(String param) {
        setProgressVisible(true);
        RequestParams requestParams = ApiRequests.expandUnitParams(getSession(), param);
        requestManager.request(ApiRequests.getTeacherExpandFilterUnitUrl, requestParams, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                setProgressVisible(false);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                setProgressVisible(false);
                JsonTeacherFilterUnit unit = JsonTeacherFilterUnit.parse(t);
                if (JsonUtil.checkResponse(MainActivity.this, unit)) {
                    if (!extList.isEmpty()) {
                        extList.clear();
                    }
                    List<TeacherUnitAdapter.FilterUnitItem> unitList = SelectionListHelper.buildUnitList(unit);
                    if (unitList != null && !unitList.isEmpty()) {
                        extList.addAll(unitList);
                    }
                    extAdapter.notifyDataSetChanged();
                    extListView.setVisibility(View.VISIBLE);
                    arrangementListView.setVisibility(View.GONE);
                    checkListView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Unlike the teacher loaders, this has no empty-summary guard, so any accepted response
     * rebuilds the chips. apply=true also makes it the applied filter, saves it and refreshes the
     * stats.
     */
    private void loadStudentFilter(String param, final boolean apply) {
        setProgressVisible(true);
        RequestParams requestParams = ApiRequests.studentFilterParams(getSession(), param);
        requestManager.request(ApiRequests.studentFilterUrl, requestParams, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                setProgressVisible(false);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                setProgressVisible(false);
                JsonStudentFilter filter = JsonStudentFilter.parse(t);
                if (JsonUtil.checkResponse(MainActivity.this, filter)) {
                    if (apply) {
                        studentFilter = filter;
                        saveStudentFilter(new Gson().toJson(studentFilter));
                        showStudentStats(filter);
                    }
                    applyStudentFilter(filter, new Gson().toJson(filter));
                }
            }
        });
    }

    /**
     * Uses the same endpoint as loadStudentFilter but only refreshes the stats text, leaving the
     * applied and pending filters alone.
     */
    private void loadStudentStats(String param) {
        setProgressVisible(true);
        RequestParams requestParams = ApiRequests.studentFilterParams(getSession(), param);
        requestManager.request(ApiRequests.studentFilterUrl, requestParams, new HttpCallback() {
                                   @Override
                                   public void onFailure(Throwable t, String strMsg) {
                                       super.onFailure(t, strMsg);
                                       setProgressVisible(false);
                                   }

                                   @Override
                                   public void onSuccess(String t) {
                                       super.onSuccess(t);
                                       setProgressVisible(false);
                                       JsonStudentFilter filter = JsonStudentFilter.parse(t);
                                       if (JsonUtil.checkResponse(MainActivity.this, filter)) {
                                           showStudentStats(filter);
                                       }
                                   }
                               }
        );
    }

    /**
     * Starts this activity for a result, passing the offered version code and update descriptor that
     * loadData hands to checkAppVersion.
     */
    public static void start(final BaseActivity context, int requestCode, int versionCode, String versionInfo) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("KEY_STR_CODE", versionCode);
        intent.putExtra("KEY_STR_DATA", versionInfo);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Status 4 is the value handleTeacherTask ignores, so after a cancel that task slot no longer
     * responds to taps.
     */
    private void markTaskCanceled(BeanTeacherTask task) {
        task.setStatus(4);
        task.setStatus_name(getString(R.string.main_teacher_task_canceled));
        teacherClassAdapter.notifyDataSetChanged();//刷新
    }

    /**
     * Opens the store page for this package through a market: URI. If starting the activity
     * throws, a toast is shown instead.
     */
    private void openMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            showToast(R.string.user_info_market_start_fail);
            e.printStackTrace();
        }
    }

    /**
     * Cancels any running download before a new check. The updater reports through handler: 1004
     * finishes this activity, 1006 updates the version label, and 1005 is accepted with no action.
     */
    private void checkAppUpdate() {
        AppUpdater appUpdater = AppUpdater.getInstance();
        AppUpdater.setEnabled(true);
        if (AppUpdater.isEnabled()) {
            appUpdater.cancelDownload();
            appUpdater.checkUpdate(this, handler, 1004, 1005, 1006);
        }
    }

    private ImageView arrangementActionButton;

    /**
     * Collects the ids of selected rows in checkList; if there are none, a toast asks for a
     * selection. Otherwise it builds the unit parameter from checkFilter and those ids and opens
     * the question-type screen on sub-tab 1 (request 19), or the senior paper screen on any other
     * tab (20).
     */
    private void arrangeSelectedUnits() {
        List<Integer> unitIds = new ArrayList<Integer>();
        if (checkList != null && !checkList.isEmpty()) {
            for (TeacherUnitAdapter.FilterUnitItem item : checkList) {
                if (item.getSelected()) {
                    unitIds.add(item.getId());
                }
            }
        }
        if (unitIds.isEmpty()) {
            showToast(R.string.arrangement_select_check_list_empty);
        } else {
            String resultParam = PaperFormatUtils.toFilterJsonWithUnits(checkFilter, unitIds);
            List<JsonTeacherFilter.Items> scopeItems = TeacherFilterViews.getScopeItems(checkFilter);
            String scopeJson = "";
            // The chosen chip items are only used by the senior paper branch and stay "" when none
            // are chosen.
            if (scopeItems != null && !scopeItems.isEmpty()) {
                scopeJson = new Gson().toJson(scopeItems);
            }
            if (1 == selectedArrangementTab()) {
                TeacherQuestionTypeActivity.start(this, 19, resultParam, getString(R.string.main_arrangement_kszj));
            } else {
                TeacherSeniorPaperActivity.start(this, 20, resultParam, scopeJson);
            }
        }
    }

    // 拖动作业安排按钮，限制在父布局内
    private void moveArrangementButton(int offsetY) {
        // Keeps the new top within 0 and parentHeight minus height. With a parent of 1000, a
        // button of 120, a top of 850 and an offset of +100, the result is 950, clamped to 880.
        View parent = (View) arrangementActionButton.getParent();
        int parentHeight = parent.getHeight();
        int height = arrangementActionButton.getHeight();
        int currentTop = (int) arrangementActionButton.getY();
        int newTop = currentTop + offsetY;
        if (newTop < 0) {
            newTop = 0;
        } else if ((newTop + height) > parentHeight) {
            newTop = parentHeight - height;
        }
        arrangementActionButton.setY(newTop);
    }

    /**
     * Returns true for every event, so no click listener fires on this view. A tap is an ACTION_UP
     * within 2 px of the down position. It posts 1011 after removing any 1011 still queued, so one
     * tap gives one arrangement action.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchY = event.getRawY();
                    touchDownY = event.getRawY();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    LogUtil.error("", "mStartY=" + touchDownY + "  y=" + event.getRawY());
                    // Down at 500 and up at 501 is a tap. Up at 510 is a drag, and the remaining
                    // distance since the last move is applied.
                    if (Math.abs(event.getRawY() - touchDownY) > 2) {
                        moveArrangementButton((int) (event.getRawY() - lastTouchY));
                        lastTouchY = event.getRawY();
                    } else {
                        // 视为点击
                        handler.removeMessages(1011);
                        handler.sendEmptyMessage(1011);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Each move shifts the button by the step since the previous event, then
                    // resets the reference point.
                    moveArrangementButton((int) (event.getRawY() - lastTouchY));
                    lastTouchY = event.getRawY();
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    };
}
