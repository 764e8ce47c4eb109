/*
 * Shows questions that can be removed, reusing the base review row and helpers and adding a
 * visible difficulty line. getView follows the base flow: it builds or recycles the holder, tags
 * the container and icon with the position, puts the stem into the WebView or a TextView and shows
 * the stem images separately. The delete icon's selected state is the opposite of the item's
 * is_selected flag.
 */
package com.talverio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.bean.BeanPaper;
import com.talverio.util.PaperFormatUtils;
import com.talverio.widget.NonClickWebView;

import java.util.List;

public class DeletableQuestionReviewAdapter extends BaseQuestionReviewAdapter {


	public DeletableQuestionReviewAdapter(Context context,
			QuestionItemClickListener cb, List<BeanPaper.Question> questions) {
		super(context, cb, questions);
		// The base constructor has already run its own init. This one does nothing.
		init(context);
	}

	private void init(Context context) {
	}


	/**
	 * Same as the base class: the count, item and id come straight from the shared question list.
	 */
	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.question_review_item, null);
			holder = new QuestionHolder();
			holder.container = convertView
					.findViewById(R.id.question_review_parent_layout);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.question_review_title_textview);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.question_review_textview);
			holder.imageTextView = (TextView) convertView
					.findViewById(R.id.question_review_imageview);
			holder.webView = (NonClickWebView) convertView
					.findViewById(R.id.question_review_webview);
			// Only these subclasses look up difficultyView, which the base getView leaves unset.
			holder.difficultyView = (TextView) convertView
					.findViewById(R.id.question_review_difficulty);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.question_review_select);
			configureWebView(holder.webView);
			// The delete drawable is set once when the row is built. Only its selected state
			// changes between binds.
			holder.selectIcon.setImageResource(R.drawable.bz_delete);
			holder.difficultyView.setVisibility(View.VISIBLE);
			holder.container.setOnClickListener(clickListener);
			holder.selectIcon.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else {
			holder = (QuestionHolder) convertView.getTag();
		}

		holder.container.setTag(R.id.tag_index, position);
		holder.selectIcon.setTag(R.id.tag_index, position);

		BeanPaper.Question item = (BeanPaper.Question) getItem(position);
		if (item != null) {

			// 题目前缀
			String title = getTitleForIndex(item, position);
			setHtmlText(holder.titleView, title);

			// 题面处理
			String html = buildStemHtml(item,  false);
			if (!TextUtils.isEmpty(html)) {

				if (hasTable(item)) {
					loadHtml(holder.webView, html);
					holder.webView.setVisibility(View.VISIBLE);
					holder.contentView.setVisibility(View.GONE);
				} else {
					setHtmlText(holder.contentView, html);
					holder.contentView.setVisibility(View.VISIBLE);
					holder.webView.setVisibility(View.GONE);
				}
			} else {
				holder.contentView.setVisibility(View.GONE);
				holder.webView.setVisibility(View.GONE);
			}

			// 图片处理（题干和题面）
			String imageHtml = joinStemImages(item);
			if (!TextUtils.isEmpty(imageHtml)) {
				setHtmlText(holder.imageTextView, imageHtml);
				holder.imageTextView.setVisibility(View.VISIBLE);
			} else {
				holder.imageTextView.setVisibility(View.GONE);
			}
			
			// Uses the label, colour and text size that the base init loaded once for the whole
			// adapter.
			holder.difficultyView.setText(PaperFormatUtils.buildLabeledSpan(difficultyLabel, "", item.getDifficulty(), highlightColor, textSize));
			
			// The selected state is inverted here compared with SelectableQuestionReviewAdapter, so items
			// with is_selected false draw as selected.
			holder.selectIcon.setSelected(!item.getIs_selected());
		}

		return convertView;
	}

}
