/*
 * Lists a teacher's classes. Each row shows the class name, number of papers, average score, up to
 * two task summaries and an all-tasks entry. getView reuses a TeacherClassViewHolder, writes the
 * row position into the tag_index tag of every clickable part, and passes each present task to
 * bindTask, which sets its progress ring, texts and action button. One shared click listener
 * forwards the clicked view and position to the ItemClickListener installed by
 * setOnItemClickListener. Taps are ignored until that setter is called.
 */
package com.talverio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.bean.BeanTeacherClasses;
import com.talverio.bean.BeanTeacherTask;
import com.talverio.widget.RoundProgressBar;

import java.util.ArrayList;

public class TeacherClassAdapter extends BaseAdapter {
    /**
     * May be null; getCount and getItem both check for that.
     */
    private ArrayList<BeanTeacherClasses.TeacherClass> classes;
    private Context context;
    private LayoutInflater inflater;
    private ItemClickListener listener;
    /**
     * Ring colors: fullColor when every account has submitted; otherwise roundColor for the circle
     * and progressColor for the progress and text.
     */
    private int fullColor;
    private int progressColor;
    private int roundColor;
    private int whiteColor;
    private int blueColor;
    public class TeacherClassViewHolder {
        TextView detailView;
        TextView classNameView;
        TextView arrangementTimesView;
        TextView avgScoreView;
        View taskLayout1;
        RoundProgressBar progressBar1;
        TextView taskMain1;
        TextView taskTime1;
        TextView taskStatus1;
        TextView taskBtn1;
        View taskLayout2;
        RoundProgressBar progressBar2;
        TextView taskMain2;
        TextView taskTime2;
        TextView taskStatus2;
        TextView taskBtn2;
        View allTasksLayout;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(listener != null) {
                listener.onItemClick(v, (Integer)v.getTag(R.id.tag_index));
            }
        }
    };
    
    public TeacherClassAdapter(Context context, ArrayList<BeanTeacherClasses.TeacherClass> classes) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.classes = classes;
        loadResources(context);
    }

    private void loadResources(Context context) {
        fullColor = context.getResources().getColor(R.color.teacher_class_round_full_color);
        progressColor = context.getResources().getColor(R.color.teacher_class_round_progress_color);
        roundColor = context.getResources().getColor(R.color.teacher_class_round_color);
        whiteColor = Color.WHITE;
        blueColor = context.getResources().getColor(R.color.teacher_blue_btn_bg);
    }
    
    /**
     * Can be called at any time. The click listener reads this field on each tap, so a replacement
     * takes effect without rebuilding rows.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return (classes != null && !classes.isEmpty()) ? classes.size() : 0;
    }

    /**
     * Returns null instead of throwing for a null or empty list or an out-of-range position, and
     * getView then skips binding.
     */
    @Override
    public Object getItem(int position) {
        if(classes != null && !classes.isEmpty() && position >= 0 && position < getCount()) {
            return classes.get(position);
        }
        return null;
    }

    /**
     * Binds one task into the given task slot and makes the slot visible. The caller hides both
     * slots beforehand, so a slot stays hidden when no task is bound to it.
     */
    private void bindTask(BeanTeacherTask task, View layout, RoundProgressBar progressBar, TextView main, TextView time, TextView status, TextView btn) {
        int taskTotal = task.getAccounts_num();
        int taskComplete = task.getSubmitted_num();
        // Submissions are capped at the account count so the ring never exceeds its max: with 30
        // accounts and 32 submitted, progress becomes 30 of 30 and the full color is used. With 0
        // accounts and 0 submitted, the ring also takes the full color.
        if(taskComplete > taskTotal) {
            taskComplete = taskTotal;
        }
        if(taskTotal == taskComplete) {
            progressBar.setCircleColor(fullColor);
            progressBar.setCircleProgressColor(fullColor);
            progressBar.setTextColor(fullColor);
        } else {
            progressBar.setCircleColor(roundColor);
            progressBar.setCircleProgressColor(progressColor);
            progressBar.setTextColor(progressColor);
        }
        progressBar.setMax(taskTotal);
        progressBar.setProgress(taskComplete);
        main.setText(task.getName());
        time.setText(task.getDate_completed_hope_text());
        status.setText(task.getStatus_name());
        layout.setVisibility(View.VISIBLE);
        // The button starts hidden on every bind, so a recycled row does not keep a button that
        // the new task's status does not call for.
        btn.setVisibility(View.GONE);
        switch (task.getStatus()) {
        case 1:
        case 5:
        case 6:
            if(task.getCancel_able()) {
                btn.setBackgroundResource(R.drawable.blue_button_stroke_bg);
                btn.setTextColor(blueColor);
                btn.setText(R.string.teacher_class_task_btn_todo);
                btn.setVisibility(View.VISIBLE);
            }
            break;
        case 2:
            btn.setBackgroundResource(R.drawable.blue_button_bg);
            btn.setTextColor(whiteColor);
            btn.setText(R.string.teacher_class_task_btn_correcting);
            btn.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeacherClassViewHolder viewHolder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.teacher_classes_item, null);
            viewHolder = new TeacherClassViewHolder();
            viewHolder.classNameView = (TextView)convertView.findViewById(R.id.teacher_class_name);
            viewHolder.detailView = (TextView)convertView.findViewById(R.id.teacher_class_detail);
            viewHolder.arrangementTimesView = (TextView)convertView.findViewById(R.id.teacher_class_info_arrangement_times);
            viewHolder.avgScoreView = (TextView)convertView.findViewById(R.id.teacher_class_info_avg_score);
            viewHolder.taskLayout1 = convertView.findViewById(R.id.teacher_class_task_layout1);
            viewHolder.progressBar1 = (RoundProgressBar) convertView.findViewById(R.id.teacher_class_progressbar1);
            viewHolder.taskMain1 = (TextView)convertView.findViewById(R.id.teacher_class_task_main1);
            viewHolder.taskTime1 = (TextView)convertView.findViewById(R.id.teacher_class_task_time1);
            viewHolder.taskStatus1 = (TextView)convertView.findViewById(R.id.teacher_class_task_status1);
            viewHolder.taskBtn1 = (TextView)convertView.findViewById(R.id.teacher_class_task_btn1);
            viewHolder.taskLayout2 = convertView.findViewById(R.id.teacher_class_task_layout2);
            viewHolder.progressBar2 = (RoundProgressBar) convertView.findViewById(R.id.teacher_class_progressbar2);
            viewHolder.taskMain2 = (TextView)convertView.findViewById(R.id.teacher_class_task_main2);
            viewHolder.taskTime2 = (TextView)convertView.findViewById(R.id.teacher_class_task_time2);
            viewHolder.taskStatus2 = (TextView)convertView.findViewById(R.id.teacher_class_task_status2);
            viewHolder.taskBtn2 = (TextView)convertView.findViewById(R.id.teacher_class_task_btn2);
            viewHolder.allTasksLayout = convertView.findViewById(R.id.teacher_class_task_all_layout);
            // Click listeners are attached once at inflation to the detail view, the all-tasks
            // entry, both task slots and both task buttons. They all share clickListener, so the
            // receiver tells them apart by the view it is given.
            viewHolder.detailView.setOnClickListener(clickListener);
            viewHolder.detailView.setVisibility(View.VISIBLE);
            viewHolder.allTasksLayout.setOnClickListener(clickListener);
            viewHolder.taskLayout1.setOnClickListener(clickListener);
            viewHolder.taskLayout2.setOnClickListener(clickListener);
            viewHolder.taskBtn1.setOnClickListener(clickListener);
            viewHolder.taskBtn2.setOnClickListener(clickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TeacherClassViewHolder)convertView.getTag();
        }
        // Positions are rewritten on each bind, because a recycled row's views carry the tag of
        // their earlier position.
        viewHolder.detailView.setTag(R.id.tag_index, position);
        viewHolder.allTasksLayout.setTag(R.id.tag_index, position);
        viewHolder.taskLayout1.setTag(R.id.tag_index, position);
        viewHolder.taskLayout2.setTag(R.id.tag_index, position);
        viewHolder.taskBtn1.setTag(R.id.tag_index, position);
        viewHolder.taskBtn2.setTag(R.id.tag_index, position);
        BeanTeacherClasses.TeacherClass data = (BeanTeacherClasses.TeacherClass)getItem(position);
        if(data != null) {
            // A null task list counts as zero tasks. With 2 listed tasks and a paper total of 5,
            // the all-tasks entry is visible; with 2 tasks and a total of 2, it is hidden.
            int taskNum = data.getTeacherTask() == null ? 0 : data.getTeacherTask().size();
            // The "all tasks" entry is only shown when not every paper is listed here
            viewHolder.allTasksLayout.setVisibility(
                    (taskNum >= data.getPaper_total()) ? View.GONE : View.VISIBLE);
            viewHolder.classNameView.setText(data.getClass_name());
            viewHolder.arrangementTimesView.setText(""+data.getPaper_total());
            viewHolder.avgScoreView.setText(""+data.getAvg_score());
            // Both task slots are hidden first. bindTask then shows a slot only for a non-null
            // task, and at most the first two tasks of the list are bound.
            viewHolder.taskLayout1.setVisibility(View.GONE);
            viewHolder.taskLayout2.setVisibility(View.GONE);
            if(taskNum >= 1) {
                BeanTeacherTask task = data.getTeacherTask().get(0);
                if(task != null) {
                    bindTask(task, viewHolder.taskLayout1, viewHolder.progressBar1, viewHolder.taskMain1, viewHolder.taskTime1, viewHolder.taskStatus1, viewHolder.taskBtn1);
                }
                if(taskNum > 1) {
                    task = data.getTeacherTask().get(1);
                    if(task != null) {
                        bindTask(task, viewHolder.taskLayout2, viewHolder.progressBar2, viewHolder.taskMain2, viewHolder.taskTime2, viewHolder.taskStatus2, viewHolder.taskBtn2);
                    }
                }
            }
        }
        return convertView;
    }

}
