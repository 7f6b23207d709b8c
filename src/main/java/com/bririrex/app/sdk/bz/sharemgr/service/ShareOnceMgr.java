/*
 * Keeps one shared set of files picked for a single share, along with their coordinates and
 * resolved addresses, and resolves missing addresses on a background thread. updateResObjs or
 * updateVideoResObjs rebuild locas and resObjs from file paths or a single video. doTrans then
 * walks locas and calls GpsUtils.transLocation for each entry that has coordinates but no address.
 * Each result is stored in the entry, the ResObj, locationMap and the image or video dao, and is
 * reported to the listener. transLock guards locas and isTransing, which the worker shares with
 * callers, and destroy() drops the singleton and sets isDestroy so a running worker leaves its
 * loop.
 */
package com.bririrex.app.sdk.bz.sharemgr.service;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.gpsmgr.service.GpsService;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.sharemgr.AbsLocationTransListener;
import com.bririrex.app.sdk.utils.GpsUtils;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 分享时候用的
 */
public class ShareOnceMgr {
    /**
     * The single instance, created lazily by getInstance and cleared by destroy.
     */
    private static ShareOnceMgr instance;
    /**
     * Set by destroy on the instance being dropped; the doTrans worker checks it on every pass and
     * again before calling onFinish, so a released manager stops resolving and reports nothing
     * more.
     */
    private boolean isDestroy = false;
    /**
     * Sentinel compared with a stored location string; a string equal to it is never copied into
     * locationMap by the update methods.
     */
    public static final String LATLNG_SPLIT = "////";
    public boolean isTrack = false; // 是否为精彩轨迹
    /**
     * Cap for resObjSelect in track mode: with 9 already selected, doSelectResObj refuses a tenth
     * and returns false.
     */
    public int maxImageNum = 9;
    /**
     * True while a doTrans worker runs, so a second doTrans returns at once; it is read and
     * written only under transLock.
     */
    private boolean isTransing = false;
    /**
     * Phone location fetched by the first doTrans worker that finds it null, then kept for later
     * runs; getLocations can put it first.
     */
    private VLocationInfo locationPhone;
    public ArrayList<ResObj> resObjs = new ArrayList<>(); // 全部的列表(精彩轨迹中值有select的会被选中)
    public HashSet<ResObj> resObjSelect = new HashSet<>(); // 选中的resObj
    /**
     * Guards locas and isTransing between the worker thread and callers of the update methods,
     * doSelectResObj and getLocations.
     */
    private final Object transLock = new Object();
    /**
     * Addresses keyed by file path; this map survives rebuilds of locas, so a path resolved
     * earlier gets its info back without another lookup.
     */
    private HashMap<String, VLocationInfo> locationMap = new HashMap<>(); // 路径对应的地址信息
    /**
     * One entry per shared file, rebuilt by the update methods and sorted by time in
     * updateResObjs; the worker fills in info on these entries.
     */
    private ArrayList<mLoca> locas = new ArrayList<>();

    /**
     * 地址信息
     */
    public static class mLoca implements Comparable<mLoca> {
        /**
         * Stays null when an image has neither a dao record nor a readable JPEG GPS block; the
         * worker never sends such entries to the lookup.
         */
        public VLatLng latlng;
        public String path;
        /**
         * Sort key for compareTo: the dao createTime, the JPEG GPS time, or the file's
         * lastModified when no GPS block is read.
         */
        public long time;
        /**
         * Null until resolved; the worker only picks entries whose info is null, so a filled entry
         * is never looked up again.
         */
        public VLocationInfo info;
        public ResObj resObj;
        public boolean isFixedLocation;//照片是否有有效定位
        public boolean isBelteTixImgFile;//照片是否拍摄的,平台内容
        public boolean isBelteTixVideoFile;//视频是否拍摄的,平台内容

        @Override
        public int compareTo(mLoca other) {
            // Equal times return 0, so Collections.sort keeps their original order; a null other
            // always sorts this one after it.
            if (other == null)
                return 1;
            return time < other.time ? -1 : (time == other.time ? 0 : 1);
        }
    }

    private ShareOnceMgr() {
    }

