/*
 * Shows one album's files as a vertical list of day sections, each a three-column GridView of 16:9
 * thumbnails, and lets snapshot albums be multi-selected and deleted. initData builds a
 * day-label-to-files map on a background task, either from local resources filtered by album id
 * or, for the cycle type, from the device's video list plus playback thumbnails. Its onPostExecute
 * refills dayListMap and DayListAdapter sorts the keys. Each day row points its FileThumbAdapter
 * at the map's own list, so removals through the adapters change the map. Edit state lives in
 * isEditMode and selectSet, and listeners are registered in initListener and onResume and removed
 * in onDestroy and onStop.
 */
package com.bririrex.app.ui.activity.car;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DownloadMgr;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.livemgr.service.ILiveStateListener;
import com.bririrex.app.sdk.bz.livemgr.service.LiveVideoService;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr.ThumbInfo;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.VDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 相册列表界面
 *
 */
public class AlbumThumbForCarActivity extends AbsActionbarActivity implements OnClickListener {
    public static final String TAG = "AlbumThumbForCarActivity";

    /**
     * Intent extra keys read in iniGlobalVariables: FILE_LIST_KEY carries the album id as an int
     * and FILE_TYPE_KEY one of the CONTENT_TYPE values.
     */
    public static final String FILE_LIST_KEY = "file_list_key";
    public static final String FILE_TYPE_KEY = "file_type_key";
    /**
     * CONTENT_TYPE_SNAP loads local resources and is the only editable type (see isSuportEdit);
     * CONTENT_TYPE_CICLE loads the device's video list. Any other value loads data like SNAP but
     * cannot be edited and gets no empty view.
     */
    public static final int CONTENT_TYPE_SNAP = 0;
    public static final int CONTENT_TYPE_CICLE = 1;
    /**
     * Request code for the player screen; its result is handled in onActivityResult.
     */
    public static final int FULL_IMG_REQUEST_CODE = 0;
    private VDialog confirmDlg;
    /**
     * Message codes for uiHandler. The four DOWN_ codes are sent by the download listener built in
     * initListener; LIST_DATA_CHANGE only refreshes the grids.
     */
    public final int DOWN_PROGRESS = 1;
    public final int DOWN_CANCEL = 2;
    public final int DOWN_ERROR = 3;
    public final int DOWN_FINISH = 4;
    public final int LIST_DATA_CHANGE = 5;
    /**
     * Column count of every day grid; it is also used to turn a file count into a row count and to
     * split the usable width into cells.
     */
    public static final int NUM_COLUMN = 3;
    private Context context;

    private ImageView returnBackBt;
    private TextView titleTv;
    private TextView editTv;
    private ListView alumbDaysList;
    /** true:进行文件删除编辑操作，false:不进行编辑操作 */
    private boolean isEditMode;
    /**
     * Album whose files are shown. When the intent has a bundle this default is always replaced,
     * and Bundle.getInt yields 0 if FILE_LIST_KEY is missing from it.
     */
    private int vAlbumKey = VAlbum.getOtherId();
    private int mAssociateDevFileListKey = vAlbumKey;
    /**
     * Pixel sizes computed once in iniGlobalVariables from the display and dimension resources; a
     * worked example is given there.
     */
    private int fileItemWidth;
    private int dayItemWidth;
    private int dayItemPadingButtom;
    private int fileItemHeight;
    private int spacing;
    /**
     * Width-to-height ratio of a cover cell, about 1.778, so a cell's height is its width divided
     * by this.
     */
    private final double RADIO = 16.0 / 9;
    private DayListAdapter dayListAdapter;
    private LocalResService resMgr;
    private LiveVideoService liveMgr;
    /**
     * Day label mapped to that day's files. initData clears and refills it, and DayListAdapter.add
     * and remove edit it in place. Every key is expected to map to a non-empty list, because the
     * day comparator reads element 0.
     */
    private HashMap<String, List<VBaseFile>> dayListMap;
    /**
     * Files picked in edit mode; membership follows VBaseFile equality, and the same set is handed
     * to resMgr.deleteFiles.
     */
    private HashSet<VBaseFile> selectSet;
    private Device mDev;
    /**
     * Fixed when the activity is created; getFileDate compares against todayTime, so the today
     * boundary does not move while the screen stays open.
     */
    private Date curren;
    private long todayTime;
    /**
     * Playback thumbnails of the device, refilled by UpdateThumbListener and read by getFileThumb,
     * which also runs inside background cover tasks.
     */
    private Set<ThumbInfo> thumbInfos;
    private boolean isFromCamerasFragment = false;
    private boolean clickTag = false;
    private int contentType = CONTENT_TYPE_SNAP;
    private UpdateThumbListener updateThumbListener;
    protected PlaybackMgr playbackMgr;
    private DownloadMgr downMgr;
    private FileDownloadListener downloadListener;
    private DisplayMetrics dm;

