/*
 * Shows locally stored or device-side photos and videos in a three-column grid with sticky date
 * headers, and lets the user select them to share, filter, delete or download. After construction,
 * init(Intent) or init(int) picks one source: delete mode, a camera's playback list, one of the
 * fixed keys or an album id. It then runs a capped load followed by a full load on background
 * tasks; both number the files into day sections in doSection and hand a sorted list to the
 * adapter. Taps and long presses switch between viewing and a select mode whose state lives in
 * selectSet, videoSelectNum and the bottom dialog. Download events go through a listener that
 * posts to uiHandler, which updates the cached cell holders; onDestroy undoes these registrations.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DownloadMgr;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.contast.DateFormateConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.VTimeFormat;
import com.bririrex.app.sdk.player.VPlayerFile;
import com.bririrex.app.sdk.utils.FileOptUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VItemTask;
import com.bririrex.app.sdk.utils.thumb.ThumbnailerUtils;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.UiMsgId;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.ImagePagerActivity;
import com.bririrex.app.ui.activity.ImgFilterActivity;
import com.bririrex.app.ui.activity.LocalPlayerActivity;
import com.bririrex.app.ui.activity.PlaybackDownFileActivity;
import com.bririrex.app.ui.activity.ShareVideoCropActivity;
import com.bririrex.app.ui.handlerview.ddsport.SportHandHelper;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WeakVTask;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.gridview.StickyGrid.StickyGridHeadersGridView;
import com.bririrex.app.ui.widget.gridview.StickyGrid.StickyGridHeadersSimpleAdapter;
import com.bririrex.app.ui.widget.progresswheel.SimpleDownProgress;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A view that does nothing until init is called. It then loads files on background tasks, groups
 * them into dated sections, and reacts to taps, long presses and download events. As an
 * IMsgObserver it is registered for RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE and reloads the full list
 * when that message arrives.
 */
public class AlbumListDisplay extends AbsHandlerView implements IMsgObserver {

    public static final String TAG = "AlbumListDisplay";

    /**
     * Keys read from the launching intent by init(Intent). FILE_LIST_KEY selects the album query.
     * Delete mode turns on when KEY_DELETE_MODE_ID is present, whatever its value. The two boolean
     * keys choose the camera download layout or the device playback layout.
     */
    public static final String FILE_LIST_KEY = "file_list_key";
    public static final String TITLE_KEY = "title_key";
    public static final String KEY_DELETE_MODE_ID = "key_delete_mode_id";
    public static final String KEY_DELETE_MODE_TYPE = "key_delete_mode_type";
    public static final String IS_FROM_CAMERASFRAGMENT = "is_from_camerasfragment";
    public static final String IS_SPECIAL_CONFIG_CAM = "is_special_config_cam";
    public static final String FROM_WHICH_ACTIVITY = "from_which_activity";

    public static final int NUM_COLUMN = 3;

    /**
     * 图片全屏显示请求码
     */
    public static final int FULL_IMG_REQUEST_CODE = 0;
    /**
     * Upper bound for the first, quick load, so the grid fills before the full LoadDataTask
     * finishes. For device playback lists it keeps only the last 40 entries of the sorted device
     * file list.
     */
    public static final int PRE_LOAD_FILE_SIZE = 40;

    /**
     * Message codes for uiHandler. The download listener posts the first four from its callbacks,
     * and LIST_DATA_CHANGE makes the handler call initData(false).
     */
    public final int DOWN_PROGRESS = 1;
    public final int DOWN_CANCEL = 2;
    public final int DOWN_ERROR = 3;
    public final int DOWN_FINISH =  4;
    public final int LIST_DATA_CHANGE = 5;

    /**
     * Invoked from updateSelectNum after every change to the selection. isSelectAll is true only
     * when fileList is not empty and the selection size equals its size.
     */
    public interface IFileSelectListener {
        /*
         * selectSize 选中的大小
         * isSelectMode是否在编辑模式
         * isSelectAll 是否已选中全部文件
         */
        public void selectNumCallBack(int selectSize, boolean isSelectMode,
                                      boolean isSelectAll);
    }

    /**
     * 点击会显示大图
     * 长按会进入编辑模式
     */
    private Context context;
    private StickyGridHeadersGridView ablumGridView;
    private ThumbListAdapter dayListAdapter;
    private TextView emptyView;
    protected NetworkMgr netMgr2;

    /**
     * Album key from the intent; it stays -1000 until init assigns it. mAssociateDevFileListKey is
     * set only when the device is associated, is its own parent and has a slave device. The
     * queries use it only from the cameras screen and only when VAlbum.isContain accepts it.
     */
    private int mfileListKey = -1000;
    private int mAssociateDevFileListKey = -1000;
    protected IFileSelectListener fileSelectListener;
    /**
     * Both tasks are created lazily in initData and reused by every later call.
     */
    private InitLoadDataTask initTask;
    private LoadDataTask loadTask;
    private boolean isFirstInitData = true;
    private boolean isDeleteMode = false;
    private boolean isFromCamerasFragment = false;
    private boolean isSpecialConfigCam = false;
    private Device mDev;
    /**
     * Group name shared by the item tasks of every Holder, so onDestroy can cancel all of them at
     * once through VItemTask.destroyTaskGroup.
     */
    private String itemTaskGroupName = VItemTask.obtainGroupName();

    private boolean isSelectMode = false;
    private String bssid;
    private String uuid;
    // 用户选择的 file
    private HashSet<VBaseFile> selectSet;
    private View bottomMenu;
    private BottomDialog bottomDlg;
    // 视频选择的个数
    private int videoSelectNum = 0;

    /**
     * Set from KEY_DELETE_MODE_TYPE: in delete mode, 0 lists existing images and any other value
     * lists existing videos.
     */
    private int deleteTypeMode;
    /**
     * Next section number that doSection hands out; it restarts at 1 on each call. sectionMap maps
     * a fixed-pattern day string to the section number assigned to that day.
     */
    private int section = 1;
    private HashMap<String, Integer> sectionMap = new HashMap<String, Integer>();
    private Date curren;
    private String acitonBarTitleFormat;

    /**
     * Set by onDestroy. InitLoadDataTask checks it before touching any view.
     */
    private boolean isDestory = false;

    private int moveOffsetHeight = 200;
    private int dayItemWidth;
    private int dayItemPadingButtom;

    /**
     * Side length of a square cell: the shorter screen edge minus two spacings, divided by three.
     */
    private int fileItemWidth;
    private int fileItemHeight;
    private int spacing;
    private List<VBaseFile> fileList;
    /**
     * Midnight of the day iniGlobalVariables ran, as returned by TimeUtils.weeHours. getFileDate
     * labels files created after it, or with no creation time, as today.
     */
    private long todayTime;

    private LocalResService resMgr;
    private DownloadMgr downMgr;
    private FileDownloadListener downloadListener;

