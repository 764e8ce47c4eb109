/*
 * Binds students to cells that show an avatar, a mask overlay and a name, and marks who has not
 * submitted. A submitted student gets a transparent avatar border and a hidden mask; any other
 * student gets a border in the unsubmitted colour and a visible mask. The child views are cached
 * in a StudentViewHolder stored as the cell's tag, so a recycled cell skips the lookups.
 */
package com.talverio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.pep.evaluation.R;
import com.talverio.bean.Students;
import com.talverio.util.AppUtils;
import com.talverio.widget.CircleNetworkImage;

import java.util.List;

public class StudentAdapter extends BaseAdapter {

    private List<Students> students;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    //colors
    private int unsubmittedColor;


    public StudentAdapter(Context context, ImageLoader imageLoader, List<Students> students) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.students = students;
        initColors(context);
    }

    private void initColors(Context context) {
        // The colour is read from resources once and reused for every unsubmitted cell.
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
        StudentViewHolder holder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.class_student_item, null);
            holder = new StudentViewHolder();
            holder.avatar = (CircleNetworkImage)convertView.findViewById(R.id.teacher_correct_ques_student_avatar);
            holder.mask = (ImageView)convertView.findViewById(R.id.teacher_correct_ques_student_mask);
            holder.name = (TextView)convertView.findViewById(R.id.teacher_correct_ques_student_textview);
            // This border is only the starting value, and the submission check below sets the
            // border again on every bind.
            holder.avatar.setBorderColor(Color.TRANSPARENT);
            holder.avatar.setDefaultImageResId(R.drawable.headportrait);
            convertView.setTag(holder);
        }else{
            holder = (StudentViewHolder)convertView.getTag();
        }

        Students student = (Students) getItem(position);
        if(student != null){
            holder.name.setText(student.getStudent_name());
            // Both branches set the border and the mask, because a recycled cell still carries
            // whatever the previous student left on it.
            if (student.getIs_submitted()){
                holder.avatar.setBorderColor(Color.TRANSPARENT);
                holder.mask.setVisibility(View.GONE);
            }else{
                holder.avatar.setBorderColor(unsubmittedColor);
                holder.mask.setVisibility(View.VISIBLE);
            }

            // Every bind calls setImageUrl, so a recycled cell never keeps the avatar URL of the
            // student it showed before.
            if(AppUtils.isHttpUrl(student.getStudent_avatar())){
                holder.avatar.setImageUrl(student.getStudent_avatar(), imageLoader);
            }else{
                holder.avatar.setImageUrl("http://", imageLoader);
            }
        }

        return convertView;
    }

    public class StudentViewHolder{
        CircleNetworkImage avatar;
        ImageView mask;
        TextView name;
    }
}
