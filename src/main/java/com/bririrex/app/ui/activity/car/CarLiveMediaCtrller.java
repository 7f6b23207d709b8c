/*
 * Runs the on-screen controls of the car device player, adding to LiveMediaCtrller a cover-flow
 * strip of playback thumbnails, a time seek bar built from the device's playback file list, and
 * pop-up menus that write display mode, image quality, microphone and event-capture settings to
 * the device. Device queries and writes run in AsyncTasks; their onPostExecute updates the cached
 * DeviceParamInfo and the menu icons on the UI thread. The strip, seek bar and seek-time label
 * stay in step through playbackMgr.getIndexByTime, TimeSeekbar date/progress conversions, and the
 * shared playbackDate, lastSeekProgress and isThumbShow state. Listeners registered in
 * initControllerViewExt are removed in destroy, and onOprDevSwitch moves the thumbnail listener to
 * the new device's playback manager.
 */
package com.bririrex.app.ui.activity.car;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalConfig.APP_MODE;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VFolder;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.livemgr.service.ILiveStateListener.PLAYBACK_STATUS;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr.ThumbInfo;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr.UpdateThumbListener;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib.PLAYER_STATUS;
import com.bririrex.app.sdk.player.VPlayerFile;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.UiMsgId;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.AbsPlayerActivity;
import com.bririrex.app.ui.activity.LivePlayerActivity;
import com.bririrex.app.ui.activity.VideoCropActivity;
import com.bririrex.app.ui.player.LiveMediaCtrller;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.MSimpleGridViewAdapter;
import com.bririrex.app.ui.widget.MSimpleListAdapter;
import com.bririrex.app.ui.widget.PopupView;
import com.bririrex.app.ui.widget.TimeSeekbar;
import com.bririrex.app.ui.widget.TimeSeekbar.AllowTouchListener;
import com.bririrex.app.ui.widget.coverflow.CoverFlow;
import com.bririrex.app.ui.widget.coverflow.CoverFlowImageAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements UpdateThumbListener so playbackMgr can push thumbnail lists into updateThumb.
 * Implements IMsgObserver so liveMgr and devMgr can deliver new-capture and operated-device-change
 * events to msgArrival.
 */
public class CarLiveMediaCtrller extends LiveMediaCtrller implements UpdateThumbListener, IMsgObserver {
    /**
     * Reference thumbnail size. updateThumbImgSize keeps this 96:160 ratio when it scales thumbs
     * to the screen; for example, a 274-pixel width gives a height of 274*96/160 = 164.
     */
    public static final int           DFT_THUMB_HEIGHT  = 96;
    public static final int           DFT_THUMB_WIDTH   = 160;
    private static final String       TAG               = "VyLiveMediaCtrller";
    public static final int           THUMB_BAR_OFFSET  = 20;

    /** 大布局 */
    private View                      osdContentLayout;
    /** 底部栏 */
    private View                      ctrlBarLay;
    /** 缩略图区 */
    private View                      playbackFlowOuter;
    private TextView                  playback2KVideoQualitTv;
    private LinearLayout              playback2KVideoQualitMenu;
    private ImageView                 videoLiveSizeMenu;
    private ImageView                 displayModeMenu;
    private ImageView                 playbackFlowClose;
    private View                      titleBar;
    private CoverFlow                 playbackFlow;
    private CoverFlowImageAdapter     playbackFlowAdapter;
    /**
     * Thumb picked in the strip while the strip is open. thumbPlayAction plays it. hidePre,
     * showThumbPlayback and thumbPlayAction clear it.
     */
    private ThumbInfo                 curThumbInfo      = null;
    /**
     * True while the thumbnail strip replaces the OSD content, and set only in refreshThumbShow.
     * It changes how isShowing, exitOsd, scheduleHide, onVoutReady and playProgressUpdate behave.
     */
    private boolean                   isThumbShow       = false;
    /**
     * Latest playback file list stored by setTimeData. When it is null or empty, setTimeData and
     * updatePlayButton disable the seek bar.
     */
    private List<PlaybackFileInfo>    dataHolders;
    /**
     * Whether playback data exists. setTimeData, updatePlayButton and updateThumb set it. Cropping
     * and opening the thumbnail strip both require it to be true.
     */
    private boolean                   isPlaybackHasThumbData = false;

    /**
     * Sum of playback file durations, computed only for devices where VerConstant.isNeDev holds.
     * showSeekTime uses it as the total in its elapsed/total label, and 0 blanks that label.
     */
    private long                      allTime           = 0;

    public CarLiveMediaCtrller(AbsActionbarActivity ctx, AbsMediaPlayerLib player, View view) {
        super(ctx, player, view);
    }

