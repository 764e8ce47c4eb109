/*
 * Builds and updates the teacher filter panel from JsonTeacherFilter data. The populate methods
 * clear a container, then add for each group a title TextView and rows inflated from
 * filter_item_line_layout. Each cell is tagged with the tab index and group key for the shared
 * click listener. The scope group is handled apart: bindScopeItems maps its items onto existing
 * child views, selectScopeItem moves the selection to one id, and getScopeItems returns the items.
 * A selected item shows as a disabled view.
 */
package com.talverio.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.bean.JsonTeacherFilter;

import java.util.Iterator;
import java.util.List;

/**
 * Utility to build the teacher-side filter grid and scope options.
 */
public class TeacherFilterViews {

	/**
	 * Populate filter item rows for every non-scope group.
	 *
	 * @param context   used to inflate views
	 * @param container target LinearLayout to append rows
	 * @param groups    filter group list
	 * @param listener  click listener for items
	 * @param tabIndex  the value stored in tag_quick_filter
	 * @return true if at least one row was populated
	 */
	public static boolean populateFilterGroups(Context context, LinearLayout container,
	                                           List<JsonTeacherFilter.Group> groups,
	                                           View.OnClickListener listener, int tabIndex) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Views are cleared before the null check, so a null or empty group list leaves the
		// container empty and returns false.
		if (container.getChildCount() > 0) {
			container.removeAllViews();
		}

		int topPad = context.getResources().getDimensionPixelSize(R.dimen.margin_xxxlarge);
		int leftPad = context.getResources().getDimensionPixelSize(R.dimen.margin_large);

		if (groups == null || groups.isEmpty()) {
			return false;
		}

