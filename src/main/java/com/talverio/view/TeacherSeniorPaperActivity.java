/*
 * Builds or edits a question paper from a question bank. Launch extras carry a filter parameter
 * JSON and a scope list, and a paper id plus push index turn on edit mode. Loading runs as a chain
 * of requests: either the paper's existing questions (edit mode) or the teacher's candidate
 * questions, then the question types, then a paper frame, then the first page of matching
 * questions. The frame is held twice. Its first section is bound to the browsable review list in
 * `paper` and to the selected list in a JSON copy, `copiedPaper`, and publishing serializes that
 * copy.
 */
package com.talverio.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.pep.evaluation.R;
import com.talverio.adapter.BaseQuestionReviewAdapter;
import com.talverio.adapter.DeletableQuestionReviewAdapter;
import com.talverio.adapter.SelectableQuestionReviewAdapter;
import com.talverio.adapter.SeniorTypeAdapter;
import com.talverio.bean.BeanPaging;
import com.talverio.bean.BeanPaper;
import com.talverio.bean.JsonPaperCandidateItems;
import com.talverio.bean.JsonPaperItems22;
import com.talverio.bean.JsonPaperQuestions22;
import com.talverio.bean.JsonQuestionType;
import com.talverio.bean.JsonSeniorParam;
import com.talverio.bean.JsonTeacherFilter;
import com.talverio.bean.ResponseBean;
import com.talverio.bean.TaskPaperFrame;
import com.talverio.util.AppUtils;
import com.talverio.util.JsonUtil;
import com.talverio.util.NetworkUtils;
import com.talverio.util.PaperFormatUtils;
import com.talverio.util.PaperHolder;
import com.talverio.util.PaperUtils;
import com.talverio.util.SelectionListHelper;
import com.talverio.util.ViewUtils;
import com.talverio.net.ApiRequests;
import com.talverio.net.HttpCallback;
import com.talverio.net.RequestParams;
import com.talverio.widget.HorizontalListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen state is kept in fields that the asynchronous callbacks fill in order. The review and
 * select adapters only exist after applyPaper has run on a loaded frame.
 */
public class TeacherSeniorPaperActivity extends BaseActivity {

    /**
     * Request codes for the publish screen and the two QuestionActivity modes; onActivityResult
     * branches on them.
     */
    private static final int REQCODE_PUBLISH_PAPER = 1;
    private static final int REQCODE_PAPER_QUESTION_REVIEW = 2;
    private static final int REQCODE_SELECT_QUESTION = 3;

    /**
     * Extra keys for the filter parameter JSON and the scope list JSON, written by both start
     * methods.
     */
    private static final String KEY_STR_DATA = "KEY_STR_DATA";
    private static final String KEY_SCOPE_DATA = "KEY_SCOPE_DATA";

    /**
     * Extra keys used only by startWithPaper. A paper id and push index other than -1 switch
     * loadData into edit mode.
     */
    private static final String KEY_PAPER_ID = "KEY_PAPER_ID";
    private static final String KEY_PT_IDX = "KEY_PT_IDX";
    private static final String KEY_PAPER_NAME = "KEY_PAPER_NAME";

    // 组卷范围和组卷类型
    private HorizontalListView scopeList;
    private HorizontalListView typeList;

    private SeniorTypeAdapter scopeAdapter;
    private SeniorTypeAdapter typeAdapter;

    /**
     * Set only when the scope extra parses to more than one item; otherwise it stays null and
     * scope clicks find nothing.
     */
    private ArrayList<JsonTeacherFilter.Items> scopeItems;
    /**
     * Created once in loadData and refilled in place by loadTypeItems, because typeAdapter keeps a
     * reference to this same list.
     */
    private ArrayList<JsonTeacherFilter.Items> typeItems;

    // 右上角确认按钮
    private TextView actionButton;

    // 题目预览/选择
    private PullToRefreshLayout refreshLayout;
    private PullableListView paperListView;
    private ListView selectListView;

    private SelectableQuestionReviewAdapter reviewAdapter;
    private DeletableQuestionReviewAdapter selectAdapter;

    /**
     * Created once in loadData and never replaced. applyPaper puts this exact list into the copied
     * paper's first section and into selectAdapter, so adding or removing here changes what
     * publishPaper sends.
     */
    private List<BeanPaper.Question> selectedQuestions; // 选择的题目
    /**
     * applyPaper creates this list and makes it the items of the displayed paper's first section.
     * Page 1 clears and refills it in place so that link survives.
     */
    private ArrayList<BeanPaper.Question> reviewQuestions; // 当前目录下的，可以用来选择的题目
    /**
     * Filled only in edit mode. On page 1 these questions are placed at the top of the review list
     * before the fetched page.
     */
    private List<BeanPaper.Question> fetchedQuestions;  // 试卷中已有的题目

    /**
     * Set in loadData when both edit extras are present. It changes the confirm button style,
     * back-button behaviour, the publish mode argument, and whether selection changes are sent to
     * the server.
     */
    private boolean editMode;  // 是否是编辑试卷

    // 公用功能
    private BeanPaper paper;
    /**
     * Deep copy of `paper` made by a Gson round trip. Its first section holds selectedQuestions
     * instead of the browsable page, and it is what gets published and shown from the select list.
     */
    private BeanPaper copiedPaper;
    /**
     * Parsed from the filter extra with hard levels and types reset to empty lists. Scope and type
     * clicks mutate it, and every page request serializes it again.
     */
    private JsonSeniorParam seniorParam;

    private String addButtonTitle;
    /**
     * Raw filter JSON from the intent, sent unchanged to the question-type request both at start
     * and on refresh.
     */
    private String paramJson;
    /**
     * Empty unless edit mode supplies a name. getPaperName falls back to a dated default title
     * when it is empty.
     */
    private String paperName = "";

    private String paperTitle;

    /**
     * Paging of the last page that returned questions. The load-more handler compares its index
     * with its total to decide whether another page exists.
     */
    private BeanPaging paging;

