/*
 * Lists a teacher's tasks grouped into date sections. Each row shows a round progress bar of
 * submitted against total accounts, the task texts, and an action button whose look depends on the
 * task status. getView reuses rows through a TaskViewHolder tag and stores the position under
 * tag_index on the header view and the button. The shared itemClickHandler then reports that
 * position to the listener set by setOnItemClickListener. After bindTask fills the row, getView
 * compares the task's date_show with the tasks before and after it to decide whether the date
 * header and the bottom view are shown. Colors are resolved once in the constructor.
 */
package com.talverio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.bean.BeanTeacherTask;
import com.talverio.widget.RoundProgressBar;

import java.util.List;

public class TeacherTaskAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<BeanTeacherTask> tasks;
	private int fullColor;
	private int progressColor;
	private int bgColor;
	private int whiteColor;
	private int blueBtnColor;
	/**
	 * Stays null until setOnItemClickListener is called; until then, clicks are ignored.
	 */
	private TaskItemClickListener listener;
	
	public interface TaskItemClickListener{
		
		public void onItemClick(View view, int index);
		
	}
	
	public TeacherTaskAdapter(Context context, List<BeanTeacherTask> tasks){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.tasks = tasks;
		
		loadColors(context);
		
	}
	
	private void loadColors(Context context){
		// Reads through this.context rather than the parameter, so the constructor must assign
		// context before calling loadColors.
		fullColor = this.context.getResources().getColor(R.color.teacher_class_round_full_color);
		progressColor = this.context.getResources().getColor(R.color.teacher_class_round_progress_color);
		bgColor = this.context.getResources().getColor(R.color.teacher_class_round_color);
		whiteColor = Color.WHITE;
		blueBtnColor = this.context.getResources().getColor(R.color.teacher_blue_btn_bg);
	}
	
	private OnClickListener itemClickHandler = new OnClickListener(){

		@Override
		public void onClick(View view) {
			if(listener != null){
				Integer index = (Integer)view.getTag(R.id.tag_index);
				listener.onItemClick(view, index);
			}
		}
		
	};

	public void setOnItemClickListener(TaskItemClickListener l){
		this.listener = l;
	}
	
	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, so the adapter can be built with a null list.
		if(tasks != null && !tasks.isEmpty()){
			return tasks.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing, and getView skips bindTask when
		// this happens.
		if(tasks != null && !tasks.isEmpty() && position >= 0 && position < getCount()){
			return tasks.get(position);
		}else{
			return null;
		}
	}
	
	private void bindTask(BeanTeacherTask task, RoundProgressBar progressBar, TextView mainView, TextView timeView, TextView statusView, TextView btnView){
		int maxValue = task.getAccounts_num();
		int curvalue = task.getSubmitted_num();
		// Submissions are capped at the account count. For example, 12 submitted out of 10
		// accounts becomes 10 of 10, which then takes the full color.
		if(curvalue > maxValue){
			curvalue = maxValue;
		}
		
		// Equal values, including 0 of 0, use the full color for the circle, the arc and the text;
		// otherwise the background and progress colors are used.
		if(maxValue == curvalue){
			progressBar.setCircleColor(fullColor);
			progressBar.setCircleProgressColor(fullColor);
			progressBar.setTextColor(fullColor);
			
		}else{
			progressBar.setCircleColor(bgColor);
			progressBar.setCircleProgressColor(progressColor);
			progressBar.setTextColor(progressColor);
		}
		
		progressBar.setMax(maxValue);
		progressBar.setProgress(curvalue);
		
		mainView.setText(task.getName());
		timeView.setText(task.getDate_completed_hope_text());
		statusView.setText(task.getStatus_name());
		
		int status = task.getStatus();
		// The button is hidden first so that a recycled row does not keep a button from its
		// earlier task. Statuses 1, 5 and 6 show the outlined button only when the task can be
		// cancelled, status 2 shows the filled button, and any other status leaves it hidden.
		btnView.setVisibility(View.GONE);
		
		switch(status){
		case 1:
		case 5:
		case 6:
			if(task.getCancel_able() == true){
				btnView.setBackgroundResource(R.drawable.blue_button_stroke_bg);
				btnView.setTextColor(blueBtnColor);
				btnView.setText(R.string.teacher_class_task_btn_todo);
				btnView.setVisibility(View.VISIBLE);
			}
			break;
			
		case 2:
			btnView.setBackgroundResource(R.drawable.blue_button_bg);
			btnView.setTextColor(whiteColor);
			btnView.setText(R.string.teacher_class_task_btn_correcting);
			btnView.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class TaskViewHolder{
		View topView;
		View topLineView;
		TextView topText;
		View btmView;
		
		TextView statusView;
		RoundProgressBar progressBar;
		TextView mainView;
		TextView timeView;
		TextView btnView;
	}
	
	/**
	 * An empty first date never matches, so a task whose neighbour has an empty date_show always
	 * starts or ends its own group.
	 */
	private boolean isSameDate(String d1, String d2){
		if(TextUtils.isEmpty(d1) == true){
			return false;
		}
		
		return d1.equals(d2);
	}
	
	private boolean isFirstOfDate(BeanTeacherTask task, int position){
		// The first row always opens a date section.
		if(position == 0){
			return true;
		}
		
		BeanTeacherTask preTask = (BeanTeacherTask)getItem(position - 1);
		return !isSameDate(preTask.getDate_show(), task.getDate_show());
	}
	
	private boolean isLastOfDate(BeanTeacherTask task, int position){
		// The last row always closes a date section.
		if(position == getCount() - 1){
			return true;
		}
		
		BeanTeacherTask nextTask = (BeanTeacherTask)getItem(position + 1);
		return !isSameDate(nextTask.getDate_show(), task.getDate_show());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskViewHolder holder = null;
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.teacher_task_item, null);
			holder = new TaskViewHolder();
			holder.topView = convertView.findViewById(R.id.teacher_class_top_view);
			holder.topLineView = convertView.findViewById(R.id.teacher_class_top_line);
			holder.topText = (TextView)convertView.findViewById(R.id.teacher_class_top_text);
			holder.btmView = convertView.findViewById(R.id.teacher_class_btm_view);
			
			holder.progressBar = (RoundProgressBar)convertView.findViewById(R.id.teacher_class_progressbar1);
			holder.mainView = (TextView)convertView.findViewById(R.id.teacher_class_task_main1);
			holder.timeView = (TextView)convertView.findViewById(R.id.teacher_class_task_time1);
			holder.statusView = (TextView)convertView.findViewById(R.id.teacher_class_task_status1);
			holder.btnView = (TextView)convertView.findViewById(R.id.teacher_class_task_btn1);
			
			holder.topView.setOnClickListener(itemClickHandler);
			holder.btnView.setOnClickListener(itemClickHandler);
			
			convertView.setTag(holder);
		}else{
			holder = (TaskViewHolder)convertView.getTag();
		}
		
		// The tags are rewritten on every bind because a recycled row still carries the position
		// of the item it showed before.
		holder.topView.setTag(R.id.tag_index, position);
		holder.btnView.setTag(R.id.tag_index, position);
		
		BeanTeacherTask task = (BeanTeacherTask)getItem(position);
		if(task != null){
			bindTask(task, holder.progressBar, holder.mainView, holder.timeView, holder.statusView, holder.btnView);
		}
		
		// tasks are grouped by date: the header shows on the first item of a date, the bottom view on the last
		if(isFirstOfDate(task, position) == true){
			holder.topView.setVisibility(View.VISIBLE);
			// When the header is shown, the top line is hidden; later rows of the same date show
			// the line instead.
			holder.topLineView.setVisibility(View.GONE);
			holder.topText.setText(task.getDate_show());
			
			// A date with a single task shows both its header and its bottom view on the same row.
			if(isLastOfDate(task, position) == true){
				holder.btmView.setVisibility(View.VISIBLE);
			}else{
				holder.btmView.setVisibility(View.GONE);
			}
			
		}else{
			holder.topView.setVisibility(View.GONE);
			holder.topLineView.setVisibility(View.VISIBLE);
			if(isLastOfDate(task, position) == true){
				holder.btmView.setVisibility(View.VISIBLE);
			}else{
				holder.btmView.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

}
