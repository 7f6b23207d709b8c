package com.bririrex.app.ui.player;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VFolder;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.service.DownloadMgr;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.bz.livemgr.service.ILiveStateListener.PLAYBACK_STATUS;
import com.bririrex.app.sdk.bz.livemgr.service.LiveVideoService;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.TimeSeekbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Controls of a camera's picture: live (curLiveMode 1) or playback of its recordings
 * (curLiveMode 2). The seek bar is a timeline of the recordings whose end (max) stands for live;
 * dragging it shows the time and, when let go, plays from there (resumeAfterSeek). Times are
 * seconds since the epoch, Integer.MAX_VALUE meaning live.
 */
public abstract class LiveMediaCtrller extends VMediaController {
    protected static final int CMD_SHOW_SEEK_POP = 69633;
    protected static final int CMD_SHOW_SEEK_POP_DELAY = 69634;
    public static final int LIVE_MODE_LIVE = 1;
    public static final int LIVE_MODE_PLAYBACK = 2;

    public int curLiveMode = LIVE_MODE_LIVE;
    protected Device mdev;
    protected DeviceParamInfo deviceParams;
    protected DeviceService devMgr;
    protected LiveVideoService liveMgr;
    protected PlaybackMgr playbackMgr;
    protected PlaybackSwitcher playbackSwitcher;
    /** Time shown on the timeline, in seconds; Integer.MAX_VALUE is live */
    protected long playbackDate;
    /** Timeline position last played from */
    protected int lastSeekProgress;
    /** The menu popup that is open */
    protected PopupWindow popWindow;
    protected ImageView micMenu;
    /** Opens the album of the camera's files; its tag holds the folder (VFolder) */
    protected View devResMenu;
    protected View control2kLayout, controlBarLeft, timeCurrentLayout, titleBarLayout, videoCropLayout;
    protected boolean hasVirtualBar;
    private PopupWindow seekPopWindow;
    private TextView seekPopText;
    /** The camera's pictures being fetched into the album (local paths); a failed one says snapshot_failed */
    private final Set<String> captureDowns = Collections.synchronizedSet(new HashSet<String>());
    private FileDownloadListener captureDownListener;

    public LiveMediaCtrller(AbsActionbarActivity activity, AbsMediaPlayerLib player, View osdRoot) {
        super(activity, player, osdRoot);
        devMgr = AppLib.getInstance().devMgr;
        liveMgr = AppLib.getInstance().liveMgr;
    }

    /**
     * Sets the camera shown, in live mode; called before init.
     */
    public void updateStausWhenLive(Device dev) {
        mdev = dev;
        curLiveMode = LIVE_MODE_LIVE;
        deviceParams = dev.getCurOprDev().isPostCamDev() ? dev.params : dev.getCurOprDev().params;
        playbackMgr = liveMgr.getDevPlaybackMgr(dev.getCurOprDev());
        playbackSwitcher = new PlaybackSwitcher(mpLib, dev);
    }

    @Override
    public boolean isPreviewMode() {
        return curLiveMode == LIVE_MODE_LIVE;
    }

    /** The play type of a path set again (after a record or a snapshot): 0, live, while live. */
    @Override
    public int getPlayback() {
        return curLiveMode == LIVE_MODE_LIVE ? 0 : super.getPlayback();
    }

