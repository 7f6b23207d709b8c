/*
 * Implemented by GeometryDeviceSettingActivity, which replaces pages with a back-stack entry and
 * pops or finishes on back.
 */
package com.bririrex.app.ui.callback;

import com.bririrex.app.ui.fragment.geometry.BaseGeometrySettingSubFragment;

/**
 * Lets a geometry setting page open a sub-page or go back one page in its host.
 */
public interface GeometrySettingCallback {

    void switchFragment(BaseGeometrySettingSubFragment fragment, String tag);

    void back();
}
