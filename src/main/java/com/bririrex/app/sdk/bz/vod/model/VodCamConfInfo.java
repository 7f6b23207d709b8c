/*
 * Wraps a camera configuration block as raw bytes that travel as Base64 text; setters poke single
 * bytes at fixed offsets: code rate at 0, mic at 1, access state at 4.
 */
package com.bririrex.app.sdk.bz.vod.model;

import android.util.Base64;

import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.Serializable;

public class VodCamConfInfo implements Serializable{
	private static final long serialVersionUID = -701921610279054097L;
	public static int MIC_CLOSE = 0;
	public static int MIC_OPEN = 1;
    
	public static int ASSECE_PRIVATE = 0;
	public static int ASSECE_STORAGE = 3;
	public static int ASSECE_PUBLIC = 2;
	public static int ASSECE_PUBLIC_AND_STORAGE = 4;
	
	public static int CODE_RATE_1M = 1;
	public static int CODE_RATE_500K = 2;
	public static int CODE_RATE_300K = 3;
	public byte[] conf = new byte[256];
	
	public VodCamConfInfo(){
		
	}
	
	public String getBase64String(){
		return Base64.encodeToString(conf, Base64.DEFAULT);
	}
	
	/**
	 * An empty string keeps the zero-filled 256-byte buffer; otherwise the decoded bytes replace
	 * it at whatever length they have, so the setters need at least five bytes.
	 */
	public VodCamConfInfo(String confStr){
		if(StringUtils.isEmpty(confStr) == false){
			VLog.v("VodCamConfInfo", "ecode conf:" + confStr);
			conf = Base64.decode(confStr.getBytes(), Base64.DEFAULT);
			VLog.v("VodCamConfInfo", "decode conf:" + new String(conf));
		}
	}
	
	public void setAssecceState(int state){
		conf[4] = (byte)state;
	}
	
	public void setMicState(int state){
		conf[1] = (byte)state;
	}
	
	public void setCodeRate(int codeRate){
		conf[0] = (byte)codeRate;
	}
}