    /**
     * Writes one setting to the current operated device on a background thread. Only when faultNo
     * is 0 does it copy the value into the device's cached params and menu icon on the UI thread.
     * Action 3 saves value as display_mode, and 5 maps value 0/1/2 to image_quality. Actions 9 and
     * 14 send the caller-built generalParam unchanged; any other action sends nothing and reports
     * 0. A non-zero fault shows the generic failure toast.
     */
    private void asynMenuAction(final int action, final int value, final GeneralParam generalParam) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                int rst = 0;
                switch (action) {
                    case 3:
                        GeneralParam param = new GeneralParam();
                        param.intParam.put("display_mode", value);
                        RspMsg msg = devMgr.generalSaveParams(mdev.getCurOprDev(), param);
                        rst = msg.faultNo;
                        break;
                    case 5:
                        GeneralParam qualityParam = new GeneralParam();
                        // Example: value 1 becomes "middle". unpackRspMsgParams applies the same
                        // table in reverse when it reads the setting back.
                        String qualityValue = JsonUtils.turnInt2String(value, 
                                new int[]{0, 1, 2}, 
                                new String[]{"high", "middle", "low"});
                        qualityParam.strParam.put("image_quality", qualityValue);
                        RspMsg qualityRsp = devMgr.generalSaveParams(mdev.getCurOprDev(), qualityParam);
                        rst = qualityRsp.faultNo;
                        // liveMgr hears of the new resolution ratio only after the device has
                        // accepted the quality change, and it receives the same 0/1/2 index.
                        if (rst == 0 && action == 5) {
                            AppLib.getInstance().liveMgr.notifyResRatioChanged(value);
                        }
                        break;
                    case 9:
                    case 14:
                        RspMsg generalRsp = devMgr.generalSaveParams(mdev.getCurOprDev(), generalParam);
                        rst = generalRsp.faultNo;
                        break;
                    default:
                        break;
                }
                return rst;
            }

            @Override
            protected void onPostExecute(Integer fault) {
                // The popup that started the change is closed whether the save succeeded or
                // failed. The field is cleared so that later code sees no open window.
                if (popWindow != null) {
                    popWindow.dismiss();
                    popWindow = null;
                }
                // -1 means no toast. Only action 14 and failures set a message.
                int msg = -1;
                DeviceParamInfo albumInfo = mdev.getCurOprDev().params;
                if (fault == 0) {
                    switch (action) {
                        case 3:
                            albumInfo.displayMode = value;
                            // Mode 0 shows the 16:9 icon and any other value shows the 24:10 icon.
                            // initRemoteData and showPre follow the same rule.
                            if (albumInfo.displayMode == 0) {
                                displayModeMenu.setImageResource(R.drawable.player_dismode_16_9_slide);
                            } else {
                                displayModeMenu.setImageResource(R.drawable.player_dismode_24_10_slide);
                            }
                            break;
                        case 5:
                            albumInfo.graphicQC = value;
                            // Maps the quality index to an icon. On 2K-capable devices 0 is 2K, 1
                            // FHD and 2 HD; on other devices 0 is FHD, 1 HD and 2 SD. The default
                            // branches cover 0 and any out-of-range value. This matches the
                            // drawable order built in showGraphicView, so the icon agrees with the
                            // checked grid item.
                            int res = R.drawable.player_videoquality_hd_slide_car;
                            if (mdev.getCurOprDev().isSuport2K()) {
                                switch (albumInfo.graphicQC) {
                                    case 1:
                                        res = R.drawable.player_videoquality_fhd_slide_car;
                                        break;
                                    case 2:
                                        res = R.drawable.player_videoquality_hd_slide_car;
                                        break;
                                    default:
                                        res = R.drawable.player_videoquality_2k_slide_car;
                                        break;
                                }
                            } else {
                                switch (albumInfo.graphicQC) {
                                    case 1:
                                        break;
                                    case 2:
                                        res = R.drawable.player_videoquality_sd_slide_car;
                                        break;
                                    default:
                                        res = R.drawable.player_videoquality_fhd_slide_car;
                                        break;
                                }
                            }
                            videoLiveSizeMenu.setImageResource(res);
                            break;
                        case 9:
                            // The cached mic flag is flipped rather than read back. The caller
                            // built mic_switch from the old flag, so on success the flip matches
                            // what was sent.
                            albumInfo.isOpenMIC = !albumInfo.isOpenMIC;
                            micMenu.setImageResource(albumInfo.isOpenMIC ? R.drawable.player_sel_mic_on_car : R.drawable.player_sel_mic_off_car);
                            break;
                        case 14:
                            // Sets both cached event times to 0 when eventBefore was non-zero, and
                            // to 5 otherwise. The toast then reports whether capture was turned on
                            // or off.
                            if (albumInfo.eventBefore != 0) {
                                albumInfo.eventAfter = 0;
                                albumInfo.eventBefore = 0;
                            } else {
                                albumInfo.eventAfter = 5;
                                albumInfo.eventBefore = 5;
                            }
                            if (albumInfo.eventBefore != 0) {
                                msg = R.string.comm_msg_set_videoandimg_success;
                            } else {
                                msg = R.string.comm_msg_set_videoandimg_unset_success;
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    msg = R.string.comm_msg_set_failed;
                }
                if (msg != -1)
                    VToast.makeShort(msg);
            }
        });
    }

    /**
     * 录制操作
     */
    private void doRecordOperate() {
        // Toggles device recording. onPreExecute first flips the icon to the opposite of
        // recordInfo.isStarted. The start (1) or stop (0) request then runs in the background.
        // Finally onPostExecute redraws the icon from whatever recordInfo.isStarted holds
        // afterwards; the fault code returned by doInBackground is not used for the icon.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                updateRecordMenuStatus(!mdev.getCurOprDev().recordInfo.isStarted);
            }

            @Override
            protected Integer doInBackground(Object... args) {
                // 开始/停止录制
                boolean onoff = !mdev.getCurOprDev().recordInfo.isStarted;
                // onoff comes from the same flag read in onPreExecute: true sends 1 and false
                // sends 0.
                RspMsg msg = liveMgr.recordOperate(mdev.getCurOprDev(), onoff ? 1 : 0);
                return msg.faultNo;
            }

            @Override
            protected void onPostExecute(Integer fault) {
                updateRecordMenuStatus(mdev.getCurOprDev().recordInfo.isStarted);
            }
        });
    }
    
    /**
     * Adds every file's duration into allTime, and null or empty lists give 0. Example: durations
     * 60, 120 and 30 give 210, which showSeekTime formats as 210*1000 through
     * TimeUtils.generateTime.
     */
    private void handlePlaybackData(List<PlaybackFileInfo> dataHolders) {
        if (dataHolders != null && dataHolders.size() != 0) {
            allTime = 0;
            for (PlaybackFileInfo item : dataHolders) {
                allTime += item.duration;
            }
        } else {
            allTime = 0;
        }
    }

    /**
     * In the Custom_NE app mode, the quality and display-mode menu icons are hidden at setup.
     */
    private void initDisplay() {
        if (GlobalConfig.appMode == APP_MODE.Custom_NE) {
            videoLiveSizeMenu.setVisibility(View.GONE);
            displayModeMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Queries six settings from the current operated device in one request. On success,
     * unpackRspMsgParams fills deviceParams on the background thread, and onPostExecute then
     * redraws the mic, display-mode and quality icons. On failure the icons keep their previous
     * images.
     */
    private void initRemoteData() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                String[] keys = { "wdr_enable", "image_quality", "mic_switch", "event_before_time",
                        "event_after_time", "display_mode" };
                RspMsg msg = devMgr.generalQueryParams(mdev.getCurOprDev(), keys);
                if (msg.faultNo == 0) {
                    unpackRspMsgParams(msg);
                }
                return msg.faultNo;
            }

            @Override
            protected void onPostExecute(Integer fault) {
                if (fault == 0) {
                    micMenu.setImageResource(deviceParams.isOpenMIC ? R.drawable.player_sel_mic_on_car : R.drawable.player_sel_mic_off_car);
                    if (deviceParams.eventBefore == deviceParams.eventAfter) {
                    }

                    if (deviceParams.displayMode == 0) {
                        displayModeMenu.setImageResource(R.drawable.player_dismode_16_9_slide);
                    } else {
                        displayModeMenu.setImageResource(R.drawable.player_dismode_24_10_slide);
                    }
                    

                    // Uses the same index-to-icon rule as asynMenuAction action 5. 2K devices map
                    // 0/1/2 to 2K/FHD/HD, and other devices map them to FHD/HD/SD.
                    int res = R.drawable.player_videoquality_hd_slide_car;
                    if (mdev.getCurOprDev().isSuport2K()) {
                        switch (deviceParams.graphicQC) {
                            case 1:
                                res = R.drawable.player_videoquality_fhd_slide_car;
                                break;
                            case 2:
                                break;
                            default:
                                res = R.drawable.player_videoquality_2k_slide_car;
                                break;
                        }
                    }else {
                        switch (deviceParams.graphicQC) {
                        case 1:
                            break;
                        case 2:
                            res = R.drawable.player_videoquality_sd_slide_car;
                            break;
                        default:
                            res = R.drawable.player_videoquality_fhd_slide_car;
                            break;
                    }
                    }
                    videoLiveSizeMenu.setImageResource(res);
                }
            }

        });
    }
    
    /**
     * Sets the label of the 2K playback quality menu from deviceParams.isSmallStreamPlaying. It
     * runs at setup and after an operated-device change, because deviceParams then points at
     * another device's params.
     */
    private void refersh2KQualitTv(){
        if (deviceParams.isSmallStreamPlaying) {
            playback2KVideoQualitTv.setText(R.string.palyer_2k_palyback_qualit_of_nd);
        }else {
            playback2KVideoQualitTv.setText(R.string.palyer_2k_palyback_qualit_of_hd);
        }
    }

    /**
     * Switches between the thumbnail strip and the normal OSD content; each call shows exactly one
     * of the two. While the SD card is formatting, the strip and the seek-time label stay hidden
     * whatever the arguments. When the strip opens outside preview mode, playbackDate is reset to
     * the player's current time and the seek bar is moved to it, so browsing starts from what is
     * playing.
     */
    private void refreshThumbShow(boolean isShow, boolean isShowSeekTime) {
        if (isShowSeekTime && !mdev.getCurOprDev().resStatis.isSDcardFormating) {
            seekTimeText.setVisibility(View.VISIBLE);
        } else {
            seekTimeText.setVisibility(View.GONE);
        }
        if (isShow && !mdev.getCurOprDev().resStatis.isSDcardFormating) {
            isThumbShow = true;
            osdContentLayout.setVisibility(View.GONE);
            playbackFlowOuter.setVisibility(View.VISIBLE);
            if (!isPreviewMode()) {
                playbackDate = getPlayTime();
                ((TimeSeekbar)timeSeekBar).setProgressByDate(playbackDate);
            }
        } else {
            isThumbShow = false;
            osdContentLayout.setVisibility(View.VISIBLE);
            playbackFlowOuter.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a grid popup of display modes with the current deviceParams.displayMode checked.
     * R.array.display_modes_car needs at least two entries, because indexes 0 and 1 of the
     * drawable arrays are filled. Picking the checked mode does nothing. Any other position is
     * checked at once and saved through asynMenuAction action 3, whose completion closes the
     * popup.
     */
    private void showDisplayMode() {
        String[] res4Modes = activity.getResources().getStringArray(R.array.display_modes_car);
        Drawable[] drawables_nor = new Drawable[res4Modes.length];
        Drawable[] drawables_pre = new Drawable[res4Modes.length];
        drawables_nor[0] = activity.getResources().getDrawable(R.drawable.player_dismode_16_9_nor_car);
        drawables_nor[1] = activity.getResources().getDrawable(R.drawable.player_dismode_24_10_nor_car);
        drawables_pre[0] = activity.getResources().getDrawable(R.drawable.player_dismode_16_9_pre_car);
        drawables_pre[1] = activity.getResources().getDrawable(R.drawable.player_dismode_24_10_pre_car);
        
        final MSimpleGridViewAdapter adapter = new MSimpleGridViewAdapter(activity, res4Modes, drawables_nor, drawables_pre, deviceParams.displayMode);
        View view = View.inflate(activity, R.layout.comm_gridview_layout_4car, null);
        GridView gridView = (GridView) view.findViewById(R.id.items_grid_view);
        gridView.setAdapter(adapter);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.player_select_display_mode_title);
        // Lays the grid out as one row and returns the popup padding; see
        // updateGridViewlayoutParams.
        int[] poWData = updateGridViewlayoutParams(gridView, res4Modes.length);
        
        PopupView pView = new PopupView();
        View closeBt = view.findViewById(R.id.close_ly);
        closeBt.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // popWindow is assigned by showActionWindow just below, before the popup can
                // receive a click.
                popWindow.dismiss();
            }
        });
        popWindow = pView.showActionWindow(activity, videoLiveSizeMenu, view, poWData, true);
        
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == deviceParams.displayMode) {
                    return;
                }
                adapter.setCheckedItem(position);
                asynMenuAction(3, position, null);
            }
        });
    }
    
    /**
     * Builds the same kind of popup for image quality. Labels and icons default to FHD/HD/SD and
     * are replaced with 2K/FHD/HD on 2K-capable devices. On either kind of device, the grid
     * position therefore equals the image_quality index (0 high, 1 middle, 2 low).
     * R.array.graphic_level_hd needs at least three entries.
     */
    private void showGraphicView() {
        String[] res4GraphicQC = activity.getResources().getStringArray(R.array.graphic_level_hd);
        Drawable[] drawables_nor = new Drawable[res4GraphicQC.length];
        Drawable[] drawables_pre = new Drawable[res4GraphicQC.length];
        drawables_nor[0] = activity.getResources().getDrawable(R.drawable.player_videoquality_fhd_nor_car);
        drawables_nor[1] = activity.getResources().getDrawable(R.drawable.player_videoquality_hd_nor_car);
        drawables_nor[2] = activity.getResources().getDrawable(R.drawable.player_videoquality_sd_nor_car);
        drawables_pre[0] = activity.getResources().getDrawable(R.drawable.player_videoquality_fhd_pre_car);
        drawables_pre[1] = activity.getResources().getDrawable(R.drawable.player_videoquality_hd_pre_car);
        drawables_pre[2] = activity.getResources().getDrawable(R.drawable.player_videoquality_sd_pre_car);
        if (mdev.getCurOprDev().isSuport2K()){
            res4GraphicQC = activity.getResources().getStringArray(R.array.graphic_level_2k);
            drawables_nor[0] = activity.getResources().getDrawable(R.drawable.player_videoquality_2k_nor_car);
            drawables_nor[1] = activity.getResources().getDrawable(R.drawable.player_videoquality_fhd_nor_car);
            drawables_nor[2] = activity.getResources().getDrawable(R.drawable.player_videoquality_hd_nor_car);
            drawables_pre[0] = activity.getResources().getDrawable(R.drawable.player_videoquality_2k_pre_car);
            drawables_pre[1] = activity.getResources().getDrawable(R.drawable.player_videoquality_fhd_pre_car);
            drawables_pre[2] = activity.getResources().getDrawable(R.drawable.player_videoquality_hd_pre_car);
        }
        
        final MSimpleGridViewAdapter adapter = new MSimpleGridViewAdapter(activity, res4GraphicQC, drawables_nor, drawables_pre, deviceParams.graphicQC);
        View view = View.inflate(activity, R.layout.comm_gridview_layout_4car, null);
        GridView gridView = (GridView) view.findViewById(R.id.items_grid_view);
        gridView.setAdapter(adapter);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.player_select_videoquality_title);
        int [] poWData = updateGridViewlayoutParams(gridView, res4GraphicQC.length);
        
        PopupView pView = new PopupView();
        View closeBt = view.findViewById(R.id.close_ly);
        closeBt.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        popWindow = pView.showActionWindow(activity, videoLiveSizeMenu, view, poWData, true);
        
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-selecting the current quality is ignored, so no write and no
                // resolution-change notice is sent.
                if (position == deviceParams.graphicQC) {
                    return;
                }
                adapter.setCheckedItem(position);
                asynMenuAction(5, position, null);
            }
        });
    }

    /**
     * Seeks playback to the thumb picked in the strip, using playbackDate as the target. For a
     * recorded thumb, progress comes from getProgressByDate: a non-positive result falls back to
     * the current progress, and a result at the maximum is pulled back by one. For example, with a
     * maximum of 1000, 1000 becomes 999. The live thumb keeps the maximum. With no pick or an
     * empty strip, playback resumes at the current progress.
     */
    private void thumbPlayAction() {
        if (curThumbInfo != null && playbackFlow.getCount() > 0) {
            long diff = Math.abs((curThumbInfo.time / 1000) - playbackDate);
            int progress = timeSeekBar.getMax();
            if (!curThumbInfo.isLive) {
                progress = ((TimeSeekbar) timeSeekBar).getProgressByDate(playbackDate);
                if (progress <= 0) {
                    progress = timeSeekBar.getProgress();
                }
                if (progress >= timeSeekBar.getMax()) {
                    progress -= 1;
                }
            }
            resumeAfterSeek(progress, playbackDate, true);
            // Once the seek is issued, the strip closes and the normal OSD returns.
            showThumbPlayback(false,false);
        } else {
            resumeAfterSeek(timeSeekBar.getProgress(), playbackDate, true);
        }
        curThumbInfo = null;
    }

    /**
     * Reads the query reply into deviceParams on the background thread; the reply must be a
     * JsonRspMsg for the cast to succeed. optInt gives 0 when an event time or display_mode is
     * missing. image_quality high/middle/low becomes 0/1/2, and wdr_enable and mic_switch are
     * turned into booleans by comparing against "on".
     */
    private void unpackRspMsgParams(RspMsg msg) {
        JSONObject params = ((JsonRspMsg) msg).jsonRstData;
        params = JsonUtils.unpackGeneralRes2Comm(params);
        deviceParams.eventBefore = params.optInt("event_before_time");
        deviceParams.eventAfter = params.optInt("event_after_time");
        deviceParams.graphicQC = JsonUtils.turnString2Int(params, "image_quality", new String[]{"high", "middle", "low"}, new int[]{0, 1, 2});
        deviceParams.wdrSwitch = JsonUtils.turn2Boolean(params, "wdr_enable", "on");
        deviceParams.isOpenMIC = JsonUtils.turn2Boolean(params, "mic_switch", "on");
        deviceParams.displayMode = params.optInt("display_mode");
    }

    /**
     * Runs in the background before the permission-gated menus. When the device is connected, it
     * queries default_user and retries once after a failed reply. If the flag differs from
     * bindedPhoneFlag, the new flag is stored and DEVICE_BINDED_PHONE_CHANGE is sent. It returns
     * -1 only when both queries fail; a disconnected device returns 0 without a query. A reply
     * missing the key yields " ".
     */
    private Integer updateDefaultUser() {
        int fault = 0;
        Device dev = mdev;
        if (dev.isConnected) {
            String[] keys = new String[] { "default_user" };
            JsonRspMsg msg = devMgr.generalQueryParams(dev, keys);
            if (msg.faultNo != 0) {
                msg = devMgr.generalQueryParams(dev, keys);
            }
            if (msg.faultNo == 0) {
                String flag = JsonUtils.unpackGeneralRes2Comm(msg.jsonRstData).optString("default_user", " ");
                if (!flag.equals(mdev.bindedPhoneFlag)) {
                    mdev.bindedPhoneFlag = flag;
                    devMgr.notifyMessage(GlobalMsgID.DEVICE_BINDED_PHONE_CHANGE, mdev);
                }
            } else {
                fault = -1;
            }
            
        }
        return Integer.valueOf(fault);
    }
    
    /**
     * Lays the items out in a single row across the longer screen side, so the result is the same
     * in either orientation, and returns {horizontal padding, vertical padding} for the popup. The
     * free width is split into itemCount + 3 gaps. Example: with a 1920 side, item width 200 and
     * three items, the free width is 1320 and the spacing 220. Margins are 176, the grid width is
     * 600 + 2*220 = 1040, and it returns {264, heightSpacing}.
     */
    private int[] updateGridViewlayoutParams(GridView gridView, int itemCount) {
        int widthSpacing = 0;
        int eachItemWidth = activity.getResources().getDimensionPixelSize(R.dimen.gridview_item_width);
        int heightSpacing = activity.getResources().getDimensionPixelSize(R.dimen.com_grid_item_pading_vertical);
        DisplayMetrics outMetrics = DisplayUtils.getDisplaySize(activity);
        int screenWidth = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
        
        int itemWithWidth = eachItemWidth * itemCount;
        widthSpacing = (screenWidth - itemWithWidth) / (itemCount + 3);
        gridView.setNumColumns(itemCount);
        gridView.setHorizontalSpacing(widthSpacing);
        // The cast requires the grid's parent to be a LinearLayout, so that its layout params are
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams linearparms = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        linearparms.leftMargin = linearparms.rightMargin = (int) (widthSpacing * 0.8);
        linearparms.width = eachItemWidth * itemCount + (itemCount - 1) * widthSpacing;
        gridView.setLayoutParams(linearparms);
        
        return new int[]{(int) (widthSpacing * 1.2), heightSpacing};
    }

    /**
     * Shows playbackTime, in seconds and multiplied by 1000 for formatting and lookup, as the seek
     * label, and selects the matching thumb. When getIndexByTime returns Integer.MAX_VALUE, the
     * position is treated as live: the label says live, the last strip item (the live thumb added
     * in updateThumb) is selected, and the bar goes to its maximum. Otherwise the given progress
     * is applied.
     */
    private void updateProgressShowInfo(long playbackTime, int progressValue) {
        seekTimeText.setText(TimeUtils.formatFull(playbackTime * 1000, false));
        int index = playbackMgr.getIndexByTime(playbackTime * 1000);
        if (index == Integer.MAX_VALUE) {
            this.seekTimeText.setText(activity.getResources().getString(R.string.play_mode_live));
            playbackFlow.setSelection(playbackFlow.getCount() - 1);
            timeSeekBar.setProgress(timeSeekBar.getMax());
        } else {
            playbackFlow.setSelection(index);
            timeSeekBar.setProgress(progressValue);
        }
    }

    /**
     * Opens the car album screen for the album that VAlbum.getIdByDevice returns for the current
     * operated device.
     */
    @Override
    protected void openAlbum(VFolder folder) {
        Intent intent = new Intent();
        intent.putExtra("file_list_key", VAlbum.getIdByDevice(this.mdev.getCurOprDev()));
        intent.setClass(activity, AlbumThumbForCarActivity.class);
        activity.startActivity(intent);
        
    }

    /**
     * Opens device settings, identified by the device's uuid and bssid; a null device is ignored.
     * onClick passes the current operated device.
     */
    @Override
    protected void openSettingMenu(Device mdev) {
        if (mdev == null) {
            return;
        }
        VLog.v(TAG,"intoSettingViewAction DeviceBaseSettingActivity");
        Intent intent = new Intent(activity, DeviceBaseSettingActivity.class);
        intent.putExtra("extra_uuid", mdev.devUuid);
        intent.putExtra("extra_bssid", mdev.bssid);
        activity.startActivity(intent);
    }

    /**
     * Showing restores the title bar and content area but leaves the strip and seek label as they
     * were. Hiding clears all four, including the thumbnail strip.
     */
    @Override
    protected void setOsdVisible(boolean visible) {
        if (visible) {
            osdContentLayout.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
            seekTimeText.setVisibility(View.GONE);
            osdContentLayout.setVisibility(View.GONE);
            playbackFlowOuter.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroy() {
        // After the base clean-up, this undoes the three registrations made in
        // initControllerViewExt, or the thumbnail re-registration done in onOprDevSwitch.
        super.destroy();
        playbackMgr.unRegisterUpdateThumbListener(CarLiveMediaCtrller.this);
        AppLib.getInstance().liveMgr.unRegister(this);
        AppLib.getInstance().devMgr.unRegister(this);
    }

    /**
     * 退出osd显示。如果当前缩略图显示，则只取消缩略图显示。 如果缩略图没有显示，处理正常退出流程，如点击返回按钮等。
     * 
     * @param withAmin 是否带退出动画
     * @param exitcb 退出流程回调，会回调（false）
     * @return 是否处理正常退出流程
     */
    @Override
    public boolean exitOsd(boolean withAmin, VCallBack exitcb) {
        // With the thumbnail strip open, a back action only returns to the normal OSD through
        // show() and reports false. Otherwise a showing OSD is hidden and true is returned. The
        // callback, if one is given, always receives false, so callers decide from the return
        // value whether to exit.
        boolean rst = true;
        if (isThumbShow) {
            rst = false;
            show();
        }
        if (rst && isShowing()) {
            hide(withAmin);
        }
        if (exitcb != null) {
            exitcb.callBack(false);
        }
        return rst;
    }

    @Override
    public void hidePre(boolean withAmin) {
        // If the OSD hides without animation while a thumb is picked, the activity is visible and
        // the strip is open, the picked thumb is played first; an animated hide drops the pick.
        // The strip is then closed and the frame layout is told that the OSD is gone.
        super.hidePre(withAmin);
        if (curThumbInfo != null && !withAmin && activity.isActivityShow() && isThumbShow) {
            thumbPlayAction();
        }
        refreshThumbShow(false, false);
        curThumbInfo = null;
        playerFrameLayout.updateFrameOsdShow(false);
    }

    @Override
    protected void handleCustomMessage(Message msg) {
        // Handles this class's extra handler messages after the base class has handled the
        // message. 15 carries a playback file list, or null for none. 16 carries a time string
        // that is parsed to a long for replayMedia; parse errors are only logged. 17 carries a
        // PLAYBACK_STATUS. 4098 carries a Bundle holding a file url.
        super.handleCustomMessage(msg);
        switch (msg.what) {
            case 15:
                if (msg.obj != null) {
                    // Copying the list into a new ArrayList keeps later changes to the sender's
                    // list out of dataHolders and the seek bar data.
                    List<PlaybackFileInfo> dataHolders = new ArrayList<PlaybackFileInfo>();
                    dataHolders.addAll((List<PlaybackFileInfo>) msg.obj);
                    setTimeData(dataHolders);
                } else {
                    setTimeData(null);
                }
                break;
            case 16:
                if (msg.obj != null) {
                    try {
                        replayMedia(Long.parseLong((String) msg.obj));
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }
                break;
            case 17:
                if (msg.obj != null) {
                    if (mdev != null) {
                        VLog.v(TAG,"CMD_PLAYBACK_STATUS_UPDATE mdev = " + mdev.toString());
                    } else {
                        VLog.v(TAG,"CMD_PLAYBACK_STATUS_UPDATE mdev == null ");
                    }
                    if (((PLAYBACK_STATUS) msg.obj).dev != null) {
                        VLog.v(TAG,"CMD_PLAYBACK_STATUS_UPDATE ((PLAYBACK_STATUS) msg.obj).dev = " + ((PLAYBACK_STATUS) msg.obj).dev);
                    } else {
                        VLog.v(TAG,"CMD_PLAYBACK_STATUS_UPDATE ((PLAYBACK_STATUS) msg.obj).dev == null ");
                    }
                    
                    // The status is applied only when its device equals the current operated
                    // device; statuses for any other device are only logged.
                    if (mdev != null && mdev.getCurOprDev().equals(((PLAYBACK_STATUS) msg.obj).dev)) {
                        updatePlaybackStatus((PLAYBACK_STATUS) msg.obj, true);
                    } else {
                        VLog.v(TAG,"mdev == null || !mdev.getCurOprDev().equals(((PLAYBACK_STATUS) msg.obj).dev)");
                    }
                }
                break;
            case 4098:
                if (msg.obj != null) {
                    // playbackNextFile returns the file that follows the given url. When it
                    // returns null, playback switches to live and the play time is set to the
                    // Integer.MAX_VALUE live marker; otherwise the play time becomes the next
                    // file's start time.
                    VPlayerFile playerFile = playbackSwitcher.playbackNextFile(((Bundle) msg.obj).getString("url"));
                    if (playerFile == null) {
                        turn2LivePlay();
                        setPlaytime(Integer.MAX_VALUE,0);
                    } else {
                        setPlaytime(playerFile.startTime,0);
                    }
                }
                break;
        }
    }

    @Override
    protected void initControllerViewExt() {
        // Binds the OSD views after the base class, then wires up the thumbnail strip, menus and
        // seek bar. setTimeData runs before the strip adapter exists, and updateThumbImgSize runs
        // before setAdapter so the adapter knows its image size first. The thumbnail, new-capture
        // and device-change registrations made here are removed in destroy. initRemoteData runs
        // last, once the menu icons it redraws are bound.
        super.initControllerViewExt();
        titleBar = mOsdRoot.findViewById(R.id.title_bar);
        osdContentLayout = mOsdRoot.findViewById(R.id.content_area_layout);
        ctrlBarLay = mOsdRoot.findViewById(R.id.control_bar_lay);
        // playbackFlow
        playbackFlowOuter = mOsdRoot.findViewById(R.id.playback_flow_out);
        playbackFlowClose = (ImageView) mOsdRoot.findViewById(R.id.thumb_close);
        playbackFlowClose.setOnClickListener(this);
        playbackFlow = (CoverFlow) mOsdRoot.findViewById(R.id.playback_flow);
        setTimeData(AppLib.getInstance().liveMgr.getDevPlaybackList(mdev.getCurOprDev()));
        playbackFlowAdapter = new CoverFlowImageAdapter(activity);
        updateThumbImgSize();
        playbackFlow.setAdapter(playbackFlowAdapter);
        playbackMgr.registerUpdateThumbListener(this, true);
        AppLib.getInstance().liveMgr.register(GlobalMsgID.DEVICE_NEW_CAPTURE_COMING, (IMsgObserver) this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_OPRATE_DEV_CHANGE, (IMsgObserver) this);
        playbackFlow.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap plays only the item that is already selected; tapping any other item does
                // nothing here.
                if (position >= 0 && position == playbackFlow.getSelectedItemPosition()) {
                    thumbPlayAction();
                }
            }
        });
        playbackFlow.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Resets osdIdleCount on every selection, so the idle count starts over while the
                // user browses.
                osdIdleCount = 0;
                Object obj = playbackFlow.getSelectedItem();
                // Selections made while the strip is closed are ignored, such as the position
                // updateThumb restores.
                if (obj != null && isThumbShow) {
                    curThumbInfo = (ThumbInfo) obj;
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 2;
                    // Handler message 2 receives the picked thumb's time in seconds, or
                    // Integer.MAX_VALUE for the last item, which is the live thumb. Example: a
                    // thumb time of 3 600 000 gives arg1 = 3600.
                    if (position < playbackFlow.getCount() - 1) {
                        msg.arg1 = (int) (curThumbInfo.time / 1000);
                    } else {
                        msg.arg1 = Integer.MAX_VALUE;
                    }
                    msg.arg2 = 0;
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                osdIdleCount = 0;
            }
        });
        playbackFlow.scrollListener = new CoverFlow.OnScrollListener() {
            @Override
            public void onScrolled() {
                osdIdleCount = 0;
            }
        };
        playbackFlowOuter.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                osdIdleCount = 0;
            }
        });
        // controllBar
        mOsdRoot.findViewById(R.id.return_back_bt_ly).setOnClickListener(this);
        displayModeMenu = (ImageView) mOsdRoot.findViewById(R.id.menu_display_mode);
        mOsdRoot.findViewById(R.id.menu_display_mode_ly).setOnClickListener(this);
        
        videoLiveSizeMenu = (ImageView) mOsdRoot.findViewById(R.id.menu_videoquality);
        mOsdRoot.findViewById(R.id.menu_videoquality_ly).setOnClickListener(this);
        mOsdRoot.findViewById(R.id.menu_player_setting_ly).setOnClickListener(this);
        mOsdRoot.findViewById(R.id.time_battery_layout).setVisibility(View.GONE);
        
        playback2KVideoQualitMenu = (LinearLayout) mOsdRoot.findViewById(R.id.menu_palyback_2k_select_qualitvideo);
        playback2KVideoQualitMenu.setOnClickListener(this);
        playback2KVideoQualitTv = (TextView)mOsdRoot.findViewById(R.id.menu_palyback_qualitvideo_tv);
        refersh2KQualitTv();
        
        // seekBar
        ((TimeSeekbar)timeSeekBar).setAllowTouchListener(new AllowTouchListener() {
            public boolean isAllowTouch() {
                boolean result = true;
                if (mdev.getCurOprDev().resStatis.isSDcardFormating) {
                    VToast.makeShort(R.string.storage_con_dev_sdcard_format_disallow);
                    result = false;
                }
                return result;
            }
        });
        initDisplay();
        initRemoteData();
    }

    @Override
    public boolean isShowing() {
        // An open thumbnail strip counts as showing even when the base OSD does not, so exitOsd
        // and updateRecordPlayMenu treat the screen as active.
        return super.isShowing() || this.isThumbShow;
    }

    @Override
    public boolean isSupportHide() {
        return super.isSupportHide();
    }

    @Override
    protected void scheduleHide(boolean isFullScreenOpt) {
        // With the strip open, the base scheduling is skipped and handler message 3 is sent after
        // osdHideDelay instead. Otherwise, unless the user is seeking, the bar advances one step,
        // capped at the maximum, before the base schedules the hide. Example: 99 of 100 becomes
        // 100, and 100 stays 100.
        if (isThumbShow) {
            messageHandler.sendEmptyMessageDelayed(3, osdHideDelay);
            return;
        }
        if (!isSeeking) {
            int value = timeSeekBar.getProgress() + 1;
            if (value > timeSeekBar.getMax()) {
                value = timeSeekBar.getMax();
            }
            timeSeekBar.setProgress(value);
        }
        super.scheduleHide(isFullScreenOpt);
    }

    @Override
    public boolean msgArrival(int modelType, Object tag) {
        // Returns true without acting once the activity is finishing or the handler is gone, and
        // false otherwise. Both events reach the UI thread through the handler. A new capture
        // arrives as message 8194, the same message snapshot sends. A device change repoints
        // deviceParams at once, but the label refresh is posted.
        if (activity.isFinishing() || messageHandler == null) {
            return true;
        }
        switch (modelType) {
            case GlobalMsgID.DEVICE_NEW_CAPTURE_COMING:
                Message msg = Message.obtain();
                msg.what = 8194;
                msg.obj = tag;
                messageHandler.sendMessage(msg);
                
                break;
            case GlobalMsgID.DEVICE_OPRATE_DEV_CHANGE:
                deviceParams = mdev.getCurOprDev().params;
                messageHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        refersh2KQualitTv();
                    }
                });
                break;
        }
        return false;
    }

    @Override
    protected void onVoutReady() {
        // Base handling of a ready video output is skipped while the thumbnail strip is open.
        if (isThumbShow) {
            return;
        }
        super.onVoutReady();
    }
    
    @Override
    public void onClick(View view) {
        // The base class handles every click first; the cases below add this controller's own
        // buttons.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.return_back_bt:
            case R.id.return_back_bt_ly:
                // exitOsd returns true only when the strip was not open, and in that case the
                // activity finishes with result 102. With the strip open, the first back press
                // only closes the strip.
                boolean exit = exitOsd(true, new VCallBack() {
                    @Override
                    public Object callBack(Object obj) {
                        if ((Boolean) obj) {
                            hide(true);
                            activity.setResult(102);
                            activity.finish();
                        }
                        return null;
                    }
                });
                if (exit) {
                    activity.setResult(102);
                    activity.finish();
                }
                break;
            case R.id.player_menu_rec:
                doRecordOperate();
                break;
            case R.id.menu_display_mode:
            case R.id.menu_display_mode_ly:
                // When GlobalConfig's version check holds, the menu opens only after
                // updateDefaultUser has refreshed the binding flag in the background. If no user
                // is bound, or another user is bound, a tip is shown instead. Otherwise the popup
                // opens directly.
                if (GlobalConfig.isVolvoVersion()) {
                    if (GlobalConfig.isVolvoVersion()) {
                        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                            @Override
                            protected Integer doInBackground(Object... params) {
                                return updateDefaultUser();
                            }

                            @Override
                            protected void onPostExecute(Integer fault) {
                                if (!mdev.isBinded() && !mdev.isOtherBinded()) {
                                    VToast.makeLong(R.string.device_setting_no_main_user_tip_text);
                                } else if (!mdev.isBinded() && mdev.isOtherBinded()) {
                                    VToast.makeLong(R.string.device_setting_not_main_user_tip_text);
                                } else {
                                    showDisplayMode();
                                }
                            }
                        });
                    }
                } else {
                    showDisplayMode();
                }
                break;
            case R.id.menu_palyback_2k_crop_btn:
            case R.id.menu_player_crop_btn:
            case R.id.video_crop_btn:
                // Cropping requires playback data. The OSD hides and VideoCropActivity starts at
                // the seek bar's current date, with FLAG_ACTIVITY_SINGLE_TOP reusing an instance
                // already on top.
                if(isPlaybackHasThumbData){
                    this.hide(true);
                    Intent intent = new Intent(activity, VideoCropActivity.class);
                    intent.putExtra("extra_uuid", mdev.devUuid);
                    intent.putExtra("extra_bssid", mdev.bssid);
                    intent.putExtra("VideoCropActivity_time_thumb_initial", ((TimeSeekbar)timeSeekBar).getCurDate());
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                }
                break;
            case R.id.menu_player_mic:
                // Follows the same binding check as the display-mode menu before the mic setting
                // is written.
                if (GlobalConfig.isVolvoVersion()) {
                    if (GlobalConfig.isVolvoVersion()) {
                        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                            @Override
                            protected Integer doInBackground(Object... params) {
                                return updateDefaultUser();
                            }

                            @Override
                            protected void onPostExecute(Integer fault) {
                                if (!mdev.isBinded() && !mdev.isOtherBinded()) {
                                    VToast.makeLong(R.string.device_setting_no_main_user_tip_text);
                                } else if (!mdev.isBinded() && mdev.isOtherBinded()) {
                                    VToast.makeLong(R.string.device_setting_not_main_user_tip_text);
                                } else {
                                    GeneralParam param = new GeneralParam();
                                    // mic_switch is sent as the opposite of the cached flag.
                                    // asynMenuAction action 9 flips the cache on success.
                                    param.strParam.put("mic_switch", deviceParams.isOpenMIC ? "off" : "on");
                                    asynMenuAction(9, 0, param);
                                }
                            }
                        });
                    }
                } else {
                    GeneralParam param = new GeneralParam();
                    param.strParam.put("mic_switch", deviceParams.isOpenMIC ? "off" : "on");
                    asynMenuAction(9, 0, param);
                }
                break;
            case R.id.menu_pic_on_video:

                GeneralParam param = new GeneralParam();
                // Both event times are set to 5 only when both are currently 0; any other
                // combination turns both off. The write goes through asynMenuAction action 14.
                if (deviceParams.eventBefore == 0 && deviceParams.eventAfter == 0) {
                    param.intParam.put("event_before_time", 5);
                    param.intParam.put("event_after_time", 5);
                } else {
                    param.intParam.put("event_before_time", 0);
                    param.intParam.put("event_after_time", 0);
                }
                asynMenuAction(14, 0, param);
                break;
            case R.id.menu_player_setting:
            case R.id.menu_player_setting_ly:
                openSettingMenu(mdev.getCurOprDev());
                break;
            case R.id.menu_videoquality:
            case R.id.menu_videoquality_ly:
                // Follows the same binding check as the display-mode menu before the quality popup
                // opens.
                if (GlobalConfig.isVolvoVersion()) {
                    if (GlobalConfig.isVolvoVersion()) {
                        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                            @Override
                            protected Integer doInBackground(Object... params) {
                                return updateDefaultUser();
                            }

                            @Override
                            protected void onPostExecute(Integer fault) {
                                if (!mdev.isBinded() && !mdev.isOtherBinded()) {
                                    VToast.makeLong(R.string.device_setting_no_main_user_tip_text);
                                } else if (!mdev.isBinded() && mdev.isOtherBinded()) {
                                    VToast.makeLong(R.string.device_setting_not_main_user_tip_text);
                                } else {
                                    showGraphicView();
                                }
                            }
                        });
                    }
                } else {
                    showGraphicView();
                }
                break;
            case R.id.thumb_close:
                // The strip's close button goes through exitOsd, so an open strip closes and
                // otherwise the OSD hides.
                exitOsd(true, null);
                break;
            case R.id.menu_palyback_2k_select_qualitvideo:
                String[] res4VideoQualit = activity.getResources().getStringArray(R.array.video_qualit_for_playback);
                // Position 1 is the small stream and position 0 the main stream. The adapter's
                // initial check follows isSmallStreamPlaying.
                final MSimpleListAdapter qualityAdapter = new MSimpleListAdapter(activity, res4VideoQualit, R.layout.player_sub_menu_line, deviceParams.isSmallStreamPlaying?1:0);

                View menuView = View.inflate(activity, R.layout.menu_2k_videoqualit_select, null);
                ListView listView = (ListView) menuView.findViewById(R.id.select_item_view);
                listView.setAdapter(qualityAdapter);
                PopupView pView = new PopupView();
                popWindow = pView.showActionWindow(activity, playback2KVideoQualitMenu, menuView, 0, 10);
                listView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Choosing the stream that is already playing is ignored.
                        if ((deviceParams.isSmallStreamPlaying && position == 1) || (!deviceParams.isSmallStreamPlaying && position == 0)) {
                            return;
                        }
                        qualityAdapter.setCheckedItem(position);
                        // The flag and label change locally before the replay. The activity must
                        // be a LivePlayerActivity: it is flagged as switching resolution and asked
                        // to play the current device again.
                        if (position == 1) {
                            deviceParams.isSmallStreamPlaying = true;
                            playback2KVideoQualitTv.setText(R.string.palyer_2k_palyback_qualit_of_nd);
                        } else {
                            deviceParams.isSmallStreamPlaying = false;
                            playback2KVideoQualitTv.setText(R.string.palyer_2k_palyback_qualit_of_hd);
                        }
                        ((LivePlayerActivity)activity).isSwitchResolution = true;
                        ((LivePlayerActivity)activity).playDeviceByMediaCtrller(mdev.getCurOprDev());
                        popWindow.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    public void onGpsStatusChange(GpsStateInfo gpsStateInfo, boolean isHorizontal) {
        // Reacts to orientation (isHorizontal) along with GPS state. Thumb size, menu visibility
        // and control-bar backgrounds follow orientation, and any open popup closes in portrait.
        // The OSD height follows gpsStateInfo.state.
        super.onGpsStatusChange(gpsStateInfo,isHorizontal);
        this.hasVirtualBar = isHorizontal;
        updateThumbImgSize();
        updateVideoCropEnable(true);
        
        displayModeMenu.setVisibility(isHorizontal ? View.VISIBLE : View.GONE);
        videoLiveSizeMenu.setVisibility(isHorizontal ? View.VISIBLE : View.GONE);
        
        // The 2K playback controls show only for 2K devices with a small stream while in playback
        // mode. In landscape, the left control bar is then hidden.
        control2kLayout.setVisibility(mdev.getCurOprDev().isSuport2K() && mdev.getCurOprDev().isSuportSmallStream() && curLiveMode == LIVE_MODE_PLAYBACK?View.VISIBLE:View.GONE);
        controlBarLeft.setBackgroundColor(isHorizontal?activity.getResources().getColor(R.color.comm_transparent_aa):Color.TRANSPARENT);
        if (mdev.getCurConnectDev().isSuport2K() && mdev.getCurOprDev().isSuportSmallStream() && curLiveMode == LIVE_MODE_PLAYBACK && isHorizontal) {
            controlBarLeft.setVisibility(View.GONE);
        }else {
            controlBarLeft.setVisibility(View.VISIBLE);
        }
        control2kLayout.setBackgroundColor(isHorizontal?activity.getResources().getColor(R.color.comm_transparent_aa):Color.TRANSPARENT);
        
        if (!isHorizontal && popWindow != null) {
            popWindow.dismiss();
            popWindow = null;
        }
        
        ViewGroup.LayoutParams osdParams = this.mOsdRoot.getLayoutParams();
        // States 0 and 3, and a null state, give a full-height OSD with the control bar. States 1
        // and 2 do so only in landscape; in portrait they use half the longer screen side and hide
        // the bar, so a 1080x1920 screen gives 960 pixels. Any other state keeps the current
        // height.
        if (gpsStateInfo != null) {
            switch (gpsStateInfo.state) {
                case 0:
                case 3:
                    osdParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    ctrlBarLay.setVisibility(View.VISIBLE);
                    break;
                case 1:
                case 2:
                    if (isHorizontal) {
                        osdParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        ctrlBarLay.setVisibility(View.VISIBLE);
                    } else {
                        final DisplayMetrics metric = activity.getResources().getDisplayMetrics();
                        osdParams.height = Math.max(metric.widthPixels, metric.heightPixels) / 2;
                        ctrlBarLay.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        } else {
            osdParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            ctrlBarLay.setVisibility(View.VISIBLE);
        }
        this.mOsdRoot.setLayoutParams(osdParams);
    }
    
    @Override
    public void onOprDevSwitch() {
        // Moves the controller to the newly operated device. The date under lastSeekProgress is
        // read from the old timeline before setTimeData replaces it. It is then mapped to the
        // nearest progress on the new timeline, so the seek position stays at the same time.
        VLog.v(TAG,"switchDev");
        if (mdev != null) {
            // Unregistering from the old manager before playbackMgr is replaced leaves only the
            // new device's manager feeding updateThumb.
            playbackMgr.unRegisterUpdateThumbListener(CarLiveMediaCtrller.this);
            playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mdev.getCurOprDev());
            deviceParams = mdev.getCurOprDev().params;
            long timeBefore = ((TimeSeekbar) timeSeekBar).getCurDateByProgress(lastSeekProgress);
            setTimeData(AppLib.getInstance().liveMgr.getDevPlaybackList(mdev.getCurOprDev()));
            VLog.v(TAG,"before update lastSetPlayedProgress = " + lastSeekProgress + ", time = " + timeBefore);
            lastSeekProgress = ((TimeSeekbar) timeSeekBar).getNearbyProgressByDate(timeBefore);
            timeSeekBar.setProgress(lastSeekProgress);
            VLog.v(TAG,"after update lastSetPlayedProgress = " + lastSeekProgress + ", " + TimeUtils.formatFull(timeBefore * 1000, false));

            playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mdev.getCurOprDev());
            playbackMgr.registerUpdateThumbListener(CarLiveMediaCtrller.this, true);
            // Settings are queried again for the new device, switchDevCallback receives the
            // current live mode, and the OSD closes.
            initRemoteData();
            if (switchDevCallback != null) {
                switchDevCallback.callBack(curLiveMode);
            }
            exitOsd(true, null);
        }
    }

    @Override
    public void onPlayTimeChange(int seconds, long movieDuration) {
        // After the base handling, the movie duration is forwarded to the activity as
        // PLAY_LOCATION_TIME_CHANGE.
        super.onPlayTimeChange(seconds, movieDuration);
        activity.onMsg(UiMsgId.PLAY_LOCATION_TIME_CHANGE, movieDuration);
    }

    @Override
    public void onStartTrackingTouchExt(SeekBar seekBar) {
        // Touching the seek bar opens the thumbnail strip, without updating the seek label.
        super.onStartTrackingTouchExt(seekBar);
        showThumbPlayback(true,false);
    }

    @Override
    public void onStopTrackingTouchExt(SeekBar seekBar) {
        // Resumes at the released progress. The last argument is false when thumbnails are
        // supported and the strip has items, and true otherwise.
        int progress = seekBar.getProgress();
        Log.v(TAG,"seek bar end...................." + progress);
        if (mdev.getCurOprDev().capacity.isSupportThumb && playbackFlow.getCount() > 0) {
            resumeAfterSeek(progress, -1, false);
        } else {
            resumeAfterSeek(progress, -1, true);
        }
    }

    @Override
    protected void showSeekTime(TextView view, long totalSecond, int procType) {
        // Shows totalSecond on the label and keeps the other controls in step; a value of 0 is
        // ignored. Integer.MAX_VALUE, or a value equal to the bar maximum, means live: the label
        // says live, the last strip item is selected and the bar goes to its maximum. Otherwise,
        // devices where VerConstant.isNeDev holds show elapsed/total from the bar position, and
        // other devices show the formatted date.
        VLog.v(TAG,"updateTextViewWithTimeFormat totalSecond :"+totalSecond);
        if (totalSecond == 0) {
            return;
        }
        seekTimeText.setVisibility(View.VISIBLE);
        this.playbackDate = totalSecond;
        if (totalSecond == Integer.MAX_VALUE || totalSecond == this.timeSeekBar.getMax()) {
            view.setText(activity.getResources().getString(R.string.play_mode_live));
            playbackFlow.setSelection(playbackFlow.getCount() - 1);
            timeSeekBar.setProgress(timeSeekBar.getMax());
        } else {
            totalSecond = Math.abs(totalSecond);
            
            if (VerConstant.isNeDev(mdev.getCurOprDev())) {
                if (allTime > 0) {
                    // Elapsed time is getDatePrec() times the progress, clamped to allTime - 1.
                    // Example: precision 2 and progress 100 give 200; with allTime 150 that
                    // becomes 149, shown against the total of 150.
                    long curPlayTime = ((TimeSeekbar)this.timeSeekBar).getDatePrec() * timeSeekBar.getProgress();
                    curPlayTime = curPlayTime >= allTime? allTime -1: curPlayTime;
                    view.setText(TimeUtils.generateTime(curPlayTime*1000) + "/"+TimeUtils.generateTime(allTime*1000));
                }else {
                    view.setText("");
                }
            }else {
                view.setText(TimeUtils.formatFull(totalSecond * 1000, false));
            }
            // procType 1 moves the strip to the thumb for that time; when getIndexByTime reports
            // Integer.MAX_VALUE, it recurses once into the live case. It is skipped while all
            // thumbnails are downloading or the strip is empty. procType 0 moves the bar instead,
            // unless getProgressByDate returns -1.
            if (procType == 1) {
                if (AppLib.getInstance().liveMgr.getDevPlaybackMgr(mdev.getCurOprDev()).isAllDownloading
                        || playbackFlow.getCount() <= 0) {
                    return;
                }
                // 同步flow状态
                int curFlowPosition = playbackFlow.getSelectedItemPosition();
                int index = playbackMgr.getIndexByTime(totalSecond * 1000);
                VLog.v(TAG,"set thumb form bar pos is :" + index);
                if (index == Integer.MAX_VALUE) {
                    showSeekTime(view, Integer.MAX_VALUE, procType);
                } else {
                    playbackFlow.setSelection(index);
                }

            } else if (procType == 0) {
                int syncProgress = ((TimeSeekbar)this.timeSeekBar).getProgressByDate(totalSecond);
                if (syncProgress != -1) {
                    this.timeSeekBar.setProgress(syncProgress);
                } else {
                    VLog.v(TAG,"syncProgress == -1, not setProgress.");
                }
            }
        }
    }

    @Override
    public void playProgressUpdate(long time) {
        // Playback progress is not applied while the strip is open, so it does not move the bar
        // and label away from the position being browsed.
        if (isThumbShow) {
            return;
        }
        super.playProgressUpdate(time);
    }

    @Override
    protected void updatePlayButton(PLAYER_STATUS status) {
        // The seek bar's enabled state and isPlaybackHasThumbData both follow whether dataHolders
        // has any entries.
        super.updatePlayButton(status);
        if (dataHolders == null || dataHolders.size() == 0) {
            timeSeekBar.setEnabled(false);
            isPlaybackHasThumbData = false;
        } else {
            timeSeekBar.setEnabled(true);
            isPlaybackHasThumbData = true;
        }
        updateVideoCropEnable(false);
        super.updatePlayButton(status);
    }
    
    public void setTimeData(List<PlaybackFileInfo> dataHolders) {
        // Stores the list by reference and, for isNeDev devices, recomputes allTime. Before the
        // seek bar exists it stops there. Otherwise a non-empty list becomes the bar's data source
        // and enables the bar, while null or empty disables the bar and clears
        // isPlaybackHasThumbData.
        this.dataHolders = dataHolders;
        if (VerConstant.isNeDev(mdev.getCurOprDev())) {
            handlePlaybackData(this.dataHolders);
        }
        if (timeSeekBar == null) {
            return;
        }
        if (this.dataHolders == null || this.dataHolders.size() == 0) {
            timeSeekBar.setEnabled(false);
            isPlaybackHasThumbData = false;
        } else {
            ((TimeSeekbar)this.timeSeekBar).setDataSource(this.dataHolders);
            timeSeekBar.setEnabled(true);
            isPlaybackHasThumbData = true;
        }
        updateVideoCropEnable(false);
    }

    @Override
    public void showPre() {
        // Each time the OSD is about to show, the strip is closed and the mic, display-mode and
        // quality icons are redrawn from the cached deviceParams. It uses the same mappings as
        // asynMenuAction, then tells the frame layout that the OSD is visible.
        super.showPre();
        showThumbPlayback(false, false);

        micMenu.setImageResource(deviceParams.isOpenMIC ? R.drawable.player_sel_mic_on_car : R.drawable.player_sel_mic_off_car);
        int eventBefore = deviceParams.eventBefore;
        int eventAfter = deviceParams.eventAfter;
        
        if (deviceParams.displayMode == 0) {
            displayModeMenu.setImageResource(R.drawable.player_dismode_16_9_slide);
        } else {
            displayModeMenu.setImageResource(R.drawable.player_dismode_24_10_slide);
        }

        int res = R.drawable.player_videoquality_hd_slide_car;
        if (mdev.getCurOprDev().isSuport2K()) {
            switch (deviceParams.graphicQC) {
                case 1:
                    res = R.drawable.player_videoquality_fhd_slide_car;
                    break;
                case 2:
                    res = R.drawable.player_videoquality_hd_slide_car;
                    break;
                default:
                    res = R.drawable.player_videoquality_2k_slide_car;
                    break;
            }
        }else {
            switch (deviceParams.graphicQC) {
                case 1:
                    break;
                case 2:
                    res = R.drawable.player_videoquality_sd_slide_car;
                    break;
                default:
                    res = R.drawable.player_videoquality_fhd_slide_car;
                    break;
            }
        }
        videoLiveSizeMenu.setImageResource(res);
        playerFrameLayout.updateFrameOsdShow(true);
    }

    public void showThumbPlayback(boolean isShow, boolean isShowSeekTime) {
        // Opening requires playback data, thumbnail support and a strip that is not already open;
        // with an empty strip, only the seek label shows. On opening, playback resumes at
        // lastSeekProgress, which is first taken from the bar while it is still 0. With
        // isShowSeekTime, the label and selection are synced unless all thumbnails are still
        // downloading. Closing, or opening without data, hides the strip and drops the pick.
        if (isShow && isPlaybackHasThumbData) {
            if (!mdev.getCurOprDev().capacity.isSupportThumb || isThumbShow) {
                return;
            }
            if (playbackFlow.getCount() <= 0) {
                refreshThumbShow(false, true);
                return;
            }
            refreshThumbShow(true, true);
            if (lastSeekProgress == 0) {
                lastSeekProgress = timeSeekBar.getProgress();
            }
            resumeAfterSeek(lastSeekProgress, -1, false);
            if (!isShowSeekTime || AppLib.getInstance().liveMgr.getDevPlaybackMgr(mdev.getCurOprDev()).isAllDownloading) {
                return;
            }
            // A lastSeekProgress of Integer.MAX_VALUE is read as the bar maximum before it is
            // converted to a date in seconds.
            updateProgressShowInfo((int)((TimeSeekbar)timeSeekBar).getCurDateByProgress(lastSeekProgress == Integer.MAX_VALUE ? timeSeekBar.getMax() : lastSeekProgress), lastSeekProgress);
        } else {
            refreshThumbShow(false, false);
            curThumbInfo = null;
        }
    }

    @Override
    public void snapshot() {
        // Stops with a toast when VerConstant.isLowerDdpCamV3 holds or no SD card is available. In
        // live mode, the device captures the image and the callback forwards the result to the
        // handler as message 8194. In playback, the local player writes a JPEG named A_ plus a
        // yyyyMMddHHmmss timestamp under the device's trunk path, and localResMgr then registers
        // it.
        if (VerConstant.isLowerDdpCamV3(mdev.getCurOprDev())) {
            VToast.makeShort(R.string.down_capture_ddp_need_v3);
            return;
        }

        if (!CommonUtil.sdCardIsAvailable()) {
            VToast.makeLong(R.string.no_sdcard_des);
            return;
        }
        AppLib.getInstance().fcMgr.updateData("appPicture");

        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {

            // The path is built when the task object is created, on the calling thread, so
            // doInBackground and onPostExecute use the same file.
            String filePath = StorageMgr.getTrunkPath(mdev.getCurOprDev(), 0) + "A_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";

            protected Integer doInBackground(Object... params) {
                if (curLiveMode == LIVE_MODE_LIVE) {
                    RspMsg fault =AppLib.getInstance().liveMgr.captureImg(mdev.getCurOprDev(), new VCallBack() {
                        public Object callBack(Object obj) {
                            Message msg = Message.obtain();
                            msg.what = 8194;
                            msg.obj = obj;
                            messageHandler.sendMessage(msg);
                            return obj;
                        }
                    });
                    return fault.faultNo;
                } else {
                    boolean fault = player.snapshot(filePath);
                    File file = new File(filePath);
                    // A false result from the player, or a file that does not exist afterwards,
                    // counts as failure and returns -1.
                    if (!fault || !file.exists()) {
                        return -1;
                    } else {
                        AppLib.getInstance().localResMgr.saveDownFile(file, false, mdev.getCurOprDev());
                    }
                    return 0;
                }
            }

            @Override
            protected void onPostExecute(Integer fault) {
                // Only playback snapshots show a capture thumbnail, and only while the activity is
                // visible and not finishing; live captures arrive through message 8194 instead.
                if (fault != 0) {
                    VToast.makeLong(R.string.snapshot_failed);
                } else {
                    if (curLiveMode != LIVE_MODE_LIVE && activity.isActivityShow() && !activity.isFinishing()) {
                        ((AbsPlayerActivity) activity).showCaptureThumb(filePath);
                    }
                }
            };
        });
    }

    @Override
    public void updateRecordMenuStatus(boolean isStart) {
        // Shows the stop image while recording and the record image otherwise.
        super.updateRecordMenuStatus(isStart);
        recordBtn.setImageResource(isStart ? R.drawable.player_sel_rec_stop : R.drawable.player_sel_rec);
    }
    
    @Override
    public void updateRecordPlayMenu() {
        // On devices that pass FeatureSupportChecker.isSuporRecordSwitch, live mode shows the
        // record button and hides play/pause, and playback does the reverse.
        super.updateRecordPlayMenu();
        playerFrameLayout.updateFrameOsdShow(isShowing());
        if(FeatureSupportChecker.isSuporRecordSwitch(mdev.getCurOprDev())) {
            playPauseBtn.setVisibility(curLiveMode == LIVE_MODE_LIVE?View.GONE:View.VISIBLE);
            recordBtn.setVisibility(curLiveMode == LIVE_MODE_LIVE?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void updateThumb(final List<ThumbInfo> thumbInfos) {
        // Receives the recorded thumbnails from playbackMgr and posts the strip update to the
        // handler. A non-empty list gets one extra item: a live thumb with time Integer.MAX_VALUE
        // and isLive set, so the last strip position stands for live. An empty list gives an empty
        // strip. Example: 4 thumbs give 5 items, with the live one at index 4.
        VLog.v(TAG,"updateThumb: " + thumbInfos.size() + "play seekbar max:" + timeSeekBar.getMax());
        int count = thumbInfos.size();
        final ThumbInfo[] thumbs;
        if (thumbInfos.size() > 0) {
            // The array is one slot larger than the list, so toArray fills it in place and leaves
            // the last slot for the live thumb.
            thumbs = thumbInfos.toArray(new ThumbInfo[count + 1]);
            ThumbInfo last = new ThumbInfo("/assets/live_thumb.png", Integer.MAX_VALUE);
            last.isLive = true;
            thumbs[count] = last;
            
            isPlaybackHasThumbData = true;
        } else {
            thumbs = new ThumbInfo[0];
            isPlaybackHasThumbData = false;
        }
        updateVideoCropEnable(false);
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                // The previously selected thumb is found by time among the new images, so the
                // selection survives the refresh. With nothing selected, the last (live) item is
                // chosen; for an empty array that is position -1.
                Object obj = playbackFlow.getSelectedItem();
                playbackFlowAdapter.updateImges(thumbs);
                if (obj != null) {
                    int newPojition = playbackFlowAdapter.getPositionByTime(((ThumbInfo) obj).time);
                    playbackFlow.setSelection(newPojition, false);
                } else {
                    playbackFlow.setSelection(thumbs.length - 1, false);
                }
            }
        });
    }

    public void updateThumbImgSize() {
        // Thumb width is the long side divided by 7 in landscape, or the short side divided by 5
        // in portrait, and the height follows the 96:160 ratio. Width and height are swapped when
        // needed, so the orientation decides which side is used. Example: landscape 1080x1920
        // gives 1920 / 7 = 274 wide and 274*96/160 = 164 high. Nothing is applied before the
        // adapter exists.
        DisplayMetrics metric = DisplayUtils.getDisplaySize(activity);
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        int part = 5;
        int rotation = activity.getResources().getConfiguration().orientation;
        if (rotation == Configuration.ORIENTATION_LANDSCAPE) {
            if (width < height) {
                int temp = width;
                width = height;
                height = temp;
            }
            part = 7;
        } else {
            if (width > height) {
                int temp = width;
                width = height;
                height = temp;
            }
            part = 5;
        }
        int desWidth = width / part;
        int desHeight = desWidth * DFT_THUMB_HEIGHT / DFT_THUMB_WIDTH;
        if (playbackFlowAdapter != null) {
            VLog.v(TAG,"updateThumbImgSize,width:" + desWidth + ",desHeight:" + desHeight);
            playbackFlowAdapter.updateImgSize(desWidth, desHeight);
        }
    }
    
    private void updateVideoCropEnable(boolean flag){
    }

    /**
     * Slide-style pause and play drawables for this controller's play button.
     */
    @Override
    protected int getPlayBtnPauseId() {
        return R.drawable.player_sel_slide_pause;
    }

    @Override
    protected int getPlayBtnPlayId() {
        return R.drawable.player_sel_slide_play;
    }
}
