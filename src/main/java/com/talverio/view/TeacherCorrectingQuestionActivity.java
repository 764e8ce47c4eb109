/*
 * Runs a teacher's correction screen for one subjective question across a class, or for a whole
 * expand task when the question id passed in is -1. loadData reads the intent extras and asks the
 * server for the question info. That info fills the student strip and score steps and then loads
 * the first student's answer. For image answers the teacher draws over up to six pages: each
 * page's strokes are kept as JSON in PageState and written to PNG files named by task, class,
 * question, student and page. Tapping a score uploads those PNGs on a worker thread and hands the
 * result back through message 1001 for submission. Expand answers instead show HTML text and
 * attachment files fetched through DownloadManager.
 */
package com.talverio.view;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.common.utils.BinaryUtil;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pep.evaluation.R;
import com.talverio.adapter.FileListAdapter;
import com.talverio.adapter.OptionAdapter;
import com.talverio.adapter.StudentAvatarAdapter;
import com.talverio.adapter.StudentScoreAdapter;
import com.talverio.bean.BaseRet;
import com.talverio.bean.BeanExpandTask;
import com.talverio.bean.BeanPaper;
import com.talverio.bean.JsonExpandAnswer;
import com.talverio.bean.JsonSubJectiveAnswer;
import com.talverio.bean.JsonSubmitCorrectContent;
import com.talverio.bean.JsonTeacherSubjective;
import com.talverio.bean.ResponseBean;
import com.talverio.bean.Students;
import com.talverio.html.HtmlImageGetter;
import com.talverio.model.DownloadItem;
import com.talverio.net.ApiRequests;
import com.talverio.net.HttpCallback;
import com.talverio.net.RequestParams;
import com.talverio.util.AppUtils;
import com.talverio.util.FileUtils;
import com.talverio.util.ImageCaches;
import com.talverio.util.ImageUtil;
import com.talverio.util.JsonUtil;
import com.talverio.util.LogUtil;
import com.talverio.util.PaperFormatUtils;
import com.talverio.util.Stroke;
import com.talverio.util.UploadHelper;
import com.talverio.util.ViewUtils;
import com.talverio.widget.HorizontalListView;
import com.talverio.widget.PaintView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 教师批改：主观题
 */

public class TeacherCorrectingQuestionActivity extends BaseActivity {

    /**
     * Horizontal strip of the class's students; tapping one switches which answer is loaded and
     * which id later submits are sent for.
     */
    private HorizontalListView studentListView;

    /**
     * Filled in place from the server's student list; the adapter holds this same list, so it is
     * cleared and refilled rather than replaced. Each entry carries a selection flag and a correct
     * status.
     */
    private List<Students> students;
    private StudentAvatarAdapter studentAdapter;

    private HorizontalListView scoreListView;

    /**
     * Score buttons for the question. The step at position 0 is sent as a right answer; every
     * other position is sent with is_right false.
     */
    private List<JsonTeacherSubjective.Score_steps> scoreSteps;
    private StudentScoreAdapter scoreAdapter;

    private ListView textListView;

    /**
     * Options shown in the list view when the answer type is "text"; refilled in place by
     * showAnswer.
     */
    private List<BeanPaper.Options_adv> optionsAdv;
    private OptionAdapter optionAdapter;

    /**
     * Shows the student's answer page as a network image, while paintView holds the teacher's
     * drawing for the same page.
     */
    private NetworkImageView imageView;
    private PaintView paintView;

    /**
     * One loader over this screen's own queue, shared by the avatar adapter, the answer
     * background, the correction foreground fetch and images inside HTML answers.
     */
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;

    /**
     * -1 marks an extra that was not given; loadData only sends a request when both task and class
     * are set.
     */
    private int taskId = -1;
    private int classId = -1;
    /**
     * Replaced by the question id the server returns in showSubjectiveInfo, so prev and next move
     * this value along.
     */
    private int questionId = -1;

    /**
     * Id of the selected student. Score submits, answer reloads and the attachment directory name
     * all read it.
     */
    private int studentId = -1;

    /**
     * Set after any successful submit; onBackPressed then returns RESULT_OK to the caller.
     */
    private boolean hasSubmitted = false;

    /**
     * Stem prefix built from the question; shown in the title and passed on to
     * TeacherQuestionActivity.
     */
    private String questionText = "";
    private String className = "";

    /**
     * Set in loadData and read by almost every branch below to pick the expand endpoints, the
     * expand title button and the expand score submit.
     */
    boolean isAdditionalReview = false;//是否是补充答案点评

