/*
 * Shows an exam paper one question per page in a ViewPager, alongside an answer sheet of numbered
 * cells, a drawing board and a running clock, and saves or submits the answers. loadData picks one
 * of four modes from the launching Intent: a preview of a paper handed over through PaperHolder, a
 * task paper fetched by task id, a unit training paper fetched by difficulty and unit, or a
 * wrong-question paper taken from PaperHolder. Each mode ends in bindPaper, which flattens the
 * paper into questions, builds the pager and the sheet, and starts the clock for editable
 * statuses. Submitting collects answers and a score on a worker thread and uploads local images.
 * It then posts message 1002 so the main thread sends the request that belongs to the mode.
 */
package com.talverio.view;

import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.pep.evaluation.R;
import com.talverio.bean.BaseRet;
import com.talverio.bean.BeanAnswerSubmit;
import com.talverio.bean.BeanImageSubmit;
import com.talverio.bean.BeanPaper;
import com.talverio.bean.JsonChangeQuestion;
import com.talverio.bean.JsonSubmitTrainingPaper;
import com.talverio.bean.ResponseBean;
import com.talverio.bean.TaskPaper;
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
import com.talverio.util.PaperHolder;
import com.talverio.util.PaperUtils;
import com.talverio.util.UploadHelper;
import com.talverio.util.ViewUtils;
import com.talverio.viewpager.QuestionViewPagerAdapter;
import com.talverio.viewpager.QuestionViewPagerItemView;
import com.talverio.widget.PaintView;
import com.talverio.widget.ViewPagerFixed;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 试卷答题/查阅界面：任务试卷、单元训练、错题巩固，以及预览时更换、发布试题
 */
public class QuestionActivity extends BaseActivity {

    // 界面控件
    private ImageLoader imageLoader;
    /**
     * Created in loadData and stopped in onDestroy. It also backs the imageLoader that the pager
     * adapter receives.
     */
    private RequestQueue requestQueue;
    private ViewPagerFixed viewPager;
    private QuestionViewPagerAdapter pagerAdapter;
    /**
     * onBackPressed checks its visibility, so back closes an open answer sheet instead of leaving
     * the screen.
     */
    private View answerLayout;// 试卷答题卡
    /**
     * Holds the rows of question-number cells built by buildPaperViews. Once it has children,
     * later builds only refresh the cell states and add no rows.
     */
    private LinearLayout answerContent;
    private View paintLayout;// 画板
    private PaintView paintView;

    // 计时器
    private boolean clockRunning;
    /**
     * Time at which startTiming ran. refreshClock adds the time since then to the seconds already
     * stored in the paper.
     */
    private long clockStartMillis;
    /**
     * Kept so stopClockThread can interrupt its sleep. clockRunning is the flag its loop checks.
     */
    private Thread clockThread;

    // 起始位置
    private int startPage = 0;

    // 任务信息
    private boolean reviewMode = false;// 是否是预览试题，或者布置任务
    /**
     * Stays -1 unless the Intent carries KEY_TASK_ID. It keys the local answer cache and the task
     * submission.
     */
    private int taskId = -1;// 任务ID
    /**
     * bindPaper overwrites it with the bound paper's id, which the training and wrong-question
     * submissions send.
     */
    private int paperId = -1;// 试卷ID
    /**
     * Number of answer cells as counted by the first buildPaperViews: one per child of a question
     * with children and one per plain question. Page numbers in the title are shown against it.
     */
    private int questionCount = 0;// 试题数量
    private BeanPaper paper;// 试卷
    private boolean canEdit = true;// 是否可以编辑
    private boolean showAnswer = false;// 是否显示答案

    // 单元训练/同步辅导信息
    private int difficulty = -1;// 单元训练难度
    private int unitId = -1;// 单元ID

    // 错题巩固信息
    private boolean fromWrongPaper = false;// 是否是错题巩固试卷

    // 单元训练/同步辅导信息
    private boolean fromUnitPaper = false;// 是否来自单元训练/同步辅导试卷

    /**
     * collectAnswers resets and sums it on the submit thread; the submit requests and
     * getScorePercent then read it. Only choice items and fully correct type 3 blanks add their
     * score.
     */
    private double scoreEarned = 0;// 已经获得的分数
    /**
     * Flat list from PaperUtils.flattenQuestions. A question's index here is its pager position
     * and is also the value tagged on its answer cells.
     */
    private List<BeanPaper.Question> questions;// 试题列表

    private String paperName = "";// 试卷标题
    /**
     * Set by applyReplacedQuestion. When true, finishWithResult hands the changed paper back
     * through PaperHolder, and publishAndFinish reports it.
     */
    private boolean questionReplaced = false;// 是否更换了试题

    /**
     * Main-thread dispatcher for messages posted by the clock thread, the submit and drawing
     * threads, and the pager adapter, which receives code 1003 in setupViewPager. The codes are
     * 1001 clock tick, 1002 submit payload, 1003 next page, 1004 previous page, 1005 page number
     * in arg1, 1006 saved drawing path, and 1007 page in arg1 with child index in arg2. Any other
     * code returns false.
     */
    @Override
    protected boolean handleScreenMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                refreshClock();
                return true;
            case 1002:
                // arg1 is 1 for a final submit and 0 for a save, as set in submitAnswers. The mode
                // flags set in loadData choose which endpoint receives the payload.
                AnswerPayload payload = (AnswerPayload) msg.obj;
                if (payload != null) {
                    if (fromUnitPaper) {
                        submitTrainingAnswers(msg.arg1 == 1, payload.answerJson);
                    } else if (fromWrongPaper) {
                        submitWrongAnswers(msg.arg1 == 1, payload.answerJson, payload.imageJson);
                    } else {
                        submitPaperAnswers(msg.arg1 == 1, payload.answerJson, payload.imageJson);
                    }
                }
                return true;
            case 1003:
                int idx = viewPager.getCurrentItem();
                // Moves forward only when a next page exists. For example, with 5 questions on
                // index 4 the message is ignored.
                if (questions != null && !questions.isEmpty() && idx < questions.size() - 1) {
                    viewPager.setCurrentItem(idx + 1);
                }
                return true;
            case 1004:
                idx = viewPager.getCurrentItem();
                if (questions != null && !questions.isEmpty() && idx > 0) {
                    viewPager.setCurrentItem(idx - 1);
                }
                return true;
            case 1005:
                // 显示页码
                ViewUtils.setSpannableText(QuestionActivity.this,
                        R.id.question_title_index_text,
                        PaperFormatUtils.buildPageNumberSpan(this,
                                msg.arg1, questionCount));
                return true;

            case 1006:
                // 保存画板完成
                showPaintImage((String) msg.obj);
                return true;

            // When the target page view does not exist yet, selectChild returns false and the
            // child index is stored on the question instead. The jump to the page skips the smooth
            // scroll.
            case 1007:
                // 选择了小题
                if (!selectChild(msg.arg1, msg.arg2)) {
                    // 还没有加载分页数据，更新当前分页保存的子题索引
                    questions.get(msg.arg1).setChildren_idx(msg.arg2);
                }
                // 对应的分页
                viewPager.setCurrentItem(msg.arg1, false);
                return true;

