/*
 * Runs a step-by-step update screen, either for the app itself or for a device in
 * UPDATE_MODE_CAMERA or UPDATE_MODE_EDOG, by moving currentRunFlag through internet connection,
 * download, camera connection, upload, reboot wait and success. The download listener, the upload
 * listener and the reboot countdown timer never touch views themselves; they post numbered
 * messages to uiHandler, and handleMessage advances the flow by calling doConnectCamera,
 * updateOperating or doAppInstall. updateStepItem repaints the six HolderStepItem rows from
 * currentRunFlag. updateOperating toggles isOperating, which gates retry, row clicks and the exit
 * button. doTryAgain restarts from whatever step currentRunFlag names, so an interrupted or failed
 * step resumes from onResume or from the again button.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.InstallUtil;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.AbsDownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.VLoadStatusView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Implementing View.OnClickListener on the activity lets the step rows and the two bottom buttons
 * all share onClick, which dispatches on the view id.
 */
public class UpdateActivity extends AbsActionbarActivity implements View.OnClickListener {
    private static final String TAG = "UpdateAcitvity";

    /**
     * 更新模式：更新app本身
     */
    public static final int     UPDATE_MODE_APP       = 0;
    /**
     * 更新类型：在线升级-摄像机
     */
    public static final int     UPDATE_MODE_CAMERA    = 1;
    /**
     * Mode value read from EXTRA_UPDATE_MODE. In this mode the reboot row is hidden, and a
     * finished upload is treated as success at once instead of starting a reboot countdown.
     */
    public static final int     UPDATE_MODE_EDOG      = 2;

    /**
     * Progress of the file currently downloading. It is rebuilt at each download start message, so
     * each file's bar begins from a new FileLoadInfo.
     */
    private FileLoadInfo        downLoadInfo;
    /**
     * Upload progress, created in upListener.onStart. When a child device and then its parent are
     * uploaded, the same instance spans both uploads, so one bar covers the combined size.
     */
    private FileLoadInfo        uploadInfo;

    /**
     * 执行标记，存储更新过程的状态
     */
    private static final int RUN_FLAG_SWITCH_INTERNET = 0;
    /**
     * Each run flag names one row of the step list. updateStepItem marks rows before it finished
     * and rows after it not started, and doTryAgain chooses the restart action from it.
     */
    private static final int RUN_FLAG_DOWNLOAD_FILE   = 1;
    static final int RUN_FLAG_CONNECT_CAMERA  = 2;
    static final int RUN_FLAG_UPLOAD_TO_CAMERA= 3;
    /**
     * Used in camera mode only: the device reboots after the upload while the countdown timer
     * runs, and the app reconnects when the countdown reaches zero.
     */
    static final int RUN_FLAG_WAIT_CAMERA_REBOOT = 4;
    /**
     * Reached after the EDOG upload completes. doTryAgain has no case for it, and updateOperating
     * then shows only the exit button.
     */
    static final int RUN_FLAG_UPDATE_SUCCESS  = 5;
    /**
     * 执行完成
     */
    static final int RUN_FLAG_FINISH  = 6;

    /*** 重启等待时间:5分钟 */
    public static final long DEFUALT_WAITING_TIME = 5*60L;

    /**
     * Intent extra holding one of the UPDATE_MODE values. When it is missing, onCreate falls back
     * to UPDATE_MODE_APP.
     */
    public static final String EXTRA_UPDATE_MODE = "extra_update_mode";

    /**
     * Views of one step row, filled in by initView. Only the download row gets both progressBar
     * and progressSizeText, and the upload row gets only the bar, so every use of those two fields
     * checks for null first.
     */
    private class HolderStepItem {
        View             rowView;
        VLoadStatusView  statusView;
        TextView         textView;
        View             errorLayout;
        ProgressBar      progressBar;
        TextView         progressSizeText;

        /**
         * Status codes follow the legend in updateStepItem: 0 not started, 1 in progress, 2 error,
         * 3 finished. Each call first resets the background and hides the error layout and
         * progress views, so a row never keeps leftovers from its previous state.
         */
        void setStatus(int status) {
            rowView.setBackgroundResource(statusRowBgNormal);
            statusView.setStatus(status);
            errorLayout.setVisibility(View.GONE);

            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            if (progressSizeText != null) {
                progressSizeText.setVisibility(View.INVISIBLE);
            }

            if (status == 0) {
                textView.setTextColor(textColorNone);
            } else if (status == 1) {
                // Progress views are shown only while the step is in progress. For any other
                // status they stay hidden by the reset above.
                textView.setTextColor(textColorLoad);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (progressSizeText != null) {
                    progressSizeText.setVisibility(View.VISIBLE);
                }
            } else if (status == 2) {
                // An error row switches to the error background and reveals its error layout. The
                // next setStatus call hides the layout again.
                rowView.setBackgroundResource(statusRowBgError);
                textView.setTextColor(textColorError);
                errorLayout.setVisibility(View.VISIBLE);
            } else if (status == 3) {
                textView.setTextColor(textColorFinish);
            }
        }

        /**
         * A null or empty valueText keeps the current label, and an empty sizeText keeps the
         * current size text. Progress ticks can therefore refresh only the bar, and passing "" for
         * sizeText never clears an older size string.
         */
        void updateProgress(int value, String valueText, String sizeText) {
            if (progressBar != null) {
                progressBar.setProgress(value);
            }

            if (!StringUtils.isEmpty(valueText)) {
                textView.setText(valueText);
            }

            if (progressSizeText != null && !StringUtils.isEmpty(sizeText)) {
                progressSizeText.setText(sizeText);
            }
        }

