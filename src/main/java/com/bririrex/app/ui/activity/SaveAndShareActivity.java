/*
 * Shows a finished video in a 16:9 preview and offers buttons that share it to other apps, open
 * ShareEditActivity, or close the editing flow. onCreate registers for the EDITE_VIDEO_FINISH
 * message, then initView finds and wires the views, initData reads the intent extras,
 * updateActionBarMenu builds the custom bar and initVideoLayout starts playback. This order
 * matters because each step uses fields set by an earlier one. The doShare and shareMore paths
 * both build their URI from the path passed in EXTRA_ZIP_VIDEO_PATH. The preview pauses and
 * resumes with the activity through VideoOperateMgr.
 */
package com.bririrex.app.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.VVideoView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoHintConfirmDlg;

public class SaveAndShareActivity extends AbsActionbarActivity implements View.OnClickListener {

    private static final String TAG = "SaveAndShareActivity";
    /**
     * Intent extra keys: initData reads them from the launching intent, and startShareEditePager
     * writes the video-related ones again when it forwards the video to ShareEditActivity.
     */
    public static final String EXTRA_VIDEO_FLAG = "extra_video_flag";
    public static final String EXTRA_IS_FROM_PLAYBACK = "extra_is_from_playback";
    public static final String EXTRA_VIDEO_COVER = "extra_video_cover";
    public static final String EXTRA_SRC_VIDEO_PATH = "extra_src_video_path";
    public static final String EXTRA_ZIP_VIDEO_PATH = "extra_zip_video_path";
    public static final String EXTRA_BAK_VIDEO_PATH = "extra_bak_video_path";
    public static final String EXTRA_VIDEO_RESOLUTION = "extra_video_resolution";
    public static final String EXTRA_VIDEO_FILTERED = "extra_video_filtered";
    public static final String EXTRA_VIDEO_DURATION = "extra_video_duration";

    /**
     * Custom action-bar view inflated in updateActionBarMenu; it holds the back and title text
     * views.
     */
    private View customView;
    private Context mContext;
    private ActionBar actionBar;
    private VVideoView videoView;
    private boolean isVideo;
    private boolean isVideoFiltered;
    private String videoCoverPath;
    private String srcVideoPath;
    private String zipVideoPath;
    private String videoResolution;
    private long videoDuration;
    private ImageView btnShareOnRoad;
    private ImageView btnShareWeBo;
    private ImageView btnShareQQ;
    private ImageView btnShareWeChat;
    private ImageView btnShareFriend;
    private ImageView btnShareFacebook;
    private ImageView btnShareTwitter;
    private ImageView btnShareInstagram;
    private ImageView btnShareYoutube;
    private ImageView btnShareMore;
    private Button btnGoAlbum;
    /**
     * One AppInfo is reused by every direct-share click. Each case overwrites both the package
     * name and the launcher class before using it, so nothing carries over from an earlier click.
     */
    private ShareUtils.AppInfo appInfo;
    /**
     * When EXTRA_IS_FROM_PLAYBACK sets this, initData relabels btnGoAlbum to lead back to
     * playback. Its click still sends the same finish message.
     */
    private boolean isFromPlayback = false;
    /**
     * Read from the literal key extra_video_isopen_sport and forwarded under the same literal, so
     * the two strings must stay identical.
     */
    private boolean isOpenSport;

    /**
     * Copies the launching intent's extras into fields; a missing boolean defaults to false and a
     * missing duration to 0. It must run after initView because it may relabel btnGoAlbum, which
     * initView looks up.
     */
    private void initData() {
        appInfo = new ShareUtils.AppInfo();
        mContext = this;
        Intent intent = getIntent();
        isVideo = intent.getBooleanExtra(EXTRA_VIDEO_FLAG, false);
        videoCoverPath = intent.getStringExtra(EXTRA_VIDEO_COVER);
        srcVideoPath = intent.getStringExtra(EXTRA_SRC_VIDEO_PATH);
        zipVideoPath = intent.getStringExtra(EXTRA_ZIP_VIDEO_PATH);
        videoResolution = intent.getStringExtra(EXTRA_VIDEO_RESOLUTION);
        isVideoFiltered = intent.getBooleanExtra(EXTRA_VIDEO_FILTERED, false);
        videoDuration = intent.getLongExtra(EXTRA_VIDEO_DURATION, 0);
        isOpenSport = intent.getBooleanExtra("extra_video_isopen_sport", false);
        isFromPlayback = intent.getBooleanExtra(EXTRA_IS_FROM_PLAYBACK, false);
        if (isFromPlayback){
            btnGoAlbum.setText(getString(R.string.back_to_playback));
        }
    }

