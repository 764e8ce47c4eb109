/*
 * Binds a list of BeanPaper.Question items to review rows that show a title, the stem as HTML, the
 * stem images and a select icon. getView inflates a row once and caches its views in a
 * QuestionHolder stored as the row's tag. On every bind it writes the position under
 * R.id.tag_index on the container and the icon, and the shared clickListener reads that tag back
 * to tell QuestionItemClickListener which row was tapped. A stem whose question reports a table
 * goes to a WebView, and any other stem goes to a TextView through Html.fromHtml, where images
 * load through the ImageLoader built in init. The subclasses reuse these helpers and override
 * getView to add a difficulty line and a selection state.
 */
package com.talverio.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.pep.evaluation.R;
import com.talverio.bean.BeanPaper;
import com.talverio.html.HtmlImageGetter;
import com.talverio.net.NetInit;
import com.talverio.util.ImageCaches.ImageMemoryCache;
import com.talverio.widget.NonClickWebView;

import java.lang.reflect.Field;
import java.util.List;

public class BaseQuestionReviewAdapter extends BaseAdapter {

	/**
	 * Kept as the list passed in. getCount and getItem read it directly, so it must not be null.
	 */
	protected List<BeanPaper.Question> questions;
	protected Context context;
	protected LayoutInflater inflater;
	protected RequestQueue requestQueue;
	protected ImageLoader imageLoader;
	protected QuestionItemClickListener listener;
	/**
	 * Like the next three fields, filled once in init from resources. The subclasses use
	 * highlightColor, difficultyLabel and textSize to build the difficulty line.
	 */
	protected int highlightColor;
	protected String difficultyLabel;
	protected String pertLabel;
	protected int textSize;
	public interface QuestionItemClickListener {
		public void onItemClick(View v, int pos);
	}