    public static ShareOnceMgr getInstance() {
        // Creation is synchronized on the class so two threads cannot each build an instance.
        synchronized (ShareOnceMgr.class) {
            if (instance == null) {
                instance = new ShareOnceMgr();
            }
        }
        return instance;
    }

    /**
     * With realse true, the current instance is marked destroyed and a fresh, empty one is
     * returned, so earlier selections and addresses are not carried over.
     */
    public static ShareOnceMgr getInstance(boolean realse) {
        if (realse)
            destroy();
        return getInstance();
    }

    public static void destroy() {
        if (instance == null)
            return;
        try {
            instance.isDestroy = true;
            // Only the static reference is cleared; a caller holding the old object can still use
            // it, but its worker sees isDestroy and stops.
            instance = null;
        } catch (Exception e) {
        }
    }

    /**
     * 集合添加资源对象
     * 
     * @param resObj 图片文件对象
     * @return
     */
    public boolean doSelectResObj(ResObj resObj) {
        // Outside track mode, deselecting drops the file from the share entirely: the mLoca whose
        // resObj equals the argument leaves locas, and its ResObj leaves resObjs; the result is
        // always true.
        if (!isTrack) {
            // 如果是分享一次，就直接移除就可以
            synchronized (transLock) {
                for (mLoca loca : locas) {
                    if (loca.resObj.equals(resObj)) {
                        // The removal inside the for-each is followed straight by break, so the
                        // iterator is never advanced over the changed list.
                        locas.remove(loca);
                        resObjs.remove(loca.resObj);
                        break;
                    }
                }
            }
        } else {
            // 如果是分享精彩轨迹，就直接选中或不选中
            if (resObjSelect.contains(resObj)) {
                resObjSelect.remove(resObj);
            } else {
                // Toggle: an item that is already selected is removed whatever the cap; a new one
                // is added only while fewer than maxImageNum are selected.
                if (resObjSelect.size() >= maxImageNum)
                    return false;
                resObjSelect.add(resObj);
            }
        }
        return true;
    }

    /**
     * 解析地址 // 如果地址已经解析了则无需继续解析
     */
    public void doTrans(final AbsLocationTransListener transListener) {
        // Check and set happen together under the lock so only one worker starts; onFinish2 resets
        // the flag.
        synchronized (transLock) {
            if (isTransing) {
                return;
            }
            isTransing = true;
        }
        VRunnable vRunnable = new VRunnable("share_once_mgr_trans") {
            GpsService gpsService = AppLib.getInstance().gpsMgr;
            // Failure counts keyed by mLoca identity, since mLoca does not override equals or
            // hashCode; they live only for this run, so a later doTrans tries every entry afresh.
            HashMap<mLoca, Integer> transAttempts = new HashMap<>();// 定位尝试次数
            int maxAttempts = 3;//最多尝试3次

            @Override
            public void vrun() {
                // The phone location is requested only when none is cached, and onTransPhone fires
                // only when one is obtained.
                if (locationPhone == null) {
                    locationPhone = gpsService.getLocation(3);
                    if (transListener != null && locationPhone != null)
                        transListener.onTransPhone(locationPhone);
                }
                // Each pass picks the first entry in locas order that has coordinates, no address
                // and attempts left, then does the slow lookup outside the lock so the update
                // methods are not blocked meanwhile.
                while (!isDestroy) {
                    mLoca loca = null;
                    synchronized (transLock) {
                        for (mLoca location : locas) {
                            if (location.latlng!= null && location.info == null
                                    && (!transAttempts.containsKey(location)||transAttempts.get(location)< maxAttempts)) {
                                loca = location;
                                break;
                            }
                        }
                    }
                    // No entry qualifies because all are resolved, lack coordinates or are out of
                    // attempts, so the worker ends.
                    if (loca == null) {
                        break;
                    }
                    VLocationInfo info = GpsUtils.transLocation(loca.latlng);
                    // onTrans fires for failures too, with info null.
                    if (transListener != null)
                        transListener.onTrans(loca.latlng, info, loca.resObj);
                    if (info == null) {
                        // The first failure stores 0 and each later one adds 1; the entry stays
                        // eligible while its count is below maxAttempts.
                        if(transAttempts.containsKey(loca)) {
                            transAttempts.put(loca, transAttempts.get(loca)+1);
                        } else {
                            transAttempts.put(loca, 0);
                        }
                        continue;
                    }
                    // On success the address goes into the entry, the ResObj and locationMap, and
                    // also into the stored record for files known to the local daos.
                    loca.info = info;
                    ResObj.formatLocation(loca.resObj, info.toLocation(),info.getLatLng());
                    locationMap.put(loca.path, info);
                    // Files read straight from disk have neither flag set and get no dao update.
                    if (loca.isBelteTixVideoFile) { //更新相关文件的地址信息
                        AppLib.getInstance().localResMgr.videoDao.updateLocationByPath(loca.path, info.toLocation());
                    } else if (loca.isBelteTixImgFile) {
                        AppLib.getInstance().localResMgr.imageDao.updateLocationByPath(loca.path,info.toLocation());
                    }
                }
            }

            @Override
            protected void onFinish2() {
                // Clears isTransing so a later doTrans can start; the listener's onFinish is
                // skipped once the manager is destroyed.
                synchronized (transLock) {
                    isTransing = false;
                }
                if (!isDestroy && transListener != null) {
                    transListener.onFinish();
                }
            }
        };
        vRunnable.start();
    }

