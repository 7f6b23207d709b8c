/*
 * Lets the user pick a nearby camera Wi-Fi network, enter its password and connect to the device
 * behind it. On creation, a cached camera network list is sorted, filtered by removeRepeat against
 * already-known devices, and shown. onCallPermission then checks location permissions before
 * searchDevice runs a timed background scan that refreshes the list and restores the selection.
 * The confirm button validates the password, warns if a VPN is active, and hands the chosen
 * network to postDevConnect. postDevConnect joins the Wi-Fi, finds the device, registers it and
 * opens the live view; currIndex, curSSID, isConnecting and connDlg are the state these steps
 * share.
 */
package com.bririrex.app.ui.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo.DetailedState;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.UCode;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler.VWifi;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.WaittingCancelDlg;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 设备搜索页面
 */
public class DeviceSearchActivity extends AbsActionbarActivity {
    public static final String TAG = "DeviceSearchActivity";
	/**
	 * Adapter over devWifiList; it draws the row at currIndex as checked, so it must be refreshed
	 * whenever currIndex or the list changes.
	 */
	private DevListAdapter devAdapter;
    private EditText pwdEdit;
    private ListView devsListView;
    private TextView currDevText;
    private TextView errText;
    private Button btnConfirm;
    private View backBtn,refleshBtn,preBtn,nextBtn,deviceConnectedLayout;
    /**
     * Filtered, sorted list of selectable networks; replaced wholesale after each scan, and the
     * adapter reads it directly.
     */
    private List<VWifi> devWifiList;
    private InputMethodManager imm;
    private LayoutInflater mInflater;
	public static final String ISJUMPHOME = "isjumpHome";
	private boolean isjumpHome = true;
	private ActionBar actionBar = null;

	/**搜索设备Dialog超时时间*/
	public static final int SEARCH_DEV_DLG_TIMEOUT = 25;

