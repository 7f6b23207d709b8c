/*
 * Keeps the signed-in account and its server session, and reports client and device data to the
 * server. preInit builds the DAOs, the login lock and the network listener, and init needs them:
 * it restores the first stored user as logged out, starts doAutoLogon and installs a request hook
 * that logs in again shortly before the session times out. logonServer gets a session id, posts
 * the credentials, stores the JSESSIONID cookie and loads the full profile into user, then starts
 * many follow-up syncs. Every other request sends cookie, and most of them read or change the
 * shared user.
 */
package com.bririrex.app.sdk.bz.usermgr.service;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.cloud.CloudService;
import com.bririrex.app.sdk.bz.cloud.model.CdnModel;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceModuleState;
import com.bririrex.app.sdk.bz.feedback.service.FeedBackService;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.CarInfo;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.policy.bs.PolicyMgr;
import com.bririrex.app.sdk.bz.policy.model.PolicyInfo;
import com.bririrex.app.sdk.bz.push.service.VPushService;
import com.bririrex.app.sdk.bz.report.service.TrafficConstants;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.model.account.Attention;
import com.bririrex.app.sdk.bz.usermgr.model.account.BankCardInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.BindAccount;
import com.bririrex.app.sdk.bz.usermgr.model.account.Coupon;
import com.bririrex.app.sdk.bz.usermgr.model.account.Designation;
import com.bririrex.app.sdk.bz.usermgr.model.account.Points;
import com.bririrex.app.sdk.bz.usermgr.model.account.Role;
import com.bririrex.app.sdk.bz.usermgr.model.account.SecrecyInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.db.AttentionNao;
import com.bririrex.app.sdk.bz.usermgr.model.db.UserDao;
import com.bririrex.app.sdk.bz.usermgr.model.db.UserPointNao;
import com.bririrex.app.sdk.bz.usermgr.model.device.Product;
import com.bririrex.app.sdk.bz.usermgr.model.device.TerminalClient;
import com.bririrex.app.sdk.bz.usermgr.model.device.TerminalDevice;
import com.bririrex.app.sdk.bz.usermgr.model.grade.GradeInfo;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.OnHttpRequestCreateListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.bean.VTask;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户及设备账户管理器
 */
public class AccountService extends AbsService implements IMsgObserver{
    /**
     * Assigned in preInit; its network manager decides whether the background jobs, the auto logon
     * and the session refresh may start.
     */
    private PhoneMgr phoneMgr;
	private FeedBackService fbMgr;
    public CloudService cloudMgr;
	public StorageService storageMgr;
	public GradeService gradeMgr;
	public TaskService taskMgr;
	public UserDao userDao;
	public UserPointNao userPointNao;
	public AttentionNao attentionNao;
	private static final String TAG="AccountService";
	/**
	 * Set to true only when submitFeedbackStatis gets through the client, device-list and
	 * module-status reports; the task started after login skips its submission once this is true.
	 */
	private boolean isAlreadyFeedback=false;//统计信息已上报过标志
	/**
	 * Created empty in preInit and filled by initThirdSup during init.
	 */
	public List<Integer> curSupportBindThirdTypes;
	/**
	 * Stays empty until a login succeeds, then holds "JSESSIONID=" plus the session id. Every
	 * request sends it as its Cookie header, and the request hook compares outgoing cookies with
	 * it to tell whether this session was used.
	 */
	public String cookie="";
	private User user;
	/**
	 * Starts at 3 minutes (180000 ms) and is replaced on each successful login by the server's
	 * session_timeout in seconds times 1000. The request hook refreshes the session 15 s before
	 * this limit.
	 */
	private static long LOGON_SESSION_TIMEOUT=3*60*1000;
	/**
	 * Set only after every device-list post succeeds; doAutoLogon then stops sending the list
	 * again.
	 */
	private boolean isAlreadySendDeviceInofListToServer;//设备信息已发送过标志
	/**
	 * Set after a module-status post returns 200, so doAutoLogon stops sending it again.
	 */
	private boolean isAlreadySendDeviceModuleInfoToServer;//模块状态已发送过标志
	/**
	 * Each of these flags is set before its background job starts and cleared when the job ends,
	 * so a second doAutoLogon call meanwhile does not start a duplicate job.
	 */
	private boolean isAutoQueryDevsStatus=false;//服务器自动查询设备状态
	private boolean isAutoLogon=false;//服务器自动登陆
	private boolean isAutoSubmitStati=false;//服务器自动上报app运行时间
	/**
	 * True only while requestUpdateSessionAndLogin runs; doAutoLogon and msgArrival do nothing
	 * while it is set.
	 */
	private boolean isDoLogoning=false;
	private ObjectMapper omapper;
	/**
	 * Filled by querryDevsAlarmInfos and keyed by device uuid; a device appears only if it
	 * returned at least one non-empty alarm string.
	 */
	public HashMap<String, List<String>> devModuleAlarmInfos;
	public TerminalClient termClient;
	public TerminalDevice termDev;
	/**
	 * Created in preInit; logonServer synchronizes on it, so only one login runs at a time.
	 */
	private Object logonLock;
	/**
	 * Defaults to 60 and is replaced by the server's storySubmitPeriod in queryConfig; optInt
	 * gives 0 when the key is missing.
	 */
	private static long SHARE_SPAN_TIME=60L;
	public static final int ACCOUNT_CODE_OVER_TIME = 7;
	public static final int FILE_TYPE_QQCloud = 1;
	public static final int PHOTO_TYPE_QQCloud = 2;
	public static final int AUDIO_TYPE_QQCloud = 3;
	public static final int VIDEO_TYPE_QQCloud = 4;
	public static final int OTHER_TYPE_QQCloud = 5;

	/**
	 * Only the three sub-services are built here; the DAOs, the lock and the managers are set in
	 * preInit, so no network or storage method may run before preInit.
	 */
	public AccountService(Context context){
		super(context);
		storageMgr = new StorageService(context, this);
		gradeMgr = new GradeService(context, this);
		taskMgr = new TaskService(context);
	}

	/**
	 * 自动登陆：
	 * a.在没有登陆情况下：程序启动时调用
	 * b.网络监听广播收到有网络的消息时调用
	 */
	private synchronized void doAutoLogon(){
		// Runs three jobs one after another: device queries, the statistics report and the login.
		// A login already in progress skips all of them.
		if(isDoLogoning){
			return;
		}
		//查询设备在线状态
	    if(!isAutoQueryDevsStatus && phoneMgr.netMgr.isInternetConnected()) {
	    	// The flag is raised before the thread starts and lowered in onFinish2, so the device
	    	// queries run at most once at a time.
	    	isAutoQueryDevsStatus=true;
	    	new VRunnable("query_devs_status") {
            	@Override
            	protected void onFinish2() {
            		isAutoQueryDevsStatus = false;
            	}

            	@Override
            	public void vrun() {
            	    // The device list and module status are sent only until they succeed once, but
            	    // alarms and auto-report status are queried again on every pass.
            	    if(!isAlreadySendDeviceInofListToServer) {
            	    	submitDeviceListInfo();
                    }
            	    if(!isAlreadySendDeviceModuleInfoToServer){
            	    	submitDeviceModuleStatus();
                    }
            		querryDevsAlarmInfos();
            	    queryAllDeviceAutoReportStatus();
            	}
            }.start();
	    }
	  //自动上报app统计信息
		if(phoneMgr.netMgr.isInternetConnected()){
    			isAutoSubmitStati=true;
    			// doBackground returns the code of submitFeedbackStatis. doPost clears the stored
    			// app running time only when that code is 0, so a failed report keeps the time for
    			// the next try.
    			new VTask<Object, Integer>() {
    				@Override
    		        protected Integer doBackground(Object param) {
    					return submitFeedbackStatis();
    		        }
    				@Override
    		        protected void doPost(Integer statRst) {
    					if(statRst == 0) {
    						VParams.putParam("app_last_running_time_taglong", 0L);
    						VLog.v(TAG, "submit app running time successed!!  clear app_last_running_time");
    					}
						isAutoSubmitStati = false;
    		        }
    			};
		}
		// No restored user, or a user who logged out by hand, means no automatic login; the device
		// and statistics jobs above still ran.
		if(user == null || user.isManualLogout) {
			return;
		}
		// The login runs on its own thread and goes through requestUpdateSessionAndLogin, which
		// sets isDoLogoning for its duration.
		if (!isAutoLogon && !user.isLogon && phoneMgr.netMgr.isInternetConnected()){
			isAutoLogon=true;
			new VRunnable("doAutoLogon()") {
				@Override
				protected void onFinish2() {
					isAutoLogon=false;
				}
				@Override
				public void vrun() {
					requestUpdateSessionAndLogin(user);
				}
			}.start();
		}
	}

