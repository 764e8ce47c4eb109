/*
 * Renders a task list where runs of tasks are grouped under a today, yesterday or month header.
 * getView recycles rows through TaskHolder and decides per position whether to show a header by
 * comparing type_id, and for type 3 also date_show, with the previous task. bindTask then fills
 * the body: subject name and color looked up by id, status text and icon, and an upload button or
 * score badge. Upload clicks forward the row position to OnTaskClickListener. Whether the main
 * text shows the task id is read once, at construction, from a config file.
 */
package com.talverio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pep.evaluation.R;
import com.talverio.bean.BeanConfig;
import com.talverio.bean.BeanSubject;
import com.talverio.bean.BeanSubject.Subject;
import com.talverio.bean.BeanTask.DateFunc;
import com.talverio.bean.BeanTask.Tasks;
import com.talverio.util.AppUtils;
import com.talverio.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends BaseAdapter {
	
	public static interface OnTaskClickListener {
		void onItemClick(View v, int position);
	}
	
	/**
	 * Child views of one row, covering all three header variants and the task body, stored as the
	 * root view's tag.
	 */
	public class TaskHolder {
		
		View todayTitle;
		View yesterdayTitle;
		View monthTitle;
		TextView weekText;
		TextView dayText;
		TextView todayMainText;
		TextView todaySubText;
		TextView yesterdayMainText;
		TextView monthText;
		View contentLayout;
		TextView subjectText;
		TextView mainText;
		TextView subText;
		TextView imageText;
		View bottomExt;
	}
	
	private LayoutInflater inflater;
	private List<Tasks> tasks;
	private List<Subject> subjects;
	private Typeface typeface;
	private int itemLayout;
	private boolean uploadEnabled;
	private ArrayList<String> weekDayNames;
	private String endDateLabel;
	private DateFunc todayFunc;
	private DateFunc yesterdayFunc;
	private DateFunc monthFunc;
	private int contentTextColor;
	private int redColor;
	private OnTaskClickListener listener;
	
	public TaskAdapter(Context context, 
					List<Tasks> tasks, 
					List<Subject> subjects, 
					int itemLayout, 
					boolean uploadEnabled, 
					DateFunc todayFunc, 
					DateFunc yesterdayFunc, 
					DateFunc monthFunc) {
		// These defaults are overwritten by the constructor argument and by initResources.
		// weekDayNames must exist before initResources fills it.
		this.uploadEnabled = true;
		weekDayNames = new ArrayList<String>();
		showTaskId = false;
		
		this.inflater = LayoutInflater.from(context);
		this.tasks = tasks;
		this.subjects = subjects;
		this.itemLayout = itemLayout;
		this.uploadEnabled = uploadEnabled;
		this.todayFunc = todayFunc;
		this.yesterdayFunc = yesterdayFunc;
		this.monthFunc = monthFunc;
		initResources(context);
	}
	
	public void setOnItemClickListener(OnTaskClickListener listener) {
		this.listener = listener;
	}
	
	private void initResources(Context context) {
		// Reads the config file synchronously, once for each adapter that is constructed.
		showTaskId = readShowTaskIdConfig();
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/HYLeMiaoTiJ.ttf");
		endDateLabel = context.getString(R.string.main_task_item_end_date);
		contentTextColor = context.getResources().getColor(R.color.task_item_content_text);
		redColor = context.getResources().getColor(R.color.normal_red);
		// The seven names are added in order, so their index 0 to 6 matches Time.weekDay as used
		// by getWeekDayName.
		weekDayNames.add(context.getString(R.string.week_date_0));
		weekDayNames.add(context.getString(R.string.week_date_1));
		weekDayNames.add(context.getString(R.string.week_date_2));
		weekDayNames.add(context.getString(R.string.week_date_3));
		weekDayNames.add(context.getString(R.string.week_date_4));
		weekDayNames.add(context.getString(R.string.week_date_5));
		weekDayNames.add(context.getString(R.string.week_date_6));
	}
	
	@Override
	public int getCount() {
		// A null or empty task list gives zero rows, and getItem then returns null for every
		// position.
		return (tasks == null || tasks.isEmpty()) ? (0) : (tasks.size());
	}

	@Override
	public Object getItem(int position) {
		return ((tasks == null || tasks.isEmpty() || position < 0 || position >= getCount()) ? (null) : (tasks.get(position)));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// 任务类型：1 今天，2 昨天，3 按月
	private int titleIdForType(int typeId) {
		// Type ids other than 1, 2 and 3 give 0, which means no header.
		int resId = 0;
		switch (typeId) {
		
		case 1:
			resId = R.id.task_item_today_title;
			break;
			
		case 2:
			resId = R.id.task_item_yesterday_title;
			break;
			
		case 3:
			resId = R.id.task_item_month_title;
			break;
		}
		
		return resId;
	}
	
	private boolean matchesDate(String lastDate, String currDate) {
		// An empty date on either side counts as a match, so no new month header starts. Otherwise
		// the dates are compared ignoring case.
		return (TextUtils.isEmpty(lastDate) || TextUtils.isEmpty(currDate)) ? (true) : (lastDate.equalsIgnoreCase(currDate));
	}
	
	/**
	 * Position 0 always gets the header for its type. Later positions get one only when the type
	 * changes from the previous task, or, for type 3, when date_show changes. Example: types 1, 1,
	 * 3 (March), 3 (March), 3 (April) give headers at positions 0, 2 and 4.
	 */
	private int getTitleIdForPosition(Tasks task, int position) {
		int titleId = 0;
		if (position == 0) {
			
			titleId = titleIdForType(task.getType_id());
		}
		else if (position < getCount()) {
			
			Tasks lastTask = (Tasks) getItem(position - 1);
			if (lastTask != null) {
				if (lastTask.getType_id() != task.getType_id()) {
					titleId = titleIdForType(task.getType_id());
				}
				else if (task.getType_id() == 3) {
					String lastDate = lastTask.getDate_show();
					String currDate = task.getDate_show();
					
					if (!matchesDate(lastDate, currDate)) {
						titleId = titleIdForType(task.getType_id());
					}
				}
			}
		}
		
		return titleId;
	}
	
	/**
	 * When true, buildTaskText shows only the task id instead of the status line.
	 */
	boolean showTaskId;
	
	private String buildTaskText(Tasks task) {
		String text = "";
		if (showTaskId) {
			text = task.getId() + "";
		}
		else {
			// The status name, hoped completion date and end-date label are joined with single
			// spaces.
			StringBuilder builder = new StringBuilder(task.getStatus_name());
			builder.append(' ').append(task.getDate_completed_hope()).append(' ').append(endDateLabel);
			text = builder.toString();
		}
		
		return text;
	}
	
	private boolean canUpload(Tasks task) {
		// Upload needs both the adapter flag and at least one answer paper on the task.
		return this.uploadEnabled && task.getAnswer_paper_total() > 0;
	}
	
	
	/**
	 * Linear search through subjects. An id that is not in the list gives an empty name.
	 */
	private String getSubjectName(int subjectId) {
		if (subjects != null && !subjects.isEmpty()) {
			for (BeanSubject.Subject subject : subjects) {
				if (subject.getId() == subjectId) {
					return subject.getName_show();
				}
			}
		}
		return "";
	}
	
	private int getSubjectColor(int subjectId) {
		if (subjects != null && !subjects.isEmpty()) {
			for (BeanSubject.Subject subject : subjects) {
				if (subject.getId() == subjectId) {
					// An unknown subject id, or a null or empty subjects list, falls back to
					// black.
					return AppUtils.parseColorOrDefault(subject.getCss_font_argb());
				}
			}
		}
		return Color.BLACK;
	}
	
	private String formatScore(double score) {
		// Adding 0.5 and truncating rounds half up for positive scores, and the result is then
		// clamped to 0 to 100. For example, 87.5 gives 88, 100.4 gives 100, and -3 becomes -2 and
		// is then clamped to 0.
		int scoreInt = (int) (0.5 + score);
		
		if (scoreInt < 0) {
			scoreInt = 0;
		}
		if (scoreInt > 100) {
			scoreInt = 100;
		}
		return String.valueOf(scoreInt);
	}
	
	private void bindTask(Tasks task, TaskHolder holder) {
		// Statuses 1 and 5 use the plain frame background. Every other status uses
		// framebackground_a.
		if (task.getStatus() != 1 && task.getStatus() != 5) {
			
			holder.contentLayout.setBackgroundResource(R.drawable.framebackground_a);
		}
		else {
			
			holder.contentLayout.setBackgroundResource(R.drawable.framebackground);
		}
		
		String subjectName = getSubjectName(task.getSubject_id());
		int subjectColor = getSubjectColor(task.getSubject_id());
		holder.subjectText.setText(subjectName);
		holder.subjectText.setTextColor(subjectColor);
		
		holder.mainText.setText(buildTaskText(task));
		holder.subText.setText(task.getName());
		holder.mainText.setTextColor(contentTextColor);
		
		// The badge is reset to transparent, empty and unclickable, with centered gravity, before
		// the switch. A recycled row may still carry another task's upload button or score.
		holder.imageText.setBackgroundResource(R.color.normal_transparent);
		holder.imageText.setText("");
		holder.imageText.setOnClickListener(null);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageText.getLayoutParams();
		params.gravity = Gravity.CENTER_VERTICAL;
		// Statuses 1 and 5 may add the upload button, 4 and 2 only set an icon, and 3 shows the
		// rounded score aligned to the top.
		switch (task.getStatus()) {
		case 1:
			
			// Only status 1 overrides the content text color set just above.
			holder.mainText.setTextColor(redColor);
			holder.mainText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_tobecompleted, 0, 0, 0);
			if (canUpload(task)) {
				holder.imageText.setBackgroundResource(R.drawable.task_upload);
				holder.imageText.setOnClickListener(clickListener);
			}
			break;
		case 5:
			
			holder.mainText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_continuetoanswer, 0, 0, 0);
			if (canUpload(task)) {
				holder.imageText.setBackgroundResource(R.drawable.task_upload);
				holder.imageText.setOnClickListener(clickListener);
			}
			break;
		case 4:
			
			holder.mainText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_notsubmitted, 0, 0, 0);
			break;
		case 2:
			
			holder.mainText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_correctin, 0, 0, 0);
			break;
		case 3:
			
			String score = formatScore(task.getScore_percent());
			holder.imageText.setBackgroundResource(R.drawable.arrow_score_student);
			holder.imageText.setText(score);
			
			params.gravity = Gravity.TOP;
			
			holder.mainText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_alreadycorrecting, 0, 0, 0);
			break;
		}
		// Applied after the switch so the top gravity chosen for status 3 takes effect.
		holder.imageText.setLayoutParams(params);
	}
	
	private String getWeekDayName(Time time) {
		// The weekDay value of the Time indexes weekDayNames directly.
		return weekDayNames.get(time.weekDay);
	}
	
	private String getMonthDayText(Time time) {
		return time.monthDay + "";
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (listener != null) {
				// Only imageText uses this listener, and only while it shows the upload badge.
				// getView sets its tag_index before any click can happen.
				int index = (Integer) v.getTag(R.id.tag_index);
				listener.onItemClick(v, index);
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View root = null;
		TaskHolder holder = null;
		if (convertView == null) {
			root = inflater.inflate(itemLayout, null);
			holder = new TaskHolder();
			holder.todayTitle = root.findViewById(R.id.task_item_today_title);
			holder.yesterdayTitle = root.findViewById(R.id.task_item_yesterday_title);
			holder.monthTitle = root.findViewById(R.id.task_item_month_title);
			holder.weekText = (TextView) root.findViewById(R.id.task_item_date_week);
			holder.dayText = (TextView) root.findViewById(R.id.task_item_date_day);
			holder.todayMainText = (TextView) root.findViewById(R.id.task_item_today_main_text);
			holder.todaySubText = (TextView) root.findViewById(R.id.task_item_today_sub_text);
			holder.yesterdayMainText = (TextView) root.findViewById(R.id.task_item_yesterday_main_text);
			holder.monthText = (TextView) root.findViewById(R.id.task_item_month_text);
			holder.contentLayout = root.findViewById(R.id.task_item_content_layout);
			
			holder.subjectText = (TextView) root.findViewById(R.id.task_item_subject);
			holder.subjectText.setTypeface(typeface);
			
			holder.mainText = (TextView) root.findViewById(R.id.task_item_content_main);
			holder.subText = (TextView) root.findViewById(R.id.task_item_content_sub);
			holder.imageText = (TextView) root.findViewById(R.id.task_item_content_image);
			holder.bottomExt = root.findViewById(R.id.task_item_btm_ext);
			root.setTag(holder);
		}
		else {
			
			root = convertView;
			holder = (TaskHolder) root.getTag();
		}
		// Rewritten on every bind so a click reports this row's position, not one from a recycled
		// row.
		holder.imageText.setTag(R.id.tag_index, position);
		
		Tasks task = (Tasks) getItem(position);
		if (task != null) {
			
			int titleId = getTitleIdForPosition(task, position);
			// All three headers are hidden first and at most one is shown again, so recycled rows
			// drop stale headers.
			holder.todayTitle.setVisibility(View.GONE);
			holder.yesterdayTitle.setVisibility(View.GONE);
			holder.monthTitle.setVisibility(View.GONE);
			switch (titleId) {
			case R.id.task_item_today_title:
				
				holder.todayMainText.setText(todayFunc.getText());
				holder.todaySubText.setText(todayFunc.getSubtitle());
				holder.todayTitle.setVisibility(View.VISIBLE);
				
				// 显示当前日期
				Time now = new Time("GMT+8");
				// The week name and day of month come from the current time in GMT+8, not from the
				// task's dates.
				now.setToNow();
				holder.weekText.setText(getWeekDayName(now));
				holder.dayText.setText(getMonthDayText(now));
				break;
				
			case R.id.task_item_yesterday_title:
				
				holder.yesterdayMainText.setText(yesterdayFunc.getText());
				holder.yesterdayTitle.setVisibility(View.VISIBLE);
				break;
				
			case R.id.task_item_month_title:
				
				// The month header shows the task's own date_show, the same value used to decide
				// where a new month group starts.
				holder.monthText.setText(task.getDate_show());
				holder.monthTitle.setVisibility(View.VISIBLE);
				break;
			}
			bindTask(task, holder);
			
			// The bottom extension view is visible only on the last row.
			holder.bottomExt.setVisibility(position >= getCount() - 1 ? View.VISIBLE : View.GONE);
		}
		return root;
	}
	
	/**
	 * Parses config.txt in FileUtils.configDir as JSON into BeanConfig. A missing file, empty text
	 * or failed parse all give false.
	 */
	private boolean readShowTaskIdConfig() {
		File configDir = new File(FileUtils.configDir);
		File configFile = new File(configDir, "config.txt");
		BeanConfig config = null;
		if (configFile != null && configFile.exists() && configFile.isFile()) {
			String text = FileUtils.readText(configFile);
			if (!TextUtils.isEmpty(text)) {
				try {
					config = new Gson().fromJson(text, BeanConfig.class);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				
				// 显示任务ID
				if (config != null) {
					return config.getShowTaskId();
				}
			}
		}
		
		return false;
	}

}
