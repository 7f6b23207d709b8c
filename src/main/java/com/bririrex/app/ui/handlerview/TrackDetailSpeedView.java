/*
 * Shows a track's speed summary: peak and average speed, total time, a speed chart and a play
 * indicator over that chart. The constructor inflates the layout, binds the views, sets the metric
 * or English unit labels once, and fills the numbers from resfrag.track. setGpsInfos hands the GPS
 * points and the current track to the chart and keeps the list, which setLineChartViewTranween
 * later passes to the indicator, so setGpsInfos has to come first. The lifecycle hooks are empty.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.widget.SimpleLineChartView;
import com.bririrex.app.ui.widget.TrackPlayIndicatorView;

import java.util.List;

public class TrackDetailSpeedView extends AbsHandler {

    private TextView              maxSpeedTv;
    private TextView              averageSpeedTv;
    private TextView              totalTimeTv;
    private SimpleLineChartView   lineChartView;
    private TrackPlayIndicatorView palyView;
    private Resfrag            resfrag;
    private MotionTrack           motionTrack;
    private List<GpsRmcInfo>      gpsInfos;

    public TrackDetailSpeedView(Context context, Resfrag resfrag) {
        super(context, View.inflate(context, R.layout.view_track_detail_speed, null));
        this.context = context;
        this.resfrag = resfrag;
        this.motionTrack = resfrag.track;
        initView();
        initData();
    }

    private void initData() {
        // Both speeds are divided by 1000f before LengthUtils.getKmOrMile converts them for the
        // current unit setting; for example a peakSpeed of 72000 becomes 72.0 before conversion.
        maxSpeedTv.setText(StringUtils.getOnePointNum(LengthUtils.getKmOrMile(motionTrack.peakSpeed / 1000f)));
        averageSpeedTv.setText(StringUtils.getOnePointNum(LengthUtils.getKmOrMile(motionTrack.avgSpeed / 1000f)));

        // totalTime is multiplied by 1000 before formatting, for example 3600 becomes 3600000.
        totalTimeTv.setText(TimeUtils.formatDurationFHour(motionTrack.totalTime*1000L));

        // The chart type is set again on every initData call, so setData also resets it.
        lineChartView.setType(0);
    }

    private void initView() {
        maxSpeedTv = (TextView) findViewById(R.id.max_speed);
        averageSpeedTv = (TextView) findViewById(R.id.average_speed);
        totalTimeTv = (TextView) findViewById(R.id.tv_total_time);
        lineChartView = (SimpleLineChartView) findViewById(R.id.speed_chart_view);
        palyView = (TrackPlayIndicatorView) findViewById(R.id.speed_chart_translate_indicator);
        TextView peakSpeedUnitTv =  (TextView) findViewById(R.id.max_speed_unit);
        // Each label is picked from a metric or an English string resource by LengthUtils; this
        // runs only at construction, so setData leaves the labels as they were.
        peakSpeedUnitTv.setText(LengthUtils.getMetricUnitOrEnglishUnit(R.string.track_detail_speed_max_description,R.string.track_detail_speed_max_description_english));
        TextView avgSpeedUnitTv =  (TextView) findViewById(R.id.average_speed_unit);
        avgSpeedUnitTv.setText(LengthUtils.getMetricUnitOrEnglishUnit(R.string.track_detail_speed_average_description,R.string.track_detail_speed_average_description_english));
        TextView speedDescriptionTv =  (TextView) findViewById(R.id.speed_description);
        speedDescriptionTv.setText(LengthUtils.getMetricUnitOrEnglishUnit(R.string.track_detail_speed_description,R.string.track_detail_speed_description_english));

    }

    /**
     * Replaces the track and rewrites the text values only; the chart keeps its old points until
     * setGpsInfos is called with the new track's data.
     */
    public void setData(Resfrag resfrag) {
        this.resfrag = resfrag;
        motionTrack = resfrag.track;
        initData();
    }

    public void setGpsInfos(List<GpsRmcInfo> gpsInfos) {
        this.gpsInfos = gpsInfos;
        // The chart receives the current motionTrack together with the points, so when switching
        // tracks setData should run before setGpsInfos.
        lineChartView.setValue(gpsInfos, motionTrack);
    }

    public void setLineChartViewTranween(int index){
        // Uses the list saved by setGpsInfos, which is null if that was never called; each call
        // sets the indicator's value again before moving it to the given index.
        palyView.setValue(gpsInfos, 0);
        palyView.setCurNedTranIndex(index);
    }

    public void stopTranslate() {
        palyView.stopTranslate();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }
}
