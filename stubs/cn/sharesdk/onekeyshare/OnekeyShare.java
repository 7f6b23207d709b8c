// Stand-in for ShareSDK's OnekeyShare (the share picker: the platforms can't be had, so
// the picker lists only the app's own entries set with setCustomerLogo, and calls the one picked).
// The picker is a screen of its own (OnekeySharePicker), so it opens from any context.
package cn.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    /** the picker last shown, which its screen lists */
    static OnekeyShare showing;

    final List<String> labels = new ArrayList<String>();
    final List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
    private final List<String> hiddenPlatforms = new ArrayList<String>();
    String title;
    private String text, imagePath, filePath;
    private boolean silent, disableSSO;
    private PlatformActionListener callback;

    /**
     * The logo is ignored here, whereas ShareSDK's picker shows it beside the label.
     */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        labels.add(label);
        listeners.add(listener);
    }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        // Unlike ShareSDK's picker, which also lists the platforms, this one lists only custom
        // entries and opens nothing when none were added.
        if (labels.isEmpty()) return;
        showing = this;
        context.startActivity(new Intent(context, OnekeySharePicker.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
