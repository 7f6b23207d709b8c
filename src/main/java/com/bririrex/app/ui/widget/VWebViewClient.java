/*
 * Forwards WebView's page start and finish events to one WebViewPageListener, after
 * WebViewClient's own handling; with a null listener only that default handling runs.
 */
package com.bririrex.app.ui.widget;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Passes the page's start and finish on to the screen that shows the web view. */
public class VWebViewClient extends WebViewClient {

    public interface WebViewPageListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);
    }

    /**
     * May be null; both callbacks check it before use.
     */
    private WebViewPageListener listener;

    public VWebViewClient(WebViewPageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onPageFinished(view, url);
        }
    }
}
