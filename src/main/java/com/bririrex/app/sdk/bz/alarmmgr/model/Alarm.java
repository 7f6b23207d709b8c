/*
 * Carries one alarm notification: whether the alarm is raised or cleared, plus an optional
 * payload. Constructors that omit the state leave it as STATE_OCCURE.
 */
package com.bririrex.app.sdk.bz.alarmmgr.model;

/**
 * 告警数据包类
 *
 */
public class Alarm {
	/**告警产生*/
	public static final int STATE_OCCURE = 1;
	/**告警解除*/
	public static final int STATE_RESUME = 2;
	
	public int state = STATE_OCCURE;
	public Object obj;

	public Alarm(int state, Object obj){
		this.state = state;
		this.obj = obj;
	}
	@Override
	public String toString() {
		return "Alarm [state=" + state + ", obj=" + obj + "]";
	}
	public Alarm(Object obj){
		this.obj = obj;
	}
	public Alarm(int state) {
		super();
		this.state = state;
	}
	public Alarm() {
		super();
	}
	
}
