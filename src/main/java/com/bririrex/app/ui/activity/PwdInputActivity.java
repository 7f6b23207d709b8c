/*
 * Asks for a device's Wi-Fi password, tries to connect with it, and on success saves it and may
 * open a follow-up screen. onCreate finds the Device from the uuid and bssid extras and remembers
 * its current password. The confirm button checks the length, then postWifiConnect puts the
 * candidate into device.wifiPwd and calls NetworkUtils.doNetworkActivate with a callback. The
 * callback either puts the old password back and shows an error, or stores the device and opens
 * the live player or settings before finishing. onDestroy writes oldPwd back, so the device keeps
 * the last password that worked.
 */
package com.bririrex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.third.nvt.NvtDevSettingActivity;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.widget.dialog.DlgCallBack;

import java.text.MessageFormat;

public class PwdInputActivity extends AbsActionbarActivity
{
  public static final String TAG = "PwdInputActivity";
  private Button btnConfirm;
  private Context context;
  private Device device;
  private DeviceService devService;
  private TextView currDevText;
  private EditText pwdEdit;
  private InputMethodManager imm;
  public static final String KEY_INTO_VIEW = "key_into_view";
  // Screen to open after a successful connect: 1 = live player, 3 = device settings
  private int intoViewTag = 0;
  /**
   * Last password known to work: put back on failure and in onDestroy, replaced only after a
   * successful connect.
   */
  private String oldPwd;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.device_activity_password_reinput_layout);
    getSupportActionBar().setTitle(R.string.activity_title_revamp_device_pwd);
    this.context = this;
    this.imm = ((InputMethodManager)getSystemService("input_method"));
    this.devService = AppLib.getInstance().devMgr;
    // If no device matches the extras the activity closes before any view is built, since
    // everything after this uses device.
    if ((getIntent() != null) && ((this.device = this.devService.getDevByUuidAndBssid(getIntent().getStringExtra("extra_uuid"), getIntent().getStringExtra("extra_bssid"))) == null))
    {
      finish();
      return;
    }
    // With the default 0, neither navigation branch in the callback runs, so a successful connect
    // only finishes this screen.
    this.intoViewTag = getIntent().getIntExtra("key_into_view", this.intoViewTag);
    this.oldPwd = this.device.wifiPwd;
    initView();
  }
  
  protected boolean shouldReconnectApCamera()
  {
    return false;
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    // Puts oldPwd back so a candidate that was set but never confirmed is not left on the device
    // object.
    if (this.device != null) {
      this.device.wifiPwd = this.oldPwd;
    }
  }
  
  private void initView()
  {
    this.btnConfirm = ((Button)findViewById(R.id.confirm_button));
    this.pwdEdit = ((EditText)findViewById(R.id.pwd_input));
    // Caps typed input at the maximum length, so only the minimum needs checking on confirm.
    this.pwdEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(UiConst.WIFI_PWD_MAX_LENGTH) });
    
    this.currDevText = ((TextView)findViewById(R.id.curr_dev_text));
    // Starts with the wrong-password error shown and focus on the field, since setConnError
    // requests focus for any non-empty message.
    setConnError(getString(R.string.wifi_pwd_error));
    // For SSIDs that start with IOV, the name shown comes from thirdDeviceSsid rather than ssid.
    if (IOVWifiUtils.isSsidStartsWithIOV(this.device)) {
      this.currDevText.setText(VerConstant.getShowWifiName(this.device.thirdDeviceSsid, this.device));
    } else {
      this.currDevText.setText(VerConstant.getShowWifiName(this.device.ssid, this.device));
    }
    // IME_FLAG_NO_EXTRACT_UI
    this.pwdEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    
    this.btnConfirm.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        String pwd = PwdInputActivity.this.pwdEdit.getText().toString();
        // Rejects empty input or input shorter than the minimum: for example, "abc" (length 3)
        // shows the no-blank message and no connect is tried.
        if ((StringUtils.isEmpty(pwd)) || (pwd.length() < UiConst.WIFI_PWD_MIN_LENGTH))
        {
          PwdInputActivity.this.setConnError(MessageFormat.format(PwdInputActivity.this.getString(R.string.wifi_pwd_noblank), new Object[] { Integer.valueOf(8) }));
          return;
        }
        PwdInputActivity.this.hideKeyboard();
        PwdInputActivity.this.postWifiConnect(pwd);
      }
    });
  }
  
  private void postWifiConnect(String pwd)
  {
    DlgCallBack dlgCallBack = new DlgCallBack()
    {
      // A num of 0 means the connect worked; any other value is treated as a failure.
      public boolean numCallBack(Object num, boolean isCheck)
      {
        if (((Integer)num).intValue() != 0)
        {
          // Drops the rejected candidate so the device holds the last working password again.
          PwdInputActivity.this.device.wifiPwd = PwdInputActivity.this.oldPwd;
          
          PwdInputActivity.this.setConnError(PwdInputActivity.this.getString(R.string.wifi_pwd_error));
        }
        else
        {
          // Makes the candidate the new baseline, so onDestroy keeps it, and saves the device by
          // bssid.
          PwdInputActivity.this.oldPwd = PwdInputActivity.this.device.wifiPwd;
          PwdInputActivity.this.devService.devDao.updateByBssid(PwdInputActivity.this.device);
          if (PwdInputActivity.this.intoViewTag == 1)
          {
            Intent intent = new Intent(PwdInputActivity.this.context, LivePlayerActivity.class);
            VLog.v("PwdInputActivity", "intoPlayView ,device uuid : " + PwdInputActivity.this.device.devUuid);
            intent.putExtra("extra_uuid", PwdInputActivity.this.device.devUuid);
            intent.putExtra("extra_bssid", PwdInputActivity.this.device.bssid);
            // SINGLE_TOP reuses a player activity that is already on top instead of stacking
            // another.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PwdInputActivity.this.startActivity(intent);
          }
          else if (PwdInputActivity.this.intoViewTag == 3)
          {
            Intent intent = new Intent(PwdInputActivity.this.context, DeviceSettingActivity.class);
            // Devices with devApiType 1 go to NvtDevSettingActivity; all others go to
            // DeviceSettingActivity.
            if (PwdInputActivity.this.device.devApiType == 1) {
              intent = new Intent(PwdInputActivity.this.context, NvtDevSettingActivity.class);
            }
            intent.putExtra("extra_uuid", PwdInputActivity.this.device.devUuid);
            intent.putExtra("extra_bssid", PwdInputActivity.this.device.bssid);
            VLog.v("PwdInputActivity", "intoSettingView ,device uuid : " + PwdInputActivity.this.device.devUuid);
            PwdInputActivity.this.startActivity(intent);
          }
          PwdInputActivity.this.finish();
        }
        return true;
      }
    };
    // The connect call gets only the device, so the candidate password is placed on it first.
    this.device.wifiPwd = pwd;
    NetworkUtils.doNetworkActivate(this.context, this.device, dlgCallBack, false, true);
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    case android.R.id.home: 
      finish();
      break;
    default: 
      return super.onOptionsItemSelected(item);
    }
    // Returning true marks the home press as handled; other items go to the superclass.
    return true;
  }
  
  private void hideKeyboard()
  {
    // Clears any error shown before the keyboard is hidden and the connect starts.
    this.pwdEdit.setError(null);
    this.imm.hideSoftInputFromWindow(this.pwdEdit.getWindowToken(), 0);
  }
  
  private void setConnError(String msg)
  {
    this.pwdEdit.setError(msg);
    // A null or empty message only clears the error and does not move focus.
    if (!StringUtils.isEmpty(msg)) {
      this.pwdEdit.requestFocus();
    }
  }
}
