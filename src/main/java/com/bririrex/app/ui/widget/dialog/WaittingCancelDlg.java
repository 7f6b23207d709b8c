/*
 * A waiting dialog with a cancel button that can be driven from any thread. Off the main thread,
 * show, dismiss, text updates and button changes are sent as messages to uiHandler, which calls
 * the VDialog methods directly. Cancelling, by tap or through setManualCancel, happens once: it
 * sets isCancel, disables the button, then runs onCancel and dismiss through the handler.
 * Subclasses put their cancel work in onCancel.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.GlobalConfig;

/**
 * 带有取消按钮的等待对话框
 */
public class WaittingCancelDlg extends VDialog {
    /**
     * The message codes that uiHandler switches on.
     */
    private static final int UPATE_TEXT = 0;
    private static final int UPATE_BUTTON = 1;
    private static final int DISMISS_DLG = 2;
    private static final int SHOW_DLG = 3;
    private static final int SHOW_TIME_DLG = 4;

    private TextView cancel;
    private TextView text;
    private DisplayMetrics dm;
    /**
     * Set once on cancel and never reset.
     */
    private boolean isCancel;

    public WaittingCancelDlg(Context context, String msg) {
        super(context, "waiting_cancel_dlg");
        dm = context.getResources().getDisplayMetrics();
        View view = View.inflate(context, GlobalConfig.isCarVersion()?R.layout.widget_dialog_waiting_cancel_car:R.layout.widget_dialog_waiting_cancel, null);
        // Sizes are 60% of the width and 40% of the height. Landscape uses the swapped sides,
        // except the car build, which uses 25% and 48%. Example: at 1920×1080 this gives 648×768,
        // or 480×518 for the car build. The geometry build only wraps the height.
        int width = (int) (dm.widthPixels * 0.6);
        int heigth = (int) (dm.heightPixels * 0.4);
        if(GlobalConfig.isGeometry()){
            heigth = ViewGroup.LayoutParams.WRAP_CONTENT;
        }else if(dm.widthPixels > dm.heightPixels){
            width = (int) (dm.heightPixels * 0.6);
            heigth = (int) (dm.widthPixels * 0.4);
            if(GlobalConfig.isCarVersion()){
                width = (int) (dm.widthPixels * 0.25);
                heigth = (int) (dm.heightPixels * 0.48);
            }
        }
        setContentView(view, new ViewGroup.LayoutParams(width, heigth));
        cancel = (TextView) findViewById(R.id.cancel_btn);
        text  = (TextView) findViewById(R.id.waitting_text);
        text.setText(msg);
        initListen();
    }

    /**
     * Created with no Looper argument, so it runs on the thread that built the dialog. Messages
     * reach the main thread only if the dialog was built there.
     */
    private Handler uiHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                    case UPATE_BUTTON:
                        cancel.setClickable((Boolean) msg.obj);
                        break;
                    case UPATE_TEXT:
                        text.setText((String) msg.obj);
                        break;
                    case SHOW_DLG:
                        // Closes any dialog registered under the same id first. super.show avoids
                        // the override, which would post again.
                        VDialog.dismissDialog("waiting_cancel_dlg");
                        WaittingCancelDlg.super.show();
                        break;
                    case SHOW_TIME_DLG:
                        VDialog.dismissDialog("waiting_cancel_dlg");
                        WaittingCancelDlg.super.show(msg.arg1);
                        break;
                    case DISMISS_DLG:
                        // Calls the parent's dismiss so the overridden dismiss does not send the
                        // message again.
                        WaittingCancelDlg.super.dismiss();
                        break;
                }
            }
        };

        /**
         * Empty hook, run on the handler thread just before dismiss when the dialog is cancelled.
         */
        public void onCancel(){}

    public boolean isCancel() {
        return isCancel;
    }

    private void initListen(){
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setManualCancel();
            }
        });
    }

    public void setCancelButtonEnable(boolean isEnable){
        Message msg = uiHandler.obtainMessage(UPATE_BUTTON, isEnable);
        uiHandler.sendMessage(msg);
    }

    public void setManualCancel(){
        // Makes repeated taps or calls do nothing after the first cancel.
        if(isCancel){
            return;
        }
        isCancel = true;
        setCancelButtonEnable(false);
        // Posted after the disable message, so the button is disabled before onCancel and dismiss
        // run on the handler thread.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                onCancel();
                dismiss();
            }
        });
    }

    public void updateContentText(String msg){
        Message newmsg = uiHandler.obtainMessage(UPATE_TEXT, msg);
        uiHandler.sendMessage(newmsg);
    }

    @Override
    public void show(){
        // On the main thread the dialog is shown right away; any other thread queues SHOW_DLG.
        if(Looper.myLooper() == Looper.getMainLooper()){
            //先关闭同ID的旧对话框
            VDialog.dismissDialog("waiting_cancel_dlg");
            super.show();
        }else{
            Message msg = uiHandler.obtainMessage(SHOW_DLG);
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void show(int type) {
        if(Looper.myLooper() == Looper.getMainLooper()){
            //先关闭同ID的旧对话框
            VDialog.dismissDialog("waiting_cancel_dlg");
            super.show(type);
        }else{
            Message msg = uiHandler.obtainMessage(SHOW_TIME_DLG);
            // The show type travels in arg1 so the handler can pass it to super.show.
            msg.arg1 = type;
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void dismiss(){
        if(Looper.myLooper() == Looper.getMainLooper()){
            super.dismiss();
        }else{
            Message msg = uiHandler.obtainMessage(DISMISS_DLG);
            uiHandler.sendMessage(msg);
        }
    }
}
