/*
 * Shows the settings screen for one device, found by the uuid and bssid intent extras, and carries
 * out its actions: renaming, passwords, auto-record, parameters, SD card format, delete and
 * firmware update. Settings rows go through menuOpt, which first asks to stop an ongoing
 * recording, then doMenuClick, which opens a fragment over the row list or starts a background
 * task. Firmware upload callbacks arrive as UploadProgressListener calls and are posted to
 * uiHandler, which drives the progress dialog. The shared state for an update is uploadInfo,
 * fileTag, timer and updateProBar, and updateCleanAfterDone resets all of them.
 */
package com.bririrex.app.ui.third.nvt;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.transport.ErrCode;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.DeviceAssociationActivity;
import com.bririrex.app.ui.activity.DeviceInfoActivity;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.SettingDeviceAccountFragment;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.VProgressBarDialog;
import com.bririrex.app.ui.widget.switcher.Switch;

import java.util.TimerTask;

/**
 * 
 * 新特思设置页面
 */
public class NvtDevSettingActivity extends DeviceAssociationActivity implements GestureDetector.OnGestureListener, UploadProgressListener{
	
	public static final String TAG="NvtDevSettingActivity";
	/**
	 * Type codes for switchOpt; they share numbers with the UPLOAD_* codes but are never mixed,
	 * since those are only used as uiHandler message ids.
	 */
	private static final int SAVE_PHONE_IMEI = 1;
	private static final int SWITCH_AUTO_RECORD = 2;
	private static final int UPLOAD_START=1;
    private static final int UPLOAD_SIZE=2;
    private static final int UPLOAD_DONE=3;
    private static final int UPLOAD_ERR=4;
    private static final int UPLOAD_STOPREC_ERR=5;
    private static final int UPLOAD_UPDATE_START=6;
    private static final int UPLOAD_UPDATE_DONE=7;
    private static final int UPLOAD_UPDATE_ERR=8;
	
    /**
     * Factor applied to loadSize while the real upload runs, so the file transfer fills only part
     * of the bar and a simulated phase fills the rest.
     */
    private static final float UPDATE_DELAY = 0.5f;
    /**
     * Length of the simulated phase after the upload ends; continueUpdate divides the remaining
     * bytes over this many seconds, one step per second.
     */
    private static final int CONTINUE_DELAY_TIME = 6 * 1000;
    private static final int UPDATE_MAX_SCALE = 100;
    /**
     * Passed to the progress dialog's show call together with the 100-step scale above.
     */
    private static final int UPDATE_TIMEOUT = 60000;
    
