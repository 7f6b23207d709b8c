/*
 * Holds everything the app knows about one camera device: identity, Wi-Fi credentials, status
 * codes, capability objects and the cached transports used to reach it. Devices can be linked into
 * a two-level parent/child group through associationdevList, parentDev and parentDevMac. The
 * association queries, the switching logic and getCurOprDev/getCurConnectDev all read that linkage
 * to decide which member the app is operating on or connected to. getTransportLayer builds command
 * and data transports lazily from ipAddrStr and re-initialises the command one when the address
 * changes. Playback, live and share URLs are built from the address, devApiType and capability
 * checks.
 */
package com.bririrex.app.sdk.bz.devmgr.model;

import android.util.SparseArray;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.bz.livemgr.mode.RecordInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.bz.vod.model.SimCardParamInfo;
import com.bririrex.app.sdk.bz.vod.model.VodDevice;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.LongConnTransport;
import com.bririrex.app.sdk.transport.TransportFactory;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.transport.model.Terminal;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.function.FunctionUtils;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备
 *
 */
public class Device extends Terminal{
	/**
	 * Database row id. It starts at -1, the same value as INVALID_ID, until a stored record is
	 * copied in through copyProperFromDb.
	 */
	public int id = -1;
    /**设备uuid*/
    public String devUuid = "";
    /**
     * Kept separate from devUuid, which feeds hashCode and the insurance check in isInsureVersion.
     */
    public String p2pUuid = "";
    public String deviceCID = "";
    
	public String deviceName = "";
    
    public int channelId = 0;
    
    public String sn;
    
    public String mfgr;
    
    public String model;
    
    public String orderNum;
    
    public String ssid;
    
    /**
     * Access point BSSID of the device. equals compares only this field, so two Device objects
     * with the same bssid count as one in associationdevList lookups and removals.
     */
    public String bssid;
    
    public String wifiPwd;
    
    public int tabId;
    
    public int matchTime;
    
    /**设备ip地址*/
    public String ipAddrStr = null;

    /**
     * Runtime parameters read elsewhere in this class: small-stream playback state, button battery
     * level and the data volume used by isDataDirectional.
     */
    public DeviceParamInfo params = new DeviceParamInfo();
    /**设备模块状态参数*/
    public DeviceModuleState moduleState = new DeviceModuleState();
    
    /**远程资源状态统计*/
    public RemoteResStatis resStatis = new RemoteResStatis();
    
    /**设备登录信息*/
    public LogonInfo logonInfo = new LogonInfo();
    
    /**
     * Null until assigned. Unlike logonInfo, it is not created here.
     */
    public List<LogonInfo> logonInfos;
    
    /**设备是否在线*/
    public boolean isOnLine = false;
    
    /**设备升级状态*/
    public int updateStatus = -1;
    public boolean isNeedDown = false;
    public boolean isSupportShare = false;
    public boolean isRemoteConnected = false;
    public String coverImgPath = "";
    /**用户登录设备时使用*/
    public String userName = "admin";
    public int devType = 1;
    
    public String userPwd = "admin";
    /**软件版本创建时间*/
    public long equipTime = System.currentTimeMillis();
    
    public String version = "";

    public String hardVersion = "";
    public String eDogVersion = "";
    public int eDogStatus = 0;
    /**sensor版本**/
    public String sensorVer="";

    public int btnVersion =1;

    public DeviceCap capacity=new DeviceCap();
    
    public RecordInfo recordInfo = new RecordInfo();
	/**
	 * A single space by default. isBinded compares it with the phone identifier and isOtherBinded
	 * treats "null" as unbound.
	 */
	public String bindedPhoneFlag = " ";
	
	public boolean isLastLogin = false;
	
	/**是否支持gps*/
	public boolean isSupportGps = false;

	/**是否需要自动重连*/
	public boolean isNeedAutoReConn = true;

	public boolean isAutoDown = false;
	/**
	 * 远程文件数。
	 */
	public int remoteFileNum;
	public int currentRate;
	/**平均速率*/
	public long avgSpeed;
	public long totalTime;
	public long totalMileage;
	/**
	 * Holds one of the SDCARD_* codes below. isSdCardCanInstall and isSdcardStatsOK accept
	 * different subsets of them.
	 */
	public int sdcardState=SDCARD_INIT_OK;
	
    /**登录级别*/
	public int loginLevel = LOGIN_LEVEL_BYUSER;

	/**mac地址*/
	public String macAddr = "";

	/**运行时间*/
	public int runTime = 0;

	/**是否为连接状态*/
	public boolean isConnected = false;

	/**
	 * Not read by any method here except toString.
	 */
	public long lastAccessDate;

	public int batteryStatus = BATTERY_FULL;

	/**路由器是否有效*/
	public boolean isRouterAuthVaild = true;

	public String filtedWifiHead = "";

	/**是否为正品*/
	public boolean isLegal = true;
	public String eDogModel;

	/**视频的直播地址*/
	public String livePlayUrl;

	public String lastGpsRmc;

	public long lastRemoteLinkTime;

	/**
	 * Not read by any method in this class.
	 */
	public String updateSourceUrl = "";

	public boolean isFirstAdded = false;

	public boolean isHasShowCollectDataDlg = false;
	
	//用于联动存储使用
	public int associationType;

	/**
	 * Child devices of a parent. Entries are added only through addAssociatedDev, which also
	 * points each child's parentDev back at this object.
	 */
	public List<Device> associationdevList = new ArrayList<Device>();
	public VodDevice vodRelativeDev  = new VodDevice();
	//sim卡参数
	public SimCardParamInfo simCardParamInfo = new SimCardParamInfo();
	
