/*
 * Shows one objective question to a teacher together with class-wide answer statistics. loadData
 * builds a Volley request queue and image loader, then reads IDs and JSON extras from the
 * launching intent. If a question arrives as JSON it is shown directly; otherwise, when all three
 * IDs are set, loadQuestion fetches the question and its statistics from the server and shows them
 * the same way. showQuestion adds a QuestionViewPagerItemView to questionLayout and gives it the
 * text from buildStatisticsText and the items of paper.
 */
package com.talverio.view;

import android.content.Intent;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.pep.evaluation.R;
import com.talverio.bean.BeanPaper;
import com.talverio.bean.JsonTeacherObjective;
import com.talverio.bean.ResponseBean;
import com.talverio.net.ApiRequests;
import com.talverio.net.HttpCallback;
import com.talverio.net.RequestParams;
import com.talverio.util.AppUtils;
import com.talverio.util.ImageCaches.ImageMemoryCache;
import com.talverio.util.JsonUtil;
import com.talverio.util.PaperFormatUtils;
import com.talverio.viewpager.QuestionViewPagerItemView;

public class TeacherQuestionActivity extends BaseActivity {
	
	/**
	 * Created in loadData before any question is shown, because showQuestion hands it to the
	 * question view.
	 */
	private ImageLoader imageLoader;
	private RequestQueue requestQueue;
	
	/**
	 * -1 means the extra was absent; loadQuestion runs only when none of the three is -1.
	 */
	private int taskId = -1, classId = -1, questionId = -1;
	private String className = "";
	/**
	 * Set from the KEY_STR_DATA extra; when non-null it is shown directly and no server fetch is
	 * made.
	 */
	private BeanPaper.Question question = null;
	/**
	 * Parsed from KEY_STR_QUESTION; only its items are used, passed to bindQuestion, and null is
	 * passed in their place when paper is absent.
	 */
	private BeanPaper paper = null;
	
	private RelativeLayout questionLayout;

