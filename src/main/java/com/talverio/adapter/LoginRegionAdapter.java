/*
 * Lists login regions with the pep_login_region_item layout, showing one name per row. The last
 * row gets an underline drawable at its bottom, and the text of the selected region is disabled.
 * LoginRegion adds a selected flag to the login type bean.
 */
package com.talverio.adapter;

import android.content.Context;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.bean.JsonLoginType;

import java.util.List;

public class LoginRegionAdapter extends BaseHolderAdapter<LoginRegionAdapter.LoginRegion> {

	/**
	 * Login type entry with a selected flag; new entries start unselected.
	 */
	public static class LoginRegion extends JsonLoginType.LoginTypes {

		private boolean selected;

		public LoginRegion(String displayName, String source) {
			this.setLoginTypeName(displayName);
			this.setLoginSource(source);
			this.selected = false;
		}

		public void setSelected(boolean flag) {
			this.selected = flag;
		}

		public boolean isSelected() {
			return this.selected;
		}
	}

	public LoginRegionAdapter(Context context, List<LoginRegion> items) {
		super(context, items, R.layout.pep_login_region_item);
		this.setup();
	}

	private void setup() {
	}

	@Override
	public void bindView(ItemViewHolder holder, LoginRegion entity, int position) {
		TextView nameView = holder.findView(R.id.login_region_text);
		nameView.setText(entity.getLoginTypeName());

		// Only the last row gets the selector drawable at the bottom. The value 0 removes any
		// drawable left on a recycled row.
		int titleIcon = (position == getCount() - 1) ? (R.drawable.region_under_line_selector) : (0);
		nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, titleIcon);

		// The selected region is shown disabled rather than removed, so positions still match the
		// list.
		nameView.setEnabled(!entity.isSelected());
	}

}