	/**
	 * init runs last because it needs the context to reach the request queue and the resources.
	 */
	public BaseQuestionReviewAdapter(Context context, QuestionItemClickListener cb,
			List<BeanPaper.Question> questions) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		listener = cb;
		this.questions = questions;
		init(context);
	}

	private void init(Context context) {
		// All adapters share the app's one Volley queue; each instance has its own memory image cache.
		requestQueue = NetInit.getRequestQueue(context);
		// HtmlImageGetter uses this loader in setHtmlText to fetch the <img> sources of the stem
		// HTML.
		imageLoader = new ImageLoader(requestQueue, new ImageMemoryCache());
	    highlightColor = context.getResources().getColor(R.color.student_wrong_question_times_highlight);
	    pertLabel = context.getString(R.string.teacher_wrong_question_item_pert);
	    difficultyLabel = context.getString(R.string.teacher_wrong_question_item_difficuty);
	    textSize = context.getResources().getDimensionPixelSize(R.dimen.autofit_text_size_xnormal);
	}

	/**
	 * The tag must already be on the view. getView sets it on each bind, so a recycled row reports
	 * its current position; a view without the tag would make the Integer unboxing throw.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onItemClick(v, (Integer) v.getTag(R.id.tag_index));
			}
		}

	};

	/**
	 * Returning true consumes the long press, so the WebView that gets this listener in
	 * configureWebView does no default long-press handling.
	 */
	protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

    /**
     * index is not used. A Question gives its getTitle3rd value, and anything else, null included,
     * gives an empty string.
     */
    protected String getTitleForIndex(BeanPaper.Children child, int index) {
        if (child != null && child instanceof BeanPaper.Question) {
            return ((BeanPaper.Question) child).getTitle3rd();
        } else {
            return "";
        }
    }
	
	/**
	 * Joins the stem image entries with <br/> between them, for example ["a","b"] gives "a<br/>b".
	 * A null or empty list gives "". An empty first entry leaves the builder empty, so ["", "b"]
	 * gives just "b". The question itself must not be null.
	 */
	protected String joinStemImages(BeanPaper.Children question) {
		StringBuilder builder = new StringBuilder();
		List<String> stemImages = question.getStem_img();

		if (stemImages != null && !stemImages.isEmpty()) {
			for (String stemImage : stemImages) {
				if (builder.length() > 0) {
					builder.append("<br/>");// 换行
				}
				builder.append(stemImage);
			}
		}

		return builder.toString();
	}

    /**
     * The order is: the tag, then the resource texts, then the prefix plus the stem. <br/> goes
     * only between pieces, so the text never starts with a break. When there is no stem, only the
     * prefix and the resource texts are shown. includeImages appends the stem images as well. A null
     * question gives an empty string.
     */
    protected String buildStemHtml(BeanPaper.Children question, boolean includeImages) {
        StringBuilder builder = new StringBuilder();

        // 判断是否有“填空题”、“单选题”、“主观题”等字样，且要单独占一行，例如“一、单选题”，“二、非选择题”等
        if (question != null) {
            if (!TextUtils.isEmpty(question.getStem_tag())) {
                if (builder.length() > 0) {
                    builder.append("<br/>");// 换行
                }
                builder.append(question.getStem_tag());
            }

            // 题干
            if (!TextUtils.isEmpty(question.getStem())) {
                // 如果有资源文本，拼接到题干前面
                if (question.getStem_resource_adv() != null
                        && !question.getStem_resource_adv().isEmpty()) {
                    // In this branch resource texts are added only when the stem is not empty.
                    // Empty texts are skipped, so they leave no stray breaks.
                    for (BeanPaper.Stem_resource_adv stem : question.getStem_resource_adv()) {
                        if (!TextUtils.isEmpty(stem.getText())) {
                            if (builder.length() > 0) {
                                builder.append("<br/>");// 换行
                            }
                            builder.append(stem.getText());
                        }
                    }
                }

                // One break separates the tag and resource texts from the prefixed stem, so tag
                // "T", prefix "1." and stem "x" give "T<br/>1.x".
                if (builder.length() > 0) {
                    builder.append("<br/>");// 换行
                }

                // 映射前缀
                if (!TextUtils.isEmpty(question.getStem_prefix_format())) {
                    builder.append(question.getStem_prefix_format());
                }

                builder.append(question.getStem());
            } else {
                // 单独显示图像部份
                if (builder.length() > 0) {
                    builder.append("<br/>");// 换行
                }

                // 映射前缀
                if (!TextUtils.isEmpty(question.getStem_prefix_format())) {
                    builder.append(question.getStem_prefix_format());
                }

                if (question.getStem_resource_adv() != null
                        && !question.getStem_resource_adv().isEmpty()) {
                    int displayCount = 0;
                    for (BeanPaper.Stem_resource_adv stem : question.getStem_resource_adv()) {
                        if (TextUtils.isEmpty(stem.getText())) {
                            continue;
                        }

                        // displayCount counts only the texts actually written, so a skipped empty
                        // text does not cause a break.
                        if (displayCount > 0 && builder.length() > 0) {
                            builder.append("<br/>");// 换行
                        }
                        builder.append(stem.getText());
                        displayCount++;
                    }
                }
            }

            // 附加题干图片
            if (includeImages) {
                // Images always come last. getView passes false and shows them in a separate view
                // instead.
                String stemImages = joinStemImages(question);
                if (!TextUtils.isEmpty(stemImages)) {
                    if (builder.length() > 0) {
                        builder.append("<br/>");// 换行
                    }
                    builder.append(stemImages);
                }
            }
        }

        return builder.toString();
    }

	/**
	 * Decides in getView whether the stem is loaded into the WebView or rendered in the TextView.
	 */
	protected boolean hasTable(BeanPaper.Children question) {
		return question.getStem_has_table();
	}

	/**
	 * No tag handler is passed, so Html.fromHtml handles tags it does not know by its own default.
	 */
	protected void setHtmlText(final TextView textView, String htmlText) {
		textView.setText(Html.fromHtml(htmlText, new HtmlImageGetter(textView,
				imageLoader), null));
	}

	/**
	 * Reaches the private WebView field mZoomButtonsController through reflection and replaces it
	 * with a controller whose zoom controls are GONE. Any failure is only printed, and the WebView
	 * keeps its own controls. configureWebView calls it only below Honeycomb.
	 */
	protected void hideZoomControls(View view) {
		try {
			Field field = WebView.class
					.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called once for each inflated row, not on each bind. The settings stay with the WebView when
	 * the row is recycled.
	 */
	protected void configureWebView(WebView webView) {
		webView.setOnLongClickListener(longClickListener);
		WebSettings setting = webView.getSettings();
		setting.setDefaultTextEncodingName("UTF-8");
		setting.setJavaScriptEnabled(true);
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		// 隐藏缩放按钮
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// setDisplayZoomControls exists from Honeycomb on, so older systems take the
			// reflection path instead.
			setting.setDisplayZoomControls(false);
		} else {
			hideZoomControls(webView);
		}
		setting.setLoadWithOverviewMode(true);
		// With LOAD_NO_CACHE, each load of a stem skips the WebView cache.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	protected void loadHtml(WebView webView, String content) {
		// Loaded as a page, not as a data URL, so '#' and '%' in the stem are kept as they are.
		webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is built only when there is nothing to recycle. Otherwise the cached holder is
		// taken from the view's tag.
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
			holder.selectIcon = (ImageView) convertView
					.findViewById(R.id.question_review_select);
			configureWebView(holder.webView);
			holder.selectIcon.setImageResource(R.drawable.bz_delete);
			holder.container.setOnClickListener(clickListener);
			holder.selectIcon.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else {
			holder = (QuestionHolder) convertView.getTag();
		}

		// These tags are set outside the inflate branch, so a recycled row reports its new
		// position and not the one it was built for.
		holder.container.setTag(R.id.tag_index, position);
		holder.selectIcon.setTag(R.id.tag_index, position);

		BeanPaper.Question item = (BeanPaper.Question) getItem(position);
		if (item != null) {

			// 题目前缀
			String title = getTitleForIndex(item, position);
			setHtmlText(holder.titleView, title);

			// 题面处理
			String html = buildStemHtml(item,  false);
			// An empty stem hides both stem views, so a recycled row does not keep showing the
			// previous question.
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
		}

		return convertView;
	}

	/**
	 * Caches the row's views so that findViewById runs only when a row is inflated. The base
	 * getView fills the container, title, content, image, WebView and icon fields. difficultyView
	 * is filled by the subclasses.
	 */
	public class QuestionHolder {
		View container;
		TextView wrongPectView;
		TextView wrongTimesView;
		TextView titleView;
		TextView contentView;
		TextView imageTextView;
		NonClickWebView webView;
		ImageView selectIcon;
		TextView difficultyView;
	}

}
