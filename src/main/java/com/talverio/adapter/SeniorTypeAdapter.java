/*
 * Renders a list of selectable name entries from JsonTeacherFilter items, one TextView per row.
 * Each bind writes the row position into the name view's tag_index tag. A single shared click
 * listener reads that tag back and forwards the view and position to the ItemClickListener passed
 * to the constructor.
 */
package com.talverio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.bean.JsonTeacherFilter;

import java.util.List;

public class SeniorTypeAdapter extends BaseAdapter {
    public class SeniorTypeViewHolder {
        TextView nameView;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private ItemClickListener listener;
    private Context context;
    private LayoutInflater inflater;
    private List<JsonTeacherFilter.Items> items;
    /**
     * The position is read from the view tag because rows are recycled. Taps are ignored when no
     * listener was given.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(listener != null) {
                listener.onItemClick(v, (Integer)v.getTag(R.id.tag_index));
            }
        }
    };

    public SeniorTypeAdapter(Context context, ItemClickListener listener, List<JsonTeacherFilter.Items> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.items = items;
        loadResources(context);
    }

    private void loadResources(Context context) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SeniorTypeViewHolder viewHolder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.senior_type_item, null);
            viewHolder = new SeniorTypeViewHolder();
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.senior_type_text_name);
            viewHolder.nameView.setOnClickListener(clickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SeniorTypeViewHolder)convertView.getTag();
        }
        // Rewritten on every bind, so a reused row reports its current position.
        viewHolder.nameView.setTag(R.id.tag_index, position);
        JsonTeacherFilter.Items data = (JsonTeacherFilter.Items) getItem(position);
        if(data != null) {
            viewHolder.nameView.setText(data.getName());
            // An item that is already selected is shown disabled, and a disabled view does not
            // deliver clicks. Only unselected entries can therefore reach the listener.
            viewHolder.nameView.setEnabled(!data.getSelected());
        }
        return convertView;
    }
}