	/**
	 * Pixels a horizontal fling must cover before onFling treats it as a swipe.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 0;
	
	private ActionBar actionBar = null;
	private AbsFragment curFragment;
	private TextView nameText;
	private View rootView;
	private ViewGroup fragmentArea;
	private View tableList;
	private Context context;
	private Switch defaultDevSwith;
	private Switch autoRecSwitch;
	private DeviceParamInfo info;
	private TextView voiceText;
	private TextView recSizeText;
	private boolean actionSwitch=false;
	private FileLoadInfo uploadInfo;
	private VProgressBarDialog updateProBar;
	private VTimer timer;
	/**
	 * False while the firmware file is really uploading and true once the simulated phase has
	 * begun; onFinish and the UPLOAD_SIZE case both branch on it.
	 */
	private boolean fileTag=false;
	protected View.OnClickListener menuClickListener;
	Device device;
	private DeviceService devMgr;
	/**
	 * Receives upload and update events posted from listener callbacks and timer ticks, so dialog
	 * and toast work happens on the handler's thread.
	 */
	public WeakHandler<NvtDevSettingActivity> uiHandler=new WeakHandler<NvtDevSettingActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPLOAD_START:
                break;
            case UPLOAD_SIZE:
                if(updateProBar != null){
                    // During the real upload each reported size is scaled by UPDATE_DELAY; e.g. 4
                    // MB sent of a 10 MB file shows as 2 MB/10 MB (20%).
                    if(!fileTag)
                        uploadInfo.loadSize = (long) (uploadInfo.loadSize*UPDATE_DELAY);
                    updateProBar.setProgress(uploadInfo.getProgress(),
                            getUpdateProgressText(uploadInfo));
                }
                break;
            case UPLOAD_DONE:
                // Runs only once per update: fileTag is set here, so a second upload-done event
                // does not start another timer.
                if(!fileTag){
                    fileTag=true;
                    uploadInfo.loadSize = (long) (uploadInfo.loadSize*UPDATE_DELAY);
                    continueUpdate(uploadInfo, CONTINUE_DELAY_TIME);
                }
                break;
            case UPLOAD_ERR:
                VToast.makeLong(R.string.device_update_network_busy);
                updateCleanAfterDone();
                break;
            case UPLOAD_STOPREC_ERR:
                VToast.makeLong(R.string.record_disable_failed);
                updateCleanAfterDone();
                break;
            case UPLOAD_UPDATE_START:
                updateProBar.setProgressText(getString(R.string.nvt_device_update_progress_ing));
                break;
            case UPLOAD_UPDATE_DONE:
                updateCleanAfterDone();
                VToast.makeShort(R.string.setting_msg_update_success);
                break;
            case UPLOAD_UPDATE_ERR:
                updateCleanAfterDone();
                VToast.makeLong(R.string.device_update_network_busy);
                break;
            default:
                break;
            }
        }
	};
	
	
	@Override
	public boolean isInterrupt(){
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e){
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e){
		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent arg0){
		return false;
	}
	
	@Override
	public boolean onDown(MotionEvent arg0){
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY){
		// Only horizontal flings are handled; anything else returns false and is left to other
		// handlers.
		if(!TouchUtils.isHorizental(e1, e2, 30)){
			return false;
		}
		
		// A leftward swipe is ignored, while a rightward one of more than 50 pixels acts like
		// back; any horizontal fling is reported as consumed.
		if((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY){
			// 向左滑动不做处理
		}else if((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY){
			backActionInner(false);
		}
		return true;
	}
	
	@Override
	public void backAction() {
		backActionInner(false);
	}

	/**
	 * When ingnore is true, as from the action bar home button, the open fragment's own onBack is
	 * skipped. With more than one back-stack entry, one is popped; otherwise the row list is
	 * animated back in, the fragment area is animated out and the screen is refreshed. If no
	 * fragment area is showing, the activity finishes.
	 */
	private void backActionInner(boolean ingnore){
		if(fragmentArea.getVisibility()==View.VISIBLE){
			FragmentManager fm = getSupportFragmentManager();
			int back=fm.getBackStackEntryCount();
			if(curFragment!=null&&!ingnore&&curFragment.onBack()){
				return;
			}else if(back>1){
				fm.popBackStack();
			}else{
				curFragment=null;
				tableList.setAnimation(AnimationUtils.loadAnimation(this, getCloseEnter()));
				tableList.setVisibility(View.VISIBLE);
				Animation anim= AnimationUtils.loadAnimation(this, getCloseExit());
				anim.setAnimationListener(new AbsFragment.FragmentCloseExitAnimListener(fm,fragmentArea));
				fragmentArea.setAnimation(anim);
				actionBar.setTitle(getString(R.string.activity_title_setting_device));
				refreshView();
			}
		}else{
			finish();
		}
		actionSwitch=false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the register call made in onCreate for DEVICE_UPDATE_CAMERA_ERR.
		AppLib.getInstance().devMgr.unRegister(this);
		uiHandler.destroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshView();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = NvtDevSettingActivity.this;
		setContentView(R.layout.setting_activity_camera_nvt_layout);
		rootView=findViewById(R.id.root);
		getSupportActionBar().setTitle(R.string.activity_title_setting_device);
		devMgr=AppLib.getInstance().devMgr;
		Intent intent=getIntent();
		String uuid=intent.getStringExtra("extra_uuid");
		String bssid=intent.getStringExtra("extra_bssid");
		// The device must already be known to devMgr; params is read right away without a null
		// check.
		device=devMgr.getDevByUuidAndBssid(uuid, bssid);
		info=device.params;
		actionBar = getSupportActionBar();
		fragmentArea= (ViewGroup) findViewById(R.id.fragment_area_layout);
		tableList=findViewById(R.id.table_list_scorll);
		
		nameText = (TextView) findViewById(R.id.device_name_text);
		defaultDevSwith = (Switch) findViewById(R.id.setting_default_switch);
		voiceText = (TextView) findViewById(R.id.voice_desc_text);
		autoRecSwitch = (Switch) findViewById(R.id.setting_auto_rec_switch);
		recSizeText = (TextView) findViewById(R.id.rec_size_des_text);
		// A camera update error from the device manager arrives in msgArrival and is handled like
		// an upload error.
		devMgr.register(GlobalMsgID.DEVICE_UPDATE_CAMERA_ERR, this);
		initVisiable();
		initData();
		initListener();
		
	}
	
	/**
	 * Fetches base info and checks for firmware updates in the background, then refreshes the
	 * views on the UI thread once both calls have returned.
	 */
	private void initData() {
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
            	devMgr.getDevBaseInfo(device);
            	AppLib.getInstance().updateMgr.checkUpdate(device);
                return 0;
            }
            
            @Override
            protected void onPostExecute(Integer result) {
        		refreshView();
            }
        });
    }
	
	@Override
	public void connected(Device device) {
		// Connection events for other devices are ignored; for this one the rows are reset and
		// data reloaded on the global UI handler, since the callback may come from another thread.
		if(!device.equals(this.device)){
			return;
		}
		super.connected(this.device);
		VApplication.getApplication().globalUiHanlder.post(new Runnable() {
			@Override
			public void run() {
				initVisiable();
				initData();
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		// Also dismisses any update dialog and stops the simulated progress timer when the screen
		// closes.
		updateCleanAfterDone();
	}
	
	@Override
	public boolean msgArrival(int eventId, Object obj) {
		if(eventId == GlobalMsgID.DEVICE_UPDATE_CAMERA_ERR){
			onUpError(null);
		}
		return false;
	}

	@Override
	protected boolean isDeviceTypeOne() {
		if(device.devType == Device.DEV_TYPE_CARDDV){
			return true;
		}
		return false;
	}
	public void initVisiable() {
		findViewById(R.id.dev_default_layout).setVisibility(View.GONE);
		findViewById(R.id.setting_voice_layout).setVisibility(View.GONE);
		findViewById(R.id.setting_delete_layout).setVisibility(View.GONE);
	}
	protected void initListener() {
		menuClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuOpt(v);
			}
		};
		findViewById(R.id.setting_name_layout).setOnClickListener(menuClickListener);
		findViewById(R.id.setting_password_layout).setOnClickListener(menuClickListener);
		findViewById(R.id.setting_default_switch).setOnClickListener(menuClickListener);
		findViewById(R.id.setting_voice_layout).setOnClickListener(menuClickListener);
		findViewById(R.id.setting_record_size_layout).setOnClickListener(menuClickListener);
		findViewById(R.id.setting_advanced_layout).setOnClickListener(menuClickListener);
		findViewById(R.id.setting_storage_layout).setOnClickListener(menuClickListener);
		findViewById(R.id.setting_info_layout).setOnClickListener(menuClickListener);
		findViewById(R.id.setting_delete_layout).setOnClickListener(menuClickListener);
		findViewById(R.id.setting_update_layout).setOnClickListener(menuClickListener);
		//手动绑定自动录制时的事件
		autoRecSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Calls menuOpt only when the new state differs from the stored info, so
				// programmatic changes from refreshView or from undoing a failed or cancelled
				// change, which restore the stored value, do not send another command.
				if(isChecked != info.isAutoRecordOn){
					menuOpt(buttonView);
				}
			}
		});
	}

	/**
	 * The advanced and info rows skip the recording check; every other row is delayed behind a
	 * stop-recording prompt while the device records.
	 */
	private void menuOpt(final View v){
		int id = v.getId();
		if(id == R.id.setting_advanced_layout){
			NvtSettingDeviceAdvancedFragment nsdaf = new NvtSettingDeviceAdvancedFragment(this, device);
			curFragment=nsdaf;
			switch2OtherFragment(curFragment);
			return;
		}
		if(id == R.id.setting_info_layout){
			Intent intent = new Intent(context, DeviceInfoActivity.class);
			intent.putExtra("extra_uuid", device.devUuid);
			intent.putExtra("extra_bssid", device.bssid);
			startActivity(intent);
			return;
		}
		// 录像中需先停止录像再执行其他操作
		if(device.recordInfo.isStarted){
			final VDialog dialog = new VDialog(this, "format_sdcard_dlg");
			dialog.setContentView(VDialog.ENUM_DIALOG_VIEW.TWO_BUTTON_VIEW);
			dialog.setText(getString(R.string.nvt_stop_rec_before_other_opt));
			dialog.isBackCancel = true;
			dialog.setFirstBtnListener(new NvtDevSettingActivityStopRecordListener(this, dialog, v));
			// Cancelling the prompt flips the auto-record switch back, since the user already
			// toggled it before the prompt appeared.
			dialog.setSecondBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					reseverBtnStatus(v);
					if(dialog != null){
						dialog.dismiss();
					}
				}
			});
			dialog.show();
		}else{
			doMenuClick(v);
		}
	}

	final void doMenuClick(final View v){
		// Marks that a menu action is in progress; refreshView and backActionInner reset it.
		actionSwitch=true;
		switch (v.getId()) {
		case R.id.setting_name_layout:
			SettingDeviceAccountFragment usernameFragment = new SettingDeviceAccountFragment();
			usernameFragment.setParameters(device, "setting_username");
			curFragment=usernameFragment;
			switch2OtherFragment(curFragment);
			break;
		case R.id.setting_password_layout:
			SettingDeviceAccountFragment passwordFragment = new SettingDeviceAccountFragment();
			passwordFragment.setParameters(device, "setting_password");
			curFragment=passwordFragment;
			switch2OtherFragment(curFragment);
			break;
		case R.id.setting_default_switch:
			// The literal text "null" is sent when the switch is off, and is compared against
			// bindedPhoneFlag in refreshView and switchOpt.
			String phoneImei = "null";
			if(defaultDevSwith.isChecked()){
				phoneImei = AppLib.getInstance().phoneMgr.getImei();
			}
			switchOpt(SAVE_PHONE_IMEI, defaultDevSwith, phoneImei);
			break;
		case R.id.setting_storage_layout:
			// Formatting is allowed only when no download from this device is running.
			if(AppLib.getInstance().localResMgr.downMgr.isDownloadStop(this.device)){
				formateSdcard();
			}else{
				VToast.makeLong(R.string.format_when_downloading);
			}
			break;
		case R.id.setting_update_layout:
			doUpdateDevice();
			break;
		case R.id.setting_voice_layout:
			NvtSettingDeviceParamsFragment voiceFragment = new NvtSettingDeviceParamsFragment(0, device);
			curFragment=voiceFragment;
			switch2OtherFragment(curFragment);
			break;
		case R.id.setting_auto_rec_switch:
			String onOff = "0";
			if(autoRecSwitch.isChecked()){
				onOff = "1";
			}
			switchOpt(SWITCH_AUTO_RECORD, autoRecSwitch, onOff);
			break;
		case R.id.setting_record_size_layout:
			NvtSettingDeviceParamsFragment recordSizeFragment = new NvtSettingDeviceParamsFragment(1, device);
			curFragment=recordSizeFragment;
			switch2OtherFragment(curFragment);
			break;
		case R.id.setting_delete_layout:
			doDeleteDevice();
			break;
		default:
			break;
		}
	}
	/**
	 * Builds "loaded/total(percent%)" in megabytes; e.g. loadSize 3 MB of fileSize 10 MB gives a
	 * percent of 30. It returns an empty string when fileSize is zero or less, which also avoids
	 * dividing by zero.
	 */
	private String getUpdateProgressText(FileLoadInfo info) {
        StringBuilder buff = new StringBuilder();
        if(info.fileSize > 0){
            buff.append(info.getLoadSize2Mb());
            buff.append("/");
            buff.append(info.getFileSize2Mb());
            buff.append("(");
            buff.append(info.loadSize*100/info.fileSize);
            buff.append("%)");
        }
        return buff.toString();
    }
	/**
	 * Safe to call repeatedly: each field is checked or simply reset, and finish calls it even
	 * when no update ran.
	 */
	private void updateCleanAfterDone() {
	    if (updateProBar != null) {
	        updateProBar.dismiss();
	        updateProBar = null;
	    }
	    if(timer != null){
	        timer.cancel();
	    }
	    uploadInfo = null;
	}
	/**
	 * Feeds fake progress through onUploadSize once a second, starting after one second. Each step
	 * is getUnLoadSize() divided by mills/1000; e.g. 6 MB left with 6000 ms gives 1 MB a step. The
	 * first tick that reaches fileSize clamps loadSize and calls onFinish, which with fileTag set
	 * sends the update command; the next tick cancels the timer.
	 */
	private void continueUpdate(final FileLoadInfo info, final int mills) {
	    timer = new VTimer("update_continue_timer");
	    final long perTickSize = info.getUnLoadSize() / ((mills)/1000);
	    timer.schedule(
	            new TimerTask() {
	                private boolean finish = false;
	                @Override
	                public void run() {
	                    info.loadSize=info.loadSize+perTickSize;
	                    if(info.loadSize >= info.fileSize){
	                        info.loadSize = info.fileSize;
	                        if(finish){
	                            timer.cancel();
	                        }else{
	                            finish = true;
	                            onFinish("");
	                        }
	                    }else{
	                        onUploadSize(info.loadSize);
	                    }
	                }
	            }, 
	            1000, 1000);
	}
	
	private void doUpdateDevice() {
	    // The update is refused when the device reports that its SD card cannot take the firmware.
	    if(!device.isSdCardCanInstall()){
            VToast.makeLong(R.string.update_device_no_sd);
            return;
        }
	    final VDialog dialog = new VDialog(this, "delete_devcie_confirm_dlg");
		dialog.setContentView(VDialog.ENUM_DIALOG_VIEW.TWO_BUTTON_VIEW);
		dialog.setText(getString(R.string.nvt_setting_con_confirm_update_device));
		dialog.isBackCancel = true;
		dialog.setFirstBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This activity is passed as the listener, so the upload manager calls onStart,
				// onUploadSize, onFinish or onUpError.
				AppLib.getInstance().updateMgr.uploadDeviceFw(device, NvtDevSettingActivity.this);
				dialog.dismiss();
				createUpadateProgressDlg();
			}
		});
		dialog.show();
	}
	
	private void createUpadateProgressDlg() {
        String title = getString(R.string.nvt_device_update_uploading);
        updateProBar = new VProgressBarDialog(this, UPDATE_MAX_SCALE, title);
        updateProBar.show(UPDATE_TIMEOUT);
    }
	
	@Override
	public void onStart(long fileSize) {
	    // A fresh FileLoadInfo is created per upload and fileTag is cleared, so a later update
	    // starts again in the real-upload phase.
	    uploadInfo = new FileLoadInfo();
	    uploadInfo.fileSize = fileSize;
	    fileTag=false;
	    uiHandler.sendEmptyMessage(UPLOAD_START);
	}


	@Override
	public void onUploadSize(long loadSize) {
		// Called both by the uploader and by the continueUpdate timer; the handler decides whether
		// to scale the value from fileTag.
		uploadInfo.loadSize = loadSize;
		uiHandler.sendEmptyMessage(UPLOAD_SIZE);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			backActionInner(true);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	private void doDeleteDevice() {
		final VDialog dialog = new VDialog(this, "delete_devcie_confirm_dlg");
		dialog.setContentView(VDialog.ENUM_DIALOG_VIEW.TWO_BUTTON_VIEW);
		dialog.setText(getString(R.string.setting_con_confirm_delete_device));
		dialog.isBackCancel = true;
		dialog.setFirstBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// The screen is finished before the device is removed from the in-memory list and
				// from storage by its bssid.
				finish();
				AppLib.getInstance().devMgr.getDevs().remove(device);
				AppLib.getInstance().devMgr.devDao.deleteDeviceByBSSID(device.bssid);
			}
		});
		dialog.setSecondBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Replaces the fragment in the fragment area and pushes it on the back stack; the slide
	 * animation runs only when the row list is still showing, so opening a fragment from inside
	 * another one just swaps content.
	 */
	public void switch2OtherFragment(AbsFragment fragment){
		if(fragment == null){
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragment_area_layout, fragment);
		transaction.addToBackStack(null);
		// Committing while state loss is allowed lets a fragment open even after the activity
		// state has been saved.
		transaction.commitAllowingStateLoss();

		if(fragmentArea.getVisibility()!=View.VISIBLE){
			fragmentArea.setAnimation(AnimationUtils.loadAnimation(this, getOpenEnter()));
			fragmentArea.setVisibility(View.VISIBLE);
			tableList.setAnimation(AnimationUtils.loadAnimation(this, getOpenExit()));
			tableList.setVisibility(View.GONE);
		}
	}

	@Override
	public Device getAssociationDevice(){
		return device;
	}
	
	private void refreshView() {
		actionSwitch = false;
		// The update row is hidden first and shown again only for a connected device whose
		// updateStatus is 1.
		findViewById(R.id.setting_update_layout).setVisibility(View.GONE);
		if(!this.device.isConnected){
			findViewById(R.id.device_connect_layout).setVisibility(View.GONE);
			findViewById(R.id.device_disconnect_layout).setVisibility(View.VISIBLE);
			
		}else{
			findViewById(R.id.device_connect_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.device_disconnect_layout).setVisibility(View.GONE);
			TextView showUpdateTv = (TextView)findViewById(R.id.setting_update_layout);
			UpdateInfo updateInfo=null;
			if(device.updateStatus==1){
				showUpdateTv.setVisibility(View.VISIBLE);
				// In Custom_DOD mode the update record is looked up by updateSourceUrl, otherwise
				// by the device model; the version is appended only if a record exists.
				updateInfo = AppLib.getInstance().updateMgr.updateDao.queryByModel(GlobalConfig.appMode==GlobalConfig.APP_MODE.Custom_DOD?device.updateSourceUrl:device.model);
				if(updateInfo!=null){
					showUpdateTv.setText(getString(R.string.setting_btn_device_update)+" ("+updateInfo.version+")");
				}else{
					showUpdateTv.setText(getString(R.string.setting_btn_device_update));
				}
			}else{
				showUpdateTv.setVisibility(View.GONE);
			}
			
			nameText.setText(VerConstant.getShowWifiName(device.ssid,this.device));
			// The default-device switch is on only when this phone's IMEI equals the device's
			// stored binding flag.
			defaultDevSwith.setChecked(AppLib.getInstance().phoneMgr.getImei().equals(this.device.bindedPhoneFlag));
			 voiceText.setText(this.device.params.sound+"%");
			autoRecSwitch.setChecked(info.isAutoRecordOn);
			String[] graphicRecLevels = getResources().getStringArray(R.array.nvt_graphic_rec_level);
			// graphicQC is used as an index into the recording level names, so it must lie within
			// that array's bounds.
			recSizeText.setText(graphicRecLevels[info.graphicQC]);
		}
	}

	/**
	 * 取消操作后恢复自动录制开关状态
	 * @param v
	 */
	final void reseverBtnStatus(View v) {
		// Only the auto-record switch holds a toggled state that needs undoing; other rows are
		// left alone.
		if(v.getId() == R.id.setting_auto_rec_switch){
			autoRecSwitch.setChecked(!autoRecSwitch.isChecked());
		}
	}
	
	/**
	 * Runs the device command for a switch in the background. A null response maps to -1, and any
	 * non-zero result flips the switch back and shows a failure toast, but only while the screen
	 * is shown and info exists. On success the new state is written into the device or its params.
	 */
	private void switchOpt(final int type, final Switch switchBtn, final String value){
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
				RspMsg msg = null;
				switch (type) {
				case SAVE_PHONE_IMEI:
					break;
				case SWITCH_AUTO_RECORD:
					msg = devMgr.setAutoRecordStatus(device, value);
					break;
				default:
					break;
				}
                return msg != null? msg.faultNo : -1;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				if(result != 0){
					if(rootView.isShown() && info != null){
						// Flipping the auto-record switch back triggers its change listener, but
						// the stored state still matches, so no command is sent again.
						switchBtn.setChecked(!switchBtn.isChecked());
						VToast.makeShort(R.string.comm_msg_save_failed);
					}
				} else {
					switch (type) {
					case SAVE_PHONE_IMEI:
						// The binding flag gets the "null" text when the switch is off and the
						// phone's IMEI when it is on, then listeners are told the binding changed.
						device.bindedPhoneFlag = "null";
						if(defaultDevSwith.isChecked()){
							device.bindedPhoneFlag = AppLib.getInstance().phoneMgr.getImei();
						}
						devMgr.notifyMessage(GlobalMsgID.DEVICE_BINDED_PHONE_CHANGE, device);
						break;
					case SWITCH_AUTO_RECORD:
						info.isAutoRecordOn = switchBtn.isChecked();
						break;
					default:
						break;
					}
				}
			}
		});
	}
	
	private void formateSdcard() {
        final VDialog dialog = new VDialog(this, "delete_devcie_confirm_dlg");
        dialog.setContentView(VDialog.ENUM_DIALOG_VIEW.TWO_BUTTON_VIEW);
        dialog.setText(getString(R.string.storage_con_dev_sdcard_format_confirm));
        dialog.isBackCancel = true;
        dialog.setFirstBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Object... arg0) {
                        // The result is read from rsp without a null check, so formatDeviceSDCard
                        // must return a response.
                        RspMsg rsp = AppLib.getInstance().devMgr.formatDeviceSDCard(device);
                        return rsp.faultNo;
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        // The result is ignored once the screen is no longer shown.
                        if (!rootView.isShown() || info == null) {
                            return;
                        }
                        if (result == 0) {
                            VToast.makeShort(R.string.storage_msg_dev_sdcard_format_success);
                        } else {
                            VToast.makeShort(R.string.storage_msg_dev_sdcard_format_fail);
                        }
                    }
                });
            }
        });
        dialog.show();
    }

	/**
	 * 手机返回键监听事件
	 */
	@Override
	public void onBackPressed() {
		backAction();
	}

	/**
	 * Called twice per update: first by the uploader when the file is sent (fileTag false), which
	 * starts the simulated phase, then by the timer task (fileTag true), which sends the update
	 * command synchronously on the calling thread. Fault 0 reports success, HTTP_RSP_ERR posts no
	 * message, and any other fault reports failure.
	 */
	@Override
	public void onFinish(String filename) {
        if(fileTag){
            uiHandler.sendEmptyMessage(UPLOAD_UPDATE_START);
            RspMsg rsp = RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_SEND_UPDATE_CMD, null);
            if (rsp.faultNo == 0 || rsp.faultNo == ErrCode.HTTP_RSP_ERR) {
                if(rsp.faultNo == 0){
                    uiHandler.sendEmptyMessage(UPLOAD_UPDATE_DONE);
                }
            }else{
                uiHandler.sendEmptyMessage(UPLOAD_UPDATE_ERR);
            }
        }else{
            uiHandler.sendEmptyMessage(UPLOAD_DONE);
        }
	}

	@Override
	public void onUpError(Exception e) {
        // Also reached from msgArrival with a null exception, in which case nothing is logged.
        uiHandler.sendEmptyMessage(UPLOAD_ERR);
        if(e !=null ){
            VLog.e(TAG, e);
        }
	}

}
