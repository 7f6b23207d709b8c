/*
 * Opens the system package installer for the APK at the path held in UpdateInfo, and does nothing
 * when upInfo is null or the file is missing. The file is shared through a content URI with read
 * permission granted. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the installer.
 */
package com.bririrex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.bririrex.app.sdk.bz.update.model.UpdateInfo;

import java.io.File;

/**
 * 安装下载好的 App 升级包：交给系统安装界面
 */
public class InstallUtil {
    /**
     * This must match the authority of the FileProvider declared in the manifest. Otherwise
     * getUriForFile throws IllegalArgumentException.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.geometry.apps.camera.takephoto.fileprovider";

    public static void doAppInstall(Context context, UpdateInfo upInfo) {
        if (upInfo == null) {
            return;
        }
        File apk = new File(upInfo.localFilePath);
        if (!apk.exists()) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
