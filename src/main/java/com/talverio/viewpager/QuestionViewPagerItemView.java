/*
 * Renders one question page of a paper as a RelativeLayout: the stem, then choice rows,
 * fill-in-blank inputs or an image-answer list, and in review mode a section with the standard
 * answer and score. bindQuestion stores the question bean and calls setupViews, which inflates a
 * fresh hierarchy and picks a renderer by question type. A question with children shows one child
 * at a time, chosen by the bean's children_idx, and refreshCurrentChild redraws the child area
 * whenever that index changes. User input is written straight into the bean objects (is_selected
 * flags, user_answered text, image_paths), so saveCurrentAnswers must run before the blank rows
 * are replaced. The host learns about navigation through eventHandler messages and about image
 * picking through startActivityForResult, then feeds picked paths back through addImages or
 * addImagesToChild.
 */
package com.talverio.viewpager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.android.volley.toolbox.ImageLoader;
import com.pep.evaluation.R;
import com.talverio.adapter.ImageCardAdapter;
import com.talverio.bean.BeanPaper;
import com.talverio.bean.ImageCard;
import com.talverio.html.HtmlImageGetter;
import com.talverio.util.AppUtils;
import com.talverio.util.HtmlTemplate;
import com.talverio.util.JsonUtil;
import com.talverio.util.LogUtil;
import com.talverio.util.PaperUtils;
import com.talverio.util.ViewUtils;
import com.talverio.widget.ListViewForScrollView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * The constructor only stores collaborators and reads resources. Views are built by bindQuestion,
 * and clear() removes them and drops the question, so the same instance can be bound again later.
 */
public class QuestionViewPagerItemView extends RelativeLayout {
    private final static String logTag = QuestionViewPagerItemView.class
            .getSimpleName();

    private LayoutInflater inflater;

    private TextView stemText;
    private TextView actionButton;

    /**
     * Only one of stemText and stemWebView is made visible for a non-empty stem; the WebView is
     * used when the stem is flagged as holding a table.
     */
    private WebView stemWebView;
    private ImageView mediaImage;
    /**
     * Header views shown by renderAnswerSection: clozeMine for types 3 and 7, openMine for the
     * other non-choice types, and neither for choice types.
     */
    private TextView clozeMine;
    private TextView openMine;
    private RelativeLayout answerLayout;


    /**
     * These child widgets mirror the main ones and are reused for every child. refreshCurrentChild
     * overwrites them each time the current child changes.
     */
    private View childLayout;
    private TextView childStemText;
    private WebView childStemWebView;
    private ImageView childMediaImage;
    private TextView childClozeMine;
    private TextView childOpenMine;
    private RelativeLayout childAnswerLayout;
    /**
     * Option rows in this layout get view ids counting up from 1000 for choices or 3000 for
     * blanks. saveAdvAnswers and focusFirstBlank later find rows by those ids.
     */
    private  LinearLayout optionLayout;

    /**
     * Arrow buttons for moving between children; refreshCurrentChild hides the left one on the
     * first child and the right one on the last.
     */
    private View childLeftButton;
    private View childRightButton;
    /**
     * Child option rows use id bases 2000 for choices and 4000 for blanks.
     */
    private   LinearLayout childOptionLayout;

    private Activity activity;
    /**
     * The bean being shown. Selections, blank text and image paths are stored into it and its
     * children directly.
     */
    private BeanPaper.Question question;
    /**
     * When showResult is set it takes precedence over editable in both option renderers: rows are
     * disabled and the answer section is added.
     */
    private boolean showResult;
    private boolean editable;

    /**
     * Top margin applied to every option row and to the answer section.
     */
    private int marginNormal;
    private int marginXSmall;
    /**
     * Bounds in pixels for the stem scroll view's height while the divider is dragged.
     */
    private int contentMaxHeight;
    private int contentMinHeight;

    /**
     * Format string that receives the score text from formatScore in buildStemHtml.
     */
    private String scoreTemplate;

    /**
     * Prints at most two decimals with no trailing zeros: 2.0 becomes "2", 2.5 stays "2.5", and
     * 1.256 becomes "1.26".
     */
    DecimalFormat scoreFormat = new DecimalFormat("#.##");


    /**
     * Read by buildStemHtml to look up a name prefix when a question has no title.
     */
    private List<BeanPaper.Items1> items;

    /**
     * In image-answer mode the last card always has an empty path and acts as the add button, so
     * real images occupy positions 0 to size-2.
     */
    private ImageCardAdapter imageAdapter;
    private ArrayList<ImageCard> imageCards;
    private ListViewForScrollView imageListView;

    /**
     * Same arrangement as imageCards, for the current child when it is an image-answer child.
     */
    private ImageCardAdapter childImageAdapter;
    private ArrayList<ImageCard> childImageCards;
    private ListViewForScrollView childImageListView;

    /**
     * The three message ids are consecutive values starting at the messageId given to the
     * constructor, so the host must keep all three free.
     */
    private Handler eventHandler;
    private int baseMessageId;
    private int firstChildMessageId;
    private int childChangedMessageId;
    /**
     * Request codes for the image picker; the code that comes back tells the host whether the
     * picked images belong to the main list or the current child's list.
     */
    private int requestCodeMain;
    private int requestCodeChild;

    /**
     * Raw screen Y of the last processed drag event; each move resizes by the distance travelled
     * since then.
     */
    private ImageView dragImage;
    private float lastTouchY;

    /**
     * The stem scroll view's height is changed by dragging, and handler messages 1001 and 1002
     * scroll these views to the bottom after images are added.
     */
    private ScrollView stemScrollView;
    private ScrollView childScrollView;
    /**
     * A single player serves both the main and the child audio icon. It is null whenever nothing
     * is loaded, because stopAudio releases and clears it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Frame animation on whichever icon is currently playing; resetPlayIcons stops it and sets it
     * back to null.
     */
    private AnimationDrawable playAnimation;

    /**
     * Statistics mode is set through setStatistics. When on, bindQuestion replaces the user's
     * answers with the correct ones, and the answer section hides personal results and shows this
     * text instead.
     */
    private boolean showStatistics = false;
    private SpannableStringBuilder statistics = null;

    /**
     * Only compared with 4 in buildStemHtml, where it decides whether a zero score is hidden.
     */
    private int taskStatus;

    /**
     * Shared by HtmlImageGetter for images in the stems and by the image card adapters.
     */
    private ImageLoader imageLoader;
    /**
     * Upper limit passed to the picker and the image count at which the add card is disabled.
     */
    private int maxImageCount = 3;

    /**
     * The context is used for inflation and resources. The activity is used to hide the keyboard
     * and to start the picker. No views exist until bindQuestion runs.
     */
    public QuestionViewPagerItemView(final Context context, Activity activity, boolean showResult, boolean editable, int taskStatus,
                                     Handler eventHandler, int messageId, int requestCodeMain, int requestCodeChild, ImageLoader imageLoader) {
        super(context);

        this.activity = activity;
        this.showResult = showResult;
        this.editable = editable;
        this.taskStatus = taskStatus;
        this.eventHandler = eventHandler;
        // Example: messageId 10 gives base 10 (last child reached, or a single choice picked on a
        // question without children), 11 (already at the first child) and 12 (child changed, with
        // its tag index in arg1).
        baseMessageId = messageId;
        firstChildMessageId = messageId + 1;
        childChangedMessageId = messageId + 2;
        this.requestCodeMain = requestCodeMain;
        this.requestCodeChild = requestCodeChild;
        this.imageLoader = imageLoader;

        inflater = LayoutInflater.from(context);

        marginNormal = getResources().getDimensionPixelSize(
                R.dimen.margin_normal);
        marginXSmall = getResources().getDimensionPixelSize(
                R.dimen.margin_xsmall);

        contentMaxHeight = getResources().getDimensionPixelSize(
                R.dimen.question_main_content_max_h);
        contentMinHeight = getResources().getDimensionPixelSize(
                R.dimen.question_main_content_min_h);

        scoreTemplate = getResources().getString(
                R.string.question_score_format);


        // Statistics settings start off, so setStatistics has to be called after construction and
        // before bindQuestion to take effect.
        showStatistics = false;
        statistics = null;


    }

