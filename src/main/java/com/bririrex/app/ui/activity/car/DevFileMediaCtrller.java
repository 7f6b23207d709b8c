/*
 * Runs a media-viewer screen that pages through a list of device or local files, showing their
 * thumbnails in a ViewPager and playing a video when asked. setData fills devFileList and
 * refreshes the pager. The adapter's setPrimaryItem then sets curBaseFile, which the delete, play
 * and control-bar methods all read. Playback starts in playAction, which may first ask the device
 * to switch to playback mode on a background task and then calls playAnotherUri. playAnotherUri
 * hands file URLs straight to the player and routes other URLs through startProxy, which uses
 * either a cached copy or a local HTTP proxy. Player and proxy events come back through
 * messageHandler to handleCustomMessage.
 */
package com.bririrex.app.ui.activity.car;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.UnsupportPlayerException;
import com.bririrex.app.sdk.player.proxy.HttpServer;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.AbsPlayerActivity;
import com.bririrex.app.ui.activity.LocalPlayerActivity;
import com.bririrex.app.ui.networkvideo.HttpProxyServer;
import com.bririrex.app.ui.player.VMediaController;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.MSimpleListAdapter;
import com.bririrex.app.ui.widget.PopupView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.photoviewer.PhotoView;
import com.bririrex.app.ui.widget.photoviewer.PhotoViewPager;

import org.videolan.libvlc.EventHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The base controller supplies the player, activity, messageHandler, seek bar, time text and
 * videoPath fields used below; this subclass fills in its hooks such as init, scheduleHide,
 * handleCustomMessage and onVoutReady.
 */
public class DevFileMediaCtrller extends VMediaController {
    private static final String TAG                  = "DevFileMediaCtrller";
    private static final int MAX_WIDTH  = 1280;
    private static final int MAX_HEIGHT = 720;
    /**
     * The cycle modes are 0, 1 and 2, so changeCyclePlay can step through them with a modulo of 3.
     */
    private static final int    ALL_CYCLE             = 2;
    private static final int    ONE_CYCLE             = 1;
    
    private static final int    NO_CYCLE              = 0;
    protected int              cyclePlayMode         = NO_CYCLE;
    
    
    private ImageView           prePlayButton;
    private ImageView           playNextButton;
    private ImageView delMenu;
    protected PopupWindow videoQualitPopup;
    
    private ImageView           cyclePlayMenu;
    
    private LinearLayout        llQualitSwitchTV;
    private TextView            videoQualitSwitchTv;
    
    private View                videoTagImg;
    private View                controlbarBottom;
    private VBaseFilePagerAdapter vBaseFilePagerAdapter;
    private PhotoViewPager        pager;
    
    private View                       waitingView;
    private Button                       srEditBtn;
    
    private TextView                   durTextView;
    /**
     * Set by setPrimaryItem to the page now shown; upDateVideoFlag dereferences it, so it is used
     * only after a page has become primary.
     */
    private View                       curPageView                = null;
    /**
     * Stays -1 until setData clamps it into 0..size-1; getNextVideoPath and getPreVideoPath wrap
     * it around the list.
     */
    private int                         curPos                     = -1;
    private DisplayMetrics         dm;
    private Device                      dev;
    private String                         baseUrl;
    private List<VBaseFile>       devFileList;
    private VBaseFile                 curBaseFile;
    private DevFilePlayerForActivity playerForActivity;
    /**
     * Holds files whose thumbnail could not be decoded because the file is missing; setPrimaryItem
     * checks it to show a toast when such a page is selected.
     */
    private Set<VBaseFile>           noThumbSet;
    /**
     * Starts as LIVE; after one successful device switch, playAction sets it to Playback and skips
     * the switch from then on.
     */
    private int                         curPlayType                = LIVE;
    private boolean                 isDelDoing;
    private boolean isPlayDoing;
    private boolean                     isSuportEdit;
    /**
     * LIVE and Playback are also the mode values passed to player.setMediaPath; startProxy passes
     * the same values as the literals 1 and 2.
     */
    private static final int            LIVE              = 1;
    private static final int            Playback          = 2;  
    