    /**
     * Attachments of the selected student's expand answer. Each item's task id holds its
     * DownloadManager id once a download is queued, which is how completion broadcasts find it
     * again.
     */
    protected ArrayList<DownloadItem> attachments;//补充答案附件
    protected FileListAdapter attachmentAdapter;
    protected ListView additionalListView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_teacher_correcting_question);
    }

    @Override
    protected boolean shouldSkipStatusBar() {
        AppUtils.setStatusBarColor(this, R.color.title_bg_color);
        return true;
    }

    @Override
    protected void initData() {
        // Views are looked up here, and initPageViews must run before any answer is shown, because
        // showPageCount and selectPage index the PageState arrays it fills.
        imageView = (NetworkImageView) findViewById(R.id.teacher_correct_ques_image_view);

        paintView = (PaintView) findViewById(R.id.teacher_correct_ques_paint_view);

        studentListView = (HorizontalListView) findViewById(R.id.teacher_correct_ques_student_listview);
        scoreListView = (HorizontalListView) findViewById(R.id.teacher_correct_ques_score_listview);
        textListView = (ListView) findViewById(R.id.teacher_correct_ques_text_listview);

        additionalListView = (ListView) findViewById(R.id.teacher_correct_additional_listview);

        initPageViews();
    }

    @Override
    protected void initListener() {
        // One listener serves all three lists; itemClickListener tells them apart by the list's
        // view id.
        studentListView.setOnItemClickListener(itemClickListener);
        scoreListView.setOnItemClickListener(itemClickListener);
        additionalListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Sets up the loader, the lists and the title, then reads the intent and sends the first
     * request. The adapters are built over empty lists that later responses fill in place, so any
     * code that replaces these list objects would leave the adapters showing stale data.
     */
    @Override
    protected void loadData() {
        // Stroke PNGs are written under imageDir, so the directory must exist before the first
        // saveToFile.
        FileUtils.ensureDir(imageDir);

        // This queue belongs to this screen and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new ImageCaches.ImageMemoryCache());

        titleLeftText.setVisibility(View.VISIBLE);
        paintView.setPaintColor(getResources().getColor(R.color.teacher_correct_ques_score_color));
        paintView.setPaintWidth(getResources().getDimensionPixelSize(R.dimen.unit_pixel));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleMainText.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleMainText.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) titleRightText.getLayoutParams();
        params2.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_normal);
        titleRightText.setLayoutParams(params2);

        students = new ArrayList<>();
        studentAdapter = new StudentAvatarAdapter(this, imageLoader, students);
        studentListView.setAdapter(studentAdapter);

        scoreSteps = new ArrayList<>();
        scoreAdapter = new StudentScoreAdapter(this, scoreSteps);
        scoreListView.setAdapter(scoreAdapter);

        optionsAdv = new ArrayList<>();
        optionAdapter = new OptionAdapter(this, optionsAdv);
        textListView.setAdapter(optionAdapter);

        attachments = new ArrayList<>();
        attachmentAdapter = new FileListAdapter(this, attachments, R.layout.comm_file_item, null);
        attachmentAdapter.setEditMode(false);
        additionalListView.setAdapter(attachmentAdapter);

        // Extra keys match those written by start(); a missing int extra becomes -1 and a missing
        // class name becomes null.
        Intent intent = getIntent();
        if (intent != null) {
            taskId = intent.getIntExtra("KEY_TASK_ID", -1);
            classId = intent.getIntExtra("KEY_CLASS_ID", -1);
            questionId = intent.getIntExtra("KEY_QUESTION_ID", -1);
            // Expand tasks (ptidx 5) are opened with question id -1: they are corrected as a whole.
            isAdditionalReview = questionId == -1;
            className = intent.getStringExtra("KEY_STR_CLASS_NAME");

            // Without the switch flag the prev and next buttons are hidden for the whole visit;
            // showSubjectiveInfo only enables or disables them and never shows them again.
            boolean isSwitch = intent.getBooleanExtra("KEY_QUESTION_SWITCH", false);
            if (!isSwitch) {
                ViewUtils.setVisible(this, R.id.teacher_correct_ques_prev_btn, false);
                ViewUtils.setVisible(this, R.id.teacher_correct_ques_next_btn, false);
            }
        }

        // Must run after isAdditionalReview is set, because the button's label depends on it.
        initTitleRightButton();

        // If task or class is missing nothing is requested and the screen stays empty.
        if (taskId != -1 && classId != -1) {
            if (isAdditionalReview) {
                requestExpandTask(taskId, classId);
            } else {
                requestSubjective(taskId, classId, questionId);
            }
        }
    }

    /**
     * Labels the title's right button for the current mode and strips its drawables; onClick opens
     * either the original question or the expand requirement from it.
     */
    private void initTitleRightButton() {
        if (isAdditionalReview) {
            titleRightText.setText(R.string.student_additional_review_title);
        } else {
            titleRightText.setText(R.string.teacher_correct_ques_orgion);
        }
        titleRightText.setCompoundDrawables(null, null, null, null);
        titleRightText.setBackgroundResource(R.drawable.blue_button_bg);
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSuccess(int requestCode, ResponseBean data) {

    }

    /**
     * Returns true for message 1001 even when its payload is not a Correct_content and nothing is
     * submitted.
     */
    @Override
    protected boolean handleScreenMessage(Message msg) {
        boolean processed = true;
        switch (msg.what) {
            case 1001:
                // Message 1001 comes from the upload thread, with the scored student's id in arg1.
                // Only a Correct_content payload triggers the submit. Any other message returns
                // false so it stays unprocessed here.
                if (msg.obj != null && msg.obj instanceof JsonSubmitCorrectContent.Correct_content) {
                    submitCorrect(taskId, classId, questionId, msg.arg1, (JsonSubmitCorrectContent.Correct_content) msg.obj);
                }
                break;

            default:
                processed = false;
                break;
        }

        return processed;
    }

    @Override
    protected void onError(int requestCode, ResponseBean data) {

    }

    /**
     * Tears down the screen's resources: stroke files, the request queue, and the download
     * receiver if it was registered.
     */
    @Override
    protected void onDestroy() {
        // Wipes the whole stroke image directory, so no stroke PNG outlives this screen.
        clearStrokeCache();

        super.onDestroy();
        // The queue made in loadData is this screen's own: its dispatcher threads end with it.
        requestQueue.stop();

        // The receiver is only registered once a download has been queued; unregistering one that
        // was never registered throws IllegalArgumentException, which is caught here.
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a submit the caller receives RESULT_OK with the intent this screen was started with;
     * otherwise the default back handling applies.
     */
    @Override
    public void onBackPressed() {
        if (hasSubmitted) {
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches taps by view id: page switches, paint tools, question navigation and the title
     * buttons.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_text:
                onBackPressed();
                break;

            // Each page switch passes save as true, so the page being left is stored before the
            // new page is loaded.
            case R.id.teacher_question_page_switch0:
                selectPage(0, true);
                break;

            case R.id.teacher_question_page_switch1:
                selectPage(1, true);
                break;

            case R.id.teacher_question_page_switch2:
                selectPage(2, true);
                break;

            case R.id.teacher_question_page_switch3:
                selectPage(3, true);
                break;

            case R.id.teacher_question_page_switch4:
                selectPage(4, true);
                break;

            case R.id.teacher_question_page_switch5:
                selectPage(5, true);
                break;

            case R.id.teacher_question_paint_undo:
                if (paintView.undo()) {
                }
                break;

            case R.id.teacher_question_paint_redo:
                if (paintView.redo()) {
                }
                break;

            case R.id.teacher_question_paint_clear:
                // Also blanks this page's correction foreground URL in the loaded answer, so a
                // later loadPage on this page does not fetch the old correction back.
                paintView.clear();
                clearCorrectFg();
                break;

            case R.id.teacher_correct_ques_prev_btn:
                // Stroke files for the current student are deleted while questionInfo still points
                // at them. The ids arrive as strings and are parsed here; showSubjectiveInfo
                // enables each button only when its id is not empty.
                if (subjectiveInfo != null) {
                    deleteStrokeFiles();
                    requestSubjective(taskId, classId, Integer.parseInt(subjectiveInfo.getPrev_question_id()));
                }
                break;

            case R.id.teacher_correct_ques_next_btn:
                if (subjectiveInfo != null) {
                    deleteStrokeFiles();
                    requestSubjective(taskId, classId, Integer.parseInt(subjectiveInfo.getNext_question_id()));
                }
                break;

            case R.id.title_right_text:
                // In expand mode the button shows the task requirement as JSON; otherwise it shows
                // the original question.
                if (isAdditionalReview) {
                    if (subjectiveInfo != null && subjectiveInfo.getRequirement() != null) {
                        TeacherAdditionalReviewActivity.start(this, 0, taskId, new Gson().toJson(subjectiveInfo.getRequirement()));
                    }
                } else {
                    if (subjectiveInfo != null && subjectiveInfo.getQuestion() != null) {
                        String question_text = "";
                        if (subjectiveInfo.getQuestion_text() != null) {
                            question_text = new Gson().toJson(subjectiveInfo.getQuestion_text());
                        }

                        String statistics = "";
                        if (subjectiveInfo.getStatistics() != null) {
                            statistics = new Gson().toJson(subjectiveInfo.getStatistics());
                        }

                        // Opens TeacherQuestionActivity with request code 1, the question, its text and
                        // statistics passed as JSON; missing parts are sent as "".
                        TeacherQuestionActivity.start(this, 1, questionText, new Gson().toJson(subjectiveInfo.getQuestion()), question_text, statistics, className);
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * A student tap deletes the current student's stroke files first, because the paths are built
     * from questionInfo, which the next answer response replaces.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            switch (adapterView.getId()) {
                case R.id.teacher_correct_ques_student_listview:
                    deleteStrokeFiles();
                    selectStudent(students, position);
                    break;

                case R.id.teacher_correct_ques_score_listview:
                    submitScore(scoreSteps, position);
                    break;

                case R.id.teacher_correct_additional_listview:
                    openAttachment(attachments, position);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Marks exactly one student as selected and loads that student's answer for the current mode.
     * An out-of-range position changes nothing, but the adapter is refreshed either way.
     */
    private void selectStudent(List<Students> students, int position) {
        if (students != null && !students.isEmpty() && position >= 0 && position < students.size()) {
            int pos = 0;
            for (Students s : students) {
                s.setIs_selected(pos == position);

                ++pos;
            }

            Students student = AppUtils.getItemOrNull(students, position);
            if (student != null) {
                studentId = student.getStudent_id();

                if (isAdditionalReview) {
                    requestExpandAnswer(taskId, classId, studentId);
                } else {
                    requestAnswer(taskId, classId, questionId, studentId);
                }
            }
        }
        studentAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on a worker thread because compressing and uploading files blocks. Each existing stroke
     * PNG is compressed in place and retried once. It is uploaded only if compression succeeds,
     * and only an http URL result is added to image_paths. Pages that fail are left out without
     * notice. The result returns to the UI thread through message 1001, with the student scored
     * now, even if the teacher picks another one meanwhile.
     */
    private void uploadCorrectContent(final JsonSubmitCorrectContent.Correct_content correct_content) {
        // Copied here on the UI thread, so later taps on other students do not change which
        // student this upload is sent for.
        final int student_id = studentId;
        Thread thread = new Thread() {
            public void run() {
                Message wMsg = handler.obtainMessage(900, true);
                handler.sendMessage(wMsg);

                // One path per answer page, including pages never drawn; the existence check below
                // skips pages whose PNG was not written.
                ArrayList<String> filePaths = getStrokeFilePaths();
                if (filePaths != null && !filePaths.isEmpty()) {
                    String local_user_id = getUserIdStr();

                    for (String path : filePaths) {
                        File file = new File(path);
                        if (file != null && file.exists() && file.isFile()) {
                            // Source and destination are the same path, so the PNG is replaced by
                            // its compressed form before upload.
                            boolean isOk = ImageUtil.compressImage(file.getAbsolutePath(), path);
                            if (!isOk) {
                                isOk = ImageUtil.compressImage(file.getAbsolutePath(), path);
                            }
                            if (isOk) {
                                // The upload is keyed by the local user id and the file name,
                                // which already holds the task, class, question, student and page.
                                String url = UploadHelper.uploadFile(TeacherCorrectingQuestionActivity.this, file.getAbsolutePath(), local_user_id, file.getName());
                                LogUtil.error("oss_upload_image", "url=" + url);
                                if (AppUtils.isHttpUrl(url)) {
                                    correct_content.getImage_paths().add(url);
                                }
                            }
                        }
                    }
                }

                // arg1 carries the student id copied above; handleScreenMessage passes it to
                // submitCorrect instead of the current studentId.
                wMsg = handler.obtainMessage(1001, student_id, 0, correct_content);
                handler.sendMessage(wMsg);
            }
        };
        thread.start();
    }

    /**
     * Sends the tapped score for the selected student. In expand mode only the score goes to the
     * server; in question mode a Correct_content is built and the drawn pages are uploaded first.
     * For example, with steps worth 10, 5 and 0, tapping the middle one sends the 5-point step's
     * score_got with is_right false.
     */
    private void submitScore(List<JsonTeacherSubjective.Score_steps> scoreSteps, int position) {
        final JsonTeacherSubjective.Score_steps score_steps = AppUtils.getItemOrNull(scoreSteps, position);
        if (score_steps != null) {
            // Expand scores skip the stroke upload; the two review arguments are passed as empty
            // strings.
            if (isAdditionalReview) {
                submitAdditionalScore(taskId, classId, studentId, score_steps.getScore_got(), "", "");
            } else if (questionInfo != null) {
                // No answer has loaded yet (or its request failed): there is nothing to score.
                // The first score step counts as a right answer; every other step is sent with
                // is_right false.
                boolean is_right = position == 0;

                // Writes the current page's drawing to disk first, because pages are otherwise
                // saved only when switching away from them. The canvas is kept (saveStrokes would
                // clear it), so after a failed submit the next score sends the same drawing.
                if ("images".equals(questionInfo.getAnswer_type())) {
                    paintView.saveToFile(getStrokeFilePath(pageState.currentPage));
                }

                // correct_type copies the answer type, such as "images" or "text". image_paths
                // starts empty and the worker thread adds each uploaded page URL to it.
                JsonSubmitCorrectContent.Correct_content correct_content = new JsonSubmitCorrectContent.Correct_content();
                correct_content.setComment("");//备注
                correct_content.setCorrect_type(questionInfo.getAnswer_type());
                correct_content.setIs_right(is_right);
                correct_content.setQuestion_id(questionId);
                correct_content.setScore(score_steps.getScore_got());
                correct_content.setImage_paths(new ArrayList<String>());

                uploadCorrectContent(correct_content);
            }
        }
    }

    /**
     * Receives the correction foreground fetched by loadPage. The bitmap becomes the PaintView
     * background and the page is saved to its PNG at once, so a page that already has a correction
     * has a file to upload even if the teacher draws nothing on it.
     */
    private ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
        public void onErrorResponse(VolleyError volleyError) {
            setProgressVisible(false);
        }

        public void onResponse(final ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
            // Volley can call back first with no bitmap while the request is still in flight; the
            // progress stays up until a real bitmap arrives.
            if (imageContainer.getBitmap() != null) {
                paintView.setBgImage(imageContainer.getBitmap());

                String path = getStrokeFilePath(pageState.currentPage);
                if (!TextUtils.isEmpty(path)) {
                    paintView.saveToFile(path);
                }

                setProgressVisible(false);
            }
        }
    };

    /**
     * Receives completion broadcasts for any download; checkDownloadStatus and findAttachmentById
     * ignore ids that belong to no attachment in the list.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId != -1) {
                    checkDownloadStatus(downloadId);
                }
            }
        }
    };

    /**
     * Status 3 is the value showAnswer and selectPage check before showing the score view. Only
     * the first student with a matching id is changed, and the strip is redrawn.
     */
    private void markStudentCorrected(int student_id) {
        if (students != null && !students.isEmpty()) {
            for (Students s : students) {
                if (student_id == s.getStudent_id()) {
                    s.setCorrect_status(3);
                    break;
                }
            }

            studentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies a question-info response: title and question id first, so the answer request below
     * uses the server's question id; then students, navigation buttons and score steps.
     */
    private void showSubjectiveInfo(JsonTeacherSubjective.TeacherSubjectiveInfo subjectiveInfo) {
        if (subjectiveInfo.getQuestion() != null) {
            questionText = PaperFormatUtils.buildStemPrefix(subjectiveInfo.getQuestion());
            showTitle(questionText);
            questionId = subjectiveInfo.getQuestion_id();
        }

        // A non-empty list replaces the strip, selects the first student and loads that student's
        // answer for the current mode. An empty list shows the empty layout instead.
        if (subjectiveInfo.getStudents() != null && !subjectiveInfo.getStudents().isEmpty()) {
            if (!students.isEmpty()) {
                students.clear();
            }
            students.addAll(subjectiveInfo.getStudents());
            students.get(0).setIs_selected(true);
            studentAdapter.notifyDataSetChanged();

            Students firstStudent = AppUtils.getItemOrNull(students, 0);
            if (firstStudent != null) {
                studentId = firstStudent.getStudent_id();

                if (isAdditionalReview) {
                    requestExpandAnswer(taskId, classId, studentId);
                } else {
                    requestAnswer(taskId, classId, questionId, studentId);
                }
            }

            ViewUtils.setVisible(this, R.id.teacher_correct_ques_empty_layout, false);
        } else {
            ViewUtils.setVisible(this, R.id.teacher_correct_ques_empty_layout, true);
        }

        // Enables prev and next only for non-empty ids, which keeps the parseInt in onClick from
        // receiving an empty string.
        ViewUtils.setEnabled(this, R.id.teacher_correct_ques_prev_btn, isNotEmpty(subjectiveInfo.getPrev_question_id()));
        ViewUtils.setEnabled(this, R.id.teacher_correct_ques_next_btn, isNotEmpty(subjectiveInfo.getNext_question_id()));

        if (subjectiveInfo.getScore_setting() != null) {
            if (subjectiveInfo.getScore_setting().getScore_steps() != null && !subjectiveInfo.getScore_setting().getScore_steps().isEmpty()) {
                if (!scoreSteps.isEmpty()) {
                    scoreSteps.clear();
                }
                scoreSteps.addAll(subjectiveInfo.getScore_setting().getScore_steps());
                scoreAdapter.notifyDataSetChanged();

                // Fewer than five steps shrink the strip to fit them; five or more use the maximum
                // width. For example, three steps give a width of three times the item width.
                int maxWidth = getResources().getDimensionPixelSize(R.dimen.teacher_correct_ques_student_score_list_w);
                int itemWidth = getResources().getDimensionPixelSize(R.dimen.teacher_correct_ques_student_score_item_w);
                int w = scoreSteps.size() < 5 ? (scoreSteps.size() * itemWidth) : maxWidth;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scoreListView.getLayoutParams();
                if (params != null) {
                    params.width = w;
                }
                scoreListView.setLayoutParams(params);
            }
        }
    }

    private boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * An empty or null stem is shown as it is, without the title format.
     */
    private void showTitle(String questionText) {
        if (!TextUtils.isEmpty(questionText)) {
            questionText = String.format(getString(R.string.teacher_correct_ques_title_format), questionText);
        }
        titleMainText.setText(questionText);
    }

    /**
     * Called before each answer request, so the previous student's answer is not shown while the
     * next one loads. The image layout is set INVISIBLE directly rather than through setVisible.
     */
    private void hideAnswerViews() {
        ViewUtils.setVisibilityValue(this, R.id.teacher_correct_ques_image_layout, View.INVISIBLE);
        ViewUtils.setVisible(this, R.id.teacher_correct_ques_score_view, false);
        ViewUtils.setVisible(this, R.id.teacher_question_page_layout, false);
        ViewUtils.setVisible(this, R.id.teacher_question_paint_tools_layout, false);
        ViewUtils.setVisible(this, R.id.teacher_correct_ques_text_listview, false);
    }

    /**
     * Shows the score only when the answer's correct status is 3. "images" answers get the image,
     * page and paint views; "text" answers get the option list. Any other type leaves the views as
     * hideAnswerViews set them.
     */
    private void showAnswer(JsonSubJectiveAnswer.QuestionInfo questionInfo) {
        ViewUtils.setText(this, R.id.teacher_correct_ques_score_view, PaperFormatUtils.formatScore((float) questionInfo.getScore_got()));
        ViewUtils.setVisible(this, R.id.teacher_correct_ques_score_view, questionInfo.getCorrect_status() == 3);

        if ("images".equals(questionInfo.getAnswer_type())) {
            if (questionInfo.getImage_paths() != null && !questionInfo.getImage_paths().isEmpty()) {
                //控制页码的显示
                showPageCount(this.questionInfo.getImage_paths().size());
            }

            ViewUtils.setVisible(this, R.id.teacher_correct_ques_image_layout, true);
            ViewUtils.setVisible(this, R.id.teacher_question_page_layout, true);
            ViewUtils.setVisible(this, R.id.teacher_question_paint_tools_layout, true);
            ViewUtils.setVisible(this, R.id.teacher_correct_ques_text_listview, false);
        } else if ("text".equals(questionInfo.getAnswer_type())) {
            if (questionInfo.getOptions_adv() != null && !questionInfo.getOptions_adv().isEmpty()) {
                if (!optionsAdv.isEmpty()) {
                    optionsAdv.clear();
                }
                optionsAdv.addAll(questionInfo.getOptions_adv());
                optionAdapter.notifyDataSetChanged();
            }

            ViewUtils.setVisibilityValue(this, R.id.teacher_correct_ques_image_layout, View.INVISIBLE);
            ViewUtils.setVisible(this, R.id.teacher_question_page_layout, false);
            ViewUtils.setVisible(this, R.id.teacher_question_paint_tools_layout, false);
            ViewUtils.setVisible(this, R.id.teacher_correct_ques_text_listview, true);
        }
    }

    /**
     * Per-page state for the six page slots: the page dots and switch buttons, and each page's
     * strokes as JSON, with null for a page holding no strokes.
     */
    private class PageState {
        public int currentPage;
        public TextView[] dots;
        public TextView[] switches;
        public String[] strokes;

        public PageState(int maxPage) {
            dots = new TextView[maxPage];
            switches = new TextView[maxPage];
            strokes = new String[maxPage];

            currentPage = 0;
        }
    }

    private PageState pageState;

    /**
     * Binds the six dots and switches in order; the arrays are fixed at length six to match the
     * layout.
     */
    private void initPageViews() {
        //最多支持6页
        int maxPage = 6;

        pageState = new PageState(maxPage);

        pageState.dots[0] = (TextView) findViewById(R.id.teacher_question_page_dot0);
        pageState.switches[0] = (TextView) findViewById(R.id.teacher_question_page_switch0);

        pageState.dots[1] = (TextView) findViewById(R.id.teacher_question_page_dot1);
        pageState.switches[1] = (TextView) findViewById(R.id.teacher_question_page_switch1);

        pageState.dots[2] = (TextView) findViewById(R.id.teacher_question_page_dot2);
        pageState.switches[2] = (TextView) findViewById(R.id.teacher_question_page_switch2);

        pageState.dots[3] = (TextView) findViewById(R.id.teacher_question_page_dot3);
        pageState.switches[3] = (TextView) findViewById(R.id.teacher_question_page_switch3);

        pageState.dots[4] = (TextView) findViewById(R.id.teacher_question_page_dot4);
        pageState.switches[4] = (TextView) findViewById(R.id.teacher_question_page_switch4);

        pageState.dots[5] = (TextView) findViewById(R.id.teacher_question_page_dot5);
        pageState.switches[5] = (TextView) findViewById(R.id.teacher_question_page_switch5);
    }

    /**
     * Shows one dot and switch per answer page and hides the rest. The count is clamped to 1..6: 0
     * shows one page, 8 shows six, and 3 shows pages 0 to 2 with 3 to 5 gone.
     */
    private void showPageCount(int count) {
        if (count <= 0) {
            count = 1;
        }
        if (count > 6) {
            count = 6;
        }
        int maxCount = 6;
        for (int i = 0; i < maxCount; ++i) {
            int visibility = i < count ? View.VISIBLE : View.GONE;
            pageState.dots[i].setVisibility(visibility);
            pageState.switches[i].setVisibility(visibility);

            // Saved strokes from a previous answer are dropped, so no drawing carries over to
            // another student.
            pageState.strokes[i] = null;
        }

        // save is false here: the canvas still holds the previous answer's drawing, and saving it
        // would write it under the new answer's file name.
        selectPage(0, false);
    }

    /**
     * Returns "" for an out-of-range page or when no answer is loaded; selectPage then sets no
     * real background.
     */
    private String getAnswerBg(int page) {
        String answer_bg = "";
        if (questionInfo != null && questionInfo.getImage_paths() != null && !questionInfo.getImage_paths().isEmpty()) {
            if (page >= 0 && page < questionInfo.getImage_paths().size()) {
                answer_bg = questionInfo.getImage_paths().get(page).getAnswer_bg();
            }
        }
        return answer_bg;
    }

    /**
     * Moves to another answer page. The order matters: the old page is saved under currentPage
     * before it changes, and loadPage then restores the new page. Pages outside 0..5 are ignored.
     */
    private void selectPage(int page, boolean save) {
        if (page >= 0 && page < 6) {
            int maxPage = 6;
            for (int i = 0; i < maxPage; ++i) {
                // The selected page's dot and switch are disabled; all others are enabled.
                pageState.dots[i].setEnabled(page != i);
                pageState.switches[i].setEnabled(page != i);
            }

            String url = getAnswerBg(page);
            // The view is always moved off the previous page's URL first; the real background is
            // set only when this page's is an http URL.
            imageView.setImageUrl("http://", imageLoader);
            if (AppUtils.isHttpUrl(url)) {
                imageView.setImageUrl(url, imageLoader);
            }

            if (save) {
                saveStrokes(pageState.currentPage);
            }
            pageState.currentPage = page;

            loadPage(pageState.currentPage);

            // The score view appears only on page 0 and only for correct status 3.
            ViewUtils.setVisible(this, R.id.teacher_correct_ques_score_view, questionInfo.getCorrect_status() == 3 && page == 0);
        }
    }

    /**
     * Builds the page's PNG path from the loaded answer's own ids, not from this screen's fields.
     * For example, task 12, class 3, question 45, student 678 and page 1 give 12_3_45_678_1.png in
     * the image directory. Returns "" when there is no directory or no answer, and callers skip an
     * empty path.
     */
    private String getStrokeFilePath(int page) {
        String path = "";

        File dir = getImageDir();
        if (dir != null && questionInfo != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(questionInfo.getTask_id());
            sb.append('_');
            sb.append(questionInfo.getClass_id());
            sb.append('_');
            sb.append(questionInfo.getQuestion_id());
            sb.append('_');
            sb.append(questionInfo.getStudent_id());
            sb.append('_');
            sb.append(page);
            sb.append(".png");

            File file = new File(dir, sb.toString());
            path = file.getAbsolutePath();
        }

        return path;
    }

    /**
     * Keeps the page's strokes in memory as JSON and its image on disk, then clears the canvas and
     * the undo history so the next page starts blank.
     */
    private void saveStrokes(int page) {
        ArrayList<Stroke> strokes = paintView.getStrokeData();
        if (strokes != null && !strokes.isEmpty()) {
            pageState.strokes[page] = new Gson().toJson(strokes);
        } else {
            pageState.strokes[page] = null;
        }

        String path = getStrokeFilePath(page);
        if (!TextUtils.isEmpty(path)) {
            paintView.saveToFile(path);
        }

        paintView.clear();
        paintView.clearUndone();
    }

    /**
     * Returns null for an out-of-range page or when no answer is loaded, where getAnswerBg returns
     * "".
     */
    private String getCorrectFg(int page) {
        String correct_fg = null;

        if (questionInfo != null && questionInfo.getImage_paths() != null && !questionInfo.getImage_paths().isEmpty()) {
            if (page >= 0 && page < questionInfo.getImage_paths().size()) {
                correct_fg = questionInfo.getImage_paths().get(page).getCorrect_fg();
            }
        }

        return correct_fg;
    }

    /**
     * Restores a page: clears the canvas, replays any saved strokes, then fetches the page's
     * correction foreground when it is an http URL. imageListener later sets that image as
     * background and hides the progress.
     */
    private void loadPage(int page) {
        paintView.clear();
        paintView.clearUndone();
        if (pageState.strokes[page] != null) {
            Type type = new TypeToken<ArrayList<Stroke>>() {
            }.getType();
            ArrayList<Stroke> strokes = new Gson().fromJson(pageState.strokes[page], type);

            paintView.setStrokeData(strokes);
        }

        String correct_fg = getCorrectFg(page);
        if (AppUtils.isHttpUrl(correct_fg)) {
            imageLoader.get(correct_fg, imageListener);
            setProgressVisible(true);
        }
    }

    /**
     * Changes only the in-memory answer, so the next loadPage of this page fetches no foreground;
     * the server copy is untouched.
     */
    private void clearCorrectFg() {
        int page = pageState.currentPage;
        if (questionInfo != null && questionInfo.getImage_paths() != null && !questionInfo.getImage_paths().isEmpty()) {
            if (page >= 0 && page < questionInfo.getImage_paths().size()) {
                questionInfo.getImage_paths().get(page).setCorrect_fg("");
            }
        }
    }

    /**
     * Returns one path per answer page in page order, or null when no answer or no pages are
     * loaded.
     */
    private ArrayList<String> getStrokeFilePaths() {
        ArrayList<String> filePaths = null;
        if (questionInfo != null && questionInfo.getImage_paths() != null && !questionInfo.getImage_paths().isEmpty()) {
            filePaths = new ArrayList<>();

            for (int i = 0, count = questionInfo.getImage_paths().size(); i < count; ++i) {
                String path = getStrokeFilePath(i);
                filePaths.add(path);
            }
        }

        return filePaths;
    }

    /**
     * Deletes the PNGs of the currently loaded answer, so it must run before another answer
     * replaces questionInfo.
     */
    private void deleteStrokeFiles() {
        ArrayList<String> filePaths = getStrokeFilePaths();
        if (filePaths != null && !filePaths.isEmpty()) {
            for (String path : filePaths) {
                if (!TextUtils.isEmpty(path)) {
                    FileUtils.deleteFile(new File(path));
                }
            }
        }
    }

    /**
     * Empties the whole image directory, including files left by other students and questions.
     */
    private void clearStrokeCache() {
        File dir = getImageDir();
        if (dir != null) {
            FileUtils.clearDirectory(dir);
        }
    }

    /**
     * Marks the screen as having submitted and reloads the current student's answer, which then
     * shows the new score.
     */
    private void reloadAfterSubmit() {
        hasSubmitted = true;
        requestAnswer(taskId, classId, questionId, studentId);
    }

    /**
     * Last question info from the server; null until the first response arrives. onClick checks it
     * before using navigation ids or the requirement.
     */
    JsonTeacherSubjective.TeacherSubjectiveInfo subjectiveInfo;

    //老师主观题点评
    private void requestSubjective(int task_id, int class_id, int question_id) {
        // Used both for the first load and for prev and next. A response that fails to parse
        // leaves the result null, and checkResponse receives that null; a valid response replaces
        // subjectiveInfo and redraws through showSubjectiveInfo.
        setProgressVisible(true);

        RequestParams p = ApiRequests.correctSubjectiveParams(getSession(), task_id, class_id, question_id);

        String url = ApiRequests.teacherCorrectSubjectiveQuestionUrl;
        requestManager.request(url, p, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String s) {
                setProgressVisible(false);
                super.onFailure(t, s);
            }

            @Override
            public void onSuccess(String json) {
                setProgressVisible(false);
                super.onSuccess(json);

                JsonTeacherSubjective teacherSubjective = null;
                try {
                    teacherSubjective = JsonTeacherSubjective.parseJsonTeacherSubjective(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (JsonUtil.checkResponse(TeacherCorrectingQuestionActivity.this, teacherSubjective)) {
                    if (teacherSubjective.getTeacherSubjectiveInfo() != null) {
                        subjectiveInfo = teacherSubjective.getTeacherSubjectiveInfo();
                        showSubjectiveInfo(subjectiveInfo);
                    }
                }
            }
        });
    }

    /**
     * Answer currently shown. The page, stroke path, upload and foreground helpers all read it.
     */
    JsonSubJectiveAnswer.QuestionInfo questionInfo;

    private void requestAnswer(int task_id, int class_id, int question_id, int student_id) {
        // Old answer views are hidden at once; showAnswer shows the right ones only if the
        // response parses and passes checkResponse.
        hideAnswerViews();
        setProgressVisible(true);

        RequestParams p = ApiRequests.studentQuestionParams(getSession(), task_id, class_id, question_id, student_id);

        String url = ApiRequests.teacherCorrectSubjectiveStudentAnswersUrl;
        requestManager.request(url, p, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String s) {
                setProgressVisible(false);
                super.onFailure(t, s);
            }

            @Override
            public void onSuccess(String json) {
                setProgressVisible(false);
                super.onSuccess(json);

                JsonSubJectiveAnswer subjectiveAnswer = null;
                try {
                    subjectiveAnswer = JsonSubJectiveAnswer.parseJsonSubJectiveAnswer(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (JsonUtil.checkResponse(TeacherCorrectingQuestionActivity.this, subjectiveAnswer)) {
                    if (subjectiveAnswer.getQuestionInfo() != null) {
                        questionInfo = subjectiveAnswer.getQuestionInfo();
                        showAnswer(questionInfo);
                    }
                }
            }
        });
    }

    /**
     * Sends the scored content for the student carried in the message, which may differ from the
     * one now selected.
     */
    private void submitCorrect(int task_id, int class_id, int question_id, int student_id, JsonSubmitCorrectContent.Correct_content correct_content) {
        setProgressVisible(true);

        //点评
        String content = JsonUtil.correctContentToJson(correct_content);

        // The content travels as one JSON string parameter next to the session, task, class and
        // student ids.
        RequestParams p = ApiRequests.correctContentParams(getSession(), task_id, class_id, student_id, content);

        String url = ApiRequests.setTeacherCorrectSubjectiveStudentAnswersUrl;
        requestManager.request(url, p, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String s) {
                setProgressVisible(false);
                super.onFailure(t, s);
            }

            @Override
            public void onSuccess(String json) {
                setProgressVisible(false);
                super.onSuccess(json);

                BaseRet ret = BaseRet.parseBaseRet(json);

                if (JsonUtil.checkResponse(TeacherCorrectingQuestionActivity.this, ret)) {
                    // The steps run in this order. requestAnswer only starts a request, so
                    // deleteStrokeFiles still uses the questionInfo of the student just scored.
                    // Both are skipped once the teacher has picked another student, whose answer
                    // and drawing stay. markStudentCorrected then marks the scored student.
                    showToast(R.string.teacher_correct_score_submit_ok);

                    // hasSubmitted is set even when the reload below is skipped.
                    hasSubmitted = true;
                    if (student_id == studentId) {
                        reloadAfterSubmit();

                        deleteStrokeFiles();
                    }

                    // Runs after any reload so the scored student's entry in the strip shows as
                    // corrected, whichever student is now selected.
                    markStudentCorrected(student_id);
                }
            }
        });

    }

    /**
     * The expand response is parsed with the same parser as a question and shown by
     * showSubjectiveInfo, which then requests the first student's expand answer because
     * isAdditionalReview is set.
     */
    private void requestExpandTask(int task_id, int class_id) {
        setProgressVisible(true);

        RequestParams p = ApiRequests.correctExpandTaskParams(getSession(), task_id, class_id);

        String url = ApiRequests.teacherCorrectExpandTaskUrl;
        requestManager.request(url, p, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String s) {
                setProgressVisible(false);

                super.onFailure(t, s);
            }

            @Override
            public void onSuccess(String json) {
                setProgressVisible(false);

                super.onSuccess(json);

                JsonTeacherSubjective teacherSubjective = null;
                try {
                    teacherSubjective = JsonTeacherSubjective.parseJsonTeacherSubjective(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (JsonUtil.checkResponse(TeacherCorrectingQuestionActivity.this, teacherSubjective)) {
                    if (teacherSubjective.getTeacherSubjectiveInfo() != null) {
                        subjectiveInfo = teacherSubjective.getTeacherSubjectiveInfo();
                        showSubjectiveInfo(subjectiveInfo);
                    }
                }
            }
        });
    }

    /**
     * Loads one student's expand answer: text, score and files. Old answer views are hidden first,
     * and a valid response replaces userAnswer.
     */
    private void requestExpandAnswer(int task_id, int class_id, int student_id) {
        hideAnswerViews();
        setProgressVisible(true);

        RequestParams p = ApiRequests.taskClassStudentParams(getSession(), task_id, class_id, student_id);

        String url = ApiRequests.teacherCorrectExpandTaskStudentAnswersUrl;
        requestManager.request(url, p, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String s) {
                setProgressVisible(false);

                super.onFailure(t, s);
            }

            @Override
            public void onSuccess(String json) {
                setProgressVisible(false);

                super.onSuccess(json);

                JsonExpandAnswer expandAnswer = null;
                try {
                    expandAnswer = JsonExpandAnswer.parse(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (JsonUtil.checkResponse(TeacherCorrectingQuestionActivity.this, expandAnswer)) {
                    if (expandAnswer.getUser_answer() != null) {
                        userAnswer = expandAnswer.getUser_answer();
                        showAdditionalAnswer(userAnswer);
                    }
                }
            }
        });
    }

    /**
     * Sends only the score with the session, task, class and student ids. On success the score is
     * shown as sent, without reloading the answer.
     */
    private void submitAdditionalScore(int task_id, int class_id, int student_id, String score, String textReviews, String pdfReviews) {
        setProgressVisible(true);

        //点评
        RequestParams p = ApiRequests.taskClassStudentScoreParams(getSession(), task_id, class_id, student_id, score);

        String url = ApiRequests.setTeacherCorrectExpandTaskStudentAnswersUrl;
        requestManager.request(url, p, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String s) {
                setProgressVisible(false);

                super.onFailure(t, s);
            }

            @Override
            public void onSuccess(String json) {
                setProgressVisible(false);

                super.onSuccess(json);

                BaseRet ret = BaseRet.parseBaseRet(json);

                if (JsonUtil.checkResponse(TeacherCorrectingQuestionActivity.this, ret)) {
                    showToast(R.string.teacher_correct_score_submit_ok);
                    markAdditionalDone(score);
                }
            }
        });
    }

    /**
     * Reads studentId when the response arrives, so the student marked is whoever is selected
     * then. The score string is shown exactly as sent.
     */
    private void markAdditionalDone(String score) {
        hasSubmitted = true;
        if (students != null && !students.isEmpty()) {
            for (Students s : students) {
                if (s.getStudent_id() == studentId) {
                    s.setCorrect_status(3);
                    break;
                }
            }
        }

        ViewUtils.setText(this, R.id.teacher_correct_additional_score_view, score);
        ViewUtils.setVisible(this, R.id.teacher_correct_additional_score_view, true);
    }

    /**
     * Directory for the selected student's attachments, named class_task_student. For example,
     * class 3, task 12 and student 678 give <data dir>/3_12_678. It is created if missing.
     */
    private String getAttachmentDir() {
        String dataDir = getDataDir().getAbsolutePath();
        String parentDir = classId + "_" + taskId + "_" + studentId;
        File dir = new File(dataDir + File.separator + parentDir);
        FileUtils.ensureDir(dir);
        return dir.getAbsolutePath();
    }

    /**
     * Compares canonical paths so a file name that resolves outside the directory is refused. The
     * trailing separator stops a sibling such as 3_12_6789 from matching 3_12_678. An IOException
     * counts as outside.
     */
    private boolean isInAttachmentDir(String dirPath, File file) {
        try {
            String base = new File(dirPath).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Matches a DownloadManager id against the id stored in each attachment by openAttachment;
     * returns null when none matches.
     */
    private DownloadItem findAttachmentById(long downloadId) {
        if (attachments != null && !attachments.isEmpty()) {
            for (DownloadItem at : attachments) {
                if (at.getTaskId() == downloadId) {
                    return at;
                }
            }
        }

        return null;
    }

    /**
     * A file that fails the check is deleted, so a partial or changed file is never opened and
     * gets downloaded again.
     */
    protected boolean checkMd5(File file, String serverMd5) {
        boolean isOk = FileUtils.isExistingFile(file, serverMd5);
        if (!isOk) {
            FileUtils.deleteFile(file);
        }

        return isOk;
    }

    /**
     * Opens an attachment in this order: an existing local path, then a download already queued,
     * then a file in the attachment directory whose MD5 matches, and only then a new download.
     */
    private void openAttachment(ArrayList<DownloadItem> attachments, int position) {
        DownloadItem at = AppUtils.getItemOrNull(attachments, position);
        if (at != null) {
            if (!TextUtils.isEmpty(at.getLocalPath())) {//已经下载
                File file = new File(at.getLocalPath());
                if (file != null && file.exists()) {
                    AppUtils.openFileWithIntent(this, file, at.getExtend());
                    return;
                }
            }

            if (at.hasTaskId()) {//下载队列中
                showToast(R.string.str_file_download_file_in_downloading);
                return;
            }

            // A name that would resolve outside the attachment directory stops here with nothing
            // opened or downloaded.
            String attachDir = getAttachmentDir();
            File attachFile = new File(attachDir, at.getName());//检查本地是否已存在
            if (!isInAttachmentDir(attachDir, attachFile)) {
                return;
            }
            boolean matchMd5 = checkMd5(attachFile, at.getMd5());
            if (matchMd5) {
                at.setLocalPath(attachFile.getAbsolutePath());
                at.setDownloadedBytes(attachFile.length());
                AppUtils.openFileWithIntent(this, attachFile, at.getExtend());
                return;
            }

            //从网络下载
            long downloadId = enqueueDownload(at.getUrl(), attachDir, at.getName());
            // Storing the id marks the item as queued, so a second tap shows the in-progress toast
            // instead of queuing it again.
            at.setTaskId(downloadId);
            attachmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Records size, MD5 and path for a finished download, then strips the temporary suffix; for
     * example notes.pdf.download becomes notes.pdf. If MD5 reading fails, the item keeps its
     * previous MD5.
     */
    private void onDownloadFinished(long downloadId, File targetFile) {
        DownloadItem at = findAttachmentById(downloadId);
        if (at != null) {
            at.setDownloadedBytes(targetFile.length());

            try {
                String md5 = BinaryUtil.calculateMd5Str(targetFile.getAbsolutePath());
                at.setMd5(md5);
            } catch (IOException e) {
                e.printStackTrace();
            }

            at.setLocalPath(targetFile.getAbsolutePath());

            //下载完成重置文件后缀名
            String name = targetFile.getName();
            if (name.endsWith(".download")) {
                String path = targetFile.getAbsolutePath();
                int index = path.lastIndexOf(".download");
                if (index != -1) {
                    String desPath = path.substring(0, index);
                    File desFile = new File(desPath);
                    targetFile.renameTo(desFile);
                    at.setLocalPath(desFile.getAbsolutePath());//更新路径
                }
            }

            attachmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Downloads under a temporary name with a .download suffix, so the final name that
     * openAttachment and toAttachment check by MD5 only appears once onDownloadFinished renames
     * the finished file.
     */
    private long enqueueDownload(String uri, String dirPath, String fileName) {
        String tmpFileName = fileName + ".download";//增加临时扩展名
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(getString(R.string.str_file_download_title));
        request.setDescription(tmpFileName);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationUri(Uri.fromFile(new File(dirPath, tmpFileName)));

        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        long downloadId = manager.enqueue(request);

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver is registered here rather than at startup, so it is only active once a
        // download has been queued.
        registerReceiver(downloadReceiver, filter);

        return downloadId;
    }

    /**
     * Looks up one download's status. On success the file's path is resolved from its URI and
     * handed on; on failure a toast is shown; other statuses do nothing.
     */
    private void checkDownloadStatus(long downloadId) {
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = manager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    Uri fileUri = manager.getUriForDownloadedFile(downloadId);
                    if (fileUri != null) {
                        String filePath = FileUtils.getFilePathFromUri(this, fileUri);
                        File file = new File(filePath);
                        if (file != null && file.exists()) {
                            onDownloadFinished(downloadId, file);
                        }
                    }
                    break;

                case DownloadManager.STATUS_FAILED:
                    showToast(R.string.str_file_download_fail);
                    break;
            }
        }
        cursor.close();
    }

    /**
     * Renders the HTML answer text; images inside it are loaded through the shared loader.
     */
    protected void setHtmlText(TextView textView, String htmlText) {
        Html.ImageGetter imgGetter = new HtmlImageGetter(textView, imageLoader);
        CharSequence content = Html.fromHtml(htmlText, imgGetter, null);
        textView.setText(content);
    }

    /**
     * Converts each expand file in order; the caller passes a non-empty list.
     */
    protected ArrayList<DownloadItem> toAttachments(List<BeanExpandTask.ExpandFiles> files) {
        ArrayList<DownloadItem> attachments = new ArrayList<>();

        for (BeanExpandTask.ExpandFiles f : files) {
            DownloadItem at = toAttachment(f);
            attachments.add(at);
        }

        return attachments;
    }

    /**
     * Precomputes each attachment's local state. The media type and local path are set from the
     * expected file. If the MD5 check fails, that file is deleted while the path stays set, and
     * openAttachment then finds no file and downloads it again.
     */
    private DownloadItem toAttachment(BeanExpandTask.ExpandFiles file) {
        DownloadItem at = new DownloadItem(file);

        String dir = getAttachmentDir();
        File attachFile = new File(dir, at.getName());//检查本地是否已存在
        if (!isInAttachmentDir(dir, attachFile)) {
            return at;
        }

        at.setStatus(FileUtils.getMediaType(attachFile));
        at.setLocalPath(attachFile.getAbsolutePath());

        boolean matchMd5 = checkMd5(attachFile, at.getMd5());
        if (matchMd5) {
            at.setDownloadedBytes(attachFile.length());
        }

        return at;
    }

    /**
     * Last expand answer loaded for the selected student.
     */
    private BeanExpandTask.User_answer userAnswer;

    private void showAdditionalAnswer(BeanExpandTask.User_answer userAnswer) {
        // Stays 2 when the selected student is not in the strip; only 3 shows the score view.
        int status = 2;
        if (students != null && !students.isEmpty()) {
            for (Students s : students) {
                if (s.getStudent_id() == studentId) {
                    status = s.getCorrect_status();
                    break;
                }
            }
        }
        ViewUtils.setText(this, R.id.teacher_correct_additional_score_view, userAnswer.getScore_got());
        ViewUtils.setVisible(this, R.id.teacher_correct_additional_score_view, status == 3);

        if (!TextUtils.isEmpty(userAnswer.getText())) {
            TextView textView = (TextView) findViewById(R.id.teacher_correct_additional_text);
            setHtmlText(textView, userAnswer.getText());
        } else {
            ViewUtils.setText(this, R.id.teacher_correct_additional_text, "");
        }

        // Old attachments are removed even when the new answer has no files, so the list never
        // shows another student's files.
        if (!attachments.isEmpty()) {
            attachments.clear();
        }
        if (userAnswer.getFiles() != null && !userAnswer.getFiles().isEmpty()) {
            attachments.addAll(toAttachments(userAnswer.getFiles()));
        }
        attachmentAdapter.notifyDataSetChanged();

        //隐藏底部按钮
        ViewUtils.setVisible(this, R.id.teacher_correct_ques_prev_btn, false);
        ViewUtils.setVisible(this, R.id.teacher_correct_ques_next_btn, false);

        //显示附加答案布局
        ViewUtils.setVisible(this, R.id.teacher_correct_additional_layout, true);
    }

    /**
     * Opens this screen for a result. Passing -1 as question_id opens expand mode, and isSwitch
     * decides whether the prev and next buttons appear at all.
     */
    public static void start(BaseActivity activity, int requestCode, boolean isSwitch, int task_id, int class_id, int question_id, String className) {
        Intent intent = new Intent(activity, TeacherCorrectingQuestionActivity.class);
        intent.putExtra("KEY_TASK_ID", task_id);
        intent.putExtra("KEY_QUESTION_SWITCH", isSwitch);
        intent.putExtra("KEY_CLASS_ID", class_id);
        intent.putExtra("KEY_QUESTION_ID", question_id);
        intent.putExtra("KEY_STR_CLASS_NAME", className);

        activity.startActivityForResult(intent, requestCode);
    }
}
