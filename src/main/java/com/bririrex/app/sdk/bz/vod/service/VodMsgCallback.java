/*
 * Receives a message's outcome: a response with its id, a timeout, or an error.
 */
package com.bririrex.app.sdk.bz.vod.service;

/*
 * 注意，如果是直接调用，如果没有放到handler的looper thread
 * ，则不能在onXXX中更新UI
 */
public interface VodMsgCallback{
    
    void onResponse(String responseId);
    
    void onTimeOut();
    
    void onError();
}