    /**
     * At most one proxy is kept; startProxy and stopProxy stop the previous one before replacing
     * or clearing it.
     */
    private HttpProxyServer  proxy;
    /**
     * Proxy failures are turned into MediaPlayerEncounteredError messages, so they reach the same
     * handler path as player errors.
     */
    private HttpServer.HttpServerCallBack proxyCallback = new HttpServer.HttpServerCallBack() {
        @Override
        public void onError() {
            // report the proxy failure to the controller's handler
            messageHandler.sendEmptyMessage(EventHandler.MediaPlayerEncounteredError);
        }
        @Override
        public void onNetError() {
            // A network error is reported exactly like a general proxy error.
            messageHandler.sendEmptyMessage(EventHandler.MediaPlayerEncounteredError);
        }
        @Override
        public void notifyMessage(String msg) {
        }
    };
    
    /**
     * initGlobalVer runs after the base constructor and needs a currently connected device,
     * because it reads dev.ipAddrStr to build baseUrl.
     */
    public DevFileMediaCtrller(AbsActionbarActivity activity, AbsMediaPlayerLib player, View controllerView) {
        super(activity, player, controllerView);
        initGlobalVer();
    }

    
    /**
     * Advances the mode and wraps it, for example ALL_CYCLE (2) + 1 = 3, and 3 % 3 = 0, which is
     * NO_CYCLE; then updates the icon and shows a toast.
     */
    private void changeCyclePlay() {
        cyclePlayMode ++;
        cyclePlayMode = cyclePlayMode%3;
        int iconId = R.drawable.player_sel_cycle_off;
        int txtId = R.string.player_recycle_off;
        if (cyclePlayMode == ALL_CYCLE) {
            iconId = R.drawable.player_sel_cycle_all;
            txtId = R.string.player_recycle_all;
        } else if (cyclePlayMode == ONE_CYCLE) {
            iconId = R.drawable.player_sel_cycle_one;
            txtId = R.string.player_recycle_one;
        }
        cyclePlayMenu.setImageResource(iconId);
        VToast.makeShort(txtId);
    }
    
