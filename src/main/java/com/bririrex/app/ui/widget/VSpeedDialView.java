/*
 * Shows speed with an inflated layout holding a rotating pointer image, a dial background chosen
 * by length unit, and a text label. setSpeed converts the speed, sets a target angle and starts
 * one background loop that posts handler messages. Each message steps curDegrees toward the target
 * and calls updateDial, which rotates the pointer and refreshes the text. The loop ends after a
 * quiet spell, and isUpdating stops duplicates.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.widget.WeakHandler;

public class VSpeedDialView extends LinearLayout {
    private final static int HANDLER_ID = 6688;
    private final static int UPDATE_RATE = 40;
    private static final float MAX_SPEED = 260;
    private ImageView pointer, dial;
    private TextView text;
    private Context mContext;
    private float aimSpeed = 0;
    private float updateDegress = 0;
    private float aimDegress = 0;
    private float curDegrees = 0;
    private boolean isUpdating = false;
    /**
     * Unit last applied to the dial background, compared with GlobalConfig to decide when to swap
     * the image.
     */
    private int lengthUnit = 0;
    public WeakHandler<VSpeedDialView> uiHandler = new WeakHandler<VSpeedDialView>(this) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_ID) {
                curDegrees += updateDegress;
                if (updateDegress == 0) {
                    curDegrees = aimDegress;
                }
                if (updateDegress > 0) {
                    if (curDegrees > aimDegress)
                        curDegrees = aimDegress;
                } else {
                    if (curDegrees < aimDegress)
                        curDegrees = aimDegress;
                }
                updateDial();
            }
        }
    };

    public VSpeedDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        inflate(context, R.layout.widget_speed_dial_layout, this);
        pointer = (ImageView) this.findViewById(R.id.pointer_img);
        dial = (ImageView) this.findViewById(R.id.dial_img);
        text = (TextView) this.findViewById(R.id.desc_text);
        // Shows the initial zero angle and speed once the child views are found.
        updateDial();
        if (lengthUnit!=GlobalConfig.getLengthMetric()) {
            lengthUnit = GlobalConfig.getLengthMetric();
            updateDialBg();
        }
    }

    private void startUpdateThread() {
        if(isUpdating) return;
        isUpdating = true;
        VThreadPool.start(new VRunnable("view_speed") {
            int stillLimit = 1000*10;
            int stillTime = 0;

            @Override
            public void vrun() {
                // One message per UPDATE_RATE sleep while the pointer moves, then idle polls that
                // add 200 each until 10000 accumulate.
                while(stillTime < stillLimit) {
                    while(curDegrees != aimDegress) {
                        uiHandler.sendEmptyMessage(HANDLER_ID);
                        TimeUtils.sleep(UPDATE_RATE);
                        stillTime = 0;
                    }
                    stillTime += 200;
                    TimeUtils.sleep(200);
                }
            }

            @Override
            protected void onFinish2() {
                super.onFinish2();
                isUpdating = false;
            }
        });
    }

    private void updateDial() {
        if(pointer != null) {
            pointer.setRotation(curDegrees);
            float temp = aimSpeed;
            // While the pointer moves, the label follows the animated angle, which equals speed
            // under the one-to-one mapping; once settled it shows the uncapped aimSpeed, e.g. 300
            // reads 300 while the pointer rests at 260.
            if (curDegrees != aimDegress)
                temp = curDegrees;
            // The shown value is multiplied by 1000 and truncated to int before formatting.
            text.setText(MapUtils.formatSpeed((int) (temp * 1000), true));
        }
    }

    private void updateDialBg() {
        if (GlobalConfig.isUseMetricUnit()) {
            dial.setImageResource(R.drawable.widget_speed_dial);
        }else if(GlobalConfig.isUseEnglishUnit()){
            dial.setImageResource(R.drawable.widget_speed_dial_english);
        }
    }

    public void setSpeed(float speed) {
        aimSpeed = (float) (LengthUtils.getKmOrMile(speed));
        // One degree of pointer rotation per converted speed unit, capped at 260.
        aimDegress = Math.min(aimSpeed, MAX_SPEED);
        // A fortieth of the remaining angle per message; e.g. moving from 0 to 120 goes 3 degrees
        // per step.
        updateDegress = (aimDegress - curDegrees) / UPDATE_RATE;
        startUpdateThread();
        if (lengthUnit!=GlobalConfig.getLengthMetric()) {
            updateDialBg();
        }
    }
}
