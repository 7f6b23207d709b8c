/*
 * Shows a small toast-style dialog holding an icon and a line of text, filled in through setDlgImg
 * and setDlgText. The dialog is sized either from the screen or from caller values. Its plain
 * show() always delegates to show(int) with the default timeOut of 3.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.geometry.R;

public class InfoToastDialog extends VDialog {
    private TextView infoTv;
    private ImageView infoImg;
    private int dlgWidth;
    private int dlgHeight;
    
    /**
     * The value show() passes; callers that want another value call show(int) directly.
     */
    private int timeOut = 3;
    
    public InfoToastDialog(Context context) {
        super(context, R.style.DialogStyle, "general_no_button_dlg");
        View view = View.inflate(context, R.layout.dialog_info_toast_layout, null);
        infoTv = (TextView) view.findViewById(R.id.info_toast_text);
        infoImg =  (ImageView) view.findViewById(R.id.info_toast_img);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 30% of the shorter screen side wide and 15% of the longer side tall, in either
        // orientation. A 1080x2340 screen gives 324 by 351.
        dlgWidth = (int) (dm.widthPixels * 0.3);
        dlgHeight = (int) (dm.heightPixels * 0.15);
        if (dm.widthPixels > dm.heightPixels) {
            dlgWidth = (int) (dm.heightPixels * 0.3);
            dlgHeight = (int) (dm.widthPixels * 0.15);
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dlgWidth, dlgHeight);
        setContentView(view, lp);
    }

    public InfoToastDialog(Context context, int dlgWidth, int dlgHeight) {
        super(context, R.style.DialogStyle, "general_no_button_dlg");
        View view = View.inflate(context, R.layout.dialog_info_toast_layout, null);
        infoTv = (TextView) view.findViewById(R.id.info_toast_text);
        infoImg =  (ImageView) view.findViewById(R.id.info_toast_img);
        this.dlgWidth = dlgWidth;
        this.dlgHeight = dlgHeight;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dlgWidth, dlgHeight);
        setContentView(view, lp);
    }
    
    public void setDlgImg(int resid){
        infoImg.setImageResource(resid);
    }
    
    public void setDlgText(String text){
        infoTv.setText(text);
    }
    
    @Override
    public void show(int time) {
        super.show(time);
    }
    @Override
    public void show() {
        show(timeOut);
    }
}
