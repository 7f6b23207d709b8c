/*
 * Lists the locally stored travel fragments with their recorded tracks, and turns the first track
 * into a saved map thumbnail. onCreate wires a top map and the list, then initData loads fragments
 * in the background, fills the shared frags list, starts thumbnail creation and rewrites stored
 * start and end positions. Thumbnail creation has two stages: CreateTrackThumbTask draws the first
 * track on the top map and records its track and zoom, then mapListener snapshots the map once the
 * camera settles at that zoom and saves the image. Each row either decodes an existing thumbnail
 * file or draws its track on its own small map. Row buttons open details, toggle enshrine, delete
 * or share, all indexing frags by the holder's current position.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.baidu.mapapi.model.LatLng;
import com.fennera.geometry.R;
import com.beltetix.filecache.VCacheBitmap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.IMapAdapter;
import com.bririrex.app.sdk.bz.map.modle.OverlayFactory;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VLatLngBounds;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.GpsUtils;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.widget.VMapView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 返回我去过的所有地方
 *
 */
public class TracesActivity extends AbsActionbarActivity{
    private final static String TAG = "TracesActivity";
    protected ListView listView;
    BaseAdapter adapter;
    private View waitView;
    private ActionBar actionBar;
    /**
     * Top map used only to render the first track for the thumbnail snapshot; mapCtrl is its
     * adapter and receives the activity's lifecycle calls.
     */
    private VMapView trackMapView;
    AbsMapAdapter mapCtrl;
    /**
     * isDoCreateTrack becomes true once doCreateThumb gets past its early checks, so onResume does
     * not start the work again. isDoCreateTrackPre is set by the thread and cleared after the
     * snapshot, and mapListener requires it.
     */
    boolean isDoCreateTrack = false,isDoCreateTrackPre = false;
    public ArrayList<Object> currTumbOverlays = new ArrayList<Object>();
    /**
     * Set by CreateTrackThumbTask only after its overlays and camera move are in place;
     * mapListener compares curTrackZoom exactly with the finished map zoom before taking the
     * snapshot.
     */
    MotionTrack curTrack;
    VLatLng curTrackCenter;
    float curTrackZoom;
    /**
     * Passed to the detail screen as the image cache size; getView falls back to the list's own
     * size while either value is still 0.
     */
    int cacheWidth = 0, cacheHeight = 0;// 缩略图宽高

