/*
 * Holds the action names and extra keys of broadcasts that BgProcessService listens for from the
 * UI process, a few other keys, and mutable process-wide flags. isSyncProcess is set to true in
 * BgProcessService.onCreate.
 */
package com.bririrex.app.sdk.sync;

public class ProcessConstant {
	private static boolean isSyncProcess = false;
    /**
     * Package-private, so only classes in this package can set the flag.
     */
    static void setSyncProcess(boolean b) {
        isSyncProcess = b;
    }
    public static boolean isSyncProcess() {
        return isSyncProcess;
    }
    
    public static final String EXTRA_PARCELABLE = "extra_parcelable";
    public static final String EXTRA_SERIALIZABLE = "extra_serializable";
    public static final String ACTION_CHILD_PROCESS_EXCEPTION = "BELTETIX_ACTION_NAME_CHILD_PROCESS_EXCEPTION";
    public static final String ACTION_NAME_UI_PROCESS_LIVE = "vyou_action_name_ui_process_live";
    public static final String ACTION_NAME_UI_PROCESS_CONNECT_DEV = "vyou_action_name_ui_process_connect_dev";
    public static final String ACTION_NAME_UI_PROCESS_DOWNLOAD = "vyou_action_name_ui_process_download";
    
    public static String EXTRA_UI_STATUS_LIVE = "vyou_extra_ui_status_live";
    public static String EXTRA_UI_STATUS_CONNECT_DEV = "vyou_extra_ui_status_connect_dev";
    public static String EXTRA_UI_STATUS_DOWNLOAD = "vyou_extra_ui_status_download";
    /**
     * Read by tryRebootBgProcess; while false that method never starts the service, and it is not
     * final.
     */
    public static boolean IS_ENABLE_BG_DOWN = false;
    /**
     * 10 * 1000 = 10000 ms.
     */
    public static long UI_BBROADCAST_MSG_PERIOD = 10 * 1000;
}
