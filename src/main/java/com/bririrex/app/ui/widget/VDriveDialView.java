/*
 * Speedometer widget: the pointer image is rotated one degree per speed unit, up to 260, alongside
 * a speed text, the total run time and distance, and, in one app mode, latitude and longitude.
 * setDriveSpeed sets the target angle and the step, then either snaps to the target or starts a
 * pooled background thread. That thread posts a message to uiHandler every 10 ms until the
 * handler's clamped steps reach the target, and it ends after ten idle seconds. The dial
 * background is swapped when the length-unit setting changes.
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
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.widget.WeakHandler;

public class VDriveDialView extends LinearLayout {
    private static final int HANDLER_ID = 6688;
    /** 更新频率(ms) **/
    private static final int UPDATE_RATE = 10;
    /**
     * Caps only the pointer angle; the speed text can still show more.
     */
    private static final float MAX_SPEED = 260;
    private ImageView pointer;
    private ImageView dial;
    private float aimSpeed = 0;
    private float updateDegress = 0;

    private float aimDegress = 0;
    private float curDegrees = 0;

    private boolean isUpdating = false;
    private Context mContext;

    private TextView speedText;
    public TextView totalOdographText;
    public TextView runTimeText;
    public TextView runTimeUnit;
    public TextView latitudeText;
    public TextView longitudeText;
    //用于判断单位是否变化，变化了就更换RE
    private int lengthUnit = 0;

    public VDriveDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Only the custom-mode layout provides the latitude, longitude and run-time-unit views. In
        // the other mode these fields stay null, and setDriveLocation and setDriveTotalInfo test
        // that to choose what to show.
        if(GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_roadeyes) {
            inflate(context, R.layout.widget_drive_dial_layout_re, this);
            latitudeText = (TextView)findViewById(R.id.latitude_text);
            longitudeText = (TextView) findViewById(R.id.longitude_text);
            runTimeUnit = (TextView)findViewById(R.id.total_run_time_unit_text);
        } else {
            inflate(context, R.layout.widget_drive_dial_layout, this);
        }
        pointer = (ImageView) findViewById(R.id.pointer_img);
        dial = (ImageView) findViewById(R.id.dial_img);
        speedText = (TextView) findViewById(R.id.speed_text);
        runTimeText = (TextView)findViewById(R.id.total_run_text);
        totalOdographText = (TextView)findViewById(R.id.total_odograph_text);
        updateDial();
    }

    /**
     * UI线程更新用子线程
     **/
    private void startUpdateThread() {
        if (isUpdating) {
            return;
        }

        isUpdating = true;

        VRunnable updateRunnable = new VRunnable("view_drive") {
            int maxElapsedTime = 10 * 1000;
            int elapsedTime = 0;

            @Override
            public void vrun() {
                // Each idle 200 ms sleep adds 200 to elapsedTime and any movement resets it, so
                // the thread exits after 10 s at rest.
                while (elapsedTime < maxElapsedTime) {
                    while (curDegrees != aimDegress) {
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
        if (pointer != null) {
            pointer.setRotation(curDegrees);
            // While the pointer moves, the text follows the animated angle. Once settled, it shows
            // aimSpeed, which is not capped: a speed of 300 rests the pointer at 260 but reads
            // 300. formatSpeed receives the value multiplied by 1000.
            float displaySpeed = aimSpeed;
            if (curDegrees != aimDegress) {
                displaySpeed = curDegrees;
            }
            speedText.setText(MapUtils.formatSpeed((int) (displaySpeed * 1000), true));
        }
    }

    //更新ui
    public WeakHandler<VDriveDialView> uiHandler = new WeakHandler<VDriveDialView>(this) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_ID:
                    curDegrees += updateDegress;
                    //非正常情况
                    if (updateDegress == 0) {
                        curDegrees = aimDegress;
                    }

                    // Clamping stops the pointer at the target instead of overshooting it, which
                    // lets the worker loop's exact comparison end.
                    if (updateDegress > 0) {//递增
                        if (curDegrees > aimDegress) {
                            curDegrees = aimDegress;
                        }
                    } else {//递减
                        if (curDegrees < aimDegress) {
                            curDegrees = aimDegress;
                        }
                    }
                    updateDial();
                    break;
            }
        }
    };

    private void updateDialBg() {
        // If neither unit setting holds, the current image is kept.
        if(GlobalConfig.isUseMetricUnit()) {
            dial.setImageResource(R.drawable.widget_drive_dial);
        } else if(GlobalConfig.isUseEnglishUnit()) {
            dial.setImageResource(R.drawable.widget_drive_dial_english);
        }
    }

    /**
     * Ignores empty strings, layouts without the coordinate views, and records whose parsed
     * isValid flag is false.
     */
    public void setDriveLocation(String gpsRmcInfoStr) {
        if(StringUtils.isEmpty(gpsRmcInfoStr)) return;
        if(latitudeText != null) {
            GpsRmcInfo gpsRmcInfo = new GpsRmcInfo(gpsRmcInfoStr);
            if(gpsRmcInfo.isValid) {
                latitudeText.setText(gpsRmcInfo.latitudeDes);
                longitudeText.setText(gpsRmcInfo.longitudeDes);
            }
        }
    }

    public void setDriveSpeed(float speed, boolean updateNow) {
        aimSpeed = (float) LengthUtils.getKmOrMile(speed);
        aimDegress = Math.min(aimSpeed, MAX_SPEED);
        // Ten steps across the gap: from 0 to 60, each 10 ms tick adds 6, so the pointer arrives
        // in about 100 ms.
        updateDegress = (aimDegress - curDegrees) / (UPDATE_RATE);

        // Without updateNow, the pointer jumps straight to the target and redraws at once.
        if(updateNow) {
            startUpdateThread();
        } else {
            curDegrees = aimDegress;
            updateDial();
        }
        // Reloads the background only when the setting differs from the one seen last. lengthUnit
        // starts at 0, so the first call reloads it unless the setting is 0.
        if(lengthUnit != GlobalConfig.getLengthMetric()) {
            lengthUnit = GlobalConfig.getLengthMetric();
            updateDialBg();
        }
    }

    public void setDriveTotalInfo(long time, long odograph) {
        // A null runTimeUnit marks the standard layout: time is scaled by 1000 for
        // formatDurationTime, and the distance gets a unit suffix. The custom layout puts
        // formatDuration's first element in runTimeText and its second in runTimeUnit, and shows
        // the distance without a unit.
        if(runTimeUnit == null) {
            runTimeText.setText(TimeUtils.formatDurationTime(1000 * time));
            totalOdographText.setText(MapUtils.formatMileage(odograph) + " " + getContext().getResources().getString(LengthUtils.getKmOrMileUnit()));
        } else {
            String[] runTimeInfo = TimeUtils.formatDuration(time);
            runTimeText.setText(runTimeInfo[0]);
            runTimeUnit.setText(runTimeInfo[1]);
            totalOdographText.setText(MapUtils.formatMileage(odograph));
        }
    }
}
