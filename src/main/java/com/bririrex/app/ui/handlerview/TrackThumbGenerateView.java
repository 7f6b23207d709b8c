/*
 * Creates map-snapshot thumbnails for recorded tracks and saves them as JPG files. Each onResume
 * calls doCreateThumb, which sets the isTrackThumbCreateing flag and runs queryTracks on an
 * AsyncTask; on the first run this loads every track, drops those with no GPS path, tries to move
 * missing GPS files back from the track cache directory, and drops tracks whose thumbnail file
 * already exists, while later runs use queryThumbNullTracks. A non-empty result starts a VRunnable
 * worker that, for each track, draws its polyline, moves the shared start and end markers and the
 * camera inside a VSnapshot callback, asks the map adapter for a snapshot, and polls for the
 * bitmap before saving it and storing the path through trackDao. The tracks list, the current line
 * overlay, the two markers and the flag are shared between the UI thread, the AsyncTask and the
 * worker thread. Map objects are built for Google Maps when the adapter is a GoogleMapAdapter and
 * for Baidu Maps otherwise.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.fennera.geometry.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.IMapAdapter;
import com.bririrex.app.sdk.bz.map.MapConsts;
import com.bririrex.app.sdk.bz.map.modle.OverlayFactory;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VLatLngBounds;
import com.bririrex.app.sdk.bz.map.modle.VMapMarker;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.map.view.GoogleMapAdapter;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.widget.VMapView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 轨迹缩略图生成
 */
public class TrackThumbGenerateView extends AbsHandlerView {
    private static final String TAG = "TrackThumbGenerateView";
    /**
     * Longest wait in milliseconds for a snapshot bitmap; with the one-second polling below, 10000
     * allows about ten checks before giving up on a track.
     */
    private static final long SNAPSHOT_TIME_SPAN = 10000l;
    AbsMapAdapter mapAdapter;
    LocalStoryService storyService;

    /**
     * Filled by the background query and read by the worker thread; each query replaces the whole
     * list.
     */
    public ArrayList<MotionTrack> tracks;

    /**
     * Set in doCreateThumb and cleared in the worker's onFinish2, or when queryTracks finds
     * nothing. It stops repeated onResume calls from starting overlapping generation runs. It is
     * not cleared when afterQueryTrackDo returns early.
     */
    boolean isTrackThumbCreateing = false;
    /**
     * Handle of the track line now on the map; the next snapshot removes it before adding its own,
     * so only one track's line is ever drawn for a snapshot.
     */
    Object trackLineOverlays;

    /**
     * Created once in initBasePoint and then moved to each track's first and last points before
     * its snapshot.
     */
    VMapMarker markerStart, markerEnd;
    MainActivity activity;
    /**
     * Only the first query does the full scan and file repair; every later query loads tracks
     * directly from queryThumbNullTracks.
     */
    private boolean isFirstCreateThumb = true;

    private Context context;


    public TrackThumbGenerateView(Context context) {
        super(context);
        this.context = context;
        // The context must be a MainActivity or this cast throws ClassCastException; init then
        // finds the map view in that activity's layout.
        activity = (MainActivity) context;
        storyService = LocalStoryService.instance();
        init();
    }

