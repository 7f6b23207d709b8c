/*
 * Lets the user preview a clip, choose a background music track, mute the original sound and
 * switch a sport-data overlay on or off, then compresses the clip and either saves it beside the
 * source or hands it to a share/edit screen. onCreate builds the views, reads the intent extras,
 * sizes the player and schedules playback. Callbacks from VideoOperateMgr start and stop a
 * periodic handler message that advances the watermark index as playback moves. Publish and save
 * both go through initZipData, then SportHandlerMgr.joinWaterBitmap, then mCallBack, then
 * videoMgr.zipVideo, and finally sportVideoOperateListener, whose onFinish stores the file and
 * opens the next screen. The flags isOnclick, isHomeOnclick, isAddOverlay and mute are shared by
 * the click handlers, the home-key receiver and these asynchronous callbacks.
 */
package com.bririrex.app.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.model.WatermarkModel;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.ddsport.service.SportsTrackService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateListener;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerMgr;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerView;
import com.bririrex.app.ui.handlerview.ddsport.SportsWaterMgr;
import com.bririrex.app.ui.networkvideo.OnVideoOperateListener;
import com.bririrex.app.ui.networkvideo.VideoOperateBean;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.LinearLayoutForListView.LinearLayoutBaseAdapter;
import com.bririrex.app.ui.widget.LinearLayoutForListView.LinearLayoutForListView;
import com.bririrex.app.ui.widget.VVideoView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.InfoToastDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick switch handles every button registered in initView and updateActionBarMenu, which is
 * why the class implements View.OnClickListener itself.
 */
public class ShareVideoFilterActivity extends AbsActionbarActivity implements View.OnClickListener {
    private VVideoView videoView;
    private ImageView muteIv;
    private Button pulishBt;
    private LinearLayoutForListView musicListView;
    private View musicListLayout;
    private View watermarkListLayout;
    private View musicView;
    private View musicSelectLine;
    private View watermarkView;
    private View middleLine;
    private View watermarkSelectLine;
    private ImageView watermarkTabImg;
    private ImageView musicTabImg;
    private TextView watermarkTabTv;
    private TextView musicTabTv;
    LinearLayoutForListView watermarkListView;
    LinearLayoutBaseAdapter<WatermarkModel> watermarkAdapter;
    // 上次点击的工具模板
    private View lastClickWaterView;
    /**
     * Set to true on stop or pause and to false on play by the listener registered in
     * initMusicListView.
     */
    boolean isPaused;
    private RelativeLayout watemarkLayout;

    private FrameLayout videoLy;
    /**
     * Layout params captured from the video view in initView; initVideoLayout resizes them, and
     * their final width and height are passed to reInitVideoView.
     */
    private ViewGroup.LayoutParams videoLp;

    private Button saveBt;

    /**
     * Intent extra keys read by initData; the crop path is the one played and compressed only when
     * EXTRA_VIDEO_ISCROP is true (see getOptFile).
     */
    public static final String SHARE_FILTER_VIDEOPATH = "share_filter_videopath";
    public static final String SHARE_FILTER_CROP_VIDEOPATH = "share_filter_crop_videopath";
    public static final String EXTRA_IS_FROM_PLAYBACK = "extra_is_from_playback";

    /**
     * The duration extra is in milliseconds; it sets the watermark step count in initWaterMark and
     * is passed to zipVideo and reInitVideoView.
     */
    public static final String EXTRA_VIDEO_DURATION = "extra_video_duration";
    public static final String EXTRA_VIDEO_RESOLUTION = "extra_video_resolution";
    public static final String EXTRA_VIDEO_COVER = "extra_video_cover";
    public static final String EXTRA_VIDEO_SUPPORT_WATERMARK = "extra_video_support_watermark";
    public static final String EXTRA_VIDEO_OPEN_SPORT = "extra_video_isopen_sport";
    public static final String EXTRA_VIDEO_ISKEEPQUALITY = "extra_video_iskeepquality";
    public static final String EXTRA_VIDEO_ISCROP = "extra_video_iscrop";
    public static final String EXTRA_VIDEO_SHARE = "extra_video_share";

    // 生成的视频源路径
    private String srcVideoPath, mixAudioPath;
    /**
     * Replaces srcVideoPath as the working file whenever isFileCrop is true; srcVideoPath still
     * decides the save folder and the file extension.
     */
    private String srcCropVideoPath;//裁剪或循环镜头文件
    private String videoCoverPath;
    // 视频原始时长，单位毫秒
    private long cvideoDuration;
    // 视频的分辨率
    private String videoResolution;
    // 生成的压缩视频路径
    private String zipOutputFile;
    private ActionBar actionBar;
    private VideoOperateService videoMgr;

    List<WatermarkModel> watermarkDatas = new ArrayList<>();
    /**
     * Index of the selected watermark; 0 means none, and only a non-zero value lets
     * startUpdateWatermark run the refresh loop.
     */
    private int curSeltWaterPos = 0;

    /**
     * Message ids handled by uiHandler; SHOW_INFO_TIME is the duration argument passed to
     * toastDialog.show.
     */
    private static final int PLAY_VIDEO = 0x1101;
    private static final int CMD_UPDATE_LOCAL_PROGRESS = 0x20002;
    private static final int INIT_DATA_MSG = 0x10002;
    private static final int SHOW_INFO_TIME = 1;
    public static final String TAG = "ShareVideoFilterActivity";

    private View lastClickMusicView; // 上次点击的音乐列表项
    private boolean isSelectMusicTab;  // 是否选中音乐TAB
    private boolean mute; //是否静音
    /**
     * Starts from the intent extra but is forced to false below Jelly Bean or in share mode; it
     * gates the music-tab click and the sport icon.
     */
    private boolean isSupportWatermark;
    private InfoToastDialog toastDialog;
    private boolean isKeepQuality;
    /**
     * Share mode shows the publish button instead of save, and changes what onFinish does after a
     * successful save.
     */
    private boolean isVidoeShare;
    private boolean isFileCrop;
    /**
     * Cleared whenever music or a watermark is chosen; while set, publish opens the edit screen
     * without compressing and save only shows a notice.
     */
    private boolean isVideoFilter;
    private int videoWidth;
    private int videoHeight;
    private SportsWaterMgr sportsWaterMgr;
    /**
     * Two-pass flag for INIT_DATA_MSG; while true, doWatermarkItemClick ignores taps so a second
     * build cannot start mid-way.
     */
    private boolean isWateringWaterInit;
    /**
     * Last watermark refresh step reached; derived from the playback time and reset to 0 on play
     * or seek so that refreshing starts again from the beginning.
     */
    private int curGpsRmcInfoIndex;
    private long lastZipPos;

    /**
     * Whether the sport overlay is burned into the output; it is passed to zipVideo and
     * getSrcVideoTargetName, picks the saved-file prefix and decides whether onError shows a
     * message.
     */
    private boolean isAddOverlay = false;
    /**
     * Mirrors mute after the user taps the mute icon, so that picking "no music" does not unmute a
     * clip the user muted on purpose.
     */
    private boolean isMuteByUser = false;

    /**
     * Landscape size of the screen: the longer side as width and the shorter side as height,
     * computed in initVideoLayout.
     */
    private int videoLanWidth;
    private int videoLanHeight;
    private boolean isFromPlayback;

