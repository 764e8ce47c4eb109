/*
 * Collects the settings for assigning a paper to classes: a name, a type, start and end times, and
 * the chosen classes with their students, then posts them for publishing. loadData reads the
 * launch extras, fills default times and fetches the teacher's classes. That response also decides
 * whether types come from the server or from a built-in homework/exam pair. submit checks the
 * form. When the screen was launched with paper JSON instead of an id, it first creates the paper
 * to get its id, may update candidate status, and only then calls doPublish. Time pickers and the
 * class editor answer through request codes 1 to 3.
 */
package com.talverio.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pep.evaluation.R;
import com.talverio.adapter.ClassSelectAdapter;
import com.talverio.adapter.ClassSelectAdapter.ClassItemClickListener;
import com.talverio.bean.BaseRet;
import com.talverio.bean.BeanPaper;
import com.talverio.bean.JsonPublishClassStudent;
import com.talverio.bean.JsonPublishClassStudent.ClassInfo;
import com.talverio.bean.JsonPublishClassStudent.Classes;
import com.talverio.bean.JsonPublishClassStudent.Rj_homework_types;
import com.talverio.bean.ResponseBean;
import com.talverio.bean.TaskPaper;
import com.talverio.net.ApiRequests;
import com.talverio.net.HttpCallback;
import com.talverio.net.RequestParams;
import com.talverio.util.AppUtils;
import com.talverio.util.JsonUtil;
import com.talverio.util.NetworkUtils;
import com.talverio.util.PaperFormatUtils;
import com.talverio.util.SelectionListHelper;
import com.talverio.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TeacherPublishActivity extends BaseActivity {

	private TextView typeView;
	private EditText nameEdit;
	private TextView startView;
	private TextView endView;

	private ListView classListView;
	private ClassSelectAdapter classAdapter;

	/**
	 * Paper JSON from startWithParams or startWithComment. When it is set, submit creates the
	 * paper on the server before publishing. It is null when the screen is launched by paper id.
	 */
	private String paramsJson;
	/**
	 * Defaults to -1 when the intent carries no id. loadPaper overwrites it with the created
	 * paper's id before doPublish sends it.
	 */
	private int paperId;
	private int ptIdx;
	/**
	 * Only 3 and 6 trigger the candidate-status request in loadPaper. Any other value publishes
	 * directly.
	 */
	private int paperType;
	private String paperComment;

	/**
	 * Indexes homeworkTypes when the server sent types. Otherwise 0 means homework and 1 means
	 * exam.
	 */
	private int typeIndex = 0;

	private List<Classes> classes;
	/**
	 * Null when the server sent no types. updateTypeLabel and showTypeDialog then fall back to the
	 * two fixed options.
	 */
	private List<Rj_homework_types> homeworkTypes;

	@Override
	protected boolean handleScreenMessage(Message msg) {
		return false;
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_teacher_publish);
	}

	@Override
	protected boolean shouldSkipStatusBar() {
		AppUtils.setStatusBarColor(this, R.color.title_bg_color);
		return true;
	}

	@Override
	protected void initData() {
		typeView = (TextView) findViewById(R.id.teacher_publish_text_type);
		nameEdit = (EditText) findViewById(R.id.teacher_publish_text_name);
		startView = (TextView) findViewById(R.id.teacher_publish_text_start);
		endView = (TextView) findViewById(R.id.teacher_publish_text_end);
		classListView = (ListView) findViewById(R.id.teacher_publish_class_listview);
	}

	@Override
	protected void initListener() {
		classListView.setOnItemClickListener(classItemClickListener);
	}

	@Override
	protected void loadData() {
		String name = "";
		Intent intent = getIntent();
		if (intent != null) {
			paramsJson = intent.getStringExtra("KEY_PARAMS_JSON");
			paperId = intent.getIntExtra("KEY_PAPER_ID", -1);
			ptIdx = intent.getIntExtra("KEY_PT_IDX", -1);
			paperComment = intent.getStringExtra("KEY_PAPER_COMMENT");
			// A missing or empty comment becomes an empty string here, so doPublish does not
			// forward null from the intent.
			if (TextUtils.isEmpty(paperComment)) {
				paperComment = "";
			}
			paperType = intent.getIntExtra("KEY_PAPER_TYPE", 0);
			name = intent.getStringExtra("KEY_PAPER_NAME");
		}
		titleMainText.setText(R.string.teacher_publish_title);
		titleLeftText.setVisibility(View.VISIBLE);

		// 设置布置名称
		ViewUtils.setText(this, R.id.teacher_publish_text_name, name);

		// 开始和结束时间
		long t = System.currentTimeMillis();
		startView.setText(formatDateTime(t));
		// 86400000 ms is 24 × 60 × 60 × 1000, one day. For example, a start of 09:30 gives an end
		// of 09:30 the next day.
		t += DateUtils.DAY_IN_MILLIS; // 默认结束时间：开始时间一天后的时间
		endView.setText(formatDateTime(t));

		// The adapter is bound to this list instance. applyClassInfo clears and refills it instead
		// of replacing it, so the adapter keeps seeing the same list.
		classes = new ArrayList<JsonPublishClassStudent.Classes>();
		classAdapter = new ClassSelectAdapter(this, classes,
				classCheckListener);
		classListView.setAdapter(classAdapter);

		loadClassList();
	}

	@Override
	protected void onSuccess(int whichRequest, ResponseBean result) {
	}

	@Override
	protected void onError(int whichRequest, ResponseBean errBean) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 2 come from DateTimeSelectActivity for the start and end time, and the
		// returned text replaces the label as it is; an empty result keeps the old value. Code 3
		// returns an edited class as JSON, which replaces the entry with the same id.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK && data != null) {
				String dateTime = data.getStringExtra("KEY_STR_DATA");
				if (!TextUtils.isEmpty(dateTime)) {
					startView.setText(dateTime);
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK && data != null) {
				String dateTime = data.getStringExtra("KEY_STR_DATA");
				if (!TextUtils.isEmpty(dateTime)) {
					endView.setText(dateTime);
				}
			}
			break;
		case 3:
			if (resultCode == RESULT_OK && data != null) {
				String json = data.getStringExtra("KEY_STR_DATA");
				if (!TextUtils.isEmpty(json)) {
					Gson gson = new Gson();
					Classes c = gson.fromJson(json, Classes.class);
					if (c != null) {
						replaceClass(classes, c);
						classAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_text:
			onBackPressed();
			break;
		case R.id.teacher_publish_action_text:
			submit();
			break;
		// The label and its companion view open the same picker. For the start and end times, the
		// current label text is handed to DateTimeSelectActivity.
		case R.id.teacher_publish_text_type:
		case R.id.teacher_publish_text_type_ext:
			showTypeDialog();
			break;
		case R.id.teacher_publish_text_start:
		case R.id.teacher_publish_image_start:
			DateTimeSelectActivity.launch(this, 1, startView.getText()
					.toString());
			break;
		case R.id.teacher_publish_text_end:
		case R.id.teacher_publish_image_end:
			DateTimeSelectActivity.launch(this, 2, endView.getText()
					.toString());
			break;
		}
	}

	private OnItemClickListener classItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A row tap opens the class editor with the class serialised as JSON under request
			// code 3. Selection toggles go through classCheckListener instead.
			Classes item = AppUtils.getItemOrNull(classes, position);
			if (item != null) {
				// 打开班级编辑界面
				PublishClassActivity.start(TeacherPublishActivity.this,
						3, new Gson().toJson(item));
			}
		}
	};

	private ClassItemClickListener classCheckListener = new ClassItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			Classes item = AppUtils.getItemOrNull(classes, position);
			if (item != null) {
				// Flips the class flag and pushes the same value down into the class through
				// SelectionListHelper, so the class and its contents match right after a toggle.
				boolean checked = !item.getIs_selected();
				item.setIs_selected(checked);
				// 同步班级内的勾选状态
				SelectionListHelper.setAllTeamsSelected(item, checked);
				classAdapter.notifyDataSetChanged();
			}
		}
	};

	// 更新类型显示
	private void updateTypeLabel() {
		// The label is tagged in one of two ways. With server types it carries the type id under
		// tag_type_id, which getTypeId reads. Without them it carries a Boolean under
		// tag_type_exam, which isExamType reads; index 0 is homework and anything else is exam.
		if (homeworkTypes != null && !homeworkTypes.isEmpty()) {
			Rj_homework_types t = AppUtils.getItemOrNull(homeworkTypes, typeIndex);
			if (t != null) {
				typeView.setText(t.getName());
				typeView.setTag(R.id.tag_type_id, t.getId());
			}
		} else {
			if (typeIndex == 0) {
				typeView.setText(getString(R.string.publish_type_homework));
				typeView.setTag(R.id.tag_type_exam, false);
			} else {
				typeView.setText(getString(R.string.publish_type_exam));
				typeView.setTag(R.id.tag_type_exam, true);
			}
		}
	}

	// 显示类型
	private void showTypeDialog() {
		AlertDialog.Builder b = AppUtils.newThemedDialogBuilder(TeacherPublishActivity.this);
		b.setTitle(R.string.publish_type_select_dlg_title);
		b.setCancelable(true);
		// Reset first, so the first entry is preselected when no server type matches the id stored
		// on the label. In the fallback case the preselection follows the stored exam flag.
		typeIndex = 0;
		String[] typelist = null;
		if (homeworkTypes != null && !homeworkTypes.isEmpty()) {
			// The id compared here is the one updateTypeLabel stored on the label.
			int type = (Integer) typeView.getTag(R.id.tag_type_id);
			typelist = new String[homeworkTypes.size()];
			int idx = 0;
			for (Rj_homework_types c : homeworkTypes) {
				if (c.getId() == type) {
					typeIndex = idx;
				}
				typelist[idx] = c.getName();
				idx++;
			}
		} else {
			typelist = new String[] {
					getString(R.string.publish_type_homework),
					getString(R.string.publish_type_exam)
			};
			typeIndex = isExamType() ? 1 : 0;
		}
		b.setSingleChoiceItems(typelist, typeIndex,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Choosing an entry updates typeIndex and the label tags at once, then closes the
				// dialog.
				typeIndex = which;
				updateTypeLabel(); // 更新类型显示
				dialog.dismiss();
			}
		});
		AlertDialog dlg = b.create();
		dlg.show();
	}

	/**
	 * Finds the entry with the same id and replaces it in place, so the class keeps its position
	 * in the list. A null or empty list is left as it is.
	 */
	private void replaceClass(List<Classes> c, Classes cls) {
		if (c != null && !c.isEmpty()) {
			int i = 0;
			for (; i < c.size(); i++) {
				if (c.get(i).getId() == cls.getId()) {
					break;
				}
			}
			if (i == c.size()) return;
			c.remove(i);
			c.add(i, cls);
		}
	}

	// 格式化时间格式
	private String formatDateTime(long datetime) {
		// Calendar.MONTH is zero-based and is passed on unchanged. isStartBeforeEnd feeds parsed
		// parts straight back into Calendar.set, so the format and parse helpers in NetworkUtils
		// must use the same month convention.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(datetime);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		return NetworkUtils.formatDateTime(year, month, day, hour, minute, 0);
	}

	// 设置班级信息
	private void applyClassInfo(ClassInfo info) {
		// A response without classes changes nothing, not even the types. Otherwise types and
		// classes are replaced together, and the type label resets to the first entry.
		if (info.getClasses() != null && !info.getClasses().isEmpty()) {
			if (info.getRj_homework_types() != null
					&& !info.getRj_homework_types().isEmpty()) {
				homeworkTypes = info.getRj_homework_types();
			} else {
				homeworkTypes = null;
			}
			typeIndex = 0;
			updateTypeLabel(); // 更新类型显示
			if (!classes.isEmpty()) {
				classes.clear();
			}
			classes.addAll(info.getClasses());
			classAdapter.notifyDataSetChanged();
		}
	}

	// 读取班级试卷布置信息
	private void loadClassList() {
		setProgressVisible(true);
		// Only the session is sent. One response carries both the class list and any homework
		// types.
		RequestParams p = ApiRequests.classStudentParams(getSession());
		requestManager.request(ApiRequests.teacherClassStudentUrl, p,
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

				JsonPublishClassStudent cs = JsonPublishClassStudent.parse(t);
				if (JsonUtil.checkResponse(TeacherPublishActivity.this, cs)
						&& cs.getClassInfo() != null) {
					applyClassInfo(cs.getClassInfo());
				}
			}
		});
	}

	// 是否考试类型
	private boolean isExamType() {
		// A missing or non-Boolean tag, as before the class list has loaded, counts as homework.
		Object tag = typeView.getTag(R.id.tag_type_exam);
		if (tag == null || !(tag instanceof Boolean)) {
			return false;
		}
		return (Boolean) tag;
	}

	/**
	 * Returns 3 when no Integer id is stored, as in the fallback mode, where only the exam flag is
	 * set.
	 */
	private int getTypeId() {
		Object tag = typeView.getTag(R.id.tag_type_id);
		if (tag == null || !(tag instanceof Integer)) {
			return 3;
		}
		return ((Integer) tag);
	}

	// 开始日期和结束日期时间比较，start < end
	private boolean isStartBeforeEnd(String start, String end) {
		// Both strings go through the same parser into a fresh Calendar. Milliseconds are zeroed
		// because getInstance carries the current time's milliseconds, which would make equal
		// minutes compare unequal. compareTo gives -1 only when the start is strictly earlier, so
		// identical start and end strings give 0 and the form is rejected.
		int[] df = NetworkUtils.parseDateTimeParts(start);
		Calendar c1 = Calendar.getInstance();
		c1.set(df[0], df[1], df[2], df[3], df[4], df[5]);
		c1.set(Calendar.MILLISECOND, 0);
		df = NetworkUtils.parseDateTimeParts(end);
		Calendar c2 = Calendar.getInstance();
		c2.set(df[0], df[1], df[2], df[3], df[4], df[5]);
		c2.set(Calendar.MILLISECOND, 0);
		return (c1.compareTo(c2) == -1);
	}

	// 点击发布
	private void doPublish() {
		// Every value is read from the form at call time. paperId must already hold the id to
		// publish, taken from the launch intent or set by loadPaper.
		String name = nameEdit.getText().toString();
		boolean isExam = isExamType();
		String start = startView.getText().toString();
		String end = endView.getText().toString();
		String classJson = JsonUtil.buildAssignmentJson(classes);
		String comment = paperComment;
		int typeId = getTypeId();
		setProgressVisible(true);
		RequestParams params = ApiRequests.publishTaskParams(getSession(), name, isExam,
				paperId, ptIdx, start, end, classJson, typeId, comment);
		requestManager.request(ApiRequests.publishTaskUrl, params,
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

						BaseRet ret = BaseRet.parseBaseRet(t);
						// On success the screen closes with RESULT_OK. When
						// TeacherPaperReviewActivity launched it, that screen's request code 2
						// handler then closes the preview as well.
						if (JsonUtil.checkResponse(TeacherPublishActivity.this, ret)) {
							showToast(R.string.teacher_publish_action_ok);
							finishWithResult();
						}
					}
				});
	}

	// 发送paper状态
	private void sendPaperStatus(String json) {
		setProgressVisible(true);
		// The JSON is sent raw with the session. Only a confirmed response goes on to doPublish,
		// so a failure stops the chain and leaves the form open for another submit.
		RequestParams params = ApiRequests.updateCandidateQuestionsParams(getSession(), json);
		requestManager.request(ApiRequests.updateTeacherCandidateQuestionsUrl, params,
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

						BaseRet ret = BaseRet.parseBaseRet(t);
						if (JsonUtil.checkResponse(TeacherPublishActivity.this, ret)) {
							doPublish();
						}
					}
				});
	}

	// 提交发布，如果paper json不为空，需要在预览并保存后才能发布
	private void submit() {
		// The date order is checked first, then that the class selection yields non-empty
		// assignment JSON. doPublish builds that JSON again when it sends.
		boolean valid = isStartBeforeEnd(startView.getText().toString(),
				endView.getText().toString());
		if (!valid) {
			showToast(R.string.teacher_publish_error_date);
			return;
		}
		String json = JsonUtil.buildAssignmentJson(classes);
		if (TextUtils.isEmpty(json)) {
			showToast(R.string.teacher_publish_student_empty);
			return;
		}
		// With paper JSON, the paper must first be created on the server to get its id. When
		// launched by id, publishing goes straight ahead.
		if (!TextUtils.isEmpty(paramsJson)) {
			loadPaper();
		} else {
			doPublish();
		}
	}

	// 加载
	private void loadPaper() {
		setProgressVisible(true);
		RequestParams params = ApiRequests.createSeniorPaperParams(getSession(), paramsJson);
		requestManager.request(ApiRequests.createAndViewTeacherSeniorPaperUrl, params,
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
						// Only the first paper counts, and its id replaces paperId so doPublish
						// publishes the new paper. Types 3 and 6 need the candidate-status update
						// first. The review screen's type 2 and startWithComment's type 4 both
						// publish directly.
						if (JsonUtil.checkResponse(TeacherPublishActivity.this, tp)
								&& tp.getBeanPapers() != null
								&& !tp.getBeanPapers().isEmpty()) {
							BeanPaper p = tp.getBeanPapers().get(0);
							if (p != null) {
								paperId = p.getId(); // paper id更新
								if (paperType == 3
										|| paperType == 6) {
									// 发送paper状态更改
									String json = PaperFormatUtils
											.buildCandidateJson(0, 0);
									sendPaperStatus(json);
								} else {
									// 直接发布
									doPublish();
								}
							}
						}
					}
				});
	}

	private void finishWithResult() {
		// Returns the launching intent unchanged as the result data.
		setResult(RESULT_OK, getIntent());
		finish();
	}

	// 启动发布, 不需要预览
	public static void startWithPaperId(BaseActivity context, int requestCode,
			int paperId, String name, int ptIdx, int paperType) {
		// No KEY_PARAMS_JSON is set, so paramsJson stays null and submit publishes this id without
		// creating a paper. No comment is passed, so the comment sent is empty.
		Intent intent = new Intent(context, TeacherPublishActivity.class);
		intent.putExtra("KEY_PAPER_ID", paperId);
		intent.putExtra("KEY_PAPER_NAME", name);
		intent.putExtra("KEY_PT_IDX", ptIdx);
		intent.putExtra("KEY_PAPER_TYPE", paperType);
		context.startActivityForResult(intent, requestCode);
	}

	// 启动发布
	public static void startWithParams(BaseActivity context, int requestCode,
			String json, String name, int ptIdx, int paperType) {
		// No paper id is passed. loadPaper supplies it from the creation response when the form is
		// submitted.
		Intent intent = new Intent(context, TeacherPublishActivity.class);
		intent.putExtra("KEY_PARAMS_JSON", json);
		intent.putExtra("KEY_PAPER_NAME", name);
		intent.putExtra("KEY_PT_IDX", ptIdx);
		intent.putExtra("KEY_PAPER_TYPE", paperType);
		context.startActivityForResult(intent, requestCode);
	}


	// 传评语
	public static void startWithComment(BaseActivity context, int requestCode,
			String json, String name, String comment) {
		// Fixes the index at 5 and the paper type at 4. Submit then creates the paper and
		// publishes it directly with the given comment.
		Intent intent = new Intent(context, TeacherPublishActivity.class);
		intent.putExtra("KEY_PARAMS_JSON", json);
		intent.putExtra("KEY_PAPER_NAME", name);
		intent.putExtra("KEY_PT_IDX", 5);
		intent.putExtra("KEY_PAPER_TYPE", 4);
		intent.putExtra("KEY_PAPER_COMMENT", comment);
		context.startActivityForResult(intent, requestCode);
	}
}
