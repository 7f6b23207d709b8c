/*
 * Moves factory-test uuids from the server into the local table and from there onto devices.
 * getUuidFree fills the table, setUUidToDev takes the lowest free row, sends it to the device and
 * marks it bound, and the query methods count rows by status. uuidSetRst keeps the last outcome,
 * broadcast through devMgr, and is reset when any device disconnects.
 */
package com.bririrex.app.sdk.bz.factest.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.factest.db.UuidDao;
import com.bririrex.app.sdk.bz.factest.db.UuidNao;
import com.bririrex.app.sdk.bz.factest.mode.UuidInfo;
import com.bririrex.app.sdk.bz.factest.mode.UuidStatis;
import com.bririrex.app.sdk.utils.StringUtils;

import java.util.List;

/**
 * uuid服务
 */
public class FacService implements IDeviceStateListener {
	/**
	 * The application context is read when the instance is created, so AppLib must be set up
	 * first.
	 */
	private Context content = AppLib.getInstance().appContext;
	public UuidDao uuidDao = new UuidDao(content);
	public UuidNao uuidNao = new UuidNao();
	private static FacService instance;
	public static final int UUID_STATUS_UNKNOW = 0; //未配置
	public static final int UUID_GET_NULL = 1; //本地uuid用完了
	public static final int UUID_SET_ERR = 2; //设备设置uuid失败
	public static final int UUID_SET_OK = 3; //服务分配并且设备设置uuid成功
	
	/**
	 * One of the four UUID_* result codes above; disconnected sets it back to UUID_STATUS_UNKNOW.
	 */
	public int uuidSetRst = UUID_STATUS_UNKNOW;
	
	/**
	 * Registering here is what lets disconnected reset uuidSetRst.
	 */
	public FacService(){
		AppLib.getInstance().devMgr.registerDeviceStateListener(this);
	}
	
	public static FacService getInstance() {
		if(instance == null) {
			synchronized (AppLib.class) {
				if(instance == null) {
					instance = new FacService();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 从账号中心获取一批free的uuid
	 */
	public boolean getUuidFree(int number){
		// Each returned uuid becomes one unused row; true only when at least one arrived.
		List<String> uuidList = uuidNao.getFreeUUid(number);
		if(uuidList.size() > 0){
			for (String uuid : uuidList) {
				UuidInfo uuidInfo = new UuidInfo(uuid);
				uuidDao.insert(uuidInfo);
			}
		}
		return uuidList.size()>0;
	}
	
	public UuidStatis queryUuidStatis(){
		UuidStatis uuidStatis = new UuidStatis();
		uuidStatis.total = uuidDao.queryCount(UuidInfo.UUID_ALL);
		uuidStatis.unused = uuidDao.queryCount(UuidInfo.UUID_UNUSED);
		uuidStatis.unbind = uuidDao.queryCount(UuidInfo.UUID_UNBIND);
		// Taken as the remainder, so it also counts UUID_INVALID rows; for example total 10,
		// unused 6, unbind 1 gives bind 3.
		uuidStatis.bind = uuidStatis.total - uuidStatis.unused - uuidStatis.unbind;
		return uuidStatis;
	}
	
	public int queryUuidTotal(){
		return uuidDao.queryCount(UuidInfo.UUID_ALL);
	}
	
	public int queryUuidUnUsed(){
		return uuidDao.queryCount(UuidInfo.UUID_UNUSED);
	}
	
	public void setUUidToDev(Device device){
		//设备已有不同于MAC地址的uuid，无需再设置
		if(!StringUtils.isEmpty(device.devUuid) && !device.devUuid.equalsIgnoreCase(device.macAddr)){
			uuidSetRst = UUID_SET_OK;
			return;
		}
		
		UuidInfo info = uuidDao.getOneFreeUUid();
		if(null != info){
			// A faultNo of 0 from the device counts as success; only then is the row updated, so a
			// failed send leaves the uuid free for the next try.
			if(RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_SET_UUID, info.uuid).faultNo == 0){
				uuidSetRst = UUID_SET_OK;
				info.mac = device.macAddr;
				// With no MAC to record, the row is kept as used but unbound.
				if(!StringUtils.isEmpty(info.mac)){
					info.status = UuidInfo.UUID_BINDED;
				}else{
					info.status = UuidInfo.UUID_UNBIND;
				}
				uuidDao.update(info);
				AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_UUID_SET, UUID_SET_OK);
			}else{
				uuidSetRst = UUID_SET_ERR;
				AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_UUID_SET, UUID_SET_ERR);
			}
		}else{
			uuidSetRst = UUID_GET_NULL;
			AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_UUID_SET, UUID_GET_NULL);
		}
	}
	
	@Override
	public void connected(Device device) {

	}

	@Override
	public void disconnected(Device device) {
		uuidSetRst = UUID_STATUS_UNKNOW;
	}
}