		for (JsonTeacherFilter.Group group : groups) {
			// Scope items go through bindScopeItems, not this grid, and groups with no items get
			// no title.
			if ("scope".equals(group.getKey_str())) {
				continue;
			}
			if (group.getItems() == null || group.getItems().isEmpty()) {
				continue;
			}

			TextView title = new TextView(context);
			title.setTextAppearance(context, R.style.QuestionPaperTextMain);
			title.setText(group.getShow_text());
			title.setPadding(leftPad, topPad, 0, 0);
			container.addView(title);

			int column = 0;
			LinearLayout currentRow = null;
			for (JsonTeacherFilter.Items item : group.getItems()) {
				// column counts the free cells left in the current row, starting from the row
				// layout's child count; at zero a new row is inflated and added.
				if (column <= 0) {
					currentRow = (LinearLayout) inflater.inflate(R.layout.filter_item_line_layout, null);
					column = currentRow.getChildCount();
					container.addView(currentRow);
				}

				// With four cells, column runs 4, 3, 2, 1, which map to child indexes 0 to 3.
				// Cells never reached keep the layout's own visibility.
				TextView itemView = getItemTextView(currentRow, column);
				itemView.setTag(R.id.tag_quick_filter, tabIndex);
				itemView.setTag(R.id.tag_unit_key_str, group.getKey_str());
				itemView.setEnabled(!item.getSelected());
				itemView.setText(item.getName());
				itemView.setOnClickListener(listener);
				itemView.setVisibility(View.VISIBLE);
				column--;
			}
		}
		// This is true as soon as any title was added, because titles are children too.
		return container.getChildCount() > 0;
	}

	private static TextView getItemTextView(LinearLayout row, int column) {
		// Each cell is a RelativeLayout whose first child is the TextView. The index is 4 minus
		// the remaining count, which matches the row only when it has four cells.
		int i = 4 - column;
		RelativeLayout container = (RelativeLayout) row.getChildAt(i);
		return (TextView) container.getChildAt(0);
	}

	/**
	 * Populate filter item rows for period and subject groups.
	 *
	 * @param context   used to inflate views
	 * @param container target LinearLayout to append rows
	 * @param groups    filter group list
	 * @param listener  click listener for items
	 * @param tabIndex  tab identifier stored in tag_quick_filter
	 * @return true if at least one row was populated
	 */
	public static boolean populateSubjectFilterGroups(Context context, LinearLayout container,
	                                                  List<JsonTeacherFilter.Group> groups,
	                                                  View.OnClickListener listener, int tabIndex) {
		LayoutInflater inflater = LayoutInflater.from(context);
		if (container.getChildCount() > 0) {
			container.removeAllViews();
		}

		int topPad = context.getResources().getDimensionPixelSize(R.dimen.margin_xxxlarge);
		int leftPad = context.getResources().getDimensionPixelSize(R.dimen.margin_large);

		if (groups == null || groups.isEmpty()) {
			return false;
		}

		for (JsonTeacherFilter.Group group : groups) {
			if ("scope".equals(group.getKey_str())) {
				continue;
			}
			// Only "period" and "subject" groups pass; the rest matches populateFilterGroups.
			if (!("period".equals(group.getKey_str())
					|| "subject".equals(group.getKey_str()))) {
				continue;
			}
			if (group.getItems() == null || group.getItems().isEmpty()) {
				continue;
			}

			TextView title = new TextView(context);
			title.setTextAppearance(context, R.style.QuestionPaperTextMain);
			title.setText(group.getShow_text());
			title.setPadding(leftPad, topPad, 0, 0);
			container.addView(title);

			int column = 0;
			LinearLayout currentRow = null;
			for (JsonTeacherFilter.Items item : group.getItems()) {
				if (column <= 0) {
					currentRow = (LinearLayout) inflater.inflate(R.layout.filter_item_line_layout, null);
					column = currentRow.getChildCount();
					container.addView(currentRow);
				}

				TextView itemView = getItemTextView(currentRow, column);
				itemView.setTag(R.id.tag_quick_filter, tabIndex);
				itemView.setTag(R.id.tag_unit_key_str, group.getKey_str());
				itemView.setEnabled(!item.getSelected());
				itemView.setText(item.getName());
				itemView.setOnClickListener(listener);
				itemView.setVisibility(View.VISIBLE);
				column--;
			}
		}
		return container.getChildCount() > 0;
	}

	/**
	 * Bind the first scope group's options to the container's child views.
	 */
	public static void bindScopeItems(LinearLayout container, JsonTeacherFilter filter,
	                                  View.OnClickListener listener) {
		// The container's children must already be TextViews. Only the first scope group is used,
		// and the method returns after it even when its items are empty.
		int childCount = container.getChildCount();
		if (filter.getGroup() == null || filter.getGroup().isEmpty()) {
			return;
		}

		for (JsonTeacherFilter.Group group : filter.getGroup()) {
			if (!"scope".equals(group.getKey_str())) {
				continue;
			}
			if (group.getItems() == null || group.getItems().isEmpty()) {
				return;
			}

			// Extra items are dropped and extra children hidden: 5 items over 3 children shows 3,
			// while 2 items over 3 children makes the third GONE.
			int limit = group.getItems().size();
			if (limit > childCount) {
				limit = childCount;
			}

			for (int i = 0; i < limit; i++) {
				TextView scopeView = (TextView) container.getChildAt(i);
				JsonTeacherFilter.Items item = group.getItems().get(i);
				scopeView.setText(item.getName());
				scopeView.setTag(R.id.tag_scope_id, item.getId());
				scopeView.setEnabled(!item.getSelected());
				scopeView.setOnClickListener(listener);
				scopeView.setVisibility(View.VISIBLE);
			}

			for (int i = limit; i < childCount; i++) {
				container.getChildAt(i).setVisibility(View.GONE);
			}
			return;
		}
	}

	/**
	 * Mark selected scope item by id.
	 */
	public static void selectScopeItem(LinearLayout container, JsonTeacherFilter filter, String id) {
		int childCount = container.getChildCount();
		if (filter.getGroup() == null || filter.getGroup().isEmpty()) {
			return;
		}

		for (JsonTeacherFilter.Group group : filter.getGroup()) {
			if (!"scope".equals(group.getKey_str())) {
				continue;
			}
			if (group.getItems() == null || group.getItems().isEmpty()) {
				return;
			}

			int limit = group.getItems().size();
			if (limit > childCount) {
				limit = childCount;
			}

			for (int i = 0; i < limit; i++) {
				TextView scopeView = (TextView) container.getChildAt(i);
				JsonTeacherFilter.Items item = group.getItems().get(i);
				// Selection is written back into the model, so only items whose id equals id
				// become selected, and a non-matching id clears all of them. Item ids must not be
				// null.
				item.setSelected(item.getId().equals(id));
				scopeView.setEnabled(!item.getSelected());
			}
			return;
		}
	}

	/**
	 * A scope group with no items is skipped and the search continues, unlike the bind methods.
	 * The returned list is the model's own.
	 */
	public static List<JsonTeacherFilter.Items> getScopeItems(JsonTeacherFilter filter) {
		if (filter.getGroup() == null || filter.getGroup().isEmpty()) {
			return null;
		}
		for (JsonTeacherFilter.Group group : filter.getGroup()) {
			if (!"scope".equals(group.getKey_str())) {
				continue;
			}
			if (group.getItems() == null || group.getItems().isEmpty()) {
				continue;
			}
			return group.getItems();
		}
		return null;
	}
}
