/*
 * Landscape-only overlay for a remote shared stream, showing the elapsed share time, network flow,
 * a GPS status icon and a stop-share button. Its visibility follows the orientation at inflate
 * time and on each configuration change. setDevice must come before refreshNetFlow, the timer and
 * updateGpsInfo, since all of them read vodDevice, and setVyRemoteMediaCtrller must come before
 * any click. The timer refreshes the time text once per period by posting to the global UI
 * handler.
 */
package com.bririrex.app.ui.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.vod.model.VodDevice;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;

import java.util.TimerTask;

public class RemoteFrameHorizontalShowView extends RelativeLayout implements View.OnClickListener{
	/**
	 * Period passed to the share timer's schedule call.
	 */
	public static final int SHARE_TIME_PERIOD = 1000;
	private String TAG = "RemoteFrameHorizontalShowView";
	private ImageView unShareIv;
	private ImageView gpsStatusIv;

	private TextView vodTime;
	private TextView vodFlow;
	private VodDevice vodDevice;

	private Device devcie;
	private boolean isLandscape = true;
	private VyRemoteMediaCtrller mediaCtr;
	private AnimationDrawable gpsDrawable;
	private VTimer shareTimeCountTimer;

	public RemoteFrameHorizontalShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor inflates the layout, so the view must be created from XML
		// attributes.
		init(context);
	}

	private void init(Context context) {
		RelativeLayout.inflate(context, R.layout.remote_frame_horizontal_show_view, this);
		unShareIv = (ImageView)findViewById(R.id.stop_share_btn);
		gpsStatusIv = (ImageView)findViewById(R.id.gps_status_iv);
		vodTime = (TextView)findViewById(R.id.vod_time);
		vodFlow = (TextView)findViewById(R.id.vod_networkflow);
		unShareIv.setOnClickListener(this);
		isLandscape = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false);
		VLog.d(TAG,"init isLandscape" + isLandscape);
		this.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view is passed on, so the controller tells buttons apart by view.
		mediaCtr.onPerformClick(v, null);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		VLog.d(TAG,"onConfigurationChanged newConfig.orientation:" + newConfig.orientation);
		super.onConfigurationChanged(newConfig);
		int uiVisibility;
		boolean islandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		// The orientation is stored and the overlay is shown only in landscape.
		isLandscape = islandscape;
		uiVisibility = (islandscape ? View.VISIBLE : View.GONE);
		RemoteFrameHorizontalShowView.this.setVisibility(uiVisibility);
	}

	public void refreshNetFlow(){
		vodFlow.setText(vodDevice.shareInfo.getFlowUsedStr());
	}
	
	public void setDevice(Device dev) {
		devcie = dev;
		vodDevice = dev.vodRelativeDev;
	}

	public void setVyRemoteMediaCtrller(VyRemoteMediaCtrller to) {
		mediaCtr = to;
	}

	/**
	 * 启动计时器
	 */
	public void startShareTimeCounter() {
		// Any running timer is cancelled first, so a restart never leaves two timers updating the
		// text.
		stopShaTimeCountTimer();
		shareTimeCountTimer = new VTimer("share_time_counter");
		shareTimeCountTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The update is posted to the global UI handler so the TextView is changed on that
				// handler's thread, not the timer's.
				VApplication.getApplication().globalUiHanlder.post(new Runnable() {
					@Override
					public void run() {
						vodTime.setText(vodDevice.shareInfo.getLocalScanTimeDura());
					}
				});
			}
		}, 0L, SHARE_TIME_PERIOD);
	}

	public void stopShaTimeCountTimer() {
		// Safe to call when no timer is running.
		if (shareTimeCountTimer != null) {
			shareTimeCountTimer.cancel();
			shareTimeCountTimer = null;
		}
	}

	/**
	 * 设置gps状态图标相关
	 */
	public void updateGpsInfo() {
		// States 0 and 3 hide the icon, 1 shows a static icon, and 2 shows a looping animation;
		// any other value leaves the icon as it was.
		switch (vodDevice.gpsState) {
			case 0:
			case 3:
				gpsStatusIv.setVisibility(GONE);
				break;
			case 1:
				gpsStatusIv.setVisibility(VISIBLE);
				// Stops the animation from an earlier state 2 before it is replaced by the static
				// image.
				if (gpsDrawable != null) {
					if (gpsDrawable.isRunning()) {
						gpsDrawable.stop();
					}
				}
				gpsStatusIv.setImageResource(R.drawable.gps_status_unnor);
				break;
			case 2:
				gpsStatusIv.setVisibility(VISIBLE);
				// A new animation drawable is loaded on each state-2 call and replaces the stored
				// reference.
				gpsDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.gps_status_animation);
				gpsDrawable.setOneShot(false);
				gpsStatusIv.setImageDrawable(gpsDrawable);
				gpsDrawable.start();
				break;
		}
	}

	public void updateOrientation(boolean islandscape) {
		// Applies the same visibility rule as onConfigurationChanged but leaves the isLandscape
		// field unchanged.
		this.setVisibility(islandscape ? View.VISIBLE : View.GONE);
	}
}
