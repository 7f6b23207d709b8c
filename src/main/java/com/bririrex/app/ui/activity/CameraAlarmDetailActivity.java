/*
 * Shows one camera alarm taken from a push message. initP parses the message's JSON extension into
 * alarmObj. The screen then places the alarm point on a Baidu map, shows a stored or
 * reverse-geocoded address, and shows a picture from one of three sources: a local file, a remote
 * download, or, for local parking alarms, a picture fetched from the device. onCreate reads the
 * intent and builds views once, while onResume reruns address and picture loading on every return.
 * Each learned value (thumbnail path, address, full-quality image path) is written back into
 * alarmObj and saved through updateMsg, so later visits reuse it.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.util.BaiduMapUtils;
import com.bririrex.app.sdk.bz.map.util.PositionUtil;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.bz.vod.model.VodDevice;
import com.bririrex.app.sdk.bz.vod.service.VodMsgCallback;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.utils.GpsUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.dialog.CaptureProgressDlg;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraAlarmDetailActivity extends AbsActionbarActivity implements View.OnClickListener {

    private static final String TAG             = "CameraAlarmDetailActivity";
    private VNetworkImageView   thumbImageIv;
    private TextView            addressIv;
    private TextView            nearAddressIv;
    private TextView            downloadQuailtIv;
    private MapView             mapView;
    private BaiduMap            bdMap;
    private UiSettings          mapSetting;
    private ImageView           modeBtn;
    /**
     * Starts as NORMAL, but initMap immediately sets COMPASS. After that the mode button cycles
     * NORMAL to FOLLOWING to COMPASS and back to NORMAL.
     */
    private LocationMode        curMode      = LocationMode.NORMAL;
    /**
     * True only while updateLocationByBaidu runs; the finally block always resets it.
     */
    private boolean             isBackGroundChangeLocation = false;
    private BitmapDescriptor    marker;
    private MyLocationData      locData;
    /**
     * Alarm position built in initP from the latitude and longitude in alarmObj. Used for the map
     * marker and for reverse geocoding.
     */
    private VLatLng             locationLat;
    /**
     * Working copy of pushMsg.extend. Keys added here are only persisted when updateMsg copies the
     * object back into pushMsg.
     */
    private JSONObject          alarmObj;
    private VPushMsg            pushMsg;
    /**
     * Blocks overlapping full-quality requests in startRemoteDownloadPic. Failure paths clear it,
     * and so does createDownDlgCapture once the download dialog starts.
     */
    private boolean             isDownloading = false;
    /**
     * Held as a Uri, but its toString is always used as a plain file path for File and thumbnail
     * calls.
     */
    private Uri                 quaImgLocalUrl;
    private boolean             isDownQuaImg;
    /**
     * True when alarmObj has a non-null parkingtype. Such alarms take their picture from device
     * storage by picName instead of from the alarm url.
     */
    private boolean             isLocalParkingAlarm;
    private String              picName;
    /**
     * Set by refeshLocalParkingAlarm and read by onClick to open the full-screen viewer.
     */
    private String              picLocalPath;
    
    private ImageView           quaImgIcon; // 图片标识

    private WaitingDialog       waitingDialog; // 等待对话框

    /**
     * Order matters: initView must run before initMap because initMap uses mapView, and initP must
     * run first because initMap reads locationLat. Address and picture loading wait until
     * onResume.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_alarm_detail_layout);
        getSupportActionBar().setTitle(getString(R.string.camera_alarm_msg_theme));
        initP();
        initView();
        initMap();
        initListener();
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    /**
     * The intent must carry a VPushMsg under extra_vPushMsg, because pushMsg is dereferenced at
     * once.
     */
    private void initP() {
        Bundle bundle = getIntent().getExtras();
        pushMsg = (VPushMsg) bundle.getSerializable("extra_vPushMsg");
        VLog.d(TAG, "initP() pushMsg:" + pushMsg.toString());
        try {
            // A malformed or null extend string falls back to an empty object, so every later opt
            // call returns its default.
            alarmObj = new JSONObject(pushMsg.extend);
        } catch (Exception e) {
            VLog.e(TAG, e);
            alarmObj = new JSONObject();
        }
        // Only a parking alarm reads picName. The full-quality flags stay false, so the download
        // button stays hidden for it.
        if (alarmObj.isNull("parkingtype") == false) {
            isLocalParkingAlarm = true;
            picName = alarmObj.optString("picName");
        } else {
            VLog.d(TAG, "initP()alarmObj:" + alarmObj.toString());
            // optInt returns 0 for a missing key, so only an explicit 1 marks a full-quality image
            // as already downloaded.
            isDownQuaImg = alarmObj.optInt("isDownQuaImg")==1?true:false;
            if (isDownQuaImg) {
                quaImgLocalUrl = Uri.parse(alarmObj.optString("quaImgLocalUrl"));
                // The saved path counts only if the file still exists. If it is gone, the flag is
                // cleared, so initImg falls back to the thumbnail and offers the download again.
                if (quaImgLocalUrl == null || !(new File(quaImgLocalUrl.toString()).exists())) {
                    isDownQuaImg = false;
                }
                VLog.d(TAG, quaImgLocalUrl.toString());
            }
        }
        // optDouble yields NaN for a missing key, so each coordinate goes to PositionUtil.format
        // as a string, possibly "NaN". results[0] is then read as latitude and results[1] as
        // longitude.
        double[] results = PositionUtil.format(new String[]{String.valueOf(alarmObj.optDouble("latitude")),String.valueOf(alarmObj.optDouble("longitude"))}, new double[2]);
        locationLat = new VLatLng(results[0], results[1], 0);
        // Lets msgArrival reload the parking picture once the device transfer finishes. onDestroy
        // removes the registration.
        AppLib.getInstance().devMgr.register(GlobalMsgID.PARKING_LOCAL_PIC_DOWN_FINISH, this);
    }

    private void initView() {
        thumbImageIv = (VNetworkImageView) findViewById(R.id.remote_picture_iv);
        downloadQuailtIv = (TextView) findViewById(R.id.remote_download_picture_tv);
        addressIv = (TextView) findViewById(R.id.remote_detail_address_tv);
        nearAddressIv = (TextView) findViewById(R.id.remote_nearby_address_tv);
        mapView = (MapView) findViewById(R.id.map_view_lay);
        modeBtn = (ImageView) findViewById(R.id.remote_location_mode_btn);
        quaImgIcon = (ImageView) findViewById(R.id.qualitImgIcon);
    }

    /**
     * Hides the scale and zoom controls and centres the camera on BaiduMapUtils.VYOU_LOCATION at
     * zoom 17. It then feeds the location layer either the alarm point or that same fallback
     * point.
     */
    private void initMap() {
        bdMap = mapView.getMap();
        mapSetting = bdMap.getUiSettings();
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        bdMap.setMyLocationEnabled(true);
        LatLng latlng = BaiduMapUtils.VYOU_LOCATION;
        bdMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlng, 17f));
        curMode = LocationMode.COMPASS;
        MyLocationConfiguration config = new MyLocationConfiguration(curMode, true, marker);
        bdMap.setMyLocationConfigeration(config);

        // When locationLat is not valid, the location marker goes on the fallback point used for
        // the camera centre.
        if (locationLat.isValid()) {
            updateLocationByBaidu(locationLat.getBaidu(), 0);
        } else {
            updateLocationByBaidu(latlng, 0);
        }
    }
    
    /**
     * Chooses the thumbnail in this order: a scaled copy of the downloaded full-quality image,
     * then the stored thumbLocalUrl file, then a fresh remote download. The download button shows
     * only when no full-quality image is present.
     */
    private void initImg() {
    	if(isDownQuaImg){
    		// Width and height both use capture_thumb_width, so the requested thumbnail is square.
    		thumbImageIv.setImageBitmap(ImgUtils.getImageThumbnail(quaImgLocalUrl.toString(), 
    				getResources().getDimensionPixelSize(R.dimen.capture_thumb_width), 
    				getResources().getDimensionPixelSize(R.dimen.capture_thumb_width)));
    		downloadQuailtIv.setVisibility(View.GONE);
    		quaImgIcon.setVisibility(View.VISIBLE);
    	}else{
    		if(!alarmObj.isNull("thumbLocalUrl")){
    			Bitmap localUrlBm = ImgUtils.getImageFromLocal(alarmObj.optString("thumbLocalUrl"));
    			if(localUrlBm == null){
    				// 本地没有,从远端拉取,存储到缩略图路径
    				alarmObj.remove("thumbLocalUrl");
    				updateMsg();
    				downThumbImg();
    			}else{
    				thumbImageIv.setImageBitmap(localUrlBm);
    			}
    		}else {
    			downThumbImg();
			}
    		downloadQuailtIv.setVisibility(View.VISIBLE);
    		quaImgIcon.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Shows the remote image right away through setImageUrl and saves a copy in the background.
     * The copy goes to the device's trunk path plus camAlarmThumb/A_<alarm time as
     * yyyyMMddHHmmss>_thumb.jpg, so each alarm time maps to one file.
     */
    private void downThumbImg(){
    	thumbImageIv.setImageUrl(RemoteUtils.getImgDownUrls(alarmObj.optString("url")));
		String fileName = StorageMgr.getTrunkPathByBssid(alarmObj.optString("deviceBssid"));
		fileName += "camAlarmThumb/A_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(alarmObj.optLong("time")))
			+ "_thumb.jpg";
		final String path = fileName;
		// Only onFinish acts. It passes the saved path to downFinishHandler as a DOWN_FINISH
		// message instead of touching views from the worker. Errors and stops are ignored, so a
		// failed save leaves only the network image. isInterrupt always returns false, so the
		// download is never cancelled from here.
		VThreadPool.start(new VRunnable("live_map_init_thread") {
            @Override
            public void vrun() {
                AppLib.getInstance().vodService.startDownRemotePic(alarmObj.optString("url"), path, new DownloadProgressListener() {
                    @Override
                    public void onStopped(String path) {
                    }
                    @Override
                    public void onStart(long targetSize) {
                    }
                    @Override
                    public void onDownloadSize(long downSize) {
                    }
                    @Override
                    public boolean isInterrupt() {
                        return false;
                    }
                    @Override
                    public void onFinish(String downPath) {
                        Message msg = Message.obtain();
                        msg.what = DOWN_FINISH;
                        msg.obj = downPath;
                        downFinishHandler.sendMessage(msg);
                    }
                    @Override
                    public void onDownError(TransportException e) {
                    }
                });
            }
        });
    }

    /**
     * Uses the cached address pair only when both address and addrNeBy are present. Otherwise it
     * reverse-geocodes locationLat in the background and caches the result. Either way it then
     * refreshes the picture.
     */
    private void initData() {
        if (alarmObj.isNull("address") == false && alarmObj.isNull("addrNeBy") == false) {
            addressIv.setText(alarmObj.optString("address"));
            nearAddressIv.setText(alarmObj.optString("addrNeBy"));
        } else {
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, VLocationInfo>() {
                @Override
                protected VLocationInfo doInBackground(Object... params) {
                    return GpsUtils.transLocation(locationLat);
                }
                // If result.business is empty, get(0) throws. The catch then leaves the nearby
                // label and the cache untouched, though the main address line is already set.
                protected void onPostExecute(VLocationInfo result) {
                    if (result != null) {
                        addressIv.setText(getString(R.string.camera_alarm_location_tip) + result.getAddress());
                        String nearDesc = getResources().getString(R.string.vod_remote_device_addr);
                        try {
        					nearAddressIv.setText(String.format(nearDesc, result.business.get(0)));
        					// Saved so that later visits take the first branch and skip geocoding.
        					alarmObj.put("address", result.getAddress());
        					alarmObj.put("addrNeBy", String.format(nearDesc, result.business.get(0)));
        					updateMsg();
						} catch (Exception e) {
	                        VLog.e(TAG, e);
						}
                    } else {
                        addressIv.setText(getString(R.string.camera_alarm_location_not_found));
                    }
                }
            });
        }
        refeshLocalParkingAlarm();
    }
    
    /**
     * Parking alarm: loads CACHE_PATH_TEMP/parkingalarm/picName if the file exists. Otherwise it
     * shows the placeholder and asks the device for the picture; the finish event calls back here
     * through msgArrival. Other alarms: an empty url clears the image and hides both indicators,
     * and any other url goes to initImg.
     */
    private void refeshLocalParkingAlarm(){
        if (isLocalParkingAlarm) {
            picLocalPath = StorageMgr.CACHE_PATH_TEMP + "/parkingalarm/" + picName;
            File file = new File(picLocalPath);
            if (file.exists()) {
                int reqWidth = getResources().getDimensionPixelSize(R.dimen.capture_thumb_width);
                int reqHeight = getResources().getDimensionPixelSize(R.dimen.capture_thumb_width);
                // Disk caching is off, so every call decodes the file itself at thumbnail size.
                // The placeholder shows until decoding finishes.
                Glide.with(this).load(file.getPath()).asBitmap().placeholder(R.drawable.parking_alarm_default).override(reqWidth, reqHeight).diskCacheStrategy(DiskCacheStrategy.NONE).into(thumbImageIv);
            } else {
                thumbImageIv.setImageResource(R.drawable.parking_alarm_default);
                // Parking alarms carry the device BSSID under devbssid, whereas other alarms use
                // deviceBssid.
                String bssid = alarmObj.optString("devbssid");
                Device dev = AppLib.getInstance().devMgr.getDevByBSSID(bssid);
                // The picture is requested only when the device is known and the phone is on that
                // camera's WiFi. Otherwise the placeholder stays until a later resume tries again.
                if (null != dev && networkMgr.isCameraWifiConnected(dev)) {
                    AppLib.getInstance().devMgr.downParkingEventPic(dev, picName);
                }
            }
            downloadQuailtIv.setVisibility(View.GONE);
            quaImgIcon.setVisibility(View.VISIBLE);
        } else {
        	if(StringUtils.isEmpty(alarmObj.optString("url"))){
        		thumbImageIv.setImageBitmap(null);
        		downloadQuailtIv.setVisibility(View.GONE);
        		quaImgIcon.setVisibility(View.GONE);
        	}else{
        		initImg();
        	}
        }
    }

    private void initListener() {
        downloadQuailtIv.setOnClickListener(this);
        modeBtn.setOnClickListener(this);
        thumbImageIv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so address and picture reflect anything saved while the screen was
        // away.
        initData();
        updateActionBarBg();
    }

    /**
     * Reverses the setup: the download handler, the PARKING_LOCAL_PIC_DOWN_FINISH registration
     * from initP, the location layer, then the map view itself.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        downFinishHandler.destroy();
        AppLib.getInstance().devMgr.unRegister(this);
        bdMap.setMyLocationEnabled(false);
        mapView.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.remote_download_picture_tv: // 下载原画
            // Checks internet access first. When already connected, onPreConn starts the download
            // and returns true. Otherwise it shows a wait dialog for 5000 ms, and onConnectResult
            // later starts the download or shows a failure toast. If both callbacks fire, the
            // isDownloading guard keeps it to one request.
            AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {
                @Override
                public void onException(int where) {
                }
                @Override
                public boolean onConnecting() {

                    return false;
                }

                @Override
                public boolean onPreConn(boolean isConnected, boolean isConned) {
                    if (isConnected) {
                        startRemoteDownloadPic();

                    } else {
                        VDialog.dismissAll();
                        WaitingDialog.createGeneralDialog(CameraAlarmDetailActivity.this, getString(R.string.comm_con_wait_internet_switch)).show(5000);
                    }

                    return isConnected;
                }

                @Override
                public void onConnectResult(boolean isConned, boolean isConnecting) {
                    VDialog.dismissAll();
                    if (!isConned) {
                            VToast.makeShort(R.string.comm_msg_net_connected_fail);
                    } else {

                        startRemoteDownloadPic();

                    }
                }
            });

            break;
        case R.id.remote_location_mode_btn: // 地图模式切换
            if (bdMap == null) {
                return;
            }
            // Each tap moves to the next mode and rebuilds the configuration with the same marker.
            // Only entering FOLLOWING also animates the map status.
            switch (curMode) {
            case NORMAL:
                curMode = LocationMode.FOLLOWING;
                modeBtn.setImageResource(R.drawable.mapmode_sel_follow);
                MyLocationConfiguration config = new MyLocationConfiguration(curMode, true, marker);
                bdMap.setMyLocationConfigeration(config);
                // 重置俯视角和旋转角
                MapStatus status = new MapStatus.Builder().overlook(0).rotate(0).build();
                bdMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(status));
                break;
            case FOLLOWING:
                curMode = LocationMode.COMPASS;
                modeBtn.setImageResource(R.drawable.mapmode_sel_compass);
                config = new MyLocationConfiguration(curMode, true, marker);
                bdMap.setMyLocationConfigeration(config);
                break;
            case COMPASS:
                curMode = LocationMode.NORMAL;
                modeBtn.setImageResource(R.drawable.mapmode_sel_normal);
                config = new MyLocationConfiguration(curMode, true, marker);
                bdMap.setMyLocationConfigeration(config);
                break;
            default:
                break;
            }
            break;
        // Only a parking picture or a downloaded full-quality image opens the viewer. A tap on a
        // plain thumbnail, or on a missing file, does nothing.
        case R.id.remote_picture_iv: // 查看大图
            String pictureUri="";
            if(isLocalParkingAlarm){
                File file = new File(picLocalPath);
                if(!file.exists())return;
                pictureUri = picLocalPath;
            }else if(isDownQuaImg){
            	File file = new File(quaImgLocalUrl.toString());
            	if(!file.exists())return;
            	pictureUri = quaImgLocalUrl.toString();
            }
            // 有正确路径时
            if(!StringUtils.isEmpty(pictureUri)){
	            String[] imgs = {pictureUri};
	        	// The viewer receives a one-element image array and starts at index 0.
	        	Intent intent = new Intent(this, ImagePagerActivity.class);
	        	intent.putExtra("imgs_extr", imgs);
	        	intent.putExtra("img_pos", 0);
	        	startActivity(intent);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Applies themed resources only when the resource directory exists, a drawable is loaded, and
     * the app runs in BelteTix mode. The status bar takes the resource colour if one is named,
     * otherwise comm_theme_color.
     */
    private void updateActionBarBg(){
		ResourceService resMgr = AppLib.getInstance().resMgr;
		if(!resMgr.isResDirExist())
			return;
		if (resMgr.mActionBarDrawable != null && GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix) {
			getSupportActionBar().setBackgroundDrawable(resMgr.mActionBarDrawable);
			String resColor = resMgr.mResColor;
			if (resColor != null && !TextUtils.isEmpty(resColor)) {
                StatusBarCompat.setStatusBarColor(this, resMgr.getColor(resColor));
			}else {
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.comm_theme_color));
			}
		}
	}

    /**
     * Receives DOWN_FINISH from the worker in downThumbImg and passes the saved path to
     * onDownFinish. Other message codes are ignored.
     */
    protected WeakHandler<CameraAlarmDetailActivity> downFinishHandler = new WeakHandler<CameraAlarmDetailActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWN_FINISH:
            	onDownFinish((String) msg.obj);
                break;
            }
        }
    };
    
    /**
     * The only message code downFinishHandler acts on.
     */
    public static final int DOWN_FINISH = 5;
    /**
     * 下载完成
     * 
     */
    private void onDownFinish(String localUrl){
    	VLog.d(TAG, "onDownFinish localUrl:" + localUrl.toString());
    	try {
			alarmObj.put("thumbLocalUrl", localUrl);
		} catch (Exception e) {
            VLog.e(TAG, e);
		}
    	updateMsg();
        thumbImageIv.setImageBitmap(ImgUtils.getImageFromLocal(alarmObj.optString("thumbLocalUrl")));
    }

    /**
     * Sizes the progress dialog from the screen. Portrait uses 93.6% of the width and 25% of the
     * height, so a 1080x1920 screen gives 1010x480. Landscape uses 50% and 40%.
     */
    private void createDownDlgCapture(String downUrl) {
        VLog.d(TAG, "createDownDlgCapture():");
        String title = getString(R.string.down_capture_progress_ing);
        DisplayMetrics dm = DisplayUtils.getDisplaySize(this);
        CaptureProgressDlg dlg = new CaptureProgressDlg(this, 100, title);
        int dlgWidth = 0;
        int dlgHeight = 0;
        // portrait
        if (dm.widthPixels < dm.heightPixels) {
            dlgWidth = (int) (dm.widthPixels * 0.936);
            dlgHeight = (int) (dm.heightPixels * 0.250);
        } else {
            dlgWidth = (int) (dm.widthPixels * 0.5);
            dlgHeight = (int) (dm.heightPixels * 0.4);
        }
        dlg.setViewLayoutParams(dlgWidth, dlgHeight);
        dlg.setMaxScale(100);
        // On completion the screen switches to the full-quality thumbnail and saves isDownQuaImg=1
        // and quaImgLocalUrl, which initP reads on the next open.
        dlg.downedListener = new CaptureProgressDlg.CaptureDownedListener() {
            @Override
            public void downed(String path) {
                VLog.d(TAG, path.toString());
                downloadQuailtIv.setVisibility(View.GONE);
        		thumbImageIv.setImageBitmap(ImgUtils.getImageThumbnail(path, 
        				getResources().getDimensionPixelSize(R.dimen.capture_thumb_width), 
        				getResources().getDimensionPixelSize(R.dimen.capture_thumb_width)));
        		quaImgIcon.setVisibility(View.VISIBLE);
        		isDownQuaImg = true;
        		quaImgLocalUrl = Uri.parse(path);
        		try {
        			alarmObj.put("isDownQuaImg", 1);
        			alarmObj.put("quaImgLocalUrl", path);
				} catch (Exception e) {
		            VLog.e(TAG, e);
				}
        		VLog.d(TAG, alarmObj.toString());
        		updateMsg();
            }
        };
		// The download starts only while the activity is shown and not finishing.
		if (isActivityShow() && !isFinishing()) {
			String dstBSSID = alarmObj.optString("deviceBssid");
			Device dev = AppLib.getInstance().devMgr.getDevByBSSID(dstBSSID);
			VLog.v(TAG, "downed bssid = " + dstBSSID + ", dev = " + dev + ", OTHER = " + StorageMgr.TRUNK_PATH_IMAGE + "other");
			String temp = "A_";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileTime = sdf.format(new Date());
            
			String fileName = temp + fileTime + ".jpg";
			// The file goes under the device's trunk path when the device is known, otherwise
			// under TRUNK_PATH_IMAGE plus other/. Its name is A_ plus the current time, not the
			// alarm time used for thumbnails.
			String path = dev != null ? StorageMgr.getTrunkPathByBssid(dstBSSID) : StorageMgr.TRUNK_PATH_IMAGE + "other/";
			path = path + fileName;
			dlg.startDownload(downUrl, path, false, dev);
			isDownloading = false;
		}
    }
    
    /**
     * 下载流程：1.确保云服务在线 2.以设备uuid请求原图 3.设备回调返回地址 4.app开始下载
     */
    private void startRemoteDownloadPic() {
    	if(isDownloading){
    		return;
    	}
    	isDownloading = true;
        // The waiting dialog is created once and reused across taps. The background step restarts
        // the cloud service if it is offline, then asks for qualitySnapFileName from the device
        // with deviceUuid. The callbacks and onPostExecute settle the result.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (waitingDialog == null) {
                    waitingDialog = WaitingDialog.createGeneralDialog(CameraAlarmDetailActivity.this, 
                            getString(R.string.comm_waiting));
                }
                waitingDialog.show(10);
            }
            @Override
            protected Integer doInBackground(Object... params) {
                // 云服务不在线时重启云服务
                if (!AppLib.getInstance().vodService.isCloudOnline()) {
                    AppLib.getInstance().vodService.stopCloudService();
                    AppLib.getInstance().vodService.startCloudService("", "");
                }
                // The timeout is 1000 * 15 = 15000 ms. The callbacks run outside this task, so
                // each one moves UI work onto the UI thread.
                final int returnCode = AppLib.getInstance().vodService.startRemotePicDown(new VodDevice(alarmObj.optString("deviceUuid")), 
                		alarmObj.optString("qualitySnapFileName"), new VodMsgCallback() {
                    @Override
                    public void onTimeOut() {
                        VLog.v(TAG, "onTimeOut");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (waitingDialog != null) {
                                    waitingDialog.dismiss();
                                }
                                VToast.makeLong(R.string.camera_alarm_qualit_img_down_failed);
                            }
                        });
                        isDownloading = false;
                    }
                    
                    @Override
                    public void onResponse(final String msg) {
                        VLog.v(TAG, "startRemoteCapture onResponse msg = " + msg);
                        // 正常则返回{"url":"http://192.168.0.128/xxx.jpg"}
                        // 错误则返回{"simStatus":"HALF_DEACTIVATED_NAME"}
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    if (waitingDialog != null) {
                                        waitingDialog.dismiss();
                                    }
                                    JSONObject jsonObject = new JSONObject(msg);
                                    // An error reply carries simStatus instead of url. In the
                                    // HALF_DEACTIVATED_NAME case the flag is cleared and the SIM
                                    // tip is shown.
                                    if (!jsonObject.isNull("simStatus")) {
                                        String simStatus = jsonObject.optString("simStatus");
                                        if ("HALF_DEACTIVATED_NAME".equals(simStatus)) {
                                        	isDownloading = false;
                                            VToast.makeLong(R.string.sim_first_activate_no_flow_tip);
                                        }
                                    } else if (!jsonObject.isNull("url")) {
                                        String url = jsonObject.optString("url");
                                        // A non-empty url goes to showDownloadCapture, which opens
                                        // the progress dialog. An empty one just ends the attempt.
                                        if (!StringUtils.isEmpty(url)) {
                                            showDownloadCapture(url);
                                        } else {
                                        	isDownloading = false;
                                            VLog.v(TAG, "StringUtils.isEmpty(url)");
                                        }
                                    }
                                } catch (JSONException e) {
                                    VLog.e(TAG, e.toString());
                                }

                            }
                        });
                    }
                    
                    @Override
                    public void onError() {
                        VLog.v(TAG, "onError");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (waitingDialog != null) {
                                    waitingDialog.dismiss();
                                }
                                VToast.makeLong(R.string.camera_alarm_qualit_img_down_failed);
                            }
                        });
                        isDownloading = false;
                    }
                }, 1000 * 15);
                return returnCode;
            }

            @Override
            protected void onPostExecute(Integer returnCode) {
                // A nonzero code means the request was refused at once. A zero code leaves the
                // outcome to the callbacks.
                if (returnCode != 0) {
                	isDownloading = false;
                    VToast.makeLong(R.string.camera_alarm_qualit_img_down_failed);
                }
            }
        });

    }

    /**
     * An empty url is only logged; otherwise the progress dialog opens.
     */
    protected void showDownloadCapture(String url) {
        VLog.d(TAG, "showDownloadCapture url :" + url);
        if (StringUtils.isEmpty(url)) {
            VLog.v(TAG, "showDownloadCapture showDownloadCapture");
        } else {
            createDownDlgCapture(url);
        }
    }


    /**
     * Feeds the location layer a point with fixed accuracy 10 and the given direction, re-enabling
     * the layer if needed. A null point disables the layer instead. Exceptions are logged, not
     * thrown.
     */
    public void updateLocationByBaidu(LatLng sourceLat, float direction) {
        try {
            isBackGroundChangeLocation = true;
            if (sourceLat != null) {
                if (!bdMap.isMyLocationEnabled()) {
                    bdMap.setMyLocationEnabled(true);
                }
                // 构造定位数据
                locData = new MyLocationData.Builder().accuracy(10).direction(direction).latitude(sourceLat.latitude).longitude(sourceLat.longitude).build();
                // 设置定位数据
                bdMap.setMyLocationData(locData);
            } else {
                bdMap.setMyLocationEnabled(false);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        } finally {
            isBackGroundChangeLocation = false;
        }
    }
    
    /**
     * The only way alarmObj changes are saved: it serializes the object into pushMsg.extend and
     * hands the message to pushMgr. Every cache write in this class goes through it.
     */
    private void updateMsg(){
        pushMsg.extend = alarmObj.toString();
        AppLib.getInstance().pushMgr.updateMsg(pushMsg);
    }

    @Override
    public boolean msgArrival(int msgId, Object data) {
        if(msgId == GlobalMsgID.PARKING_LOCAL_PIC_DOWN_FINISH){
            refeshLocalParkingAlarm();
        }
        return false;
    }
}
