package com.torlalio.artpiglib;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the overlay WebView: a link followed in it loads in that same WebView instead of the
 * browser.
 */
public class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
