/*
 * Lists a student's wrongly answered questions, reusing the question-review row layout and the
 * helpers of BaseQuestionReviewAdapter. Each row shows a title, the question stem as HTML, the
 * stem images as HTML text, and a styled count of how many times the question was answered wrong.
 * The selection icon of the shared layout is hidden. The highlight color, text size, and head and
 * tail strings for that count are loaded once in init, which the constructor calls after the base
 * constructor.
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

public class StudentWrongQuestionAdapter extends BaseQuestionReviewAdapter {
    private int timesHighlightColor;
    private int timesTextSize;
    private String headText;
    private String tailText;
    public StudentWrongQuestionAdapter(Context context,
            QuestionItemClickListener listener, List<BeanPaper.Question> questions) {
        super(context, listener, questions);
        init(context);
    }

    /**
     * These four values are passed to PaperFormatUtils.buildLabeledSpan on every bind, so they are
     * loaded here once rather than per row.
     */
    private void init(Context context) {
        timesHighlightColor = context.getResources().getColor(R.color.student_wrong_question_times_highlight);
        headText = context.getString(R.string.student_wrong_question_times_head);
        tailText = context.getString(R.string.student_wrong_question_times_tail);
        timesTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_xnormal);
    }

    private View.OnLongClickListener longClickListener2 = new View.OnLongClickListener() {
        
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    };

    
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
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.question_review_item, null);
            holder = new QuestionHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.question_review_title_textview);
            holder.contentView = (TextView) convertView.findViewById(R.id.question_review_textview);
            holder.imageTextView = (TextView) convertView.findViewById(R.id.question_review_imageview);
            holder.webView = (NonClickWebView) convertView.findViewById(R.id.question_review_webview);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.question_review_select);
            holder.wrongTimesView = (TextView) convertView.findViewById(R.id.question_review_wrong_times);
            configureWebView(holder.webView);
            // The visibility of the icon and the wrong-times view is set only at inflation.
            // getView never changes it afterwards, and recycled rows keep it.
            holder.selectIcon.setVisibility(View.GONE);
            holder.wrongTimesView.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (QuestionHolder) convertView.getTag();
        }
        BeanPaper.Question question = (BeanPaper.Question) getItem(position);
        if(question != null) {
            setHtmlText(holder.titleView, getTitleForIndex(question, position));
            // An empty stem hides both the text view and the web view; otherwise exactly one of
            // them is made visible. A recycled row therefore never shows the previous question's
            // stem in the other view.
            String content = buildStemHtml(question, false);
            if(!TextUtils.isEmpty(content)) {
                // Stems containing tables are rendered in the web view
                if(hasTable(question)) {
                    loadHtml(holder.webView, content);
                    holder.webView.setVisibility(View.VISIBLE);
                    holder.contentView.setVisibility(View.GONE);
                } else {
                    setHtmlText(holder.contentView, content);
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.webView.setVisibility(View.GONE);
                }
            } else {
                holder.contentView.setVisibility(View.GONE);
                holder.webView.setVisibility(View.GONE);
            }
            // Stem images are joined into one HTML string, and the image view is hidden when the
            // result is empty.
            String txt = joinStemImages(question);
            if(!TextUtils.isEmpty(txt)) {
                setHtmlText(holder.imageTextView,txt);
                holder.imageTextView.setVisibility(View.VISIBLE);
            } else {
                holder.imageTextView.setVisibility(View.GONE);
            }
            // The wrong-times count is handed, with its head text, tail text, highlight color and
            // size, to buildLabeledSpan, and the result is set as the view's text.
            holder.wrongTimesView.setText(PaperFormatUtils.buildLabeledSpan(
                    headText, tailText,
                    question.getWrong_times(),
                    timesHighlightColor, timesTextSize));
        }
        return convertView;
    }
}