    /**
     * Long press enters edit mode only from normal mode on an editable album. Returning true in
     * every case consumes the press, so the cell's click listener does not also fire.
     */
    private View.OnLongClickListener itemOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (!isEditMode && isSuportEdit()) {
                // 执行批量删除操作
                doEditOnclick();
            }
            return true;
        }
    };
    private OnClickListener itemOnclickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The holder was set as the cell's tag in FileThumbAdapter.getView, and holder.file is
            // the file bound most recently.
            FileHolder holder = (FileHolder)v.getTag();
            if (isEditMode) {

                // Selection is toggled by showing or hiding the cell's two marker views directly,
                // not through the adapter; getView applies the same check when the cell is
                // rebound.
                if (selectSet.contains(holder.file)) {
                    selectSet.remove(holder.file);
                    holder.fileSelectImg.setVisibility(View.GONE);
                    holder.fileOverlayImg.setVisibility(View.GONE);
                } else {
                    selectSet.add(holder.file);
                    holder.fileSelectImg.setVisibility(View.VISIBLE);
                    holder.fileOverlayImg.setVisibility(View.VISIBLE);
                }

            } else {
                // clickTag guards against re-entry while the player is being started; it is set
                // and cleared within this same call, and onResume and onStop reset it too.
                if (clickTag) {
                    return;
                }
                clickTag = true;
                // Nothing happens when no device was resolved; a disconnected device only shows a
                // toast.
                if (mDev != null) {
                    if (mDev.isConnected) {
                        startDevFilePagerActivity(holder.file);
                    } else {
                        VToast.makeShort(R.string.comm_msg_device_connect);
                    }
                }
                clickTag = false;

            }
        }
    };

    /**
     * Brings download callbacks onto the UI thread through a WeakHandler tied to this activity.
     * For the DOWN codes msg.obj must be a FileLoadInfo. Any exception inside a case is logged and
     * swallowed, so later messages are still handled; onDestroy calls destroy().
     */
    public WeakHandler<AlbumThumbForCarActivity> uiHandler =
        new WeakHandler<AlbumThumbForCarActivity>(this) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                    case DOWN_PROGRESS:
                        onDownProgress((FileLoadInfo)msg.obj);
                        break;
                    case DOWN_CANCEL:
                        onDownCancel((FileLoadInfo)msg.obj);
                        break;
                    case DOWN_ERROR:
                        onDownError((FileLoadInfo)msg.obj);
                        break;
                    case DOWN_FINISH:
                        onDownFinish((FileLoadInfo)msg.obj);
                        break;
                    case LIST_DATA_CHANGE:
                        dayListAdapter.notifyHolderDataChange();
                        break;
                    default:
                        break;
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
        };
    /**
     * Only playback list events are handled: one new file is added to its day, and a whole-list
     * change reloads everything through initData.
     */
    private ILiveStateListener liveListener = new ILiveStateListener() {

        @Override
        public void liveVideoStarted(int errorCode, int streamType) {}

        @Override
        public void liveVideoEnd(int recordTime, int recordSize) {}

        @Override
        public void playbackListUpdate(int errorCode, final Object arrayDatas) {
            VLog.v(TAG, "eventType:" + errorCode + ",obj:" + arrayDatas);
            switch (errorCode) {
            case ILiveStateListener.PLAYBACK_FILE_CHANGED:
                // The event object must be a PlaybackFileInfo. The duration is stored as given and
                // scaled by 1000 only when positive, so zero or negative values stay as they are;
                // for example 60 becomes 60000.
                PlaybackFileInfo fileInfo = (PlaybackFileInfo)arrayDatas;
                VVideo vfile = new VVideo();
                vfile.name = fileInfo.name;
                vfile.startTime = fileInfo.startTime;
                vfile.endTime = fileInfo.endTime;
                long duration = fileInfo.duration;
                vfile.duration = duration;
                if (duration > 0) {
                    vfile.duration = duration * 1000;
                }
                // A cover is looked up in the current thumbInfos first, then add queues the file
                // onto the UI thread.
                getFileThumb(vfile);
                dayListAdapter.add(vfile);
                break;
            case ILiveStateListener.PLAYBACK_LIST_CHANGED:
                initData();
                break;
            default:
                break;
            }
        }

        @Override
        public void recFrameData(int errorCode, CacheBitmap obj) {}
    };
    private IDeviceStateListener devStateListener = new IDeviceStateListener() {

        @Override
        public void disconnected(Device device) {
        	// Skips the toast and finish when the activity is already closing.
        	if(isFinishing()){
				return;
			}

        	VLog.v(TAG, "disconnected:"+device.devUuid);
            if (mDev != null) {
                // Only a disconnect of the shown device matters; uuids are compared ignoring case,
                // and disconnects of other devices are ignored.
                if (device.devUuid.equalsIgnoreCase(mDev.devUuid)) {
                	VToast.makeLong(MessageFormat.format(AlbumThumbForCarActivity.this.getString(R.string.device_msg_disconncet),device.getName()));
                    finish();
                }
            }
        }

        @Override
        public void connected(Device dev) {
        }
    };

    @Override
    protected boolean shouldReconnectApCamera() {
        return true;
    }

    /**
     * Replaces the whole thumbnail set with the latest list rather than merging it.
     */
    private class UpdateThumbListener implements PlaybackMgr.UpdateThumbListener {

        @Override
        public void updateThumb(List<ThumbInfo> thumbs) {
            thumbInfos.clear();
            thumbInfos.addAll(thumbs);
        }
    }

    /**
     * View references for one grid cell plus the file it currently shows; stored as the cell's tag
     * so the click listeners can find the file.
     */
    public static class FileHolder {
        public VBaseFile file;
        public ImageView fileCoverImg;
        public ImageView fileSelectImg;
        public ImageView indVideoImg;
        public TextView videoDurationTv;
        public ImageView fileOverlayImg;
    }

    /**
     * View references for one day row. fileList starts as an empty placeholder and getView points
     * it at the dayListMap list of the bound day, so both share one list object.
     */
    public static class DayHolder {
        private String date;
        public TextView dateTv;
        public GridView gridView;
        public FileThumbAdapter fileAdapter;
        private List<VBaseFile> fileList = new ArrayList<VBaseFile>();
    }

    /**
     * Grid adapter over one DayHolder's fileList; it reads the list through the holder on every
     * call, so pointing holder.fileList at another list changes what it shows without a new
     * adapter.
     */
    private class FileThumbAdapter extends BaseAdapter {
        private DayHolder dayHolder;

        public FileThumbAdapter(DayHolder day) {
            this.dayHolder = day;
        }

        @Override
        public int getCount() {
            return dayHolder.fileList.size();
        }

        @Override
        public VBaseFile getItem(int position) {
            return dayHolder.fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileHolder holder;
            // Cells are inflated once and then recycled; size, listeners and the holder tag are
            // set only here, so a recycled cell keeps its fileItemWidth by fileItemHeight size.
            if (convertView == null) {
                holder = new FileHolder();
                convertView = View.inflate(AlbumThumbForCarActivity.this, R.layout.alumb_file_item_4car, null);
                holder.fileCoverImg = (ImageView)convertView.findViewById(R.id.file_cover_img);
                holder.fileSelectImg = (ImageView)convertView.findViewById(R.id.select_tag_img);
                holder.indVideoImg = (ImageView)convertView.findViewById(R.id.video_tag_img);
                holder.videoDurationTv = (TextView)convertView.findViewById(R.id.video_durationg_txt);
                holder.fileOverlayImg = (ImageView)convertView.findViewById(R.id.overlay_img);
                // The cover and the overlay get the same LayoutParams object, so both take the
                // computed cell size.
                ViewGroup.LayoutParams param = holder.fileCoverImg.getLayoutParams();
                param.height = fileItemHeight;
                param.width = fileItemWidth;
                holder.fileCoverImg.setLayoutParams(param);
                holder.fileOverlayImg.setLayoutParams(param);
                convertView.setOnLongClickListener(itemOnLongClickListener);
                convertView.setOnClickListener(itemOnclickListener);
                convertView.setTag(holder);
            } else {
                holder = (FileHolder)convertView.getTag();
            }
            final VBaseFile file = getItem(position);
            holder.file = file;
            // The cover view's tag holds the position it was last bound to; the cover task below
            // compares against it to drop work meant for an earlier binding.
            holder.fileCoverImg.setTag(position);
            // The markers show only when the file is selected and edit mode is on, so leaving edit
            // mode hides them at the next rebind even if selectSet still has entries.
            if (selectSet.contains(file) && isEditMode) {// 选中
                holder.fileSelectImg.setVisibility(View.VISIBLE);
                holder.fileOverlayImg.setVisibility(View.VISIBLE);
            } else {// 未选中
                holder.fileSelectImg.setVisibility(View.GONE);
                holder.fileOverlayImg.setVisibility(View.GONE);

            }
            if (file.isVideoFile()) {
                holder.indVideoImg.setVisibility(View.VISIBLE);
                holder.videoDurationTv.setVisibility(View.VISIBLE);
                // Local videos get their length from MediaStore off the UI thread; cycle videos
                // show their start time instead, multiplied by 1000 before formatting.
                if(contentType != CONTENT_TYPE_CICLE){
                    final FileHolder folderHolder = holder;
                    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Long>() {
                    	
                		@Override
                		protected Long doInBackground(Object... param) {
                			try {
                				// -1 comes back both when MediaStore has no matching row and when
                				// the query throws, so both cases take the fallback text below.
                				return  queryVideoDurationByFilePath(file.localUrl);
                			} catch (Exception ex) {
                				VLog.e(TAG, ex);
                			}
                			return -1l;
                		}
                		
                		@Override
                		protected void onPostExecute(Long duration) {
                			// A found duration is written back into the VVideo and shown through
                			// TimeUtils.generateTimeMinSec; otherwise the file's own
                			// getShowDuration text is used.
                			if(duration!=-1) {
                			
                				((VVideo)file).duration = duration;
                				folderHolder.videoDurationTv.setText(TimeUtils.generateTimeMinSec(duration));
                			}else {
                				
                				folderHolder.videoDurationTv.setText(((VVideo)file).getShowDuration());	
                			}
                		}
                	});
                }else{
                    holder.videoDurationTv.setText(TimeUtils.formatTime(((VVideo)file).startTime * 1000L, false));
                }
            } else {
                holder.indVideoImg.setVisibility(View.GONE);
                holder.videoDurationTv.setVisibility(View.GONE);
            }
            final FileHolder coverHolder = holder;
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Bitmap>() {

            	 private ImageView mView  =coverHolder.fileCoverImg;
            	 // The position tag captured when the task is built is kept for logging; a later
            	 // rebind of the same view is detected by reading the tag again.
            	 private int viewTag = (Integer)mView.getTag();
                @Override
                protected Bitmap doInBackground(Object... params) {
                		// Work is done only if the cover still belongs to this position and the
                		// position is still inside the list, which can shrink after a delete;
                		// otherwise only a log line is written and null is returned.
                		if ((Integer)mView.getTag() == position && position < getCount()) {
                    	try {
                    		VBaseFile file  = getItem(position);
                    		// A file without a local path gets no bitmap, and onPostExecute then
                    		// clears the cover if the view is still current.
                    		if(file.localUrl==null) {
                    			return null;
                    		}
                    		// Video cover lookup order: existing cacheImgUrl, then a playback
                    		// thumbnail whose time falls in the clip, then an image stored as
                    		// attached to this video's path. If all stay empty, the default cycle
                    		// thumbnail drawable is decoded.
                    		if(file.isVideoFile()){
                    			if(StringUtils.isEmpty(file.cacheImgUrl)) {
                    				getFileThumb((VVideo)file);
                    			    if(StringUtils.isEmpty(file.cacheImgUrl)) {
                    			    	 VImage vImage = AppLib.getInstance().localResMgr.imageDao.queryByAttachVideoPath(file.localUrl, false);
                    			    	 if(vImage!=null) {
                    			    		vImage.updateCacheImgUrl();
                    				    	file.cacheImgUrl = vImage.cacheImgUrl;
                    			    	 }
                    			    }
                    		  }
                    		}else {
                    			// Non-video files rebuild their cache path and it is decoded as
                    			// is; decodeFile returns null when the file cannot be decoded.
                    			file.updateCacheImgUrl();
                    		}
                    		if(StringUtils.isEmpty(file.cacheImgUrl) && file.isVideoFile()) {
                    			return BitmapFactory.decodeResource(getResources(), R.drawable.cycle_file_def_thumb);
                    		}
                            return BitmapFactory.decodeFile(file.cacheImgUrl);
                    	} catch (OutOfMemoryError e) {
                            System.gc();
                            VLog.e(TAG, "OutOfMemoryError");
                        }catch (Exception e) {
                        	VLog.e(TAG, e);
						}
                    } else {
                        VLog.v(TAG, "(Integer) holder.fileCoverImg.getTag():" + viewTag
                            + ",position:" + position);
                    }
                	return null;
                
                }
                
                @Override
                protected void onPostExecute(Bitmap result) {
                	
                	// The bitmap is applied only if the view was not rebound meanwhile, so a
                	// recycled cell does not show another file's cover.
                	if ((Integer)mView.getTag() == position) {
                		mView.setImageBitmap(result);
                	}
                }
                
            });
            return convertView;
        }

    }

    /**
     * List adapter over the day labels in dayKeys, a sorted copy of dayListMap's keys taken in
     * updateData. holderSet keeps every DayHolder created, which is how grid-wide refreshes and
     * removals reach the rows.
     */
    private class DayListAdapter extends BaseAdapter {
        List<String> dayKeys = new ArrayList<String>();
        Set<DayHolder> holderSet = new HashSet<DayHolder>();
        Comparator<String> dayComparator = new Comparator<String>() {
            String todayLabel = getString(R.string.date_today);

            // Sorts day labels with the "today" label first and the rest newest first, by the
            // creation time of the day's first file, so "10/1" comes before "9/1".
            @Override
            public int compare(String lhs, String rhs) {
                if (lhs.equals(rhs)) {
                    return 0;
                } else if (lhs.equals(todayLabel)) {
                    return -1;
                } else if (rhs.equals(todayLabel)) {
                    return 1;
                }
                // Both labels must be keys of dayListMap with at least one file, or this throws.
                // For example, first-file times 2000 and 1000 put the 2000 day first.
                return Long.compare(dayListMap.get(rhs).get(0).createTime, dayListMap.get(lhs).get(0).createTime);
            }
        };

        /**
         * Sizes the grid to show all its rows without scrolling: rows = ceil(count / NUM_COLUMN).
         * With 7 files and cells 340 px high, rows = 2 + 1 = 3 and height = 1020 + 2 spacings +
         * bottom padding.
         */
        private void resetGridViewLayoutParameters(DayHolder holder) {
            int row = holder.fileList.size() / NUM_COLUMN;
            if (holder.fileList.size() % NUM_COLUMN > 0) {
                row++;
            }
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)holder.gridView.getLayoutParams();
            param.width = dayItemWidth;
            param.height = fileItemHeight * row + (row - 1) * spacing + dayItemPadingButtom;
            holder.gridView.setLayoutParams(param);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Day rows are recycled like cells; each new holder joins holderSet and is never
            // removed from it.
            if (convertView == null) {
                DayHolder holder = new DayHolder();
                holderSet.add(holder);
                convertView = View.inflate(AlbumThumbForCarActivity.this, R.layout.alum_day_files_lis_4car, null);
                holder.dateTv = (TextView)convertView.findViewById(R.id.date_tv);
                holder.gridView = (GridView)convertView.findViewById(R.id.gridview);
                holder.fileAdapter = new FileThumbAdapter(holder);
                holder.gridView.setNumColumns(NUM_COLUMN);
                holder.gridView.setAdapter(holder.fileAdapter);
                holder.gridView.setVerticalScrollBarEnabled(false);
                convertView.setTag(holder);
            }
            DayHolder holder = (DayHolder)convertView.getTag();
            holder.date = getItem(position);
            holder.dateTv.setText(holder.date);
            // The grid's old data is invalidated before the list reference is swapped, then the
            // grid is resized and notified, so it drops the previous day's cells before reading
            // the new list.
            holder.fileAdapter.notifyDataSetInvalidated();
            // The holder now shares the map's list, so later add or remove calls that change this
            // list are seen by this grid.
            holder.fileList = dayListMap.get(holder.date);
            resetGridViewLayoutParameters(holder);
            holder.fileAdapter.notifyDataSetChanged();
            return convertView;
        }

        @Override
        public String getItem(int position) {
            return dayKeys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the label's hash, so the same label keeps the same id across updates.
            return getItem(position).hashCode();
        }

        @Override
        public int getCount() {
            return dayKeys.size();
        }

        /**
         * Rebuilds and sorts the key list from the map; needed whenever a day appears or
         * disappears, whereas changes inside a day only need notifyHolderDataChange.
         */
        public void updateData() {
            dayKeys.clear();
            dayKeys.addAll(dayListMap.keySet());
            Collections.sort(dayKeys, dayComparator);
            notifyDataSetChanged();
        }

        /**
         * Also toggles the edit text: hidden when no day is listed or the album type is not
         * editable.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (dayKeys == null || dayKeys.isEmpty() || !isSuportEdit()) {
                editTv.setVisibility(View.GONE);
            } else {
                editTv.setVisibility(View.VISIBLE);

            }
        }

        /**
         * Refreshes every grid created so far, including rows scrolled off screen.
         */
        public void notifyHolderDataChange() {
            for (DayHolder holder : holderSet) {
                holder.fileAdapter.notifyDataSetChanged();
            }
        }

        public void notifyHolderInvalidated() {
            for (DayHolder holder : holderSet) {
                holder.fileAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Posts the insert onto the application's UI handler, so it can be called from listener
         * threads; a null file is ignored.
         */
        public void add(final VBaseFile file) {
            if (file == null) {
                return;
            }
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {

                @Override
                public void run() {
                    String dateStr = getFileDate(file);

                    boolean flag = false;
                    // A missing day gets a fresh list in the map, and flag records that the day
                    // keys changed and must be re-sorted.
                    List<VBaseFile> list = dayListMap.get(dateStr);
                    if (list == null) {
                        list = new ArrayList<VBaseFile>();
                        dayListMap.put(dateStr, list);
                        flag = true;
                    }
                    // Inserted at index 0, ahead of files loaded by initData, without re-sorting
                    // the day's list.
                    list.add(0,file);
                    if (flag) {
                        dayListAdapter.updateData();
                    } else {
                        dayListAdapter.notifyHolderDataChange();
                    }

                }
            });

        }

        /**
         * Flattens the files in the displayed day order, matching what the user scrolls through;
         * the player gets this list and a start index in it.
         */
        public List<VBaseFile> getAllBaseFile() {
            List<VBaseFile> list = new ArrayList<VBaseFile>();
            try {
                for (String key : dayKeys) {
                    List<VBaseFile> fileList = dayListMap.get(key);
                    if (fileList != null) {
                        list.addAll(fileList);
                    }
                }
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
            return list;
        }

        /**
         * Removes the given files from the lists of days bound to some holder; since those lists
         * are the map's own, the map shrinks too. A day left empty is dropped from dayListMap and
         * the true result tells the caller to re-sort keys. Days never bound to a row are not
         * visited; null input returns false.
         */
        public boolean remove(Collection<VBaseFile> rmFiles) {
            boolean isNeedRemoveDay = false;
            if (rmFiles == null) {
                return false;
            }
            for (DayHolder holder : holderSet) {
                holder.fileList.removeAll(rmFiles);
                if (holder.fileList.isEmpty()) {
                    dayListMap.remove(holder.date);
                    isNeedRemoveDay = true;
                }
            }
            return isNeedRemoveDay;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: iniGlobalVariables reads contentType and sizes before initView picks the
        // empty view, and initView creates titleTv, editTv and dayListAdapter before updateTitle
        // and initData use them.
        super.onCreate(savedInstanceState);
        setGestureEnable(false);
        setContentView(R.layout.alumb_activity_layout_4car);
        iniGlobalVariables();
        initView();
        updateTitle();
        upReturnButtonBg();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations from initListener; the live listener is removed only when a
        // device exists, matching how it was added, and the download listener is also removed in
        // onStop.
        super.onDestroy();
        resMgr.unRegister(this);
        uiHandler.destroy();
        downMgr.unRegisterListener(downloadListener);
        if (mDev != null) {
            liveMgr.unRegisteLiveListener(mDev.id);
        }
        if (playbackMgr != null) {
            playbackMgr.unRegisterUpdateThumbListener(updateThumbListener);
        }
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(devStateListener);
    }

    private void iniGlobalVariables() {
        context = this;
        resMgr = AppLib.getInstance().localResMgr;
        downMgr = resMgr.downMgr;
        liveMgr = AppLib.getInstance().liveMgr;
        dayListMap = new HashMap<String, List<VBaseFile>>();
        selectSet = new HashSet<VBaseFile>();
        // Wrapped as a synchronized set because it is filled from listener callbacks and read
        // inside background cover tasks.
        thumbInfos = Collections.synchronizedSet(new HashSet<PlaybackMgr.ThumbInfo>());

        Bundle bundle = getIntent().getExtras();
        // With a bundle, the album id always comes from it (0 if the key is missing); without one,
        // the default album id stays.
        if (bundle != null) {
            vAlbumKey = bundle.getInt(FILE_LIST_KEY);
            contentType = bundle.getInt(FILE_TYPE_KEY, CONTENT_TYPE_SNAP);
        }
        // The device comes from the album, falling back to the currently connected device; without
        // one, playbackMgr stays null and taps on cells do nothing.
        mDev = resMgr.getDeviceByAlbumId(vAlbumKey);
        if (mDev == null) {
            mDev = AppLib.getInstance().devMgr.getCurConnectDev();
        }
        if (mDev != null) {
            playbackMgr = liveMgr.getDevPlaybackMgr(mDev.getCurOprDev());
        }
        dm = getResources().getDisplayMetrics();
        int start = getResources().getDimensionPixelSize(R.dimen.album_left_pading_4car);
        int end = getResources().getDimensionPixelSize(R.dimen.album_right_pading_4car);
        spacing = getResources().getDimensionPixelSize(R.dimen.album_space_4car);
        // Sizes use the longer screen side, so they suit a landscape layout whatever the current
        // orientation. Example: 1920 by 1080, side paddings 40 and 40, spacing 10: dayItemWidth =
        // 1840, fileItemWidth = (1920 − 20 − 80) / 3 = 606, fileItemHeight = (int)(606 / 1.778) =
        // 340; the two spacings are the gaps between three columns.
        dayItemWidth = Math.max(dm.widthPixels, dm.heightPixels) - start - end;
        dayItemPadingButtom = getResources().getDimensionPixelSize(R.dimen.album_buttom_pading_4car);
        fileItemWidth = (Math.max(dm.widthPixels, dm.heightPixels) - spacing * 2 - start - end) / NUM_COLUMN;
        fileItemHeight = (int)(fileItemWidth / RADIO);
        if (isFromCamerasFragment && mDev != null && mDev.isAssociated()
            && mDev.isAssociaParentSelf()) {
            Device slave = mDev.getSlaveDev();
            if (slave != null) {
                mAssociateDevFileListKey = VAlbum.getIdByDevice(slave);
            }
        }
        curren = new Date();
        todayTime = TimeUtils.weeHours(curren, 0).getTime();
    }

    private void initData() {
        // Loads off the UI thread and touches dayListMap only in onPostExecute, so the adapters
        // never read a half-built map.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Boolean, HashMap<String, List<VBaseFile>>>() {
            @Override
            protected HashMap<String, List<VBaseFile>> doInBackground(Object... params) {
                HashMap<String, List<VBaseFile>> map = new HashMap<String, List<VBaseFile>>();
                // Snapshot path: all local resources in their natural order, keeping only those
                // whose albumsId equals vAlbumKey.
                if (contentType != CONTENT_TYPE_CICLE) {
                    List<VBaseFile> oldlist = new ArrayList<VBaseFile>();
                    oldlist.addAll(resMgr.getAllResSet());
                    Collections.sort(oldlist);
                    for (VBaseFile file : oldlist) {
                        if (file.albumsId != vAlbumKey) {
                            continue;
                        }
                        String dateStr = getFileDate(file);

                        List<VBaseFile> list;
                        if (map.containsKey(dateStr)) {
                            list = map.get(dateStr);
                        } else {
                            list = new ArrayList<VBaseFile>();
                            map.put(dateStr, list);
                        }
                        list.add(file);
                    }
                } else {
                    // Cycle path: registers for thumbnail updates and seeds thumbInfos so
                    // getFileThumb has data; a failure here is only logged and the file list still
                    // loads.
                    try {
                        playbackMgr.registerUpdateThumbListener(updateThumbListener, false);
                        thumbInfos.addAll(playbackMgr.getThumbList());
                    } catch (Exception e) {
                        VLog.e(TAG, "get thumb faild");
                    }
                    List<DevFileInfo> fias = new ArrayList<DevFileInfo>();

                    fias.addAll(liveMgr.getDevVideoFiles(mDev));
                    Collections.sort(fias);
                    for (DevFileInfo fileInfo : fias) {
                        // Device files become VVideo entries whose createTime is startTime times
                        // 1000 so getFileDate can group them; duration is (end − start) × 1000
                        // only when positive, e.g. 100 to 160 gives 60000.
                        VVideo vfile = new VVideo(fileInfo.name, mDev);
                        vfile.startTime = fileInfo.startTime;
                        vfile.endTime = fileInfo.endTime;
                        vfile.createTime = fileInfo.startTime * 1000L;
                        long duration = vfile.endTime - vfile.startTime;
                        if (duration > 0) {
                            vfile.duration = duration * 1000;
                        }
                        String date = getFileDate(vfile);
                        List<VBaseFile> list;
                        if (map.containsKey(date)) {
                            list = map.get(date);
                        } else {
                            list = new ArrayList<VBaseFile>();
                            map.put(date, list);
                        }
                        list.add(vfile);
                    }
                }
                // Each day's list is sorted once more by VBaseFile's natural order before it is
                // handed over.
                for (List<VBaseFile> list : map.values()) {
                    Collections.sort(list);
                }
                return map;
            }

            @Override
            protected void onPostExecute(HashMap<String, List<VBaseFile>> result) {
                // dayListMap is cleared and refilled rather than reassigned, so the comparator and
                // adapters keep reading the same map object; updateData then re-sorts the keys.
                dayListAdapter.notifyDataSetInvalidated();
                dayListMap.clear();
                dayListMap.putAll(result);
                dayListAdapter.updateData();
            }
        });
    }

    private void getFileThumb(VVideo vFile) {
        // Assigns the first thumbnail, in the set's iteration order, whose time lies within the
        // clip's start and end, inclusive, after scaling both by 1000; e.g. start 100 and end 160
        // give 100000 to 160000, so a thumb at 130000 matches. With no match cacheImgUrl is left
        // as it was, and iteration errors are only logged.
        if (vFile == null) {
            return;
        }
        try {
            Iterator<ThumbInfo> iterator = thumbInfos.iterator();
            while (iterator.hasNext()) {
                ThumbInfo info = iterator.next();
                long start = vFile.startTime * 1000L;
                long end = vFile.endTime * 1000L;
                if (start <= info.time && end >= info.time) {
                    vFile.cacheImgUrl = info.fullPath;
                    break;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    private String getFileDate(VBaseFile file) {
        // Null files get an empty label. Times after todayTime, and zero or negative times, are
        // labelled today with the same R.string.date_today text the day comparator pins to the
        // top; anything else becomes month/day, e.g. "9/1".
        if (file == null) {
            return "";
        }
        long createTime = file.createTime;
        if (createTime > todayTime || createTime <= 0) {
            return getString(R.string.date_today);
        }
        return TimeUtils.format(createTime, "M/d", true);
    }

    private void initListener() {
        findViewById(R.id.return_back_ly).setOnClickListener(this);
        editTv.setOnClickListener(this);
        // Download callbacks may arrive off the UI thread, so each one is forwarded to uiHandler
        // with its FileLoadInfo as msg.obj; this listener is registered in onResume, which runs
        // after onCreate.
        downloadListener = new FileDownloadListener() {

            @Override
            public void onStart(FileLoadInfo info) {}

            @Override
            public void onFinish(FileLoadInfo info) {
                uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_FINISH, info));
            }

            @Override
            public void onDownError(FileLoadInfo info) {
                uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_ERROR, info));
            }

            @Override
            public void onDownloadSizeChanged(FileLoadInfo info) {
                uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_PROGRESS, info));
            }

            @Override
            public void onCanceled(FileLoadInfo info) {
                uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_CANCEL, info));
            }
        };
        // Used by the cycle data path in initData and removed again in onDestroy.
        updateThumbListener = new UpdateThumbListener();
        // RESOURCE_COUNT_CHANGED arrives in msgArrival and reloads the data.
        resMgr.register(GlobalMsgID.RESOURCE_COUNT_CHANGED, this);
        if (mDev != null) {
            liveMgr.registeLiveListener(mDev.id, liveListener);
        }
        AppLib.getInstance().devMgr.registerDeviceStateListener(devStateListener);
    }

    /**
     * 初始化相关UI界面
     */
    private void initView() {
        // dayListAdapter is created here, before any initData result needs it.
        returnBackBt = (ImageView)findViewById(R.id.return_back_bt);
        titleTv = (TextView)findViewById(R.id.title_tv);
        editTv = (TextView)findViewById(R.id.edit_tv);
        alumbDaysList = (ListView)findViewById(R.id.alumb_days_list);
        dayListAdapter = new DayListAdapter();
        alumbDaysList.setAdapter(dayListAdapter);
        // Only the two known types get an empty view; the snapshot and cycle screens show
        // different empty layouts.
        if (contentType == CONTENT_TYPE_SNAP) {
            alumbDaysList.setEmptyView(findViewById(R.id.empty_view_capture));
        } else if (contentType == CONTENT_TYPE_CICLE) {
            alumbDaysList.setEmptyView(findViewById(R.id.empty_view_playback));
        }

        confirmDlg = DialogUitls.createConfirmDlg(this, getString(R.string.album_con_confirm_delete_file));
        confirmDlg.isBackCancel = true;
    }

    private void upReturnButtonBg() {
        // Close icon while editing, return icon otherwise; called after every change of
        // isEditMode.
        returnBackBt.setImageResource(isEditMode ? R.drawable.nav_close_bg_4car
            : R.drawable.nav_return_bg_4car);
    }

    @Override
    public void onClick(View v) {
        // Handles only the return area and the edit text; grid cells use their own listeners.
        switch (v.getId()) {
        case R.id.return_back_ly:
            doReturnOnclick();
            break;
        case R.id.edit_tv:
            doEditOnclick();
            break;
        default:
            break;
        }
    }

    private void doSelectAll(boolean isSelectAll) {
    	
    }

    private void doEditOnclick() {
        // The edit text has two roles. In edit mode it starts deletion, and the mode stays on
        // until a delete completes; otherwise it enters edit mode, relabels the buttons and stops
        // the shared thumbnail utility, which onPause restarts through redothumbUtil when the
        // screen finishes.
        if (isEditMode) {
            doDelete();
        } else {
            isEditMode = !isEditMode;
            upReturnButtonBg();
            updateEditBt();
            if (isEditMode) {
                if (AppLib.getInstance().localResMgr.thumbUtil != null) {
                    AppLib.getInstance().localResMgr.thumbUtil.stop();
                }
            } else {
                dayListAdapter.notifyHolderDataChange();
            }
        }
    }

    private void doReturnOnclick() {
        // In edit mode the return button cancels editing, drops the whole selection and clears the
        // markers in every grid; otherwise it closes the screen.
        if (isEditMode) {
            isEditMode = false;
            selectSet.clear();
            upReturnButtonBg();
            updateEditBt();
            dayListAdapter.notifyHolderDataChange();
        } else {
            finish();
        }
    }

    private void doDelete() {
        // Nothing happens with an empty selection. A new confirmation dialog is built per request;
        // files are deleted only from its confirm button, and back cancels it.
        if (selectSet.isEmpty()) {
            return;
        }
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(this, getString(R.string.album_con_confirm_delete_file));
        dlg.isBackCancel = true;
        dlg.setConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doDeleteFiles();
                dlg.dismiss();

            }
        });
        dlg.show();
    }

    private void doDeleteFiles() {
        // The adapter lists are trimmed before resMgr deletes the files, and both use selectSet,
        // so it is cleared only afterwards. Then an empty map closes the screen, a vanished day
        // re-sorts the keys, and otherwise the grids are just refreshed.
        dayListAdapter.notifyHolderInvalidated();
        boolean isNeedRmoveDay =dayListAdapter.remove(selectSet);
        resMgr.deleteFiles(selectSet);
        selectSet.clear();
        VToast.makeShort(R.string.album_msg_all_file_deleted);
        isEditMode = false;
        upReturnButtonBg();
        updateEditBt();
        if(dayListMap.isEmpty()){
        	finish();
        }else{
        	if(isNeedRmoveDay){
            	dayListAdapter.updateData();
        	}else{
        		dayListAdapter.notifyHolderDataChange();
        	}
        }
    }

    /**
     * 进入编辑模式,删除改,取消改
     */
    private void updateEditBt() {
        editTv.setText(isEditMode ? R.string.comm_btn_delete : R.string.alumb_activity_edit);
    }

    private void updateTitle() {
        // Only the cycle type hides the edit text here; DayListAdapter.notifyDataSetChanged hides
        // it again whenever no day is listed.
        if (contentType != CONTENT_TYPE_CICLE) {
            titleTv.setText(R.string.alumb_activity_title_snap);
            editTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setText(R.string.alumb_activity_title_cycle);
            editTv.setVisibility(View.GONE);
        }

    }

    public boolean isSuportEdit() {
        // Edit mode, long-press selection and the player's edit flag are all allowed only for
        // CONTENT_TYPE_SNAP.
        return contentType == CONTENT_TYPE_SNAP;
    }

    private void onDownProgress(FileLoadInfo info) {
    }

    private void onDownCancel(FileLoadInfo info) {

    }

    private void onDownError(FileLoadInfo info) {
    }

    private void onDownFinish(FileLoadInfo info) {
    }

    @Override
    public boolean msgArrival(int what, Object msg) {
        // Any change in the local resource count reloads the whole album; the method always
        // returns false.
        switch (what) {
        case GlobalMsgID.RESOURCE_COUNT_CHANGED:
            initData();
            break;
        }
        return false;
    }

    /**
     * 界面跳转
     */
    private void startDevFilePagerActivity(VBaseFile file) {
        Intent intent = new Intent(this, DevFilePlayerForActivity.class);
        int pagerPos = 0;
        // The player receives the full flattened list through a static setter and the tapped
        // file's index in it; if no entry equals the file, the index stays 0.
        List<VBaseFile> fileList = dayListAdapter.getAllBaseFile();
        for (int i = 0; i < fileList.size(); i++) {
            if (file.equals(fileList.get(i))) {
                pagerPos = i;
                break;
            }
        }
        DevFilePlayerForActivity.setDevFileList(fileList);
        intent.putExtra("pager_position", pagerPos);
        intent.putExtra("edit_suport_flag", isSuportEdit());
        // The player's result returns to onActivityResult under FULL_IMG_REQUEST_CODE.
        startActivityForResult(intent, FULL_IMG_REQUEST_CODE);
    }

    @Override
    protected void onResume() {
        // The download listener is registered only while the screen is started; onStop removes it
        // again.
        clickTag = false;
        super.onResume();
        downMgr.registerListener(downloadListener);
    }

    @Override
    protected void onStop() {
        downMgr.unRegisterListener(downloadListener);
        clickTag = false;
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK return before the base class sees them.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case FULL_IMG_REQUEST_CODE:
            onDetailActivityResult(data);
            break;
        default:
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onDetailActivityResult(Intent data) {
        // A reload happens only when the player returned file_change_key as true; a null intent
        // counts as no change.
        boolean isFileChange = data != null && data.getBooleanExtra("file_change_key", false);
        if (isFileChange) {
            initData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar's home item closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when the screen is really closing is the thumbnail utility restored that entering
        // edit mode stopped.
        if (isFinishing()) {
            AppLib.getInstance().localResMgr.redothumbUtil();
        }
    }

	/**
	 * Looks up MediaStore's video DURATION, in milliseconds, for a row whose DATA column equals
	 * the path, passed as a selection argument; rows are checked again for exact equality. Returns
	 * -1 when the cursor is null or no row matches, and closes the cursor on normal return.
	 */
	public long queryVideoDurationByFilePath(String path) {
		
		ContentResolver mContentResolver = getContext().getContentResolver();
		long result = -1;
		Cursor cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA },
				MediaStore.Video.Media.DATA + "=" + "?", new String[] {path}, null );
		if (cursor == null) {
			return result;
		}
		while (cursor.moveToNext()) {
			String filepath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
			if(path.equals(filepath)){
				result = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
				break;
			}
		}
		cursor.close();
		cursor = null;
		return result;
		
	}
}
