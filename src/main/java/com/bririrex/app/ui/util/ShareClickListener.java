/*
 * Click handler for one share target: it records a pre-share statistic for videos, then picks how
 * the file leaves the app. A video whose file name SportUtils.isH265VideoFile accepts is shared
 * from a converted copy. If that copy already exists, it goes straight to shareThirdPlatform;
 * otherwise VideoOperateService transcodes it, and a ShareVideoOperateListener holding this object
 * finishes the share later through doShareForNative. Everything else is shared at once with
 * doShareForNative. The fields stay in use after the click returns, since that listener and its
 * runnables read them.
 */
package com.bririrex.app.ui.util;

import android.net.Uri;
import android.view.View;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;

class ShareClickListener implements View.OnClickListener{
    final ShareUtils shareUtils;
    final Uri fileUri;
    final int shareType;
    final ShareUtils.AppInfo appInfo;
    final String shareText;

    ShareClickListener(ShareUtils shareUtils, Uri fileUri, int shareType, ShareUtils.AppInfo appInfo, String shareText) {
        this.shareUtils = shareUtils;
        this.fileUri = fileUri;
        this.shareType = shareType;
        this.appInfo = appInfo;
        this.shareText = shareText;
    }

    @Override
    public void onClick(View v) {
        VLog.v("ShareUtils", "fileUri.getPath() = " + fileUri.getPath());

        // Only video shares are counted here. Each of three fixed package-name prefixes selects
        // its own event constant, and any other package records the OTHER event.
        if (shareType == ShareUtils.SHARE_TYPE_VIDEO) {
            if (appInfo.appPkgName.startsWith("com.tencent.mm")) {
                AppLib.getInstance().statisticMgr
                        .addStatisticEvent(
                                new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_WECHAT_BEFORE));
            } else if (appInfo.appPkgName.startsWith("com.tencent.mobileqq")) {

                AppLib.getInstance().statisticMgr
                        .addStatisticEvent(
                                new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_QQ_BEFORE));
            } else if (appInfo.appPkgName.startsWith("com.sina.weibo")) {

                AppLib.getInstance().statisticMgr
                        .addStatisticEvent(new StatisticCountInfo(
                                StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_WEIBO_BEFORE));
            } else {
                AppLib.getInstance().statisticMgr
                        .addStatisticEvent(
                                new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_OTHER_BEFORE));
            }
        }


        if (shareType == ShareUtils.SHARE_TYPE_VIDEO && SportUtils.isH265VideoFile(FileUtils.getFileName(fileUri.getPath()))) {
            // If a file already exists under the name getTempH264VideoTargetName returns, it is
            // reused without transcoding.
            String targetFile = VideoOperateService.getTempH264VideoTargetName(fileUri.getPath(),false);
            File temFile = new File(targetFile);
            if (temFile.exists()) {
                Uri uri = Uri.parse(VVideo.makeFileUrl(targetFile));
                shareUtils.shareThirdPlatform(appInfo, shareType, uri, shareText);
            } else {
                // For this branch the share is completed from the listener's onFinish or onError
                // callbacks, not in this method.
                VideoOperateService.getinstance(shareUtils.mContext).transcodingVideo(
                        fileUri.getPath(), targetFile,
                        new ShareVideoOperateListener(this, targetFile));
            }
        } else {
            shareUtils.doShareForNative(appInfo, shareType, fileUri, shareText);
        }

        // Any type other than SHARE_TYPE_IMG is remembered as the last video target. This and the
        // counter update below run as soon as the share is started, even while a transcode is
        // still pending.
        if (shareType == ShareUtils.SHARE_TYPE_IMG) {
            shareUtils.lastUsedImgInfo = appInfo;
        } else {
            shareUtils.lastUsedVideoInfo = appInfo;
        }

        // Two of the same prefixes also bump a named fcMgr counter, for image shares as well as
        // video shares.
        if (appInfo.appPkgName.startsWith("com.tencent.mm")) {
            AppLib.getInstance().fcMgr.updateData("weixinVideo");
        } else if (appInfo.appPkgName.startsWith("com.sina.weibo")) {
            AppLib.getInstance().fcMgr.updateData("weiboVideo");
        }
    }
}
