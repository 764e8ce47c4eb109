/*
 * Shows training units two to a row, each with a name, a five-star difficulty and a start control,
 * plus an optional heading taken from the first unit of the row. The flat TrainingItem list is
 * indexed by pairs: row p uses items 2p and 2p+1, and getItem takes that item index rather than a
 * row position. Clicks on either start control go through one shared listener. It passes the
 * clicked view's id and the item index from its tag to the ItemClickListener.
 */
package com.talverio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.bean.JsonStudentFilterUnit;

import java.util.List;

public class TrainingAdapter extends BaseAdapter {
    /**
     * Adds a row heading and a selected flag to the unit fields. The constructor fills the
     * inherited name, difficulty, anum and id through their setters.
     */
    public static class TrainingItem extends JsonStudentFilterUnit.Children {
        private String title;
        private boolean selected;
        
        public TrainingItem(String title, String name, int difficulty, int anum, int id) {
            setTitle(title);
            setName(name);
            setDifficulty(difficulty);
            setAnum(anum);
            setId(id);
        }
        
        public void setTitle(String title) {
            this.title = title;
        }
        
        public String getTitle() {
            return title;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
    
    public class TrainingViewHolder {
        TextView mainNameView;
        TextView firstNameView;
        TextView firstStartView;
        ImageView[] firstStars;
        TextView secondNameView;
        TextView secondStartView;
        ImageView[] secondStars;
        View firstItem;
        View secondItem;
    }
    
    public interface ItemClickListener {
        void onItemClick(int viewId, int position);
    }
    
    private List<TrainingItem> items;
    private Context context;
    private LayoutInflater inflater;
    private ItemClickListener listener;

    /**
     * Reports the clicked view's id and the item index that getView wrote into tag_index, not the
     * row position. Taps are ignored when there is no listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(listener != null) {
                listener.onItemClick(v.getId(), (Integer)v.getTag(R.id.tag_index));
            }
        }
    };

    public TrainingAdapter(Context context, List<TrainingItem> items, ItemClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
        loadResources(context);
    }

    private void loadResources(Context context) {
    }

    // Each row shows two items
    @Override
    public int getCount() {
        // With 6 items this gives 3 rows. With 7 items, integer division also gives 3 rows, and
        // the seventh item is not placed in any row.
        return items.size() / 2;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * An item with id -1 makes its half of the row invisible while keeping its space, so a pair
     * can hold a single unit. That half's name and stars are left as they were.
     */
    private void bindItem(TrainingItem data, View itemView, TextView name, ImageView[] stars) {
        if(data.getId() == -1) {
            itemView.setVisibility(View.INVISIBLE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            name.setText(data.getName());
            // Difficulty is capped at 5 to match the five star views: difficulty 3 selects stars 0
            // to 2 and clears 3 and 4, while 8 selects all five. A zero or negative difficulty
            // clears every star. Both loops run on each bind, so stars from a recycled row are
            // reset.
            int difficulty = data.getDifficulty();
            if(difficulty > 5) {
                difficulty = 5;
            }
            int i = 0;
            for (; i < difficulty; i++) {
                stars[i].setSelected(true);
            }
            for(; i < 5; i++) {
                stars[i].setSelected(false);
            }
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrainingViewHolder viewHolder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.student_trainning_item2, null);
            viewHolder = new TrainingViewHolder();
            viewHolder.mainNameView = (TextView)convertView.findViewById(R.id.trainning_main_name_text);
            viewHolder.firstItem = convertView.findViewById(R.id.training_item_1);
            // Each half has its own array of five star views, looked up once here and kept in the
            // holder.
            viewHolder.firstStars = new ImageView[5];
            viewHolder.firstStars[0] = (ImageView)convertView.findViewById(R.id.trainning_star_0);
            viewHolder.firstStars[1] = (ImageView)convertView.findViewById(R.id.trainning_star_1);
            viewHolder.firstStars[2] = (ImageView)convertView.findViewById(R.id.trainning_star_2);
            viewHolder.firstStars[3] = (ImageView)convertView.findViewById(R.id.trainning_star_3);
            viewHolder.firstStars[4] = (ImageView)convertView.findViewById(R.id.trainning_star_4);
            viewHolder.firstNameView = (TextView)convertView.findViewById(R.id.trainning_item_name_text);
            viewHolder.firstStartView = (TextView)convertView.findViewById(R.id.trainning_item_start_text);
            viewHolder.secondItem = convertView.findViewById(R.id.training_item_2);
            viewHolder.secondStars = new ImageView[5];
            viewHolder.secondStars[0] = (ImageView)convertView.findViewById(R.id.trainning_2_star_0);
            viewHolder.secondStars[1] = (ImageView)convertView.findViewById(R.id.trainning_2_star_1);
            viewHolder.secondStars[2] = (ImageView)convertView.findViewById(R.id.trainning_2_star_2);
            viewHolder.secondStars[3] = (ImageView)convertView.findViewById(R.id.trainning_2_star_3);
            viewHolder.secondStars[4] = (ImageView)convertView.findViewById(R.id.trainning_2_star_4);
            viewHolder.secondNameView = (TextView)convertView.findViewById(R.id.trainning_item_2_name_text);
            viewHolder.secondStartView = (TextView)convertView.findViewById(R.id.trainning_item_2_start_text);
            // Only the two start controls take clicks, and their ids are what the listener
            // receives.
            viewHolder.firstStartView.setOnClickListener(clickListener);
            viewHolder.secondStartView.setOnClickListener(clickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TrainingViewHolder)convertView.getTag();
        }
        int itemIndex = position * 2;
        viewHolder.firstStartView.setTag(R.id.tag_index, itemIndex);
        TrainingItem data = (TrainingItem) getItem(itemIndex);
        if(data != null) {
            // The heading comes only from the first unit of the pair, and it is hidden when that
            // unit has no title.
            if(!TextUtils.isEmpty(data.getTitle())) {
                viewHolder.mainNameView.setText(data.getTitle());
                viewHolder.mainNameView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mainNameView.setVisibility(View.GONE);
            }
            bindItem(data, viewHolder.firstItem, viewHolder.firstNameView, viewHolder.firstStars);
        }
        itemIndex = position * 2 + 1;
        viewHolder.secondStartView.setTag(R.id.tag_index, itemIndex);
        data = (TrainingItem) getItem(itemIndex);
        if(data != null) {
            bindItem(data, viewHolder.secondItem, viewHolder.secondNameView, viewHolder.secondStars);
        }
        return convertView;
    }
}
