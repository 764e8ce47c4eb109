/*
 * Lists subjects by binding each subject's name into the subject_name_text view of the layout
 * passed in. Row recycling and item access come from BaseHolderAdapter.
 */
package com.talverio.adapter;

import android.content.Context;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.bean.BeanSubject;

import java.util.List;

public class SubjectAdapter extends BaseHolderAdapter<BeanSubject.Subject> {

	public SubjectAdapter(Context context, List<BeanSubject.Subject> items, int layoutId) {
		super(context, items, layoutId);
		setup();
	}

	private void setup() {
	}

	@Override
	public void bindView(ItemViewHolder holder, BeanSubject.Subject entity, int position) {
		TextView nameView = holder.findView(R.id.subject_name_text);
		nameView.setText(entity.getName());
	}

}