	/**
	 * Compared with 1 in isOnekeyReportOpen.
	 */
	public int autoReportStatus;
	
	public long testDate;

	public int uCode = 0;
	public int gpsRefreshTime = 1;

	public int gsensorRefreshTime = 1;
	
    //标记关联的工作模式状态
    public int workingStatus = DEVICE_WORKING_STATUS_OFFLINE_MODE;
    
    //标记用户是否点击4G权限提醒框
    public boolean isUserClick4GAuthorityTip = false;
    //标记当前设备是否被其他用户抢连
    private boolean isOtherUserSeize = false;
    
    //第三方dev信息
    public String thirdDeviceSsid;
    public String thirdDeviceIp;
    public String thirdDeviceBssid;
    public String thirdDevicePwd;
    
	/**储存所有使用的transport层对象*/
	public SparseArray<ITransport> transports = new SparseArray<>();
	
	/**
	 * Same value as the default of id, so it marks a device that has no stored record.
	 */
	public static final int INVALID_ID = -1;
	
	/**登录级别 - 用户登录*/
	public static final int LOGIN_LEVEL_BYUSER = 0;
	
	/**登录级别 - 不可见的自动登录*/
	public static final int LOGIN_LEVEL_INVISIBLE_AUTO = 1;
	
	/**登录级别 - 可见的自动登录*/
	public static final int LOGIN_LEVEL_VISIBLE_AUTO = 2;
	
	/**
	 * Codes for batteryStatus, which defaults to BATTERY_FULL.
	 */
	public static final int BATTERY_FULL = 0;
	public static final int BATTERY_MED = 1;
	public static final int BATTERY_LOW = 2;
	public static final int BATTERY_EMPTY = 3;
	public static final int BATTERY_EXHAUSTED = 4;
	public static final int BATTERY_CHARGE = 5;

	/**sdcard初始化状态*/
	public static final int SDCARD_INIT_OK = 0;
	
	/**sdcard满*/
    public static final int SDCARD_FULL = 1;
    
    /**sdcard未就绪*/
    public static final int SDCARD_UNPLUGIN = 2;
    
    /**卡有损不能使用，需要格式化*/
    public static final int SDCARD_DAMAGE_NEEDFORMATE = 3;
    
    /**sdcard挂载成功*/
    public static final int SDCARD_PLUGIN_MOUNTED_OK = 4;
    
    /**格式化成功*/
    public static final int SDCARD_FORMATED_MOUNT_OK = 5;
    
    /**格式化成功但是挂载失败*/
    public static final int SDCARD_FORMATED_MOUNT_FAILED = 6;
    
    /**格式化失败*/
    public static final int SDCARD_FORMATE_FAILED = 7;
    
    /**插入并扫描挂载失败*/
    public static final int SDCARD_PLUGIN_MOUNT_FAILED = 8;
    
    /**sdcard使用寿命不够*/
    public static final int SDCARD_SMART_LIFETIME_NOT_ENOUGH = 9;
    /**备份block不足*/
    public static final int SDCARD_SMART_BACKUP_BLOCK_NOT_ENOUGH = 10;
    
    /**标记设备工作状态*/
    public static final int DEVICE_WORKING_STATUS_OFFLINE_MODE = 0;
    /**
     * Values for workingStatus, which starts at the offline code 0.
     */
    public static final int DEVICE_WORKING_STATUS_NORMAL_MODE = 1;
    public static final int DEVICE_WORKING_STATUS_STANDBY_MODE = 2;
    public static final int DEVICE_WORKING_STATUS_PARKING_MODE = 3;
    public static final int DEVICE_WORKING_STATUS_SHUT_DOWN = 4;
    
 	/*==========设备远程通知消息消息 start==================*/
	/**停车守卫本地报警*/
	public static final int DEVICE_PARKING_CARSH_LOCAL_ALARM_TYPE = 1;
	/**碰撞报警*/
	public static final int DEVICE_PARKING_CRASH_ALARM = 13;
	/**低压关机提醒*/
	public static final int DEVICE_PARKING_LOW_PRESSURE_SHUT_DOWN_ALARM = 14;
	
	/*==========设备远程通知消息消息 end==================*/
	public static final int DEV_TYPE_UNKNOW = 0;
	/**
	 * Codes for devType. The field defaults to 1, the first of these.
	 */
	public static final int DEV_TYPE_CARDDV = 1;
	public static final int DEV_TYPE_IPCAM = 2;
    public static final String DEV_EXTAR_UUID = "extra_uuid";
    public static final String DEV_EXTAR_BSSID = "extra_bssid";
	/**
	 * Key under which getTransportLayer caches the data transport.
	 */
	public static int DATA_TP = 3;
	
    public static int REPORT_STATUS_CLOSE = 0;
    public static int REPORT_STATUS_OPEND = 1;
    /**
     * Same value as CMD_TP, so both names address the same slot in the transports map.
     */
    public static int FILE_TP = 1;
    public static int CMD_TP = 1;

    /**
     * Values for associationType. Only ASSOCIATION_TYPE_HARD is tested in this class, by
     * isAssociateByHard and isPostCamDev.
     */
    public static int ASSOCIATION_TYPE_NULL = 0;
    public static int ASSOCIATION_TYPE_WIFI = 1;
    public static int ASSOCIATION_TYPE_HARD = 2;
    
    /**虚拟camera端的绑定标记*/
    public static final String CAMERA_FAKE_BOUND_TAG = "null";
    /**
     * Not read by any method in this class.
     */
    public static final String COVER_HEAD = "device_";
    