	/**
	 * Builds the upload payload for one device, with the same field mapping as the loop in
	 * getTerminalDevices; submitDevinfo serializes the result.
	 */
	private TerminalDevice getTerminalDevice(Device dev){
		TerminalDevice devInfo;
		devInfo = new TerminalDevice();
		// 从设备管理模块取得一些必要信息
		devInfo.uuid = dev.devUuid;
		devInfo.version = dev.version;
		devInfo.runTime = dev.runTime;
		devInfo.macAddr = dev.macAddr;
		devInfo.name = dev.deviceName;
		devInfo.user = user;
		devInfo.orderNum = dev.orderNum;
		devInfo.pushId = AppLib.getInstance().pushMgr.getPushId();
		devInfo.testDate = dev.testDate;
		devInfo.sn = dev.sn;
		// Side effect: if the client record already exists, its language is refreshed to the
		// current app language.
		if (termClient != null) termClient.language = LanguageMgr.getAppLanStr();
		// 刷新产品信息
		if (devInfo.product == null) {
			// The product is created only when the device reports a model; otherwise it is left
			// unset and only a warning is logged.
			if (!StringUtils.isEmpty(dev.model)) {
				devInfo.product = new Product();
				devInfo.product.innerName = dev.model;
				devInfo.product.type = dev.devType;
			} else {
				VLog.w(TAG, "the device's model is null." + devInfo.macAddr);
			}
		}
		// The profile location is used first, with "·" separators turned into "/", so
		// "Guangdong·Shenzhen" becomes "Guangdong/Shenzhen". Without one, the GPS province and
		// city joined by "/" are used, and the field stays unset if neither is available.
		if(user != null && !StringUtils.isEmpty(user.location))
		{
			devInfo.location = user.location;
			if(devInfo.location.indexOf("·") != -1)
			{
				devInfo.location =devInfo.location.replaceAll("·", "/");
			}
		}else
		{
			VLocationInfo location = AppLib.getInstance().gpsMgr.getLocation(5);
			if(location != null && !StringUtils.isEmpty(location.getProvinceAndCityAdress("/"))){
				devInfo.location = location.getProvinceAndCityAdress("/");
			}
		}
		return devInfo;
	}

	/**
	 * 初始化HTTP请求创建监听器
	 */
	private void initHttpRequestCreateListener(){
		// The hook watches only requests whose URL starts with one of these two server prefixes,
		// plain or SSL.
		List<String> servers = new ArrayList<String>();
		servers.add(ServerApiPre.SERVER_URL_PRE);
		servers.add(ServerApiPre.SERVER_URL_SSL_PRE);
		HttpRequest.addOnHttpRequestCreateListener(new OnHttpRequestCreateListener(servers) {
			// Prevents re-entry: logonServer itself issues requests such as the profile and config
			// queries, and each would pass through onRequestCreate again.
			boolean refreshing=false;
			@Override
			public void onResponseCode(int serverType, String url, String param, int responseCode, HttpURLConnection helper) {
				// A 200 answer to a request that carried the current cookie proves the server
				// session is alive, so the refresh clock restarts. Login and logout calls are left
				// out because they set up or end the session themselves.
				if(responseCode==HttpURLConnection.HTTP_OK && !refreshing && user!=null && !user.isManualLogout && !ServerApiV1.SERVER_LOGIN.equals(url) && !ServerApiV1.SERVER_LOGOUT.equals(url)){
					String reqCookie=helper.getRequestProperty("Cookie");
					//判断依据是使用指定cookie
					if(cookie!=null && cookie.equals(reqCookie)){
						user.lastSessionRefreshData=System.currentTimeMillis();
					}
				}
			}
			@Override
			public void onRequestCreate(int serverType, String url, String param) {
				if(!refreshing && user!=null && !user.isManualLogout && !ServerApiV1.SERVER_LOGIN.equals(url) && !ServerApiV1.SERVER_LOGOUT.equals(url)){
					// Requests pass without a refresh while less than the timeout minus 15 s has
					// gone by. With the default 180000 ms, a refresh happens once 165000 ms have
					// passed since lastSessionRefreshData.
					if(System.currentTimeMillis()-user.lastSessionRefreshData < LOGON_SESSION_TIMEOUT-15000){
						return;
					}
					if(!phoneMgr.netMgr.isInternetConnected()){
						return;
					}
					// The flag stays raised for the whole logonServer call, and the finally block
					// lowers it even when the login throws, so later requests can refresh again.
					refreshing=true;
					try {
						logonServer(user);
					} catch (Exception e) {
						VLog.e(TAG, e);
					}finally {
						refreshing=false;
					}
				}
			}
			@Override
			public void onResponseBody(int serverType, String url, String param, String body){
			}
		});
	}

	/**
	 * Appends without clearing first, so it relies on init running once per instance.
	 */
	private void initThirdSup(){
		//当前支持的第三方
		curSupportBindThirdTypes.add(1);
		curSupportBindThirdTypes.add(2);
	}
	
	/**
	 * The uid and auth type are joined with "/" into the URL path. The result is true only on HTTP
	 * 200; the body is only logged.
	 */
	public boolean bindThirdAccount(String uid, int authType)
	{
		String url = ServerApiV1.USER_THIRD_ACCOUNT_BIND;
		HttpRequest helper = HttpRequest.get(String.format(url, uid + "/" + authType));
		helper.contentType("application/json");
		helper.header("Cookie", cookie);
		int respCode=helper.code();
		String body =helper.body();
		VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", ServerApiV1.USER_OPT,"[]", body));
		return respCode == HttpURLConnection.HTTP_OK;
	}

	/**
     * 取消授权
     * 
     * @return 0：ok，-1：failed
     */
    public int cancleAuthor(){
    	// With no user the method returns -1 without sending anything; both 200 and a 302 redirect
    	// count as success.
    	if(user == null) {
    		VLog.v(TAG, "cancleAuthor user == null.");
    		return -1;
    	}
    	
    	String url = ServerApiV1.USER_CANCLE_AUTHOR;
        HttpRequest helper = HttpRequest.get(url);
        helper.contentType("application/json");
        helper.header("Cookie", cookie);
        int respCode=helper.code();
        VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", url, "[]", respCode));
        if(respCode==HttpURLConnection.HTTP_OK || respCode==HttpURLConnection.HTTP_MOVED_TEMP){
        	return 0;
        }
        return -1;
    }

	/**
     * 取消授权
     * 
     * @return 0：ok，-1：failed
     * @throws JSONException 
     */
    public int cancleAuthorWithNotLogin(User user) throws JSONException{
    	if(user == null) {
    		VLog.v(TAG, "cancleAuthor user == null.");
    		return -1;
    	}
    	
    	String url = ServerApiV1.USER_CANCLE_AUTHOR;
        HttpRequest helper = HttpRequest.post(url);
        helper.contentType("application/json");
        helper.header("Cookie", cookie);
        JSONObject jsonobjcet = new JSONObject();
        if (user.authType != -1) {
			jsonobjcet.put("authType", user.authType);
			jsonobjcet.put("username", user.uid);
		} else {
			jsonobjcet.put("username", user.loginName);
		}

        jsonobjcet.put("termstoken", PolicyMgr.termstoken);
        helper.send(jsonobjcet.toString());
        int respCode=helper.code();
        VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", url, jsonobjcet.toString(), respCode));
        if(respCode==HttpURLConnection.HTTP_OK || respCode==HttpURLConnection.HTTP_MOVED_TEMP){
        	return 0;
        }
        return -1;
    }
    