    /**
     * Sizes the preview to 16:9, using the screen's shorter side as the width, then hands the
     * local file to VideoOperateMgr. Example: a 1080 x 2340 display gives width 1080 and height
     * 1080 * 9 / 16 = 607 after integer division. Landscape gives the same numbers because min
     * picks the short side.
     */
    private void initVideoLayout() {
        DisplayMetrics displayMetrics = DisplayUtils.getDisplaySize(this);
        int width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int height = width * 9 / 16;
        // The quality level is derived from the resolution string passed in
        // EXTRA_VIDEO_RESOLUTION.
        int mQualityType = VideoOperateService.getVideoQualityByRelution(videoResolution);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        videoView.setLayoutParams(layoutParams);
        // The view is registered against this activity, the same key that onPause and onResume
        // later pass to VideoOperateMgr. Registration comes before reInitVideoView and seekPlay.
        VideoOperateMgr.getInstance().registerVideoView(this, videoView);
        VideoOperateMgr.getInstance().reInitVideoView(videoView, "file://" + zipVideoPath, mQualityType, false, videoDuration, videoCoverPath,
                null, width, height);
        VideoOperateMgr.getInstance().seekPlay(videoView, zipVideoPath, 0L, -1L);
        // Pause stays the only playback control; full-screen play, the seek bar and the OSD are
        // turned off.
        videoView.setSupportPause(true);
        videoView.setSupportFullPlay(false);
        videoView.setSurfaceViewEnable(true);
        videoView.setIsSupportSeekBar(false);
        videoView.setSupportShowOsd(false);
    }

