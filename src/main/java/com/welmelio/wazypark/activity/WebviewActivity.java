/*
 * Shows a page in a WebView, either an HTML string from the "html" extra loaded against a fixed
 * base URL or the address in the "url" extra. A loading layout is hidden when a page finishes, and
 * the toolbar title is set from the "titleWeb" extra on each resume.
 */
package com.welmelio.wazypark.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmelio.wazypark.R;

public class WebviewActivity extends AbstractActivity {
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);

        mWebView = (WebView)findViewById(R.id.web);

        // JavaScript and the wide viewport are turned on only when an HTML string is passed.
        if(!getIntent().getExtras().getString("html", "").isEmpty()){
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
        }
        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page, including later navigations inside the view.
                findViewById(R.id.linear).setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Leaves SSL errors to the default WebViewClient handling, which cancels the load.
                super.onReceivedSslError(view, handler, error);
            }
        });

        if(!getIntent().getExtras().getString("html", "").isEmpty()){
            mWebView.loadDataWithBaseURL("https://sis.redsys.es/sis/realizarPago", getIntent().getExtras().getString("html", ""), "text/html", "utf-8", "");
        }
        else{
            // Without a "url" extra, getString returns null.
            String url = getIntent().getExtras().getString("url");
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty title is used when "titleWeb" is missing.
        String title = getIntent().getExtras().getString("titleWeb", "");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
    }
}
