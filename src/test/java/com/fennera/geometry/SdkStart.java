/*
 * Starts the app's sdk the way the splash screen does, but only on the first call in a test
 * process. The server strings go to VSDK.initServerApi, then AppLib receives the application's UI
 * handler and context before firstInit.
 */
package com.fennera.geometry;

import android.app.Application;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.sharedata.VSDK;

import org.robolectric.RuntimeEnvironment;

/** The app's sdk started as SplashActivity starts it, once per process. */
public final class SdkStart {
    private SdkStart() {
    }

    /**
     * SplashActivity.initVSDK before AppLib.firstInit: the cloud addresses from the app's strings
     * (ServerApiV1 joins its URLs from them once), then, as initInner, the main thread's handler and
     * the managers.
     */
    public static void once() {
        // A non-null devMgr is taken as the sign that the sdk has already started in this process,
        // so a later call returns without touching anything.
        if (AppLib.getInstance().devMgr != null) {
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        VSDK.initServerApi(app.getString(R.string.vyou_server_api_pre_release_http),
                app.getString(R.string.vyou_server_api_pre_release_https),
                app.getString(R.string.vyou_server_api_share_release_https),
                app.getString(R.string.vyou_server_api_shopping_release_http), false,
                app.getString(R.string.vyou_server_api_pre_beta_http),
                app.getString(R.string.vyou_server_api_pre_beta_https), false);
        // The handler and the context are set before firstInit, so firstInit runs with both in
        // place.
        AppLib.getInstance().globalHandler = VApplication.getApplication().globalUiHanlder;
        AppLib.getInstance().appContext = app;
        AppLib.getInstance().firstInit();
    }
}
