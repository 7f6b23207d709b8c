/*
 * Builds a confirm dialog that tells the user which permissions to grant by hand and, on confirm,
 * opens this app's system settings page. Requested permissions are mapped to display names, and
 * those names are appended under the guide text to form the message.
 */
package com.bririrex.app.ui.widget.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.fennera.geometry.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 引导用户去应用设置中手动授予权限
 */
public class PermissionDialogUtil {
    /**
     * Maps permission strings to the name shown to the user, and both location permissions share
     * one name. Permissions absent from the map are left out of the message.
     */
    private static final Map<String, String> permissionTipMap = new HashMap<>();
    static {
        permissionTipMap.put(Manifest.permission.ACCESS_FINE_LOCATION, "位置信息");
        permissionTipMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, "位置信息");
    }

    public static void showPermissionGuideDialog(Context context, String[] permissions){
        // A set, so fine and coarse location together produce one line. HashSet iteration order is
        // unspecified, so several names may come out in any order.
        Set<String> tipNameSet = new HashSet<>();
        for(String permission: permissions) {
            if(permissionTipMap.containsKey(permission)){
                tipNameSet.add(permissionTipMap.get(permission));
            }
        }

        StringBuilder tipTextSb = new StringBuilder();
        tipTextSb.append(context.getString(R.string.tip_permission_guide));
        // If no permission matches, the message is only the guide text followed by the blank line.
        tipTextSb.append("\n\n");
        for(String name:tipNameSet) {
            tipTextSb.append(name).append("\n");
        }

        InfoSimpleDlg dlg =  DialogUitls.createConfirmDlg(context,tipTextSb.toString());
        dlg.setConfirmBtnText(context.getString(R.string.text_grant_permission));
        dlg.setCancelBtnText(context.getString(R.string.comm_btn_confirm1));
        // Opens the application details screen for this package, using a "package" URI built from
        // the package name, and then closes the dialog.
        dlg.setConfirmListener(v -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
            dlg.dismiss();
        });
        dlg.show();
    }

}
