/*
 * Shows a web page whose title and address come from the "Title" and "Url" intent extras, under a
 * top bar with a back button. initViews sets the title, configures the WebView and starts the
 * load, and a progress indicator covers the time until onPageFinished.
 */
package com.quavolio.evsato.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavolio.evsato.R;

public class WebViewActivity extends BaseActivity {

    private ImageButton backButton;
    private long lastClickTime = 0;

    private TextView titleView;
    private WebView webView;

    private String pageTitle;
    private String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        pageTitle = getIntent().getStringExtra("Title");
        // Either extra may be missing: a null Url skips loading, and a null Title leaves the title
        // view empty.
        pageUrl = getIntent().getStringExtra("Url");

        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        backButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        titleView = (TextView) findViewById(R.id.top_menu_title);
        titleView.setText(pageTitle);

        // Progress is shown before the load starts and is hidden in onPageFinished, or at once when there is no Url.
        showProgress();

        webView = (WebView) findViewById(R.id.forget_password_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load fetch from the network instead of the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Called for each finished page load, including later navigation inside the view.
                super.onPageFinished(view, url);
                hideProgress();
            }
        });

        if (pageUrl != null) {
            webView.loadUrl(pageUrl);
        } else {
            hideProgress();
        }
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Drops presses that come within 1000 ms of the last accepted one.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            switch (v.getId()) {
                case R.id.top_menu_left_button:
                    finish();
                    break;
            }
        }
    };
}
