package com.bririrex.app.sdk.utils;

/**
 * The same callback as com.bririrex.app.sdk.common.VCallBack, under the name the utils callers
 * import; an instance of this type is accepted wherever the common one is asked for.
 */
public interface VCallBack extends com.bririrex.app.sdk.common.VCallBack {
}
