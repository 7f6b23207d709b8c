/*
 * Shows a heading as a rotated dial image plus a text of direction name and whole degrees, easing
 * toward each new heading. setDirection sets the target and a per-tick step. A pooled background
 * thread then posts a message to uiHandler every 40 ms while the current angle differs from the
 * target, and the handler advances, clamps and redraws. The thread ends after ten seconds without
 * movement, and isUpdating keeps a second thread from starting meanwhile.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.widget.WeakHandler;

public class VCompassView extends LinearLayout {
    private static final int HANDLER_ID = 6688;
    /** 更新频率(ms) **/
    private static final int UPDATE_RATE = 40;
    private ImageView pointer;
    private ImageView dial;
    private TextView text;
    private String[] directions;
    private float aimDegress = 0;
    private float curDegrees = 0;
    private float updateDegress;
    private boolean isUpdating = false;
    private Context mContext;

    public VCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        inflate(context, R.layout.widget_compass_layout, this);
        pointer = (ImageView)findViewById(R.id.pointer_img);
        dial = (ImageView)findViewById(R.id.dial_img);
        text = (TextView)findViewById(R.id.desc_text);
        directions = mContext.getResources().getStringArray(R.array.compass_direction_desc);
        updateDial();
    }

    /**
     * UI线程更新用子线程
     **/
    private void startUpdateThread() {
        if(isUpdating)
            return;

        isUpdating = true;

        VRunnable updateRunnable = new VRunnable("view_degress"){
            int maxElapsedTime = 10*1000;
            int elapsedTime = 0;

            @Override
            public void vrun() {
                // Each idle 200 ms sleep adds 200 to elapsedTime and any movement resets it to 0,
                // so the loop ends after 10 s with no movement.
                while(elapsedTime < maxElapsedTime){
                    while(curDegrees != aimDegress) {
                        uiHandler.sendEmptyMessage(HANDLER_ID);
                        TimeUtils.sleep(UPDATE_RATE);

                        elapsedTime = 0;
                    }
                    elapsedTime += 200;
                    TimeUtils.sleep(200);
                }
            }

            @Override
            protected void onFinish2() {
                super.onFinish2();
                isUpdating = false;
            }
        };
        VThreadPool.start(updateRunnable);
    }

    private void updateDial() {
        if (dial != null) {
            // The dial turns by the negative of the current angle.
            dial.setRotation(-curDegrees);

            // Rounds and folds the angle into 0–359, even when it is negative: −45 gives −45 % 360
            // = −45, then adding 360 and taking % 360 gives 315, which picks index 7.
            int degrees = ((Math.round(curDegrees)%360)+360)%360;
            int idx = 0;
            // Exact multiples of 90 pick the even entries and the arcs between them pick the odd
            // ones, so directions needs eight entries.
            if (degrees == 0) {
                idx = 0;
            } else if (degrees < 90) {
                idx = 1;
            } else if (degrees == 90) {
                idx = 2;
            } else if (degrees < 180) {
                idx = 3;
            } else if (degrees == 180) {
                idx = 4;
            } else if (degrees < 270) {
                idx = 5;
            } else if (degrees == 270) {
                idx = 6;
            } else if (degrees < 360) {
                idx = 7;
            }

            text.setText(directions[idx] + degrees + "°");
        }
    }

    public WeakHandler<VCompassView> uiHandler = new WeakHandler<VCompassView>(this) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_ID:
                    curDegrees += updateDegress;
                    //非正常情况
                    if(updateDegress == 0)
                        curDegrees = aimDegress;

                    // Clamping stops the angle at the target instead of overshooting it, which
                    // also lets the worker loop's exact comparison end.
                    if(updateDegress > 0){//递增
                        if(curDegrees > aimDegress)
                            curDegrees = aimDegress;
                    }else{//递减
                        if(curDegrees < aimDegress)
                            curDegrees = aimDegress;
                    }
                    updateDial();
                    break;
            }
        }
    };

    public void setDirection(float degress) {
        this.aimDegress = degress;
        // Splits the gap into UPDATE_RATE steps, so a turn takes about 40 ticks of 40 ms; from 0
        // to 80 each step is 2, and a negative gap gives a negative step.
        updateDegress = (this.aimDegress - this.curDegrees)/(UPDATE_RATE);

        startUpdateThread();
    }
}
