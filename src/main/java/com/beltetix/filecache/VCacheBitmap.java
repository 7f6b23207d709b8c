/*
 * Process-wide memory cache of bitmaps keyed by URL and sized in bytes, serving as Volley's
 * ImageLoader.ImageCache. getInstance creates the single instance lazily under the class lock.
 * getBitmap drops entries whose bitmap has been recycled. The two release methods evict either
 * everything or everything except a kept set of keys.
 */
package com.beltetix.filecache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图片内存缓存（按字节数计的 LRU，占可用内存的 1/8），VCacheSDK 的 ImageLoader 用它缓存网络图片
 */
public class VCacheBitmap implements ImageLoader.ImageCache {
    private static VCacheBitmap instance;
    private final LruCache<String, Bitmap> memCache;

    private VCacheBitmap() {
        // For example, a 256 MB maxMemory gives a 32 MB limit. Math.min keeps a very large
        // maxMemory from overflowing the int that LruCache takes.
        int maxSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        memCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed by getByteCount, so the limit counts bytes, not items.
                return value.getByteCount();
            }
        };
    }

    public static synchronized VCacheBitmap getInstance() {
        if (instance == null) {
            instance = new VCacheBitmap();
        }
        return instance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        if (url == null) {
            return null;
        }
        Bitmap bitmap = memCache.get(url);
        // A recycled bitmap cannot be drawn, so it is removed and reported as a miss, which lets
        // the loader fetch the image again.
        if (bitmap != null && bitmap.isRecycled()) {
            memCache.remove(url);
            return null;
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            memCache.put(url, bitmap);
        }
    }

    /** 清空内存缓存 */
    public void releaseImgCache() {
        memCache.evictAll();
    }

    /** 只保留 keys 中的图片，其余移出内存缓存 */
    public void setBitmapMemCahceKeepListKeys(List<String> keys) {
        // Removal works on a snapshot copy, so the cache is not modified while its keys are being
        // iterated. A null keys list removes every entry.
        Map<String, Bitmap> snapshot = memCache.snapshot();
        List<String> removes = new ArrayList<String>();
        for (String key : snapshot.keySet()) {
            if (keys == null || !keys.contains(key)) {
                removes.add(key);
            }
        }
        for (String key : removes) {
            memCache.remove(key);
        }
    }
}
