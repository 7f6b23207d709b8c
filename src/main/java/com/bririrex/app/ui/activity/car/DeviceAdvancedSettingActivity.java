/*
 * Runs the advanced settings screen for one connected car recorder. It finds the device from the
 * uuid and bssid extras and queries its parameters and storage statistics on background tasks. It
 * keeps the results in the shared devParams and remoteStatis objects and fills the views from
 * them. One click listener routes taps to device saves or local config writes. When a device save
 * fails, the on-device switches are flipped back and a toast is shown. The activity registers with
 * the device service for format, pairing and network messages. A format result triggers a fresh
 * query. While the SD card formats, a wait dialog shows and a timer sends a progress count through
 * uiHandler.
 */
package com.bririrex.app.ui.activity.car;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.bz.confmgr.service.ConfigMgr;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.phone.model.DetailAppSdCardInfo;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.DeviceAssociationActivity;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.MSimpleGridViewAdapter;
import com.bririrex.app.ui.widget.dialog.CountdownDlg;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.SdcardFormattingDig;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.switcher.Switch;

import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Overrides hooks inherited from DeviceAssociationActivity: device connect and disconnect
 * callbacks, message arrival, horizontal slide, back handling and the car-device check. The
 * animation ids and gesture switch used here also come from that base class.
 */
public class DeviceAdvancedSettingActivity extends DeviceAssociationActivity {
    public static final String TAG = "DeviceAdvancedSettingActivity";
    /**
     * Grid dialog for choosing the gravity sensor mode. It is built on the first tap and reused.
     * asynMenuAction sets it to null after a save, so the next tap builds it again with the
     * current mode marked.
     */
    private VDialog gsenorDlg;
    private Device device;

    private ConfigMgr configMgr;
    private DeviceService devMgr;
    private StorageMgr storageMgr;
    private TextView gsensorBtn;
    private TextView formatSDbtn;
    private TextView videoSize;
    private TextView imageSize;
    private Switch videoOsdSwitch;
    private Switch playDialSwitch;
    private TextView remoteCtrPairTv;
    private CountdownDlg countDownDlg;
    private EditText needSpaceET;
    private DetailAppSdCardInfo sdCardInfo;

    /**
     * Points at the same object as device.params, so every write here changes the device model
     * seen elsewhere.
     */
    private DeviceParamInfo devParams;
    /**
     * Starts as device.resStatis. initData replaces it with the result of getRemoteStorageStatis,
     * and the format flag is read from whichever object it holds at the time.
     */
    private RemoteResStatis remoteStatis;
    private com.bririrex.app.ui.widget.dialog.SdcardFormattingDig formatWaitDlg;
    private InfoSimpleDlg confirmDlg;
    private AbsFragment curFragment;
    private ViewGroup fragmentArea;
    private View tableList;
    private ActionBar actionBar = null;
    private String pairTimeStr;
    /**
     * Set by switch2OtherFragment and cleared by refreshView, so only one fragment switch runs
     * between two refreshes.
     */
    private boolean actionSwitch = false;
    /**
     * Mode labels from the gravity_sensor_mode_car array. They are indexed by devParams.gSensor,
     * so index 2 shows modes[2].
     */
    private String[] modes;

    private Context context;

    /**
     * Action code for asynMenuAction. The SWITCH_ codes go to switchOpt and MODE_VIDEO_OSD goes to
     * forthwithSave, so equal values in different groups do not collide.
     */
    private static final int MODE_GSENSOR  = 0;

    private static final int SAVE_PHONE_IMEI  = 1;
    private static final int SWITCH_BOOTSOUND  = 6;
    private static final int SWITCH_AUTO_RECORD  = 2;
    private static final int SWITCH_MIC  = 3;
    private static final int SWITCH_IMG_FETCH_VIDEO  = 4;
    private static final int SWITCH_E_DOG   = 5;
    private static final int MODE_VIDEO_OSD = 1;
    /**
     * Created by startFormatTimer and cancelled and set to null by stopFormatTimer.
     */
    private VTimer formatTimer;
    /** 刷新格式化进度显示的周期 */
    public static final int FRESH_FORMAT_PROGRESS_DURATION = 40000;
    /*进度条*/
    public static final int FRESH_FORMAT_PTROGRESS = 2;
    /**
     * Incremented on the timer thread and copied into the wait dialog by uiHandler.
     * disMissFormatWaitDlg resets it to 0.
     */
    private int formatProgress = 0;
    /**
     * Only read in backActionInner. While it is false, the branch there that switches to the
     * currently connected device is never taken.
     */
    private boolean isFromParentDev = false;
    /**
     * Lowest value checkInputData accepts from the storage field: "49" is rejected and "50" is
     * accepted.
     */
    private static final int MIN_DOORSILL = 50;

