/*
 * Popup shown in the center of the activity's decor view, full width and content height. show
 * posts a message to uiHandler, which displays the popup only if it is not already showing. Before
 * displaying, it dims the activity window to half opacity when outside-touch dismissal is on and
 * calls the listener's onShow. The registered dismiss callback restores full opacity and forwards
 * to the listener.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.widget.WeakHandler;

/**
 * 对话框
 */
public class CenterImgDialog extends PopupWindow implements PopupWindow.OnDismissListener {
    private View contentView;
    private static final int ID_DLG_SHOW = 0x2f;
    private Activity context;
    /**
     * True by default, which enables dimming, but outside taps are set up only when
     * setOutSideTouchDismiss(true) is called.
     */
    private boolean isOutsideTouchDismiss = true;
    private onDisPlayListener listener;
    private boolean backgroundAlphaEnable = true;

    public CenterImgDialog(Activity context, View contentView) {
        this.context = context;
        this.contentView = contentView;
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // Routes the popup's dismissal into onDismiss below.
        super.setOnDismissListener(this);
    }

    private void setBackgroundAlpha(float bgAlpha) {
        if (!backgroundAlphaEnable) {
            return;
        }
        // Alpha covers the activity's whole window: 0.5 while shown, 1f on dismiss.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;// 0.0-1.0
        context.getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        if (isOutsideTouchDismiss) {
            setBackgroundAlpha(1f);// 为背景设置透明度
        }
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void setBackgroundAlphaEnable(boolean backgroundAlphaEnable) {
        this.backgroundAlphaEnable = backgroundAlphaEnable;
    }

    public void setOnDisplayListener(onDisPlayListener listener) {
        this.listener = listener;
    }

    public void setOutSideTouchDismiss(boolean flag) {
        this.isOutsideTouchDismiss = flag;
        if (isOutsideTouchDismiss) {
            setOutsideTouchable(true);
            if (getBackground() == null) {
                // An empty drawable gives the popup the background PopupWindow needs for outside
                // taps to dismiss it.
                setBackgroundDrawable(context.getResources().getDrawable(R.drawable.comm_empty_inexist));
            }
        } else {
            setBackgroundDrawable(null);
        }
    }

    public void show() {
        // Display happens later from the handler queue; repeated calls before then yield one popup
        // because of the isShowing check.
        uiHandler.sendEmptyMessage(ID_DLG_SHOW);
    }

    private WeakHandler<CenterImgDialog> uiHandler = new WeakHandler<CenterImgDialog>(this) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ID_DLG_SHOW:
                    if (!isShowing()) {
                        View rootCtrl = context.getWindow().getDecorView();
                        if (isOutsideTouchDismiss) {
                            setBackgroundAlpha(0.5f);
                        }
                        if (listener != null) {
                            listener.onShow();
                        }
                        // This class does not override showAtLocation, so calling it here shows
                        // the popup at once.
                        showAtLocation(rootCtrl, Gravity.CENTER, 0, 0);
                    }
                    break;

            }
        }
    };

    public interface onDisPlayListener {
        void onShow();

        void onDismiss();
    }
}