    /**
     * Builds the quality menu with row 1 pre-checked when the current path is already the
     * thumb-size video and row 0 otherwise.
     */
    private void createVideoQualitSwhView() {
        final String[] values = activity.getResources().getStringArray(R.array.video_qualit_for_playback);
        int index = VVideo.isThumbVideo(videoPath) ? 1 : 0;
        
        final MSimpleListAdapter adapter = new MSimpleListAdapter(activity, values,
                R.layout.player_sub_menu_line, index);
        
        final View layout = View.inflate(activity, R.layout.menu_2k_videoqualit_select, null);
        
        ListView selectView = (ListView) layout.findViewById(R.id.select_item_view);
        selectView.setAdapter(adapter); 
        // The popup is anchored on the quality text view and kept in a field so that hidePre and
        // the item click can dismiss it.
        videoQualitPopup = new PopupView().showActionWindowForVideoQualitSwitch(activity, videoQualitSwitchTv, layout);
        
        selectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
               // A switch happens only when the choice differs from the current variant; a null
               // variant path shows a toast and leaves the checked row unchanged.
               if (position == 1) {//标析版
                   if (!VVideo.isThumbVideo(videoPath)) {
                       final String thumbVideoPath = VVideo.getThumbVideo(videoPath);
                       
                       if(thumbVideoPath != null) {
                           videoPath = thumbVideoPath;
                           playAnotherUri(thumbVideoPath);
                           adapter.setCheckedItem(position);
                       } else {
                           VToast.makeShort(R.string.live_player_video_qualit_switch_no_nd);
                       }
                   }
               } else {//高清版
                   // Every row other than 1 selects the full-rate variant of the current path.
                   if(VVideo.isThumbVideo(videoPath)) {
                       final String fhdVideo = VVideo.getRateBigVideo(videoPath);
                       if (fhdVideo != null) {
                           videoPath = fhdVideo;
                           playAnotherUri(fhdVideo);
                           adapter.setCheckedItem(position);
                       } else {
                           VToast.makeShort(R.string.live_player_video_qualit_switch_no_fhd);
                       }
                   }
               }
               VLog.v(TAG, "after switch videoPath:"+videoPath);
               // The popup closes after any click, including one that picks the variant already
               // playing.
               videoQualitPopup.dismiss();
            }
        });
    }
    
    /**
     * ONE_CYCLE replays the current videoPath; ALL_CYCLE moves on through the activity's
     * previous-path lookup.
     */
    private void cyclePlay(int cyclePlayMode) {
        if(cyclePlayMode == ALL_CYCLE) {
            playPreVideo();
        }else {
            playAnotherUri(videoPath);
        }
    }
    
    @Override
    public void init() {
        bindViews(mOsdRoot);
        setOsdVisible(true);
    }
    
    @Override
    public void initControllerViewExt() {
        srEditBtn = (Button)mOsdRoot.findViewById(R.id.sr_edit_btn);
        srEditBtn.setOnClickListener(this);
        seekTimeText = (TextView)mOsdRoot.findViewById(R.id.time_current);
        durTextView = (TextView)mOsdRoot.findViewById(R.id.time_total);
        cyclePlayMenu = (ImageView) mOsdRoot.findViewById(R.id.continuous_play_menu);
        cyclePlayMenu.setOnClickListener(this);
        cyclePlayMenu.setImageResource(cyclePlayMode == NO_CYCLE ? R.drawable.player_sel_cycle_off : cyclePlayMode == ONE_CYCLE ? R.drawable.player_sel_cycle_one : R.drawable.player_sel_cycle_all);
        delMenu = (ImageView)mOsdRoot.findViewById(R.id.del_menu);
        delMenu.setOnClickListener(this);
        
        prePlayButton = (ImageView)mOsdRoot.findViewById(R.id.rew);
        prePlayButton.setOnClickListener(this);
        playNextButton = (ImageView)mOsdRoot.findViewById(R.id.ffwd);
        playNextButton.setOnClickListener(this);
        llQualitSwitchTV = (LinearLayout) mOsdRoot.findViewById(R.id.ll_qualitvideo);
        videoQualitSwitchTv = (TextView)mOsdRoot.findViewById(R.id.menu_palyback_qualitvideo_tv);
        llQualitSwitchTV.setOnClickListener(this);
        pager = (PhotoViewPager)mOsdRoot.findViewById(R.id.pager);
        vBaseFilePagerAdapter = new VBaseFilePagerAdapter();
        pager.setAdapter(vBaseFilePagerAdapter);
        videoTagImg = mOsdRoot.findViewById(R.id.video_tag_img);
        controlbarBottom = mOsdRoot.findViewById(R.id.controlbar_bottom);
        videoTagImg.setOnClickListener(this);
        // The waiting view belongs to the activity; playAction shows it and the MediaPlayerPlaying
        // message hides it.
        waitingView = playerForActivity.getWaitingView();
        setDisplayPatteryTime(false);
    }
    
    @Override
    protected void scheduleHide(boolean isShow) {
        VLog.v(TAG, "refreshControlBar");
        
        super.scheduleHide(isShow);
        // Returns early while the user drags the seek bar, so the drag position is not overwritten
        // by the player time.
        if (isSeeking){
        	return;
        }
        showSeekTime(durTextView,player.getTotalTime(), 1);
        showSeekTime(seekTimeText,player.getCurTime(), 1);
        // The seek bar maximum is reset only when the player's total time differs from it, then
        // the progress follows the current time.
        if (player.getTotalTime() != timeSeekBar.getMax()){
        	timeSeekBar.setMax((int)(player.getTotalTime()));
        }
        timeSeekBar.setProgress((int)player.getCurTime());
    }
    
    @Override
    protected void handleCustomMessage(Message msg) {
        switch (msg.what) {
            // At the end of a video, playback loops if a cycle mode is on, then the bar is filled
            // and the current-time label copies the total-time label.
            case EventHandler.MediaPlayerEndReached:
                // playback reached the end: loop if enabled and fill the seek bar
                if (cyclePlayMode != NO_CYCLE)
                    cyclePlay(cyclePlayMode);
                timeSeekBar.setProgress(timeSeekBar.getMax());
                seekTimeText.setText(durTextView.getText());
                playerForActivity.setPauseByAuto(false);
                break;
            case EventHandler.MediaPlayerPlaying:
                // Hides the waiting indicator once frames are actually playing.
                if (waitingView.getVisibility() == View.VISIBLE) {
                    waitingView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public boolean isSupportHide() {
        return false;
    }
    
    @Override
    protected void onVoutReady() {
        scheduleHide(true);
    }
    
    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first; the switch then routes this screen's extra
        // controls.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sr_edit_btn:
                addSROverlay();
                break;
            case R.id.continuous_play_menu:
                changeCyclePlay();
                break;
            case R.id.del_menu:
                delAction();
                break;
            case R.id.rew:
                playPreVideo();
                break;
            case R.id.ffwd:
                playNextFile();
                break;
            case R.id.ll_qualitvideo:
                createVideoQualitSwhView();
                break;

            case R.id.video_tag_img:
                playAction();
                break;
            default:
                break;
        }
        
    }
    
    @Override
    public void showPre() {
        super.showPre();
        updateQualitSwitchMenu();
    }
    
    @Override
    public void hidePre(final boolean controlBarVisiable) {
        // Closing the quality popup and clearing the field lets a later createVideoQualitSwhView
        // build a fresh one.
        if (videoQualitPopup != null) {
            videoQualitPopup.dismiss();
            videoQualitPopup = null;
        }
    }
    
    public void playMediaFile(VBaseFile curBaseFile) {
    }
    
    /**
     * A null list is ignored and the current list is kept; otherwise the list is copied into
     * devFileList, which the adapter reads.
     */
    public void setData(List<VBaseFile> files, int pagerPosition, boolean isSuportEdit) {
        if (files == null)
            return;
        VLog.v(TAG, "pagerPosition="+pagerPosition + ",isSuportEdit="+isSuportEdit);
        this.isSuportEdit = isSuportEdit;
        devFileList.clear();
        devFileList.addAll(files);
        curPos = pagerPosition;
        // Clamps the start index, for example 5 files with pagerPosition 7 gives curPos 4, and an
        // empty list gives -1, which becomes 0.
        if (curPos >= files.size()) {
            curPos = files.size() - 1;
        }
        if (curPos < 0) {
            curPos = 0;
        }
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the new
        // list.
        vBaseFilePagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(pagerPosition);
    }
    
    private void addSROverlay() {
        
    }
    
    /**
     * isDelDoing blocks a second dialog while one is open; both the confirm and cancel paths reset
     * it.
     */
    private void delAction() {
        if (curBaseFile == null)
            return;
        if (isDelDoing)
            return;
        isDelDoing = true;
        final String path = curBaseFile.localUrl.replace("file://", "");
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(activity,
                activity.getString(R.string.delete_file_confirm));
        dlg.isBackCancel = true;
        dlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ret;
                // Videos and images are deleted through separate local-resource calls chosen by
                // the file type.
                if (curBaseFile.isVideoFile()) {
                    ret = AppLib.getInstance().localResMgr
                            .delteVideoFileByPath(path);
                } else {
                    ret = AppLib.getInstance().localResMgr
                            .delteImageFileByPath(path);
                }
                if (ret) {
                    VToast.makeShort(R.string.album_msg_all_file_deleted);
                    // On success the entry leaves the list and the pager is rebuilt; the activity
                    // is told files were deleted, and it closes when the list becomes empty.
                    devFileList.remove(curBaseFile);
                    vBaseFilePagerAdapter.notifyDataSetChanged();
                    playerForActivity.setHasDelFiles(true);
                    if (devFileList.isEmpty())
                        activity.finish();
                } else {
                    VToast.makeShort(R.string.comm_file_del_failed);
                }
                dlg.dismiss();
                isDelDoing = false;
            }
        });
        // Cancelling the dialog only clears the busy flag, so a later delete can start.
        dlg.setCancleCallBack(new VCallBack() {
            @Override
            public Object callBack(Object obj) {
                isDelDoing = false;
                return null;
            }
        });
        
        dlg.show();
    }
    
    /**
     * Acts only on video files; isPlayDoing stops a second start until the background switch
     * finishes.
     */
    private void playAction() {
        if (curBaseFile != null && curBaseFile.isVideoFile()) {
            if (isPlayDoing)
                return;
            waitingView.setVisibility(View.VISIBLE);
            playerForActivity.startWaitTimmer();
            isPlayDoing = true;
            final String videoName = curBaseFile.name;
            String vurl;
            // In edit mode a finished download plays from its local path and an unfinished one
            // streams over HTTP from the device's address; otherwise the device supplies a
            // playback URL from the file name.
            if (isSuportEdit) {
                if (curBaseFile.isDownFinish) {
                    vurl = "file://" + curBaseFile.localUrl;
                } else {
                    vurl = "http://" + dev.ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/"
                            + curBaseFile.getDownloadName();
                    VLog.v(TAG, "Single tread download: " + vurl);
                }
            } else {
                vurl = dev.getCurOprDev().getPlayBackFileUrl(curBaseFile.name);
            }
            final String playUrl=vurl ;
            AsyncTask<Object, Void, Boolean> task = new AsyncTask<Object, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    // The seek bar is disabled while the device switch runs and enabled again in
                    // onPostExecute.
                    timeSeekBar.setEnabled(false);
                }
                
                @Override
                protected Boolean doInBackground(Object... arg0) {
                    // Once in Playback mode no device switch is needed; otherwise the device is
                    // asked to switch with the video's start time, which needs the cast to VVideo,
                    // valid because playAction checked isVideoFile.
                    if (curPlayType == Playback) {
                        // already in playback mode, nothing to switch
                        return true;
                    }
                    boolean playbackLiveSwitch = AppLib.getInstance().liveMgr
                            .playbaclLiveSwitch(dev.getCurOprDev(), Playback,
                                    String.valueOf(((VVideo) curBaseFile).startTime));
                    return playbackLiveSwitch;
                }
                
                @Override
                protected void onPostExecute(Boolean result) {
                    timeSeekBar.setEnabled(true);
                    if (!result) {
                        VLog.e(TAG, "playSeekBar playbackLiveSwitch falied.");
                        isPlayDoing = false;
                    } else {
                        curPlayType = Playback;
                        upDateVideoFlag(true);
                        upDateBottomControlbar(true);
                        playAnotherUri(playUrl);
                        isPlayDoing = false;
                    }
                }
            };
            SystemUtils.asyncTaskExec(task);
        }
    }
    
    /**
     * Stops any current playback, then gives file URLs straight to the player with the mode from
     * getPlayback and sends every other URL through startProxy, which may rewrite videoPath.
     */
    private void playAnotherUri(String videoUri) {
        VLog.v(TAG, "play another url.");
        if (player.isPlaying())
            player.stop();
        videoPath = videoUri;
        try {
            if(videoUri.startsWith("file://")){
                player.setMediaPath(videoPath, getPlayback());
            } else {
                startProxy(videoPath);
            }
        } catch (UnsupportPlayerException e) {
            VLog.e(TAG, e);
        }
        ((AbsPlayerActivity)activity).setStrVideoPath(videoPath);
        updateVideoTitle(videoUri);
        updateQualitSwitchMenu();
    }
    
    
    @Override
    public int getPlayback() {
        if(curBaseFile.isDownFinish) {
            return Playback;
        }else {
            return LIVE;
        }
    }

    /**
     * Both neighbour moves ask the activity for the path, which therefore must be a
     * LocalPlayerActivity.
     */
    protected void playPreVideo() {
        playAnotherUri(videoPath = ((LocalPlayerActivity)activity).getPreVideoPath());
    }

    private void playNextFile() {
        playAnotherUri(videoPath = ((LocalPlayerActivity)activity).getNextVideoPath());
    }


    public String getNextVideoPath() {
        if (++curPos >= devFileList.size()) {
            curPos = 0;
        }
        return  "file://"+  devFileList.get(curPos);
    }
    
    /**
     * Moves back with wrap-around, for example curPos 0 becomes -1, which resets to size - 1.
     */
    public String getPreVideoPath() {
        if (--curPos < 0) {
            curPos = devFileList.size() - 1;
        }
        return  "file://"+  devFileList.get(curPos);
    }

    /**
     * Puts the newly selected page into preview state: title from the file name, delete button per
     * edit mode, no bottom bar, video tag shown for videos and the surface hidden.
     */
    private void updateCurItemView() {
        updateVideoTitle(curBaseFile.name);
        upDateRightControlbar();
        upDateBottomControlbar(false);
        upDateVideoFlag(false);
    }
    
    private void upDateRightControlbar() {
        if(curBaseFile == null)
            return;
        // The delete button appears only when the list was opened in edit mode.
        delMenu.setVisibility(isSuportEdit ? View.VISIBLE : View.GONE);
    }

    private void updateQualitSwitchMenu() {
    }
    
    private void upDateBottomControlbar(boolean isPlayVideo) {
        if(curBaseFile == null)
            return;
        // The bottom control bar is shown only while a video file is actually playing.
        controlbarBottom.setVisibility(curBaseFile.isVideoFile() && isPlayVideo ? View.VISIBLE : View.GONE);
    }
    
    private void upDateVideoFlag(boolean isPlayVideo) {
        if(curBaseFile == null)
            return;
        // The play tag shows on videos not yet playing; the video surface and the page image swap
        // visibility, with the image kept INVISIBLE rather than GONE so its layout space stays.
        videoTagImg.setVisibility(curBaseFile.isVideoFile() && !isPlayVideo ? View.VISIBLE : View.GONE);
        playerForActivity.getFrameSurfaceView().setVisibility(isPlayVideo ? View.VISIBLE : View.GONE);
        curPageView.setVisibility(isPlayVideo ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Videos decode their cached thumbnail image and other files decode their own local file,
     * scaled to the screen size.
     */
    protected void loadLocalThumbnail(VBaseFile vbf, PhotoView photoView) {
        if (vbf == null){
            return;
        }
    	String localPath = vbf.cacheImgUrl;
        //视频文件直接加载缩略图
        if (!vbf.isVideoFile()){
            localPath = vbf.localUrl;
        }
        Bitmap bt = null;
        try {
            bt = ImgUtils.getImageThumbnail(localPath, dm.widthPixels, dm.heightPixels, false);
            // A null decode marks the file as having no thumbnail only when the path does not
            // exist; a good decode clears that mark and binds the bitmap.
            if (bt == null) {
                if(!FileUtils.isFileExist(localPath))
                    noThumbSet.add(vbf);
            } else {
                noThumbSet.remove(vbf);
                photoView.bindPhoto(bt);
            }
        } catch (OutOfMemoryError e) {
            if (bt != null) {
                bt.recycle();
            }
            System.gc();
            photoView.bindPhoto(ImgUtils.getImageThumbnail(localPath,
                    dm.widthPixels / 2, dm.heightPixels / 2,false));
        } 
    }

    /**
     * Empty URLs are skipped; a bitmap in the memory cache is bound at once, and otherwise the
     * loader fetches it while the page's progress bar is shown.
     */
    protected void loadPhotoFromUrl(String imgLoadUrl, final PhotoView photoView, final View progressBar) {
        if (StringUtils.isEmpty(imgLoadUrl)) {
            return;
        }
        Bitmap bm = VCacheUtil.cacheBitmap.getBitmap(imgLoadUrl);
        if (bm != null) {
            photoView.bindPhoto(bm);
            return;
        } 
        progressBar.setVisibility(View.VISIBLE);
        VCacheUtil.cacheImageLoader.get(imgLoadUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError volleyerror) {
            }
 
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The loader can answer with no bitmap yet, so binding and hiding the progress bar
                // wait for a real bitmap.
                if (response.getBitmap() != null) {
                    photoView.bindPhoto(response.getBitmap());
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, true);
    }

    @Override
    protected int getPlayBtnPlayId() {
        return R.drawable.player_sel_play_4car;
    }

    @Override
    protected int getPlayBtnPauseId() {
        return R.drawable.player_sel_pause_4car;
    }
    
    /**
     * Casts the activity, which must be a DevFilePlayerForActivity, and builds the device base URL
     * used for loading images that are not yet downloaded.
     */
    private void initGlobalVer() {
        playerForActivity = (DevFilePlayerForActivity)activity;
        dm = DisplayUtils.getDisplaySize(activity);
        dev = AppLib.getInstance().devMgr.getCurConnectDev();
        baseUrl = NetworkContast.HTTP_PROTROL + "://" + dev.ipAddrStr + ":" + NetworkContast.HTTP_PORT+"/";
        devFileList = new ArrayList<>();
        noThumbSet = new HashSet<>();
    }
    
    /**
     * Builds one zoomable image page for each file in devFileList and reports the selected page
     * back to the controller.
     */
    private class VBaseFilePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        VBaseFilePagerAdapter() {
            inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return devFileList == null ? 0 : devFileList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.image_listitem_pager_image_4car, view, false);
            final PhotoView pv = (PhotoView) imageLayout.findViewById(R.id.image);
            final View progressBar = imageLayout.findViewById(R.id.loading);
            progressBar.setVisibility(View.GONE);
            pv.setMaxInitialScale(1);
            pv.enableImageTransforms(true);
            try {
                VBaseFile vbf = devFileList.get(position);
                if (vbf.isVideoFile()) {
                    loadLocalThumbnail(vbf, pv);
                } else {
                    if (vbf.isDownFinish) {
                        loadLocalThumbnail(vbf, pv);
                    } else {
                        String imgName = vbf.name;
                        String imgLoadUrl = baseUrl + imgName;
                        loadPhotoFromUrl(imgLoadUrl, pv, progressBar);
                    }
                }
            } catch (OutOfMemoryError e) {
                System.gc();
            }
            // The PhotoView is stored as the tag so that destroyItem and setPrimaryItem can reach
            // it from the page view.
            imageLayout.setTag(pv);
            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = ((View) object);
            Object pvObj = view.getTag();
            if(pvObj != null && pvObj instanceof PhotoView) {
                PhotoView pv = ((PhotoView) pvObj);
                pv.clear();
            }
            ((ViewPager) container).removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            VLog.v(TAG, "setPrimaryItem="+position);
           if (curPageView != null && curPageView.getTag() != null
           && curPageView.getTag() instanceof PhotoView) {
            PhotoView photoView = (PhotoView) curPageView.getTag();
            photoView.resetTransformations();
           }
            curPageView = (View) object;
            if(position < devFileList.size()) {
                VBaseFile vbf = devFileList.get(position);
                if(vbf.equals(curBaseFile)) {
                    return;
                }
                // Shows a toast when the selected file was marked as missing its thumbnail, then
                // selects it and shares it with the activity.
                if(noThumbSet.contains(vbf)) {
                    VToast.makeShort(R.string.album_thumb_not_exsit);
                }
                curBaseFile = vbf;
                playerForActivity.setCurBaseFile(curBaseFile);
                updateCurItemView();
            }
        }



        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            
        }
    }

    /**
     * Any running proxy is stopped before a new one is created.
     */
    private void startProxy(String uri) {
        HttpProxyServer proxy = this.proxy;

        if (proxy != null) {
            proxy.stop();
            this.proxy = null;
        }

        try {
            // The cache file is named by the md5 of the URI; if it exists, it plays as a local
            // file in mode 2, otherwise a new proxy serves it at a loopback URL built from the
            // proxy port and the original URI, in mode 1.
            String videoPath = StorageMgr.CACHE_TEMP_CACHE
                    + StringUtils.md5hash(uri);
            File videoFile = new File(videoPath);
            if (videoFile.exists()) {
                this.videoPath = VVideo.makeFileUrl(videoFile
                        .getAbsolutePath());
                player.setMediaPath(this.videoPath, 2);
            } else {
                proxy = this.proxy = new HttpProxyServer(uri, proxyCallback);
                this.videoPath = String.format("http://127.0.0.1:%s/%s",
                        proxy.getPort(), uri);
                player.setMediaPath(this.videoPath, 1);
            }
        }catch (Exception e) {
            VLog.e(TAG, e);
        }
    }
    
    /**
     * Stops and forgets the current proxy; calling it with no proxy running does nothing.
     */
    public void stopProxy() {
        HttpProxyServer proxy = this.proxy;
        if (proxy != null) {
            proxy.stop();
            this.proxy = null;
        }
    }

}