    /**
     * Eight digits, then blocks of 2+2, 4, 2+2 and 4+8 characters separated by hyphens.
     * isInsureDev reads capture group 6, the last two characters of the fourth block.
     */
    public static final String UUID_PATTERN = "([0-9]{8})-([0-9, a-z, A-Z]{2})([0-9, a-z, A-Z]{2})-([0-9, a-z, A-Z]{4})-([0-9, a-z, A-Z]{2})([0-9, a-z, A-Z]{2})-([0-9, a-z, A-Z]{4})([0-9, a-z, A-Z]{8})";
    
    //设备交叉标记
    private Device parentDev;
    
    /**
     * The member of the group chosen for operations. It is written by associatDevSwitchDev and set
     * to this object when getCurOprDev finds it null.
     */
    private Device curOprDev;
    
    /**
     * The member reported as connected. It is set to this object when getCurConnectDev finds it
     * null on a parent.
     */
    private Device curConnectDev;
    
    /**
     * MAC of the parent. addAssociatedDev sets it on the child, removeAssociatedDev clears it to
     * "", and setParentDevMac detaches the device when given null or empty.
     */
    private String parentDevMac;
    
	private final static String TAG = "Device";
	
	/**
	 * Leaves ipAddrStr null and the address unset. Callers give a location later with setIpAddr.
	 */
	public Device() {
    }
    
    /**
     * Uses setIpAddr so that the string and the resolved InetAddress stay in step.
     */
    public Device(String ipAddr) {
        super();
        setIpAddr(ipAddr);
    }

    /**
     * Takes the address as given and derives the string form from it.
     */
    public Device(InetAddress address) {
        super();
        this.address = address;
        ipAddrStr = address.getHostAddress();
    }

    /**
     * A blank or null string clears address. Otherwise the string is resolved with
     * InetAddress.getByName. If that fails, the error is logged and address keeps its previous
     * value while ipAddrStr already holds the new string.
     */
    public void setIpAddr(String ipAddrStr) {
        this.ipAddrStr = ipAddrStr;
        if (ipAddrStr != null && ipAddrStr.trim().length() > 0) {
            try {
                address = InetAddress.getByName(this.ipAddrStr);
            } catch (UnknownHostException e) {
                VLog.e(TAG, e);
            }
        } else {
            address = null;
        }
    }

    /**
     * Ignores null and self. The child always gets this device's macAddr as parentDevMac, even
     * when it is already in the list. The parent link and the list entry are added only when no
     * element equal by bssid is present, so a duplicate is skipped.
     */
    public void addAssociatedDev(Device device){
    	if (device != null && device != this) {
    		device.parentDevMac = macAddr;
    		boolean isExist = false;
    		for (Device assoDev : associationdevList) {
				if (device.equals(assoDev)) {
					isExist = true;
					break;
				}
			}
    		if (!isExist) {
    			device.parentDev = this;
            	associationdevList.add(device);
			}
        }
    }
    
    /**
     * Clears the child's parentDevMac before the lookup. List.remove drops the first element equal
     * by bssid, which may be a different object than the one passed. The child's parentDev field
     * is left untouched here.
     */
    public void removeAssociatedDev(Device device){
    	if (device != null && device != this) {
    		device.parentDevMac = "";
    		boolean isExist = false;
    		for (Device assoDev : associationdevList) {
				if (device.equals(assoDev)) {
					isExist = true;
					break;
				}
			}
    		if (isExist) {
            	associationdevList.remove(device);
			}
        }
    }
    /**
     * 关联设备是否为自身
     * @return
     */
    public boolean isAssociaChildSelf(){
    	// True only for a child with no children of its own. A device with a parent and non-empty
    	// list returns false.
    	if (parentDev != null) {
    		if (associationdevList.size() == 0) {
    			return true;
    		}
    	}
		return false;
    }
    
