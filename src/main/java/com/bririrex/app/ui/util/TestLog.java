package com.bririrex.app.ui.util;

import com.bririrex.app.sdk.utils.VRunnable;

/**
 * doTest flips the public isOk flag on each call, then runs doRun inside a VRunnable tagged
 * "TestLog".
 */
public class TestLog {
    private static final String TAG = "TestLog";
    public static boolean isOk = true;

    public static void doTest(){
        isOk = !isOk;
        new VRunnable(TAG) {
            @Override
            public void vrun() {
                TestLog.doRun();
            }
        }.start();
    }
    private static void doRun(){
    }
}
