/*
 * Tracks the phone side of device connections and reports on the phone itself. It keeps the device
 * list, the temporary device Wi-Fi pair and the current device, and gives the phone a lasting ID
 * from a stored value, ANDROID_ID or a random string. It reads CPU facts from sysfs and /proc, and
 * it caches, queries and uploads the phone's hard-decode ability. It also times HTTP requests in
 * dev mode and asks for location and storage permissions through PermissionX. The constructor
 * creates only StorageMgr. preInit must run before init, initData or any lookup, because it builds
 * the other sub-managers and the shared fields.
 */
package com.bririrex.app.sdk.bz.phone;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.CapacityMgr;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.phone.bs.StatusMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.phone.model.VPhoneBrand;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.transport.listener.OnHttpRequestCreateListener;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.Statistical;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.callback.VoidAction;
import com.bririrex.beltetix.app.sdk.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneMgr extends AbsService {

    private static final String TAG = "PhoneMgr";
    /**
     * netMgr, capacityMgr and statusMgr are assigned only in preInit, while storeMgr is assigned
     * in the constructor; destroy and init dereference all of them.
     */
    public NetworkMgr           netMgr;
    public CapacityMgr          capacityMgr;
    public StorageMgr           storeMgr;
    public StatusMgr            statusMgr;
    /**
     * Lookups scan this list in order and return the first match; setDevcieList replaces the whole
     * reference rather than merging.
     */
    public List<Device>         deviceList;
    public Device               curConnectDev;// 车辆当前连接的行车记录仪

    //设置仪连接-wifi信息时使用:临时保存
    public WifiHandler.VWifi              tempDevWifi;

    //请申请以下权限，相机WiFi连接失败
    public VCallBack permissionTipDialog;

    //以下授权失败，相机WiFi连接失败
    public VCallBack permissionDeniedTip;

    /**
     * Filled in preInit and read only by getSIMState.
     */
    private TelephonyManager    telephonyManager;
    /**
     * Set in preInit to manufacturer plus model; with systemVerInfo it keys the cached decode
     * ability and must match the server's echo.
     */
    private String              modelName;
    private String              systemVerInfo;
    public VConfig            config;

    /**
     * Resolved lazily by getImei and then kept for the life of this instance.
     */
    private String              imei;

    private int                 collectIndex;
    /**
     * Pairs a request's start with its response: onRequestCreate stores an entry under the request
     * index, and onResponseCode takes it out and completes it. Every access synchronizes on this
     * array itself.
     */
    private final SparseArray<Statistical.CollectInfo> collectInfoArray = new SparseArray<>();

    /**
     * 软解码-不支持
     */
    public static final int     NATIVE_PLAY_UNSUPPORT    = 0;
    /**
     * 软解码-支持
     */
    public static final int     NATIVE_PLAY_SUPPORT      = 1;
    /**
     * 软解码-判断过程中
     */
    public static final int     NATIVE_PLAY_UNKNOW       = -1;

    /**
     * 是否支持硬解码
     */
    public static int           supportHardDecode        = -1;

    /**
     * 是否支持软解码
     */
    public static int           isSupportNativePlay      = NATIVE_PLAY_UNKNOW;

    public static int HD_DECODE = 1;
    public static int SF_DECODE = 0;

    /**
     * 是否已上报手机能力
     */
    private static boolean      isUpload;

    /** CPU信息节点 */
    public static final String CPU_INFO_PATH          = "/sys/devices/system/cpu/cpu0/cpufreq/";
    /** CPU当前频率节点 */
    public static final String CPU_INFO_CUR_FREQ_PATH = CPU_INFO_PATH + "scaling_cur_freq";
    /** CPU最大频率节点 */
    public static final String CPU_INFO_MAX_FREQ_PATH = CPU_INFO_PATH + "cpuinfo_max_freq";
    /** CPU最小频率节点 */
    public static final String CPU_INFO_MIN_FREQ_PATH = CPU_INFO_PATH + "cpuinfo_min_freq";
    /** CPU名字信息 */
    public static final String CPU_NAME_PATH          = "/proc/cpuinfo";
    private int cacheTotal = 10;
    /** 屏幕分辨率等级：高 */
    public static final int SCREEN_HIGH = 1;
    /** 屏幕分辨率等级: 中 */
    public static final int SCREEN_MID = 2;
    /** 屏幕分辨率等级: 低 */
    public static final int SCREEN_LOW = 3;
    /** 默认中等级 */
    public static int screenLevel = SCREEN_MID;
    /**安卓不能形成一个设备唯一标识,除非获取电话权限才能获取imei*/
    private String uniqueIdentification = System.currentTimeMillis()+UUID.randomUUID().toString();
    public static boolean IS_FULL_SCREEN = false;

    /**
     * storeMgr is the only sub-manager built here, and its directories are set up at once; preInit
     * later calls storeMgr.init without recreating it.
     */
    public PhoneMgr(Context context) {
        super(context);
        storeMgr = new StorageMgr(this, context);
        storeMgr.initDirectoryUrl();
    }

    /**
     * 取已保存的标识,否则使用ANDROID_ID,无效时使用随机标识
     */
    private String getAndroidDeviceId() {
        String androidId;
        // A value stored earlier wins, so the ID stays stable across launches once it has been
        // written.
        String imei = (String) VParams.getParam("phone_id_tagstring",null);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // An ANDROID_ID that is empty or shorter than 3 characters is treated as unusable, and the
        // per-instance random identification is used instead.
        boolean randomImei = TextUtils.isEmpty(androidId) || androidId.length() < 3;
        if(randomImei){
            VLog.v(TAG,"StringUtils.isEmpty(imei) || imei.length() < 3 imei = " +  uniqueIdentification);
            imei = "randomImei" +  uniqueIdentification;
            androidId = uniqueIdentification;
        }else {
            imei = androidId;
        }
        // The stored copy is what later launches read back at the top of this method.
        VParams.putParam("phone_id_tagstring",imei);
        return  androidId;
    }

    public boolean isTablet() {
        return SystemUtils.isTablet(context);
    }

    @Override
    public void notifyMessage(int what, Object obj) {
        super.notifyMessage(what, obj);
    }

    /**
     * The temporary Wi-Fi pair is checked first, then each listed device. BSSID and SSID must both
     * match exactly, and devices with an empty value are skipped. tempDevWifi and deviceList are
     * null until preInit.
     */
    public boolean isDeviceWifiInfo(String bssid, String ssid) {
        if (tempDevWifi.BSSID != null && tempDevWifi.SSID != null && tempDevWifi.BSSID.equals(bssid) && tempDevWifi.SSID.equals(ssid)) {
            return true;
        } else {
            for (Device vt : deviceList) {
                if (!StringUtils.isEmpty(vt.bssid) && !StringUtils.isEmpty(vt.ssid) && vt.bssid.equals(bssid)
                        && vt.ssid.equals(ssid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first device whose non-empty BSSID equals the argument, or null when none does.
     */
    public Device getDevByBSSID(String bssid) {
        for (Device dev : deviceList) {
            if (!StringUtils.isEmpty(dev.bssid) && dev.bssid.equals(bssid)) {
                return dev;
            }
        }
        return null;
    }

    /**
     * Same scan as getDevByBSSID, keyed on SSID instead.
     */
    public Device getDevBySSID(String ssid) {
        for (Device dev : deviceList) {
            if (!StringUtils.isEmpty(dev.ssid) && dev.ssid.equals(ssid)) {
                return dev;
            }
        }
        return null;
    }

    /**
     * Without copying, the caller's list object becomes deviceList, so the caller's later edits
     * show up here.
     */
    public void setDevcieList(List<Device> list) {
        setDevcieList(list, false);
    }

    /**
     * A null list is ignored and the previous list stays. The copy is shallow: the list is new,
     * but the Device objects are shared.
     */
    public void setDevcieList(List<Device> list, boolean isCopy) {
        if (list != null) {
            if (isCopy) {
                List<Device> tempList = new ArrayList<>();
                tempList.addAll(list);
                deviceList = tempList;
            } else {
                deviceList = list;
            }
        }
    }

    /**
     * Writes into the single VWifi object created in preInit, which isDeviceWifiInfo checks before
     * the device list.
     */
    public void setTempDeviceWifiInfo(String bssid, String ssid) {
        tempDevWifi.BSSID = bssid;
        tempDevWifi.SSID = ssid;
    }

    @Override
    public void destroy() {
        // The sub-managers are torn down before the base service.
        netMgr.destroy();
        capacityMgr.destroy();
        storeMgr.destroy();
        statusMgr.destroy();
        super.destroy();
    }

    @Override
    public void preInit() {
        // preInit builds the shared fields before creating the sub-managers, each of which
        // receives this manager.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        config = new VConfig();
        deviceList = new ArrayList<>();
        tempDevWifi = new WifiHandler.VWifi();
        // With MANUFACTURER "M1" and MODEL "X2", modelName becomes "M1 X2"; systemVerInfo is built
        // the same way from brand and release.
        modelName = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        systemVerInfo = android.os.Build.BRAND + " " + android.os.Build.VERSION.RELEASE;
        // MediaCodec is marked usable when the brand/model lookup allows it or the app is the car
        // version; VPlayerConfig gets 1 for yes and -1 for no.
        boolean isSupportMediaCodec = VPhoneBrand.isSupportMdCodec(Build.BRAND, Build.MODEL) || GlobalConfig.isCarVersion();
        VPlayerConfig.isSupportMdCodec = isSupportMediaCodec?1:-1;
        statusMgr = new StatusMgr(this, context);
        netMgr = new NetworkMgr(this, context);
        capacityMgr = new CapacityMgr(this, context);
        // storeMgr already exists from the constructor, so it only needs init here; the other
        // three managers were just constructed.
        storeMgr.init();
        statusMgr.init();
        netMgr.init();
        capacityMgr.init();

        // The request-timing listener is registered only in dev mode.
        if(GlobalConfig.IS_DEV_MODE){
            initHttpRequestListener();
        }
        // Calling getImei here resolves and persists the phone ID during preInit.
        VLog.v(TAG,"getImei():" + getImei());
    }

    /**
     * Only the first line of /proc/cpuinfo is read.
     */
    public static String getCpuName() {
        FileReader fr = null;
        BufferedReader br = null;
        String name = null;
        try {
            fr = new FileReader(CPU_NAME_PATH);
            br = new BufferedReader(fr);
            String text = br.readLine();
            text = (text == null ? "" : text);
            // The line is split once on a colon followed by whitespace. "Processor\t: ARMv7 rev 1"
            // gives "ARMv7 rev 1". A line without that separator throws inside the try, so the
            // method returns null, as it also does when the file cannot be read.
            String[] array = text.split(":\\s+", 2);
            name = array[1];
        } catch (Exception e) {
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(br);
            IoUtils.closeSilently(fr);
        }
        return name;
    }

    public static int getCpuNum() {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Pattern.matches needs the whole name to match, so only "cpu" plus one digit
                // counts and siblings such as cpufreq or cpuidle are excluded.
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            File dir = new File("/sys/devices/system/cpu/");
            // Entries cpu0 to cpu7 give 8. If listFiles returns null, the exception is caught
            // below and 1 is returned.
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch (Exception e) {// 抛出异常则 默认返回1
            VLog.d(TAG, "CPU Count: Failed.");
            return 1;
        }
    }

    /**
     * Parses the first line as an integer after trimming, so "1804800\n" gives 1804800. A missing
     * file, an empty line or non-numeric text leaves 0. getPhoneInfo labels the value KHZ.
     */
    public static int getCurCpuFreq() {
        FileReader fr = null;
        BufferedReader br = null;
        int result = 0;
        try {
            fr = new FileReader(CPU_INFO_CUR_FREQ_PATH);
            br = new BufferedReader(fr);
            String text = br.readLine();
            text = (text == null ? "" : text);
            result = Integer.parseInt(text.trim());
        } catch (Exception e) {
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(br);
            IoUtils.closeSilently(fr);
        }
        return result;
    }

    /**
     * Same read-and-parse pattern as getCurCpuFreq on the max-frequency node; 0 when it fails.
     */
    public static int getMaxCpuFreq() {
        FileReader fr = null;
        BufferedReader br = null;
        int result = 0;
        try {
            fr = new FileReader(CPU_INFO_MAX_FREQ_PATH);
            br = new BufferedReader(fr);
            String text = br.readLine();
            text = (text == null ? "" : text);
            result = Integer.parseInt(text.trim());
        } catch (Exception e) {
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(br);
            IoUtils.closeSilently(fr);
        }
        return result;
    }

    /**
     * Same pattern on the min-frequency node; 0 when it fails.
     */
    public static int getMinCpuFreq() {
        FileReader fr = null;
        BufferedReader br = null;
        int result = 0;
        try {
            fr = new FileReader(CPU_INFO_MIN_FREQ_PATH);
            br = new BufferedReader(fr);
            String text = br.readLine();
            text = (text == null ? "" : text);
            result = Integer.parseInt(text.trim());
        } catch (Exception e) {
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(br);
            IoUtils.closeSilently(fr);
        }
        return result;
    }

    /**
     * 初始化http响应时间监听接口
     */
    private void initHttpRequestListener() {
        // These URLs go to OnHttpRequestCreateListener's constructor; which requests reach the
        // callbacks below depends on that class.
        List<String> serverUrls = new ArrayList<>();
        serverUrls.add(ServerApiPre.SERVER_URL_PRE);
        serverUrls.add(ServerApiPre.SERVER_URL_SSL_PRE);
        serverUrls.add("http://"+ NetworkContast.VYOU_DFT_IPADDR);
        serverUrls.add("https://"+ NetworkContast.VYOU_DFT_IPADDR);
        HttpRequest.addOnHttpRequestCreateListener(new OnHttpRequestCreateListener(serverUrls) {

            @Override
            public void onResponseCode(int index, String url, String method, int response,
                    HttpURLConnection conn) {
                // Without a URL the request is not logged or timed.
                if(url == null){
                    return;
                }
                VLog.v(TAG, "index=" + index +" onResponseCode = " + url + " method="
                                + method + " code=" + response);
                Statistical.CollectInfo tempInfo = null;
                synchronized (collectInfoArray) {
                    tempInfo = collectInfoArray.get(index);
                }
                // The entry is removed before it is reported, so finished requests do not stay in
                // the array; indexes with no stored entry are ignored.
                if (tempInfo != null) {
                    synchronized (collectInfoArray) {
                        collectInfoArray.remove(index);
                    }
                    // Elapsed time is measured from onRequestCreate: a start of 1000 ms and a
                    // response at 1250 ms give 250.
                    tempInfo.requestTime = System.currentTimeMillis() - tempInfo.requestStart;
                    tempInfo.requestCode = response;
                    // Only exactly 200 counts as success; every other code, 2xx included, is
                    // reported as a failure.
                    if (response == HttpURLConnection.HTTP_OK) {
                        tempInfo.isSuccess = 1;
                    } else {
                        tempInfo.isSuccess = 0;
                    }
                    Statistical.collect(tempInfo);
                }
            }

            @Override
            public void onResponseBody(int index, String url, String method, String body) {
            }

            @Override
            public void onRequestCreate(int index, String url, String method) {
                if(url == null){
                    return;
                }
                VLog.v(TAG, "index=" + index +" onRequestCreate = " + url + " method="
                                + method);
                Statistical.CollectInfo tempInfo = new Statistical.CollectInfo();
                // isNetMatch records whether the network that fits the target was up: internet for
                // server URLs, camera Wi-Fi for camera URLs.
                if (isServerUrl(url)) {
                    if (netMgr.isInternetConnected()) {
                        tempInfo.isNetMatch = 1;
                    } else {
                        tempInfo.isNetMatch = 0;
                    }
                } else {
                    if (netMgr.isCameraWifiConnected()) {
                        tempInfo.isNetMatch = 1;
                    } else {
                        tempInfo.isNetMatch = 0;
                    }
                }
                // 0:服务器请求 1:相机请求
                if (isServerUrl(url)) {
                    tempInfo.collectType = 0;
                } else {
                    tempInfo.collectType = 1;
                }
                tempInfo.requestUrl = url;
                // The start time is taken after the network checks, just before the entry is
                // stored under its index.
                tempInfo.requestStart = System.currentTimeMillis();
                synchronized (collectInfoArray) {
                    collectInfoArray.put(index, tempInfo);
                }
            }

            private boolean isCameraUrl(String url) {
                // A URL counts as a camera URL if the default address appears anywhere in it;
                // every other URL is treated as a server URL.
                return url.contains(NetworkContast.VYOU_DFT_IPADDR);
            }

            private boolean isServerUrl(String url) {
                return !isCameraUrl(url);
            }
        });
    }

    private boolean isSavePhoneAbility() {
        // The cache is a JSON string with phoneModel, phoneSystem, decode and upload; an empty
        // value means nothing is cached.
        String phoneAbilityConfigStr = (String) VParams.getParam("app_hard_decode_support_tagstring","");
        if (StringUtils.isEmpty(phoneAbilityConfigStr)) {
            return false;
        }
        try {
            JSONObject phoneAbilityConfig = new JSONObject(phoneAbilityConfigStr);
            String phoneModel = phoneAbilityConfig.optString("phoneModel");
            String phoneSystem = phoneAbilityConfig.optString("phoneSystem");
            int decode = phoneAbilityConfig.optInt("decode");
            // isUpload is restored from the cache even when the model check below fails.
            isUpload = phoneAbilityConfig.optInt("upload") == 1;
            // The cache applies only if both strings still match. Cached "BrandX 12" against a
            // current "BrandX 13" returns false, so the server is queried again.
            if(phoneModel.equals(modelName) && phoneSystem.equals(systemVerInfo)){
                supportHardDecode = decode;
                return true;
            }
        } catch (Exception e) {
            VLog.v(TAG,"get harDecode fail");
        }
        return false;
    }

    /**
     * Writes the current model, system, supportHardDecode and isUpload as one JSON string; any
     * exception is swallowed and nothing is stored.
     */
    private void savePhoneAbility() {
        try {
            JSONObject phoneAbilityConfig = new JSONObject();
            phoneAbilityConfig.put("phoneModel",modelName);
            phoneAbilityConfig.put("phoneSystem",systemVerInfo);
            phoneAbilityConfig.put("decode",supportHardDecode);
            phoneAbilityConfig.put("upload",isUpload?1:0);
            VParams.putParam("app_hard_decode_support_tagstring",phoneAbilityConfig.toString());
            VLog.v(TAG,"savePhoneAbility:"+modelName+"|" + systemVerInfo+"|"+ supportHardDecode+"|"+ isUpload);
        } catch (Exception e) {
        }
    }

    /**
     * 查询手机视频解码,硬解码支持否
     */
    public boolean queryPhoneAbility() {
        // On a cache hit, no query is sent and false is returned; the upload is still tried if it
        // has not succeeded yet.
        if(isSavePhoneAbility()){
            if(!isUpload){
                uploadPhoneAbility();
            }
            return false;
        }
        boolean result = false;
        String requestUrl = ServerApiV1.QUERY_PHONE_ABILITY;
        HttpRequest request =  HttpRequest.post(requestUrl);
        request.contentType("application/json");
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("phoneModel",modelName);
            jsonParam.put("phoneSystem",systemVerInfo);
            // The query asks for ability type 1, the only type this method reads back and the one
            // uploadPhoneAbility sends.
            jsonParam.put("phoneSysType",1);
            JSONArray abilityType = new JSONArray();
            abilityType.put(1);
            jsonParam.put("abilityType",abilityType);
            request.send(jsonParam.toString());
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG,String.format("url:%s|param:%s|rsp:%s|rbody:%s", requestUrl,jsonParam.toString(), rsp, rbody));
            // A non-200 status or an empty body falls through and returns false, leaving
            // supportHardDecode unchanged.
            if (rsp == HttpURLConnection.HTTP_OK && !StringUtils.isEmpty(rbody)) {
                JSONObject object = new JSONObject(rbody);
                String phoneModel = object.optString("phoneModel");
                String phoneSystem = object.optString("phoneSystem");
                // The server echoes model and system; a mismatch returns false without changing
                // anything.
                if(!phoneModel.equals(modelName) || !phoneSystem.equals(systemVerInfo)){
                    return result;
                }
                // optString turns an array value into its JSON text, so "ability" parses whether
                // it arrives as an array or a string. If it is missing, the empty string throws
                // and the method returns false.
                JSONArray ablilityList = new JSONArray(object.optString("ability"));
                for(int i =0;i<ablilityList.length();i++){
                    JSONObject  jsonObject = ablilityList.getJSONObject(i);
                    int itemAbilityType = jsonObject.optInt("abilityType");
                    // Only type-1 entries count. Level 2 is skipped, and any other level is stored
                    // and cached, so with several entries the last one wins.
                    if(itemAbilityType!=1){
                        continue;
                    }
                    int abilityLevel = jsonObject.optInt("abilityLevel");
                    if(abilityLevel == 2){
                        continue;
                    }
                    supportHardDecode = abilityLevel;
                    savePhoneAbility();
                }
                // true is returned even when no entry was stored; then nothing is cached and the
                // next call queries again.
                return true;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return result;
    }

    public String getModelName() {
        return modelName;
    }

    public String getSystemVerInfo() {
        return systemVerInfo;
    }

    /**
     * Only UNKNOWN and ABSENT give false; any other state, PIN_REQUIRED and PUK_REQUIRED included,
     * gives true.
     */
    public boolean getSIMState() {
        int state = telephonyManager.getSimState();
        VLog.v(TAG,
                "UNKNOWN-0,ABSENT-1,PIN_REQUIRED-2,PUK_REQUIRED-3,NETWORK_LOCKED-4,READY-5 getSIMState()... "
                        + state);
        if (state == TelephonyManager.SIM_STATE_UNKNOWN || state == TelephonyManager.SIM_STATE_ABSENT) {
            return false;
        }
        return true;
    }

    /**
     * 上报手机能力
     */
    public void uploadPhoneAbility() {
        // A successful upload is remembered in the static flag and in the cache, so it is sent
        // once.
        if(isUpload){
            return;
        }
        String requestUrl = ServerApiV1.UPLOAD_PHONE_ABILITY;
        HttpRequest request =  HttpRequest.post(requestUrl);
        request.contentType("application/json");
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("phoneModel",modelName);
            jsonParam.put("phoneSystem",systemVerInfo);
            jsonParam.put("phoneSysType",1);
            JSONArray ablility = new JSONArray();
            JSONObject abilityLevel = new JSONObject();
            abilityLevel.put("abilityType",1);
            // Sends supportHardDecode as it stands; it is still -1 if neither the cache nor the
            // server set it.
            abilityLevel.put("abilityLevel",supportHardDecode);
            ablility.put(abilityLevel);
            jsonParam.put("ability",ablility);

            request.send(jsonParam.toString());
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG,String.format("url:%s|param:%s|rsp:%s|rbody:%s", requestUrl,jsonParam.toString(), rsp, rbody));
            // Success needs a 200 status and a non-empty body.
            if (rsp == HttpURLConnection.HTTP_OK && !StringUtils.isEmpty(rbody)) {
                isUpload = true;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        // The cache is written whether the upload worked or not. On a fresh install the query
        // stores level 1 with upload 0; on the next launch the cache hit makes queryPhoneAbility
        // call this again until isUpload is true.
        savePhoneAbility();
    }


    /**
     * Each call reads the CPU files again and needs AppLib's configMgr config to be set.
     */
    public String getPhoneInfo() {
        return "MODE:" + this.getModelName() + "\nSystem Version:" + this.getSystemVerInfo()+ "\nIMEI:"+getImei()
                + "\nCPU:" + Build.CPU_ABI + "-" + Build.CPU_ABI2+ "\nCPU_NAME:"+getCpuName()
                + "\nCPU_MAX_FREQ:" + getMaxCpuFreq() + "KHZ"+ "\nCPU_MIN_FREQ:" + getMinCpuFreq() + "KHZ"
                + "\nCPU_CUR_FREQ:" + getCurCpuFreq() + "KHZ"
                + "\nRAM:" + StorageMgr.getTotalMemory() + "\nROM:"
                + StorageMgr.getTotalExternalMemory()
                + "\nAPP Version:" + AppLib.getInstance().appVer+ "\nAPP Config:" + AppLib.getInstance().configMgr.config.toString() + "\n";
    }

    public String getImei() {
        // An empty field means no ID was resolved yet for this instance; after that the field is
        // returned directly.
        if(TextUtils.isEmpty(imei)) {
            imei = getAndroidDeviceId();
        }
        return imei;
    }

    public void setConnectDevice(Device info) {
        curConnectDev = info;
    }

    public void setConfig(VConfig config) {
        // A null config is ignored and the one created in preInit or set earlier stays.
        if (config != null) {
            this.config = config;
        }
    }

    /**
     * 请求定位权限
     */
    public void requestLocationPermission(FragmentActivity activity, VoidAction cb) {
        // With no activity nothing is requested and cb is never called.
        if (activity == null) return;

        // explainReasonBeforeRequest makes PermissionX show the explain dialog before the system
        // prompt.
        PermissionBuilder builder = PermissionX.init(activity)
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .explainReasonBeforeRequest();
        // The custom dialogs are used only when permissionTipDialog is set; its callBack must
        // return an AbsPermissionDialog, or the cast throws.
        if(permissionTipDialog != null){
            builder.onExplainRequestReason((scope, deniedList) -> {
                AbsPermissionDialog dialog = (AbsPermissionDialog) permissionTipDialog.callBack(activity);
                dialog.setMessage(activity.getString(R.string.permission_to_be_apply_must_allow));
                dialog.setPosStr(activity.getString(R.string.common_already_know));
                dialog.setNegStr(activity.getString(R.string.common_cancel));
                dialog.setPermissionList(deniedList);
                scope.showRequestReasonDialog(dialog);
            });
            //跳转到授权设置界面提示框
            builder.onForwardToSettings(((scope, deniedList) ->
            {
                AbsPermissionDialog dialog = (AbsPermissionDialog) permissionTipDialog.callBack(activity);
                dialog.setMessage(activity.getString(R.string.permission_need_to_go_setting));
                dialog.setPosStr(activity.getString(R.string.common_go_setting));
                dialog.setNegStr(activity.getString(R.string.common_cancel));
                dialog.setPermissionList(deniedList);
                scope.showForwardToSettingsDialog(dialog);
            }));
        }
        // cb runs only when every requested permission is granted. Otherwise permissionDeniedTip
        // is called, or a long toast is shown if it is null.
        builder.request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        if(cb != null){
                            cb.invoke();
                        }
                    } else {
                        if(permissionDeniedTip != null){
                            permissionDeniedTip.callBack(activity);
                        }else{
                            Toast.makeText(activity, R.string.app_request_permissions_result_tip, Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
    }

    /**
     * 请求连接设备所需的定位与存储权限
     */
    public void requestConnectDevicePermission(FragmentActivity activity, VoidAction cb) {
        // Same flow as requestLocationPermission, with storage read/write permissions added and a
        // connection-specific explain message.
        if (activity == null) return;

        PermissionBuilder builder = PermissionX.init(activity)
                .permissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .explainReasonBeforeRequest();
        if(permissionTipDialog != null){
            builder.onExplainRequestReason((scope, deniedList) -> {
                AbsPermissionDialog dialog = (AbsPermissionDialog) permissionTipDialog.callBack(activity);
                dialog.setMessage(activity.getString(R.string.connect_device_permission_to_be_apply_must_allow));
                dialog.setPosStr(activity.getString(R.string.common_already_know));
                dialog.setNegStr(activity.getString(R.string.common_cancel));
                dialog.setPermissionList(deniedList);
                scope.showRequestReasonDialog(dialog);
            });
            //跳转到授权设置界面提示框
            builder.onForwardToSettings(((scope, deniedList) ->
            {
                AbsPermissionDialog dialog = (AbsPermissionDialog) permissionTipDialog.callBack(activity);
                dialog.setMessage(activity.getString(R.string.permission_need_to_go_setting));
                dialog.setPosStr(activity.getString(R.string.common_go_setting));
                dialog.setNegStr(activity.getString(R.string.common_cancel));
                dialog.setPermissionList(deniedList);
                scope.showForwardToSettingsDialog(dialog);
            }));
        }
        builder.request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        if(cb != null){
                            cb.invoke();
                        }
                    } else {
                        if(permissionDeniedTip != null){
                            permissionDeniedTip.callBack(activity);
                        }else{
                            Toast.makeText(activity, R.string.app_request_permissions_result_tip, Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
    }

    @Override
    public void init() {
        // In the two custom modes the current network is only recorded; other modes initialize it.
        // netMgr must come from preInit first.
        if(GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_NE || GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_DOD){
            netMgr.recordOriginalNetwork();
        }else{
            netMgr.initOriginalNetwork();
        }
    }

    @Override
    public void initData() {
        // The storage alarm is updated before the ability query, which may send HTTP requests; the
        // query's boolean result is ignored.
        storeMgr.updateSDCardSpaceAlarm();
        queryPhoneAbility();
    }

}
