/*
 * Builds the advanced app settings screen. It has switches for automatic Wi-Fi control, debug
 * logging and drive-data collection, spinners for time format and length unit, a cache size
 * display with a clear action, and per-device one-key report switches. onCreateView binds the
 * widgets in initView, fills them from ConfigMgr, GlobalConfig and VTimeFormat in initData, then
 * wires clicks in initListener; each step uses fields the previous one set. Storage and server
 * work runs through SystemUtils.asyncTaskExec. onResume refreshes device report states and then
 * rebuilds the report section, whose switches share onekeyReportClickListener and read their
 * device from the view tag.
 */
package com.bririrex.app.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.confmgr.service.ConfigMgr;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.framework.language.VTimeFormat;
import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.activity.OneKeyReportSettingActivity;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.listview.NoScrollListView;
import com.bririrex.app.ui.widget.switcher.Switch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SettingAppAdvancedFragment extends AbsFragment implements View.OnClickListener{
    private static final String TAG = "SettingAppAdvancedFragment";
    private View rootView;
    private Switch autoWifiCtrlSwitch;
    private Switch collectDataSwitch;
    private Switch debugModeSwitch;
    /**
     * Assigned in onCreateView before initView and initData run; it supplies the autoWifiCtrl and
     * data-collection values, and changes to config are persisted through configDao.update.
     */
    private ConfigMgr configMgr;
    private TextView cacheSizeTv;
    private View waitInd;
    private Spinner timeFormatSpinner;
    private Spinner unitSpinner;
    private LinearLayout onekeyReportll;
    private Switch oneDevReportSwitch;
    private NoScrollListView moreReportDevlv;
    private ImageView moreLine;
    private DeviceService devMgr;
    /**
     * timeFormats has the auto entry at index 0, so spinner position 0 means automatic and
     * position n maps to timeFormats.get(n).
     */
    private List<String> timeFormats;
    private List<String> timeFormatsRu;
    private List<String> unitParmas;

    /**
     * Created only when more than one device can use one-key report; with one device the single
     * switch is used instead.
     */
    private OneKeyReportDevsAdapter oneKeyReportDevsAdapter;

    private void initData() {
        autoWifiCtrlSwitch.setChecked(configMgr.config.autoWifiCtrl);

        // debug模式
        debugModeSwitch.setChecked(GlobalConfig.IS_PRINTF_VLOG_MODE);
        collectDataSwitch.setChecked(configMgr.isAllowCollectDriveData());

        timeFormats = VTimeFormat.getFulls();
        // Inserting the auto entry at index 0 shifts every format up by one, so a format at index
        // 2 of getFulls() appears at spinner position 3.
        timeFormats.add(0, getStrings(R.string.setting_other_auto_time_format));
        timeFormatsRu = VTimeFormat.getFullsRu();
        timeFormatsRu.add(0, getStrings(R.string.setting_other_auto_time_format));
        ArrayAdapter<String> adapterTime = new ArrayAdapter<String>(getActivity(),
                R.layout.comm_spinner_simple_item, "ru_RU".equals(LanguageMgr.getAppLanStr()) ? timeFormatsRu : timeFormats);
        adapterTime.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeFormatSpinner.setAdapter(adapterTime);
        // indexOf returns -1 when the user's format is not in the list, and index 0 is the auto
        // entry; both cases end up selecting position 0.
        final int selected = timeFormats.indexOf(VTimeFormat.getUserFull());
        timeFormatSpinner.setSelection(selected > 0 ? selected : 0);
        timeFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Holds the last accepted position; starting it at the initial selection makes the
            // callback the spinner fires for that selection return early.
            int selectedPosition = selected > 0 ? selected : 0;

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // 同一项目里已经选择，就不需要重复操作
                if (selectedPosition == position) {
                    return;
                }
                // Position 0 passes null to choose the automatic format, any other position passes
                // the format string. Only on success is the position recorded and
                // LANGUAGE_TIME_FORMAT_CHANGE sent with the current format; on failure the spinner
                // is set back, and the resulting callback matches selectedPosition and returns
                // early.
                if (VTimeFormat.setDefault(position == 0 ? null : timeFormats.get(position))) {
                    selectedPosition = position;
                    LanguageMgr.getInstance().notifyMessage(GlobalMsgID.LANGUAGE_TIME_FORMAT_CHANGE,
                            VTimeFormat.getCurrent());
                } else {
                    //Result fail,must restore setting
                    timeFormatSpinner.setSelection(selectedPosition);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        // The unit row is shown only when several length units are supported; otherwise it is
        // hidden and unitParmas stays null.
        if (GlobalConfig.isSupportMulticLengthUnit()) {
            rootView.findViewById(R.id.setting_unit_layout).setVisibility(View.VISIBLE);
            unitParmas = new ArrayList<String>();
            // List order fixes the stored value: position 0 is metric and 1 is English, and the
            // position itself is what gets saved.
            unitParmas.add(getStrings(R.string.setting_unit_metric));
            unitParmas.add(getStrings(R.string.setting_unit_english));
            ArrayAdapter<String> unitAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.comm_spinner_simple_item, unitParmas);
            unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            unitSpinner.setAdapter(unitAdapter);
            // A negative stored metric falls back to position 0.
            final int lengthMetric = GlobalConfig.getLengthMetric();
            unitSpinner.setSelection(lengthMetric > 0 ? lengthMetric : 0);
            unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                int selectedPosition = lengthMetric > 0 ? lengthMetric : 0;
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // 同一项目里已经选择，就不需要重复操作
                    if (selectedPosition == position) {
                        return;
                    }
                    selectedPosition = position;
                    // The new position is saved both in VParams under length_unit_tagint and in
                    // GlobalConfig, before any device sync is attempted.
                    VParams.putParam("length_unit_tagint", position);
                    GlobalConfig.setLengthMetric(position);

                    // The unit is pushed to the device only when it is connected and the camera
                    // Wi-Fi matches its bssid, ssid and IP; the sync runs in a background task.
                    // Otherwise the change stays local.
                    final Device curDev = AppLib.getInstance().devMgr.getCurConnectDev();
                    if (curDev != null && curDev.isConnected) {
                        if(AppLib.getInstance().phoneMgr.netMgr.wifiHandler.
                                isCameraWifiOK(curDev.bssid, curDev.ssid, curDev.ipAddrStr) && GlobalConfig.isSupportMulticLengthUnit()){
                            SystemUtils.asyncTaskExec(new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] objects) {
                                    AppLib.getInstance().devMgr.synUnit2Device(curDev);
                                    return null;
                                }
                            });
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {}
            });
        }else {
            rootView.findViewById(R.id.setting_unit_layout).setVisibility(View.GONE);
        }

        // Shows the wait indicator, measures the cache size in the background, then shows the
        // formatted size.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Long>() {
            @Override
            protected void onPreExecute() {
                waitInd.setVisibility(View.VISIBLE);
            }

            @Override
            protected Long doInBackground(Object... params) {
                return AppLib.getInstance().phoneMgr.storeMgr.getCacheSize();
            }

            @Override
            protected void onPostExecute(Long size) {
                //已经切换Fragment了/退出activity了
                if(!isVisible()){
                    return ;
                }
                cacheSizeTv.setText(FileUtils.showFileSize(size));
                waitInd.setVisibility(View.GONE);
            }
        });
    }

    /**
     * All four views share this fragment's onClick, which dispatches on the view id.
     */
    private void initListener(){
        autoWifiCtrlSwitch.setOnClickListener(this);
        debugModeSwitch.setOnClickListener(this);
        collectDataSwitch.setOnClickListener(this);
        rootView.findViewById(R.id.clear_cache_ly).setOnClickListener(this);
    }

    private void initView(){
        // The debug mode row is hidden when isBelteTixAbroadVersion is set and shown otherwise.
        if(GlobalConfig.isBelteTixAbroadVersion){
            rootView.findViewById(R.id.ly_debug_mode).setVisibility(View.GONE);
        }else{
            rootView.findViewById(R.id.ly_debug_mode).setVisibility(View.VISIBLE);
        }
        autoWifiCtrlSwitch = (Switch)rootView.findViewById(R.id.auto_wifi_ctrl_switch);
        debugModeSwitch = (Switch)rootView.findViewById(R.id.debug_mode_switch);
        collectDataSwitch = (Switch)rootView.findViewById(R.id.collect_data_switch);
        cacheSizeTv = (TextView)rootView.findViewById(R.id.cache_size_text);
        waitInd = rootView.findViewById(R.id.wait_progress);
        timeFormatSpinner = (Spinner)rootView.findViewById(R.id.time_format_spinner_model);
        unitSpinner = (Spinner)rootView.findViewById(R.id.unit_spinner_model);
        onekeyReportll = (LinearLayout) rootView.findViewById(R.id.ll_reporter);
        oneDevReportSwitch = (Switch) rootView.findViewById(R.id.onekey_report_switch);
        moreReportDevlv = (NoScrollListView) rootView.findViewById(R.id.more_dev_lv);
        moreLine = (ImageView) rootView.findViewById(R.id.more_line);
        // The data-collection row is shown only when the community feature is supported.
        if(GlobalConfig.isSupportBeltetixCommunity()){
            rootView.findViewById(R.id.collect_data_layout).setVisibility(View.VISIBLE);
        }else {
            rootView.findViewById(R.id.collect_data_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.setting_title_app_advanced);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_wifi_ctrl_switch:
                // The whole config object is written back after changing one field.
                configMgr.config.autoWifiCtrl = autoWifiCtrlSwitch.isChecked();
                configMgr.configDao.update(configMgr.config);
                break;
            case R.id.debug_mode_switch:
                // The debug flag is updated globally, saved in VParams under
                // app_debug_mode_tagboolean, and applied to VLog and to the video library's log
                // output.
                GlobalConfig.IS_PRINTF_VLOG_MODE = debugModeSwitch.isChecked();
                VParams.putParam("app_debug_mode_tagboolean", GlobalConfig.IS_PRINTF_VLOG_MODE);
                VLog.updateLevel(GlobalConfig.IS_PRINTF_VLOG_MODE);
                VPlayerConfig.setVideoLibShowLog(GlobalConfig.IS_PRINTF_VLOG_MODE);
                break;
            case R.id.collect_data_switch:
                configMgr.setAllowCollectDriveData(collectDataSwitch.isChecked());
                break;
            case R.id.clear_cache_ly:
                // Clearing only starts after the user confirms in this dialog; the dialog is
                // dismissed first so the wait indicator is not covered.
                final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(getActivity(), getStrings(R.string.clear_cache_confirm));
                dlg.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Long>() {
                            @Override
                            protected void onPreExecute() {
                                waitInd.setVisibility(View.VISIBLE);
                            }

                            @Override
                            protected Long doInBackground(Object... params) {
                                AppLib.getInstance().phoneMgr.storeMgr.clearCache();
                                // The task returns 0 and onPostExecute shows a zero size directly
                                // instead of measuring the cache again.
                                return 0L;
                            }

                            @Override
                            protected void onPostExecute(Long size) {
                                //已经切换Fragment了/退出activity了
                                if(!isVisible()){
                                    return ;
                                }
                                cacheSizeTv.setText(FileUtils.showFileSize(0L));
                                waitInd.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                dlg.isBackCancel = true;
                dlg.show();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        configMgr = AppLib.getInstance().configMgr;
        rootView = inflater.inflate(R.layout.setting_fragment_app_advanced_layout, null);
        devMgr = AppLib.getInstance().devMgr;
        // initView must run first because initData and initListener use the widget fields it
        // assigns.
        initView();
        initData();
        initListener();
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // The report section is refreshed only when isSupportExposure(null) is true; otherwise it
        // keeps the visibility set in the layout.
        if (LanguageSupportChecker.isSupportExposure(null)) {
            //初始化设备列表
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Object... objects) {
                    // Iterates over a copy of getDevs() on a background thread.
                    List<Device> devs = new ArrayList<>();
                    devs.addAll(AppLib.getInstance().devMgr.getDevs());
                    VLog.w(TAG, "devs：" + devs.toString());
                    for (Iterator iterator = devs.iterator(); iterator.hasNext(); ) {
                        Device dev = (Device) iterator.next();
                        // Only devices with a VOD device have their auto-report state queried from
                        // the server before the section is rebuilt.
                        if (dev.isHasVodDev()) {
                            //更新设备的开关状态
                            AppLib.getInstance().reportMgr.queryDevAutoReportStatus(dev);
                        }
                    }
                    return true;
                }

                // Runs on the UI thread after every query has finished, so the switches show the
                // refreshed states.
                @Override
                protected void onPostExecute(Boolean result) {
                    //更新一键上报的view
                    initDevOnekeyReport();
                }
            });
        }
    }

    /**
     * Picks the layout by device count. For example, 0 devices hides the section, 1 shows a single
     * switch bound to that device, and 3 shows the list with three rows.
     */
    private void initDevOnekeyReport() {
        //更新switch的状态
        List<Device> devsCanOek = devMgr.getAllToShowDevList(devMgr.findSimSupportDevs());
        if(devsCanOek.size() == 0){
            onekeyReportll.setVisibility(View.GONE);
        }else if(devsCanOek.size() == 1){        //一台设备
            onekeyReportll.setVisibility(View.VISIBLE);
            oneDevReportSwitch.setVisibility(View.VISIBLE);
            moreReportDevlv.setVisibility(View.GONE);
            moreLine.setVisibility(View.GONE);
            // The device is kept in oneReportDev and also set as the switch's tag, which is what
            // the click listener reads.
            oneReportDev = devsCanOek.get(0);
            oneDevReportSwitch.setChecked(oneReportDev.isOnekeyReportOpen());
            oneDevReportSwitch.setOnClickListener(onekeyReportClickListener);
            oneDevReportSwitch.setTag(oneReportDev);
        }else {     //多台设备
            onekeyReportll.setVisibility(View.VISIBLE);
            oneDevReportSwitch.setVisibility(View.GONE);
            moreReportDevlv.setVisibility(View.VISIBLE);
            moreLine.setVisibility(View.VISIBLE);
            // A new adapter is built on each refresh from the current device list.
            oneKeyReportDevsAdapter = new OneKeyReportDevsAdapter(devsCanOek);
            moreReportDevlv.setAdapter(oneKeyReportDevsAdapter);
        }
    }

    private Device oneReportDev;
    /**
     * Shared by the single switch and every list row. A checked switch requests opening reporting
     * for the tagged device, and an unchecked one requests closing it.
     */
    View.OnClickListener onekeyReportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.onekey_report_switch:
                    Device dev = (Device) v.getTag();
                    Switch reportSwitch = (Switch)v;
                    if(reportSwitch.isChecked()){
                        doConnectInternetOperateReport(true, false, dev,reportSwitch);
                    }else {
                        doConnectInternetOperateReport(false, true, dev,reportSwitch);
                    }
                    break;
            }
        }
    };

    /**
     * Makes sure the internet is reachable before changing the report state. Callers pass
     * closeReport as the opposite of openReport, so exactly one action is requested.
     */
    private void doConnectInternetOperateReport(final boolean openReport, final boolean closeReport, final Device dev, final Switch reportSwitch) {
        networkMgr.startInternetConnectTask(new NetworkConnectListener() {
            @Override
            public boolean onConnecting() {
                return false;
            }

            @Override
            public void onConnectResult(boolean isSucess, boolean isAbort) {
                // On failure setChecked(!openReport) puts the switch back. A failed open becomes
                // unchecked and a failed close becomes checked; a toast reports the network
                // failure.
                if (isSucess) {
                    if (openReport) {
                        openDevOnekeyReport(dev, reportSwitch);
                    } else if (closeReport) {
                        closeDevOnekeyReport(dev, reportSwitch);
                    }
                } else {
                    reportSwitch.setChecked(!openReport);
                    VToast.makeShort(R.string.comm_msg_net_connected_fail);
                }
                // Dialogs are dismissed after the result in either case, including the waiting
                // dialog that onPreConn may have shown.
                VDialog.dismissAll();
            }

            @Override
            public boolean onPreConn(final boolean isSuccess, boolean needWaitConnect) {
                // If the internet is already available the action runs at once. Otherwise a
                // waiting dialog is shown with 10000 as its argument. The returned isSuccess is
                // passed back to the connect task.
                if (isSuccess) {
                    if (openReport) {
                        openDevOnekeyReport(dev, reportSwitch);
                    } else if (closeReport) {
                        closeDevOnekeyReport(dev, reportSwitch);
                    }
                } else {
                    VDialog.dismissAll();
                    WaitingDialog waitDlg = WaitingDialog.createGeneralDialog(getContext(), getString(R.string.comm_con_wait_internet_switch));
                    waitDlg.show(10000);
                }
                return isSuccess;
            }

            @Override
            public void onException(int errCode) {

            }
        });
    }

    /**
     * After the logon check, either sends the user to fill in report settings or submits the
     * device info and opens reporting in the background.
     */
    private void openDevOnekeyReport(final Device dev, final Switch reportSwitch) {
        ServerUiUtils.checkLogonAndDoSomething(activity, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean isCancel) {
                //判断当前设备的联系人信息和完整度
                User user = AppLib.getInstance().userMgr.getUser();
                // A missing temporary contact, missing or invalid secrecy info, or a SIM that
                // still needs enabling sends the user to OneKeyReportSettingActivity instead of
                // opening reporting.
                if (StringUtils.isEmpty(user.getTemporaryContact()) || user.secrecyInfo == null || !user.secrecyInfo.isStrictValid()
                        || dev.simCardParamInfo.isNeedSimEnableTip()) {
                    //进入填写联系人信息的界面
                    doGotoOnekeyReoprtSettingActvity(dev);
                } else {
                    //打开一键上报
                    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Object[] params) {
                            try {
                                //保存联系
                                int ret = AppLib.getInstance().userMgr.submitDevinfo(dev);
                                // submitDevinfo must return 0 before the status update is
                                // attempted, and the update must also return 0 for the task to
                                // report success.
                                if (ret == 0) {
                                    //开启一键上报
                                    return AppLib.getInstance().reportMgr.updateDevAutoReportStatus(dev, Device.REPORT_STATUS_OPEND) == 0;
                                }
                            } catch (Exception e) {
                                // An exception is logged and the task falls through to returning
                                // false.
                                VLog.i(TAG, "updateDevAutoReportStatus", e);
                            }
                            return false;
                        }
                        @Override
                        protected void onPostExecute(Boolean result) {
                            // On failure a toast is shown, and the switch is unchecked only if the
                            // fragment is still visible.
                            if (!result) {
                                VToast.makeLong(R.string.comm_msg_set_failed);
                                if (isVisible())
                                    reportSwitch.setChecked(false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Closing needs no contact check; it only updates the report status to closed after the logon
     * check.
     */
    private void closeDevOnekeyReport(final Device dev, final Switch reportSwitch) {
        ServerUiUtils.checkLogonAndDoSomething(activity, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean isCancel) {
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Object[] params) {
                        // An exception sets ret to a non-zero value, which is treated as failure,
                        // so the switch is reverted in that case.
                        int ret = 0;
                        try {
                            ret = AppLib.getInstance().reportMgr.updateDevAutoReportStatus(dev, Device.REPORT_STATUS_CLOSE);
                        } catch (Exception e) {
                            VLog.i(TAG, "updateDevAutoReportStatus", e);
                            ret = -1;
                        }
                        return ret;
                    }
                    @Override
                    protected void onPostExecute(Integer result) {
                        // Any non-zero result, including the -1 from an exception, re-checks the
                        // switch if the fragment is still visible.
                        if (result != 0) {
                            VToast.makeLong(R.string.comm_msg_set_failed);
                            if (isVisible())
                                reportSwitch.setChecked(true);
                        }
                    }
                });
            }
        });
    }

    private void doGotoOnekeyReoprtSettingActvity(Device dev) {
        Intent intent = new Intent(getActivity(), OneKeyReportSettingActivity.class);
        // Passes the device's uuid and bssid as extras for the settings activity to identify the
        // device.
        intent.putExtra("extra_uuid", dev.devUuid);
        intent.putExtra("extra_bssid", dev.bssid);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the activity in the task and
        // clears the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Backs the multi-device list with one row per device, each row holding a name and a report
     * switch.
     */
    private class OneKeyReportDevsAdapter extends BaseAdapter{

        private List<Device> devs;

        public OneKeyReportDevsAdapter(List<Device> devs) {
            this.devs = devs;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return devs.size();
        }

        @Override
        public Object getItem(int position) {
            return devs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows are identified by position because the list has no stable device id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view tag, so findViewById runs only
            // when a row is first inflated.
            if(convertView == null){
                convertView = View.inflate(getContext(), R.layout.onekey_report_more_dev_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.device_name);
                holder.reportSwitch = (Switch) convertView.findViewById(R.id.onekey_report_switch);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            Device dev = devs.get(position);
            // Devices whose SSID passes the IOV check are named from thirdDeviceSsid; all others
            // use ssid.
            if(IOVWifiUtils.isSsidStartsWithIOV(dev)){
                holder.nameText.setText(VerConstant.getShowWifiName(dev.thirdDeviceSsid, dev));
            }else {
                holder.nameText.setText(VerConstant.getShowWifiName(dev.ssid, dev));
            }
            // The state, tag and listener are reset on every bind because a recycled row still
            // carries the previous device.
            holder.reportSwitch.setChecked(dev.isOnekeyReportOpen());
            holder.reportSwitch.setTag(dev);
            holder.reportSwitch.setOnClickListener(onekeyReportClickListener);
            return convertView;
        }
    }

    /**
     * Caches one row's name text and report switch.
     */
    static class ViewHolder {
        TextView nameText;
        Switch reportSwitch;
    }

}
