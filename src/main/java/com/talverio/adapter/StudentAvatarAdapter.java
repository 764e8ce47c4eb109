/*
 * Draws a row of student avatars with names, marks each student's correction state, and enlarges
 * the selected student. The two avatar sizes are read from dimension resources once in the
 * constructor, and getView applies one of them to each row's layout params. Rows reuse their
 * StudentAvatarViewHolder, so every bind sets the avatar URL, name, mask visibility and size in
 * both branches. Nothing from a previous student is left behind.
 */
package com.talverio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.pep.evaluation.R;
import com.talverio.bean.Students;
import com.talverio.util.AppUtils;
import com.talverio.widget.CircleNetworkImage;

import java.util.List;

public class StudentAvatarAdapter extends BaseAdapter {
    public class StudentAvatarViewHolder {
        CircleNetworkImage avatarView;
        ImageView maskView;
        TextView nameView;
    }

    private Context context;
    private LayoutInflater inflater;
    private List<Students> students;
    private ImageLoader imageLoader;
    /**
     * Pixel size for the selected student; avatarSize is used for every other student.
     */
    private int selectedAvatarSize;
    private int avatarSize;
    public StudentAvatarAdapter(Context context, ImageLoader imageLoader, List<Students> students) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.students = students;
        loadDimensions(context);
    }

    private void loadDimensions(Context context) {
        selectedAvatarSize = context.getResources().getDimensionPixelSize(R.dimen.teacher_correct_ques_avater_sel_w_h);
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.teacher_correct_ques_avater_w_h);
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
        StudentAvatarViewHolder viewHolder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.teacher_student_avater_item, null);
            viewHolder = new StudentAvatarViewHolder();
            viewHolder.avatarView = (CircleNetworkImage)convertView.findViewById(R.id.teacher_correct_ques_student_avatar);
            viewHolder.maskView = (ImageView) convertView.findViewById(R.id.teacher_correct_ques_student_mask);
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.teacher_correct_ques_student_textview);
            // The border color and default image are set only once per inflated row, because they
            // are the same for every student.
            viewHolder.avatarView.setBorderColor(Color.TRANSPARENT);
            viewHolder.avatarView.setDefaultImageResId(R.drawable.headportrait);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StudentAvatarViewHolder)convertView.getTag();
        }
        Students data = (Students) getItem(position);
        if(data != null) {
            if(AppUtils.isHttpUrl(data.getStudent_avatar())) {
                viewHolder.avatarView.setImageUrl(data.getStudent_avatar(), imageLoader);
            } else {
                viewHolder.avatarView.setImageUrl("http://", imageLoader);
            }
            viewHolder.nameView.setText(data.getStudent_name());
            // Correction status 3 shows the pg_hp_s mask. Other statuses hide the mask unless the
            // selection branch below shows it again.
            if(data.getCorrect_status() == 3) {
                viewHolder.maskView.setImageResource(R.drawable.pg_hp_s);
                viewHolder.maskView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.maskView.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.avatarView.getLayoutParams();
            // Selection is checked after the status, so for a selected student with status 3 the
            // pg_hp_b mask replaces pg_hp_s. The layout params object is changed in place and then
            // set back, so the view picks up the new size.
            if(data.getIs_selected()) {
                params.width = selectedAvatarSize;
                params.height = selectedAvatarSize;
                viewHolder.maskView.setImageResource(R.drawable.pg_hp_b);
                viewHolder.maskView.setVisibility(View.VISIBLE);
            } else {
                params.width = avatarSize;
                params.height = avatarSize;
            }
            viewHolder.avatarView.setLayoutParams(params);
        }
        return convertView;
    }
}
