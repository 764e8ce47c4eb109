/*
 * Renders a flat list of FilterUnitItem rows that carry a level, a visibility flag, a type and
 * selection state. getView builds a UnitViewHolder once per inflated row and picks the select-view
 * drawable at that moment according to multiSelect. On every bind it sets the name, the level icon
 * (only for levels that SelectionListHelper.isRootParent accepts), the selection state, and a
 * background and separator chosen by the item's type. Items that are not visible have their
 * background and lines hidden. Taps on the select layout report the row position to the
 * UnitItemClickListener given to the constructor.
 */
package com.talverio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.bean.JsonTeacherFilterUnit;
import com.talverio.util.SelectionListHelper;

import java.util.List;

public class TeacherUnitAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<FilterUnitItem> units;
	private UnitItemClickListener listener;
	private int mainTextColor;
	private int subTextColor;
	private int normalTextSize;
	private int xsmallTextSize;
	private int normalMargin;
	private int xxlargeMargin;
	/**
	 * Read when a row is inflated and on every bind. setMultiSelect should be called before rows
	 * are created, because rows that were already inflated keep their earlier drawable.
	 */
	private boolean multiSelect;
	
	private OnClickListener clickListener = new OnClickListener(){
		@Override
		public void onClick(View view) {
			if(listener != null){
				// The tag is unboxed into an int and is written in getView only when the row has a
				// unit.
				listener.onItemClick(view, (Integer)view.getTag(R.id.tag_index));
			}
		}
	};
	
	public interface UnitItemClickListener{
		
		public void onItemClick(View view, int index);
		
	}
	
	public TeacherUnitAdapter(Context context, List<FilterUnitItem> units, UnitItemClickListener listener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.units = units;
		this.listener = listener;
		multiSelect = false;
		
		loadDimens(context);
	}
	
	private void loadDimens(Context context){
		mainTextColor = context.getResources().getColor(R.color.teacher_unit_main_text);
		subTextColor = context.getResources().getColor(R.color.teacher_unit_sub_text);
		normalTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_normal);
		xsmallTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_xsmall);
		normalMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_normal);
		xxlargeMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_xxlarge);
	}

	public void setMultiSelect(boolean multiSelect){
		this.multiSelect = multiSelect;
	}
	
	@Override
	public int getCount() {
		return units.size();
	}

	@Override
	public Object getItem(int position) {
		return units.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns whatever SelectionListHelper.isRootParent gives for this level; root rows get the
	 * checked or normal icon, others an empty image.
	 */
	public boolean isRootLevel(int level){
		return SelectionListHelper.isRootParent(level);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UnitViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.teacher_unit_item, null);
			holder = new UnitViewHolder();
			holder.topSpaceLayout = convertView.findViewById(R.id.unit_top_space_layout);
			holder.background = convertView.findViewById(R.id.unit_background);
			holder.selectLayout = convertView.findViewById(R.id.unit_select_layout);
			holder.imageView = (ImageView)convertView.findViewById(R.id.unit_imageview);
			holder.nameView = (TextView)convertView.findViewById(R.id.unit_textview);
			holder.selectView = (ImageView)convertView.findViewById(R.id.unit_selectview);
			holder.sepLine = (ImageView)convertView.findViewById(R.id.unit_sepline);
			holder.dashLine = (ImageView)convertView.findViewById(R.id.unit_dashline);
			holder.selectLayout.setOnClickListener(clickListener);
			// The drawable is chosen only at inflation, so a recycled row keeps the drawable from
			// when it was created.
			int checkedDrawableId = multiSelect == true ? R.drawable.blue_dot_8db_selector : R.drawable.bz_right_click;
			holder.selectView.setImageResource(checkedDrawableId);
			
			convertView.setTag(holder);
		}else{
			holder = (UnitViewHolder)convertView.getTag();
		}
		
		FilterUnitItem unit = (FilterUnitItem)getItem(position);
		if(unit != null){
			// The top space is reset on every bind; only types 1 and 2 show it again, and never on
			// the first row.
			holder.topSpaceLayout.setVisibility(View.GONE);
			holder.selectLayout.setTag(R.id.tag_index, position);
			
			if(unit.isVisible() == true){
				
				holder.nameView.setText(unit.getName());

				boolean isRoot = isRootLevel(unit.getLevel());
				
				if(isRoot == true){
					if(unit.isShowIcon() == true){
						// For root rows, the icon follows the item's own checked flag, not the
						// inherited selected state used by selectView.
						holder.imageView.setImageResource(unit.isChecked() ? R.drawable.bz_xl_click : R.drawable.bz_xl_normal);
						holder.imageView.setVisibility(View.VISIBLE);
					}else{
						holder.imageView.setVisibility(View.GONE);
					}
				}else{
					// Non-root rows keep the image view VISIBLE with no drawable, while root rows
					// without an icon remove it with GONE.
					holder.imageView.setImageDrawable(null);
					holder.imageView.setVisibility(View.VISIBLE);
				}
				
				// In single-select mode, every visible row is drawn as selected.
				boolean checked = multiSelect == true ? unit.getSelected() : true;
				holder.selectView.setSelected(checked);
				
				switch(unit.getType()){
				case 1:
					if(position != 0){
						holder.topSpaceLayout.setVisibility(View.VISIBLE);
					}
					holder.background.setBackgroundResource(R.drawable.teacher_unit_single_bg);
					holder.sepLine.setVisibility(View.GONE);
					holder.dashLine.setVisibility(View.GONE);
					break;
					
				case 2:
					if(position != 0){
						holder.topSpaceLayout.setVisibility(View.VISIBLE);
					}
					holder.background.setBackgroundResource(R.drawable.teacher_unit_top_bg);
					holder.sepLine.setVisibility(View.GONE);
					holder.dashLine.setVisibility(View.GONE);
					break;
					
				case 3:
					holder.background.setBackgroundResource(R.drawable.teacher_unit_btm_bg);
					// Root rows get a solid separator line and other rows a dashed one.
					if(isRoot == true){
						holder.sepLine.setVisibility(View.VISIBLE);
						holder.dashLine.setVisibility(View.GONE);
					}else{
						holder.dashLine.setVisibility(View.VISIBLE);
						holder.sepLine.setVisibility(View.GONE);
					}
					break;
					
				// Covers type 0, which every FilterUnitItem has until setType is called.
				default:
					holder.background.setBackgroundResource(R.color.normal_white);
					if(isRoot == true){
						holder.sepLine.setVisibility(View.VISIBLE);
						holder.dashLine.setVisibility(View.GONE);
					}else{
						holder.dashLine.setVisibility(View.VISIBLE);
						holder.sepLine.setVisibility(View.GONE);
					}
					break;
				}
				
				holder.background.setVisibility(View.VISIBLE);
				
			} else {
				// The name and select views are left untouched here, so a hidden item relies on
				// its background being GONE.
				holder.background.setVisibility(View.GONE);

				holder.dashLine.setVisibility(View.GONE);
				holder.sepLine.setVisibility(View.GONE);
			}

		}
		
		return convertView;
	}
	
	public class UnitViewHolder{
		View topSpaceLayout;
		View background;
		TextView nameView;
		ImageView imageView;
		ImageView selectView;
		ImageView sepLine;
		ImageView dashLine;
		View selectLayout;
	}
	
	public static class FilterUnitItem extends JsonTeacherFilterUnit.Children{
		private int level;
		/**
		 * Separate from the inherited selected state: checked drives only the root-level icon.
		 */
		private boolean checked;
		private boolean visible;
		private int type;
        private boolean showIcon;
		
		/**
		 * The checked argument is stored through setSelected, not in the checked field. Level,
		 * type and visible stay at 0 and false, so a new item is hidden until setVisible(true) is
		 * called.
		 */
		public FilterUnitItem(int id, String name, boolean checked, boolean showicon){
			setId(id);
			setName(name);
			setSelected(checked);
            setShowIcon(showicon);
		}
		
		public void setLevel(int level){
			this.level = level;
		}
		
		public int getLevel(){
			return level;
		}
		
		public void setChecked(boolean checked){
			this.checked = checked;
		}
		
		public boolean isChecked(){
			return checked;
		}
		
		public void setVisible(boolean visible){
			this.visible = visible;
		}
		
		public boolean isVisible(){
			return visible;
		}

		public void setType(int type){
			this.type = type;
		}
		
		public int getType(){
			return type;
		}

		public void setShowIcon(boolean showIcon) {
			this.showIcon = showIcon;
		}

		public boolean isShowIcon() {
			return showIcon;
		}
	}

}