    /**
     * The mirror of isAssociaChildSelf: no parent and at least one child.
     */
    public boolean isAssociaParentSelf(){
    	if (parentDev == null) {
    		if (associationdevList.size() != 0) {
    			return true;
    		}
    	}
		return false;
    }
    /**
     * 判断是否存在关联设备
     * @return true-存在
     */
    public boolean isAssociated(){
    	// A parent that equals this device by bssid does not count. Only a real parent or a
    	// non-empty child list marks the device as associated.
    	if (parentDev != null && !parentDev.equals(this)) {
			return true;
		}else if (!associationdevList.isEmpty()) {
			return true;
		}
		return false;
    }
    /**
     * 判断当前设备是否为硬关联
     * @return
     */
    public boolean isAssociateByHard(){
    	if (isAssociated() && associationType == ASSOCIATION_TYPE_HARD) {
			return true;
		}
		return false;
    }
    /**
     * 判断当前设备是否为硬关联的从设备
     * @return
     */
    public boolean isAssociateByHardChild(){
    	if (isAssociateByHard() && isAssociaChildSelf()) {
			return true;
		}
		return false;
    }
    /**
     * 判断当前设备是否为硬关联的主设备
     * @return
     */
    public boolean isAssociateByHardParent(){
    	if (isAssociateByHard() && isAssociaParentSelf()) {
			return true;
		}
		return false;
    }
    /**
     * 关联设备的主与从设备切换，当从设备与手机成功连接时，其余关联设备与手机断开
     * 用于硬关联时切换默认值，此处不提供给用户手动切换使用
     */
    public Device associatDevSwitchDev(){
    	//未关联时不做切换操作
    	if (!isAssociated()) {
			// Priority order: a connected parent wins, then an unconnected self stays current,
			// then the first connected child, and otherwise self. Only the parent and child
			// branches notify the device manager with DEVICE_OPRATE_DEV_CHANGE.
			return this;
		}
    	// The parent is also told to operate on itself, so a later getCurOprDev call on the child,
    	// which delegates to a connected parent, returns the parent.
    	if (parentDev != null && parentDev.isConnected) {
    		//主设备连接成功，其余从设备无需再进行切换
    		parentDev.setCurOprDev(parentDev);
    		//记录当前操作的设备
			setCurOprDev(parentDev);
			//发送通知至界面更新界面
			AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_OPRATE_DEV_CHANGE, curOprDev);
			return curOprDev;
    	}else if (!isConnected) {//先查询外部设备本身是否存在连接状态
    		//设置自身为操作
    		setCurOprDev(this);
    		return curOprDev;
		}else {
			//查询当前连接设备中是否有存在连接状态的设备
			if (!associationdevList.isEmpty()) {
				for (Device assciatedDev : associationdevList) {
					if (assciatedDev.isConnected) {
						assciatedDev.setCurOprDev(assciatedDev);
						setCurOprDev(assciatedDev);
						//发送通知至界面更新界面
						AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_OPRATE_DEV_CHANGE, curOprDev);
						return curOprDev;
					}
				}
			}
			//没有存在连接状态的关联设备的情况下需要再次强制设置当前操作的设备为本对象
			curOprDev = this;
			//记录当前操作的设备
			setCurOprDev(this);
			return curOprDev;
		}
    }
    /**
     * 判断当前设备是否存在平级关联，能否进行切换
     * @return true-可以
     */
    public boolean isSupportSwitch(){
    	//判断当前对象是否存在关联设备
    	if (!isAssociated()) {
			// Follows the same decision order as associatDevSwitchDev but only reports it. True
			// when a connected parent exists, or when this device and at least one child are both
			// connected.
			return false;
		}
    	//先判断主设备是否存在成功连接,如果存在优先查询主设备
    	if (parentDev != null && parentDev.isConnected) {
    		return true;
		}else {
			//主设备如果未连接,查询当前连接设备
			//先查询外部设备本身是否存在连接状态
			if (!isConnected) {
				return false;
			}else {
				//查询当前连接设备中是否有存在连接状态的设备
				if (!associationdevList.isEmpty()) {
					for (Device assciatedDev : associationdevList) {
						if (assciatedDev.isConnected) {
							return true;
						}
					}
				}
				return false;
			}
		}
    }
    /**
     * Only LongConnTransport entries are stopped. Entries stay in the map, so getTransportLayer
     * hands back the same objects afterwards.
     */
    public void disConnected(){
    	for (int i = 0; i < transports.size(); i++) {
    		try {
    			ITransport tp = transports.valueAt(i);
            	
            	if(tp instanceof LongConnTransport){
            		((LongConnTransport) tp).stop();
            	}
        	}catch (TransportUnInitiallizedException e1) {
    			e1.printStackTrace();
    		}
		}
    }
    /**
     * Copies only the stored identity and login credentials. Runtime state such as the address,
     * status and association is left as it is.
     */
    public void copyProperFromDb(Device dev) {
        id = dev.id;
        devType = dev.devType;

        userName = dev.userName;
        userPwd = dev.userPwd;

    }

	/**
	 * Combines bssid and devUuid with the usual 31-multiplier scheme, with null counting as 0. For
	 * example, both fields null gives 31*(31*1+0)+0 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((bssid == null) ? 0 : bssid.hashCode());
		result = prime * result + ((devUuid == null) ? 0 : devUuid.hashCode());
		return result;
	}
	
	/**
	 * Same class is required, then bssids are compared with two nulls counting as equal. devUuid
	 * and every other field are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Device other = (Device) obj;
		if (bssid == null) {
			if (other.bssid != null)
				return false;
		} else if (!bssid.equals(other.bssid))
			return false;
		return true;
	}

    /**
     * parentDev is printed through its own toString, so a parent that also pointed back here would
     * recurse.
     */
    @Override
    public String toString() {
        return "Device [devUuid=" + devUuid + ", devApiType=" + devApiType
                + ", deviceName=" + deviceName + ", cmdPort=" + cmdPort
                + ", isNeedDown=" + isNeedDown + ", isSupportShare="
                + isSupportShare + ", userName=" + userName + ", devType="
                + devType + ", model=" + model + ", version=" + version
                + ", capacity=" + capacity
                + ", bindedPhoneFlag=" + bindedPhoneFlag
                + ", bssid=" + bssid + ", ssid=" + ssid
                + ", isLastLogin=" + isLastLogin
                + ", isNeedAutoReConn=" + isNeedAutoReConn
                + ", isAutoDown=" + isAutoDown + ", remoteFileNum=" + remoteFileNum
                + ", currentRate=" + currentRate + ", avgSpeed=" + avgSpeed
                + ", totalTime=" + totalTime + ", totalMileage=" + totalMileage
                + ", sdcardState=" + sdcardState + ", loginLevel=" + loginLevel
                + ", macAddr=" + macAddr + ", runTime=" + runTime + ", isConnected="
                + isConnected + ", isRouterAuthVaild=" + isRouterAuthVaild
                + ", filtedWifiHead=" + filtedWifiHead + ", isLegal=" + isLegal
                + " ,eDogModel=" + eDogModel
                + " ,eDogVersion=" + eDogVersion
                + " ,lastAccessDate=" + lastAccessDate
                + " ,eDogStatus=" + eDogStatus
                + ", workingStatus=" + workingStatus
                + " ,parentDev=" + parentDev
                + ",simCardParamInfo=" + simCardParamInfo
                + "]";
    }

	/**
	 * Lazily builds and caches one transport per type key. Key 1 gets an HTTP command transport
	 * set up with the URL prefix for devApiType, ipAddrStr and the HTTP port. Key 3 gets a data
	 * transport with no init. For any other key tp stays null and null is returned. A cached
	 * transport whose recorded IP differs from a non-empty ipAddrStr is re-initialised in place
	 * before it is returned.
	 */
	public ITransport getTransportLayer(int type) throws TransportUnInitiallizedException {
	    
        ITransport tp = transports.get(type);
    	
    	if(tp == null){
    	    if(type == CMD_TP){
    	        tp = TransportFactory.getTransportLayer(CMD_TP);
    	    	HttpConnInfo conInfo = new HttpConnInfo();
                
    	    	conInfo.httpUrlPre = DevApiTypeMgr.getInstance().getHttpUrlPre(this.devApiType);
                conInfo.ipAddr = this.ipAddrStr;
                conInfo.port = NetworkContast.HTTP_PORT;
                tp.init(conInfo);
    	    }else if(type == DATA_TP){
    	        tp = TransportFactory.getTransportLayer(DATA_TP);
    	    }
            transports.put(type, tp);
    	}else{    
    	    //如果返回的对象中的ip 和成员变量中不一致就表示ip已经改变需要重新init
    	    if(!StringUtils.isEmpty(ipAddrStr) && tp.getConInfo() != null &&
    	            !ipAddrStr.equals(tp.getConInfo().ipAddr)){
    	        this.reInitTransportLayout(type);
    	    }
    	}
    	
    	return tp;
    }
	/**
	 * 获取文件播放地址
	 * @return
	 */
	public String getPlayBackFileUrl(String fileName){
		VLog.v(TAG, "params.isSmallStreamPlaying："+params.isSmallStreamPlaying 
				+",issuportSmallStream="+isSuportSmallStream());

		if(params.isSmallStreamPlaying && isSuportSmallStream()){
			
			// The dot is escaped because split takes a regex. A name with no dot gives one element
			// and falls through to the plain URL.
			String[] names = fileName.split("\\.");
			if(names != null && names.length > 1){
				
				return "http://"+ ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/"+ names[0]+"_S."+names[1];
				
			}
		}

		return "http://"+ ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/"+ fileName;
	}
	
	/**
	 * Delegates to the linked cloud device, passing the network type from capacity.
	 */
	public String getShareUrl(int shareType){
	    return vodRelativeDev.creatShareUrl(capacity.networkType, shareType);
	}
	
	 /**
	  * Only the command transport is rebuilt with a fresh HttpConnInfo from the current ipAddrStr.
	  * Any other type, or an uncached one, is left alone.
	  */
	 public void reInitTransportLayout(int type) throws TransportUnInitiallizedException{

        ITransport tp = transports.get(type);

        if(tp != null){
            if(type == CMD_TP){
                HttpConnInfo conInfo = new HttpConnInfo();
                conInfo.httpUrlPre = DevApiTypeMgr.getInstance().getHttpUrlPre(this.devApiType);
                conInfo.ipAddr = this.ipAddrStr;
                conInfo.port = NetworkContast.HTTP_PORT;
                tp.init(conInfo);
            }
        }
    }

	/**
	 * 获取播放列表使用的地址
	 */
	public String getRtspUrl(){
		// Built only on first use and then reused, so a later change of ipAddrStr does not alter
		// the returned URL unless livePlayUrl is cleared. devApiType 0 uses port 8554 and any
		// other value uses 554.
		if(StringUtils.isEmpty(livePlayUrl)){
			if(devApiType == 0){
				livePlayUrl = "rtsp://" + ipAddrStr + ":8554/camera";
			}else {
				livePlayUrl = "rtsp://" + ipAddrStr + ":554/xxx.mov";
			}
		}
		return livePlayUrl;
	}

	/**
	 * 获取直播地址
	 */
	public String getLiveUrl(){
		// The RTSP-capable path picks the device's own IP for IOV-prefixed SSIDs and the default
		// device address otherwise, then appends "/av5" for a rear camera or "/av4" for the rest.
		// Without RTSP support, devApiType 2 gets a fixed address path and every other type gets
		// the bare IP string.
		String liveUrl = "";
		String host;
		boolean isPost = isPostCamDev();
		if (VerConstant.supportLiveRtsp(this)) {
			if (IOVWifiUtils.isSsidStartsWithIOV(this)) {
				host = ipAddrStr;
			} else {
				host = NetworkContast.VYOU_DFT_IPADDR;
			}

			String rear = "/av4";
			if (isPost) {
				rear = "/av5";
			}
			liveUrl = "rtsp://" + host + "/liveRTSP" + rear;
		} else if (devApiType == 0) {
			liveUrl = ipAddrStr;
		} else if (devApiType == 2) {
			liveUrl = "rtsp://" + NetworkContast.devIp("192.72.1.1") + "/liveRTSP/v1";
		} else {
			liveUrl = ipAddrStr;
		}

		return liveUrl;
	}

	/**
	 * Returns the raw SDCARD_* code without interpreting it.
	 */
	public int getSdcardStates(){
		return sdcardState;
	}

    /**
     * 设备是否支持小码流
     * @return
     */
	public boolean isSuportSmallStream(){
		// Read from the capability block. getPlayBackFileUrl uses it to decide on the "_S" file
		// variant.
		return capacity.isSuportSmallStream;
	}
	
	/**
	 * 判断设备的处理模式是否为2kplus
	 */
	public boolean isSuport2KPlus(){
        
        // The decision rests only on the model string, not on live capability data.
        return VerConstant.isSuport2KPlus(model);
    }
    
    /**
     * 判断设备的处理模式是否为2K
     */
    public boolean isSuport2K(){
        
        // Like isSuport2KPlus, this depends only on model.
        return VerConstant.isSuport2K(model);
    }
    
    /**
     * 设备是否支持1296P
     * @return
     */
    public boolean isSuport1296P(){
        // Also decided from model alone.
        return VerConstant.isSuport1296P(model); 
    }
    
    /**
	 * 设备是否不限流量
	 * @return
	 */
	public boolean isUnLimitBrandWidth(){
		// A rear camera delegates to parentDev.model when a parent is set; isPostCamDev can be
		// true without one, and then this device's own model is used.
		if(isPostCamDev() && parentDev != null){
			//传入前置的型号
			return VerConstant.isSuportUnlimitBrandWidth(parentDev.model);
		}else{
			return VerConstant.isSuportUnlimitBrandWidth(this.model);
		}
		
	}
	
	/**
	 * A rear camera with a parent recurses into the parent. Otherwise the support is the negation
	 * of a "not supported" lookup for "function_support_record_croping" keyed by the matched
	 * model.
	 */
	public boolean isSupportRecordVideoWhenCroping() {
		if(isPostCamDev() && parentDev != null){
			return parentDev.isSupportRecordVideoWhenCroping();
		}else{
			return !FunctionUtils.isNotSupprotFunction(VerConstant.modeMatchMethod(model),"function_support_record_croping");
		}
	}
	/**
	 * A rear camera asks about the parent device object rather than itself.
	 */
	public boolean isSupportMp4(){
		if(isPostCamDev() && parentDev != null){
			return VerConstant.isVyouAndSupportMP4(parentDev);
		}else{
			return VerConstant.isVyouAndSupportMP4(this);
		}
	}
	
	/**
	 * Needs simSupport and plugstatus both equal to 1. isSupportRemoteVedio and
	 * isSupportCloudConnect apply the same test and differ only in what they log.
	 */
	public boolean isSupportSim(){
		VLog.v(TAG ,  "device = " + ssid +
				", isSupportSim simCardParamInfo.simSupport = " + simCardParamInfo.simSupport +
				", simCardParamInfo.plugstatus = " + simCardParamInfo.plugstatus);
		return simCardParamInfo.simSupport == 1 && simCardParamInfo.plugstatus == 1;
	}
    public boolean isSupportRemoteVedio(){
		VLog.v(TAG ,  "isSupportRemoteVedio simCardParamInfo.simSupport = " + simCardParamInfo.simSupport +
				", simCardParamInfo.plugstatus = " + simCardParamInfo.plugstatus);
    	return simCardParamInfo.simSupport == 1 && simCardParamInfo.plugstatus == 1;
    }

	public boolean isSupportCloudConnect(){
		VLog.v(TAG , "isSupportCloudConnect simCardParamInfo.simSupport = " + ssid + " " + simCardParamInfo.simSupport +
				", simCardParamInfo.plugstatus = " + simCardParamInfo.plugstatus);
		return simCardParamInfo.simSupport == 1 && simCardParamInfo.plugstatus == 1;
	}

    /**
     * Any positive wifiMode in capacity counts as association support.
     */
    public boolean isSupportAssociated(){
        return capacity.wifiMode > 0;
    }
    
    /**
     * Compares the capacity network type with 2. getShareUrl passes the same field.
     */
    public boolean is2GDevice(){
        return capacity.networkType == 2;
    }

    /**
     * Returns true for every device regardless of its capacity.
     */
    public boolean is4GDevcie(){
        return true;
    }

    
    /**
     * Returns false for every device.
     */
    public boolean isSupportSDCardRule(){
        return false;
    }
    
    /**
     * Requires the SIM test from isSupportCloudConnect and a linked cloud device whose CID is
     * non-empty after blanks are removed.
     */
    public boolean isHasVodDev(){
    	if(!isSupportCloudConnect()){
    		return false;
    	}
    	
    	if(vodRelativeDev != null && vodRelativeDev.deviceCId != null &&
    		!"".equals(StringUtils.replaceBlank(vodRelativeDev.deviceCId))){
    		
    		return true;
    	}
    	
    	return false;
    }

	/**
     * 判断设备的按钮是否电量正常
     * @return
     */
    public boolean isButtonBatteryOK(){
        //如果是后置的设备，则始终为true
        if(isPostCamDev()){
            return true;
        }
    	// A missing params object counts as OK. Otherwise only a btnBattery value of 2 counts as
    	// not OK.
    	if(params == null){
    		return true;
    	}
    	
    	return params.btnBattery != 2;
    }
    
    /**
     * 判断设备的是否可安装sdcard
     * @return
     */
    public boolean isSdCardCanInstall(){
        //如果是后置的设备，则始终为true
        if(isPostCamDev()){
            return true;
        }
    	// Accepts codes 0, 1, 4 and 5. Unlike isSdcardStatsOK, a full card (1) still counts as
    	// installable.
    	return sdcardState == SDCARD_INIT_OK || sdcardState == SDCARD_FULL || sdcardState == SDCARD_PLUGIN_MOUNTED_OK
    	    || sdcardState == SDCARD_FORMATED_MOUNT_OK;
    }
    
    /**
     * The same as isSdCardCanInstall except that SDCARD_FULL is rejected. A rear camera always
     * passes.
     */
    public boolean isSdcardStatsOK(){
    	//如果是后置的设备，则始终为true
        if(isPostCamDev()){
            return true;
        }
    	return sdcardState == SDCARD_INIT_OK || sdcardState == SDCARD_PLUGIN_MOUNTED_OK
    	    || sdcardState == SDCARD_FORMATED_MOUNT_OK;
    }
    
    /**
     * 判断M6/M6C旧版本固件是否需要下载设备日志
     * @return boolean
     */
    public boolean isNedDownEquipLog(){
        //M6 为M6和M6c
        if (("BelteTix M6".equalsIgnoreCase(model) || "BelteTix M6C".equalsIgnoreCase(model))
                && UpdateMgr.isLower(version, "v3.1.5.1")) {
            return true;
        }
        return false;
    }
    
    public boolean isNeedForceUpdate(){
    	VLog.d(TAG, "model:" + model + " version:" + version + " equipTime:" + equipTime);
    	UpdateInfo info = AppLib.getInstance().updateMgr.getDevUpdateInfo(this);
    	//equipTime在2016/04/01之前的M6/M6C需要强制升级
    	return ((("BelteTix M6".equalsIgnoreCase(model) || "BelteTix M6C".equalsIgnoreCase(model))
				&& UpdateMgr.isLower(version, "v3.1.5.1")
				&& equipTime < 1459440000000L)) || 
				(info != null && info.suggest == 10);
    }

    /**
     * Runs the UUID check only when the global config is not the abroad build and the insurance
     * link is enabled. Otherwise it returns false.
     */
    public boolean isInsureVersion(){
        if(!GlobalConfig.IS_ABROAD_PHONE && GlobalConfig.isSupportInsuranceLink()) {
            return isInsureDev(devUuid);
        } else {
            return false;
        }
    }
    public boolean isPostCamDev(){
	    // A device counts as a rear camera when hard-associated to a parent, when its model is
	    // "BelteTix T1", or when its ssid ends with "_ddp_rear". In the last two cases parentDev may
	    // still be null, so callers that delegate to parentDev check it first.
	    if (associationType == ASSOCIATION_TYPE_HARD && parentDev != null) {
			return true;
		}else if (model != null && model.equals("BelteTix T1")) {
			return true;
		}else if (ssid != null && ssid.endsWith("_ddp_rear")) {
			return true;
		}
	    return false;
    }
    /**判断设备是否注册*/
    public boolean isRegisterTopvdn(){
    	// Registration is judged only by a non-empty deviceCID.
    	return !StringUtils.isEmpty(deviceCID);
    }
    /**
     * 判断设备呢是否使用tcp方式提取数据
     * @return
     */
    public boolean isLiveTcp() {
    	//如果是后置的设备，则获取前置设备的
        if (isPostCamDev() && parentDev != null){
        	// Recursion ends at the parent, because the parent's own isPostCamDev returns false
        	// unless it has a parent or a rear model or SSID.
        	return parentDev.isLiveTcp();
        }
        boolean flag = false;
        // devApiType 1 never uses TCP. Type 0 uses it unless the version check marks an older
        // camera. Every other type uses it.
        if (devApiType == 1) {
        	flag = false;
		}else if (devApiType == 0) {
			if(VerConstant.isLowerDdpCamV3(this)){
				flag = false;
			}else{
				flag = true;
			}
		}else {
			//使用tcp
			flag = true;
		}
        return flag;
    }
    
    
	/**
	 * With binding unsupported, this returns false, and so does isOtherBinded. Otherwise it is an
	 * exact match of the phone identifier against bindedPhoneFlag.
	 */
	public boolean isBinded() {
		if (!FeatureSupportChecker.isSuporUserBind()) {
			return false;
		}
		// The identifier must be non-null, because equals is called on it.
		String bindFlag = AppLib.getInstance().phoneMgr.getImei();
		return bindFlag.equals(bindedPhoneFlag) ? true : false;
	}
	
	/**
	 * True only when binding is supported, bindedPhoneFlag holds a real value and that value is
	 * not this phone's identifier.
	 */
	public boolean isOtherBinded() {
		if (FeatureSupportChecker.isSuporUserBind()
			&& !StringUtils.isEmpty(bindedPhoneFlag)
			&& !"null".equals(bindedPhoneFlag)) {
			return !isBinded();
		}
		return false;
	}
	
	/**
	 * Any positive undirected data volume in params counts as directional data.
	 */
	public boolean isDataDirectional(){
		return params.dataUnDirectVolume > 0;
	}
	
    /**
     * Reads the value REPORT_STATUS_OPEND stands for, but through the literal 1.
     */
    public boolean isOnekeyReportOpen(){
    	
    	return autoReportStatus == 1;
    }
    
    /**
     * Plain flag, written only through setOtherUserSeize.
     */
    public boolean isOtherUserSeize() {
        return isOtherUserSeize;
    }
    
    /**
     * Stores the reference as given. getCurOprDev replaces a null value with this device on its
     * next call.
     */
    public void setCurOprDev(Device dev){
    	curOprDev = dev;
    }
    /**
     * Stores the reference as given. getCurConnectDev reads it only for a device without a parent.
     */
    public void setCurConnectDev(Device connectDev) {
		this.curConnectDev = connectDev;
	}
    /**
     * 设置当前关联设备的主设备是否被其他用户抢连
     */
    public void setOtherUserSeize(boolean oldDev){
    	// The parameter is stored as-is as the seize flag.
    	this.isOtherUserSeize = oldDev;
    }
    
    /**
     * Returns the field directly and may be null for parents and unlinked devices.
     */
    public Device getParentDev() {
		return parentDev;
	}
    
    /**获取从设备(针对硬关联的从设备)*/
	public Device getSlaveDev(){
		// Returns the first non-null child, or null when the device is not associated or has no
		// children.
		if (isAssociated() && associationdevList != null && !associationdevList.isEmpty()) {
			for (Device slaveDev : associationdevList) {
				if (slaveDev != null) {
					return slaveDev;
				}
			}
		}
		return null;
	}
    
    /**
     * Only null or empty detaches: the device leaves its parent's child list, loses parentDev,
     * falls back to the default device address and rebuilds its command transport. A non-empty MAC
     * is just stored.
     */
    public void setParentDevMac(String parentDevMac) {
		this.parentDevMac = parentDevMac;
		if (this.parentDevMac == null || this.parentDevMac.isEmpty()) {
			if (parentDev != null) {
				parentDev.associationdevList.remove(this);
			}
			parentDev = null;
			setIpAddr(NetworkContast.VYOU_DFT_IPADDR);
	        try {
				this.reInitTransportLayout(CMD_TP);
			} catch (TransportUnInitiallizedException e) {
				VLog.e(TAG, e.toString());
			}
		}
	}
    /**
     * Null after setParentDev(null) and "" after removeAssociatedDev, so callers should treat both
     * as unset.
     */
    public String getParentDevMac() {
		return parentDevMac;
	}
    /**
     * Leaves the old parent's child list when the parent changes, but does not join the new
     * parent's list, which is addAssociatedDev's job. Passing null also resets the MAC, the
     * address and the command transport, as setParentDevMac does.
     */
    public void setParentDev(Device parentDev) {
		if (this.parentDev != null && this.parentDev != parentDev) {
			this.parentDev.associationdevList.remove(this);
		}
		this.parentDev = parentDev;
		
		if (this.parentDev == null) {
			parentDevMac = null;
			setIpAddr(NetworkContast.VYOU_DFT_IPADDR);
	        try {
				this.reInitTransportLayout(CMD_TP);
			} catch (TransportUnInitiallizedException e) {
				VLog.e(TAG, e.toString());
			}
		}
	}
    
    /**
     * 获取设备当前被操作的状态
     * @return
     */
    public Device getCurOprDev(){
    	// A device outside any group always reports itself, and its curOprDev is filled in as a
    	// side effect if it is empty.
    	if (!isAssociated()) {
    		if (curOprDev == null) {
    			setCurOprDev(this);
    		}
    		return this;
		}
    	// A connected parent's choice takes precedence over whatever the child stored, because
    	// associatDevSwitchDev records the selection on the parent too.
    	if (parentDev != null && parentDev.isConnected) {
    		return parentDev.getCurOprDev();
		}
    	if (curOprDev == null) {
			setCurOprDev(this);
		}
    	return curOprDev;
    }
    
    /**
     * Resolves to the root of the group and returns the root's curConnectDev, or the root itself
     * when none is set.
     */
    public Device getCurConnectDev() {
		if (!isAssociated()) {
			return this;
		}
		// Groups are only two levels deep. A parent that has its own parent is treated as corrupt,
		// so that link is cut and this device is returned.
		if (parentDev != null && parentDev.parentDev != null) {
			VLog.e(TAG, "data error : parentDev.parentDev != null parent = " + parentDev.deviceName +
					", parentDev.parentDev = " + parentDev.parentDev.deviceName);
			parentDev.parentDev = null;
			return this;
		}
		if (parentDev != null) {
			return parentDev.getCurConnectDev();
		}else {
			if (curConnectDev == null) {
				curConnectDev = this;
			}
			return curConnectDev;
		}
	}
    
    
    
	/**是否上传用户行车信息给代理*/
    public boolean isUploadToServer;
    
    /**
     * Not read by any method in this class.
     */
    public boolean isAuthorityByUser;
    
    /**
     * Null or a string that does not match UUID_PATTERN gives false. On a match, group 6 is parsed
     * as hex: a fourth block "AB32" yields "32", which is 0x32, so the result is true.
     */
    public static boolean isInsureDev(String uuid){
        if(uuid == null) {
            return false;
        }

        // The pattern is compiled again on every call rather than cached.
        Pattern pattern = Pattern.compile(UUID_PATTERN);
        Matcher matcher = pattern.matcher(uuid);
        if(matcher.matches()){
            return Integer.parseInt(matcher.group(6), 16) == 0X32;
        }
        return false;
    }

	/**
	 * Prefers the newest local image for this device and otherwise takes the path of a default
	 * cover copied into the device folder.
	 */
	public String getShareImgPath() {
		VBaseFile localBaseFile = AppLib.getInstance().localResMgr.getDeviceNewImage(this);
		if (localBaseFile != null) {
			return localBaseFile.localUrl;
		}

		return StorageMgr.copyDefaultCoverToDeviceFolder(this);
	}

	/**获取设备显示名称*/
	public String getName() {
		// A rear camera with a parent shows the parent's name. Otherwise the fallback order is
		// deviceName, then a display form of ssid, then the raw IP string, which may be null.
		if (isPostCamDev() && parentDev != null) {
			return parentDev.getName();
		}
		if (StringUtils.isEmpty(deviceName)) {
			if (StringUtils.isEmpty(ssid)) {
				return ipAddrStr;
			}
			return VerConstant.getShowWifiName(ssid, this);
		}
		return deviceName;
	}

	/**
	 * Returns the address resolved by setIpAddr or given to the constructor, which may be null.
	 */
	@Override
	public InetAddress getInetAddress() {
		return address;
	}
}
