// Stand-in for PermissionX (com.permissionx.guolindev, a Kotlin library whose dialog class lives
// elsewhere than the code names it): PermissionX.init(activity).permissions(...) starts a request.
package com.permissionx.guolindev;

import java.util.Arrays;

import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.request.PermissionBuilder;

public class PermissionX {

    private final FragmentActivity activity;

    private PermissionX(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionX init(FragmentActivity activity) {
        return new PermissionX(activity);
    }

    public PermissionBuilder permissions(String... permissions) {
        return new PermissionBuilder(activity, Arrays.asList(permissions));
    }
}
