/*
 * Static helpers for views: most look up a view by id in an Activity and read or set one property,
 * and the rest configure a WebView, hide the soft keyboard or move an EditText caret. The id must
 * exist in the activity's current layout, since findViewById returns null otherwise and the call
 * then throws NullPointerException. The text and image helpers also cast, so the view must be of
 * that class.
 */
package com.talverio.util;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtils {

    /**
     * Setting the selection at the text length puts the caret after the last character.
     */
    public static void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * Changes the given WebView's settings in place, and the default zoom follows the screen
     * density through getZoomDensity.
     */
    public static void configureWebView(Context context, WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 启用插件
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setSupportZoom(true);
        // 设置内置的缩放控件
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // 设置初始缩放大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // 按屏幕密度设置默认缩放方式
        webSettings.setDefaultZoom(getZoomDensity(context));
        // 启用DomStorage
        webSettings.setDomStorageEnabled(true);
        // 设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置提高渲染的优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    }

    /**
     * Example: 120 dpi (DENSITY_LOW) gives CLOSE and 240 dpi (DENSITY_HIGH) gives FAR; 160 dpi and
     * any other density, such as 320, give MEDIUM.
     */
    private static WebSettings.ZoomDensity getZoomDensity(Context context) {
        DisplayMetrics density = context.getResources().getDisplayMetrics();
        int densityDpi = density.densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;

            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;

            default:
                break;
        }
        return zoomDensity;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so it works whichever view holds focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void setVisible(Activity activity, int id, boolean isVisible) {
        // GONE also removes the view from layout, so hiding frees its space.
        activity.findViewById(id).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public static void setVisibilityValue(Activity activity, int id, int visibility) {
        activity.findViewById(id).setVisibility(visibility);
    }

    public static boolean isVisible(Activity activity, int id) {
        // False for both INVISIBLE and GONE.
        return View.VISIBLE == activity.findViewById(id).getVisibility();
    }

    public static void setImageResource(Activity activity, int id, int resId) {
        ((ImageView) activity.findViewById(id)).setImageResource(resId);
    }

    public static void setEnabled(Activity activity, int id, boolean isEnabled) {
        activity.findViewById(id).setEnabled(isEnabled);
    }

    public static boolean isEnabled(Activity activity, int id) {
        return activity.findViewById(id).isEnabled();
    }

    public static void setSelected(Activity activity, int id, boolean isSelected) {
        activity.findViewById(id).setSelected(isSelected);
    }

    public static void setClickable(Activity activity, int id, boolean isClickable) {
        activity.findViewById(id).setClickable(isClickable);
    }

    public static boolean isSelected(Activity activity, int id) {
        return activity.findViewById(id).isSelected();
    }

    /**
     * Null or empty text is shown as an empty string.
     */
    public static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(TextUtils.isEmpty(text) ? "" : text);
    }

    public static void setTextResource(Activity activity, int id, int textId) {
        ((TextView) activity.findViewById(id)).setText(textId);
    }

    public static void setSpannableText(Activity activity, int id, SpannableStringBuilder spannable) {
        ((TextView) activity.findViewById(id)).setText(spannable);
    }

    public static String getText(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Uses the keyed setTag, so several values can hang off one view; getTag reads each one back
     * with the same key.
     */
    public static void setTag(Activity activity, int id, int key, Object tag) {
        activity.findViewById(id).setTag(key, tag);
    }

    public static Object getTag(Activity activity, int id, int key) {
        return activity.findViewById(id).getTag(key);
    }
}
