/*
 * Renders question-type rows, each with a name, an available count, and a selected count with
 * reduce and add buttons. getView inflates a row or reuses one and keeps its views in a
 * QuestionTypeViewHolder. It then writes the current position into the tag_index tag of the select
 * field and both buttons, and binds the Children item at that position. Taps on either button go
 * through one shared listener, which reads that tag and forwards the view and position to the
 * ItemClickListener given at construction. The adapter itself never changes the counts.
 */
package com.talverio.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.bean.JsonQuestionType;

import java.util.List;

public class QuestionTypeAdapter extends BaseAdapter {
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class QuestionTypeViewHolder {
        TextView nameView;
        TextView countView;
        View reduceButton;
        View addButton;
        TextView selectView;
    }

    private Context context;
    private LayoutInflater inflater;
    private ItemClickListener listener;
    private List<JsonQuestionType.Children> types;
    private String countFormat;
    /**
     * Shared by every row's reduce and add buttons. The position comes from tag_index rather than
     * a captured variable, because recycling rebinds the same button to different positions. A
     * null listener makes taps do nothing.
     */
    private View.OnClickListener stepClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(listener != null) {
                listener.onItemClick(v, (Integer) v.getTag(R.id.tag_index));
            }
        }
    };
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    public QuestionTypeAdapter (Context context, ItemClickListener listener, List<JsonQuestionType.Children> types) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.types = types;

        loadResources(context);
    }

    /**
     * Reads the count format once, so formatCount does not look up the string for every row.
     */
    private void loadResources(Context context) {
        countFormat = context.getString(R.string.publish_type_count_format);
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String formatCount(int count) {
        return String.format(countFormat, count);
    }

    /**
     * Counts the decimal characters of the value: 42 gives 2 and 7 gives 1. A negative value also
     * counts its minus sign, so -5 gives 2.
     */
    private int countDigits(int count) {
        return String.valueOf(count).length();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionTypeViewHolder viewHolder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.question_type_item, null);
            viewHolder = new QuestionTypeViewHolder();
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.question_type_text_name);
            viewHolder.countView = (TextView)convertView.findViewById(R.id.question_type_text_count);
            viewHolder.selectView = (TextView)convertView.findViewById(R.id.question_type_num_select);
            viewHolder.reduceButton = convertView.findViewById(R.id.question_type_btn_reduce);
            viewHolder.addButton = convertView.findViewById(R.id.question_type_btn_add);

            viewHolder.reduceButton.setOnClickListener(stepClickListener);
            viewHolder.addButton.setOnClickListener(stepClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (QuestionTypeViewHolder)convertView.getTag();
        }
        // Tags are rewritten on every bind, not only at creation, since a recycled row may have
        // belonged to another position.
        viewHolder.selectView.setTag(R.id.tag_index, position);
        viewHolder.reduceButton.setTag(R.id.tag_index, position);
        viewHolder.addButton.setTag(R.id.tag_index, position);
        JsonQuestionType.Children data = (JsonQuestionType.Children)getItem(position);
        if(data != null) {
            viewHolder.nameView.setText(data.getName());
            viewHolder.countView.setText(formatCount(data.getCount()));
            // The selection field may not hold more digits than the available count
            int digits = countDigits(data.getCount());
            viewHolder.selectView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(digits)});
            viewHolder.selectView.setText(""+data.getSelect_count());
            // With count 3 and select_count 3, reduce is enabled and add is disabled; with
            // select_count 0, reduce is disabled. Both states are set on every bind, so recycled
            // rows do not keep another item's state.
            viewHolder.reduceButton.setEnabled(data.getSelect_count() > 0);
            viewHolder.addButton.setEnabled(data.getSelect_count() >= data.getCount() ? false : true);
        }
        return convertView;
    }
}
