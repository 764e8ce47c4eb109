/*
 * Shows questions as rows with a title, stem text, stem images, a selection toggle, and wrong-rate
 * and difficulty lines, using the helpers, labels, colour and text size inherited from
 * BaseQuestionReviewAdapter. Each row's views are cached in a QuestionHolder when the row is first
 * inflated. The container and the select icon carry the row position in tag_index, which lets the
 * inherited click listener tell which row and which control was tapped. The stem is loaded into a
 * WebView when hasTable reports true and is rendered into a TextView otherwise.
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

public class QuestionReviewAdapter extends BaseQuestionReviewAdapter {
    public QuestionReviewAdapter(Context context, QuestionItemClickListener itemClickListener, List<BeanPaper.Question> questions) {
        super(context, itemClickListener, questions);
        init(context);
    }

    private void init(Context context){
    }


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
        if(convertView == null){
            convertView = inflater.inflate(R.layout.question_review_item, null);
            holder = new QuestionHolder();
            holder.container = convertView.findViewById(R.id.question_review_parent_layout);
            holder.titleView = (TextView)convertView.findViewById(R.id.question_review_title_textview);
            holder.contentView = (TextView)convertView.findViewById(R.id.question_review_textview);
            holder.imageTextView = (TextView)convertView.findViewById(R.id.question_review_imageview);
            holder.webView = (NonClickWebView) convertView.findViewById(R.id.question_review_webview);
            holder.selectIcon = (ImageView)convertView.findViewById(R.id.question_review_select);
            // The WebView is configured once per inflated row, not on every bind.
            configureWebView(holder.webView);
            holder.selectIcon.setImageResource(R.drawable.publish_alternative_selector);
            holder.wrongPectView = (TextView)convertView.findViewById(R.id.question_review_wrong_pect);
            holder.difficultyView = (TextView)convertView.findViewById(R.id.question_review_difficulty);
            // Both info lines are forced visible whatever the layout declares, and binding never
            // hides them.
            holder.wrongPectView.setVisibility(View.VISIBLE);
            holder.difficultyView.setVisibility(View.VISIBLE);
            holder.container.setOnClickListener(clickListener);
            holder.selectIcon.setOnClickListener(clickListener);
            convertView.setTag(holder);
        }else{
            holder = (QuestionHolder)convertView.getTag();
        }

        // The tags are refreshed on every bind because a recycled row may now stand for a
        // different position.
        holder.container.setTag(R.id.tag_index, position);
        holder.selectIcon.setTag(R.id.tag_index, position);
        BeanPaper.Question question = (BeanPaper.Question) getItem(position);
        if(question != null){
            setHtmlText(holder.titleView, getTitleForIndex(question, position));
            // For a non-empty stem exactly one of the WebView and the text view is visible, and
            // both are hidden for an empty stem, so no content from a previously bound question
            // stays on screen.
            String desc = buildStemHtml(question, false);
            if(!TextUtils.isEmpty(desc)){
                if (hasTable(question)) {
                    loadHtml(holder.webView, desc);
                    holder.webView.setVisibility(View.VISIBLE);
                    holder.contentView.setVisibility(View.GONE);
                } else {
                    setHtmlText(holder.contentView, desc);
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.webView.setVisibility(View.GONE);
                }
            }else{
                holder.contentView.setVisibility(View.GONE);
                holder.webView.setVisibility(View.GONE);
            }
            // The joined image markup goes through setHtmlText, and the image view is hidden when
            // the join yields nothing.
            String images = joinStemImages(question);
            if(!TextUtils.isEmpty(images)){
                setHtmlText(holder.imageTextView, images);
                holder.imageTextView.setVisibility(View.VISIBLE);
            }else{
                holder.imageTextView.setVisibility(View.GONE);
            }
            // The icon's selected state mirrors the question's flag, and the selector drawable set
            // at creation shows that state.
            holder.selectIcon.setSelected(question.getIs_selected());
            // Both lines use the base class's label, highlight colour and text size; the wrong
            // rate goes through buildLabeledSpanWithText and the difficulty through
            // buildLabeledSpan.
            holder.wrongPectView.setText(PaperFormatUtils.buildLabeledSpanWithText(pertLabel, "", question.getWrong_pect(), highlightColor, textSize));
            holder.difficultyView.setText(PaperFormatUtils.buildLabeledSpan(difficultyLabel, "", question.getDifficulty(), highlightColor, textSize));
        }

        return convertView;
    }

}
