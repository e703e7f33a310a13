/*
 * Shows a titled page of web content, chosen by intent extras, which can be a bundled asset file,
 * a remote address or an inline HTML string. onCreate copies the extras into fields before initUI
 * runs. initUI then sets the title text and builds the web view, which loads exactly one of the
 * three sources.
 */
package com.dorridex.hnfm.finance.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.view.ProgressWebView;

public class CommonWebContentActivity extends SuperActivity {
    private String title = "";
    private String url = "";
    private String content = "";
    private String fileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web_content);

        getIntentParam();
        initUI();
    }

    /**
     * This must run before initUI, because initTitle and initWebView read these fields; an extra
     * left out leaves its field null rather than the empty default.
     */
    private void getIntentParam() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        content = intent.getStringExtra("content");
        fileName = intent.getStringExtra("fileName");
    }

    @Override
    protected void initUI() {
        initTitle();
        initWebView();
    }

    private void initTitle() {
        initTitleBack();

        setTitleText(title);
    }

    private void initWebView() {
        ProgressWebView mWebView = (ProgressWebView) findViewById(R.id.webViewContent);

        WebSettings webSettings = mWebView.getSettings();

        // A wide viewport with overview mode opens pages wider than the screen fully zoomed out,
        // and zoom is enabled so the user can enlarge them.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadsImagesAutomatically(true);
        // LOAD_NO_CACHE makes every load fetch from the network instead of using cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Links clicked inside the page load in this same view and are not handed to
                // another app; returning true marks the navigation as handled here.
                view.loadUrl(url);
                return true;
            }
        });

        // Precedence is fileName, then url, then content. An asset name wins even when a url is
        // also passed; an extra left out counts as empty.
        if (fileName != null && fileName.length() > 0) {
            mWebView.loadUrl("file:///android_asset/" + fileName);
        } else if (url != null && url.length() > 0) {
            mWebView.loadUrl(url);
        } else {
            // Inline HTML is decoded as UTF-8 against an empty base URL, so relative links in the
            // content have no base to resolve from.
            mWebView.loadDataWithBaseURL(
                    "", content, "text/html", "utf-8", "");
        }
    }
}
