/*
 * Car version of the main screen: the same as MainActivity but with three car tab fragments, named
 * by class in tab order.
 */
package com.bririrex.app.ui.activity.car;

import com.bririrex.app.ui.activity.MainActivity;

/**
 * 车机版主界面：设备、相册、我的
 */
public class MainActivity4Car extends MainActivity {
    @Override
    protected String[] getTabClassNames() {
        return new String[]{"com.bririrex.app.ui.fragment.car.CamerasFragment4Car",
                "com.bririrex.app.ui.fragment.car.AlbumFragment4Car", "com.bririrex.app.ui.fragment.car.MineFragment4Car"};
    }
}
