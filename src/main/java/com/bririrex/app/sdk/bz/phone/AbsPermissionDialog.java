/*
 * Extends the PermissionX rationale dialog with setters that a concrete dialog must implement to
 * receive the permission list and the posStr, negStr and message strings.
 */
package com.bririrex.app.sdk.bz.phone;

import android.content.Context;

import androidx.annotation.NonNull;

import com.permissionx.guolindev.request.RationaleDialog;

import java.util.List;

public abstract class AbsPermissionDialog extends RationaleDialog {
    public AbsPermissionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public abstract void setPermissionList(List<String> permissionList);
    public abstract void setPosStr(String posStr);
    public abstract void setNegStr(String negStr);
    public abstract void setMessage(String message);
}
