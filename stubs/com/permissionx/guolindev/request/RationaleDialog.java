// Stand-in for PermissionX's RationaleDialog: the dialog that explains why permissions are asked
// for; subclasses give its buttons and the permissions it is about.
package com.permissionx.guolindev.request;

import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public abstract class RationaleDialog extends Dialog {

    public RationaleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public abstract View getPositiveButton();

    public abstract View getNegativeButton();

    public abstract List<String> getPermissionsToRequest();
}