        void setRowVisible(boolean vis) {
            rowView.setVisibility(vis ? View.VISIBLE : View.GONE);
        }

    }
    /**
     * All listener and timer callbacks funnel through these message codes: 1 to 4 for download
     * start, progress, finish and error; 257 to 260 for upload start, progress, finish and error;
     * 516 for each reboot countdown tick.
     */
    WeakHandler<UpdateActivity> uiHandler         = new WeakHandler<UpdateActivity>(this) { @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: // 下载开始
            VLog.d(TAG, "down_start");
            String text = getString(R.string.update_lable_status_download_file);
            List<FileLoadInfo> nfldList = updateMgr.getNeedDownFiles(true);
            int fileNum = nfldList.size();
            // fileSeq is the size of the list from getNeedDownFiles(true), minus the size of the
            // list from getNeedDownFiles(false), plus one. For example, 3 and 2 give the label
            // suffix (2/3).
            int fileSeq = (fileNum-updateMgr.getNeedDownFiles(false).size()+1);
            text = text+"("+fileSeq+"/"+fileNum+")";

            // For the start message, msg.obj carries the Long file size posted by
            // downListener.onStart.
            long fileSize = (Long) msg.obj;
            // The bar is only drawn while downListener.objTag is non-null. Otherwise the start
            // message changes nothing but the log.
            if (downListener.objTag != null) {
                downLoadInfo = new FileLoadInfo();
                downLoadInfo.fileSize = fileSize;
                String sizeText = FileUtils.showFileSize(downLoadInfo.loadSize) + "/" + FileUtils.showFileSize(downLoadInfo.fileSize);
                holderDownload.updateProgress(downLoadInfo.getProgress(), text,sizeText);
            }
            break;
        case 2:
            // For progress messages, msg.obj is the amount downloaded so far, and it is stored as
            // loadSize rather than fileSize.
            fileSize = (Long) msg.obj;
            if (downListener.objTag != null) {
                // If no start message built downLoadInfo, the total comes from objTag read as an
                // UpdateInfo, so the bar still has a total to divide by.
                if (downLoadInfo == null) {
                    UpdateInfo info = (UpdateInfo) downListener.objTag;
                    downLoadInfo = new FileLoadInfo();
                    downLoadInfo.fileSize = info.fileSize;
                }
                downLoadInfo.loadSize = fileSize;
                String sizeText = FileUtils.showFileSize(downLoadInfo.loadSize) + "/" + FileUtils.showFileSize(downLoadInfo.fileSize);
                // A null label keeps the (n/m) text set at start, so only the bar and the size
                // text change.
                holderDownload.updateProgress(downLoadInfo.getProgress(), null, sizeText);
            }
            break;
        case 3: // 下载完成
            VLog.d(TAG, "updateMgr.isAllUpdateFileReady():" + updateMgr.isAllUpdateFileReady());
            // A finish message arrives per file. The flow moves on only when every needed file is
            // ready; otherwise this message only logs, and the screen waits for further download
            // messages.
            if (updateMgr.isAllUpdateFileReady()) {
                // Clears the listener that doDown handed to updateMgr, because the download phase
                // is over.
                updateMgr.uiUpdateFileDownListener = null;
                // App updates end here: the success overlay is shown, the buttons are re-enabled
                // with the install label, and then the installer is launched. Device updates
                // instead go on to connect to the camera at RUN_FLAG_CONNECT_CAMERA.
                if (updateMode == UPDATE_MODE_APP) {
                    currentRunFlag= RUN_FLAG_FINISH;
                    updateSuccess();
                    updateOperating(false);

                    doAppInstall();
                } else {
                    doConnectCamera(true,true);
                }
            }
            break;
        case 4: // 下载出错
            // A download error detaches the listener and ends the operation.
            // updateOperating(false) then paints the download row as failed and offers the again
            // button.
            updateMgr.uiUpdateFileDownListener = null;
            updateOperating(false);
            break;
        case 257: // 上传开始
            // uploadInfo was created in upListener.onStart just before that listener posted this
            // message.
            holderUpload.updateProgress(uploadInfo.getProgress(), null, null);
            break;
        case 258: // 上传中
            holderUpload.updateProgress(uploadInfo.getProgress(), null, null);
            break;
        case 259: // 上传完成
            // doCheckCameraUpload reports whether this upload was the last one. If it was not,
            // doConnectCamera(true,false) reconnects at RUN_FLAG_UPLOAD_TO_CAMERA for the next
            // queued device.
            if (doCheckCameraUpload()) {
                if (updateMode == UPDATE_MODE_CAMERA) {
                    currentRunFlag = RUN_FLAG_WAIT_CAMERA_REBOOT;
                    // If any single device needs a big update, the whole wait uses bigUpdateTime
                    // values.
                    boolean isNeedBigUp = isHasDeviceNeedBigUpdate();

                    UpdateInfo largestUp = null;
                    if (isSingleDevUpdate()) {
                        // A single-device update takes the wait time from currentDevice's own
                        // update record.
                        largestUp = updateMgr.updateDao.queryByModel(currentDevice.model);
                    } else {
                        // 关联设备时, 取其中升级时间最长的一个设备做比较
                        long largestTime = 0;
                        // The strict greater-than keeps the first device with the largest time. If
                        // every time is 0 or less, largestUp stays null and the default wait
                        // applies. For example, small update times of 120 and 180 give a 180 s
                        // countdown.
                        for (Device dev:updateDevs) {
                            UpdateInfo tmp = updateMgr.updateDao.queryByModel(dev.model);
                            if (isNeedBigUp) {
                                if (tmp.bigUpdateTime > largestTime) {
                                    largestTime = tmp.bigUpdateTime;
                                    largestUp = tmp;
                                }
                            } else {
                                if (tmp.smallUpdateTime > largestTime) {
                                    largestTime = tmp.smallUpdateTime;
                                    largestUp = tmp;
                                }
                            }
                        }
                    }

                    // Falls back to DEFUALT_WAITING_TIME, which is 300 s, when no record was
                    // chosen. startWaitRebootTimer also replaces a time of zero or less with that
                    // same default.
                    if (largestUp == null) {
                        startWaitRebootTimer(DEFUALT_WAITING_TIME);
                    } else {
                        if (isNeedBigUp) {
                            startWaitRebootTimer(largestUp.bigUpdateTime);
                        } else {
                            startWaitRebootTimer(largestUp.smallUpdateTime);
                        }
                    }
                    // Repaints the rows with the reboot row in progress. The operation stays busy
                    // while the timer counts down.
                    updateStepItem(false);
                } else if(updateMode == UPDATE_MODE_EDOG){
                    // EDOG updates have no reboot wait, so a finished upload already counts as
                    // success.
                    currentRunFlag= RUN_FLAG_UPDATE_SUCCESS;
                    //清除更新信息
                    List<UpdateInfo> delInfos = new ArrayList<UpdateInfo>();
                    // The loops iterate over copies of allNeedDownInfos and updateDevs, so they
                    // run on snapshots taken before any forceRefreshUpdateInfo call.
                    if (updateMgr.allNeedDownInfos!=null) {
                        delInfos.addAll(updateMgr.allNeedDownInfos);
                    }
                    for (UpdateInfo info : delInfos) {
                        // In single-device mode, the first info whose model matches
                        // currentDevice.eDogModel is recorded, and the outer loop stops there;
                        // later infos are not examined.
                        if (isSingleDevUpdate()) {
                            if (info.model.equalsIgnoreCase(currentDevice.eDogModel)){
                                currentDevice.eDogVersion = info.version;
                                currentDevice.eDogStatus = 0;
                                // Saves the new eDogVersion and the cleared eDogStatus by the
                                // device's bssid, then forces the update info to refresh.
                                AppLib.getInstance().devMgr.devDao.updateByBssid(currentDevice);
                                updateMgr.forceRefreshUpdateInfo();
                                break;
                            }
                        } else {
                            List<Device> delDevice = new ArrayList<>();
                            if (updateDevs != null) {
                                delDevice.addAll(updateDevs);
                            }
                            // For linked devices, each info updates the first device with a
                            // matching eDogModel. The break below leaves only this inner loop, so
                            // later infos can still update the other device.
                            for (Device tmp:delDevice) {
                                if (info.model.equalsIgnoreCase(tmp.eDogModel)){
                                    tmp.eDogVersion = info.version;
                                    tmp.eDogStatus = 0;
                                    AppLib.getInstance().devMgr.devDao.updateByBssid(tmp);
                                    updateMgr.forceRefreshUpdateInfo();
                                    break;
                                }
                            }
                        }
                    }
                    // With RUN_FLAG_UPDATE_SUCCESS set, updateOperating marks every row finished
                    // and shows only the exit button.
                    updateOperating(false);
                }
            } else {
                doConnectCamera(true,false);
            }
            break;
        case 260: // 上传出错
            // An upload failure paints the upload row as failed. Because doTryAgain maps
            // RUN_FLAG_UPLOAD_TO_CAMERA to doConnectCamera(true,true), the again button restarts
            // from the camera connection.
            updateOperating(false);
            break;
        case 516: // 等待摄像机重启倒计时
            // arg1 is the number of seconds left. A positive value updates the label, 0 starts the
            // reconnect, and the -1 that follows on the next tick cancels the timer. For example,
            // a 300 s wait posts 299 down to 0, reconnects at 0, and then stops one second later.
            int waitTime = msg.arg1;
            if (waitTime<0) {
                stopWaitRebootTimer();
            }else if (waitTime==0) {
                VLog.d(TAG, "WAIT_REBOOT:msg.arg1:" + msg.arg1);
                // doConnectCamera(false,false) keeps RUN_FLAG_WAIT_CAMERA_REBOOT and marks the
                // device disconnected before it reconnects.
                doConnectCamera(false,false);
            } else {
                text = getString(R.string.update_lable_status_camera_reboot);
                text = text+"("+msg.arg1+"s)";
                // Only the label changes, because the reboot row has neither a progress bar nor
                // size text.
                holderReboot.updateProgress(0, text, "");
            }
            break;
        default:
            break;
        }
    }
                                                                          };

    /**
     * Attached to updateMgr only during the download phase. Each callback just posts a message,
     * and handleMessage does all the view work.
     */
    private AbsDownloadProgressListener downListener   = new AbsDownloadProgressListener() {

                                                           @Override
                                                           public void onFinish(
                                                                   String downedFile) {
                                                               VLog.v(TAG,"onFinish(String downedFile) "+downedFile);
                                                               uiHandler.sendMessage(uiHandler.obtainMessage(3, downedFile));
                                                           }

                                                           @Override
                                                           public void onStart(long fileSize) {
                                                               uiHandler.sendMessage(uiHandler.obtainMessage(1, fileSize));
                                                           }

                                                           @Override
                                                           public boolean isInterrupt() {
                                                               return false;
                                                           }

                                                           // Stops are not reported to the screen. Only the
                                                           // finish and error callbacks move the download phase
                                                           // on.
                                                           @Override
                                                           public void onStopped(String stopedFile) {
                                    }

                                                           @Override
                                                           public void onDownError(
                                                                   TransportException e) {
                                                               uiHandler.sendMessage(uiHandler.obtainMessage(4, e));
                                                           }

                                                           @Override
                                                           public void onDownloadSize(
                                                                   long totalSize) {
                                                               // The value sent here is stored as
                                                               // downLoadInfo.loadSize in case 2, meaning the
                                                               // amount done so far.
                                                               uiHandler.sendMessage(uiHandler.obtainMessage(2, totalSize));
                                                           }
                                                       };

    /**
     * Reports camera upload progress. curUploadDevice and updateDevs decide how the upload total
     * is built.
     */
    UploadProgressListener       upListener       = new UploadProgressListener() {
                                     @Override
                                     public void onFinish(String uploadFile) {
                                         VLog.d(TAG, "onFinish：uploadFile"+uploadFile);
                                         uiHandler.sendEmptyMessage(259);
                                     }

                                     @Override
                                     public void onStart(long fileSize) {
                                         VLog.d(TAG, " onStart：fileSize" +fileSize);
                                         // With a single device, or only one queued device, the
                                         // bar covers just this file.
                                         if (isSingleDevUpdate() || updateDevs.size() == 1) {
                                             uploadInfo = new FileLoadInfo();
                                             uploadInfo.fileSize = fileSize;
                                         }else if (!isSingleDevUpdate() && curUploadDevice.isAssociaChildSelf()) {
                                             uploadInfo = new FileLoadInfo();
                                             uploadInfo.fileSize = fileSize + updateMgr.updateDao.queryByModel(updateDevs.get(1).model).fileSize;
                                         }
                                         // For the parent's upload that follows the child's,
                                         // neither branch above matches, so the combined
                                         // uploadInfo is reused. Only a missing instance is
                                         // created from this file's size alone.
                                         if (uploadInfo == null) {
                                             uploadInfo = new FileLoadInfo();
                                             uploadInfo.fileSize = fileSize;
                                         }
                                         uiHandler.sendEmptyMessage(257);
                                     }

                                     @Override
                                     public boolean isInterrupt() {
                                         return false;
                                     }

                                     @Override
                                     public void onUploadSize(long size) {
                                         VLog.d(TAG, "upListener onUploadSize：size" + size);
                                         // Stores the progress before posting 258, so the handler
                                         // reads the new value.
                                         uploadInfo.loadSize = size;
                                         uiHandler.sendEmptyMessage(258);
                                     }

                                     @Override
                                     public void onUpError(Exception e) {
                                         // Posts 260 so handleMessage ends the operation and
                                         // paints the upload row as failed.
                                         uiHandler.sendEmptyMessage(260);
                                         VLog.e(TAG,"onUpError"+ e);
                                     }
                                 };

    /**
     * Set by initUpdateMode. doTryAgain can switch a finished camera update to UPDATE_MODE_EDOG.
     */
    int                          updateMode       = UPDATE_MODE_APP;
    /** 标记当前正在更新流程上的哪一步 */
    int                          currentRunFlag   = RUN_FLAG_SWITCH_INTERNET;
    // 正在操作标记
    private boolean              isOperating      = false;

    /**
     * Non-null once initView has run, and used as initView's run-once guard.
     */
    private View                 animationLayout;
    /**
     * Hidden by initUpdateMode and shown again only when updateManualBtn is called with
     * isForceShow true.
     */
    private View                 manualLayout;
    private TextView             manualExitBtn;
    private TextView             manualAgainBtn;

    /**
     * One holder per step row, in the same order as the run flags from RUN_FLAG_SWITCH_INTERNET to
     * RUN_FLAG_UPDATE_SUCCESS.
     */
    private HolderStepItem       holderInternet   = new HolderStepItem();
    private HolderStepItem       holderDownload  = new HolderStepItem();
    private HolderStepItem       holderConnCamera = new HolderStepItem();
    private HolderStepItem       holderUpload     = new HolderStepItem();
    private HolderStepItem       holderReboot = new HolderStepItem();
    private HolderStepItem       holderSuccess    = new HolderStepItem();

    /**
     * The colour fields hold resolved colour ints, and the background fields hold drawable ids.
     * initColor sets both before any row or button is painted.
     */
    private int                  statusRowBgNormal;
    private int                  statusRowBgError;
    private int                  textColorNone;
    private int                  textColorLoad;
    private int                  textColorFinish;
    private int                  textColorError;
    private int                  bottomBtnTextEnableLeft;
    private int                  bottomBtnTextEnableRight;
    private int                  bottomBtnTextDisable;
    private int                  bottomBtnBgEnableBlue;
    private int                  bottomBtnBgEnableTheme;
    private int                  bottomBtnBgDisable;

    /**
     * Non-null only while a reboot countdown runs. stopWaitRebootTimer cancels it and clears it.
     */
    private VTimer               rebootTimer;
    /**
     * Shared manager: onCreate raises its isOnUpdateActivity flag and onDestroy lowers it again.
     */
    UpdateMgr updateMgr;
    /**
     * Looked up from the intent extras in the device modes, and left null in app mode.
     */
    Device currentDevice;
    /**
     * Devices queued for a linked update, filled once by initUpdateDevs. The list stays empty for
     * single-device updates.
     */
    List<Device> updateDevs = new ArrayList<>();

    /**
     * The device whose upload is running. upListener.onStart and doCheckCameraUpload read it.
     */
    Device curUploadDevice;


    /**
     * Answers the base activity hook with false for this screen.
     */
    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_activity_layout);

        updateMgr = AppLib.getInstance().updateMgr;
        // The flag stays raised until onDestroy.
        updateMgr.isOnUpdateActivity = true;

        // Keeps the screen on through long downloads, uploads and reboot waits.
        DisplayUtils.keepScreenOn(this,true);
        // initColor must run before initUpdateMode, because its doTryAgain call already paints
        // rows and buttons with these colours.
        initColor();
        // A missing extra means the app itself is updated.
        initUpdateMode(getIntent().getIntExtra(EXTRA_UPDATE_MODE, UPDATE_MODE_APP));
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and resets the animation before clearing updateMgr's link to
        // downListener and destroying uiHandler.
        stopWaitRebootTimer();
        updateAnimation(false,true);
        updateMgr.uiUpdateFileDownListener = null;
        updateMgr.isOnUpdateActivity = false;
        uiHandler.destroy();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设备更新
        if (updateMode!=UPDATE_MODE_APP) {
            // Device updates retry on every resume, so returning from Wi-Fi settings or a help
            // page picks the flow up again. doTryAgain returns at once while a step is still
            // running.
            doTryAgain();
        }
    }

    /**
     * The back key is swallowed. Only the exit button closes the screen, and it refuses while
     * isOperating is set.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * True only when currentDevice is associated and both it and its slave are online with status
     * 1 in the field for the current mode: updateStatus for camera, eDogStatus for EDOG. App mode
     * always gives false.
     */
    private boolean assDoubleDevNedUpdate() {
        if (!currentDevice.isAssociated()) {
            return false;
        }

        if (updateMode == UPDATE_MODE_CAMERA) {
            if (currentDevice.isOnLine && currentDevice.updateStatus == 1) {
                if (currentDevice.getSlaveDev().isOnLine && currentDevice.getSlaveDev().updateStatus == 1) {
                    return true;
                }
            }
        } else if (updateMode == UPDATE_MODE_EDOG) {
            if (currentDevice.isOnLine && currentDevice.eDogStatus == 1) {
                if (currentDevice.getSlaveDev().isOnLine && currentDevice.getSlaveDev().eDogStatus == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hands the app's UpdateInfo to InstallUtil. It runs when the download completes and again
     * when the again button is pressed at RUN_FLAG_FINISH.
     */
    private void doAppInstall() {
        UpdateInfo upInfo = updateMgr.getAppUpdateInfo();
        InstallUtil.doAppInstall(getApplicationContext(), upInfo);
    }

    /**
     * True when the upload that just finished is the last one. That holds for single-device
     * updates, for the parent of a linked pair (queued last), or for a child that is the only
     * queued device. A child with its parent still queued gives false, so another upload follows.
     */
    private boolean doCheckCameraUpload() {
        boolean retVal  = false;
        if (isSingleDevUpdate()) {
            retVal = true;
        } else if (curUploadDevice.isAssociaParentSelf()) {
            retVal = true;
        } else if (curUploadDevice.isAssociaChildSelf() && updateDevs.size() == 1) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * 连接摄像机
     */
    private void doConnectCamera(final boolean phoneConnCamera,final boolean applyTmpCam) {
        // Marks the operation busy before choosing the step, so doTryAgain and the row clicks are
        // locked out while connecting.
        updateOperating(true);

        // With phoneConnCamera true, the app reconnects for an upload, and applyTmpCam picks the
        // connect row or the upload row. With false, it is the post-reboot reconnect, which first
        // sets isConnected to false.
        if (phoneConnCamera) {
            if (applyTmpCam) {
                currentRunFlag = RUN_FLAG_CONNECT_CAMERA;
            } else {
                currentRunFlag = RUN_FLAG_UPLOAD_TO_CAMERA;
            }
        } else {
            currentRunFlag = RUN_FLAG_WAIT_CAMERA_REBOOT;
            currentDevice.isConnected=false;
        }
        updateStepItem(false);

        // The network task's result is handled by UpdateActivityNetworkConnectListener, which receives this
        // activity and the connect purpose.
        networkMgr.startNetworkConnectTask(currentDevice, new UpdateActivityNetworkConnectListener(this, phoneConnCamera));
    }

    /**
     * Paints the internet step before setting the busy flag. updateOperating(true) then disables
     * the bottom buttons until the connection task reports back.
     */
    private void doConnectInternetDownload() {
        currentRunFlag = RUN_FLAG_SWITCH_INTERNET;
        updateStepItem(false);

        updateOperating(true);
        networkMgr.startInternetConnectTask(new NetworkConnectListener() {
            @Override
            public boolean onConnecting() {
                return false;
            }
            @Override
            public boolean onPreConn(boolean needApply,boolean isSuc){
                // Starts the download early only when apply is needed and the connection
                // succeeded. The return value tells the caller whether it did.
                boolean reVal = needApply&&isSuc;
                if (reVal){
                    doDown(isSuc);
                }
                return reVal;
            }

            @Override
            public void onConnectResult(boolean needApply, boolean isSuc) {
                // Without needApply, the operation just ends and leaves the internet step painted
                // as failed, ready for a retry.
                if (needApply){
                    doDown(isSuc);
                } else {
                    updateOperating(false);
                }
            }

            @Override
            public void onException(int errCode) {
            }

            // When isSuc is true, the download starts directly. When it is false, a confirmation
            // dialog first shows the size still to download, and only confirming starts the
            // download.
            void doDown(boolean isSuc){
                VLog.d(TAG, "doDown");
                if (isSuc) {
                    currentRunFlag = RUN_FLAG_DOWNLOAD_FILE;
                    updateStepItem(false);

                    // The listener is attached before the download starts, so handleMessage
                    // receives its messages.
                    updateMgr.uiUpdateFileDownListener = downListener;
                    updateMgr.startAsynDownloadAllUpdate();

                    // isZero true animates the cloud-to-phone leg while downloading.
                    updateAnimation(true,true);
                    String text = getString(R.string.update_lable_status_download_file);
                    List<FileLoadInfo> nfldList = updateMgr.getNeedDownFiles(true);
                    int fileNum = nfldList.size();
                    int fileSeq = (fileNum-updateMgr.getNeedDownFiles(false).size()+1);
                    text = text+"("+fileSeq+"/"+fileNum+")";
                    holderDownload.updateProgress(0, text,"");

                } else {
                    //没有wifi联网
                    long needDownSize = updateMgr.getAllNeedDownFileSize();
                    // The remaining download size is formatted into the dialog text with
                    // FileUtils.showFileSize.
                    String notconnect = String.format(getString(R.string.about_con_version_hasnew_wifi_notconnect), FileUtils.showFileSize(needDownSize));
                    final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(UpdateActivity.this, notconnect);
                    dlg.isBackCancel = false;
                    dlg.setConfirmListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                            currentRunFlag = RUN_FLAG_DOWNLOAD_FILE;
                            updateStepItem(false);

                            // Confirming repeats the same start sequence as the isSuc branch.
                            updateMgr.uiUpdateFileDownListener = downListener;
                            updateMgr.startAsynDownloadAllUpdate();

                            updateAnimation(true,true);
                            String text = getString(R.string.update_lable_status_download_file);
                            List<FileLoadInfo> nfldList = updateMgr.getNeedDownFiles(true);
                            int fileNum = nfldList.size();
                            int fileSeq = (fileNum-updateMgr.getNeedDownFiles(false).size()+1);
                            text = text+"("+fileSeq+"/"+fileNum+")";
                            holderDownload.updateProgress(0, text,"");
                        }
                    });
                    dlg.setCancleCallBack(new VCallBack() {

                        @Override
                        public Object callBack(Object parameter) {
                            // Declining ends the operation while currentRunFlag is still
                            // RUN_FLAG_SWITCH_INTERNET, so the internet row is painted as failed.
                            updateOperating(false);
                            return null;
                        }
                    });
                    dlg.show();
                }
            }
        });
    }

    /**
     * Restarts from the step in currentRunFlag. Internet and download both redo the connection and
     * the download, connect and upload both reconnect to the camera, and reboot wait reconnects
     * after the reboot. RUN_FLAG_UPDATE_SUCCESS has no case and does nothing.
     */
    private void doTryAgain() {
        VLog.v(TAG, "doTryAgain-- isOperating: "+isOperating);
        // A running step must finish or fail first, which is why the extra call from onResume has
        // no effect mid-step.
        if (isOperating) {
            return;
        }
        VLog.v(TAG, "doTryAgain-- currentRunFlag："+currentRunFlag);
        switch (currentRunFlag) {
        case RUN_FLAG_SWITCH_INTERNET:
        case RUN_FLAG_DOWNLOAD_FILE:
            doConnectInternetDownload();
            break;

        case RUN_FLAG_CONNECT_CAMERA:
        case RUN_FLAG_UPLOAD_TO_CAMERA:
            doConnectCamera(true,true);
            break;

        case RUN_FLAG_WAIT_CAMERA_REBOOT:
            doConnectCamera(false,false);
            break;
        case RUN_FLAG_FINISH:
            // At RUN_FLAG_FINISH, an app update reinstalls, while a finished camera update carries
            // on as an EDOG update of the same device.
            if (updateMode==UPDATE_MODE_APP) {
                updateSuccess();
                updateOperating(false);

                doAppInstall();
            } else if (updateMode==UPDATE_MODE_CAMERA) {
                // initUpdateMode keeps currentDevice, because it only looks the device up when
                // currentDevice is null.
                initUpdateMode(UPDATE_MODE_EDOG);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 获取当前执行步骤描述
     */
    private String getCurrentRunFlagDesc() {
        // RUN_FLAG_FINISH has no case here, so the status text and the exit toast get an empty
        // description in that state.
        String retVal = "";
        switch (currentRunFlag) {
        case RUN_FLAG_SWITCH_INTERNET:
            retVal = getString(R.string.update_lable_status_switch_internet);
            break;
        case RUN_FLAG_DOWNLOAD_FILE:
            retVal = getString(R.string.update_lable_status_download_file);
            break;
        case RUN_FLAG_CONNECT_CAMERA:
            retVal = getString(R.string.update_lable_status_connect_camera);
            break;
        case RUN_FLAG_UPLOAD_TO_CAMERA:
            retVal = getString(R.string.update_lable_status_upload_to_camera);
            break;
        case RUN_FLAG_WAIT_CAMERA_REBOOT:
            retVal = getString(R.string.update_lable_status_wait_camera_reboot);
            break;
        case RUN_FLAG_UPDATE_SUCCESS:
            retVal = getString(R.string.update_lable_status_camera_newest);
            break;
        default:
            break;
        }
        return retVal;
    }

    /**
     * The isGeometry() branch uses primary text colours and primary or secondary button
     * backgrounds; the other branch uses gray, black and white with the theme button drawables. In
     * both branches, finished rows reuse the in-progress text colour.
     */
    private void initColor() {
        if (GlobalConfig.isGeometry()) {
            textColorNone = getResources().getColor(R.color.color_primary_text_gloomy);
            textColorLoad = getResources().getColor(R.color.color_primary_text);
            textColorError = getResources().getColor(R.color.color_primary_text);
            textColorFinish = textColorLoad;

            statusRowBgNormal = R.drawable.comm_empty_inexist;
            statusRowBgError = R.drawable.bg_white_10;

            bottomBtnTextEnableLeft = getResources().getColor(R.color.color_primary_text);
            bottomBtnTextEnableRight = getResources().getColor(R.color.comm_text_color_white);

            bottomBtnTextDisable = getResources().getColor(R.color.color_primary_text_gloomy);

            bottomBtnBgEnableBlue = R.drawable.bg_primary_bt;
            bottomBtnBgEnableTheme = R.drawable.bg_primary_bt;
            bottomBtnBgDisable = R.drawable.bg_second_bt;
        } else {
            textColorNone = getResources().getColor(R.color.comm_text_color_gray);
            textColorLoad = getResources().getColor(R.color.comm_text_color_black);
            textColorError = getResources().getColor(R.color.comm_text_color_white);
            textColorFinish = textColorLoad;

            statusRowBgNormal = R.drawable.comm_empty_inexist;
            statusRowBgError = R.drawable.comm_sel_theme_big_btn;

            bottomBtnTextEnableLeft = textColorLoad;
            bottomBtnTextEnableRight = textColorError;

            bottomBtnTextDisable = textColorNone;

            bottomBtnBgEnableBlue = R.drawable.comm_blue_btn_back;
            bottomBtnBgEnableTheme = R.drawable.comm_sel_theme_big_btn;
            bottomBtnBgDisable = R.drawable.comm_sel_theme_big_btn_disable;
        }
    }

    /**
     * Fills the list once: a non-empty list returns at once.
     */
    final void initUpdateDevs(){
        if (!updateDevs.isEmpty()){
            return;
        }

        // Only a soft-linked parent queues devices, meaning one that is an associated parent but
        // not associated by a hard parent. The slave is added before currentDevice, and each only
        // when updateMgr says it needs the update for this mode. That order lets
        // doCheckCameraUpload treat the parent's upload as the last.
        if (currentDevice != null && currentDevice.isAssociaParentSelf() && !currentDevice.isAssociateByHardParent()) {
            if (updateMode == UPDATE_MODE_CAMERA) {
                if (updateMgr.judgeDeviceNeedUpdate(currentDevice.getSlaveDev())) {
                    updateDevs.add(currentDevice.getSlaveDev());
                }
                if (updateMgr.judgeDeviceNeedUpdate(currentDevice)) {
                    updateDevs.add(currentDevice);
                }
            } else if (updateMode == UPDATE_MODE_EDOG) {
                if(updateMgr.judgeDevcieNeedEdogUp(currentDevice.getSlaveDev())) {
                    updateDevs.add(currentDevice.getSlaveDev());
                }
                if (updateMgr.judgeDevcieNeedEdogUp(currentDevice)) {
                    updateDevs.add(currentDevice);
                }
            }
        }

    }
    /**
     * Sets the mode, chooses the starting step, shapes the rows for the mode and then starts work
     * through doTryAgain.
     */
    private void initUpdateMode(int mode) {
        updateMode = mode;
        // The device is looked up from the extra_uuid and extra_bssid extras only once, so a later
        // switch to EDOG mode keeps the same device.
        if (currentDevice == null && updateMode != UPDATE_MODE_APP) {
            String uuid = getIntent().getStringExtra("extra_uuid");
            String bssid = getIntent().getStringExtra("extra_bssid");
            VLog.v(TAG, "device uuid : " + uuid+",bssid:"+bssid);
            currentDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid,bssid);
        }

        VLog.v(TAG, "initUpdateMode-- updateMode："+updateMode+" currentDevice："+currentDevice);

        // Files that are already downloaded skip the internet and download steps: app mode jumps
        // to RUN_FLAG_FINISH, and device modes jump to RUN_FLAG_CONNECT_CAMERA.
        if (updateMgr.isAllUpdateFileReady()) {
            if (updateMode==UPDATE_MODE_APP) {
                currentRunFlag = RUN_FLAG_FINISH;
            }else {
                currentRunFlag = RUN_FLAG_CONNECT_CAMERA;
            }
        } else {
            currentRunFlag = RUN_FLAG_SWITCH_INTERNET;
        }

        VLog.v(TAG, "initUpdateMode-- currentRunFlag："+currentRunFlag);

        updateCustomTitle();
        // initView must run before the row and button calls below, because they use the views it
        // caches.
        initView();
        findViewById(R.id.update_animation_success_layout).setVisibility(View.GONE);
        // App updates hide the phone-to-camera animation and the four camera-side rows.
        if (updateMode == UPDATE_MODE_APP) {
            findViewById(R.id.update_animation_tween_phone_camera).setVisibility(View.GONE);
            findViewById(R.id.update_animation_frame_phone_camera).setVisibility(View.GONE);
            findViewById(R.id.update_animation_camera).setVisibility(View.GONE);
            holderConnCamera.setRowVisible(false);
            holderUpload.setRowVisible(false);
            holderReboot.setRowVisible(false);
            holderSuccess.setRowVisible(false);
        } else {
            ((TextView) findViewById(R.id.update_animation_camera_name)).setText(currentDevice.getName());
            if (updateMode == UPDATE_MODE_EDOG) {
                holderReboot.setRowVisible(false);
            }
        }
        // The bottom buttons stay hidden until updateOperating(false) shows them.
        manualLayout.setVisibility(View.GONE);

        // Starts the chosen step straight away; onResume's later call then returns early if that
        // step is still busy.
        doTryAgain();
    }

    private void initView() {
        if (animationLayout != null) {// 初始化一次,多次生效，没必要
            return;
        }
        // layout
        DisplayMetrics displayMetrics = DisplayUtils.getDisplaySize(this);
        int minSize = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
        // The animation area is 7/10 of the shorter screen side. Multiplying before dividing keeps
        // integer precision: 1080 x 1920 gives 1080 * 7 / 10 = 756 px.
        int layoutHeight = minSize * 7 / 10;// 动画区域使用7/10的高度
        animationLayout = findViewById(R.id.update_animation_layout);
        ViewGroup.LayoutParams layoutParams = animationLayout.getLayoutParams();
        // If the view has no layout params, new LinearLayout params are created with the computed
        // height.
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = layoutHeight;
        }
        animationLayout.setLayoutParams(layoutParams);

        // step row
        holderInternet.rowView = findViewById(R.id.load_status_internet_row);
        holderInternet.statusView = (VLoadStatusView) findViewById(R.id.load_status_internet_view);
        holderInternet.textView = (TextView) findViewById(R.id.load_status_conn_internet_text);
        holderInternet.errorLayout = findViewById(R.id.error_layout_conn_internet);

        holderDownload.rowView = findViewById(R.id.load_status_downlad_row);
        holderDownload.statusView = (VLoadStatusView) findViewById(R.id.load_status_downlad_view);
        holderDownload.textView = (TextView) findViewById(R.id.load_status_download_text);
        holderDownload.errorLayout = findViewById(R.id.error_layout_downlad_view);
        holderDownload.progressBar = (ProgressBar) findViewById(R.id.load_status_download_progressBar);
        holderDownload.progressSizeText = (TextView) findViewById(R.id.load_status_download_progressBar_size);

        holderConnCamera.rowView = findViewById(R.id.load_status_conn_camera_row);
        holderConnCamera.statusView = (VLoadStatusView) findViewById(R.id.load_status_conn_camera_view);
        holderConnCamera.textView = (TextView) findViewById(R.id.load_status_conn_camera_text);
        holderConnCamera.errorLayout = findViewById(R.id.error_layout_conn_camera);

        holderUpload.rowView = findViewById(R.id.load_status_upload_row);
        holderUpload.statusView = (VLoadStatusView) findViewById(R.id.load_status_upload_view);
        holderUpload.textView = (TextView) findViewById(R.id.load_status_upload_text);
        holderUpload.errorLayout = findViewById(R.id.error_layout_upload);
        // The upload row gets a bar but no size text, and the remaining rows get neither.
        holderUpload.progressBar = (ProgressBar) findViewById(R.id.load_status_upload_progressBar);

        holderReboot.rowView = findViewById(R.id.load_status_wait_reboot_row);
        holderReboot.statusView = (VLoadStatusView) findViewById(R.id.load_status_wait_reboot_view);
        holderReboot.textView = (TextView) findViewById(R.id.load_status_wait_reboot_text);
        holderReboot.errorLayout = findViewById(R.id.error_layout_wait_reboot);

        holderSuccess.rowView = findViewById(R.id.load_status_success_row);
        holderSuccess.statusView = (VLoadStatusView) findViewById(R.id.load_status_success_view);
        holderSuccess.textView = (TextView) findViewById(R.id.load_status_success_text);
        holderSuccess.errorLayout = findViewById(R.id.error_layout_success_reboot);

        manualLayout = findViewById(R.id.update_manual_layout);
        manualExitBtn = (TextView) findViewById(R.id.update_exit_btn);
        manualAgainBtn = (TextView) findViewById(R.id.update_again_btn);
        manualExitBtn.setOnClickListener(this);
        manualAgainBtn.setOnClickListener(this);

        // Clicks on these step rows open help pages or Wi-Fi settings, but onClick allows that
        // only when idle on that step.
        findViewById(R.id.load_status_internet_row).setOnClickListener(this);
        findViewById(R.id.load_status_downlad_row).setOnClickListener(this);
        findViewById(R.id.load_status_conn_camera_row).setOnClickListener(this);
        findViewById(R.id.load_status_upload_row).setOnClickListener(this);
        findViewById(R.id.load_status_wait_reboot_row).setOnClickListener(this);
    }

    private boolean isCurDevNedBigUpdate(){
        return isDevBigUpdate(currentDevice);
    }
    /**
     * A device needs the big update when its update record exists and either has no partVersion or
     * shows the device's version as lower than partVersion. Having no record gives false.
     */
    private boolean isDevBigUpdate(Device dev){
        UpdateInfo curDevUpdateInfo = updateMgr.updateDao.queryByModel(dev.model);
        if(curDevUpdateInfo!=null && (StringUtils.isEmpty(curDevUpdateInfo.partVersion)
                                || UpdateMgr.isLower(dev.version, curDevUpdateInfo.partVersion))){
            return true;
        }
        return false;
    }
    /**
     * Only camera mode can need a big update. For linked devices, one device needing it is enough.
     */
    private boolean isHasDeviceNeedBigUpdate() {
        if (updateMode!=UPDATE_MODE_CAMERA) {
            return false;
        }
        boolean retVal = false;
        if(isSingleDevUpdate()) {
            retVal = isCurDevNedBigUpdate();
        } else {
            for (Device dev:updateDevs) {
                if (isDevBigUpdate(dev)) {
                    retVal = true;
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * For an associated device, reads the slave's update record and returns true when partVersion
     * is empty or the slave's version is lower than it.
     */
    private boolean isSalveDevNedBigUpdate() {
        if (currentDevice.isAssociated()) {
            Device slaveDev = currentDevice.getSlaveDev();
            UpdateInfo curDevUpdateInfo = updateMgr.updateDao.queryByModel(slaveDev.model);
            if(StringUtils.isEmpty(curDevUpdateInfo.partVersion)) {
                return true;
            }
            if(UpdateMgr.isLower(slaveDev.version, curDevUpdateInfo.partVersion)){
                return true;
            }
        }
        return false;
    }

    /**
     * True unless currentDevice is the parent of a soft link: unassociated devices, children and
     * hard-linked devices all update alone. This is the opposite of the case in which
     * initUpdateDevs queues devices.
     */
    final boolean isSingleDevUpdate(){
        if (!currentDevice.isAssociated() || currentDevice.isAssociaChildSelf()) {
            return true;
        }

        if(currentDevice.isAssociateByHardParent()) {
            return true;
        }

        return false;
    }
    /** 重启等待计时器 */
    private void startWaitRebootTimer(long timeSecondNum) {
        // A time of zero or less falls back to DEFUALT_WAITING_TIME, which is 300 s.
        final long waitSeconds = timeSecondNum<=0?DEFUALT_WAITING_TIME:timeSecondNum;
        rebootTimer = new VTimer("wait_camera_reboot_timer");
        TimerTask waitRebootTask = new TimerTask() {
            // remain is decremented before posting, so the first tick, after 1 s, carries
            // waitSeconds - 1, and the tick at waitSeconds seconds carries 0.
            private long remain = waitSeconds;
            @Override
            public void run() {
                remain--;
                Message message = uiHandler.obtainMessage();
                message.what = 516;
                message.arg1 = (int) remain;
                // Any value below zero is sent as -1, which is the handler's signal to stop the
                // timer.
                if (remain < 0) {
                    message.arg1 = -1;
                }
                uiHandler.sendMessage(message);
            }
        };
        // Runs a first tick after 1000 ms and then one every 1000 ms.
        rebootTimer.schedule(waitRebootTask,1000,1000);
    }

    /**
     * Restores the plain reboot label before cancelling. The null check lets it run with no timer
     * running, as it does from onDestroy.
     */
    private void stopWaitRebootTimer() {
        String text = getString(R.string.update_lable_status_camera_reboot);
        holderReboot.updateProgress(0, text,"");
        if (rebootTimer != null) {
            rebootTimer.cancel();
            rebootTimer = null;
        }
    }

    /**
     * Always resets first: it stops both frame animations, returns them to frame 0, hides the
     * tween views and shows all three icons idle. Only then, when isWorking is set, it runs one
     * leg: isZero true for cloud to phone, false for phone to camera.
     */
    final void updateAnimation(boolean isWorking, boolean isZero) {
        ImageView cloudImage = (ImageView) findViewById(R.id.update_animation_cloud);
        ImageView phoneImage = (ImageView) findViewById(R.id.update_animation_phone);
        ImageView cameraImage = (ImageView) findViewById(R.id.update_animation_camera);
        ImageView frameCPImage = (ImageView) findViewById(R.id.update_animation_frame_cloud_phone);
        ImageView tweenCPImage = (ImageView) findViewById(R.id.update_animation_tween_cloud_phone);
        ImageView frameCImage = (ImageView) findViewById(R.id.update_animation_frame_phone_camera);
        ImageView tweenCImage = (ImageView) findViewById(R.id.update_animation_tween_phone_camera);

        // 先关闭原动画
        Drawable frameCPDrawable = frameCPImage.getDrawable();
        if (frameCPDrawable != null && frameCPDrawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) frameCPDrawable;
            animationDrawable.stop();
        }
        Drawable frameCImageDrawable = frameCImage.getDrawable();
        if (frameCImageDrawable != null && frameCImageDrawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) frameCImageDrawable;
            animationDrawable.stop();
        }
        frameCPImage.setImageResource(R.drawable.update_loading_frame_0);
        frameCImage.setImageResource(R.drawable.update_loading_frame_0);
        tweenCPImage.clearAnimation();
        tweenCPImage.setVisibility(View.GONE);
        tweenCImage.clearAnimation();
        tweenCImage.setVisibility(View.GONE);

        cloudImage.setImageResource(R.drawable.update_cloud_unwork);
        phoneImage.setImageResource(R.drawable.update_phone_unwork);
        cameraImage.setImageResource(R.drawable.update_camera_unwork);

        if (isWorking) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.update_loading_tween);
            animation.setRepeatCount(Animation.INFINITE);// Animation.INFINITE表示无限循环
            if (isZero) {
                cloudImage.setImageResource(R.drawable.update_cloud_working);
                phoneImage.setImageResource(R.drawable.update_phone_working);
                // update_loading_frame must be an AnimationDrawable, because the cast used to
                // start it requires one.
                frameCPImage.setImageResource(R.drawable.update_loading_frame);
                ((AnimationDrawable) frameCPImage.getDrawable()).start();
            } else {
                phoneImage.setImageResource(R.drawable.update_phone_working);
                cameraImage.setImageResource(R.drawable.update_camera_working);
                frameCImage.setImageResource(R.drawable.update_loading_frame);
                ((AnimationDrawable) frameCImage.getDrawable()).start();
            }
        }
    }

    /**
     * An unknown mode leaves the title empty.
     */
    private void updateCustomTitle() {
        String titleStr = "";
        switch (updateMode) {
        case UPDATE_MODE_APP:
            titleStr = getString(R.string.update_title_app_text);
            break;
        case UPDATE_MODE_CAMERA:
            titleStr = getString(R.string.update_title_camera_text);
            break;
        case UPDATE_MODE_EDOG:
            titleStr = getString(R.string.update_title_edog_text);
            break;
        default:
            break;
        }
        TextView titleText = (TextView) findViewById(R.id.update_title_text);
        titleText.setText(titleStr);
    }

    /**
     * isForceShow can only show the layout, never hide it. twoLeftBtn shows or hides the again
     * button, and isActive picks the enabled or the disabled colours.
     */
    private void updateManualBtn(boolean isActive, boolean twoLeftBtn, boolean isForceShow) {
        VLog.v(TAG, "updateManualBtn-- enable: "+isActive+" isTwoBtn: "+twoLeftBtn+" isForceShow: "+isForceShow);

        if (isForceShow) {
            manualLayout.setVisibility(View.VISIBLE);
        }

        manualAgainBtn.setVisibility(twoLeftBtn ? View.VISIBLE : View.GONE);

        if (isActive) {
            manualExitBtn.setTextColor(bottomBtnTextEnableLeft);
            manualAgainBtn.setTextColor(bottomBtnTextEnableRight);

            // 执行成功后，按钮样式特殊处理
            if (currentRunFlag == RUN_FLAG_UPDATE_SUCCESS && GlobalConfig.isGeometry()) {
                manualExitBtn.setBackgroundResource(bottomBtnBgEnableBlue);
                manualExitBtn.setTextColor(bottomBtnTextEnableRight);
                int paddingHor = DisplayUtils.dip2px(this, 36);
                manualExitBtn.setPadding(paddingHor, 0, paddingHor, 0);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) manualExitBtn.getLayoutParams();
                param.weight = 0;
                param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                manualExitBtn.setLayoutParams(param);
            }

            // The again button turns blue at RUN_FLAG_FINISH, where it means install or EDOG
            // upload.
            if (currentRunFlag == RUN_FLAG_FINISH) {
                manualAgainBtn.setBackgroundResource(bottomBtnBgEnableBlue);
            } else {
                manualAgainBtn.setBackgroundResource(bottomBtnBgEnableTheme);
            }
        } else {
            manualExitBtn.setTextColor(bottomBtnTextDisable);
            manualAgainBtn.setBackgroundResource(bottomBtnBgDisable);
            manualAgainBtn.setTextColor(bottomBtnTextDisable);
        }
    }

    /**
     * Passing true only locks the buttons, keeping the again button's current visibility. Passing
     * false repaints the rows with the current step as failed, stops the animation and shows the
     * bottom buttons with labels chosen by currentRunFlag.
     */
    final void updateOperating(boolean isOperating) {
        VLog.v(TAG, "updateOperating-- operating: "+isOperating);

        if (isOperating) {
            this.isOperating = true;
            updateManualBtn(false, manualAgainBtn.getVisibility() == View.VISIBLE, false);
            return;
        }
        this.isOperating = false;
        // Because true is passed here, an unfinished step always ends in its error colours. For
        // RUN_FLAG_UPDATE_SUCCESS and RUN_FLAG_FINISH, every row is painted finished regardless,
        // and the status text reads - -.
        updateStepItem(true);
        updateAnimation(false,true);

        // At finish, the again button's label says install for the app and upload for EDOG. At
        // success, only the exit button is shown. Any other state gets the common retry label.
        if (currentRunFlag==RUN_FLAG_FINISH) {
            if(updateMode==UPDATE_MODE_APP) {
                manualAgainBtn.setText(R.string.update_btn_again_install);
            } else {
                manualAgainBtn.setText(R.string.update_btn_again_upload_edog);
            }
            updateManualBtn(true, true,true);
        } else if (currentRunFlag==RUN_FLAG_UPDATE_SUCCESS){
            if (GlobalConfig.isGeometry()) {
                manualExitBtn.setText(R.string.geometry_update_complete);
            }
            updateManualBtn(true, false,true);
        } else {
            manualAgainBtn.setText(R.string.update_btn_again_common);
            updateManualBtn(true,true,true);
        }

    }

    /**
     * 根据currentRunFlag流程状态更新执行步骤状态
     */
    final void updateStepItem(boolean isError) {
        // isError only affects the current step's row and the status text. Rows before the current
        // step are set finished, and rows after it not started.
        VLog.v(TAG, "updateStepItem-- isErrorOccur: "+isError+" currentRunFlag: "+currentRunFlag);
        TextView statusText = (TextView) findViewById(R.id.update_run_flag_text);
        if (isError) {
            statusText.setText("- -");
        } else {
            statusText.setText(getCurrentRunFlagDesc());
        }

        // 步骤状态：0 未开始，1 进行中，2 出错，3 完成
        switch (currentRunFlag) {
        case RUN_FLAG_SWITCH_INTERNET:
            if (isError) {
                holderInternet.setStatus(2);
            } else {
                holderInternet.setStatus(1);
            }
            holderDownload.setStatus(0);
            holderConnCamera.setStatus(0);
            holderUpload.setStatus(0);
            holderReboot.setStatus(0);
            holderSuccess.setStatus(0);
            break;
        case RUN_FLAG_DOWNLOAD_FILE:
            if (isError) {
                holderDownload.setStatus(2);
            } else {
                holderDownload.setStatus(1);
            }
            holderInternet.setStatus(3);
            holderConnCamera.setStatus(0);
            holderUpload.setStatus(0);
            holderReboot.setStatus(0);
            holderSuccess.setStatus(0);
            break;
        case RUN_FLAG_CONNECT_CAMERA:
            if (isError) {
                holderConnCamera.setStatus(2);
            } else {
                holderConnCamera.setStatus(1);
            }
            holderInternet.setStatus(3);
            holderDownload.setStatus(3);
            holderUpload.setStatus(0);
            holderReboot.setStatus(0);
            holderSuccess.setStatus(0);
            break;
        case RUN_FLAG_UPLOAD_TO_CAMERA:
            if (isError) {
                holderUpload.setStatus(2);
            } else {
                holderUpload.setStatus(1);
            }
            holderInternet.setStatus(3);
            holderDownload.setStatus(3);
            holderConnCamera.setStatus(3);
            holderReboot.setStatus(0);
            holderSuccess.setStatus(0);
            break;
        case RUN_FLAG_WAIT_CAMERA_REBOOT:
            if (isError) {
                holderReboot.setStatus(2);
            } else {
                holderReboot.setStatus(1);
            }
            holderInternet.setStatus(3);
            holderDownload.setStatus(3);
            holderConnCamera.setStatus(3);
            holderUpload.setStatus(3);
            holderSuccess.setStatus(0);
            break;
        case RUN_FLAG_UPDATE_SUCCESS:
        // Success and finish mark every row finished, including rows hidden for this mode.
        case RUN_FLAG_FINISH:
            holderInternet.setStatus(3);
            holderDownload.setStatus(3);
            holderConnCamera.setStatus(3);
            holderUpload.setStatus(3);
            holderReboot.setStatus(3);
            holderSuccess.setStatus(3);
            break;

        default:
            break;
        }
    }

    /**
     * Shows the success overlay. No text is set for EDOG mode here. It then forces an update info
     * refresh and repaints the rows without error.
     */
    final void updateSuccess() {
        VLog.v(TAG, "updateSuccess-- updateMode: "+updateMode);

        findViewById(R.id.update_animation_success_layout).setVisibility(View.VISIBLE);
        if (updateMode == UPDATE_MODE_APP) {
            ((TextView) findViewById(R.id.update_animation_success_text)).setText(R.string.update_lable_status_download_ok);
        } else if (updateMode == UPDATE_MODE_CAMERA) {
            ((TextView) findViewById(R.id.update_animation_success_text)).setText(R.string.update_lable_status_camera_newest);
        }
        updateMgr.forceRefreshUpdateInfo();
        updateStepItem(false);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Every branch except the again and exit buttons does something only when idle and on the
        // matching step.
        switch (v.getId()) {
        case R.id.update_again_btn:
            doTryAgain();
            break;

        case R.id.load_status_internet_row:
            // Wi-Fi settings open only when idle at the internet step. onResume then retries in
            // the device modes.
            if (!isOperating && currentRunFlag == RUN_FLAG_SWITCH_INTERNET) {
                intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
            break;
        case R.id.load_status_downlad_row:
            if (!isOperating && currentRunFlag == RUN_FLAG_DOWNLOAD_FILE) {
                intent = new Intent(this, UpdateHelpActivity.class);
                // Help pages are indexed 0 to 3 for download, camera connection, upload and reboot
                // wait.
                intent.putExtra("extra_help_index", 0);
                startActivity(intent);
            }
            break;
        case R.id.load_status_conn_camera_row:
            if (!isOperating && currentRunFlag == RUN_FLAG_CONNECT_CAMERA) {
                intent = new Intent(this, UpdateHelpActivity.class);
                intent.putExtra("extra_help_index", 1);
                startActivity(intent);
            }
            break;
        case R.id.load_status_upload_row:
            if (!isOperating && currentRunFlag == RUN_FLAG_UPLOAD_TO_CAMERA) {
                intent = new Intent(this, UpdateHelpActivity.class);
                intent.putExtra("extra_help_index", 2);
                startActivity(intent);
            }
            break;
        case R.id.load_status_wait_reboot_row:
            if (!isOperating && currentRunFlag == RUN_FLAG_WAIT_CAMERA_REBOOT) {
                intent = new Intent(this, UpdateHelpActivity.class);
                intent.putExtra("extra_help_index", 3);
                startActivity(intent);
            }
            break;

        case R.id.update_exit_btn:
            if (isOperating) {
                // While busy, exit is refused with a toast that names the current step using
                // getCurrentRunFlagDesc.
                String msg = MessageFormat.format(getString(R.string.update_msg_exit_disable), getCurrentRunFlagDesc());
                VToast.makeShort(msg);
            } else {
                finish();
            }
            break;

        default:
            break;
        }
    }
}
