/*
 * Shows a progress dialog with a title, a description, a progress bar and a close button, built on
 * VDialog. The constructor inflates the layout, wires the close button and caps the width at 310
 * dp converted by DisplayUtils. showTimeOut hands mShowTimeOut to VDialog's timed show.
 * dismissTimeOut starts a one-shot DismissTimer that dismisses the dialog after mDismissTimeOut
 * seconds and then fires its own callback. Starting a new timer cancels any pending one, so at
 * most one countdown is live. The progress setters update both the cached fields and the bar, so
 * getProgress and getMax match what is on screen.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.util.DisplayUtils;

import java.util.TimerTask;

/**
 * 不默认处理dismiss事件
 *
 */
public class FileOperateProgressDialog extends VDialog {
    /**
     * 活动上下文
     */
    protected Context context;
    private View mRootView;
    private TextView mProgressTitle, mProgressDes;
    private TextView mBtnClose;
    private ProgressBar mProgressBar;
    /**
     * mMax starts at 100 and is changed only together with the bar in setMax.
     */
    private int mProgress, mMax = 100;
    private VCallBack mCallback;
    /**
     * Seconds passed to VDialog.show(int) by showTimeOut, so setShowTimeOut must come before
     * showTimeOut to take effect.
     */
    private int mShowTimeOut = 90;  //秒
    /**
     * Seconds before DismissTimer fires; schedule multiplies by 1000, so the default 1 becomes
     * 1000 ms.
     */
    private int mDismissTimeOut = 1; //秒
    private DismissTimer mTimer;
    private int width, height;

    /**
     * One-shot timer whose callback is separate from mCallback, so the close button and the
     * timeout can report to different listeners.
     */
    private final class DismissTimer extends VTimer {

        private VCallBack callBack;
        DismissTimer(String name, VCallBack callBack) {
            super(name);
            this.callBack = callBack;
        }

        private void schedule(int timeOut) {
            schedule(new TimerTask() {
                @Override
                public void run() {
                    // Clears the outer mTimer reference before dismissing, so a later
                    // dismissTimeOut builds a new timer instead of reusing this one.
                    destroyTimer();
                    dismiss();
                    if(callBack != null)
                        callBack.callBack(null);
                }
            }, timeOut*1000);
        }
    }

    public FileOperateProgressDialog(Context context) {
        this(context, false);
    }

    public FileOperateProgressDialog(Context context, boolean cancelable) {
        super(context, "File_Operate_Progress_Dialog");
        this.context = context;
        mRootView = getLayoutInflater().inflate(R.layout.dialog_progress_operate_layout, null);
        mBtnClose = mRootView.findViewById(R.id.btn_close_dialog);
        mProgressTitle = mRootView.findViewById(R.id.progress_title);
        mProgressBar = mRootView.findViewById(R.id.progressBar);
        mProgressDes = mRootView.findViewById(R.id.progress_desc);

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and only then notifies mCallback with null; a pending dismiss
                // timer is not cancelled here.
                dismiss();
                if(mCallback!=null) {
                    mCallback.callBack(null);
                }
            }
        });

        // Width is the smaller of the display width and the converted 310 dp; for example, a 720
        // px display with a converted value of 930 gives 720.
        width = Math.min(DisplayUtils.getDisplaySize(context).widthPixels,
                DisplayUtils.dip2px(context, 310));
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setViewLayoutParams(width, height);
    }

    public void dismissTimeOut() {
        dismissTimeOut(null);
    }

    public void dismissTimeOut(VCallBack callback) {
        createTimer(mDismissTimeOut, callback);
    }

    /**
     * Cancelling first means repeated calls restart the countdown instead of stacking several
     * dismissals.
     */
    private void createTimer(int timeOut, VCallBack callback) {
        destroyTimer();
        mTimer = new DismissTimer("dismiss_timer", callback);
        mTimer.schedule(timeOut);
    }

    private void destroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public int getMax() {
        return mMax;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setCancelBtn(String text, int textColor, int backgroundColor) {
        mBtnClose.setText(text);
        // textColor is a color resource id resolved through ResourcesCompat, and backgroundColor
        // is passed as a resource id to setBackgroundResource, so neither takes a raw ARGB value.
        mBtnClose.setTextColor(ResourcesCompat.getColor(context.getResources(),textColor,null));
        mBtnClose.setBackgroundResource(backgroundColor);
    }

    public void setCloseCallback(VCallBack callback) {
        this.mCallback = callback;
    }

    public void setCloseVisible(boolean closeVisible) {
        mBtnClose.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
    }

    public void setDismissTimeOut(int dismissTimeOut) {
        this.mDismissTimeOut = dismissTimeOut;
    }

    public void setMax(int max) {
        this.mMax = max;
        this.mProgressBar.setMax(max);
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        this.mProgressBar.setProgress(progress);
    }

    public void setProgressDes(int descRes) {
        setProgressDes(context.getString(descRes));
    }

    public void setProgressDesGravity(int gravity) {
        mProgressDes.setGravity(gravity);
    }

    public void setProgressDesVisible(boolean descVisibile) {
        mProgressDes.setVisibility(descVisibile ? View.VISIBLE : View.GONE);
    }

    public void setProgressTitle(int titleRes) {
        setProgressTitle(context.getString(titleRes));
    }

    public void setProgressTitleVisible(boolean titleVisibile) {
        mProgressTitle.setVisibility(titleVisibile ? View.VISIBLE : View.GONE);
    }

    public void setProgressVisible(boolean progressVisible) {
        mProgressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }

    public void setShowTimeOut(int showTimeOut) {
        this.mShowTimeOut = showTimeOut;
    }

    public void setViewLayoutParams(int width, int height) {
        // Re-sets mRootView as the content view, so calling this after construction replaces the
        // size chosen in the constructor.
        setContentView(mRootView, new ViewGroup.LayoutParams(width, height));
    }

    @Override
    public void show() {
        super.show();
    }

    public void showTimeOut() {
        super.show(mShowTimeOut);
    }

    public void setProgressDes(String msg) {
        mProgressDes.setText(msg);
    }

    public void setProgressTitle(String title) {
        mProgressTitle.setText(title);
    }

    /**
     * Updates the bar, the cached progress and the title in one call; mMax is left unchanged.
     */
    public void setProgress(int progress, String title) {
        this.mProgress = progress;
        this.mProgressBar.setProgress(progress);
        this.mProgressTitle.setText(title);
    }


}
