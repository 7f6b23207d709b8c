/*
 * Tracks which alarms are currently raised, keyed by message id, and republishes an aggregate
 * SD-ok flag for the device and phone SD groups. Alarms arrive through notifyMessage, either
 * directly or from msgArrival, which turns phone free-space changes into phone-space alarms. Each
 * raise is stored and each clear removed; the alarm is forwarded and then the group flag is
 * recomputed. Device connect and disconnect callbacks, registered in init, republish or reset the
 * device group. A message id's group is its value shifted right by 8 bits.
 */
package com.bririrex.app.sdk.bz.alarmmgr.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.alarmmgr.model.Alarm;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 警告服务
 *
 */
public class AlarmService extends AbsService implements IMsgObserver,IDeviceStateListener{
	/**
	 * Group keys: ids 327936 to 328191 shift down to 1281 (1281 × 256 = 327936), and ids 328192 to
	 * 328447 shift down to 1282.
	 */
	public static final int MODE_KEY_DEVICE_SDCARD = 1281;
	public static final int MODE_KEY_PHONE_SDCARD = 1282;
	/**
	 * Only raised alarms live here; clearing an alarm removes its entry.
	 */
	public ConcurrentHashMap<Integer,Alarm> alarmMap=new ConcurrentHashMap<>();

	public AlarmService(Context context) {
		super(context);
	}

	@Override
	public void preInit() {
		AppLib.getInstance().phoneMgr.register(GlobalMsgID.PHONE_STORE_FREE_SPACE_CHANGE,1000, this);
	}

	@Override
	public void init() {
		AppLib.getInstance().devMgr.registerDeviceStateListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public boolean msgArrival(int msgId, Object obj) {
		if(msgId == GlobalMsgID.PHONE_STORE_FREE_SPACE_CHANGE) {
			// true means enough free space, so the alarm is cleared; false raises it.
			if((Boolean) obj) {
				this.notifyMessage(GlobalMsgID.SD_PHONE_SPACE_INSUFFICIENT_ALARM, new Alarm(Alarm.STATE_RESUME));
			}else {
				this.notifyMessage(GlobalMsgID.SD_PHONE_SPACE_INSUFFICIENT_ALARM, new Alarm(Alarm.STATE_OCCURE));
			}
		}
		return false;
	}
	
	/**
	 * Drops every stored alarm in the group without posting any message for them.
	 */
	public void cleanWarnByModeKey(int modeKey){
		Iterator<Integer> iter = alarmMap.keySet().iterator();
		while (iter.hasNext()) {
			Integer key = iter.next();
			if(modeKey == (key>>8)) {
				alarmMap.remove(key);
			}
		}
	}
	
	public boolean isContainWarnWithModeKey(int modeKey) {
		Iterator<Integer> iter = alarmMap.keySet().iterator();
		while (iter.hasNext()) {
			Integer key = iter.next();
			if(modeKey == (key>>8)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void notifyMessage(int msgId, Object data){
		notifyMessage(msgId, data, true);
	}
	@Override
	public void notifyMessage(int msgId, Object data,boolean isPostNew) {
		// Anything other than an Alarm is dropped and not forwarded at all.
		if(data == null || !(data instanceof Alarm)){
			return;
		}
		Alarm alarm =  (Alarm) data;
		if(alarm.state == Alarm.STATE_OCCURE) {
			alarmMap.put(msgId, alarm);
		}else {
			alarmMap.remove(msgId);
		}
		// The map is updated before this point, so the group flag computed below already reflects
		// this alarm.
		super.notifyMessage(msgId, data, isPostNew);
		int modeKey = msgId>>8;
		if(MODE_KEY_DEVICE_SDCARD == modeKey ) {
			super.notifyMessage(GlobalMsgID.SD_DEVICE_IS_OK, !isContainWarnWithModeKey(MODE_KEY_DEVICE_SDCARD), true);
		}else if(MODE_KEY_PHONE_SDCARD == modeKey) {
			super.notifyMessage(GlobalMsgID.SD_PHONE_IS_OK, !isContainWarnWithModeKey(MODE_KEY_PHONE_SDCARD), true);
		}
	}

	@Override
	public void connected(Device device) {
		super.notifyMessage(GlobalMsgID.SD_DEVICE_IS_OK, !isContainWarnWithModeKey(MODE_KEY_DEVICE_SDCARD), true);
	}

	@Override
	public void disconnected(Device device) {
		// Clearing before posting keeps the map in line with the true flag sent next.
		cleanWarnByModeKey(MODE_KEY_DEVICE_SDCARD);
		super.notifyMessage(GlobalMsgID.SD_DEVICE_IS_OK, true, true);
	}

}
