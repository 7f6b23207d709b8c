/*
 * Shows a track's best performance results in six text fields: two acceleration times, two braking
 * times and the two braking distances. The constructor inflates the layout, binds the fields in
 * initView and then fills them in refreshData, and setData swaps in another track and fills them
 * again. refreshData reads getBestPropertyData() as a list ordered by position: entries 0 and 1 go
 * to the acceleration fields, entries 2 and 3 to the braking fields. An entry whose duration is
 * Float.MAX_VALUE, or whose isValid() is false, shows the placeholder "---.-" instead of a number.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData.CarPropertyData;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.StringUtils;

import java.util.List;

/**
 * 车辆属性详情
 */
public class TrackDetailPropertyView extends AbsHandler {

    /**
     * Index in getBestPropertyData() of the entry shown in accelFirstTypeTv; the entry shown in
     * accelSecondTypeTv is at the next index.
     */
    private static final int BEST_ACCEL_POINT_INDEX        = 0;
    private static final int BEST_SECOND_TYPE_ACCEL_POINT_INDEX= 1;

    private TextView         accelFirstTypeTv;//百公里加速
    private TextView         accelSecondTypeTv;//二次加速
    private TextView         brakeFirstTypeTv;//百公里刹车
    private TextView         brakeFirDisTv;//百公里刹车距离
    private TextView         brakeSecondTypeTv;//百公里二次刹车

    private TextView        brakeSecDisTv;//百公里二次刹车距离
    private MotionTrack      motionTrack;

    /**
     * initView must run before refreshData, because refreshData writes into the fields that
     * initView binds; a null track fails in refreshData.
     */
    public TrackDetailPropertyView(Context context, MotionTrack track) {
        super(context, View.inflate(context, R.layout.track_detail_point_property_view, null));
        motionTrack = track;
        initView();
        refreshData();
    }

    /**
     * Reuses the views bound by the constructor and only replaces the track and redraws its
     * values.
     */
    public void setData(MotionTrack track) {
        motionTrack = track;
        refreshData();
    }

    private void initView() {
        accelFirstTypeTv = (TextView) findViewById(R.id.acceleration_second_value);
        accelSecondTypeTv = (TextView) findViewById(R.id.acceleration_type_two_value);
        brakeFirstTypeTv = (TextView) findViewById(R.id.brake_second_value);
        brakeFirDisTv = (TextView) findViewById(R.id.brake_distance_value);
        brakeSecondTypeTv = (TextView) findViewById(R.id.brake_type_two_value);
        brakeSecDisTv = (TextView) findViewById(R.id.brake_second_distance_value);
    }

    private void refreshData() {
        // The list must hold at least four entries, because indexes 0 to 3 are read below; a
        // shorter list throws IndexOutOfBoundsException before any later field is updated.
        List<CarPropertyData> properties = motionTrack.getBestPropertyData();

        //0-100
        CarPropertyData firstTypeAccelData = properties.get(BEST_ACCEL_POINT_INDEX);
        // Float.MAX_VALUE marks an entry with no measured result, so either that or a failed
        // isValid() check shows the placeholder; any other duration goes through getOnePointNum,
        // the same formatter used for every number in this view.
        if ((firstTypeAccelData.duration == Float.MAX_VALUE)
                || !firstTypeAccelData.isValid()) {
            accelFirstTypeTv.setText("---.-");
        } else {
            String s = StringUtils.getOnePointNum(firstTypeAccelData.duration);
            accelFirstTypeTv.setText(s);
        }

        CarPropertyData secondTypeAccelData = properties.get(BEST_SECOND_TYPE_ACCEL_POINT_INDEX);
        // These nested checks give the same result as the single combined condition used for the
        // other entries: a number is shown only when duration is not Float.MAX_VALUE and isValid()
        // is true.
        if ((secondTypeAccelData.duration == Float.MAX_VALUE)) {
            accelSecondTypeTv.setText("---.-");
        } else {
            if (secondTypeAccelData.isValid()) {
                String s = StringUtils.getOnePointNum(secondTypeAccelData.duration);
                accelSecondTypeTv.setText(s);
            } else {
                accelSecondTypeTv.setText("---.-");
            }
        }

        //刹车时间
        CarPropertyData firstTypeBrakeData = properties.get(2);
        // Time and distance share one check, so the two braking fields always show a number
        // together or the placeholder together.
        if ((firstTypeBrakeData.duration == Float.MAX_VALUE)
                || !firstTypeBrakeData.isValid()) {
            brakeFirstTypeTv.setText("---.-");
            brakeFirDisTv.setText("---.-");
        } else {
            String s = StringUtils.getOnePointNum(firstTypeBrakeData.duration);
            brakeFirstTypeTv.setText(s);

            //刹车距离
            float distance = LengthUtils.getMeterOrFoot(firstTypeBrakeData.distance);
            String distanceStr = StringUtils.getOnePointNum(distance);
            brakeFirDisTv.setText(distanceStr);
        }

        // The unit label is looked up and set on every refresh, whether or not a distance was
        // shown, so it tracks the current unit setting.
        TextView firBrakeUnit = (TextView)findViewById(R.id.brake_distance_value_unit);
        firBrakeUnit.setText(LengthUtils.getMeterOrFootUnit());

        // The fourth entry feeds the second braking time and its distance, with the same
        // placeholder rule as the third.
        CarPropertyData secondTypeBrakeData = properties.get(3);
        if ((secondTypeBrakeData.duration == Float.MAX_VALUE)
                || !secondTypeBrakeData.isValid()) {
            brakeSecondTypeTv.setText("---.-");
            brakeSecDisTv.setText("---.-");
        } else {
            brakeSecondTypeTv.setText(StringUtils.getOnePointNum(secondTypeBrakeData.duration));

            //刹车距离
            float distance = LengthUtils.getMeterOrFoot(secondTypeBrakeData.distance);
            String distanceStr = StringUtils.getOnePointNum(distance);
            brakeSecDisTv.setText(distanceStr);
        }
        TextView secBrakeUnit = (TextView)findViewById(R.id.brake_second_distance_value_unit);
        secBrakeUnit.setText(LengthUtils.getMeterOrFootUnit());
    }

    /**
     * The lifecycle hooks do no work; the shown values change only through the constructor and
     * setData.
     */
    @Override
    public void onResume() {}

    @Override
    public void refreshUI() {}

    @Override
    public void onPause() {}

    @Override
    public void onDestroy() {}
}
