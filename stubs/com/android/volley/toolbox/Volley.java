// Stand-in for the app's Volley build: Volley.newRequestQueue.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {

    /**
     * The context is ignored here, and no disk cache is set up.
     */
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
