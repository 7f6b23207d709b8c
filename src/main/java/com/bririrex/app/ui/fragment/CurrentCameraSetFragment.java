/*
 * Lets the user choose which camera in the connected device group is the front one, and sends that
 * choice to the devices. initData builds the list from the connected device and its associated
 * devices, and marks the stored front device as selected. The list click handler updates the
 * shared `selected` index and the name label. On confirm, if every device matches the M6Plus model
 * string, a dialog leads to a background chain of location, master/slave and reboot commands;
 * otherwise only the location commands run. Each step that succeeds saves a bssid pair into a
 * persisted string set, and a toast reports the outcome.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CurrentCameraSetFragment extends AbsFragment {
    private Context context;
    private View mView;
    private ListView deviceLv;
    private DeviceAdapter deviceAdapter;
    private Button confrimBtn;
    private String tag = "CurrentCameraSetFragment";
    // 设备一组集合
    private List<Device> deviceList = new ArrayList<>();
    // 索引
    private int selected = 0;
    private DeviceService devMgr;
    private TextView selectedName;
    /**
     * Starts true and is cleared in initData as soon as one device's model does not match; the
     * confirm handler reads it to pick the path.
     */
    private boolean isAllM6p = true;

    /**
     * Only the dialog's confirm button starts the command chain; because isBackCancel is set, back
     * just closes the dialog.
     */
    private void createDeviceRebootDlg() {

        InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(mContext,
                getStrings(R.string.setting_double_prompt_user_device_reboot));
        dlg.isBackCancel = true;
        dlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chain runs asynchronously, so the dialog is dismissed at once without
                // waiting for the device commands.
                setDeviceLocationAndRalation();
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * Must run after initView, because it writes to selectedName and deviceLv. The connected
     * device is index 0, followed by its associated devices in their own order.
     */
    private void initData() {
        devMgr = AppLib.getInstance().devMgr;
        // 获取当前连接的设备
        Device dev = devMgr.getCurConnectDev();
        deviceList.add(dev);
        List<Device> asdevlist = dev.associationdevList;
        for (Device copy : asdevlist) {
            deviceList.add(copy);
        }
        Device frontDev = devMgr.getCurFrontDev();
        for (Device d : deviceList) {
            // If frontDev is null or not in the list, selected stays 0 and the connected device
            // shows as chosen; if several entries are equal, the last one wins.
            if (d.equals(frontDev)) {
                selected = deviceList.indexOf(d);
            }
        }
        if (frontDev != null) {
            // Whether thirdDeviceSsid or ssid is shown depends on the connected device dev passing
            // the IOV check, even when the label shows frontDev.
            if (IOVWifiUtils.isSsidStartsWithIOV(dev)) {
                selectedName.setText(VerConstant.getShowWifiName(frontDev.thirdDeviceSsid, dev));
            } else {
                selectedName.setText(VerConstant.getShowWifiName(frontDev.ssid, dev));
            }
        } else {
            if (IOVWifiUtils.isSsidStartsWithIOV(dev)) {
                selectedName.setText(VerConstant.getShowWifiName(dev.thirdDeviceSsid, dev));
            } else {
                selectedName.setText(VerConstant.getShowWifiName(dev.ssid, dev));
            }
        }

        deviceAdapter = new DeviceAdapter(mContext);
        deviceLv.setAdapter(deviceAdapter);
        deviceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the row already selected only redraws; a different row moves the
                // selection and refreshes the label from that row's device.
                if (position != selected) {
                    selected = position;
                    Device d = (Device) deviceAdapter.getItem(position);
                    if (IOVWifiUtils.isSsidStartsWithIOV(d)) {
                        selectedName.setText(VerConstant.getShowWifiName(d.thirdDeviceSsid, d));
                    } else {
                        selectedName.setText(VerConstant.getShowWifiName(d.ssid, d));
                    }
                }
                // Redraws the rows so that getView moves the selected icon to the new position.
                deviceAdapter.notifyDataSetChanged();
            }
        });

        // 都是M6p的时候才提示重启摄像头
        for (Device d : deviceList) {
            // Example: if one device matches "BelteTix M6Plus" and another does not, isAllM6p ends
            // false, so confirm skips the dialog, the master/slave commands and the reboot.
            String m = VerConstant.modeMatchMethod(d.model);
            if (!"BelteTix M6Plus".equals(m)) {
                isAllM6p = false;
            }
        }

    }

    private void initListener() {
        confrimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VLog.d(tag, "isAllM6p:" + isAllM6p);
                if (isAllM6p) {
                    createDeviceRebootDlg();
                } else {
                    // For mixed or non-M6Plus groups, only the front/back location commands are
                    // sent, off the UI thread; the toast shows in onPostExecute on the UI thread.
                    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {

                        @Override
                        protected Boolean doInBackground(Object... params) {
                            if (setDeviceListLocation()) {
                                return true;
                            }
                            return false;
                        }

                        @Override
                        protected void onPostExecute(Boolean success) {
                            if (success) {
                                VToast.makeShort(R.string.setting_set_successed);
                            } else {
                                VToast.makeShort(R.string.setting_set_failed);
                            }
                        }
                    });
                }
            }
        });
    }

    private void initView() {
        deviceLv = (ListView) mView.findViewById(R.id.device_for_select);
        confrimBtn = (Button) mView.findViewById(R.id.btn_confirm);
        selectedName = (TextView) mView.findViewById(R.id.front_carmera_name);
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.setting_double_currentFollow_front_carmera_title);
    }

    /**
     * Runs on a background thread. It sends "forward" to the selected device and "backside" to
     * every other device, in list order. The first nonzero faultNo returns false at once: devices
     * earlier in the list have already received their command, but the front device and the saved
     * set stay unchanged.
     */
    private boolean setDeviceListLocation() {
        Device current = (Device) deviceAdapter.getItem(selected);
        String loc = "";
        for (Device d : deviceList) {
            if (current.equals(d)) {
                loc = "forward";
            } else {
                loc = "backside";
            }
            RspMsg rsp = devMgr.setAssFrontOrBackCarmera(d, loc);

            if (rsp.faultNo != 0) {
                return false;
            }
        }

        // Reached only when every device accepted its command, so the stored front device matches
        // what was sent.
        devMgr.setCurFrontDev(current);
        // 此处为存档操作 begin.
        Set<String> setAssociateLocations = (Set<String>) VParams.getParam("associated_device_front_tagset",
                new HashSet<String>());
        // Falls back to an empty set when the stored value comes back null.
        if (setAssociateLocations == null) {
            setAssociateLocations = new HashSet<String>();
        }

        // Resolves the group's master device: the first associated device for a parent, the parent
        // for a child, or the device itself otherwise.
        Device mastDev = null;
        if (current.isAssociaParentSelf()) {
            mastDev = current.associationdevList.get(0);
        } else if (current.isAssociaChildSelf()) {
            mastDev = current.getParentDev();
        } else {
            // 本身就是主设备
            mastDev = current;
        }
        // Example: current bssid C with parent P gives front "C/P" and back "P/C". The reversed
        // pair is removed, so only one orientation of the pair remains. If current is its own
        // master, both strings are "C/C" and the set ends up holding it once.
        String front_dev_str = current.bssid + "/" + mastDev.bssid;
        String back_dev_str = mastDev.bssid + "/" + current.bssid;
        if (setAssociateLocations.contains(back_dev_str)) {
            setAssociateLocations.remove(back_dev_str);
        }
        setAssociateLocations.add(front_dev_str);
        VLog.v(tag, "after save front dev sets:" + setAssociateLocations.toString());
        // The whole modified set is written back under the same key that was read.
        VParams.putParam("associated_device_front_tagset", setAssociateLocations);
        // 此处为存档操作 end.
        return true;
    }

    /**
     * Same pattern as setDeviceListLocation, but it sends "master" to the selected device and
     * "slave" to the others, and saves under its own key. It does not change the current front
     * device.
     */
    private boolean setDeviceListRelationship() {
        Device current = (Device) deviceAdapter.getItem(selected);
        String loc = "";
        for (Device d : deviceList) {
            if (current.equals(d)) {
                loc = "master";
            } else {
                loc = "slave";
            }
            // The faultNo is logged before checking, so a failing device shows in the log before
            // the early return.
            RspMsg rsp = devMgr.setAssMianOrAttachCarmera(d, loc);
            VLog.d(tag, "rsp.faultNo:" + rsp.faultNo);
            if (rsp.faultNo != 0) {
                return false;
            }
        }

        // 此处为存档操作 begin.
        Set<String> setAssociateLocations = (Set<String>) VParams.getParam("associated_device_main_tagset",
                new HashSet<String>());
        if (setAssociateLocations == null) {
            setAssociateLocations = new HashSet<String>();
        }

        Device mastDev = null;
        if (current.isAssociaParentSelf()) {
            mastDev = current.associationdevList.get(0);
        } else if (current.isAssociaChildSelf()) {
            mastDev = current.getParentDev();
        } else {
            // 本身就是主设备
            mastDev = current;
        }

        // Builds the pair the same way as the front/back save, e.g. "C/P" kept and "P/C" removed.
        String main_dev_str = current.bssid + "/" + mastDev.bssid;
        String attach_dev_str = mastDev.bssid + "/" + current.bssid;
        if (setAssociateLocations.contains(attach_dev_str)) {
            setAssociateLocations.remove(attach_dev_str);
        }

        setAssociateLocations.add(main_dev_str);
        VLog.v(tag, "after save main dev sets:" + setAssociateLocations.toString());
        VParams.putParam("associated_device_main_tagset", setAssociateLocations);
        // 此处为存档操作 end.

        return true;
    }

    /**
     * Three steps run in order on a background thread, and each runs only if the previous one
     * returned true. A failed location step therefore sends no master/slave commands and no
     * reboot, and any failure shows the failed toast.
     */
    private void setDeviceLocationAndRalation() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {

                if (setDeviceListLocation()) {

                    if (setDeviceListRelationship()) {
                        // 重启
                        if (setDeviceReboot()) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    VToast.makeShort(R.string.setting_set_successed);
                } else {
                    VToast.makeShort(R.string.setting_set_failed);
                }
            }
        });
    }

    /**
     * Passes the whole list, the connected device included; the result comes straight from devMgr.
     */
    private boolean setDeviceReboot() {
        return devMgr.setDeviceReboot(deviceList);
    }

    /**
     * The order matters: initView finds the widgets that initData fills, and initListener attaches
     * to confrimBtn.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the returned view is attached by the fragment machinery.
        mView = inflater.inflate(R.layout.setting_current_carmera_layout, null);
        initView();
        initData();
        initListener();
        return mView;
    }

    /**
     * Reads deviceList and selected straight from the fragment, so notifyDataSetChanged after a
     * change is enough to refresh it.
     */
    private class DeviceAdapter extends BaseAdapter {
        private Context context;

        public DeviceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since rows have no other stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h = null;
            // A holder is built only for newly inflated rows; recycled rows get theirs back from
            // the view tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.setting_select_front_device_item_layout, null);
                h = new ViewHolder();
                h.nameText = (TextView) convertView.findViewById(R.id.device_name_tv);
                h.stateIcon = (ImageView) convertView.findViewById(R.id.select_state_icon);
                convertView.setTag(h);
            }
            h = (ViewHolder) convertView.getTag();
            Device dev = (Device) getItem(position);
            // The row label uses isIOV to choose between thirdDeviceSsid and ssid for the row's
            // own device.
            if(IOVWifiUtils.isIOV(dev)) {
                h.nameText.setText(VerConstant.getShowWifiName(dev.thirdDeviceSsid, dev));
            }else{
                h.nameText.setText(VerConstant.getShowWifiName(dev.ssid, dev));
            }
            // Each bind resets the icon, so recycled rows never keep a stale selected mark.
            if (position == selected) {
                h.stateIcon.setBackgroundResource(R.drawable.setting_front_carmera_selected_icon);
            } else {
                h.stateIcon.setBackgroundResource(R.drawable.setting_front_carmera_select_icon);
            }
            return convertView;
        }
    }

    /**
     * Caches the row's two child views so getView avoids repeated findViewById lookups.
     */
    private static class ViewHolder {
        TextView nameText;
        ImageView stateIcon;
    }

    @Override
    protected boolean isSelectionLocked() {
        return false;
    }
}