	/**
	 * SSID of the last selected row, used to keep the same network selected after a rescan and to
	 * decide when to clear a stale password error.
	 */
	private String curSSID = "";
	/**
	 * Selected row index; clamped in initDefalutSelect and range-checked again by the confirm
	 * button before use.
	 */
	private int currIndex = 0;
	/**
	 * Guards postDevConnect against starting a second connect task; cleared both when connDlg is
	 * dismissed and in the task's onPostExecute.
	 */
	private boolean isConnecting = false;
	/**
	 * Milliseconds the connect task keeps polling for the camera Wi-Fi; the connect dialog adds 15
	 * s on top (20000/1000+15 = 35 s).
	 */
	public static final int CONNECT_TIME_OUT = 20000;
	/**
	 * Connect progress dialog shared between the UI thread and the background connect loop, which
	 * polls its cancel state.
	 */
	private WaittingCancelDlg connDlg;
	/**
	 * Location permissions requested before scanning; searchDevice runs only once these are
	 * settled.
	 */
	private String[] needPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
        .ACCESS_COARSE_LOCATION};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The car build uses its own layout, which also carries the back, refresh, previous and
		// next buttons bound later.
		int layoutId = GlobalConfig.isCarVersion()?R.layout.device_activity_search_layout_4car:R.layout.device_activity_search_layout;
		setContentView(layoutId);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置activity透明度
		getSupportActionBar().setTitle(R.string.activity_title_nearby_device);

		if(GlobalConfig.isCarVersion()){
			getSupportActionBar().hide();
		}

		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Shows the handler's current camera list straight away, so the screen is not empty while
		// the timed scan started by onCallPermission runs.
		List<VWifi> wifiList = networkMgr.wifiHandler.getCameraWifiList();
		Collections.sort(wifiList);
		devWifiList = removeRepeat(wifiList, AppLib.getInstance().devMgr.getDevs());
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		isjumpHome = getIntent().getBooleanExtra(ISJUMPHOME, true);
		actionBar = getSupportActionBar();
		// initView must come before initListenter, which attaches listeners to the views it finds;
		// the permission check comes last because it can start a scan that updates those views.
		initView();
		initListenter();
		onCallPermission();
	}

	/**
	 * Also clears any error marker on the password field, since the field is validated again on
	 * the next confirm.
	 */
	private void hideKeyboard() {
		pwdEdit.setError(null);
		imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
	}

	private void initView() {
		btnConfirm = (Button)findViewById(R.id.confirm_button);
		deviceConnectedLayout=findViewById(R.id.device_connect_help_layout);
		currDevText = (TextView)findViewById(R.id.curr_dev_text);
		pwdEdit = (EditText)findViewById(R.id.pwd_input);
		// Caps typed input at UiConst.WIFI_PWD_MAX_LENGTH; the minimum length is checked
		// separately on confirm.
		pwdEdit.setFilters(new InputFilter[] {new LengthFilter(UiConst.WIFI_PWD_MAX_LENGTH)});
		devsListView = (ListView)findViewById(R.id.devs_list);
		devsListView.setVerticalScrollBarEnabled(false);//隐藏ListView的滚动条
		devsListView.setSelector(new ColorDrawable(0));//去除ListView的选中背景色
		if(GlobalConfig.isCarVersion()){
			devsListView.setDivider(new ColorDrawable(getResources().getColor(R.color.gray_4a4f61)));
			devsListView.setDividerHeight(1);
		}
		devAdapter = new DevListAdapter();
		devsListView.setAdapter(devAdapter);
		errText = (TextView)findViewById(R.id.devs_list_error_text);
		pwdEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		if(GlobalConfig.isCarVersion()){
			backBtn = findViewById(R.id.back_btn);
			refleshBtn = findViewById(R.id.reflesh_btn);
			refleshBtn.setVisibility(View.VISIBLE);
			preBtn = findViewById(R.id.pre_btn);
			nextBtn = findViewById(R.id.next_btn);
		}
		// Runs against the list built in onCreate, so a row is selected and its name shown before
		// any scan.
		initDefalutSelect();
	}
	
	/**
	 * Chooses what to show for devWifiList and selects a row; it is called after the first load
	 * and after every scan.
	 */
	private void initDefalutSelect() {
		if(devWifiList.size() > 0) {
			// A single entry matching this fixed BSSID is treated as no devices found: the list is
			// emptied and the error text shown.
			if (devWifiList.size() == 1 && devWifiList.get(0).BSSID.equals("00:00:00:00:00:00")) {
				devsListView.setVisibility(View.GONE);
				currDevText.setText(getString(R.string.device_title_nearby_nofound_device));
				devWifiList.clear();
				devAdapter.notifyDataSetChanged();
				errText.setVisibility(View.VISIBLE);
			} else {
				// Keeps a selection restored from before a rescan in range when the new list is
				// shorter, e.g. index 4 with 3 entries becomes 2.
				if (currIndex >= devWifiList.size()) {
					currIndex = devWifiList.size()-1;
				}
				devsListView.setVisibility(View.VISIBLE);
				devsListView.setSelection(currIndex);
				itemClicked(currIndex);
				errText.setVisibility(View.GONE);
			}
		} else {
			devsListView.setVisibility(View.GONE);
			currDevText.setText(getString(R.string.device_title_nearby_nofound_device));
		}
	}
	
	/**
	 * Makes the row at position the selection and updates the header text and, for one app
	 * variant, the password field.
	 */
	private void itemClicked(int position) {
		VWifi vWifi = devWifiList.get(position);
		// A password error belongs to the previous network, so it is cleared only when the
		// selection moves to a different SSID.
		if(!curSSID.equals(vWifi.SSID))
			pwdEdit.setError(null);
		currDevText.setText(VerConstant.getShowWifiName(vWifi.SSID, null));
		// Only this app variant pre-fills the password stored on the network entry.
		if(VerConstant.isVyApiDevApp()) {
			pwdEdit.setText(vWifi.wifiPwd);
		}
		curSSID = vWifi.SSID;
		currIndex = position;
		devAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Holds a row's views so a recycled row does not repeat findViewById.
	 */
	static class ViewHolder {
		ImageView checkBox;
		TextView nameText;
	}
	
	public class DevListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return devWifiList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return devWifiList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when the list has no recycled view; otherwise the holder saved
			// in the tag is reused.
			if(convertView == null) {
			    int layoutId = R.layout.device_listitem_search_line;
	            if(GlobalConfig.isCarVersion()){
	                layoutId = R.layout.device_listitem_search_line_4car;
	            }
				convertView = mInflater.inflate(layoutId, null);
				viewHolder = new ViewHolder();
				viewHolder.checkBox = (ImageView)convertView.findViewById(R.id.dev_choice_cb);
				viewHolder.nameText = (TextView)convertView.findViewById(R.id.dev_line_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			final VWifi vWifi = devWifiList.get(position);
			viewHolder.nameText.setText(VerConstant.getShowWifiName(vWifi.SSID, null));
			// Only the row at currIndex gets the filled check image; every other row is reset to
			// the empty one, because recycled rows keep their old image.
			if(currIndex == position) {
			    Drawable d = getResources().getDrawable(R.drawable.comm_img_checkbox_full);
			    if(GlobalConfig.isCarVersion()){
                    d = getResources().getDrawable(R.drawable.comm_img_checkbox_full_car);
                }
			    viewHolder.checkBox.setImageDrawable(d);
			} else {
			    Drawable d = getResources().getDrawable(R.drawable.comm_img_checkbox_empty_gray);
                if(GlobalConfig.isCarVersion()){
                    d = getResources().getDrawable(R.drawable.comm_img_checkbox_empty_gray_car);
                }
	            viewHolder.checkBox.setImageDrawable(d);
			}
			
			return convertView;
		}
		
	}

    @Override
	protected boolean shouldReconnectApCamera() {
		return false;
	}

	private void initListenter() {
		// Registers for the Wi-Fi message handled in msgArrival; onDestroy unregisters it.
		phoneMgr.register(GlobalMsgID.PHONE_WIFI_CONNECTED_USELESS, this);
		devsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				itemClicked(position);
			}			
		});

		deviceConnectedLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceSearchActivity.this, WebActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("web_url",getString(R.string.device_connect_url));
				intent.putExtra("title","");
				intent.putExtra("islocal", true);
				startActivity(intent);
			}
		});

		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against an empty list or a stale index before reading the selection.
				if (currIndex >= 0 && currIndex < devWifiList.size()) {
					VWifi tarWifi = devWifiList.get(currIndex);
					// The typed password is stored on the list entry, so reselecting the same
					// network later reads it back in itemClicked.
					tarWifi.wifiPwd = pwdEdit.getText().toString();
					// Rejects an empty password or one shorter than UiConst.WIFI_PWD_MIN_LENGTH,
					// showing the formatted minimum as the field error.
					if (StringUtils.isEmpty(tarWifi.wifiPwd) || tarWifi.wifiPwd.length() < UiConst.WIFI_PWD_MIN_LENGTH) {
						setConnError(MessageFormat.format(getString(R.string.wifi_pwd_noblank), UiConst.WIFI_PWD_MIN_LENGTH));
					} else {//输入合法
						hideKeyboard();
						//判断是否有开vpn
						if(NetworkMgr.isVpnUsed()) {
							// With a VPN on, connecting is not attempted; the dialog only offers
							// to open VPN settings, and the user must confirm again afterwards.
							final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(getContext(),getString(R.string.device_connect_vpn_tip));
							dlg.setConfirmBtnText(getString(R.string.h265_warn_setting));
							dlg.setConfirmListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setAction("android.settings.VPN_SETTINGS");
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									try {
										startActivity(intent);
									} catch (ActivityNotFoundException e){
										VLog.e(TAG, e.toString());
										intent.setAction("android.settings.SETTINGS");
										try {
											startActivity(intent);
										} catch (Exception e2) {
											e2.printStackTrace();
										}
									} finally {
										dlg.dismiss();
									}
								}
							});
							dlg.show();
						} else {
							postDevConnect(tarWifi);
						}
					}
				} else {
				    VToast.makeShort(R.string.device_msg_noselect);
				}
			}
		});
		if (GlobalConfig.isCarVersion()) {
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = 0;
					switch (v.getId()) {
						case R.id.back_btn:
							Intent data = new Intent();
							setResult(RESULT_CANCELED, data);
							finish();
							break;
						case R.id.reflesh_btn:
							onCallPermission();
							break;
						case R.id.pre_btn:
							// The page step is measured once, on first use, from the rows
							// currently visible, keeping one row of overlap: first 0 and last 5
							// give a step of 4.
							if (visibleItemNum <= 0) {
								visibleItemNum = devsListView.getLastVisiblePosition()
                                    - devsListView.getFirstVisiblePosition();
								visibleItemNum = visibleItemNum > 1 ? (visibleItemNum - 1) : visibleItemNum;
								VLog.v(TAG,
                                    "devsListView.getLastVisiblePosition() = "+devsListView.getLastVisiblePosition()+", devsListView.getFirstVisiblePosition() = "+devsListView.getFirstVisiblePosition()+", visibleItemNum = "+visibleItemNum);
							}
							// Scrolls back one page but never before row 0: first visible 2 with
							// step 4 goes to 0.
							position = devsListView.getFirstVisiblePosition() - visibleItemNum > 0 ?
                                devsListView.getFirstVisiblePosition() - visibleItemNum: 0;

							devsListView.smoothScrollToPosition(position);
							break;
						case R.id.next_btn:
							if (visibleItemNum <= 0) {
								visibleItemNum = devsListView.getLastVisiblePosition()
                                    - devsListView.getFirstVisiblePosition();
								visibleItemNum = visibleItemNum > 1 ? (visibleItemNum - 1) : visibleItemNum;
								VLog.v(TAG,
                                    "devsListView.getLastVisiblePosition() = "+devsListView.getLastVisiblePosition()+", devsListView.getFirstVisiblePosition() = "+devsListView.getFirstVisiblePosition()+", visibleItemNum = "+visibleItemNum);
							}
							// Scrolls forward one page, capped at the last row: last visible 5,
							// step 4 and 8 rows give min(9, 7) = 7.
							position = devsListView.getLastVisiblePosition() + visibleItemNum>
                                devsListView.getCount() - 1 ? devsListView.getCount() - 1 :
                                devsListView.getLastVisiblePosition() + visibleItemNum;
							devsListView.smoothScrollToPosition(position);
							break;
						default:
							break;
					}
				}
			};
			backBtn.setOnClickListener(clickListener);
			refleshBtn.setOnClickListener(clickListener);
			preBtn.setOnClickListener(clickListener);
			nextBtn.setOnClickListener(clickListener);
		}
	}

	/**
	 * Shows msg as the password field error; focus moves there only when there is a message, so
	 * passing null or empty only clears the error.
	 */
	private void setConnError(String msg){
		pwdEdit.setError(msg);
		if(!StringUtils.isEmpty(msg))
			pwdEdit.requestFocus();
	}

	@Override
	public boolean msgArrival(int what, Object arg1) {
		// When this Wi-Fi message arrives during a connect, the connect dialog is switched to
		// manual cancel; the background loop checks isCancel on it and then gives up.
		if(what == GlobalMsgID.PHONE_WIFI_CONNECTED_USELESS){
			if(isConnecting) {
				if(connDlg != null) {
					connDlg.setManualCancel();
				}
			}
		}
		return false;
	}

	/**
	 * Runs the timed camera scan off the UI thread behind a cancellable wait dialog, then rebuilds
	 * the list and selection.
	 */
	private void searchDevice() {
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<VWifi>>() {// 耗操作新开线程
			WaittingCancelDlg waitDlg = null;

			@Override
			protected List<VWifi> doInBackground(Object... params) {// 返回值作为参数，传给onPostExecute
				// The scan gets 10 s less than the dialog timeout, so results normally arrive
				// while the dialog is still showing.
				List<VWifi>devs = networkMgr.wifiHandler.getCameraWifiList(SEARCH_DEV_DLG_TIMEOUT*1000 -10000);
				Collections.sort(devs);
				return devs;
			}

			@Override
			protected void onPostExecute(List<VWifi> rst) {// 运行在UI线程中，可进行UI操作
				// If the dialog is no longer showing (cancelled or timed out), the scan result is
				// dropped and the list stays as it was.
				if(!waitDlg.isShowing())
					return;
				waitDlg.dismiss();
                VLog.v(TAG, "wifiList size:"+rst.size());
				// This result is cleared here only for the simplified Chinese locale; in other
				// locales it reaches removeRepeat, which may still drop it.
				if (rst.size() == 1 && rst.get(0).BSSID.equals("00:00:00:00:00:00") && Locale.SIMPLIFIED_CHINESE.equals(GlobalConfig.curLocale)) {
					rst.clear();
					errText.setVisibility(View.VISIBLE);
				} else {
					errText.setVisibility(View.GONE);
				}
				
				devAdapter.notifyDataSetInvalidated();
				// The previous selection is looked up again by SSID, ignoring case; if several
				// match, the last one wins, and with no match row 0 is selected.
				devWifiList = removeRepeat(rst, AppLib.getInstance().devMgr.getDevs());
				currIndex = 0;
				for (int i=0; i<devWifiList.size(); i++) {
					if (devWifiList.get(i).SSID.equalsIgnoreCase(curSSID)) {
						currIndex = i;
					}
				}
				devAdapter.notifyDataSetChanged();
				initDefalutSelect();
				// An empty scan result leads to a check that location services are on.
				if(rst.isEmpty()) {
				    DeviceConnectUtils.checkLocServiceEnable(DeviceSearchActivity.this);
				}
			}

			@Override
			protected void onPreExecute() {// 执行前台任务前被调用，可进行UI操作
				hideKeyboard();
				waitDlg = new WaittingCancelDlg(DeviceSearchActivity.this, getString(R.string.device_con_devcice_searching));
				waitDlg.show(SEARCH_DEV_DLG_TIMEOUT);

			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		phoneMgr.unRegister(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent data = new Intent();
			setResult(RESULT_CANCELED, data);
			finish();
			return true;
		case R.id.refresh_menu:
			// Refresh re-runs the permission check, which starts a new scan once permissions are
			// granted.
			onCallPermission();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Connects to tarWifi and adds its device; does nothing while another connect is still
	 * running.
	 */
	private void postDevConnect(final VWifi tarWifi) {
		if(isConnecting)
			return;
		isConnecting = true;
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
			Device device;
			@Override
			protected void onPreExecute() {// 执行前台任务前被调用，可进行UI操作
				connDlg = new WaittingCancelDlg(DeviceSearchActivity.this, getString(R.string.device_con_network_init));
				// The dialog allows 35 s, longer than the 20 s Wi-Fi wait, leaving time for device
				// discovery after the network is up.
				connDlg.show(CONNECT_TIME_OUT/1000+15);
				if(connDlg != null) {
					// Dismissing the dialog by any route frees isConnecting, so the user can try
					// again.
					connDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							isConnecting = false;
						}
					});
				}
			}

			@Override
			protected Integer doInBackground(Object... params) {// 在onPreExecute方法执行后马上执行，该方法运行在后台线程中
				try {
				    // Records the target network before switching Wi-Fi, and the connect request
				    // is sent as WPA.
				    phoneMgr.setTempDeviceWifiInfo(tarWifi.BSSID, tarWifi.SSID);
					networkMgr.wifiHandler.connectToWifi(tarWifi.SSID, tarWifi.wifiPwd, WifiHandler.WIFICIPHER_WPA);

					boolean isSuc = false;
					long startTime = System.currentTimeMillis();
					// The reachability check targets one fixed address for camera SSIDs and the
					// other device address for any other SSID.
					String defaultRouter = NetworkContast.VYOU_DFT_IPADDR;
					if (!VerConstant.isCameraWifi(tarWifi.SSID)) {
						defaultRouter  = VerConstant.NVT_API_DEV_IP;
					}
				    // Polls every 300 ms until the camera Wi-Fi reports ready, the 20 s limit
				    // passes, or the user cancels.
				    while (System.currentTimeMillis() - startTime < CONNECT_TIME_OUT) {
                    	if(connDlg.isCancel()) {
							return UCode.NET_WIFI_CANCEL_CONN;
						}

						if(networkMgr.wifiHandler.isCameraWifiOk(tarWifi.SSID, 0, defaultRouter)) {
				    		isSuc = true;
							VLog.v(TAG, "connect to ap "+tarWifi.SSID+" success.");
				    		break;
				    	}
				    	TimeUtils.sleep(300L);
				    }
				    
                	if(connDlg.isCancel()) {
						return UCode.NET_WIFI_CANCEL_CONN;
					}
				    // On timeout the result code shows where it stopped: still authenticating,
				    // still getting an IP, network no longer nearby, or a plain timeout.
				    if(!isSuc) {
                        // 如果连接未认证通过和没拿到IP 错误码需要可定位故障点
				        DetailedState wifiState = networkMgr.getCurrentWifiState();
				        if(wifiState == DetailedState.AUTHENTICATING) {
				            return UCode.NET_WIFI_AUTHENTICATION_ERROR;
				        } else if (wifiState == DetailedState.OBTAINING_IPADDR) {
				            return UCode.NET_WIFI_OBTAIN_ADDRESS;
				        }
						if (!networkMgr.wifiHandler.isNearby(tarWifi.SSID)) {
							return UCode.NET_WIFI_NOT_FIND;
						}
				        return UCode.NET_WIFI_TIMEOUT;
                    }
				    TimeUtils.sleep(300L);

					connDlg.updateContentText(getString(R.string.device_con_connect_device));

					// With the network up, the device is searched for on it; an empty result is
					// reported as not found.
					List<Device> devList = networkMgr.searchDevice(false, tarWifi);
					if(connDlg.isCancel()) {
						return UCode.NET_WIFI_CANCEL_CONN;
					}
				    if(devList.isEmpty()){
				    	return UCode.NET_WIFI_NOT_FIND;
				    }
					// From here the device is being registered, so the dialog's cancel button is
					// turned off.
					connDlg.setCancelButtonEnable(false); //连接设备确保不被手动取消掉
				    Device dev = devList.get(0);
				    device = dev;
				    // The currently connected device is disconnected before the new one is
				    // connected.
				    AppLib.getInstance().devMgr.deviceDisconnected(AppLib.getInstance().devMgr.getCurConnectDev());
				    // The found device takes the network's BSSID as both MAC and BSSID, plus the
				    // SSID and typed password, before it is connected.
				    dev.macAddr = dev.bssid = tarWifi.BSSID;
					dev.wifiPwd = tarWifi.wifiPwd;
					dev.ssid = tarWifi.SSID;

					//获取第三方设备的wifi信息
					IOVWifiUtils.getThirdPartyWifi(dev);

				    AppLib.getInstance().devMgr.connectToDevWhenAdd(dev);
					// The device's own result code becomes the task result, and 0 is treated as
					// success.
					return dev.uCode;
                } catch (Exception e) {
					VLog.e(TAG, e);
				}
				
				// Any exception in the steps above ends here with the generic cannot-use code.
				return UCode.DEV_WIFI_CANNOT_USE;
			}
			
			@Override
			protected void onPostExecute(Integer rstCode) {// 运行在UI线程中，可进行UI操作，rst就是doInBackground的返回值
				VLog.v(TAG, "rstCode: " + rstCode+"   isCancel: "+connDlg.isCancel());
				isConnecting = false;
				// A cancelled dialog ends the flow silently; otherwise the dialog is closed before
				// the result is shown.
				if(connDlg.isCancel()) {
					return;
				} else {
					connDlg.dismiss();
				}
				if(rstCode == 0) {
				    VToast.makeLong(R.string.device_add_success);

					VLog.v(TAG, "intoPlayView ,device uuid : "+device.devUuid+"  bssid:"+device.bssid);
					Intent intent = new Intent(getContext(), LivePlayerActivity.class);
					// The live view gets the uuid and BSSID from getCurConnectDev on the found
					// device, while the router setup below uses the device's own fields.
					intent.putExtra("extra_uuid", device.getCurConnectDev().devUuid);
					intent.putExtra("extra_bssid", device.getCurConnectDev().bssid);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("is_from_device_search", true);
					startActivity(intent);
					finish();
					// 设备尚未完成路由认证时进入路由配置页面
					if (device.devType == Device.DEV_TYPE_IPCAM && !device.isRouterAuthVaild) {
						VLog.v(TAG, "start to config ipcam router.");
						Intent i = new Intent(DeviceSearchActivity.this,RouterCfgActivity.class);
						i.putExtra("extra_uuid", device.devUuid);
						i.putExtra("extra_bssid", device.bssid);
						startActivity(i);
					}
				} else {
					// Known failure codes get their own messages and anything else gets the
					// generic add failure text.
					String connParseError = getString(R.string.device_add_fail);
					if(rstCode == UCode.DEV_LEGAL_ERR_NVT_UNKNOWN) {
						connParseError =  getString(R.string.device_add_unsupport);
					} else if(rstCode == UCode.NET_WIFI_PWD_ERROR) {
						connParseError =  getString(R.string.wifi_pwd_error);
						return;
					} else if(rstCode == UCode.DEV_AUTH_LOGIN_FAIL) {
						connParseError =  getString(R.string.device_msg_login_rejectee);
					} else if(rstCode == UCode.DEV_LEGAL_ERR) {
						connParseError =  getString(R.string.device_msg_login_illegal);
					}
					// In log-print mode the message ends with the code in hex, e.g. code 255 is
					// shown as "(0xff)".
					VToast.makeLong(GlobalConfig.IS_PRINTF_VLOG_MODE?
                        (connParseError+"(0x"+Integer.toHexString(rstCode)+")"):
                        connParseError);
				}
			}
		});
	}

	/**
	 * request permission
	 */
	public void onCallPermission() {
        // Below Android M permissions are granted at install time, so the scan starts at once;
        // otherwise only the missing ones are requested with code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissionList = new ArrayList<>();
            for (String permission : needPermissions){
                int permissionResult = checkSelfPermission(permission);
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permission);
                }
            }
            if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
                searchDevice();
            } else {
                requestPermissions(mPermissionList.toArray(new String[mPermissionList.size()]), 1);
            }
        } else {
            searchDevice();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // The scan starts if at least one requested permission was granted; if none were granted,
        // the request was empty, or another request code arrived, a toast explains why.
        if (requestCode == 1) {
            if (permissions.length > 0) {
                boolean hasAccept = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        hasAccept = true;
                    }
                }
                if(!hasAccept){
                    Toast.makeText(this, getString(R.string.request_permissions_result_tip,getString(cn.smssdk.R.string.app_name)), Toast.LENGTH_LONG).show();
                }else{
                	searchDevice();
                }
            } else {
                Toast.makeText(this, getString(R.string.request_permissions_result_tip,getString(cn.smssdk.R.string.app_name)), Toast.LENGTH_LONG).show();
            }

        } else {
              Toast.makeText(this, getString(R.string.request_permissions_result_tip,getString(cn.smssdk.R.string.app_name)), Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * 第三方一体机，如果该设备在设备列表中已经存在，则不给出此设备.
	 *
	 * @param vWifis the v wifis
	 * @param devs   the devs
	 * @return the list
	 */
	public List<VWifi> removeRepeat(List<VWifi> vWifis, List<Device> devs) {
		List<VWifi> vWifList = new ArrayList<VWifi>();
		for (VWifi vWifi : vWifis) {
			if(VerConstant.getVyouWifi(vWifi.SSID, null) == null) {
				continue;
			}
			// True means keep; it turns false when the network's BSSID matches a device's bssid.
			boolean rep = true;
			for (Device device : devs) {
				if (vWifi.BSSID.equals(device.bssid)) {
					rep = false;
				}
				//对第三方的一体机做二次处理
				if (IOVWifiUtils.isSsidStartsWithIOV(device) && !StringUtils.isEmpty(device.thirdDeviceBssid)) {
					if (vWifi.BSSID.equals(device.thirdDeviceBssid)) {
						rep = false;
					}
				}
			}
			if (rep) {
				vWifList.add(vWifi);
			}
		}
		return vWifList;
	}

    /**
     * Rows per page for the car previous and next buttons; 0 means not measured yet, and the first
     * press measures it.
     */
    private int visibleItemNum = 0;
}
