// Stand-in for the app's Volley build (Volley 1.2.1 lacks two ImageLoader calls the code makes): VolleyError.
package com.android.volley;

public class VolleyError extends Exception {

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
