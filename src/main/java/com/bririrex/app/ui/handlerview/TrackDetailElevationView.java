/*
 * Inflates an elevation-detail layout and fills it from a fragment's MotionTrack: total climb,
 * maximum and average elevation shown in metres or feet with one decimal, plus total time. The
 * constructor binds views, then writes the numbers. setData rewrites them for another track.
 * setGpsInfos feeds the chart and has to be called before setLineChartViewTranween, which passes
 * the stored gpsInfos to the play indicator.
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

public class TrackDetailElevationView extends AbsHandler{
    
    private Resfrag resfrag;
    private MotionTrack motionTrack;
    private List<GpsRmcInfo> gpsInfos;

    
    private TextView totalEleTv;
    private TextView maxEleTv;
    private TextView averEleTv;
    private TextView totalTimeTv;

    private TextView middleTimeTv;
    private SimpleLineChartView lineChartView;
    private TrackPlayIndicatorView palyView;

    /**
     * resfrag and its track must be non-null, because initData reads motionTrack right away.
     */
    public TrackDetailElevationView(Context context,Resfrag resfrag) {
        super(context, View.inflate(context, R.layout.view_track_detail_elevation, null));
        this.context = context;
        this.resfrag = resfrag;
        this.motionTrack = resfrag.track;
        
        initView();
        initData();
    }
    
    @Override
    public void refreshUI() {
        
    }
	
	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onDestroy() {

	}
	
	private void initView(){
	    totalEleTv = (TextView) findViewById(R.id.tv_total_elevation);
	    maxEleTv = (TextView) findViewById(R.id.max_elevation);
        averEleTv = (TextView) findViewById(R.id.average_speed);
        totalTimeTv = (TextView) findViewById(R.id.tv_total_time);
        
        lineChartView = (SimpleLineChartView) findViewById(R.id.elevation_chart_view);
	    palyView = (TrackPlayIndicatorView) findViewById(R.id.elevation_chart_translate_indicator);
        
	}
	
	private void initData(){

	    // Each value is converted by getMeterOrFoot, and its label picks the matching metric or
	    // English string, so number and unit stay consistent.
	    totalEleTv.setText(StringUtils.getOnePointNum(LengthUtils.getMeterOrFoot(motionTrack.addElevation)));
	    TextView totalEleUnit = (TextView) findViewById(R.id.tv_total_elevation_unit);
	    totalEleUnit.setText(LengthUtils.getMetricUnitOrEnglishUnit(R.string.track_detail_total_elevaton_des, R.string.track_detail_total_elevaton_des_english));
	    
	    maxEleTv.setText(StringUtils.getOnePointNum(LengthUtils.getMeterOrFoot(motionTrack.topElevation)));
        TextView maxEleUnit = (TextView) findViewById(R.id.max_elevation_unit);
        maxEleUnit.setText(LengthUtils.getMetricUnitOrEnglishUnit(R.string.track_detail_max_elevation_des, R.string.track_detail_max_elevation_des_english));
        
        averEleTv.setText(StringUtils.getOnePointNum(LengthUtils.getMeterOrFoot(motionTrack.averageElevation)));
        TextView averUnit = (TextView) findViewById(R.id.average_speed_unit);
        averUnit.setText(LengthUtils.getMetricUnitOrEnglishUnit(R.string.track_detail_average_des, R.string.track_detail_average_des_english));

	    // Multiplying by 1000L gives a long product, so a large totalTime cannot overflow int
	    // arithmetic.
	    totalTimeTv.setText(TimeUtils.formatDurationFHour(motionTrack.totalTime * 1000L));
	    
	    // 海拔图表
	    lineChartView.setType(1);
	    
	    TextView elevationDes = (TextView) findViewById(R.id.tv_elevation_description);
        elevationDes.setText(LengthUtils.getMetricUnitOrEnglishUnit(R.string.track_detail_elevation_description,R.string.track_detail_elevation_description_english));
	}
	
	/**
	 * Rewrites only the text fields. The chart keeps its old points until setGpsInfos is called
	 * again.
	 */
	public void setData(MotionTrack motion){
	    motionTrack = motion;
	    initData();
	}
	
	public void setGpsInfos(List<GpsRmcInfo> gpss){
	    gpsInfos = gpss;
	    // The chart reads the current motionTrack, so call setData first when the track changes.
	    lineChartView.setValue(gpsInfos, motionTrack);
	}
	
	/**
	 * gpsInfos must have been set by setGpsInfos; otherwise the indicator receives null.
	 */
	public void setLineChartViewTranween(int index){ 
	    palyView.setValue(gpsInfos, 1);
	    palyView.setCurNedTranIndex(index);
	}
	
	public void stopTranslate(){
	    palyView.stopTranslate();
	}

}
