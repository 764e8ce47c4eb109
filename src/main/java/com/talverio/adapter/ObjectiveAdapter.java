/*
 * Binds each objective question into a RoundProgressBar and a question-index label. When the
 * status is non-empty after AppUtils.stripPercentSuffix, it is parsed as a number and drawn as
 * progress out of 100 in blue. Otherwise the raw status is set as the bar's text in mode 1, drawn
 * blue or gray depending on the highlighted flag. Colors and text sizes are read from resources
 * once, in the constructor.
 */
package com.talverio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.bean.JsonTeacherCorrectingInfo;
import com.talverio.util.AppUtils;
import com.talverio.widget.RoundProgressBar;

import java.util.List;

public class ObjectiveAdapter extends BaseHolderAdapter<JsonTeacherCorrectingInfo.Objective> {

	private int colorBlue;
	private int colorBlueLight;
	private int colorGray;
	private int colorText;
	private float textSizeNormal;
	private float textSizeSmall;
	/**
	 * Set through setHighlighted. It only affects rows whose status is not numeric, and only those
	 * bound after the change.
	 */
	private boolean highlighted = false;

	public ObjectiveAdapter(Context context, List<JsonTeacherCorrectingInfo.Objective> items, int layoutId) {
		super(context, items, layoutId);
		initResources(context);
	}

	public void setHighlighted(boolean flag) {
		this.highlighted = flag;
	}

	private void initResources(Context context) {
		colorBlue = context.getResources().getColor(R.color.teacher_correct_blue);
		colorBlueLight = context.getResources().getColor(R.color.teacher_correct_blue_light);
		colorGray = context.getResources().getColor(R.color.teacher_correct_gray);
		colorText = context.getResources().getColor(R.color.teacher_correct_text);
		textSizeNormal = context.getResources().getDimension(R.dimen.text_size_normal);
		textSizeSmall = context.getResources().getDimension(R.dimen.text_size_small);
	}

	@Override
	public void bindView(ItemViewHolder holder, JsonTeacherCorrectingInfo.Objective entity, int position) {
		RoundProgressBar progressBar = holder.findView(R.id.teacher_correct_submit_progressbar);
		String text = AppUtils.stripPercentSuffix(entity.getQuestion_status());
		if (!TextUtils.isEmpty(text)) {
			// The text is cleared because a recycled bar may still hold a status string from a
			// non-numeric row.
			progressBar.setText("");

			progressBar.setMax(100.0f);
			float value = 0.0f;
			try {
				// A value that fails to parse is logged and drawn as zero progress.
				value = Float.parseFloat(text);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			progressBar.setMode(0);
			progressBar.setProgress(value);
			progressBar.setCircleColor(colorBlueLight);
			progressBar.setCircleProgressColor(colorBlue);
			progressBar.setTextColor(colorBlue);
			progressBar.setTextSize(textSizeSmall);
		}
		else {
			progressBar.setMode(1);
			progressBar.setText(entity.getQuestion_status());
			// The highlighted flag changes only the circle colors. The text color is the same in
			// both cases.
			if (highlighted) {
				progressBar.setCircleColor(colorBlueLight);
				progressBar.setCircleProgressColor(colorBlue);
			}
			else {
				progressBar.setCircleColor(colorGray);
				progressBar.setCircleProgressColor(colorGray);
			}
			progressBar.setTextColor(colorText);
			progressBar.setTextSize(textSizeSmall);
		}

		TextView quesText = holder.findView(R.id.teacher_correct_submit_text);
		quesText.setText(entity.getQuestion_index());
	}
}
