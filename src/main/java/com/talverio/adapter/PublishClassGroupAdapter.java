/*
 * Shows a flat list of StudentItem rows that stand for both groups and students, with group rows
 * identified through SelectionListHelper.isRootParent on the row's parent id. Rows whose visible
 * flag is false hide their content. The caller expands and collapses a group by changing visible
 * and checked, then refreshing the list. A group row shows an open or closed icon taken from
 * checked, and a student row shows an avatar through the ImageLoader it was given. getView tags
 * selectLayout with the position, and clickListener passes it to GroupItemClickListener. The row's
 * type decides which separator line is drawn.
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
import com.talverio.bean.JsonPublishClassStudent;
import com.talverio.util.AppUtils;
import com.talverio.util.SelectionListHelper;
import com.talverio.widget.CircleNetworkImage;

import java.util.List;

public class PublishClassGroupAdapter extends BaseAdapter {
    private boolean selectable;
    private GroupItemClickListener callback;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Kept as the list passed in, so the caller's changes to its items show after a refresh.
     */
    private List<StudentItem> students;
    private int margin;
    private int itemHeight;

    public PublishClassGroupAdapter(Context context, ImageLoader imageLoader,
            List<StudentItem> students, GroupItemClickListener cb) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.students = students;
        this.callback = cb;
        // selectable is only set here and is always true, so getView always shows the item's own
        // selection.
        this.selectable = true;
        init(context);
    }

    /**
     * Reads the row height and margin dimensions once when the adapter is built.
     */
    private void init(Context context) {
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.teacher_unit_item_h);
        margin = context.getResources().getDimensionPixelSize(R.dimen.margin_xxlarge);
    }

	public interface GroupItemClickListener {
        public void onItemClick(View v, int pos);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                // The position comes from the tag getView sets on selectLayout, which is the only
                // view with this listener.
                callback.onItemClick(v, (Integer) v.getTag(R.id.tag_index));
            }
        }

    };

    public class GroupItemHolder {
        View mainLayout, selectLayout;
        TextView titleView;
        ImageView iconView;
        CircleNetworkImage avatarView;
        ImageView dashedLine;
        ImageView separatorLine;
        ImageView selectIcon;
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

    /**
     * Asks SelectionListHelper whether the parent id is a root parent. Group rows return true
     * and student rows false.
     */
    public boolean isGroupRow(int parentId) {
        return SelectionListHelper.isRootParent(parentId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GroupItemHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.publish_class_group_item, null);
            holder = new GroupItemHolder();

            holder.mainLayout = convertView.findViewById(R.id.unit_main_layout);
            holder.selectLayout = convertView.findViewById(R.id.unit_select_layout);
            holder.iconView = (ImageView) convertView.findViewById(R.id.unit_imageview);
            holder.avatarView = (CircleNetworkImage) convertView.findViewById(R.id.unit_avatar_imageview);
            holder.titleView = (TextView) convertView.findViewById(R.id.unit_textview);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.unit_selectview);
            holder.separatorLine = (ImageView) convertView.findViewById(R.id.unit_sepline);
            holder.dashedLine = (ImageView) convertView.findViewById(R.id.unit_dashline);
            holder.avatarView.setBorderColor(Color.TRANSPARENT);
            holder.avatarView.setDefaultImageResId(R.drawable.headportrait);
            holder.selectLayout.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (GroupItemHolder) convertView.getTag();
        }

        // The list holds StudentItem objects, so the cast matches what the constructor takes.
        StudentItem item = (StudentItem) getItem(position);
        if (item != null) {
            // The tag is set even for hidden rows, so each recycled row always holds its current
            // position.
            holder.selectLayout.setTag(R.id.tag_index, position);
            if (item.isVisible()) {
                holder.titleView.setText(item.getName());
                boolean isGroup = isGroupRow(item.getParentId());
                holder.mainLayout.setVisibility(View.VISIBLE);
                holder.dashedLine.setVisibility(View.GONE);
                holder.separatorLine.setVisibility(View.GONE);
                if (isGroup) {// 层次项
                    // checked gives a group row its expanded or collapsed icon.
                    holder.iconView.setImageResource(item.isChecked() ? R.drawable.bz_xl_click
                            : R.drawable.bz_xl_normal);
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.avatarView.setVisibility(View.GONE);
                } else {// 学生项
                    // INVISIBLE keeps the icon's space, so student names line up with group names.
                    holder.iconView.setVisibility(View.INVISIBLE);
                    holder.avatarView.setVisibility(View.VISIBLE);
                    // Only values that pass AppUtils.isHttpUrl reach the loader. Any other value
                    // is replaced by the fixed string below, so the raw value is never requested.
                    if (AppUtils.isHttpUrl(item.getAvatar())) {
                        holder.avatarView.setImageUrl(item.getAvatar(), imageLoader);
                    } else {
                        holder.avatarView.setImageUrl("http://", imageLoader);
                    }
                }

                holder.selectIcon.setSelected(selectable ? item.getIs_selected() : false);

                // Types 1 and 2 draw no line. Type 3 and any other value, including the default 0,
                // draw a solid separator under a group row and a dashed line under a student row.
                // For example, a student row of type 0 gets the dashed line.
                switch (item.getType()) {
                case 1:
                    holder.separatorLine.setVisibility(View.GONE);
                    holder.dashedLine.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.separatorLine.setVisibility(View.GONE);
                    holder.dashedLine.setVisibility(View.GONE);
                    break;
                case 3:
                    if (isGroup) {
                        holder.separatorLine.setVisibility(View.VISIBLE);
                        holder.dashedLine.setVisibility(View.GONE);
                    } else {
                        holder.dashedLine.setVisibility(View.VISIBLE);
                        holder.separatorLine.setVisibility(View.GONE);
                    }
                    break;
                default:
                    if (isGroup) {
                        holder.separatorLine.setVisibility(View.VISIBLE);
                        holder.dashedLine.setVisibility(View.GONE);
                    } else {
                        holder.dashedLine.setVisibility(View.VISIBLE);
                        holder.separatorLine.setVisibility(View.GONE);
                    }
                    break;
                }
            } else {
                // The row stays in the adapter. Only its main layout and both lines are hidden,
                // and the select layout is left as it was.
                holder.mainLayout.setVisibility(View.GONE);
                holder.dashedLine.setVisibility(View.GONE);
                holder.separatorLine.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * A list row built on the JSON student bean. It adds the parent team id (-1 for a team row), expanded state, visibility
     * and a line type. All of these default to 0 or false, so a new item starts hidden.
     */
    public static class StudentItem extends JsonPublishClassStudent.Students {
        /**
         * Like the next three fields, this is set only through its setter and starts at 0 or
         * false.
         */
        private int parentId;
        private boolean checked;
        private boolean visible;
        private int type;

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public int getParentId() {
            return parentId;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Only the inherited fields are set. The caller must also call setParentId, setType and
         * setVisible before the row is placed and shown.
         */
        public StudentItem(int id, String name, String avatar, boolean is_selected) {
            this.setId(id);
            this.setName(name);
            this.setAvatar(avatar);
            this.setIs_selected(is_selected);
        }
    }

}
