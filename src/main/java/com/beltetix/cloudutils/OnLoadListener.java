/*
 * Callback contract for one transfer: start, progress with total and current counts, then success,
 * an error with a code, or cancel.
 */
package com.beltetix.cloudutils;

public interface OnLoadListener {

    int CODE_ERROR_UNKNOW = 0x0;

    int CODE_ERROR_PARAMS = 0x100;

    int CODE_ERROR_NETWORK = 0x010;

    void onStart(LoadInfo loadInfo);

    boolean onLoad(LoadInfo loadInfo, long all, long current);

    void onSuccess(LoadInfo loadInfo);

    void onError(int code, Exception e);

    void onCancel(LoadInfo loadInfo);

}
