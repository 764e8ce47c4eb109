/*
 * Lets a teacher choose how many questions of each type go into a quick paper. loadData parses the
 * KEY_STR_DATA JSON for its units and sends the same JSON to the server. The returned type tree is
 * flattened into childrenList, which the adapter shows with add and reduce buttons that change
 * each entry's select count. The action text turns the chosen counts into a JsonPaperReview and
 * opens TeacherPaperReviewActivity with request code 1. When that screen returns OK, this activity
 * returns OK to its own caller and finishes.
 */
package com.talverio.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pep.evaluation.R;
import com.talverio.adapter.QuestionTypeAdapter;
import com.talverio.bean.JpQuestionType;
import com.talverio.bean.JsonPaperReview;
import com.talverio.bean.JsonQuestionType;
import com.talverio.bean.ResponseBean;
import com.talverio.net.ApiRequests;
import com.talverio.net.HttpCallback;
import com.talverio.net.RequestParams;
import com.talverio.util.AppUtils;
import com.talverio.util.JsonUtil;
import com.talverio.util.SelectionListHelper;

import java.util.ArrayList;
import java.util.List;

public class TeacherQuestionTypeActivity extends BaseActivity {
	
	private ListView listView;
	private QuestionTypeAdapter adapter;
	/**
	 * Shared by the adapter and by the count and build steps. It is refilled in place and never
	 * replaced, so the adapter always reads the same list.
	 */
	private ArrayList<JsonQuestionType.Children> childrenList;
	
	private String data;
	private String paperName;
	/**
	 * Units from the request JSON, copied onto every item of the built paper; stays null when the
	 * JSON has none.
	 */
	private List<Integer> units;
	
