package com.bririrex.app.ui.activity;

/**
 * SIM card management for devices whose card is a custom SIM card
 * (SimCardParamInfo.isBeltetixCustomSimCard): the same screen as SimManage4UcpaasActivity,
 * started with the device's extra_uuid and extra_bssid.
 */
public class SimManageActivity extends SimManage4UcpaasActivity {
}
