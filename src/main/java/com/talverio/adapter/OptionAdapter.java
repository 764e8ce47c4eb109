/*
 * Lists answer options. Each row shows a label chosen by position, followed by the user's answer
 * text from JsonUtil.getUserAnswerText.
 */
package com.talverio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.bean.BeanPaper;
import com.talverio.util.JsonUtil;

import java.util.List;

public class OptionAdapter extends BaseHolderAdapter<BeanPaper.Options_adv> {
	String[] optionTexts;

	public OptionAdapter(Context context, List<BeanPaper.Options_adv> items) {
		super(context, items, R.layout.teacher_question_text_item);
		this.loadOptionTexts(context);
	}

	private void loadOptionTexts(Context context) {
		optionTexts = context.getResources().getStringArray(R.array.option_adv_array);
	}

	/**
	 * Labels come from the option_adv_array resource. Past the end of the array the label falls
	 * back to a 1-based number: index 5 in a five-entry array gives "6. ".
	 */
	private String getOptionLabel(int index) {
		String text = (index + 1) + ". ";
		if (optionTexts != null && index >= 0 && index < optionTexts.length) {
			text = optionTexts[index];
		}
		return text;
	}

	@Override
	public void bindView(ItemViewHolder holder, BeanPaper.Options_adv entity, int position) {
		TextView questionView = holder.findView(R.id.teacher_question_textview);
		String ansContent = JsonUtil.getUserAnswerText(entity);
		questionView.setText(getOptionLabel(position));
		// Empty answer text leaves only the label in the row.
		if (!TextUtils.isEmpty(ansContent)) {
			questionView.append(ansContent);
		}
	}
}
