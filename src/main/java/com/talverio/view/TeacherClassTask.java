/*
 * Shows one class's teacher tasks in a pull-to-refresh list, filtered by three status tabs and
 * fetched from the server ten at a time. loadData reads the class id and name from the launching
 * Intent, tags each tab with its status filter, binds the adapter to the shared taskList and loads
 * page 1. Tab clicks, pull-down refresh and pull-up load-more all go through loadTasks, which
 * replaces the rows for page 1, appends them for later pages, stores the returned paging and
 * closes the matching indicator. Row taps and the row button go to onTaskClicked, which opens a
 * correcting screen or cancels the task through cancelTask and then markCanceled.
 */
package com.talverio.view;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.pep.evaluation.R;
import com.talverio.adapter.TeacherTaskAdapter;
import com.talverio.bean.BaseRet;
import com.talverio.bean.BeanPaging;
import com.talverio.bean.BeanTeacherTask;
import com.talverio.bean.BeanTeacherTaskList;
import com.talverio.bean.ResponseBean;
import com.talverio.net.ApiRequests;
import com.talverio.net.HttpCallback;
import com.talverio.net.RequestParams;
import com.talverio.util.AppUtils;
import com.talverio.util.JsonUtil;
import com.talverio.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级任务列表
 */
public class TeacherClassTask extends BaseActivity {
    private String className = "";
    /**
     * Stays -1 when the Intent has no class id, and while it is -1 loadTasks returns before
     * building any request.
     */
    private int classId = -1;                   // 班级Id
    private PullableListView listView;
    private PullToRefreshLayout refreshLayout;
    private TeacherTaskAdapter adapter;

    /**
     * Same order as the status tags set in loadData: all, to-review, done; getSelectedTaskState
     * scans the tabs in this order.
     */
    private int[] tabIds = { R.id.teacher_class_task_all, R.id.teacher_class_task_todo, R.id.teacher_class_task_done };                // Tab Ids

    /**
     * The same list object is handed to the adapter in loadData, and later code only clears it and
     * appends to it, never reassigns it, so adapter.notifyDataSetChanged is enough to show
     * changes.
     */
    private List<BeanTeacherTask> taskList;     // 任务列表
    /**
     * Paging of the last accepted response, or null before one arrives; onLoadMore treats null as
     * having no further page.
     */
    private BeanPaging paging;

