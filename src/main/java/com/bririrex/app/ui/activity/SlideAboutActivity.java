package com.bririrex.app.ui.activity;

import com.bririrex.app.ui.activity.car.CarAboutActivity;

/**
 * 侧边栏“关于”页面：设备型号、设备版本和app版本，同车机版的关于页面
 */
public class SlideAboutActivity extends CarAboutActivity {
}
