/*
 * Answers a web page's file input by starting the chooser intent WebView builds, from the given
 * activity, then waits for the chosen Uri to come back through onImgeSelected, which answers the
 * stored callback once and clears it.
 */
package com.bririrex.app.ui.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Lets a page's file input pick an image: the picker is opened from the activity, and the image
 * it returns is handed to the page through onImgeSelected (none: the page gets nothing).
 */
public class VWebChromeViewClient extends WebChromeClient {
    /**
     * The activity's result for this request code has to be passed to onImgeSelected; otherwise
     * the page never gets an answer.
     */
    public static final int REQUEST_SELECT_IMAGE = 0x3101;

    private Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public VWebChromeViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // A request still waiting is answered with null before its callback is replaced, so every
        // callback gets one answer.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_SELECT_IMAGE);
        } catch (ActivityNotFoundException e) {
            // No app can handle the intent, so the page is answered with null right away.
            onImgeSelected(null);
        }
        return true;
    }

    public void onImgeSelected(Uri uri) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            // Cleared so a second or late result is not delivered twice.
            filePathCallback = null;
        }
    }
}