    @Override
    protected void initControllerViewExt() {
        seekTimeText = (TextView) mOsdRoot.findViewById(R.id.time_current);
        timeCurrentLayout = mOsdRoot.findViewById(R.id.time_current_layout);
        titleBarLayout = mOsdRoot.findViewById(R.id.title_bar);
        micMenu = (ImageView) mOsdRoot.findViewById(R.id.menu_player_mic);
        if (micMenu != null) {
            micMenu.setOnClickListener(this);
        }
        devResMenu = mOsdRoot.findViewById(R.id.menu_dev_res);
        if (devResMenu != null) {
            devResMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAlbum((VFolder) v.getTag());
                }
            });
        }
        // The 2K playback row is the box of its quality menu; the left of the control bar the box
        // of the play button.
        View quality2k = mOsdRoot.findViewById(R.id.menu_palyback_2k_select_qualitvideo);
        control2kLayout = quality2k != null ? (View) quality2k.getParent() : null;
        controlBarLeft = (View) playPauseBtn.getParent();
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                osdIdleCount = 0;
                Message message = messageHandler.obtainMessage(CMD_SEEKIMEINFO_INFO);
                message.arg1 = (int) progressDate(progress);
                message.arg2 = 1;
                messageHandler.sendMessage(message);
                sendMsgToShowPop();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
                osdIdleCount = 0;
                onStartTrackingTouchExt(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                onStopTrackingTouchExt(seekBar);
                dismissPopView();
                scheduleHide(true);
            }
        });
    }

    /** The time of a timeline position; the end is live */
    private long progressDate(int progress) {
        if (progress >= timeSeekBar.getMax()) {
            return Integer.MAX_VALUE;
        }
        return ((TimeSeekbar) timeSeekBar).getCurDateByProgress(progress);
    }

    public void onStartTrackingTouchExt(SeekBar seekBar) {
        dismissPopView();
    }

    public void onStopTrackingTouchExt(SeekBar seekBar) {
        resumeAfterSeek(seekBar.getProgress(), -1, true);
    }

    /**
     * Moves the timeline to progress and shows its time (date, or worked out from progress when
     * -1). With play, plays from there: live at the end, else the recording at that time.
     */
    protected void resumeAfterSeek(int progress, long date, boolean play) {
        if (progress == Integer.MAX_VALUE) {
            progress = timeSeekBar.getMax();
        }
        if (date <= 0) {
            date = progressDate(progress);
        }
        timeSeekBar.setProgress(progress);
        if (seekTimeText != null) {
            showSeekTime(seekTimeText, date, 1);
        }
        if (play) {
            lastSeekProgress = progress;
            if (date >= Integer.MAX_VALUE) {
                turn2LivePlay();
            } else {
                replayMedia(date);
            }
        }
    }

    /**
     * Plays the recordings from time (seconds); a negative time plays again from the time shown.
     */
    public void replayMedia(long time) {
        final long seekTime = time < 0 ? playbackDate : time;
        if (seekTime <= 0 || seekTime >= Integer.MAX_VALUE || playbackSwitcher == null) {
            return;
        }
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, PlaybackSwitcher.SearchPlayPoint>() {
            @Override
            protected PlaybackSwitcher.SearchPlayPoint doInBackground(Object... params) {
                return playbackSwitcher.toPlayback(1, seekTime);
            }

            @Override
            protected void onPostExecute(PlaybackSwitcher.SearchPlayPoint point) {
                if (point == null && playbackSwitcher.getCurPlaybackFileUrl().length() == 0) {
                    return;
                }
                PLAYBACK_STATUS status = PLAYBACK_STATUS.playback;
                status.dev = mdev.getCurOprDev();
                status.playtime = seekTime;
                updatePlaybackStatus(status, true);
                liveMgr.notifyMessage(GlobalMsgID.PLAYBACK_NEXT_OR_LIVEPLAY, status);
            }
        });
    }

    /** Back from the recordings to the live picture */
    public void turn2LivePlay() {
        if (playbackSwitcher == null) {
            return;
        }
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                return playbackSwitcher.toLive(mdev.getCurOprDev().getRtspUrl());
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (!ok) {
                    return;
                }
                PLAYBACK_STATUS status = PLAYBACK_STATUS.live;
                status.dev = mdev.getCurOprDev();
                updatePlaybackStatus(status, true);
                liveMgr.notifyMessage(GlobalMsgID.PLAYBACK_NEXT_OR_LIVEPLAY, status);
            }
        });
    }

    /**
     * Takes the mode the camera reports; with syncTime also moves the timeline to its time.
     */
    public void updatePlaybackStatus(PLAYBACK_STATUS status, boolean syncTime) {
        if (status == PLAYBACK_STATUS.unknown) {
            return;
        }
        curLiveMode = status == PLAYBACK_STATUS.playback ? LIVE_MODE_PLAYBACK : LIVE_MODE_LIVE;
        if (syncTime) {
            setPlaytime(curLiveMode == LIVE_MODE_PLAYBACK && status.playtime > 0 ? status.playtime : Integer.MAX_VALUE, 0);
            if (seekTimeText != null) {
                showSeekTime(seekTimeText, getPlayTime(), 0);
            }
        }
        updateRecordPlayMenu();
    }

    @Override
    public void onPlayTimeChange(int type, long time) {
        super.onPlayTimeChange(type, time);
        if (type == 1 && curLiveMode == LIVE_MODE_PLAYBACK) {
            playProgressUpdate(time / 1000);
        }
    }

    /** Playback reached time (seconds): the timeline follows unless the user is dragging it */
    public void playProgressUpdate(long time) {
        if (isSeeking) {
            return;
        }
        playbackDate = time;
        ((TimeSeekbar) timeSeekBar).setProgressByDate(time);
        if (seekTimeText != null) {
            showSeekTime(seekTimeText, time, 0);
        }
    }

    @Override
    protected void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case CMD_SHOW_SEEK_POP:
            case CMD_SHOW_SEEK_POP_DELAY:
                showSeekPop();
                break;
            case 8194:
                // a picture the camera took (LiveVideoService.captureImg's answer, or the camera's
                // notice of a new capture): its address on the camera
                if (msg.obj instanceof RspMsg) {
                    downCapture((RspMsg) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the picture at the camera address rsp.dataStr into the camera's album as the album's
     * downloads are: DownloadHandler saves it and notifies 198145 (the player shows its thumbnail).
     */
    private void downCapture(RspMsg rsp) {
        DownloadMgr downMgr = AppLib.getInstance().localResMgr.downMgr;
        VImage image = new VImage(FileUtils.getFileName(rsp.dataStr), (Device) rsp.device);
        image.remoteUrl = Uri.parse(rsp.dataStr).getPath();
        if (captureDownListener == null) {
            captureDownListener = new FileDownloadListener() {
                @Override
                public void onStart(FileLoadInfo loadInfo) {
                }

                @Override
                public void onDownloadSizeChanged(FileLoadInfo loadInfo) {
                }

                @Override
                public void onCanceled(FileLoadInfo loadInfo) {
                }

                @Override
                public void onFinish(FileLoadInfo loadInfo) {
                    captureDowns.remove(loadInfo.localPath);
                }

                @Override
                public void onDownError(FileLoadInfo loadInfo) {
                    if (captureDowns.remove(loadInfo.localPath)) {
                        VToast.makeLong(R.string.snapshot_failed);
                    }
                }
            };
            downMgr.registerListener(captureDownListener);
        }
        captureDowns.add(image.localUrl);
        List<VBaseFile> files = new ArrayList<VBaseFile>();
        files.add(image);
        downMgr.download(files);
    }

    /** Shows the time of the timeline's thumb over it, a moment later */
    public void sendMsgToShowPop() {
        messageHandler.removeMessages(CMD_SHOW_SEEK_POP);
        messageHandler.sendEmptyMessageDelayed(CMD_SHOW_SEEK_POP, 100L);
    }

    private void showSeekPop() {
        if (!isShowing() || seekTimeText == null || !activity.isActivityShow()) {
            return;
        }
        if (seekPopWindow == null) {
            seekPopText = new TextView(activity);
            seekPopText.setTextColor(0xffffffff);
            seekPopText.setBackgroundColor(0xaa000000);
            seekPopWindow = new PopupWindow(seekPopText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        seekPopText.setText(seekTimeText.getText());
        int[] location = new int[2];
        timeSeekBar.getLocationOnScreen(location);
        int x = location[0] + (timeSeekBar.getMax() > 0 ? timeSeekBar.getWidth() * timeSeekBar.getProgress() / timeSeekBar.getMax() : 0);
        if (seekPopWindow.isShowing()) {
            seekPopWindow.update(x, location[1] - timeSeekBar.getHeight(), -1, -1);
        } else {
            seekPopWindow.showAtLocation(timeSeekBar, Gravity.NO_GRAVITY, x, location[1] - timeSeekBar.getHeight());
        }
    }

    public void dismissPopView() {
        messageHandler.removeMessages(CMD_SHOW_SEEK_POP);
        messageHandler.removeMessages(CMD_SHOW_SEEK_POP_DELAY);
        if (seekPopWindow != null && seekPopWindow.isShowing()) {
            seekPopWindow.dismiss();
        }
    }

    /** Moves the crop bar to the live end */
    public void setTimeCropSeekBarMax() {
        if (isShowTimeCropBar && timeCropSeekBar != null) {
            timeCropSeekBar.setProgressMax(hasVirtualBar);
        }
    }

    /** Opens the settings of the camera; the controllers of each camera kind answer */
    protected void openSettingMenu(Device dev) {
    }

    /** Opens the album of the camera's files */
    protected void openAlbum(VFolder folder) {
    }

    @Override
    public void destroy() {
        dismissPopView();
        AppLib.getInstance().localResMgr.downMgr.unRegisterListener(captureDownListener);
        if (popWindow != null) {
            popWindow.dismiss();
            popWindow = null;
        }
        super.destroy();
    }
}
