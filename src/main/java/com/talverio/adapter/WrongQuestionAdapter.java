/*
 * Turns each question into a row with a title, a stem, stem images, an icon, and wrong-rate and
 * difficulty lines, caching the row's views in a QuestionHolder on first inflation. The container
 * and the icon both carry the row position in tag_index, which the inherited click listener reads
 * to report taps. Unlike QuestionReviewAdapter, this class sets the title as plain text and shows
 * the icon's selected state as the inverse of the question's flag.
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

/**
 * Same row layout as the review list, but with a delete icon and its own highlight colour, labels
 * and text size held in the item* fields.
 */
public class WrongQuestionAdapter extends BaseQuestionReviewAdapter {
    /**
     * Read once in init and used only for the two info lines at the end of getView, in place of
     * the base class's values.
     */
    private int itemHighlightColor;
    private String itemPertLabel;
    private String itemDifficultyLabel;
    private int itemTextSize;

    public WrongQuestionAdapter(Context context, QuestionItemClickListener itemClickListener, List<BeanPaper.Question> questions) {
        super(context, itemClickListener, questions);
        init(context);
    }

    /**
     * Runs from the constructor, so these values are in place before the first getView call.
     */
    private void init(Context context){
        itemHighlightColor = context.getResources().getColor(R.color.student_wrong_question_times_highlight);
        itemPertLabel = context.getString(R.string.teacher_wrong_question_item_pert);
        itemDifficultyLabel = context.getString(R.string.teacher_wrong_question_item_difficuty);
        itemTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_xnormal);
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
            configureWebView(holder.webView);
            // The delete image is set once per inflated row; its selected state is still updated
            // on every bind below.
            holder.selectIcon.setImageResource(R.drawable.bz_delete);
            holder.wrongPectView = (TextView)convertView.findViewById(R.id.question_review_wrong_pect);
            holder.difficultyView = (TextView)convertView.findViewById(R.id.question_review_difficulty);
            // wrongPectView visibility is not set here and stays as declared in the layout XML.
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
            // The title is set with setText rather than setHtmlText, so it is not rendered as
            // HTML, unlike the stem below.
            holder.titleView.setText(getTitleForIndex(question, position));
            String desc = buildStemHtml(question, false);
            if(!TextUtils.isEmpty(desc)){
                // Each branch sets the visibility of both the WebView and the text view, so no
                // stem from an earlier question stays visible.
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
            // The image view is hidden when no stem images are joined, which clears any images a
            // recycled row showed before.
            String images = joinStemImages(question);
            if(!TextUtils.isEmpty(images)){
                setHtmlText(holder.imageTextView, images);
                holder.imageTextView.setVisibility(View.VISIBLE);
            }else{
                holder.imageTextView.setVisibility(View.GONE);
            }
            // The state is inverted: a question whose is_selected is true shows the icon
            // unselected, and a question whose flag is false shows it selected.
            holder.selectIcon.setSelected(!question.getIs_selected());
            // These lines use the item* colour, labels and text size read in init, not the base
            // class's.
            holder.wrongPectView.setText(PaperFormatUtils.buildLabeledSpanWithText(itemPertLabel, "", question.getWrong_pect(), itemHighlightColor, itemTextSize));
            holder.difficultyView.setText(PaperFormatUtils.buildLabeledSpan(itemDifficultyLabel, "", question.getDifficulty(), itemHighlightColor, itemTextSize));
        }

        return convertView;
    }


}