    /**
     * Cache of local video paths known to have sport track data. Only true values are stored, so a
     * path that is absent is checked again on its next bind.
     */
    private HashMap<String, Boolean> hasSRMap = new HashMap<String, Boolean>();
    /**
     * Copied from the device's PlaybackMgr in getDevPlaybackFiles. While it is null,
     * getNewFolderFilePath returns null.
     */
    private String PLAYBACK_THUMB_FOLDER;
    /**
     * Runs download callbacks on the handler's thread. Every message is dropped unless the view
     * was opened from the cameras screen, the only layout with a progress widget. Exceptions
     * thrown by the handlers are logged and not rethrown.
     */
    public WeakHandler<AlbumListDisplay> uiHandler = new WeakHandler<AlbumListDisplay>(this) {
        @Override
        public void handleMessage(Message msg) {
            if(!isFromCamerasFragment){
                return;
            }
            try {
                switch (msg.what) {
                    case DOWN_PROGRESS:
                        onDownProgress((FileLoadInfo) msg.obj);
                        break;
                    case DOWN_CANCEL:
                        onDownCancel((FileLoadInfo) msg.obj);
                        break;
                    case DOWN_ERROR:
                        onDownError((FileLoadInfo) msg.obj);
                        break;
                    case DOWN_FINISH:
                        onDownFinish((FileLoadInfo) msg.obj);
                        break;
                    case LIST_DATA_CHANGE:
                        initData(false);
                        break;
                }
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
    };

    /**
     * State of one grid cell: the bound file, its views and three background tasks that fill the
     * cover, the duration label and the track badge. A Holder is stored as the tag of its recycled
     * view, so tasks started on it work on whichever file was bound last.
     */
    public class Holder {
        public VItemTask<VVideo, String> videoDurationTask;
        public VItemTask<VBaseFile, String> fileCoverTask;
        public VItemTask<VVideo, VVideo> fileGpsTrackTask;

        public VBaseFile file;
        public ImageView fileCoverImg;
        public ImageView fileFaveImg;
        public ImageView fileSrCover;
        public ImageView fileSelectImg;
        public ImageView indVideoImg;
        public SimpleDownProgress progress;
        public TextView videoDurationTv;
        public LinearLayout llSRTime;
        public int position;
        public View moreLay;
        public View albumLay;
        public TextView tvDownloaded;

        String taskGroupName;
        public Holder(String taskGroupName) {
            // For device playback files the label is the clock time parsed from the file name. For
            // other videos the duration read from the local file is written into video.duration
            // and formatted as minutes and seconds. getShowDuration is the fallback when reading
            // throws or gives zero or less.
            videoDurationTask = new VItemTask<VVideo, String>(this.taskGroupName) {
                @Override
                protected String doBackground(VVideo video) {
                    if (isSpecialConfigCam) {
                        long createTime = SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(video.name));
                        return TimeUtils.formatTime(createTime, true);
                    }
                    long duration = -1l;
                    try {
                        duration = VideoOperateService.getVideoDuration(video.localUrl);
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }

                    // Example: a readable duration of 65000 is stored on the video and formatted
                    // by generateTimeMinSec; a failed read leaves duration at -1, so the saved
                    // display value is used.
                    if (duration > 0) {
                        video.duration = duration;
                        return TimeUtils.generateTimeMinSec(duration);
                    } else {
                        return video.getShowDuration();
                    }
                }

                @Override
                protected void doPost(String result) {
                    videoDurationTv.setText(result);
                }
            };
            // Finds a cover path in the background and returns null when no file exists there. For
            // device playback files it tries cacheImgUrl first, then the thumbnail folder path,
            // using the S_-prefixed name when compressFileMap marks the file; a path found there
            // is written back to cacheImgUrl. Other files refresh cacheImgUrl and return it only
            // if that file exists.
            fileCoverTask = new VItemTask<VBaseFile, String>(this.taskGroupName) {
                @Override
                protected String doBackground(VBaseFile file) {
                    if (file == null) {
                        return null;
                    }
                    if (file.localUrl == null) {
                        return null;
                    } else {
                        if (isSpecialConfigCam) {
                            File cacheImg = new File(file.cacheImgUrl);
                            if (cacheImg.exists()) {
                                return file.cacheImgUrl;
                            } else {
                                String newPath = null;
                                if(compressFileMap.get(file.name) != null){
                                    newPath = getNewFolderFilePath("S_" + file.name, false);
                                }else {
                                    newPath = getNewFolderFilePath(file.name, false);
                                }
                                File curImg = new File(newPath);
                                if (curImg.exists()) {
                                    file.cacheImgUrl = newPath;
                                    return newPath;
                                }

                                return null;
                            }
                        }
                        file.updateCacheImgUrl();
                        return new File(file.cacheImgUrl).exists() ? file.cacheImgUrl : null;
                    }
                }

                // Skips Glide when the host activity is finishing. A null result clears the image,
                // so a recycled cell does not keep the previous file's cover.
                @Override
                protected void doPost(String result) {
                    if (result != null) {
                        if (context instanceof Activity && ((Activity) context).isFinishing()) {
                            return;
                        }
                        Glide.with(context).load(result)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(fileCoverImg);
                    } else {
                        try {
                            VLog.v("AlbumListDisplay", "fileCoverImg is null");
                            fileCoverImg.setImageDrawable(null);
                        } catch (Exception e) {
                            VLog.e("AlbumListDisplay", e);
                        }
                    }
                }
            };

            // Decides whether a local video has track data and shows the video badge. onPrepare
            // runs first with the cached answer. doBackground asks SportHandHelper only when the
            // cache holds no true entry, and treats a negative result as no track.
            fileGpsTrackTask = new VItemTask<VVideo, VVideo>(this.taskGroupName) {
                @Override
                protected VVideo doBackground(VVideo param) {
                    if (param == null) {
                        return null;
                    }
                    if (hasSRMap.containsKey(param.localUrl) && hasSRMap.get(param.localUrl)) {
                        param.isHasTrack = true;
                    } else {
                        param.isHasTrack = SportHandHelper.isHasLoclSportData(param) < 0 ? false : true;
                    }
                    return param;
                }

                @Override
                protected void doPost(VVideo file) {
                    if (file == null) {
                        indVideoImg.setVisibility(View.INVISIBLE);
                    } else {
                        if(file.isHasTrack){
                            hasSRMap.put(file.localUrl, true);
                        }
                        indVideoImg.setVisibility(file.isHasTrack ? View.VISIBLE : View.INVISIBLE);
                    }
                }

                @Override
                protected void onPrepare(VVideo file) {
                    if (file == null) {
                        return;
                    }
                    if (hasSRMap.containsKey(file.localUrl) && hasSRMap.get(file.localUrl)) {
                        indVideoImg.setVisibility(View.VISIBLE);
                        file.isHasTrack = true;
                    } else {
                        indVideoImg.setVisibility(View.INVISIBLE);
                    }
                }
            };
            this.taskGroupName = taskGroupName;
        }
    }

    /**
     * Views of one date header, stored as the tag of the header view.
     */
    public static class HeaderViewHolder {
        public TextView dayTextView;
        public TextView timeTextView;
    }

    /**
     * Orders newest first: Long.compare(tb, ta) reverses the usual order. Example: a at 100 and b
     * at 200 gives Long.compare(200, 100) = 1, so b comes first. A null on either side compares as
     * equal.
     */
    public class DayComparator implements Comparator<VBaseFile> {
        @Override
        public int compare(VBaseFile a, VBaseFile b) {
            if (a != null && b != null) {
                long ta = a.createTime > 0 ? a.createTime : Long.MAX_VALUE;
                long tb = b.createTime > 0 ? b.createTime : Long.MAX_VALUE;
                return Long.compare(tb, ta);
            } else
                return 0;
        }
    }

    /**
     * Feeds the sticky grid from fileList. Each file's section is its header id, so neighbouring
     * files of one day share a header. cacheViews keeps every Holder ever created, so download
     * events can reach visible cells without walking the grid.
     */
    private class ThumbListAdapter extends BaseAdapter implements
            StickyGridHeadersSimpleAdapter {
        private HashSet<Holder> cacheViews = new HashSet<Holder>();

        public ThumbListAdapter() {
        }

        @Override
        public VBaseFile getItem(int position) {
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).id;
        }

        /**
         * Inflates a layout only when there is no view to recycle. The layout depends on the mode
         * flags, which only init(Intent) sets, so a recycled view already has the right layout.
         * The camera layout also supplies the progress widget and the playback layout the
         * downloaded label.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            View view = convertView;
            if (convertView == null) {
                holder = new Holder(itemTaskGroupName);
                cacheViews.add(holder);
                if (isFromCamerasFragment) {
                    convertView = View.inflate(context,
                            R.layout.album_griditem_file_layout_downfile_2new, null);
                    holder.progress = (SimpleDownProgress) convertView.findViewById(R.id.down_progress);
                } else if (isSpecialConfigCam) {
                    convertView = View.inflate(context,
                            R.layout.layout_griditem_file_layout_playback_downfile, null);
                    holder.tvDownloaded = convertView.findViewById(R.id.tv_downloaded);
                } else {
                    convertView = View.inflate(context,
                            R.layout.album_griditem_file_layout_no_downfile_2new, null);
                }
                holder.fileCoverImg = (ImageView) convertView.findViewById(R.id.file_cover_img);
                holder.fileFaveImg = (ImageView) convertView.findViewById(R.id.fave_tag_img);
                holder.fileSelectImg = (ImageView) convertView.findViewById(R.id.select_tag_img_new);
                holder.indVideoImg = (ImageView) convertView.findViewById(R.id.video_tag_img);
                holder.llSRTime = (LinearLayout) convertView.findViewById(R.id.ll_sr_time);
                holder.videoDurationTv = (TextView) convertView.findViewById(R.id.video_durationg_txt);
                holder.fileSrCover = (ImageView) convertView.findViewById(R.id.file_sr_cover);

                // Makes the cover, overlay and progress views square before the view is first
                // used.
                initViewHeight(holder);

                convertView.setOnLongClickListener(itemOnLongClickListener);
                convertView.setOnClickListener(itemOnclickListener);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Storing position and file on the holder lets the click listeners and download
            // handlers get the file back from the view's tag.
            VBaseFile file = getItem(position);
            holder.position = position;
            holder.file = file;

            if(isSpecialConfigCam){
                holder.indVideoImg.setVisibility(View.GONE);
            }

            if (isFromCamerasFragment) { //下载状态
                updateDownFileProgress(holder, file);
            }
            updateItemView(holder, file);

            // The tasks start again on every bind, so a recycled cell reloads its cover. The track
            // badge task runs only for local albums. The duration task runs for every video.
            holder.fileCoverTask.start(file);
            if (file.isVideoFile()) {
                if(!isFromCamerasFragment && !isSpecialConfigCam) {
                    holder.fileGpsTrackTask.start((VVideo) file);
                    // The overlay is shown only for names that start with f_sport_.
                    holder.fileSrCover.setVisibility(file.name.startsWith("f_sport_") ? View.VISIBLE : View.GONE);
                }
                holder.videoDurationTv.setVisibility(View.VISIBLE);
                holder.videoDurationTask.start((VVideo) file);
                holder.llSRTime.setVisibility(View.VISIBLE);
            } else {
                holder.llSRTime.setVisibility(View.GONE);
                holder.videoDurationTv.setVisibility(View.GONE);
            }

            // Returns the recycled view when there was one, otherwise the newly inflated view.
            return view == null ? convertView :view;
        }

        private void initViewHeight(Holder holder) {
            ViewGroup.LayoutParams params = holder.fileCoverImg.getLayoutParams();
            params.height = fileItemHeight;
            holder.fileCoverImg.setLayoutParams(params);
            holder.fileSrCover.getLayoutParams().height = fileItemHeight;
            holder.fileSrCover.setLayoutParams(params);
            if (isFromCamerasFragment) {
                params = holder.progress.getLayoutParams();
                params.height = fileItemHeight;
                holder.progress.setLayoutParams(params);
            }
        }

        /**
         * Progress uses three levels: 100 when finished, the manager's progress (or 0 if it has
         * none yet) when queued, and -1 when not queued. The method also refreshes file.isCheck
         * from the download manager's queue, and the download menu counts depend on that flag.
         */
        private void updateDownFileProgress(Holder holder, VBaseFile file) {
            if (!isFromCamerasFragment) {
                return;
            }
            if (file.isDownFinish) {
                holder.progress.setProgress(100);
                return;
            }

            file.isCheck = downMgr.isOnDownList(file);
            if (file.isCheck) {
                FileLoadInfo info = downMgr.getFileLoadInfo(file);
                if (info != null) {
                    holder.progress.setProgress(info.getProgress());
                } else {
                    holder.progress.setProgress(0);
                }
            } else {
                holder.progress.setProgress(-1);
            }
        }

        /**
         * In select mode it shows the tick mark, with a selected or unselected background
         * depending on selectSet. Otherwise it hides the tick and, for playback cells, shows the
         * downloaded label only once the file is finished.
         */
        private void updateItemView(Holder holder, VBaseFile file) {
            if (isSelectMode) {
                holder.fileSelectImg.setVisibility(View.VISIBLE);
                if (selectSet.contains(file)) {
                    holder.fileSelectImg.setBackgroundResource(R.drawable.bg_select_tag);
                } else {
                    holder.fileSelectImg.setBackgroundResource(R.drawable.bg_unselect_tag);
                }
            } else {
                if(isSpecialConfigCam && holder.file.isDownFinish){
                    holder.tvDownloaded.setVisibility(View.VISIBLE);
                }else if(isSpecialConfigCam){
                    holder.tvDownloaded.setVisibility(View.GONE);
                }
                holder.fileSelectImg.setVisibility(View.GONE);
            }
        }

        /**
         * Returns a copy, so callers loop over a snapshot of the holder set.
         */
        public List<Holder> getAllCacheView() {
            List<Holder> all = new ArrayList<Holder>();
            all.addAll(cacheViews);
            return all;
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        /**
         * Grouping works because doSection sorts the list by creation time after numbering. Files
         * of one day therefore sit next to each other and share a header id.
         */
        @Override
        public long getHeaderId(int position) {
            return fileList.get(position).section;
        }

        /**
         * The header text is the datetime string that doSection stored on the file. The playback
         * layout also shows the section's time range from timeSlotMap and uses dark colours.
         */
        @Override
        public View getHeaderView(int position, View convertView,
                                  ViewGroup parent) {
            final HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = View
                        .inflate(
                                context,
                                R.layout.album_day_list_view_head_layout,
                                null);
                holder.dayTextView = (TextView) convertView.findViewById(R.id.date_tv);
                holder.timeTextView = convertView.findViewById(R.id.time_tv);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            holder.dayTextView.setText(fileList.get(position).datetime);

            if (isSpecialConfigCam) {
                holder.timeTextView.setVisibility(View.VISIBLE);
                holder.timeTextView.setText(timeSlotMap.get(fileList.get(position).section));
                holder.dayTextView.setTextColor(ContextCompat.getColor(context, R.color.white_full));
                holder.timeTextView.setTextColor(ContextCompat.getColor(context, R.color.white_full));
                convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_1F2024));
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            VLog.v(TAG, "daylist notifyDataSetChanged size = " + fileList.size());
            super.notifyDataSetChanged();
        }
    }

