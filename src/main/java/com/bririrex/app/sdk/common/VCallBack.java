/*
 * Generic one-method callback taking and returning an untyped Object.
 */
package com.bririrex.app.sdk.common;

public interface VCallBack {
    Object callBack(Object argObj);
}
