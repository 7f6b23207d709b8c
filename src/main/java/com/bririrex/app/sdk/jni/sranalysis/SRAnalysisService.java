/*
 * Binds the native sranalysis library when the class is initialized and exposes its two static
 * entry points; if loading fails, class initialization fails and neither method can be called.
 */
package com.bririrex.app.sdk.jni.sranalysis;

import com.bririrex.app.sdk.jni.model.input.SR_S_INPUT_INFO;
import com.bririrex.app.sdk.jni.model.output.SR_S_FEATURE_INFO;

public class SRAnalysisService {

    static {
        System.loadLibrary("sranalysis");
    }

    public static native int SRHasIntersectSRDataFile(String str1, String str2);
    public static native SR_S_FEATURE_INFO SRAnalysisAllFeature(SR_S_INPUT_INFO inputInfo);
}
