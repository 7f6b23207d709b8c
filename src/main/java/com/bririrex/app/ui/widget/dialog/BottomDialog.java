/*
 * Bottom-aligned popup sheet that fills the activity's width and slides in with a bottom
 * animation, or fills the whole window in full-screen mode. Every show request, including the
 * inherited showAtLocation and showAsDropDown, becomes a message to uiHandler. The handler
 * displays the popup at the bottom of the activity's decor view, but only if it is not already
 * showing. When outside-touch dismissal is on, showing dims the whole activity window to bgAlpha
 * and the internal dismiss callback restores full opacity. Callers observe showing and dismissal
 * through OnDisplayListener, because the standard dismiss listener setter is disabled.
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
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;

/**
 * 底部对话框
 */
public class BottomDialog extends PopupWindow implements PopupWindow.OnDismissListener {
    private final static String TAG = "BottomDialog";
    /**
     * The only message code uiHandler reacts to; other codes are ignored.
     */
    private static final int ID_HANDLER_SHOW = 0x1a20;
    private View showView;
    private Activity activity;
    /**
     * When true, show dims the activity window and onDismiss restores it; it is set through
     * setOutsideTouchDismiss, which also prepares outside taps.
     */
    private boolean isOutsideTouchDismiss = false;
    private OnDisplayListener listener;
    /**
     * When false, setBackgroundAlpha returns early, so the activity window is neither dimmed nor
     * restored.
     */
    private boolean backgroundAlphaEnable = true;
    /**
     * Activity window alpha while shown, in the range 0.0 to 1.0; the default 0.5 makes the
     * activity half transparent.
     */
    private float bgAlpha = 0.5f;
    private int virtualBarHeigh;

    public BottomDialog(Activity activity, View showView) {
        this.activity = activity;
        setAnimationStyle(R.style.widget_dialog_bottom_style);
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置外形控件
        setContentView(showView);
        this.showView = showView;
        // Registers with the base class directly because this class's own setOnDismissListener
        // ignores its argument; onDismiss is therefore the only dismiss hook.
        super.setOnDismissListener(this);
    }

    /**
     * 可以全屏，全屏时不会遵循底部对齐的
     *
     * @param activity
     * @param showView
     * @param fullScreen
     */
    public BottomDialog(Activity activity, View showView, boolean fullScreen) {
        this.activity = activity;
        // Full-screen mode skips the bottom slide animation and takes the whole window height.
        if (fullScreen) {
            setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            setAnimationStyle(R.style.widget_dialog_bottom_style);
            setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // 设置外形控件
        setContentView(showView);
        this.showView = showView;
        super.setOnDismissListener(this);
    }

    /**
     * 改变activity对话框的透明度
     *
     * @param bgAlpha
     */
    private void setBackgroundAlpha(float bgAlpha) {
        VLog.v(TAG, "setBackgroundAlpha bgAlpha = " + bgAlpha);
        if (!backgroundAlphaEnable) {
            return;
        }
        // Alpha applies to the activity's whole window, so everything behind the popup fades
        // together; passing 1f brings it back.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;// 0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 关闭dialog
     */
    public void dismiss() {
        super.dismiss();
    }

    public int getMeasuredHeight() {
        try {
            // UNSPECIFIED specs let the view report its natural size even before it has been laid
            // out; if measuring throws, the popup's own height is returned instead.
            showView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return showView.getMeasuredHeight();
        } catch (Exception e) {
            return super.getHeight();
        }
    }

    /**
     * @return the measuredWidth
     */
    public int getMeasuredWidth() {
        try {
            showView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return showView.getMeasuredWidth();
        } catch (Exception e) {
            return super.getWidth();
        }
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

    public void setBgAlpha(float bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public void setOnDisplayListener(OnDisplayListener listener) {
        this.listener = listener;
    }

    /**
     * 设置触摸窗口外部是否关闭窗口<br/>
     * 取决于setBackgroundDrawable,如果没有背景,则设置出去不会dismiss.
     */
    public void setOutsideTouchDismiss(boolean flag) {
        isOutsideTouchDismiss = flag;
        if (isOutsideTouchDismiss) {
            setOutsideTouchable(true);
            // Per the comment above, outside taps dismiss only when a background exists, so an
            // empty drawable is supplied when none is set.
            if (getBackground() == null) {
                setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.comm_empty_inexist));
            }
        } else {
            setBackgroundDrawable(null);
        }
    }

    /**
     * 设置虚拟健的高度
     *
     * @param virtualBarHeigh
     */
    public void setVirtualBarHeigh(int virtualBarHeigh) {
        this.virtualBarHeigh = virtualBarHeigh;
    }

    public void show() {
        // Showing goes through the handler queue; several calls before it runs still give one
        // popup because of the isShowing check.
        uiHandler.sendEmptyMessage(ID_HANDLER_SHOW);
    }

    private WeakHandler<BottomDialog> uiHandler = new WeakHandler<BottomDialog>(this) {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case ID_HANDLER_SHOW:
                        if (!isShowing()) {
                            View rootCtrl = activity.getWindow().getDecorView();
                            // 设置背景阴影
                            if (isOutsideTouchDismiss) {
                                setBackgroundAlpha(bgAlpha);
                            }
                            if (listener != null) {
                                listener.onShow();
                            }
                            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            // Calls the base method because this class's showAtLocation override
                            // would only post another show message.
                            BottomDialog.super.showAtLocation(rootCtrl, Gravity.BOTTOM, 0, 0);
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    @Deprecated
    public void setOnDismissListener(OnDismissListener onDismissListener) {
    }

    @Override
    public void showAsDropDown(View anchor) {
        show();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        show();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        show();
    }

    public interface OnDisplayListener {
        void onShow();

        void onDismiss();
    }
}