    /**
     * 配置公用的View组件
     */
    private void setupViews(int type) {
        // Builds a new hierarchy on every bind; type 1 or 2 renders choice rows, 3 or 7 renders
        // blank inputs, and any other value renders the image-answer list. Inflating with a null
        // parent drops the root's layout_ attributes, and the result is attached by the addView at
        // the end.
        View itemLayout = LayoutInflater.from(getContext()).inflate(
                R.layout.question_choice, null);

        stemScrollView = (ScrollView) itemLayout
                .findViewById(R.id.question_scrollview);

        stemText = (TextView) itemLayout
                .findViewById(R.id.question_stem_text);
        stemWebView = (WebView) itemLayout
                .findViewById(R.id.question_stem_webview);
        mediaImage = (ImageView) itemLayout
                .findViewById(R.id.question_media_imageview);
        clozeMine = (TextView) itemLayout
                .findViewById(R.id.question_answer_cloze_mine);
        openMine = (TextView) itemLayout
                .findViewById(R.id.question_answer_open_mine);
        answerLayout = (RelativeLayout) itemLayout
                .findViewById(R.id.question_answer_layout);
        actionButton = (TextView) itemLayout
                .findViewById(R.id.question_btm_action_btn);


        optionLayout = (LinearLayout) itemLayout
                .findViewById(R.id.question_option_layout);
        imageListView = (ListViewForScrollView) itemLayout
                .findViewById(R.id.question_image_listview);

        dragImage = (ImageView) itemLayout
                .findViewById(R.id.question_child_drag_image);
        childLayout = itemLayout.findViewById(R.id.question_child_layout);
        childScrollView = (ScrollView) itemLayout.findViewById(R.id.question_child_scrollview);
        childStemText = (TextView) itemLayout
                .findViewById(R.id.question_child_stem_text);
        childStemWebView = (WebView) itemLayout
                .findViewById(R.id.question_child_stem_webview);
        childMediaImage = (ImageView) itemLayout
                .findViewById(R.id.question_child_media_imageview);
        childClozeMine = (TextView) itemLayout
                .findViewById(R.id.question_child_cloze_mine);
        childOpenMine = (TextView) itemLayout
                .findViewById(R.id.question_child_open_mine);
        childAnswerLayout = (RelativeLayout) itemLayout
                .findViewById(R.id.question_child_answer_layout);

        childOptionLayout = (LinearLayout) itemLayout
                .findViewById(R.id.question_child_option_layout);
        childImageListView = (ListViewForScrollView) itemLayout
                .findViewById(R.id.question_child_image_listview);
        childLeftButton = itemLayout.findViewById(R.id.question_child_left);
        childRightButton = itemLayout
                .findViewById(R.id.question_child_right);

        // Both WebViews are configured even when no stem will use them, so either can take HTML
        // later without further setup.
        configureWebView(stemWebView);
        configureWebView(childStemWebView);

        // 让题干获得焦点
        stemText.setFocusable(true);
        stemText.setFocusableInTouchMode(true);
        stemText.requestFocus();

        // If the built stem is empty, neither stem view's visibility is changed here, so both keep
        // what the layout file declares.
        String stemHtml = buildStemHtml(question, false);
        if (!TextUtils.isEmpty(stemHtml)) {
            // Html.fromHtml has no table support, so a stem flagged as containing a table is
            // rendered by the WebView instead.
            if (stemHasTable(question)) {
                loadHtmlInWebView(stemWebView, stemHtml);
                stemWebView.setVisibility(VISIBLE);
                stemText.setVisibility(GONE);
            } else {
                setHtmlText(stemText, stemHtml);
                stemText.setVisibility(VISIBLE);
                stemWebView.setVisibility(GONE);
            }

        }

        // 设置顶部的公用声音
        setupMedia(mediaImage, question.getStem_resource_adv());

        // For a question with children, the divider and the child area are shown, and the stem
        // height can be dragged between the content minimum and maximum.
        if (question.getHas_children()) {
            // 有小题时添加子试题内容选项
            dragImage.setVisibility(VISIBLE);
            childLayout.setVisibility(VISIBLE);

            if (question.getChildren() != null
                    && !question.getChildren().isEmpty()) {
                // An out-of-range index is reset to 0 and written back to the bean, because every
                // later reader takes children_idx as valid. Example: index 5 with three children
                // becomes 0.
                int index = question.getChildren_idx();
                if (index < 0 || index >= question.getChildren().size()) {
                    index = 0;
                    question.setChildren_idx(index);
                }

                // The arrows are wired only when there is at least one child to move through.
                childLeftButton.setOnClickListener(clickListener);
                childRightButton.setOnClickListener(clickListener);
            }

            // 拖动父试题和子试题间的分割线
            dragImage.setLongClickable(true);
            // Touches on the divider go to dragTouchListener, which resizes the stem area.
            dragImage.setOnTouchListener(dragTouchListener);
        } else {
            // 无小题时修改题干布局的高度为多行平铺
            ViewGroup.LayoutParams params = stemScrollView.getLayoutParams();
            // Without children the stem scroll view fills the page height, because there is no
            // child area to share it with.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            stemScrollView.setLayoutParams(params);
        }

        // 隐藏底部按钮
        actionButton.setVisibility(GONE);


        // 选择题，填空题
        switch (type) {
            // The switch uses the parent question's type. For a question with children, each
            // child's own type is used later, inside refreshCurrentChild.
            case 1:
            case 2:
                if (question.getHas_children()) {
                    // 填充子试题内容布局，并添加选项点击监听
                    refreshCurrentChild();

                } else {

                    // Main choice rows receive ids 1000, 1001 and so on.
                    renderOptions(question.getOptions(), optionLayout,
                            1000);

                    // The answer section is added below the options only in review mode.
                    if (showResult) {
                        renderAnswerSection(question, clozeMine, openMine, answerLayout);
                    }
                }

                break;

            // Types 3 and 7 are rendered as blank inputs.
            case 3:
            case 7:
                if (question.getHas_children()) {
                    // 填充子试题内容布局，并添加选项点击监听
                    refreshCurrentChild();
                } else {
                    // Main blank rows receive ids 3000 and up, the same base that
                    // saveCurrentAnswers and focusFirstBlank use.
                    renderAdvOptions(question.getOptions_adv(), optionLayout,
                            3000);

                    if (showResult) {
                        renderAnswerSection(question, clozeMine, openMine, answerLayout);
                    }
                }

                break;

            // All other types collect image answers.
            default:
                if (question != null) {
                    if (question.getHas_children()) {
                        // 填充子试题内容布局，并添加选项点击监听
                        refreshCurrentChild();
                    } else {
                        // Leftover option rows are removed so only the image list shows.
                        if (optionLayout.getChildCount() > 0) {
                            optionLayout.removeAllViews();
                        }

                        // 图片答案的获取项
                        imageCards = new ArrayList<ImageCard>();

                        // Review mode prefers image_paths_adv, whose cards pair the answer image
                        // with a correction overlay, and falls back to the plain image_paths.
                        if (showResult) {
                            if (question.getImage_paths_adv() != null
                                    && !question.getImage_paths_adv().isEmpty()) {
                                // 已经查阅结果，显示当前答案的图片
                                for (BeanPaper.Image_paths_adv advImage : question
                                        .getImage_paths_adv()) {
                                    imageCards.add(new ImageCard(advImage
                                            .getAnswer_bg(), advImage
                                            .getCorrect_fg()));
                                }
                            } else if (question.getImage_paths() != null
                                    && !question.getImage_paths().isEmpty()) {
                                for (String path : question.getImage_paths()) {
                                    imageCards.add(new ImageCard(path));
                                }
                            }
                        } else {
                            if (question.getImage_paths() != null
                                    && !question.getImage_paths().isEmpty()) {
                                for (String path : question.getImage_paths()) {
                                    imageCards.add(new ImageCard(path));
                                }
                            }
                        }

                        // Adding is allowed only while editable and below the limit. Example: with
                        // 3 existing images and maxImageCount 3 the add card is disabled; with 2
                        // it follows editable.
                        boolean addEnabled = editable;
                        if (imageCards.size() >= maxImageCount) {
                            addEnabled = false;
                        }
                        // 获取项放在列表的最后，参数是空的字符串
                        imageCards.add(new ImageCard(""));

                        // The adapter is built on the shared imageCards list, so later inserts
                        // into that list show up after notifyDataSetChanged.
                        imageAdapter = new ImageCardAdapter(getContext(),
                                imageCards, imageLoader, R.layout.image_answer_item,
                                R.string.question_action_add_image);
                        // Deleting follows editable alone, so a full list can still be trimmed.
                        imageAdapter.setAddEnabled(addEnabled);
                        imageAdapter.setDeletable(editable);

                        // One listener handles both cases: a tap on the trailing add card opens
                        // the picker, and a tap on any other card removes that image.
                        imageAdapter.setOnItemClickListener(imageRemoveListener);
                        imageListView.setAdapter(imageAdapter);
                        imageListView.setVisibility(VISIBLE);

                        // 显示选项对应的结果
                        if (showResult) {
                            renderAnswerSection(question, clozeMine, openMine, answerLayout);
                        }
                    }
                }

                break;
        }


        // The inflated tree is attached only after all content is filled in.
        addView(itemLayout);
    }

