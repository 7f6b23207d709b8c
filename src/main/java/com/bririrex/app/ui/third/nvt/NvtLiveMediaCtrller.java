/*
 * Drives the live-view on-screen controls for one kind of camera device: it adds extra setting
 * buttons, keeps their icons in step with deviceParams, reacts to recording and SD card events,
 * and shows the camera battery level. initControllerViewExt wires the views, registers this object
 * with devMgr for five message ids and starts an initial background query, while destroy removes
 * that registration. Button clicks pass through onClick, which enforces the recording lock and the
 * single in-flight flag before calling asynMenuAction. That method runs device commands on a
 * background thread and updates state and icons in onPostExecute. restartPlayWhenRec is the shared
 * step that stops the player, optionally toggles device recording, and points the player back at
 * videoPath.
 */
package com.bririrex.app.ui.third.nvt;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.UnsupportPlayerException;
import com.bririrex.app.sdk.third.nvt.NvtContast;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.player.LiveMediaCtrller;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.MSimpleListAdapter;
import com.bririrex.app.ui.widget.PopupView;
import com.bririrex.app.ui.widget.dialog.VDialog;

/**
 * Extends the common live controller and observes device-manager messages; the observer
 * registration happens in initControllerViewExt and is undone in destroy.
 */
public class NvtLiveMediaCtrller extends LiveMediaCtrller implements IMsgObserver{
    
    private static final String TAG = "NvtLiveMediaCtrller";
    /**
     * 菜单是否正在操作中，针对异步操作菜单时
     */
    private boolean isMenuOpting = false;
    
    /**
     * Anchor views for the two popup lists; showActionWindow positions each list against its
     * button.
     */
    private View videoLiveSizeMenu, picSizeMenu;
    /**
     * Toggle buttons whose images mirror deviceParams.isMotionDet, isDateImprint and isWdrOn; they
     * are redrawn only after a successful change.
     */
    private ImageView motionDetMenu, dateImprintMenu, wdrMenu;
    
    /**
     * 摄像头电池电量
     */
    private ImageView camBatteryLevelImg;
    
    /**
     * 摄像头电池电量帧动画
     */
    private AnimationDrawable batteryAnimation;

    public NvtLiveMediaCtrller(AbsActionbarActivity activity, AbsMediaPlayerLib mediaPlayer, View osdRoot) {
        super(activity, mediaPlayer, osdRoot);
    }

    @Override
    protected void openSettingMenu(Device mdev) {
        // The settings screen receives the device uuid and bssid as extras under the keys
        // "extra_uuid" and "extra_bssid".
        Intent intent = new Intent(activity, NvtDevSettingActivity.class);
        intent.putExtra("extra_uuid", mdev.devUuid);
        intent.putExtra("extra_bssid", mdev.bssid);
        activity.startActivity(intent);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Must stay paired with the register calls in initControllerViewExt so the manager stops
        // delivering messages after the view is gone.
        AppLib.getInstance().devMgr.unRegister(this);
    }

