/*
 * Shows the correcting summary of one task in one class: submission progress, average score, a
 * rose chart built from the statistics' pie_chart entries, and grids of objective and subjective
 * questions. loadData reads the task id, class id and class name from the Intent and calls
 * loadCorrectingInfo, which keeps the accepted response in correctingInfo and passes it to
 * showInfo to fill the views and the question lists. Grid taps either open
 * TeacherCorrectingQuestionActivity with request code 2 or fetch one objective question through
 * loadObjective and open TeacherQuestionActivity. When a request-code-2 screen returns RESULT_OK
 * with data, onActivityResult reloads the summary, and correctingInfo later feeds the student list
 * opened from onClick.
 */
package com.talverio.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.pep.evaluation.R;
import com.talverio.adapter.ObjectiveAdapter;
import com.talverio.bean.JsonTeacherCorrectingInfo;
import com.talverio.bean.JsonTeacherObjective;
import com.talverio.bean.ResponseBean;
import com.talverio.net.ApiRequests;
import com.talverio.net.HttpCallback;
import com.talverio.net.RequestParams;
import com.talverio.util.AppUtils;
import com.talverio.util.JsonUtil;
import com.talverio.util.PaperFormatUtils;
import com.talverio.util.ViewUtils;
import com.talverio.widget.GridViewForScrollView;
import com.talverio.widget.PanelRoseChart;
import com.talverio.widget.RoundProgressBar;

import java.util.List;

/**
 * 班级任务详情
 */
public class TeacherCorrectingActivity extends BaseActivity {
    private RoundProgressBar progressBar;
    private GridViewForScrollView objectiveGrid;
    private GridViewForScrollView subjectiveGrid;
    private PanelRoseChart roseChart;

    /**
     * Stays -1 when the extra is missing; loadData sends no request unless both this and classId
     * are set.
     */
    private int taskId;                     // 任务Id
    private int classId;                    // 班级Id
    private String className;               // 班级名称

    /**
     * Last response accepted by checkResponse, null until one arrives; onClick needs it before it
     * can open the student list.
     */
    private JsonTeacherCorrectingInfo correctingInfo;
    /**
     * Replaced only when showInfo receives a non-empty list; a later empty list hides the grid but
     * leaves this field as it was.
     */
    private List<JsonTeacherCorrectingInfo.Objective> objectiveList;
    private List<JsonTeacherCorrectingInfo.Objective> subjectiveList;
    /**
     * Rebuilt on every showInfo call with a non-empty list rather than updated in place.
     */
    private ObjectiveAdapter objectiveAdapter;
    private ObjectiveAdapter subjectiveAdapter;

