/*
 * Portrait-only menu bar for a remote stream, with mic, share, snapshot and settings buttons. Its
 * visibility is the inverse of the horizontal overlay's, set at inflate time and on orientation
 * changes. Every click goes to the remote controller, so setVyRemoteMediaCtrller must be called
 * first. setDevice must also come before refeshShareBtn, which queries the share state in the
 * background and then picks the share icon from the device's flags.
 */
package com.bririrex.app.ui.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.vod.model.VodDevice;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;

public class RemoteFrameVerticalShowView extends RelativeLayout implements View.OnClickListener{
	private String TAG = "RemoteFrameVerticalShowView";
	private VyRemoteMediaCtrller mediaCtr;
	private ImageView micIv;
	private ImageView shareIv;
	private ImageView snapshotIv;
	private ImageView settingIv;
	private Device devcie;
	private boolean isMute = false;
	private VodDevice vodDevice;
	
	public RemoteFrameVerticalShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout is inflated into this view before init looks up its buttons.
		inflate(context, R.layout.remote_frame_vertical_show_view_lay, this);
		init(context);
	}
	
	private void init(Context context) {
		micIv = (ImageView)findViewById(R.id.menu_player_mic);
		shareIv = (ImageView)findViewById(R.id.menu_share);
		snapshotIv = (ImageView)findViewById(R.id.menu_snapshot);
		settingIv = (ImageView)findViewById(R.id.menu_dev_res);
		micIv.setOnClickListener(this);
		shareIv.setOnClickListener(this);
		snapshotIv.setOnClickListener(this);
		settingIv.setOnClickListener(this);
		boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false;
		// Hidden in landscape and shown in portrait.
		int uiVisibility = isLandscape ? View.GONE : View.VISIBLE;
		this.setVisibility(uiVisibility);
	}

	@Override
	public void onClick(View v) {
		VLog.d(TAG,"onClick");
		// The controller receives the clicked view and acts on it.
		mediaCtr.onPerformClick(v, null);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean islandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		int uiVisibility = islandscape ? View.GONE : View.VISIBLE;
		this.setVisibility(uiVisibility);
	}

	public void refeshShareBtn(){
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				// Runs off the UI thread and yields true when the query returns 0.
				return AppLib.getInstance().vodService.querySharedUrl(vodDevice)==0;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On the UI thread the icon is chosen from the device flags: public takes priority
				// over shared, and neither gives the normal icon.
				if (vodDevice.isPublic) {
					shareIv.setImageResource(R.drawable.player_sel_share_stranger);
				} else if(vodDevice.isShared){
					shareIv.setImageResource(R.drawable.player_sel_share_friends);
				}else{
					shareIv.setImageResource(R.drawable.player_sel_share_nor);
				}
			}
		});
	}

	public void setDevice(Device devcie) {
		this.devcie = devcie;
		vodDevice = devcie.vodRelativeDev;
	}

	public void setVyRemoteMediaCtrller(VyRemoteMediaCtrller to) {
		mediaCtr = to;
	}

	public void updateMicStatus(boolean isShareMute) {
		VLog.v(TAG, "isMute = " + isMute + ", isMicMute = " + isShareMute);
		// The icon changes only when the state differs from the cached one; isMute starts false,
		// so a first call with false keeps the inflated icon.
		if (isMute != isShareMute) {
			isMute = isShareMute;
			if (isMute) {
				micIv.setImageResource(R.drawable.player_sel_mic_off);
			} else {
				micIv.setImageResource(R.drawable.player_sel_mic_on);
			}
		}
	}
	
	public void updateOrientation(boolean isLandscape) {
		// Same rule as on configuration change: visible only in portrait.
		int uiVisibility = isLandscape ? View.GONE : View.VISIBLE;
		this.setVisibility(uiVisibility);
	}
}
