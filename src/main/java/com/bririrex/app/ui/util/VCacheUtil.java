/*
 * Holds the app-wide file, object and bitmap caches, which init creates once, plus two static
 * in-memory maps and the string keys used with both. clearLastUserVCache removes per-user entries
 * when the account changes. It does nothing until init has created cacheObject.
 */
package com.bririrex.app.ui.util;

import com.android.volley.toolbox.ImageLoader;
import com.beltetix.filecache.VCacheBitmap;
import com.beltetix.filecache.VCacheNetFile;
import com.beltetix.filecache.VCacheObject;
import com.beltetix.filecache.VCacheSDK;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.ui.UiConst;

import java.util.HashMap;

public class VCacheUtil {

    public static VCacheObject cacheObject;
    public static VCacheNetFile cacheNetFile;
    public static VCacheBitmap cacheBitmap;
    public static ImageLoader cacheImageLoader;
    private static HashMap<String, Object> memoryObjMap = new HashMap<>();
    private static HashMap<String, Double> memoryNumMap = new HashMap<>();
    /**
     * Set before the SDK calls in init, so every later call returns at once.
     */
    private static boolean isInit;

    /**
     * 清除上一个用户的缓存
     *
     * @param lastUser
     * @param newestUser
     */
    public static void clearLastUserVCache(User lastUser, User newestUser){
        if(cacheObject == null){
            return;
        }
        // Clears entries only when a previous user exists and the new user is null or not
        // simpleEquals to it. Only the first two keys are also removed from the memory maps; the
        // others are cleared only in cacheObject. The newest, category and watermark keys are left
        // alone.
        if (lastUser != null && (newestUser == null || !lastUser.simpleEquals(newestUser))) {
            cacheObject.clearCache(OBJ_MINE_ENSHRINE);
            memoryObjMap.remove(OBJ_MINE_ENSHRINE);
            memoryNumMap.remove(OBJ_MINE_ENSHRINE);
            cacheObject.clearCache(OBJ_MINE_SHARE_ACTIVITY);
            memoryObjMap.remove(OBJ_MINE_SHARE_ACTIVITY);
            memoryNumMap.remove(OBJ_MINE_SHARE_ACTIVITY);
            cacheObject.clearCache(OBJ_MINE_EVENT_ACTIVITY);
            cacheObject.clearCache(OBJ_EVENT_ACTIVITY);
            cacheObject.clearCache(OBJ_ONROAD_ATTENTIONS);
            cacheObject.clearCache(OBJ_TRACK_TRANK_ACTIVITY);
        }
    }

    public static double getMemoryNum(String key){
        // containsKey is checked first because get on a missing key returns null, and unboxing
        // null to double would throw. A missing key therefore reads as 0.
        if(memoryNumMap.containsKey(key)){
            return memoryNumMap.get(key);
        }
        return 0;
    }

    public static Object getMemoryObj(String key) {
        return memoryObjMap.get(key);
    }

    public static void init(){
        if(isInit){
            return;
        }
        isInit = true;
        // The SDK is initialised before its bitmap instance and image loader are taken.
        VCacheSDK.initSDK(VApplication.getContext());
        cacheBitmap = VCacheBitmap.getInstance();
        cacheNetFile = new VCacheNetFile(StorageMgr.CACHE_TEMP_TRACK, UiConst.CACHE_MAX_TRACK);
        cacheObject = new VCacheObject(StorageMgr.CACHE_TEMP_CACHE);
        cacheImageLoader = VCacheSDK.imageLoader;
    }

    public static void putMemoryNum(String key, double num){
        memoryNumMap.put(key, num);
    }

    public static void putMemoryObj(String key, Object object){
        memoryObjMap.put(key, object);
    }

    public static final String OBJ_MINE_ENSHRINE = "cache_obj_mine_enshrine";
    public static final String OBJ_MINE_SHARE_ACTIVITY = "cache_obj_mine_share_activity";
    public static final String OBJ_MINE_EVENT_ACTIVITY = "cache_obj_mine_event_activity";
    public static final String OBJ_EVENT_ACTIVITY = "cache_obj_event_activity";
    public static final String OBJ_ONROAD_NEWEST = "cache_obj_hot_fragmet";
    public static final String OBJ_ONROAD_CATEGORY = "cache_obj_onroad_category";
    public static final String OBJ_WATERMARK_LIST = "obj_watermark_list";
    public static final String OBJ_ONROAD_CATEGORY_TYPE_HEAD = "cache_obj_onroad_category_";
    public static final String OBJ_ONROAD_ATTENTIONS = "cache_obj_attentions_fragmet";
    public static final String OBJ_TRACK_TRANK_ACTIVITY = "cache_obj_track_rank_activity";

}
