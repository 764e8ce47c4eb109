/*
 * Shows each Score_steps entry as a round progress bar whose progress, label and colors come from
 * the item. getView inflates a row once and keeps the bar in a ScoreViewHolder tag for reuse. For
 * each item it strips the show text with AppUtils.stripPercentSuffix, parses the result as an
 * integer progress out of 100, and sets colors from the item's background and foreground strings
 * through AppUtils.parseColorOrDefault.
 */
package com.talverio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pep.evaluation.R;
import com.talverio.bean.JsonTeacherSubjective.Score_steps;
import com.talverio.util.AppUtils;
import com.talverio.widget.RoundProgressBar;

import java.util.List;

public class StudentScoreAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<Score_steps> scores;
	
	public StudentScoreAdapter(Context context, List<Score_steps> scores){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.scores = scores;
		
		init(context);
	}
	
	/**
	 * Called from the constructor but does nothing at present.
	 */
	private void init(Context context){
		
	}

	@Override
	public int getCount() {
		return scores.size();
	}

	@Override
	public Object getItem(int position) {
		return scores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScoreViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.teacher_student_score_item, null);
			holder = new ScoreViewHolder();
			holder.progressBar = (RoundProgressBar)convertView.findViewById(R.id.teacher_score_progressbar);
			// The mode is set only when the row is inflated, because a recycled bar keeps it.
			holder.progressBar.setMode(1);
			convertView.setTag(holder);
		}else{
			holder = (ScoreViewHolder)convertView.getTag();
		}
		
		Score_steps item = (Score_steps)getItem(position);
		if(item != null){
			String showText = AppUtils.stripPercentSuffix(item.getShow_text());
			
			// The progress defaults to 0. For example, stripped text "85" gives progress 85 of
			// 100, while text that does not parse leaves the value at 0 after the exception is
			// printed.
			int value = 0;
			if(!TextUtils.isEmpty(showText)){
				// The max is set only when there is text, so a recycled bar showing an empty entry
				// keeps whatever max it had before.
				holder.progressBar.setMax(100.0f);
				
				try {
					value = Integer.parseInt(showText);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			holder.progressBar.setProgress(value);
			// The label shows the original show text, not the stripped one.
			holder.progressBar.setText(item.getShow_text());
			
			int bgColor = AppUtils.parseColorOrDefault(item.getBg_color());
			holder.progressBar.setCircleColor(bgColor);
			
			int fgColor = AppUtils.parseColorOrDefault(item.getFg_color());
			holder.progressBar.setTextColor(fgColor);
			// The foreground color drives both the label and the progress arc, so they always
			// match.
			holder.progressBar.setCircleProgressColor(fgColor);
		}
		
		return convertView;
	}
	
	class ScoreViewHolder{
		RoundProgressBar progressBar;
	}

}
