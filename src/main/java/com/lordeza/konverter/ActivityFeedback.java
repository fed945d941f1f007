/*
 * Shows a feedback form inside a WebView by loading a small HTML page whose full-size iframe
 * points at an external widget. The toolbar can close the screen, reload the page, or open a web
 * page in an outside app. The back key first steps back through the WebView's history and only
 * leaves the screen when there is none.
 */
package com.lordeza.konverter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordeza.konverter.components.AndroidUtils;

public class ActivityFeedback extends AppCompatActivity {

    WebView webView;

    @Override
    public void onBackPressed() {
        // Pages visited inside the iframe create history, so back returns through them before
        // closing.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.toolbar_refresh:
                loadFeedbackPage();
                break;
            case R.id.toolbar_link:
                // ACTION_VIEW with a web Uri lets the system pick an app to open the page outside
                // this screen.
                startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://feedback-page.example/")));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.applyTheme(this);
        setContentView(R.layout.activity_feedback);
        webView = findViewById(R.id.web);
        // JavaScript is turned on because the widget page runs in the WebView; a plain
        // WebViewClient keeps link navigation inside the view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        loadFeedbackPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainApp app = (MainApp) getApplication();
        app.setScreenName(ActivityFeedback.this.getClass().getSimpleName());
    }

    private void loadFeedbackPage() {
        // The wrapper page sets 100% height on html and body and removes margins, so the iframe
        // fills the whole view; the viewport meta disables zoom.
        String summary = "<!DOCTYPE html><html style=\"height: 100%;\"><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\"></head><body style=\"margin: 0px; height: 100%;\"><iframe " +
                "style=\"width: 100%; height: 100%; border: 0;\" " +
                "frameborder=\"0\" " +
                "src=\"http://reformal.ru/widget/WIDGET_ID\"></iframe></body></html>";
        // loadData renders the string as HTML; refresh calls this again to reload the widget.
        webView.loadData(summary, "text/html", "UTF-8");
    }
}