    /**
     * Full load with no size limit. It makes the same query choice as InitLoadDataTask, numbers
     * and sorts the result in doSection on the background thread, and swaps it into fileList in
     * onResult. The view is held through a weak reference.
     */
    static class LoadDataTask extends WeakVTask<AlbumListDisplay, Object, List<VBaseFile>>{
        public LoadDataTask(AlbumListDisplay adapter) {
            super(adapter);
        }

        @Override
        protected List<VBaseFile> runBackground(Object param) {
            AlbumListDisplay listView = weakRef.get();
            List<VBaseFile> whole = new ArrayList<VBaseFile>();
            // 不同的查询条件
            if (listView.isDeleteMode) {
                if (listView.deleteTypeMode == 0) {
                    whole.addAll(listView.resMgr.imageDao.queryAllExist());
                } else {
                    whole.addAll(listView.resMgr.videoDao.queryAllExist());
                }
            } else if (listView.isSpecialConfigCam) {
                // A maxFileNum of 0 tells getDevPlaybackFiles to keep every entry.
                whole.addAll(listView.getDevPlaybackFiles(listView.mDev, 0));
            } else if (listView.mfileListKey == -10) {
                whole.addAll(listView.resMgr.imageDao.queryAllExist());
            } else if (listView.mfileListKey == -20) {
                whole.addAll(listView.resMgr.videoDao.queryAllExist());
            } else if (listView.mfileListKey == -30) {
                whole.addAll(listView.resMgr.videoDao.queryAllExistByType(0));
            } else {
                whole.addAll(listView.resMgr.imageDao
                        .queryUndownAndDelByAlbumId(listView.mfileListKey));
                // The associated device's album is added only on the cameras screen and only when
                // VAlbum.isContain accepts its key.
                if (listView.isFromCamerasFragment && VAlbum.isContain(listView.mAssociateDevFileListKey, true)) {
                    VLog.v(TAG, "imageDao.queryAllByAlbumId associateDev");
                    whole.addAll(listView.resMgr.imageDao.queryUndownAndDelByAlbumId(listView.mAssociateDevFileListKey));
                }
                whole.addAll(listView.resMgr.videoDao.queryUndownAndDelByAlbumId(listView.mfileListKey));
                if (listView.isFromCamerasFragment && VAlbum.isContain(listView.mAssociateDevFileListKey, true)) {
                    VLog.v(TAG, "videoDao.queryAllByAlbumId associateDev");
                    whole.addAll(listView.resMgr.videoDao.queryUndownAndDelByAlbumId(listView.mAssociateDevFileListKey));
                }
            }
            // Runs on the background thread. doSection sets datetime and section on each file and
            // sorts the list in place before it is returned.
            listView.doSection(whole);
            return whole;
        }

        /**
         * An empty result shows the empty view and leaves the old fileList in place. Otherwise it
         * invalidates, swaps fileList and notifies, so the grid rebinds to the new list.
         */
        @Override
        protected void onResult(List<VBaseFile> result) {
            AlbumListDisplay listView = weakRef.get();
            if (result == null || result.isEmpty()) {
                listView.emptyView.setVisibility(View.VISIBLE);
                listView.ablumGridView.setVisibility(View.GONE);
            } else {
                if(listView.isSpecialConfigCam) {
                    listView.ablumGridView.setBackgroundColor(ContextCompat.getColor(
                            listView.context, R.color.color_1F2024));
                }
                listView.emptyView.setVisibility(View.GONE);

                listView.ablumGridView.setVisibility(View.VISIBLE);
                listView.dayListAdapter.notifyDataSetInvalidated();
                listView.fileList = result;
                listView.dayListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Quick first load, capped at PRE_LOAD_FILE_SIZE for each query. In the album branch up to
     * four queries run, so the first list can hold up to 160 files. For playback devices it first
     * asks liveMgr to query the device's playback list and then reads the device files.
     */
    static class InitLoadDataTask extends WeakVTask<AlbumListDisplay, Object, List<VBaseFile>>{
        public InitLoadDataTask(AlbumListDisplay adapter) {
            super(adapter);
        }

        @Override
        protected List<VBaseFile> runBackground(Object param) {
            AlbumListDisplay listView = weakRef.get();
            List<VBaseFile> whole = new ArrayList<VBaseFile>();
            // 不同的查询条件
            if (listView.isDeleteMode) {
                if (listView.deleteTypeMode == 0) {
                    whole.addAll(listView.resMgr.imageDao.queryTopSizeExist(
                            PRE_LOAD_FILE_SIZE));
                } else {
                    whole.addAll(listView.resMgr.videoDao.queryTopSizeExist(
                            PRE_LOAD_FILE_SIZE));
                }
            } else if (listView.isSpecialConfigCam) {
                AppLib.getInstance().liveMgr.queryPlaybackList(listView.mDev);
                whole.addAll(listView.getDevPlaybackFiles(listView.mDev, PRE_LOAD_FILE_SIZE));
            } else if (listView.mfileListKey == -10) {
                whole.addAll(listView.resMgr.imageDao.queryTopSizeExist(
                        PRE_LOAD_FILE_SIZE));
            } else if (listView.mfileListKey == -20) {
                whole.addAll(listView.resMgr.videoDao.queryTopSizeExist(
                        PRE_LOAD_FILE_SIZE));
            } else if (listView.mfileListKey == -30) {
                whole.addAll(listView.resMgr.videoDao.queryTopSizeExistByType(
                        0,PRE_LOAD_FILE_SIZE));
            } else {
                whole.addAll(listView.resMgr.imageDao
                        .queryUndownAndDelByAlbumId(listView.mfileListKey, PRE_LOAD_FILE_SIZE));
                if (listView.isFromCamerasFragment && VAlbum.isContain(listView.mAssociateDevFileListKey, true)) {
                    VLog.v(TAG, "imageDao.queryTopSizeByAlbumId associateDev");
                    whole.addAll(listView.resMgr.imageDao.queryUndownAndDelByAlbumId(listView.mAssociateDevFileListKey,
                            PRE_LOAD_FILE_SIZE));
                }
                whole.addAll(listView.resMgr.videoDao
                        .queryUndownAndDelByAlbumId(listView.mfileListKey, PRE_LOAD_FILE_SIZE));
                if (listView.isFromCamerasFragment && VAlbum.isContain(listView.mAssociateDevFileListKey, true)) {
                    VLog.v(TAG, "videoDao.queryTopSizeByAlbumId associateDev");
                    whole.addAll(listView.resMgr.videoDao.queryUndownAndDelByAlbumId(listView.mAssociateDevFileListKey,
                            PRE_LOAD_FILE_SIZE));
                }
            }
            listView.doSection(whole);

            return whole;
        }

        @Override
        protected void onResult(List<VBaseFile> result) {
            VLog.v(TAG, "init mlist size=" + result.size());
            AlbumListDisplay listView = weakRef.get();
            // Stops once the view is destroyed, because the grid and empty view must not be
            // touched after onDestroy.
            if(listView == null || listView.isDestory) {
                return;
            }
            if (result == null || result.isEmpty()) {
                listView.emptyView.setVisibility(View.VISIBLE);
                listView.ablumGridView.setVisibility(View.GONE);
            } else {
                if(listView.isSpecialConfigCam) {
                    listView.ablumGridView.setBackgroundColor(ContextCompat.getColor(
                            listView.context, R.color.color_1F2024));
                }
                listView.emptyView.setVisibility(View.GONE);
                listView.ablumGridView.setVisibility(View.VISIBLE);
                listView.dayListAdapter.notifyDataSetInvalidated();
                listView.fileList = result;
                listView.dayListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A long press enters select mode and clicks the pressed cell, which becomes the first
     * selection. For device playback lists it does nothing and returns false, so the event is not
     * consumed.
     */
    private View.OnLongClickListener itemOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (isSpecialConfigCam) {
                return false;
            }
            intoSelectMode(v);
            return true;
        }
    };

    /**
     * In select mode a tap toggles the file in selectSet and keeps videoSelectNum in step.
     * Otherwise the order of checks is: playback cell on a connected device opens the download
     * screen, finished file opens the viewer, no device does nothing. A cameras-screen cell on a
     * connected device toggles its download. Anything else shows a connect prompt.
     */
    private View.OnClickListener itemOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Holder holder = (Holder) v.getTag();
            if (isSelectMode) {
                if (selectSet.contains(holder.file)) {
                    selectSet.remove(holder.file);
                    holder.fileSelectImg
                            .setBackgroundResource(R.drawable.bg_unselect_tag);
                    if (holder.file.isVideoFile()) {
                        videoSelectNum--;
                    }
                } else {
                    selectSet.add(holder.file);
                    holder.fileSelectImg
                            .setBackgroundResource(R.drawable.bg_select_tag);
                    if (holder.file.isVideoFile()) {
                        videoSelectNum++;
                    }
                }
                updateSelectNum();
            } else {
                if (isSpecialConfigCam && mDev.isConnected) {
                    startPlaybackFileDownActivity(holder.file, holder.position);
                } else if (holder.file.isDownFinish) {
                    startImagePagerActivity(holder.file);
                } else if (mDev == null) {
                    // 没有设备时不做处理
                } else {
                    VLog.v(TAG, "itemOnclickListener isConnected=" + mDev.isConnected);
                    if (isFromCamerasFragment && mDev.isConnected) {
                        // isCheck is flipped first, and then decides whether this single file is
                        // queued or cancelled. It also sets the progress to 0 or -1 to match.
                        holder.file.isCheck = !holder.file.isCheck;
                        ArrayList<VBaseFile> tmplist = new ArrayList<VBaseFile>();
                        tmplist.add(holder.file);
                        if (holder.file.isCheck) {
                            downMgr.download(tmplist);
                            holder.progress.setProgress(0);
                            // After queuing, it activates the network when the phone is not on the
                            // camera's wifi.
                            if(!netMgr2.isCameraWifiConnected(mDev)) {
                                NetworkUtils.doNetworkActivate(getContext(), mDev, null, true);
                            }
                        } else {
                            downMgr.canel(tmplist);
                            holder.progress.setProgress(-1);
                        }
                    } else {
                        VToast.makeShort(R.string.comm_msg_device_connect);
                    }
                }
            }
        }
    };

    /**
     * Each constructor only inflates the content layout into this view; data setup waits for
     * init(Intent) or init(int).
     */
    public AlbumListDisplay(Context context) {
        super(context);
        init(context);
    }

    public AlbumListDisplay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AlbumListDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.album_day_list_view_content_layout, this);
    }