    /**
     * Looks up every view and routes all button clicks to onClick. It must precede initData and
     * updateActionBarMenu, which use btnGoAlbum and actionBar.
     */
    private void initView() {
        actionBar = getSupportActionBar();
        videoView = findViewById(R.id.sv_share_view);
        btnShareOnRoad = findViewById(R.id.btn_share_onroad);
        btnShareWeChat = findViewById(R.id.btn_share_wechat);
        btnShareWeBo = findViewById(R.id.btn_share_weibo);
        btnShareQQ = findViewById(R.id.btn_share_qq);
        btnShareFriend = findViewById(R.id.btn_share_friend);
        btnShareFacebook = findViewById(R.id.btn_share_facebook);
        btnShareTwitter = findViewById(R.id.btn_share_twitter);
        btnShareInstagram = findViewById(R.id.btn_share_instagram);
        btnShareYoutube = findViewById(R.id.btn_share_youTube);
        btnShareMore = findViewById(R.id.btn_share_more);
        btnGoAlbum = findViewById(R.id.btn_go_album);

        btnShareOnRoad.setOnClickListener(this);
        btnShareWeChat.setOnClickListener(this);
        btnShareWeBo.setOnClickListener(this);
        btnShareQQ.setOnClickListener(this);
        btnShareFriend.setOnClickListener(this);
        btnShareFacebook.setOnClickListener(this);
        btnShareTwitter.setOnClickListener(this);
        btnShareInstagram.setOnClickListener(this);
        btnShareYoutube.setOnClickListener(this);
        btnShareMore.setOnClickListener(this);
        btnGoAlbum.setOnClickListener(this);

        videoView.setSupportFullPlay(false);
        // With isBelteTixAbroadVersion set, the btnShareWeChat, btnShareWeBo, btnShareQQ and
        // btnShareFriend buttons are hidden; GONE also frees their layout space.
        if (GlobalConfig.isBelteTixAbroadVersion) {
            btnShareWeChat.setVisibility(View.GONE);
            btnShareWeBo.setVisibility(View.GONE);
            btnShareQQ.setVisibility(View.GONE);
            btnShareFriend.setVisibility(View.GONE);
        }

        // btnShareOnRoad stays visible only when GlobalConfig reports that this kind of share is
        // supported.
        if (!GlobalConfig.isSupportShareBeltetixSquare()) {
            btnShareOnRoad.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean msgArrival(int what, Object msg) {
        // Handles messages this activity registered for in onCreate. A finish request closes the
        // page, and false is returned in every case after the superclass call.
        super.msgArrival(what, msg);
        // message that asks this page to close
        if (what == GlobalMsgID.EDITE_VIDEO_FINISH) {
            finish();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This id belongs to the custom action-bar view; updateActionBarMenu attaches the
            // listener.
            case R.id.share_video_back_ly:
                finish();
                break;
            case R.id.btn_go_album:
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_PHONE));
                // Closes the page indirectly: the message id is the one registered in onCreate,
                // and msgArrival calls finish when it arrives.
                AppLib.getInstance().videoMgr.notifyMessage(GlobalMsgID.EDITE_VIDEO_FINISH, this);
                break;
            case R.id.btn_share_onroad:
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_ONROAD));
                // The callback ignores its login result, so the share-edit page opens whenever
                // checkShareEnable invokes it.
                ShareUtils.checkShareEnable(this, new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean isRetLogin) {
                        startShareEditePager();
                    }
                });
                break;

            // Direct shares fill appInfo with a fixed package and activity class, then doShare
            // sends the compressed video to that activity. Only some of these cases record a
            // statistics event first.
            case R.id.btn_share_wechat:
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_FRIEND));
                appInfo.appPkgName = "com.tencent.mm";
                appInfo.appLauncherClassName = "com.tencent.mm.ui.tools.ShareImgUI";
                doShare(appInfo);
                break;
            case R.id.btn_share_friend:
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_FRIEND_CIRCLE));
                appInfo.appPkgName = "com.tencent.mm";
                appInfo.appLauncherClassName = "com.tencent.mm.ui.LauncherUI";
                // This button does not share the file. It only offers a dialog that opens the
                // target app, and it does nothing when isSupportSingleShareForNative returns
                // false.
                if (ShareUtils.getInstance().isSupportSingleShareForNative(appInfo)) {
                    showTipDialog();
                }
                break;
            case R.id.btn_share_weibo:
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_WEIBO));
                appInfo.appPkgName = "com.sina.weibo";
                appInfo.appLauncherClassName = "com.sina.weibo.composerinde.ComposerDispatchActivity";
                doShare(appInfo);
                break;
            case R.id.btn_share_qq:
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_QQ));
                appInfo.appPkgName = "com.tencent.mobileqq";
                appInfo.appLauncherClassName = "com.tencent.mobileqq.activity.JumpActivity";
                doShare(appInfo);
                break;
            case R.id.btn_share_facebook:
                appInfo.appPkgName = "com.facebook.katana";
                appInfo.appLauncherClassName = "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";
                doShare(appInfo);
                break;
            case R.id.btn_share_twitter:
                appInfo.appPkgName = "com.twitter.android";
                appInfo.appLauncherClassName = "com.twitter.composer.ComposerShareActivity";
                doShare(appInfo);
                break;
            case R.id.btn_share_instagram:
                appInfo.appPkgName = "com.instagram.android";
                appInfo.appLauncherClassName = "com.instagram.share.common.ShareHandlerActivity";
                doShare(appInfo);
                break;
            case R.id.btn_share_youTube:
                appInfo.appPkgName = "com.google.android.youtube";
                appInfo.appLauncherClassName = "com.google.android.youtube.UploadIntentHandlingActivity";
                doShare(appInfo);
                break;
            case R.id.btn_share_more:
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_OTHER));
                shareMore();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the video at zipVideoPath as a video share to the app named by appInfo, with empty
     * text. The video is passed both as a file URL from VVideo.makeFileUrl and as a plain path.
     */
    private void doShare(ShareUtils.AppInfo appInfo) {
        ShareUtils.getInstance().doSingleShareForNative(appInfo, ShareUtils.SHARE_TYPE_VIDEO, Uri.parse(VVideo.makeFileUrl(zipVideoPath)), zipVideoPath, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_and_share);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_black_1a1c1e));
        // Registering before the views are built means a finish message is handled from the start;
        // onDestroy removes this registration.
        AppLib.getInstance().videoMgr.register(GlobalMsgID.EDITE_VIDEO_FINISH, this);
        initView();
        initData();
        updateActionBarMenu();
        initVideoLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the preview player before dropping the message registration made in onCreate.
        videoView.onDestry();
        AppLib.getInstance().videoMgr.unRegister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to VideoOperateMgr, which knows this activity's view through
        // registerVideoView; onResume forwards the matching resume.
        VideoOperateMgr.getInstance().onPause(this);
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        // This page answers the base class hook with false.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoOperateMgr.getInstance().onResume(this);
    }

    @Override
    public void updateActionBarMenu() {
        // Replaces the bar's content with a custom layout that shows only a back control and a
        // title.
        super.updateActionBarMenu();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        customView = getLayoutInflater().inflate(R.layout.share_video_custom_layout, null);
        TextView cameraBackTv = customView.findViewById(R.id.share_video_back_tv);
        cameraBackTv.setText(R.string.comm_btn_back);
        TextView editTitleTextView = customView.findViewById(R.id.edit_title);
        editTitleTextView.setText(R.string.video_share_save);
        // MATCH_PARENT, together with zero toolbar padding and insets, lets the custom view span
        // the full bar width. The cast is made only when the parent really is a Toolbar.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        actionBar.setCustomView(customView, lp);
        ViewParent parent = customView.getParent();
        if (parent instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) parent;
            toolbar.setPadding(0, 0, 0, 0);
            toolbar.setContentInsetsAbsolute(0, 0);
        }
        // These ids are inside the custom view, so findViewById reaches them only after
        // setCustomView has attached it. INVISIBLE hides the save area while keeping the space it
        // takes in the layout.
        findViewById(R.id.share_video_back_ly).setOnClickListener(this);
        findViewById(R.id.share_video_save_ly).setVisibility(View.INVISIBLE);
    }

    private void shareMore() {
        // Hands the zipVideoPath file URL and the duration to ShareUtils.showShareOther as a video
        // share, with empty text.
        ShareUtils.getInstance().showShareOther(this, true, "", Uri.parse(VVideo.makeFileUrl(zipVideoPath)), videoDuration, ShareUtils.SHARE_TYPE_VIDEO, 0);
    }

    /**
     * Shows an info dialog. On confirm, it dismisses the dialog and starts the target app's
     * LauncherUI activity in a new task. The intent is created with a SEND action, but setAction
     * replaces it with MAIN and the LAUNCHER category, so the app is only opened and no video is
     * attached.
     */
    private void showTipDialog() {
        InfoHintConfirmDlg dialog = DialogUitls.createInfoHintDlg(mContext, getString(R.string.open_wechat_info_tip));
        final InfoHintConfirmDlg finalDialog = dialog;
        dialog.setOpenConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
                Intent wechatIntent = new Intent("android.intent.action.SEND");
                ComponentName wechatLauncher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                wechatIntent.setComponent(wechatLauncher);
                wechatIntent.setAction(Intent.ACTION_MAIN);
                wechatIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                wechatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(wechatIntent);
            }
        });
        dialog.isBackCancel = true;
        dialog.show();
    }

    /**
     * 启动分享编辑界面
     */
    private void startShareEditePager() {
        // Forwards the current video fields to ShareEditActivity. The video flag and the filtered
        // flag are always set to true rather than passing on the values read in initData.
        Intent intent = new Intent(SaveAndShareActivity.this, ShareEditActivity.class);
        intent.putExtra(EXTRA_VIDEO_FLAG, true);
        intent.putExtra(EXTRA_VIDEO_COVER, videoCoverPath);
        intent.putExtra(EXTRA_SRC_VIDEO_PATH, srcVideoPath);
        intent.putExtra(EXTRA_ZIP_VIDEO_PATH, zipVideoPath);
        intent.putExtra(EXTRA_VIDEO_DURATION, videoDuration);
        intent.putExtra(EXTRA_VIDEO_RESOLUTION, videoResolution);
        intent.putExtra(EXTRA_VIDEO_FILTERED, true);
        intent.putExtra("extra_video_isopen_sport", isOpenSport);
        startActivity(intent);
    }
}
