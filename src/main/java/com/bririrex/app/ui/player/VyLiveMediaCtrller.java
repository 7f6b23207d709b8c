/*
 * Drives the on-screen controls of a camera player that moves between the camera's live stream and
 * its recorded playback. It extends LiveMediaCtrller with a CoverFlow strip of playback thumbnails
 * kept in step with the TimeSeekbar and an optional TimeCropSeekBar. It also adds menu buttons
 * whose device parameters are read and written through devMgr in AsyncTasks and then drawn as
 * icons, plus snapshot, recording, download and H.265 warning actions. Thumbnail lists arrive
 * through updateThumb, playback file lists through setTimeData and app notices through msgArrival,
 * with view changes posted to messageHandler. Many methods share the flags isThumbShow and
 * isPlaybackHasThumbData and the cached deviceParams, so initControllerViewExt must bind views and
 * register listeners before other calls; destroy undoes those registrations.
 */
package com.bririrex.app.ui.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VFolder;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.bz.livemgr.LiveConstant;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.livemgr.service.ILiveStateListener;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.vod.model.VodDevice;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.VPlayerFile;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.UiMsgId;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.AbsPlayerActivity;
import com.bririrex.app.ui.activity.DeviceSettingActivity;
import com.bririrex.app.ui.activity.LivePlayerActivity;
import com.bririrex.app.ui.activity.PlaybackVideoListActivity;
import com.bririrex.app.ui.activity.VideoCropActivity;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.WindowUtils;
import com.bririrex.app.ui.widget.MSimpleListAdapter;
import com.bririrex.app.ui.widget.PopupView;
import com.bririrex.app.ui.widget.TimeSeekbar;
import com.bririrex.app.ui.widget.coverflow.CoverFlow;
import com.bririrex.app.ui.widget.coverflow.CoverFlowImageAdapter;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.ShareCameraDialog;
import com.bririrex.app.ui.widget.seekbar.TimeCropSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Adds thumbnail browsing and device-parameter menus to the parent controller. updateThumb is the
 * PlaybackMgr.UpdateThumbListener callback and msgArrival the IMsgObserver callback; both are
 * registered in initControllerViewExt, and the thumbnail listener is moved to the new PlaybackMgr
 * by onOprDevSwitch.
 */
public class VyLiveMediaCtrller extends LiveMediaCtrller implements PlaybackMgr.UpdateThumbListener, IMsgObserver {
    private static final String  TAG                       = "VyLiveMediaCtrller";
    private ImageView            videoCropBtn;
    protected ImageView          playerCropBtn, downFileBtn;
    /**
     * Thumbnail last selected in the CoverFlow while the list is open. thumbPlayAction seeks to
     * it; hidePre, showThumbPlayback and thumbPlayAction reset it to null.
     */
    private PlaybackMgr.ThumbInfo curThumbInfo             = null;
    /**
     * Playback file list last passed to setTimeData. Null and empty are treated differently in
     * onClick: only a non-null empty list produces the no-files toast.
     */
    private List<PlaybackFileInfo> dataHolders;
    /**
     * Pixel sizes read once in initControllerViewExt; updateOsdRootLayout subtracts them from the
     * screen height when there is no virtual bar.
     */
    private int                  titleBarHeight, statusBarHeight, gpsLayoutHight;
    private ImageView            videoOnPicMenu, displayModeMenu, videoLiveSizeMenu, stopShareDev, shareCameraMenu, shareLine;
    private TextView             playback2KVideoQualitTv;
    private ImageView            ivH265Warn;
    private PopupWindow h265WarnPopupWindow;
    /**
     * isThumbShow is true while the thumbnail strip replaces the OSD content and is changed only
     * by refreshThumbShow. isPlaybackHasThumbData is true once a non-empty file or thumbnail list
     * has arrived, and it gates opening the list and the crop screen.
     */
    private boolean isThumbShow            = false, isPlaybackHasThumbData = false;
    private LinearLayout         playback2KVideoQualitMenu;
    private View                 osdContentLayout, ctrlBarLay, ctrlMenuRight;
    private CoverFlow            playbackFlow;
    private CoverFlowImageAdapter playbackFlowAdapter;
    private ImageView            playbackFlowClose;
    private View                 playbackFlowOuter, verLine;
    private FrameVerticalShowView frameVerShowView;
    /**
     * Sum of file durations and start of the first file. handlePlaybackData fills them only for
     * devices where VerConstant.isNeDev is true, and showSeekTime uses allTime to print a position
     * over a total.
     */
    private long                 allTime;
    private long                 startTime                 = 0;
    /**
     * Set when the user closes the H.265 warning popup from its icon. While it is true,
     * showH265WarnPopup shows nothing, until the icon is tapped again.
     */
    private boolean isCloseWarn = false;

    public final static int      THUMB_BAR_OFFSET          = 20;
    /**
     * Thumbnail aspect used by updateThumbImgSize: height = width * 96 / 160, so a thumbnail 240
     * px wide is 144 px high.
     */
    public final static int      DFT_THUMB_WIDTH           = 160;
    public final static int      DFT_THUMB_HEIGHT          = 96;

    /**
     * Only forwards to the parent; the views this class uses are bound later in
     * initControllerViewExt.
     */
    public VyLiveMediaCtrller(AbsActionbarActivity activity, AbsMediaPlayerLib player, View curOprdView) {
        super(activity, player, curOprdView);
    }

    /**
     * 录像操作
     */
    private void doRecordOperate() {
        // Starts or stops recording on the operated device, which is the outer mdev when
        // getCurOprDev().isPostCamDev() is true and getCurOprDev() otherwise. The icon is flipped
        // before the request so the tap shows at once. The background call sends 0 when recordInfo
        // says recording is on and 1 when it is off. Afterwards the icon is redrawn from
        // recordInfo.isStarted, so if the call leaves that flag unchanged the icon goes back to
        // its old state.
        AsyncTask<Object, Void, Integer> asyncTask = new AsyncTask<Object, Void, Integer>() {
            // Chosen once when the task is built, so a device switch during the request does not
            // change which device the call and the icon use.
            Device opDev = mdev.getCurOprDev().isPostCamDev() ? mdev : mdev.getCurOprDev();

            @Override
            protected void onPreExecute() {
                updateRecordMenuStatus(!opDev.recordInfo.isStarted);
            }

            @Override
            protected Integer doInBackground(Object... params) {
                RspMsg msg = liveMgr.recordOperate(opDev, opDev.recordInfo.isStarted ? 0 : 1);
                return msg.faultNo;
            }

            @Override
            protected void onPostExecute(Integer errNo) {
                updateRecordMenuStatus(opDev.recordInfo.isStarted);
            }
        };
        SystemUtils.asyncTaskExec(asyncTask);
    }

    /**
     * Computes allTime and startTime for the devices that setTimeData routes here. dataHolders is
     * the same list as data, because setTimeData assigns it just before the call. Example: files
     * with durations 60 and 120 give allTime 180, and startTime becomes the first file's
     * startTime. A null or empty list sets both to 0.
     */
    private void handlePlaybackData(List<PlaybackFileInfo> data) {
        if (dataHolders != null && dataHolders.size() != 0) {
            allTime = 0;
            startTime = dataHolders.get(0).startTime;
            for (PlaybackFileInfo fileInfo : data) {
                allTime += fileInfo.duration;
            }
        } else {
            startTime = 0;
            allTime = 0;
        }
    }

