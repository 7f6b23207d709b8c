/*
 * Pairs a server result with an error number; faultNo stays 0 when the one-argument constructor is
 * used.
 */
package com.bririrex.app.sdk.bz.usermgr;

public class SvrRstWrapper<T> {
    public int faultNo = 0;
    public T obj;

    public SvrRstWrapper(T obj){
        this.obj = obj;
    }

    public SvrRstWrapper(T obj, int errCode){
        this.obj = obj;
        this.faultNo = errCode;
    }
}
