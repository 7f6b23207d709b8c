/*
 * Shares text, images or videos into WhatsApp through ACTION_SEND intents limited to PACKAGE_NAME.
 * Every share method is static and launches from the application context, so each intent carries
 * FLAG_ACTIVITY_NEW_TASK; the singleton holds no state.
 */
package com.bririrex.app.ui.logonshare;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.ui.handlerview.ShareThirdPlatformHandler;
import com.bririrex.app.ui.util.VToast;

import java.io.File;
import java.util.List;

/**
 * WhatsApp外部分享类
 * 
 */
public class VWhatsAppMgr {
    public static final String PACKAGE_NAME = "com.whatsapp";
    public static final int MAX_LENGHT = 100;

    private static VWhatsAppMgr mgr;

    private VWhatsAppMgr() {
    }

    public static VWhatsAppMgr getInstance() {
        if (mgr == null) {
            synchronized (VWhatsAppMgr.class) {
                if (mgr == null) {
                    mgr = new VWhatsAppMgr();
                }
            }
        }
        return mgr;
    }

    /**
     * Builds the same text as the Twitter share: content, the title cut to 100 characters unless
     * it equals content, then pageUrl, one per line.
     */
    public static void doShare(String content, String title, String pageUrl, String inviteUrl, final ShareThirdPlatformHandler.OnShareListener listener) {
        String shareContent = "";
        if (!StringUtils.isEmpty(content) && !StringUtils.isEmpty(title)) {
            shareContent = shareContent + content + "\n";
            if (!content.equals(title))
                shareContent = shareContent + (title.length() > MAX_LENGHT ? title.substring(0, MAX_LENGHT) : title) + "\n";
        }
        else if (!StringUtils.isEmpty(content)) {
            shareContent = shareContent + content + "\n";
        }
        else if (!StringUtils.isEmpty(title)) {
            shareContent = shareContent + (title.length() > MAX_LENGHT ? title.substring(0, MAX_LENGHT) : title) + "\n";
        }

        shareContent = shareContent + pageUrl;

        doShare(shareContent, listener);
    }

    /**
     * setPackage narrows the query to WhatsApp, and the first match is then pinned by class. No
     * match gives onError(2, null); an ActivityNotFoundException gives onError(0, e).
     */
    public static void doShare(String content, final ShareThirdPlatformHandler.OnShareListener listener) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_TEXT, content);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            boolean isTransform = false;
            PackageManager packageMgr = VApplication.getApplication().getPackageManager();
            List<ResolveInfo> resolves = packageMgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolve : resolves) {
                String packgeName = resolve.activityInfo.packageName;
                if (packgeName.startsWith(PACKAGE_NAME)) {
                    ActivityInfo ac = resolve.activityInfo;
                    intent.setClassName(ac.packageName, ac.name);
                    isTransform = true;
                    break;
                }
            }
            if (isTransform) {
                // Starting from the application context rather than an activity is why
                // FLAG_ACTIVITY_NEW_TASK is added.
                VApplication.getContext().startActivity(intent);
            } else {
                if(listener!=null){
                    listener.onError(2, null);
                }
            }

        }
        catch (ActivityNotFoundException e) {
            if(listener!=null){
                listener.onError(0, e);
            }
        }
    }

    /**
     * Sends the file as a file Uri built from imgPath without first checking for a handler; any
     * RuntimeException, including a missing WhatsApp, shows the upload_failed toast instead of a
     * listener call.
     */
    public static void doImageShare(String imgPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setPackage(PACKAGE_NAME);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VApplication.getContext().startActivity(intent);
        } catch (RuntimeException e) {
            VToast.makeLong(R.string.upload_failed);
        }
    }

    /**
     * Same flow as doImageShare, with the video MIME type and the file at videoPath.
     */
    public static void doVideoShare(String videoPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setPackage(PACKAGE_NAME);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VApplication.getContext().startActivity(intent);
        } catch (RuntimeException e) {
            VToast.makeLong(R.string.upload_failed);
        }
    }
}