    /**
     * Central refresh after any selection change. It zeroes videoSelectNum when the set is empty,
     * updates share and filter outside delete mode, updates the download button, then notifies the
     * listener. Example: with 3 files all selected isSelectAll is true; with an empty list it is
     * false.
     */
    private void updateSelectNum() {
        int selectSize = selectSet.size();
        if (selectSize == 0) {
            videoSelectNum = 0;
        }

        if (!isDeleteMode) {
            updateOperateMenu();
        }
        updateDownMenu();
        if (fileSelectListener != null)
            fileSelectListener.selectNumCallBack(selectSize, isSelectMode,
                    (fileList.size() != 0) && (selectSize == fileList.size()));
    }

    /**
     * Sets the download button label and downFileBtnState from isCheck and isDownFinish counts.
     * With no remote files, or nothing unfinished, the button is greyed and not clickable and the
     * state is left unchanged. With an empty selection the whole list counts. If the selection
     * holds only finished files, label and state keep their previous values.
     */
    private void updateDownMenu() {
        // The menu is updated only when every flag allows it, including the cameras-screen flag.
        if (bottomMenu == null || mDev == null || !isSelectMode() || !isFromCamerasFragment) {
            return;
        }
        // Example: 10 files, 4 unfinished, none queued, 2 unfinished ones selected. The queued
        // count 0 matches neither 10 nor 4, and 2 < 4, so the result is DOWN_PART. Selecting all 4
        // instead gives DOWN_ALL.
        if (getRemoteFileNum() == 0 || getAllUnDownFinishList().size() == 0) {
            ((TextView) bottomMenu.findViewById(R.id.file_down_btn_tex))
                    .setText(R.string.album_fragment_select_file_un_down_all);
            ((TextView) bottomMenu.findViewById(R.id.file_down_btn_tex))
                    .setTextColor(getResources().getColor(R.color.gray_c4c4c4));
            bottomMenu.findViewById(R.id.file_down_btn_lay).setClickable(false);
            return;
        }

        bottomMenu.findViewById(R.id.file_down_btn_lay).setVisibility(View.VISIBLE);
        ((TextView) bottomMenu.findViewById(R.id.file_down_btn_tex)).setTextColor(getResources().getColor(R.color.black_2f));
        bottomMenu.findViewById(R.id.file_down_btn_lay).setClickable(true);
        VLog.v(TAG, "updateDownMenu "
                + " isSelectdowning=" + isSelectDowning()
                + " UnDownFinish=" + getAllUnDownFinishList().size()
                + " Downloading=" + getDownloadingSize()
                + " AllfileDownloading=" + getAllfileDownloadingSize()
                + " isNeedDown=" + isNeedDown());

        if (selectSet.size() == 0) {
            // 全选情况
            if (getAllfileDownloadingSize() == getAllUnDownFinishList().size()
                    || getAllfileDownloadingSize() == fileList.size()) {
                ((TextView) bottomMenu.findViewById(R.id.file_down_btn_tex))
                        .setText(R.string.album_fragment_select_file_un_down_all);
                downFileBtnState = DOWN_STOP_ALL;
            } else {
                ((TextView) bottomMenu.findViewById(R.id.file_down_btn_tex))
                        .setText(R.string.album_fragment_select_file_down_all);
                downFileBtnState = DOWN_ALL;
            }
        } else {
            // When every selected file is already queued and that count is below the unfinished
            // total, the button cancels just the selection.
            if (isNeedDown()) {
                if (isSelectDowning()
                        && getDownloadingSize() < getAllUnDownFinishList().size()) {
                    // 选中列表正在下载中,则为停止下载
                    ((TextView) bottomMenu.findViewById(R.id.file_down_btn_tex))
                            .setText(R.string.album_fragment_select_file_down_cancel);
                    downFileBtnState = DOWN_STOP_PART;
                    return;
                }
                // 部分选中的情况,要判断选中列表和全部列表的差值
                if (getDownloadingSize() == fileList.size()
                        || getDownloadingSize() == getAllUnDownFinishList()
                        .size()) {
                    ((TextView) bottomMenu.findViewById(R.id.file_down_btn_tex))
                            .setText(R.string.album_fragment_select_file_un_down_all);
                    downFileBtnState = DOWN_STOP_ALL;
                } else {
                    if (!isSelectDowning()
                            && getSelectUnDownFinishList().size() < getAllUnDownFinishList()
                            .size()) {
                        ((TextView) bottomMenu.findViewById(R.id.file_down_btn_tex))
                                .setText(R.string.album_fragment_select_file_down);
                        downFileBtnState = DOWN_PART;
                    } else {
                        ((TextView) bottomMenu.findViewById(R.id.file_down_btn_tex))
                                .setText(R.string.album_fragment_select_file_down_all);
                        downFileBtnState = DOWN_ALL;
                    }
                }
            }
        }
    }

    /**
     * Button states written by updateDownMenu and read by downFile. DOWN_ALL and DOWN_PART queue
     * the chosen files; the two stop states cancel them.
     */
    private final static int DOWN_ALL = 0;
    private final static int DOWN_STOP_ALL = 1;
    private final static int DOWN_PART = 2;
    private final static int DOWN_STOP_PART = 3;
    private int downFileBtnState;