    private ImageView srIconBtn;
    private SportHandlerMgr sportHandlerMgr;
    /**
     * Whether the sport overlay is shown; it is toggled by the sport icon and set to true when the
     * data analysis in initNewWaterView reports data.
     */
    private boolean isSROpen;
    private SportHandlerView sportHandlerView;

    private boolean isEncodeEX; /*处理视频中文件名问题*/

    /**
     * Becomes true only once the window gains focus; until then, publish and save taps are
     * ignored.
     */
    private boolean isOnClickAble;
    SportsTrackService sportsTrackMgr;
    /**
     * Tells onFinish whether the job came from save (copy to the source folder) or from publish
     * (open the edit screen).
     */
    private boolean isSaveVideo;
    /**
     * Second sport view, sized to the whole video container in initVideoLayout, including the
     * extra title band in the taller layout.
     */
    private SportHandlerView sportHandlerViewWater;

    /**
     * Loads the default watermark model from a JSON file in the watermark cache folder through
     * sportsTrackMgr, so initData must have assigned sportsTrackMgr first.
     */
    final WatermarkModel createDefModel() {
        String defaultWaterPath = StorageMgr.CACHE_PATH_WATER + "watermarkJSON.txt";
        VLog.v(TAG, "defaultWaterPath:" + defaultWaterPath);
        WatermarkModel defaultWater = sportsTrackMgr.getWatermarkModel(defaultWaterPath, true);
        return defaultWater;
    }

    private void initWatermarkListView() {
    }

    /**
     * Row view for a watermark: position 0 shows the "none" drawable, other rows decode the
     * model's icon file, and a failed decode leaves the image empty.
     */
    static class WatermarkAdapter extends LinearLayoutBaseAdapter<WatermarkModel> {
        public WatermarkAdapter(Context context, List<WatermarkModel> liDatas) {
            super(context, liDatas);
        }

        @Override
        public View getView(int position) {
            //根据ID生成View
            final LayoutInflater inflater = getLayoutInflater();
            View itemLayout = inflater.inflate(R.layout.item_watermark_template_layout, null);

            ImageView thumbImageView = (ImageView) itemLayout.findViewById(R.id.img_watermark_item);
            WatermarkModel model = getItem(position);

            Bitmap b = null;
            // Row 0 is the "no watermark" entry, matching curSeltWaterPos == 0 meaning none.
            if (position == 0) {
                thumbImageView.setImageResource(R.drawable.share_video_filter_water_none);
            } else {
                if (model.getFilePath(model.iconName) != null) {
                    b = BitmapFactory.decodeFile(model.getFilePath(model.iconName));
                }
                if (b != null) {
                    thumbImageView.setImageBitmap(b);
                }
            }

            return itemLayout;
        }
    }

    /**
     * Entry 0 is "no music"; doMusicListItemClick maps it to a null mixAudioPath, so the clip
     * keeps its own sound.
     */
    private List<MusicInfo> musicDatas = new ArrayList<>();
    private LinearLayoutBaseAdapter<MusicInfo> musicAdapter;
    private int curSeltMusicPos = 0;

    private boolean setAudioFaild; //设置声音失败
    private boolean setMuteFaild; //设置静音失败
    private long REFRESH_TIME = 50;//50ms刷新一次

