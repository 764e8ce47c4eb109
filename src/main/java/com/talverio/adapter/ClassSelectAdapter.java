/*
 * Shows the classes a teacher can pick, with one row for each JsonPublishClassStudent.Classes
 * item, and reports taps on a row's select view to ClassItemClickListener. getView stores the
 * position under R.id.tag_index on the select view, and clickListener reads it back. The select
 * view's state mirrors the item's is_selected flag, and the label appears only on the first row.
 */
package com.talverio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.bean.JsonPublishClassStudent;

import java.util.List;

public class ClassSelectAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<JsonPublishClassStudent.Classes> classes;
    private ClassItemClickListener callback;

    public ClassSelectAdapter(Context context, List<JsonPublishClassStudent.Classes> classes, ClassItemClickListener cb) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.classes = classes;
        callback = cb;
        init(context);
    }

    public interface ClassItemClickListener {
        public void onItemClick(View v, int pos);
    }

    /**
     * The tag read here is set in getView on each bind, so the reported position matches the row
     * now showing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onItemClick(v, (Integer) v.getTag(R.id.tag_index));
            }
        }

    };

    public class ClassItemHolder {
        TextView labelView;
        TextView nameView;
        View selectView;
    }

    private void init(Context context) {
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassItemHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.teacher_publish_class_item, null);
            holder = new ClassItemHolder();
            holder.labelView = (TextView) convertView.findViewById(R.id.publish_class_item_label);
            holder.nameView = (TextView) convertView.findViewById(R.id.publish_class_item_name);
            holder.selectView = convertView.findViewById(R.id.publish_class_item_select);
            // Only the select view is clickable in this row, not the row as a whole.
            holder.selectView.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (ClassItemHolder) convertView.getTag();
        }

        JsonPublishClassStudent.Classes item = (JsonPublishClassStudent.Classes) getItem(position);
        if (item != null) {
            holder.selectView.setTag(R.id.tag_index, position);
            // INVISIBLE rather than GONE keeps the label's space, so names stay aligned under the
            // label on row 0.
            holder.labelView.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
            holder.nameView.setText(item.getName());
            // The state comes from the item on every bind, so the caller changes is_selected and
            // then refreshes the list.
            holder.selectView.setSelected(item.getIs_selected());
        }
        return convertView;
    }

}
