package com.bririrex.app.ui.activity;

/**
 * Data plan purchase started from SimManage4UcpaasActivity: the same screen as
 * SimFlowBusinessActivity, started with the device's extra_uuid and extra_bssid.
 */
public class SimFlowBusinessUcpaasActivity extends SimFlowBusinessActivity {
}