    /**
     * True if any selected file is unfinished; false for an empty selection.
     */
    private boolean isNeedDown() {
        for (VBaseFile f : selectSet) {
            if (!f.isDownFinish) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every selected file is queued, which includes an empty selection.
     */
    private boolean isSelectDowning() {
        for (VBaseFile f : selectSet) {
            if (!f.isCheck) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unfinished files of the whole list; updateDownMenu compares its size with the queued counts.
     */
    private List<VBaseFile> getAllUnDownFinishList() {
        List<VBaseFile> unDownfinishlist = new ArrayList<VBaseFile>();
        for (VBaseFile f : fileList) {
            if (!f.isDownFinish) {
                unDownfinishlist.add(f);
            }
        }
        return unDownfinishlist;
    }

    private List<VBaseFile> getSelectUnDownFinishList() {
        List<VBaseFile> unDownfinishlist = new ArrayList<VBaseFile>();
        for (VBaseFile f : selectSet) {
            if (!f.isDownFinish) {
                unDownfinishlist.add(f);
            }
        }
        return unDownfinishlist;
    }

    /**
     * Number of selected files that are queued for download.
     */
    private int getDownloadingSize() {
        int i = 0;
        for (VBaseFile f : selectSet) {
            if (f.isCheck) {
                i++;
            }
        }
        return i;
    }

    /**
     * Number of files in the whole list that are queued for download.
     */
    private int getAllfileDownloadingSize() {
        int i = 0;
        for (VBaseFile f : fileList) {
            if (f.isCheck) {
                i++;
            }
        }
        return i;
    }

    /**
     * Local albums only. With more than one video selected, share and filter are shown greyed.
     * This matches the bottom menu listener, which ignores those taps unless the key is -10.
     */
    private void updateOperateMenu() {
        if (bottomMenu == null || isFromCamerasFragment || isSpecialConfigCam) {
            return;
        }
        if (videoSelectNum > 1) {
            ((ImageView) bottomMenu.findViewById(R.id.file_share_img)).setImageResource(R.drawable.mine_unshare_img);
            ((TextView) bottomMenu.findViewById(R.id.file_share_text)).setTextColor(getResources().getColor(R.color.gray_c4c4c4));
            ((ImageView) bottomMenu.findViewById(R.id.file_filter_img)).setImageResource(R.drawable.menu_video_filter_unable);
            ((TextView) bottomMenu.findViewById(R.id.file_filter_text)).setTextColor(getResources().getColor(R.color.gray_c4c4c4));
        } else {
            ((ImageView) bottomMenu.findViewById(R.id.file_share_img)).setImageResource(R.drawable.mine_share_img);
            ((TextView) bottomMenu.findViewById(R.id.file_share_text)).setTextColor(getResources().getColor(R.color.gray_80));
            ((ImageView) bottomMenu.findViewById(R.id.file_filter_img)).setImageResource(R.drawable.menu_video_filter_able);
            ((TextView) bottomMenu.findViewById(R.id.file_filter_text)).setTextColor(getResources().getColor(R.color.gray_80));
        }
    }

    /**
     * The flag and the set are cleared before updateSelectNum, so the listener and the menus see
     * the empty state. It calls resMgr.redothumbUtil after intoSelectMode stopped thumbUtil.
     * context must be an AbsActionbarActivity or the cast throws.
     */
    public void exitSelectMode() {
        if (!isSelectMode)
            return;

        isSelectMode = false;
        selectSet.clear();
        bottomDlg.dismiss();
        resMgr.redothumbUtil();
        updateSelectNum();
        ((AbsActionbarActivity) context).onMsg(UiMsgId.UI_ALBUM_CUSTOM_TITLE_CHANGE, Boolean.FALSE);
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * Stops the thumbnail generator, shows the bottom dialog and switches the title. When a cell
     * view is given it clicks that cell, so its file becomes the first selection. bottomDlg is
     * created in init, so init must run first.
     */
    public void intoSelectMode(View v) {
        if (isSelectMode) {
            return;
        }

        isSelectMode = true;
        if (resMgr != null) {
            ThumbnailerUtils thumbUtil = resMgr.thumbUtil;
            if(thumbUtil != null)
                thumbUtil.stop();
        }
        bottomDlg.show();
        updateSelectNum();
        ((AbsActionbarActivity) context).onMsg(UiMsgId.UI_ALBUM_CUSTOM_TITLE_CHANGE, Boolean.TRUE);
        if (v != null) {
            v.performClick();
        }
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the selected files from fileList in place and asks resMgr to delete them.
     * exitSelectMode then clears selectSet and rebinds the grid.
     */
    public void doDeleteFiles() {
        dayListAdapter.notifyDataSetInvalidated();
        for (VBaseFile f : selectSet) {
            fileList.remove(f);
        }
        resMgr.deleteFiles(selectSet);
        VToast.makeShort(R.string.album_msg_all_file_deleted);
        exitSelectMode();
    }

    /**
     * Shares only finished files, sorted by VBaseFile's natural order. Images alone go out as one
     * share or a multiple share. One video goes out with its duration; several videos show a toast
     * and only the first is shared. With images and videos mixed, the images are shared and a
     * not-supported toast appears. Select mode always ends.
     */
    private void doShare() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        ArrayList<Uri> videos = new ArrayList<>();
        ArrayList<Long> durations = new ArrayList<>();
        ArrayList<VBaseFile> tmpList = new ArrayList<VBaseFile>(selectSet.size());
        tmpList.addAll(selectSet);
        Collections.sort(tmpList);
        // 只分享已下载完成的文件
        for (VBaseFile f : tmpList) {
            if (!f.isDownFinish) {
                continue;
            }
            if (f.isVideoFile()) {
                videos.add(Uri.parse(VVideo.makeFileUrl(f.localUrl)));
                durations.add(((VVideo) f).duration);
            } else {
                uris.add(Uri.parse(VImage.makeImgLoaderUrl(f.localUrl)));
            }
        }
        // The share call takes a primitive long array, so the boxed list is copied into one; the
        // indices match the order of videos.
        long[] videoDuration = new long[durations.size()];
        for (int i = 0; i < durations.size(); i++) {
            videoDuration[i] = durations.get(i);
        }

        boolean hasSelectImg = false;
        if (!uris.isEmpty()) {
            hasSelectImg = true;
            if (uris.size() == 1) {
                ShareUtils.getInstance().showShare(context, false, "", uris.get(0), ShareUtils.SHARE_TYPE_IMG);
            } else {
                ShareUtils.getInstance().showShares(context, false, "", uris,
                        ShareUtils.SHARE_TYPE_IMG);
            }
        }
        if (!videos.isEmpty()) {
            if (!hasSelectImg) {
                if (videos.size() == 1) {
                    ShareUtils.getInstance().showShare(context, false, "",  videos.get(0), videoDuration[0], ShareUtils.SHARE_TYPE_VIDEO);
                } else {
                    VToast.makeLong(R.string.share_video_only_one_video_support);
                    ShareUtils.getInstance().showShare(context, false, "",  videos.get(0), videoDuration[0], ShareUtils.SHARE_TYPE_VIDEO);
                }
            } else {
                VToast.makeShort(R.string.album_msg_not_support_share_img_video);
            }
        }
        exitSelectMode();
    }

    private void doVideoFilter() {
        ArrayList<Long> durations = new ArrayList<>();
        ArrayList<VBaseFile> tmpList = new ArrayList<VBaseFile>(selectSet.size());
        ArrayList<String> paths = new ArrayList<>();
        tmpList.addAll(selectSet);
        Collections.sort(tmpList);
        for (VBaseFile f : tmpList) {
            if (!f.isDownFinish || !f.isVideoFile()) {
                continue;
            }
            paths.add(VVideo.makeFileUrl(f.localUrl).replace("file://", ""));
            durations.add(((VVideo) f).duration);
        }
        long[] videoDuration = new long[durations.size()];
        for (int i = 0; i < durations.size(); i++) {
            videoDuration[i] = durations.get(i);
        }
        String[] resList = paths.toArray(new String[paths.size()]);
        Intent intent = new Intent(context, ShareVideoCropActivity.class);
        intent.putExtra("all_res_list", resList);
        intent.putExtra("all_duration_list", videoDuration);
        context.startActivity(intent);
        exitSelectMode();
    }

    /**
     * Both load tasks call this from background threads, so it is synchronized and rebuilds the
     * shared maps. Sections are numbered per day key in the order files arrive: days Mon, Tue, Mon
     * get sections 1, 2, 1. datetime uses the user's format and the key uses a fixed pattern, so
     * the locale changes labels but not grouping.
     */
    private synchronized void doSection(List<VBaseFile> whole) {
        sectionMap.clear();
        timeSlotMap.clear();
        section = 1;
        for (VBaseFile f : whole) {
            if (isSpecialConfigCam) {
                if (!f.isVideoFile()) {
                    continue;
                }
                VVideo video = (VVideo) f;
                video.datetime = getFileDate(video);
                String dt4hashmap = getFileDate4HashMap(video);

                String videoName = SportUtils.getVideoNameNoExByPath(video.name);
                long createTime = SportUtils.getVideoCreateTimeByName(videoName);

                if (!sectionMap.containsKey(dt4hashmap)) {
                    f.section = section;
                    String startTimeSlot = getStringTimeSlot(createTime);
                    // The first file of a day gives the section its start slot, plus an end slot
                    // found by adding (endTime - startTime) scaled by 1000 to createTime. Later
                    // files of that day rewrite the label from their own start time and the stored
                    // first start.
                    String endTimeSlot = getStringTimeSlot(createTime + (video.endTime - video.startTime) * 1000L);
                    sectionMap.put(dt4hashmap, section++);
                    timeSlotMap.put(sectionMap.get(dt4hashmap), startTimeSlot + "-" + endTimeSlot);
                    startTimeMap.put(sectionMap.get(dt4hashmap), startTimeSlot);
                } else {
                    f.section = sectionMap.get(dt4hashmap);
                    String endTimeSlot = getStringTimeSlot(createTime);
                    timeSlotMap.put(sectionMap.get(dt4hashmap), endTimeSlot + "-" + startTimeMap.get(f.section));
                }

            } else {
                f.datetime = getFileDate(f);
                String dt4hashmap = getFileDate4HashMap(f);
                if (!sectionMap.containsKey(dt4hashmap)) {
                    f.section = section;
                    sectionMap.put(dt4hashmap, section++);
                } else {
                    f.section = sectionMap.get(dt4hashmap);
                }
            }
        }
        VLog.v(TAG, "doSection sectionMap = " + sectionMap + ", timeSlotMap = " + timeSlotMap);

        // Sorting happens after numbering, so section numbers depend on the query order, not on
        // the sorted order. The comparator orders by creation time, newest first, placing files
        // with no creation time with the newest.
        Collections.sort(whole, new DayComparator());

    }

    /**
     * Formats a millisecond time with TimeUtils.formatTime for the playback header's time range.
     */
    private String getStringTimeSlot(long l) {
        String timeslot = TimeUtils.formatTime(l, true);
        return timeslot;
    }

    /**
     * Clears the selection but stays in select mode; it does nothing when nothing is selected.
     * updateSelectNum then resets videoSelectNum because the set is empty.
     */
    public void selectCancel() {
        if (selectSet.size() == 0) {
            return;
        }
        selectSet.clear();
        updateSelectNum();
        dayListAdapter.notifyDataSetChanged();

    }

    /**
     * Returns early when the selection already has as many entries as the list. Otherwise it adds
     * every file, so updateSelectNum reports isSelectAll. On the cameras screen it refreshes the
     * download button once more.
     */
    public void selectAll() {
        if (selectSet.size() == fileList.size()) {
            return;
        }

        for (VBaseFile f : fileList) {
            selectSet.add(f);
            if (f.isVideoFile()) {
                videoSelectNum++;
            }
        }
        updateSelectNum();
        dayListAdapter.notifyDataSetChanged();
        if(isFromCamerasFragment && isSelectMode()){
            updateDownMenu();
        }
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    /**
     * Takes the date part, before the first space, of the user's full time format. If that is
     * empty, it falls back to a year-month-day pattern for the simplified Chinese locale, or to
     * DateFormateConstant.getDate otherwise.
     */
    private String getFileDate(VBaseFile file) {
        String str = VTimeFormat.getUserFull();
        String[] ds = str.split(" ");
        if (ds.length > 0) {
            str = ds[0];
        }
        if (StringUtils.isEmpty(str)) {
            if (Locale.SIMPLIFIED_CHINESE.equals(GlobalConfig.curLocale)) {
                str = "yyyy年MM月dd日";
            } else {
                str = DateFormateConstant.getDate();
            }
        }
        return getFileDate(file, str);
    }

    /**
     * A fixed pattern, so the section key used in doSection does not depend on the user's format
     * setting.
     */
    private String getFileDate4HashMap(VBaseFile file) {
        return getFileDate(file,"yyyy年MM月dd日");
    }

    /**
     * Returns an empty string for null. A createTime after todayTime, or zero or negative, gives
     * the localised today string. Example: a file from 09:00 today is past midnight and labelled
     * today; one from 23:00 yesterday gets its formatted date.
     */
    private String getFileDate(VBaseFile file, String dateStrFormat) {
        if (file == null)
            return "";

        long createTime = file.createTime;

        if (createTime > todayTime || createTime <= 0) {
            return context.getString(R.string.date_today);
        }
        String res = TimeUtils.format(createTime, dateStrFormat, true);

        return res;
    }

    public void setOnFileSelectListener(IFileSelectListener listener) {
        fileSelectListener = listener;
    }

    /**
     * Reloads with the full task only, without the capped first pass.
     */
    @Override
    public void refreshUI() {
        initData(false);
    }

    /*
     * 消息回调 本地资源发生变化时重新加载数据
     */
    @Override
    public boolean msgArrival(int msg, Object data) {
        // Reloads when the waiting-download resources change, and returns false for every message.
        if (msg == GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE) {
            initData(false);
        }
        return false;
    }

    /**
     * Posts to the application's global UI handler, so callers on any thread can request a rebind.
     */
    public void updateListAdapter() {
        VApplication.getApplication().globalUiHanlder.post(new Runnable() {

            @Override
            public void run() {
                dayListAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * With isInit true it starts the capped task and then the full task; later calls reuse the
     * same task objects. refreshUI, msgArrival and LIST_DATA_CHANGE pass false, so only the full
     * load runs. initTask exists only after a call with isInit true.
     */
    public void initData(boolean isInit) {
        if (isInit && initTask == null) {
            initTask = new InitLoadDataTask(AlbumListDisplay.this);
        }

        if (loadTask == null) {
            loadTask = new LoadDataTask(AlbumListDisplay.this);
        }

        if (isInit)
            initTask.startVTask();

        loadTask.startVTask();
    }

    /**
     * Marks the view destroyed, cancels the holders' task group, stops the handler, and
     * unregisters the download and resource listeners that initDownloadListener registered.
     */
    @Override
    public void onDestroy() {
        isDestory = true;
        VItemTask.destroyTaskGroup(itemTaskGroupName);
        uiHandler.destroy();
        if (downMgr != null) {
            downMgr.unRegisterListener(downloadListener);
        }
        AppLib.getInstance().localResMgr.unRegister(this);
    }

    /**
     * Calls redothumbUtil only when the activity is finishing. context must be an Activity.
     */
    @Override
    public void onPause() {
        if (((Activity) context).isFinishing()) {
            AppLib.getInstance().localResMgr.redothumbUtil();
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Must run before any loading, because the tasks read resMgr and downMgr, and fileList and
     * selectSet start empty here. Example: a 1080 px short edge with a spacing of 10 gives (1080 -
     * 20) / 3 = 353 px square cells.
     */
    private void iniGlobalVariables() {
        resMgr = AppLib.getInstance().localResMgr;
        netMgr2 = AppLib.getInstance().phoneMgr.netMgr;
        downMgr = resMgr.downMgr;
        fileList = new ArrayList<VBaseFile>();
        selectSet = new HashSet<VBaseFile>();

        // 获取当天日期
        curren = new Date();
        todayTime = TimeUtils.weeHours(curren, 0).getTime();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 每行3个 其中包括2个spacing
        spacing = getResources().getDimensionPixelSize(
                R.dimen.onroad_category_listitem_spacing);
        dayItemWidth = Math.min(dm.widthPixels, dm.heightPixels);
        dayItemPadingButtom = getResources().getDimensionPixelSize(R.dimen.onroad_category_listitem_spacing);
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        width = (width - 2 * spacing) / 3;
        fileItemWidth = width;
        fileItemHeight = fileItemWidth;
    }

    /*
     * 生成底部按钮菜单
     */
    private void initBottomMenu() {
        // One listener serves every button. With an empty selection only the download button goes
        // on, because downFile treats an empty selection as the whole list.
        android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectSet.isEmpty() && v.getId() != R.id.file_down_btn_lay) {
                    VToast.makeShort(R.string.album_msg_select_zero);
                    return;
                }

                switch (v.getId()) {
                    case R.id.file_share_btn_lay:
                        // Share is ignored outside the -10 key when more than one video is
                        // selected, which matches the greyed look set in updateOperateMenu.
                        if (mfileListKey != -10 && videoSelectNum > 1) {
                            return;
                        }

                        // A user banned from posting sees the lock time, or a generic limit
                        // message when there is none, and leaves select mode without sharing.
                        if (AppLib.getInstance().userMgr.isBannedToPost()) {

                            if(!StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())){
                                VToast.makeLong(MessageFormat.format(getString(R.string.limt_error_tip), AppLib.getInstance().userMgr.getLockTime()));
                            }else{
                                VToast.makeLong(R.string.account_share_commit_limt_error);
                            }
                            exitSelectMode();
                            return;
                        }
                        AppLib.getInstance().statisticMgr.addStatisticEvent(
                                new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_SHARE_NUM));
                        doShare();
                        break;
                    case R.id.file_delete_btn_lay:
                    case R.id.file_delete_btn_lay_txt:// 下载与删除的共用
                        // On Android 11 and later, deletion goes through
                        // FileOptUtils.deleletFilesByMedia with the activity and
                        // FileOptUtils.REQUESTCODE. Older versions ask for confirmation in
                        // doDelete.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            ArrayList<VBaseFile> files = new ArrayList<>(selectSet);
                            FileOptUtils.deleletFilesByMedia((Activity) context, FileOptUtils.REQUESTCODE, files);
                        } else {
                            // 显示确认对话框
                            doDelete();
                        }
                        break;
                    case R.id.video_filter_btn_lay:
                        if (mfileListKey != -10 && videoSelectNum > 1) {
                            return;
                        }
                        AppLib.getInstance().statisticMgr.addStatisticEvent(
                                new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_VIDEO));
                        doVideoFilter();
                        break;
                    case R.id.file_filter_btn_lay:
                        doFilter();
                        break;
                    case R.id.file_down_btn_lay:
                        // 通过下载状态判断处理逻辑
                        downFile();
                        break;
                }
            }
        };
        bottomMenu = View.inflate(context, R.layout.album_file_bottom_layout_2new, null);
        bottomMenu.findViewById(R.id.file_share_btn_lay)
                .setOnClickListener(listener);
        bottomMenu.findViewById(R.id.file_delete_btn_lay)
                .setOnClickListener(listener);
        bottomMenu.findViewById(R.id.file_filter_btn_lay)
                .setOnClickListener(listener);
        bottomMenu.findViewById(R.id.file_down_btn_lay)
                .setOnClickListener(listener);
        bottomMenu.findViewById(R.id.file_delete_btn_lay_txt).setOnClickListener(listener);
        bottomMenu.findViewById(R.id.video_filter_btn_lay)
                .setOnClickListener(listener);
        // The cameras screen shows only the download and text delete buttons. Delete mode shows
        // only delete. Local albums show share and delete, plus the image filter for key -10 or
        // the video filter for any other key.
        if (isFromCamerasFragment) {
            bottomMenu.findViewById(R.id.file_share_btn_lay).setVisibility(View.GONE);
            bottomMenu.findViewById(R.id.file_delete_btn_lay).setVisibility(View.GONE);
            bottomMenu.findViewById(R.id.file_filter_btn_lay).setVisibility(View.GONE);
            bottomMenu.findViewById(R.id.file_filter_btn_line).setVisibility(View.GONE);
            bottomMenu.findViewById(R.id.file_share_line).setVisibility(View.GONE);
            bottomMenu.findViewById(R.id.file_down_btn_lay).setVisibility(View.VISIBLE);
            bottomMenu.findViewById(R.id.file_delete_btn_lay_txt).setVisibility(View.VISIBLE);
            bottomMenu.findViewById(R.id.file_down_line).setVisibility(View.GONE);
            bottomMenu.findViewById(R.id.video_filter_btn_lay).setVisibility(View.GONE);
        } else {
            bottomMenu.findViewById(R.id.file_down_btn_lay).setVisibility(View.GONE);
            bottomMenu.findViewById(R.id.file_delete_btn_lay_txt).setVisibility(View.GONE);
            bottomMenu.findViewById(R.id.file_down_line).setVisibility(View.GONE);
            if (isDeleteMode) {
                bottomMenu.findViewById(R.id.file_filter_btn_lay).setVisibility(View.GONE);
                bottomMenu.findViewById(R.id.file_filter_btn_line).setVisibility(View.GONE);
                bottomMenu.findViewById(R.id.file_share_btn_lay).setVisibility(View.GONE);
                bottomMenu.findViewById(R.id.file_share_line).setVisibility(View.GONE);
                bottomMenu.findViewById(R.id.file_delete_btn_lay).setVisibility(View.VISIBLE);

                bottomMenu.findViewById(R.id.video_filter_btn_lay).setVisibility(View.GONE);
            } else {
                bottomMenu.findViewById(R.id.file_share_btn_lay).setVisibility(View.VISIBLE);
                bottomMenu.findViewById(R.id.file_share_line).setVisibility(View.GONE);
                bottomMenu.findViewById(R.id.file_delete_btn_lay).setVisibility(View.VISIBLE);
                if (mfileListKey != -10) {
                    bottomMenu.findViewById(R.id.file_filter_btn_lay).setVisibility(View.GONE);
                    bottomMenu.findViewById(R.id.file_filter_btn_line).setVisibility(View.GONE);

                    bottomMenu.findViewById(R.id.video_filter_btn_lay).setVisibility(View.VISIBLE);
                } else {
                    bottomMenu.findViewById(R.id.file_filter_btn_lay).setVisibility(View.VISIBLE);
                    bottomMenu.findViewById(R.id.file_filter_btn_line).setVisibility(View.GONE);

                    bottomMenu.findViewById(R.id.video_filter_btn_lay).setVisibility(View.GONE);
                }
            }
        }
        // BottomDialog needs an Activity; the virtual navigation bar height is passed so the menu
        // sits above it.
        bottomDlg = new BottomDialog((Activity) context, bottomMenu);
        int virturalBarHeigh = DisplayUtils.getVirtualBarHeight(AppLib.getInstance().appContext, false);
        bottomDlg.setVirtualBarHeigh(virturalBarHeigh);
    }

    /**
     * Reads the mode flags and the device identifiers, then delegates to init(int). A null intent
     * leaves the view uninitialised. A missing FILE_LIST_KEY gives 0 from getInt. Without extras
     * the key stays -1000.
     */
    public void init(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mfileListKey = bundle.getInt(AlbumListDisplay.FILE_LIST_KEY);
            // Only the presence of the key matters, not its value.
            isDeleteMode = bundle.containsKey(AlbumListDisplay.KEY_DELETE_MODE_ID) ? true
                    : false;
            deleteTypeMode = bundle.getInt(KEY_DELETE_MODE_TYPE, 0);
            isFromCamerasFragment = bundle.getBoolean(IS_FROM_CAMERASFRAGMENT, false);
            isSpecialConfigCam = bundle.getBoolean(IS_SPECIAL_CONFIG_CAM, false);
            uuid = bundle.getString("extra_uuid");
            bssid = bundle.getString("extra_bssid");
        }
        init(mfileListKey);
    }

    /**
     * Order: global fields, device lookup by album id with a fallback by uuid and bssid,
     * associated album key, empty text, adapter, initData(true), bottom menu, then listeners.
     * intoSelectMode needs the bottomDlg created here, and the download handlers need the adapter.
     */
    public void init(int fileListId) {
        VLog.v(TAG, "AlbumListDisplay init fileType=" + fileListId);
        mfileListKey = fileListId;
        iniGlobalVariables();

        mDev = resMgr.getDeviceByAlbumId(mfileListKey);
        if (mDev == null) {
            VLog.v(TAG, "getDeviceByAlbumId mDev = null");
            mDev = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        }
        VLog.v(TAG, "init mDev = " + mDev);
        if (isFromCamerasFragment || isSpecialConfigCam) {
            // The slave's album key is used only when the device is associated and is its own
            // parent.
            if (mDev != null && mDev.isAssociated() && mDev.isAssociaParentSelf()) {
                Device dev = mDev.getSlaveDev();
                if (dev != null) {
                    mAssociateDevFileListKey = VAlbum
                            .getIdByDevice(dev);
                }
            }
        }
        emptyView = (TextView) findViewById(R.id.folder_layout_girdView_emptyview);
        if (isFromCamerasFragment) {
            emptyView.setText(getString(R.string.album_emptyData_takePhoto));
        } else if(isSpecialConfigCam){
            emptyView.setText(getString(R.string.playback_video_empty));
        }else {
            if (mfileListKey == -30) {
                emptyView.setText(getString(R.string.album_emptyData_warn));
            } else if (mfileListKey == -10) {
                emptyView.setText(getString(R.string.album_emptyData_picture));
            } else if (mfileListKey == -20) {
                emptyView.setText(getString(R.string.album_emptyData_video));
            }
        }
        acitonBarTitleFormat = context.getString(R.string.comm_title_choice_nums);
        ablumGridView = (StickyGridHeadersGridView) findViewById(R.id.gridview);
        dayListAdapter = new ThumbListAdapter();
        ablumGridView.setAdapter(dayListAdapter);

        initData(true);
        initBottomMenu();
        initDownloadListener();
    }

    /**
     * Download callbacks are turned into messages for uiHandler, so the cell updates happen on the
     * handler's thread. onStart is ignored. The view also registers here for the resource change
     * message handled in msgArrival.
     */
    private void initDownloadListener() {
        downloadListener = new FileDownloadListener() {

            @Override
            public void onFinish(FileLoadInfo info) {
                uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_FINISH, info));

            }

            @Override
            public void onDownloadSizeChanged(FileLoadInfo info) {
                uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_PROGRESS, info));
            }

            @Override
            public void onDownError(FileLoadInfo info) {
                uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_ERROR, info));
            }