    private void afterQueryTrackDo() {
        // The camera move happens before the size checks, so it takes effect even when the method
        // returns early.
        mapAdapter.moveCameraToLocation(null, 3.5f, 1);
        DisplayMetrics dm = DisplayUtils.getDisplaySize(getContext());
        // The smaller screen side and the thumbnail map height are the sizes that zoomLevel uses
        // to fit each track; if either is zero the run ends here before any worker starts.
        final int min = Math.min(dm.widthPixels, dm.heightPixels);
        final int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.track_mapview_height);
        if (min == 0 || dimensionPixelSize == 0)
            return;
        VRunnable r = new VRunnable("TrackThumbGenerateView_work") {
            @Override
            public void vrun() {
                // Only tracks that have a GPS path and no existing thumbnail file are processed;
                // every other track is passed over without work.
                for (final MotionTrack mt : tracks) {
                    long time = System.currentTimeMillis();
                    if (!StringUtils.isEmpty(mt.gpsDataPath)) {
                        if (StringUtils.isEmpty(mt.thumbUrl) || !new File(mt.thumbUrl).exists()) {
                            // Once the activity is no longer shown, the whole loop stops; the
                            // tracks left over are handled by a later run started from onResume.
                            if (!activity.isActivityShow()) {
                                break;
                            }
                            // 生成线的各个坐标点
                            List<VLatLng> points = MapUtils.getLatlngs(new File(mt.gpsDataPath));
                            // A line needs at least two points, so a track with fewer is skipped
                            // and gets no thumbnail.
                            if (points == null || points.size() < 2) {
                                VLog.v(TAG, "doCreateThumb() not find valid latlng points: " + mt.gpsDataPath);
                                continue;
                            }
                            // For example, a track of 12000 points keeps only the first 9999, so
                            // the end marker goes on point 9998 rather than on the track's real
                            // last point.
                            if (points.size() >= 10000) {
                                // 最多取9999个点
                                points = points.subList(0, 9999);
                            }
                            // The bounds span every kept point and later give the camera centre
                            // and zoom level.
                            final VLatLngBounds bounds = new VLatLngBounds();
                            for (VLatLng ll : points) {
                                bounds.putLagLng(ll);
                            }
                            final VLatLng startPoint = points.get(0), endPoint = points.get(points.size() - 1);

                            // Both SDK branches use width 6 and OverlayFactory's track colour;
                            // only the option class and the point conversion differ.
                            final Object polylineOptions;
                            if (mapAdapter instanceof GoogleMapAdapter) {
                                com.google.android.gms.maps.model.PolylineOptions lineOptions = new com.google.android.gms.maps.model.PolylineOptions().width(6).color(OverlayFactory.getTrackColor()).addAll(MapUtils.getGGLatlng(points)).visible(true);
                                polylineOptions = lineOptions;
                            } else {
                                com.baidu.mapapi.map.PolylineOptions lineOptions = new com.baidu.mapapi.map.PolylineOptions().width(6).color(OverlayFactory.getTrackColor()).points(MapUtils.getBDLatlng(points)).visible(true);
                                polylineOptions = lineOptions;
                            }

                            VLog.v(TAG, "doCreateThumb() " + FileUtils.getFileName(mt.gpsDataPath)
                                    + " generate point and line ok, pointSize:" + points.size() + " time:" + (System.currentTimeMillis() - time));

                            // 添加轨迹快照图
                            VSnapshot vSnapshot = new VSnapshot(mt) {
                                @Override
                                public void onSnapshotPre() {
                                    if (trackLineOverlays != null) {
                                        mapAdapter.removeOverlay(trackLineOverlays);
                                    }
                                    trackLineOverlays = mapAdapter.addOverlay(polylineOptions);
                                    markerStart.setPosition(startPoint);
                                    markerEnd.setPosition(endPoint);

                                    VLatLng mLatLng = bounds.getCenter();
                                    float level = bounds.zoomLevel(min, dimensionPixelSize, bounds);
                                    mapAdapter.moveCameraToLocation(mLatLng, level, 1);
                                }
                            };
                            mapAdapter.snapshot(vSnapshot);
                            // The callback stores the bitmap, and this loop polls once a second;
                            // it stops when a bitmap arrives, when the activity is hidden, or when
                            // more than SNAPSHOT_TIME_SPAN has passed since the request, checked
                            // after each read so a bitmap from that same read is kept.
                            Bitmap bitmap = vSnapshot.getBitmap();
                            long snaptime = System.currentTimeMillis();
                            while (bitmap == null) {
                                TimeUtils.sleep(1000);
                                bitmap = vSnapshot.getBitmap();
                                // 截屏返回不及时则放弃等待
                                if (!activity.isActivityShow() || System.currentTimeMillis() - snaptime > SNAPSHOT_TIME_SPAN) {
                                    break;
                                }
                            }

                            VLog.i(TAG, "doCreateThumb() " + FileUtils.getFileName(mt.gpsDataPath) + " snapshot time:" + (System.currentTimeMillis() - snaptime) + " result:" + (bitmap != null));
                            // Reads the bitmap again rather than using the loop variable, so a
                            // bitmap that arrives after the last poll is still saved.
                            onSnapshotReady(mt, vSnapshot.getBitmap());

                        }
                    }
                }
            }

            // A null bitmap means the snapshot failed or timed out and nothing is saved; otherwise
            // the folder comes from the GPS path and the file name from createTime. thumbUrl is
            // updated in memory and through trackDao only when the save reports success and the
            // file exists, and exceptions are logged so that one failed track does not stop the
            // loop.
            public void onSnapshotReady(MotionTrack mt, Bitmap bitmap) {
                try {
                    if (bitmap == null) {
                        return;
                    }
                    String dirPath = StorageMgr.getThumbPathByGpsDataPath(mt.gpsDataPath);
                    String thumbName = "MotionTrack_" + MapUtils.formatCameraTimeStr(mt.createTime, false) + "_thumb" + ".JPG";
                    String thumbPath = dirPath + thumbName;
                    boolean isSaveOk = FileUtils.saveBitmapToFile(bitmap, 0, thumbPath);
                    if (isSaveOk && new File(thumbPath).exists()) {
                        mt.thumbUrl = thumbPath;
                        storyService.trackDao.updateThumeb(mt.id, mt.thumbUrl);
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }

            @Override
            protected void onFinish2() {
                // As the worker's finish hook, this clears the flag so that the next onResume can
                // start a new run.
                isTrackThumbCreateing = false;
            }
        };
        r.start();
    }

    /**
     * The flag is set before the asynchronous query starts, so a second resume during the query or
     * the worker does nothing.
     */
    private void doCreateThumb() {
        if (isTrackThumbCreateing) {
            return;
        }
        isTrackThumbCreateing = true;
        queryTracks();
    }

    private void init() {
        // The map view is looked up in the activity rather than in this view, so it must be in the
        // activity's layout.
        VMapView mapView = (VMapView) activity.findViewById(R.id.track_thumb_mapview);
        mapAdapter = mapView.getAdapter();
        mapAdapter.showZoomControls(false);
        Object chinaBoundsPolygonOverlay = OverlayFactory.getFuzzyBoundsPolygonOverlay(1);
        mapAdapter.addOverlay(chinaBoundsPolygonOverlay);
        initBasePoint();
    }

    /**
     * Both markers start as inflated views with start and end backgrounds, become icons for
     * whichever SDK the adapter uses, sit at MapConsts.VYOU_BD_LOCATION and are anchored at their
     * centre; each snapshot then moves them.
     */
    private void initBasePoint() {
        Object markerOptionStart, markerOptionEnd;
        View markerViewStart = View.inflate(getContext(), R.layout.track_marker_pup, null);
        markerViewStart.setBackgroundResource(R.drawable.track_point_type_start);

        View markerViewEnd = View.inflate(getContext(), R.layout.track_marker_pup, null);
        markerViewEnd.setBackgroundResource(R.drawable.track_point_type_end);

        if (mapAdapter instanceof GoogleMapAdapter) {
            BitmapDescriptor iconStart = BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(markerViewStart));
            markerOptionStart = new MarkerOptions().icon(iconStart).visible(true).position(MapConsts.VYOU_BD_LOCATION.getGoogle()).anchor(0.5f, 0.5f);

            BitmapDescriptor iconEnd = BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(markerViewEnd));
            markerOptionEnd = new MarkerOptions().icon(iconEnd).visible(true).position(MapConsts.VYOU_BD_LOCATION.getGoogle()).anchor(0.5f, 0.5f);
        } else {
            com.baidu.mapapi.map.BitmapDescriptor iconStart = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(markerViewStart);
            markerOptionStart = new com.baidu.mapapi.map.MarkerOptions().icon(iconStart).visible(true).position(MapConsts.VYOU_BD_LOCATION.getBaidu()).anchor(0.5f, 0.5f);

            com.baidu.mapapi.map.BitmapDescriptor iconEnd = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(markerViewEnd);
            markerOptionEnd = new com.baidu.mapapi.map.MarkerOptions().icon(iconEnd).visible(true).position(MapConsts.VYOU_BD_LOCATION.getBaidu()).anchor(0.5f, 0.5f);
        }
        // VMapMarker wraps the overlay returned by addOverlay, so later setPosition calls move
        // these same two markers.
        markerStart = new VMapMarker(mapAdapter.addOverlay(markerOptionStart));
        markerEnd = new VMapMarker(mapAdapter.addOverlay(markerOptionEnd));

