// Stand-in for PermissionX's PermissionBuilder: request() reports the permissions as Android's own
// permission state has them (ContextCompat.checkSelfPermission) and calls back; it asks the user
// nothing itself.
package com.permissionx.guolindev.request;

import java.util.ArrayList;
import java.util.List;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

public class PermissionBuilder {

    public interface RequestCallback {
        void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);
    }

    public interface ExplainReasonCallback {
        void onExplainReason(ExplainScope scope, List<String> deniedList);
    }

    public interface ForwardToSettingsCallback {
        void onForwardToSettings(ForwardScope scope, List<String> deniedList);
    }

    /** Lets the explain callback show the app's rationale dialog. */
    public static class ExplainScope {
        public void showRequestReasonDialog(RationaleDialog dialog) {
            // This stub only shows the dialog, while PermissionX also requests the denied
            // permissions again when the user confirms it.
            dialog.show();
        }
    }

    /** Lets the settings callback show the app's go-to-settings dialog. */
    public static class ForwardScope {
        public void showForwardToSettingsDialog(RationaleDialog dialog) {
            dialog.show();
        }
    }

    private final FragmentActivity activity;
    private final List<String> permissions;
    private boolean explainReasonBeforeRequest;
    private ExplainReasonCallback explainReasonCallback;
    private ForwardToSettingsCallback forwardToSettingsCallback;

    public PermissionBuilder(FragmentActivity activity, List<String> permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public PermissionBuilder explainReasonBeforeRequest() {
        explainReasonBeforeRequest = true;
        return this;
    }

    public PermissionBuilder onExplainRequestReason(ExplainReasonCallback callback) {
        explainReasonCallback = callback;
        return this;
    }

    public PermissionBuilder onForwardToSettings(ForwardToSettingsCallback callback) {
        forwardToSettingsCallback = callback;
        return this;
    }

    public void request(RequestCallback callback) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        // Denied permissions go straight to this result in this stub, and the explain and
        // forward-to-settings callbacks are never called, while PermissionX first passes denied
        // permissions to those callbacks when they are set.
        if (callback != null) callback.onResult(denied.isEmpty(), granted, denied);
    }
}