    /**
     * 获取地址
     * 
     * @param infos
     * @param isAdd0
     * @return
     */
    public boolean getLocations(List<VLocationInfo> infos, boolean isAdd0) {
        // isAdd0 puts the phone location first, then resolved addresses follow in locas order,
        // skipping unresolved entries; the result only tells whether a phone location exists, even
        // when infos is null.
        synchronized (transLock) {
            if (infos != null) {
                if (isAdd0 && locationPhone != null)
                    infos.add(locationPhone);
                for (mLoca loca : locas) {
                    if (loca.info != null)
                        infos.add(loca.info);
                }
            }
        }
        return locationPhone != null;
    }

    /**
     * 获取资源对应的地址信息
     * 
     * @param resObj
     * @return
     */
    public mLoca getLoctionInfo(ResObj resObj) {
        // Matches by localPath rather than by ResObj identity, so a ResObj rebuilt by
        // updateResObjs still finds its entry; the first match wins.
        if (resObj == null)
            return null;
        for (mLoca loca : locas) {
            if (resObj.localPath.equals(loca.resObj.localPath))
                return loca;
        }
        return null;
    }

    public ResObj getResObjByPath(String path) {
        for (ResObj resObj : resObjs) {
            if (resObj.localPath.equals(path)) {
                return resObj;
            }
        }
        return null;
    }

    /**
     * 获取选区的位置
     * 
     * @return
     */
    public ArrayList<mLoca> getSelectLatLngs() {
        // Keeps only entries with valid coordinates, and in track mode only the selected ones; the
        // order follows locas, which updateResObjs sorts by time.
        ArrayList<mLoca> latlngs = new ArrayList<>();
        for (mLoca loca : locas) {
            if (loca.latlng != null && loca.latlng.isValid()) {
                if (isTrack) {
                    if (resObjSelect.contains(loca.resObj)) {
                        latlngs.add(loca);
                    }
                } else {
                    latlngs.add(loca);
                }
            }
        }
        return latlngs;
    }

    /**
     * 获取选区的文件对象
     * 
     * @return
     */
    public ArrayList<ResObj> getSelectResObjs() {
        // Track mode returns a new list of the selected items in resObjs order; otherwise the live
        // resObjs list itself is returned, so a caller's changes to it change this manager.
        if (isTrack) {
            ArrayList<ResObj> realValues = new ArrayList<>();
            for (ResObj resObj : resObjs) {
                if (resObjSelect.contains(resObj))
                    realValues.add(resObj);
            }
            return realValues;
        }
        return resObjs;
    }

    public boolean isSelect(ResObj resObj) {
        // Outside track mode every file counts as selected.
        if (isTrack)
            return resObjSelect.contains(resObj);
        return true;
    }

