/*
 * Android helpers for running AsyncTasks on one shared pool, converting dp and px, choosing a MIME
 * type for a file path and opening it with a view intent, reading the Wi-Fi name, screen, lock,
 * permission and thread state, converting IPv4 addresses to and from int, formatting storage
 * sizes, bringing an activity's task to the front and recursively clearing view groups. The static
 * executor is set up once in the static initializer and used by both async helpers. The
 * extension-to-type map is filled on the first getContentType call and reused afterwards, and
 * openFile depends on it.
 */
package com.bririrex.app.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

@SuppressLint("NewApi")
public class SystemUtils {
	private static final String TAG = "SystemUtils";
	/**
	 * Maps extension with leading dot to MIME type; keys are lower-case, and the map stays empty
	 * until the first getContentType call.
	 */
	private static HashMap<String, String> contentType = new HashMap<String, String>();//存储文件类型
	/**
	 * 异步任务共享的线程池
	 */
	public static Executor executor;
	static{// 线程池满时丢弃最旧的任务
		 // From API 11 the process-wide AsyncTask pool is shared and switched to discard-oldest,
		 // so when threads and queue are full the oldest queued task is dropped instead of a
		 // RejectedExecutionException being thrown; this applies to every user of that static
		 // pool. Below 11 executor stays null.
		 if(Build.VERSION.SDK_INT >= 11){
			 executor = AsyncTask.THREAD_POOL_EXECUTOR;
			 if(executor != null && executor instanceof ThreadPoolExecutor){
				 ((ThreadPoolExecutor)executor).setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
			 }
		 }
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void asyncTaskExec(AsyncTask asyncTask){
		// Below API 11 executor is null, so plain execute() is used; from 11 up the task goes to
		// the shared pool configured above.
		if (Build.VERSION.SDK_INT < 11) {
            asyncTask.execute();
        } else {
        	asyncTask.executeOnExecutor(executor);
        }
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void asyncTaskExecParam(AsyncTask asyncTask,Object ...obj){
		// Same branching as asyncTaskExec, with obj passed through as the task's params.
		if (Build.VERSION.SDK_INT < 11) {
            asyncTask.execute(obj);
        } else {
        	asyncTask.executeOnExecutor(executor,obj);
        }
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative results to nearest: density 1.5 and 3
		// dp give 4.5 + 0.5, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * 根据文件路径获取该文件所对应的contentType
	 * @param filePath 文件路径
	 * @return
	 */
	public static String getContentType(String filePath) {
		// A dot is prefixed to match the map keys; the HashMap lookup is case-sensitive against
		// lower-case keys.
		String extension = "." + FileUtils.getFileExtension(filePath);

		// Filled only while the map is empty, so later calls skip this block.
		if (contentType.isEmpty()) {
			contentType.put(".3gp", "video/3gpp");
			contentType.put(".asf", "video/x-ms-asf");
			contentType.put(".avi", "video/x-msvideo");
			contentType.put(".bin", "application/octet-stream");
			contentType.put(".bmp", "image/bmp");
			contentType.put(".c", "text/plain");
			contentType.put(".class", "application/octet-stream");
			contentType.put(".conf", "text/plain");
			contentType.put(".cpp", "text/plain");
			contentType.put(".doc", "application/msword");
			contentType.put(".docx",
					"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
			contentType.put(".xls", "application/vnd.ms-excel");
			contentType.put(".xlsx",
					"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			contentType.put(".exe", "application/octet-stream");
			contentType.put(".gif", "image/gif");
			contentType.put(".gtar", "application/x-gtar");
			contentType.put(".gz", "application/x-gzip");
			contentType.put(".h", "text/plain");
			contentType.put(".htm", "text/html");
			contentType.put(".html", "text/html");
			contentType.put(".jar", "application/java-archive");
			contentType.put(".java", "text/plain");
			contentType.put(".jpeg", "image/jpeg");
			contentType.put(".jpg", "image/jpeg");
			contentType.put(".js", "application/x-javascript");
			contentType.put(".log", "text/plain");
			contentType.put(".m3u", "audio/x-mpegurl");
			contentType.put(".m4a", "audio/mp4a-latm");
			contentType.put(".m4b", "audio/mp4a-latm");
			contentType.put(".m4p", "audio/mp4a-latm");
			contentType.put(".m4u", "video/vnd.mpegurl");
			contentType.put(".m4v", "video/x-m4v");
			contentType.put(".mov", "video/quicktime");
			contentType.put(".mp2", "audio/x-mpeg");
			contentType.put(".mp3", "audio/x-mpeg");
			contentType.put(".mp4", "video/mp4");
			contentType.put(".mpc", "application/vnd.mpohun.certificate");
			contentType.put(".mpe", "video/mpeg");
			contentType.put(".mpeg", "video/mpeg");
			contentType.put(".mpg", "video/mpeg");
			contentType.put(".mpg4", "video/mp4");
			contentType.put(".mpga", "audio/mpeg");
			contentType.put(".msg", "application/vnd.ms-outlook");
			contentType.put(".ogg", "audio/ogg");
			contentType.put(".pdf", "application/pdf");
			contentType.put(".png", "image/png");
			contentType.put(".pps", "application/vnd.ms-powerpoint");
			contentType.put(".ppt", "application/vnd.ms-powerpoint");
			contentType
					.put(".pptx",
							"application/vnd.openxmlformats-officedocument.presentationml.presentation");
			contentType.put(".prop", "text/plain");
			contentType.put(".rc", "text/plain");
			contentType.put(".rmvb", "audio/x-pn-realaudio");
			contentType.put(".rtf", "application/rtf");
			contentType.put(".sh", "text/plain");
			contentType.put(".tar", "application/x-tar");
			contentType.put(".tgz", "application/x-compressed");
			contentType.put(".txt", "text/plain");
			contentType.put(".wav", "audio/x-wav");
			contentType.put(".wma", "audio/x-ms-wma");
			contentType.put(".wmv", "audio/x-ms-wmv");
			contentType.put(".wps", "application/vnd.ms-works");
			contentType.put(".xml", "text/plain");
			contentType.put(".z", "application/x-compress");
			contentType.put(".zip", "application/x-zip-compressed");
			contentType.put("", "*/*");
		}

		if (!contentType.containsKey(extension)) {
			return "*/*";
		} else {
			return contentType.get(extension);
		}
	}
	
	/**
	 * 	获取广播地址
	 * 
	 * @param mask
	 *            未使用
	 * @return 广播地址，获取失败时为null
	 */
	public static InetAddress getCurBroadcastMask(int mask) {
		try {				
			return InetAddress.getByName("238.238.238.238");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		try {				
			return InetAddress.getByName("255.255.255.255");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 	获取当前网络的SSID
	 * @param context ..
	 * @return 网络SSID
	 */
	public static String getCurWifi(Context context) {
        WifiManager mWM = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = mWM.getConnectionInfo();
        String ssid = "";
		if(wifi != null) {
			// getSSID can wrap the name in double quotes, which removeDoubleQue strips; without
			// connection info "" is returned.
			ssid = StringUtils.removeDoubleQue(wifi.getSSID());
		}
		return ssid;

	}
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding as dip2px in the other direction: 45 px at density 1.5 gives 30 + 0.5,
		// cast to 30.
		return (int) (pxValue / scale + 0.5f);
	}
	
	public static boolean isTablet(Context con) {
		// Keeps only the size bits of screenLayout; LARGE and XLARGE pass, SMALL and NORMAL fail.
		return (con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * 
	 * 查看 是否有权限
	 * 
	 */
	public static boolean isHasPermission(Context context,String permission) {   
		  PackageManager pm = context.getPackageManager();   
		  // Checks against this app's own package name, so it reports what the caller itself was
		  // granted.
		  boolean permission_ok = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(permission, context.getPackageName()));
		  return permission_ok;   
		}
	/**
	 * 是否在主线程里
	 * @return
	 */
	public static boolean isInMainThread(){
		// Threads without a Looper have myLooper() null, so they count as not main.
		return Looper.myLooper() == Looper.getMainLooper();
	}
	/**
	 * 判断屏幕是否灭屏
	 * @param con
	 * @return
	 */
	public static boolean isScreenOff(Context con) {
		PowerManager   pManager=(PowerManager) con.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOff = !pManager.isScreenOn();
		VLog.v(TAG, "is screen off?"+isScreenOff);
		return isScreenOff;
	}
	
	/**
	 * 判断屏幕是否锁定或者灭屏
	 * @param con
	 * @return
	 */
	public static boolean isScreenOffOrLock(Context con) {
		KeyguardManager kManager=(KeyguardManager) con.getSystemService(Context.KEYGUARD_SERVICE);
		boolean isLockScreen = kManager.inKeyguardRestrictedInputMode();
		VLog.v(TAG, "is screen lock?"+isLockScreen);
		
		boolean isScreenOff = isScreenOff(con);
		// True when the keyguard restricts input or the screen is off; both states are logged.
		return isScreenOff || isLockScreen;
	}
	
	/**
	 * The MIME type comes from getContentType on the same path; FLAG_ACTIVITY_NEW_TASK starts the
	 * viewer in its own task, and if no app handles the type startActivity throws
	 * ActivityNotFoundException.
	 */
	public static void openFile(Activity con,String pathName) {
		Intent _intent = new Intent();
		_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_intent.setAction(android.content.Intent.ACTION_VIEW);
		
		String contentType = getContentType(pathName);
		Uri uri = Uri.parse(pathName);
		if (uri.getScheme() == null) {
			uri = Uri.fromFile(new File(pathName));
		}
		_intent.setDataAndType(uri, contentType);
		con.startActivity(_intent);
	}
	
	/**
	 * 把IPv4地址转成Int
	 * @param bd
	 * @return
	 */
	public static int inetAddressToInt(InetAddress bd) {
		byte[] addrBytes;  
	    int addr;  
	    addrBytes = bd.getAddress();  
	    if (4 != addrBytes.length)  
	        throw new IllegalArgumentException("Not an IPv4 address");  
	    addr = ((addrBytes[3] & 0xff) << 24)  
	            | ((addrBytes[2] & 0xff) << 16)  
	            | ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);  
	    
		return addr;
	}

	/**
	 * int转InetAddress地址
	 * 
	 * @param ipInt
	 * @return InetAddress
	 */
	public static InetAddress intToInetAddress(int ipInt) {
		byte[] byteAddr = new byte[4];
		// Reverse of inetAddressToInt: the lowest byte becomes the first octet, so 0x0201A8C0
		// gives 192.168.1.2.
		byteAddr[0] = (byte) (ipInt & 0xFF);
		byteAddr[1] = (byte) ((ipInt >> 8) & 0xFF);
		byteAddr[2] = (byte) ((ipInt >> 16) & 0xFF);
		byteAddr[3] = (byte) ((ipInt >> 24) & 0xFF);
		try {
			return InetAddress.getByAddress(byteAddr);
		} catch (UnknownHostException e) {
			// getByAddress throws only for an illegal array length, and this array always has four
			// bytes.
			throw new AssertionError();
		}
	}
	
	/**
	 * Bytes are divided by 1024 with truncation and one comma goes before the last three digits:
	 * 1536000 bytes give 1500, then "1,500KB"; under 1000 KB no comma is added.
	 */
	public static String storageSize2Kb(long storageSize) {
		String size=String.valueOf(storageSize / 1024);
		int len=size.length();
		if(len>3){
			StringBuilder resultSize=new StringBuilder(size.substring(0, len-3));
			resultSize.append(",").append(size.substring(len-3,len));
			return resultSize.append("KB").toString();
		}
		return new StringBuilder(size).append("KB").toString();

	
	}
	
	/**
	 * 把tf卡存储空间，转换为带 逗号 和 Mb 单位，两位小数（截断）
	 * @param storageSize
	 * @return
	 */
	public static String storageSize2Mb(long storageSize) {
		// Example: 1610612736 bytes give mb 1536.0 and integer part "1536" (len 4); "1536.0000"
		// from index 4, first three characters, gives ".00", truncated rather than rounded.
		float kb=storageSize / 1024.0f;
		float mb=kb / 1024.0f;
		long afterComma=(long) mb;
		StringBuilder str=new StringBuilder(String.valueOf(afterComma));
		int len=str.length();
		String backNo=String.valueOf(mb)+"000";
		backNo=backNo.substring(len);
		backNo=backNo.substring(0,3);
		// Inserts len/3 commas from the right, positions taken from the original length, so
		// earlier inserts never shift later ones: "1234567" becomes "1,234,567".
		for (int i = 0;i<len/3; i++) {
			str.insert(len-(i+1)*3, ",");
		}
		 // When len is a multiple of three the last insert lands at index 0: 512.5 MB gives
		 // ",512", trimmed to "512", then "512.50Mb".
		 if (len%3==0) {//长度为3的倍数时去掉开头的逗号
			str.delete(0, 1);
		}
		 str.append(backNo);
		 str.append("Mb");
		return str.toString();
	}
	
	/**
	 * 判断是否支持OpenGL ES 2.0
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean supportsOpenGLES2(final Context context) {
		final ActivityManager activityManager =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower,
		// so 0x20000 means 2.0 and any 2.x or 3.x device passes.
		return configurationInfo.reqGlEsVersion >= 0x20000;
	}
	
	/**
	 * Instance method, unlike the others; keeps configured networks whose SSID, exactly as stored,
	 * starts with matchSsid, compared case-sensitively.
	 */
	public List<WifiConfiguration> getMatchWifiConf(Context context,String matchSsid) {
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager cm= (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<WifiConfiguration> wifiConfigurations =new ArrayList<WifiConfiguration>();
        cm.getAllNetworkInfo();
        for (int i = 0; i < mWifiManager.getConfiguredNetworks().size(); i++) {
        	VLog.v(TAG, "SSID Name = " + mWifiManager.getConfiguredNetworks().get(i).SSID);
            WifiConfiguration config = mWifiManager.getConfiguredNetworks().get(i);
            if (config.SSID.startsWith(matchSsid)) {
                wifiConfigurations.add(config);
            }
        }
        return wifiConfigurations;
    }
	
	public void connect2Wifi(WifiConfiguration wifiConfiguration) {
       
    }
	
	/**
 * 
 * 打开指定的Activity
 * @param activity 需要归置顶的
 * @return 是否已经存在了Activity
 * 
 */
   public static boolean showSpecifyActivity(Activity activity) {
    ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
    // Reads up to 50 running tasks, the first being the foreground one. If this activity already
    // tops it, false is returned; otherwise the first task whose top activity is the same
    // component is moved to the front with home behind it and true is returned. No match also
    // gives false.
    List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(50);
    if (runningTaskInfoList != null && !runningTaskInfoList.isEmpty()) {
     ComponentName topActivity = runningTaskInfoList.get(0).topActivity;
     if (!activity.getComponentName().equals(topActivity)) { // 当前activity 并不置顶
      for (int i=0; i<runningTaskInfoList.size(); ++i) {
       ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList.get(i);
       if (runningTaskInfo.topActivity.equals(activity.getComponentName())) { // 说明跟某个task相匹配；
        activityManager.moveTaskToFront(runningTaskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME); // 把此窗口置为顶部
        return true;
       }
      }
     }
    }
    return false;
   }

   /**
    * 移除 group 的全部子 View，子 ViewGroup 里的也一并移除（复用的子 View 因此脱离原父布局，可以再添加）
    */
   public static void removeAllChilds(ViewGroup group) {
    // Nested groups are cleared depth-first before this group's own removeAllViews; nothing is
    // removed inside the loop, so getChildCount and the indexes stay stable while iterating.
    for (int i = 0; i < group.getChildCount(); i++) {
     View child = group.getChildAt(i);
     if (child instanceof ViewGroup) {
      removeAllChilds((ViewGroup) child);
     }
    }
    group.removeAllViews();
   }
}
