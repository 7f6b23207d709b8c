/*
 * Supplies a two-button permission prompt to the AbsPermissionDialog base. Callers store the
 * message, the button labels and the permission list through the setters, and onCreate later
 * copies those values into the inflated views and widens the window to 80% of the screen width.
 * The button getters return null until onCreate has bound the views. Permissions live in one final
 * list that setPermissionList refills in place, so a reference returned by getPermissionsToRequest
 * keeps seeing later contents.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.phone.AbsPermissionDialog;

import java.util.ArrayList;
import java.util.List;

public class BelteTixPermissionDialog extends AbsPermissionDialog {

    private TextView tvMessage;
    private TextView tvPositive;
    private TextView tvNegative;
    private String message;
    private String posStr;
    private String negStr;
    /**
     * The list is never reassigned, only cleared and refilled, so the same instance is handed out
     * on every call.
     */
    private final List<String> permissions = new ArrayList<>();

    public BelteTixPermissionDialog(Context context) {
        super(context, R.style.CustomPermissionDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_dialog_two_btn);
        tvMessage = (TextView) findViewById(R.id.info_text);
        tvPositive = (TextView) findViewById(R.id.confirm_btn);
        tvNegative = (TextView) findViewById(R.id.cancel_btn);
        tvMessage.setText(message);
        // Each button keeps the label from the layout when posStr or negStr is null or empty.
        if(!TextUtils.isEmpty(posStr)) {
            tvPositive.setText(posStr);
        }
        if(!TextUtils.isEmpty(negStr)) {
            tvNegative.setText(negStr);
        }
        //修改宽度
        final Window window = getWindow();
        if (null != window) {
            final WindowManager.LayoutParams layoutParams = window.getAttributes();
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            // Only the width changes; the height keeps whatever the window attributes already
            // hold. For example, a 1080 px wide screen gives (int)(1080*0.8) = 864 px.
            window.setLayout((int) (screenWidth*0.8), layoutParams.height);
        }
    }

    @Override
    public View getNegativeButton() {
        return tvNegative;
    }

    @Override
    public List<String> getPermissionsToRequest() {
        return permissions;
    }

    @Override
    public View getPositiveButton() {
        return tvPositive;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void setNegStr(String str) {
        this.negStr = str;
    }

    @Override
    public void setPermissionList(List<String> permissions) {
        // Clearing before addAll makes repeated calls replace the list rather than add to it; a
        // null argument throws from addAll after the list has already been emptied.
        this.permissions.clear();
        this.permissions.addAll(permissions);
    }

    @Override
    public void setPosStr(String str) {
        this.posStr = str;
    }
}
