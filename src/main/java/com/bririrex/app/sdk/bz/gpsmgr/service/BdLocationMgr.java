/*
 * Wraps a LocationClient so that callers can block until they get one position fix. init builds
 * and configures the client on the global handler, and a background thread waits for that to
 * finish before requesting a 10-second fix. getLocation queues a LocStatus in locs, starts the
 * client, and polls every 100 ms until the status holds a location or its timeout passes.
 * onReceiveLocation fills every waiting status with an acceptable fix, drops finished ones and
 * stops the client once none remain. locs is shared between caller threads and the callback and is
 * only touched while synchronized on it.
 */
package com.bririrex.app.sdk.bz.gpsmgr.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.util.ArrayList;
import java.util.HashSet;

/**
* 百度地图定位
*
*
*/
public class BdLocationMgr extends BDAbstractLocationListener {
   private static final String TAG = "BdLocationMgr";
   
   /**国内、高德等使用的坐标*/
   public static final String COOR_GCJ02 = "gcj02";
   /**百度使用的坐标*/
   public static final String COOR_BD09 = "bd09";
   /**百度使用的坐标*/
   public static final String COOR_BD09LL = "bd09ll";
   
   private Context mContext;
   
   private LocationClient client;
   private boolean isInited = false;
   private ArrayList<LocStatus> locs = new ArrayList<>();
   private HashSet<LocStatus> oldLocs = new HashSet<>();
   /**
    * A freshly constructed BDLocation whose coordinates are the reference for a fix with no real
    * position.
    */
   private final BDLocation errorLoc = new BDLocation();
   
   /**
    * Fix interval in ms passed to setScanSpan, so the client keeps reporting while started until
    * onReceiveLocation stops it.
    */
   private static final int TIME_SPAN = 1000;
   
   public BdLocationMgr(Context context){
       this.mContext = context;
   }
   