    /**
     * Builds the download choice dialog once. Later calls return at the null check and reuse the
     * same BottomDialog, so its click handler and views stay for the controller's lifetime.
     */
    private void initButtomMenu() {
        if (null != bottomDialog) {
            return;
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The image choice delegates to devResMenu. Its tag is replaced with the
                    // device's photo folder when the tag is missing or the cached folder reports
                    // zero files, so an empty folder is looked up again on each tap.
                    case R.id.down_img_layout:
                        if (null == devResMenu.getTag() || ((VFolder)devResMenu.getTag()).fileNum == 0) {
                            VFolder folderVod = AppLib.getInstance().localResMgr.photosModeHandler
                                    .getFolderByDevice(mdev.getCurOprDev());
                            devResMenu.setTag(folderVod);
                        }
                        devResMenu.performClick();
                        bottomDialog.dismiss();
                        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(
                                        StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_DOWNLOAD_PHONE));
                        break;
                    // The video choice reuses the crop button's click path, so it is subject to
                    // the same isPlaybackHasThumbData check in onClick.
                    case R.id.down_video_layout:
                        videoCropBtn.performClick();
                        bottomDialog.dismiss();
                        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(
                                        StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_DOWNLOAD_VIDEO));
                        break;
                    // Both the cancel row and the dialog background only close the dialog and log
                    // no statistic.
                    case R.id.cancel_dlg_layout:
                    case R.id.buttom_layout:
                        bottomDialog.dismiss();
                        break;
                }
            }
        };
        View menuview = View.inflate(activity, R.layout.player_buttom_dlg_menu_layout, null);
        menuview.findViewById(R.id.down_img_layout).setOnClickListener(click);
        menuview.findViewById(R.id.down_video_layout).setOnClickListener(click);
        menuview.findViewById(R.id.cancel_dlg_layout).setOnClickListener(click);
        menuview.findViewById(R.id.buttom_layout).setOnClickListener(click);
        bottomDialog = new BottomDialog(activity, menuview, true);
        bottomDialog.setOutsideTouchDismiss(true);
    }

    /**
     * Hides menus that the current mode or device cannot use. The display-mode menu is hidden for
     * the Custom_NE app mode, for devices whose VerConstant.supportSportType is 1, and in full
     * screen. setDisplayModeMenu then writes display mode 0 back in full screen when needed.
     */
    private void initDisplay(){
        if (GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_NE) {
            videoOnPicMenu.setVisibility(View.GONE);
            videoLiveSizeMenu.setVisibility(View.GONE);
            displayModeMenu.setVisibility(View.GONE);
        }
        // 运动相机，隐藏画面比例设置
        if (VerConstant.supportSportType(mdev.model) == 1) {
            displayModeMenu.setVisibility(View.GONE);
        }
        // 全屏没有画面比例设置
        if (PhoneMgr.IS_FULL_SCREEN) {
            displayModeMenu.setVisibility(View.GONE);
        }
        setDisplayModeMenu();
    }

    /**
     * Reads ten parameters from the operated device in the background and redraws the mic,
     * picture-with-video, display-mode and quality icons. deviceParams is parsed on the background
     * thread, and only when faultNo is 0. On any error the UI step returns and the icons keep
     * their previous images.
     */
    private void initRemoteData() {
        AsyncTask<Object, Void, Integer> asyncTask = new AsyncTask<Object, Void, Integer>() {
            Device opDev = mdev.getCurOprDev().isPostCamDev() ? mdev : mdev.getCurOprDev();
            @Override
            protected Integer doInBackground(Object... params) {
                String[] paramNames = new String[] {"wdr_enable", "image_quality", "mic_switch", "event_before_time",
                                "event_after_time", "display_mode", "video_download_mode", "tar_download_mode", "video_codec", "record_resolution"} ;
                RspMsg msg = devMgr.generalQueryParams(opDev, paramNames);
                if(msg.faultNo == 0)
                    unpackRspMsgParams(msg);
                return msg.faultNo;
            }

            @Override
            protected void onPostExecute(Integer errNo) {
                if(errNo != 0)
                    return;
                micMenu.setImageResource(deviceParams.isOpenMIC ? R.drawable.player_sel_mic_on
                        : R.drawable.player_sel_mic_off);
                // Picture-with-video counts as on unless event_before_time and event_after_time
                // are both 0.
                boolean isSetOnPicturSwitch = !(deviceParams.eventBefore == deviceParams.eventAfter && deviceParams.eventBefore == 0);
                videoOnPicMenu.setImageResource(isSetOnPicturSwitch ? R.drawable.player_videoandpic_btn_pre
                        : R.drawable.player_videoandpic_btn_nor);
				if(deviceParams.displayMode == 0){
                    displayModeMenu.setImageResource(R.drawable.player_sel_displaymode_16_9);
                }else {
                    displayModeMenu.setImageResource(R.drawable.player_sel_displaymode_24_10);
                }
                // When isPostCamDev() is true, the 16:9 icon is used whatever display_mode says.
                if (mdev.getCurOprDev().isPostCamDev()) {
                    displayModeMenu.setImageResource(R.drawable.player_sel_displaymode_16_9);
                }
                
                // The first pass picks a default quality icon. Devices that support quality
                // queries get the match from setQualityViewSelect, or fhd when nothing matches.
                // 2K+ devices follow the 2K+, 2K, fhd ladder, and all others get fhd. This value
                // reaches the screen only when the second pass meets a device with neither 2K nor
                // 1296P and a graphicQC other than 1 or 2.
                int resId;
                if (mdev.getCurOprDev().params.support_query_quality) {
                    resId = setQualityViewSelect(mdev.getCurOprDev(), deviceParams.graphicQC);
                    if (resId == 0)
                        resId = R.drawable.player_sel_videoquality_fhd;
                } else if(mdev.getCurOprDev().isSuport2KPlus()){
                	resId = R.drawable.player_sel_videoquality_2k_plus;
                	if (deviceParams.graphicQC == 1){
                		resId = R.drawable.player_sel_videoquality_2k;
                	} else if (deviceParams.graphicQC == 2){
                		resId = R.drawable.player_sel_videoquality_fhd;
                	}
                } else {
                	resId = R.drawable.player_sel_videoquality_fhd;
                }
                // The second pass picks the icon actually shown (rspId). Example: a 2K device
                // shows fhd for graphicQC 1, hd for 2 and 2k for 0. A device with neither 2K nor
                // 1296P shows sd for graphicQC 2.
                int rspId;
                if (opDev.isSuport2K() || opDev.isSuport1296P()) {
                	if (!opDev.isSuport2K()) {
                		resId = R.drawable.player_sel_videoquality_1296p;
                	} else {
                		resId = R.drawable.player_sel_videoquality_2k;
                	}
                	if (deviceParams.graphicQC == 1){
                		rspId = R.drawable.player_sel_videoquality_fhd;
                	} else if (deviceParams.graphicQC == 2){
                		rspId = R.drawable.player_sel_videoquality_hd;
                	} else {
                		rspId = resId;
                	}
				}else{
					if (deviceParams.graphicQC == 1){
						rspId = R.drawable.player_sel_videoquality_hd;
					} else if (deviceParams.graphicQC == 2){
						rspId = R.drawable.player_sel_videoquality_sd;
					} else {
						rspId = resId;
					}
				}
                // isPostCamDev() overrides both passes and forces the hd icon.
                if (mdev.getCurOprDev().isPostCamDev()) {
					rspId = R.drawable.player_sel_videoquality_hd;
				}
				videoLiveSizeMenu.setImageResource(rspId);
            }
        };
        SystemUtils.asyncTaskExec(asyncTask);
    }

    /**
     * Both branches hide the share menu and its divider, so cloud-connect support does not change
     * the result.
     */
    private void initShareBtn() {
        if(mdev.isSupportCloudConnect()){
            shareCameraMenu.setVisibility(View.GONE);
            shareLine.setVisibility(View.GONE);
        }else{
            shareCameraMenu.setVisibility(View.GONE);
            shareLine.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the playback list to the crop bar only in crop-bar mode. A null list leaves the bar's
     * previous data in place.
     */
    private void initTimeCropBar(List<PlaybackFileInfo> data) {
        if (isShowTimeCropBar && timeCropSeekBar != null && data != null) {
            timeCropSeekBar.setDataSource(data);
        }
    }

    private void initTimeCropBarlistener() {
        // Range drags by the user select the thumbnail at the start of the range, and minValue -1
        // is skipped. minValue goes to getIndexByTime unchanged, while onTotalSeek below
        // multiplies its time by 1000 first.
        timeCropSeekBar.setOnRangeSeekListener(new TimeCropSeekBar.OnRangeSeekListener() {

            @Override
            public void onSeekTimeChanged(TimeCropSeekBar recipientView, long minValue, long maxValue, boolean fromUser) {
                if (fromUser && minValue != -1) {
                    playbackFlow.setSelection(playbackMgr.getIndexByTime(minValue));
                }
            }

            @Override
            public void onSeekProgessChanged(TimeCropSeekBar recipientView, int minValue, int maxValue, boolean fromUser) {
            }

            @Override
            public void onStartTrackingSeek(TimeCropSeekBar recipientView, long minValue, long maxValue) {
            }

            @Override
            public void onStopTrackingSeek(TimeCropSeekBar recipientView, long minValue, long maxValue) {
            }
        });
        timeCropSeekBar.setOnSeekListener(new TimeCropSeekBar.OnSeekListener() {

            @Override
            public void onTotalSeek(TimeCropSeekBar recipientView, int currentProgress, boolean fromUser) {
                // Only user seeks move the thumbnail strip. The crop bar turns the progress into a
                // time, which is scaled by 1000 for getIndexByTime, the same way
                // updateProgressShowInfo scales it.
                if (fromUser) {
                    long time = recipientView.getCurrentTime(currentProgress);
                    playbackFlow.setSelection(playbackMgr.getIndexByTime(time * 1000L));
                }
            }

            @Override
            public void onStartTrackingSeek(TimeCropSeekBar recipientView) {
            }

            @Override
            public void onStopTrackingSeek(TimeCropSeekBar recipientView) {
            }
        });

    }

    /**
     * The label follows deviceParams.isSmallStreamPlaying. The 2K quality popup in onClick sets
     * the same flag and text.
     */
    private void refersh2KQualitTv() {
        if (deviceParams.isSmallStreamPlaying)
            playback2KVideoQualitTv.setText(R.string.palyer_2k_palyback_qualit_of_nd);
        else
            playback2KVideoQualitTv.setText(R.string.palyer_2k_palyback_qualit_of_hd);
    }

    /**
     * Full screen has no display-mode menu, because initDisplay hides it. A non-zero display_mode
     * is therefore written back as 0 through asynMenuAction type 3. Outside full screen nothing
     * happens.
     */
    private void setDisplayModeMenu() {
        if (PhoneMgr.IS_FULL_SCREEN) {
            if (deviceParams.displayMode == 0)
                return;
            else
                asynMenuAction(3, 0, null);
        }
    }

    /**
     * Maps graphicQC to a quality icon by comparing its decimal text with the second entry of each
     * resolution array in device.params, from 2160 down to 480; the first match wins. Example:
     * graphicQC 2, with P_1080[1] equal to "2" and no higher match, gives the fhd icon. Returns 0
     * when nothing matches, and callers then fall back to fhd.
     */
    private int setQualityViewSelect(Device device, int graphicQC) {
        int resId = 0;
        if ((graphicQC + "").equals(device.params.P_2160[1])) {
            resId = R.drawable.player_videoquality_4k_right_nor;
        } else if ((graphicQC + "").equals(device.params.P_1600[1])) {
            resId = R.drawable.player_sel_videoquality_2k_plus;
        } else if ((graphicQC + "").equals(device.params.P_1440[1])) {
            resId = R.drawable.player_sel_videoquality_2k;
        } else if ((graphicQC + "").equals(device.params.P_1296[1])) {
            resId = R.drawable.player_sel_videoquality_1296p;
        } else if ((graphicQC + "").equals(device.params.P_1080[1])) {
            resId = R.drawable.player_sel_videoquality_fhd;
        } else if ((graphicQC + "").equals(device.params.P_720[1])) {
            resId = R.drawable.player_sel_videoquality_hd;
        } else if ((graphicQC + "").equals(device.params.P_480[1])) {
            resId = R.drawable.player_sel_videoquality_sd;
        }
        return resId;
    }

    /**
     * Shows a popup list of display modes with the current one checked. Picking the checked row
     * does nothing. Any other row is checked at once and saved through asynMenuAction type 3,
     * whose result later redraws the menu icon.
     */
    private void showDisplayMode() {
        MSimpleListAdapter adapter = new MSimpleListAdapter(activity, R.array.display_modes, R.layout.player_sub_menu_line,
                deviceParams.displayMode);
        ListView menuview = (ListView) View.inflate(activity, R.layout.comm_listview_layout, null);
        menuview.setAdapter(adapter);
        menuview.setBackgroundResource(R.drawable.comm_dark_black_bg);
        popWindow = new PopupView().showActionWindow(activity, displayModeMenu, menuview, 1);
        menuview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == deviceParams.displayMode) {
                    return;
                } else {
                    adapter.setCheckedItem(position);
                    asynMenuAction(3, position, null);
                }
            }
        });
    }

    /**
     * Closes the OSD and lets the frame surface show its own display-mode chooser, seeded with the
     * cached mode, but only when the frame layout and its vertical view exist.
     */
    private void showDisplayModeFullScreen() {
        setOsdVisible(false);
        if (playerFrameLayout != null && playerFrameLayout.frameVerShow != null) {
            FrameSurfaceView frameSurfaceView = playerFrameLayout.frameSurface;
            frameSurfaceView.showDisplayMode(deviceParams.displayMode);
        }
    }

    /**
     * Chooses the option list by the operated device's capability: the 2K list, else the 1296P
     * list, else the HD list. The row index becomes the graphicQC value, which asynMenuAction type
     * 5 saves as high, middle or low for rows 0, 1 and 2. The local mdev hides the field of the
     * same name for the rest of the method.
     */
    private void showGraphicView() {
        String[] stringGraphics = activity.getResources().getStringArray(R.array.graphic_level_hd);
        Device mdev;
        if (this.mdev.getCurOprDev().isPostCamDev()) {
            mdev = this.mdev;
        } else {
            mdev = this.mdev.getCurOprDev();
        }
        if (mdev.isSuport2K()) {
            stringGraphics = activity.getResources().getStringArray(R.array.graphic_level_2k);
        } else if(mdev.isSuport1296P()){
        	stringGraphics = activity.getResources().getStringArray(R.array.graphic_level_1296p);
        }
        MSimpleListAdapter adapter = new MSimpleListAdapter(activity, stringGraphics, R.layout.player_sub_menu_line,
                deviceParams.graphicQC);
        ListView menuview = (ListView) View.inflate(activity, R.layout.comm_listview_layout, null);
        menuview.setAdapter(adapter);
        menuview.setBackgroundResource(R.drawable.comm_dark_black_bg);
        popWindow = new PopupView().showActionWindow(activity, videoLiveSizeMenu, menuview, 1);
        menuview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == deviceParams.graphicQC) {
                    return;
                } else {
                    adapter.setCheckedItem(position);
                    asynMenuAction(5, position, null);
                }
            }
        });
    }

    /**
     * Works like showDisplayModeFullScreen but opens the quality chooser, seeded with the cached
     * graphicQC.
     */
    private void showGraphicViewFullScreen() {
        setOsdVisible(false);
        if (playerFrameLayout != null && playerFrameLayout.frameVerShow != null) {
            FrameSurfaceView frameSurfaceView = playerFrameLayout.frameSurface;
            frameSurfaceView.showGraphicView(deviceParams.graphicQC);
        }
    }

    /**
     * Resumes playback at the thumbnail chosen in the strip. For a recorded thumbnail, the seek
     * bar progress comes from playbackDate. A result of 0 or less falls back to the current
     * progress, and a result at max is lowered by one, because max is the live position in this
     * class. Example: max 1000 and a date mapping to 1000 resume at 999. The live placeholder
     * keeps max. Without a selection, playback resumes at the current progress. curThumbInfo is
     * cleared in both cases.
     */
    private void thumbPlayAction() {
        if (curThumbInfo != null && playbackFlow.getCount() > 0) {
            Math.abs((curThumbInfo.time / 1000L) - playbackDate);
            int syncProgress = timeSeekBar.getMax();
           if (!curThumbInfo.isLive) {
                syncProgress = ((TimeSeekbar) timeSeekBar).getProgressByDate(playbackDate);
                if (syncProgress <= 0) {
                    syncProgress = timeSeekBar.getProgress();
                }
                if (syncProgress >= timeSeekBar.getMax()) {
                    syncProgress--;
                }
            }
           resumeAfterSeek(syncProgress, playbackDate, true);
           showThumbPlayback(false, false, false);
        } else {
           resumeAfterSeek(timeSeekBar.getProgress(), playbackDate, true);
        }
        curThumbInfo = null;
    }

    /**
     * Runs on initRemoteData's background thread and expects msg to be a JsonRspMsg. Text values
     * are mapped to the ints this class compares against: image_quality high, middle and low
     * become 0, 1 and 2, and video_codec na, h265 and h264 become 0, 1 and 2. Numeric fields
     * missing from the reply read as 0 through optInt.
     */
    private void unpackRspMsgParams(RspMsg msg) {
        JSONObject jobj = JsonUtils.unpackGeneralRes2Comm(((JsonRspMsg)msg).jsonRstData);
        deviceParams.eventBefore = jobj.optInt("event_before_time");
        deviceParams.eventAfter = jobj.optInt("event_after_time");
        String key = "image_quality";
        deviceParams.graphicQC = JsonUtils.turnString2Int(jobj, key, new String[]{"high","middle","low"}, new int[]{0,1,2});
        deviceParams.wdrSwitch = JsonUtils.turn2Boolean(jobj, "wdr_enable","on");
        deviceParams.isOpenMIC = JsonUtils.turn2Boolean(jobj, "mic_switch","on");
        deviceParams.displayMode = jobj.optInt("display_mode");
        key = "video_download_mode";
        deviceParams.video_download_mode = JsonUtils.turnString2Int(jobj, key, new String[]{"na","single","cut"}, new int[]{0,1,2});
        key = "tar_download_mode";
        deviceParams.tar_download_mode = JsonUtils.turnString2Int(jobj, key, new String[]{"na","single","tgz","privateformat"}, new int[]{0,1,2,3});
        key = "video_codec";
        deviceParams.video_codec = JsonUtils.turnString2Int(jobj, key, new String[]{"na","h265","h264"}, new int[]{0,1,2});
        String temp = jobj.optString("record_resolution");
        deviceParams.setQueryQuality(temp);
    }

    /**
     * Called only from doInBackground. Returns 0 without querying when the device is not
     * connected, so callers then judge binding from cached state. The query is retried once, and
     * two failures give -1. On success, a changed default_user is stored in bindedPhoneFlag and
     * DEVICE_BINDED_PHONE_CHANGE is sent. Callers in this class ignore the returned code and check
     * isBinded and isOtherBinded instead.
     */
    private Integer updateDefaultUser(){
        Integer errCode = 0;
        if(!mdev.isConnected){
            return errCode;
        }

        String[] paramNames = new String[] {"default_user"} ;
        JsonRspMsg msg = devMgr.generalQueryParams(mdev, paramNames);
        if(msg.faultNo != 0){
            msg = devMgr.generalQueryParams(mdev, paramNames);
        }

        if(msg.faultNo != 0){
            errCode = -1;
        }else {
            JSONObject jObj = JsonUtils.unpackGeneralRes2Comm(msg.jsonRstData);
            String defaultUserStr = jObj.optString("default_user"," ");
            if(!defaultUserStr.equals(mdev.bindedPhoneFlag)){
                mdev.bindedPhoneFlag = defaultUserStr;
                devMgr.notifyMessage(GlobalMsgID.DEVICE_BINDED_PHONE_CHANGE, mdev);
            }
        }

        return errCode;
    }

    /**
     * date is in seconds. getIndexByTime returns Integer.MAX_VALUE for a time past the recorded
     * files. In that case the live label is shown, the last strip item (the live placeholder added
     * in updateThumb) is selected and the seek bar goes to max. Otherwise the strip and the bar
     * move to the found index and the given progress.
     */
    private void updateProgressShowInfo(long date, int progress) {
        seekTimeText.setText(TimeUtils.formatFull(date*1000L, false));
        int pos = playbackMgr.getIndexByTime(date * 1000L);
        if (pos == Integer.MAX_VALUE) {
            seekTimeText.setText(activity.getResources().getString(R.string.play_mode_live));
            playbackFlow.setSelection(playbackFlow.getCount() - 1);
            timeSeekBar.setProgress(timeSeekBar.getMax());
        } else {
            playbackFlow.setSelection(pos);
            timeSeekBar.setProgress(progress);
        }
    }

    private void updateVideoCropEnable(final boolean isStatic){
        if(isStatic){
            return;
        }
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * A null device is ignored. The settings screen receives the device's uuid and bssid as
     * extras.
     */
    @Override
    protected void openSettingMenu(final Device dev) {
        if(dev == null)
            return;
        Intent intent = new Intent(activity, DeviceSettingActivity.class);
        intent.putExtra("extra_uuid", dev.devUuid);
        intent.putExtra("extra_bssid", dev.bssid);
        activity.startActivity(intent);
    }

    /**
     * exitOsd calls this when isHideBlocked() is true; it closes any menu popup the frame surface
     * shows.
     */
    protected void dismissFrameMenuPop(){
        if (playerFrameLayout != null && playerFrameLayout.frameSurface != null) {
            FrameSurfaceView frameSurfaceView = playerFrameLayout.frameSurface;
            frameSurfaceView.dismissMenuPop();
        }
    }

    /**
     * Writes one device setting in the background and redraws the matching icon. Type 3 saves
     * display_mode = arg, type 5 saves image_quality from arg (0 high, 1 middle, 2 low), and types
     * 14 and 9 save the given params. Any other type does nothing and counts as success. Only type
     * 3 and 5 read arg, and only 14 and 9 read params.
     */
    public void asynMenuAction(final int type, final int arg, final GeneralParam params){

        // 5: 画质切换
        if(5 == type){
            // Quality switches are rate limited. When VerConstant says a switch is not allowed
            // yet, a toast is posted and no task runs. Devices flagged by
            // isUnSupportSwitchImageQuality record now as their last switch time.
            if(!VerConstant.isAllowSwitchImageQualityNow(mdev)){
                messageHandler.post(new Runnable() {
                    public void run() {
                        VToast.makeLong(R.string.not_switch_frequency);
                    }
                });
                return;
            }
            if(VerConstant.isUnSupportSwitchImageQuality(mdev)){
                VerConstant.setLastSwitchImageQuality(System.currentTimeMillis());
            }
        }

        AsyncTask<Object, Void, Integer> asTask = new AsyncTask<Object, Void, Integer>(){
            @Override
            protected Integer doInBackground(Object... args) {
                Integer errNo = null;
                switch (type) {
                    case 3: { // 画面比例
                        GeneralParam param = new GeneralParam();
                        param.intParam.put("display_mode", arg);
                        errNo = devMgr.generalSaveParams(mdev.getCurOprDev(), param).faultNo;
                        break;
                    }
                    case 5: { // 画质
                        GeneralParam param = new GeneralParam();
                        String qualitStr = JsonUtils.turnInt2String(arg, new int[]{0,1,2}
                                                    , new String[]{"high","middle","low"});
                        param.strParam.put("image_quality", qualitStr);
                        errNo = devMgr.generalSaveParams(mdev.getCurOprDev(), param).faultNo;
                        break;
                    }
                    case 14: // 录像带图
                        errNo = devMgr.generalSaveParams(mdev.getCurOprDev(), params).faultNo;
                        break;
                    case 9: // MIC
                        errNo = devMgr.generalSaveParams(mdev.getCurOprDev(), params).faultNo;
                        break;
                    default:
                        errNo = 0;
                        break;
                }
                // The live manager is told about a new resolution only after a successful quality
                // save.
                if(errNo == 0 && type == 5){
                    AppLib.getInstance().liveMgr.notifyResRatioChanged(arg);
                }
                return errNo;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The popup that started the change is closed whatever the result.
                if(popWindow != null){
                    popWindow.dismiss();
                    popWindow = null;
                }

                int rspDesId = -1;
                // Picks the params object with the same rule used for the deviceParams field
                // elsewhere. This local hides that field inside onPostExecute.
                DeviceParamInfo deviceParams = null;
                if(mdev.getCurOprDev().isPostCamDev()){
                    deviceParams = mdev.params;
                }else {
                    deviceParams = mdev.getCurOprDev().params;
                }
                if(result == 0){
                    switch (type) {
                        case 3:
                            deviceParams.displayMode = arg;
                            if(deviceParams.displayMode == 0){
                                displayModeMenu.setImageResource(R.drawable.player_sel_displaymode_16_9);
                            }else {
                                displayModeMenu.setImageResource(R.drawable.player_sel_displaymode_24_10);
                            }
                            if (mdev.getCurOprDev().isPostCamDev()) {
                                displayModeMenu.setImageResource(R.drawable.player_sel_displaymode_16_9);
                            }
                            break;
                        // The cached value is updated before the icon is derived from it. Example:
                        // a 2K device that is not 2K+ shows fhd for 1, hd for 2 and 2k for 0. A
                        // 2K+ device shows 2k, fhd and 2k_plus. A device with neither shows hd, sd
                        // and fhd. isPostCamDev() again forces hd.
                        case 5:
							deviceParams.graphicQC = arg;
                            int resId;
                            if (mdev.getCurOprDev().params.support_query_quality) {
                                resId = setQualityViewSelect(mdev.getCurOprDev(), deviceParams.graphicQC);
                                if (resId == 0)
                                    resId = R.drawable.player_sel_videoquality_fhd;
                            } else if (mdev.getCurOprDev().isSuport2KPlus() ||
                                       (mdev.getCurOprDev().isPostCamDev() && mdev.isSuport2KPlus())) {
                            	if (deviceParams.graphicQC == 1){
                                    resId = R.drawable.player_sel_videoquality_2k;
                                } else if (deviceParams.graphicQC == 2){
                                    resId = R.drawable.player_sel_videoquality_fhd;
                                } else {
                                    resId = R.drawable.player_sel_videoquality_2k_plus;
                				}
                			} else  if(mdev.getCurOprDev().isSuport2K() ||
                                      mdev.getCurOprDev().isSuport1296P() ||
                                      (mdev.getCurOprDev().isPostCamDev() && mdev.isSuport2K())) {
                			    if(mdev.getCurOprDev().isSuport2K()){
                                    resId = R.drawable.player_sel_videoquality_2k;
                                }else {
                                    resId = R.drawable.player_sel_videoquality_1296p;
                                }
                				if (deviceParams.graphicQC == 1){
									resId = R.drawable.player_sel_videoquality_fhd;
								} else if (deviceParams.graphicQC == 2){
									resId = R.drawable.player_sel_videoquality_hd;
								} 
							} else {
							    if (deviceParams.graphicQC == 1){
									resId = R.drawable.player_sel_videoquality_hd;
								} else if (deviceParams.graphicQC == 2){
									resId = R.drawable.player_sel_videoquality_sd;
								} else {
									resId = R.drawable.player_sel_videoquality_fhd;
								}
							}
                            if (mdev.getCurOprDev().isPostCamDev()) {
								resId = R.drawable.player_sel_videoquality_hd;
							}
							videoLiveSizeMenu.setImageResource(resId);
                            break;
                        case 14:
                        	// Toggles both cached event times between 0 and 5, based on the cached
                        	// eventBefore, and toasts whether picture-with-video was set or unset.
                        	if (deviceParams.eventBefore == 0){
                        		deviceParams.eventAfter = 5;
                        		deviceParams.eventBefore = 5;
                        	} else {
                        		deviceParams.eventAfter = 0;
                        		deviceParams.eventBefore = 0;
                        	}
                        	videoOnPicMenu.setImageResource(deviceParams.eventBefore == 0 ? R.drawable.player_videoandpic_btn_nor: R.drawable.player_videoandpic_btn_pre);
                            rspDesId = deviceParams.eventBefore != 0 ? R.string.comm_msg_set_videoandimg_success : R.string.comm_msg_set_videoandimg_unset_success;
                            break;
                        case 9:
                            // The mic flag is flipped rather than read back, mirroring the on or
                            // off string that onClick built from the same flag.
                            deviceParams.isOpenMIC = !deviceParams.isOpenMIC;
                            micMenu.setImageResource(deviceParams.isOpenMIC ? R.drawable.player_sel_mic_on
                                    : R.drawable.player_sel_mic_off);
                            break;
                        default:
                            break;
                    }
                }else {
                    // On failure, the cached values and icons stay untouched and a generic failure
                    // toast is shown.
                    rspDesId = R.string.comm_msg_set_failed;
                }
                if(rspDesId != -1){
                    VToast.makeShort(rspDesId);
                }
            }
        };
        SystemUtils.asyncTaskExec(asTask);
    }

    /**
     * Does nothing unless the popup exists and is showing. Afterwards the field is null, so
     * showH265WarnPopup builds a fresh popup.
     */
    public void closeH265WarnPopup(){
        if(h265WarnPopupWindow != null && h265WarnPopupWindow.isShowing()){
            h265WarnPopupWindow.dismiss();
            h265WarnPopupWindow = null;
        }
    }

    /**
     * The share dialog targets the currently connected device. Its friends cover row is visible
     * only when that device exists and is not data-directional.
     */
    @Override
    public void createShareCameraDlg() {
        Device curDev = devMgr.getCurConnectDev();
        ShareCameraDialog shareCameraDialog = new ShareCameraDialog(activity, curDev);
        if (null != curDev && !curDev.isDataDirectional()){
            shareCameraDialog.setCoverShareFrdsVisibiliby(true);
        }else{
            shareCameraDialog.setCoverShareFrdsVisibiliby(false);
        }
        shareCameraDialog.show();
    }


    //*************************************************
    //			implementation of Super Class
    //*************************************************
    @Override
    public void destroy() {
        // Removes the thumbnail listener and the liveMgr and devMgr observers that
        // initControllerViewExt registered.
        super.destroy();
        playbackMgr.unRegisterUpdateThumbListener(this);
        AppLib.getInstance().liveMgr.unRegister(this);
        AppLib.getInstance().devMgr.unRegister(this);
    }

    /**
     * A back-style exit that closes one layer at a time: an open bottom dialog, the thumbnail
     * list, then a frame menu popup. Only when none of these was open does it hide the OSD and
     * return true. When a callback is given, it receives false on every path except the early
     * return below, which skips it.
     */
    @Override
    public boolean exitOsd(boolean isAnimation, VCallBack callBack) {
        boolean exit = true;
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
        }
        if(isThumbShow){
            // While a bar is being dragged in crop-bar mode, the list stays open and false is
            // returned at once. The && applies to the whole bracket, so a touch on the time bar
            // counts only when isShowTimeCropBar is true.
            if(isShowTimeCropBar && ((timeCropSeekBar != null && timeCropSeekBar.isOnTouch) || ((TimeSeekbar) timeSeekBar).isOnTouch)){
                return false;
            }
            // Closing the list restores lastSeekProgress, so the bar drops the browsing position.
            // sendMsgToShowPop then re-queues the seek popup.
            showThumbPlayback(false, false, false);
            timeSeekBar.setProgress(lastSeekProgress);
            sendMsgToShowPop();
            exit = false;
        }
        if(isHideBlocked()){
            dismissFrameMenuPop();
            exit = false;
        }
        if(bottomDialog != null && bottomDialog.isShowing()){
            bottomDialog.dismiss();
            exit = false;
        }
        if(exit){
            if(isShowing()){
                hide(isAnimation);
            }
        }
        if(callBack != null){
            callBack.callBack(false);
        }
        return exit;
    }

    /**
     * When the OSD hides without animation while the activity is visible and a thumbnail is
     * selected in the open list, that thumbnail is played before the list closes. After that the
     * list is closed in any case and the selection is cleared.
     */
    @Override
    public void hidePre(boolean isAnimation) {
        super.hidePre(isAnimation);
        if (curThumbInfo != null && !isAnimation && activity.isActivityShow() && isThumbShow) {
            thumbPlayAction();
        }
        refreshThumbShow(false, false);
        curThumbInfo = null;
        if(playerFrameLayout != null)
            playerFrameLayout.updateFrameOsdShow(false);
        if(isShowTimeCropBar && timeCropSeekBar != null)
            timeCropSeekBar.dismissCtrlPopupWindow();
    }

    /**
     * The parent handles its messages first, and the cases below add to that. For 4098, playback
     * has reached the end of the file named by the bundle's url, and the switcher returns the next
     * file or null. With no file left, the player turns to live and the time line gets
     * Integer.MAX_VALUE, the live marker used across this class. Otherwise the time line jumps to
     * the new file's start and listeners are told the current mode.
     */
    @Override
    protected void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        ILiveStateListener.PLAYBACK_STATUS curState;
        switch (msg.what) {
            case 4098: // 回放切换下一个文件
                if (msg.obj != null) {
                    Bundle bund = (Bundle) msg.obj;
                    VPlayerFile file = playbackSwitcher.playbackNextFile(bund.getString("url"));
                    if (file == null) {
                        turn2LivePlay();
                        // 播放live流设置时间线
                        setPlaytime(Integer.MAX_VALUE, 0);
                    } else {
                        setPlaytime(file.startTime, 0); 
                        curState = curLiveMode == LIVE_MODE_PLAYBACK ? ILiveStateListener.PLAYBACK_STATUS.playback : ILiveStateListener.PLAYBACK_STATUS.live;
                        // 通知直播状态回调
                        liveMgr.notifyMessage(GlobalMsgID.PLAYBACK_NEXT_OR_LIVEPLAY, curState);
                    }
                }
                break;
            case 15:
                // A null list clears the time line. Otherwise the list is copied, so later changes
                // to the sender's list do not reach dataHolders.
                if (msg.obj == null) {
                    setTimeData(null);
                } else {
                    List<PlaybackFileInfo> resultSet = new ArrayList<PlaybackFileInfo>();
                    resultSet.addAll((List<PlaybackFileInfo>) msg.obj);
                    setTimeData(resultSet);
                }
                break;
            case 16:{
                // obj is a string holding a long. A value that cannot be parsed is only logged.
                if(msg.obj != null) {
                    try {
                        replayMedia(Long.parseLong((String) msg.obj));
                    }catch (Exception e){
                        VLog.e(TAG,e);
                    }
                }
            }
                break;
            case 17:
                if (null != msg.obj) {
                    if( null != mdev){
                        VLog.v(TAG, "CMD_PLAYBACK_STATUS_UPDATE mdev = " + mdev.toString());
                    }else{
                        VLog.v(TAG, "CMD_PLAYBACK_STATUS_UPDATE mdev == null ");
                    }
                    // A null mdev drops the status. Otherwise a status is applied only when it
                    // belongs to the current operated device, or when mdev.isAssociateByHard() is
                    // true; the rest are logged and dropped.
                    if(null != ((ILiveStateListener.PLAYBACK_STATUS) msg.obj).dev ){
                        VLog.v(TAG, "CMD_PLAYBACK_STATUS_UPDATE ((PLAYBACK_STATUS) msg.obj).dev = " + ((ILiveStateListener.PLAYBACK_STATUS) msg.obj).dev);
                    }else{
                        VLog.v(TAG, "CMD_PLAYBACK_STATUS_UPDATE ((PLAYBACK_STATUS) msg.obj).dev == null ");
                    }

                    if (mdev == null || !(mdev.getCurOprDev().equals(((ILiveStateListener.PLAYBACK_STATUS) msg.obj).dev) || null != mdev && mdev.isAssociateByHard())) {
                        VLog.v(TAG, "mdev == null || !mdev.getCurOprDev().equals(((PLAYBACK_STATUS) msg.obj).dev)");
                        break;
                    }
                    updatePlaybackStatus((ILiveStateListener.PLAYBACK_STATUS) msg.obj, true);
                }
        }
    }

    /**
     * The parent call comes first, and the lookups below read their views from mOsdRoot. Besides
     * binding menus, this wires the thumbnail strip to the seek bar and registers the thumbnail
     * listener and two message observers, which destroy removes. initDisplay and initRemoteData
     * run only after the menu views are bound, because both change them.
     */
    @Override
    protected void initControllerViewExt() {
        super.initControllerViewExt();
        videoCropBtn = (ImageView) mOsdRoot.findViewById(R.id.video_crop_btn);
        timeCropSeekBar = (TimeCropSeekBar) mOsdRoot.findViewById(R.id.crop_seekbar_lay);
        if (isShowTimeCropBar && timeCropSeekBar != null) {
            initTimeCropBarlistener();
        }
        videoCropBtn.setOnClickListener(this);

        osdContentLayout = mOsdRoot.findViewById(R.id.content_area_layout);
        ctrlBarLay = mOsdRoot.findViewById(R.id.control_bar_lay);
        ctrlMenuRight = mOsdRoot.findViewById(R.id.ctrl_menu_right);
        cropBarContainer = mOsdRoot.findViewById(R.id.paly_seekbar_lay);
        verLine = mOsdRoot.findViewById(R.id.center_vertical_line);
        playbackFlowOuter = mOsdRoot.findViewById(R.id.playback_flow_out);
        playbackFlowClose = (ImageView) mOsdRoot.findViewById(R.id.thumb_close);
        playbackFlowClose.setOnClickListener(this);
        playbackFlow = (CoverFlow) mOsdRoot.findViewById(R.id.playback_flow);
        // The adapter gets its image size from the current screen before it is attached to the
        // strip.
        playbackFlowAdapter = new CoverFlowImageAdapter(activity);
        playbackFlowAdapter.setImageViewScaleType(ImageView.ScaleType.FIT_CENTER);
        updateThumbImgSize();
        playbackFlow.setAdapter(playbackFlowAdapter);
        playbackMgr.registerUpdateThumbListener(this, true);
        AppLib.getInstance().liveMgr.register(GlobalMsgID.DEVICE_NEW_CAPTURE_COMING, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_OPRATE_DEV_CHANGE, this);
        playbackFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap plays a thumbnail only when it is already the selected item. It then hides
                // the OSD and the crop popup. Taps on any other item are ignored here.
                if (position >= 0 && position == playbackFlow.getSelectedItemPosition()) {
                    thumbPlayAction();
                    hide(true);
                    if (isShowTimeCropBar && timeCropSeekBar != null)
                        timeCropSeekBar.dismissCtrlPopupWindow();
                }
            }
        });
        playbackFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any selection change resets the idle counter, so the OSD stays up while the user
                // browses. With the list open, the item becomes curThumbInfo, and message 2 is
                // sent with the time in seconds. The last item, the live placeholder, sends
                // Integer.MAX_VALUE instead.
                osdIdleCount = 0;
                Object item = playbackFlow.getSelectedItem();
                if (item != null && isThumbShow) {
                    curThumbInfo = (PlaybackMgr.ThumbInfo) item;
                    Message m = messageHandler.obtainMessage();
                    m.what = 2;
                    if (position < (playbackFlow.getCount() - 1)) {
                        m.arg1 = (int) (curThumbInfo.time / 1000L);
                    } else {
                        // 直播流
                        m.arg1 = Integer.MAX_VALUE;
                    }
                    m.arg2 = 0;
                    messageHandler.sendMessage(m);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                osdIdleCount = 0;
            }
        });
        playbackFlow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch to the strip itself. A press closes the crop
                // popup and the seek popup. A release in crop-bar mode shows the crop bar in place
                // of the seek bar container.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    if (timeCropSeekBar != null)
                        timeCropSeekBar.dismissCtrlPopupWindow();
                    dismissPopView();
                }else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if(isShowTimeCropBar && timeCropSeekBar != null){
                        timeCropSeekBar.setVisibility(View.VISIBLE);
                        cropBarContainer.setVisibility(View.INVISIBLE);
                        dismissPopView();
                    }
                }
                return false;
            }
        });
        // Scrolling the strip and tapping around it also reset the idle counter.
        playbackFlow.scrollListener = new CoverFlow.OnScrollListener() {
            @Override
            public void onScrolled() {
                osdIdleCount = 0;
            }
        };
        playbackFlowOuter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                osdIdleCount = 0;
            }
        });

        videoOnPicMenu = (ImageView) mOsdRoot.findViewById(R.id.menu_pic_on_video);
        videoOnPicMenu.setOnClickListener(this);
        displayModeMenu = (ImageView) mOsdRoot.findViewById(R.id.menu_display_mode);
        displayModeMenu.setOnClickListener(this);
        videoLiveSizeMenu = (ImageView) mOsdRoot.findViewById(R.id.menu_videoquality);
        videoLiveSizeMenu.setOnClickListener(this);
        playerCropBtn = (ImageView) mOsdRoot.findViewById(R.id.menu_player_crop_btn);
        playerCropBtn.setOnClickListener(this);
        downFileBtn = (ImageView) mOsdRoot.findViewById(R.id.menu_down_file);
        downFileBtn.setOnClickListener(this);
        videoCropLayout = (RelativeLayout) mOsdRoot.findViewById(R.id.menu_palyback_2k_crop_btn);
        videoCropLayout.setOnClickListener(this);
        playback2KVideoQualitMenu = (LinearLayout) mOsdRoot.findViewById(R.id.menu_palyback_2k_select_qualitvideo);
        playback2KVideoQualitMenu.setOnClickListener(this);
        playback2KVideoQualitTv = (TextView) mOsdRoot.findViewById(R.id.menu_palyback_qualitvideo_tv);
        refersh2KQualitTv();
        stopShareDev = (ImageView) mOsdRoot.findViewById(R.id.stop_share_btn);
        stopShareDev.setOnClickListener(this);
        shareCameraMenu = (ImageView) mOsdRoot.findViewById(R.id.menu_share_camera);
        shareCameraMenu.setOnClickListener(this);
        shareLine = (ImageView) mOsdRoot.findViewById(R.id.share_line);
        ((TimeSeekbar) timeSeekBar).setAllowTouchListener(new TimeSeekbar.AllowTouchListener() {
            // Seeking is refused with a toast while the operated device's SD card is being
            // formatted.
            public boolean isAllowTouch() {
                Device deviceForOpe = mdev.getCurOprDev().isPostCamDev() ? mdev : mdev.getCurOprDev();
                if (deviceForOpe.resStatis.isSDcardFormating) {
                    VToast.makeShort(R.string.storage_con_dev_sdcard_format_disallow);
                    return false;
                }
                return true;
            }
        });
        initDisplay();
        initRemoteData();
        // The status bar height comes from the platform dimen status_bar_height. Together with
        // gpsLayoutHight and titleBarHeight, it sizes the OSD in updateOsdRootLayout.
        Resources res = activity.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen",
                "android");
        statusBarHeight = res.getDimensionPixelSize(resourceId);
        gpsLayoutHight = (int) res
                .getDimension(R.dimen.player_live_vertical_gps_layout_height); //gpsbar height
        titleBarHeight = (int) res.getDimension(R.dimen.player_live_vertical_title_height);
        ivH265Warn = (ImageView) mOsdRoot.findViewById(R.id.iv_h265_warn);
        ivH265Warn.setOnClickListener(this);
    }
    public void initStopShareBtn() {
        if (mdev.vodRelativeDev.isSharing()) {
            stopShareDev.setVisibility(View.GONE);
        } else {
            stopShareDev.setVisibility(View.GONE);
        }
    }

    /**
     * Decided from the current playback file's URL through SportUtils. Returns false when there is
     * no playback switcher yet.
     */
    public boolean isPlaybackH265Video(){
        if (playbackSwitcher != null){
            VLog.v(TAG, "playback url = " + playbackSwitcher.getCurPlaybackFileUrl());
            return SportUtils.isH265VideoFile(playbackSwitcher.getCurPlaybackFileUrl());
        }
        return false;
    }

    /**
     * The OSD may not hide while WindowUtils.isShown is true.
     */
    @Override
    public boolean isSupportHide() {
        if(WindowUtils.isShown){
            return false;
        }
        return super.isSupportHide();
    }

    /**
     * With the thumbnail list open, the hide is only re-queued as CMD_HIDE_OSD after osdHideDelay,
     * and the parent's scheduling is skipped. Otherwise, unless the user is seeking, progress
     * moves forward by one, capped at max: 999 of 1000 becomes 1000, and 1000 stays 1000.
     */
    @Override
    protected void scheduleHide(boolean isAnimation) {
        if (isThumbShow) {
            messageHandler.sendEmptyMessageDelayed(CMD_HIDE_OSD, osdHideDelay);
        } else {
            if (!isSeeking) {
                int oneMorePro = timeSeekBar.getProgress() + 1 > timeSeekBar.getMax() ? timeSeekBar.getMax() : timeSeekBar.getProgress() + 1;
                timeSeekBar.setProgress(oneMorePro);
            }
            super.scheduleHide(isAnimation);
        }
    }

    /**
     * Messages that arrive after finish, or before the handler exists, are reported handled and
     * dropped. A new capture's notice (its address on the camera) is passed to the UI thread as 8194.
     * A params change re-picks deviceParams and refreshes the 2K label on the UI thread.
     */
    @Override
    public boolean msgArrival(int what, Object obj) {
        if (activity.isFinishing() || messageHandler == null) {
            return true;
        }
        Message msg;
        switch (what) {
            case GlobalMsgID.DEVICE_NEW_CAPTURE_COMING: // a picture the camera took
                msg = Message.obtain();
                msg.what = 8194;
                msg.obj = obj;
                messageHandler.sendMessage(msg);
                break;
            case GlobalMsgID.DEVICE_OPRATE_DEV_CHANGE:
                // The params object is re-picked with the same rule as onOprDevSwitch. The 2K
                // label is refreshed on the handler's thread.
                if(mdev.getCurOprDev().isPostCamDev()){
                    deviceParams = mdev.params;
                } else {
                    deviceParams = mdev.getCurOprDev().params;
                }
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refersh2KQualitTv();
                    }
                });
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onVoutReady() {
        // 列表在显示时不设置画面等比例
        if(isThumbShow){
            return;
        }
        super.onVoutReady();
    }

    /**
     * The parent's handler runs first for each click, and the switch then adds this class's
     * buttons. The cases that change camera settings are gated on isPostCamDev(), on the model in
     * playback, or on the main-user check described below.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.player_menu_rec:
                doRecordOperate();
                break;
            case R.id.video_crop_btn:
            case R.id.menu_palyback_2k_crop_btn:
            case R.id.menu_player_crop_btn: {
                // All three crop buttons open the crop screen at the seek bar's current date,
                // after hiding the OSD. SINGLE_TOP reuses a crop screen already on top. Without
                // thumbnail data, the tap shows a toast only when a known empty list was received,
                // and stays silent while the list is still null.
                if (isPlaybackHasThumbData) {
                    hide(true);
                    Intent intent = new Intent(activity, VideoCropActivity.class);
                    intent.putExtra("extra_uuid", mdev.devUuid);
                    intent.putExtra("extra_bssid", mdev.bssid);
                    intent.putExtra("VideoCropActivity_time_thumb_initial", ((TimeSeekbar) timeSeekBar).getCurDate());
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                } else {
                    if (dataHolders != null && dataHolders.isEmpty()) {
                        VToast.makeLong(R.string.camera_no_playback_files_tip);
                    }
                }
                break;
            }
            case R.id.menu_display_mode:
            	// Not offered when isPostCamDev() is true.
            	if(mdev.getCurOprDev().isPostCamDev()){
                    return;
                }
                // 画面比例操作，volvo版本需先确认主用户
                if(GlobalConfig.isVolvoVersion()){
                    // In this build variant, the default user is refreshed in the background
                    // first. The chooser opens only when this phone is the bound main user, with
                    // separate toasts for "no main user" and "another user is main".
                    AsyncTask<Object, Void, Integer> at = new AsyncTask<Object, Void, Integer>() {
                        @Override
                        protected Integer doInBackground(Object... params) {
                            return updateDefaultUser();
                        }

                        // Binding is judged from cached flags, which updateDefaultUser may just
                        // have refreshed. errCode is not consulted.
                        @Override
                        protected void onPostExecute(Integer errCode) {
                            if (!mdev.isBinded() && !mdev.isOtherBinded()) {
                                VToast.makeLong(R.string.device_setting_no_main_user_tip_text);
                                return;
                            }
                            if (!mdev.isBinded() && mdev.isOtherBinded()) {
                                VToast.makeLong(R.string.device_setting_not_main_user_tip_text);
                                return;
                            }
                            showDisplayModeFullScreen();
                        }
                    };
                    SystemUtils.asyncTaskExec(at);
                }else {
                    showDisplayModeFullScreen();
                }
                break;
            case R.id.menu_videoquality:
            	if(mdev.getCurOprDev().isPostCamDev()){
                    return;
                }
                // During playback, quality switching is refused for the two model names matched
                // here.
                if (curLiveMode == LIVE_MODE_PLAYBACK
                        && ("BelteTix miniONE".equals(VerConstant.modeMatchMethod(mdev))
                                || "BelteTix mix3".equals(VerConstant.modeMatchMethod(mdev)))) {
                    VToast.makeShort(activity.getString(R.string.in_playback_unsupport_switch));
                    return;
                }
                // 视频质量操作，volvo版本需先确认主用户
                if(GlobalConfig.isVolvoVersion()){
                    // Applies the same main-user gate as the display-mode case before opening the
                    // quality chooser.
                    AsyncTask<Object, Void, Integer> at = new AsyncTask<Object, Void, Integer>() {
                        @Override
                        protected Integer doInBackground(Object... params) {
                            return updateDefaultUser();
                        }

                        @Override
                        protected void onPostExecute(Integer errCode) {
                            if (!mdev.isBinded() && !mdev.isOtherBinded()) {
                                VToast.makeLong(R.string.device_setting_no_main_user_tip_text);
                                return;
                            }
                            if (!mdev.isBinded() && mdev.isOtherBinded()) {
                                VToast.makeLong(R.string.device_setting_not_main_user_tip_text);
                                return;
                            }

                            showGraphicViewFullScreen();
                        }
                    };
                    SystemUtils.asyncTaskExec(at);
                }else {
                    showGraphicViewFullScreen();
                }
                break;
            case R.id.menu_down_file: {
                // Devices in single-file download mode with devApiType 0 open the playback file
                // list directly, unless this is a car build. In all other cases the two-choice
                // download dialog is shown, built on first use.
                if (mdev.params.video_download_mode == LiveConstant.VIDEO_SINGLE_FILE_DOWNLOAD_MODE && mdev.devApiType == 0 && !GlobalConfig.isCarVersion()) {

                    Intent intent = new Intent(activity, PlaybackVideoListActivity.class);
                    int sublistIndex = VAlbum.getIdByDevice(mdev);
                    intent.putExtra("extra_uuid", mdev.devUuid);
                    intent.putExtra("extra_bssid", mdev.bssid);
                    intent.putExtra("file_list_key", sublistIndex);
                    intent.putExtra("is_special_config_cam", true);
                    activity.startActivity(intent);
                } else {
                    initButtomMenu();
                    if (bottomDialog != null)
                        bottomDialog.show();
                }
                break;
            }
            case R.id.menu_share_camera:
                createShareCameraDlg();
                break;
            case R.id.stop_share_btn:
                stopDeviceVodSate();
                break;
            case R.id.menu_pic_on_video: {
                // The request is the opposite of the cached state: when both event times are 0 it
                // asks for 5 and 5, otherwise for 0 and 0. asynMenuAction type 14 changes the
                // cached values only after the save succeeds.
                GeneralParam param = new GeneralParam();
                boolean hasRepSet = (deviceParams.eventBefore == 0 && deviceParams.eventAfter == 0);
                if(hasRepSet){
                    param.intParam.put("event_before_time", 5);
                    param.intParam.put("event_after_time", 5);
                }
                else{
                    param.intParam.put("event_before_time", 0);
                    param.intParam.put("event_after_time", 0);
                }
                asynMenuAction(14, 0, param);
            }
                break;
            case R.id.menu_palyback_2k_select_qualitvideo: {
                String[] videoQualitStrings = activity.getResources().getStringArray(
                        R.array.video_qualit_for_playback);
                // Row 1 is the small stream and row 0 the main stream. The list opens on the row
                // currently in effect.
                int initPos = deviceParams.isSmallStreamPlaying ? 1 : 0;
                final MSimpleListAdapter adapter = new MSimpleListAdapter(activity, videoQualitStrings,
                        R.layout.player_sub_menu_line, initPos);
                View menuview = View.inflate(activity, R.layout.menu_2k_videoqualit_select, null);
                ListView selListView = (ListView) menuview.findViewById(R.id.select_item_view);
                selListView.setAdapter(adapter);
                popWindow = new PopupView().showActionWindow(activity, playback2KVideoQualitMenu,
                        menuview, 0, 10);
                selListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Choosing the row already in effect changes nothing.
                        if (deviceParams.isSmallStreamPlaying && position == 1) {
                            return;
                        } else if (!deviceParams.isSmallStreamPlaying && position == 0) {
                            return;
                        }
                        // The flag and label are updated before the player restarts the operated
                        // device with isSwitchResolution set. The casts require the activity to be
                        // a LivePlayerActivity.
                        adapter.setCheckedItem(position);
                        if (position == 1) {
                            deviceParams.isSmallStreamPlaying = true;
                            playback2KVideoQualitTv
                                    .setText(R.string.palyer_2k_palyback_qualit_of_nd);
                        } else {
                            deviceParams.isSmallStreamPlaying = false;
                            playback2KVideoQualitTv
                                    .setText(R.string.palyer_2k_palyback_qualit_of_hd);
                        }
                        ((LivePlayerActivity)activity).isSwitchResolution = true;
                        ((LivePlayerActivity)activity).playDeviceByMediaCtrller(mdev.getCurOprDev());
                        popWindow.dismiss();
                    }
                });
            }
                break;

            case R.id.menu_player_mic:
                // MIC操作，volvo版本需先确认主用户
                if (GlobalConfig.isVolvoVersion()) {
                    // After the same main-user gate, mic_switch is sent as the opposite of the
                    // cached isOpenMIC.
                    AsyncTask<Object, Void, Integer> at = new AsyncTask<Object, Void, Integer>() {
                        @Override
                        protected Integer doInBackground(Object... params) {
                            return updateDefaultUser();
                        }

                        @Override
                        protected void onPostExecute(Integer errCode) {
                            if (!mdev.isBinded() && !mdev.isOtherBinded()) {
                                VToast.makeLong(R.string.device_setting_no_main_user_tip_text);
                                return;
                            }
                            if (!mdev.isBinded() && mdev.isOtherBinded()) {
                                VToast.makeLong(R.string.device_setting_not_main_user_tip_text);
                                return;
                            }

                            GeneralParam param = new GeneralParam();
                            param.strParam.put("mic_switch", deviceParams.isOpenMIC ? "off" : "on");
                            asynMenuAction(9, 0, param);
                        }
                    };
                    SystemUtils.asyncTaskExec(at);
                } else {
                    // Without the gate, the opposite mic state is sent at once. Type 9 flips the
                    // cached flag only on success.
                    GeneralParam param = new GeneralParam();
                    param.strParam.put("mic_switch", deviceParams.isOpenMIC ? "off" : "on");
                    asynMenuAction(9, 0, param);
                }
                break;
            case R.id.thumb_close:
                // The H.265 check runs only when exitOsd closed a layer instead of hiding the OSD.
                // The condition holds exactly when video_codec is VIDEO_OPEN_H265 and
                // supportHardDecode is SF_DECODE, because the second operand needs only those two.
                // Portrait uses frameVerShowView, which must have been set through
                // setFrameVerShowView. Landscape shows the icon and its popup.
                if (!exitOsd(true, null)) {
                    // video_codec == 1 表示H265
                    if((curLiveMode == LIVE_MODE_PLAYBACK && (mdev.params.video_codec == LiveConstant.VIDEO_OPEN_H265 && PhoneMgr.supportHardDecode == PhoneMgr.SF_DECODE) && isPlaybackH265Video())
                            ||
                            (mdev.params.video_codec == LiveConstant.VIDEO_OPEN_H265 && PhoneMgr.supportHardDecode == PhoneMgr.SF_DECODE)){
                        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                            frameVerShowView.showH265Warn();
                        }else {
                            ivH265Warn.setVisibility(View.VISIBLE);
                            showH265WarnPopup();
                        }
                    }
                }
                break;
            case R.id.iv_h265_warn:
                // The icon toggles the popup. Closing it this way sets isCloseWarn, so
                // showH265WarnPopup stays quiet until the icon is tapped again.
                if(h265WarnPopupWindow != null && h265WarnPopupWindow.isShowing()){
                    isCloseWarn = true;
                    closeH265WarnPopup();
                }else {
                    isCloseWarn = false;
                    showH265WarnPopup();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lays out the OSD for the given hasVirtualBar. The side menus and control bar show only when
     * it is true. The display-mode menu also stays hidden for sport type 1 and in full screen. The
     * 2K stream control appears only in playback, on 2K devices that have a small stream. Popups
     * close when the bar goes away.
     */
    @Override
    public void onGpsStatusChange(GpsStateInfo gpsInfo, boolean hasVirtualBar) {
        super.onGpsStatusChange(gpsInfo, hasVirtualBar);
        this.hasVirtualBar = hasVirtualBar;
        updateThumbImgSize();
        updateVideoCropEnable(true);
        videoOnPicMenu.setVisibility(hasVirtualBar ? View.VISIBLE : View.GONE);
        if (VerConstant.supportSportType(mdev.model) != 1 && !PhoneMgr.IS_FULL_SCREEN)
            displayModeMenu.setVisibility(hasVirtualBar ? View.VISIBLE : View.GONE);
        else
            displayModeMenu.setVisibility(View.GONE);
        videoLiveSizeMenu.setVisibility(hasVirtualBar ? View.VISIBLE : View.GONE);
        control2kLayout.setVisibility(mdev.getCurOprDev().isSuport2K() && mdev.getCurOprDev().isSuportSmallStream() && curLiveMode == LIVE_MODE_PLAYBACK ? View.VISIBLE : View.GONE);
        // When the 2K stream control is shown together with the bar, the left control bar is
        // hidden.
        if(mdev.getCurConnectDev().isSuport2K() && mdev.getCurOprDev().isSuportSmallStream() && curLiveMode == LIVE_MODE_PLAYBACK && hasVirtualBar){
        	controlBarLeft.setVisibility(View.GONE);
        }
        control2kLayout.setBackgroundColor(hasVirtualBar ? activity.getResources().getColor(R.color.comm_transparent_aa) : 0);
        if (!hasVirtualBar && popWindow != null) {
            popWindow.dismiss();
            popWindow = null;
        }
        updateOsdRootLayout();
        // The right menu stays hidden while the thumbnail list is open, whatever the bar state.
        ctrlMenuRight.setVisibility(isThumbShow ? View.GONE : (hasVirtualBar ? View.VISIBLE : View.GONE));
        ctrlBarLay.setVisibility(hasVirtualBar ? View.VISIBLE : View.GONE);
        // The current-time label's top margin uses the landscape time dimen with the bar and the
        // GPS layout height without it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeCurrentLayout.getLayoutParams();
        if (hasVirtualBar) {
            float timeMargin = activity.getResources().getDimension(R.dimen.player_live_time_landspace_height);
            params.topMargin = (int) (timeMargin);
        } else {
            float timeMargin = activity.getResources().getDimension(R.dimen.player_live_vertical_gps_layout_height);
            params.topMargin = (int) (timeMargin);
        }
        timeCurrentLayout.setLayoutParams(params);
    }

    /**
     * Rebinds to the new operated device; nothing happens when mdev is null. The date at
     * lastSeekProgress is read before setTimeData replaces the bar's data, because the same
     * progress maps to another date afterwards. That date is then turned back into the nearest
     * progress in the new data. The thumbnail listener moves from the old playbackMgr to the new
     * one, and parameters are read again.
     */
    @Override
    public void onOprDevSwitch() {
        VLog.v(TAG, "switchDev");
        if (mdev != null) {
            playbackMgr.unRegisterUpdateThumbListener(this);
            playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mdev.getCurOprDev());
            if(mdev.getCurOprDev().isPostCamDev()){
                deviceParams = mdev.params;
            }else {
                deviceParams = mdev.getCurOprDev().params;
            }
            long lastTime = ((TimeSeekbar) timeSeekBar).getCurDateByProgress(lastSeekProgress);
            setTimeData(AppLib.getInstance().liveMgr.getDevPlaybackList(mdev.getCurOprDev()));
            VLog.v(TAG, "before update lastSetPlayedProgress = " + lastSeekProgress + ", time = " + lastTime);
            lastSeekProgress = ((TimeSeekbar) timeSeekBar).getNearbyProgressByDate(lastTime);
            timeSeekBar.setProgress(lastSeekProgress);
            VLog.v(TAG, "after update lastSetPlayedProgress = " + lastSeekProgress + ", " + TimeUtils.formatFull(lastTime * 1000L, false));
            playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mdev.getCurOprDev());
            playbackMgr.registerUpdateThumbListener(this, true);
            initRemoteData();
            if (switchDevCallback != null)
                switchDevCallback.callBack(curLiveMode);
            // Closing open layers here means no thumbnail of the previous device stays selected.
            exitOsd(true,null);
        }
    }

    /**
     * Lets outside callers trigger the share and download buttons through their own click paths;
     * menu_down_new maps to the download button.
     */
    @Override
    public void onPerformClick(View view, VCallBack callback) {
        super.onPerformClick(view, callback);
        if ((view.getId() == R.id.menu_share_camera)){
            shareCameraMenu.performClick();
        }else if ((view.getId() == R.id.menu_down_new)){
            downFileBtn.performClick();
        }
    }

    /**
     * After the parent has handled it, each play time change is forwarded to the activity as
     * PLAY_LOCATION_TIME_CHANGE.
     */
    @Override
    public void onPlayTimeChange(int lastState, long playTime) {
        super.onPlayTimeChange(lastState, playTime);
        activity.onMsg(UiMsgId.PLAY_LOCATION_TIME_CHANGE, playTime);
    }

    /**
     * Starting a drag hides the H.265 icon and popup, and opens the thumbnail list so the user can
     * browse while seeking.
     */
    @Override
    public void onStartTrackingTouchExt(SeekBar seekBar) {
        super.onStartTrackingTouchExt(seekBar);
        mOsdRoot.findViewById(R.id.iv_h265_warn).setVisibility(View.GONE);
        closeH265WarnPopup();
        showThumbPlayback(true, false, false);
    }

    /**
     * On release, the seek resumes with -1 as the date. The last argument is false when the
     * operated device supports thumbnails and the strip has items, and true otherwise.
     */
    @Override
    public void onStopTrackingTouchExt(SeekBar seekBar) {
        int syncProgress = seekBar.getProgress();
        Log.v(TAG, "seek bar end...................." + syncProgress);
        Device mdev = this.mdev.getCurOprDev().isPostCamDev() ? this.mdev : this.mdev.getCurOprDev();
        if (mdev.capacity.isSupportThumb && playbackFlow.getCount() > 0) {
            resumeAfterSeek(syncProgress, -1, false);
         } else {
            resumeAfterSeek(syncProgress, -1, true);
        }
    }

    /**
     * playbackDate is in seconds, and 0 is ignored. Integer.MAX_VALUE, or a value equal to the
     * seek bar max, counts as live: the live label is shown and the strip and bar jump to their
     * ends. Otherwise the text is the full date, or a position/total pair for isNeDev devices.
     * seekSource 1 moves the strip to the time and seekSource 0 moves the seek bar.
     */
    @Override
    protected void showSeekTime(TextView tv, long playbackDate, int seekSource) {
        VLog.v(TAG, "updateTextViewWithTimeFormat totalSecond :" + playbackDate);
        if(0 == playbackDate)
            return;
        timeCurrentLayout.setVisibility(View.VISIBLE);
        this.playbackDate = playbackDate;
        if (playbackDate != Integer.MAX_VALUE && playbackDate != timeSeekBar.getMax()) {
            // 设置裁剪，线路比例尺同步设置时间
            if (isShowTimeCropBar && timeCropSeekBar != null) {
                // In crop-bar mode, the crop bar follows the selected thumbnail's time divided by
                // 1000, which is also stored as sessionStartTime.
                Object item = playbackFlow.getSelectedItem();
                if (item != null) {
                    PlaybackMgr.ThumbInfo info = (PlaybackMgr.ThumbInfo) item;
                    sessionStartTime = info.time / 1000L;
                    timeCropSeekBar.setProgressByTime(sessionStartTime);
                }
            }
            long timeSecond = Math.abs(playbackDate);
            if (VerConstant.isNeDev(mdev.getCurOprDev())) {
                if (allTime > 0) {
                    long sendTime = 0;
                    // Position is progress times the bar's date precision, kept one below allTime.
                    // Example: progress 50 with precision 2 gives 100; with allTime 90, it is
                    // shown as 89 of 90.
                    if (timeSeekBar.getProgress() * ((TimeSeekbar) timeSeekBar).getDatePrec() >= allTime) {
                        sendTime = allTime - 1;
                    } else {
                        sendTime = timeSeekBar.getProgress() * ((TimeSeekbar) timeSeekBar).getDatePrec();
                    }
                    String start_time = TimeUtils.generateTime(sendTime * 1000L);
                    String end_time = TimeUtils.generateTime(allTime * 1000L);
                    tv.setText(start_time + "/" + end_time);
                } else {
                    // isNeDev devices show an empty label until allTime is known.
                    tv.setText("");
                }
            } else {
                tv.setText(TimeUtils.formatFull(timeSecond * 1000L, false));
            }

            if (seekSource == 1) {
                // 同步线路比例尺
                Device mdev = this.mdev.getCurOprDev().isPostCamDev() ? this.mdev : this.mdev.getCurOprDev();
                // While all thumbnails are downloading, the strip is left alone.
                if (AppLib.getInstance().liveMgr.getDevPlaybackMgr(mdev).isAllDownloading) {
                    return;
                }
                if (playbackFlow.getCount() > 0) {
                    playbackFlow.getSelectedItemPosition();
                    int syncProgress = playbackMgr.getIndexByTime(timeSecond * 1000L);
                    VLog.v(TAG, "set thumb form bar pos is :" + syncProgress);
                    // A time past the recorded files calls this method again with
                    // Integer.MAX_VALUE, which takes the live branch.
                    if (syncProgress == Integer.MAX_VALUE) {
                        showSeekTime(tv, Integer.MAX_VALUE, seekSource);
                    } else {
                        playbackFlow.setSelection(syncProgress);
                    }

                }
            } else if (seekSource == 0) {
                // 同步时间线进度
                int syncProgress = ((TimeSeekbar) timeSeekBar).getProgressByDate(timeSecond);
                // -1 means the date is outside the bar's data, so the progress is left as it was.
                if (syncProgress != -1) {
                    timeSeekBar.setProgress(syncProgress);
                } else {
                    VLog.v(TAG, "syncProgress == -1, not setProgress.");
                }
            }
        } else {
            tv.setText(activity.getResources().getString(R.string.play_mode_live));
            playbackFlow.setSelection(playbackFlow.getCount() - 1);
            timeSeekBar.setProgress(timeSeekBar.getMax());
            if (isShowTimeCropBar && timeCropSeekBar != null) {
                timeCropSeekBar.setProgressMax(hasVirtualBar);
            }
        }
    }

    @Override
    public void playProgressUpdate(long playTime) {
        // 缩略图列表显示时不更新播放进度
        if(isThumbShow){
            return;
        }
        super.playProgressUpdate(playTime);
    }

    @Override
    protected void updatePlayButton(AbsMediaPlayerLib.PLAYER_STATUS status) {
        // 设置裁剪是否可用
        super.updatePlayButton(status);
        // The seek bar is usable only with a non-empty playback list, and the same check sets
        // isPlaybackHasThumbData.
        if(dataHolders !=null && dataHolders.size() != 0){
            timeSeekBar.setEnabled(true);
            isPlaybackHasThumbData = true;
        }else{
            timeSeekBar.setEnabled(false);
            isPlaybackHasThumbData = false;
        }
        updateVideoCropEnable(false);
        super.updatePlayButton(status);
    }


    /*******************************************
     * 
     * 數據刷新
     *
     *******************************************/
    public void refreshShareBtn() {
        // Queries the camera's share state in the background, then picks the share icon from the
        // vod device's flags: public first, then shared, then none. The icon is drawn from those
        // flags whether or not the query returned 0.
        AsyncTask<Object, Void, Boolean> shareRefreshTask = new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... arg0) {
                return AppLib.getInstance().vodService.querySharedUrl(mdev.vodRelativeDev) == 0;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                VodDevice vodDev = mdev.vodRelativeDev;
                if (vodDev.isPublic) {
                    shareCameraMenu.setImageResource(R.drawable.player_sel_share_stranger);
                } else if (vodDev.isShared) {
                    shareCameraMenu.setImageResource(R.drawable.player_sel_share_friends);
                } else {
                    shareCameraMenu.setImageResource(R.drawable.player_sel_share_nor);
                }
            }
        };
        SystemUtils.asyncTaskExec(shareRefreshTask);
    }


    /**
     * show opens the thumbnail list and isVisible shows the time label. Both are forced off while
     * the operated device's SD card is formatting. This is the only place isThumbShow changes, and
     * it lays out the OSD and title bar to match.
     */
    public void refreshThumbShow(boolean show, boolean isVisible) {
        Device deviceForOpe = mdev.getCurOprDev();
        if (isVisible && !deviceForOpe.resStatis.isSDcardFormating) {
            timeCurrentLayout.setVisibility(View.VISIBLE);
        } else {
            timeCurrentLayout.setVisibility(View.GONE);
        }
        if (show && !deviceForOpe.resStatis.isSDcardFormating) {
            isThumbShow = true;
            osdContentLayout.setVisibility(View.GONE);
            playbackFlowOuter.setVisibility(View.VISIBLE);
        } else {
            isThumbShow = false;
            osdContentLayout.setVisibility(View.VISIBLE);
            playbackFlowOuter.setVisibility(View.GONE);
        }
        if (null != playerFrameLayout && null != playerFrameLayout.frameVerShow) {
            playerFrameLayout.frameVerShow.updateTitleBarShow(!isThumbShow);
        }
        ctrlMenuRight.setVisibility(isThumbShow ? View.GONE : (hasVirtualBar ? View.VISIBLE : View.GONE));
        updateOsdRootLayout();
    }

    @Override
    public void sendMsgToShowPop() {
        // 显示缩略图列表
        if (isThumbShow) {
            // With the list open, pending show-pop messages are dropped and one delayed message is
            // queued 500 ms ahead, so quick repeated calls show a single popup. The current popup
            // closes in the meantime.
            messageHandler.removeMessages(CMD_SHOW_SEEK_POP);
            messageHandler.removeMessages(CMD_SHOW_SEEK_POP_DELAY);
            messageHandler.sendEmptyMessageDelayed(CMD_SHOW_SEEK_POP_DELAY, 500L);
            dismissPopView();
        } else {
            super.sendMsgToShowPop();
        }
    }

    public void setFrameVerShowView(FrameVerticalShowView frameVerti) {
        this.frameVerShowView = frameVerti;
    }

    /**
     * Stores the playback file list and rebuilds the seek bar and crop bar from it. Totals for
     * isNeDev devices are computed before the null seek bar check, so they update even before the
     * views exist. Null and empty lists both disable seeking and clear isPlaybackHasThumbData, yet
     * the list is still handed to the bar.
     */
    public void setTimeData(List<PlaybackFileInfo> data) {
        this.dataHolders = data;
        if (VerConstant.isNeDev(mdev.getCurOprDev())) {
            handlePlaybackData(data);
        }
        if (timeSeekBar == null) {
            return;
        }
        if (dataHolders != null && dataHolders.size() != 0) {
            ((TimeSeekbar) timeSeekBar).setDataSource(dataHolders);
            timeSeekBar.setEnabled(true);
            isPlaybackHasThumbData = true;
        } else {
            timeSeekBar.setEnabled(false);
            isPlaybackHasThumbData = false;
            ((TimeSeekbar) timeSeekBar).setDataSource(dataHolders);
        }
        initTimeCropBar(data);
        updateVideoCropEnable(false);
    }

    /**
     * Only one warning popup exists at a time, because the old one is closed first. The popup is
     * placed so its right edge meets the icon's left edge, at the icon's top. Example: an icon at
     * x 900 and content 300 wide put the popup at x 600.
     */
    public void showH265WarnPopup(){
        closeH265WarnPopup();
        if(isCloseWarn){
            return;
        }
        View view = View.inflate(activity, R.layout.view_h265_warn_layout, null);
        view.setBackgroundResource(R.drawable.bg_h265_pop);
        TextView tvSetting = (TextView) view.findViewById(R.id.tv_h265_setting);
        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeH265WarnPopup();
                Intent intent = new Intent(activity,DeviceSettingActivity.class);
                intent.putExtra("key_setting_h265",true);
                intent.putExtra("key_is_from_camera", true);
                intent.putExtra("extra_uuid", mdev.devUuid);
                intent.putExtra("extra_bssid", mdev.bssid);
                activity.startActivity(intent);
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        // Measuring with UNSPECIFIED gives the content's natural width, which becomes the popup
        // width.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        ivH265Warn.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        h265WarnPopupWindow = new PopupWindow(view, view.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        h265WarnPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        h265WarnPopupWindow.update();
        h265WarnPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        int[] location = new int[2];
        ivH265Warn.getLocationOnScreen(location);
        VLog.v(TAG, "left = " + location[0] + ", top = " + location[1]);
        h265WarnPopupWindow.showAtLocation(ivH265Warn, Gravity.NO_GRAVITY, location[0] - h265WarnPopupWindow.getWidth(), location[1]);

    }

    @Override
    public void showPre() {
        // 同步播放时间线进度
        if(!isPreviewMode()){
            // Outside preview mode, the bar is synced to the player's time before the parent shows
            // the OSD.
            playbackDate = getPlayTime();
            ((TimeSeekbar) timeSeekBar).setProgressByDate(playbackDate);
        }
        super.showPre();
        // The list always starts closed. The mic, picture-with-video, display-mode and quality
        // icons are redrawn from the cached deviceParams, so they show changes made while the OSD
        // was hidden.
        showThumbPlayback(false, false, false);
        micMenu.setImageResource(deviceParams.isOpenMIC ? R.drawable.player_sel_mic_on
                : R.drawable.player_sel_mic_off);
        boolean isSetOnPicturSwitch = !(deviceParams.eventBefore == deviceParams.eventAfter && deviceParams.eventBefore == 0);
        videoOnPicMenu.setImageResource(isSetOnPicturSwitch ? R.drawable.player_videoandpic_btn_pre : R.drawable.player_videoandpic_btn_nor);
        if (deviceParams.displayMode == 0) {
            displayModeMenu.setImageResource(R.drawable.player_sel_displaymode_16_9);
        } else {
            displayModeMenu.setImageResource(R.drawable.player_sel_displaymode_24_10);
        }
        if (mdev.getCurOprDev().isPostCamDev()) {
            displayModeMenu.setImageResource(R.drawable.player_sel_displaymode_16_9);
        }
        int resId;
        // Uses the same quality ladder as asynMenuAction type 5, read from the device chosen by
        // isPostCamDev(); that same flag then forces hd.
        Device deviceOpt = mdev.getCurOprDev().isPostCamDev() ? mdev : mdev.getCurOprDev();
        if (deviceOpt.params.support_query_quality) {
            resId = setQualityViewSelect(deviceOpt, deviceParams.graphicQC);
            if (resId == 0)
                resId = R.drawable.player_sel_videoquality_fhd;
        } else if(deviceOpt.isSuport2KPlus()){
        	if (deviceParams.graphicQC == 1){
        		resId = R.drawable.player_sel_videoquality_2k;
        	} else if (deviceParams.graphicQC == 2){
        		resId = R.drawable.player_sel_videoquality_fhd;
        	} else {
        		resId = R.drawable.player_sel_videoquality_2k_plus;
			}
		} else if (deviceOpt.isSuport2K() || deviceOpt.isSuport1296P()) {

			if (!deviceOpt.isSuport2K()) {
				resId = R.drawable.player_sel_videoquality_1296p;
			} else {
				resId = R.drawable.player_sel_videoquality_2k;
			}
        	if (deviceParams.graphicQC == 1){
        		resId = R.drawable.player_sel_videoquality_fhd;
        	} else if (deviceParams.graphicQC == 2){
        		resId = R.drawable.player_sel_videoquality_hd;
        	} 
		} else {
			if (deviceParams.graphicQC == 1) {
				resId = R.drawable.player_sel_videoquality_hd;
			} else if (deviceParams.graphicQC == 2) {
				resId = R.drawable.player_sel_videoquality_sd;
			} else {
				resId = R.drawable.player_sel_videoquality_fhd;
			}
		}
		if (mdev.getCurOprDev().isPostCamDev()) {
			resId = R.drawable.player_sel_videoquality_hd;
		}
		videoLiveSizeMenu.setImageResource(resId);
        if (playerFrameLayout != null)
            playerFrameLayout.updateFrameOsdShow(true);
    }


    /**
     * Opens or closes the thumbnail list. Opening needs playback data, thumbnail support on the
     * operated device and a closed list; an empty strip shows only the time label. A
     * lastSeekProgress of 0 is treated as unset and replaced by the current progress before
     * seeking there. flush also redraws the time and strip unless thumbnails are downloading,
     * mapping an Integer.MAX_VALUE progress to max. Any other call closes the list, shows a toast
     * when isV is true, and resets the crop bar.
     */
    public void showThumbPlayback(boolean show, boolean flush, boolean isV) {
        if (show && isPlaybackHasThumbData) {
            Device mdev = this.mdev.getCurOprDev().isPostCamDev() ? this.mdev : this.mdev.getCurOprDev();
            if (!mdev.capacity.isSupportThumb || isThumbShow) {
                return;
            }
            if (playbackFlow.getCount() <= 0) {
                refreshThumbShow(false, true);
            } else {
                refreshThumbShow(true, true);
                if(lastSeekProgress == 0){
                    lastSeekProgress = timeSeekBar.getProgress();
                }
                resumeAfterSeek(lastSeekProgress, -1, false);
                if (flush && !AppLib.getInstance().liveMgr.getDevPlaybackMgr(mdev).isAllDownloading) {
                    updateProgressShowInfo((int) ((TimeSeekbar) timeSeekBar).getCurDateByProgress(
                            lastSeekProgress == Integer.MAX_VALUE ? timeSeekBar.getMax() : lastSeekProgress), lastSeekProgress);
                }
            }
        } else {
            if(isV)
                VToast.makeLong(R.string.camera_no_playback_files_tip);
            refreshThumbShow(false, false);
            if (isShowTimeCropBar && timeCropSeekBar != null) {
                setTimeCropSeekBarMax();
                timeCropSeekBar.setVisibility(View.INVISIBLE);
                cropBarContainer.setVisibility(View.VISIBLE);
            }
            curThumbInfo = null;
        }
    }

    /**
     * Snapshots are debounced to one per 3000 ms. In live mode the camera is asked to capture, and
     * its callback result is forwarded as message 8194, the code msgArrival uses for new captures.
     * In playback the player frame is saved to the phone. This counts as success only when
     * snapshot returns true and the file exists; the file is then stored under the device. Any
     * other outcome returns -1 and shows a failure toast.
     */
    @Override
    public void snapshot() {
        if (TouchUtils.debounce(3000)) {
            return;
        }
        Device mdev = this.mdev.getCurOprDev().isPostCamDev() ? this.mdev : this.mdev.getCurOprDev();
        if (VerConstant.isLowerDdpCamV3(mdev)) {
            VToast.makeShort(R.string.down_capture_ddp_need_v3);
            return;
        }
        if (!CommonUtil.sdCardIsAvailable()) {
            VToast.makeLong(R.string.no_sdcard_des);
            return;
        }
        VToast.makeLong(R.string.tips_snapshot_wait);
        AppLib.getInstance().fcMgr.updateData("appPicture");
        final Device device = mdev;
        // The file name is the device trunk path, then B_ when isPostCamDev() is true or A_
        // otherwise, then the local time as yyyyMMddHHmmss, then .jpg.
        String pre = this.mdev.getCurOprDev().isPostCamDev() ? "B_" : "A_";
        String pathFormat = StorageMgr.getTrunkPath(mdev, 0) + pre
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        final String path = pathFormat;
        new VTask<Object, Integer>() {

            @Override
            protected Integer doBackground(Object para) {
                if (curLiveMode == LIVE_MODE_LIVE) {
                    AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(
                            StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PREVIEW_PHONE));
                    RspMsg rspMsg = AppLib.getInstance().liveMgr.captureImg(VyLiveMediaCtrller.this.mdev.getCurOprDev(), new VCallBack() {
                        @Override
                        public Object callBack(Object args) {
                            Message msg = Message.obtain();
                            msg.what = 8194;
                            msg.obj = args;
                            messageHandler.sendMessage(msg);
                            return args;
                        }
                    });
                    return rspMsg.faultNo;
                } else {
                    AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(
                            StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PLAYBACK_CUT));
                    // The playback frame is written by the player straight to path.
                    boolean snapHolder = player.snapshot(path);
                    File downedFile = new File(path);
                    VLog.v(TAG, "snapshot:rst=" + snapHolder + "," + path + ",downedFile.exists()"
                            + downedFile.exists());
                    if (snapHolder && downedFile.exists()) {
                        AppLib.getInstance().localResMgr.saveDownFile(downedFile, false, device);
                        return 0;
                    }
                }
                return -1;
            }

            @Override
            protected void doPost(Integer rspData) {
                if (rspData != 0) {
                    VToast.makeLong(R.string.snapshot_failed);
                } else {
                    // Only playback snapshots show a capture thumbnail, and only while the
                    // activity is visible and not finishing. Live captures are handled through
                    // message 8194 instead.
                    if (curLiveMode != LIVE_MODE_LIVE) {
                        if (activity.isActivityShow() && !activity.isFinishing()) {
                            ((AbsPlayerActivity) activity).showCaptureThumb(path);
                        }
                        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(
                                StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PLAYBACK_CUT_SUCCESS));
                    } else {
                        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(
                                StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PREVIEW_PHONE_SUCCESS));
                    }
                }
            }
        };
    }


    /**
     * Stops sharing for the connected device through the vod service, on the calling thread. Only
     * a result of 0 gives a toast.
     */
    @Override
    public void stopDeviceVodSate() {
        Device currentDevice = devMgr.getCurConnectDev();
        int rspMsg = AppLib.getInstance().vodService.controlTopvdnLive(currentDevice.vodRelativeDev, true);
        if (rspMsg == 0) {
            VToast.makeShort(R.string.device_share_camera_stop_success);
        }
    }

    /**
     * After the parent runs, the time line is reloaded from the live manager's list for the
     * operated device.
     */
    @Override
    public void timeLongUser() {
        super.timeLongUser();
        setTimeData(AppLib.getInstance().liveMgr.getDevPlaybackList(mdev.getCurOprDev()));
    }

    /**
     * With the virtual bar, the OSD fills its parent. Without it, the OSD takes half the long
     * screen side minus the status bar and the GPS layout. When the list is closed, the title bar
     * height is also subtracted and the OSD sits below the title bar. Example: long side 1920,
     * status 60, GPS 100 and title 120 give 830 with the list open, and 710 at top margin 120 with
     * it closed. The title bar shows only with the bar and a closed list.
     */
    public void updateOsdRootLayout() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mOsdRoot.getLayoutParams();
        if (hasVirtualBar) {
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.topMargin = 0;
        } else {
            if (isThumbShow) {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                int max = Math.max(dm.widthPixels, dm.heightPixels);
                lp.height = ((max - statusBarHeight) / 2) - gpsLayoutHight;
                lp.topMargin = 0;
            } else {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                int max = Math.max(dm.widthPixels, dm.heightPixels);
                lp.height = ((max - statusBarHeight) / 2) - gpsLayoutHight - titleBarHeight;
                lp.topMargin = titleBarHeight;
            }
        }
        mOsdRoot.setLayoutParams(lp);
        titleBarLayout.setVisibility(!hasVirtualBar || isThumbShow ? View.GONE : View.VISIBLE);
    }

    /**
     * The icon shows stop while recording and record otherwise.
     */
    @Override
    public void updateRecordMenuStatus(boolean isRecord) {
        super.updateRecordMenuStatus(isRecord);
        recordBtn.setImageResource(isRecord ? R.drawable.player_sel_rec_stop : R.drawable.player_sel_rec);
    }

    /**
     * Hands the operated device to the frame layout. For devices that support the record switch,
     * it shows the record button in live mode and play/pause in playback.
     */
    @Override
    public void updateRecordPlayMenu() {
        super.updateRecordPlayMenu();
        Device deviceForOpe = mdev.getCurOprDev().isPostCamDev() ? mdev : mdev.getCurOprDev();
        if (null != playerFrameLayout) {
            playerFrameLayout.setCurOprDevice(deviceForOpe);
            playerFrameLayout.updateFrameOsdShow(isShowing());
        }
        if (FeatureSupportChecker.isSuporRecordSwitch(deviceForOpe)) {
            playPauseBtn.setVisibility(curLiveMode == LIVE_MODE_LIVE ? View.GONE : View.VISIBLE);
            recordBtn.setVisibility(curLiveMode == LIVE_MODE_LIVE ? View.VISIBLE : View.GONE);
        }

    }
    /**
     * A non-empty thumbnail list is copied into an array one slot longer, whose last slot is a
     * live placeholder with time Integer.MAX_VALUE. For example, three thumbnails give four items,
     * with the live one at index 3. An empty list gives an empty array and clears
     * isPlaybackHasThumbData. View changes are posted to messageHandler.
     */
    @Override
    public void updateThumb(final List<PlaybackMgr.ThumbInfo> thumbs) {
        VLog.v(TAG, "updateThumb: " + thumbs.size() + "play seekbar max:" + timeSeekBar.getMax());
        PlaybackMgr.ThumbInfo[] thumbHolder = null;
        int szHolder = thumbs.size();
        if (thumbs.size() > 0) {
            // toArray fills the larger array from index 0, which leaves the final slot for the
            // placeholder set below.
            thumbHolder = thumbs.toArray(new PlaybackMgr.ThumbInfo[szHolder+1]);
            PlaybackMgr.ThumbInfo infoViewHolder = new PlaybackMgr.ThumbInfo("/assets/live_thumb.png",Integer.MAX_VALUE);
            infoViewHolder.isLive = true;
            thumbHolder[szHolder] = infoViewHolder;
            isPlaybackHasThumbData = true;
        } else {
            thumbHolder = new PlaybackMgr.ThumbInfo[0];
            isPlaybackHasThumbData = false;
        }
        updateVideoCropEnable(false);
        final PlaybackMgr.ThumbInfo[] finalThumbHolder = thumbHolder;
        messageHandler.post(new Runnable() {
            public void run() {
                if (activity.isFinishing())
                    return;
                // The selected item is read before the adapter is refilled, so the same time can
                // be selected again in the new array. Without a selection, the last item, the live
                // placeholder, is chosen.
                Object first = playbackFlow.getSelectedItem();
                playbackFlowAdapter.updateImges(finalThumbHolder);
                if (first != null) {
                    PlaybackMgr.ThumbInfo thumbInfo = (PlaybackMgr.ThumbInfo) first;
                    int pos = playbackFlowAdapter.getPositionByTime(thumbInfo.time);
                    playbackFlow.setSelection(pos, false);
                } else {
                    playbackFlow.setSelection(finalThumbHolder.length - 1, false);
                }
            }
        });
    }
    /**
     * Thumbnail width is one eighth of the long screen side in landscape and one fifth of the
     * short side in portrait; height follows the 160:96 default. Example: a 1080x1920 portrait
     * screen gives 216 wide and 216*96/160 = 129 high after integer division. Landscape on the
     * same screen gives 240 by 144.
     */
    public void updateThumbImgSize() {
        int desWidth = 0;
        int maxlimite = 0;
        int opposite = 0;
        int maxBanding, minBanding, screenWidth, screenHeight, desHeight;
        DisplayMetrics displaySize = DisplayUtils.getDisplaySize(activity);
        screenWidth = displaySize.widthPixels;
        screenHeight = displaySize.heightPixels;
        Configuration configution = activity.getResources().getConfiguration();
        if (configution.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maxBanding = screenWidth > screenHeight ? screenWidth : screenHeight;
            minBanding = screenWidth < screenHeight ? screenWidth : screenHeight;
            opposite = 8;
            maxlimite = maxBanding / opposite;
            desWidth = maxlimite;
        } else {
            maxBanding = screenWidth > screenHeight ? screenWidth : screenHeight;
            minBanding = screenWidth < screenHeight ? screenWidth : screenHeight;
            opposite = 5;
            maxlimite = minBanding / opposite;
            desWidth = maxlimite;
        }
        desHeight = desWidth * DFT_THUMB_HEIGHT / DFT_THUMB_WIDTH;
        if (playbackFlowAdapter != null) {
            VLog.v(TAG, "updateThumbImgSize,width:" + desWidth + ",desHeight:" + desHeight);
            playbackFlowAdapter.updateImgSize(desWidth, desHeight);
        }
    }

    @Override
    protected int getPlayBtnPlayId() {
        return R.drawable.player_sel_slide_play;
    }

    @Override
    protected int getPlayBtnPauseId() {
        return R.drawable.player_sel_slide_pause;
    }
}