    @Override
    protected boolean handleScreenMessage(Message msg) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_teacher_correcting);
    }

    @Override
    protected boolean shouldSkipStatusBar() {
        return false;
    }

    @Override
    protected void initData() {
        progressBar = (RoundProgressBar) findViewById(R.id.teacher_correct_progressbar);
        objectiveGrid = (GridViewForScrollView) findViewById(R.id.teacher_correct_grid_objective);
        subjectiveGrid = (GridViewForScrollView) findViewById(R.id.teacher_correct_grid_subjective);
        roseChart = (PanelRoseChart) findViewById(R.id.teacher_correct_rosechart);
    }

    @Override
    protected void initListener() {
        objectiveGrid.setOnItemClickListener(gridItemClickListener);
        subjectiveGrid.setOnItemClickListener(gridItemClickListener);
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        if(intent != null) {
            className = intent.getStringExtra("KEY_STR_CLASS_NAME");
            taskId = intent.getIntExtra("KEY_TASK_ID", -1);
            classId = intent.getIntExtra("KEY_CLASS_ID", -1);
        }
        // Makes the title bar transparent, with white title text and a back arrow on the left
        // text.
        findViewById(R.id.teacher_title_layout).setBackgroundResource(R.color.normal_transparent);

        titleLeftText.setVisibility(View.VISIBLE);
        titleLeftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_public, 0, 0, 0);
        titleMainText.setTextColor(Color.WHITE);

        // Without both ids no summary is requested, and the screen keeps its layout defaults.
        if(taskId != -1 && classId != -1) {
            loadCorrectingInfo(taskId, classId);
        }
    }

    @Override
    protected void onSuccess(int flag, ResponseBean result) {

    }

    @Override
    protected void onError(int flag, ResponseBean result) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 2, the code used when opening TeacherCorrectingQuestionActivity from
        // the grids, triggers a reload; a null result Intent skips it even on RESULT_OK.
        switch (requestCode){
            case 2:
                if(Activity.RESULT_OK == resultCode && intent != null){
                    loadCorrectingInfo(taskId,classId);
                }
                break;
        }
    }

    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Both grids share this listener, and the parent's id decides which list the position
            // indexes.
            switch(parent.getId()) {
                case R.id.teacher_correct_grid_objective:
                    JsonTeacherCorrectingInfo.Objective objectiveItem = AppUtils.getItemOrNull(objectiveList, position);
                    if(objectiveItem != null) {
                        // isObjectiveDone returns false for every item, so objective taps go to
                        // loadObjective.
                        if (isObjectiveDone(objectiveItem)) {
                            // 进入单道题目的批阅界面
                            TeacherCorrectingQuestionActivity.start(TeacherCorrectingActivity.this,2, false, taskId,classId,objectiveItem.getQuestion_id(),className);
                        }else{
                            // 查看这道选择题的详情
                            loadObjective(taskId, classId, objectiveItem.getQuestion_id());
                        }
                    }
                    break;
                case R.id.teacher_correct_grid_subjective:
                    JsonTeacherCorrectingInfo.Objective subjectiveItem = AppUtils.getItemOrNull(subjectiveList, position);
                    if(subjectiveItem != null) {
                        // 进入单道题目的批阅界面
                        TeacherCorrectingQuestionActivity.start(TeacherCorrectingActivity.this,2, true, taskId ,classId,subjectiveItem.getQuestion_id(),className);
                    }
                    break;
            }
        }
    };

    /**
     * Returns false whatever the item, so gridItemClickListener never takes its first branch.
     */
    private boolean isObjectiveDone(JsonTeacherCorrectingInfo.Objective item) {
        return false;
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.teacher_student_all:
                // Does nothing until a summary has been accepted; studentJson is the empty string
                // when the student list is null or empty, otherwise the list serialised by Gson,
                // and the list screen opens with request code 3.
                if(correctingInfo != null && correctingInfo.getTaskInfo() != null) {
                    String studentJson ="";
                    if(correctingInfo.getTaskInfo().getStudents() != null && !correctingInfo.getTaskInfo().getStudents().isEmpty()){
                        studentJson = new Gson().toJson(correctingInfo.getTaskInfo().getStudents());
                    }
                    ClassStudentActivity.launch(this,3,className, studentJson,taskId);
                }

                break;
            case R.id.teacher_correct_rosechart:
                // Tapping the chart opens the class ranking with request code 0, which
                // onActivityResult ignores.
                StudentClassRankActivity.start(this, 0, taskId,classId);
                break;
            case R.id.title_left_text:
                onBackPressed();
                break;
        }
    }

    private void showInfo(JsonTeacherCorrectingInfo dataInfo) {
        if(dataInfo.getTaskInfo() != null) {
            if(!TextUtils.isEmpty(dataInfo.getTaskInfo().getTask_name())){
                // The title becomes the class name, a space and the task name, and keeps its
                // earlier text when the task name is empty.
                titleMainText.setText(className + " " + dataInfo.getTaskInfo().getTask_name());
            }
            // Max is accounts_num and progress submitted_num, so 12 submitted out of 30 accounts
            // fills 12/30 of the bar.
            progressBar.setMax(dataInfo.getTaskInfo().getAccounts_num());
            final int submitted = dataInfo.getTaskInfo().getSubmitted_num();
            progressBar.setProgress(submitted);

            JsonTeacherCorrectingInfo.TeacherTaskStatistics statistics = dataInfo.getTaskInfo().getStatistics();
            if (statistics != null) {
                ViewUtils.setText(this, R.id.teacher_correct_score_text, PaperFormatUtils.formatScore(statistics.getScore_avg()));

                if (statistics.getPie_chart() != null && !statistics.getPie_chart().isEmpty()) {
                    // The three arrays are filled in list order, so index i of colors, percent and
                    // labels always describes the same chart entry.
                    int pieSize = statistics.getPie_chart().size();
                    int[] colors = new int[pieSize];
                    float[] percent = new float[pieSize];
                    String[] labels = new String[pieSize];

                    int index = 0;
                    for (JsonTeacherCorrectingInfo.Pie_chart aChart : statistics.getPie_chart()) {
                        colors[index] = PaperFormatUtils.parseColorOrBlack(aChart.getColor());
                        percent[index] = aChart.getNumber_percnet();
                        labels[index] = aChart.getText();
                        index++;
                    }

                    roseChart.setColor(colors);
                    roseChart.setPercent(percent);
                    roseChart.setPercentLabel(labels);
                    // The chart is only reconfigured when pie_chart has entries; otherwise it
                    // keeps its earlier data.
                    roseChart.postInvalidate();
                }
            }

            if (dataInfo.getTaskInfo().getQuestions() != null) {
                List<JsonTeacherCorrectingInfo.Objective> objectiveList = dataInfo.getTaskInfo().getQuestions().getObjective();
                List<JsonTeacherCorrectingInfo.Objective> subjectiveList = dataInfo.getTaskInfo().getQuestions().getSubjective();
                if (objectiveList == null || objectiveList.isEmpty()) {
                    ViewUtils.setVisible(this, R.id.teacher_correct_title_objective, false);
                    ViewUtils.setVisible(this, R.id.teacher_correct_grid_objective, false);
                } else {
                    // Kept in the field so click positions index the same list the adapter
                    // displays.
                    this.objectiveList = objectiveList;
                    objectiveAdapter = new ObjectiveAdapter(this, objectiveList, R.layout.grid_submit_item);
                    // Both grids are highlighted only when at least one student has submitted.
                    objectiveAdapter.setHighlighted(submitted>0);
                    objectiveGrid.setAdapter(objectiveAdapter);
                    ViewUtils.setVisible(this, R.id.teacher_correct_title_objective, true);
                    ViewUtils.setVisible(this, R.id.teacher_correct_grid_objective, true);
                }

                if (subjectiveList == null || subjectiveList.isEmpty()) {
                    ViewUtils.setVisible(this, R.id.teacher_correct_title_subjective, false);
                    ViewUtils.setVisible(this, R.id.teacher_correct_grid_subjective, false);
                } else {
                    this.subjectiveList = subjectiveList;
                    subjectiveAdapter = new ObjectiveAdapter(this, subjectiveList, R.layout.grid_submit_item);
                    subjectiveAdapter.setHighlighted(submitted>0);
                    subjectiveGrid.setAdapter(subjectiveAdapter);
                    ViewUtils.setVisible(this, R.id.teacher_correct_title_subjective, true);
                    ViewUtils.setVisible(this, R.id.teacher_correct_grid_subjective, true);
                }
            }
        }
    }

    /**
     * 获取班级任务信息
     * @param taskId 任务id
     * @param classId 班级id
     */
    private void loadCorrectingInfo(int taskId, int classId) {
        // Each call sends a fresh request; repeated calls, such as after onActivityResult, each
        // redraw the screen when they succeed.
        RequestParams params = ApiRequests.taskClassParams(getSession(), taskId, classId);
        setProgressVisible(true);
        requestManager.request(ApiRequests.teacherTaskCorrectInfoBriefUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                setProgressVisible(false);
                super.onFailure(t, strMsg);
            }

            @Override
            public void onSuccess(String json) {
                setProgressVisible(false);
                super.onSuccess(json);
                JsonTeacherCorrectingInfo dataInfo = JsonTeacherCorrectingInfo.parseJsonTeacherCorrectingInfo(json);
                if(JsonUtil.checkResponse(TeacherCorrectingActivity.this, dataInfo)) {
                    // A rejected or failed reload leaves the earlier summary and correctingInfo in
                    // place.
                    correctingInfo = dataInfo;
                    showInfo(dataInfo);
                }
            }
        });
    }

    /**
     * 获取选择题详情
     * @param taskId 任务id
     * @param classId 班级id
     * @param questionId 题目id
     */
    private void loadObjective(int taskId, int classId, final int questionId) {
        setProgressVisible(true);
        RequestParams params = ApiRequests.taskClassQuestionParams(getSession(), taskId, classId, questionId);
        requestManager.request(ApiRequests.teacherViewObjectiveQuestionUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                setProgressVisible(false);
                super.onFailure(t, strMsg);
            }

            @Override
            public void onSuccess(String json) {
                setProgressVisible(false);
                super.onSuccess(json);
                JsonTeacherObjective teacherObjective = JsonTeacherObjective.parseJsonTeacherObjective(json);
                if(JsonUtil.checkResponse(TeacherCorrectingActivity.this, teacherObjective)) {
                    // Nothing opens unless both the question info and its question are present.
                    if (teacherObjective.getTeacherQuestionInfo() != null &&
                        teacherObjective.getTeacherQuestionInfo().getQuestion() != null) {
                        // Missing statistics or question text are passed on as empty strings;
                        // present ones are serialised to JSON with Gson, as is the question
                        // itself.
                        String statisticsJson = "";
                        String questionText = "";
                        if(teacherObjective.getTeacherQuestionInfo().getStatistics() != null){
                            statisticsJson = new Gson().toJson(teacherObjective.getTeacherQuestionInfo().getStatistics());
                        }
                        if(teacherObjective.getTeacherQuestionInfo().getQuestion_text() != null){
                            questionText = new Gson().toJson(teacherObjective.getTeacherQuestionInfo().getQuestion_text());
                        }
                        // The stem prefix is built from the parsed question object, before that
                        // object is serialised for the next screen.
                        String stem = PaperFormatUtils.buildStemPrefix(teacherObjective.getTeacherQuestionInfo().getQuestion());
                        String jsonQuestion = new Gson().toJson(teacherObjective.getTeacherQuestionInfo().getQuestion());
                        // Opened with request code 1, which onActivityResult does not handle, so
                        // returning from it reloads nothing.
                        TeacherQuestionActivity.start(TeacherCorrectingActivity.this, 1,
                                stem, jsonQuestion, questionText, statisticsJson, className);
                    }
                }
            }
        });
    }

    /**
     * Starts the screen for a result with the caller's request code; the three extra keys must
     * match those read in loadData.
     */
    public static void start(BaseActivity activity, int requestCode, String className, int taskId, int classId) {
        Intent intent = new Intent(activity, TeacherCorrectingActivity.class);
        intent.putExtra("KEY_STR_CLASS_NAME", className);
        intent.putExtra("KEY_TASK_ID", taskId);
        intent.putExtra("KEY_CLASS_ID", classId);
        activity.startActivityForResult(intent, requestCode);
    }
}