	@Override
	protected boolean handleScreenMessage(Message msg) {
		return false;
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_question_type);
	}

	@Override
	protected boolean shouldSkipStatusBar() {
		AppUtils.setStatusBarColor(this, R.color.title_bg_color);
		return true;
	}

	@Override
	protected void initData() {
		listView = (ListView) findViewById(R.id.teacher_question_type_listview);
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void loadData() {
		titleMainText.setText(R.string.question_select_title);
		titleLeftText.setVisibility(View.VISIBLE);
		
		Intent intent = getIntent();
		if (intent != null) {
			data = intent.getStringExtra("KEY_STR_DATA");
			paperName = intent.getStringExtra("KEY_PAPER_NAME");
			// The raw JSON is both parsed for its units and passed on unchanged as the request
			// body.
			if (!TextUtils.isEmpty(data)) {
				JpQuestionType jpQuestionType = new Gson().fromJson(data,
						JpQuestionType.class);
				
				if (jpQuestionType != null && jpQuestionType.getUnits() != null) {
					units = jpQuestionType.getUnits();
				}
				// The response handler fills childrenList and notifies adapter, and both are
				// created only below, after the request has been issued.
				loadQuestionTypes(data);
			}
		}
		
		childrenList = new ArrayList<JsonQuestionType.Children>();
		adapter = new QuestionTypeAdapter(this, adapterListener, childrenList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onSuccess(int what, ResponseBean response) {
	}

	@Override
	protected void onError(int what, ResponseBean response) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// Code 1 is the review screen opened by openPaperReview; an OK result closes this
		// screen with OK too, so the outcome reaches the caller.
		case 1:
			if (resultCode == RESULT_OK) {
				finishWithResult();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}
	
	private void finishWithResult() {
		// Returns the intent that launched this screen as the result data.
		setResult(RESULT_OK, getIntent());
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_text:
			onBackPressed();
			break;
		case R.id.teacher_question_type_action_text:
			 openPaperReview();
			 break;
		default:
			break;
		}
	}
	
	private QuestionTypeAdapter.ItemClickListener adapterListener = new QuestionTypeAdapter.ItemClickListener() {
		@Override
		public void onItemClick(View parentView, int position) {
			JsonQuestionType.Children children = AppUtils.getItemOrNull(childrenList, position);
			if (children != null) {
				// The count moves by one per click and is written back, then the whole list is
				// redrawn. A click from any other view writes the count back unchanged.
				int num = children.getSelect_count();
				switch (parentView.getId()) {
				case R.id.question_type_btn_add: // 增加
					num++;
					break;
				case R.id.question_type_btn_reduce: // 减少
					num--;
					break;
				}
				children.setSelect_count(num);
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Builds the paper only from types with a positive count, each scored 1 and tagged with the
	 * shared units. With counts 3, 0 and 2 it yields two items and a total of 5, so the paper is
	 * returned. With an empty list, or with every count at zero or below, it returns null.
	 */
	private JsonPaperReview buildPaperReview() {
		int count = 0;
		JsonPaperReview paperReview = null;
		if (childrenList != null && !childrenList.isEmpty()) {
			paperReview = new JsonPaperReview();
			// The name is paperName with the current date appended by AppUtils.
			paperReview.setName(AppUtils.appendCurrentDate(paperName));
			paperReview.setDesc(new ArrayList<>());
			List<JsonPaperReview.Items> items = 
					new ArrayList<JsonPaperReview.Items>();
			paperReview.setItems(items);
			for (JsonQuestionType.Children questionType : childrenList) {
				if (questionType.getSelect_count() > 0) {
					JsonPaperReview.Items item = 
							new JsonPaperReview.Items();
					item.setCount(questionType.getSelect_count());
					item.setScore(1);
					item.setType_id(questionType.getId());
					item.setUnits(units);
					items.add(item);
					
					count += questionType.getSelect_count();
				}
			}
		}
		return count > 0 ? paperReview : null;
	}
	
	/**
	 * 打开组卷预览
	 */
	private void openPaperReview() {
		JsonPaperReview paperReview = buildPaperReview();
		if (paperReview == null) {
			// A null paper means nothing was selected, so only a toast is shown and no screen
			// opens.
			showToast(R.string.publish_type_review_list_empty);
		} else {
			String dataStr = new Gson().toJson(paperReview);
			// The paper travels as JSON; request code 1 routes the result to onActivityResult.
			TeacherPaperReviewActivity.start(this, 1, dataStr);
		}
	}
	
	private void showQuestionTypes(JsonQuestionType.QuestionTypeInfo questionTypeInfo) {
		final ArrayList<JsonQuestionType.Children> list = 
				SelectionListHelper.flattenQuestionTypes(questionTypeInfo);
		// An empty or null flattened result leaves the current list and display untouched.
		if (list != null && !list.isEmpty()) {
			if (!childrenList.isEmpty())
				childrenList.clear();
			childrenList.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void loadQuestionTypes(String dataJson) {
		setProgressVisible(true);
		RequestParams params = ApiRequests.quickParamsJson(getSession(), dataJson);
		requestManager.request(ApiRequests.teacherQuickPaperFilterQuestionTypeUrl, params, new HttpCallback() {
			@Override
			public void onFailure(Throwable t, String errorMsg) {
				setProgressVisible(false);
				super.onFailure(t, errorMsg);
			}
			@Override
			public void onSuccess(String result) {
				setProgressVisible(false);
				super.onSuccess(result);
				JsonQuestionType jsonQuestionType = JsonQuestionType.parse(result);
				if (JsonUtil.checkResponse(TeacherQuestionTypeActivity.this, jsonQuestionType)) {
					if (jsonQuestionType.getQuestionInfo() != null)
						showQuestionTypes(jsonQuestionType.getQuestionInfo());
				}
			}
		});
	}
	
	public static void start(BaseActivity activity, int requestCode, String params, String paperName) {
		Intent intent = new Intent(activity, TeacherQuestionTypeActivity.class);
		intent.putExtra("KEY_STR_DATA", params);
		intent.putExtra("KEY_PAPER_NAME", paperName);
		activity.startActivityForResult(intent, requestCode);
	}

}
