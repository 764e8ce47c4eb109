/*
 * Shows one class's students in a grid, built from a JSON list that launch passes in through
 * intent extras. Tapping a student who has submitted opens QuestionActivity for the same task and
 * that student's id. launch and loadData share the keys KEY_STR_CLASS_NAME, KEY_STR_DATA and
 * KEY_TASK_ID, so the two must change together. The Volley queue and image loader made in loadData
 * are handed to StudentAdapter along with the students.
 */
package com.talverio.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.pep.evaluation.R;
import com.talverio.adapter.StudentAdapter;
import com.talverio.bean.ResponseBean;
import com.talverio.bean.Students;
import com.talverio.util.AppUtils;
import com.talverio.util.JsonUtils;
import com.talverio.util.ImageCaches.ImageMemoryCache;

import java.util.List;

public class ClassStudentActivity extends BaseActivity {

	private GridView gridView;

	private StudentAdapter adapter;
	private List<Students> students;

	private ImageLoader imageLoader;
	private RequestQueue requestQueue;

	private int taskId = -1;

	@Override
	protected boolean handleScreenMessage(Message msg) {
		return false;
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_class_student);
	}

	/**
	 * Colors the status bar with title_bg_color itself, then returns true.
	 */
	@Override
	protected boolean shouldSkipStatusBar() {
		AppUtils.setStatusBarColor(this, R.color.title_bg_color);
		return true;
	}

	@Override
	protected void initData() {
		gridView = (GridView) findViewById(R.id.class_student_gridview);
	}

	@Override
	protected void initListener() {
		gridView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void loadData() {
		requestQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(requestQueue, new ImageMemoryCache());

		String className = "";

		final Intent intent = getIntent();
		if (intent != null) {
			taskId = intent.getIntExtra("KEY_TASK_ID", -1);
			className = intent.getStringExtra("KEY_STR_CLASS_NAME");
			final String studentJson = intent.getStringExtra("KEY_STR_DATA");
			// Without JSON the students list stays null and no adapter is set, so the grid stays
			// empty and taps find nothing.
			if (!TextUtils.isEmpty(studentJson)) {
				students = JsonUtils.parseList(studentJson, Students.class);
			}
		}
		titleMainText.setText(className);
		titleLeftText.setVisibility(View.VISIBLE);
		// The adapter is created only for a non-empty list.
		if (null != students && !students.isEmpty()) {
			adapter = new StudentAdapter(this, imageLoader, students);
			gridView.setAdapter(adapter);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue made in loadData is this screen's own: its dispatcher threads end with it.
		requestQueue.stop();
	}

	@Override
	protected void onSuccess(int action, ResponseBean info) {

	}

	@Override
	protected void onError(int action, ResponseBean info) {

	}

	/**
	 * Only the back text is handled; any other click does nothing.
	 */
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.title_left_text:
				onBackPressed();
				break;
            default:
                break;
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemOrNull guards the position, and tapping a student who has not submitted does
			// nothing.
			final Students student = AppUtils.getItemOrNull(students, position);
			if (null != student && student.getIs_submitted()) {
				QuestionActivity.startForTask(ClassStudentActivity.this, 1,
						taskId , 0, student.getStudent_id());
			}
		}
	};

	/**
	 * Starts the screen for a result under the caller's requestCode. students is the raw JSON
	 * string that loadData parses with JsonUtils.parseList.
	 */
	public static void launch(BaseActivity activity, int requestCode, String className, String students, int taskId) {
		final Intent intent = new Intent(activity, ClassStudentActivity.class);
		intent.putExtra("KEY_STR_CLASS_NAME", className);
		intent.putExtra("KEY_STR_DATA", students);
		intent.putExtra("KEY_TASK_ID", taskId);
		activity.startActivityForResult(intent, requestCode);
	}
}