    /**
     * Saves one menu choice on a background task and updates the UI on the main thread. Only
     * MODE_GSENSOR sends anything to the device; any other action finishes with fault 0 and
     * changes nothing.
     */
    private void asynMenuAction(final int action, final int value, final GeneralParam param) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                // Starting at 0 means an action with no case below counts as success in
                // onPostExecute.
                int faultNo = 0;
                switch (action) {
                    case MODE_GSENSOR:
                        GeneralParam saveParam = new GeneralParam();
                        saveParam.intParam.put("gsensor_mode", value);
                        faultNo = devMgr.generalSaveParams(device, saveParam).faultNo;
                        break; 
                    default:
                }
                return faultNo;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Drops the dialog before the result is handled. The next tap then builds a fresh
                // adapter that marks the mode stored below.
                if (null != gsenorDlg)
                {
                	gsenorDlg.dismiss();
                	gsenorDlg = null;
                }
                // -1 means no toast; only a failed save sets a message.
                int  msgID = -1;
                if (result == 0) {
                    switch (action) {
                        case MODE_GSENSOR:
                        	// The mode is stored only after the device accepts it, and the button
                        	// is relabelled through modes; a value of 1 shows modes[1].
                        	devParams.gSensor = value;
                        	gsensorBtn.setText(modes[devParams.gSensor]);
                            break;
                        default:
                            break;
                    }
                }else {
                    msgID = R.string.comm_msg_set_failed;
                }

