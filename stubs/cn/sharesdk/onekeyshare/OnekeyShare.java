// Stand-in for ShareSDK's OnekeyShare (the share picker: the platforms can't be had, so
// the picker lists only the app's own entries set with setCustomerLogo, and calls the one picked).
package cn.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    private final List<String> labels = new ArrayList<String>();
    private final List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
    private final List<String> hiddenPlatforms = new ArrayList<String>();
    private String title, text, imagePath, filePath;
    private boolean silent, disableSSO;
    private PlatformActionListener callback;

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
        if (!(context instanceof Activity) || labels.isEmpty()) return;
        new AlertDialog.Builder(context).setTitle(title)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        View.OnClickListener listener = listeners.get(which);
                        if (listener != null) listener.onClick(null);
                    }
                }).show();
    }
}