    @Override
    protected boolean handleScreenMessage(Message msg) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_teacher_class_task);
    }

    @Override
    protected boolean shouldSkipStatusBar() {
        // Colours the status bar with the title background as a side effect of this call before
        // returning true.
        AppUtils.setStatusBarColor(this, R.color.title_bg_color);
        return true;
    }

    @Override
    protected void initData() {
        listView = (PullableListView) findViewById(R.id.teacher_task_listview);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.teacher_task_refresh_view);
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener(new RefreshListener());
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        if(intent != null) {
            // With no extras, classId keeps -1 and className stays empty; a missing name extra
            // yields null from getStringExtra.
            classId = intent.getIntExtra("KEY_STR_DATA", -1);
            className = intent.getStringExtra("KEY_STR_CLASS_NAME");
        }
        titleMainText.setText(className);
        titleLeftText.setVisibility(View.VISIBLE);
        // Each tab stores the status filter sent to the server in its tag: "" for all tasks, "2"
        // for to-review, "3" for done. getSelectedTaskState reads it back from whichever tab is disabled.
        ViewUtils.setTag(this, R.id.teacher_class_task_all, R.id.tag_teacher_task_state, "");
        ViewUtils.setTag(this, R.id.teacher_class_task_todo, R.id.tag_teacher_task_state, String.valueOf(2));
        ViewUtils.setTag(this, R.id.teacher_class_task_done, R.id.tag_teacher_task_state, String.valueOf(3));

        // Created here rather than in initData because the adapter needs the list and the
        // item-button listener before it is attached.
        taskList = new ArrayList<BeanTeacherTask>();
        adapter = new TeacherTaskAdapter(this, taskList);
        adapter.setOnItemClickListener(itemButtonListener);
        listView.setAdapter(adapter);
        // The filter comes from whichever tab the layout leaves disabled; if none is disabled
        // getSelectedTaskState returns the empty string, which asks for all tasks.
        loadTasks(1, classId, getSelectedTaskState());
    }

    @Override
    protected void onSuccess(int flag, ResponseBean result) {

    }

    @Override
    protected void onError(int flag, ResponseBean result) {

    }

    /**
     * The selected tab is marked by disabling it, and getSelectedTaskState relies on that. Exactly one tab
     * should be disabled after a click, or the first disabled tab in tabIds wins.
     */
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.teacher_class_task_all:
                ViewUtils.setEnabled(this, R.id.teacher_class_task_all, false);
                ViewUtils.setEnabled(this, R.id.teacher_class_task_todo, true);
                ViewUtils.setEnabled(this, R.id.teacher_class_task_done, true);
                loadTasks(1, classId, getSelectedTaskState());
                break;
            case R.id.teacher_class_task_todo:
                ViewUtils.setEnabled(this, R.id.teacher_class_task_todo, false);
                ViewUtils.setEnabled(this, R.id.teacher_class_task_all, true);
                ViewUtils.setEnabled(this, R.id.teacher_class_task_done, true);
                loadTasks(1, classId, getSelectedTaskState());
                break;
            case R.id.teacher_class_task_done:
                ViewUtils.setEnabled(this, R.id.teacher_class_task_done, false);
                ViewUtils.setEnabled(this, R.id.teacher_class_task_todo, true);
                ViewUtils.setEnabled(this, R.id.teacher_class_task_all, true);
                loadTasks(1, classId, getSelectedTaskState());
                break;
            // The title's left text acts as the back button.
            case R.id.title_left_text:
                onBackPressed();
                break;
        }
    }

    /**
     * onRefresh handles pull-down refresh and onLoadMore handles pull-up load-more. Each must
     * eventually finish its own gesture through refreshLayout.refreshFinish or
     * refreshLayout.loadMoreFinish, or the indicator stays open.
     */
    private class RefreshListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // The pull-down indicator is closed at once with code 0, before the request is sent.
            // The callback in loadTasks calls refreshLayout.refreshFinish again when page 1
            // returns.
            pullToRefreshLayout.refreshFinish(0);
            // Clearing first leaves the list empty while page 1 is in flight; the emptiness check
            // only skips a needless notify.
            if(adapter != null && taskList != null && !taskList.isEmpty()) {
                taskList.clear();
                adapter.notifyDataSetChanged();
            }
            loadTasks(1, classId, getSelectedTaskState());
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Example: page_index 2 of total_pages 3 requests page 3; at 3 of 3 no request is sent
            // and the indicator closes with code 2.
            if(paging != null && paging.getPage_index() < paging.getTotal_pages()) {
                loadTasks(paging.getPage_index() + 1, classId, getSelectedTaskState());
            } else {
                pullToRefreshLayout.loadMoreFinish(2);
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position with no matching task is ignored, so the click does nothing.
            BeanTeacherTask task = AppUtils.getItemOrNull(taskList, position);
            if(task != null) {
                onTaskClicked(task, false);
            }
        }
    };

    /**
     * Handles clicks on views inside a row; only teacher_class_task_btn1 is acted on, and it
     * passes isButton true so onTaskClicked may cancel the task instead of opening it.
     */
    private TeacherTaskAdapter.TaskItemClickListener itemButtonListener = new TeacherTaskAdapter.TaskItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            BeanTeacherTask task = AppUtils.getItemOrNull(taskList, position);
            if(task != null) {
                switch(view.getId()) {
                    case R.id.teacher_class_task_btn1:
                        onTaskClicked(task, true);
                        break;
                }
            }
        }
    };

    /**
     * 取当前选中（不可点击）的Tab对应的任务状态
     * @return 选中Tab的任务状态，没有选中的Tab时为空串
     */
    private String getSelectedTaskState() {
        for(int i = 0; i < tabIds.length; i++) {
            if(!ViewUtils.isEnabled(this, tabIds[i])) {
                // The tag holds the string set in loadData, so the result is "", "2" or "3".
                return (String) ViewUtils.getTag(this, tabIds[i], R.id.tag_teacher_task_state);
            }
        }
        return "";
    }

    /**
     * 加载任务列表
     * @param page 第几页
     * @param classId 班级Id
     * @param taskType 需要查看的任务的状态：全部为空串，待批阅为2，已完成为3
     */
    private void loadTasks(final int page, int classId, final String taskType) {
        // With no class, nothing is sent and no indicator is closed by this call.
        if (classId == -1)return;
        // Page size is fixed at 10; taskType is sent as given, the empty string meaning all
        // statuses.
        RequestParams params = ApiRequests.classListParams(getSession(), page, 10, classId, taskType);
        setProgressVisible(true);
        requestManager.request(ApiRequests.teacherClassesAssignmentListUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                setProgressVisible(false);
                super.onFailure(t, strMsg);
                // Page 1 comes from refresh or a tab change, and its indicator closes through
                // refreshLayout.refreshFinish. Later pages close through
                // refreshLayout.loadMoreFinish. Code 1 marks failure.
                if(page == 1) {
                    refreshLayout.refreshFinish(1);
                } else {
                    refreshLayout.loadMoreFinish(1);
                }
            }

            @Override
            public void onSuccess(String json) {
                setProgressVisible(false);
                super.onSuccess(json);
                // This local shadows the taskList field, so the field is reached through
                // TeacherClassTask.this.taskList below.
                BeanTeacherTaskList taskList = BeanTeacherTaskList.parseBeanTeacherTaskList(json);
                if(JsonUtil.checkResponse(TeacherClassTask.this, taskList)) {
                    // A page of a tab no longer selected (the tab changed while it loaded) changes
                    // neither the rows nor the paging.
                    if (taskList.getTeacherTask() != null && taskType.equals(getSelectedTaskState())) {
                        if (page == 1) {
                            if (!TeacherClassTask.this.taskList.isEmpty())TeacherClassTask.this.taskList.clear();
                            TeacherClassTask.this.taskList.addAll(taskList.getTeacherTask().getTasks());
                            adapter.notifyDataSetChanged();
                        }else {
                            TeacherClassTask.this.taskList.addAll(taskList.getTeacherTask().getTasks());
                            adapter.notifyDataSetChanged();
                        }
                        paging = taskList.getTeacherTask().getPaging();
                    }else {
                        // When the response carries no task block, page 1 of the still-selected
                        // tab empties the list so rows from the earlier query do not stay; later
                        // pages leave rows as they are, and paging keeps its previous value in
                        // this branch.
                        if (page == 1 && taskType.equals(getSelectedTaskState())) {
                            if (!TeacherClassTask.this.taskList.isEmpty())TeacherClassTask.this.taskList.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The indicator is closed with code 0 even when a stale tab's response was
                    // ignored above.
                    if(page == 1) {
                        refreshLayout.refreshFinish(0);
                    } else {
                        refreshLayout.loadMoreFinish(0);
                    }
                }else {
                    // A response rejected by checkResponse leaves rows and paging unchanged and
                    // closes the indicator with code 1.
                    if (page == 1) {
                        refreshLayout.refreshFinish(1);
                    } else {
                        refreshLayout.loadMoreFinish(1);
                    }
                }
            }
        });
    }

    /**
     * 状态为1、5、6时，点击按钮取消任务（任务可取消时），点击任务条目进入批阅界面；
     * 状态为4（已取消）时不处理；其余状态进入批阅界面
     * @param task 当前任务
     * @param isButton 是否点击的是按钮：true：点击的是按钮，false：点击的是任务条目
     */
    private void onTaskClicked(BeanTeacherTask task, boolean isButton) {
        // Status 4 is the value markCanceled writes, so a task cancelled from this screen falls
        // into the do-nothing case.
        switch(task.getStatus()) {
            case 1:
            case 5:
            case 6:
                if (isButton){
                    if(task.getCancel_able()){
                        cancelTask(task);
                    }
                }else{
                    // Tasks with ptidx 5 open TeacherCorrectingQuestionActivity with request code
                    // 2 and question id -1; all others open TeacherCorrectingActivity with request
                    // code 1, both carrying the task's aidx, classId and className.
                    if(5 == task.getPtidx()){
                        TeacherCorrectingQuestionActivity.start(this, 2, false, task.getAidx(), classId, -1, className);
                    }else {
                        TeacherCorrectingActivity.start(this, 1, className, task.getAidx(), classId);
                    }
                }
                break;
            case 4:
                break;
            // Any status other than 1, 4, 5 or 6 opens the correcting screen for both row taps and
            // button taps.
            default:
                if(5 == task.getPtidx()){
                    TeacherCorrectingQuestionActivity.start(this, 2, false, task.getAidx(), classId, -1, className);
                }else {
                    TeacherCorrectingActivity.start(this, 1, className, task.getAidx(), classId);
                }
                break;
        }
    }

    /**
     * 取消任务
     * @param task 当前任务
     */
    private void cancelTask(final BeanTeacherTask task) {
        setProgressVisible(true);
        RequestParams params = ApiRequests.cancelAssignmentParams(getSession(), task.getAidx());
        requestManager.request(ApiRequests.setTeacherAssignmentCancelledUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                setProgressVisible(false);
                super.onFailure(t, strMsg);
            }

            @Override
            public void onSuccess(String json) {
                setProgressVisible(false);
                super.onSuccess(json);
                BaseRet retData = BaseRet.parseBaseRet(json);
                // Only a response accepted by checkResponse marks the task; on failure the row
                // keeps its old status.
                if(JsonUtil.checkResponse(TeacherClassTask.this, retData)) {
                    markCanceled(task);
                }
            }
        });
    }

    /**
     * 取消之后改变任务的状态
     * @param task 当前任务
     */
    private void markCanceled(BeanTeacherTask task) {
        // Changes the task object held in taskList in place instead of reloading, so the row keeps
        // its position until the next refresh replaces it with server data.
        task.setStatus(4);
        task.setStatus_name(getString(R.string.main_teacher_task_canceled));
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts the screen for a result with the caller's request code; the two extra keys must match
     * those read in loadData.
     */
    public static void start(BaseActivity activity, int requestCode, int classId, String className) {
        Intent intent = new Intent(activity, TeacherClassTask.class);
        intent.putExtra("KEY_STR_DATA", classId);
        intent.putExtra("KEY_STR_CLASS_NAME", className);
        activity.startActivityForResult(intent, requestCode);
    }
}