    public void putLocation(String path, VLocationInfo location) {
        // Null or empty paths and null locations are ignored.
        if (path == null || path.isEmpty() || location == null)
            return;
        locationMap.put(path, location);
    }

    /**
     * 更新照片的数据
     * 
     * @param paths 路径列表
     * @return
     */
    public ArrayList<ResObj> updateResObjs(String[] paths) {
        // Rebuilds locas and resObjs in one locked step; resObjs keeps the order of paths while
        // locas is sorted by time.
        synchronized (transLock) {
            locas.clear();
            ArrayList<ResObj> tmp = new ArrayList<>();
            for (String path : paths) {
                mLoca loca = new mLoca();
                loca.path = path;
                VLatLng latlng = null;
                ResObj resObj;
                VBaseFile baseFile;
                // Files known to the image dao take their time and coordinates from the stored
                // record, and are flagged so a resolved address is written back to that record.
                if (AppLib.getInstance().localResMgr.imageDao.isContainPath(path)) {
                    baseFile = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(path);
                    resObj = ResObj.copyFromBaseFile(baseFile);
                    loca.isBelteTixImgFile = true;
                    loca.time = baseFile.createTime;
                    latlng = new VLatLng(baseFile.latitude,baseFile.longitude, 0);
                    if (latlng.isValid()) {
                        loca.isFixedLocation = true;
                        if (!LATLNG_SPLIT.equals(baseFile.location) && locationMap.containsKey(path)) {
                            locationMap.put(path, new VLocationInfo(baseFile.location));
                        }
                    }
                } else {
                    // Other files: time starts as lastModified and is replaced by the JPEG GPS
                    // time when a GPS block is read, and the coordinates come from that block.
                    File file = new File(path);
                    JpegGpsInfo gpsInfo = MapUtils.readGpsByJpegFile(path);
                    loca.time = file.lastModified();
                    if (gpsInfo != null) {
                        latlng = new VLatLng(gpsInfo.latitude, gpsInfo.longitude, 0);
                        if (latlng.isValid()) {
                            loca.isFixedLocation = true;
                        }
                        loca.time = gpsInfo.time;
                    }
                    resObj = ResObj.copyFromImagePath(path, gpsInfo, loca.time);
                }
                loca.latlng = latlng;
                loca.resObj = resObj;
                // Picks up an address resolved earlier for this path, which makes doTrans skip the
                // entry.
                loca.info = locationMap.get(path);
                locas.add(loca);
                // If the same path was already in resObjs, the new ResObj takes the old
                // description and location fields, so user edits and resolved addresses survive
                // the rebuild.
                for (ResObj old : resObjs) {
                  if (resObj.localPath.equals(old.localPath)) {
                    // 同一个照片，保留原有的描述和位置信息
                    resObj.des = old.des;
                    resObj.location = old.location;
                    resObj.latitude = old.latitude;
                    resObj.longitude = old.longitude;
                    resObj.gpsType = old.gpsType;
                    break;
                  }
                }
                tmp.add(resObj);
            }
            resObjs.clear();
            resObjs.addAll(tmp);
            // Sorted once every entry is added, so doTrans resolves the oldest files first.
            Collections.sort(locas);
        }
        return resObjs;
    }

    /**
     * Replaces locas with a single entry for the given video; resObjs and resObjSelect are left as
     * they were.
     */
    public void updateVideoResObjs(ResObj resObjs) {
      synchronized (transLock) {
        locas.clear();
        mLoca loca = new mLoca();
        // 只有一个视频文件
        loca.path = resObjs.localPath;

        loca.isBelteTixVideoFile = true;
        loca.time = resObjs.createTime;
        if (resObjs.getLatLng() != null && resObjs.getLatLng().isValid()) {
          loca.isFixedLocation = true;
          if (!LATLNG_SPLIT.equals(resObjs.location) && locationMap.containsKey(resObjs.localPath)) {
            locationMap.put(resObjs.localPath, new VLocationInfo(resObjs.location));
          }
        }

        // latlng can be null here, and then the worker never resolves this entry.
        loca.latlng = resObjs.getLatLng();
        loca.resObj = resObjs;
        loca.info = locationMap.get(resObjs.localPath);
        locas.add(loca);
      }
    }
}
