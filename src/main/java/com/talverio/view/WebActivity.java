/*
 * Shows one web page in a WebView, with the address and an optional title read from the start
 * intent's extras.
 */
package com.talverio.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pep.evaluation.R;
import com.talverio.bean.ResponseBean;
import com.talverio.util.ViewUtils;

public class WebActivity extends BaseActivity {

    private WebView webView;

    private String pageUrl;

    @Override
    protected boolean handleScreenMessage(Message msg) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_web);
    }

    @Override
    protected boolean shouldSkipStatusBar() {
        return false;
    }

    @Override
    protected void initData() {
        webView = (WebView) findViewById(R.id.main_wv_page);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {
        Bundle extras = getIntent().getExtras();
        // Both extras are read by key; an empty or missing title hides the whole title bar.
        pageUrl = extras.getString("PARAM_URL");
        String title = extras.getString("PARAM_TITLE");
        if (TextUtils.isEmpty(title)) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
        } else {
            titleMainText.setText(title);
        }
        loadPage();
    }

    private void loadPage() {
        // Applies the ViewUtils settings before the clients are set and the page is loaded.
        ViewUtils.configureWebView(this, webView);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new PageWebViewClient());
        webView.loadUrl(pageUrl);
    }

    @Override
    protected void onSuccess(int what, ResponseBean bean) {

    }

    @Override
    protected void onError(int what, ResponseBean bean) {

    }

    /**
     * Setting any WebViewClient keeps link navigation inside this WebView instead of handing it to
     * another app.
     */
    class PageWebViewClient extends WebViewClient {
    }

    class ProgressChromeClient extends WebChromeClient {
        /**
         * Only passes progress to the default handler; nothing on screen tracks it.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
