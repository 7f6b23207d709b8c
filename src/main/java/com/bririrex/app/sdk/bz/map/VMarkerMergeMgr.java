/*
 * Groups map points into merged markers and keeps the map's marker overlays in step with the
 * current viewport. A merge pass (VMergeTask) turns the marker's pixel size into degrees using the
 * visible bounds, and a background VRunnable greedily groups overlapping points. An AdapterTask
 * then releases stale markers and calls adapterView for each group: groups inside the show window
 * get a view from the MarkerAdapter, the rest are released. viewMap, markerMap, infoMap,
 * currAnchors and idleView are shared bookkeeping, and views go back to idleView for reuse.
 * setMarkerAdapter must be called first, because startAdapterTask does nothing without an adapter.
 */
package com.bririrex.app.sdk.bz.map;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VMapMarker;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;
import com.bririrex.app.sdk.bz.map.modle.VMarkerInfo;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 标记物合并管理
 */
public class VMarkerMergeMgr {

    private static final String     TAG           = "VMarkerMergeMgr";
    private static final String     ANCHOR_KEY    = "anchor_key";
    /**
     * Enlarges the merge box at low integer zoom levels; e.g. at zoom 4 a stored markerW of 66
     * becomes 79.2.
     */
    private static final HashMap<Integer, Float> scale = new HashMap<>();
    static {
        scale.put(3, 1.4f);
        scale.put(4, 1.2f);
        scale.put(5, 1.1f);
    }


    /**
     * Shrinks the marker size used for overlap tests, so markers may partly overlap before
     * merging; e.g. a 100x120 marker gives markerW 66 and markerH 79 after int truncation of 79.2.
     */
    private float                   MERGE_RATE    = 0.66f;
    /**
     * Fraction of the icon placed at the point; the default is horizontal centre, bottom edge.
     */
    private float[]                 anchorXY      = new float[] { 0.5f, 1f };
    private AbsMapAdapter                 mapCtrl;
    private int                     markerW;
    private int                     markerH;
    private MarkerAdapter           adapter;
    /**
     * Guarded by synchronizing on itself; startMergeTask clears it before adding, so it holds at
     * most the newest task.
     */
    private LinkedList<VMergeTask>  taskList      = new LinkedList<>();
    /**
     * The newest merge task; its visible spans set the pan distance that triggers re-placement in
     * onMapStatusChangeFinish.
     */
    private VMergeTask              curTask;
    /**
     * The running view-application pass; the merge thread polls its done flag before posting the
     * next one.
     */
    private AdapterTask adapterTask;

    /**
     * Guarded by the taskList lock; true while a merge worker thread is alive, so only one is
     * started.
     */
    private boolean                 isMerging     = false;
    private List<VLatLng>                 points        = new ArrayList<>();
    /**
     * Views detached from released markers, handed back to the adapter as convertView.
     */
    private LinkedList<View>        idleView      = new LinkedList<>();
    private HashMap<VLatLng, View>        viewMap       = new HashMap<>();           // 经纬+view
    private HashMap<VLatLng, VMapMarker>  markerMap     = new HashMap<>();           // 经纬+marker
    private HashMap<String, VMarkerInfo>  infoMap       = new HashMap<>();           // flag+info

    /**
     * Anchors already given a view in the current pass; replaced with an empty set on every full
     * merge, so adapterView re-renders every anchor even if its marker exists.
     */
    private HashSet<VLatLng>              currAnchors   = new HashSet<>();           // 当前的锚
    /**
     * Status at the last full merge; zoom change is measured against it, while mStatus is the last
     * status seen and filters repeated callbacks.
     */
    private VMapStatus                    lastMapStatus;
    private VMapStatus                    mStatus;


    public VMarkerMergeMgr(AbsMapAdapter mapCtrl, int markerW, int markerH) {
        this.mapCtrl = mapCtrl;

        this.markerW = (int) (markerW * MERGE_RATE);
        this.markerH = (int) (markerH * MERGE_RATE);

        if (mapCtrl.getMapStatus() != null) {
            this.lastMapStatus = mapCtrl.getMapStatus().build();
            this.mStatus       = mapCtrl.getMapStatus().build();
        }
    }

