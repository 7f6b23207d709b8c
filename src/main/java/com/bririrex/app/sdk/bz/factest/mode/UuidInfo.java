/*
 * Holds one uuid row with its id, uuid, bound MAC and a status code used both as the column value
 * and as the queryCount selector.
 */
package com.bririrex.app.sdk.bz.factest.mode;

/**产测使用的设备uuid
 */
public class UuidInfo {
	public static final int UUID_UNUSED = 1;//UUID未使用，未绑定
	public static final int UUID_UNBIND = 2;//UUID已使用，但未绑定MAC
	public static final int UUID_BINDED = 3;//UUID已使用，并已绑定
	public static final int UUID_INVALID = 4;//UUID不可用
	public static final int UUID_ALL = 5;//查询所有uuid
	
	/**
	 * Marks an object not loaded from the table.
	 */
	public static final int NUKNOWN_ID = -1000;

	public int id = NUKNOWN_ID;
	public String uuid = "";
	public String mac = "";
	/**
	 * New objects start unused, so a freshly fetched uuid is stored as free.
	 */
	public int status = UUID_UNUSED;
	
	public UuidInfo(){
		
	}
	
	public UuidInfo(String uuid){
		this.uuid = uuid;
	}
}
