/*
 * Builds and shows the app's share sheet, and sends media or text to other apps and to ShareSDK
 * platforms. init fills, from package-manager queries, the lists of apps that accept image or
 * video sends, sorts them by package-prefix weights and loads the ShareSDK platform list. The
 * showShare and showShares methods then build a OnekeyShare sheet from custom logos: the square
 * entry, then the last-used app, then the sorted apps. The sheet opens only after a network
 * connect check, and a tap in the multi-item sheet launches an explicit ACTION_SEND_MULTIPLE
 * intent and records that app as last used. The square entry leads through interval and login
 * checks into the edit or crop screens, while the link methods post to QQ, WeChat and Weibo
 * directly through ShareSDK; mContext, the app lists, flag and videoDuration live in the single
 * instance and are shared between calls, so init must run first.
 */
package com.bririrex.app.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.activity.LogonActivity;
import com.bririrex.app.ui.activity.ShareEditActivity;
import com.bririrex.app.ui.activity.ShareVideoCropActivity;
import com.bririrex.app.ui.handlerview.ShareThirdPlatformHandler;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * One shared object that also receives messages through IMsgObserver, so the square entry's label
 * and icon can follow a language change.
 */
public class ShareUtils implements IMsgObserver {
    private static final String TAG = "ShareUtils";
    private static ShareUtils instance;
    /**
     * Resource type codes passed as type or resType; the intent builders set a MIME type and
     * extras only for these three values, so any other value sends an untyped intent with no
     * extras.
     */
    public static int SHARE_TYPE_VIDEO = 1; // 分享视频
    public static int SHARE_TYPE_IMG = 0; // 分享图片
    public static int SHARE_TYPE_TEXT = 2;

    private static final String SHARESINAWEIBO = "SinaWeibo";
    private static final String SHAREWX = "Wechat";
    private static final String SHAREWXMOMENTS = "WechatMoments";

    /**
     * Weight given to the square entry in init, far above any bonus that sortNativeApps adds to an
     * app.
     */
    public static int MAX_SORT_INDEX = 999999;
    /** 分享新浪微博文本最大长度 **/
    private static final int SINAWEIBO_CONTENT_SIZE = 140;

    /**
     * MIME patterns used both to query apps in getShareAppList and to choose which full list a
     * query result is appended to.
     */
    public static String SHARE_TYPE_VIDEO_DES = "video/*";// 本地分享视频特征对应描述符
    public static String SHARE_TYPE_IMG_DES = "image/*";// 本地分享图片特征对应描述符
    /**
     * 非原生应用分享列表
     */
    private List<AppInfo> nativeImgShares = new ArrayList<AppInfo>();
    /**
     * Apps accepting video sends minus the customShares packages; like nativeImgShares it is
     * replaced by the result of getShareAppList during init.
     */
    private List<AppInfo> nativeVideoShares = new ArrayList<AppInfo>();
    /**
     * Every app found for image or video sends, including customShares packages; getShareAppList
     * appends to these, and the sheets, the last-used checks and the installed-app checks all read
     * them.
     */
    private List<AppInfo> nativeAllImgShares = new ArrayList<AppInfo>();
    private List<AppInfo> nativeAllVideoShares = new ArrayList<AppInfo>();
    /**
     * Guards list building in getShareAppList and list reading in showShares.
     */
    private Object listLock = new Object();
    /**
     * Package names added in init from GlobalConfig; apps with these names stay in the full lists
     * but are left out of nativeImgShares and nativeVideoShares.
     */
    private List<String> customShares = new ArrayList<String>();
    /**
     * Set when an entry is tapped in the multi-item sheet; the next sheet of the same type puts
     * this app first and skips it in the main loop by launcher class name.
     */
    AppInfo lastUsedImgInfo, lastUsedVideoInfo;
    Context mContext;
    /**
     * singlePlatforms holds the ShareSDK platform list, each of which is hidden from the sheets;
     * mutilPlatforms is only ever set to an empty array.
     */
    private Platform[] singlePlatforms, mutilPlatforms;
    public SquareListener ddpSquareListener;
    /**
     * Entry for the square upload target, with no package or launcher class; its icon and name are
     * reloaded on language change.
     */
    private AppInfo ddpSquareInfo;
    /**
     * Duration for the next single video share, -1 when none; the duration overload of showShare
     * sets it and the video path resets it after use.
     */
    private long videoDuration = -1;

    private static final String SINAWEIBO_TOPIC = " #Halo#";
    private static final String SINAWEIBO_AT_OBJ = " [来自@Halo] ";
    private static final String DETAIL_TEXT = "详情:";
    /**
     * Rebuilt on each showing with flag 0 from the video apps minus three package names.
     */
    private List<AppInfo> otherShareList = new ArrayList<>();
    WaitingDialog progressDlg = null;
    /**
     * Any value but 0 gives the normal sheet; showShareOther can set 0, which selects the reduced
     * list for one showing and is set back to 1 there.
     */
    private int flag = 1;

    // 分享列表项
    public static class AppInfo implements Comparable<AppInfo>{
        public String appPkgName;// 应用包名
        public String appLauncherClassName;// LAUNCHER活动名称
        public String appShowName;// 显示名称
        public Drawable appShowIcon;// 显示图标
        /**
         * Starts at -1 and is raised by sortNativeApps; higher values sort first.
         */
        public int sortIndex = -1;// 排序权重，越大排在最前
        
        @Override
        public String toString() {
            return "AppInfo [appPkgName=" + appPkgName + ", appLauncherClassName=" + appLauncherClassName
                    + ", appShowName=" + appShowName + ", appShowIcon=" + appShowIcon + "]";
        }

