/*
 * Observer callback for AbsService; returning true can stop further delivery.
 */
package com.bririrex.app.sdk.framework;

/**
 * 消息接受观察者
 */
public interface IMsgObserver {

	boolean msgArrival(int msgKey, Object arg);
}