    @Override
    protected boolean shouldSkipStatusBar() {
        // Colours the status bar with the title colour and returns true.
        AppUtils.setStatusBarColor(TeacherSeniorPaperActivity.this, R.color.title_bg_color);
        return true;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_senior_paper_review);
    }

    @Override
    protected void initData() {
        // Looks up the views, then adds actionButton to the title bar's parent RelativeLayout,
        // aligned right and centred vertically. actionButton is created here and later
        // dereferenced by initListener and updateConfirmButton.
        scopeList = (HorizontalListView) findViewById(R.id.senior_scope_list);
        typeList = (HorizontalListView) findViewById(R.id.senior_type_list);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.teacher_senior_refresh_view);
        paperListView = (PullableListView) findViewById(R.id.teacher_senior_paper_listview);
        selectListView = (ListView) findViewById(R.id.teacher_senior_paper_select_listview);

        // 初始化一个 TextView来做为右侧按钮
        RelativeLayout parent = (RelativeLayout) titleRightText.getParent();
        // The button is built only when titleRightText has a parent. It takes that view's text
        // size in pixels so both title-bar texts match.
        if (parent != null) {
            actionButton = new TextView(this);
            int margin = getResources().getDimensionPixelSize(R.dimen.margin_normal);
            actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleRightText.getTextSize());
            actionButton.setTextColor(getResources().getColor(R.color.title_bg_color));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.setMargins(0, 0, margin, 0);

            parent.addView(actionButton, params);
        }
    }

    @Override
    protected void initListener() {
        // 注册列表点击监听
        paperListView.setOnItemClickListener(itemClickListener); // 题目预览列表
        selectListView.setOnItemClickListener(itemClickListener); // 题目选择列表
        refreshLayout.setOnRefreshListener(new PullRefreshListener()); // 题目刷新
        // The title-bar button opens the selected-questions panel, or shows a toast when nothing
        // is selected yet.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedQuestions == null || selectedQuestions.isEmpty()) {
                    showToast(R.string.senior_select_list_empty);
                } else {
                    setSelectPanelVisible(true);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Sets titles and the add button text, creates the type list and selection list, then
        // reads the launch extras. selectedQuestions must exist before any request callback runs,
        // because loaders append to it and applyPaper binds it into the copied paper.
        addButtonTitle = getString(R.string.senior_paper_title_right);
        paperTitle = getString(R.string.senior_paper_title);

        titleMainText.setText(R.string.senior_paper_title);
        titleLeftText.setVisibility(View.VISIBLE);

        updateConfirmButton();

        // 组卷类型数据初始化
        typeItems = new ArrayList<>();

        // 组卷类型列表
        typeAdapter = new SeniorTypeAdapter(this, typeClickListener, typeItems);
        typeList.setAdapter(typeAdapter);

        // 题目的选择列表
        selectedQuestions = new ArrayList<>();

        Intent intent = getIntent();
        if (intent != null) {
            // -1 is the default when the extra is absent, so only startWithPaper launches reach
            // edit mode.
            int paperId = intent.getIntExtra(KEY_PAPER_ID, -1);
            int ptIdx = intent.getIntExtra(KEY_PT_IDX, -1);

            paramJson = intent.getStringExtra(KEY_STR_DATA);
            String scopeData = intent.getStringExtra(KEY_SCOPE_DATA);

            final Gson gson = new Gson();
            // 重置筛选参数
            seniorParam = gson.fromJson(paramJson, JsonSeniorParam.class);
            if (seniorParam != null) {
                // Cleared so the first page is requested with no difficulty or type filter.
                // typeClickListener relies on the types list being non-null.
                seniorParam.setHard_levels(new ArrayList<Integer>());
                seniorParam.setTypes(new ArrayList<Integer>());

                // 加载组卷范围
                if (!TextUtils.isEmpty(scopeData)) {
                    final Type SCOPE_LIST_TYPE = new TypeToken<ArrayList<JsonTeacherFilter.Items>>() {
                    }.getType();
                    final ArrayList<JsonTeacherFilter.Items> itemList = gson.fromJson(scopeData, SCOPE_LIST_TYPE);
                    // The scope dropdown is wired and the tab made clickable only when there is a
                    // choice. With exactly one scope the tab is disabled but still shows that
                    // scope's name.
                    if (itemList != null && itemList.size() > 1) {
                        scopeItems = itemList;
                        scopeAdapter = new SeniorTypeAdapter(this, scopeClickListener, scopeItems);
                        scopeList.setAdapter(scopeAdapter);

                        ViewUtils.setClickable(this, R.id.teacher_senior_tab_scope, true);
                    } else {
                        ViewUtils.setClickable(this, R.id.teacher_senior_tab_scope, false);
                    }
                    // The tab label is the first item whose selected flag is true, or the first
                    // item when none is. For example, with flags false, true, false, the second
                    // item's name is shown.
                    if (itemList != null && !itemList.isEmpty()) {
                        // 获取默认页签数据
                        JsonTeacherFilter.Items selectedItem = itemList.get(0);
                        for (JsonTeacherFilter.Items item : itemList) {
                            if (item.getSelected()) {
                                selectedItem = item;
                                break;
                            }
                        }
                        ViewUtils.setText(this, R.id.teacher_senior_tab_scope, selectedItem.getName());
                    }
                }
                // Edit mode loads the paper's questions first; add mode starts from the teacher's
                // saved candidate questions. Both chains end in loadQuestionTypes, the frame and
                // page 1.
                if (paperId != -1 && ptIdx != -1) {
                    // 编辑模式
                    editMode = true; // 进入试卷编辑模式
                    paperName = intent.getStringExtra(KEY_PAPER_NAME);
                    // 当有名字时，设置为试卷名称
                    if (!TextUtils.isEmpty(paperName)) {
                        titleMainText.setText(paperName);
                    }
                    // Runs again now that editMode is true, which switches the button from the
                    // counted add text to the confirm style.
                    updateConfirmButton();
                    // 默认打开试题选择框
                    setSelectPanelVisible(true);
                    // 加载试卷中的题目
                    loadPaperQuestions(paperId, ptIdx);
                } else {
                    // 先加载预选试题，再加载题型
                    loadCandidateItems();
                }
            }
        }
    }

    // 试卷内容的点击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dispatches on which list was tapped. The review list opens QuestionActivity on
            // `paper` and the select list on `copiedPaper`. The paper is stored in PaperHolder
            // first, and nothing opens until applyPaper has set it.
            switch (parent.getId()) {
                case R.id.teacher_senior_paper_listview: {
                    // The request code decides which branch of onActivityResult handles the
                    // result.
                    if (paper != null) {
                        PaperHolder.setPaper(paper);
                        QuestionActivity.startForPaper(TeacherSeniorPaperActivity.this,
                                REQCODE_PAPER_QUESTION_REVIEW,
                                true,
                                position,
                                false,
                                false,
                                getPaperName()); // 显示试卷名称
                    }
                }
                break;
                case R.id.teacher_senior_paper_select_listview: {
                    // Opens at the tapped position within the copied paper, whose first section is
                    // the selected list. Its fifth argument is true, where the review list passes
                    // false.
                    if (copiedPaper != null) {
                        PaperHolder.setPaper(copiedPaper);
                        QuestionActivity.startForPaper(TeacherSeniorPaperActivity.this,
                                REQCODE_SELECT_QUESTION,
                                true,
                                position,
                                true,
                                false,
                                getPaperName()); // 显示试卷名称
                    }
                }
                break;
            }
        }
    };


    // 题目预览列表的点击事件
    private BaseQuestionReviewAdapter.QuestionItemClickListener reviewClickListener =
            new BaseQuestionReviewAdapter.QuestionItemClickListener() {

                @Override
                public void onItemClick(View v, int position) {
                    // Two targets inside each review row: the row body opens the paper preview,
                    // and the select control toggles that question.
                    switch (v.getId()) {
                        case R.id.question_review_parent_layout: {
                            if (paper != null) {
                                PaperHolder.setPaper(paper);
                                QuestionActivity.startForPaper(TeacherSeniorPaperActivity.this,
                                        REQCODE_PAPER_QUESTION_REVIEW,
                                        true,
                                        position,
                                        false,
                                        false,
                                        getPaperName()); // 显示试卷名称
                            }
                        }
                        break;
                        // The flag is flipped on the row's own question before
                        // setQuestionSelected, so the list redraws at once. setQuestionSelected
                        // then keeps selectedQuestions and the server candidate list in step.
                        case R.id.question_review_select: {
                            BeanPaper.Question question = AppUtils.getItemOrNull(reviewQuestions, position);
                            if (question != null) {
                                boolean isSelected = !question.getIs_selected();
                                question.setIs_selected(isSelected);
                                reviewAdapter.notifyDataSetChanged();
                                setQuestionSelected(question, isSelected);
                            }
                        }
                        break;
                    }
                }
            };

    // 已选题目列表的点击事件
    private BaseQuestionReviewAdapter.QuestionItemClickListener selectClickListener =
            new BaseQuestionReviewAdapter.QuestionItemClickListener() {

                @Override
                public void onItemClick(View v, int position) {
                    switch (v.getId()) {
                        case R.id.question_review_parent_layout: {
                            if (copiedPaper != null) {
                                PaperHolder.setPaper(copiedPaper);
                                QuestionActivity.startForPaper(TeacherSeniorPaperActivity.this,
                                        REQCODE_SELECT_QUESTION,
                                        true,
                                        position,
                                        true,
                                        false,
                                        getPaperName()); // 显示试卷名称
                            }
                        }
                        break;
                        case R.id.question_review_select: {
                            // Removing from the select panel only ever deselects. The review copy
                            // of the same question is matched by id so its check mark clears as
                            // well.
                            BeanPaper.Question question = AppUtils.getItemOrNull(selectedQuestions, position);
                            if (question != null) {
                                setQuestionSelected(question, false);
                                // 同步预览列表的选择状态
                                clearReviewSelection(question);
                            }
                        }
                        break;
                    }
                }
            };

    /**
     * 组卷范围的选择事件
     */
    private SeniorTypeAdapter.ItemClickListener scopeClickListener = new SeniorTypeAdapter.ItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            // Updates the scope in seniorParam and the tab label, re-marks the selected flags,
            // closes the scope dropdown (toggleScopePanel toggles it, and it is open when
            // clicked), then reloads from page 1.
            JsonTeacherFilter.Items item = AppUtils.getItemOrNull(scopeItems, position);
            if (item != null) {
                // 更新显示
                if (seniorParam != null) {
                    seniorParam.setScope(item.getName());
                    ViewUtils.setText(TeacherSeniorPaperActivity.this,
                            R.id.teacher_senior_tab_scope, item.getName());
                }

                // 更新选择状态
                for (JsonTeacherFilter.Items tmpItem : scopeItems) {
                    // Each item's selected flag is set from comparing its id with the clicked
                    // item's id.
                    tmpItem.setSelected(tmpItem.getId() == item.getId());
                }
                scopeAdapter.notifyDataSetChanged();

                toggleScopePanel();

                // 更新列表
                loadItemsPage(new Gson().toJson(seniorParam), 1);
            }
        }
    };

    // 题目类型选择事件
    private SeniorTypeAdapter.ItemClickListener typeClickListener = new SeniorTypeAdapter.ItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            // Replaces the type filter with the clicked type. Position 0 is the default entry
            // added by loadTypeItems with an empty id, so it leaves types empty. For example, a
            // click at position 2 on ids "", "5", "8" sets types to [8].
            JsonTeacherFilter.Items item = AppUtils.getItemOrNull(typeItems, position);
            if (item != null) {
                // 更新参数
                if (seniorParam.getTypes() != null && !seniorParam.getTypes().isEmpty()) {
                    seniorParam.getTypes().clear();
                }
                // 重新设置选择类型
                if (position > 0) {
                    // Never reached for position 0, so the empty default id is never parsed as a
                    // number.
                    seniorParam.getTypes().add(Integer.parseInt(item.getId()));
                }

                // 更新显示
                ViewUtils.setText(TeacherSeniorPaperActivity.this,
                        R.id.teacher_senior_tab_type, item.getName());

                // 更新选择状态
                for (JsonTeacherFilter.Items tmpItem : typeItems) {
                    tmpItem.setSelected(tmpItem.getId() == item.getId());
                }
                typeAdapter.notifyDataSetChanged();

                // The dropdown is open when an item is clicked, so this toggle closes it before
                // the new page 1 is requested.
                toggleTypePanel();

                // 更新列表
                loadItemsPage(new Gson().toJson(seniorParam), 1);
            }
        }
    };


    @Override
    protected void onSuccess(int askCode, ResponseBean rb) {

    }

    @Override
    protected void onError(int askCode, ResponseBean rb) {

    }

    @Override
    protected boolean handleScreenMessage(Message message) {
        return false;
    }

    /**
     * Handles the tabs, the filter overlay, and the two buttons of the selected-questions panel.
     * Publishing is refused with a toast while nothing is selected.
     */
    public void onClick(View v) {  // 点击事件
        switch (v.getId()) {
            case R.id.teacher_senior_tab_type:
                // 打开类型选择
                toggleTypePanel();
                break;
            case R.id.teacher_senior_tab_scope:
                toggleScopePanel();
                break;
            case R.id.teacher_senior_paper_select_layout:
                // Tapping the overlay closes whichever dropdown is showing by toggling it again.
                if (ViewUtils.isVisible(this, R.id.senior_scope_list)) {
                    toggleScopePanel();
                } else if (ViewUtils.isVisible(this, R.id.senior_type_list)) {
                    toggleTypePanel();
                }
                break;
            case R.id.teacher_senior_paper_publish_add_text:
                setSelectPanelVisible(false);
                break;
            case R.id.teacher_senior_paper_publish_action_text:
                if (selectedQuestions == null || selectedQuestions.isEmpty()) {
                    showToast(R.string.senior_select_list_empty);
                } else {
                    publishPaper();
                }
                break;
            case R.id.title_left_text:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The two modes treat the selected-questions panel the opposite way. In edit mode it is
        // the home view, so back from the browse list returns to it and back from the panel
        // leaves. In add mode back first closes the panel.
        if (editMode) { // 编辑模式
            // 查看试题选择列表是否可见
            boolean selectVisible = ViewUtils.isVisible(this, R.id.teacher_senior_paper_select_list_layout);
            if (!selectVisible) {
                // 选择框不可见，则返回到选择模式
                setSelectPanelVisible(true);
            } else {
                // 确定返回
                super.onBackPressed();
            }
        } else { // 添加试卷模式
            // 查看试题选择列表是否可见
            boolean selectVisible = ViewUtils.isVisible(this, R.id.teacher_senior_paper_select_list_layout);
            if (selectVisible) {
                // 隐藏选题列表
                setSelectPanelVisible(false);
            } else {
                // 确定返回
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both QuestionActivity modes publish on RESULT_OK. Only the review-list path checks for
        // an empty selection first. A successful publish closes this screen.
        switch (requestCode) {
            case REQCODE_PAPER_QUESTION_REVIEW:
                // 题目预览-返回结果
                if (resultCode == RESULT_OK) {
                    if (selectedQuestions == null || selectedQuestions.isEmpty()) {
                        showToast(R.string.senior_select_list_empty);
                    } else {
                        publishPaper();
                    }
                }
                break;
            case REQCODE_SELECT_QUESTION:
                // 选择的试题-返回结果
                if (resultCode == RESULT_OK) {
                    // Publishes without an emptiness check. This path starts from the select list,
                    // which needs at least one item to be tapped.
                    publishPaper();
                }
                break;
            case REQCODE_PUBLISH_PAPER:
                // 试卷发布-返回结果
                if (resultCode == RESULT_OK) {
                    // 直接返回前面界面的试卷列表
                    finishWithResult();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void finishWithResult() {
        // 直接返回前面界面的试卷列表
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * 更新选择列表时，同时把试卷预览列表的选择状态清空
     *
     * @param question 题目
     */
    private void clearReviewSelection(BeanPaper.Question question) {
        // Matches by getId and clears only the first match, redrawing the review list when one is
        // found.
        if (reviewQuestions != null && !reviewQuestions.isEmpty()) {
            for (BeanPaper.Question tmpQuestion : reviewQuestions) {
                if (tmpQuestion.getId() == question.getId()) {
                    tmpQuestion.setIs_selected(false);
                    reviewAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 显示/隐藏试题选择板块
     *
     * @param visible 是否可见
     */
    private void setSelectPanelVisible(boolean visible) {
        // Showing the panel also hides the filter overlay and the title-bar button. Hiding it only
        // restores the button and leaves the overlay as it was.
        if (visible) {
            // 隐藏选择布局
            ViewUtils.setVisible(this, R.id.teacher_senior_paper_select_layout, false);

            // 添加显示在通栏的按钮都隐藏
            actionButton.setVisibility(View.GONE);

            // 选择题目的当前试卷预览列表显示
            ViewUtils.setVisible(this, R.id.teacher_senior_paper_select_list_layout, true);
        } else {
            // 显示通栏的按钮
            actionButton.setVisibility(View.VISIBLE);

            // 选择题目的当前试卷预览列表隐藏
            ViewUtils.setVisible(this, R.id.teacher_senior_paper_select_list_layout, false);
        }
    }

    /**
     * 设置试题的选择状态
     *
     * @param question   题目
     * @param isSelected 是否选中
     */
    private void setQuestionSelected(BeanPaper.Question question, boolean isSelected) {
        // Changes the selection only when the requested state differs from membership in
        // selectedQuestions. Adding builds candidate JSON with flag 1 and removing with flag 0. A
        // request that matches the current state leaves candidateJson empty and sends nothing.
        boolean containsQuestion = isQuestionSelected(question);
        String candidateJson = "";
        if (containsQuestion) {
            if (!isSelected) {
                selectedQuestions.remove(question);
                candidateJson = PaperFormatUtils.buildCandidateJson(question.getId(), 0);
            }
        } else {
            if (isSelected) {
                selectedQuestions.add(question);
                candidateJson = PaperFormatUtils.buildCandidateJson(question.getId(), 1);
            }
        }
        // selectAdapter is created in applyPaper, so this path needs the paper frame to have
        // loaded.
        selectAdapter.notifyDataSetChanged();
        updateConfirmButton();

        // Edit mode changes only the local copy until publish. Add mode saves each toggle to the
        // teacher's candidate list at once.
        if (!editMode && !TextUtils.isEmpty(candidateJson)) {
            // 非编辑模式时，更新对应的备选状态
            updateCandidateQuestion(candidateJson);
        }
    }

    /**
     * 问题是否属于已选中状态
     *
     * @param question 问题
     * @return 是否选中
     */
    private boolean isQuestionSelected(BeanPaper.Question question) {
        // Membership uses List.contains, so it follows Question's equals.
        return selectedQuestions != null && !selectedQuestions.isEmpty() && selectedQuestions.contains(question);
    }

    /**
     * 问题列表的选择状态处理
     */
    private void refreshSelectionState(List<BeanPaper.Question> list) {
        // Sets each freshly fetched question's flag from selectedQuestions, so a question chosen
        // earlier shows as selected on any page.
        if (list != null && !list.isEmpty()) {
            for (BeanPaper.Question question : list) {
                question.setIs_selected(isQuestionSelected(question));
            }
        }
    }

    /**
     * 刷新确认按钮
     */
    private void updateConfirmButton() {
        // Edit mode shows a fixed confirm label on a button background. Add mode shows the add
        // title followed by the count in parentheses, such as the title then "(3)" for three
        // selected questions.
        if (editMode) {
            actionButton.setText(R.string.confirm);
            actionButton.setBackgroundResource(R.drawable.blue_button_bg);
            actionButton.setTextAppearance(this, R.style.TitleSubText);
            actionButton.setGravity(Gravity.CENTER);
        } else {
            int addCount = 0;
            if (selectedQuestions != null && !selectedQuestions.isEmpty()) {
                addCount = selectedQuestions.size();
            }
            String countString = addButtonTitle + "(" + addCount + ")";
            actionButton.setText(countString);
        }
    }

    /**
     * 切换范围选择框的显示
     */
    private void toggleScopePanel() {
        // Toggles the scope dropdown. The type tab is always deselected first, so at most one tab
        // is marked and the overlay shows only the scope list.
        ViewUtils.setSelected(this, R.id.teacher_senior_tab_type, false);

        // The new state is the opposite of the tab's current selected state. An open dropdown
        // closes, and the whole overlay is hidden with it.
        boolean selected = !ViewUtils.isSelected(this, R.id.teacher_senior_tab_scope);
        ViewUtils.setSelected(this, R.id.teacher_senior_tab_scope, selected);
        if (selected) {
            ViewUtils.setVisible(this, R.id.teacher_senior_paper_select_layout, true);
            ViewUtils.setVisible(this, R.id.senior_scope_list, true);
            ViewUtils.setVisible(this, R.id.senior_type_list, false);
        } else {
            ViewUtils.setVisible(this, R.id.teacher_senior_paper_select_layout, false);
        }
    }

    /**
     * 切换类型选择框的显示
     */
    private void toggleTypePanel() {
        // Same toggle as toggleScopePanel with the roles swapped: the scope tab is cleared and
        // the type list is shown or hidden.
        ViewUtils.setSelected(this, R.id.teacher_senior_tab_scope, false);

        boolean selected = !ViewUtils.isSelected(this, R.id.teacher_senior_tab_type);
        ViewUtils.setSelected(this, R.id.teacher_senior_tab_type, selected);
        if (selected) {
            ViewUtils.setVisible(this, R.id.teacher_senior_paper_select_layout, true);
            ViewUtils.setVisible(this, R.id.senior_type_list, true);
            ViewUtils.setVisible(this, R.id.senior_scope_list, false);
        } else {
            ViewUtils.setVisible(this, R.id.teacher_senior_paper_select_layout, false);
        }
    }

    /**
     * 加载试题类型
     *
     * @param retInfo 试题类型响应
     */
    private void loadTypeItems(JsonQuestionType.QuestionTypeInfo retInfo) {
        // Flattens the returned type tree into typeItems. A default entry with an empty id comes
        // first and starts selected. When the flattened list is null or empty, the old items stay
        // and the type tab stays disabled.
        ArrayList<JsonQuestionType.Children> childrenList = SelectionListHelper.flattenQuestionTypes(retInfo);
        if (childrenList != null && !childrenList.isEmpty()) {
            if (!typeItems.isEmpty()) {
                typeItems.clear();
            }
            // This default entry keeps position 0 meaning no type filter in typeClickListener.
            JsonTeacherFilter.Items defaultItem = new JsonTeacherFilter.Items();
            defaultItem.setId("");
            defaultItem.setName(getString(R.string.senior_tab_type_default));
            defaultItem.setSelected(true);
            typeItems.add(defaultItem);

            for (JsonQuestionType.Children item : childrenList) {
                JsonTeacherFilter.Items typeItem = new JsonTeacherFilter.Items();
                typeItem.setId(String.valueOf(item.getId()));
                typeItem.setName(item.getName());
                typeItem.setSelected(false);
                typeItems.add(typeItem);
            }
            typeAdapter.notifyDataSetChanged();
            // The default entry is shown selected, so the type filter and the tab's label start
            // over too (a refresh comes through here with the old type still set).
            if (seniorParam != null) {
                seniorParam.getTypes().clear();
            }
            ViewUtils.setText(this, R.id.teacher_senior_tab_type, getString(R.string.teacher_senior_tab_type));

            // Re-enables the tab that loadQuestionTypes and loadPaperQuestions disabled before
            // their requests.
            ViewUtils.setClickable(this, R.id.teacher_senior_tab_type, true);
        }
    }

    private BeanPaper copyPaper(BeanPaper paper) {
        // Serializing and parsing again gives a copy sharing no objects with the source. Setting
        // the copy's section items therefore leaves the displayed paper alone.
        String jsonText = new Gson().toJson(paper);
        return new Gson().fromJson(jsonText, BeanPaper.class);
    }

    /**
     * Walks items[0].items[0].items[0] of the paper and returns null when any level is null or
     * empty.
     */
    private BeanPaper.Items3 findFirstGroup(BeanPaper paper) {
        if (paper.getItems() != null && !paper.getItems().isEmpty()) {
            BeanPaper.Items1 items1 = paper.getItems().get(0);
            if (items1 != null && items1.getItems() != null && !items1.getItems().isEmpty()) {
                BeanPaper.Items2 items2 = items1.getItems().get(0);
                if (items2 != null && items2.getItems() != null && !items2.getItems().isEmpty()) {
                    return items2.getItems().get(0);
                }
            }
        }
        return null;
    }

    /**
     * 应用试卷数据
     *
     * @param paper 试卷数据
     */
    private boolean applyPaper(BeanPaper paper) {
        // Binds a loaded frame. The displayed paper's first section gets a fresh reviewQuestions
        // list and a new review adapter, and a deep copy's first section gets selectedQuestions
        // and a new select adapter. Returns false without binding anything when the frame has no
        // first section.
        boolean result = false;
        this.paper = paper;

        final BeanPaper.Items3 items3 = findFirstGroup(this.paper);
        if (items3 != null) {
            result = true;

            // 预览列表
            this.reviewQuestions = new ArrayList<>();
            // The displayed paper's first section now holds the browse list itself, so
            // QuestionActivity on `paper` previews exactly what the list shows.
            items3.setItems(reviewQuestions);
            reviewAdapter = new SelectableQuestionReviewAdapter(this, reviewClickListener, reviewQuestions);
            paperListView.setAdapter(reviewAdapter);

            // 试卷复制
            this.copiedPaper = copyPaper(paper);
            // 试卷查找
            BeanPaper.Items3 items3Copy = findFirstGroup(this.copiedPaper);
            // Both lookups walk the same structure, so this succeeds whenever the original lookup
            // did.
            if (items3Copy != null) {
                // 已选题目列表
                items3Copy.setItems(selectedQuestions);
                selectAdapter = new DeletableQuestionReviewAdapter(this, selectClickListener, selectedQuestions);
                selectListView.setAdapter(selectAdapter);
            }
        }
        return result;
    }

    /**
     * 加载试卷中的题目
     *
     * @param paperId 试卷ID
     * @param ptIdx   第几次推送
     */
    private void loadPaperQuestions(int paperId, int ptIdx) {
        // Shows progress and disables the type tab until loadTypeItems re-enables it later in the
        // chain.
        setProgressVisible(true);
        ViewUtils.setClickable(TeacherSeniorPaperActivity.this, R.id.teacher_senior_tab_type, false);

        RequestParams params = ApiRequests.paperPtidxParams(getSession(), paperId, ptIdx);
        requestManager.request(ApiRequests.teacherConvertPaperQuestionList22Url, params, new HttpCallback() {

            @Override
            public void onFailure(Throwable exception, String strMsg) {
                setProgressVisible(false);
                super.onFailure(exception, strMsg);
                showToast(R.string.err_network_data_fail);
            }

            @Override
            public void onSuccess(String result) {
                setProgressVisible(false);
                super.onSuccess(result);

                // The chain continues only when checkResponse accepts the reply and it has
                // sections. A failure or an empty paper stops here, so types, frame and pages
                // never load.
                final JsonPaperQuestions22 ret = JsonPaperQuestions22.parse(result);
                if (JsonUtil.checkResponse(TeacherSeniorPaperActivity.this, ret)) {
                    // 成功
                    if (ret.getItems() != null && !ret.getItems().isEmpty()) {
                        List<BeanPaper.Question> questions = new ArrayList<>();
                        for (BeanPaper.Items3 items3 : ret.getItems()) {
                            if (items3.getItems() != null && !items3.getItems().isEmpty()) {
                                // 循环每题
                                // 补齐第三级数据
                                NetworkUtils.fillMissingTitle3rd(items3.getItems(), PaperUtils.getItemFullName(items3));
                                questions.addAll(items3.getItems());
                            }
                        }
                        // Kept separately so that every page-1 load puts these questions back at
                        // the top of the review list.
                        fetchedQuestions = questions;
                        // 把所有题都设置成选中状态
                        for (BeanPaper.Question question : fetchedQuestions) {
                            question.setIs_selected(true);
                        }
                        // All existing questions start selected with their flags set true. In edit
                        // mode the select panel therefore opens with the paper's current contents.
                        selectedQuestions.addAll(fetchedQuestions);
                        updateConfirmButton();

                        // 继续加载组卷类型
                        loadQuestionTypes(paramJson);
                    }
                }
            }
        });
    }

    /**
     * 提交备选内容
     *
     * @param candidateJson 备选题目参数
     */
    private void updateCandidateQuestion(String candidateJson) {
        // The callbacks only end the progress display. The result is not parsed, and the local
        // selection has already changed whatever the outcome.
        setProgressVisible(true);

        RequestParams params = ApiRequests.updateCandidateQuestionsParams(getSession(), candidateJson);
        requestManager.request(ApiRequests.updateTeacherCandidateQuestionsUrl, params, new HttpCallback() {

            @Override
            public void onFailure(Throwable exception, String strMsg) {
                setProgressVisible(false);
                super.onFailure(exception, strMsg);
            }

            @Override
            public void onSuccess(String result) {
                setProgressVisible(false);
                super.onSuccess(result);
            }
        });
    }

    /**
     * 加载预选试题
     */
    private void loadCandidateItems() {
        // Fetches the questions saved earlier as candidates and preloads them into
        // selectedQuestions. The next step runs after any reply that reaches onSuccess, even one
        // rejected by checkResponse; a network failure ends the chain.
        setProgressVisible(true);

        RequestParams params = ApiRequests.candidateQuestionsParams(getSession());
        requestManager.request(ApiRequests.teacherCandidateQuestionsUrl, params, new HttpCallback() {

            @Override
            public void onFailure(Throwable exception, String strMsg) {
                setProgressVisible(false);
                super.onFailure(exception, strMsg);
            }

            @Override
            public void onSuccess(String result) {
                setProgressVisible(false);
                super.onSuccess(result);

                // Candidates from every non-empty section go into the selection. The count on the
                // add button is refreshed after each section.
                JsonPaperCandidateItems ret = JsonPaperCandidateItems.parse(result);
                if (JsonUtil.checkResponse(TeacherSeniorPaperActivity.this, ret)) {
                    // 成功
                    for (BeanPaper.Items3 items3 : ret.getItems()) {
                        if (items3.getItems() != null && !items3.getItems().isEmpty()) {
                            // 统一放到已选题目中
                            NetworkUtils.fillMissingTitle3rd(items3.getItems(), PaperUtils.getItemFullName(items3));
                            selectedQuestions.addAll(items3.getItems());
                            updateConfirmButton();
                        }
                    }
                }

                loadQuestionTypes(paramJson);
            }
        });
    }

    /**
     * 加载试题类型
     *
     * @param paramJson 题库参数
     */
    private void loadQuestionTypes(String paramJson) {
        // Also started by pull-to-refresh, which repeats the whole type, frame and page-1
        // sequence.
        setProgressVisible(true);
        ViewUtils.setClickable(TeacherSeniorPaperActivity.this, R.id.teacher_senior_tab_type, false);

        RequestParams params = ApiRequests.paramsJsonValue(getSession(), paramJson);
        requestManager.request(ApiRequests.teacherSeniorPaperFilterQuestionTypeUrl, params, new HttpCallback() {


            @Override
            public void onFailure(Throwable exception, String strMsg) {
                setProgressVisible(false);
                super.onFailure(exception, strMsg);
                showToast(R.string.err_network_data_fail);
            }

            @Override
            public void onSuccess(String result) {
                setProgressVisible(false);
                super.onSuccess(result);

                JsonQuestionType ret = JsonQuestionType.parse(result);
                // The frame is requested only after the types were applied. A rejected reply or
                // one without question info ends the chain with the type tab still disabled.
                if (JsonUtil.checkResponse(TeacherSeniorPaperActivity.this, ret) && ret.getQuestionInfo() != null) {
                    // 成功
                    loadTypeItems(ret.getQuestionInfo());

                    // 继续加载试卷数据
                    loadPaperFrame();
                }
            }
        });
    }

    /**
     * 加载试卷模板
     */
    private void loadPaperFrame() {
        // Requests the paper frame. On success applyPaper binds it, and the first page is
        // requested only when a first section was found.
        setProgressVisible(true);

        RequestParams params = ApiRequests.seniorPaperFrameParams(getSession());
        requestManager.request(ApiRequests.teacherSeniorPaperFrameUrl, params, new HttpCallback() {


            @Override
            public void onFailure(Throwable exception, String strMsg) {
                setProgressVisible(false);
                super.onFailure(exception, strMsg);
            }

            @Override
            public void onSuccess(String result) {
                setProgressVisible(false);
                super.onSuccess(result);

                TaskPaperFrame ret = TaskPaperFrame.parseTaskPaper(result);
                if (JsonUtil.checkResponse(TeacherSeniorPaperActivity.this, ret)
                        && ret.getBeanPaper() != null) {
                    // 成功
                    if (applyPaper(ret.getBeanPaper())) {
                        // 请求第一页题目内容
                        String seniorParamJson = new Gson().toJson(TeacherSeniorPaperActivity.this.seniorParam);
                        // Page 1 is built from the current seniorParam, which already holds any
                        // scope change, not from the original paramJson.
                        if (!TextUtils.isEmpty(seniorParamJson)) {
                            loadItemsPage(seniorParamJson, 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * 请求第page页题目内容
     *
     * @param paramJson 组卷详细参数
     * @param pageIndex 第几页
     */
    private void loadItemsPage(String paramJson, final int pageIndex) {
        // Requests one page of ten questions filtered by seniorParam. The reply's sections are
        // flattened into one list.
        setProgressVisible(true);

        RequestParams params = ApiRequests.seniorQuestionsParams(getSession(),
                paramJson, pageIndex, 10);
        requestManager.request(ApiRequests.teacherSeniorPaperQuestions22Url, params, new HttpCallback() {


            @Override
            public void onFailure(Throwable exception, String strMsg) {
                setProgressVisible(false);
                super.onFailure(exception, strMsg);
            }

            @Override
            public void onSuccess(String result) {
                setProgressVisible(false);
                super.onSuccess(result);

                JsonPaperItems22 ret = JsonPaperItems22.parse(result);
                if (JsonUtil.checkResponse(TeacherSeniorPaperActivity.this, ret)) {
                    // 成功
                    if (ret.getItemsInfo() != null
                            && ret.getItemsInfo().getItems() != null
                            && !ret.getItemsInfo().getItems().isEmpty()) {
                        // Each section's questions get their third-level titles filled from the
                        // section's full name before they are merged.
                        List<BeanPaper.Question> items = new ArrayList<>();
                        // 循环章节
                        for (BeanPaper.Items3 items3 : ret.getItemsInfo().getItems()) {
                            if (items3.getItems() != null && !items3.getItems().isEmpty()) {
                                // 添加题目
                                NetworkUtils.fillMissingTitle3rd(items3.getItems(), PaperUtils.getItemFullName(items3));
                                items.addAll(items3.getItems());
                            }
                        }

                        // 执行到第一页，就把之前的已经选择的题目加上
                        if (pageIndex == 1) {
                            // Page 1 empties the list in place instead of replacing it, because
                            // the displayed paper's first section and reviewAdapter hold this same
                            // object from applyPaper.
                            if (reviewQuestions == null) {
                                reviewQuestions = new ArrayList<>();
                            }
                            if (!reviewQuestions.isEmpty()) {
                                reviewQuestions.clear();
                            }
                            // fetchedQuestions is only set in edit mode, so in add mode page 1
                            // starts empty.
                            if (fetchedQuestions != null && !fetchedQuestions.isEmpty()) {
                                reviewQuestions.addAll(fetchedQuestions);
                            }
                        }
                        // 重设选项状态
                        refreshSelectionState(items);

                        // 把题目加入目录列表，之前的已选择题目保持在目录顶部
                        appendReviewQuestions(items);
                        // 刷新页面
                        reviewAdapter.notifyDataSetChanged();

                        // 记录Pagging
                        TeacherSeniorPaperActivity.this.paging = ret.getItemsInfo().getPaging();
                    } else {
                        // An accepted but empty reply still resets the list on page 1, leaving
                        // only the paper's own questions in edit mode.
                        if (pageIndex == 1) {
                            if (reviewQuestions == null) {
                                reviewQuestions = new ArrayList<>();
                            }
                            if (!reviewQuestions.isEmpty()) {
                                reviewQuestions.clear();
                            }
                            if (fetchedQuestions != null && !fetchedQuestions.isEmpty()) {
                                reviewQuestions.addAll(fetchedQuestions);
                            }
                        }
                        reviewAdapter.notifyDataSetChanged();
                    }

                    // Page 1 reports through refreshFinish and later pages through loadMoreFinish.
                    // The argument is 0 after a reply that passes checkResponse and 1 after one
                    // that does not. A network failure calls neither.
                    if (pageIndex == 1) {
                        refreshLayout.refreshFinish(0);
                    } else {
                        refreshLayout.loadMoreFinish(0);
                    }
                } else {
                    if (pageIndex == 1) {
                        refreshLayout.refreshFinish(1);
                    } else {
                        refreshLayout.loadMoreFinish(1);
                    }
                }

            }
        });
    }

    /**
     * 把新题目添加到列表，过滤掉已经存在的题目
     *
     * @param items 新加载的题目
     */
    private void appendReviewQuestions(List<BeanPaper.Question> items) {
        // Skips any question already in the list by equals. Questions kept at the top from the
        // paper are not repeated when the page returns them again.
        for (BeanPaper.Question question : items) {
            if (!reviewQuestions.contains(question)) {
                reviewQuestions.add(question);
            }
        }
    }

    /**
     * 组卷模板名称
     *
     * @return 返回带当前日期的名称
     */
    private String getPaperName() {
        // Uses the edit-mode name when one was passed. Otherwise it appends the current date to
        // the default title through AppUtils, so each call can give a fresh dated name.
        return !TextUtils.isEmpty(paperName) ? paperName : AppUtils.appendCurrentDate(paperTitle);
    }

    /**
     * 试卷发布操作
     */
    private void publishPaper() {
        // The name is read once and used for both the paper JSON and the publish screen, so the
        // two always match. The JSON is built from copiedPaper, whose first section is
        // selectedQuestions.
        String paperName = getPaperName();
        String paperJson = PaperFormatUtils.buildPaperCreateJson(copiedPaper, paperName);

        // The last argument is 5 in edit mode and 3 when adding; the fixed 2 comes before it.
        TeacherPublishActivity.startWithParams(
                this,
                REQCODE_PUBLISH_PAPER,
                paperJson,
                paperName,
                2,
                editMode ? 5 : 3);
    }

    /**
     * 启动组卷
     *
     * @param comp        调用者，要求是BaseActivity
     * @param requestCode 请求编号，回调时所用
     * @param paramString 组卷参数
     * @param scopeString 组卷范围
     */
    public static void start(BaseActivity comp, int requestCode, String paramString, String scopeString) {
        // Add mode: only the filter and scope extras are set, so loadData starts from the
        // candidate questions.
        Intent intent = new Intent(comp, TeacherSeniorPaperActivity.class);
        intent.putExtra(TeacherSeniorPaperActivity.KEY_STR_DATA, paramString);
        intent.putExtra(TeacherSeniorPaperActivity.KEY_SCOPE_DATA, scopeString);
        comp.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动组卷(带试卷编辑)
     *
     * @param comp        调用者，要求是BaseActivity
     * @param requestCode 请求编号，回调时所用
     * @param paramString 组卷参数
     * @param scopeString 组卷范围
     * @param paperId     试卷ID
     * @param ptIdx       发布的第几次
     */
    public static void startWithPaper(BaseActivity comp, int requestCode, String paramString,
                                      String scopeString, int paperId, int ptIdx, String paperName) {
        // Edit mode: besides the filter and scope, passes the paper id, push index and name.
        // Passing -1 for either id value makes loadData fall back to add mode.
        Intent intent = new Intent(comp, TeacherSeniorPaperActivity.class);
        intent.putExtra(TeacherSeniorPaperActivity.KEY_STR_DATA, paramString);
        intent.putExtra(TeacherSeniorPaperActivity.KEY_SCOPE_DATA, scopeString);
        intent.putExtra(TeacherSeniorPaperActivity.KEY_PAPER_ID, paperId);
        intent.putExtra(TeacherSeniorPaperActivity.KEY_PT_IDX, ptIdx);
        intent.putExtra(TeacherSeniorPaperActivity.KEY_PAPER_NAME, paperName);
        comp.startActivityForResult(intent, requestCode);
    }

    /**
     * Its two callbacks drive the review list: onRefresh restarts loading from the question types,
     * and onLoadMore requests the next page.
     */
    private class PullRefreshListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // 复位刷新状态
            pullToRefreshLayout.refreshFinish(0);
            // Empties the current review list at once so stale questions disappear while the
            // reload runs. applyPaper later binds a new list.
            if (TeacherSeniorPaperActivity.this.reviewAdapter != null) {
                // 清理掉之前的所有数据
                if (TeacherSeniorPaperActivity.this.reviewQuestions != null && !TeacherSeniorPaperActivity.this.reviewQuestions.isEmpty()) {
                    TeacherSeniorPaperActivity.this.reviewQuestions.clear();
                    TeacherSeniorPaperActivity.this.reviewAdapter.notifyDataSetChanged();
                }
            }
            // 重新加载题型和题目
            if (!TextUtils.isEmpty(TeacherSeniorPaperActivity.this.paramJson)) {
                // Restarts from the question-type request with the original filter JSON, which in
                // turn reloads the frame and page 1.
                loadQuestionTypes(TeacherSeniorPaperActivity.this.paramJson);
            }
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Loads the next page while page_index is below total_pages. For example, page 2 of 3
            // loads page 3, and page 3 of 3 calls loadMoreFinish with 2 instead. With no paging
            // recorded, the else branch runs as well.
            if (paging != null && paging.getPage_index() < paging.getTotal_pages()) {
                // 如果page_index < total_pages，则后面还有数据，执行下页操作
                loadItemsPage(new Gson().toJson(TeacherSeniorPaperActivity.this.seniorParam), paging.getPage_index() + 1);
            } else {
                // 没有更多了
                pullToRefreshLayout.loadMoreFinish(2);
            }
        }
    }
}