	@Override
	protected boolean handleScreenMessage(Message msg) {
		// Messages with what 1005 are consumed with no action; every other message returns false.
		switch (msg.what) {
		case 1005:
			return true;
		}
		return false;
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_teacher_question);
	}

	@Override
	protected boolean shouldSkipStatusBar() {
		AppUtils.setStatusBarColor(this, R.color.title_bg_color);
		return true;
	}

	@Override
	protected void initData() {
		questionLayout = (RelativeLayout) findViewById(R.id.teacher_question_layout);
		titleLeftText.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initListener() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void loadData() {
		
		requestQueue = Volley.newRequestQueue(this);
	    imageLoader = new ImageLoader(requestQueue, new ImageMemoryCache());
		   
		Intent intent = getIntent();
		JsonTeacherObjective.TeacherQuestionStatistics statistics = null;
		if (intent != null) {
			// start never puts the three ID extras, so a screen launched through it keeps them at
			// -1 and can only show a question from the JSON extras.
			taskId = intent.getIntExtra("KEY_TASK_ID", -1);
			classId = intent.getIntExtra("KEY_CLASS_ID", -1);
			questionId = intent.getIntExtra("KEY_QUESTION_ID", -1);
			
			String dataJson = intent.getStringExtra("KEY_STR_DATA");
			String questionJson = intent.getStringExtra("KEY_STR_QUESTION");
			String statisticsJson = intent.getStringExtra("KEY_QUESTION_STATISTICS");
			className = intent.getStringExtra("KEY_STR_CLASS_NAME");
			// Each JSON extra is parsed only when non-empty, so a missing extra leaves its field
			// or local null and Gson is never handed an empty string.
			if (!TextUtils.isEmpty(dataJson)) {
				question = new Gson().fromJson(dataJson, BeanPaper.Question.class);
			}
			if (!TextUtils.isEmpty(questionJson)) {
				paper = new Gson().fromJson(questionJson, BeanPaper.class);
			}
			if (!TextUtils.isEmpty(statisticsJson)) {
				statistics = new Gson().fromJson(statisticsJson, JsonTeacherObjective.TeacherQuestionStatistics.class);
			}
			showTitle(intent.getStringExtra("KEY_TITLE_STR"));
		}
		// A question from the intent is shown first. The network path is tried only when none
		// arrived and all three IDs are valid; with neither, the layout stays empty.
		if (question != null) {
			showQuestion(question, statistics);
		} else if (taskId != -1 && classId != -1 && questionId != -1) {
			loadQuestion(taskId, classId, questionId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue made in loadData is this screen's own: its dispatcher threads end with it.
		requestQueue.stop();
	}

	@Override
	protected void onSuccess(int what, ResponseBean response) {
	}

	@Override
	protected void onError(int what, ResponseBean response) {
	}
	
	private void showTitle(String title) {
		// With an empty or null title the format step is skipped and the raw value is set on the
		// title view.
		if (!TextUtils.isEmpty(title))
			title = String.format(getString(R.string.teacher_correct_ques_title_format), title);
		titleMainText.setText(title);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_text:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void showQuestion(BeanPaper.Question question, JsonTeacherObjective.TeacherQuestionStatistics statistics) {
		// A new view is built on every call and added to questionLayout; earlier views are not
		// removed here.
		QuestionViewPagerItemView questionView = new QuestionViewPagerItemView(
				TeacherQuestionActivity.this, this, true, false,
				2, handler, 
				1003, 0, 0, 
				imageLoader);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		if (questionView != null) {
			questionLayout.addView(questionView, lp);
			// Statistics are set before bindQuestion; when statistics is null, buildStatisticsText
			// returns null and the view receives that null.
			questionView.setStatistics(true, buildStatisticsText(statistics));
			questionView.bindQuestion(question, 
					paper != null ? paper.getItems() : null);
		}
	}
	
	/**
	 * Returns null when statistics is null. Otherwise the body starts with a newline, then the
	 * average line, then one line per answer option. For an average of 75 and one option with
	 * prefix A, percent 40, empty suffix and 12 choosers, the body is a newline, the title format
	 * filled with 75, then "%" and a newline, then "A40%", the item format filled with 12, and a
	 * newline. buildColoredSpan joins the class heading to this body using the label color and the
	 * normal text size.
	 */
	private SpannableStringBuilder buildStatisticsText(JsonTeacherObjective.TeacherQuestionStatistics statistics) {
		SpannableStringBuilder result = null;
		StringBuilder builder = new StringBuilder();
		String statisticsTitle = String.format(
				getString(R.string.question_statictisc_class_format), className);
		String titleFormat = 
				getString(R.string.question_statictisc_title_format);
		String itemFormat = 
				getString(R.string.question_statictisc_item_format);
		if (statistics != null) {
			builder.append('\n');
			builder.append(String.format(titleFormat, 
					statistics.getScore_avg_percent())).append("%\n");
			if (statistics.getItems() != null && !statistics.getItems().isEmpty()) {
				for (JsonTeacherObjective.TeacherQuestionItems item : 
					statistics.getItems()) {
					builder.append(item.getItem_prefix()).
						append(item.getAccount_choose_percent()).
						append('%').
						append(item.getItem_suffix());
					builder.append(String.format(itemFormat, 
							item.getAccount_choose_num())).append('\n');
				}
			}
			result = PaperFormatUtils.buildColoredSpan(
					statisticsTitle, builder.toString(), 
					getResources().getColor(R.color.question_answer_label),
					getResources().getDimensionPixelSize(R.dimen.text_size_normal));
		}
		return result;
	}
	
	private void loadQuestion(int taskId, int classId, int questionId) {
		setProgressVisible(true);
		RequestParams params = ApiRequests.taskClassQuestionParams(
				getSession(), taskId, classId, questionId);
		// Both callbacks hide the progress indicator first. On success the question is shown only
		// if the response passes checkResponse and carries a question; its statistics may still be
		// null.
		requestManager.request(ApiRequests.teacherViewObjectiveQuestionUrl, params, new HttpCallback() {
			@Override
			public void onFailure(Throwable t, String errorMsg) {
				setProgressVisible(false);
				super.onFailure(t, errorMsg);
			}
			@Override
			public void onSuccess(String result) {
				setProgressVisible(false);
				super.onSuccess(result);
				JsonTeacherObjective teacherObjective = JsonTeacherObjective.parseJsonTeacherObjective(result);
				if (JsonUtil.checkResponse(TeacherQuestionActivity.this, teacherObjective)) {
					if (teacherObjective.getTeacherQuestionInfo() != null
							&& teacherObjective.getTeacherQuestionInfo().getQuestion() != null)
						showQuestion(teacherObjective.getTeacherQuestionInfo().getQuestion(),
								teacherObjective.getTeacherQuestionInfo().getStatistics());
				}
			}
		});
	}
	
	/**
	 * Launches for a result with the JSON form only: title, question, paper, statistics and class
	 * name, but no IDs.
	 */
	public static void start(BaseActivity activity, int requestCode, String title,
			String questionJson, String paperJson, String statisticsJson, String className) {
		Intent intent = new Intent(activity, TeacherQuestionActivity.class);
		intent.putExtra("KEY_TITLE_STR", title);
		intent.putExtra("KEY_STR_DATA", questionJson);
		intent.putExtra("KEY_STR_QUESTION", paperJson);
		intent.putExtra("KEY_QUESTION_STATISTICS", statisticsJson);
		intent.putExtra("KEY_STR_CLASS_NAME", className);
		activity.startActivityForResult(intent, requestCode);
	}
	
}
