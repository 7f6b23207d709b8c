/*
 * Shows a device's advanced settings (G-sensor sensitivity, TV mode, recording split time) and
 * offers a reset of the system configuration. onCreateView inflates the layout and, when the
 * no-argument constructor was used, takes the device and its params from the host activity;
 * initView then builds the reset dialog, wires one shared click listener and fills the row labels.
 * A click goes through that listener, which, while the device is recording, first asks to stop
 * recording and only on success runs doMenuClick. doMenuClick either confirms and resets the
 * configuration in the background, or hands a new NvtSettingDeviceParamsFragment to the host
 * activity.
 */
package com.bririrex.app.ui.third.nvt;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.third.nvt.NvtContast;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.VDialog.ENUM_DIALOG_VIEW;

/**
 *
  * 功能说明： 高级设置
  */

public class NvtSettingDeviceAdvancedFragment extends AbsFragment {

    public static final String TAG = "NvtSettingDeviceAdvancedFragment";

    /**
     * Built once in initView; each reset click replaces its first-button listener before showing
     * it.
     */
    private VDialog confirmDlg;

    private NvtDevSettingActivity mParent;
    private AbsFragment curFragment;

    /**
     * Same object as device.params; its fields are used as indices into string arrays in
     * initRemoteData.
     */
    private DeviceParamInfo info;

    private View mView;

    private TextView gsensorText;
    private TextView tvModeText;
    private TextView recSplitTimeText;

    /**
     * Set true by every doMenuClick call and cleared again in onResume.
     */
    private boolean actionSwitch = false;
    private OnClickListener listener;

    /**
     * Looked up from the AppLib singleton when the fragment object is constructed.
     */
    private DeviceService devService = AppLib.getInstance().devMgr;
    Device device;

