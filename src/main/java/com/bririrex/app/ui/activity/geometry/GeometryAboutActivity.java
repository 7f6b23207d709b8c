package com.bririrex.app.ui.activity.geometry;

import com.bririrex.app.ui.activity.car.CarAboutActivity;

/**
 * 关于页面：设备型号、设备版本和app版本，同车机版的关于页面
 */
public class GeometryAboutActivity extends CarAboutActivity {
}
