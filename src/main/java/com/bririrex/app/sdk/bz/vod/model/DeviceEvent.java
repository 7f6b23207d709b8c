/*
 * One timestamped device record; setEventType takes the event type first and the record type
 * second.
 */
package com.bririrex.app.sdk.bz.vod.model;

/**
 * 设备事件/状态记录
 */
public class DeviceEvent {
	/** 记录类型：1 状态变化 2 事件 */
	public int recordType;
	/** recordType 为 1 时是当前状态，为 2 时是事件类型 */
	public int eventType;
	public long time;

	public void setEventType(int eventType, int recordType) {
		this.eventType = eventType;
		this.recordType = recordType;
	}
}