    /**
     * 只能开始大合并
     */
    public void notifyPointsData(List<VLatLng> list) {
        // Copies the list so later changes by the caller don't reach the worker thread; a null
        // list merges to no groups, so the adapter pass releases every marker.
        ArrayList<VLatLng> newPoints = new ArrayList<VLatLng>();
        if (null != list) {
            newPoints.addAll(list);
        }
        this.points = newPoints;
        // Null when the map isn't ready or the screen corners can't be projected; startMergeTask
        // then does nothing.
        this.curTask = obtainMergeTask();

        this.currAnchors = new HashSet<>();
        if (mapCtrl.getMapStatus() != null) {
            lastMapStatus = mapCtrl.getMapStatus().build();
        }

        startMergeTask(curTask);
    }

    public void onMapStatusChangeFinish(VMapStatus mapStatus) {

        // Captured before mStatus is overwritten; on the first call it is mapStatus itself, so
        // both pan deltas are zero.
        VMapStatus prevStatus = mStatus != null ? mStatus : mapStatus;
        if (MapUtils.isMapStatusEquals(mStatus, mapStatus)) {
            return;
        } else {
            this.mStatus = mapStatus.build();
        }

        // E.g. last merge at zoom 12.0: 12.4 gives 0.4 and a full re-merge, while 12.2 only runs
        // the pan check against the existing groups.
        float interval = Math.abs(lastMapStatus.getZoom() - mapStatus.getZoom());

        if (interval > 0.3f) {
            this.curTask = obtainMergeTask();
            this.currAnchors = new HashSet<>();
            this.lastMapStatus = mapStatus.build();
            startMergeTask(curTask);

        } else if (curTask != null) {
            // 水平移动很大距离，进行微调
            double latEq = Math.abs(prevStatus.getLatlng().latitude - mapStatus.getLatlng().latitude);
            // prevStatus holds the status from before this change, so a large pan re-places views.
            if (latEq > curTask.latSpan / 2) {
                startAdapterTask(curTask);
                return;
            }

            // E.g. lonSpan 0.2 and a pan of 0.15 degrees exceeds 0.1, so views are re-placed
            // without re-merging, because isNeedShow is relative to the new centre.
            double lonEq = Math.abs(prevStatus.getLatlng().longitude - mapStatus.getLatlng().longitude);
            if (lonEq > curTask.lonSpan / 2) {
                startAdapterTask(curTask);
                return;
            }
        }

    }

    /**
     * Maps the marker back to its group through the flag stored under ANCHOR_KEY; returns false
     * when no adapter is set or the marker has no known group.
     */
    public boolean onMarkerClick(VMapMarker dMarker) {
        String key = dMarker.getExtraInfoString(ANCHOR_KEY);
        VMarkerInfo info = infoMap.get(key);
        if (null != adapter && null != info) {
            adapter.onClickView(viewMap.get(info.anchor), info, info.anchor);
            return true;
        }

        return false;
    }


    public void setAnchorXY(float anchorX, float anchorY) {
        // Clamps each value to 0..1; e.g. 1.3 becomes 1 and -0.2 becomes 0.
        anchorXY[0] = anchorX > 1f ? 1f : (anchorX < 0 ? 0 : anchorX);
        anchorXY[1] = anchorY > 1f ? 1f : (anchorY < 0 ? 0 : anchorY);
    }

    public void setMarkerAdapter(MarkerAdapter adapter) {
        if (adapter != null) {
            this.adapter = adapter;
            // Back-reference so MarkerAdapter.updateMarkerView can reach updateIcon2Map.
            this.adapter.mergeMgr = this;
        }
    }