    /**
     * Backing list of the adapter and of every click handler; rows, onActivityResult and delete
     * all mutate it by index.
     */
    List<Resfrag> frags = new ArrayList<Resfrag>();
    /**
     * Holds the service's own result list, while frags is a separate copy; it is only used to
     * check that something was loaded before thumbnail creation.
     */
    List<Resfrag> allFrag;
    private LocalStoryService storyService = null;
		/**
		 * Every row map adapter created in getView is added here so onDestroy can destroy each
		 * one.
		 */
		List<AbsMapAdapter> mapAdapters = new ArrayList<AbsMapAdapter>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.activity_title_drive_trace);
        setContentView(View.inflate(this, R.layout.trace_activity_list, null));
		setGestureEnable(true);
        trackMapView = (VMapView) findViewById(R.id.trace_create_map);
        mapCtrl = trackMapView.getAdapter();
        mapCtrl.showZoomControls(false);
        mapCtrl.setOnMapStatusChangeListener(mapListener);
        // Adds the same fuzzy-bounds overlay that each track drawing adds again after clearing its
        // old overlays.
        mapCtrl.addOverlay(OverlayFactory.getFuzzyBoundsPolygonOverlay(1));
        listView = (ListView) findViewById(R.id.trace_list);
        // The fixed-height blank footer adds space after the last row; it is not part of the
        // adapter, so getCount and the row positions only cover frags.
        TextView footerview = new TextView(this);
        int footerH = getResources().getDimensionPixelSize(R.dimen.track_list_footer_height);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerH);
        footerview.setLayoutParams(params);
        listView.addFooterView(footerview);
        // The adapter constructor ignores the bundle.
        adapter = new TrackListAdapter(savedInstanceState);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        waitView = findViewById(R.id.wait_progress);

        // Sorts the two screen sides so the width is always the short side, whatever the
        // orientation.
        DisplayMetrics displayMetrics = DisplayUtils.getDisplaySize(this);
        int min = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int max = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        displayMetrics.heightPixels = max;
        displayMetrics.widthPixels = min;

        // Thumbnail size is the short side at 16:9, e.g. a 1080 px short side gives 1080 * 9 / 16
        // = 607 px height with integer division.
        cacheWidth = min;
        cacheHeight = min * 9 / 16;
        // Must run last, since its result handler uses adapter, waitView and mapCtrl set up above.
        initData();
    }

    /**
     * Returns at once when nothing is loaded or the activity is hidden; otherwise clears curTrack
     * so mapListener ignores camera moves until the thread sets a new track, then starts the
     * thread sized to the short screen side and the track map height dimension.
     */
    private void doCreateThumb(){
        //生成缩略图
        if (null == allFrag || allFrag.isEmpty() || !isActivityShow()) {
            return;
        }
        curTrack = null;
        // Set before the size check, so a zero size still stops onResume from retrying.
        isDoCreateTrack = true;
        mapCtrl.moveCameraToLocation(null, 3.5f, 1);
        DisplayMetrics displaymetrics = DisplayUtils.getDisplaySize(getContext());
        int width = Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels);
        int height = getResources().getDimensionPixelSize(R.dimen.track_mapview_height);
        // A zero side would give zoomLevel an empty image to fit, so the thread is skipped.
        if(!(width == 0 || height == 0)) {
            String imgTaskName = "do_create_map_thumb";
            TracesActivity.this.new CreateTrackThumbTask (imgTaskName, width, height).start();
        }
    }
    
    /**
     * Shows waitView while LocalStoryService reads the local fragments off the UI thread through
     * SystemUtils.asyncTaskExec.
     */
    private void initData() {
        storyService = LocalStoryService.getInstance(this);
        AsyncTask<Object, Void, List<Resfrag>> task = new AsyncTask<Object, Void, List<Resfrag>>() {
            @Override
            protected List<Resfrag> doInBackground(Object... arg0) {
                return storyService.getLocalResFrags();
            }

            @Override
            protected void onPostExecute(List<Resfrag> resultLst) {
                // A result arriving while finishing or hidden is dropped; allFrag then stays
                // unset, so the doCreateThumb call in onResume also returns early.
                if (isFinishing() || !isActivityShow()) {
                    return;
                }
                waitView.setVisibility(View.GONE);
                // The list is invalidated before frags is cleared and refilled, then marked
                // changed, so it is never drawn from a half-filled list. resultLst must be
                // non-null here, because addAll throws on null.
                adapter.notifyDataSetInvalidated();
                frags.clear();
                frags.addAll(resultLst);
                adapter.notifyDataSetChanged();
                allFrag = resultLst;
                // Thumbnail creation runs before the position rewrite; its thread reads
                // frags.get(0) from the list filled just above.
                doCreateThumb();
                queryTracksLocation();
            }

            @Override
            protected void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
            }
        };
        SystemUtils.asyncTaskExec(task);
    }

    // 查询轨迹的位置信息
    private void queryTracksLocation(){
        // For each fragment whose start position is stored as two coordinates joined by "////",
        // converts start and end through GpsUtils.transLocation using the track's gpsType. It
        // stores the resulting location strings and writes the track back through trackDao, then
        // refreshes the list.
        AsyncTask<Object, Void, Void> asyncTask = new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... arg0) {

                for (int i = 0; i < frags.size(); i++) {
                    try {
                        Resfrag frag = frags.get(i);
                        // Positions in any other form are left as they are; only this separator
                        // form is converted.
                        if(frag.track.startPos.contains("////")){
                            // For example "31.2////121.4" splits into ["31.2", "121.4"], read as
                            // indices 0 and 1.
                            String[] startLatLng = frag.track.startPos.split("////");
                            String[] endLatLng = frag.track.endPos.split("////");

                            VLocationInfo startInfo =  GpsUtils.transLocation(new VLatLng(startLatLng[0], startLatLng[1], frag.track.gpsType));
                            VLocationInfo endInfo = GpsUtils.transLocation(new VLatLng(endLatLng[0], endLatLng[1], frag.track.gpsType));
                            // Both conversions must succeed; otherwise the track keeps its raw
                            // positions and is not written.
                            if(startInfo != null && endInfo != null){
                                frag.track.startPos = startInfo.toLocation();
                                frag.track.endPos = endInfo.toLocation();
                                LocalStoryService.instance().trackDao.update(frag.track);
                            }
                        }
                    } catch (Exception e) {
                       // A failure on one fragment is logged and the loop goes on with the next.
                       VLog.e(TAG, e.toString());
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void resultLst) {
                // Rebinding lets getView build titles from the converted startPos values.
                adapter.notifyDataSetChanged();
                super.onPostExecute(resultLst);
            }
        };
        SystemUtils.asyncTaskExec(asyncTask);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results never touch the list.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT :// 从详情界面返回当前界面
                if (data != null) {
                    adapter.notifyDataSetInvalidated();
                    Resfrag frag = data.getParcelableExtra("extra_resfrag");
                    // Lookup uses Resfrag.equals, so the returned extra only needs to equal the
                    // list entry, not be the same object; a fragment not found leaves the list
                    // unchanged.
                    int idx = frags.indexOf(frag);
                    if (idx >= 0) {
                        frags.remove(idx);
                        // The returned copy replaces the old one at the same index, or the entry
                        // is dropped if the detail screen marked it deleted.
                        if (!frag.isDeleted) {
                            frags.add(idx, frag);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            default :
                break;
        }
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each row map is destroyed in its own try block, so one failure does not skip the rest,
        // and then the top map.
        for (AbsMapAdapter mapAdapter:mapAdapters) {
					try {
						mapAdapter.onDestroy();
					} catch (Exception e) {
					}
				}
        try { mapCtrl.onDestroy(); }catch (Exception e){}
				mapAdapters = null;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    } 

    @Override
    protected void onPause() {
        super.onPause();
        // Map views need the host's pause and resume forwarded; row maps get no such calls here.
        mapCtrl.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mapCtrl.onResume();
        // On the first resume allFrag is still null and doCreateThumb returns at once. Later
        // resumes retry only when no earlier call got past its checks.
        if (!isDoCreateTrack) {
            doCreateThumb();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapCtrl.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
			super.onLowMemory();
			mapCtrl.onLowMemory();
    }
    
    /**
     * Reads the first fragment's GPS file, fits its bounds and builds a polyline for the active
     * map provider, then moves the top map's camera and places the polyline and bounds overlay. It
     * records the track, center and zoom last so mapListener can take the snapshot.
     */
    class CreateTrackThumbTask extends Thread {
        int imgW, imgH;
        public CreateTrackThumbTask(String taskName, int w, int h) {
            super(taskName);
            imgW = w;
            imgH = h;
        }

        @SuppressWarnings({ "unchecked" })
        @Override
        public void run() {
            // Always takes index 0; doCreateThumb starts this thread only when the loaded list is
            // non-empty.
            final Resfrag resfrag = frags.get(0);
            if (resfrag == null) {
                return;
            }
            // Set before the track checks; if the method returns early, curTrack stays null, so
            // mapListener still takes no snapshot.
            isDoCreateTrackPre = true;
            MotionTrack track = resfrag.track;
            if (track == null) {
                return;
            }
            if (!StringUtils.isEmpty(track.gpsDataPath)) {
                List<VLatLng> list = MapUtils.getLatlngs(new File(track.gpsDataPath));
                // Fewer than two points cannot form a line, so no thumbnail is made.
                if (null == list || list.size() < 2) {
                    return;
                }
                List<?> pointLst;
                track.bounds = new VLatLngBounds();
                Object polyOptions;
                // subList's end is exclusive, so lists of 10000 or more points keep the first
                // 9999, e.g. 12000 points become 9999.
                if (list.size() >= 10000) {
                    list = list.subList(0, 9999);
                }
                // Bounds come from the capped list, so the camera fits exactly the points that are
                // drawn.
                for (VLatLng point : list) {
                    track.bounds.putLagLng(point);
                }

                if(GlobalConfig.IS_GOOGLE_MAP){
                    pointLst = MapUtils.getGGLatlng(list);
                    // Line width scales with image width by integer division, e.g. 1080 / 216 = 5
                    // px; widths under 216 give 0.
                    polyOptions = new PolylineOptions().zIndex(1).width(imgW / 216).color(OverlayFactory.getTrackColor())
                            .addAll((List<com.google.android.gms.maps.model.LatLng>) pointLst).visible(true);
                }else {
                    pointLst = MapUtils.getBDLatlng(list);
                    polyOptions = new com.baidu.mapapi.map.PolylineOptions().zIndex(1).width(imgW / 216).color(OverlayFactory.getTrackColor()).points((List<com.baidu.mapapi.model.LatLng>) pointLst)
                            .visible(true);
                }

                if (isActivityShow()) {
                    VLatLng center = track.bounds.getCenter();
                    // Zoom that fits the bounds into imgW by imgH; this same value is later
                    // matched against the finished map status.
                    float zoom = track.bounds.zoomLevel(imgW, imgH, track.bounds);
                    if (isActivityShow()) {
                        mapCtrl.moveCameraToLocation(center, zoom, 1);
                    }

                    // Overlays stored on this track object are removed before new ones are added,
                    // so drawing again does not stack lines.
                    ArrayList<Object> overlays = track.overlays;
                    if (overlays != null) {
                        for (Object object : overlays) {
                            mapCtrl.removeOverlay(object);
                        }
                    }
                    track.overlays = new ArrayList<Object>();
                    track.overlays.add(mapCtrl.addOverlay(polyOptions));
                    track.overlays.add(mapCtrl.addOverlay(OverlayFactory.getFuzzyBoundsPolygonOverlay(1)));
                    // These three fields are assigned after the camera move and overlays, which is
                    // what mapListener checks for.
                    curTrack = track;
                    curTrackCenter = center;
                    curTrackZoom = zoom;
                }
            }
		}
	}

    /**
     * Rows are frags entries in order; the constructor keeps nothing from the bundle.
     */
    public class TrackListAdapter extends BaseAdapter {

        public TrackListAdapter(Bundle savedInstanceState) {
        }

        @Override
        public int getCount() {

            return frags.size();
        }

        @Override
        public Object getItem(int position) {
            return frags.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when a fragment is deleted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row creates its own map with controls and gestures off, registers it in
            // mapAdapters, and tags the enshrine, share and delete areas and the row with the
            // holder for onItemClickListener. A click on the row itself reaches the R.id.root case
            // only if the layout's root carries that id.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getBaseContext(), R.layout.track_listview_content_item, null);
                holder.avgSpeedTv = (TextView) convertView.findViewById(R.id.avg_rate_text);
                holder.avgSpeedUntiTv = (TextView) convertView.findViewById(R.id.avg_rate_unit_text);
                holder.totalTimeTv = (TextView) convertView.findViewById(R.id.total_run_text);
                holder.totalMileTv = (TextView) convertView.findViewById(R.id.total_odograph_text);
                holder.totalMileUnitTv = (TextView) convertView.findViewById(R.id.total_odograph_unit_text);
                holder.trackTitle = (EmojiconTextView) convertView.findViewById(R.id.track_title);
                holder.trackDate = (TextView) convertView.findViewById(R.id.track_create_date);
                holder.trackLocArea = convertView.findViewById(R.id.track_loc);
                holder.trackLocTv = (TextView) convertView.findViewById(R.id.create_loc);
                holder.trackImg = (ImageView) convertView.findViewById(R.id.track_img);
                holder.trackMapCtrl = ((VMapView)convertView.findViewById(R.id.map_view)).getAdapter();
                holder.trackMapview =  holder.trackMapCtrl.getMapView();
                holder.trackMapCtrl.showScaleControl(false);
                holder.trackMapCtrl.showZoomControls(false);
                holder.trackMapCtrl.setAllGesturesEnabled(false);
								holder.trackMapCtrl.addOverlay(OverlayFactory.getFuzzyBoundsPolygonOverlay(1));
								mapAdapters.add(holder.trackMapCtrl);
                holder.enshrineImg = (ImageView) convertView.findViewById(R.id.enshrine_img);
                View view = convertView.findViewById(R.id.enshrine_area);
                view.setOnClickListener(onItemClickListener);
                view.setTag(holder);
                view = convertView.findViewById(R.id.share_area);
                view.setOnClickListener(onItemClickListener);
                view.setTag(holder);
                view = convertView.findViewById(R.id.delete_area);
                view.setOnClickListener(onItemClickListener);
                view.setTag(holder);
                convertView.setOnClickListener(onItemClickListener);

                // Row maps get onResume once at creation; afterwards they receive only onDestroy
                // from the activity.
                holder.trackMapCtrl.onResume();
                holder.trackMapCtrl.onLowMemory();
                convertView.setTag(holder);

                // 分享相关
                if (!LanguageSupportChecker.isSupportTrackShare(null)) {
                    convertView.findViewById(R.id.share_area).setVisibility(View.GONE);
                    convertView.findViewById(R.id.enshrine_share_divider_line).setVisibility(View.GONE);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (cacheWidth == 0 || cacheHeight == 0) {
                cacheWidth = parent.getWidth();
                cacheHeight = parent.getHeight();
            }
            // Rebinding updates position and track, so click handlers and late async results see
            // the row's current fragment.
            holder.position = position;
            final Resfrag resfrag = (Resfrag) getItem(position);
            MotionTrack track = resfrag.track;
            holder.track = track;
            holder.avgSpeedTv.setText(MapUtils.formatSpeed(track.avgSpeed));
            holder.avgSpeedUntiTv.setText(LengthUtils.getKmhOrMilehUnit());
            // Total time is stored in seconds and formatted from milliseconds, e.g. 90 becomes
            // 90000.
            holder.totalTimeTv.setText(TimeUtils.formatDurationTime(track.totalTime * 1000L));
            holder.totalMileTv.setText(MapUtils.formatMileage(track.totalMileage));
            holder.totalMileUnitTv.setText(LengthUtils.getKmOrMileUnit());
            String title = resfrag.title;
            // When the title is empty or still the raw start position, it is built from startPos.
            // "lat////lng" goes through MapUtils.formatLocation; other text is parsed as a
            // VLocationInfo short position. If any of this throws, the title keeps whatever it
            // held then.
            if(StringUtils.isEmpty(title) || resfrag.title.equals(resfrag.track.startPos)){
                try{
                    title = "" + resfrag.track.startPos;
                    if(title.contains("////")){
                        String strs[] = title.split("////");
                        title = MapUtils.formatLocation(strs[0], strs[1]);
                    }else {
                        VLocationInfo address = new VLocationInfo(title);
                        title = address.getShortPosition();
                    }
                }catch (Exception e){}
            }
            holder.trackTitle.setString(title);
            holder.trackDate.setText(TimeUtils.formatSocailDateTime(getBaseContext(), resfrag.commitDate));
            // INVISIBLE rather than GONE keeps the row height the same with or without a location.
            if (StringUtils.isEmpty(resfrag.location)) {
                holder.trackLocArea.setVisibility(View.INVISIBLE);
            } else {
                holder.trackLocTv.setText(resfrag.location);
                holder.trackLocArea.setVisibility(View.VISIBLE);
            }
            // The icon follows enshrineCount here, while the click handler sets it from
            // isEnshrine().
            if (resfrag.enshrineCount > 0) {
                holder.enshrineImg.setImageResource(R.drawable.res_enshrine_on_btn);
            } else {
                holder.enshrineImg.setImageResource(R.drawable.res_enshrine_off_btn);
            }
            final ViewHolder vh = holder;
            // An existing thumbnail file is decoded in the background and the row map is hidden;
            // otherwise the track is drawn live on the row map.
            if (!StringUtils.isEmpty(track.thumbUrl) && new File(track.thumbUrl).exists()) {
                vh.trackImg.setVisibility(View.VISIBLE);
                vh.trackMapview.setVisibility(View.GONE);
                AsyncTask<Object, Void, Bitmap> asyncTask = new AsyncTask<Object, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Object... arg0) {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(track.thumbUrl);
                            return bitmap;
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            VCacheBitmap.getInstance().releaseImgCache();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        // Recycled rows may already show another track, so the bitmap is set only
                        // if the holder still holds the same track.
                        if (track.equals(vh.track)) {
                            vh.trackImg.setImageBitmap(result);
                        }
                    }
                };
								SystemUtils.asyncTaskExec(asyncTask);
            } else {
                vh.trackImg.setVisibility(View.GONE);
                vh.trackMapview.setVisibility(View.VISIBLE);
                //绘制轨迹
								AsyncTask<Object, Void, List> cal = new AsyncTask<Object, Void, List>() {
									MotionTrack track;
									View mapView;
									AbsMapAdapter mapCtrl;
									{
										track = vh.track;
										mapView = vh.trackMapview;
										mapCtrl = vh.trackMapCtrl;
									 }
									@Override
									protected List doInBackground(Object... arg0) {
										try {
											if (StringUtils.isEmpty(track.gpsDataPath)) {
												return null;
											}
											List<VLatLng> list = MapUtils.getLatlngs(new File(track.gpsDataPath));
											// Same rules as the thumbnail thread: at least two
											// points, capped at the first 9999.
											if (null == list || list.size() < 2) {
												return null;
											}
											List<?> pointLst;
											track.bounds = new VLatLngBounds();
											if (list.size() >= 10000) {
												list = list.subList(0, 9999);
											}
											for (VLatLng point : list) {
												track.bounds.putLagLng(point);
											}
											if (GlobalConfig.IS_GOOGLE_MAP) {
                                                pointLst = MapUtils.getGGLatlng(list);
                                            } else {
                                                pointLst = MapUtils.getBDLatlng(list);
                                            }
											return pointLst;
										} catch (Exception e) {
											VLog.e(TAG,e);
										}
										return null;
									}

									@Override
									protected void onPostExecute(List pointLst) {
										// Nothing is drawn if loading failed or the holder has
										// been rebound to another track.
										if (null == pointLst || !track.equals(vh.track)) {
											return;
										}
										try {
											// Both markers use one layout with different
											// backgrounds; the Google branch needs a bitmap made
											// from the view, while the Baidu branch takes the view
											// itself.
											View startMarker = View.inflate(getContext(), R.layout.track_marker_pup, null);
											startMarker.setBackgroundResource(R.drawable.track_marker_start);
											View endView = View.inflate(getContext(), R.layout.track_marker_pup, null);
											endView.setBackgroundResource(R.drawable.track_marker_end);
											Object polyOptions;
											Object startOptions;
											Object endOptions;
											if (GlobalConfig.IS_GOOGLE_MAP) {
													com.google.android.gms.maps.model.LatLng start = (com.google.android.gms.maps.model.LatLng) pointLst.get(0);
													com.google.android.gms.maps.model.LatLng end = (com.google.android.gms.maps.model.LatLng) pointLst.get(pointLst.size() - 1);
													polyOptions = new PolylineOptions().width(6.0f).color(OverlayFactory.getTrackColor())
															.addAll((List<com.google.android.gms.maps.model.LatLng>) pointLst).visible(true);
													BitmapDescriptor descriptor =	BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(startMarker));
													startOptions = new MarkerOptions().position(start).icon(descriptor).visible(true);
													descriptor =	BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(endView));
													endOptions = new MarkerOptions().position(end).icon(descriptor).visible(true);
											} else {
													LatLng start = (LatLng) pointLst.get(0);
													LatLng end = (LatLng) pointLst.get(pointLst.size() - 1);
													polyOptions = new com.baidu.mapapi.map.PolylineOptions().width(6).color(OverlayFactory.getTrackColor()).points(
																													(List<LatLng>)pointLst).visible(true);
													com.baidu.mapapi.map.BitmapDescriptor descriptor =	com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(startMarker);
													startOptions = new com.baidu.mapapi.map.MarkerOptions().position(start).icon(descriptor).visible(true);
													descriptor =	com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(endView);
													endOptions = new com.baidu.mapapi.map.MarkerOptions().position(end).icon(descriptor).visible(true);
											}

											// Old overlays stored on the track are removed, then
											// four are added in order: line, start marker, end
											// marker and bounds overlay.
											ArrayList<Object> overlays = track.overlays;
											if (overlays != null) {
												for (Object object : overlays) {
													mapCtrl.removeOverlay(object);
												}
											}
											track.overlays = new ArrayList<Object>();
											Object overlay = mapCtrl.addOverlay(polyOptions);
											track.overlays.add(overlay);
											overlay = mapCtrl.addOverlay(startOptions);
											track.overlays.add(overlay);
											overlay = mapCtrl.addOverlay(endOptions);
											track.overlays.add(overlay);
											overlay = mapCtrl.addOverlay(OverlayFactory.getFuzzyBoundsPolygonOverlay(1));
                                            track.overlays.add(overlay);

											com.bririrex.app.sdk.bz.map.modle.VLatLng center = track.bounds.getCenter();
											// Zoom fits the bounds into the row map; a map not yet
											// laid out has width 0, so it is computed again from
											// the short screen side and the track map height
											// dimension.
											float zoom = track.bounds.zoomLevel(mapView.getWidth(), mapView.getHeight(), track.bounds);
											if (mapView.getWidth() == 0  ) {
												DisplayMetrics displaymetrics = DisplayUtils.getDisplaySize(getContext());
												int width = Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels);
												int height = getResources().getDimensionPixelSize(R.dimen.track_mapview_height);
												zoom = track.bounds.zoomLevel(width, height, track.bounds);
											}
											mapCtrl.moveCameraToLocation(center, zoom , 1);
										} catch (Exception e) {
											VLog.e(TAG, e);
										}
									}
								};
                                SystemUtils.asyncTaskExec(cal);
            }
            return convertView;
        }
    }

    // 适用缩略图
    private IMapAdapter.VMapStatusChangeListener mapListener = new IMapAdapter.VMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(VMapStatus status) {
        }

        @Override
        public void onMapStatusChange(VMapStatus status) {
        }

        // Takes the snapshot only when a track is pending, the thread has armed
        // isDoCreateTrackPre, and the finished zoom equals curTrackZoom exactly, so moves to any
        // other zoom are ignored.
        @Override
        public void onMapStatusChangeFinish(VMapStatus status) {
            if (null != curTrack && status.getZoom() == curTrackZoom && isDoCreateTrackPre) {
                try {
                    mapCtrl.snapshot(new IMapAdapter.VSnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap bitmap) {
                            try {
                                // Skips saving when the track was cleared, the activity is hidden,
                                // or the track already has an existing thumbnail file.
                                if (curTrack == null || !isActivityShow()
                                        || (!StringUtils.isEmpty(curTrack.thumbUrl) && new File(curTrack.thumbUrl).exists())) {
                                    return;
                                }

                                if (bitmap != null) {
                                    String dirPath = StorageMgr.getThumbPathByGpsDataPath(curTrack.gpsDataPath);
                                    // The name is the thumbnail directory for the GPS file, then
                                    // "MotionTrack_", the formatted create time and "_thumb.JPG".
                                    String thumbPath = dirPath + "MotionTrack_" + MapUtils.formatCameraTimeStr(curTrack.createTime, false) + "_thumb.JPG";
                                    // thumbUrl changes in memory and in the database only when the
                                    // save reports success and the file exists; the row shows it
                                    // the next time it is bound.
                                    if (FileUtils.saveBitmapToFile(bitmap, 0, thumbPath) && new File(thumbPath).exists()) {
                                        curTrack.thumbUrl = thumbPath;
                                        storyService.trackDao.updateThumeb(curTrack.id, curTrack.thumbUrl);
                                    }
                                }
                            } catch (Exception e) {
                                VLog.e(TAG, e);
                            } finally {
                                // Cleared whether saving worked or not, so each thread run yields
                                // at most one snapshot.
                                curTrack = null;
                                isDoCreateTrackPre = false;
                            }
                        }

                        @Override
                        public void onSnapshotPre() {

                        }
                    });
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    // If the snapshot call itself fails, the same state is cleared so later status
                    // changes do nothing.
                    curTrack = null;
                    isDoCreateTrackPre = false;
                }
            }
        }
    };

    /**
     * One per inflated row, shared as the tag of the row and its three action areas; position and
     * track are rewritten on every bind.
     */
    static class ViewHolder{
        public TextView avgSpeedTv, avgSpeedUntiTv, totalTimeTv, totalMileTv, totalMileUnitTv;
        public EmojiconTextView trackTitle;
        public TextView trackDate, trackLocTv;
        public ImageView trackImg, enshrineImg;
        public View trackLocArea;
        public View trackMapview;
        public AbsMapAdapter trackMapCtrl;
        public MotionTrack track;
        public int position;
    }

    /**
     * Each case reads the holder from the clicked view's tag and takes the fragment from frags at
     * the holder's current position.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.root:
                    ViewHolder resfragHolder = (ViewHolder) v.getTag();
                    Resfrag resfrag = frags.get(resfragHolder.position);
                    // Opens the detail screen for a result, handled in onActivityResult, with the
                    // fragment, local detail mode and thumbnail cache size.
                    Intent intent = new Intent(getBaseContext(), OnroadDetailActivityVideo.class);
                    intent.putExtra("extra_resfrag", (Parcelable) resfrag);
                    intent.putExtra("extra_show_mode", OnroadDetailActivity2New.SHOW_MODE_LOCAL_DETAIL);
                    intent.putExtra("extra_image_cache_width", cacheWidth);
                    intent.putExtra("extra_image_cache_height", cacheHeight);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
                    break;
                case R.id.enshrine_area:
                    ViewHolder holder = (ViewHolder) v.getTag();
                    Resfrag frag = frags.get(holder.position);
                    // The toggle goes through the service first; isEnshrine() is then read again,
                    // so enshrineByMe and the icon reflect the state after the call.
                    storyService.doEnshrine(frag, !frag.isEnshrine());
                    if (frag.isEnshrine()) {
                        frag.enshrineByMe = true;
                        holder.enshrineImg.setImageResource(R.drawable.res_enshrine_on_btn);
                    } else {
                        frag.enshrineByMe = false;
                        holder.enshrineImg.setImageResource(R.drawable.res_enshrine_off_btn);
                    }
                    break;
                case R.id.delete_area:
                    // Deletion waits for confirmation. It then removes the fragment through the
                    // service and from frags, and closes the screen once the list is empty.
                    InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(TracesActivity.this, getString(R.string.album_con_confirm_delete_file));
                    final ViewHolder realHolder = (ViewHolder)v.getTag();
                    dlg.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                            adapter.notifyDataSetInvalidated();
                            storyService.doDelete(frags.get(realHolder.position));
                            frags.remove(realHolder.position);
                            if (frags.isEmpty()) {
                                finish();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    dlg.isBackCancel = true;
                    dlg.show();
                    break;
                case R.id.share_area:
                    final ViewHolder holder1 = (ViewHolder) v.getTag();
                    // The editor opens only from checkShareEnable's callback, and it opens
                    // whatever the logon value is.
                    ShareUtils.checkShareEnable(TracesActivity.this,new ServerUiUtils.OnLogonCallback() {

                        @Override
                        public void onLogon(boolean logon) {
                            Resfrag frag = frags.get(holder1.position);
                            Intent it = new Intent(TracesActivity.this, ShareEditActivity.class);
                            it.putExtra("extra_resfrag", (Parcelable) frag);
                            startActivity(it);
                            VLog.v(TAG, "start to edit resfragment." + frag.title);
                        }
                    });
                    break;
            }
        }
    };
}
