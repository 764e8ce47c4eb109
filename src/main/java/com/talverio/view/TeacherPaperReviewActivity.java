/*
 * Shows a paper preview that the server builds from the request JSON passed in, lets the teacher
 * drop or open questions, and hands the paper on for publishing. loadData posts the JSON, and the
 * first paper returned goes through setPaper, which flattens it into qList and a new list adapter.
 * qList and paper are kept in step, so removing a question deletes it from both. Tapping a
 * question parks the paper in PaperHolder and opens QuestionActivity under request code 1; the
 * publish screen runs under request code 2, and its success closes this screen too.
 */
package com.talverio.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.pep.evaluation.R;
import com.talverio.adapter.BaseQuestionReviewAdapter;
import com.talverio.adapter.BaseQuestionReviewAdapter.QuestionItemClickListener;
import com.talverio.bean.BeanPaper;
import com.talverio.bean.BeanPaper.Items3;
import com.talverio.bean.BeanPaper.Question;
import com.talverio.bean.ResponseBean;
import com.talverio.bean.TaskPaper;
import com.talverio.net.ApiRequests;
import com.talverio.net.HttpCallback;
import com.talverio.net.RequestParams;
import com.talverio.util.AppUtils;
import com.talverio.util.JsonUtil;
import com.talverio.util.PaperFormatUtils;
import com.talverio.util.PaperHolder;
import com.talverio.util.PaperUtils;

import java.util.List;

/**
 * 组卷预览
 *
 */
public class TeacherPaperReviewActivity extends BaseActivity {

	private ListView listView;

	private BaseQuestionReviewAdapter adapter;

	private List<Question> qList;

	private BeanPaper paper;

	private boolean dataChanged = false;

