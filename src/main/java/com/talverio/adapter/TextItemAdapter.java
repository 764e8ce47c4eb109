/*
 * Adapter for name/value pairs. bindView shows only the name in the subject_name_text view of the
 * given layout, and the value is kept in the item but never displayed.
 */
package com.talverio.adapter;

import android.content.Context;
import android.widget.TextView;

import com.pep.evaluation.R;

import java.util.List;

public class TextItemAdapter extends BaseHolderAdapter<TextItemAdapter.TextItem> {

	/**
	 * Holds both strings unchanged. Callers read the value through getValue, for example after a
	 * row is picked.
	 */
	public static class TextItem {

		private String value;
		private String name;

		public TextItem(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	public TextItemAdapter(Context context, List<TextItem> items, int layoutId) {
		super(context, items, layoutId);
		setup();
	}

	/**
	 * Empty hook that the constructor calls after the base class is set up.
	 */
	private void setup() {
	}

	@Override
	public void bindView(ItemViewHolder holder, TextItem entity, int position) {
		TextView nameView = holder.findView(R.id.subject_name_text);
		nameView.setText(entity.getName());
	}

}