    @Override
    protected void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
    }

    @Override
    protected void initControllerViewExt() {
        super.initControllerViewExt();
        setDisplayPatteryTime(true);
        videoLiveSizeMenu = mOsdRoot.findViewById(R.id.menu_live_videoquality);
        videoLiveSizeMenu.setOnClickListener(this);
        picSizeMenu = mOsdRoot.findViewById(R.id.menu_pic_size);
        picSizeMenu.setOnClickListener(this);
        motionDetMenu = (ImageView) mOsdRoot.findViewById(R.id.menu_motion_det);
        motionDetMenu.setOnClickListener(this);
        dateImprintMenu = (ImageView) mOsdRoot.findViewById(R.id.menu_date_imprint);
        dateImprintMenu.setOnClickListener(this);
        wdrMenu = (ImageView) mOsdRoot.findViewById(R.id.menu_wdr);
        wdrMenu.setOnClickListener(this);
        
        // Initial icons are taken from the cached deviceParams flags, so they show whatever state
        // was known before this screen opened.
        micMenu.setImageResource(deviceParams.isOpenMIC ? R.drawable.player_sel_mic_on : R.drawable.player_sel_mic_off);
        motionDetMenu.setImageResource(deviceParams.isMotionDet ? R.drawable.player_motion_det_btn_on : R.drawable.player_motion_det_btn_off);
        dateImprintMenu.setImageResource(deviceParams.isDateImprint ? R.drawable.player_data_imprint_on : R.drawable.player_data_imprint_off);
        wdrMenu.setImageResource(deviceParams.isWdrOn ? R.drawable.player_wdr_on : R.drawable.player_wdr_off);
        // Starts from the idle record image; updatePlayButton alternates it while recording is
        // active.
        recordBtn.setImageResource(R.drawable.player_sel_rec);
        camBatteryLevelImg = (ImageView) mOsdRoot.findViewById(R.id.cam_battery_level_image);
        
        // sdcard/record events handled in msgArrival
        AppLib.getInstance().devMgr.register(GlobalMsgID.REC_STARTED, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.REC_STOPPED, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.NVT_SD_CARD_FULL, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.NVT_SD_CARD_ERR, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.NVT_SD_CARD_SLOW, this);
        // Runs after the observers are registered, so any event the queries trigger can already be
        // delivered to msgArrival.
        initRemoteData();
    }
    
    /**
     * Queries SD card presence and battery status off the UI thread; the returned fault code is
     * ignored, and snapshot and the record button read mdev.params.sdcardStatus when they run.
     */
    private void initRemoteData() {
        AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {

            @Override
            protected Integer doInBackground(Object... params) {
                AppLib.getInstance().devMgr.sdcardPresentQuery(mdev);
                RspMsg msg = AppLib.getInstance().devMgr.getBatteryStatus(mdev);
                return msg.faultNo;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // result is not used
            }
        };
        SystemUtils.asyncTaskExec(task);
    }
    
    @Override
    public boolean msgArrival(int msgId, Object eventData) {
        switch (msgId) {
        case GlobalMsgID.REC_STOPPED:
            restartPlayWhenRec(false, true);
            break;
        case GlobalMsgID.REC_STARTED:
            restartPlayWhenRec(true, true);
            break;
        case GlobalMsgID.NVT_SD_CARD_FULL:
        {
            // A full card ends recording, so the local record state is marked stopped after the
            // player is reset.
            restartPlayWhenRec(true, false);
            mdev.recordInfo.stoped();
            messageHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    VToast.makeShort(R.string.storage_con_dev_sdcard_full);
                }
            });
            break;
        }
        case GlobalMsgID.NVT_SD_CARD_ERR:
        {
            // A write error is handled the same way as a full card; only the toast text differs.
            restartPlayWhenRec(true, false);
            mdev.recordInfo.stoped();
            messageHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    VToast.makeShort(R.string.storage_con_dev_sdcard_writer_err);
                }
            });
            break;
        }
        case GlobalMsgID.NVT_SD_CARD_SLOW:
        {
            // A slow card only resets playback and warns; recordInfo is left unchanged.
            restartPlayWhenRec(false, false);
            messageHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    VToast.makeShort(R.string.storage_con_dev_sdcard_writer_slow);
                }
            });
            break;
        }
        
        default:
            break;
        }
        
        // Always returns false, whatever the id.
        return false;
    }
    
    /**
     * 异步操作菜单
     * menu: 1 图像质量, 4 图片尺寸, 5 实时视频尺寸, 9 麦克风, 10 移动侦测, 11 日期水印, 12 WDR, 13 录制
     * @param menu
     * @param value
     * @param obj
     */
    private void asynMenuAction(final int menu, final int value, final Object obj) {
        // The flag is raised on the calling thread before the task is queued, so a click arriving
        // before doInBackground starts is already rejected.
        isMenuOpting = true;
        AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {

            @Override
            protected Integer doInBackground(Object... params) {
                boolean isNess = false;
                RspMsg msg = null;
                // these settings require the live video to be shut down first
                if (menu == 5 
                        || menu == 11
                        || menu == 12) {
                    // Sending "0" turns the live stream off. If that fails, the fault code is
                    // returned at once and isNess stays false, so no attempt is made to turn the
                    // stream back on.
                    msg = liveMgr.ctrlLiveVideo(mdev, "0");
                    if (msg.faultNo != 0) {
                        return msg.faultNo;
                    }
                    isNess = true;
                }
                // For menus 4 and 5, value is a list position; turnInt2String converts it to the
                // device's string using the key table and the inner-value table of the settings
                // fragment.
                if (menu == 4) {
                    msg = liveMgr.setImgCaptureSize(mdev, 
                            JsonUtils.turnInt2String(value, NvtSettingDeviceParamsFragment.CAPTURE_SIZE_KEY, NvtSettingDeviceParamsFragment.CAPTURE_SIZE_INNER_VALUE));
                } else if (menu == 5) {
                    msg = liveMgr.setLiveVideoSize(mdev, 
                            JsonUtils.turnInt2String(value, NvtSettingDeviceParamsFragment.IMG_QUALITY_LIVE_KEY, NvtSettingDeviceParamsFragment.IMG_QUALITY_LIVE_INNER_VALUE));
                } else if (menu == 9) {
                    // For menus 9 to 12, obj is the "1" or "0" string chosen in onClick from the
                    // inverse of the current flag.
                    msg = devMgr.setMicStatus(mdev, (String) obj);
                } else if (menu == 10) {
                    msg = devMgr.setMotionDetStatus(mdev, (String) obj);
                } else if (menu == 11) {
                    msg = devMgr.setDateImprintStatus(mdev, (String) obj);
                } else if (menu == 12) {
                    msg = devMgr.setWdrStatus(mdev, (String) obj);
                } else if(menu == 13) {
                    // obj is the Integer 1 when recording should start and 0 when it should stop;
                    // with doSetPath true, restartPlayWhenRec sends recordOperate and returns its
                    // reply.
                    boolean isStarted = ((Integer) obj) != 0;
                    msg = restartPlayWhenRec(isStarted, true);
                }
                
                if (null != msg && msg.faultNo == 0) {
                    if(menu == 1){
                        AppLib.getInstance().liveMgr.notifyResRatioChanged(value);
                    }
                }
                // The stream is turned back on with "1" whenever this task turned it off, whether
                // or not the setting succeeded, and the player is restarted.
                if (isNess) {
                    // If re-enabling the stream fails, that code replaces the setting's own
                    // result, so the user sees a failure even when the setting was applied.
                    RspMsg liveMsg = liveMgr.ctrlLiveVideo(mdev, "1");
                    if (liveMsg.faultNo != 0) {
                        return liveMsg.faultNo;
                    }
                    // Uses the path-only restart, which waits about one second, resets the media
                    // path and waits two more seconds before the task finishes.
                    restartPlayWhenRec(true, false);
                }
                // A null msg, meaning no branch matched the menu, becomes -1 and produces the
                // failure toast.
                return null != msg ? msg.faultNo : -1;
            }

            @Override
            protected void onPostExecute(Integer errorCode) {
                // The flag is cleared and any open popup is closed on both success and failure, so
                // the next click is accepted either way.
                isMenuOpting = false;
                if (null != popWindow) {
                    popWindow.dismiss();
                    popWindow = null;
                }
                // Booleans are flipped rather than read back from the device. For example, with
                // isOpenMIC false, onClick sends "1", and on success the flag becomes true and the
                // mic-on image is shown.
                if (errorCode == 0) {
                    if (menu == 4) {
                        // The list position is mapped back through the inner-value table; for
                        // example, position 2 stores the parsed integer of
                        // CAPTURE_SIZE_INNER_VALUE[2] as the new captureSize.
                        mdev.params.captureSize = Integer.parseInt(NvtSettingDeviceParamsFragment.CAPTURE_SIZE_INNER_VALUE[value]);
                    } else if (menu == 5) {
                        mdev.params.graphicLiveQC = Integer.valueOf(NvtSettingDeviceParamsFragment.IMG_QUALITY_LIVE_INNER_VALUE[value]);
                    } else if (menu == 9) {
                        deviceParams.isOpenMIC = !deviceParams.isOpenMIC;
                        micMenu.setImageResource(deviceParams.isOpenMIC ? R.drawable.player_sel_mic_on : R.drawable.player_sel_mic_off);
                    } else if (menu == 11) {
                        deviceParams.isDateImprint = !deviceParams.isDateImprint;
                        dateImprintMenu.setImageResource(deviceParams.isDateImprint ? R.drawable.player_data_imprint_on : R.drawable.player_data_imprint_off);
                    } else if (menu == 10) {
                        deviceParams.isMotionDet = !deviceParams.isMotionDet;
                        motionDetMenu.setImageResource(deviceParams.isMotionDet ? R.drawable.player_motion_det_btn_on : R.drawable.player_motion_det_btn_off);
                    } else if (menu == 12) {
                        deviceParams.isWdrOn = !deviceParams.isWdrOn;
                        wdrMenu.setImageResource(deviceParams.isWdrOn ? R.drawable.player_wdr_on : R.drawable.player_wdr_off);
                    } else if (menu == 13) {
                        recordBtn.setImageResource(R.drawable.player_sel_rec);
                    }
                    VToast.makeShort(R.string.comm_msg_set_success);
                } else {
                    // A storage-full code gets its own message only for the record action; every
                    // other failure shows the generic message.
                    if (menu == 13 && errorCode == NvtContast.WIFIAPP_RET_STORAGE_FULL) {
                        VToast.makeShort(R.string.storage_con_dev_sdcard_full);
                    } else {
                        VToast.makeShort(R.string.comm_msg_set_failed);
                    }
                }
                // enable record btn's click event
                if (menu == 13) {
                    // Re-enabled after every outcome, matching the disable done in onPreExecute.
                    recordBtn.setEnabled(true);
                }
            }

            @Override
            protected void onPreExecute() {
                // disable record btn's click event
                if (menu == 13) {
                    // Disabling the button for the whole task prevents a second start or stop
                    // request from being queued while the first is still running.
                    recordBtn.setEnabled(false);
                }
            }
        };
        SystemUtils.asyncTaskExec(task);
    }
    
    /**
     * 正在录制视频中不允许改变的菜单
     * @param menuId
     * @return
     */
    private boolean isAllowMenuOpt(int menuId){
        switch (menuId) {
        case R.id.menu_live_videoquality: 
        case R.id.menu_pic_size: 
        case R.id.menu_date_imprint:
        case R.id.menu_motion_det: 
        case R.id.menu_wdr:{
            if (mdev.recordInfo.isStarted) {
                VToast.makeLong(R.string.not_allow_when_rec);
                return false;
            }
            break;
        }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first; the checks below only gate the buttons
        // handled in this class.
        super.onClick(v);
        if (!isAllowMenuOpt(v.getId())) {
            return;
        }
        // Applies to every button handled below, including record and mic, while an earlier
        // asynMenuAction is still running.
        if(isMenuOpting){
            VToast.makeShort(R.string.nvt_device_other_menu);
            return;
        }
        String onOff;
        switch (v.getId()) {
            case R.id.player_menu_rec:{
                // Recording requires the device SD card state to equal SD_PRESENT; any other state
                // shows the no-card message instead.
                if (mdev.params.sdcardStatus != DeviceParamInfo.SD_PRESENT) {
                    VToast.makeShort(R.string.storage_con_dev_sdcard_full_record);
                } else {
                    if (!mdev.recordInfo.isStarted) {
                        // Only a start request can reach the dialog. When isDownloadStop returns
                        // false, the user must confirm with the first dialog button before
                        // recording starts.
                        boolean isDownloading = AppLib.getInstance().localResMgr.downMgr.isDownloadStop(mdev);
                        if (!isDownloading) {
                            final VDialog dialog = new VDialog(this.activity, "nvt_rec_start_dlg");
                            dialog.setContentView(VDialog.ENUM_DIALOG_VIEW.TWO_BUTTON_VIEW);
                            dialog.setText(activity.getString(R.string.rec_when_downloading));
                            dialog.setFirstBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // The start or stop argument is computed when the button is
                                    // pressed: 1 if recording is not started, else 0.
                                    asynMenuAction(13, 0, !mdev.recordInfo.isStarted ? 1 : 0);
                                    dialog.dismiss();
                                }
                            });
                            dialog.isBackCancel = true;
                            dialog.show();
                        } else {
                            asynMenuAction(13, 0, !mdev.recordInfo.isStarted ? 1 : 0);
                        }
                    } else {
                        asynMenuAction(13, 0, !mdev.recordInfo.isStarted ? 1 : 0);
                    }
                }
                break;
            }
            case R.id.menu_player_mic:
                onOff = !deviceParams.isOpenMIC ? "1" : "0";
                asynMenuAction(9, 0, onOff);
                break;
            // The adapter preselects the row found by mapping the current graphicLiveQC back to
            // its position in the inner-value table.
            case R.id.menu_live_videoquality: {
                final MSimpleListAdapter adapter = new MSimpleListAdapter(activity, R.array.nvt_graphic_live_level, R.layout.player_sub_menu_line, JsonUtils.turnVaule2Key(mdev.params.graphicLiveQC, NvtSettingDeviceParamsFragment.IMG_QUALITY_LIVE_INNER_VALUE));
            
                ListView listView = (ListView) View.inflate(activity, R.layout.comm_listview_layout, null);
                listView.setAdapter(adapter);
                listView.setBackgroundResource(R.drawable.comm_dark_black_bg);
                // popWindow is stored in the shared field so asynMenuAction's onPostExecute can
                // dismiss it once the change completes.
                popWindow = new PopupView().showActionWindow(activity, videoLiveSizeMenu, listView, 1);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DeviceParamInfo deviceParamInfo = mdev.params;
                        // When graphicQC is 0, row 0 is refused with the max-quality message and
                        // no request is sent.
                        if (deviceParamInfo.graphicQC == 0 && position == 0) {
                            VToast.makeShort(R.string.nvt_max_quality);
                            return;
                        }
                        // Choosing the row that is already active sends nothing, which avoids
                        // needlessly stopping and restarting the stream.
                        if (position == JsonUtils.turnVaule2Key(deviceParamInfo.graphicLiveQC, NvtSettingDeviceParamsFragment.IMG_QUALITY_LIVE_INNER_VALUE)) {
                            return;
                        }
                        if(isMenuOpting){
                            VToast.makeShort(R.string.nvt_device_other_menu);
                            return;
                        }
                        // The row is marked checked before the request is sent; the popup is
                        // dismissed when the task ends.
                        adapter.setCheckedItem(position);
                        asynMenuAction(5, position, "");
                    }
                });
                break;
            }
            case R.id.menu_pic_size: {
                final MSimpleListAdapter adapter = new MSimpleListAdapter(activity, R.array.nvt_capture_size, R.layout.player_sub_menu_line, JsonUtils.turnVaule2Key(mdev.params.captureSize, NvtSettingDeviceParamsFragment.CAPTURE_SIZE_INNER_VALUE));
                ListView listView = (ListView) View.inflate(activity, R.layout.comm_listview_layout, null);
                listView.setAdapter(adapter);
                popWindow = new PopupView().showActionWindow(activity, picSizeMenu, listView, 1);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // As with video size, picking the current capture size is a no-op. This
                        // option needs no stream stop, since menu 4 is not in the stop list.
                        if (position == JsonUtils.turnVaule2Key(mdev.params.captureSize, NvtSettingDeviceParamsFragment.CAPTURE_SIZE_INNER_VALUE)) {
                            return;
                        }
                        if(isMenuOpting){
                            VToast.makeShort(R.string.nvt_device_other_menu);
                            return;
                        }
                        adapter.setCheckedItem(position);
                        asynMenuAction(4, position, "");
                    }
                });
                break;
            }
            case R.id.menu_motion_det:
                // "1" is sent when motion detection is currently off, so each press requests the
                // opposite of the cached state.
                onOff = !deviceParams.isMotionDet ? "1" : "0";
                asynMenuAction(10, 0, onOff);
                break;
            case R.id.menu_date_imprint:
                onOff = !deviceParams.isDateImprint ? "1" : "0";
                asynMenuAction(11, 0, onOff);
                break;
            case R.id.menu_wdr:
                onOff = !deviceParams.isWdrOn ? "1" : "0";
                asynMenuAction(12, 0, onOff);
                break;
        }
    }
    
    /**
     * 录制中时交替切换录制按钮图标
     */
    @Override
    protected void updatePlayButton(AbsMediaPlayerLib.PLAYER_STATUS status) {
        super.updatePlayButton(status);
        // Each status update during recording flips the Boolean tag and swaps the image, so the
        // record button alternates between two icons. The tag must already hold a Boolean.
        if (mdev.recordInfo.isStarted) {
            Boolean b = (Boolean) recordBtn.getTag();
            recordBtn.setImageResource(b ? R.drawable.player_sel_rec : R.drawable.player_rec_btn_ing);
            recordBtn.setTag(!b);
        }
    }
    
    /**
     * 录制视频时只重新设置播放路径，成功开始录制后停止当前的流，直接播放录制视频播放路径
     */
    private RspMsg restartPlayWhenRec(boolean doStartRecord, boolean doSetPath) {
        // Blocks the calling thread with sleeps: one second without a record command, plus two
        // seconds after the path is reset. In this file it is called from doInBackground and from
        // msgArrival.
        player.stop();
        RspMsg msg = new RspMsg();
        if (doSetPath) {
            // Only this branch contacts the device; the returned reply carries the record
            // command's fault code back to asynMenuAction.
            msg = liveMgr.recordOperate(mdev, doStartRecord ? 1 : 0);
        } else {
            try {
                // When no command is sent, this pause gives the device time before the player
                // reconnects.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                VLog.e(TAG, ex);
            }
        }
        try {
            // Points the player back at the live path, then waits two seconds before returning to
            // the caller.
            player.setMediaPath(videoPath, getPlayback());
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                VLog.e(TAG, ex);
            }
        } catch (UnsupportPlayerException e) {
        }
        return msg;
    }
    
    @Override
    public void showPre() {
        super.showPre();
        // Refreshes the battery icon each time the controls are shown.
        updateCamPatteryTime();
    }
    
    @Override
    public void snapshot() {
        // Checks run in order (device card, then active recording, then local storage), and the
        // first one that fails shows its toast and stops the snapshot.
        if (mdev.params.sdcardStatus != DeviceParamInfo.SD_PRESENT) {
            VToast.makeShort(R.string.storage_con_dev_sdcard_full_capture);
            return;
        }
        if (mdev.recordInfo.isStarted) {
            VToast.makeShort(R.string.snapshot_not_allow_whenrecording);
            return;
        }
        if (!CommonUtil.sdCardIsAvailable()) {
            VToast.makeLong(R.string.no_sdcard_des);
            return;
        }

        AsyncTask<Object, Void, RspMsg> snapShotTask = new AsyncTask<Object, Void, RspMsg>() {

            @Override
            protected RspMsg doInBackground(Object... params) {
                // The stream is stopped before capture. The callback forwards the capture data to
                // messageHandler as a message with what set to 8194.
                player.stop();
                RspMsg msg = AppLib.getInstance().liveMgr.captureImg(mdev, new VCallBack() {

                    @Override
                    public Object callBack(Object data) {
                        if (null != messageHandler) {
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 8194;
                            msg.obj = data;
                            messageHandler.sendMessage(msg);
                        }
                        return data;
                    }
                });
                // Playback is restored only while the activity is shown and not finishing, so a
                // closing screen does not restart the player.
                if (activity.isActivityShow() && !activity.isFinishing()) {
                    setMediaPath(videoPath, getPlayback());
                }
                return msg;
            }

            @Override
            protected void onPostExecute(RspMsg msg) {
                // A null reply shows no toast; a storage-full code gets its own text, and every
                // other non-zero code shows the generic snapshot failure.
                if (null != msg && msg.faultNo != 0) {
                    VToast.makeShort(msg.faultNo == NvtContast.WIFIAPP_RET_STORAGE_FULL ? R.string.storage_con_dev_sdcard_full : R.string.snapshot_failed);
                }
                snapshotBtn.setEnabled(true);
            }

            @Override
            protected void onPreExecute() {
                // Disabled before the task runs and re-enabled in onPostExecute on any outcome, so
                // only one snapshot runs at a time.
                snapshotBtn.setEnabled(false);
            }
        };
        SystemUtils.asyncTaskExec(snapShotTask);
    }
    
    /**
     * Maps mdev.batteryStatus to an image, falling back to battery_level_1 for any unlisted value.
     * The exhausted state uses an animation resource and also queues a DEVICE_BATTARY_EXHAUSTED
     * notification each time this method runs in that state.
     */
    public void updateCamPatteryTime() {
        int patteryId;
        // 0电量满，1 中，2 低，3 电量空，4 电池模式耗尽，5充电中
        switch (mdev.batteryStatus) {
        case Device.BATTERY_FULL:
            patteryId = R.drawable.cam_battery_full;
            break;
        case Device.BATTERY_MED:
            patteryId = R.drawable.cam_battery_med;
            break;
        case Device.BATTERY_LOW:
            patteryId = R.drawable.cam_battery_low;
            break;
        case Device.BATTERY_EMPTY:
            patteryId = R.drawable.cam_battery_empty;
            break;
        case Device.BATTERY_EXHAUSTED:
            // This is an animation resource rather than a plain drawable, which is why the
            // exhausted branch below casts getDrawable to AnimationDrawable.
            patteryId = R.anim.battery_exhaust_status;
            // 异步通知电池耗尽状态
            AsyncTask<Object, Void, Boolean> cleanTask = new AsyncTask<Object, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Object... params) {
                    // The notification is sent from a background task rather than from the calling
                    // thread.
                    AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_BATTARY_EXHAUSTED, mdev);
                    return true;
                }

            };
            SystemUtils.asyncTaskExec(cleanTask);
            break;
        case Device.BATTERY_CHARGE:
            patteryId = R.drawable.cam_battery_charge;
            break;
        default:
            patteryId = R.drawable.battery_level_1;
            break;
        }

        camBatteryLevelImg.setImageResource(patteryId);
        if (mdev.batteryStatus == Device.BATTERY_EXHAUSTED) {
            // 电池模式耗尽
            batteryAnimation = (AnimationDrawable) camBatteryLevelImg.getDrawable();
            if (!batteryAnimation.isRunning())
                batteryAnimation.start();

        } else {
            // Any other status stops the running animation and drops the reference, so a later
            // exhausted state fetches and starts a fresh one.
            if (null != batteryAnimation) {
                batteryAnimation.stop();
                batteryAnimation = null;
            }
        }
    }
}