        /**
         * Orders by sortIndex descending: for weights 899 and 599 the 899 entry compares as
         * smaller and so comes first; equal weights give 0, and Collections.sort is stable, so
         * ties keep query order.
         */
        @Override
        public int compareTo(AppInfo another) {
            if (this.sortIndex > another.sortIndex) {
                return -1;
            } else if (this.sortIndex < another.sortIndex) {
                return 1;
            }
            return 0;
        }
    }
    
    /**
     * 单例方法
     * 
     */
    public static ShareUtils getInstance() {
        // Double-checked creation under the class lock; the new instance has no context and empty
        // lists until init is called on it.
        if (instance == null) {
            synchronized (ShareUtils.class) {
                if (instance == null) {
                    instance = new ShareUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 检测分享时间间隔，以及账号
     */
    public static boolean checkShareEnable(Activity biz, ServerUiUtils.OnLogonCallback callback){
        // 是否超过分享时间间隔
        long betweenTime = System.currentTimeMillis() - (long) VParams.getParam("onroad_share_last_time_taglong", 0L);
        // The stored last-share time defaults to 0, so with no earlier share the gap is the whole
        // current epoch time and the check passes.
        long shareTime = AppLib.getInstance().userMgr.getShareToOnroadTimeSpan();
        // The gap is compared in whole seconds: with the last share 30000 ms ago and a span of 60,
        // 30 < 60, and the toast shows the remaining (60 - 30) * 1000 = 30000 ms formatted by
        // TimeUtils.
        if (betweenTime/1000 < shareTime) {
            VToast.makeShort(String.format(VApplication.getContext().getString(R.string.onroad_msg_share_timespan_hint), TimeUtils.formatDurationTime((shareTime - betweenTime/1000)*1000)));
            return false;
        }
        // Only once the interval has passed does the login check run; it receives the callback and
        // its result becomes the return value.
        return ServerUiUtils.checkLogonAndDoSomething(biz, callback);
    }

    /**
     * 本地多图分享
     * @param type 共享类型 图片，视频
     */
    private void doSharesForNative(AppInfo app, int type, ArrayList<Uri> singleUri, String text) {
        // Explicit intent to the chosen activity carrying a list of URIs; images carry no text,
        // and for text only EXTRA_TEXT is set and the URI list is ignored.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setComponent(new ComponentName(app.appPkgName, app.appLauncherClassName));
        if (type == SHARE_TYPE_IMG) {
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, singleUri);
        } else if (type == SHARE_TYPE_VIDEO) {
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, singleUri);
        } else if (type == SHARE_TYPE_TEXT) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // Starting an activity from a context that is not an Activity needs the new-task flag, and
        // mContext is whatever context init received.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private List<ResolveInfo> getShareApps(Context ct, String fileType) {
        // Queries activities that handle a plain ACTION_SEND with the given MIME pattern in the
        // default category, with no extra query flags.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(fileType);
        List<ResolveInfo> mApps = ct.getPackageManager().queryIntentActivities(intent, 0);
        return mApps;
    }

    private List<AppInfo> getShareAppList(String fileType) {
        synchronized (listLock) {
            // fres gets only apps not named in customShares, while the full list for the type gets
            // every result; the labelled continue moves to the next resolved activity as soon as a
            // custom package matches, ignoring case.
            List<AppInfo> fres = new ArrayList<AppInfo>();
            PackageManager pManager = mContext.getPackageManager();
            List<ResolveInfo> mApps = getShareApps(mContext, fileType);
            // A null query result returns null before the full lists are touched, and init then
            // stores that null in the filtered field.
            if (mApps == null) {
                return null;
            }
            appLoop:
            for (ResolveInfo info : mApps) {
                String name = info.activityInfo.packageName;
                AppInfo appInfo = new AppInfo();
                appInfo.appPkgName = name;
                appInfo.appLauncherClassName = info.activityInfo.name;
                appInfo.appShowName = info.loadLabel(pManager).toString();
                appInfo.appShowIcon = info.loadIcon(pManager);
                // Results are appended to the full lists, so each call adds to whatever they
                // already hold.
                if (fileType.equals(SHARE_TYPE_IMG_DES)) {
                    nativeAllImgShares.add(appInfo);
                } else if (fileType.equals(SHARE_TYPE_VIDEO_DES)) {
                    nativeAllVideoShares.add(appInfo);
                }
                for (String str : customShares) {
                    if (str.equalsIgnoreCase(name)) {
                        // vc分享处理，不添加到原生分享列表(已在微信和微博中添加)
                        continue appLoop;
                    }
                }
                fres.add(appInfo);
            }
            if (fileType.equals(SHARE_TYPE_IMG_DES)) {
                sortNativeApps(nativeAllImgShares);
            } else if (fileType.equals(SHARE_TYPE_VIDEO_DES)) {
                sortNativeApps(nativeAllVideoShares);
            }
            sortNativeApps(fres);
            return fres;
        }
    }

    public void init(Context context) {
        // mContext and the square listener are set first because every share method and msgArrival
        // use them.
        mContext = context;
        ddpSquareListener = new SquareListener(context);
        // The doBackground work must add customShares before the two getShareAppList calls, or the
        // custom packages would land in the filtered lists as well; doPost does nothing.
        new VTask<Object, Integer>() {
            @Override
            protected Integer doBackground(Object param) {
                if (GlobalConfig.isSupportShareTencentMm()) {
                    customShares.add("com.tencent.mm");
                }
                if (GlobalConfig.isSupportShareSinaWeibo()) {
                    customShares.add("com.sina.weibo");
                }
                nativeImgShares = getShareAppList(SHARE_TYPE_IMG_DES);
                nativeVideoShares = getShareAppList(SHARE_TYPE_VIDEO_DES);
                mutilPlatforms = new Platform[] {};
                // getPlatformList is tried a second time after a logged failure; an exception from
                // the second try is not caught here.
                try {
                    //耗时操作
                    singlePlatforms = ShareSDK.getPlatformList();
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    singlePlatforms = ShareSDK.getPlatformList();
                }
                // A null platform list becomes an empty array, so later loops over singlePlatforms
                // add nothing.
                if (singlePlatforms == null) {
                    singlePlatforms = new Platform[] {};
                }
                return null;
            }

            @Override
            protected void doPost(Integer result) {
            }
        };
        // Square entry built here; showShareInner and showShares add it first when GlobalConfig
        // allows square sharing.
        ddpSquareInfo = new AppInfo();
        ddpSquareInfo.appShowIcon = context.getResources().getDrawable(R.drawable.share_square_logo);
        ddpSquareInfo.appShowName = context.getString(R.string.upload_icon_name_square);
        ddpSquareInfo.sortIndex = MAX_SORT_INDEX;
        // 注册语言切换消息
        LanguageMgr.getInstance().register(GlobalMsgID.LANGUAGE_CHANGE, this);
    }

    /**
     * Looks the package up in the full video list only, whatever the resource type; while that
     * list is empty it returns false and shows the no-client toast.
     */
    public boolean isSupportSingleShareForNative(AppInfo app) {
        boolean has = false;
        for (AppInfo info : nativeAllVideoShares) {
            if (info.appPkgName.equals(app.appPkgName)) {
                has = true;
                break;
            }
        }
        if (!has) {
            VToast.makeShort(R.string.share_no_client);
        }
        return has;
    }

    /**
     * Same lookup as isSupportSingleShareForNative; isInstall only decides whether the no-client
     * toast is shown.
     */
    public boolean isInstallApp(AppInfo app, boolean isInstall) {
        boolean has = false;
        for (AppInfo info : nativeAllVideoShares) {
            if (info.appPkgName.equals(app.appPkgName)) {
                has = true;
                break;
            }
        }
        if (!has) {
            if (isInstall) {
                VToast.makeShort(R.string.share_no_client);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks the app as the methods above do, then for a file judged H.265 by its name shares an
     * H.264 copy at a temporary path: an existing copy is sent at once, otherwise transcoding
     * starts and ThirdPartyShareListener receives the target path, app, type, text and original
     * URI.
     */
    public void doSingleShareForNative(AppInfo app, int type, Uri singleUri, String imgPath, String text) {
        boolean has = false;
        for (AppInfo info : nativeAllVideoShares) {
            if (info.appPkgName.equals(app.appPkgName)) {
                has = true;
                break;
            }
        }
        if (!has) {
            VToast.makeShort(R.string.share_no_client);
            return;
        }
        if (SportUtils.isH265VideoFile(FileUtils.getFileName(imgPath))) {
            String h264VideoFileName = VideoOperateService.getTempH264VideoTargetName(imgPath, false);
            if (new File(h264VideoFileName).exists()) {
                shareThirdPlatform(app, type, Uri.parse(VVideo.makeFileUrl(h264VideoFileName)), text);
            } else {
                VideoOperateService.getinstance(mContext).transcodingVideo(imgPath, h264VideoFileName, new ThirdPartyShareListener(this, h264VideoFileName, app, type, text, singleUri));
            }
        } else {
            // Files not judged H.265 go out unchanged through shareThirdPlatform.
            shareThirdPlatform(app, type, singleUri, text);
        }
    }

    /**
     * Sends without the installed-app check or any transcoding.
     */
    public void doShareForNative(AppInfo app, int type, Uri singleUri, String text) {
        shareThirdPlatform(app, type, singleUri, text);
    }

    /**
     * 根据特征调用第三方应用进行分享
     * @param app 目标应用
     * @param type 共享类型 图片 视频
     * @param singleUri 通过parse(文件的全路径)生成的Uri
     * @param text 分享文本内容
     */
    final void shareThirdPlatform(AppInfo app, int type, Uri singleUri, String text) {
        VLog.v(TAG, "shareThirdPlatform appInfo = " + app + ", resType = " + type + ", fileUri = " + singleUri + ", content = " + text);
        // Single-URI counterpart of doSharesForNative, using ACTION_SEND with one Uri in
        // EXTRA_STREAM.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(app.appPkgName, app.appLauncherClassName));
        if (type == SHARE_TYPE_IMG) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, singleUri);
        } else if (type == SHARE_TYPE_VIDEO) {
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_STREAM, singleUri);
        } else if (type == SHARE_TYPE_TEXT) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // CLEAR_TOP is added to NEW_TASK here, unlike the multi-item send.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    private void showShareInner(final Context context, final boolean silent, final String text, final Uri uri, final int resType) {
        VLog.v(TAG, "showShareInner GlobalConfig.isSupportShareBeltetixSquare() = "+GlobalConfig.isSupportShareBeltetixSquare()+", flag = "+flag);
        final OnekeyShare oks = new OnekeyShare();
        // The square entry is added only when flag is nonzero and GlobalConfig allows it; its
        // listener gets a one-item URI list, this sheet and the type, so a later tap acts on this
        // share.
        if (flag != 0) {
            if (GlobalConfig.isSupportShareBeltetixSquare()) {
                ddpSquareListener.uris = new ArrayList<Uri>();
                ddpSquareListener.uris.add(uri);
                ddpSquareListener.oks = oks;
                ddpSquareListener.resType = resType;
                oks.setCustomerLogo(ImgUtils.drawableToBitmap(ddpSquareInfo.appShowIcon), ddpSquareInfo.appShowName, ddpSquareListener);
            }
        }
        // Every platform name from ShareSDK is hidden, so the entries come from the custom logos
        // added in this method.
        if (singlePlatforms != null) {
            for (Platform pf : singlePlatforms) {
                oks.addHiddenPlatform(pf.getName());
            }
        }

        oks.disableSSOWhenAuthorize();
        // Images get no title; other types take the app name string from cn.smssdk.R.
        if (resType != ShareUtils.SHARE_TYPE_IMG) {
            oks.setTitle(mContext.getString(cn.smssdk.R.string.app_name));
        }
        oks.setText(text);
        // Image path and file path both take the URI's encoded path, so a file URI yields its file
        // path.
        oks.setImagePath(uri.getEncodedPath());
        oks.setFilePath(uri.getEncodedPath());
        //设置分享事件回调
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onCancel(Platform platform, int arg1) {
                VLog.i(TAG, "分享取消" + platform.getName());
            }

            // On success the share is counted by platform name and type: WeChat or Moments under
            // the weixin keys, Weibo under the weibo keys, with Video for video and Img for any
            // other type; other platforms are not counted.
            @Override
            public void onComplete(Platform platform, int arg1, HashMap<String, Object> stringObjectHashMap) {
                VLog.i(TAG, "分享成功" + platform.getName());
                VLog.i(TAG, "分享的资源" + stringObjectHashMap.toString());

                if (resType == SHARE_TYPE_VIDEO) {
                    if (platform.getName().equals(SHAREWX) || platform.getName().equals(SHAREWXMOMENTS)) {
                        AppLib.getInstance().fcMgr.updateData("weixinVideo");
                    } else if (platform.getName().equals(SHARESINAWEIBO)) {
                        AppLib.getInstance().fcMgr.updateData("weiboVideo");
                    }
                } else {
                    if (platform.getName().equals(SHAREWX) || platform.getName().equals(SHAREWXMOMENTS)) {
                        AppLib.getInstance().fcMgr.updateData("weixinImg");
                    } else if (platform.getName().equals(SHARESINAWEIBO)) {
                        AppLib.getInstance().fcMgr.updateData("weiboImg");
                    }
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                VLog.i(TAG, "分享错误" + platform.getName() + " i:" + action + " Throwable:" + throwable);
            }
        });
        oks.setSilent(silent);
        // The last-used app for this type goes first; contains compares AppInfo by identity
        // because equals is not overridden, so only an object taken from these lists matches, and
        // for images either list may hold it.
        if (resType == SHARE_TYPE_IMG) {
            // 最近使用分享置于首位
            if (nativeAllImgShares.contains(lastUsedImgInfo) || nativeImgShares.contains(lastUsedImgInfo)) {
                addAppInfo(oks, lastUsedImgInfo, text, uri, resType);
            }
        } else {// 视频分享
            if (nativeAllVideoShares.contains(lastUsedVideoInfo)) {
                addAppInfo(oks, lastUsedVideoInfo, text, uri, resType);
            }
        }
        // Reduced sheet: every video-capable app except the three package names below, for any
        // resource type; flag goes back to 1 afterwards so the next showing is normal.
        if(flag == 0) {
            Iterator<AppInfo> iterator = nativeAllVideoShares.iterator();
            otherShareList.clear();
            while (iterator.hasNext()) {
                AppInfo next = iterator.next();
                if (next.appPkgName.equals("com.tencent.mm") || next.appPkgName.equals("com.sina.weibo") || next.appPkgName.equals("com.tencent.mobileqq")) {
                    continue;
                } else {
                    otherShareList.add(next);
                }
            }
            for (AppInfo musf : otherShareList) {
                addAppInfo(oks, musf, text, uri, resType);
            }
            flag = 1;
        } else {
            // Normal sheet: the full list for the type, skipping the last-used app by launcher
            // class name since it was added already, and in the RoadEyes version skipping the
            // listed package for video.
            for (AppInfo musf : (resType == SHARE_TYPE_IMG) ? nativeAllImgShares : nativeAllVideoShares) {
                if (resType == SHARE_TYPE_IMG && lastUsedImgInfo != null && musf.appLauncherClassName.equals(lastUsedImgInfo.appLauncherClassName)) {
                    continue;
                } else if (resType == SHARE_TYPE_VIDEO && lastUsedVideoInfo != null && musf.appLauncherClassName.equals(lastUsedVideoInfo.appLauncherClassName)) {
                    continue;
                } else if (GlobalConfig.isRoadEyesVersion() && resType == SHARE_TYPE_VIDEO && "com.instagram.android".equalsIgnoreCase(musf.appPkgName)) {
                    continue;
                }
                addAppInfo(oks, musf, text, uri, resType);
            }
        }
        // The sheet is shown from this listener: at once when already connected, otherwise after a
        // waiting dialog and a connect attempt.
        NetworkConnectListener connectListener = new NetworkConnectListener() {
            @Override
            public void onException(int e) {
            }

            @Override
            public void onConnectResult(boolean result, boolean isActiveConn) {
                WaitingDialog.dismissGeneralDialog();
                if (result) {
                    oks.show(mContext);
                } else {
                    VToast.makeShort(R.string.comm_msg_net_connected_fail);
                }
            }

            @Override
            public boolean onPreConn(boolean isConnectd, boolean isActiveConn) {
                // Without a connection on a device that cannot switch WiFi automatically, a
                // SIM-network toast appears and the sheet opens anyway, with true returned as if
                // connected.
                if (!isConnectd && DeviceConnectUtils.nonsupportAutoSwitchWiFi()) {
                    VToast.makeShort(R.string.sim_no_network_tip);
                    oks.show(mContext);
                    return true;
                }
                if (isConnectd == true) {
                    oks.show(mContext);
                } else {
                    String msg = context.getString(R.string.comm_con_wait_internet_switch);
                    // onConnectResult dismisses this dialog and then shows the sheet or a
                    // connection-failure toast.
                    WaitingDialog.createGeneralDialog(context, msg).show(25);
                }
                return isConnectd;
            }

            @Override
            public boolean onConnecting() {
                return false;
            }
        };
        // Starts the connect check that drives the listener above; the sheet is shown only from
        // its callbacks.
        AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(connectListener);
    }

    /**
     * Adds one custom logo whose click handler gets this instance, the URI, type, app and text; a
     * null app, such as an unset last-used entry, adds nothing.
     */
    private void addAppInfo(OnekeyShare oks, final AppInfo app, final String text, final Uri uri, final int resType) {
        if (app == null) {
            return;
        }
        oks.setCustomerLogo(ImgUtils.drawableToBitmap(app.appShowIcon), app.appShowName, new ShareClickListener(ShareUtils.this, uri, resType, app, text));
    }

    /**
     * Stores the duration for the video path of showShare, which passes it to the square listener
     * and resets it to -1.
     */
    public void showShare(final Context context, final boolean silent, final String text, final Uri uri, long duration, final int resType) {
        videoDuration = duration;
        showShare(context, silent, text, uri, resType);
    }
    
    // 传递一个flag进来，以分享单独的列表
    public void showShareOther(final Context context, final boolean silent, final String text, final Uri uri, long duration, final int resType, int otherFlag) {
        // Same as the duration overload but also sets flag; passing 0 gives the reduced sheet
        // once.
        videoDuration = duration;
        flag = otherFlag;
        showShare(context, silent, text, uri, resType);
    }

    /**
     * 多图视频分享
     * @param context
     * @param text 分享文本
     * @param uris 多媒体资源路径
     * @param durations 视频时长
     */
    public void showShares(final Context context, final boolean silent, final String text,
            final ArrayList<Uri> uris, long[] durations, final int resType) {
        // Durations are stored only when square sharing is on, since only the square listener
        // reads them.
        if (GlobalConfig.isSupportShareBeltetixSquare()) {
            ddpSquareListener.videoDurations = durations;
        }
        showShares(context, silent, text, uris, resType);
    }

    /**
     * uri多媒体资源路径，text分享的文本信息
     */
    public void showShare(final Context context, final boolean silent, final String text, final Uri uri,
            final int resType) {

        // A video that has a thumb copy gets a two-item choice: item 0 shares the given video,
        // item 1 the copy from VVideo.getThumbVideo; each pick reads videoDuration at tap time and
        // then resets it.
        if (resType == SHARE_TYPE_VIDEO) {
            final String thumbPath = VVideo.getThumbVideo(uri.toString());
            if (thumbPath != null) {// 显示选择框
                android.content.DialogInterface.OnClickListener selectListener = new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case 0:
                                showShareInner(context, silent, text, uri, videoDuration, resType);
                                videoDuration = -1;
                                break;
                            case 1:
                                showShareInner(context, silent, text, Uri.parse(VVideo.makeFileUrl(thumbPath)), videoDuration, resType);
                                videoDuration = -1;
                                break;
                            default:
                                break;
                        }
                    }
                };
                long shareVideoSize = new File(uri.toString().replace("file://", "")).length();
                long shareThumbSize = new File(thumbPath).length();
                String[] selectItems = new String[] {
                        String.format(context.getString(R.string.share_video_fhd), FileUtils.showFileSize(shareVideoSize)),
                        String.format(context.getString(R.string.share_video_nd), FileUtils.showFileSize(shareThumbSize))};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(selectItems, selectListener);
                builder.show();
            } else {
                // With no copy the video is shared directly and the duration is cleared at once.
                showShareInner(context, silent, text, uri, videoDuration, resType);
                videoDuration = -1;
            }
        } else {
            String textAddWord;
            if (GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix) {
                textAddWord = SINAWEIBO_TOPIC + "";
            } else {
                textAddWord = "";
            }
            // In BelteTix mode the text becomes " #Halo# [来自@Halo] " + text. In other modes it is
            // text alone.
            textAddWord += ((GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix) ? " [来自@Halo] " : "");
            textAddWord += text;
            // Non-video shares use the overload without a duration, so the square listener keeps
            // whatever durations were set before.
            showShareInner(context, silent, textAddWord, uri, resType);
        }
    }

    public void showShares(final Context context, final boolean silent, final String text, final ArrayList<Uri> uris,
            final int resType) {
        // Multi-item version of showShareInner: same square entry, hidden platforms, ordering and
        // network gate, but no title, text, paths or result callback on the sheet, no flag
        // handling, and the RoadEyes skip covers images too.
        final OnekeyShare oks = new OnekeyShare();
        if (GlobalConfig.isSupportShareBeltetixSquare()) {
            // The listener keeps the caller's list by reference; onViewClick reassigns the field
            // rather than trimming this list.
            ddpSquareListener.uris = uris;
            ddpSquareListener.oks = oks;
            ddpSquareListener.resType = resType;
            oks.setCustomerLogo(ImgUtils.drawableToBitmap(ddpSquareInfo.appShowIcon), ddpSquareInfo.appShowName, ddpSquareListener);
        }
        if (singlePlatforms != null) {
            for (Platform pf : singlePlatforms) {
                oks.addHiddenPlatform(pf.getName());
            }
        }
        oks.setSilent(silent);
        // The lists are read under listLock so getShareAppList cannot change them while the sheet
        // is built.
        synchronized (listLock) {
            if (resType == SHARE_TYPE_IMG) {
                // Only the full image list is checked here, while the single-item sheet also
                // checks nativeImgShares.
                if (nativeAllImgShares.contains(lastUsedImgInfo)) {
                    addAppInfo(oks, lastUsedImgInfo, text, uris, resType);
                }
            } else {// 视频分享
                if (nativeAllVideoShares.contains(lastUsedVideoInfo)) {
                    addAppInfo(oks, lastUsedVideoInfo, text, uris, resType);
                }
            }
            for (AppInfo musf : (resType == SHARE_TYPE_IMG) ? nativeAllImgShares : nativeAllVideoShares) {
                if (resType == SHARE_TYPE_IMG && lastUsedImgInfo != null && musf.appLauncherClassName.equals(lastUsedImgInfo.appLauncherClassName)) {
                    continue;
                } else if (resType == SHARE_TYPE_VIDEO && lastUsedVideoInfo != null && musf.appLauncherClassName.equals(lastUsedVideoInfo.appLauncherClassName)) {
                    continue;
                } else if (GlobalConfig.isRoadEyesVersion() && (resType == SHARE_TYPE_VIDEO || resType == SHARE_TYPE_IMG) && "com.instagram.android".equalsIgnoreCase(musf.appPkgName)) {
                    continue;
                }
                addAppInfo(oks, musf, text, uris, resType);
            }
        }
        NetworkConnectListener connectListener = new NetworkConnectListener() {
            @Override
            public void onException(int e) {
            }

            @Override
            public void onConnectResult(boolean result, boolean isActiveConn) {
                WaitingDialog.dismissGeneralDialog();
                if (result) {
                    oks.show(mContext);
                } else {
                    VToast.makeShort(R.string.comm_msg_net_connected_fail);
                }
            }

            @Override
            public boolean onPreConn(boolean isConnectd, boolean isActiveConn) {
                // No case for devices without automatic WiFi switching here: without a connection
                // the waiting dialog is always shown.
                if (isConnectd == true) {
                    oks.show(mContext);
                } else {
                    String msg = context.getString(R.string.comm_con_wait_internet_switch);
                    WaitingDialog.createGeneralDialog(context, msg).show(25);
                }
                return isConnectd;
            }

            @Override
            public boolean onConnecting() {
                return false;
            }
        };
        AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(connectListener);
    }

    /**
     * Multi-item logo: a tap sends all URIs through doSharesForNative, records the app as last
     * used for images or, for any other type, for video, and counts WeChat- or Weibo-prefixed
     * packages under the video keys for every type.
     */
    private void addAppInfo(final OnekeyShare oks, final AppInfo musf, final String text, final ArrayList<Uri> uris,
            final int resType) {
        if (musf == null) {
            return;
        }
        oks.setCustomerLogo(ImgUtils.drawableToBitmap(musf.appShowIcon), musf.appShowName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSharesForNative(musf, resType, uris, text);
                if (resType == SHARE_TYPE_IMG) {
                    lastUsedImgInfo = musf;
                } else {
                    lastUsedVideoInfo = musf;
                }
                if (musf.appPkgName.startsWith("com.tencent.mm")) {
                    AppLib.getInstance().fcMgr.updateData("weixinVideo");
                } else if (musf.appPkgName.startsWith("com.sina.weibo")) {
                    AppLib.getInstance().fcMgr.updateData("weiboVideo");
                }
            }
        });
    }

    /**
     * Wraps one duration as a one-element array for the square listener, then builds the sheet.
     */
    private void showShareInner(final Context context, final boolean silent, final String text, final Uri uri,
            long duration, final int resType) {
        if (GlobalConfig.isSupportShareBeltetixSquare()) {
            ddpSquareListener.videoDurations = new long[] {duration};
        }
        showShareInner(context, silent, text, uri, resType);
    }

    /**
     * Click handler for the square entry; showShareInner or showShares fill uris, oks, resType and
     * videoDurations before the sheet shows, and the one instance made in init is reused, so each
     * sheet overwrites the values of the previous one.
     */
    public static class SquareListener implements View.OnClickListener {
        public ArrayList<Uri> uris;
        public OnekeyShare oks;
        public int resType;
        public long[] videoDurations;
        public Context mContext;
        
        public SquareListener(Context ct) {
            this.mContext = ct;
        }
        
        @Override
        public void onClick(final View v) {
            // The interval and login check runs first, with the current activity from VApplication
            // as host; its callback opens the screen through onViewClick.
            ShareUtils.checkShareEnable(VApplication.getApplication().curActivity, new ServerUiUtils.OnLogonCallback() {
                @Override
                public void onLogon(boolean success) {
                    onViewClick(v);
                }
            });
        }
        
        public void onViewClick(View v) {
            int maxSize = uris.size();
            // Caps the count at UiConst.SHARE_MAX_IMAGE_SIZE: with a cap of 9 and 12 URIs, a toast
            // names the cap and URIs 0 to 8 remain; the subList view is copied into a new list
            // before the field is reassigned, so the caller's list stays as it was.
            if(maxSize > UiConst.SHARE_MAX_IMAGE_SIZE) {
                //选择超过9个素材提示
                VToast.makeShort(MessageFormat.format(mContext.getString(R.string.svr_sync_max_img), UiConst.SHARE_MAX_IMAGE_SIZE));
                List<Uri> limitUris = uris.subList(0, UiConst.SHARE_MAX_IMAGE_SIZE);
                uris = new ArrayList<>();
                uris.addAll(limitUris);
            } 
            // The screens get plain file paths from Uri.getPath, one per URI in order.
            String[] resArray = new String[uris.size()];
            for (int i = 0; i < uris.size(); i++) {
                resArray[i] = uris.get(i).getPath();
            }
            if (resType == SHARE_TYPE_IMG) {
                        Intent it = new Intent(mContext, ShareEditActivity.class);
                        it.putExtra("select_result_list", resArray);
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(it);
            } else if (resType == SHARE_TYPE_VIDEO) {
                // Video: a statistic event is logged, then the crop screen gets the paths, the
                // durations set earlier and the video-share flag; for types other than image and
                // video nothing starts.
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_ONROAD_BEFORE));
                Intent intent = new Intent(mContext, ShareVideoCropActivity.class);
                intent.putExtra("all_res_list", resArray);
                intent.putExtra("all_duration_list", videoDurations);
                intent.putExtra("extra_video_share", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }

    public void shareLink(Context ct, String str) {
        // Copies the string to the clipboard under the TAG label; null or empty input leaves the
        // clipboard as it was.
        ClipboardManager cm = (ClipboardManager) ct.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!android.text.TextUtils.isEmpty(str)) {
            ClipData cd = ClipData.newPlainText(TAG, str);
            cm.setPrimaryClip(cd);
        }
    }

    /**
     * Builds the Weibo text as topic + text + mention + "详情:" + place + two spaces + link. The
     * topic and mention appear only in BelteTix mode, and the link only when url is non-null. A null
     * locDesc becomes the text "null" through string concatenation.
     */
    private String makeSinaWeiboInfo(String shareContent, String locDesc, String url) {
        // len matches the array size; no part is null, and an absent part is an empty string.
        String[] contentInfo = new String[5];
        int len = 5;
        contentInfo[0] = (GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix) ? SINAWEIBO_TOPIC : "";
        contentInfo[1] = shareContent;
        contentInfo[2] = (GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix) ? SINAWEIBO_AT_OBJ : "";
        contentInfo[3] = DETAIL_TEXT + locDesc;
        contentInfo[4] = (url != null) ? "  " + url : "";
        int infoLength = 0;
        for (int i = 0; i < len; i++) {
            infoLength += contentInfo[i].length();
        }
        // Example: not in BelteTix mode, a 200-char body, locDesc "A" and no url: the fixed parts
        // total 4 chars, so the body keeps 140 - 4 - 3 = 133 chars plus "...", giving exactly 140.
        if (infoLength > SINAWEIBO_CONTENT_SIZE) {
            // 需要进行正文截取
            int ignoreLen = contentInfo[0].length() + contentInfo[2].length() + contentInfo[3].length() + contentInfo[4].length();
            // The substring needs ignoreLen + 3 <= 140. If the fixed parts alone are longer, the
            // body is cut down to the ellipsis alone.
            String tmpShareConetnt = contentInfo[1].substring(0, Math.max(0, SINAWEIBO_CONTENT_SIZE - ignoreLen - 3)) + "...";
            contentInfo[1] = tmpShareConetnt;
        }
        String content = "";
        for (int i = 0; i < len; i++) {
            content += contentInfo[i];
        }
        return content;
    }

    public static boolean isAllowShare2OnroadByTime() {
        // 是否超过分享时间间隔
        long betweenTime = System.currentTimeMillis() - (long) VParams.getParam("onroad_share_last_time_taglong", 0L);
        // Same interval check as checkShareEnable; then, instead of a callback, a missing or
        // logged-out user gets a toast and LogonActivity, started from the singleton's context, so
        // init must have run.
        long shareTime =  AppLib.getInstance().userMgr.getShareToOnroadTimeSpan();
        if (betweenTime/1000 < shareTime) {
            VToast.makeShort(String.format(VApplication.getContext().getString(R.string.onroad_msg_share_timespan_hint), TimeUtils.formatDurationTime((shareTime - betweenTime/1000)*1000)));
            return false;
        }
        User user = AppLib.getInstance().userMgr.getUser();
        if (user == null || !user.isLogon) {
            VToast.makeShort(R.string.user_need_logon);
            Intent it = new Intent(getInstance().mContext, LogonActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getInstance().mContext.startActivity(it);
            return false;
        }
        // true only when both the interval and the login checks pass.
        return true;
    }

    /**
     * Adds a weight to each app by package prefix and sorts highest first. The tests run in order,
     * so "com.tencent.mm" takes 900 before the generic "com.tencent" test: from -1 it becomes 899,
     * "com.tencent.mobileqq" becomes 599, and an unmatched package stays at -1. The first prefix
     * gets its 1000 outside the chain, and bonuses add to the current value, so sorting the same
     * objects again raises them again.
     */
    private void sortNativeApps(List<AppInfo> apps) {
        for (AppInfo app : apps) {
            if (app.appPkgName.startsWith("com.youku")) {
                app.sortIndex += 1000;
            }
            if (app.appPkgName.startsWith("com.tencent.mm")) { // 微信
                app.sortIndex += 900;
            } else if (app.appPkgName.startsWith("com.sina.weibo")) { // 新浪微博
                app.sortIndex += 800;
            } else if (app.appPkgName.startsWith("com.qzone")) { // qzone
                app.sortIndex += 700;
            } else if (app.appPkgName.startsWith("com.tencent")) { // 其它tencent应用
                app.sortIndex += 600;
            } else if (app.appPkgName.startsWith("com.alibaba")) { // 钉钉
                app.sortIndex += 500;
            } else if (app.appPkgName.startsWith("im.yixin")) { // 易信
                app.sortIndex += 400;
            }
        } // end for
        Collections.sort(apps);
    }

    @Override
    public boolean msgArrival(int msgid, Object param) {
        // 语言切换后刷新图标和名称
        if (msgid == GlobalMsgID.LANGUAGE_CHANGE) {
            // The square entry exists only after init, so nothing is reloaded before then; false
            // is returned for every message.
            if (ddpSquareInfo != null) {
                ddpSquareInfo.appShowIcon = mContext.getResources().getDrawable(R.drawable.share_square_logo);
                ddpSquareInfo.appShowName = mContext.getString(R.string.upload_icon_name_square);
            }
        }
        return false;
    }

    /**
     * Sends a link card to QQ through ShareSDK without the sheet. An empty title or text becomes a
     * single space, other values go through phraseStr2EmojiText, and the title links to url; an
     * image path that is a network URL goes as an image URL, anything else as a local path.
     */
    public void shareQQLink(Context ct, String title, String text, String imagePath, String url, final ShareThirdPlatformHandler.OnShareListener listener) {
        String shareTitle, shareText;
        Platform.ShareParams sp = new Platform.ShareParams();
        shareTitle = StringUtils.isEmpty(title) ? " " : StringUtils.phraseStr2EmojiText(title).toString();
        sp.setTitle(shareTitle);
        shareText = StringUtils.isEmpty(text) ? " " : StringUtils.phraseStr2EmojiText(text).toString();
        sp.setText(shareText);
        sp.setTitleUrl(url); // 标题的超链接
        
        if (StringUtils.isNetworkUrl(imagePath)) {
            sp.setImageUrl(imagePath);
        } else {
            sp.setImagePath(imagePath);
        }
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        // The result listener is set only when one is given; errors are logged and reported with
        // code 0.
        if(listener != null) {
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int action, Throwable e) {
                    VLog.e(TAG, platform+" "+action, e);
                    listener.onError(0, e);
                }
                
                @Override
                public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                    listener.onComplete();
                }
                
                @Override
                public void onCancel(Platform arg0, int arg1) {
                    listener.onCancel();
                }
            });
        }
        // Results come back through the platform's action listener set above.
        platform.share(sp);
    }

    /**
     * Built like the QQ link, but for WeChat friends, with share type 4 and the link set as url
     * rather than as title url.
     */
    public void shareWechatFrientsLink(Context ct, String title, String text, String imagePath, String url, final ShareThirdPlatformHandler.OnShareListener listener) {
        final WechatUtil wechatUtil = new WechatUtil();
        
        String shareTitle, shareText;
        Platform.ShareParams sp = new Platform.ShareParams();
        shareTitle = StringUtils.isEmpty(title) ? " " : StringUtils.phraseStr2EmojiText(title).toString();
        sp.setTitle(shareTitle);
        shareText = StringUtils.isEmpty(text) ? " " : StringUtils.phraseStr2EmojiText(text).toString();
        sp.setText(shareText);
        sp.setShareType(4);
        sp.setUrl(url);
        if (StringUtils.isNetworkUrl(imagePath)) {
            sp.setImageUrl(imagePath);
        } else {
            sp.setImagePath(imagePath);
        }
        
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        if(listener != null) {
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int action, Throwable e) {
                    VLog.e(TAG, platform+" "+action, e);
                    // Code 2 is reported when wechatUtil.isWxInstalled() returns false, code 0
                    // otherwise.
                    if(!wechatUtil.isWxInstalled()) {
                        listener.onError(2, e);
                    } else {
                        listener.onError(0, e);
                    }
                }
                @Override
                public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                    listener.onComplete();
                }
                @Override
                public void onCancel(Platform arg0, int arg1) {
                    listener.onCancel();
                }
            });
        }
        platform.share(sp);
    }

    /**
     * Same as the friends version except that the target platform is WeChat Moments.
     */
    public void shareWechatMomentsLink(Context ct, String title, String text, String imagePath, String url, final ShareThirdPlatformHandler.OnShareListener listener) {
        final WechatUtil wechatUtil = new WechatUtil();
        
        String shareTitle, shareText;
        Platform.ShareParams sp = new Platform.ShareParams();
        shareTitle = StringUtils.isEmpty(title) ? " " : StringUtils.phraseStr2EmojiText(title).toString();
        sp.setTitle(shareTitle);
        shareText = StringUtils.isEmpty(text) ? " " : StringUtils.phraseStr2EmojiText(text).toString();
        sp.setText(shareText);
        sp.setShareType(4);
        sp.setUrl(url);
        if (StringUtils.isNetworkUrl(imagePath)) {
            sp.setImageUrl(imagePath);
        } else {
            sp.setImagePath(imagePath);
        }
        
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        if(listener != null) {
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int action, Throwable e) {
                    VLog.e(TAG, platform+" "+action, e);
                    if(!wechatUtil.isWxInstalled()) {
                        listener.onError(2, e);
                    } else {
                        listener.onError(0, e);
                    }
                }
                @Override
                public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                    listener.onComplete();
                }
                @Override
                public void onCancel(Platform arg0, int arg1) {
                    listener.onCancel();
                }
            });
        }
        platform.share(sp);
    }
    

    /**
     * Weibo takes a single text: an empty text gives an empty body, not a space, and
     * makeSinaWeiboInfo adds the place and link and trims the body when the total passes 140
     * characters.
     */
    public void shareWeiboLink(Context ct, String title, String text, float[] gps, String imagePath, String locDesc, String lnk, final ShareThirdPlatformHandler.OnShareListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        String shareContent = StringUtils.isEmpty(text) ? "" : StringUtils.phraseStr2EmojiText(text).toString();
        String content = makeSinaWeiboInfo(shareContent, locDesc, lnk);
        sp.setText(content);
        if (StringUtils.isNetworkUrl(imagePath)) {
            sp.setImageUrl(imagePath);
        } else {
            sp.setImagePath(imagePath);
        }
        // gps holds latitude at index 0 and longitude at index 1, so a non-null array needs at
        // least two values.
        if (gps != null) {
            sp.setLatitude(gps[0]);
            sp.setLongitude(gps[1]);
        }

        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        if(listener != null) {
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int action, Throwable e) {
                    VLog.e(TAG, platform+" "+action, e);
                    listener.onError(0, e);
                }
                @Override
                public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                    listener.onComplete();
                }
                @Override
                public void onCancel(Platform arg0, int arg1) {
                    listener.onCancel();
                }
            });
        }
        platform.share(sp);
    }
}