            default:
                break;
        }
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_question);
    }

    @Override
    protected boolean shouldSkipStatusBar() {
        AppUtils.setStatusBarColor(this, R.color.title_bg_color);
        return true;
    }

    /**
     * Only looks up views. Volley and the brush settings are prepared later, in loadData.
     */
    @Override
    protected void initData() {
        viewPager = (ViewPagerFixed) findViewById(R.id.question_viewpager);
        answerLayout = findViewById(R.id.question_answer_layout);
        answerContent = (LinearLayout) findViewById(R.id.question_answer_content);
        paintLayout = findViewById(R.id.question_paint_layout);
        paintView = (PaintView) findViewById(R.id.question_paint_content_view);
    }

    @Override
    protected void initListener() {
    }

    /**
     * The mode is chosen in this order: a paper passed in memory, then a task id, then difficulty
     * plus unit id, then the wrong-question flag. If none applies, nothing is loaded and the pager
     * stays empty.
     */
    @Override
    protected void loadData() {
        // 网络请求类
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new ImageCaches.ImageMemoryCache());

        // 初始化笔锋
        paintView.setPaintColor(getResources().getColor(R.color.question_paint_content));
        paintView.setPaintWidth(getResources().getDimensionPixelSize(R.dimen.unit_pixel));

        Intent intent = getIntent();
        if (intent != null) {
            // 试卷标题
            paperName = intent.getStringExtra("KEY_PAPER_NAME");

            // 检查是否有缓存的试卷数据
            boolean havePaperData = intent.getBooleanExtra("KEY_STR_DATA", false);
            // This local shadows the startPage field. Only the preview branch copies it into the
            // field.
            int startPage = intent.getIntExtra("KEY_QUESTION_IDX", 0);
            if (havePaperData) {
                // 查看启动，从内存缓存取出试卷
                paper = PaperHolder.getPaper();
                // The holder is cleared right after reading, so later reads return null until
                // someone sets a paper again.
                PaperHolder.setPaper(null);
            }

            if (paper != null) {
                // 外面传递的试卷来启动
                boolean showPublishBtn = intent.getBooleanExtra("KEY_SHOW_PUBLISH_BTN", false);
                boolean showReplaceBtn = intent.getBooleanExtra("KEY_SHOW_REPLACE_BTN", false);

                // reviewMode and this.startPage must be set before bindPaper, because
                // setupViewPager reads both to decide whether to open at the starting page.
                reviewMode = true;
                this.startPage = startPage;

                // 查阅的时候，总是显示答案
                paper.setShow_answer(true);
                // 已提交
                paper.setTask_status(3);
                // Setting show_answer to true and the status to 3 first makes bindPaper skip the
                // cache reload and the clock, and leaves canEdit false.
                bindPaper();

                // 隐藏试卷按钮
                ViewUtils.setVisible(this, R.id.question_title_paper, false);

                // 发布按钮
                ViewUtils.setVisible(this, R.id.question_bottom_layout,
                        showPublishBtn);

                // 更换试题按钮
                if (showReplaceBtn) {
                    ViewUtils.setVisible(this, R.id.question_bottom_middle_action_layout,
                            true);
                    ViewUtils.setVisible(this, R.id.question_publish_action_text,
                            false);
                }

                // 设置起始位置
                if (reviewMode && this.startPage > 0) {
                    // bindPaper has just shown index 0 in the title through showPaperTitle, so
                    // this line overwrites it with the starting page.
                    ViewUtils.setSpannableText(QuestionActivity.this,
                            R.id.question_title_index_text,
                            PaperFormatUtils.buildQuestionIndexSpan(
                                    this, startPage, 0, questions, questionCount));
                }
            } else {
                // 用任务ID请求试卷
                taskId = intent.getIntExtra("KEY_TASK_ID", -1);
                // 用试卷ID请求试卷
                paperId = intent.getIntExtra("KEY_PAPER_ID", -1);
                // 用学生请求试卷
                int studentId = intent.getIntExtra("KEY_STUDENT_ID", -1);
                // loadTaskPaper picks both its URL and its params by whether studentId is -1.
                if (taskId != -1) {
                    loadTaskPaper(taskId, paperId, studentId);
                } else {
                    // 校验是否是单元训练/同步辅导试卷
                    difficulty = intent.getIntExtra("KEY_DIFFICULTY", -1);
                    unitId = intent.getIntExtra("KEY_UNIT_ID", -1);
                    // Both extras must be present. A unit paper hides the save controls, and
                    // saveAndFinish also skips local caching in this mode.
                    if (difficulty != -1 && unitId != -1) {
                        fromUnitPaper = true;
                        hideSaveButtons();
                        loadUnitPaper(difficulty, unitId);
                    } else {
                        // 校验是否是错题巩固
                        boolean wrongPaperData = intent.getBooleanExtra("KEY_WRONG_PAGER_DATA",
                                false);
                        // Unlike the preview path, reviewMode stays false here. The paper is
                        // therefore answerable under its own status, and the sheet draws result
                        // icons once answers are shown.
                        if (wrongPaperData) {
                            paper = PaperHolder.getPaper();
                            PaperHolder.setPaper(null);
                            if (paper != null) {
                                fromWrongPaper = true;
                                hideSaveButtons();
                                bindPaper();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Used for unit and wrong-question papers. Only the save button and its separator are hidden;
     * the submit button stays.
     */
    private void hideSaveButtons() {
        // 隐藏保存按钮
        ViewUtils.setVisible(this, R.id.question_answer_save,
                false);
        // 隐藏分隔线
        ViewUtils.setVisible(this, R.id.question_answer_sep_line,
                false);
    }

    @Override
    protected void onSuccess(int action, ResponseBean bean) {
    }

    @Override
    protected void onError(int action, ResponseBean bean) {
    }

    /**
     * Request codes 1 and 2 are the two codes handed to the pager adapter in setupViewPager, and
     * the picked paths arrive in the select_result list. Code 1 adds them to the page's question
     * and code 2 to its current child. Code 3 comes back from the result screen started in
     * onTrainingSubmitted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> imagePaths = data.getStringArrayListExtra("select_result");
                    if (imagePaths != null && !imagePaths.isEmpty()) {
                        // 返回的图片
                        int position = viewPager.getCurrentItem();
                        if (questions != null
                                && !questions.isEmpty()
                                && position >= 0 && position < questions.size()) {
                            // Pages are tagged "position_N", so findViewWithTag returns null when
                            // the current page has no view, and the picked images are then
                            // dropped.
                            String tag = "position_" + position;
                            QuestionViewPagerItemView pageView = (QuestionViewPagerItemView) viewPager.findViewWithTag(tag);
                            if (pageView != null) {
                                if (1 == requestCode) {
                                    pageView.addImages(imagePaths, true);
                                } else {
                                    pageView.addImagesToChild(imagePaths, true);
                                }
                            }
                        }
                    }
                }
                break;

            case 3: {
                if (resultCode == RESULT_OK) {
                    // 训练结果界面返回，关闭试卷
                    finishWithResult();
                }
                break;
            }

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Stopping the clock ends the loop that posts 1001 every 500 ms. Pausing the current page
     * stops its audio before the screen goes away.
     */
    @Override
    protected void onDestroy() {
        // 停止计时器
        stopClockThread();
        // 停止音频文件播放
        pauseCurrentPage();
        // 停止网络请求队列
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Back is handled as a stack. A visible progress overlay blocks it; otherwise an open drawing
     * board is cleared and closed, then an open answer sheet is closed, and only after that is the
     * screen left. An editable paper asks for confirmation whether or not every question is
     * answered, and exitCallback then saves and finishes. Read-only papers and papers showing
     * answers finish directly.
     */
    @Override
    public void onBackPressed() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            // 正在提交作业，不能退出
            return;
        } else if (paintLayout.getVisibility() == View.VISIBLE) {
            // 正在绘图
            paintView.clear();
            paintLayout.setVisibility(View.GONE);
        } else if (answerLayout.getVisibility() == View.VISIBLE) {
            // 关闭试卷答题卡
            answerLayout.setVisibility(View.GONE);
        } else if (showAnswer) {
            // 正在显示试卷答案
            finishWithResult();
        } else {
            // 保存当前页的答案
            saveCurrentPageAnswers();
            if (isAllAnswered()) {
                if (canEdit) {
                    AppUtils.showConfirmDialog(this,
                            R.string.question_quit_title,
                            R.string.question_quit_message,
                            true, exitCallback);
                } else {
                    finishWithResult();
                }
            } else if (canEdit) {
                AppUtils.showConfirmDialog(this,
                        R.string.question_quit_title,
                        R.string.question_quit_message,
                        true, exitCallback);
            } else {
                finishWithResult();
            }
        }
    }

    /**
     * 返回到上一个界面
     */
    private void finishWithResult() {
        // Unit and wrong-question papers always return RESULT_OK with the launch Intent, to which
        // onTrainingSubmitted or onWrongSubmitted may have added a submit flag. A preview with a
        // replaced question returns the edited paper through PaperHolder together with
        // KEY_REPLACE_OK. Otherwise the default back behaviour closes the screen.
        if (fromUnitPaper || fromWrongPaper) {
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            // 处理更换试题
            if (questionReplaced) {
                Intent dataIntent = getIntent();
                dataIntent.putExtra("KEY_REPLACE_OK", true);
                PaperHolder.setPaper(paper);
                setResult(RESULT_OK, dataIntent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Reads the whole seconds that showClock stores as a tag on the clock view. The value matches
     * the last displayed tick and is 0 if the clock never ran, as in preview.
     */
    private int getSecUsed() {
        Object tag = ViewUtils.getTag(this,
                R.id.question_title_clock,
                R.id.tag_sec_used);
        return tag != null ? (int) tag : 0;
    }

    /**
     * 保存并退出
     */
    private void saveAndFinish() {
        // Stopping first freezes the clock tag, so getSecUsed saves the same seconds that were
        // last shown.
        stopClockThread();
        if (!fromUnitPaper && !fromWrongPaper && paper != null) {// 单元训练、错题巩固，不进行保存
            // The paper is written to the image directory, keyed by taskId. reloadCachedPaper
            // reads it back on the next open if the id, status and version string still match.
            paper.setSec_used(getSecUsed());
            File imgDir = getImageDir();
            if (imgDir != null) {
                FileUtils.savePaper(imgDir, paper, taskId);
            }
        }
        finishWithResult();
    }

    /**
     * Click entry for the layout's buttons. Every close button routes through onBackPressed, so
     * the same stack of checks applies.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.question_title_back:
            case R.id.question_paint_title_close:
            case R.id.question_answer_title_back:
                onBackPressed();
                break;

            case R.id.question_title_paper:
                // 显示试卷
                if (paper == null) {
                    // 试卷还没有加载成功
                    break;
                }
                // The current page's answers are saved first, so buildPaperViews marks its cells
                // with the latest state.
                ViewUtils.hideKeyboard(this);
                saveCurrentPageAnswers();// 保存答案
                buildPaperViews(paper.getItems());
                answerLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.question_title_paint:
                // 显示画板
                paintView.clear();
                ViewUtils.hideKeyboard(this);
                // The save button shows only when canPaint accepts the current page's type and
                // page view.
                ViewUtils.setVisible(this, R.id.question_paint_title_save, canPaint());
                paintLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.question_replace_action_text_m:
                // 更换试题
                replaceCurrentQuestion();
                break;

            case R.id.question_publish_action_text:
            case R.id.question_publish_action_text_m:
                // 发布
                publishAndFinish();
                break;

            case R.id.question_paint_title_undo:
                // 撤销
                paintView.undo();
                break;

            case R.id.question_paint_title_redo:
                // 重做
                paintView.redo();
                break;

            case R.id.question_paint_title_clear:
                // 清空画板
                paintView.clear();
                break;

            case R.id.question_paint_title_save:
                // 保存
                saveDrawing();
                // The board is hidden at once while saveDrawing works in the background and later
                // posts 1006.
                paintLayout.setVisibility(View.GONE);
                break;

            case R.id.question_answer_save:
                // 保存答案
                submitAnswers(false);
                break;

            // Submitting with every question answered goes straight on; otherwise the user
            // confirms through submitCallback first. Saving through question_answer_save never
            // asks.
            case R.id.question_answer_submit:
                // 提交答案
                if (isAllAnswered()) {
                    submitAnswers(true);
                } else {
                    AppUtils.showConfirmDialog(this,
                            R.string.question_submit_title,
                            R.string.question_submit_message,
                            true, submitCallback);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 发布试卷
     */
    private void publishAndFinish() {
        // The paper goes back through PaperHolder and both flags travel in the launch Intent. The
        // caller therefore learns about the publish request and also whether any question was
        // replaced.
        Intent dataIntent = getIntent();
        dataIntent.putExtra("KEY_REPLACE_OK", questionReplaced);
        PaperHolder.setPaper(paper);
        dataIntent.putExtra("KEY_PUBLISH_ACTION", true);
        setResult(RESULT_OK, dataIntent);
        finish();
    }

    /**
     * 替换试题
     */
    private void replaceCurrentQuestion() {
        // Uses the id of the question or child that the current page shows. Nothing happens when
        // the page view is not found.
        int position = viewPager.getCurrentItem();
        if (questions != null
                && !questions.isEmpty()
                && position >= 0 && position < questions.size()) {

            String tag = "position_" + position;
            QuestionViewPagerItemView pageView = (QuestionViewPagerItemView) viewPager.findViewWithTag(tag);

            if (pageView != null) {
                int questionId = pageView.getCurrentQuestionId();
                requestReplaceQuestion(questionId);
            }
        }
    }

    /**
     * 将画板内容，显示在试题界面
     *
     * @param path 画板图片路径
     */
    private void showPaintImage(String path) {
        // Runs on the main thread through message 1006 and adds the saved file path to the current
        // page only.
        int position = viewPager.getCurrentItem();
        if (questions != null
                && !questions.isEmpty()
                && position >= 0 && position < questions.size()) {

            String tag = "position_" + position;
            QuestionViewPagerItemView pageView = (QuestionViewPagerItemView) viewPager.findViewWithTag(tag);

            if (pageView != null) {
                pageView.addImagePath(path);
            }
        }
    }

    /**
     * Types 1, 2, 3 and 7 (single choice, multiple choice, cloze and text blank, per the inline
     * labels) never accept drawings. Other types defer to the page view's canAddImage, which may
     * also refuse.
     */
    private boolean canPaint() {
        int position = viewPager.getCurrentItem();
        if (questions != null
                && !questions.isEmpty()
                && position >= 0 && position < questions.size()) {
            BeanPaper.Question question = questions.get(position);
            if (question != null) {
                switch (PaperUtils.getQuestionType(question)) {
                    case 1: // 单选
                    case 2: // 多选
                    case 3: // 完形填空
                    case 7: // 填空题文本
                        return false;
                    default:
                        break;
                }

                String tag = "position_" + position;
                QuestionViewPagerItemView pageView = (QuestionViewPagerItemView) viewPager.findViewWithTag(tag);
                return pageView != null && pageView.canAddImage();
            }
        }
        return false;
    }

    /**
     * 计时器是否启动
     */
    private boolean isTaskActive(int status) {
        // Statuses 1 and 5 are the ones bindPaper treats as editable and timed. getElapsedMillis
        // adds saved seconds only for these statuses.
        return status == 1
                || status == 5;
    }

    /**
     * Converts stored seconds to milliseconds so the clock resumes where the cached paper stopped.
     * For example, sec_used 90 gives 90000. The int cast limits the result to about 24 days.
     */
    private int getElapsedMillis() {
        if (paper != null && isTaskActive(paper.getTask_status())) {
            return (int) (paper.getSec_used() * 1000);
        } else {
            return 0;
        }
    }

    /**
     * Runs on each 1001 tick and shows the saved time plus the time since startTiming. For
     * example, 90000 ms saved and 30000 ms since the start shows 00:02:00. Nothing is updated
     * while answers are shown.
     */
    private void refreshClock() {
        if (!showAnswer) {
            showClock(getElapsedMillis() + (new Date().getTime() - clockStartMillis));
        }
    }

    /**
     * Splits milliseconds into fields. For example, 3,725,000 ms gives hours 1, minutes 62 - 60 =
     * 2 and seconds 3725 - 3720 = 5, shown as 01:02:05 on both clock labels. The whole seconds,
     * 3725 here, are stored as a tag for getSecUsed. Negative values are ignored.
     */
    private void showClock(long millisElapsed) {
        if (millisElapsed >= 0) {
            long hours = millisElapsed / (3600 * 1000);
            long mins = (millisElapsed / (60 * 1000)) - ((hours) * 60);
            long secs = (millisElapsed / 1000) - (((hours) * 60 * 60) + (mins * 60));
            String time = String.format("%02d:%02d:%02d", hours, mins, secs);
            ViewUtils.setText(this, R.id.question_title_clock, time);
            ViewUtils.setText(this, R.id.question_answer_title_clock, time);
            ViewUtils.setTag(this, R.id.question_title_clock,
                    R.id.tag_sec_used, (int) (millisElapsed / 1000));
        }
    }

    /**
     * 加载缓存的试卷
     */
    private String loadCachedPaperJson(int taskId) {
        // Returns null when there is no image directory, and reloadCachedPaper treats that like an
        // empty cache.
        File imgDir = getImageDir();
        return imgDir != null ? FileUtils.readCachedText(imgDir, taskId) : null;
    }

    /**
     * The cached copy replaces the fetched paper only when four conditions hold: the id matches,
     * the task status matches, the fetched version string is non-empty, and it equals the cached
     * one. A fetched paper without a version string never uses the cache.
     */
    private void reloadCachedPaper() {
        int paperId = paper.getId();
        // 读取缓存的试卷答案
        String json = loadCachedPaperJson(this.taskId);
        if (!TextUtils.isEmpty(json)) {
            BeanPaper oldPaper = BeanPaper.parseBeanPaper(json);
            if (oldPaper != null
                    && oldPaper.getId() == paperId
                    && oldPaper.getTask_status() == paper.getTask_status()
                    && !TextUtils.isEmpty(paper.getVersion_code_str())
                    && paper.getVersion_code_str().equals(oldPaper.getVersion_code_str())) {
                paper = oldPaper;
            }
        }
    }

    /**
     * 绑定试卷
     */
    private void bindPaper() {

        // bindPaper needs a non-null paper. paperId is refreshed on every bind, so each submission
        // uses the bound paper's id.
        paperId = paper.getId();

        // The cache must be reloaded before flattening so the pager and sheet show cached answers.
        // The clock starts here only for statuses 1 and 5.
        switch (paper.getTask_status()) {
            case 1:
            case 5: {
                // 加载缓存的试卷
                reloadCachedPaper();
                // 开始计时
                startTiming();
            }
            break;
            default:
                break;
        }

        // 是否显示答案
        showAnswer = paper.getShow_answer();
        // 是否可以编辑
        switch (paper.getTask_status()) {
            case 1:
            case 5:
                canEdit = true;
                break;
            default:
                canEdit = false;
                break;
        }
        // In answer mode the clock label shows a fixed title, and refreshClock stops overwriting
        // it.
        if (showAnswer) {
            ViewUtils.setTextResource(this, R.id.question_title_clock,
                    R.string.question_answer_title);
            // 显示答案模式，不能在试题界面绘图
            ViewUtils.setVisible(this, R.id.question_title_paint, false);
        }

        // 转为单层试题列表
        questions = PaperUtils.flattenQuestions(paper);

        // 构建试卷界面
        setupViewPager();

        // 构建试卷答题卡
        questionCount = buildPaperViews(paper.getItems());

        // 显示试卷标题信息
        showPaperTitle(paper);
    }

    /**
     * 创建分页试卷
     */
    private void setupViewPager() {
        // With no questions, no adapter is set. The adapter gets the handler, message code 1003
        // and request codes 1 and 2, which tie it to the next-page case and to onActivityResult.
        if (questions != null && !questions.isEmpty()) {
            pagerAdapter = new QuestionViewPagerAdapter(this,
                    paper.getItems(), questions, this, showAnswer, canEdit, paper.getTask_status(),
                    reviewMode, handler,
                    1003, 1, 2, imageLoader);
            // 起始页面
            if (reviewMode && startPage > 0) {
                // Writing ViewPager's private mRestoredCurItem before setAdapter makes the support
                // ViewPager open at that item when the adapter is attached, instead of at page 0.
                Field field = null;
                try {
                    field = ViewPager.class.getDeclaredField("mRestoredCurItem");
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                field.setAccessible(true);
                try {
                    field.set(viewPager, startPage);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * 构建试卷答题卡，返回小题数量
     *
     * @param itemList 试卷条目
     */
    private int buildPaperViews(List<BeanPaper.Items1> itemList) {
        // tagIndex counts answer cells in display order and becomes the returned count; each child
        // or plain question also receives it through setTagIdx. When cells already exist, only
        // their states refresh and questionCount is returned unchanged.
        int tagIndex = 0;

        // 是否显示提交按钮
        ViewUtils.setVisible(this, R.id.question_answer_submit_layout, canEdit);

        if (answerContent.getChildCount() > 0) {
            // 刷新答题结果
            refreshAnswerStates();
            tagIndex = questionCount;
        } else if (itemList != null && !itemList.isEmpty()) {
            // index advances once per question, not once per child, so it is the question's
            // position in this traversal. The click listener uses it as a position in questions.
            int index = 0;
            LayoutInflater layoutInflater = LayoutInflater.from(this);

            int title_padding = getResources().getDimensionPixelSize(R.dimen.margin_xsmall);
            int question_padding = getResources().getDimensionPixelSize(R.dimen.margin_xmini);

            for (BeanPaper.Items1 items1 : itemList) {
                if (items1 == null) {
                    continue;
                }

                for (BeanPaper.Items2 items2 : items1.getItems()) {
                    if (items2.getItems() == null || items2.getItems().isEmpty()) {
                        continue;
                    }

                    // A section title row is added only when the section has sub-groups.
                    TextView title2View = new TextView(this);
                    title2View.setTextAppearance(this, R.style.QuestionPaperTextMain);
                    title2View.setText(PaperFormatUtils.buildItemTitle(items2));
                    title2View.setPadding(title_padding, title_padding, 0, title_padding);
                    answerContent.addView(title2View);

                    for (BeanPaper.Items3 items3 : items2.getItems()) {
                        if (items3 == null || items3.getItems() == null || items3.getItems().isEmpty()) {
                            continue;
                        }

                        TextView title3View = new TextView(this);
                        title3View.setTextAppearance(this, R.style.QuestionPaperTextMain);
                        title3View.setText(PaperFormatUtils.buildItemPrefix(items3));
                        title3View.setPadding(title_padding, question_padding, 0, title_padding);
                        answerContent.addView(title3View);

                        // 添加题目序列号，每行的格子用完后新起一行
                        LinearLayout questionLayout = null;
                        // cellsLeft is the number of free cells in the current row. At 0 a new row
                        // is inflated and its child count becomes the new budget, so a question's
                        // children can continue onto the next row.
                        int cellsLeft = 0;
                        for (BeanPaper.Question question : items3.getItems()) {
                            if (cellsLeft <= 0) {
                                questionLayout = (LinearLayout) layoutInflater.inflate(R.layout.paper_item_line_layout, null);
                                cellsLeft = questionLayout.getChildCount();
                                answerContent.addView(questionLayout);
                            }

                            if (question.getHas_children()
                                    && question.getChildren() != null
                                    && !question.getChildren().isEmpty()) {
                                // 有小题
                                int subCount = 0;
                                for (BeanPaper.Children children : question.getChildren()) {
                                    if (cellsLeft <= 0) {
                                        questionLayout = (LinearLayout) layoutInflater.inflate(R.layout.paper_item_line_layout, null);
                                        cellsLeft = questionLayout.getChildCount();
                                        answerContent.addView(questionLayout);
                                    }
                                    // 显示题序
                                    TextView textView = getItemTextView(questionLayout, cellsLeft);
                                    textView.setBackgroundResource(R.drawable.question_item_bg_selector);
                                    // The cell's id is the child's id, which refreshAnswerStates
                                    // later passes to findViewById to find the cell again.
                                    textView.setId(children.getId());
                                    textView.setTag(R.id.tag_index, index);
                                    // subCount is the child's position within its question, so the
                                    // click listener can open that exact child.
                                    textView.setTag(R.id.tag_index_child, subCount);
                                    textView.setText(PaperFormatUtils.joinNameParts(question.getStem_prefix(), children.getStem_prefix()));
                                    textView.setOnClickListener(itemClickListener);
                                    textView.setVisibility(View.VISIBLE);
                                    updateChildView(textView, children);

                                    children.setTagIdx(tagIndex++);
                                    cellsLeft--;
                                    subCount++;
                                }
                            } else {
                                // 显示题序
                                TextView textView = getItemTextView(questionLayout, cellsLeft);
                                textView.setBackgroundResource(R.drawable.question_item_bg_selector);
                                textView.setId(question.getId());
                                textView.setTag(R.id.tag_index, index);
                                // -1 marks a plain question and tells the click listener there is
                                // no child to select.
                                textView.setTag(R.id.tag_index_child, -1);
                                textView.setText(question.getStem_prefix());
                                textView.setOnClickListener(itemClickListener);
                                textView.setVisibility(View.VISIBLE);
                                updateChildView(textView, question);

                                cellsLeft--;
                                question.setTagIdx(tagIndex++);
                            }
                            index++;
                        }
                    }
                }
            }
        }
        return tagIndex;
    }

    /**
     * A corrected item shows right at full score, worry at zero, and alittlebitwrong for partial
     * credit, for example score 5 with score_got 2. An uncorrected item is judged locally for
     * types 1, 2 and 3. Type 7 and all other types have no local check and show the stub icon.
     */
    private int getResultIconRes(BeanPaper.Children children) {
        int iconRes = R.drawable.right;
        if (children.getHas_correctted()) {
            // 试题已经批改
            if (children.getScore() != children.getScore_got()) {
                // 判断错误，显示判断错误的图标
                iconRes = 0 == children.getScore_got()
                        ? R.drawable.worry
                        : R.drawable.alittlebitwrong;
            }
        } else {
            switch (children.getType()) {
                case 1: {
                    if (!PaperUtils.isChoiceCorrect(children.getOptions())) {
                        iconRes = R.drawable.worry;
                    }
                }
                break;

                case 2: {
                    if (!PaperUtils.isChoiceCorrect(children.getOptions())) {
                        iconRes = R.drawable.worry;
                    }
                }
                break;

                case 3: {
                    if (!PaperUtils.isAllAnswersCorrect(children.getOptions_adv())) {
                        iconRes = R.drawable.worry;
                    }
                }
                break;

                case 7: {
                    iconRes = R.drawable.question_answer_stub;
                }
                break;

                default: {
                    iconRes = R.drawable.question_answer_stub;
                }
                break;
            }
        }
        return iconRes;
    }

    /**
     * Re-marks existing cells from the current answers, finding each cell by the id set in
     * buildPaperViews. Cells that are not found are skipped by the null check in updateChildView.
     */
    private void refreshAnswerStates() {
        if (questions == null || questions.isEmpty()) {
            return;
        }

        for (BeanPaper.Question question : questions) {
            if (question == null) {
                continue;
            }

            if (question.getHas_children()) {
                if (question.getChildren() != null && !question.getChildren().isEmpty()) {
                    for (BeanPaper.Children children : question.getChildren()) {
                        updateChildView((TextView) answerContent.findViewById(children.getId()), children);
                    }
                }
            } else {
                updateChildView((TextView) answerContent.findViewById(question.getId()), question);
            }
        }
    }

    /**
     * Question is passed here as well, so Question is a subtype of Children. Outside answer mode,
     * the selected state marks an answered cell. In answer mode, selection is cleared and, except
     * in preview, a result icon is drawn on the right of the cell.
     */
    private void updateChildView(TextView childView, BeanPaper.Children children) {
        if (childView != null) {
            if (showAnswer) {
                childView.setSelected(false);
                if (!reviewMode) {
                    childView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_answer_stub, 0,
                            getResultIconRes(children), 0);
                }
            } else {
                childView.setSelected(isChildAnswered(children));
            }
        }
    }

    /**
     * 检查试题是否作答
     */
    private boolean isChildAnswered(BeanPaper.Children children) {
        // Types 1 and 2 count as answered with any selected option, and types 3 and 7 with any
        // non-empty blank. Every other type needs at least one non-empty image path.
        switch (children.getType()) {
            case 1:
            case 2:
                return hasSelectedOption(children.getOptions());

            case 3:
            case 7:
                return hasFilledBlank(children.getOptions_adv());

            default:
                return hasImagePaths(children.getImage_paths());
        }
    }

    /**
     * Stops at the first unanswered question. A null or empty list counts as all answered.
     */
    private boolean isAllAnswered() {
        if (questions != null && !questions.isEmpty()) {
            for (BeanPaper.Question question : questions) {
                if (!isQuestionAnswered(question)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A question flagged as having children but with a null or empty child list counts as
     * answered.
     */
    private boolean isQuestionAnswered(BeanPaper.Question question) {
        if (question.getHas_children()) {
            List<BeanPaper.Children> children = question.getChildren();
            if (children != null && !children.isEmpty()) {
                for (BeanPaper.Children child : children) {
                    if (!isChildAnswered(child)) {
                        return false;
                    }
                }
            }
        } else {
            return isChildAnswered(question);
        }
        return true;
    }

    private boolean hasSelectedOption(List<BeanPaper.Options> options) {
        if (options != null && !options.isEmpty()) {
            for (BeanPaper.Options option : options) {
                if (option.getIs_selected()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasImagePaths(List<String> paths) {
        if (paths != null && !paths.isEmpty()) {
            for (String path : paths) {
                if (!TextUtils.isEmpty(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One filled blank is enough. For example, three blanks with only the second one typed returns
     * true.
     */
    private boolean hasFilledBlank(List<BeanPaper.Options_adv> options_advs) {
        if (options_advs != null && !options_advs.isEmpty()) {
            for (BeanPaper.Options_adv options_adv : options_advs) {
                String text = JsonUtil.getUserAnswerText(options_adv);
                if (!TextUtils.isEmpty(text)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 显示试题视图，更新标题信息
     *
     * @param position      显示位置
     * @param childIndex 当前选择的子题索引
     */
    private boolean selectChild(int position, int childIndex) {
        // Returns true only when the page view exists; the title then shows that page's current
        // tag index against questionCount. On false, the caller stores the child index on the
        // question itself.
        if (questions != null && !questions.isEmpty()
                && position >= 0 && position < questions.size()) {
            String idx_tag = "position_" + position;
            QuestionViewPagerItemView pageView = (QuestionViewPagerItemView) viewPager.findViewWithTag(idx_tag);
            if (pageView != null) {
                pageView.setChildIndex(childIndex);
                ViewUtils.setSpannableText(QuestionActivity.this,
                        R.id.question_title_index_text,
                        PaperFormatUtils.buildPageNumberSpan(this,
                                pageView.getCurrentTagIndex(), questionCount));
                return true;
            }
        }
        return false;
    }

    /**
     * 获取题序格子
     *
     * @param questionLayout    题序行
     * @param cellsLeft 当前行剩余的格子数
     */
    private TextView getItemTextView(LinearLayout questionLayout, int cellsLeft) {
        // Each cell is a RelativeLayout whose first child is the TextView. The index is 4 -
        // cellsLeft, so in a four-cell row cellsLeft 4, 3, 2, 1 selects cells 0 to 3.
        return (TextView) ((RelativeLayout) questionLayout.getChildAt(4 - cellsLeft)).getChildAt(0);
    }

    /**
     * 获取分页视图
     */
    private QuestionViewPagerItemView getPageView(int position) {
        // Pages carry the tag "position_N" and only pages the pager currently holds are found, so
        // every caller must handle null.
        if (questions != null
                && !questions.isEmpty()
                && position >= 0 && position < questions.size()) {
            String tag = "position_" + position;
            return (QuestionViewPagerItemView) viewPager.findViewWithTag(tag);
        }
        return null;
    }

    /**
     * 暂停播放
     */
    private void pausePageAt(int position) {
        // 暂停音频播放
        QuestionViewPagerItemView pageView = getPageView(position);
        // Used when a page is left and in onDestroy, so a page's audio does not keep playing.
        if (pageView != null) {
            pageView.stopAudio();
        }
    }

    private void pauseCurrentPage() {
        pausePageAt(viewPager.getCurrentItem());
    }

    /**
     * 保存当前页的答案
     */
    private void saveCurrentPageAnswers() {
        savePageAnswersAt(viewPager.getCurrentItem());
    }

    /**
     * Asks the page view to save its answers. Callers do this before reading answer state, as in
     * onBackPressed and before the answer sheet opens.
     */
    private void savePageAnswersAt(int position) {
        QuestionViewPagerItemView pageView = getPageView(position);
        // 保存当前回答的答案
        if (pageView != null) {
            pageView.saveCurrentAnswers();
        }
    }

    /**
     * Called once a swipe comes to rest, to put focus on the landed page's first blank.
     */
    private void settlePageAt(int position) {
        QuestionViewPagerItemView pageView = getPageView(position);
        // 默认获得焦点
        if (pageView != null) {
            pageView.focusFirstBlank();
        }
    }

    /**
     * 显示试卷标题
     */
    private void showPaperTitle(BeanPaper paper) {
        // A name from the Intent takes priority over the paper's own title. With neither, the
        // title text is left as it was. The index display starts at position 0.
        if (!TextUtils.isEmpty(paperName)) {
            ViewUtils.setText(this, R.id.question_title_name_text, paperName);
        } else if (paper != null && paper.getTitle() != null && !TextUtils.isEmpty(paper.getTitle().getName())) {
            ViewUtils.setText(this, R.id.question_title_name_text, paper.getTitle().getName());
        }

        // 显示题目序号
        if (questions != null && !questions.isEmpty()) {
            ViewUtils.setSpannableText(QuestionActivity.this,
                    R.id.question_title_index_text,
                    PaperFormatUtils.buildQuestionIndexSpan(this, 0,
                            0, questions, questionCount));
        }

    }

    /**
     * 启动计时器
     */
    private void startClockThread() {
        // The thread only posts 1001 every 500 ms; formatting runs on the main thread in
        // refreshClock. An interrupt only cuts the sleep short, and the loop ends once
        // clockRunning is false.
        clockRunning = true;
        clockThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (clockRunning) {
                    handler.sendEmptyMessage(1001);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
        clockThread.start();
    }

    /**
     * 试卷计时
     */
    private void startTiming() {
        // The start time is recorded before the thread starts, so the first tick already has it.
        clockStartMillis = new Date().getTime();
        startClockThread();
    }

    /**
     * 停止线程
     */
    private void stopClockThread() {
        // Clearing the flag before the interrupt makes the woken thread leave its loop on the next
        // check instead of posting again.
        clockRunning = false;
        if (clockThread != null) {
            clockThread.interrupt();
        }
    }

    /**
     * 从网络上加载试卷数据
     */
    private void loadTaskPaper(int taskId, int paperId, int studentId) {
        // Without a student id, the task paper URL and taskParams are used; with one, the teacher
        // URL and taskStudentParams. Only the first paper in the response is bound, and an empty
        // list leaves the screen blank.
        setProgressVisible(true);
        RequestParams params = null;
        if (studentId == -1) {
            params = ApiRequests.taskParams(getSession(), taskId);
        } else {
            params = ApiRequests.taskStudentParams(getSession(), taskId, studentId);
        }
        String requestUrl;
        if (studentId == -1) {
            requestUrl = ApiRequests.taskPaperUrl;
        } else {
            requestUrl = ApiRequests.teacherStudentTaskPaperUrl;
        }
        requestManager.request(requestUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                setProgressVisible(false);
                super.onFailure(t, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                setProgressVisible(false);
                super.onSuccess(t);
                TaskPaper taskPaper = TaskPaper.parseTaskPaper(t);
                if (JsonUtil.checkResponse(QuestionActivity.this, taskPaper)) {
                    if (taskPaper.getBeanPapers() != null && !taskPaper.getBeanPapers().isEmpty()) {
                        paper = taskPaper.getBeanPapers().get(0);
                        bindPaper();
                    }
                }
            }
        });
    }

    /**
     * 加载单元训练/同步辅导数据
     *
     * @param difficult 难度
     * @param unitId    单元ID
     */
    private void loadUnitPaper(int difficult, int unitId) {
        // Requests a training paper for the given difficulty and unit, and binds the first paper
        // returned, as for a task.
        setProgressVisible(true);
        RequestParams params = ApiRequests.difficultyUnitParams(getSession(), difficult, unitId);
        requestManager.request(ApiRequests.createStudentSyncTrainingPaperUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                setProgressVisible(false);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                setProgressVisible(false);
                TaskPaper taskPaper = TaskPaper.parseTaskPaper(t);
                if (JsonUtil.checkResponse(QuestionActivity.this, taskPaper)) {
                    if (taskPaper.getBeanPapers() != null && !taskPaper.getBeanPapers().isEmpty()) {
                        paper = taskPaper.getBeanPapers().get(0);
                        bindPaper();
                    }
                }
            }
        });
    }

    /**
     * 构建选择题答案结果，没有选择时返回null
     */
    private BeanAnswerSubmit.AnswerItem buildSingleAnswer(BeanPaper.Children children) {
        // Needs a non-null options list for types 1 and 2. For a single choice, the first selected
        // option's id becomes both option_id and answer_value. For a multiple choice, every
        // selected id is joined with a trailing comma, so ids 12 and 15 give "12,15,". Returns
        // null when nothing is selected, which collectAnswers treats as unanswered.
        BeanAnswerSubmit.AnswerItem answerItem = new BeanAnswerSubmit.AnswerItem();

        // is_correct comes from PaperUtils looking at the whole option list, not only at the
        // selected option.
        boolean isCorrect = PaperUtils.isChoiceCorrect(children.getOptions());
        StringBuilder stringBuilder = new StringBuilder();
        boolean hasSelected = false;

        if (children.getType() == 2) {
            // 多选题
            for (BeanPaper.Options option : children.getOptions()) {
                if (option.getIs_selected()) {
                    hasSelected = true;
                    stringBuilder.append(option.getId()).append(',');
                }
            }
        } else {
            // 单选题
            for (BeanPaper.Options option : children.getOptions()) {
                if (option.getIs_selected()) {
                    hasSelected = true;

                    answerItem.setOption_id(option.getId());
                    stringBuilder.append(option.getId());
                    break;
                }
            }
        }

        if (!hasSelected) {
            return null;
        }

        answerItem.setAnswer_value(stringBuilder.toString());
        answerItem.setIs_correct(isCorrect);
        answerItem.setIs_cloze(false);

        return answerItem;
    }

    /**
     * 构建多选题选项
     */
    private ArrayList<BeanAnswerSubmit.AnswerItem> buildMultiAnswers(BeanPaper.Children children) {
        // Builds one item per selected option. is_correct is simply the option's own correctness,
        // because is_selected is already true at this point.
        ArrayList<BeanAnswerSubmit.AnswerItem> answerItems = new ArrayList<>();
        if (children.getOptions() != null && !children.getOptions().isEmpty()) {
            for (BeanPaper.Options option : children.getOptions()) {
                if (option.getIs_selected()) {
                    BeanAnswerSubmit.AnswerItem answerItem = new BeanAnswerSubmit.AnswerItem();
                    answerItem.setOption_id(option.getId());
                    answerItem.setIs_cloze(false);
                    answerItem.setIs_image(false);
                    answerItem.setIs_correct(option.getIs_correct() && option.getIs_selected());
                    answerItems.add(answerItem);
                }
            }
        }
        return answerItems;
    }

    /**
     * 完形填空
     */
    private ArrayList<BeanAnswerSubmit.AnswerItem> buildClozeAnswers(BeanPaper.Children children) {
        // Emits one item per blank, empty blanks included with value "". Typed text is trimmed, so
        // " cat " becomes "cat".
        ArrayList<BeanAnswerSubmit.AnswerItem> answerItems = new ArrayList<>();
        if (children.getOptions_adv() != null && !children.getOptions_adv().isEmpty()) {
            for (BeanPaper.Options_adv option : children.getOptions_adv()) {
                BeanAnswerSubmit.AnswerItem answerItem = new BeanAnswerSubmit.AnswerItem();
                answerItem.setOption_id(option.getId());
                answerItem.setIs_cloze(true);
                answerItem.setIs_image(false);
                answerItem.setIs_correct(PaperUtils.isAnswerCorrect(option));
                String value = JsonUtil.getUserAnswerText(option);
                answerItem.setAnswer_value(TextUtils.isEmpty(value) ? "" : value.trim());
                answerItems.add(answerItem);
            }
        }
        return answerItems;
    }

    /**
     * 图片作答的答案条目
     */
    private ArrayList<BeanAnswerSubmit.AnswerItem> buildImageClozeAnswers(BeanPaper.Children children) {
        // Marks each blank as answered by image with an empty value. The images themselves travel
        // in the separate image items.
        ArrayList<BeanAnswerSubmit.AnswerItem> answerItems = new ArrayList<>();
        if (children.getOptions_adv() != null && !children.getOptions_adv().isEmpty()) {
            for (BeanPaper.Options_adv option : children.getOptions_adv()) {
                BeanAnswerSubmit.AnswerItem answerItem = new BeanAnswerSubmit.AnswerItem();
                answerItem.setOption_id(option.getId());
                answerItem.setAnswer_value("");
                answerItem.setIs_image(true);
                answerItems.add(answerItem);
            }
        }
        return answerItems;
    }

    /**
     * 构建图片条目，没有图片时返回null
     */
    private BeanImageSubmit.ImageItem buildImageItem(BeanPaper.Children children) {
        // Adds every path, local or URL, to a new item keyed by the question id. uploadImages
        // later swaps the local paths for uploaded URLs.
        BeanImageSubmit.ImageItem imageItem = new BeanImageSubmit.ImageItem();
        imageItem.setQuestion_id(children.getId());

        if (children.getImage_paths() != null && !children.getImage_paths().isEmpty()) {
            for (String image_path : children.getImage_paths()) {
                imageItem.getImg_list().add(image_path);
            }
        } else {
            imageItem = null;
        }
        return imageItem;
    }

    private ArrayList<BeanAnswerSubmit.AnswerItem> collectAnswers(ArrayList<BeanImageSubmit.ImageItem> imageItems) {
        // 收集答案并计算得分，图片条目放入imageItems等待上传
        ArrayList<BeanAnswerSubmit.AnswerItem> answerItems = new ArrayList<>();
        // scoreEarned is reset so repeated saves do not add up. Types 1 and 2 score from the
        // single answer's correctness, and a type 2 question then sends one item per selected
        // option. Type 3 scores only when every blank is correct, and type 7 sends its text
        // without score. Other types send an image item when paths exist, plus image and text
        // blank items.
        scoreEarned = 0;

        // Questions with children and plain questions go through the same type switch; the two
        // branches below mirror each other.
        for (BeanPaper.Question question : questions) {
            if (question.getHas_children()) {
                if (question.getChildren() != null && !question.getChildren().isEmpty()) {
                    for (BeanPaper.Children children : question.getChildren()) {
                        switch (children.getType()) {
                            // 单选
                            // 多选
                            case 1:
                            case 2: {
                                BeanAnswerSubmit.AnswerItem singleItem = buildSingleAnswer(children);
                                if (singleItem != null) {
                                    // For example, a 3-point multiple choice adds 3 only when
                                    // isChoiceCorrect holds for its whole option list; otherwise
                                    // it adds 0.
                                    scoreEarned += singleItem.getIs_correct() ? children.getScore() : 0;
                                    if (children.getType() == 2) {
                                        ArrayList<BeanAnswerSubmit.AnswerItem> multiItems = buildMultiAnswers(children);
                                        if (multiItems != null && !multiItems.isEmpty()) {
                                            answerItems.addAll(multiItems);
                                        }
                                    } else {
                                        answerItems.add(singleItem);
                                    }
                                }
                            }
                            break;

                            // 完形填空
                            case 3: {
                                ArrayList<BeanAnswerSubmit.AnswerItem> clozeItems = buildClozeAnswers(children);
                                if (clozeItems != null && !clozeItems.isEmpty()) {
                                    answerItems.addAll(clozeItems);
                                    scoreEarned += PaperUtils.isAllAnswersCorrect(children.getOptions_adv()) ? children.getScore() : 0;
                                }
                            }
                            break;
                            case 7: {
                                ArrayList<BeanAnswerSubmit.AnswerItem> clozeItems = buildClozeAnswers(children);
                                if (clozeItems != null && !clozeItems.isEmpty()) {
                                    answerItems.addAll(clozeItems);
                                }
                            }
                            break;

                            default: {
                                // 添加图片条目
                                BeanImageSubmit.ImageItem imageItem = buildImageItem(children);
                                if (imageItem != null) {
                                    imageItems.add(imageItem);

                                    ArrayList<BeanAnswerSubmit.AnswerItem> answerFBAs = buildImageClozeAnswers(children);
                                    if (answerFBAs != null && !answerFBAs.isEmpty()) {
                                        answerItems.addAll(answerFBAs);
                                    }
                                }

                                // 完形填空-文本框
                                ArrayList<BeanAnswerSubmit.AnswerItem> textFBAs = buildClozeAnswers(children);
                                if (textFBAs != null && !textFBAs.isEmpty()) {
                                    answerItems.addAll(textFBAs);
                                }
                            }
                            break;
                        }
                    }
                }
            } else {
                // 没有小题
                switch (question.getType()) {
                    // 单选
                    // 多选
                    case 1:
                    case 2: {
                        BeanAnswerSubmit.AnswerItem singleItem = buildSingleAnswer(question);
                        if (singleItem != null) {
                            scoreEarned += singleItem.getIs_correct() ? question.getScore() : 0;
                            if (question.getType() == 2) {
                                ArrayList<BeanAnswerSubmit.AnswerItem> multiItems = buildMultiAnswers(question);
                                if (multiItems != null && !multiItems.isEmpty()) {
                                    answerItems.addAll(multiItems);
                                }
                            } else {
                                answerItems.add(singleItem);
                            }
                        }
                    }
                    break;

                    // 完形填空
                    case 3: {
                        ArrayList<BeanAnswerSubmit.AnswerItem> clozeItems = buildClozeAnswers(question);
                        if (clozeItems != null && !clozeItems.isEmpty()) {
                            answerItems.addAll(clozeItems);
                            scoreEarned += PaperUtils.isAllAnswersCorrect(question.getOptions_adv()) ? question.getScore() : 0;
                        }
                    }
                    break;

                    case 7: {
                        ArrayList<BeanAnswerSubmit.AnswerItem> clozeItems = buildClozeAnswers(question);
                        if (clozeItems != null && !clozeItems.isEmpty()) {
                            answerItems.addAll(clozeItems);
                        }
                    }
                    break;

                    default: {
                        // 添加图片条目
                        BeanImageSubmit.ImageItem imageItem = buildImageItem(question);
                        if (imageItem != null) {
                            imageItems.add(imageItem);

                            ArrayList<BeanAnswerSubmit.AnswerItem> answerFBAs = buildImageClozeAnswers(question);
                            if (answerFBAs != null && !answerFBAs.isEmpty()) {
                                answerItems.addAll(answerFBAs);
                            }
                        }

                        // 完形填空-文本框
                        ArrayList<BeanAnswerSubmit.AnswerItem> textFBAs = buildClozeAnswers(question);
                        if (textFBAs != null && !textFBAs.isEmpty()) {
                            answerItems.addAll(textFBAs);
                        }
                    }
                    break;
                }
            }
        }

        return answerItems;
    }

    /**
     * Carries the two JSON strings from the submit thread to the main thread inside message 1002.
     * Both stay empty strings when there is nothing to send.
     */
    private class AnswerPayload {
        /**
         * 答案的JSON
         */
        public String answerJson;

        /**
         * 图片条目的JSON
         */
        public String imageJson;

        public AnswerPayload(String answerJson, String imageJson) {
            this.answerJson = answerJson;
            this.imageJson = imageJson;
        }
    }

    /**
     * 替换图片地址
     *
     * @param questionId 试题ID
     * @param index      图像序号
     * @param uri        上传后的地址
     */
    private void replaceImagePath(int questionId, int index, String uri) {
        // Writes an uploaded address over the local path at the same index in the paper's matching
        // question or child. Indexes out of range and missing entries are ignored.
        if (paper != null) {
            BeanPaper.Children children = PaperUtils.findChildOrQuestion(paper, questionId);
            if (children != null
                    && children.getImage_paths() != null
                    && !children.getImage_paths().isEmpty()
                    && index >= 0 && index < children.getImage_paths().size()) {
                children.getImage_paths().set(index, uri);
            }
        }
    }

    /**
     * 上传图片
     *
     * @param imageItems 图片等待上传
     * @return 全部上传成功时返回true，有图片压缩或上传失败时返回false
     */
    private boolean uploadImages(ArrayList<BeanImageSubmit.ImageItem> imageItems) {
        // 上传图片
        String userId = getUserIdStr();
        // Processes items in order and stops at the first item whose paths could not all be
        // uploaded. Paths already replaced in earlier items keep their new URLs in the paper.
        for (BeanImageSubmit.ImageItem imageItem : imageItems) {
            if (imageItem.getImg_list() != null && !imageItem.getImg_list().isEmpty()) {
                // 原始路径
                int i = 0;
                ArrayList<String> uris = new ArrayList<>();
                int questionId = imageItem.getQuestion_id();
                for (String path : imageItem.getImg_list()) {
                    // Paths that are already http URLs are kept and still advance i. This keeps i
                    // equal to the path's index in img_list, which is used for the file name and
                    // for replaceImagePath.
                    if (AppUtils.isHttpUrl(path)) {
                        uris.add(path);
                        i++;
                        continue;
                    }

                    // 目标路径
                    File target = PaperFormatUtils.buildImageFile(downloadDir, taskId, paperId, questionId, i, path);
                    // 图片压缩
                    boolean compressResult = ImageUtil.compressImage(target.getAbsolutePath(), path);
                    // A failed compression is retried once before that path is given up.
                    if (!compressResult) {
                        compressResult = ImageUtil.compressImage(target.getAbsolutePath(), path);
                    }

                    if (compressResult) {
                        String uri = UploadHelper.uploadFile(this, target.getAbsolutePath(), userId, target.getName());
                        LogUtil.error("oss_upload_image", "url=" + uri);
                        if (AppUtils.isHttpUrl(uri)) {
                            // 上传成功，替换试题
                            replaceImagePath(questionId, i, uri);
                            uris.add(uri);
                        }
                    }
                    i++;
                }

                // Success needs one URL per original path. For example, two paths with one failed
                // upload give 1 of 2, and the method returns false.
                if (uris != null && uris.size() == imageItem.getImg_list().size()) {
                    imageItem.getImg_list().clear();
                    imageItem.setImg_list(uris);
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 保存画板图片
     */
    private void saveDrawing() {
        // 保存图片
        setProgressVisible(true);
        // The file is written on a worker thread, and on success message 1006 carries the path to
        // showPaintImage. Message 900 with false is sent in either case, matching the progress
        // shown just before.
        new Thread() {
            @Override
            public void run() {
                String imgPath = getImageFilePath(paper.getId());
                if (!TextUtils.isEmpty(imgPath) && paintView.saveToFile(imgPath)) {
                    Message msg = handler.obtainMessage(1006, imgPath);
                    handler.sendMessage(msg);
                }
                Message message = handler.obtainMessage(900,
                        false);
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 收集答案、上传图片后保存或提交答案
     *
     * @param submit 是否提交
     */
    private void submitAnswers(boolean submit) {
        //停止计时器
        stopClockThread();

        // Collection and uploads run on a worker thread because uploadImages waits for each
        // UploadHelper.uploadFile result in turn.
        new Thread() {
            @Override
            public void run() {

                // 初始化文件夹
                FileUtils.ensureDir(downloadDir);

                // With no questions, the thread ends without posting anything.
                if (questions == null || questions.isEmpty()) {
                    return;
                }

                ArrayList<BeanImageSubmit.ImageItem> imageItems = new ArrayList<>();
                ArrayList<BeanAnswerSubmit.AnswerItem> answerItems = collectAnswers(imageItems);

                if ((answerItems != null && !answerItems.isEmpty())
                        || (imageItems != null && !imageItems.isEmpty())) {
                    // 显示进度条
                    Message message = handler.obtainMessage(900,
                            true);
                    handler.sendMessage(message);

                    // 上传图片，失败时不提交本地路径
                    if (imageItems != null && !imageItems.isEmpty() && !uploadImages(imageItems)) {
                        // After a failed upload, the progress is cleared and message 901 carries
                        // the upload error string resource in arg1.
                        handler.sendMessage(handler.obtainMessage(900, false));
                        handler.sendMessage(handler.obtainMessage(901, R.string.err_ali_upload_image_fail, 0));
                        return;
                    }

                    // 初始化文件夹
                    FileUtils.ensureDir(downloadDir);

                    // Either string stays empty when its list is empty, and the endpoints still
                    // receive both.
                    AnswerPayload payload = new AnswerPayload("", "");
                    if (answerItems != null && !answerItems.isEmpty()) {
                        // 保存试题答案提交结果
                        payload.answerJson = new Gson().toJson(answerItems);
                    }

                    if (imageItems != null && !imageItems.isEmpty()) {
                        // 图片上传完毕，保存图片条目
                        payload.imageJson = new Gson().toJson(imageItems);
                    }

                    Message msg = handler.obtainMessage(1002,
                            submit ? 1 : 0, 0, payload);
                    handler.sendMessage(msg);
                } else {
                    // Even with nothing answered, a 1002 message with empty strings is posted, so
                    // saving or submitting a blank paper still reaches the server.
                    AnswerPayload payload = new AnswerPayload("", "");
                    Message msg = handler.obtainMessage(1002,
                            submit ? 1 : 0, 0, payload);
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 删除任务对应的缓存
     *
     * @param task_id 任务ID
     */
    private void deleteTaskCache(int task_id) {
        // Called after the server accepts the answers, to remove this task's cached data from the
        // image directory.
        File imgDir = getImageDir();
        if (imgDir != null) {
            FileUtils.deleteCached(imgDir, task_id);
        }
    }

    /**
     * 更换试题
     *
     * @param questionId 被更换的试题ID
     */
    private void requestReplaceQuestion(int questionId) {
        //显示进度条
        setProgressVisible(true);

        // Asks for a replacement for questionId in this paper. Only the first returned question is
        // applied, and a failed response check leaves the paper unchanged.
        RequestParams params = ApiRequests.paperQuestionParams(getSession(), paper.getId(), questionId);
        requestManager.request(ApiRequests.teacherChangeQuestionUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                setProgressVisible(false);
                super.onFailure(t, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                setProgressVisible(false);
                super.onSuccess(t);
                JsonChangeQuestion changeQuestion = JsonChangeQuestion.parse(t);
                if (JsonUtil.checkResponse(QuestionActivity.this, changeQuestion)) {
                    if (changeQuestion.getQuestion() != null && !changeQuestion.getQuestion().isEmpty()) {
                        applyReplacedQuestion(questionId, changeQuestion.getQuestion().get(0));
                    }
                }
            }
        });
    }

    /**
     * 替换试题
     *
     * @param oldQuestionId 被更换的试题ID
     * @param question      新试题
     */
    private boolean applyReplacedQuestion(int oldQuestionId, BeanPaper.Question question) {
        // Returns true when a top-level question or a child with oldQuestionId was replaced in
        // both questions and paper.
        questionReplaced = true;

        if (question != null) {
            int idx = -1;

            int questionId = question.getId();
            // The new question briefly takes the old id so indexOf can match it in the list, which
            // makes the lookup depend on how Question defines equals. On a match, its own id is
            // restored.
            question.setId(oldQuestionId);
            idx = questions.indexOf(question);

            if (idx >= 0 && idx < questions.size()) {
                // 替换单层
                BeanPaper.Question oldQuestion = questions.remove(idx);
                question.setId(questionId);
                // The numbering, section title, score and stem prefix are carried over, so the
                // sheet and page header keep the labels of the old position.
                question.setTagIdx(oldQuestion.getTagIdx());
                question.setTitle3rd(oldQuestion.getTitle3rd());
                question.setScore(oldQuestion.getScore());
                question.setStem_prefix(oldQuestion.getStem_prefix());
                question.setStem_prefix_format(oldQuestion.getStem_prefix_format());

                questions.add(idx, question);
                pagerAdapter.notifyDataSetChanged();

                // 更新缓存的试卷
                PaperUtils.replaceQuestion(paper, oldQuestionId, question);

                return true;
            } else {
                // 替换多层
                for (BeanPaper.Question oldQuestion : questions) {
                    if (!oldQuestion.getHas_children()
                            || oldQuestion.getChildren() == null
                            || oldQuestion.getChildren().isEmpty()) {
                        continue;
                    }

                    question.setId(questionId);
                    // 没有找到时idx等于小题数量
                    idx = 0;
                    BeanPaper.Children children = null;
                    for (BeanPaper.Children tmpChild : oldQuestion.getChildren()) {
                        if (tmpChild.getId() == oldQuestionId) {
                            children = tmpChild;
                            // copy writes the new question into the existing child object, so the
                            // child list and the child's position stay the same.
                            children.copy(question);
                            break;
                        }
                        idx++;
                    }

                    if (idx >= 0 && idx < oldQuestion.getChildren().size()) {
                        pagerAdapter.notifyDataSetChanged();
                        // 更新缓存的试卷
                        PaperUtils.updateChildren(paper, oldQuestionId, children);
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * 保存或提交任务试卷答案
     *
     * @param submit 是否提交
     */
    private void submitPaperAnswers(boolean submit, String answersJson, String imagesJson) {
        // Sends taskId, the shown seconds, the submit flag and scoreEarned from the last
        // collectAnswers. On success, the screen finishes with the new status and the cache is
        // deleted. On failure, the progress is hidden and the screen stays open.
        setProgressVisible(true);

        // 提交答案
        RequestParams params = ApiRequests.submitAnswersParams(getSession(),
                taskId, getSecUsed(), submit, scoreEarned, answersJson, imagesJson);
        requestManager.request(ApiRequests.submitTaskPaperAnswersOnlineUrl, params, new HttpCallback() {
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
                if (JsonUtil.checkResponse(QuestionActivity.this, baseRet)) {
                    showToast(submit ? R.string.question_answer_submit_ok : R.string.question_answer_save_ok);
                    // 返回列表
                    finishAfterSubmit(submit);
                    // 删除答题记录
                    deleteTaskCache(taskId);
                }
            }
        });
    }

    /**
     * Reports status 2 after a submit and 5 after a save, each with its matching status name.
     * Status 5 is one that bindPaper treats as editable, so a saved task opens for answering
     * again.
     */
    private void finishAfterSubmit(boolean submit) {
        // 返回列表
        Intent intent = getIntent();
        intent.putExtra("KEY_TASK_ID", taskId);
        intent.putExtra("KEY_TASK_STATUS",
                submit ? 2 : 5);
        intent.putExtra("KEY_TASK_STATUS_NAME",
                getString(submit ? R.string.status_correcting : R.string.status_resume));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 提交单元训练/同步辅导试卷
     *
     * @param submit      是否提交
     * @param answersJson 答案JSON
     */
    private void submitTrainingAnswers(boolean submit, String answersJson) {
        // 进度条提示
        setProgressVisible(true);
        // 提交答案
        RequestParams params = ApiRequests.paperAnswersParams(getSession(),
                paperId, getSecUsed(), submit, scoreEarned, answersJson);
        // Unlike the other two submissions, this one sends only the answers JSON, and it
        // identifies the paper by paperId rather than taskId.
        requestManager.request(ApiRequests.submitStudentSyncTrainingPaperUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                setProgressVisible(false);
                super.onFailure(t, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                setProgressVisible(false);
                super.onSuccess(t);
                JsonSubmitTrainingPaper paperResult = JsonSubmitTrainingPaper.parse(t);
                if (JsonUtil.checkResponse(QuestionActivity.this, paperResult)) {
                    onTrainingSubmitted(submit, paperResult);
                }
            }
        });
    }

    /**
     * 分数百分比
     *
     * @return 0-100
     */
    private int getScorePercent() {
        // Scales the collected score to the paper total and truncates. For example, 45 of 60 gives
        // 75, and 44.5 of 60 gives 74.
        return (int) (scoreEarned * 100 / paper.getScore_total());
    }

    /**
     * The extra goes into the launch Intent, which finishWithResult later returns. The result
     * screen starts with request code 3, handled in onActivityResult. The paper is then rebound as
     * status 3 with answers shown; the clock was already stopped by submitAnswers and is not
     * started again.
     */
    private void onTrainingSubmitted(boolean submit, JsonSubmitTrainingPaper paperResult) {
        Intent intent = getIntent();
        // 是否提交
        intent.putExtra("KEY_TRAINING_SUBMIT", submit);
        if (paperResult != null) {
            int secCost = getSecUsed();
            // The same split as in showClock but starting from seconds, so 3725 gives 01:02:05.
            long hours = secCost / 3600;
            long minutes = secCost / 60 - hours * 60;
            long seconds = secCost - hours * 60 * 60 - minutes * 60;
            String timeUsed = String.format("%02d:%02d:%02d", hours, minutes, seconds);

            StudentTrainingResultActivity.start(this,
                    3,
                    new Gson().toJson(paperResult),
                    timeUsed,
                    getScorePercent());
        }

        // 显示统计结果
        paper.setShow_answer(true);
        paper.setTask_status(3);
        bindPaper();
    }

    /**
     * 提交错题巩固试卷
     *
     * @param submit      是否提交
     * @param answersJson 答案JSON
     */
    private void submitWrongAnswers(boolean submit, String answersJson, String imagesJson) {
        // 进度条提示
        setProgressVisible(true);
        // 提交答案
        RequestParams params = ApiRequests.paperSubmitParams(getSession(),
                paperId, getSecUsed(), submit, scoreEarned, answersJson, imagesJson);
        // Sends paperId with both the answer JSON and the image JSON. The reply is parsed with the
        // same result type as training.
        requestManager.request(ApiRequests.submitStudentWrongQuestionPaperUrl, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                setProgressVisible(false);
                super.onFailure(t, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                setProgressVisible(false);
                super.onSuccess(t);
                JsonSubmitTrainingPaper paperResult = JsonSubmitTrainingPaper.parse(t);
                if (JsonUtil.checkResponse(QuestionActivity.this, paperResult)) {
                    onWrongSubmitted(submit, paperResult);
                }
            }
        });
    }

    /**
     * Unlike training, no result screen opens: the paper is rebound in answer mode at once. The
     * submit flag travels back when finishWithResult returns the Intent.
     */
    private void onWrongSubmitted(boolean submit, JsonSubmitTrainingPaper paperResult) {
        Intent intent = getIntent();
        // 是否提交
        intent.putExtra("KEY_WRONG_SUBMIT", submit);

        // 显示统计结果
        paper.setShow_answer(true);
        paper.setTask_status(3);
        bindPaper();
    }

    /**
     * 查阅任务试卷
     */
    public static void startForTask(BaseActivity context, int reqCode, int taskId, int paperId, int studentId) {
        // studentId -1 loads the paper without a student, and loadTaskPaper chooses its URL from
        // that.
        Intent intent = new Intent(context, QuestionActivity.class);
        intent.putExtra("KEY_TASK_ID", taskId);
        intent.putExtra("KEY_PAPER_ID", paperId);
        intent.putExtra("KEY_STUDENT_ID", studentId);
        context.startActivityForResult(intent, reqCode);
    }

    /**
     * 预览内存缓存中的试卷
     */
    public static void startForPaper(BaseActivity context, int reqCode,
                                     boolean hasData, int startPage, boolean publishBtn,
                                     boolean replaceBtn, String paperName) {
        // The caller must put the paper in PaperHolder and pass hasData as true. startPage is the
        // pager index to open at, applied in setupViewPager.
        Intent intent = new Intent(context, QuestionActivity.class);
        intent.putExtra("KEY_STR_DATA", hasData);
        intent.putExtra("KEY_QUESTION_IDX", startPage);
        intent.putExtra("KEY_SHOW_PUBLISH_BTN", publishBtn);
        intent.putExtra("KEY_SHOW_REPLACE_BTN", replaceBtn);
        intent.putExtra("KEY_PAPER_NAME", paperName);
        context.startActivityForResult(intent, reqCode);
    }

    /**
     * 开启单元训练
     */
    public static void startForUnit(BaseActivity context, int reqCode, int difficult, int unitId) {
        // Both values must differ from -1; otherwise loadData does not treat the launch as a unit
        // paper.
        Intent intent = new Intent(context, QuestionActivity.class);
        intent.putExtra("KEY_DIFFICULTY", difficult);
        intent.putExtra("KEY_UNIT_ID", unitId);
        context.startActivityForResult(intent, reqCode);
    }

    /**
     * 开启错题巩固
     */
    public static void startForWrongPaper(BaseActivity context, int reqCode, boolean hasData, String paperName) {
        // loadData reads the paper from PaperHolder only when hasData is true.
        Intent intent = new Intent(context, QuestionActivity.class);
        intent.putExtra("KEY_WRONG_PAGER_DATA", hasData);
        intent.putExtra("KEY_PAPER_NAME", paperName);
        context.startActivityForResult(intent, reqCode);
    }

    /**
     * 退出确认回调
     */
    public AppUtils.ConfirmCallback exitCallback = new AppUtils.ConfirmCallback() {
        @Override
        public void onResult(boolean ok) {
            // Only confirming saves and leaves; cancelling keeps the user on the paper.
            if (ok) {
                saveAndFinish();
            }
        }
    };

    /**
     * 提交确认回调
     */
    public AppUtils.ConfirmCallback submitCallback = new AppUtils.ConfirmCallback() {
        @Override
        public void onResult(boolean ok) {
            // Confirming submits even though some questions are unanswered.
            if (ok) {
                submitAnswers(true);
            }
        }
    };

    /**
     * 答题卡题序点击
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A cell's tag_index is its position in questions, and tag_index_child is its child
            // index or -1. For a child, a negative index becomes 0 and an index above the child
            // count falls back to the last child. selectChild updates the page if it exists, or
            // else the index is stored on the question; then the pager moves and the sheet closes.
            if (questions != null && !questions.isEmpty()) {
                Integer position = (Integer) view.getTag(R.id.tag_index);
                if (position >= 0 && position < questions.size()) {
                    // 更新Item当前子题，选中对应的分页
                    Integer childIndex = (Integer) view.getTag(R.id.tag_index_child);
                    if (childIndex != -1) {
                        if (childIndex < 0) {
                            childIndex = 0;
                        }
                        int childSize = questions.get(position).getChildren().size();
                        childIndex = childIndex > childSize ? childSize - 1 : childIndex;
                        if (!selectChild(position, childIndex)) {
                            // 没有缓存页面数据，保存当前Item的子题索引
                            questions.get(position).setChildren_idx(childIndex);
                        }
                        // 对应的分页
                        viewPager.setCurrentItem(position);
                        // 关闭试卷界面
                        answerLayout.setVisibility(View.GONE);
                    } else {
                        // 没有子题
                        viewPager.setCurrentItem(position);
                        // 关闭试卷界面
                        answerLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Set by onPageSelected and consumed by the next onPageScrolled, so the page being left is
     * saved once per change.
     */
    private boolean pageScrolling = false;
    /**
     * The page chosen by onPageSelected; reset to -1 once the swipe has settled.
     */
    private int pendingPage = -1;
    /**
     * 页面改变处理
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LogUtil.error("", "onPageScrolled: position=" + position
                    + "  positionOffset=" + positionOffset
                    + "  positionOffsetPixels=" + positionOffsetPixels);

            // 选中新页面后，处理新页面
            if (pageScrolling) {
                // A forward swipe from 2 to 3 reports position 2 with pendingPage 3, so page 2 is
                // paused and saved. A back swipe from 3 to 2 reports position 2 with pendingPage
                // 2, so page 3 (position + 1) is handled.
                if (pendingPage > position) {
                    pausePageAt(position);
                    savePageAnswersAt(position);
                } else {
                    pausePageAt(position + 1);
                    savePageAnswersAt(position + 1);
                }
                pageScrolling = false;
            }

            // At zero offset the pager is at rest. After 2 to 3 it reports position 3 with
            // pendingPage 3, and after 3 to 2 position 2 with pendingPage 2, so the landed page
            // gets focus.
            if (positionOffsetPixels == 0) {
                // 滑动结束，处理停留的页面
                if (pendingPage >= position) {
                    settlePageAt(position);
                } else {
                    settlePageAt(position + 1);
                }
                pendingPage = -1;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // 更新分页信息
            if (questions != null && !questions.isEmpty()) {
                // The title shows the page's current tag index, or 0 when the page view does not
                // exist yet.
                QuestionViewPagerItemView pageView = getPageView(position);
                int pageIdx = pageView != null ? pageView.getCurrentTagIndex() : 0;
                ViewUtils.setSpannableText(QuestionActivity.this,
                        R.id.question_title_index_text,
                        PaperFormatUtils.buildPageNumberSpan(QuestionActivity.this, pageIdx, questionCount));
            }

            pageScrolling = true;
            pendingPage = position;

            LogUtil.error("", "onPageSelected: position=" + position);

            // 页面切换时，总是收起键盘
            ViewUtils.hideKeyboard(QuestionActivity.this);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            LogUtil.error("", "onPageScrollStateChanged: state=" + state);
        }
    };
}
