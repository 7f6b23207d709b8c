/*
 * Package-private pairing of a VodMsgCallback with a timeout in milliseconds and its creation
 * time, read once in each constructor; the short constructor uses the 15-second default.
 */
package com.bririrex.app.sdk.bz.vod.service;

class TimeLimitMsgCallback{
    
    VodMsgCallback callback;
    long timeout;
    long startTime;
    int status;
    int sendCount;
    static long defaultTimeout = 15 * 1000;
    
    TimeLimitMsgCallback(VodMsgCallback cb, long timeoutInaMillis){
        callback = cb;
        timeout = timeoutInaMillis;
        startTime = System.currentTimeMillis();
    }
    
    TimeLimitMsgCallback(VodMsgCallback cb){
        callback = cb;
        timeout = defaultTimeout;
        startTime = System.currentTimeMillis();
    }
}
