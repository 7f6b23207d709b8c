package com.bririrex.app.ui.third.roadeyes.activity;

import com.bririrex.app.ui.activity.car.CarAboutActivity;

/**
 * RoadEyes 版本的关于页面：设备型号、设备版本和app版本，同车机版的关于页面
 */
public class AboutActivityRE extends CarAboutActivity {
}