    /**
     * Runs on the global handler; show true renders or refreshes the group's marker once per pass,
     * show false releases it.
     */
    final void adapterView(boolean show, VMarkerInfo info) {
        VMapMarker dMarker = markerMap.get(info.anchor);
        View view = viewMap.get(info.anchor);

        if (show) {
            if (currAnchors.contains(info.anchor)) {
                return;
            } else {
                currAnchors.add(info.anchor);
            }
            // Prefers the view already bound to this anchor, then a recycled idle view, else
            // passes null and lets the adapter build one.
            view = (null == view && !this.idleView.isEmpty()) ? this.idleView.removeFirst() : view;
            view = this.adapter.getView(view, info, info.anchor);

            // Keyed by the anchor's flag so onMarkerClick can find the info from the marker's
            // extra data.
            this.infoMap.put(obtainKey(info.anchor), info);
            this.viewMap.put(info.anchor, view);

            if (null != dMarker) {
                dMarker.putExtraInfoString(ANCHOR_KEY, obtainKey(info.anchor));
                dMarker.setIcon(view);

            } else {
                Object option;
                // The Google SDK needs a bitmap rendered from the view, while the Baidu factory
                // takes the view directly.
                if(GlobalConfig.IS_GOOGLE_MAP) {
                    BitmapDescriptor dui = BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(view));
                    option = new MarkerOptions()
                            .position(info.anchor.getGoogle())
                            .anchor(anchorXY[0], anchorXY[1]).icon(dui);
                } else {
                    com.baidu.mapapi.map.BitmapDescriptor dui = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(view);
                    option = new com.baidu.mapapi.map.MarkerOptions()
                            .position(info.anchor.getBaidu())
                            .anchor(anchorXY[0], anchorXY[1]).icon(dui);
                }

                // addOverlay returns the SDK-specific marker object, which VMapMarker wraps.
                Object obj = mapCtrl.addOverlay(option);
                dMarker = new VMapMarker(obj);
                dMarker.setMarkerExtraInfo(ANCHOR_KEY, obtainKey(info.anchor));
                this.markerMap.put(info.anchor, dMarker);
            }
        } else {
            releasePoint(info.anchor);
        }
    }

    private boolean isPointMgrOk() {
        return (null != mapCtrl) && (mapCtrl.getUiSettings() != null);
    }

    /**
     * Greedy single pass: each point joins the first group, in the map's iteration order, whose
     * anchor point overlaps it, else it anchors a new group. E.g. with markerLatSize 0.01 and
     * overlapping longitudes, A at lat 0, B at 0.008 and C at 0.016 give B joining A, while C
     * starts its own group because it is 0.016 from A. The result depends on point order, and
     * deactivation stops the loop early.
     */
    private HashMap<VLatLng, VMarkerInfo> merges(VMergeTask mt) {
        HashMap<VLatLng, VMarkerInfo> newMerge = new HashMap<>();

        for (VLatLng point : this.points) {
            if (!mt.active) {
                break;
            }

            boolean isAdded = false;
            // 判断是否和已经加入的合并
            Set<Entry<VLatLng, VMarkerInfo>> eSet = newMerge.entrySet();
            for (Entry<VLatLng, VMarkerInfo> entry : eSet) {
                if (mt.isOverlap(point, entry.getKey())) {
                    entry.getValue().add(point);
                    isAdded = true;
                    break;
                }
            }

            // 没有和任何合并，新建
            if (!isAdded) {
                VMarkerInfo info = new VMarkerInfo(point);
                newMerge.put(point, info);
            }
        }

        VLog.v(TAG, this.points.size() + " " + newMerge.size() + " " + mt.markerLatSize + " " + mt.markerLngSize);
        mt.merged = newMerge;
        return newMerge;
    }

    private String obtainKey(VLatLng anchor) {
        return anchor.flag;
    }

    // 更新大合并任务
    private VMergeTask obtainMergeTask() {
        if (!isPointMgrOk()) {
            return null;
        }

        float mw = markerW;
        float mh = markerH;
        if (mapCtrl.getMapStatus() == null)  {
            return null;
        }
        // Truncates the zoom, so 4.7 uses the scale for 4 (1.2).
        int zoom = (int) mapCtrl.getMapStatus().getZoom();
        if (scale.containsKey(zoom)) {
            mw = markerW * scale.get(zoom);
            mh = markerH * scale.get(zoom);
        }
        VMergeTask newMergeTask = new VMergeTask();

        int w = mapCtrl.getMapView().getWidth();
        int h = mapCtrl.getMapView().getHeight();

        // Top-right and bottom-left screen corners give the visible lat/lng bounds.
        VLatLng tr = mapCtrl.fromScreenLocation(new Point(w, 0));
        VLatLng bl = mapCtrl.fromScreenLocation(new Point(0, h));
        if (tr == null || bl == null) {
            return null;
        }

        newMergeTask.markerLatSize = (tr.latitude - bl.latitude) * mh / h;
        newMergeTask.markerLngSize = (tr.longitude - bl.longitude) * mw / w;
        newMergeTask.center = mapCtrl.getMapStatus().getLatlng();
        newMergeTask.latSpan = tr.latitude - bl.latitude;
        newMergeTask.lonSpan = tr.longitude - bl.longitude;
        return newMergeTask;
    }

    /**
     * Drops the anchor from all bookkeeping, removes its overlay and keeps its view for reuse; it
     * does nothing harmful for an anchor that isn't shown.
     */
    private void releasePoint(VLatLng anchor) {
        currAnchors.remove(anchor);
        infoMap.remove(obtainKey(anchor));
        if (markerMap.containsKey(anchor)) {
            VMapMarker marker = markerMap.remove(anchor);
            marker.remove();
        }

        if (viewMap.containsKey(anchor)) {
            idleView.add(viewMap.remove(anchor));
        }
    }

    /**
     * Marking the previous task done stops its worker loop and any runnables it has already
     * posted.
     */
    private void startAdapterTask(VMergeTask mt) {
        if (null == adapter || !isPointMgrOk() || !mt.active || mt.merged == null) {
            return;
        }

        if (adapterTask != null) {
            adapterTask.done = true;
        }
        adapterTask = new AdapterTask(mt);
        adapterTask.doTask();
    }

    /**
     * Deactivates queued tasks so only the newest runs; if a worker is already running, it picks
     * up the new task from the queue.
     */
    private void startMergeTask(final VMergeTask newTask) {
        if (newTask == null) {
            return;
        }

        synchronized (taskList) {
            Iterator<VMergeTask> it = taskList.iterator();
            while (it.hasNext()) {
                VMergeTask next = it.next();
                next.active = false;
            }
            taskList.clear();
            taskList.add(newTask);

            // 只准许开启一个merge task
            if (isMerging) {
                return;
            } else {
                isMerging = true;
            }
        }

        new VRunnable("VMarkerMergeMgr.startMergeTask") {
            // Set when vrun cleared isMerging at the empty-queue exit; onFinish2 then leaves the
            // flag alone, so a worker started in between keeps it.
            boolean released = false;

            @Override
            protected void onFinish2() {
                super.onFinish2();
                synchronized (taskList) {
                    if (!released) {
                        isMerging = false;
                    }
                }
            }

            @Override
            public void vrun() {
                while (true) {
                    // 合并计算数据
                    VMergeTask mt = null;
                    synchronized (taskList) {
                        if (taskList.isEmpty()) {
                            isMerging = false;
                            released = true;
                            return;
                        }
                        mt = taskList.removeFirst();
                    }

                    if (null == mt || !mt.active) {
                        continue;
                    }

                    // x.1 合并
                    merges(mt);

                    // Waits for the previous view pass to finish, polling every 200 ms, and gives
                    // up if this task is superseded meanwhile.
                    while (adapterTask != null && !adapterTask.done) {
                        TimeUtils.sleep(200);
                        if (!mt.active) {
                            break;
                        }
                    }

                    if (mt.active) {
                        final VMergeTask current = mt;
                        // View and overlay work is handed to the global handler, the thread the
                        // code's own comments call the main thread.
                        AppLib.getInstance().globalHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    startAdapterTask(current);
                                } catch (Exception e) {
                                    VLog.e(TAG, "startMergeTask " + e);
                                }
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * 更新到地图，会直接显示
     * @param point
     */
    private void updateIcon2Map(VLatLng point) {
        // Re-applies the anchor's current view as its icon after the adapter changed its content;
        // it does nothing for anchors without a view or marker.
        View view = viewMap.get(point);
        if (view == null) {
            return;
        }
        VMapMarker vMarker = markerMap.get(point);
        if (vMarker == null) {
            return;
        }
        vMarker.setIcon(view);
    }


    /**
     * One merge pass: marker size and visible spans in degrees, the viewport centre and the
     * resulting groups; active is cleared when a newer pass replaces it.
     */
    static class VMergeTask {
        boolean           active = true;
        double            markerLatSize;
        double            markerLngSize;
        double           latSpan, lonSpan;
        HashMap<VLatLng, VMarkerInfo> merged;
        VLatLng                 center;

        private VMergeTask() {}

        public boolean isNeedShow(VLatLng tag) {
            double lat, lon;
            if(GlobalConfig.IS_GOOGLE_MAP) {
                com.google.android.gms.maps.model.LatLng tagGo = tag.getGoogle();
                lat = tagGo.latitude;
                lon = tagGo.longitude;
            } else {
                com.baidu.mapapi.model.LatLng tagBd = tag.getBaidu();
                lat = tagBd.latitude;
                lon = tagBd.longitude;
            }

            // The show window is the centre plus or minus a full span, twice the visible size on
            // each axis; e.g. centre lat 30 and latSpan 0.5 show lats strictly between 29.5 and
            // 30.5.
            return lat > (center.latitude - latSpan) &&
                       lat < (center.latitude + latSpan) &&
                       lon > (center.longitude - lonSpan) &&
                       lon < (center.longitude + lonSpan);
        }

        /**
         * Overlap means both the lat gap is under markerLatSize and the lng gap is under
         * markerLngSize; e.g. size 0.04 and gap 0.03 leaves 0.01 > 0, while a gap equal to the
         * size does not overlap.
         */
        public boolean isOverlap(VLatLng loc1, VLatLng loc2) {
            double lat1 = loc1.latitude;
            double lon1 = loc1.longitude;

            double lat2 = loc2.latitude;
            double lon2 = loc2.longitude;

            double t1 = Math.min(lat1, lat2);
            double t2 = Math.max(lat1, lat2);
            double result = markerLatSize - (t2 - t1);
            if (result > 0) {

                t1 = Math.min(lon1, lon2);
                t2 = Math.max(lon1, lon2);
                result = markerLngSize - (t2 - t1);
                if (result > 0) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * getView gets a recycled or null convertView and returns the view used as the icon;
     * onClickView is reached from onMarkerClick.
     */
    public static abstract class MarkerAdapter {

        private VMarkerMergeMgr mergeMgr;

        public abstract View getView(View convertView, final VMarkerInfo mi, VLatLng anchor);

        public abstract void onClickView(View convertView, final VMarkerInfo mi, VLatLng anchor);

        public void updateMarkerView(VLatLng point) {
            if (mergeMgr != null) {
                mergeMgr.updateIcon2Map(point);
            }
        }
    }

    /**
     * 做為实际的处理view的单位
     */
    class AdapterTask {

        VMergeTask mergeTask;
        /**
         * Set when a newer task replaces this one, when setup fails, or after the final flush; the
         * merge thread waits for it.
         */
        boolean    done;


        AdapterTask(VMergeTask task) {
            done = false;
            this.mergeTask = task;
        }

        /**
         * Refreshes centre and spans so isNeedShow uses the current viewport, releases markers
         * whose anchor is no longer a group, then walks the groups on a worker thread. Any
         * exception marks it done, so the merge thread never waits on it.
         */
        public void doTask() {
            try {
                if (done) {
                    return;
                }

                VLatLng tr = mapCtrl.fromScreenLocation(new Point(mapCtrl.getMapView().getWidth(), 0));
                VLatLng bl = mapCtrl.fromScreenLocation(new Point(0, mapCtrl.getMapView().getHeight()));
                mergeTask.center = mapCtrl.getMapStatus().getLatlng();
                if (tr == null || bl == null || mergeTask.center == null) {
                    done = true;
                    return;
                }
                mergeTask.latSpan = tr.latitude - bl.latitude;
                mergeTask.lonSpan = tr.longitude - bl.longitude;

                // 2.清理所有不合法的marker
                HashSet<VLatLng> markLog = new HashSet<VLatLng>();
                // Iterates a copy because releasePoint removes entries from markerMap.
                markLog.addAll(markerMap.keySet());
                for (VLatLng anchor : markLog) {
                    if (!mergeTask.merged.containsKey(anchor)) {
                        releasePoint(anchor);
                    }
                }

                createRunnable().start();
            } catch (Exception e) {
                done = true;
                VLog.e(TAG, "AdapterTask.doTask");
            }
        }

        VRunnable createRunnable() {
            return new VRunnable("AdapterTask.doAdapterTask") {
                // Batch shared between the worker and the handler; progressUpdate clears it, and
                // the worker waits for that.
                ArrayList<Entry<VLatLng, VMarkerInfo>> pending = new ArrayList<Entry<VLatLng, VMarkerInfo>>();

                @Override
                protected void onFinish2() {
                    super.onFinish2();
                    // 将剩余的点补回来【googlemap】
                    AppLib.getInstance().globalHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressUpdate(pending);
                            done = true;
                        }
                    });
                }

                @Override
                public void vrun() {
                    // Baidu posts one runnable per group, while Google batches groups to cut
                    // handler posts.
                    boolean isBaiduMap = !GlobalConfig.IS_GOOGLE_MAP;

                    Set<Entry<VLatLng, VMarkerInfo>> entrySet = mergeTask.merged.entrySet();
                    Iterator<Entry<VLatLng, VMarkerInfo>> iterator = entrySet.iterator();

                    while (iterator.hasNext() && !done && mergeTask.active) {
                        Entry<VLatLng, VMarkerInfo> entry = iterator.next();

                        // 可视范围内地点进行view处理
                        if (isBaiduMap) {
                            final VMarkerInfo info = entry.getValue();
                            AppLib.getInstance().globalHandler.post(new Runnable() {
                                public void run() {
                                    try {
                                        if (!done && mergeTask.active) {
                                            adapterView(mergeTask.isNeedShow(info.anchor), info);
                                        }
                                    } catch (Exception e) {
                                        VLog.e(TAG, "progressUpdate " + e);
                                    }
                                }
                            });

                        } else {
                            // 将点聚合到一定数量后，抛到主线程执行。
                            {
                                pending.add(entry);
                            }

                            // 点数量到达一定量，抛到主线程，减少任务量
                            if (pending.size() > 8) {

                                AppLib.getInstance().globalHandler.post(new Runnable() {
                                    public void run() {
                                        progressUpdate(pending);
                                    }
                                });

                                while (!pending.isEmpty()) {
                                    TimeUtils.sleep(20);
                                }

                                TimeUtils.sleep(80);
                            }
                        }
                    }
                }
            };
        }


        /**
         * Stops early if the pass is done or the task is inactive, but always clears the list,
         * which releases the waiting worker.
         */
        void progressUpdate(ArrayList<Entry<VLatLng, VMarkerInfo>> list) {
            try {
                // 主线程做view的处理
                for (Entry<VLatLng, VMarkerInfo> entry : list) {
                    if (done) {
                        break;
                    }
                    if(!mergeTask.active) {
                        break;
                    }
                    adapterView(mergeTask.isNeedShow(entry.getValue().anchor), entry.getValue());
                }
            } catch (Exception e) {
                VLog.e(TAG, "progressUpdate " + e);
            }
            list.clear();
        }
    }

}