	@Override
	protected boolean handleScreenMessage(Message msg) {
		return false;
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_question_review);
	}

	@Override
	protected boolean shouldSkipStatusBar() {
		AppUtils.setStatusBarColor(this, R.color.title_bg_color);
		return true;
	}

	@Override
	protected void initData() {
		listView = (ListView) findViewById(R.id.teacher_paper_review_listview);
	}

	@Override
	protected void initListener() {
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void loadData() {
		titleMainText.setText(R.string.publish_paper_review_title);
		titleLeftText.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		if (intent != null) {
			// The extra is written by start below. Without it nothing is requested, and the list
			// stays without an adapter.
			String json = intent.getStringExtra("KEY_STR_DATA");
			if (!TextUtils.isEmpty(json)) {
				// 从json数据加载试卷
				loadTaskPaper(json);
			}
		}
	}

	/**
	 * The list position indexes the flattened qList the adapter was built from. Request code 1
	 * routes the answer to onActivityResult.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PaperHolder.setPaper(paper); // 传递数据
			QuestionActivity.startForPaper(TeacherPaperReviewActivity.this,
					1, true, position, true, true, getPaperTitle());
		}
	};

	private QuestionItemClickListener questionClickListener = new QuestionItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			switch (view.getId()) {
			case R.id.question_review_select:
				Question q = AppUtils.getItemOrNull(qList, position);
				if (q != null) {
					// position is an int, so this removes by position, not by object. The
					// question was fetched first so it can still be removed from the paper
					// afterwards.
					qList.remove(position); // 从列表中移除
					adapter.notifyDataSetChanged(); // 通知更新列表显示
					removeQuestionFromPaper(q); // 从试卷中移除
					dataChanged = true;
				}
				break;
			case R.id.question_review_parent_layout:
				PaperHolder.setPaper(paper); // 传递数据
				QuestionActivity.startForPaper(TeacherPaperReviewActivity.this,
						1, true, position, true,
						true, getPaperTitle());
				break;
			}
		}
	};

	@Override
	protected void onSuccess(int whichRequest, ResponseBean result) {
	}

	@Override
	protected void onError(int whichRequest, ResponseBean errBean) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK && data != null) {
				// 试题替换
				boolean replace_ok = data.getBooleanExtra(
						"KEY_REPLACE_OK", false);
				if (replace_ok) {
					// The edited paper comes back through PaperHolder, and the holder is cleared
					// right away. The old list is emptied before setPaper builds a new adapter. If
					// the holder held null, setPaper does nothing and the list stays empty.
					BeanPaper p = PaperHolder.getPaper();
					PaperHolder.setPaper(null);
					if (qList != null && !qList.isEmpty()) {
						qList.clear();
						adapter.notifyDataSetChanged();
					}
					setPaper(p);
					dataChanged = true;
				}
				// 发布
				boolean publish_ok = data.getBooleanExtra(
						"KEY_PUBLISH_ACTION", false);
				// Both flags are checked, so one result can replace the paper and then start
				// publishing with the new list.
				if (publish_ok) {
					publishPaper();
				}
			}
			break;
		case 2:
			// Request code 2 is the publish screen. When it reports success, this preview also
			// closes with RESULT_OK.
			if (resultCode == RESULT_OK) {
				finishWithResult();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	private void finishWithResult() {
		// Returns the launching intent unchanged as the result data.
		setResult(RESULT_OK, getIntent());
		finish();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_text:
			onBackPressed();
			break;
		case R.id.teacher_papger_review_action_text:
			// 发布按钮
			publishPaper();
			break;
		}
	}

	// 返回试卷标题
	private String getPaperTitle() {
		return AppUtils.appendCurrentDate(getString(R.string.teacher_quick_paper_title));
	}

	// 发布试卷
	private void publishPaper() {
		String title = getPaperTitle();
		// Publishing needs at least one question left after removals.
		if (qList == null || qList.isEmpty()) {
			showToast(R.string.quick_select_list_empty);
			return;
		}
		// 发布试卷
		String json = PaperFormatUtils.buildPaperCreateJson(paper, title);
		// The paper is sent as creation JSON, not by id. The trailing 2, 2 become the publish
		// screen's index and paper type; type 2 is neither 3 nor 6, so there it publishes straight
		// after the paper is created.
		TeacherPublishActivity.startWithParams(this, 2,
				json, title,
				2, 2);
	}

	private void setPaper(BeanPaper p) {
		if (p != null) {
			paper = p;
			// 展开所有的子试题
			qList = PaperUtils.flattenQuestions(paper);
			// 设置列表适配器，显示试题内容
			adapter = new BaseQuestionReviewAdapter(this, questionClickListener, qList);
			listView.setAdapter(adapter);
		}
	}

	private void removeQuestionFromPaper(Question q) {
		if (paper != null) {
			// Walks every Items3 group of the paper and removes the first question with the same
			// id, stopping after that group. Null or empty groups are skipped, and if no id
			// matches the paper is left unchanged.
			List<Items3> grplist = PaperUtils.collectItems3(paper);
			if (grplist != null) {
				for (Items3 grp : grplist) {
					if (grp != null && grp.getItems() != null
							&& !grp.getItems().isEmpty()) {
						Question match = null;
						for (Question question : grp.getItems()) {
							if (question.getId() == q.getId()) {
								match = question;
								break;
							}
						}
						if (match != null) {
							grp.getItems().remove(match);
							break;
						}
					}
				}
			}
		}
	}

	private void loadTaskPaper(String json) {
		setProgressVisible(true);
		RequestParams params = ApiRequests.previewQuickPaperParams(
				getSession(), json);
		requestManager.request(ApiRequests.createAndPreviewTeacherQuickPaperUrl, params,
				new HttpCallback() {
					@Override
					public void onFailure(Throwable error, String strMsg) {
						setProgressVisible(false);
						super.onFailure(error, strMsg);
					}

					@Override
					public void onSuccess(String t) {
						setProgressVisible(false);
						super.onSuccess(t);

						TaskPaper tp = TaskPaper.parseTaskPaper(t);
						// Only the first paper in the response is shown. A failed check or an
						// empty list leaves the screen as it was. Progress is hidden on both paths
						// before the base callback runs.
						if (JsonUtil.checkResponse(TeacherPaperReviewActivity.this, tp)
								&& tp.getBeanPapers() != null
								&& !tp.getBeanPapers().isEmpty()) {
							setPaper(tp.getBeanPapers().get(0));
						}
					}
				});
	}

	public static void start(BaseActivity activity, int requestCode,
							 String paramsJson) {
		// The JSON goes under KEY_STR_DATA, the key loadData reads. Results return to the caller's
		// onActivityResult under requestCode.
		Intent intent = new Intent(activity, TeacherPaperReviewActivity.class);
		intent.putExtra("KEY_STR_DATA", paramsJson);
		activity.startActivityForResult(intent, requestCode);
	}
}
