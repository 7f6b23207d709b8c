// Stand-in for the app's Volley build: NetworkImageView (the code only declares fields of this type).
package com.android.volley.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * This lacks setImageUrl, so it is a plain ImageView here, unlike Volley's class.
 */
public class NetworkImageView extends ImageView {

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
