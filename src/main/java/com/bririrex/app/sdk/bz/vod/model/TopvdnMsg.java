/*
 * Base message exchanged with the vendor SDK: an action name, a target cid and a message id,
 * serialized to JSON by the shared Jackson mapper in toString, and passed between Android
 * components as a Parcel carrying just those three strings. Static helpers wrap already serialized
 * message text in JSON envelopes for forwarding to a camera or a user, returning an empty string
 * if JSON building fails. Subclasses add their own fields; parcelling always rebuilds a plain
 * TopvdnMsg from three strings, so those fields do not survive a Parcel.
 */
package com.bririrex.app.sdk.bz.vod.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.Serializable;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义厂商SDK间传递的消息
 */
public class TopvdnMsg implements Parcelable, Serializable{
	private static final long serialVersionUID = -2349120986646451266L;
	private static String tag = "TopvdnMsg";
    public static final String ACTION_START_LIVE = "startLive";
    public static final String ACTION_CLOSE_LIVE = "stopLive";
    public static final String ACTION_CALL = "call";
    public static final String ACTION_REJUCT = "rejuct";
    public static final String ACTION_ACCEPT = "accept";
    public static final String ACTION_OK = "ok";
    public static final String ACTION_FAIL = "fail";
    public static final String ACTION_OPEN_MIC = "micOpen";
    public static final String ACTION_CLOSE_MIC = "micClose";
    public static final String ACTION_CAPTURE = "capture";
  //抓拍成功后返回的消息
    public static final String ACTION_CAPTURE_RST = "captureRst";
    public static final String ACTION_COVER = "cover";
    public static final String ACTION_COVER_RST = "coverRst";
    //通知前端开始执行下载某一路视频的所有数据的操作
    public static final String ACTION_DOWN_QUALITIMG = "down";
    //下载操作的返回消息
    public static final String ACTION_DOWN_QUALITIMG_RST = "downRst";
    //停车保护模式
    public static final String ACTION_START_STANDBY = "startStandBy";
  //停车保护模式
    public static final String ACTION_START_STANDBY_RST = "startStandByRst";
    //轮查录像模式
    public static final String ACTION_START_PARKINGMODE = "startParkMode";
    public static final String ACTION_START_PARKINGMODE_RST = "startParkModeRst";
    public static final String ACTION_SWITCH_REMOTE_CAM = "switchCam";
    public static final String ACTION_SWITCH_REMOTE_CAM_RST = "switchCamRst";
    //查询直播状态发送
    public static final String ACTION_QUERY_STATUS = "querryStatus";
    
    public final static String ACTION = "action";
    public final static String MSG = "msg";
    public static final String STATUS = "status";
    public static final String FROM = "from";
    /** 协议内容内的cid**/
    public String cid="";
    public String action;
    public String msgid;
    
    /**
     * Values for the Forward key; creatCallRequestMsg sends FORWARD_TO_CAM (1).
     */
    public static int FORWARD_UNDO=0;
    public static int FORWARD_TO_CAM=1;
    public static int FORWARD_TO_USER=2;
    /**
     * One mapper shared by every instance and subclass for toString.
     */
    public static ObjectMapper omapper = JsonUtils.getObjectMapper();
	
    /**
     * Random decimal id from 0 to 99999, e.g. "4821"; ids are not checked for uniqueness.
     */
    public TopvdnMsg(){
    	msgid = String.valueOf(new Random().nextInt(100000));
    }
    
	public TopvdnMsg(String action) {
		super();
		this.action = action;
		msgid = String.valueOf(new Random().nextInt(100000));
	}

	/**
	 * Keeps the caller's id instead of drawing a random one.
	 */
	public TopvdnMsg(String action, String msgid) {
		super();
		this.action = action;
		this.msgid = msgid;
	}
	
	/** 专为转发控制命令*/
	public static String creatCallRequestMsg(String devid, CallRequestMsg msg){
		try {
			JSONObject object = new JSONObject();
			JSONObject content = new JSONObject();
			JSONArray cid = new JSONArray();
			cid.put(devid);
			content.put("cids", cid);
			content.put("msg", msg.getSendMsg());
			content.put("Forward", FORWARD_TO_CAM);
			object.put("msgcontent", content);
			return object.toString();
		} catch (JSONException e) {
			VLog.e(tag, e);
		}
		return "";
	}
	
	/** 专为转发控制命令*/
	public static String creatToCamMsg(String msg){
		try {
			JSONObject object = new JSONObject();
			object.put("msg", msg);
			return object.toString();
		} catch (JSONException e) {
			VLog.e(tag, e);
		}
		return "";
	}
	
	/**
	 * Produces a flat object with msg, from and to keys; on JSONException it logs and returns an
	 * empty string.
	 */
	public static String creatToUserMsg(String to, String from, String msg){
		try {
			JSONObject content = new JSONObject();
			content.put("msg", msg);
			content.put("from", from);
			content.put("to", to);
			return content.toString();
		} catch (JSONException e) {
			VLog.e(tag, e);
		}
		return "";
	}
	
	/**
	 * JsonIgnore keeps Jackson from treating this getter as a sendMsg property, which would call
	 * toString again while serializing.
	 */
	@JsonIgnore
	public String getSendMsg(){
		return toString();
	}
	
	/**
	 * Serializes this object through omapper; a processing error is logged and yields an empty
	 * string.
	 */
	@Override
	public String toString() {
		try {
			String str = omapper.writeValueAsString(this);
			VLog.v(tag, "toString=" + str);
			return str;
		} catch (JsonProcessingException e) {
			VLog.e(tag, e);
		}
		return "";
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads action, cid and msgid in the same order writeToParcel writes them, so the two must
	 * stay in step; the random msgid from the no-arg constructor is overwritten.
	 */
	public static final Parcelable.Creator<TopvdnMsg> CREATOR = new Parcelable.Creator<TopvdnMsg>() {
		@Override
		public TopvdnMsg createFromParcel(Parcel in) {
			getClass().getClassLoader();
			TopvdnMsg msg = new TopvdnMsg();
			msg.action = in.readString();
			msg.cid = in.readString();
			msg.msgid = in.readString();
			return msg;
		}

		@Override
		public TopvdnMsg[] newArray(int size) {
			return new TopvdnMsg[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(action);
		parcel.writeString(cid);
		parcel.writeString(msgid);
	}
}