            @Override
            public void onCanceled(FileLoadInfo info) {
                uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_CANCEL, info));
            }

            @Override
            public void onStart(FileLoadInfo info) {

            }

        };
        downMgr.registerListener(downloadListener);
        AppLib.getInstance().localResMgr.register(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, this);
    }

    /**
     * Leaves select mode without acting when there are no remote files, or when neither the device
     * nor its slave is connected. An empty selection grows to the whole list. The state set by the
     * last updateDownMenu then decides between queuing and cancelling; for example DOWN_STOP_PART
     * cancels.
     */
    private void downFile() {
        if (getRemoteFileNum() == 0) {
            exitSelectMode();
            return;
        }

        Device slave = mDev.getSlaveDev();
        if (slave != null) {
            if (!slave.isConnected && !mDev.isConnected) {
                VToast.makeShort(R.string.comm_msg_device_connect);
                exitSelectMode();
                return;
            }
        } else {
            if (!mDev.isConnected) {
                VToast.makeShort(R.string.comm_msg_device_connect);
                exitSelectMode();
                return;
            }
        }

        // 未选中任何文件时对全部文件操作
        switch (selectSet.size()) {
            case 0:
                for (VBaseFile item : fileList) {
                    selectSet.add(item);
                }
                break;
            default:
                break;
        }
        ArrayList<VBaseFile> retList = new ArrayList<VBaseFile>(selectSet.size());
        retList.addAll(selectSet);
        if (downFileBtnState == DOWN_ALL || downFileBtnState == DOWN_PART) {
            downMgr.download(retList);
        } else {
            downMgr.canel(retList);
        }
        exitSelectMode();
    }

    /**
     * Remote file count of the device plus its slave, or 0 without a device. Example: 12 on the
     * device and 5 on the slave gives 17.
     */
    private int getRemoteFileNum() {
        if (mDev == null) {
            return 0;
        }
        Device slave = mDev.getSlaveDev();
        if (slave != null) {
            return mDev.remoteFileNum
                    + slave.remoteFileNum;
        } else {
            return mDev.remoteFileNum;
        }
    }

    /**
     * Matches holders by equality of localPath. Each matching cell is unqueued and its progress
     * hidden with -1, then a toast names the file.
     */
    private void onDownCancel(FileLoadInfo info) {
        List<Holder> vs = dayListAdapter.getAllCacheView();
        for (Holder v : vs) {
            if (v.file == null) {
                continue;
            }
            if (info.localPath.equals(v.file.localUrl)) {
                v.file.isCheck = false;
                v.progress.setProgress(-1);
            }
        }
        String msg = MessageFormat.format(context
                        .getString(R.string.download_msg_cancel_down_success),
                FileUtils.getFileName(info.localPath));
        VToast.makeShort(msg);
    }

    /**
     * Hides the progress of matching cells with -1 and shows a toast naming the file.
     */
    private void onDownError(FileLoadInfo info) {
        List<Holder> vs = dayListAdapter.getAllCacheView();
        for (Holder v : vs) {
            if (v.file == null) {
                continue;
            }
            if (info.localPath.equals(v.file.localUrl)) {
                v.progress.setProgress(-1);
            }
        }
        String msg = MessageFormat.format(
                context.getString(R.string.download_msg_fiel_down_error),
                FileUtils.getFileName(info.localPath));
        VToast.makeShort(msg);
    }

    /**
     * Marks matching files finished and sets progress to 100, so later binds and taps treat them
     * as finished files.
     */
    private void onDownFinish(FileLoadInfo info) {
        List<Holder> vs = dayListAdapter.getAllCacheView();
        for (Holder v : vs) {
            if (v.file == null) {
                continue;
            }
            if (info.localPath.equals(v.file.localUrl)) {
                v.file.isCheck = false;
                v.file.isDownFinish = true;
                v.progress.setProgress(100);
            }
        }
    }

    private void onDownProgress(FileLoadInfo info) {
        // Progress for lock files is ignored.
        if (info.isLockFile()) {
            return;
        }
        List<Holder> vs = dayListAdapter.getAllCacheView();
        for (Holder v : vs) {
            if (v.file == null) {
                continue;
            }
            if (info.localPath.equals(v.file.localUrl)) {
                v.progress.setProgress(info.getProgress());
            }
        }
    }

    /**
     * Confirmation dialog that the back key can cancel. Confirming deletes the selection first and
     * dismisses the dialog afterwards.
     */
    private void doDelete() {
        // 显示确认对话框
        InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(context,
                context.getString(R.string.album_con_confirm_delete_file));
        dlg.isBackCancel = true;
        final InfoSimpleDlg tdlg = dlg;
        dlg.setConfirmListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doDeleteFiles();
                tdlg.dismiss();
            }

        });
        dlg.show();
    }

    /**
     * Only finished images qualify. The first one in sorted order opens in ImgFilterActivity, with
     * a toast when more than one was selected. With none, a toast says whether unfinished files
     * were the reason. Select mode ends only after a launch.
     */
    private void doFilter() {
        List<String> filterList = new ArrayList<String>();
        ArrayList<VBaseFile> tmpList = new ArrayList<VBaseFile>(selectSet.size());
        tmpList.addAll(selectSet);
        Collections.sort(tmpList);
        boolean hasUndown = false;
        for (VBaseFile f : tmpList) {
            // 未下载完成的文件不能使用滤镜
            if (!f.isDownFinish) {
                hasUndown = true;
                continue;
            }
            if (!f.isVideoFile()) {
                filterList.add(f.localUrl);
            }
        }
        if (!filterList.isEmpty()) {
            if (filterList.size() > 1) {
                VToast.makeShort(R.string.album_msg_not_support_share_multi_file);
            }
            Intent intent = new Intent(context,
                    ImgFilterActivity.class);
            intent.putExtra("img_url", filterList.get(0));
            context.startActivity(intent);
        }
        // 不支持此类文件滤镜
        if (filterList.isEmpty()) {
            if (hasUndown) {
                VToast.makeShort(R.string.album_msg_not_support_filter_incomplete_file);
            } else {
                VToast.makeShort(R.string.album_msg_not_support_filter_no);
            }
        } else {
            exitSelectMode();
        }
    }

    // GridView中选择第i个图片,重新生成列表并定位到新的图片
    private void startImagePagerActivity(VBaseFile file) {
        // Builds separate lists of finished videos and images from fileList. position is the
        // tapped file's index within the list of its own type. Example: [imgA, vid1, imgB tapped]
        // gives image list [A, B] and position 1. Images open with FULL_IMG_REQUEST_CODE.
        int position = 0;
        ArrayList<String> urls = new ArrayList<String>();
        ArrayList<VBaseFile> videoTmpList = new ArrayList<VBaseFile>();
        ArrayList<String> imgUrls = new ArrayList<String>();
        for (VBaseFile f : fileList) {
            if (!f.isDownFinish) {
                continue;
            }
            if (f.isVideoFile()) {
                urls.add(f.localUrl);
                if (f.equals(file)) {
                    position = urls.size() - 1;
                }
                videoTmpList.add(f);
            } else {
                imgUrls.add(f.localUrl);
                if (f.equals(file)) {
                    position = imgUrls.size() - 1;
                }
            }
        }

        // Videos are re-sorted oldest first for the player, so the index is recomputed from the
        // sorted list.
        if (file.isVideoFile()) {
            int videoPosition = sortVedioListAndGetPosstion(videoTmpList, urls, file.localUrl);
            if (urls.isEmpty()) {
                return;
            }
            String[] urlArray = urls.toArray(new String[urls.size()]);

            Intent intent = new Intent(context,
                    LocalPlayerActivity.class);
            intent.putExtra("extra", urlArray);
            intent.putExtra("position", videoPosition);
            context.startActivity(intent);
        } else {
            if (imgUrls.isEmpty()) {
                return;
            }
            String[] imgUrlArray = imgUrls.toArray(new String[imgUrls.size()]);

            Intent intent = new Intent(context,
                    ImagePagerActivity.class);
            intent.putExtra("imgs_extr", imgUrlArray);
            intent.putExtra("img_pos", position);
            ((Activity) context).startActivityForResult(intent,
                    FULL_IMG_REQUEST_CODE);
        }
    }

    /**
     *
     * @Description: 根据创建时间对videolist进行排序并返回其localurl
     *
     * @param videoTmpList
     * @param videoURLs
     * @param curURL
     * @return curURL 在 videoTmpLis 的位置  <br>
     * @return int <br>
     */
    private int sortVedioListAndGetPosstion(List<VBaseFile> videoTmpList, ArrayList<String> videoURLs, String curURL) {

        // Sorts by creation time in ascending order; a null on either side compares as equal.
        Collections.sort(videoTmpList, new Comparator<VBaseFile>() {

            @Override
            public int compare(VBaseFile lhs, VBaseFile rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                }

                if (lhs.createTime < rhs.createTime) {
                    return -1;
                } else if (lhs.createTime > rhs.createTime) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // Rebuilds the URL list in sorted order. The returned position is the last index whose
        // path matches, or 0 when none matches.
        videoURLs.clear();
        int position = 0;
        for (int i = 0; i < videoTmpList.size(); i++) {
            if (videoTmpList.get(i).localUrl.equals(curURL)) {
                position = i;
            }
            videoURLs.add(videoTmpList.get(i).localUrl);
        }

        return position;

    }

    /**
     * timeSlotMap maps a section number to its time-range label and startTimeMap to its first
     * start slot. compressFileMap holds names whose device file carried the S_ prefix, stored
     * without that prefix.
     */
    private SparseArray<String> timeSlotMap = new SparseArray<>();
    private SparseArray<String> startTimeMap = new SparseArray<>();
    private Map<String, Boolean> compressFileMap = new HashMap<>();
    /**
     * Passes the device ids, the cover and the device-side name, adding the S_ prefix back for
     * marked files. It also passes whether the tapped cell is at position 0, the first cell in the
     * newest-first order.
     */
    private void startPlaybackFileDownActivity(VBaseFile file, int position) {
        Intent intent = new Intent(context, PlaybackDownFileActivity.class);
        intent.putExtra("extra_uuid", mDev.devUuid);
        intent.putExtra("extra_bssid", mDev.bssid);
        intent.putExtra("key_video_cover_url", file.cacheImgUrl);
        intent.putExtra("key_playback_name", compressFileMap.get(file.name) != null ? ("S_" + file.name) : file.name);
        intent.putExtra("key_newest_playback_file", position == 0);
        context.startActivity(intent);
        VLog.v(TAG, "playback file name = " + file.name + ", position = " + position);
    }

    /**
     * Rebinds the grid so covers reload; before init the adapter is null and nothing happens.
     */
    public void notifyUpdateThumb() {
        VLog.v(TAG, "notifyUpdateThumb dayListAdapter = " + dayListAdapter);
        if(dayListAdapter != null) {
            dayListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts the device's video list by its natural order and walks it from the end. maxFileNum
     * above 0 keeps only the last entries: 100 files with a limit of 40 give c = 60 and indices 99
     * down to 60. A file is marked finished when it exists under the device's trunk path.
     */
    private List<VBaseFile> getDevPlaybackFiles(Device dev, int maxFileNum) {
        List<VBaseFile> vVideos = new ArrayList<>();
        List<DevFileInfo> dfs = new ArrayList<>();
        dfs.addAll(AppLib.getInstance().liveMgr.getDevVideoFiles(dev));
        Collections.sort(dfs);

        PlaybackMgr mgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(dev);
        if (mgr != null) {
            PLAYBACK_THUMB_FOLDER = mgr.PLAYBACK_THUMB_FOLDER;
        }
        if (dfs.isEmpty()) {
            return vVideos;
        }

        int c = 0;
        if (maxFileNum > 0 && dfs.size() > maxFileNum) {
            c = dfs.size() - maxFileNum;
        }
        for (int i = dfs.size() - 1; i >= c; i--) {
            //处理倍速视频
            VPlayerFile dt = dfs.get(i);
            // Real length is the span divided by the speed factor. Example: a span of 120 with
            // factor 4 gives 30, stored later as a duration of 30000. Zero or less skips the file.
            long realDurationSec = (long) ((dt.endTime - dt.startTime) / dt.compressRaito);
            if (realDurationSec <= 0) {
                continue;
            }

            VVideo vv = null;
            // A name containing S is split on S_ and kept only when exactly two parts come out.
            // Example: S_abc gives an empty part and abc, so the video is named abc and marked in
            // compressFileMap.
            if(dt.name.contains("S")){
                String[] tmpName = dt.name.split("S_");
                if(tmpName.length > 0) {
                    if (tmpName.length == 2) {
                        vv = new VVideo(tmpName[1], dev);
                        compressFileMap.put(tmpName[1], true);
                    }
                }
            }else{
                vv = new VVideo(dt.name, dev);
            }
            if (vv == null) {
                continue;
            }
            vv.startTime = dt.startTime;
            vv.endTime = dt.endTime;
            vv.cacheImgUrl = getNewFolderFilePath(dt.name, false);
            String localPath = StorageMgr.getTrunkPath(dev, 1) + dt.name;
            File localFile = new File(localPath);
            if (localFile.exists()) {
                vv.isDownFinish = true;
            }
            if (realDurationSec > 0) {
                vv.duration = realDurationSec * 1000;
            }
            vVideos.add(vv);
        }

        return vVideos;
    }

    /**
     * Turning select mode on this way passes no cell, so nothing is selected at first.
     */
    public void selectMode(boolean isSelectMode) {
        if (isSelectMode) {
            intoSelectMode(null);
        } else {
            exitSelectMode();
        }
    }

    /**
     * 根据文件名获取新的文件路径
     * @param fileName 文件名
     * @param isCreated 是否需要创建文件夹
     * @return 缩略图文件路径
     */
    private String getNewFolderFilePath(String fileName,boolean isCreated) {
        // Builds folder + imageName + "/" + imageName + ".jpg", with imageName from
        // SportUtils.getVideoNameByName. isCreated creates the directory first. Returns null until
        // getDevPlaybackFiles has set PLAYBACK_THUMB_FOLDER.
        if(PLAYBACK_THUMB_FOLDER == null){
            return null;
        }

        String imageName = SportUtils.getVideoNameByName(fileName);
        String dirPath = PLAYBACK_THUMB_FOLDER + imageName;
        if (isCreated) {
            FileUtils.createIfNoExists(dirPath);
        }

        return dirPath + "/" + imageName + ".jpg";
    }

}
