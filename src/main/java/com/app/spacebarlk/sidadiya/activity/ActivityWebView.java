/*
 * Callers open the screen through navigate, which packs a URL and a from-notification flag into
 * the intent; onCreate loads that URL into a WebView with JavaScript turned on and hides the
 * progress bar when a page finishes. The back key walks back through the pages visited here before
 * leaving, while the up arrow closes the screen at once.
 */
package com.app.spacebarlk.sidadiya.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.spacebarlk.sidadiya.R;

/**
 * Shows a web page inside the app; links open in the same view.
 */
public class ActivityWebView extends AppCompatActivity {

    public static final String EXTRA_URL = "key.EXTRA_URL";
    public static final String EXTRA_NOTIF = "key.EXTRA_NOTIF";

    private WebView webView;

    public static void navigate(Activity activity, String url, boolean fromNotif) {
        Intent intent = new Intent(activity, ActivityWebView.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_NOTIF, fromNotif);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The progress bar is hidden after the first page finishes and never shown again, so later
        // pages load without it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes at once, skipping the page history that the back key walks.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only when the view has no earlier page left does the back key close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