	public int expenseGold(){
		// Gives the "gold" value from a 200 answer; any other status, a parse error or a missing
		// key gives 0.
		int gold=0;
		String url = ServerApiV1.EXPENSE_GOLD;
        HttpRequest helper = HttpRequest.get(String.format(url, 4010));
        helper.contentType("application/json");
        helper.header("Cookie", cookie);
		try{
			int respCode=helper.code();
			String rebody =helper.body();
			VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, respCode, rebody));
			if(respCode == HttpURLConnection.HTTP_OK){
				JSONObject jsonObject = new JSONObject(rebody);
				gold=jsonObject.optInt("gold");
			}
		}catch (Exception e){
			VLog.e(TAG, e);
		}
        return gold;
	}

	/**
	 * Adds each integer of the response array to user.thirdAuthInfos and returns true on 200.
	 * Exceptions, including a missing user, are logged and give false.
	 */
	public boolean getBindThirdAccount() {
		String url = ServerApiV1.USER_GET_BINDED_ACCOUNT;
		HttpRequest helper = HttpRequest.post(url);
		helper.contentType("application/json");
		helper.header("Cookie", cookie);

		try {
			int respCode = helper.code();
			String rebody = helper.body();
			VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", url, "", rebody));
			if (respCode == HttpURLConnection.HTTP_OK) {
				JSONArray jsonArray = new JSONArray(rebody);
				for (int i = 0; i < jsonArray.length(); i++) {
					user.thirdAuthInfos.add(jsonArray.getInt(i));
				}
				return true;
			}
		}catch(Exception e) {
			VLog.e(TAG, e);
		}
		return false;
	}
	
	/**
	 * Formats the ban end time only while it lies in the future; otherwise it returns an empty
	 * string.
	 */
	public String getLockTime(){
		if(user.lockTime-System.currentTimeMillis()>0){
			return TimeUtils.formatFull(user.lockTime, true);
		}
		return "";
	}
	
	public long getShareToOnroadTimeSpan(){
		return SHARE_SPAN_TIME;
	}

	/**
	 * Builds the client record once and keeps its identity fields (IMEI, model, versions,
	 * counters) from that first call. Location and running time are recomputed on every call, with
	 * the same location rules as getTerminalDevice.
	 */
	public TerminalClient getTerminalClient()
    {
    	if(termClient==null)
    	{
    		termClient=new TerminalClient();
    		// 从基础设备模块取一些必要信息
    		termClient.type = phoneMgr.isTablet() ? 1 : 0;
    		termClient.imei = phoneMgr.getImei();
    		termClient.clientId = phoneMgr.getImei();
    		termClient.model = phoneMgr.getModelName();
    		termClient.systemInfo = phoneMgr.getSystemVerInfo();
    		termClient.appUseCount=AppLib.getInstance().configMgr.config.appUseTimes;
    		termClient.crashNum = AppLib.getInstance().configMgr.config.crashNum;
    		termClient.appVersion = AppLib.getInstance().appVer;
    		termClient.user=this.user;
    		termClient.pushId= AppLib.getInstance().pushMgr.getPushId();
    		termClient.sysType=0;
			termClient.language = LanguageMgr.getAppLanStr();
    	}
		if(user == null || StringUtils.isEmpty(user.location))
		{
			VLocationInfo location = AppLib.getInstance().gpsMgr.getLocation(5);
			if(location != null && !StringUtils.isEmpty(location.getProvinceAndCityAdress("/"))){
				termClient.location = location.getProvinceAndCityAdress("/");
			}
		}else
		{
			termClient.location = user.location;
			if(termClient.location.indexOf("·") != -1)
			{
				termClient.location = termClient.location.replaceAll("·", "/");
			}
		}
        // The stored value is in milliseconds and must be a Long for this cast; 125000 ms is
        // reported as 125 s.
        termClient.useTime=(Long) VParams.getParam("app_last_running_time_taglong", 0L)/1000;
    	return termClient;
    }

	/**取每个device的信息*/
	public ArrayList<TerminalDevice> getTerminalDevices() {
		ArrayList<TerminalDevice> termIdDevs=new ArrayList<TerminalDevice>();
        // Iterates over a copy of the manager's list, so changes to that list during the loop do
        // not affect it.
        List<Device> devs = new ArrayList<Device>(AppLib.getInstance().devMgr.getDevs());
		VLog.w(TAG,"devs："+devs.toString());
		for (Device dev : devs) {
			// Only devices marked as last logged in, or that report the capability checked by
			// isHasVodDev, are reported; each entry is added to the result before its fields are
			// filled.
			if (dev.isLastLogin || dev.isHasVodDev()) {
                TerminalDevice termDev =new TerminalDevice();
                termIdDevs.add(termDev);
				// 从设备管理模块取得一些必要信息
				termDev.uuid = dev.devUuid;
				termDev.version = dev.version;
				termDev.runTime = dev.runTime;
				termDev.macAddr = dev.macAddr;
				termDev.name = dev.deviceName;
				termDev.user = user;
				termDev.orderNum = dev.orderNum;
				termDev.pushId = AppLib.getInstance().pushMgr.getPushId();
				termDev.testDate =dev.testDate;
				termDev.sn=dev.sn;
				if (termClient != null) termClient.language = LanguageMgr.getAppLanStr();
				// 刷新产品信息
				if (termDev.product == null) {
					if (!StringUtils.isEmpty(dev.model)) {
						termDev.product = new Product();
						termDev.product.innerName = dev.model;
						termDev.product.type = dev.devType;
					} else {
						VLog.w(TAG, "the device's model is null." + termDev.macAddr);
					}
				}
				if(user != null && !StringUtils.isEmpty(user.location)) {
					termDev.location = user.location;
					if(termDev.location.indexOf("·") != -1) {
						termDev.location =termDev.location.replaceAll("·", "/");
					}
				} else {
					VLocationInfo location = AppLib.getInstance().gpsMgr.getLocation(5);
					if(location != null && !StringUtils.isEmpty(location.getProvinceAndCityAdress("/"))){
						termDev.location = location.getProvinceAndCityAdress("/");
					}
				}
			}
		}
		return termIdDevs;
	}
	
	public ArrayList<DeviceModuleState> getTerminalDevicesModuleStatus(){
		ArrayList<DeviceModuleState> devStatusList=new ArrayList<DeviceModuleState>();
		List<Device> devs = AppLib.getInstance().devMgr.getDevs();
		for (Device dev : devs) {
			// Only last-logged-in devices with a non-empty module JSON are included. The uuid is
			// written into the device's own module-state object, so the list holds those same
			// objects and not copies.
			if (dev.isLastLogin) {
				//设备模块状态上报
                if(!StringUtils.isEmpty(dev.moduleState.getJsonStr())){
                		//模块状态与设备一一对应
                		dev.moduleState.uuid=dev.devUuid;
                		devStatusList.add(dev.moduleState);
                }
			}
		}
		return devStatusList;
	}


	/**获取top用户积分信息*/
	public List<Points> getTopPointInfo(int page, int pageSize) {
		// A network failure is swallowed and gives null instead of an empty list.
		try {
			return userPointNao.queryTopPoint(page, pageSize);
		} catch (CommNetworkException e) {
		}
		return null;
	}
	public User getUser() {
		return user;
	}

	@Override
	public void init() {
		//如果初始化之时有账户曾登录成功过
		List<User> userList=userDao.queryAll();
		if(userList!=null && userList.size()>0){
			user=userList.get(0);
            //防止由于程序被异常关闭造成数据不一致
			user.isLogon=false;
		}
		// The sub-services are set up before doAutoLogon, and the session hook is installed last.
		storageMgr.init();
		gradeMgr.init();
		initThirdSup();
		/**检查是否需要重新登陆*/
    	doAutoLogon();
    	initHttpRequestCreateListener();
	}

	@Override
	public void initData() {
		// The two sub-services load their data on separate threads, so their order is not fixed.
		new VRunnable("StorageService_initData") {
			@Override
			public void vrun() {
				storageMgr.initData();
			}
		}.start();
		new VRunnable("GradeService_initData") {
			@Override
			public void vrun() {
				gradeMgr.initData();
			}
		}.start();
	}

	public boolean isAdmin(User fuser){
		// True when any of the user's roles has the role string "admin"; a null user or an empty
		// role set gives false.
		if(fuser == null) {
			return false;
		}
		if(fuser.roles != null && fuser.roles.size() > 0) {
			for(Role role : fuser.roles) {
				if(role.role.equals("admin")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 是否处于禁言状态
	 */
	public boolean isBannedToPost() {
		//如果不是在登录状态
		if(!isLogon()) {
			// A ban counts only while a non-zero lockTime lies in the future. Once that time has
			// passed, the status is reset to healthy and saved, so later calls skip the time
			// check. Example: lockTime is 1000 ms ahead, so the result is true; after it passes,
			// the first call resets and returns false.
			return false;
		}
		if(user.status==User.USER_BANNED_TO_POST){
			if(user.lockTime==0){
				return false;
			}
			if(user.lockTime-System.currentTimeMillis()>0){
				VLog.v(TAG, "user.lockTime="+user.lockTime);
				return true;
			}
			user.status=User.USER_HEALTH;
			user.lockTime=0;
			userDao.update(user);
		}
		return false;
	}
	
	/**
	 * 是否处于登陆状态
	 */
	public boolean isLogon(){
		if(user == null) {
			return false;
		}
		return user.isLogon;
	}
	
	/**
	 * 登陆
	 * 返回 0 为登录服务器成功
	 * @param user
	 * @return
	 */
    public int logonServer(User user){
		// The lock serializes logins started by auto logon, by the request hook and by callers.
		synchronized (logonLock) {
			String url = ServerApiV1.SERVER_LOGIN;
			HttpRequest helper = HttpRequest.get(url);
			int sessionCode = helper.code();
			// Step one: a GET to the login URL must return a "session" header. Without it the
			// method skips the form post and returns ACCOUNT_SESSION_FAILED.
			String jsessionId = helper.header("session");
			VLog.v(TAG, "sessionCode:" + sessionCode);
			if (!StringUtils.isEmpty(jsessionId)) {
				String loginCookie = "JSESSIONID=" + jsessionId;
				helper = HttpRequest.post(url);
				helper.contentType("application/x-www-form-urlencoded");
				helper.header("Cookie", loginCookie);
				// user map对象
				Map userMap = new HashMap();
				// The form carries the password as plain text. For a third-party account (authType
				// not -1), username is replaced by "unknow" and uid plus authtype identify the
				// user.
				userMap.put("username", user.loginName);
				userMap.put("password", user.plainPassword);
				userMap.put("rememberMe", "false");
				userMap.put("language", LanguageMgr.getAppLanStr());
				if (-1 != user.authType) {
					userMap.put("username", "unknow");
					userMap.put("isthirdauth", "true");
					userMap.put("authtype", String.valueOf(user.authType));
					userMap.put("uid", user.uid);
				}

				// The accepted terms code is sent only after the user agreed in the UI and policy
				// info is cached; requestUpdateSessionAndLogin fetches it first when it is
				// missing.
				if (PolicyMgr.isUserClickAuthor) {
					if (PolicyMgr.getNewsPolicyInfo() != null) {
						userMap.put("termscode", PolicyMgr.getNewsPolicyInfo().termscode);
						VLog.v(TAG, "userMap.put(\"termscode\" : " + PolicyMgr.getNewsPolicyInfo().termscode);

					} else {
						VLog.e(TAG, "PolicyMgr.getNewsPolicyInfo() == null");
					}
				}
				// 发送
				try {
					helper.form(userMap);
					int respCode = helper.code();
					String rsp = helper.body();
					VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url,
							"userMap.toString() /**fuser.loginName*/", respCode, rsp));
					// A non-200 answer is read as a JSON error. Only the terms-expired code gets
					// special handling; every other code goes to ServerUtils.handleErrRsp.
					if (respCode != HttpURLConnection.HTTP_OK) {
						JSONObject jsonObject = new JSONObject(rsp);
						int errorCode = jsonObject.optInt("error_code");
						// 协议条款已过期，需重新同意
						if (errorCode == SErrCode.ACCOUNT_ERR_NEED_AUTHOR) {
							if (PolicyMgr.isUserClickAuthor) {
								PolicyMgr.isUserClickAuthor = false;
							}

							String errorInfo = jsonObject.optString("error_info");
							if (!StringUtils.isEmpty(errorInfo)) {
								//解析
								JSONObject errorInfoJason = new JSONObject(errorInfo);
								PolicyMgr.termstoken = errorInfoJason.optString("termstoken", "");
								String termscode = errorInfoJason.optString("termscode");
								String termslink = errorInfoJason.optString("termslink");
								PolicyMgr.setNewsPolicyInfo(new PolicyInfo(termscode, termslink));
								VLog.v(TAG, "PolicyMgr.termstoken = " + PolicyMgr.termstoken + ", info = " + PolicyMgr.getNewsPolicyInfo());
							}
							notifyMessage(GlobalMsgID.USER_UNAUTHOR_POLICY, user);
							return errorCode;
						} else {
							return ServerUtils.handleErrRsp(rsp, true);
						}
					}
					try {
						JSONObject jso = new JSONObject(rsp);
						if (PolicyMgr.isUserClickAuthor) {
							PolicyMgr.isUserClickAuthor = false;
						}
						user.id = Integer.parseInt(jso.getString("user_id"));
						// The server gives the timeout in seconds: "1800" becomes 1800000 ms, and
						// the request hook then refreshes after 1785000 ms.
						LOGON_SESSION_TIMEOUT = Integer.valueOf(jso.getString("session_timeout")) * 1000;
						// The cookie must be set before queryUser, because that request and every
						// later one authenticate with it.
						cookie = loginCookie;
						// 登陆成功后从服务器查询完整的用户信息
						User serverUser = queryUser(user);
						this.user = serverUser;
						this.user.serverUserId = user.id;
						this.user.isLogon = true;
						this.user.isManualLogout = false;
						this.user.lastSessionRefreshData = System.currentTimeMillis();
						// A stored record with the same login name gets the new login date, logout
						// flag and password, and keeps its local avatar path. A first-time user is
						// inserted instead.
						User tmpUser = userDao.queryByLoginName(this.user.loginName);
						if (tmpUser != null) {
							boolean isSvrDirty = tmpUser.isSvrDirty;
							tmpUser.lastLoginDate = this.user.lastLoginDate;
							tmpUser.isManualLogout = this.user.isManualLogout;
							tmpUser.plainPassword = this.user.plainPassword;
							userDao.update(tmpUser);
							this.user.localCoverPath = tmpUser.localCoverPath;
						} else {
							userDao.insert(this.user);
						}

						// A level-up is flagged only when both the server grade and the stored
						// grade exist and the server level is higher.
						if (this.user.grade != null && tmpUser!= null && tmpUser.grade != null &&
								this.user.grade.level > tmpUser.grade.level) {
							gradeMgr.setUserLevelUp(true);
						}


						//清除上次登录的车辆信息
						List<CarInfo> listCars = AppLib.getInstance().reportMgr.getAllCars();
						if (listCars != null) {
							listCars.clear();
						}
						// 从服务器上获取用户头像并更新索引
						updateUserAvatar(this.user);
						queryUserSecreInfo();
						notifyMessage(GlobalMsgID.SVR_USER_LOGGED, this.user);
						if (!GlobalConfig.IS_ABROAD_PHONE && StringUtils.isEmpty(this.user.getTemporaryContact())) {
							VLog.v(TAG, "notify_SVR_USER_FORCE_BIND_PHONE");
							// 广播通知UI强制绑定手机号
							notifyMessage(GlobalMsgID.SVR_USER_FORCE_BIND_PHONE, null);
						}
						// 绑定设备别名
						if (VPushService.getInstance() != null) {
							VPushService.getInstance().bindAlias(context);
						}
						// 获取绑定账号
						getBindThirdAccount();
						fbMgr.queryNewInteractions();
						storageMgr.queryNewComMsgs();
						//同步家里绑定的Topvdn设备
						AppLib.getInstance().vodService.syncLocalToServer(this.user);
						//更新服务端最新推送Id
						AppLib.getInstance().vodService.updateServerPushId();
						//查询家庭绑定的设备是否包含有SIM卡流量的设备
						AppLib.getInstance().vodService.checkDevsSimStatus();
						//查询所有设备的Sim卡资费信息
						AppLib.getInstance().vodService.queryDevsSimFlow();
						//查询支持流量服务的设备的最新资费套餐
						AppLib.getInstance().vodService.queryDevsRatePlans();
						//是否开启云服务
						boolean isStartCloud = false;
						// Cloud service starts if the account is already registered, or after a
						// registration that returns 0, which is tried only when some device
						// supports cloud connection. It is stopped first so it restarts with this
						// user's cloud credentials.
						if (!this.user.isRegisterTopvdn()){
							if (AppLib.getInstance().devMgr.isExistDevSupportCloudConnect()) {
								int res = AppLib.getInstance().vodService.registerCloudUser();
								if (res == 0) {
									isStartCloud = true;
								} else {
									VLog.i(TAG, "register cloud user faild");
								}
							} else {
								VLog.i(TAG, "has no cloud dev");
							}
						} else {
							isStartCloud = true;
						}
						VLog.i(TAG, "isStartCloud:" + isStartCloud);
						if(isStartCloud) {
							//开启云服务
							AppLib.getInstance().vodService.stopCloudService();
							AppLib.getInstance().vodService.startCloudService(this.user.cloudName, this.user.cloudPassword);
						}
						AppLib.getInstance().reportMgr.queryCarBrandFileMd5();
						AppLib.getInstance().userMgr.gradeMgr.queryAllLevel();
						AppLib.getInstance().userMgr.gradeMgr.queryAllExpRule();
						AppLib.getInstance().userMgr.gradeMgr.queryAllPrivilege();
						AppLib.getInstance().userMgr.taskMgr.queryAllTaskRule();
						AppLib.getInstance().goodsService.quertPrizesJson();
						AppLib.getInstance().goodsService.queryReceiverAddrs();
						AppLib.getInstance().reportMgr.queryTraEventRules(true,TrafficConstants.CYTY_CODE_SZ);
						// 首次登陆自动提交一次app运行时间
						new VTask<Object, Object>() {
							@Override
							protected Object doBackground(Object param) {
								if(!isAlreadyFeedback && submitFeedbackStatis() == 0) {
									VParams.putParam("app_last_running_time_taglong", 0L);
									VLog.v(TAG, "submit app running time successed!!  clear app_last_running_time");
								}
								return null;
							}
							@Override
							protected void doPost(Object statRst) {

							}
						};
						return 0;
					} catch (Exception e) {
						VLog.e(TAG, e);
						// Failures after the 200, such as a failing profile query, are mapped from
						// the login response body.
						return ServerUtils.handleErrRsp(rsp, true);
					}
				} catch (Exception e) {
					VLog.e(TAG, e);
					return SErrCode.UNKNOWN_ERR;
				} finally {
					// Runs after every attempted form post, whether it succeeded, failed or threw,
					// so the share interval is refreshed in any case.
					queryConfig();
				}
			}
			return SErrCode.ACCOUNT_SESSION_FAILED;
		}
    }

	/**
	 * 用户注销，清除缓存
	 * @return
	 */
    public int logoutServer(){
    	String url = ServerApiV1.SERVER_LOGOUT;
        HttpRequest helper = HttpRequest.get(url);
        helper.contentType("application/json");
        helper.header("Cookie", cookie);
        int respCode=helper.code();
        VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", url, "[]", respCode));
        // On 200 or 302 the user is marked logged out and manually logged out, and saved. That
        // stops doAutoLogon and the request hook from logging in again until the next explicit
        // login. Other codes change nothing and give -1.
        if(respCode==HttpURLConnection.HTTP_OK || respCode==HttpURLConnection.HTTP_MOVED_TEMP){
        	user.isLogon=false;
        	user.isManualLogout=true;
        	userDao.update(user);
        	notifyMessage(GlobalMsgID.SVR_USER_LOGOUT, null);
        	//注销推送别名
        	if(VPushService.getInstance()!= null){
        		VPushService.getInstance().unBindAlias(context);
        	}
        	fbMgr.reInitData();
        	return 0;
        }
        return -1;
    }


    @Override
	public boolean msgArrival(int what, Object obj) {
    	// After connectivity returns, doAutoLogon is scheduled 2 s later unless a login is already
    	// running; the message is never consumed, since the method returns false.
    	if(what == GlobalMsgID.PHONE_INTERNET_CONNECTED){
    		//网络监听广播收到有网络的消息时调用
    		if(!isDoLogoning){
    			AppLib.getInstance().globalHandler.postDelayed(new Runnable() {
    				@Override
    				public void run() {
    					doAutoLogon();
    				}
    			}, 2000);
    		}
    	}
    	return false;
    }

	/**
	 * Success returns 200 (HTTP_OK), not 0; any other status or an exception gives -1.
	 */
	public int openCoupon(long couponId){
		String url = ServerApiV1.OPEN_COUPON;
		HttpRequest helper = HttpRequest.get(String.format(url, couponId));
		helper.contentType("application/json");
		helper.header("Cookie", cookie);
		int respCode;
		String rebody;
		try{
			respCode=helper.code();
			rebody =helper.body();
			VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", String.format(url, couponId), respCode, rebody));
			if(respCode==HttpURLConnection.HTTP_OK){
				return HttpURLConnection.HTTP_OK;
			}
		}catch (Exception e){
			VLog.e(TAG, e);
			return -1;
		}
		return -1;
	}

	@Override
	public void preInit() {
		phoneMgr = AppLib.getInstance().phoneMgr;
		fbMgr = AppLib.getInstance().fbserver;
		cloudMgr= AppLib.getInstance().cloudMgr;
		logonLock = new Object();
		omapper=JsonUtils.getObjectMapper();
		devModuleAlarmInfos = new HashMap<>();
		curSupportBindThirdTypes = new ArrayList<Integer>();
		userDao = new UserDao(context);
		userPointNao = new UserPointNao();
		attentionNao = new AttentionNao();
		phoneMgr.register(GlobalMsgID.PHONE_INTERNET_CONNECTED, this);
		storageMgr.preInit();
		gradeMgr.preInit();
	}
	
	/**
	 * 查询所有设备的告警信息
	 */
	public Map<String, List<String>> querryDevsAlarmInfos(){
		// Sends one GET per device, one after another, with the device uuid and app language.
		// Every value in a response object is read as an alarm string. The shared map is replaced
		// only after all devices are done, and that same map is returned rather than a copy.
		HashMap<String, List<String>> devsAlarmInfos = new HashMap<String, List<String>>();
		List<Device> devs=AppLib.getInstance().devMgr.getDevs();
		List<Device> devsTemp = new ArrayList<Device>();
		devsTemp.addAll(devs);
		for (Device dev : devsTemp){
			List<String> devAlarmInfos = new ArrayList<String>();
			int respCode;
			String url = ServerApiV1.SERVER_QUERRY_ALARM_INFO;
			HttpRequest helper = HttpRequest.get(String.format(url, dev.devUuid, LanguageMgr.getAppLanStr()));
			helper.contentType("application/json");
			helper.header("Cookie", cookie);
			respCode=helper.code();
			String rebody =helper.body();
			VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, dev.devUuid, respCode, rebody));
			if(respCode==HttpURLConnection.HTTP_OK){
				try {
					JSONObject jsonObject = new JSONObject(rebody);
					Iterator it = jsonObject.keys();
					while(it.hasNext()){
						String alarmInfo = (String) jsonObject.get((String) it.next());
						VLog.v(TAG, "info=" +alarmInfo);
						if(!StringUtils.isEmpty(alarmInfo)){
							devAlarmInfos.add(alarmInfo);
						}
					}
				} catch (JSONException e) {
					VLog.e(TAG, e);
				}
			}
			if(devAlarmInfos.size() >0 ){
				devsAlarmInfos.put(dev.devUuid, devAlarmInfos);
			}
		}
		devModuleAlarmInfos.clear();
		devModuleAlarmInfos.putAll(devsAlarmInfos);
		return devModuleAlarmInfos;
	}
	
	/**查询所有设备的自动上报状态*/
	public void queryAllDeviceAutoReportStatus(){
		// Iterates over a copy of the device list and asks the report manager for the auto-report
		// state of each device that passes isHasVodDev.
		List<Device> devs=AppLib.getInstance().devMgr.getDevs();
		List<Device> devsTemp = new ArrayList<Device>();
		devsTemp.addAll(devs);
		for (Device dev : devsTemp){
			if(dev.isHasVodDev()){
				AppLib.getInstance().reportMgr.queryDevAutoReportStatus(dev);
			}
		}
	}

	/**
	 * 查询用户的粉丝列表
	 */
	public List<Attention> queryAttentonFans(User user){
		// A null user gives null; otherwise the DAO result's obj is cast to a list.
		if(user == null){
			return null;
		}
		return (List) attentionNao.queryAttentonFans(user.id).obj;
	}
	
	/**
	 * 查询用户的粉丝列表
	 */
	public List<Attention> queryAttentonFans(User user, int page, int pageSize){
		if(user == null){
			return null;
		}
		return (List) attentionNao.queryAttentonFans(user.id, page, pageSize).obj;
	}

	/**
	 * 查询用户的关注列表
	 */
	public List<Attention> queryAttentonFollow(User user){
		if(user == null){
			return null;
		}
		return (List) attentionNao.queryAttentonFollow(user.id).obj;
	}
	
	/**
	 * 查询用户的关注列表
	 */
	public List<Attention> queryAttentonFollow(User user, int page, int pageSize){
		if(user == null){
			return null;
		}
		return (List) attentionNao.queryAttentonFollow(user.id, page, pageSize).obj;
	}
	
	/**
	 * 查询用户的关注信息
	 */
	public Attention queryAttentonInfo(User user){
		// When logged out, the given user is wrapped as it is. Otherwise a fresh profile is
		// fetched by id, which also brings the server's attentionType, and wrapped.
		if(user == null){
			return null;
		}
		if(!isLogon()){
			return new Attention(user);
		}
		User tuser = queryUserById(user.id);
		tuser.id = user.id;
		return new Attention(tuser);
	}
	
	/**
	 * 查询粉丝、关注数
	 * return [0]:粉丝；[1]:关注；
	 */
	public int[] queryAttentonNums(User user){
		// Index 0 is the fan count and index 1 the follow count; both are also written into the
		// given user when the DAO returns an array.
		if(user == null){
			return null;
		}
		int[] nums = attentionNao.queryAttentonNums(user.id).obj;
		if(nums != null){
			user.inviteNum = nums[0];
			user.followNum = nums[1];
		}
		return nums;
	}
	
	/**
	 * 查询朋友推荐
	 */
	public List<User> queryAttentonRecommendList(long userId){
		return (List) attentionNao.queryAttentonRecommendList(userId).obj;
	}
	
	/**
	 * 关注用户/取消关注
	 * -1:传入参数为空或未登陆
	 */
	public int doAttentionOpt(User auser, boolean isAdd, boolean accumulate){
		// Wraps the user in an Attention and, on success, copies the updated attentionType back
		// onto the user.
		if(auser == null){
			return -1;
		}
		Attention Attention = new Attention(auser);
		int rst=doAttentionOpt(Attention, isAdd, accumulate);
		if(rst==0){
			auser.attentionType=Attention.attentionType;
		}
		return rst;
	}
	
	/**
	 * 关注用户/取消关注
	 * -1:传入参数为空或未登陆
	 */
	public int doAttentionOpt(Attention auser, boolean isAdd, boolean accumulate){
		int result = -1;
		if(auser == null) {
			return -1;
		}
		if(!isLogon()) {
			return -1;
		}
		// A logged-out caller gets -1; otherwise the add or cancel result code is returned.
		if(isAdd) {
			result = attentionNao.doAttentionAdd(user.id, auser.id);
		}else{
			result = attentionNao.doAttentionCancel(user.id, auser.id);
		}
		if(result == 0) {
			// On success the local follow count moves by one. With accumulate, attentionType goes
			// up by one with a ceiling of 2 (1→2, 2→3→2) or down by one; without it, it is set to
			// 1 or 0. Listeners are notified only on success.
			if(isAdd) {
				user.followNum += 1;

				user.followList.contains(auser);
				
				if(accumulate){
					auser.attentionType += 1;
				}else{
					auser.attentionType = 1;
				}
				auser.attentionType = auser.attentionType > 2 ? 2 : auser.attentionType;
				VLog.v(TAG, "auser.attentionType="+auser.attentionType);
			} else {
				user.followNum -= 1;
				if(accumulate){
					auser.attentionType -= 1;
				}else{
					auser.attentionType = 0;
				}
			}
			notifyMessage(GlobalMsgID.USER_FOLLOW_ACTION, auser);
		}
		return result;
	}

	/**
	 * 查询银行卡信息
	 */
	public BankCardInfo queryBankCardInfo(String cardNo){
		// An empty card number gives null without a request. The number is sent to an external
		// card-lookup service, and the JSON is mapped onto BankCardInfo; a non-200 answer or a
		// mapping error gives null.
		if(StringUtils.isEmpty(cardNo)){
			return null;
		}
		int respCode;
		String url = "https://ccdcapi.alipay.com/validateAndCacheCardInfo.json?_input_charset=utf-8&cardNo=%s&cardBinCheck=true";
		HttpRequest helper = HttpRequest.get(String.format(url, cardNo));
		helper.contentType("application/json");
		helper.header("Cookie", cookie);
		respCode=helper.code();
		String rebody =helper.body();
		VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", String.format(url, cardNo), respCode, rebody));
		if(respCode==HttpURLConnection.HTTP_OK){
			try {
				return omapper.readValue(rebody, BankCardInfo.class);
			} catch (Exception e) {
				VLog.e(TAG, e);
				return null;
			}
		}
		return null;
	}
	
	/**查询配置信息*/
	public void queryConfig(){
		try{
			int respCode;
			String rebody;
			String url = ServerApiV1.USER_CONFIG;
			// With no user, -1 is sent in place of the user id. Errors are only logged, and
			// SHARE_SPAN_TIME then keeps its value.
			HttpRequest helper = HttpRequest.get(String.format(url, user == null ? -1L : user.id));
			helper.contentType("application/json");
			helper.header("Cookie", cookie);
			respCode=helper.code();
			rebody =helper.body();
			VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, "[]",
					respCode, rebody));
			if(respCode==HttpURLConnection.HTTP_OK){
				if(respCode==HttpURLConnection.HTTP_OK){
					JSONObject jsonObject = new JSONObject(rebody);
					SHARE_SPAN_TIME = jsonObject.optInt("storySubmitPeriod");
				}
			}
		}catch (Exception e){
			VLog.e(TAG, e);
		}
	}

	public List<Coupon> queryCoupons(int index, int pageSize, int userCategory){
		// Posts page number, page size and category as JSON and maps a 200 body to a Coupon list;
		// any failure gives null.
		String url = ServerApiV1.QUERY_USER_COUPON;
		HttpRequest helper = HttpRequest.post(url);
		helper.contentType("application/json");
		helper.header("Cookie", cookie);
		try{
			JSONObject jobj =new JSONObject();
			jobj.put("pageNum", index);
			jobj.put("pageSize", pageSize);
			jobj.put("category", userCategory);
			helper.send(jobj.toString());
			int respCode=helper.code();
			String rebody =helper.body();
			VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", String.format(url), respCode, rebody));
			if(respCode==HttpURLConnection.HTTP_OK){
				return JsonUtils.toObjectList(omapper, rebody, ArrayList.class, Coupon.class);
			}
		}catch (Exception e){
			VLog.e(TAG, e);
		}
		return null;
	}
	
	/**
	 * 查询金币和代金券信息
	 */
	public int[] queryGoldAndCouponNums(){
		// Returns [gold, coupon] and stores the coupon count in user.couponNum. Not being logged
		// in, a non-200 answer or an exception gives null.
		if(!isLogon()){
			return null;
		}
		int[] rst=null;
		String url = ServerApiV1.QUERY_GOLD_COUPON_NUM;
		HttpRequest helper = HttpRequest.get(String.format(url, 0));
		helper.contentType("application/json");
		helper.header("Cookie", cookie);
		try{
			int respCode=helper.code();
			String rebody =helper.body();
			VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, respCode, rebody));
			if(respCode==HttpURLConnection.HTTP_OK){
				rst=new int[2];
				JSONObject jobj =new JSONObject(rebody);
				rst[0]=jobj.optInt("gold");
				rst[1]=jobj.optInt("coupon");
				user.couponNum = rst[1];
				VLog.v(TAG, "rst[0]="+rst[0]+",rst[1]="+rst[1]);
			}
		}catch (Exception e){
			VLog.e(TAG, e);
		}
		return rst;
	}

	/**查询协议条款*/
	public int queryPolicy() {
		// On 200 the terms code and link are cached in PolicyMgr and 0 is returned; other statuses
		// give handleErrRsp's code, and exceptions give -1.
		int respCode;
		String rebody;
		String url = ServerApiV1.USER_QUERY_POLICY;
		HttpRequest helper = HttpRequest.post(url);
		helper.contentType("application/json");
		helper.header("Cookie", cookie);
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("language", LanguageMgr.getAppLanStr());
			helper.send(jsonObject.toString());
			respCode = helper.code();
			rebody =helper.body();
			VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, jsonObject.toString(),
					respCode, rebody));
			if(respCode==HttpURLConnection.HTTP_OK){
				JSONObject jobj =new JSONObject(rebody);
				String termscode = jobj.optString("termscode");
				String termslink = jobj.optString("termslink");
				PolicyMgr.setNewsPolicyInfo(new PolicyInfo(termscode, termslink));
				VLog.v(TAG, "PolicyMgr.getNewsPolicyInfo() = " + PolicyMgr.getNewsPolicyInfo());
				return 0;
			} else {
				return ServerUtils.handleErrRsp(rebody);
			}
		}catch (Exception e){
			VLog.e(TAG, e);
		}
		return -1;
	}
	
	/**查询用户接口**/
	public User queryUser(User user) throws Exception{
		int respCode;
		String url = ServerApiV1.USER_QUERY_OPT;
		// Fetches the profile for user.id and writes it into the same object, which is also
		// returned. A non-200 answer throws after handleErrRsp; a parse error is only logged, so a
		// partly filled user can come back.
		HttpRequest helper = HttpRequest.get(String.format(url, user.id));
		helper.contentType("application/json");
		helper.header("Cookie", cookie);
		respCode=helper.code();
		String rebody =helper.body();
		VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, user.id, respCode, rebody));
		if(respCode != HttpURLConnection.HTTP_OK){
			ServerUtils.handleErrRsp(rebody);
			throw new Exception("queryUser info failed");
		}
		try {
			JSONObject jsonObject = new JSONObject(rebody);
			user.nickName = StringUtils.removeNull(jsonObject.optString("name"));
			user.loginName = StringUtils.removeNull(jsonObject.optString("loginName"));
			user.location = StringUtils.removeNull(jsonObject.optString("location"));
			user.sex = jsonObject.optInt("sex");
			user.phoneNo = StringUtils.removeNull(jsonObject.optString("phoneNo"));
            user.temporaryContact = StringUtils.removeNull(jsonObject.optString("temporaryContact"));
			user.des = StringUtils.removeNull(jsonObject.optString("des"));
			user.coverPath = StringUtils.removeNull(jsonObject.optString("coverPath"));
			user.backgroundPath = StringUtils.removeNull(jsonObject.optString("backgroundPath"));
			// A missing lastLoginDate defaults to the current time.
			user.lastLoginDate = jsonObject.optLong("lastLoginDate", System.currentTimeMillis());
			user.points = jsonObject.optInt("points");
			user.fromWhere = jsonObject.optInt("fromWhere");
			user.loginDays = jsonObject.optInt("loginDays");
			user.status = jsonObject.optInt("status");
			user.lockTime = jsonObject.optLong("lockTime");
			// Designations and roles are replaced only when the response has a non-empty array;
			// otherwise the old values stay.
			if(jsonObject.has("bindAccount")) {
				user.bindAccount = omapper.readValue(jsonObject.getJSONObject("bindAccount").toString(), BindAccount.class);
			}
			JSONArray tempJson = jsonObject.optJSONArray("designation");
			if(tempJson != null && tempJson.length() > 0) {
				List<Designation> desigList = new ArrayList<Designation>();
				Designation designation = null;
				for(int i = 0; i < tempJson.length(); i++) {
					JSONObject jobj = tempJson.getJSONObject(i);
					designation = new Designation();
					designation.id = jobj.optInt("id", -1);
					designation.type = jobj.optInt("type", -1);
					designation.des = jobj.optString("des");
					desigList.add(designation);
				}
				user.designation = desigList;
			}
			user.cloudName = jsonObject.optString("cloudName");
			user.cloudPassword = jsonObject.optString("cloudPassword");
			JSONArray rolesJS = jsonObject.optJSONArray("roles");
			if(rolesJS != null && rolesJS.length() > 0){
				Set<Role> roleList = new HashSet<Role>();
				Role role = null;
				for(int i = 0; i < rolesJS.length(); i++) {
					JSONObject jobj = rolesJS.getJSONObject(i);
					role = new Role();
					role.id = jobj.optLong("id", -1);
					role.role = jobj.optString("role");
					role.roleDes = jobj.optString("roleDes");
					roleList.add(role);
				}
				user.roles = roleList;
			}
			// The points object is rebuilt on each query, with 0 for every missing counter.
			updateUserPointByJson(jsonObject.optJSONObject("pointsObj"), user);
			if(jsonObject.has("grade")) {
				JSONObject gradeObj = jsonObject.optJSONObject("grade");
				if (gradeObj!=null)
				user.grade = omapper.readValue(gradeObj.toString(), GradeInfo.class);
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return user;
	}

	public User queryUserById(long id){
		int respCode;
		String rebody;
		// Always returns a new User carrying the requested id; on a non-200 answer only the id is
		// set.
		User user = new User();
		String url = ServerApiV1.USER_QUERY_OPT;
		HttpRequest helper = HttpRequest.get(String.format(url, id));
		helper.contentType("application/json");
		helper.header("Cookie", cookie);
		user.id = id;
		respCode=helper.code();
		rebody =helper.body();
		VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, user.id, respCode, rebody));
		if(respCode == HttpURLConnection.HTTP_OK){
			try {
				JSONObject jsonObject = new JSONObject(rebody);
				user.nickName = StringUtils.removeNull(jsonObject.optString("name"));
				user.loginName = StringUtils.removeNull(jsonObject.optString("loginName"));

				user.location = StringUtils.removeNull(jsonObject.optString("location"));
				user.sex = jsonObject.optInt("sex");
				user.phoneNo = StringUtils.removeNull(jsonObject.optString("phoneNo"));
				user.temporaryContact = StringUtils.removeNull(jsonObject.optString("temporaryContact"));
				user.des = StringUtils.removeNull(jsonObject.optString("des"));
				user.coverPath = StringUtils.removeNull(jsonObject.optString("coverPath"));
				user.backgroundPath = StringUtils.removeNull(jsonObject.optString("backgroundPath"));
				user.lastLoginDate = jsonObject.optLong("lastLoginDate", System.currentTimeMillis());
				user.points = jsonObject.optInt("points");
				user.fromWhere = jsonObject.optInt("fromWhere");
				// Unlike queryUser, this also reads attentionType, the relation between the
				// current user and this one.
				user.attentionType = jsonObject.optInt("attentionType");
				user.status = jsonObject.optInt("status");
				user.lockTime = jsonObject.optLong("lockTime");
				if(jsonObject.has("bindAccount")) {
					user.bindAccount = omapper.readValue(jsonObject.getJSONObject("bindAccount").toString(), BindAccount.class);
				}

				JSONArray tempJson = jsonObject.optJSONArray("designation");
				if(tempJson != null && tempJson.length() > 0) {
					List<Designation> desigList = new ArrayList<Designation>();
					Designation designation = null;
					for(int i = 0; i < tempJson.length(); i++) {
						JSONObject jobj = tempJson.getJSONObject(i);
						designation = new Designation();
						designation.id = jobj.optInt("id", -1);
						designation.type = jobj.optInt("type", -1);
						designation.des = jobj.optString("des");
						desigList.add(designation);
					}
					user.designation = desigList;
				}

				JSONArray rolesJS = jsonObject.optJSONArray("roles");
				if(rolesJS != null && rolesJS.length() > 0){
					Set<Role> roleList = new HashSet<Role>();
					Role role = null;
					for(int i = 0; i < rolesJS.length(); i++) {
						JSONObject jobj = rolesJS.getJSONObject(i);
						role = new Role();
						role.id = jobj.optLong("id", -1);
						role.role = jobj.optString("role");
						role.roleDes = jobj.optString("roleDes");
						roleList.add(role);
					}
					user.roles = roleList;
				}
				updateUserPointByJson(jsonObject.optJSONObject("pointsObj"), user);
				if(jsonObject.has("grade")) {
					JSONObject gradeObj = jsonObject.optJSONObject("grade");
					if (gradeObj!=null)
					user.grade = omapper.readValue(gradeObj.toString(), GradeInfo.class);
				}
			} catch (Exception e) {
				VLog.e(TAG, e);
			}
		}else {
			ServerUtils.handleErrRsp(rebody);
		}
		return user;
	}
	
	/**
     * 查询用户保密信息
     */
    public SecrecyInfo queryUserSecreInfo(){
    	// When logged out, the cached secrecy info is returned without a request, or null if there
    	// is no user.
    	if(!isLogon()) {
    		return user == null ? null : user.secrecyInfo;
    	}
    	int respCode;
    	String rebody;
        String url = ServerApiV1.QUERY_USER_SECRE_INFO;
        HttpRequest helper = HttpRequest.get(url);
        helper.contentType("application/json");
        helper.header("Cookie", cookie);
        respCode=helper.code();
        rebody =helper.body();
        VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, respCode, rebody));
       if (respCode == HttpURLConnection.HTTP_OK) {
    	   try {
    		   // A 200 body replaces the cached secrecy info and is saved; on other statuses the
    		   // previous cached value is returned.
    		   user.secrecyInfo = omapper.readValue(rebody, SecrecyInfo.class);
    		   userDao.update(user);
    	   } catch (Exception e) {
    		   VLog.e(TAG, e);
    	   }
    	}
       return user.secrecyInfo;
    }
	
	public boolean queryWhetherHasNewMsg(){
		// Asks the server only for a logged-in user with connectivity; the feedback check is
		// skipped when the comment check already reports new messages.
		return user != null && user.isLogon && phoneMgr.netMgr.isInternetConnected() && 
				(storageMgr.queryWhetherHasNewComMsg() || fbMgr.queryWhetherHasNewFeedbackMsg());
	}
	
	/**用户注册
     * @param user
     * @return：等于0，成功；其他，失败
     */
    public int registerUser(User user){
        String url = ServerApiV1.USER_OPT;
        HttpRequest helper = HttpRequest.post(url);
        helper.contentType("application/json");
        helper.header("Cookie", cookie);
		try{
			// The whole User object is serialized as the request body.
			String param= omapper.writeValueAsString(user);
			helper.send(param);
			int respCode=helper.code();
	        String rebody =helper.body();
	        VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, user.loginName,
	        		respCode, rebody));
	        if(respCode!=HttpURLConnection.HTTP_OK){
	        	return ServerUtils.handleErrRsp(rebody);
	        }
	        User suser =omapper.readValue(rebody, User.class);
	        // Success needs a returned user with a positive id. That user becomes current, not
	        // logged in, with the caller's plain password copied over so a later logonServer can
	        // use it.
	        if(suser!=null && suser.id>0){
	        	suser.plainPassword=user.plainPassword;
	        	this.user=suser;
	        	userDao.insert(suser);
		        return 0;
	        }
	    }catch (Exception e){
	    	VLog.e(TAG, e);
	    }
        return -1;
    }
    
    /**用户邮箱注册
     * @param user：邮箱loginName、明文密码plainPassword、语言language
     * @return：等于0，成功；其他，失败
     */
    public int registerUserByEmail(User user){
        String url = ServerApiV1.USER_EAMIL_OPT;
        HttpRequest helper = HttpRequest.post(url);
        helper.contentType("application/json");
        helper.header("Cookie", cookie);
		try{
			JSONObject jsonObject = new JSONObject();
			// The email serves as the login name. The accepted terms code is added only after the
			// user agreed and policy info is cached.
			jsonObject.put("email", user.loginName);
			jsonObject.put("plainPassword", user.plainPassword);
			jsonObject.put("language", user.language);
			if(PolicyMgr.isUserClickAuthor) {
				if(PolicyMgr.getNewsPolicyInfo() != null) {
					jsonObject.put("termscode", PolicyMgr.getNewsPolicyInfo().termscode);
					VLog.v(TAG, "jsonObject.put(\"termscode\" : " + PolicyMgr.getNewsPolicyInfo().termscode);
				}else {
					VLog.v(TAG, "PolicyMgr.getNewsPolicyInfo() == null");
				}
			}
			helper.send(jsonObject.toString());
			int respCode=helper.code();
	        String rebody =helper.body();
	        VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", url, user.loginName, rebody));
	        if(respCode!=HttpURLConnection.HTTP_OK){
	        	return ServerUtils.handleErrRsp(rebody);
	        }
	        User suser =omapper.readValue(rebody, User.class);
	        if(suser!=null && suser.id>0){
	        	suser.plainPassword=user.plainPassword;
	        	this.user=suser;
				userDao.insert(suser);
		        return 0;
	        }
	    }catch (Exception e){
	    	VLog.e(TAG, e);
	    }
        return -1;
    }
    
    /**举报用户*/
    public boolean reportUser(long uid){
    	 int respCode;
         String rebody;
         String url = ServerApiV1.USER_REPORT_OPT;
         // The report type is fixed at 1. The result is true only on 200; other answers go through
         // handleErrRsp.
         HttpRequest helper = HttpRequest.post(String.format(url, ""));
         helper.contentType("application/json");
         helper.header("Cookie", cookie);
         try{
         	JSONObject json = new JSONObject();
         	json.put("id", uid);
 			json.put("type", 1);
         	helper.send(json.toString());
         	respCode=helper.code();
         	rebody =helper.body();
        	 VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, uid, respCode, rebody));
             if(respCode==HttpURLConnection.HTTP_OK){
            	 return true;
             }else{
            	 ServerUtils.handleErrRsp(rebody);
              }
         }catch (Exception e){
         	VLog.e(TAG, e);
         }
         return false;
    }
  
    public int requestUpdateSessionAndLogin(User user){
    	try{
    		// isDoLogoning is raised for the whole call, and the finally block lowers it even if
    		// the login throws. A missing policy is fetched first so the login can send the terms
    		// code.
    		isDoLogoning=true;
			if(PolicyMgr.getNewsPolicyInfo() == null) {
				queryPolicy();
			}
    		return logonServer(user);
    	}finally{
    		isDoLogoning=false;
    	}
    }
    /**获取验证码
     * 
     * @param loginName
     *                用户名
     * @return 0：ok，其他：failed
     */
    public int requestVertifyCode(String loginName) {
        int respCode;
        String rebody;
        String url = ServerApiV1.USER_VCODE_QUERY;
        // The login name is formatted into the URL. The result is 0 on 200; other statuses give
        // handleErrRsp's code.
        HttpRequest helper = HttpRequest.get(String.format(url, loginName));
        helper.contentType("application/json");
        helper.header("Cookie", cookie);
        respCode=helper.code();
        rebody =helper.body();
        VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, loginName, respCode,
                rebody));
        if(respCode==HttpURLConnection.HTTP_OK){
            return 0;
        }else{
            return ServerUtils.handleErrRsp(rebody);
        }
    }
    
    /**
     * 通过邮箱修改密码
     * 
     * @param loginName 邮箱
     * @param pwd 密码
     * @param language 语言
     * @return 0：ok，其他：failed
     */
    public int resetEmailPwd(String loginName, String pwd, String language,  String pwdConfrim){
    	int code = -1;
        String url = ServerApiV1.USER_PWD_RESET_EMAIL;
        HttpRequest helper = HttpRequest.post(url);
        helper.contentType("application/json");
        helper.header("Cookie", cookie);
        try{
        	String rebody;
            JSONObject jsonObject = new JSONObject();
            // The new password is sent with the email and language. The result is 0 on 200,
            // handleErrRsp's code for other statuses and -1 on an exception.
            jsonObject.put("email", loginName);
            jsonObject.put("password", pwd);
            jsonObject.put("language", language);
            String param = jsonObject.toString();
            helper.send(param);
            code = helper.code();
            rebody = helper.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, loginName, code, rebody));
            if (code == HttpURLConnection.HTTP_OK) {
            	return 0;
            } else {
            	return ServerUtils.handleErrRsp(rebody);
            }
        }catch (Exception e){
        	return -1;
        }
    }

	/**通过手机号修改密码
     * 
     * @param loginName 手机号
     * @param pwd 密码
     * @param vcode 验证码 
     * @return 0：ok，其他：failed
     */  
    public int resetUserPwd(String loginName, String pwd, String vcode) {
    	int respCode = -1;
    	String rebody;
        String url = ServerApiV1.USER_PWD_RESET;
        HttpRequest helper = HttpRequest.post(url);
        helper.contentType("application/json");
        helper.header("Cookie", cookie);
        try {
        	JSONObject jsonObject = new JSONObject();
            // The phone number, new password and verification code are sent together. The result
            // is 0 on 200, handleErrRsp's code for other statuses and -1 on an exception.
            jsonObject.put("phoneNo", loginName);
            jsonObject.put("pwd", pwd);
            jsonObject.put("vcode", vcode);
            String param = jsonObject.toString();
            helper.send(param);
            respCode = helper.code();
            rebody = helper.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, loginName, respCode, rebody));
            if (respCode == HttpURLConnection.HTTP_OK) {
            	return 0;
            } else {
            	return ServerUtils.handleErrRsp(rebody);
            }
        } catch (Exception e) {
        	return -1;
        }
    }

	
	  //提交上报设备模块状态
		public int submitDeviceModuleStatus(){
			int respCode;
			String rebody;
			try{
				ArrayList<DeviceModuleState> statusList = getTerminalDevicesModuleStatus();
				// Nothing to report counts as success (0). Only the first module state in the list
				// is posted.
				if(statusList==null || statusList.isEmpty()) {
					return 0;
				}
				DeviceModuleState moduleStatus=statusList.get(0);
				String url = ServerApiV1.TERMINAL_DEVICE_STATUS;
				HttpRequest helper = HttpRequest.post(String.format(url, ""));
				helper.contentType("application/json");
				helper.header("Cookie", cookie);
				helper.send(moduleStatus.getSendString());
				respCode=helper.code();
				rebody =helper.body();
				VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, moduleStatus.getSendString(), respCode, rebody));
				if(respCode==HttpURLConnection.HTTP_OK){
					// The flag is set only here, on a 200.
					isAlreadySendDeviceModuleInfoToServer=true;
					return 0;
				}else{
					return ServerUtils.handleErrRsp(rebody);
				}
			}catch (Exception e) {
				VLog.e(TAG, e);
				return -1;
			}
		}
	//上报设备信息
		public int submitDevinfo(Device dev){
			int respCode;
			String rebody;
			try{
				// Returns the HTTP status when it is not 200. Exceptions are only logged and give
				// 0, the same as success.
				TerminalDevice termDev = getTerminalDevice(dev);
				String url = ServerApiV1.TERMINAL_DEVICE_OPT;
				HttpRequest helper = HttpRequest.post(String.format(url, ""));
				helper.contentType("application/json");
				helper.header("Cookie", cookie);
				helper.send(omapper.writeValueAsString(termDev));
				respCode=helper.code();
				rebody =helper.body();
				VLog.w(TAG, String.format("url:%s|param:%s|rsp:%s", url, omapper.writeValueAsString(termDev), respCode + ", " + rebody));
				if(respCode != HttpURLConnection.HTTP_OK){
					return respCode;
				}
			}catch (Exception e) {
				VLog.e(TAG, e);
			}
			return 0;
		}
	
	// 提交上报设备信息(设备、模块状态)及APP客户端信息
	public int submitFeedbackStatis(){
		int respCode;
		String rebody;
		try{
			// 上报app客户端信息
			TerminalClient tmpTermClient=getTerminalClient();
			if(!StringUtils.isEmpty(tmpTermClient.imei)){
				String url = ServerApiV1.TERMINAL_CLIENT_OPT;
				HttpRequest helper = HttpRequest.post(String.format(url, ""));
				helper.contentType("application/json");
				helper.header("Cookie", cookie);
				helper.send(omapper.writeValueAsString(tmpTermClient));
				respCode=helper.code();
				rebody =helper.body();
				VLog.v(TAG, String.format("url:%s|rsp:%s",  url," rbody:"+rebody+" rcode:"+respCode));
				if(respCode!=HttpURLConnection.HTTP_OK){
					return ServerUtils.handleErrRsp(rebody);
				}
				// The client-post answer is read as CDN settings, which the cloud manager compares
				// with its current ones.
				CdnModel cdnModel = omapper.readValue(rebody, CdnModel.class);
				if(cdnModel != null) {
					VLog.v(TAG, "cdn model not null, update cdn");
					cloudMgr.checkCdnChanged(cdnModel);
				}
			} else {
				VLog.w(TAG, "the client's imei is null");
			}
			// 上报局数据库中的设备列表
			int statusRst=submitDeviceListInfo();
			if(statusRst != 0){
				return statusRst;
			}
			// 上报局模块状态
			statusRst=submitDeviceModuleStatus();
			if(statusRst != 0){
				return statusRst;
			}
			isAlreadyFeedback=true;
			return 0;
		}catch (Exception e){
			VLog.e(TAG, e);
		}
		return -1;
	}
	
	private int submitDeviceListInfo() {
		int respCode;
        String rebody;
		try{
			// 上报设备信息
			ArrayList<TerminalDevice> termDevs = getTerminalDevices();
			// Each device is posted even after an earlier one failed. The code of the last failure
			// is returned, and the already-sent flag is set only when every post returned 200. An
			// empty device list returns 0 without setting it.
			if (termDevs != null && !termDevs.isEmpty()) {
				boolean devInfoNeedSubmit = true;
				int statusRst = 0;
				for (TerminalDevice tmpTerminalDev : termDevs) {
				    VLog.w(TAG, "tmpTerminalDev:"+tmpTerminalDev);
					String url = ServerApiV1.TERMINAL_DEVICE_OPT;
					HttpRequest helper = HttpRequest.post(String.format(url, ""));
					helper.contentType("application/json");
					helper.header("Cookie", cookie);
					helper.send(omapper.writeValueAsString(tmpTerminalDev));
					respCode=helper.code();
					rebody =helper.body();
					VLog.w(TAG, String.format("url:%s|param:%s|rsp:%s", url, omapper.writeValueAsString(tmpTerminalDev), respCode + ", " + rebody));
					if(respCode!=HttpURLConnection.HTTP_OK){
						statusRst = ServerUtils.handleErrRsp(rebody);
						devInfoNeedSubmit=false;
					}
				}
				if(!devInfoNeedSubmit){
					return statusRst;
				}else{
					//已发送过的标记
					isAlreadySendDeviceInofListToServer=true;
				}
			}
			return 0;
	    }catch (Exception e){
	    }
	    // Exceptions are swallowed here and give -1.
	    return -1;
}

	private void updateUserPointByJson(JSONObject jsonObject, User user) {
		// Replaces user.point with a new Points object; each missing key reads as 0.
		Points tmpPoints = new Points();
		tmpPoints.id = jsonObject.optLong("id");
		tmpPoints.totalPoints = jsonObject.optInt("totalPoints");
		tmpPoints.lastSyncPoints = jsonObject.optInt("lastSyncPoints");
		tmpPoints.lastWeekPoints = jsonObject.optInt("lastWeekPoints");
		tmpPoints.curWeekPoints = jsonObject.optInt("curWeekPoints");
		tmpPoints.curWeekSort = jsonObject.optInt("curWeekSort");
		user.point = tmpPoints;
	}

	/**
     * 取消绑定第三方账号
     */
	public boolean unbindThirdAccount(int authType)
	{
		String url = ServerApiV1.USER_THIRD_ACCOUNT_UNBIND;
		// The auth type goes into the URL. The result is true only on 200.
		HttpRequest helper = HttpRequest.get(String.format(url, authType));
		helper.contentType("application/json");
		helper.header("Cookie", cookie);
		int respCode=helper.code();
		String body =helper.body();
		VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", ServerApiV1.USER_OPT,"[]", body));
		return respCode == HttpURLConnection.HTTP_OK;
	}
    
    /**更新用户信息接口
     * return：0:更新成功;其他:失败
     */
    public int updateUser(User fuser){
        String url = ServerApiV1.USER_OPT;
        HttpRequest helper = HttpRequest.put(url);
        helper.contentType("application/json");
        helper.header("Cookie", cookie);
		try{
			// The whole given user is sent with PUT. The result is 0 on 200, handleErrRsp's code
			// for other statuses and -1 on an exception.
			String param=omapper.writeValueAsString(fuser);
			helper.send(param);
	        int respCode=helper.code();
	        String rebody =helper.body();
	        VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", url, fuser.loginName, respCode));
	        if(respCode==HttpURLConnection.HTTP_OK){
	        	return 0;
	        }else{
	        	return ServerUtils.handleErrRsp(rebody);
	        }
		}catch (Exception e){
			VLog.e(TAG, e);
		}
        return -1;
    }
    
    /**
     * 更新用户头像
     */
    public void updateUserAvatar(final User user, boolean isForce){
		// Nothing happens without a remote cover path. The image downloads on the thread pool to
		// the user's default local path.
		if(StringUtils.isEmpty(user.coverPath)){
			return;
		}
		final File local = new File(user.getLocalDftCoverPath());
		final DownloadProgressListener downloadListener = new DownloadProgressListener() {

			@Override
			public void onStopped(String reUrl) {
			}

			@Override
			public boolean isInterrupt() {
				return false;
			}

			@Override
			public void onFinish(String reUrl) {
				// 若下载完头像才设置成功
				user.localCoverPath = user.getLocalDftCoverPath();
				userDao.update(user);
				notifyMessage(GlobalMsgID.SVR_USER_AVATAR_CHANGED, user);
			}

			@Override
			public void onDownloadSize(long size) {
			}

			@Override
			public void onDownError(TransportException reason) {
				// 若下载失败则删除已下载的文件
				FileUtils.deleteFile(local.getAbsolutePath());
			}

			@Override
			public void onStart(long fileSize) {
			}
		};
		VThreadPool.start(new VRunnable("download_user_cover_thread") {
			@Override
			public void vrun() {
				HttpDownloader downLoader = new HttpDownloader();
				try {
					downLoader.downloadFile(user.coverPath, local, downloadListener, false);
				} catch (IOException e) {
				}
			}
		});
    }

    public void updateUserAvatar(User user){
    	// Delegates with isForce false.
    	updateUserAvatar(user, false);
    }
    
    /**
     * 更新用户积分信息
     */
    public int updateUserPoints(User user){
    	String url = ServerApiV1.USER_POINT_UPDATE;
		HttpRequest helper = HttpRequest.post(url);
		helper.contentType("application/json");
		helper.header("Cookie", cookie);
		try{
			JSONObject jsonObject = new JSONObject();
			// For authType above 0 the third-party uid is sent as svr_token; otherwise the plain
			// password is sent.
			if(user.authType > 0){
				jsonObject.put("svr_token", user.uid);
			}else{
				jsonObject.put("svr_token", user.plainPassword);
			}
			String param = jsonObject.toString();
			helper.send(param);
			int respCode=helper.code();
			String rebody =helper.body();
			VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s",
					url, "[]", rebody));
			if(respCode==HttpURLConnection.HTTP_OK){
				JSONObject jobj =new JSONObject(rebody);
				updateUserPointByJson(jobj, user);
				// The points of the passed user are refreshed; when it has the current user's
				// login name, the current user gets the same Points object.
				if(user.loginName.equals(getUser().loginName)){
					getUser().point = user.point;
				}
				return 0;
			}
		}catch (Exception e){
			VLog.e(TAG, e);
		}
		return -1;
    }
    
    /**
     * 更新用户保密信息
     */
    public int updateUserSecreInfo(SecrecyInfo fsi){
        // Needs a login and a non-null argument, or returns -1. The given object is cached and
        // saved only after the server returns 200; a failed local save still returns 0.
        if(!isLogon() || fsi == null) {
        	return -1;
        }
        String url = ServerApiV1.UPDATE_USER_SECRE_INFO;
        HttpRequest helper = HttpRequest.post(url);
        helper.contentType("application/json");
        helper.header("Cookie", cookie);
		try{
			String param=omapper.writeValueAsString(fsi);
			helper.send(param);
	        int respCode=helper.code();
	        String rebody =helper.body();
	        VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param, respCode, rebody));
	        if(respCode==HttpURLConnection.HTTP_OK){
	        	try{
	        		user.secrecyInfo=fsi;
	        		userDao.update(user);
		        }catch (Exception e){
		        	VLog.e(TAG, e);
		        }
	        	return 0;
	        }
		}catch (Exception e){
		}
        return -1;
    }

    private void verfiyPhone(Context context){
    }
    
}
