/*
 * Shows a full-screen sequence of guide images whose drawable resource ids arrive in the launching
 * Intent, in the screen orientation it asks for. onCreate reads the extras through initBundleData,
 * then initView shows the first image. A tap or a swipe moves to the next image through
 * updateGuideView, which loads it off the UI thread. The isImgShown flag, shared by the loader and
 * the gesture listener, blocks further advances until the load ends. Advancing past the last image
 * finishes the activity.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AbsActionbarActivity {
    /**
     * Intent extra keys: an ArrayList of Integer drawable resource ids, and an int that is
     * PORTRAIT or LANDSCAPE; any other orientation value leaves the requested orientation
     * unchanged.
     */
    public static final String GUIDEIMGIDS = "guide_img_ids";
    public static final String SCREENORIENTATION = "orientation";
    public static final int PORTRAIT = 0;// 竖屏
    public static final int LANDSCAPE = 1;// 横屏

    private GestureDetectorCompat gestureDetector;
    private int touchSlop;
    /**
     * False while a drawable loads, so gestures arriving then are dropped instead of advancing
     * twice.
     */
    private boolean isImgShown = false;
    private ImageView iv;
    private int orientation = PORTRAIT;
    private List<Integer> guideImgId = new ArrayList<>();
    /**
     * Index into guideImgId of the image on screen; only updateGuideView moves it, by one each
     * time.
     */
    private int position = 0;


    private void initBundleData() {
        Intent intent = getIntent();
        guideImgId.addAll(intent.getIntegerArrayListExtra(GUIDEIMGIDS));
        orientation = intent.getIntExtra(SCREENORIENTATION, PORTRAIT);
        if (orientation == PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // With no ids there is nothing to show; finish() does not stop onCreate, so onCreate
        // returns before initView, which would fail on get(0) for an empty list.
        if (guideImgId.isEmpty()) {
            this.finish();
        }
    }

    private void initView() {
        gestureDetector = new GestureDetectorCompat(this, new TouchGestureListener());
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        iv = (ImageView) findViewById(R.id.guide_iv);
        iv.setImageResource(guideImgId.get(position));
        isImgShown = true;
    }

    /**
     * The index is incremented before the bounds check, so with 3 ids the advances show indexes 1
     * and 2, and the third advance reaches 3, which is not less than size 3, and finishes.
     */
    private void updateGuideView(){
        position++;
        if (position>=guideImgId.size() || position<0){
            this.finish();
            return;
        }
        // doInBackground reads position, which stays fixed during the load because isImgShown,
        // cleared in onPreExecute before the task runs, stops further advances until
        // onPostExecute.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(Object... params) {
                return getResources().getDrawable(guideImgId.get(position));
            }

            @Override
            protected void onPostExecute(Drawable result) {
                iv.setImageDrawable(result);
                isImgShown = true;
            }

            @Override
            protected void onPreExecute() {
                isImgShown = false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this and the fullscreen flag
        // come ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initBundleData();
        if (guideImgId.isEmpty()) {
            return;
        }
        setContentView(R.layout.activity_guide);
        initView();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches on the activity go to the gesture detector, which calls
        // TouchGestureListener.
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";
        /**
         * Set by the first qualifying scroll, so a long swipe, which produces many onScroll calls,
         * advances only one image.
         */
        private boolean advancedInGesture = false;

        @Override
        public boolean onDown(MotionEvent event) {
            VLog.d(DEBUG_TAG, "onDown: " + event.toString());
            // A new gesture starts; it may advance at most once, by tap or by swipe.
            advancedInGesture = false;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // A tap during a load is consumed and ignored.
            if(!isImgShown){
                return true;
            }
            updateGuideView();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            VLog.d(DEBUG_TAG, "onScroll: distanceY" + distanceX + "distanceY" + distanceY);
            // Only positive distances beyond the system touch slop count, meaning movement left or
            // up; smaller movements are left to onSingleTapUp.
            if ((distanceX > touchSlop) || (distanceY > touchSlop)){
                if(!isImgShown || advancedInGesture){
                    return true;
                }
                advancedInGesture = true;
                updateGuideView();
            }
            return true;
        }
    }

    /**
     * The same animation resource serves all four open and close transitions.
     */
    @Override
    public int getOpenEnter() {
        return R.anim.window_donot_move;
    }

    @Override
    public int getOpenExit() {
        return R.anim.window_donot_move;
    }

    @Override
    public int getCloseEnter() {
        return R.anim.window_donot_move;
    }

    @Override
    public int getCloseExit() {
        return R.anim.window_donot_move;
    }
}
