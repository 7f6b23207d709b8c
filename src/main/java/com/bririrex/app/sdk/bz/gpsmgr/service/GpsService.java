/*
 * Wraps a BdLocationMgr to supply device locations and reports whether system location services
 * are switched on. bdLocMgr is created only in preInit, which also subscribes to language-change
 * messages, so preInit has to run before init, getLocation or msgArrival. getLocation clamps its
 * seconds argument to MAX_SECOND. When a fix has valid coordinates but no valid address, it swaps
 * in the result of GpsUtils.transLocation if that is non-null.
 */
package com.bririrex.app.sdk.bz.gpsmgr.service;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.utils.GpsUtils;


public class GpsService extends AbsService implements IMsgObserver{
    //获取位置信息时秒数的上限
    public static final int MAX_SECOND = 20;
    public BdLocationMgr bdLocMgr;


    public GpsService(Context context) {
        super(context);
    }

    /**
     * On API 28 and later, LocationManager answers directly. Earlier versions read the secure
     * LOCATION_MODE setting and, if that read throws, count the service as on when either the GPS
     * or the network provider is enabled.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        } else {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Throwable e) {
                if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                    return true;
                }
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    public VLocationInfo getLocation(int second) {
        if (second > MAX_SECOND) {
            second = MAX_SECOND;
        }
        //通过bdLocMgr获取位置信息
        VLocationInfo loc = bdLocMgr.getLocation(second);
        if(loc != null && loc.getLatLng().isValid() && !loc.isAddressValid()){
            //转换位置信息
            VLocationInfo trans = GpsUtils.transLocation(loc.getLatLng());
            if(trans != null){
                loc = trans;
            }
        }
        return loc;
    }

    @Override
    public void preInit() {
        bdLocMgr = new BdLocationMgr(context);
        LanguageMgr.getInstance().register(GlobalMsgID.LANGUAGE_CHANGE,this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void init() {
        bdLocMgr.init();
    }

    @Override
    public boolean msgArrival(int eventId, Object data) {
        switch(eventId){
            case GlobalMsgID.LANGUAGE_CHANGE:
                // A language change reinitializes location in bdLocMgr; the method returns false
                // for every event.
                bdLocMgr.initLocation();
            default:
                break;
        }
        return false;
    }
}