                if (msgID != -1) {
                    VToast.makeShort(msgID);
                }
            }
        });
    }

    protected View.OnClickListener buttonClickListener;

    protected InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Keeps the input method manager so onCreate and onResume can hide the keyboard for the
        // storage field.
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.setting_advanced_activity_camera_layout);
        setGestureEnable(true);
        devMgr = AppLib.getInstance().devMgr;
        storageMgr = AppLib.getInstance().phoneMgr.storeMgr;
        String uuid = getIntent().getStringExtra("extra_uuid");
        String bssid = getIntent().getStringExtra("extra_bssid");
        // The device must already be known to the device service; both extras are needed to match
        // it.
        device = devMgr.getDevByUuidAndBssid(uuid, bssid);
        VLog.v(TAG, "uuid:"+uuid+",bssid"+bssid+",device:"+device);
        // Without a connected device the screen cannot work. The overridden finish sees this case
        // and goes to MainActivity4Car instead.
        if(device == null || !device.isConnected) {
            finish();
            return ;
        }
        // These must be set before initListener and initData run, because both read devParams and
        // remoteStatis.
        devParams = device.params;
        remoteStatis = device.resStatis;
        sdCardInfo = new DetailAppSdCardInfo();
        actionBar = getSupportActionBar();
        configMgr = AppLib.getInstance().configMgr;
        actionBar.hide();
        fragmentArea = findViewById(R.id.fragment_area_layout);
        tableList  = findViewById(R.id.table_list_scorll);
        gsensorBtn = findViewById(R.id.camera_gsensor_set_btn);
        videoOsdSwitch = findViewById(R.id.setting_video_osd_switch);
        playDialSwitch = findViewById(R.id.setting_player_dial_switch);
        remoteCtrPairTv = findViewById(R.id.remote_ctrl_pair_enable_btn);
        needSpaceET  = findViewById(R.id.storage_need_et);
        // Hides the keyboard and clears focus so the storage field does not take input when the
        // screen opens.
        imm.hideSoftInputFromWindow(needSpaceET.getWindowToken(), 0);
        needSpaceET.clearFocus();
        formatSDbtn = findViewById(R.id.format_sdcard_btn);
        videoSize = findViewById(R.id.car_sd_storage_video_tv);
        imageSize = findViewById(R.id.car_sd_storage_image_tv);
        modes = getResources().getStringArray(R.array.gravity_sensor_mode_car);
        // These registrations, the state listener and the pairing registration in initListener are
        // matched by the unRegister calls in onDestroy.
        devMgr.register(GlobalMsgID.DEVICE_WIFI_NETWORK_INFO_CHANGE, this);
        devMgr.register(GlobalMsgID.DEVICE_SDCARD_FORMAT_SUCCESS, this);
        devMgr.register(GlobalMsgID.DEVICE_SDCARD_FORMAT_FAILED, this);
        devMgr.registerDeviceStateListener(this);
        // Order matters: initDisplay loads the pairing text, initListener wires the views, and
        // initData then starts the device query.
        initDisplay();
        initListener();
        initData();
    }

    public void initDisplay() {
        // Format string that takes the remaining seconds; enablePairMode and the countdown fill it
        // with String.format.
        pairTimeStr = getResources().getString(R.string.setting_con_camera_remote_ctrl_pair_time);
    }

    @Override
    protected boolean isCarDevice() {
        // True only for a device whose type is DEV_TYPE_CARDDV; a null device gives false.
        return null != device && device.devType == Device.DEV_TYPE_CARDDV;
    }

    public void disableCommonFeature() {
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Returns early for a missing or disconnected device. refreshView checks the connection
        // but would dereference a null device.
        if(device == null || !device.isConnected) {
			return;
		}
        refreshView();
        VLog.v(TAG, "\t\timm.hideSoftInputFromWindow(needSpaceET.getWindowToken(), 0);\n");
        imm.hideSoftInputFromWindow(needSpaceET.getWindowToken(), 0);
        needSpaceET.clearFocus();
    }
    
    /**
     * Returns true only when the field is not empty and holds a number of at least MIN_DOORSILL:
     * "" gives false, "30" gives false and "120" gives true. Text that is not a number makes
     * parseLong throw.
     */
    private boolean checkInputData() {
        boolean ret = false;
        String needSpaceValue = needSpaceET.getText().toString();

        if (!StringUtils.isEmpty(needSpaceValue)) {
        	long space = Long.parseLong(needSpaceValue);
            ret =  space>=MIN_DOORSILL;
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        // Removes this activity's message and state-listener registrations and destroys uiHandler,
        // so timer messages do not reach a closed screen.
        super.onDestroy();
        devMgr.unRegister(this);
        devMgr.unRegisterDeviceStateListener(this);
        uiHandler.destroy();
    }
    
    /**
     * Refreshes local SD card sizes, the SD space alarm and the remote storage statistics, then
     * queries 20 device parameters into devParams. A result of 0 leads to refreshView and -1 to
     * finish. updateFormatState runs in both cases.
     */
    private void initData() {
    	SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... arg0) {
            	sdCardInfo.updateResSize();
            	storageMgr.updateSDCardSpaceAlarm();
            	// Replaces the statistics object, so refreshView and the format code read the new
            	// counts and format flag.
            	remoteStatis = devMgr.getRemoteStorageStatis(device);
				VLog.d(TAG,"device.isConnected:"+device.isConnected + "device:" +device.toString());
            	// A disconnected device still returns 0, so the screen refreshes instead of
            	// finishing. refreshView then returns early because the device is not connected.
            	if(!device.isConnected) {
                    return 0;
                }
                String[] params = { "wdr_enable", "gsensor_mode",
                        "cycle_record_space", "speaker_turn",
                        "default_user", "ldc_switch",
                        "anti_fog", "is_need_update",
                        "event_after_time", "event_before_time",
                        "mic_switch", "image_quality",
                        "display_mode", "osd_switch",
                        "osd_speedswitch", "start_sound_switch",
                        "delay_poweroff_time", "edog_switch",
                        "parking_mode_switch", "timelapse_rec_switch" };
                JsonRspMsg msg = devMgr.generalQueryParams(device, params);
                if (msg.faultNo != 0) {
                    // Retries once. If the second query also fails, -1 is returned and the screen
                    // finishes.
                    msg = devMgr.generalQueryParams(device, params); // 失败再发一次
                }
                if (msg.faultNo == 0) {
                    JSONObject jsonObject = JsonUtils.unpackGeneralRes2Comm(msg.jsonRstData);
                    devParams.sound = jsonObject.optInt("speaker_turn");
                    // wdrSwitch is true only when wdr_enable equals "on".
                    devParams.wdrSwitch = JsonUtils.turn2Boolean(jsonObject, "wdr_enable", "on");
                    // Defaults to -1 when the key is absent; refreshView then leaves the mode
                    // label as it is.
                    devParams.gSensor = jsonObject.optInt("gsensor_mode", -1);
                    devParams.cycleRecordSpace = jsonObject.optInt("cycle_record_space");
                    devParams.ridFog = jsonObject.optInt("anti_fog");
                    // The three-state switches map "na" to 0, "on" to 1 and "off" to 2. For
                    // example, osd_switch "on" gives videoOsd 1, which refreshView shows as
                    // checked.
                    devParams.ldcState = JsonUtils.turnString2Int(jsonObject, "ldc_switch",
                            new String[] { "na", "on", "off" }, new int[] { 0, 1, 2 });
                    devParams.videoOsd = JsonUtils.turnString2Int(jsonObject, "osd_switch",
                            new String[] { "na", "on", "off" }, new int[] { 0, 1, 2 });
                    devParams.speedOsd = JsonUtils.turnString2Int(jsonObject, "osd_speedswitch",
                            new String[] { "na", "on", "off" }, new int[] { 0, 1, 2 });
                    devParams.bootSound = JsonUtils.turnString2Int(jsonObject, "start_sound_switch",
                            new String[] { "na", "on", "off" }, new int[] { 0, 1, 2 });

                    devParams.edogStatus = JsonUtils.turnString2Int(jsonObject, "edog_switch",
                            new String[] { "na", "on", "off" }, new int[] { 0, 1, 2 });
                    devParams.parkingMode = JsonUtils.turnString2Int(jsonObject, "parking_mode_switch",
                            new String[] { "na", "on", "off" }, new int[] { 0, 1, 2 });
                    devParams.timelapseRecMode = JsonUtils.turnString2Int(jsonObject, "timelapse_rec_switch",
                            new String[] { "na", "on", "off" }, new int[] { 0, 1, 2 });
                    devParams.bootSound = JsonUtils.turnString2Int(jsonObject, "start_sound_switch",
                            new String[] { "na", "on", "off" }, new int[] { 0, 1, 2 });

                    // Defaults to a single space when the key is absent.
                    // DEVICE_BINDED_PHONE_CHANGE is sent only when the value differs from the
                    // stored flag, and the flag is updated first.
                    String bindPhone = jsonObject.optString("default_user", " ");
                    if (!bindPhone.equals(device.bindedPhoneFlag)) {
                        device.bindedPhoneFlag = bindPhone;
                        devMgr.notifyMessage(GlobalMsgID.DEVICE_BINDED_PHONE_CHANGE, device);
                    }
                    devParams.eventBefore = jsonObject.optInt("event_before_time");
                    devParams.eventAfter = jsonObject.optInt("event_after_time");
                    devParams.isOpenMIC = JsonUtils.turn2Boolean(jsonObject, "mic_switch", "on");
                    devParams.displayMode = jsonObject.optInt("display_mode");
                    // image_quality "high", "middle" and "low" become 0, 1 and 2.
                    devParams.graphicQC = JsonUtils.turnString2Int(jsonObject, "image_quality",
                            new String[] { "high", "middle", "low" }, new int[] { 0, 1, 2 });
                    // Buckets the power-off delay in seconds into an index. A missing key gives
                    // -1; 10 or less gives 0; 11 to 30 gives 1; 31 to 60 gives 2; 61 to 180 gives
                    // 3; 181 to 300 gives 4. Values above 300 leave powerTime unchanged, and 45
                    // gives 2.
                    int poweroffSecond = jsonObject.optInt("delay_poweroff_time", -1);
                    if (poweroffSecond < 0) {
                        devParams.powerTime = -1;
                    }else if (poweroffSecond <= 10) {
                        devParams.powerTime = 0;
                    }else if (poweroffSecond <= 30) {
                        devParams.powerTime = 1;
                    }else if (poweroffSecond <= 60) {
                        devParams.powerTime = 2;
                    }else if (poweroffSecond <= 180) {
                        devParams.powerTime = 3;
                    }else if (poweroffSecond <= 300) {
                        devParams.powerTime = 4;
                    }

                    return 0;
                }
                return -1;
            }

			@Override
            protected void onPostExecute(Integer result) {
				// Runs on success and on failure, so the format dialog and timer follow the
				// freshly read isSDcardFormating flag.
				updateFormatState();
				if (result == 0) {
					refreshView();
				} else {
					finish();
				}
			}
		});
    }

    /**
     * Saves one toggle and updates devParams from the switch's state. Devices with devApiType 0
     * use generalSaveParams, with saveParam or with a one-key string parameter. Other API types
     * handle only SWITCH_AUTO_RECORD through setAutoRecordStatus. A failure flips the switch back.
     */
    private void switchOpt(final int kind, final Switch echoSwitch, final GeneralParam saveParam, final String saveJsonKey, final String keyValue) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                // -1 means any kind without a matching call counts as a failure, so its switch is
                // reverted.
                int faultNo = -1;
                if (device.devApiType == 0) {
                    GeneralParam saveData = saveParam;
                    // A null saveParam is replaced by a single strParam entry of saveJsonKey set
                    // to keyValue.
                    if (saveData == null) {
                        saveData = new GeneralParam();
                        saveData.strParam.put(saveJsonKey, keyValue);
                    }
                    faultNo = devMgr.generalSaveParams(device, saveData).faultNo;
                }else {
                    RspMsg msg = null;
                    switch (kind) {
                        case SWITCH_AUTO_RECORD:
                            msg = devMgr.setAutoRecordStatus(device, keyValue);
                            break;
                        default:
                            break;
                    }
                    if (msg != null) {
                        faultNo = msg.faultNo;
                    }
                }

                return faultNo;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == 0) {
                    switch (kind) {


                        case SWITCH_AUTO_RECORD:
                            devParams.isAutoRecordOn = echoSwitch.isChecked();
                            break;
                        case SWITCH_IMG_FETCH_VIDEO:
                            // Turning image-fetch video on sets both event windows to 5; turning
                            // it off sets both to 0.
                            devParams.eventBefore = echoSwitch.isChecked()?5 : 0;
                            devParams.eventAfter = echoSwitch.isChecked()?5 : 0;
                            break;
                        case SWITCH_E_DOG:
                            // Uses the same codes as the query mapping: 1 is on and 2 is off.
                            devParams.edogStatus = echoSwitch.isChecked() ? 1 : 2;
                            break;
                        case SWITCH_MIC:
                            devParams.isOpenMIC = echoSwitch.isChecked();
                            break;
                        default:
                            break;
                    }
                }else {
                    // No UI changes while the activity is closing.
                    if (isFinishing()) {
                        return;
                    }
                    // The tap has already toggled the switch, so flipping it again shows the state
                    // the device still holds.
                    echoSwitch.setChecked(!echoSwitch.isChecked());
                    VToast.makeShort(R.string.comm_msg_save_failed);
                }
            }
        });
    }

    /**
     * Stores the storage size from the field in the app config, capped at the card's total size.
     * For example, 5000 entered with a 4096 total becomes 4096 in both the field and the config.
     * Input that checkInputData rejects saves nothing.
     */
    protected void doSave() {
        if(!checkInputData()) {
            return;
        }
        long needSpace = Long.parseLong(needSpaceET.getText().toString());
        if (sdCardInfo != null) {
            // Divides the total size by 1024 twice before the int cast, so 4294967296 becomes
            // 4096.
            int totalSpace = (int)(sdCardInfo.getTotalSize()/1024/1024);
            if (needSpace > totalSpace) {
                needSpaceET.setText(String.valueOf(totalSpace));
                needSpace = totalSpace;
            }
        }
        VConfig config = configMgr.config;
        config.appStorageSize = needSpace;
        // Persists the changed config through configDao.
        configMgr.configDao.update(config);
    }
    
    private void refreshView() {
       	// Resets the fragment-switch guard each time the main list is refreshed.
       	actionSwitch = false;
    	if(!device.isConnected) {
    		return ;
    	}
        // A negative gSensor means no mode was read, so the label keeps its previous text.
        if (devParams.gSensor >= 0) {
            gsensorBtn.setText(modes[devParams.gSensor]);
        }
        // Checked only for videoOsd 1; both "na" (0) and "off" (2) show unchecked.
        videoOsdSwitch.setChecked(devParams.videoOsd == 1 ? true : false);
        playDialSwitch.setChecked(configMgr.config.isShwoPlayerDial);
        needSpaceET.setText(String.valueOf(configMgr.config.appStorageSize));
        videoSize.setText(FileUtils.showFileSize(remoteStatis.getVideoSize()));
        // A negative nbSize is shown as 0.
        imageSize.setText(FileUtils.showFileSize(remoteStatis.nbSize > 0 ? remoteStatis.nbSize : 0));
 
    }
    
	/**
	 * Builds one click listener that routes taps by view id and attaches it to every button and
	 * switch on the screen. It also registers for the remote-control pairing response.
	 */
	protected void initListener() {
        buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int viewId = v.getId();
                switch (viewId) {
                    case R.id.back_btn:
                        backAction();
                        break;
                    case R.id.pre_btn:
                        // Pre and next scroll the settings list by one page up or down.
                        ScrollView leftTopScrollView = (ScrollView)findViewById(R.id.table_list_scorll);
                        leftTopScrollView.pageScroll(View.FOCUS_UP);
                        break;
                    case R.id.next_btn:
                        ScrollView rightBottomScrollView = (ScrollView)findViewById(R.id.table_list_scorll);
                        rightBottomScrollView.pageScroll(View.FOCUS_DOWN);
                        break;
                    case R.id.camera_gsensor_set_btn: {
                        // The dialog is built only when none exists, then shown again on later
                        // taps until a save sets it to null.
                        if (gsenorDlg == null) {
                        	gsenorDlg = new VDialog(getContext(), "car_setting_gsensor_dlg");
                            View contentview = View.inflate(context, R.layout.comm_gridview_layout_4car, null);
                            TextView titleView = contentview.findViewById(cn.smssdk.R.id.title);
                            titleView.setText(R.string.setting_lable_camera_gsensor_mode);

                            contentview.findViewById(R.id.close_ly).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                	gsenorDlg.dismiss();
                                }
                            });

                            GridView gridview = contentview.findViewById(R.id.items_grid_view);
                            String[] gsensorModeStr = getResources().getStringArray(R.array.gravity_sensor_mode_car);
                            final MSimpleGridViewAdapter adapter = new MSimpleGridViewAdapter(getContext(),
                                    gsensorModeStr, null, null, devParams.gSensor);
                            gridview.setAdapter(adapter);

                            // Spreads the mode items evenly across the screen's longer side. With
                            // 3 items 200 wide on a 1920 side, the items take 600 and spacing is
                            // (1920 - 600) / 6 = 220. Each margin is then 176 and the grid width
                            // is 600 + 2 * 220 = 1040.
                            int emLen = gsensorModeStr.length;
                            int gridviewItemWidth = getResources().getDimensionPixelSize(R.dimen.com_grid_item_width);
                            DisplayMetrics dm = DisplayUtils.getDisplaySize(getContext());
                            int width = Math.max(dm.widthPixels, dm.heightPixels);
                            int gridItemTotalWidth =  emLen * gridviewItemWidth;
                            int spacing = (width - gridItemTotalWidth) / (emLen + 3);
                            gridview.setNumColumns(emLen);
                            gridview.setHorizontalSpacing(spacing);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridview.getLayoutParams();
                            layoutParams.leftMargin = layoutParams.rightMargin = (int)(spacing * 0.8);
                            layoutParams.width = gridItemTotalWidth + (emLen - 1) * spacing;
                            gridview.setLayoutParams(layoutParams);

                            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int selectPos, long arg3) {
                                    // Tapping the current mode does nothing. Any other tap marks
                                    // the item at once and saves it; devParams changes only when
                                    // the save succeeds.
                                    if (selectPos == devParams.gSensor) {
                                        return;
                                    }
                                    adapter.setCheckedItem(selectPos);
                                    asynMenuAction(MODE_GSENSOR, selectPos, null);
                                }
                            });
                            ViewGroup.LayoutParams vlayout=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            gsenorDlg.setContentView(contentview, vlayout);
                        }
                        gsenorDlg.show();
                        gsenorDlg.setCanceledOnTouchOutside(true);
                        break;
                    }
                    case R.id.remote_ctrl_pair_enable_btn: {
                        // Starts pairing. The button stays disabled until the request finishes.
                        enablePairMode();

                        break;
                    }
                    case R.id.setting_video_osd_switch: {
                        // Sends the switch state after the tap. forthwithSave records it on
                        // success and flips the switch back on failure.
                        GeneralParam param = new GeneralParam();
                        param.strParam.put("osd_switch", videoOsdSwitch.isChecked() ? "on" : "off");
                        forthwithSave(MODE_VIDEO_OSD, param);
                        break;
                    }
                    case R.id.setting_player_dial_switch: {
                        // Local-only setting: it is written to the app config and broadcast, with
                        // no device request.
                        configMgr.config.isShwoPlayerDial = playDialSwitch.isChecked();
                        configMgr.configDao.update(configMgr.config);
                        configMgr.notifyMessage(GlobalMsgID.CONFIG_PLAYER_DIAL_SHOW_CHANGE, configMgr.config.isShwoPlayerDial);
                        break;
                    }
                    case R.id.format_sdcard_btn: {
                		// Blocks a second format request while the statistics say a format is
                		// already running.
                		if(remoteStatis.isSDcardFormating == true) {
                			VToast.makeLong(R.string.storage_msg_dev_sdcard_format_process);
                			return ;
                		}else {
                    		handleFormatSDCard();
                		}
                		break;
                    }          
                    default:
                        break;
                }
            }
        };
        
        findViewById(R.id.back_btn).setOnClickListener(buttonClickListener);
        findViewById(R.id.pre_btn).setOnClickListener(buttonClickListener);
        findViewById(R.id.next_btn).setOnClickListener(buttonClickListener);
        gsensorBtn.setOnClickListener(buttonClickListener);
        videoOsdSwitch.setOnClickListener(buttonClickListener);
        playDialSwitch.setOnClickListener(buttonClickListener);
        remoteCtrPairTv.setOnClickListener(buttonClickListener);
        formatSDbtn.setOnClickListener(buttonClickListener);
        devMgr.register(GlobalMsgID.DEVICE_REMOTE_CTRL_MATCH_OPT_RSP, this);
    }

    /**
     * Saves a prepared parameter on a background task. On success it records the new video OSD
     * state (1 on, 2 off). On failure it shows a toast and flips the OSD switch back.
     */
    private void forthwithSave(final int target, final GeneralParam param) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... arg0) {
                return devMgr.generalSaveParams(device, param).faultNo;
            }
            @Override
            protected void onPostExecute(Integer result) {
                // Skips the UI update if the activity is closing or has no parameters.
                if (isFinishing() || devParams == null) {
                    return;
                }

                if (result == 0) {
                    switch (target) {
                        case MODE_VIDEO_OSD:
                            devParams.videoOsd = !videoOsdSwitch.isChecked() ? 2 : 1;
                            break;
                        default:
                            break;
                    }
                }else {
                    VToast.makeShort(R.string.comm_msg_save_failed);
                    switch (target) {
                        case MODE_VIDEO_OSD:
                            videoOsdSwitch.setChecked(!videoOsdSwitch.isChecked());
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Asks the device to enter button pairing mode. The pair button is disabled in onPreExecute
     * and enabled again in onPostExecute whatever the result. On success a countdown dialog runs
     * for the device's wait time.
     */
    private void enablePairMode() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... arg0) {
                RspMsg msg = devMgr.enableButtonPairMode(device);
                // Only a JSON response carries waittime. Otherwise matchTime keeps its earlier
                // value and the countdown uses that.
                if(msg instanceof JsonRspMsg) {
                    device.matchTime = ((JsonRspMsg)msg).jsonRstData.optInt("waittime");
                }
                return msg.faultNo;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if(isFinishing()) {
                    return;
                }
                if(result == 0) {
                    countDownDlg = new CountdownDlg(getContext(), String.format(pairTimeStr, device.matchTime)) {
                        @Override
                        public void onCountdown(int currSecond) {
                            // msgArrival may have dismissed the dialog and set this field to null
                            // while the countdown still ticks.
                            if (countDownDlg != null)
                                countDownDlg.updateText(String.format(pairTimeStr, currSecond));
                        }
                    };
                    countDownDlg.show(device.matchTime);
                }else {
                    VToast.makeShort(R.string.setting_msg_camera_match_pair_fail);
                }
                remoteCtrPairTv.setEnabled(true);
            }

            @Override
            protected void onPreExecute() {
                remoteCtrPairTv.setEnabled(false);
            }
        });
    }

    @Override
	public boolean msgArrival(int globalMsgID, Object obj) {
    	switch (globalMsgID) {
	        case GlobalMsgID.DEVICE_SDCARD_FORMAT_FAILED:
	        case GlobalMsgID.DEVICE_SDCARD_FORMAT_SUCCESS:
	        	// Posted to the application's UI handler so initData starts its AsyncTask, and
	        	// later touches views, on the main thread.
	        	VApplication.getApplication().globalUiHanlder.post(new Runnable() {
					@Override
					public void run() {
						initData();
					}
				});
	            break;
	        case GlobalMsgID.DEVICE_REMOTE_CTRL_MATCH_OPT_RSP: {
	            if (countDownDlg != null) {
	                countDownDlg.dismiss();
	                countDownDlg = null;
	            }

	            break;
	        }
	        case GlobalMsgID.DEVICE_WIFI_NETWORK_INFO_CHANGE:
				VLog.d(TAG,"globalMsgID == GlobalMsgID.DEVICE_WIFI_NETWORK_INFO_CHANGE:device.isAssociated():"+ device.isAssociated());
	        	if(device.isAssociated() == false)  {
	        		VToast.makeShort(R.string.setting_release_association_success_tip);
				}
	            break;
    	}
		return false;
	}

    @Override
    public void onBackPressed() {
        backAction();
    }
    
    @Override
	public void finish() {
    	if(device ==null || !device.isConnected ){
    		Intent intent=new Intent(DeviceAdvancedSettingActivity.this, MainActivity4Car.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
    	} else {
    		super.finish();
    	}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            backActionInner(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onHorizentalSlide(boolean right, int offset) {
    	VLog.d(TAG, "onHorizentalSlide");
        if(right) {
            backActionInner(false);
            return true;
        }
        return false;
    }

    @Override
    public void backAction() {
        backActionInner(false);
    }

    /**
     * Handles back for the whole screen. If the fragment area is showing, the fragment may consume
     * back; otherwise the back stack is popped, or the last fragment is closed with an animation
     * back to the list. Without a fragment, the screen either reloads for the connected device or
     * saves a changed storage size and finishes. Any exception is logged and the screen finishes.
     */
    private void backActionInner(boolean exceptFragmentBack) {
        try {
            if (fragmentArea.getVisibility() == View.VISIBLE) { // 当前有子预览显示
                refreshView();
                FragmentManager fm = getSupportFragmentManager();
                int backStackCount = fm.getBackStackEntryCount();
                if (curFragment != null && !exceptFragmentBack && curFragment.onBack()) {
                    return;
                }
                // With more than one entry, popping reveals the previous fragment. With one entry,
                // the listener on the exit animation removes the fragment area and the list slides
                // back in.
                if (backStackCount > 1) {
                    fm.popBackStack();
                }else {
                    curFragment = null;
                    Animation enter = AnimationUtils.loadAnimation(DeviceAdvancedSettingActivity.this,
                            getCloseEnter());
                    tableList.setAnimation(enter);
                    tableList.setVisibility(View.VISIBLE);
                    Animation exit = AnimationUtils.loadAnimation(DeviceAdvancedSettingActivity.this,
                            getCloseExit());
                    exit.setAnimationListener(new AbsFragment.FragmentCloseExitAnimListener(fm, fragmentArea));
                    fragmentArea.setAnimation(exit);
                    actionBar.setTitle(getString(R.string.activity_title_setting_device));
                }
            }else {
                if(device.isAssociaChildSelf() && device.getParentDev().isConnected== true && isFromParentDev == true) {
                    VLog.d(TAG,"device.getParentDev().isConnected:"+ device.getParentDev().isConnected);
                    device = devMgr.getCurConnectDev();
                    devParams = device.params;
                    initDisplay();
                    initData();
                }else {
                	// Saves only when the field differs from the stored size. doSave still applies
                	// the 50 minimum and the card cap. Text that cannot be parsed throws here and
                	// is caught below.
                	if (configMgr.config.appStorageSize != Long.parseLong(needSpaceET.getText().toString())) {
                		doSave();
                	}			
                    finish();
                }
            }
        }catch (Exception e) {
        	VLog.e(TAG, e);
            finish();
        }
    }

    /**
     * Shows a fragment in the fragment area and adds it to the back stack. A null fragment is
     * ignored. actionSwitch blocks repeat switches until refreshView clears it.
     * commitAllowingStateLoss lets the commit run even after the activity state was saved.
     */
    public void switch2OtherFragment(AbsFragment fragment) {
        if (fragment == null) {
            return;
        }
        if (actionSwitch) {
            return;
        }
        actionSwitch = true;
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_area_layout, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        // The slide animation runs only when moving from the list to the fragment area, not
        // between fragments.
        if(fragmentArea.getVisibility() != View.VISIBLE) {
            fragmentArea.setAnimation(AnimationUtils.loadAnimation(DeviceAdvancedSettingActivity.this
                    , getOpenEnter()));
            fragmentArea.setVisibility(View.VISIBLE);
            tableList.setAnimation(AnimationUtils.loadAnimation(DeviceAdvancedSettingActivity.this, getOpenExit()));
            tableList.setVisibility(View.GONE);
        }
    }

    @Override
	public void connected(Device dev) {
        // Ignores connections of other devices. For this device, the reload is posted to the UI
        // thread because initData starts an AsyncTask.
        if(!dev.equals(device)) {
            return;
        }
        super.connected(device);
        VApplication.getApplication().globalUiHanlder.post(new Runnable() {
            @Override
            public void run() {
                initDisplay();
                initData();
            }
        });
    }

	@Override
	public void disconnected(Device dev) {
		super.disconnected(dev);
	}

	@Override
	public Device getAssociationDevice() {
		return device;
	}

    /**
     * Shows a confirm dialog and, on confirm, asks a connected device to format its SD card. A
     * successful request marks the format as running and shows the wait dialog. The format success
     * or failure message later triggers initData, and that ends the wait state.
     */
    private void handleFormatSDCard() {
        // 如果当前已经有要格式化的更新了确认dlg，不在重复创建
        if(confirmDlg != null && confirmDlg.isShowing()) {
            return;
        }
        confirmDlg = DialogUitls.createConfirmDlg(getContext(), getResources().getString(R.string.storage_con_dev_sdcard_format_confirm));
        confirmDlg.isBackCancel = true;
        confirmDlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second click after the first has set the dialog to null does nothing.
                if(confirmDlg == null) {
                    return;
                }
                confirmDlg.dismiss();
                confirmDlg = null;
                // For a disconnected device the dialog closes and no request is sent.
                if(device.isConnected) {
                	SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                        @Override
                        protected Integer doInBackground(Object... params) {
                            RspMsg msg = devMgr.formatDeviceSDCard(device);
                            return msg.faultNo;
                        }

                        @Override
                        protected void onPostExecute(Integer rst) {
                            if(isFinishing()) {
                                return;
                            }
                            if(rst == 0) {
                                // Set locally so updateFormatState shows the wait dialog without
                                // waiting for the next statistics query.
                                remoteStatis.isSDcardFormating = true;
                                updateFormatState();
                                VToast.makeLong(R.string.storage_msg_dev_sdcard_format_process);
                            }else {
                                VToast.makeLong(R.string.storage_msg_dev_sdcard_format_fail);
                            }
                        }
                    });
                }
            }
        });

        confirmDlg.setSecondBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmDlg == null) {
                    return;
                }
                confirmDlg.dismiss();
                confirmDlg = null;
            }
        });

        confirmDlg.isBackCancel = true;
        confirmDlg.show();
    }

    /***************************************** 格式化相关 start ***********************************/
    /**
     * 创建格式化等待进度窗
     */
    private void createFormatWaitDlg() {
        // A new dialog is made each time; updateFormatState calls this only after dismissing any
        // earlier one.
        formatWaitDlg = new SdcardFormattingDig(context, "sdcard_storage_format_wait");
        formatWaitDlg.show(60);
    }


    /**
     * 关闭格式化等待进度窗
     */
    private void disMissFormatWaitDlg() {
        // Resets the count so the next format starts from zero progress.
        formatProgress = 0;
        if(null != formatWaitDlg) {
            formatWaitDlg.dismiss();
        }
    }

    /**
     * Receives progress messages posted from the timer thread and applies the count to the wait
     * dialog when the handler processes them.
     */
    public WeakHandler<DeviceAdvancedSettingActivity> uiHandler = new WeakHandler<DeviceAdvancedSettingActivity>(
            this) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case FRESH_FORMAT_PTROGRESS:
                    formatWaitDlg.setProgress(formatProgress);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 启动计数timmer
     */
    private void startFormatTimer() {
        // Stops any running timer first, so only one counter ever increments formatProgress.
        stopFormatTimer();
        formatTimer = new VTimer("format_storage_timer");
        // 40000 / 100 is integer division, so the period is 400 and 100 increments span the 40000
        // duration.
        float freshCount = FRESH_FORMAT_PROGRESS_DURATION / 100;
        formatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                formatProgress ++;
                Message msg = Message.obtain();
                msg.what = FRESH_FORMAT_PTROGRESS;
                uiHandler.sendMessage(msg);
            }
        },0, (int)freshCount);
    }

    /**
     * 关闭计数timer
     */
    private void stopFormatTimer() {
        if (formatTimer != null) {
            // Set to null after cancel, so a later stop does nothing and a later start makes a new
            // timer.
            formatTimer.purge();
            formatTimer.cancel();
            formatTimer = null;
        }
    }

    /**
     * 更新格式化状态
     */
    private void updateFormatState() {
        // A format that is running with its dialog showing is left alone. A running format with no
        // dialog showing resets progress, shows a new dialog and restarts the timer. A format that
        // is not running closes the dialog and stops the timer.
        if(remoteStatis.isSDcardFormating){
            if(null==formatWaitDlg || !formatWaitDlg.isShowing()){
                disMissFormatWaitDlg();
            }else{
                return;
            }
        }else{
            disMissFormatWaitDlg();
        }
        if (remoteStatis.isSDcardFormating) {
            createFormatWaitDlg();
            startFormatTimer();
        } else {
            stopFormatTimer();
        }

    }
    /***************************************** 格式化相关 end ***********************************/
}
