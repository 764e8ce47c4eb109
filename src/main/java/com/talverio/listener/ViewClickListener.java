/*
 * Callback reporting which item view was clicked and its position.
 */
package com.talverio.listener;

import android.view.View;

public interface ViewClickListener {
	void onItemClick(View itemView, int position);
}
