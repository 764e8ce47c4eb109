/*
 * Displays the outcome of a submitted practice session. The caller passes the server's result
 * JSON, a time text and a percentage through start, and loadData reads them back. showResult
 * switches the result views between a pass look and a fail look, then fills in the progress, the
 * time and the difficulty. The continue button returns RESULT_OK to the caller, while the answer
 * button and the title back text only close the screen.
 */
package com.talverio.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.pep.evaluation.R;
import com.talverio.bean.JsonSubmitTrainingPaper;
import com.talverio.bean.ResponseBean;
import com.talverio.util.AppUtils;
import com.talverio.util.PaperFormatUtils;
import com.talverio.util.ViewUtils;
import com.talverio.widget.RoundProgressBar;

/**
 * ClassName:学生练习结果活动
 * Function:学生练习结果界面View的初始化，事件响应等。
 */
public class StudentTrainingResultActivity extends BaseActivity {

    /**
     * Circular bar showing the percentage passed in by the caller, measured against a maximum of
     * 100.
     */
    private RoundProgressBar progressBar;

    @Override
    protected boolean handleScreenMessage(Message msg) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_student_training_result);
    }

    @Override
    protected boolean shouldSkipStatusBar() {
        AppUtils.setStatusBarColor(this, R.color.title_bg_color);
        return true;
    }

    @Override
    protected void initData() {
        progressBar = (RoundProgressBar) findViewById(R.id.student_training_result_progressbar);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {
        // Turns on the shared title bar from the base layout, together with its back text.
        titleLeftText.setVisibility(View.VISIBLE);
        titleMainText.setText(R.string.student_training_result_title);
        ViewUtils.setVisible(StudentTrainingResultActivity.this, R.id.title_layout, true);

        Intent intent = getIntent();
        if (intent != null) {
            String training_result_data = intent.getStringExtra("KEY_STR_DATA");
            String training_result_time = intent.getStringExtra("KEY_TRAINING_RESULT_TIME");
            // Progress defaults to 0 when the extra is absent. Missing result data stops here, so
            // the screen keeps its layout defaults.
            int progress = intent.getIntExtra("KEY_TRAINING_PROGREDD", 0);
            if (TextUtils.isEmpty(training_result_data)) return;

            showResult(JsonSubmitTrainingPaper.parse(training_result_data), training_result_time, progress);
        }
    }

    @Override
    protected void onSuccess(int requestCode, ResponseBean response) {

    }

    @Override
    protected void onError(int requestCode, ResponseBean response) {

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.student_training_result_answer:
                onBackPressed();
                break;
            case R.id.title_left_text:
                onBackPressed();
                break;
            case R.id.student_training_result_continue:
                // The only path that sets RESULT_OK, returning the launching intent unchanged. The
                // answer and back paths go through onBackPressed and set no result here.
                setResult(RESULT_OK, getIntent());
                finish();
                break;
        }
    }

    private void showResult(JsonSubmitTrainingPaper resultData, String time, int progress) {
        // A null result, or one without a training result, leaves the screen as laid out.
        if (resultData == null || resultData.getTrainingResult() == null) return;

        JsonSubmitTrainingPaper.TrainingResult result = resultData.getTrainingResult();
        // has_pass switches four views together: the top background, the headline text, the button
        // label (continue or try again) and the trophy or stone image.
        if (result.getHas_pass()) {
            ViewUtils.setImageResource(this, R.id.student_training_result_top_bg, R.drawable.kehoujieguo_bj);
            ViewUtils.setTextResource(this, R.id.student_training_result_value_text, R.string.student_training_result_success);
            ViewUtils.setTextResource(this, R.id.student_training_result_continue, R.string.student_training_result_continue);
            ViewUtils.setImageResource(this, R.id.student_training_result_imageview, R.drawable.kehoujieguo_jiangbei);
        } else {
            ViewUtils.setImageResource(this, R.id.student_training_result_top_bg, R.drawable.kehoujieguo_shibaibj);
            ViewUtils.setTextResource(this, R.id.student_training_result_value_text, R.string.student_training_result_fail);
            ViewUtils.setTextResource(this, R.id.student_training_result_continue, R.string.student_training_result_again);
            ViewUtils.setImageResource(this, R.id.student_training_result_imageview, R.drawable.kehoujieguo_shitou);
        }

        // Shown as a whole percentage, so 85 becomes "85%".
        ViewUtils.setText(this, R.id.student_training_result_progress_value, progress + "%");
        // Label and value are joined into one span, with the value sized by text_size_xnormal. The
        // time string is passed through as received, even if it is null.
        ViewUtils.setSpannableText(this, R.id.student_training_result_time_text, PaperFormatUtils.buildSizedSpan(this,
                getString(R.string.student_training_result_time_use), time, R.dimen.text_size_xnormal));
        // Difficulty becomes text by string concatenation, so 3 shows as "3".
        ViewUtils.setSpannableText(this, R.id.student_training_result_difficulty_text, PaperFormatUtils.buildSizedSpan(this,
                getString(R.string.student_training_result_difficulty), result.getDifficulty() + "", R.dimen.text_size_xnormal));

        // Progress is treated as a percentage, so the maximum is fixed at 100.
        progressBar.setProgress(progress);
        progressBar.setMax(100.0F);
    }

    /**
     * These keys must match the ones loadData reads, including the KEY_TRAINING_PROGREDD spelling.
     */
    public static void start(BaseActivity activity, int requestCode, String resultData, String time, int progress) {
        Intent intent = new Intent(activity, StudentTrainingResultActivity.class);
        intent.putExtra("KEY_STR_DATA", resultData);
        intent.putExtra("KEY_TRAINING_RESULT_TIME", time);
        intent.putExtra("KEY_TRAINING_PROGREDD", progress);
        activity.startActivityForResult(intent, requestCode);
    }
}
