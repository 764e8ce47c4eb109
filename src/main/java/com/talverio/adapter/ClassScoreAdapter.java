/*
 * Binds student score records to rows that show a number, a name, an avatar, a score bar and the
 * formatted score. Each row is inflated once, and its child views are cached in a ScoreViewHolder
 * stored as the row's tag, so a recycled row skips the lookups. The list is held as passed in, not
 * copied, so the caller's changes to it are what getCount and getItem read.
 */
package com.talverio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.pep.evaluation.R;
import com.talverio.bean.JsonStudentScore;
import com.talverio.util.AppUtils;
import com.talverio.util.PaperFormatUtils;
import com.talverio.widget.CircleNetworkImage;

import java.util.List;

public class ClassScoreAdapter extends BaseAdapter {
    private List<JsonStudentScore.StudentInfo> students;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    //colors
    private int unsubmittedColor;


    /**
     * The inflater and the colour are resolved once here and reused for every row.
     */
    public ClassScoreAdapter(Context context, ImageLoader imageLoader, List<JsonStudentScore.StudentInfo> students) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.students = students;
        initColors(context);
    }

    private void initColors(Context context) {
        unsubmittedColor = context.getResources().getColor(R.color.class_student_unsubmit_color);
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScoreViewHolder holder = null;
        if(convertView == null){
            // The row is inflated without a parent, and the list attaches the view that getView
            // returns.
            convertView = inflater.inflate(R.layout.class_student_score_item, null);
            holder = new ScoreViewHolder();
            holder.number = (TextView)convertView.findViewById(R.id.class_student_score_no);
            holder.name = (TextView)convertView.findViewById(R.id.class_student_score_name);
            holder.avatar = (CircleNetworkImage)convertView.findViewById(R.id.class_student_score_avatar);
            holder.progress = (ProgressBar)convertView.findViewById(R.id.class_student_score_progressbar);
            holder.score = (TextView)convertView.findViewById(R.id.class_student_score_score);

            // The avatar border and its default image are the same for every row, so they are set
            // only when the row is created, and they stay in place through recycling.
            holder.avatar.setBorderColor(Color.TRANSPARENT);
            holder.avatar.setDefaultImageResId(R.drawable.headportrait);
            convertView.setTag(holder);
        }else{
            holder = (ScoreViewHolder)convertView.getTag();
        }

        JsonStudentScore.StudentInfo student = (JsonStudentScore.StudentInfo) getItem(position);
        if(student != null){
            // The number shown is the position plus four: position 0 shows "4" and position 6
            // shows "10".
            holder.number.setText(String.valueOf(position + 4));
            holder.name.setText(student.getStudent_name());
            // Every bind calls setImageUrl, so a recycled row always replaces the avatar URL of
            // the student it showed before.
            if(AppUtils.isHttpUrl(student.getStudent_avatar())){
                holder.avatar.setImageUrl(student.getStudent_avatar(), imageLoader);
            }else{
                holder.avatar.setImageUrl("http://", imageLoader);
            }
            // The bar runs from 0 to 100, and the score is cast to int, so any fraction is dropped
            // from the bar while the text beside it uses the formatted value.
            holder.progress.setMax(100);
            holder.progress.setProgress((int)student.getScore());
            holder.score.setText(PaperFormatUtils.formatScore(student.getScore()));
        }

        return convertView;
    }

    /**
     * Holds the five child views that are looked up once per inflated row.
     */
    public class ScoreViewHolder{
        TextView number;
        TextView name;
        CircleNetworkImage avatar;
        ProgressBar progress;
        TextView score;
    }
}
