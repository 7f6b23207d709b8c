/*
 * Turns a confirmed single tap on this layout into a show or hide of the player controls handed in
 * through the setters. Until a setter is called, its field is null and the tap skips that part. On
 * each tap the landscape frame's switch is called first. Next, an open menu popup is closed. Only
 * when no popup was open are the controls toggled, using the first non-null controller in a fixed
 * order.
 */
package com.bririrex.app.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bririrex.app.ui.widget.viewflow.PlayBackController;

/**
 * The layer that holds a player's controls over the picture. A tap on it that no control takes
 * shows or hides the controls, and reaches the camera switch of the landscape frame under it.
 */
public class MediaCtrlLineLayouter extends RelativeLayout {
    private VMediaController mediaCtrl;
    private GeometryMediaController geometryMediaCtrl;
    private PlayBackController simpleMediaCtrl;
    private FrameSurfaceView frameSurfaceView;
    private FrameHorizontalShowView frameHorizontalShowView;
    private final GestureDetector gestureDetector;

    public MediaCtrlLineLayouter(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector see the rest of the gesture; returning
                // false would lose the up event, and no tap would ever be confirmed.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed tap arrives only after the double-tap timeout, so a double tap never
                // toggles the controls.
                onSingleTap(e);
                return true;
            }
        });
    }

    public void setMediaCtrl(VMediaController mediaCtrl) {
        this.mediaCtrl = mediaCtrl;
    }

    public void setGeometryMediaCtrl(GeometryMediaController geometryMediaCtrl) {
        this.geometryMediaCtrl = geometryMediaCtrl;
    }

    public void setSimpleMediaCtrl(PlayBackController simpleMediaCtrl) {
        this.simpleMediaCtrl = simpleMediaCtrl;
    }

    public void setmFrameSurfaceView(FrameSurfaceView surfaceView, FrameVerticalShowView verticalShowView,
                                     FrameHorizontalShowView horizontalShowView) {
        this.frameSurfaceView = surfaceView;
        this.frameHorizontalShowView = horizontalShowView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The RelativeLayout handling runs only for events the detector did not consume.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onSingleTap(MotionEvent event) {
        if (frameHorizontalShowView != null) {
            frameHorizontalShowView.clickedMediaSwitch(event);
        }
        // This check runs after the switch call, so a tap that only closes the menu has still
        // reached the switch; the controls are left as they are.
        if (frameSurfaceView != null && frameSurfaceView.isShowingMenuPop()) {
            frameSurfaceView.dismissMenuPop();
            return;
        }
        if (mediaCtrl != null) {
            if (!mediaCtrl.isShowing()) {
                mediaCtrl.show();
            } else if (mediaCtrl.isSupportHide()) {
                mediaCtrl.hide(true);
            }
        } else if (geometryMediaCtrl != null) {
            // Visibility is read from the first child; with no children the controls count as
            // hidden and are shown.
            if (getChildCount() > 0 && getChildAt(0).getVisibility() == View.VISIBLE) {
                geometryMediaCtrl.hide(true);
            } else {
                geometryMediaCtrl.alwaysShowOSD();
            }
        } else if (simpleMediaCtrl != null) {
            if (simpleMediaCtrl.isOsdShowing()) {
                simpleMediaCtrl.hideOsd();
            } else {
                simpleMediaCtrl.showOsd();
            }
        }
    }
}
