/*
 * Status overlay for the player that looks up its children by id on each call. It starts and shows
 * or hides the recording indicator, and shows or clears a warning text given as a string or a
 * resource id.
 */
package com.bririrex.app.ui.player;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;

public class PlayerStatusRelativeLayout extends RelativeLayout{

    public PlayerStatusRelativeLayout(Context context) {
        super(context);
    }
    
    public PlayerStatusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public PlayerStatusRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * The recording image's background must be an AnimationDrawable, or the cast throws; this call
     * starts that animation.
     */
    public void init(Device mdev) {
        RelativeLayout statusView = (RelativeLayout) this.findViewById(R.id.status_view);
        ImageView recStatusImage = (ImageView) this.findViewById(R.id.record_stauts_img);
        AnimationDrawable aniDraw = (AnimationDrawable) recStatusImage.getBackground();
        aniDraw.start();
    }
    
    public void showRecStaus(boolean isShow) {
        ImageView recStatusImage = (ImageView) this.findViewById(R.id.record_stauts_img);
        // GONE, not INVISIBLE, so the hidden indicator takes no layout space.
        recStatusImage.setVisibility(isShow?View.VISIBLE:View.GONE);
    }
    
    public void showFatalInfo(boolean isShow, String warn) {
        TextView warnInfo = (TextView) this.findViewById(R.id.warn_stauts_info);
        if (isShow) {
            warnInfo.setVisibility(View.VISIBLE);
            warnInfo.setText(warn);
        } else {
            // The text is cleared on hide so no old warning stays in the view.
            warnInfo.setText("");
            warnInfo.setVisibility(View.GONE);
        }
    }
    
    public void showFatalInfo(boolean isShow, int warnId) {
        TextView warnInfo = (TextView) this.findViewById(R.id.warn_stauts_info);
        if (isShow) {
            // The resource id is resolved only when showing; when hiding it is ignored.
            String warn = this.getContext().getString(warnId);
            warnInfo.setVisibility(View.VISIBLE);
            warnInfo.setText(warn);
        } else {
            warnInfo.setText("");
            warnInfo.setVisibility(View.GONE);
        }
    }
}
