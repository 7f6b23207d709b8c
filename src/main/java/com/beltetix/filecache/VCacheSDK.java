/*
 * Holds the application context and a shared Volley ImageLoader, both created once by initSDK.
 * getContext, instance and imageLoader return null until initSDK has run.
 */
package com.beltetix.filecache;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VCacheSDK {

    private static Context appContext;

    private static boolean initialized;
    private static VCacheSDK sharedInstance;

    public static ImageLoader imageLoader;


    private VCacheSDK() {

    }


    public static Context getContext() {
        return appContext;
    }

    public static void initSDK(Context appCon) {

        // After the first successful call, later calls are ignored, even when they pass a
        // different context.
        if (initialized) {
            return;
        }

        synchronized (VCacheSDK.class) {
            if (!initialized) {

                sharedInstance = new VCacheSDK();
                VCacheSDK.appContext = appCon;

                RequestQueue queue = Volley.newRequestQueue(appCon);
                // The ImageLoader fetches through its own request queue and uses
                // VCacheBitmap.getInstance() as its image cache.
                imageLoader = new ImageLoader(queue, VCacheBitmap.getInstance());
                initialized = true;
            }
        }

    }

    public static VCacheSDK instance() {
        return sharedInstance;
    }

}