   /**
    * Accepts a fix only if it is non-null, neither coordinate equals the matching coordinate of
    * errorLoc, and its type is a GPS or network fix.
    */
   private boolean isBDLocationOk(BDLocation bdLoc) {
       if (bdLoc == null) return false;
       if (errorLoc.getLatitude() == bdLoc.getLatitude()
               || errorLoc.getLongitude() == bdLoc.getLongitude())
           return false;
       
       int locType = bdLoc.getLocType();
       if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation) {
           return true;
       }
       return false;
   }
   
   /**
    * 返回短期内最后一次上报的定位数据
    */
   public VLocationInfo getLastLocation() {
       if (client == null) {
           return null;
       }
       
       BDLocation bdLoc = client.getLastKnownLocation();
       if (bdLoc == null) {
           return null;
       }
       
       VLocationInfo locationInfo = new VLocationInfo(bdLoc);
       // gpsType becomes 2 only when the point is not outside China; otherwise it keeps 0.
       if (!locationInfo.getLatLng().outOfChina()) {
           locationInfo.gpsType = 2;
       }
       VLog.i(TAG, "getLastLocation() = " + locationInfo.toString());
       
       return locationInfo;
   }
   
   
   /**
    * 获取百度定位，最长阻塞time秒（上限20秒），无法获取位置，返回null；time<=0时返回最后一次定位
    * @param time 搜索位置的最长时间，单位是秒
    * @return VLocationInfo
    */
   public VLocationInfo getLocation(int time) {
       if (time <= 0) {
           VLog.i(TAG, "getLocation getLastLocation() = " + getLastLocation());
           return getLastLocation();
       }
       
       // LocStatus caps the wait at 20 s; for example 30 becomes 20000 ms.
       LocStatus locStatus = new LocStatus(time);
       // 并发处理，增加锁并拿到最新位置(使用锁)
       synchronized(locs){
           locs.add(locStatus);
           // With no client yet, before init completes, nothing starts, so the wait runs to its
           // timeout and returns null.
           if (client != null && (!client.isStarted())) {
               client.start(); 
           }
       }
       
       // elapsed advances only here, by the sleep length, so the timeout is counted in poll steps
       // rather than wall time.
       while (!locStatus.isFinished()) {
           TimeUtils.sleep(100);
           locStatus.elapsed += 100;
       }
       
       synchronized (locs) {
           // The callback may already have removed a finished status; removing it again has no
           // effect.
           locs.remove(locStatus);
       }
       
       VLog.i(TAG, "getLocation second = " + time +", status.location = " + locStatus.location);
       return locStatus.location;
   }
   
   public void init(){
       AppLib.getInstance().globalHandler.post(new Runnable(){
           @Override
           public void run() {
               try {
                   // 声明LocationClient类实例并配置定位参数
                   client = new LocationClient(mContext.getApplicationContext());
                   client.registerLocationListener(BdLocationMgr.this); // 注册监听函数
                   initLocation();
                   // Set only after the client is built and configured, which releases the
                   // background thread below; if construction throws, it stays false and that
                   // thread keeps polling.
                   isInited = true;
               } catch (Exception e) {
                   VLog.e(TAG, e);
               }
           }
       });
       
       // 初始化完成后尝试获取一次定位
       new VRunnable("text_location"){
        @Override
        public void vrun() {
            // Waits at least 2 s, then checks isInited every 2 s before asking for a 10-second
            // fix.
            TimeUtils.sleep(2000);
            while (!isInited) {
                TimeUtils.sleep(2000);
            }
            
            getLocation(10);
            
        }
    }.start();
       
       
       
   }
   
   public void initLocation(){
       LocationClientOption option = new LocationClientOption();
       option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
       option.setScanSpan(TIME_SPAN);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
       option.setNeedDeviceDirect(true);// 可选，设置是否需要设备方向结果
       if(!GlobalConfig.IS_ABROAD_PHONE) {
           option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
       }else{
           option.setIsNeedAddress(false);// 可选，设置是否需要地址信息，默认不需要
       }
       option.setTimeOut(2000);
       option.setCoorType(COOR_GCJ02);
       if (client != null) {
           // 配置定位参数
           client.setLocOption(option);
       }
   }
   
   @Override
   public void onReceiveLocation(BDLocation location) {
       synchronized(locs){
           // oldLocs is a reused scratch set, cleared so that only statuses finished in this
           // callback are removed.
           oldLocs.clear();
           for(LocStatus locStatus : locs){
               // Only statuses that still have no location take this fix, so each waiter keeps the
               // first acceptable fix it received.
               if(locStatus.location == null && this.isBDLocationOk(location)){
                   locStatus.location = new VLocationInfo(location);
                   if (!locStatus.location.getLatLng().outOfChina()) {
                       locStatus.location.gpsType = 2;
                   }
               }
               if(locStatus.isFinished()){
                   oldLocs.add(locStatus);
               }
           }
           locs.removeAll(oldLocs);
           // The client stops once no waiters remain, and the next getLocation starts it again.
           if (locs.isEmpty() && client != null) {
               client.stop();
           }
       }
       
   }
   
   /**
    * One pending getLocation request, shared between the polling caller and the callback. It does
    * not override equals, so HashSet removal matches by identity.
    */
   private static class LocStatus{
       /**ms 为单位*/
       int timeout;
       /**ms 为单位*/
       int elapsed = 0;
       VLocationInfo location;
       
       /**
        * Caps the wait at 20 s and converts it to ms; values of 0 or less never reach here because
        * getLocation returns early.
        */
       public LocStatus(int timeoutSecond){
           timeoutSecond = timeoutSecond > 20 ? 20 : timeoutSecond;
           this.timeout = timeoutSecond * 1000;
       }
       
       boolean isFinished(){
           // Done once a location has arrived or the polled time has reached the timeout.
           return elapsed >= timeout || location != null;
       }
   }
}