    /**************************view操作方法*****去除重复代码***********************************************/
    /**
     * 函数功能:view执行具体的方法*
     */
    final void doMenuClick(View v) {
        actionSwitch = true;
        switch (v.getId()) {
            case R.id.reset_system_cfg:
                // Set anew on every reset click, so only the latest listener is attached to the
                // shared dialog.
                confirmDlg.setFirstBtnListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDlg.dismiss();
                        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                            @Override
                            protected Integer doInBackground(Object... arg0) {
                                // Runs off the UI thread; the fault number is returned and zero is
                                // treated as success in onPostExecute.
                                return devService.resetSystemCfg(device).faultNo;
                            }

                            @Override
                            protected void onPostExecute(Integer result) {
                                if (result == 0) {
                                    VToast.makeShort(R.string.reset_system_cfg_success);
                                    // The background task can finish after the fragment is
                                    // detached, when getActivity returns null; the check avoids a
                                    // NullPointerException in that case.
                                    if (getActivity() != null)
                                        getActivity().finish();
                                } else {
                                    VToast.makeLong(R.string.reset_system_cfg_failed);
                                }
                            }
                        });
                    }
                });
                confirmDlg.show();
                break;

            case R.id.setting_gsensor_layout:
                // The first argument differs per row: 7 for the G-sensor row, 6 for TV mode and 8
                // for the split time, each with the same device.
                curFragment = new NvtSettingDeviceParamsFragment(7,device);
                mParent.switch2OtherFragment((NvtSettingDeviceParamsFragment) curFragment);
                break;
            case R.id.setting_tvmode_layout:
                curFragment = new NvtSettingDeviceParamsFragment(6,device);
                mParent.switch2OtherFragment((NvtSettingDeviceParamsFragment) curFragment);
                break;
            case R.id.setting_rec_split_time_layout:
                curFragment = new NvtSettingDeviceParamsFragment(8,device);
                mParent.switch2OtherFragment((NvtSettingDeviceParamsFragment) curFragment);
                break;

        }
    }

    /**************************view操作监听**********************************************************/
    /**
     * 函数功能:设置每个view的监听*
     */
    private void initListener() {
        this.listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //判断是否录像中 录像中不允许修改这些设置项
                if(device.recordInfo.isStarted == true ) {
                    // A fresh dialog per click, so its listener captures this click's view v.
                    final VDialog dialog = new VDialog(getActivity(), "format_sdcard_dlg");
                    dialog.setContentView(ENUM_DIALOG_VIEW.TWO_BUTTON_VIEW);
                    dialog.setText(getString(R.string.nvt_stop_rec_before_other_opt));
                    dialog.isBackCancel = true;
                    dialog.setFirstBtnListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                            //先停止录像
                            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                                @Override
                                protected Integer doInBackground(
                                        Object... arg0) {
                                    // Recording state is checked again at run time, since it may
                                    // have changed while the dialog was open; if it is no longer
                                    // started, 0 is returned and no command is sent.
                                    if(device.recordInfo.isStarted == true )
                                        return AppLib.getInstance().liveMgr
                                            .recordOperate(device, 0).faultNo;

                                    return 0;
                                }

                                @Override
                                protected void onPostExecute(Integer ret) {
                                    //停止失败
                                    if(ret != 0)
                                        VToast.makeLong(R.string.record_disable_failed);
                                    else
                                        doMenuClick(v);
                                }
                            });

                        }
                    });
                    dialog.show();
                }
                else
                    doMenuClick(v);
            }
        };

        // All four rows share one listener, so the reset row is also blocked while recording until
        // recording is stopped.
        mView.findViewById(R.id.setting_gsensor_layout).setOnClickListener(listener);
        mView.findViewById(R.id.setting_tvmode_layout).setOnClickListener(listener);
        mView.findViewById(R.id.setting_rec_split_time_layout).setOnClickListener(listener);

        mView.findViewById(R.id.reset_system_cfg).setOnClickListener(listener);
    }

    /**************************view数据处理**********************************************************/
    /**
     * 函数功能:获取view的一些资源，初始化ui*
     */
    private void initRemoteData() {

        //当前数据
        Resources res= getRes();
        String[] array = res.getStringArray(R.array.nvt_gsensor_sensitivity);
        // info.gSensor indexes the array directly; a value outside the array's range throws
        // ArrayIndexOutOfBoundsException.
        gsensorText.setText(array[info.gSensor]);

        // Only the TV mode row has this sentinel check; when it matches, the row is hidden and the
        // array lookup is skipped.
        if(info.tvmode == NvtContast.UNSUPPORT_FUNCTION)        //车机定制制式模式 则不可改变
            mView.findViewById(R.id.setting_tvmode_layout).setVisibility(View.GONE);
        else{
            array = res.getStringArray(R.array.nvt_tv_mode);
            tvModeText.setText(array[info.tvmode]);
        }

        array = res.getStringArray(R.array.nvt_record_interval_time);
        // Same direct indexing as above, with no range check on recordIntervalTime.
        recSplitTimeText.setText(array[info.recordIntervalTime]);
    }

    /**************************view模块构造方法***********************************************/
    /**
     * 函数功能:初始化视图操作*
     */
    private void initView() {

        // These views must be assigned before initRemoteData, which writes into them.
        this.gsensorText = (TextView)mView.findViewById(R.id.gsensor_desc_text);
        this.tvModeText = (TextView)mView.findViewById(R.id.tvmode_desc_text);
        this.recSplitTimeText = (TextView)mView.findViewById(R.id.rec_split_time_desc_text);


        // Needs a non-null activity, which is why initView runs from onCreateView rather than from
        // a constructor.
        this.confirmDlg = new VDialog(getActivity(), "reset_factory_dlg");
        confirmDlg.setContentView(ENUM_DIALOG_VIEW.TWO_BUTTON_VIEW);
        confirmDlg.setText(getString(R.string.reset_system_cfg_confirm));
        confirmDlg.isBackCancel = true;

        // Listeners are attached first; initRemoteData can then hide the TV mode row without
        // affecting the wiring.
        initListener();//初始化listener
        initRemoteData();
    }

    /**************************系统生命周期方法*********************************************/
    /**
     * 函数功能:获取fragament的标题*
     */
    @Override
    public String getTitle() {
        return getString(R.string.setting_title_advanced);
    }

    /**
     * 函数功能:初始化视图操作*
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the layout's root parameters are not applied against the
        // container.
        mView = inflater.inflate(R.layout.setting_fragment_device_nvt_advanced_layout, null);
        // A null device means the no-argument constructor was used; the cast requires the host to
        // be an NvtDevSettingActivity, and info is refreshed from the device it returns.
        if (device == null) {
            // re-created by the system: the host and its device, as the host passes them
            mParent = (NvtDevSettingActivity) getActivity();
            device = mParent.getAssociationDevice();
            info = device.params;
        }
        initView();//初始化视图方法
        return mView;
    }

    /**
     * 函数功能:重置操作标记*
     */
    @Override
    public void onResume() {
        super.onResume();
        // Cleared each time the fragment returns to the foreground, for example after coming back
        // from a params fragment.
        actionSwitch = false;
    }

    @Override
    protected boolean isActionAllowed() {
        return false;
    }
    
    /**
     * The device and its params are captured once here (or in onCreateView when the system
     * re-creates the fragment). The displayed values come from device.params at the moment the
     * view is created.
     */
    public NvtSettingDeviceAdvancedFragment(NvtDevSettingActivity activity, Device device){
    	// The device must be non-null, since its params are read immediately; mParent is used
    	// later by doMenuClick to switch fragments.
    	this.device = device;
        info = device.params;
        mParent = activity;
    }

    /**
     * Leaves device, info and mParent null; onCreateView fills them from the host activity before
     * initView reads them.
     */
    public NvtSettingDeviceAdvancedFragment(){
    }
    

}
