package com.pelsarex.network_cell_info;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the privacy policy inside the dialog's WebView instead of a browser.
 */
public class PolicyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
