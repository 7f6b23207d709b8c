// Stand-in for the Youzan shop SDK's YouzanBrowser (the shop's web view: the shop can't be had, so
// the page is not fetched and its bridge never asks; no order is ever paid).
package com.youzan.sdk.web.plugin;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.youzan.sdk.web.event.ShareDataEvent;
import com.youzan.sdk.web.event.UserInfoEvent;

public class YouzanBrowser extends WebView {

    public interface OnChooseFile {
        void onWebViewChooseFile(Intent intent, int requestCode);
    }

    /** request code the browser uses for its file chooser */
    public static final int REQUEST_CODE_CHOOSE_FILE = 0x1001;

    private final List<Object> events = new ArrayList<Object>();
    private OnChooseFile onChooseFile;
    private String url;

    public YouzanBrowser(Context context) {
        super(context);
    }

    @Override
    public void loadUrl(String url) {
        this.url = url;
    }

    public void subscribe(UserInfoEvent event) {
        events.add(event);
    }

    public void subscribe(ShareDataEvent event) {
        events.add(event);
    }

    public void setOnChooseFileCallback(OnChooseFile callback) {
        onChooseFile = callback;
    }

    public boolean isReceiveFileForWebView(int requestCode, Intent data) {
        return requestCode == REQUEST_CODE_CHOOSE_FILE;
    }

    /** Steps back in the page history; false when there is none. */
    public boolean pageGoBack() {
        if (!canGoBack()) return false;
        goBack();
        return true;
    }
}