    /**
     * 配置WebView组件
     */
    private void configureWebView(WebView webView) {
        // 屏蔽长按
        webView.setOnLongClickListener(noLongClickListener);

        // Sets UTF-8 text, JavaScript, plugins, pinch zoom without on-screen zoom buttons,
        // overview-width layout and no caching, so a stem is never served from an earlier load.
        WebSettings webSettings = webView.getSettings();

        // 设置默认的字符编码
        webSettings.setDefaultTextEncodingName("UTF-8");

        // 支持javascript方法调用
        webSettings.setJavaScriptEnabled(true);

        // 支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // 支持放大缩小
        webSettings.setSupportZoom(true);
        // Built-in zoom is kept for gestures while its buttons are hidden: through the settings
        // API from API 11 on, and through reflection on older versions.
        webSettings.setBuiltInZoomControls(true);
        // API level 11，完全隐藏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        } else {
            // Reached only below API 11, where setDisplayZoomControls does not exist.
            setZoomControlGone(webView);
        }

        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);

        // 设置缓存模式：不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Swaps the WebView's private zoom controller for one whose controls are hidden. Any
     * reflection failure is printed and leaves the original controls in place.
     */
    public void setZoomControlGone(View view) {
        Class classType;
        Field field;
        try {
            classType = WebView.class;
            // This private field is looked up by name, so it exists only on WebView builds that
            // declare it; otherwise NoSuchFieldException is caught below.
            field = classType.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            // The replacement controller is bound to the given view, and its controls are hidden
            // before the field is set, so they never appear.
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
     * Shared by both WebViews to stop the long-press text selection and context actions.
     */
    private View.OnLongClickListener noLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Returning true marks the long click as handled, so the default long-press behaviour
            // does not run.
            return true;
        }
    };

    /**
     * Drags the divider to resize the stem area. Example: down at y=500, move to 520 grows the
     * stem by 20 px, then a move to 510 shrinks it by 10 px.
     */
    private OnTouchListener dragTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the starting position is recorded on touch-down; no resize happens
                    // until the finger moves.
                    lastTouchY = event.getRawY();

                    LogUtil.error("", "ACTION_DOWN x=" + event.getRawX()
                            + "  y=" + event.getRawY());
                    break;

                case MotionEvent.ACTION_MOVE:
                    LogUtil.error("", "ACTION_MOVE x=" + event.getRawX()
                            + "  y=" + event.getRawY());

                    // The cast drops the fractional part of the movement, and lastTouchY is then
                    // set to the exact position, so any fraction lost here is not carried into the
                    // next event.
                    int distance = (int) (event.getRawY() - lastTouchY);
                    resizeStemHeight(distance);
                    lastTouchY = event.getRawY();

                    break;

                case MotionEvent.ACTION_UP:
                    LogUtil.error("", "ACTION_UP x=" + event.getRawX() + "  y="
                            + event.getRawY());

                    // The release applies whatever movement occurred after the last move event.
                    distance = (int) (event.getRawY() - lastTouchY);
                    resizeStemHeight(distance);
                    lastTouchY = event.getRawY();
                    break;

                default:
                    break;
            }

            // Consuming every event keeps the whole gesture coming to this listener and stops the
            // divider's own click and long-click handling.
            return true;
        }
    };

    /**
     * The layout params are cast to RelativeLayout params, so the stem scroll view must sit in a
     * RelativeLayout.
     */
    private void resizeStemHeight(int distance) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stemScrollView
                .getLayoutParams();

        // Since && binds tighter than ||, this reads as growing while below the maximum, or
        // shrinking while above the minimum; other moves are ignored.
        if (distance > 0 && params.height < contentMaxHeight
                || distance < 0 && params.height > contentMinHeight) {
            // After adding, the height is clamped into range. Example: min 100, max 400, height
            // 390 and distance +30 gives 420, which is stored as 400.
            params.height += distance;
            params.height = params.height < contentMinHeight ? contentMinHeight
                    : params.height;
            params.height = params.height > contentMaxHeight ? contentMaxHeight
                    : params.height;
            stemScrollView.setLayoutParams(params);
        }
    }

    /**
     * 获取当前子试题对象
     */
    private BeanPaper.Children getCurrentChild() {
        // Returns null when there are no children or the stored index is out of range, so callers
        // must check for null.
        int index = question.getChildren_idx();
        if (question.getChildren() != null && index >= 0
                && index < question.getChildren().size()) {
            return question.getChildren().get(index);
        } else {
            return null;
        }
    }

    /**
     * Serves the child arrows, both media icons and every option row. Option rows have generated
     * ids from 1000 up, so they fall to the default branch.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Read once up front; the default branch uses it to find the child whose options were
            // tapped.
            int index = question.getChildren_idx();

            switch (v.getId()) {
                case R.id.question_child_left:
                    moveToPreviousChild();
                    break;


                case R.id.question_media_imageview:
                case R.id.question_child_media_imageview:
                    togglePlayback(v, v.getId());
                    break;

                case R.id.question_child_right:
                    moveToNextChild();
                    break;

                default:
                    // A tap on an option row updates the current child when there are children,
                    // and the question itself otherwise, since a Question is handled as a Children
                    // here.
                    if (question.getHas_children() // 有小题
                            && question.getChildren() != null
                            && !question.getChildren().isEmpty()) {
                        if (index >= 0 // index落在小题列表范围内
                                && index < question.getChildren().size()) {
                            BeanPaper.Children child = question.getChildren().get(
                                    index);
                            if (child != null) {
                                onOptionSelected(child, childOptionLayout, v, true);
                            }
                        }
                    } else { // 无小题
                        onOptionSelected(question, optionLayout, v, false);
                    }

                    break;
            }
        }
    };

    /**
     * 跳转到上一道子试题
     */
    private void moveToPreviousChild() {
        // Moves back one child. At the first child it only sends firstChildMessageId, so the host
        // learns there is no earlier child.
        int index = question.getChildren_idx();
        BeanPaper.Children child;
        // The previous child's layout is rebuilt from the bean, so the answers typed into the
        // current rows have to be stored first.
        if (index > 0) {
            // 隐藏键盘
            ViewUtils.hideKeyboard(activity);

            // 填空题需要保存答案
            saveCurrentAnswers();
            // The index changes only after saving, because saveCurrentAnswers uses children_idx to
            // decide which child receives the text.
            question.setChildren_idx(index - 1);
            refreshCurrentChild();

            // 页面切换时关闭声音
            stopAudio();

            // The host is told which child is now shown, with its tag index in arg1.
            child = question.getChildren().get(index - 1);
            if (child != null) {
                Message message = eventHandler.obtainMessage(
                        childChangedMessageId, child.getTagIdx(), 0);
                eventHandler.sendMessage(message);
            }
        } else {
            // 已是第一道小题
            eventHandler.sendEmptyMessage(firstChildMessageId);
        }
    }

    /**
     * 跳转到下一道试题
     */
    private void moveToNextChild() {
        int index = question.getChildren_idx();
        BeanPaper.Children child;
        // Moves forward one child. At the last child it sends baseMessageId instead, the same
        // message a single-choice pick sends on a question without children.
        if (index < question.getChildren().size() - 1) {
            // 隐藏键盘
            ViewUtils.hideKeyboard(activity);

            // 填空题需要保存答案
            saveCurrentAnswers();
            // As with moving back, the save must come before the index change so the typed text
            // goes to the child being left.
            question.setChildren_idx(index + 1);
            refreshCurrentChild();

            // 页面切换时关闭声音
            stopAudio();

            // The new child's tag index is sent so the host can stay in step with the current
            // child.
            child = question.getChildren().get(index + 1);
            if (child != null) {
                // 通知当前小题已切换
                Message message = eventHandler.obtainMessage(
                        childChangedMessageId, child.getTagIdx(), 0);
                eventHandler.sendMessage(message);
            }
        } else {
            // 已是最后一道小题
            eventHandler.sendEmptyMessage(baseMessageId);
        }
    }

    /**
     * 选择&取消选择选项内容
     */
    private void onOptionSelected(BeanPaper.Children tag,
                                  LinearLayout layout, View view, boolean isChild) {
        // Type 1 is single choice: every row in the layout is set selected only if its id matches
        // the tapped view. Any other type toggles only the tapped row, so several can be chosen.
        if (tag.getType() == 1) {
            // 单选题只能选择一个选项
            int count = layout.getChildCount();
            View child;
            BeanPaper.Options option;
            for (int index = 0; index < count; index++) {
                child = layout.getChildAt(index);
                // Rows are compared by id, which works only because the option renderers give each
                // row a distinct id.
                child.setSelected(view.getId() == child.getId());

                // The tag is the Options bean attached by renderOptions, so the choice is kept in
                // the data as well as on screen.
                option = (BeanPaper.Options) child.getTag();
                if (option != null) {
                    option.setIs_selected(view.getId() == child.getId());
                }
            }

            // For a child, the single-choice pick re-renders the child area from the updated beans
            // after 200 ms through message 1003; for a question without children, the host is
            // notified at once.
            if (isChild) {
                handler.sendEmptyMessageDelayed(1003, 200);
            } else {
                eventHandler.sendEmptyMessage(baseMessageId);
            }

        } else {
            // 多选题可以选择多个选项
            boolean selected = !view.isSelected();
            view.setSelected(selected);
            BeanPaper.Options option = (BeanPaper.Options) view.getTag();
            if (option != null) {
                option.setIs_selected(selected);
            }
        }
    }

    /**
     * Created with no looper argument, so it runs on the thread that constructed this view.
     * Posting scroll and refresh work as messages lets the current call finish before that work
     * runs.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 1001 scrolls the stem area and 1002 the child area to the bottom after images are
            // added; 1003 re-renders the current child after a single-choice pick.
            switch (msg.what) {
                case 1001:
                    stemScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
                case 1002:
                    childScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
                case 1003:
                    refreshCurrentChild();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    };

    /**
     * Rebuilds choice rows for the given layout with ids counting up from optionIndex. Example:
     * base 2000 with four options gives ids 2000 to 2003.
     */
    private void renderOptions(List<BeanPaper.Options> options,
                               LinearLayout layout, int optionIndex) {
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }

        // The image list belonging to the same area (main or child, told apart by the layout id)
        // is detached and emptied, so old cards do not show under the choice rows.
        if (layout.getId() == R.id.question_child_option_layout) {
            childImageListView.setAdapter(null);
            if (childImageCards != null && !childImageCards.isEmpty()) {
                childImageCards.clear();
            }
        } else {
            imageListView.setAdapter(null);
            if (imageCards != null && !imageCards.isEmpty()) {
                imageCards.clear();
            }
        }

        // With no options the layout stays empty and its visibility is left unchanged.
        if (options == null || options.isEmpty()) {
            return;
        }

        TextView label;
        TextView content;

        RelativeLayout optionLayout;
        LinearLayout.LayoutParams params;


        ImageView resultImage;

        for (BeanPaper.Options option : options) {
            optionLayout = (RelativeLayout) inflater.inflate(
                    R.layout.question_option_layout, null);
            if (optionLayout == null) {
                continue;
            }
            // The id is assigned and then incremented, so consecutive rows get consecutive ids.
            optionLayout.setId(optionIndex++);
            // The tag links the row to its Options bean for the click handler and for
            // onOptionSelected.
            optionLayout.setTag(option);

            label = (TextView) optionLayout
                    .findViewById(R.id.question_option_label);
            content = (TextView) optionLayout
                    .findViewById(R.id.question_option_content);

            resultImage = (ImageView) optionLayout
                    .findViewById(R.id.question_option_result);

            label.setText(option.getName());
            setHtmlText(content, option.getOption_text());

            // The result marker stays hidden except in review mode, where it appears only on an
            // option that was selected but is not correct.
            resultImage.setVisibility(INVISIBLE);
            // Review rows are disabled and get no listener. When neither reviewing nor editable,
            // the rows get no listener and their stored selection is not shown.
            if (showResult) {
                optionLayout.setEnabled(false);
                if (option.getIs_selected() && !option.getIs_correct()) {
                    optionLayout.setSelected(true);
                    // 选中了错误的选项，提示用户
                    resultImage.setVisibility(VISIBLE);
                } else {
                    optionLayout.setSelected(option.getIs_selected());
                }

            } else if (editable) {
                // Editable rows show the stored selection and send taps to clickListener.
                optionLayout.setEnabled(true);
                optionLayout.setSelected(option.getIs_selected());

                optionLayout.setClickable(true);
                optionLayout.setOnClickListener(clickListener);
            }

            // Each row spans the width and is spaced from the previous one by marginNormal.
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = marginNormal;
            layout.addView(optionLayout, params);

        }

        // The layout becomes visible only after at least one option was processed.
        layout.setVisibility(VISIBLE);
    }

    /**
     * Returns the entry at that position in option_adv_array, or the 1-based position as text when
     * the array is too short. Example: position 20 with a 10-entry array gives "21".
     */
    private String getOptionLabel(int position) {
        String result = "" + (position + 1);
        String[] labels = getResources().getStringArray(R.array.option_adv_array);
        if (labels != null && position >= 0 && position < labels.length) {
            result = labels[position];
        }

        return result;
    }

    /**
     * Builds one EditText row per blank, prefilled with the stored user answer. Row ids start at
     * optionIndex, 3000 for the main area and 4000 for a child, so saveAdvAnswers can find them
     * again.
     */
    private void renderAdvOptions(List<BeanPaper.Options_adv> options,
                                  LinearLayout layout, int optionIndex) {
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }

        // As in renderOptions, the image list of the same area is detached and emptied first.
        if (layout.getId() == R.id.question_child_option_layout) {
            childImageListView.setAdapter(null);
            if (childImageCards != null && !childImageCards.isEmpty()) {
                childImageCards.clear();
            }
        } else {
            imageListView.setAdapter(null);
            if (imageCards != null && !imageCards.isEmpty()) {
                imageCards.clear();
            }
        }

        // 显示统计结果时，不显示用户答案
        if (showResult && showStatistics) {
            return;
        }

        if (options == null || options.isEmpty()) {
            return;
        }

        RelativeLayout optionLayout;
        LinearLayout.LayoutParams params;
        EditText answerEdit;
        TextView numberView;
        String userAnswer;

        // optionIndex counts rows actually added and sets ids and labels, while numberIndex counts
        // every option and picks the matching child when children_type is 2. Example: base 4000
        // and the third option gives id 4002 and getOptionLabel(2).
        int startIndex = optionIndex;
        int numberIndex = 0;
        for (BeanPaper.Options_adv options_adv : options) {
            optionLayout = (RelativeLayout) inflater.inflate(
                    R.layout.question_option_adv_layout, null);
            // A row that failed to inflate still advances numberIndex, so the next row is paired
            // with the right child.
            if (optionLayout == null) {
                numberIndex++;
                continue;
            }
            optionLayout.setId(optionIndex);
            optionLayout.setTag(options_adv);

            answerEdit = (EditText) optionLayout
                    .findViewById(R.id.question_option_adv_content);
            numberView = (TextView) optionLayout
                    .findViewById(R.id.question_option_adv_number);

            // When children_type is 2, each blank row shows the stem of the child at the same
            // position, built without the score.
            if (question.getChildren_type() == 2) {
                // 在答案空前显示对应小题的题干
                BeanPaper.Children child = PaperUtils.getChildAt(question, numberIndex);
                if (child != null) {
                    TextView stemView = (TextView) optionLayout.findViewById(R.id.question_option_adv_stem);
                    String stemHtml = buildStemHtml(child, true);
                    if (!TextUtils.isEmpty(stemHtml)) {
                        setHtmlText(stemView, stemHtml);
                        stemView.setVisibility(VISIBLE);
                    }
                }
            }
            // The label is derived from the number of rows added so far, not from the id base.
            numberView.setText(getOptionLabel(optionIndex - startIndex));

            // 显示光标
            answerEdit.setCursorVisible(true);

            // 限制填空题的答题框字数
            if (!TextUtils.isEmpty(options_adv.getAnswer_standard())) {
                // The input length is capped at three times the standard answer's length. Example:
                // a 5-character standard answer allows 15 characters.
                int limitSize = options_adv.getAnswer_standard().length();
                if (limitSize > 0) {
                    // setFilters replaces any filters the layout declared.
                    answerEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limitSize * 3)});
                }
            }

            // The stored answer is read for the prefill; an empty one clears the field, since the
            // same field could otherwise keep old text.
            userAnswer = JsonUtil.getUserAnswerText(options_adv);
            if (!TextUtils.isEmpty(userAnswer)) {
                answerEdit.setText(userAnswer);
            } else {
                answerEdit.setText("");
            }

            // Review rows are read-only and multi-line so long answers wrap; editable rows are
            // single-line inputs; any other case is read-only and multi-line.
            if (showResult) {
                optionLayout.setEnabled(false);
                answerEdit.setFocusable(false);
                // 显示学生答案
                answerEdit.setText(userAnswer);
                answerEdit.setSingleLine(false);
            } else if (editable) {
                // Only this branch makes the field focusable, so only editable pages accept
                // typing.
                optionLayout.setEnabled(true);
                answerEdit.setFocusable(true);
                answerEdit.setSingleLine(true);
            } else {
                // A page that is neither reviewed nor editable shows the stored answer read-only.
                optionLayout.setEnabled(false);
                answerEdit.setFocusable(false);
                answerEdit.setText(userAnswer);
                answerEdit.setSingleLine(false);
            }

            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = marginNormal;
            layout.addView(optionLayout, params);

            optionIndex++;
            numberIndex++;
        }

        layout.setVisibility(VISIBLE);
    }

    /**
     * Returns the score to display. A corrected item shows score_got. Otherwise choice types earn
     * the full score only when PaperUtils judges the options correct, else 0, and type 7 or any
     * other type uses score_got.
     */
    private double getChildScore(BeanPaper.Children child) {
        double result = 0;
        if (child != null) {
            // The corrected flag overrides every type-based rule below.
            if (child.getHas_correctted()) {
                result = child.getScore_got();
            } else {
                switch (child.getType()) {
                    case 1:
                    case 2:
                        // All or nothing: example, a 3-point child whose options are judged
                        // correct returns 3, otherwise 0.
                        if (PaperUtils.isChoiceCorrect(child.getOptions())) {
                            result = child.getScore();
                        }
                        break;

                    case 3:
                        if (PaperUtils.isAllAnswersCorrect(child.getOptions_adv())) {
                            result = child.getScore();
                        }

                        // 不是所有答案空都有标准答案时，使用已得分数
                        if (!PaperUtils.hasAllStandardAnswers(child.getOptions_adv())) {
                            // For type 3, missing standard answers for any blank override the
                            // all-correct result with score_got. Example: full score 4 with every
                            // answer matching gives 4, but if one blank lacks a standard answer
                            // score_got is used instead.
                            result = child.getScore_got();
                        }

                        break;

                    case 7:
                        // Type 7 always reports the stored score_got, whatever the blanks hold.
                        result = child.getScore_got();
                        break;

                    default:
                        result = child.getScore_got();
                        break;
                }
            }
        }

        return result;
    }

    /**
     * Shows the label and content pair when the html is non-empty and hides both otherwise; the
     * webViewId argument is not read.
     */
    private void setTextOrHide(String html, LinearLayout layout, int labelId, int contentId, int webViewId) {
        TextView contentView;
        if (!TextUtils.isEmpty(html)) {
            contentView = (TextView) layout.findViewById(contentId);
            setHtmlText(contentView, html);
            contentView.setVisibility(VISIBLE);
            layout.findViewById(labelId).setVisibility(VISIBLE);
        } else {
            layout.findViewById(contentId).setVisibility(GONE);
            layout.findViewById(labelId).setVisibility(GONE);
        }
    }

    /**
     * Replaces the content of the given answer container with a freshly inflated answer section
     * for the given item. It relies on setupMedia having already set the media icons' visibility,
     * which decides the explanation label.
     */
    private void renderAnswerSection(BeanPaper.Children child,
                                     TextView clozeMine, TextView openMine, RelativeLayout layout) {
        // Anything from an earlier render of the same container is removed first, since children
        // switch in place.
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }

        // 选择题要显示选项，其他题型只需显示文字答案
        boolean showOption = false;
        boolean hasAdvAnswer = false;
        boolean hasTextAnswer = false;
        switch (child.getType()) {
            case 1:
            case 2:
                showOption = true;
                break;

            case 3:
            case 7:
                hasAdvAnswer = true;
                break;

            default:
                hasTextAnswer = true;
                break;
        }
        // Choice types show neither header, blank types show clozeMine, and every other type shows
        // openMine.
        openMine.setVisibility(hasTextAnswer ? VISIBLE : GONE);
        clozeMine.setVisibility(hasAdvAnswer ? VISIBLE : GONE);

        // If inflation yields nothing the headers keep the visibility just set, but no section is
        // added.
        LinearLayout answerLayout = (LinearLayout) inflater.inflate(
                R.layout.question_answer_layout, null);
        if (answerLayout == null) {
            return;
        }

        TextView contentView;

        // For choice types the standard line is the label string followed by the correct option
        // names, and the user's line lists the selected names.
        if (showOption) {
            ((TextView) answerLayout
                    .findViewById(R.id.question_answer_layout_standard_text))
                    .setText(R.string.question_answer_standard);
            ((TextView) answerLayout
                    .findViewById(R.id.question_answer_layout_standard_text))
                    .append(getCorrectAnswerText(child));
            answerLayout.findViewById(
                    R.id.question_answer_layout_option_answer_standard_layout)
                    .setVisibility(VISIBLE);
            answerLayout.findViewById(
                    R.id.question_answer_layout_open_answer_standard_layout)
                    .setVisibility(GONE);

            // Example: options A to D with B selected gives "B" here, while the standard line ends
            // with the names of the options flagged correct.
            contentView = ((TextView) answerLayout
                    .findViewById(R.id.question_answer_option_mine_content));
            contentView.setText(getSelectedAnswerText(child));
        } else {

            // 显示标准答案

            String html = buildStandardAnswerHtml(child.getAnswer_standard());
            // Standard answers go through buildStandardAnswerHtml, so each non-empty entry gets
            // its own label and line; an empty result hides both label and content.
            if (!TextUtils.isEmpty(html)) {
                contentView = (TextView) answerLayout
                        .findViewById(R.id.question_answer_standard_content);
                setHtmlText(contentView, html);
                contentView.setVisibility(VISIBLE);
                answerLayout.findViewById(R.id.question_answer_standard_label)
                        .setVisibility(VISIBLE);
            } else {
                answerLayout.findViewById(R.id.question_answer_standard_label)
                        .setVisibility(GONE);
                answerLayout.findViewById(R.id.question_answer_standard_content)
                        .setVisibility(GONE);
            }

            // 显示答案参考
            html = buildStandardAnswerHtml(child.getAnswer_reference());
            // The reference answer uses the same labelled format and is hidden when empty.
            setTextOrHide(html, answerLayout, R.id.question_answer_reference_label, R.id.question_answer_reference_content, R.id.question_answer_reference_content_webview);

            answerLayout.findViewById(
                    R.id.question_answer_layout_option_answer_standard_layout)
                    .setVisibility(GONE);
            answerLayout.findViewById(R.id.question_answer_option_mine_layout)
                    .setVisibility(GONE);
        }

        // The score is printed as a plain double string, so a score of 2 shows as "2.0", unlike
        // the stem, which uses scoreFormat.
        double score = getChildScore(child);
        contentView = ((TextView) answerLayout
                .findViewById(R.id.question_answer_score_content));
        // This runs for every type, so the score row is filled before the statistics branch may
        // hide it.
        contentView.setText("" + score);


        // The explanation is shown only when its text is non-empty; otherwise both its label and
        // content are hidden.
        if (!TextUtils.isEmpty(child.getReslove_text())) {
            contentView = (TextView) answerLayout
                    .findViewById(R.id.question_answer_text_content);
            setHtmlText(contentView, child.getReslove_text());
            contentView.setVisibility(VISIBLE);

            // 确定当前的文字解析是否为音频解析
            TextView labelView = (TextView) answerLayout
                    .findViewById(R.id.question_answer_text_label);
            boolean isAudio;

            // The label switches to the audio wording when a media icon is visible: for a child
            // section either icon counts, and for the main section only the main icon.
            if (R.id.question_child_answer_layout == layout.getId()) {
                isAudio = childMediaImage.getVisibility() == VISIBLE || mediaImage.getVisibility() == VISIBLE;
            } else {
                isAudio = mediaImage.getVisibility() == VISIBLE;
            }

            if (isAudio) {
                labelView.setText(R.string.question_answer_audio_text);
            } else {
                labelView.setText(R.string.question_answer_text);
            }
            labelView.setVisibility(VISIBLE);
        } else {
            answerLayout.findViewById(R.id.question_answer_text_content)
                    .setVisibility(GONE);
            answerLayout.findViewById(R.id.question_answer_text_label)
                    .setVisibility(GONE);
        }

        // 添加老师评语
        if (!TextUtils.isEmpty(child.getTeacher_comment())) {
            // The teacher comment is filled only when present; otherwise the content keeps what
            // the layout file declares.
            setHtmlText((TextView) answerLayout
                    .findViewById(R.id.question_answer_teacher_content), child.getTeacher_comment());
        }

        // In statistics mode the headers, the user's choice, the score and the teacher rows are
        // hidden, and the distribution text is shown in their place.
        if (showStatistics) {
            // 显示统计结果时不显示答案，只显示答题结果分布情况
            clozeMine.setVisibility(GONE);
            openMine.setVisibility(GONE);

            answerLayout.findViewById(R.id.question_answer_option_mine_layout).setVisibility(GONE);
            answerLayout.findViewById(R.id.question_answer_score_layout).setVisibility(GONE);
            answerLayout.findViewById(R.id.question_answer_teacher_layout).setVisibility(GONE);

            // The distribution text is shown only when it was supplied and the layout has a view
            // for it.
            if (statistics != null) {
                TextView statisticsView = (TextView) answerLayout.findViewById(R.id.question_answer_statictisc_content);
                if (statisticsView != null) {
                    statisticsView.setText(statistics);
                    statisticsView.setVisibility(VISIBLE);
                }
            }
        }

        // The section fills the width and sits marginNormal below the container's top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = marginNormal;
        layout.addView(answerLayout, params);
    }

    /**
     * Renders the HTML into the TextView, and img tags are resolved through a getter that loads
     * into that view with imageLoader.
     */
    private void setHtmlText(TextView view, String html) {
        // A getter is created for each call because it is tied to the target view.
        HtmlImageGetter imageGetter = new HtmlImageGetter(view, imageLoader);
        view.setText(Html.fromHtml(html, imageGetter, null));
    }

    /**
     * The html is wrapped by HtmlTemplate.identity and loaded as a UTF-8 page, not as a data URL,
     * so '#' and '%' in the stem are kept as they are.
     */
    private void loadHtmlInWebView(WebView webView, String html) {
        // Pages are loaded with no base URL and no history URL.
        webView.loadDataWithBaseURL(null,
                HtmlTemplate.identity(html),
                "text/html", "UTF-8", null);
    }

    /**
     * Uses only the first stem resource. An http(s) audio URL makes the icon visible and takes
     * precedence over a video URL; with neither, the icon stays gone.
     */
    private void setupMedia(ImageView media, List<BeanPaper.Stem_resource_adv> advList) {
        String audioUrl = null;
        String videoUrl = null;
        int visible = GONE;

        BeanPaper.Stem_resource_adv advObject;
        // With no resources the icon stays gone and gets no click listener.
        if (advList != null && !advList.isEmpty()) {
            advObject = advList.get(0);
            if (advObject != null) {
                // AppUtils.isHttpUrl decides whether a value counts as a usable link; anything it
                // rejects is treated as absent.
                if (AppUtils.isHttpUrl(advObject.getUri_audio())) {
                    audioUrl = advObject.getUri_audio();
                    visible = VISIBLE;
                } else if (AppUtils.isHttpUrl(advObject.getUri_video())) {
                    videoUrl = advObject.getUri_video();
                    visible = VISIBLE;
                } else {
                    visible = GONE;
                }

                // The listener is set whenever a first resource exists, even if the icon ends up
                // hidden.
                media.setOnClickListener(clickListener);
            }
        }

        // Both tags are written even when null, so a child icon reused across children does not
        // keep the previous child's URL.
        media.setTag(R.id.tag_media_audio, audioUrl);
        media.setTag(R.id.tag_media_video, videoUrl);
        media.setVisibility(visible);
    }

    /**
     * 启动&关闭声音播放
     */
    private void togglePlayback(View view, int viewId) {
        // Reads only the audio tag, and a tag that is not an http(s) URL makes the tap do nothing.
        String audioUrl = (String) view.getTag(R.id.tag_media_audio);
        if (AppUtils.isHttpUrl(audioUrl)) {
            // A tap during playback stops it; any other tap starts this icon's audio, and
            // playAudio stops any earlier player first.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                stopAudio();
            } else {
                playAudio(audioUrl, viewId);
            }
        }
    }

    /**
     * Joins the names of options flagged correct with single spaces. Example: B and D correct
     * gives "B D"; no correct option gives an empty string.
     */
    private String getCorrectAnswerText(BeanPaper.Children child) {
        StringBuilder result = new StringBuilder();

        if (child.getOptions() != null && !child.getOptions().isEmpty()) {
            for (BeanPaper.Options option : child.getOptions()) {
                if (option.getIs_correct()) {
                    result.append(option.getName()).append(' ');
                }
            }
        }

        // trim removes the trailing space left by the last append.
        return result.toString().trim();
    }

    /**
     * Same joining as getCorrectAnswerText, applied to the selected options.
     */
    private String getSelectedAnswerText(BeanPaper.Children child) {
        StringBuilder result = new StringBuilder();

        if (child.getOptions() != null && !child.getOptions().isEmpty()) {
            for (BeanPaper.Options option : child.getOptions()) {
                if (option.getIs_selected()) {
                    result.append(option.getName()).append(' ');
                }
            }
        }

        return result.toString().trim();
    }

    /**
     * Joins the non-empty answers as labelled lines separated by br tags. Example: ["x", "", "y"]
     * gives label0：x<br/>label1：y, and an empty or null list gives "", which callers use to hide
     * the section.
     */
    private String buildStandardAnswerHtml(List<String> standards) {
        StringBuilder result = new StringBuilder();
        int index = 0;
        if (standards != null && !standards.isEmpty()) {
            for (String answer : standards) {
                // Empty entries are skipped and do not use up a label, so labels stay consecutive.
                if (!TextUtils.isEmpty(answer)) {
                    if (result.length() > 0) {
                        result.append("<br/>");
                    }

                    // The separator after the label is a full-width colon.
                    result.append(getOptionLabel(index)).append("：");
                    result.append(answer);

                    index++;
                }
            }
        }

        return result.toString();
    }

    /**
     * Builds the image-answer list for the current child, using the same rules as the main image
     * branch of setupViews but on the child widgets.
     */
    private void setOpenChildInfo(BeanPaper.Children child) {
        if (childOptionLayout.getChildCount() > 0) {
            childOptionLayout.removeAllViews();
        }

        // The old adapter is detached before the list behind it is cleared.
        childImageListView.setAdapter(null);
        if (childImageCards != null && !childImageCards.isEmpty()) {
            childImageCards.clear();
        }

        // A new list is created each time, so the adapter built below never shares cards with the
        // previous child.
        childImageCards = new ArrayList<ImageCard>();
        // Review mode prefers the corrected image pairs over the plain paths.
        if (showResult) {
            if (child.getImage_paths_adv() != null
                    && !child.getImage_paths_adv().isEmpty()) {
                // 已经查阅结果，显示当前答案的图片
                for (BeanPaper.Image_paths_adv advImage : child
                        .getImage_paths_adv()) {
                    childImageCards.add(new ImageCard(advImage
                            .getAnswer_bg(), advImage.getCorrect_fg()));
                }
            } else if (child.getImage_paths() != null
                    && !child.getImage_paths().isEmpty()) {
                for (String path : child.getImage_paths()) {
                    childImageCards.add(new ImageCard(path));
                }
            }
        } else {
            if (child.getImage_paths() != null
                    && !child.getImage_paths().isEmpty()) {
                for (String path : child.getImage_paths()) {
                    childImageCards.add(new ImageCard(path));
                }
            }
        }

        // Example: a child with 3 images disables the add card while still allowing deletions when
        // editable.
        boolean addEnabled = editable;
        if (childImageCards.size() >= maxImageCount) {
            addEnabled = false;
        }
        // 获取项放在列表的最后，参数是空的字符串
        childImageCards.add(new ImageCard(""));

        // The trailing empty-path card added just above acts as the add button.
        childImageAdapter = new ImageCardAdapter(getContext(),
                childImageCards, imageLoader, R.layout.image_answer_item,
                R.string.question_action_add_image);
        childImageAdapter.setAddEnabled(addEnabled);
        childImageAdapter.setDeletable(editable);

        childImageAdapter.setOnItemClickListener(childImageRemoveListener);
        childImageListView.setAdapter(childImageAdapter);
        childImageListView.setVisibility(VISIBLE);
    }

    /**
     * Reads the bean's table flag, which chooses between the WebView and the TextView.
     */
    private boolean stemHasTable(BeanPaper.Children child) {
        return child.getStem_has_table();
    }

    /**
     * Redraws the child area for the child at children_idx: arrows, stem, media, the renderer for
     * the child's type and, in review mode, its answer section. It does nothing when the index is
     * out of range.
     */
    private void refreshCurrentChild() {
        int index = question.getChildren_idx();

        // Guards every later get(index), because setChildIndex can store any value.
        if (question.getChildren() == null
                || question.getChildren().isEmpty()
                || index < 0 || index >= question.getChildren().size()) {
            return;
        }

        // INVISIBLE keeps the arrows' space so the layout does not shift. Example: index 0 of 3
        // hides left and shows right; index 2 hides right.
        childLeftButton.setVisibility(index > 0 ? VISIBLE : INVISIBLE);
        childRightButton.setVisibility(index < question.getChildren().size() - 1 ? VISIBLE : INVISIBLE);

        // A null child entry leaves the whole child area as it was.
        BeanPaper.Children child = question.getChildren().get(index);
        if (child != null) {
            // Children are built with the score included; when the HTML is empty, the previous
            // stem views keep their content and visibility.
            String html = buildStemHtml(child, false);
            if (!TextUtils.isEmpty(html)) {
                if (stemHasTable(child)) {
                    loadHtmlInWebView(childStemWebView, html);
                    childStemWebView.setVisibility(VISIBLE);
                    childStemText.setVisibility(GONE);
                } else {
                    setHtmlText(childStemText, html);
                    childStemText.setVisibility(VISIBLE);
                    childStemWebView.setVisibility(GONE);
                }
            }

            // 设置子试题的声音
            setupMedia(childMediaImage, child.getStem_resource_adv());

            // The child's own type chooses the renderer, with id bases 2000 and 4000 so child rows
            // never clash with main rows.
            switch (child.getType()) {
                case 1:
                case 2:
                    renderOptions(child.getOptions(), childOptionLayout,
                            2000);
                    break;

                case 3:
                case 7:
                    renderAdvOptions(child.getOptions_adv(), childOptionLayout,
                            4000);
                    break;

                default:
                    setOpenChildInfo(child);
                    break;
            }

            // 显示子试题选项对应的结果
            if (showResult) {
                // This comes after setupMedia, because the answer section reads the media icons'
                // visibility.
                renderAnswerSection(child, childClozeMine, childOpenMine, childAnswerLayout);
            }

        }
    }

    /**
     * Handles taps on main image cards. The last card opens the picker; any other card removes the
     * image at that position from the bean and the list.
     */
    private ImageCardAdapter.OnItemClickListener imageRemoveListener = new ImageCardAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View v, int position) {
            if (imageCards != null
                    && !imageCards.isEmpty()) {
                int imageCount = imageCards.size();
                // Positions outside the list are ignored.
                if (position >= 0 && position < imageCount) {
                    // 删除指定位置的图片，如果是列表最后一个位置，则是追加
                    if (position == (imageCount - 1)) {
                        // 添加图片
                        launchImagePicker(false, imageCards);
                    } else {
                        // 移除指定位置的图片

                        if (question != null) {
                            // The bean's path list is removed by the same position as the card,
                            // which assumes both lists are in the same order.
                            if (question.getImage_paths() != null
                                    && !question.getImage_paths().isEmpty()) {
                                question.getImage_paths().remove(position);
                            }
                        }

                        // After a removal the list is below the limit, so adding is enabled again.
                        imageCards.remove(position);
                        // Adding is switched back on unconditionally once any image is removed.
                        imageAdapter.setAddEnabled(true);
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Entry point for showing a question. In statistics mode the beans are first rewritten to show
     * correct answers, then the views are built; a null question builds nothing.
     */
    public void bindQuestion(BeanPaper.Question question,
                             List<BeanPaper.Items1> items) {
        this.question = question;
        this.items = items;

        if (showStatistics) {
            // 统计结果需要显示对应的答案结果
            showCorrectAnswers();
        }

        // setupViews runs only for a non-null question, so every view field stays unset until a
        // real question is bound.
        if (question != null) {
            onBindFinished();
            setupViews(question.getType());
        }

    }

    private void onBindFinished() {
    }

    /**
     * Empties the option container that was in use for choice and blank types; image types have no
     * rows to remove.
     */
    private void clearOptionViews(int type) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 7:
                if (question.getHas_children()) {
                    if (childOptionLayout != null) {
                        childOptionLayout.removeAllViews();
                    }
                } else {
                    if (optionLayout != null) {
                        optionLayout.removeAllViews();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 从界面移除当前的试题，将内容清空
     */
    public void clear() {
        // Detaches the whole inflated tree; the question is still needed by clearOptionViews, so
        // it is dropped last.
        removeAllViews();

        // Needs the question's type and children flag, so it must run before the question is set
        // to null.
        if (question != null) {
            clearOptionViews(question.getType());
        }


        // 关闭声音播放
        stopAudio();

        // Public methods that check for a null question do nothing from here until the next bind.
        question = null;
    }

    public void onHide() {


    }


    // **************** ****************
    //
    // 图片获取公用方法
    //
    // **************** ****************
    public boolean canAddImage() {
        // 返回当前图片列表是否允许添加图片；没有试题时返回false
        if (question != null) {
            // Reports the add state of the image list in use: the child list when the question has
            // children, otherwise the main one.
            if (question.getHas_children()) {
                return childImageAdapter.getAddEnabled();
            } else {
                return imageAdapter.getAddEnabled();
            }
        } else {
            return false;
        }
    }

    /**
     * 将图片添加到当前的Question或者chidren当中
     */
    public void addImagePath(String path) {
        if (question == null) {
            return;
        }

        // Choice and blank types take no images, so the path is dropped. The type comes from
        // PaperUtils.getQuestionType, not directly from the bean.
        switch (PaperUtils.getQuestionType(question)) {
            case 1:
            case 2:
            case 3:
            case 7:
                break;

            default:
                // The single path is wrapped in a list and appended without replacing the existing
                // images.
                ArrayList<String> imagePaths = new ArrayList<String>();
                imagePaths.add(path);

                // 判断是否需要将图片保存到父试题的数组中
                if (question.getHas_children()) {
                    addImagesToChild(imagePaths, false);
                } else {
                    addImages(imagePaths, false);
                }

                break;
        }
    }

    /**
     * 将图片保存到试题的imagepaths
     */
    public void addImages(ArrayList<String> paths, boolean replace) {
        // Adds or replaces main images; the list is refreshed and the stem area scrolled to the
        // bottom only when at least one path was new.
        if (question == null) {
            return;
        }

        // 将图片信息保存到Question和列表当中
        if (addImagesToQuestion(paths, replace)) {
            // The adapter holds the same imageCards list that was changed, so a notify is enough
            // to redraw it.
            imageAdapter.notifyDataSetChanged();

            // 将列表滚动到尾部
            handler.sendEmptyMessage(1001);
        }
    }

    /**
     * With replace set, the bean's paths and the cards are emptied and the add card is restored
     * before the new paths are added.
     */
    private boolean addImagesToQuestion(ArrayList<String> paths, boolean replace) {
        // Replace lets a returned picker selection stand in for the current list instead of being
        // merged into it.
        if (replace) {
            // 1. 从question删除原来的图片path
            if (question.getImage_paths() != null
                    && !question.getImage_paths().isEmpty()) {
                question.getImage_paths().clear();
            }


            // 2. 清空列表
            imageCards.clear();
            // The add card must stay last, because addImageToQuestion inserts just before it.
            imageCards.add(new ImageCard(""));
        }



        // 3. 将图片path保存到question，并且添加到列表
        boolean result = false;
        // Each path is added through addImageToQuestion, and the result reports whether any was
        // accepted.
        for (String path : paths) {
            // The call comes before || result so it runs for every path; with the operands
            // swapped, short-circuiting would skip every path after the first success.
            result = addImageToQuestion(path) || result;
        }

        // 返回是否有添加成功的图片
        return result;
    }

    /**
     * Rejects a path already stored in the bean, otherwise stores it and inserts its card before
     * the add card; the path must not be null.
     */
    private boolean addImageToQuestion(String path) {
        // 保存图片路径
        if (question.getImage_paths() != null
                && !question.getImage_paths().isEmpty()) {
            // Duplicates are detected by exact string equality.
            for (String savePath : question.getImage_paths()) {
                if (path.equals(savePath)) {
                    return false;
                }
            }
        }

        // 保存路径到question对象
        int listCount = imageCards.size();
        // listCount includes the add card, so it equals the image count after this insert.
        // Example: 2 images plus the add card give 3; the new card goes in at index 2, and 3 >=
        // maxImageCount disables adding.
        saveImagePath(path);

        // 保存图片到列表，列表中最后一个是获取项，添加图片是追加到列表中的倒数第二个
        imageCards.add(listCount - 1, new ImageCard(path));

        // 图片已添加了maxImageCount个，不能再添加了
        if (listCount >= maxImageCount) {
            imageAdapter.setAddEnabled(false);
        }

        return true;
    }

    /**
     * Creates the path list on first use, so a bean that never had images can still receive one.
     */
    private void saveImagePath(String path) {
        if (question.getImage_paths() == null) {
            question.setImage_paths(new ArrayList<String>());
        }

        question.getImage_paths().add(path);
    }

    /**
     * 设置某一子试题被选中
     */
    public void setChildIndex(int position) {
        // Changes the current child only when the index differs. Unlike the arrow handlers, it
        // does not save blank answers, stop audio or notify the host.
        if (question != null) {
            // Skipping an unchanged index avoids rebuilding the child area needlessly.
            if (question.getChildren_idx() != position) {
                question.setChildren_idx(position);
                refreshCurrentChild();
            }
        }
    }

    /**
     * Child counterpart of addImages; it scrolls the child area through message 1002.
     */
    public void addImagesToChild(ArrayList<String> paths, boolean replace) {
        if (question == null) {
            return;
        }

        // 将图片信息保存到父试题当前的子试题和列表当中
        if (addImagesToCurrentChild(paths, replace)) {
            childImageAdapter.notifyDataSetChanged();

            // 将列表滚动到尾部
            handler.sendEmptyMessage(1002);
        }
    }

    /**
     * Adds to the current child's paths and cards, and returns false when there is no valid
     * current child.
     */
    private boolean addImagesToCurrentChild(ArrayList<String> paths, boolean replace) {
        // 将图片路径保存到父试题子试题的imagepaths
        BeanPaper.Children child = getCurrentChild();
        // Stays false when the child is null or every path was a duplicate, so the caller skips
        // the refresh.
        boolean result = false;
        if (child != null) {
            // As in the main version, replacing empties the bean's paths and the cards and puts
            // the add card back.
            if (replace) {
                // 1. 从父试题当前子试题删除原来的图片path
                if (child.getImage_paths() != null && !child.getImage_paths().isEmpty()) {
                    child.getImage_paths().clear();
                }

                // 2. 清空列表
                childImageCards.clear();
                childImageCards.add(new ImageCard(""));
            }

            // 3. 将图片path保存到question，并且添加到列表
            for (String path : paths) {
                // 将图片信息保存到父试题当前的子试题和列表当中
                result = addImageToChild(path, child) || result;
            }
        }

        return result;
    }

    /**
     * Child counterpart of addImageToQuestion, with the same duplicate check and
     * insert-before-add-card rule.
     */
    private boolean addImageToChild(String path, BeanPaper.Children child) {
        // 保存图片路径
        if (child.getImage_paths() != null && !child.getImage_paths().isEmpty()) {
            // 先查找当前图片是否已存在
            for (String savePath : child.getImage_paths()) {
                if (path.equals(savePath)) {
                    return false;
                }
            }
        }

        // 保存路径到question对象
        int listCount = childImageCards.size();
        // The size is taken before the insert, so it already counts the trailing add card.
        saveChildImagePath(child, path);

        // 保存图片到列表，列表中最后一个是获取项，添加图片是追加到列表中的倒数第二个
        childImageCards.add(listCount - 1, new ImageCard(path));

        // 图片已添加了maxImageCount个，不能再添加了
        if (listCount >= maxImageCount) {
            // Example: two images plus the add card give listCount 3, so this third image disables
            // adding.
            childImageAdapter.setAddEnabled(false);
        }

        return true;
    }

    /**
     * Creates the child's path list on first use.
     */
    private void saveChildImagePath(BeanPaper.Children child, String path) {
        if (child.getImage_paths() == null) {
            child.setImage_paths(new ArrayList<String>());
        }

        child.getImage_paths().add(path);
    }

    /**
     * Handles taps on the child image list; it looks up the current child through children_idx to
     * mirror removals into its paths.
     */
    private ImageCardAdapter.OnItemClickListener childImageRemoveListener = new ImageCardAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View v, int position) {
            if (childImageCards != null
                    && !childImageCards.isEmpty()) {
                int imageCount = childImageCards.size();
                if (position >= 0 && position < imageCount) {
                    // 删除指定位置的图片，如果是列表最后一个位置，则是追加
                    if (position == imageCount - 1) {// 添加图片
                        launchImagePicker(true, childImageCards);
                    } else {
                        // 移除指定位置的图片

                        if (question != null) {
                            // The child is fetched by the stored index without a range check here.
                            int index = question.getChildren_idx();
                            BeanPaper.Children child = question.getChildren().get(index);
                            if (child != null) {
                                if (child.getImage_paths() != null
                                        && !child.getImage_paths().isEmpty()) {
                                    child.getImage_paths().remove(position);
                                }
                            }

                        }

                        // Removing a card drops the count below the limit, so adding is enabled
                        // again.
                        childImageCards.remove(position);
                        childImageAdapter.setAddEnabled(true);
                        childImageAdapter.notifyDataSetChanged();
                    }

                }
            }
        }
    };


    public int getCurrentTagIndex() {
        int result = 0;
        if (question.getHas_children()
                && question.getChildren() != null
                && !question.getChildren().isEmpty()) {
            // 有小题时返回当前小题的标签索引
            int index = question.getChildren_idx();
            // An out-of-range index leaves the result at 0.
            if (index >= 0 && index < question.getChildren().size()) {
                BeanPaper.Children child = question.getChildren().get(index);
                if (child != null) {
                    result = child.getTagIdx();
                }
            }
        } else {
            result = question.getTagIdx();
        }

        return result;
    }

    /**
     * Same lookup as getCurrentTagIndex but returns the id, again 0 when the index is out of
     * range.
     */
    public int getCurrentQuestionId() {
        int result = 0;
        if (question.getHas_children()
                && question.getChildren() != null
                && !question.getChildren().isEmpty()) {
            // 有小题时返回当前小题的id
            int index = question.getChildren_idx();
            if (index >= 0 && index < question.getChildren().size()) {
                BeanPaper.Children child = question.getChildren().get(index);
                if (child != null) {
                    result = child.getId();
                }
            }
        } else {
            result = question.getId();
        }

        return result;
    }

    /**
     * 将填空题输入框中的内容保存到选项的用户答案
     */
    private void saveAdvAnswers(BeanPaper.Children child, LinearLayout layout, int index) {
        // Copies the text of each blank row into its option's user answer. Rows are looked up in
        // option order by consecutive ids from index, the same base the renderer used.
        if (child != null && child.getOptions_adv() != null
                && !child.getOptions_adv().isEmpty()) {
            RelativeLayout advLayout;
            EditText answerText;
            for (BeanPaper.Options_adv option : child.getOptions_adv()) {
                // The id advances even when a row is missing, so each option is paired with the id
                // at its own position.
                advLayout = (RelativeLayout) layout.findViewById(index++);
                if (advLayout == null) {
                    continue;
                }

                answerText = (EditText) advLayout
                        .findViewById(R.id.question_option_adv_content);
                if (answerText == null) {
                    continue;
                }

                String text = answerText.getText().toString();

                // A User_answered object is created when absent, so every visited option ends with
                // a stored text.
                if (option.getUser_answered() == null) {
                    option.setUser_answered(new BeanPaper.User_answered());
                }

                // Empty input is stored as an empty string, so a cleared blank overwrites an
                // earlier answer.
                if (!TextUtils.isEmpty(text)) {
                    option.getUser_answered().setAnswered_text(text);
                } else {
                    option.getUser_answered().setAnswered_text("");
                }
            }
        }
    }

    /**
     * 保存当前试题（或当前小题）的填空答案
     */
    public void saveCurrentAnswers() {
        // Stores the typed blank answers of whatever is showing: the current child when there are
        // children, otherwise the question itself. Other types have nothing to save.
        if (question == null) {
            return;
        }

        // For a question with children, the child's type decides; the parent's type is not
        // checked.
        if (question.getHas_children()) {
            if (question.getChildren() != null
                    && !question.getChildren().isEmpty()) {
                int index = question.getChildren_idx();
                if (index >= 0 && index < question.getChildren().size()) {
                    BeanPaper.Children children = question.getChildren().get(index);
                    if (children != null
                            && (3 == children
                            .getType() || 7 == children
                            .getType())) {
                        // 4000 matches the base refreshCurrentChild passes for child blank rows.
                        saveAdvAnswers(children, childOptionLayout,
                                4000);
                    }
                }
            }
        } else {
            // 3000 matches the base setupViews passes for main blank rows.
            if (3 == question.getType()
                    || 7 == question.getType()) {
                saveAdvAnswers(question, optionLayout,
                        3000);
            }
        }
    }

    /**
     * Focuses the first blank row, looked up by id 4000 in the child area or 3000 in the main
     * area. The gate is the parent question's type, so only questions of type 3 or 7 get here.
     */
    public void focusFirstBlank() {
        if (question == null
                || (question.getType() != 3 &&
                question.getType() != 7)) {
            return;
        }

        RelativeLayout advLayout;
        EditText answerText;
        // With children, the current index must be valid before the child's first row is looked
        // up.
        if (question.getHas_children()) {
            if (question.getChildren() == null || question.getChildren().isEmpty()) {
                return;
            }

            int index = question.getChildren_idx();
            if (index < 0 || index >= question.getChildren().size()) {
                return;
            }
            // The first child blank row always has id 4000 when it was created.
            advLayout = (RelativeLayout) childOptionLayout
                    .findViewById(4000);
            if (advLayout == null) {
                return;
            }

            answerText = (EditText) advLayout
                    .findViewById(R.id.question_option_adv_content);
            if (answerText == null) {
                return;
            }

            answerText.requestFocus();
        } else {

            // The first main blank row always has id 3000 when it was created.
            advLayout = (RelativeLayout) optionLayout
                    .findViewById(3000);
            if (advLayout == null) {
                return;
            }

            answerText = (EditText) advLayout
                    .findViewById(R.id.question_option_adv_content);
            if (answerText == null) {
                return;
            }

            answerText.requestFocus();
        }

    }

    /**
     * 生成题干的html内容，hideScore为true时不追加分数
     */
    private String buildStemHtml(BeanPaper.Children child, boolean hideScore) {
        // Builds the stem HTML in order: title or name prefix (questions only), stem tag, resource
        // texts and prefixed stem, stem images, then the score. A br tag is added before each
        // piece only when something precedes it. Example: title "T" and stem "S" give "T<br/>S"
        // plus the score text.
        StringBuilder result = new StringBuilder();
        if (child == null) {
            return result.toString();
        }

        // Only a top-level Question has a title. When the title is empty, the name prefix found in
        // items by id is used.
        if (child instanceof BeanPaper.Question) {
            // 主试题先显示标题
            String title = ((BeanPaper.Question) child).getTitle3rd();
            if (!TextUtils.isEmpty(title)) {
                result.append(title);
            } else {
                // The items list passed to bindQuestion is used here to name the question.
                result.append(PaperUtils.findQuestionNamePrefix(items, child.getId()));
            }
        }

        // The stem tag follows the title on its own line.
        if (!TextUtils.isEmpty(child.getStem_tag())) {
            if (result.length() > 0) {
                result.append("<br/>");
            }
            result.append(child.getStem_tag());
        }

        if (!TextUtils.isEmpty(child.getStem())) {
            // 题干之前先显示资源中的文字
            if (child.getStem_resource_adv() != null
                    && !child.getStem_resource_adv().isEmpty()) {
                // When there is a stem, every non-empty resource text comes before it, each on its
                // own line.
                for (BeanPaper.Stem_resource_adv resource : child.getStem_resource_adv()) {
                    if (!TextUtils.isEmpty(resource.getText())) {
                        if (result.length() > 0) {
                            result.append("<br/>");
                        }
                        result.append(resource.getText());
                    }
                }
            }

            // The stem always starts a new line when anything precedes it, and any prefix is
            // followed by four non-breaking spaces.
            if (result.length() > 0) {
                result.append("<br/>");
            }
            // The prefix is added only when non-empty, directly before the stem on the same line.
            if (!TextUtils.isEmpty(child.getStem_prefix_format())) {
                result.append(child.getStem_prefix_format()).append("&nbsp;&nbsp;&nbsp;&nbsp;");
            }
            result.append(child.getStem());
        } else {
            if (result.length() > 0) {
                result.append("<br/>");
            }
            if (!TextUtils.isEmpty(child.getStem_prefix_format())) {
                result.append(child.getStem_prefix_format()).append("&nbsp;&nbsp;&nbsp;&nbsp;");
            }

            // 没有题干时显示资源中的文字
            if (child.getStem_resource_adv() != null
                    && !child.getStem_resource_adv().isEmpty()) {
                // Without a stem the prefix comes first, and the first resource text follows it on
                // the same line. Example: prefix "1." and texts "a" and "b" give the prefix, four
                // spaces, "a", then a br tag and "b".
                int textCount = 0;
                for (BeanPaper.Stem_resource_adv resource : child.getStem_resource_adv()) {
                    if (!TextUtils.isEmpty(resource.getText())) {
                        // textCount stops a br tag from being placed between the prefix and the
                        // first text.
                        if (textCount > 0 && result.length() > 0) {
                            result.append("<br/>");
                        }
                        result.append(resource.getText());
                        textCount++;
                    }
                }
            }
        }

        // Stem images are appended verbatim, one per line, so each entry must already be usable
        // inside the HTML.
        List<String> stemImages = child.getStem_img();
        if (stemImages != null && !stemImages.isEmpty()) {
            for (String image : stemImages) {
                if (result.length() > 0) {
                    result.append("<br/>");
                }
                // Each entry is inserted as is, without escaping.
                result.append(image);
            }
        }

        // 分数为0且处于作答、模式4或统计状态时不显示分数
        boolean showScore = !(child.getScore() == 0.0
                && (editable || taskStatus == 4 || showStatistics));
        // A zero score is hidden while answering, in task status 4 or in statistics mode, and
        // shown otherwise. Example: score 0 in a finished review with status 2 still prints the
        // zero.
        if (!hideScore && showScore && !TextUtils.isEmpty(scoreTemplate)) {
            // A parent question with children gets no score line here; its children show their
            // own.
            if (child instanceof BeanPaper.Question) {
                if (!((BeanPaper.Question) child).getHas_children()) {
                    // String.format uses the default locale, applied to the already formatted
                    // score text.
                    result.append(String.format(scoreTemplate, formatScore(child.getScore())));
                }
            } else {
                result.append(String.format(scoreTemplate, formatScore(child.getScore())));
            }
        }

        return result.toString();
    }

    /**
     * Delegates to scoreFormat, so a score prints without trailing zeros.
     */
    private String formatScore(double score) {
        return scoreFormat.format(score);
    }

    /**
     * 打开图片选择界面
     */
    private void launchImagePicker(boolean isChild, ArrayList<ImageCard> cards) {
        // Opens the multi-image picker with the camera shown and at most maxImageCount selections.
        // The request code tells the host whether the result is for the main list or the child
        // list.
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", maxImageCount);
        // The value passed for select_count_mode is the picker's own setting.
        intent.putExtra("select_count_mode", 1);

        // 已选择的图片
        ArrayList<String> selectedPaths = AppUtils.collectCardPaths(cards);
        // Paths already on the cards are passed as the starting selection, so the picker opens
        // with them checked.
        if (selectedPaths != null && selectedPaths.size() > 0) {
            intent.putExtra("default_list", selectedPaths);
        }

        // The result comes back through the activity, not this view.
        activity.startActivityForResult(intent, isChild ? requestCodeChild : requestCodeMain);
    }

    /**
     * Starts streaming the URL. stopAudio runs first and releases any player, so a new MediaPlayer
     * with fresh listeners is built every time; viewId decides which icon animates once playback
     * starts.
     */
    public void playAudio(String url, final int viewId) {
        stopAudio();

        // Always true after stopAudio, which sets the player to null.
        if (mediaPlayer == null) {
            try {
                mediaPlayer = new MediaPlayer();

                // 设置音频流的类型
                mediaPlayer
                        .setAudioStreamType(AudioManager.STREAM_MUSIC);

                // 准备完成后开始播放
                mediaPlayer
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            // Playback begins only after asynchronous preparation, and both icons
                            // are re-enabled then.
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // 启动mp
                                mp.start();

                                ImageView curImage;
                                // Any id other than the main icon's animates the child icon.
                                if (R.id.question_media_imageview == viewId) {
                                    curImage = mediaImage;
                                } else {
                                    curImage = childMediaImage;
                                }

                                startPlayAnimation(curImage);

                                // Both icons are enabled again here, since both were disabled
                                // while the audio was loading.
                                mediaImage.setEnabled(true);
                                childMediaImage.setEnabled(true);
                            }
                        });

                // On completion the animation stops and both icons return to the play image.
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // 恢复播放图标
                                resetPlayIcons();
                                mediaImage.setEnabled(true);
                                childMediaImage.setEnabled(true);
                            }
                        });

                // The error path restores the icons the same way as completion.
                mediaPlayer
                        .setOnErrorListener(new MediaPlayer.OnErrorListener() {

                            @Override
                            public boolean onError(MediaPlayer mp, int what,
                                                   int extra) {
                                // 恢复播放图标
                                resetPlayIcons();
                                mediaImage.setEnabled(true);
                                childMediaImage.setEnabled(true);

                                // Returning false marks the error as unhandled, which makes
                                // MediaPlayer also call the completion listener.
                                return false;
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The player is reset and given the URL on every call, so old data never carries over.
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // prepareAsync keeps the UI thread free while the stream loads; onPrepared starts
            // playback.
            mediaPlayer.prepareAsync();
            // Both icons are disabled during loading, so a second tap cannot start another load
            // before this one is ready.
            mediaImage.setEnabled(false);
            childMediaImage.setEnabled(false);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 停止声音播放
     */
    public void stopAudio() {
        // Releases and clears the player, then restores both icons. It is safe to call with no
        // player, and is also called when the page is cleared or the child changes.
        if (mediaPlayer != null) {
            // reset, unlike stop, is allowed in every state, including after a load error.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Icons are restored even when no player existed, so a stray animation cannot keep
        // running.
        resetPlayIcons();
        mediaImage.setEnabled(true);
        childMediaImage.setEnabled(true);
    }

    /**
     * Stops and drops any running animation, then puts the play image back on both icons, since
     * either one may have been animating.
     */
    private void resetPlayIcons() {
        if (playAnimation != null) {
            if (playAnimation.isRunning()) {
                playAnimation.stop();
            }

            playAnimation = null;
        }

        // Setting a new image also removes the animation drawable from whichever icon was playing.
        mediaImage.setImageResource(R.drawable.question_play_selector);
        childMediaImage.setImageResource(R.drawable.question_play_selector);
    }

    /**
     * Puts the animation on the given icon only when none is active. playAnimation is cleared by
     * resetPlayIcons, which runs before each new playback.
     */
    private void startPlayAnimation(ImageView view) {
        if (playAnimation == null) {
            // play_list must be an animation-list drawable, since getDrawable is cast to
            // AnimationDrawable.
            view.setImageResource(R.drawable.play_list);
            playAnimation = (AnimationDrawable) (view.getDrawable());
            // Not one-shot, so the frames loop until resetPlayIcons stops them.
            playAnimation.setOneShot(false);
        }

        // start is skipped when the animation is already running.
        if (!playAnimation.isRunning()) {
            playAnimation.start();
        }
    }

    /**
     * Must be called before bindQuestion, because bindQuestion reads the flag to rewrite answers,
     * and the renderers read it while building views.
     */
    public void setStatistics(boolean showStatistics,
                              SpannableStringBuilder statistics) {
        this.showStatistics = showStatistics;
        this.statistics = statistics;
    }

    /**
     * Rewrites the answers held in the beans for statistics display. Choice options are selected
     * exactly when they are correct, blank user texts are cleared, and image paths are emptied.
     */
    private void showCorrectAnswers() {
        List<BeanPaper.Options> options = null;
        List<BeanPaper.Options_adv> optionsAdv = null;
        List<String> images = null;
        // The parent's type picks the branch, even for questions with children.
        switch (question.getType()) {
            case 1:
            case 2:
                // When there are children, only the first child's options are rewritten.
                if (question.getHas_children()) {
                    if (question.getChildren() != null && !question.getChildren().isEmpty()) {
                        options = question.getChildren().get(0).getOptions();
                    }
                } else {
                    options = question.getOptions();
                }

                // 设置正确选项为选中
                if (options != null && !options.isEmpty()) {
                    for (BeanPaper.Options opt : options) {
                        // Example: options A to D with only C correct leave exactly C selected,
                        // whatever the user had chosen.
                        opt.setIs_selected(opt.getIs_correct());
                    }
                }
                break;

            case 3:
            case 7:
                if (question.getHas_children()) {
                    if (question.getChildren() != null && !question.getChildren().isEmpty()) {
                        optionsAdv = question.getChildren().get(0).getOptions_adv();
                    }
                } else {
                    optionsAdv = question.getOptions_adv();
                }

                // 删除用户答案
                if (optionsAdv != null && !optionsAdv.isEmpty()) {
                    // Blank texts are set to empty rather than removed, so the rows still render
                    // with empty fields.
                    for (BeanPaper.Options_adv opt : optionsAdv) {
                        if (opt.getUser_answered() != null) {
                            opt.getUser_answered().setAnswered_text("");
                        }
                    }
                }
                break;

            default:
                // Again only the first child is touched when there are children.
                if (question.getHas_children()) {
                    if (question.getChildren() != null && !question.getChildren().isEmpty()) {
                        images = question.getChildren().get(0).getImage_paths();
                    }
                } else {
                    images = question.getImage_paths();
                }

                // 删除用户答案
                if (images != null && !images.isEmpty()) {
                    // The list object is cleared, not replaced, so anything holding the same list
                    // also sees it emptied.
                    images.clear();
                }
                break;
        }
    }


}