    /**
     * Builds one entry per drawable in resID (eight), taking the name and path at the same index;
     * both string arrays must have at least eight items or the loop throws.
     */
    private void initMusicListView() {
        int[] resID = new int[]{R.drawable.music_pic_0, R.drawable.music_pic_1, R.drawable.music_pic_2, R.drawable.music_pic_3,
                R.drawable.music_pic_4, R.drawable.music_pic_5, R.drawable.music_pic_6, R.drawable.music_pic_7};
        String[] names = getResources().getStringArray(R.array.music_names);
        String[] paths = getResources().getStringArray(R.array.music_paths);
        for (int i = 0; i < resID.length; i++) {
            musicDatas.add(new MusicInfo(names[i], resID[i], paths[i]));
        }

        this.musicAdapter = new MusicAdapter(this, musicDatas);
        musicListView.setAdapter(musicAdapter);
        // For files the mc library supports, choosing a track while sound is on calls
        // toggleMute(false), which mutes the original audio without a tip; going back to entry 0
        // while muted restores sound, unless isMuteByUser shows the user muted it.
        musicListView.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, Object onj, int pos) {
                if (VideoOperateService.isSuportMcLib(getOptFile())){
                    if (pos>0&&!mute){
                        toggleMute(false);
                    }
                    if (pos==0&&mute&&!isMuteByUser){
                        toggleMute(false);
                    }
                }
                doMusicListItemClick(v, pos);
            }
        });
        // Playback events from the shared player start and stop the watermark refresh loop and
        // re-apply audio settings that could not be applied earlier.
        VideoOperateMgr.getInstance().registerVideoOperateListener(this, new OnVideoOperateListener() {

            @Override
            public void onStop(Activity act, VVideoView view, String optUrl) {
                isPaused = true;
                stopUpdateWatermark();
            }

            @Override
            public void onPlay(Activity act, VVideoView view, String optUrl, boolean firstPlay) {
                isPaused = false;
                curGpsRmcInfoIndex = 0;
                VideoOperateMgr.getInstance().getUiHandler().sendEmptyMessage(VideoOperateMgr.MediaPlayerPositionChanged);
                startUpdateWatermark();
                if (firstPlay) {
                    return;
                }
                //如果首次播放失败，需要重新设置声音，否则声音不生效的问题
                if (setAudioFaild) {
                    VideoOperateBean curOpt = VideoOperateMgr.getInstance().getCurOperate();
                    if (curOpt != null) {
                        setAudioFaild = false;
                        curOpt.setAudioUrl(mixAudioPath);
                    }
                }
                if (setMuteFaild) {
                    VideoOperateBean curOpt = VideoOperateMgr.getInstance().getCurOperate();
                    if (curOpt != null) {
                        setMuteFaild = false;
                        curOpt.setMute(mute);
                    }
                }

                if (srIconBtn.getVisibility()==View.VISIBLE){
                    if (isSROpen){
                        if (sportHandlerView.getVisibility()==View.GONE){
                            sportHandlerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onIntoFullPlay(Activity act, VVideoView view, String optUrl) {

            }

            @Override
            public void onPause(Activity act, VVideoView view, String optUrl) {
                isPaused = true;
                stopUpdateWatermark();
            }
        });
        // Hides the music tab and its underline only when no entries were built.
        if (this.musicDatas.isEmpty()) {
            musicView.setVisibility(View.GONE);
            musicSelectLine.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the track picture as the background, so doMusicListItemClick can lay the selected
     * marker over it as the foreground image.
     */
    private static class MusicAdapter extends LinearLayoutBaseAdapter<MusicInfo> {
        public MusicAdapter(Context context, List<MusicInfo> liDatas) {
            super(context, liDatas);
        }

        @Override
        public View getView(int position) {
            //根据ID生成View
            final LayoutInflater inflater = getLayoutInflater();
            View itemLayout = inflater.inflate(R.layout.item_music_layout, null);

            ImageView thumbImageView = (ImageView) itemLayout.findViewById(R.id.img_music_item);
            TextView txt = (TextView) itemLayout.findViewById(R.id.txt_music_item);
            MusicInfo minfo = getItem(position);

            thumbImageView.setBackgroundResource(minfo.imageId);
            txt.setText( minfo.name);
            return itemLayout;
        }
    }

    /**
     * The path is relative to StorageMgr.CACHE_PATH_MUSIC; doMusicListItemClick joins the two.
     */
    static class MusicInfo {
        private int imageId;
        private String name;
        private String path;

        public MusicInfo(String name, int imageId, String path) {
            this.imageId = imageId;
            this.name = name;
            this.path = path;
        }
    }

    /*处理点击音乐列表事件*/
    private void doMusicListItemClick(View v, int pos) {
        // Tapping the current entry does nothing, so playback is not restarted; because
        // curSeltMusicPos starts at 0, tapping "no music" first is also ignored.
        if (this.curSeltMusicPos == pos){
            return;
        }
        this.curSeltMusicPos = pos;
        isVideoFilter = false;
        if (pos == 0) {
            mixAudioPath = null;
        } else {
            mixAudioPath = StorageMgr.CACHE_PATH_MUSIC + musicAdapter.getItem(pos).path;
        }
        // Applies the audio to the current play operation; if there is none, setAudioFaild makes
        // the next onPlay apply mixAudioPath.
        VideoOperateBean currOpt = VideoOperateMgr.getInstance().getCurOperate();
        if (currOpt != null) {
            setAudioFaild = false;
            currOpt.setAudioUrl(mixAudioPath);
        } else {
            setAudioFaild = true;
            VLog.i(TAG, "set audiopath faild:" + mixAudioPath);
        }
        // 清理原来被选中音乐列表的选中状态
        if (lastClickMusicView != null) {
            TextView lastTextView = (TextView) lastClickMusicView.findViewById(R.id.txt_music_item);
            lastTextView.setTextColor(getResources().getColor(R.color.gray_80));

            ImageView lastImageview = (ImageView) lastClickMusicView.findViewById(R.id.img_music_item);
            lastImageview.setImageBitmap(null);
        }
        // 设置当前被选中音乐列表的选中状态
        if (v != null) {
            TextView curTextView = (TextView) v.findViewById(R.id.txt_music_item);
            curTextView.setTextColor(getResources().getColor(R.color.white_full));

            ImageView curImageview = (ImageView) v.findViewById(R.id.img_music_item);
            curImageview.setImageResource(R.drawable.music_pic_pre);

            lastClickMusicView = v;
        }
        // With a watermark selected, it restarts from step 0 so that the overlay follows the
        // replay from the start.
        if (curSeltWaterPos != 0) {
            curGpsRmcInfoIndex = 0;
            updateWatermark();
        }
        // Restarts playback at position 0 so the new audio choice is heard from the beginning.
        VideoOperateMgr.getInstance().seekPlay(videoView, getOptFile(), 0, -1);
    }

    /**
     * Ignored while a watermark build is in progress or when no sportsWaterMgr exists.
     * isAddOverlay is set before the duplicate check, so tapping the current item still updates
     * it. Index 0 stops the refresh loop and replays the clip. Any other index stops playback,
     * shows the cache view and schedules INIT_DATA_MSG, which builds the overlay over two handler
     * passes.
     */
    final void doWatermarkItemClick(View v, int pos){
        if (!isWateringWaterInit&&sportsWaterMgr!=null){
            if (pos==0){
                isAddOverlay=false;
            }else{
                isAddOverlay=true;
            }
            if (curSeltWaterPos==pos){
                return;
            }

            if (lastClickWaterView != null) {
                ImageView lastClickImageView = (ImageView) lastClickWaterView.findViewById(R.id.img_watermark_item_select);
                lastClickImageView.setImageResource(0);
            }

            if (v != null) {
                ImageView lastClickImageView = (ImageView) v.findViewById(R.id.img_watermark_item_select);
                lastClickImageView.setImageResource(R.drawable.share_video_filter_water_select);
                lastClickWaterView = v;
            }
            curSeltWaterPos = pos;
            isVideoFilter = false;
            sportsWaterMgr.stopCreateWaterView();
            // 清空原来选中的模板视图，然后再刷新一次
            watemarkLayout.removeAllViews();
            // 然后再刷新一次
            if (curSeltWaterPos == 0) {
                uiHandler.removeMessages(CMD_UPDATE_LOCAL_PROGRESS);
                VideoOperateMgr.getInstance().seekPlay(videoView, getOptFile(),0, -1);
            } else {
                VideoOperateMgr.getInstance().forceStopVideoPlay(videoView, false);
                videoView.updatePlayCacheView(true, 1);
                uiHandler.sendEmptyMessageDelayed(INIT_DATA_MSG, 100);
            }
        }
    }

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" marks a home press. isHomeOnclick then
     * stops the progress callbacks from touching the UI, the dialog is closed and any overlay job
     * is stopped. onResume clears the flag.
     */
    private final BroadcastReceiver homeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {
                    VLog.v(TAG, "homeReceiver on down ok");
                    isHomeOnclick = true;
                    if (progressDlg != null && progressDlg.isShowing()) {
                        progressDlg.dismiss();
                    }
                    if (AppLib.getInstance().videoMgr != null && isAddOverlay) {
                        isAddOverlay = false;
                        AppLib.getInstance().videoMgr.stopAddOverlayBitmap();
                        if (sportHandlerMgr != null) {
                            sportHandlerMgr.onDestry();
                        }
                    }
                }
            }
        }
    };

    /**
     * Asks for confirmation. On confirm it stops video processing, deletes the temporary crop
     * files, interrupts thumbnail work, resets the service's temporary data, stops overlay
     * rendering when a sport manager exists, and closes the screen.
     */
    private void exit() {
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(this, getString(R.string.share_video_filter_cancel));
        dlg.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isUserExit = true;
                dlg.dismiss();
                // 停止处理视频及删除临时文件
                videoMgr.stopAsync();
                videoMgr.deleteVideoAllTempFile(VideoOperateService.getDefualtCropDir(srcVideoPath));
                // 中断缩略图生成
                AppLib.getInstance().localResMgr.redothumbUtil();
                VideoOperateService.reSetTempData();
                if (sportHandlerMgr != null) {
                    videoMgr.stopAddOverlayBitmap();
                }
                finish();
            }

        });
        dlg.isBackCancel = true;
        dlg.show();
    }

    @Override
    public boolean msgArrival(int operateId, Object arg) {
        super.msgArrival(operateId, arg);
        switch (operateId) {
            case GlobalMsgID.EDITE_VIDEO_FINISH:
                finish();
                break;
            case GlobalMsgID.WATERMARK_DOWN_SUCCESS: {
                initWatermarkListView();
                break;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            isOnClickAble = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_video_back_ly:
                exit();
                break;
            case R.id.share_video_watermark_title:
                isSelectMusicTab = false;
                updateTabView();
                break;
            case R.id.share_video_music_title:
                if (!isSupportWatermark) {
                    return;
                }
                isSelectMusicTab = true;
                updateTabView();
                break;
            case R.id.share_video_mute_iv: {
                toggleMute(true);
                isMuteByUser=mute;
                if (!mute && VideoOperateService.isSuportMcLib(getOptFile())) {
                    if (this.mixAudioPath != null) {
                        //音乐第一个是无音效果
                        doMusicListItemClick(null, 0);
                    }
                }
                break;
            }
            case R.id.share_video_publish_bt:
                if (isOnClickAble && !isOnclick) {
                    isOnclick = true;
                    isSaveVideo = false;
                    if (isVideoFilter) {
                        startShareEditePager();
                        return;
                    }
                    doCopyAndZipShare();
                }
                break;
            case R.id.share_video_save_bt:
            case R.id.share_video_save_ly:
                if (isOnClickAble && !isOnclick) {
                    isOnclick = true;
                    isSaveVideo = true;
                    if (isVideoFilter && isVidoeShare) {
                        VToast.makeLong(R.string.share_video_filtered_text);
                        return;
                    }
                    doCopyAndZipShare();
                }
                break;
            case R.id.share_video_sportview_iv:
                updateSrBtn(true);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles isSROpen and makes isAddOverlay follow it, updating the view, the icon and the toast
     * text; the toast is shown only for user taps.
     */
    private void updateSrBtn(boolean isUser) {
        if (isSROpen) {
            isAddOverlay = false;
            sportHandlerView.setVisibility(View.GONE);
            srIconBtn.setImageResource(R.drawable.btn_sr_share_close);
            initInfoDlg();
            toastDialog.setDlgImg(R.drawable.share_sr_video_close);
            toastDialog.setDlgText(getString(R.string.share_video_sr_close_succeed));
            if (isUser) {
                toastDialog.show(SHOW_INFO_TIME);
            }
            isSROpen = false;
        } else {
            sportHandlerView.setVisibility(View.VISIBLE);
            srIconBtn.setImageResource(R.drawable.btn_sr_share_open);
            initInfoDlg();
            toastDialog.setDlgImg(R.drawable.share_sr_video_open);
            toastDialog.setDlgText(getString(R.string.share_video_sr_open_succeed));
            if (isUser) {
                toastDialog.show(SHOW_INFO_TIME);
            }
            isSROpen = true;
            isAddOverlay = true;
        }
    }

    private void startSaveAnSharePager() {
        Intent intent = new Intent(this, SaveAndShareActivity.class);
        intent.putExtra("extra_video_flag", true);
        intent.putExtra("extra_video_cover", videoCoverPath);
        intent.putExtra("extra_src_video_path", getOptFile());
        intent.putExtra("extra_zip_video_path", zipOutputFile);
        intent.putExtra("extra_video_duration", cvideoDuration);
        intent.putExtra("extra_video_resolution", videoResolution);
        intent.putExtra("extra_video_filtered", true);
        intent.putExtra(EXTRA_VIDEO_OPEN_SPORT, isSROpen);
        intent.putExtra(EXTRA_IS_FROM_PLAYBACK, isFromPlayback);
        VideoOperateMgr.getInstance().setAudioMixInfo("file://" + getOptFile(), mixAudioPath, mute,
                isKeepQuality, videoResolution);
        startActivity(intent);
    }

    private void startShareEditePager() {
        Intent intent = new Intent(this, ShareEditActivity.class);
        intent.putExtra("extra_video_flag", true);
        intent.putExtra("extra_video_cover", videoCoverPath);
        intent.putExtra("extra_src_video_path", getOptFile());
        intent.putExtra("extra_zip_video_path", zipOutputFile);
        intent.putExtra("extra_video_duration", cvideoDuration);
        intent.putExtra("extra_video_resolution", videoResolution);
        intent.putExtra("extra_video_filtered", true);
        intent.putExtra(EXTRA_VIDEO_SHARE, isVidoeShare);
        VideoOperateMgr.getInstance().setAudioMixInfo("file://" + getOptFile(), mixAudioPath, mute,
                isKeepQuality, videoResolution);
        startActivity(intent);
        finish();
    }

    private WaitingDialog progressDlg = null;
    private int refreshCount = 1;

    /**
     * initZipData stops playback and picks the output name before the dialog appears. Compression
     * itself starts only through joinWaterBitmap's callback, and sportHandlerMgr is created in
     * onResume.
     */
    private void doCopyAndZipShare() {
        VLog.v(TAG, "doCopyAndZipShare");
        initZipData();
        progressDlg = WaitingDialog.createGeneralDialog(this,
                String.format(getString(R.string.share_video_compressing), ""));
        progressDlg.show(600);
        if (sportHandlerMgr != null) {
            sportHandlerMgr.setKeepQuality(isKeepQuality);
            sportHandlerMgr.setHasSprotData(isSROpen);
            sportHandlerMgr.joinWaterBitmap(mCallBack);
        }
    }

    /**
     * Runs on an AsyncTask: it stops any running videoMgr job, and on either finish or error it
     * marks the output result and starts zipVideo with the current mute, audio, overlay and
     * quality settings, so compression proceeds however the stop ends.
     */
    private VCallBack mCallBack = new VCallBack() {
        @Override
        public Object callBack(Object object) {
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Boolean, Integer>() {

                @Override
                protected Integer doInBackground(Object... params) {
                    videoMgr = AppLib.getInstance().videoMgr;
                    VideoOperateService.stopExtractImges();
                    videoMgr.stop(new VideoOperateListener() {

                        @Override
                        public void onStart(String targetFile) {
                            VLog.v(TAG, "videoMgr.stop(new VideoOperateListener() onStart");
                        }

                        @Override
                        public void onProgressChagnedDetail(String targetFile, int progress, long current, long total,
                                                            Object obj) {

                        }

                        @Override
                        public void onProgressChanged(String targetFile, int progress, Object obj) {

                        }

                        @Override
                        public void onInterrupt(String targetFile) {

                        }

                        @Override
                        public void onFinish(String targetFile) {
                            VLog.v(TAG, "videoMgr.stop(new VideoOperateListener() onFinish");
                            videoMgr.setOperateResult(zipOutputFile, 1);

                            VLog.v(TAG, "start to zipVideo:mute=" + mute + ",isKeepQuality=" + isKeepQuality
                                    + ",curSeltMusicPos=" + curSeltMusicPos + "zipVideo=" + getOptFile() + " zipOutputFile="
                                    + zipOutputFile);
                            videoMgr.registOprListener(zipOutputFile, sportVideoOperateListener);
                            videoMgr.zipVideo(getOptFile(), zipOutputFile, isKeepQuality, isAddOverlay, mute,
                                    mixAudioPath, cvideoDuration, videoResolution, sportVideoOperateListener);
                        }

                        @Override
                        public void onError(String targetFile) {
                            VLog.v(TAG, "videoMgr.stop(new VideoOperateListener() onError");
                            videoMgr.setOperateResult(zipOutputFile, 1);

                            VLog.v(TAG, "start to zipVideo:mute=" + mute + ",isKeepQuality=" + isKeepQuality
                                    + ",curSeltMusicPos=" + curSeltMusicPos + "zipVideo=" + getOptFile() + " zipOutputFile="
                                    + zipOutputFile);
                            videoMgr.registOprListener(zipOutputFile, sportVideoOperateListener);
                            videoMgr.zipVideo(getOptFile(), zipOutputFile, isKeepQuality, isAddOverlay, mute,
                                    mixAudioPath, cvideoDuration, videoResolution, sportVideoOperateListener);
                        }

                        @Override
                        public void onEncodeEx(String targetPath, String srcPath, String ext) {

                        }

                        @Override
                        public boolean interrupt() {
                            return false;
                        }
                    });
                    return 0;
                }
            });
            return null;
        }
    };

    /**
     * Progress callbacks post to the global UI handler before touching the dialog, and each
     * callback returns early once the home key has been pressed.
     */
    private VideoOperateListener sportVideoOperateListener = new VideoOperateListener() {

        @Override
        public void onEncodeEx(String targetPath, String srcPath, String ext) {
            // A non-empty extension reported by the encoder sets isEncodeEX, which later decides
            // the H265 marker in file names.
            if(!StringUtils.isEmpty(ext)){
                VLog.v(TAG, "sour:" + srcPath + " ,tag:" + ext + " ,targetFile:" + targetPath);
                isEncodeEX=true;
            }
        }

        @Override
        public boolean interrupt() {
            return false;
        }

        @Override
        public void onStart(String targetFile) {
            sportHandlerMgr.setVideoMgr(videoMgr);
        }

        @Override
        public void onProgressChagnedDetail(String targetFile, final int progress, long current, long total,
                                            Object obj) {
            if (isHomeOnclick) {
                return;
            }
            VLog.v(TAG, "curZipProgress " + current + " progress=" + progress + " max=16843062");
            // Feeds the current and total position to the overlay renderer so that the frame being
            // encoded gets the matching sport data.
            sportHandlerMgr.updataWaterBimap(current, total);
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDlg != null) {
                        // The shown percentage is capped at 100, so a progress of 103 is displayed
                        // as "100%".
                        progressDlg.updateText(String.format(getString(R.string.share_video_compressing),
                                (progress > 100 ? 100 : progress) + "%"));
                    }
                }
            });
        }

        @Override
        public void onProgressChanged(final String targetFile, final int progress, Object obj) {
            if (isHomeOnclick) {
                return;
            }
            VLog.v(TAG, "setAddOverlayBitmap progress " + progress);
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDlg != null) {
                        progressDlg.updateText(String.format(getString(R.string.share_video_compressing),
                                (progress > 100 ? 100 : progress) + "%"));
                    }
                }
            });
        }

        @Override
        public void onError(String targetFile) {
            // isOnclick is cleared before the home check, so the buttons work again even if the
            // job ended while the app was in the background.
            isOnclick = false;
            if (isHomeOnclick) {
                return;
            }
            VLog.i(TAG, "video overlay onError() isHomeOnclick:" + isHomeOnclick);
            // The dialog is closed either way; errors are only reported to the user when an overlay
            // was being added.
            dismissProgressOnUi(isAddOverlay ? R.string.share_video_filter_unsupport : 0);
        }

        // Records statistics first, then for a save copies the output into the source folder and
        // registers it. After 200 ms on the UI thread it fixes the H265 marker in the output name,
        // closes the dialog and opens the next screen.
        @Override
        public void onFinish(String targetFile) {
            isOnclick = false;
            if (isHomeOnclick) {
                return;
            }
            VLog.d(TAG, "------onFinish-------targetFile:" + targetFile + " isHomeOnclick:" + isHomeOnclick);
            //疑似已经添加音频才上报
            if (mixAudioPath != null) {
                statisticMusicOverlay();
            }
            if (isAddOverlay) {
                statisticWaterMarkOverlay();
            }

            if (isSaveVideo) {

                //转存到根目录
                String saveName = getSaveFileFilterPath();
                File toV = new File(saveName);
                // The copy is retried up to 3 more times, 200 ms apart. If every attempt fails,
                // the dialog is dismissed, an error is shown and the method returns.
                boolean isCopyOK = FileUtils.copyFile(targetFile, saveName);
                // In the worst case, the retries add about 600 ms of sleep on the callback's
                // thread before giving up.
                int tryNum = 0;
                while (!isCopyOK && tryNum < 3) {
                    VThreadUtil.sleep(200);
                    tryNum++;
                    isCopyOK = FileUtils.copyFile(targetFile, saveName);
                }
                VLog.v(TAG, "saveName = " + saveName + " isCopyOK=" + isCopyOK);
                if (!isCopyOK) {
                    dismissProgressOnUi(R.string.comm_msg_save_failed);
                    return;
                }

                // The saved copy is inserted into the video table or updated if a row with its
                // path exists, then media-scanned; the cover is copied to its thumbnail path and
                // listeners are notified.
                VVideo nV = new VVideo(toV);
                nV.duration = VideoOperateService.getVideoDuration(saveName);
                nV.isDownFinish = true;
                if (AppLib.getInstance().localResMgr.videoDao.queryByFilePath(nV.localUrl) == null) {
                    AppLib.getInstance().localResMgr.videoDao.insert(nV);
                } else {
                    AppLib.getInstance().localResMgr.videoDao.updateByLocalUrl(nV);
                }
                AppLib.getInstance().localResMgr.videoDao.scanFileByPath(new String[]{nV.localUrl});

                nV.cacheImgUrl = nV.createThumbPath(true);
                FileUtils.copyFile(videoCoverPath, nV.cacheImgUrl);
                AppLib.getInstance().localResMgr.notifyMessage(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, null);
            }
            // show dialog
            VApplication.getApplication().globalUiHanlder.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the source is H265 but the output name lacks the marker and the encoder
                    // reported no extension, the output is renamed to add the marker;
                    // zipOutputFile changes only if the rename succeeds.
                    if (!isEncodeEX && SportUtils.isH265VideoFile(getOptFile()) && !SportUtils.isH265VideoFile(zipOutputFile)) {
                        //                工程文件名
                        String filePath = FileUtils.getFileUrlNoName(zipOutputFile) + "/"
                                + SportUtils.setH265VideoName(FileUtils.getFileName(zipOutputFile));
                        if (FileUtils.isFileExist(zipOutputFile)) {
                            if (new File(zipOutputFile).renameTo(new File(filePath))){
                                zipOutputFile=filePath;
                            }
                        }
                        VLog.v(TAG, "!isEncodeEX getOptFile = " + getOptFile() + ", zipOutputFile = " + zipOutputFile);
                    }
                    // The reverse case: when the encoder reported an extension and the name still
                    // carries the H265 marker, the marker is removed.
                    if (isEncodeEX && SportUtils.isH265VideoFile(zipOutputFile)) {
                        //                工程文件名
                        String filePath = FileUtils.getFileUrlNoName(zipOutputFile) + "/"
                                + SportUtils.removeH265VideoName(FileUtils.getFileName(zipOutputFile));
                        if (FileUtils.isFileExist(zipOutputFile)) {
                            if (new File(zipOutputFile).renameTo(new File(filePath))){
                                zipOutputFile=filePath;
                            }
                        }
                    }
                    if (progressDlg != null) {
                        progressDlg.dismiss();
                    }
                    AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_VIDEO_SUCCESS));
                    // After a save, share mode stops at the toast; otherwise the temporary
                    // compress folder is emptied except for .nomedia and the save-and-share screen
                    // opens.
                    if (isSaveVideo){
                        initInfoDlg();
                        toastDialog.setDlgImg(R.drawable.share_video_filtered_save_img);
                        toastDialog.setDlgText(getString(R.string.share_video_filtered_text));
                        toastDialog.show(SHOW_INFO_TIME);

                        if(isVidoeShare){
                            return;
                        }
                        //删除临时压缩路径
                        FileUtils.DeleteFolder(StorageMgr.CACHE_TEMP_COMPRESS, new String[]{".nomedia"});
                        startSaveAnSharePager();
                    }else {
                        startShareEditePager();
                    }
                }
            }, 200);
        }

        @Override
        public void onInterrupt(String targetFile) {
            isOnclick = false;
            VLog.i(TAG, "video overlay onInterrupt() isHomeOnclick:" + isHomeOnclick + " isAddOverlay:" + isAddOverlay);
            if (isHomeOnclick) {
                return;
            }
            dismissProgressOnUi(R.string.share_video_filter_unsupport);
        }
    };

    /** Dismisses the progress dialog on the UI thread and shows msgId, unless it is 0. */
    private void dismissProgressOnUi(final int msgId) {
        VApplication.getApplication().globalUiHanlder.post(new Runnable() {
            @Override
            public void run() {
                if (progressDlg != null) {
                    progressDlg.dismiss();
                }
                if (msgId != 0) {
                    VToast.makeLong(msgId);
                }
            }
        });
    }

    private void statisticWaterMarkOverlay() {
        AppLib.getInstance().statisticMgr
                .addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_DATA_OVERLAY));
    }

    private void statisticMusicOverlay() {
        AppLib.getInstance().statisticMgr
                .addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_MUSIC_OVERLAY));
    }

    /**
     * Must run after initView, because it sets the visibility of the publish and save buttons;
     * only one of the two is visible, depending on share mode.
     */
    private void initData() {
        sportsTrackMgr = AppLib.getInstance().sportsTrackMgr;
        srcVideoPath = getIntent().getStringExtra(SHARE_FILTER_VIDEOPATH);
        srcCropVideoPath = getIntent().getStringExtra(SHARE_FILTER_CROP_VIDEOPATH);
        cvideoDuration = getIntent().getLongExtra(EXTRA_VIDEO_DURATION, 0);
        videoResolution = getIntent().getStringExtra(EXTRA_VIDEO_RESOLUTION);
        videoCoverPath = getIntent().getStringExtra(EXTRA_VIDEO_COVER);
        isSupportWatermark = getIntent().getBooleanExtra(EXTRA_VIDEO_SUPPORT_WATERMARK, false);
        isKeepQuality = getIntent().getBooleanExtra(ShareVideoFilterActivity.EXTRA_VIDEO_ISKEEPQUALITY, false);
        isFileCrop = getIntent().getBooleanExtra(EXTRA_VIDEO_ISCROP, false);
        isVidoeShare = getIntent().getBooleanExtra(EXTRA_VIDEO_SHARE, false);
        isFromPlayback = getIntent().getBooleanExtra(EXTRA_IS_FROM_PLAYBACK, false);
        pulishBt.setVisibility(isVidoeShare?View.VISIBLE:View.GONE);
        saveBt.setVisibility(isVidoeShare?View.GONE:View.VISIBLE);

        videoMgr = AppLib.getInstance().videoMgr;
        initSupportWatermark();

        initOldWaterMarkView();
        updateTabView();
    }

    /**
     * Overrides the intent value: below Jelly Bean or in share mode the watermark is switched off.
     */
    private boolean initSupportWatermark() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN) {
            isSupportWatermark = false;
        }
        if (isVidoeShare) {
            isSupportWatermark = false;
        }
        return isSupportWatermark;
    }

    /**
     * Runs on every onResume, replacing the manager that onPause destroyed. The analysis callback
     * receives a boolean; when it is true and the watermark is supported, it shows the sport icon
     * and turns the overlay on, and it returns isSROpen to the manager.
     */
    private void initNewWaterView(){
        if (isVidoeShare){
            isSROpen=false;
        }
        sportHandlerMgr = new SportHandlerMgr(sportHandlerView, sportHandlerViewWater, VideoOperateMgr.getInstance().getMediaPlayer());
        sportHandlerMgr.startAnlyData(getOptFile(), null, cvideoDuration, new VCallBack() {
            @Override
            public Object callBack(Object object) {
                if ((boolean) object) {
                    //设置运动数据开关
                    if (isSupportWatermark) {
                        srIconBtn.setVisibility(View.VISIBLE);
                        isSROpen = true;
                        isAddOverlay = isSROpen;
                    }
                }
                VLog.v(TAG, "initNewWaterView:" + isSROpen);
                return isSROpen;
            }
        });
    }

    private void initOldWaterMarkView() {
        // Forces the music tab and hides the watermark tab with its separators, so updateTabView
        // in initData shows the music list.
        isSelectMusicTab = true;
        watermarkView.setVisibility(View.GONE);
        middleLine.setVisibility(View.GONE);
        watermarkSelectLine.setVisibility(View.GONE);
        SportsTrackService.ValueHodler curveValue = AppLib.getInstance().sportsTrackMgr.curveValue;
    }

    /**
     * Looks up and wires the views; initData and initVideoLayout depend on the fields assigned
     * here.
     */
    private void initView() {
        actionBar = getSupportActionBar();
        videoView = (VVideoView) findViewById(R.id.share_video_crop_view);
        videoView.setSupportSport(false);
        videoView.setCoverImage(R.drawable.background_share_video);
        pulishBt = (Button) findViewById(R.id.share_video_publish_bt);
        saveBt = (Button) findViewById(R.id.share_video_save_bt);
        pulishBt.setOnClickListener(this);
        saveBt.setOnClickListener(this);

        videoLy = (FrameLayout) findViewById(R.id.shareVideoLy);
        videoLp = videoView.getLayoutParams();

        muteIv = (ImageView) findViewById(R.id.share_video_mute_iv);
        muteIv.setOnClickListener(this);
        watermarkListView = (LinearLayoutForListView) findViewById(R.id.share_video_watermark_List);
        musicListView = (LinearLayoutForListView) findViewById(R.id.share_video_music_List);
        watermarkListLayout = findViewById(R.id.share_video_watermark_layout);
        musicListLayout = findViewById(R.id.share_video_music_layout);

        watermarkView = findViewById(R.id.share_video_watermark_title);
        musicView = findViewById(R.id.share_video_music_title);
        middleLine = findViewById(R.id.share_video_tilte_line);
        watermarkSelectLine = findViewById(R.id.share_video_watermark_title_select_line);
        musicSelectLine = findViewById(R.id.share_video_music_title_select_line);

        watermarkTabImg = (ImageView) findViewById(R.id.share_video_watermark_img);
        watermarkTabTv = (TextView) findViewById(R.id.share_video_watermark_text);
        musicTabImg = (ImageView) findViewById(R.id.share_video_music_img);
        musicTabTv = (TextView) findViewById(R.id.share_video_music_text);

        watemarkLayout = (RelativeLayout) findViewById(R.id.share_video_file_watermark_layout);

        watermarkView.setOnClickListener(this);
        musicView.setOnClickListener(this);

        srIconBtn = (ImageView) findViewById(R.id.share_video_sportview_iv);
        sportHandlerView = (SportHandlerView) findViewById(R.id.sport_view_lay);
        sportHandlerViewWater = (SportHandlerView) findViewById(R.id.sport_view_lay_water);

        srIconBtn.setOnClickListener(this);
    }

    /**
     * The video width is the shorter screen side and the height is 9/16 of it; for a 1080x2340
     * screen that gives 1080x607. With keep-quality and definition mode 6, the container grows to
     * 10/16 (675), and the 68-pixel difference goes to setTitleLayout.
     */
    private void initVideoLayout() {
        int definitionMode = VideoOperateService.getVideoQualityByRelution(videoResolution);
        DisplayMetrics size = DisplayUtils.getDisplaySize(this);
        videoLanWidth = Math.max(size.widthPixels, size.heightPixels);
        videoLanHeight = Math.min(size.widthPixels, size.heightPixels);
        VLog.v(TAG, "videoLanWidth:" + videoLanWidth + " videoLanHeight:" + videoLanHeight);
        videoWidth = Math.min(size.widthPixels, size.heightPixels);
        videoHeight = videoWidth * 9 / 16;
        videoLp.width = videoWidth;
        videoLp.height = videoHeight;
        videoView.setLayoutParams(videoLp);

        boolean isLongEduration = false;
        if (isKeepQuality && definitionMode == 6) {
            isLongEduration = true;
        }
        ViewGroup.LayoutParams lp = videoLy.getLayoutParams();
        lp.width = videoWidth;
        if (isLongEduration) {
            lp.height = lp.width * 10 / 16;
        } else {
            lp.height = videoHeight;
        }
        videoLy.setLayoutParams(lp);
        sportHandlerView.setViewWidthAndHight(videoWidth, videoHeight);
        ViewGroup.LayoutParams lpSR = sportHandlerViewWater.getLayoutParams();
        lpSR.width = lp.width;
        lpSR.height = lp.height;
        sportHandlerViewWater.setLayoutParams(lpSR);
        if (isLongEduration) {
            sportHandlerViewWater.setTitleLayout(lp.height - videoHeight);
        }

        // Registers the view with the shared player and reinitializes it on the working file, so
        // playback covers the whole clip at the computed size.
        VideoOperateMgr.getInstance().registerVideoView(this, videoView);
        // 重新初始化videoview以播放完整视频
        VideoOperateMgr.getInstance().reInitVideoView(videoView, "file://" + getOptFile(), definitionMode, false,
                cvideoDuration, videoCoverPath, null, videoLp.width, videoLp.height);

        videoView.setSupportPause(true);
        videoView.setSupportFullPlay(false);
        videoView.setSurfaceViewEnable(true);
        videoView.setIsSupportSeekBar(false);
        videoView.setSupportShowOsd(false);

        lp = watemarkLayout.getLayoutParams();
        lp.width = videoWidth;
        lp.height = videoHeight;
        watemarkLayout.setLayoutParams(lp);
    }

    /**
     * Every play, compress and name decision uses this path; srcVideoPath is used directly only
     * for the save location, the prefix and the extension.
     */
    private String getOptFile() {
        return isFileCrop ? srcCropVideoPath : srcVideoPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_video_filter_activity);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.color_black_1a1c1e));
        initView();
        initData();
        initVideoLayout();
        initWatermarkListView();
        initMusicListView();
        updateActionBarMenu();
        AppLib.getInstance().videoMgr.register(GlobalMsgID.EDITE_VIDEO_FINISH, this);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeReceiver, homeFilter);
        videoView.coverImg.setVisibility(View.GONE);
        uiHandler.sendEmptyMessageDelayed(PLAY_VIDEO, 200);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initNewWaterView();
        isHomeOnclick = false;
        isOnclick = false;
    }

    @Override
    public void updateActionBarMenu() {
        super.updateActionBarMenu();

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View view = getLayoutInflater().inflate(R.layout.share_video_custom_layout, null);
        TextView t = (TextView) view.findViewById(R.id.share_video_back_tv);
        t.setText(R.string.album_fragment_select_file_back);
        ((TextView) view.findViewById(R.id.edit_title)).setText(R.string.share_video_cut);
        ((ImageView) view.findViewById(R.id.share_video_back_iv)).setImageResource(R.drawable.web_browser_exit_btn_nor);
        ((TextView) view.findViewById(R.id.share_video_save_text)).setText(R.string.share_travels_cover_title);

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        layout.gravity = Gravity.CENTER_HORIZONTAL;
        actionBar.setCustomView(view, layout);
        ViewParent parent = view.getParent();
        if (parent instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) parent;
            toolbar.setPadding(0, 0, 0, 0);//设置左右两端留白都为0
            toolbar.setContentInsetsAbsolute(0, 0);
        }
        findViewById(R.id.share_video_back_ly).setOnClickListener(this);
        findViewById(R.id.share_video_save_ly).setOnClickListener(this);
        if (!isVidoeShare)  findViewById(R.id.share_video_save_ly).setVisibility(View.INVISIBLE);
    }

    /**
     * Highlights exactly one tab and shows only its list; in the watermark state the music
     * underline is INVISIBLE rather than GONE.
     */
    private void updateTabView() {
        if (isSelectMusicTab) {
            musicTabTv.setTextColor(getResources().getColor(R.color.white));
            musicTabImg.setImageResource(R.drawable.share_video_filter_music_pre);
            watermarkTabTv.setTextColor(getResources().getColor(R.color.black));
            watermarkTabImg.setImageResource(R.drawable.share_video_filter_watermark_nor);

            watermarkSelectLine.setVisibility(View.GONE);
            musicSelectLine.setVisibility(View.VISIBLE);
            watermarkListLayout.setVisibility(View.GONE);
            musicListLayout.setVisibility(View.VISIBLE);
        } else {
            musicTabTv.setTextColor(getResources().getColor(R.color.black));
            musicTabImg.setImageResource(R.drawable.share_video_filter_music_nor);
            watermarkTabTv.setTextColor(getResources().getColor(R.color.white));
            watermarkTabImg.setImageResource(R.drawable.share_video_filter_watermark_pre);

            watermarkListLayout.setVisibility(View.VISIBLE);
            musicListLayout.setVisibility(View.GONE);
            watermarkSelectLine.setVisibility(View.VISIBLE);
            musicSelectLine.setVisibility(View.INVISIBLE);
        }
    }

    private void updateWatermark() {
        if (sportsWaterMgr != null) {
            sportsWaterMgr.updateRealtime(curGpsRmcInfoIndex);
        }
    }

    /**
     * Removing any pending message before sending keeps a single refresh loop running.
     */
    private void startUpdateWatermark() {
        if (curSeltWaterPos == 0) {
            return;
        }
        uiHandler.removeMessages(CMD_UPDATE_LOCAL_PROGRESS);
        uiHandler.sendEmptyMessage(CMD_UPDATE_LOCAL_PROGRESS);
    }

    private void stopUpdateWatermark() {
        if (curSeltWaterPos != 0) {
            uiHandler.removeMessages(CMD_UPDATE_LOCAL_PROGRESS);
        }
    }

    /**
     * A weak handler, destroyed in onDestroy. INIT_DATA_MSG runs twice: the first pass builds the
     * watermark, sets the flag and reschedules after 100 ms; the second clears the flag, attaches
     * the view and replays. CMD_UPDATE_LOCAL_PROGRESS polls every REFRESH_TIME ms.
     */
    private WeakHandler<ShareVideoFilterActivity> uiHandler = new WeakHandler<ShareVideoFilterActivity>(
            ShareVideoFilterActivity.this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PLAY_VIDEO:
                    VideoOperateMgr.getInstance().seekPlay(videoView, getOptFile(), 0, -1);
                    break;
                case INIT_DATA_MSG:
                    if (!isWateringWaterInit) {
                        initWaterMark();
                    }
                    if (!isWateringWaterInit) {
                        isWateringWaterInit = true;
                        uiHandler.sendEmptyMessageDelayed(INIT_DATA_MSG, 100);
                    } else {
                        isWateringWaterInit = false;
                        uiHandler.removeMessages(INIT_DATA_MSG);
                        curGpsRmcInfoIndex = 0;
                        watemarkLayout.removeAllViews();
                        watemarkLayout.addView(sportsWaterMgr.getWaterView());
                        VideoOperateMgr.getInstance().seekPlay(videoView, getOptFile(), 0, -1);
                    }
                    break;
                case CMD_UPDATE_LOCAL_PROGRESS:
                    if (VideoOperateMgr.getInstance().getMediaPlayer() == null) {
                        this.sendEmptyMessageDelayed(CMD_UPDATE_LOCAL_PROGRESS, REFRESH_TIME);
                    } else {
                        long curPlayProgress = VideoOperateMgr.getInstance().getMediaPlayer().getCurTime();
                        VLog.v(TAG, "curPlayProgress:" + curPlayProgress);
                        // With refreshCount 1, a play time of 2350 ms gives step 2350 / 1000 = 2;
                        // the overlay refreshes only when the step rises, so seeking backwards
                        // waits until onPlay resets the index.
                        int rmcIndex = (int) (curPlayProgress / (1000 / refreshCount));
                        if (rmcIndex > curGpsRmcInfoIndex) {
                            curGpsRmcInfoIndex = rmcIndex;
                            VLog.v(TAG, "curPlayProgress:" + curGpsRmcInfoIndex + " " + refreshCount);
                            //刷新水印
                            updateWatermark();
                        }
                        this.sendEmptyMessageDelayed(CMD_UPDATE_LOCAL_PROGRESS, REFRESH_TIME);
                    }
                    break;
                default:
                    break;
            }
        }

    };


    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoOperateMgr.getInstance().onPause(this);
        if (sportHandlerMgr!=null) sportHandlerMgr.onDestry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sportsTrackMgr.watermarkResList != null) {
            VLog.v(TAG, "save watermarkResList cacheObject");
            VCacheUtil.cacheObject.putSerialObjList("obj_watermark_list", sportsTrackMgr.watermarkResList);
        }
        AppLib.getInstance().videoMgr.unRegister(this);
        if (uiHandler != null) {
            uiHandler.destroy();
        }
        if (sportsWaterMgr != null) {
            sportsWaterMgr.onDestry();
        }
        if(sportHandlerMgr!=null) {
            sportHandlerMgr.onDestry();
        }
        videoView.onDestry();
        unregisterReceiver(homeReceiver);
    }

    /**
     * isOnclick blocks a second publish or save while a job runs; isHomeOnclick is set by
     * homeReceiver and cleared in onResume.
     */
    private boolean isOnclick;
    private boolean isUserExit;
    private boolean isHomeOnclick;
    /**
     * The step count is one per started second times refreshCount; for example, 12500 ms gives (12
     * + 1) * 1 = 13 steps. It needs a model at curSeltWaterPos and a non-null sportsWaterMgr.
     */
    private void initWaterMark() {
        WatermarkModel waterModel = watermarkDatas.get(curSeltWaterPos);
        this.sportsWaterMgr.setWaterMode(waterModel, ((int) (cvideoDuration / 1000) + 1) * this.refreshCount);
        this.sportsWaterMgr.initView(videoWidth, videoHeight, false);
    }

    /**
     * Creates the toast dialog once and reuses it for the mute, sport and save notices.
     */
    private void initInfoDlg() {
        if (toastDialog == null) {
            toastDialog = new InfoToastDialog(this);
        }
    }

    /**
     * Flips mute and applies it to the current operation, or sets setMuteFaild so the next onPlay
     * applies it; the icon always updates, and the tip shows only when isShowTip is true.
     */
    private void toggleMute(boolean isShowTip) {
        mute = !mute;
        VideoOperateBean currOpt = VideoOperateMgr.getInstance().getCurOperate();
        if (currOpt != null) {
            setMuteFaild = false;
            currOpt.setMute(mute);
        } else {
            setMuteFaild = true;
            VLog.i(TAG, "set mute faild:" + mixAudioPath);
        }

        if (mute) {
            muteIv.setImageResource(R.drawable.content_icon_sel_voice);
            if (isShowTip) {
                initInfoDlg();
                toastDialog.setDlgImg(R.drawable.share_video_voice_close);
                toastDialog.setDlgText(getString(R.string.share_video_music_close_succeed));
                toastDialog.show(SHOW_INFO_TIME);
            }
        } else {
            muteIv.setImageResource(R.drawable.content_icon_nor_voice);
            if (isShowTip) {
                initInfoDlg();
                toastDialog.setDlgImg(R.drawable.share_video_voice_open);
                toastDialog.setDlgText(getString(R.string.share_video_music_open_succeed));
                toastDialog.show(SHOW_INFO_TIME);
            }
        }
    }

    private void initZipData() {
        VideoOperateMgr.getInstance().forceStopVideoPlay(videoView, false);
        // The condition holds exactly when keep-quality is on, a music track is chosen and sound
        // is on; then the original audio is muted for compression, for example keep-quality with
        // track 3 and sound on.
        if ((!isKeepQuality || mute || curSeltMusicPos != 0) && isKeepQuality && curSeltMusicPos != 0 && !mute) {
            mute = true;
            VLog.i(TAG, "force mute!");
        }
        // The output name depends on the working file and on whether an overlay is added.
        zipOutputFile = VideoOperateService.getSrcVideoTargetName(getOptFile(), isAddOverlay);
    }
    /**
     * Builds "f_sport_" or "f_video_" plus a yyyyMMddHHmmss stamp. The prefix is "f_sport_" if the
     * source name already has it or an overlay is added. The name gets "_H" for an H265 source
     * when the encoder reported no extension and keeps srcVideoPath's folder and extension; for
     * example, /dir/clip.mp4 with an overlay gives /dir/f_sport_<stamp>.mp4.
     */
    private String getSaveFileFilterPath() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = format.format(Long.valueOf(System.currentTimeMillis()));
        String sportStr = isAddOverlay ? "f_sport_" : "f_video_";
        String fileName = FileUtils.getFileName(srcVideoPath).contains("f_sport_") ? "f_sport_" : sportStr;
        fileName += timeStamp;
        if (SportUtils.isH265VideoFile(FileUtils.getFileName(getOptFile())) && !isEncodeEX){
            fileName+="_H";
        }
        return FileUtils.getFileUrlNoName(srcVideoPath) + "/" + fileName + "." + FileUtils.getFileExtension(srcVideoPath);
    }

}