        Object chinaBoundsPolygonOverlay = OverlayFactory.getFuzzyBoundsPolygonOverlay(1);
        mapAdapter.addOverlay(chinaBoundsPolygonOverlay);
    }

    private void queryTracks() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... objects) {
                if(!isFirstCreateThumb){
                    tracks = storyService.trackDao.queryThumbNullTracks();
                    return true;
                }
                isFirstCreateThumb = false;
                tracks = storyService.trackDao.queryTracks();
                Iterator<MotionTrack> is = tracks.iterator();
                while (is.hasNext()) { // 移除无路径的轨迹
                    MotionTrack t = is.next();
                    // A track with a null path has no GPS file to draw and is removed.
                    if (t.gpsDataPath == null) {
                        is.remove();
                        continue;
                    }

                    // 轨迹文件不存在时尝试从缓存目录移回
                    File pathGpsFile = new File(t.gpsDataPath);
                    if (!pathGpsFile.exists()) {
                        String fname = pathGpsFile.getName();
                        // Only names of the form GPS_, 14 digits, an underscore, 1 to 8 digits,
                        // optionally two more underscore-digit groups, then txt, are repaired; for
                        // example GPS_12345678901234_7.txt gives the cache folder name
                        // 12345678901234_7.
                        Pattern p = Pattern.compile("GPS_([0-9]{14})_([0-9]{1,8})(_([0-9]{1,8})_([0-9]{1,8}))?.txt");
                        Matcher m = p.matcher(fname);
                        String dir2DateName = null;
                        if (m.matches()) {
                            dir2DateName = (m.group(1) + "_" + m.group(2));
                        }
                        if (dir2DateName != null) {
                            String pathGpsFileParent = pathGpsFile.getParent();
                            // The part after the last dot of the parent path picks the cache
                            // subfolder; for example a parent of /a/track.front gives front. The
                            // file is moved from CACHE_PATH_TRACK + front/ + folder name back to
                            // its recorded path, and a parent with no dot gets no move.
                            String[] vs = pathGpsFileParent.split("\\.");
                            String type = null;
                            if (vs != null && vs.length > 1) {
                                type = vs[vs.length - 1];
                                File dest = new File(StorageMgr.CACHE_PATH_TRACK + type + "/" + dir2DateName + "/" + fname);
                                dest.renameTo(pathGpsFile);
                            }
                        }
                    }
                    // 已生成缩略图则从列表中移除此轨迹
                    if (t.thumbUrl != null && new File(t.thumbUrl).exists()) {
                        is.remove();
                    }
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean b) {
                if (b) {
                    // An empty list clears isTrackThumbCreateing and returns here.
                    if (tracks.isEmpty()) {
                        isTrackThumbCreateing = false;
                        return;
                    }
                    // Runs on the UI thread once the query is done; the worker does the per-track
                    // work from here.
                    afterQueryTrackDo();
                }
            }

        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onLowMemory() {
        // Each map lifecycle call is wrapped so that a failure inside the adapter is logged
        // instead of being thrown to the caller.
        try {
            mapAdapter.onLowMemory();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            mapAdapter.onDestroy();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            mapAdapter.onPause();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            mapAdapter.onResume();
            // Runs after the map resumes, on every resume; the flag in doCreateThumb stops runs
            // from overlapping.
            doCreateThumb();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    @Override
    public void refreshUI() {}


    /**
     * Carries one snapshot result: the adapter's callback sets the bitmap and the worker thread
     * reads it through getBitmap; its empty onSnapshotPre is replaced by the worker's subclass
     * with the map setup.
     */
    class VSnapshot implements IMapAdapter.VSnapshotReadyCallback {
        Bitmap bitmap;

        VSnapshot(MotionTrack mt) {}

        Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        public void onSnapshotReady(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void onSnapshotPre() {

        }
    }

}
