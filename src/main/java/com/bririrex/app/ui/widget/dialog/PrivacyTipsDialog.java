/*
 * A dialog that shows two titles, a description, a hint, an optional image and close, cancel and
 * confirm buttons from one inflated layout, sized to the screen when it is built. Every button
 * click goes through onClick to a single stored listener, and that listener decides whether to
 * dismiss; both supplied listener classes dismiss on all three buttons. A back press runs the
 * default handling first, then calls onBackPressed only when the stored listener is the back-aware
 * class. The hint, titles and image become visible only when their setters run.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

public class PrivacyTipsDialog extends VDialog implements View.OnClickListener {
    private Context mContext;
    private View mRootView;
    /**
     * Public, and also returned by getSimpleDes.
     */
    public EmojiconTextView mTvSimpleDes;
    private EmojiconTextView mTvSimpleHint, mTvSimpleTitleBig, mTvSimpleTitleSmall;
    private ImageView mBtnSimpleClose, mIvSimpleExplainImage;
    private TextView mBtnSimpleCancel, mBtnSimpleConfirm;
    /**
     * Both listener setters write this one field, so the last call wins.
     */
    private OnPrivacyTipsDailogClickListener mOnPrivacyTipsDailogClickListener;

    public PrivacyTipsDialog(Context context) {
        super(context, "Simple_Dialog");
        mContext = context;
        // Views are found on mRootView because the content view is only set by setViewLayoutParams
        // at the end of the constructor.
        mRootView = View.inflate(context, R.layout.dialog_privacy_tips, null);
        mBtnSimpleClose = (ImageView)mRootView.findViewById(R.id.btn_simple_dialog_close);
        mTvSimpleTitleBig = (EmojiconTextView)mRootView.findViewById(R.id.tv_simple_dialog_title_big);
        mTvSimpleTitleSmall = (EmojiconTextView)mRootView.findViewById(R.id.tv_simple_dialog_title_small);
        mTvSimpleDes = (EmojiconTextView)mRootView.findViewById(R.id.tv_simple_dialog_des);
        mTvSimpleHint = (EmojiconTextView)mRootView.findViewById(R.id.tv_simple_dialog_hint);
        mIvSimpleExplainImage = (ImageView)mRootView.findViewById(R.id.iv_simple_explain_image);
        mBtnSimpleCancel = (TextView)mRootView.findViewById(R.id.btn_simple_dialog_cancel);
        mBtnSimpleConfirm = (TextView)mRootView.findViewById(R.id.btn_simple_dialog_confirm);
        mBtnSimpleClose.setOnClickListener(this);
        mBtnSimpleCancel.setOnClickListener(this);
        mBtnSimpleConfirm.setOnClickListener(this);
        mTvSimpleDes.setMovementMethod(ScrollingMovementMethod.getInstance());

        /* 实现自适应屏幕 */
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int windowWidth = dm.widthPixels;
        //默认竖屏宽度为屏幕的0.8倍
        int viewWidth = (int)(windowWidth*0.8);
        int windowHeight = dm.heightPixels;
        //默认竖屏高度为屏幕的0.2倍
        int viewHeith = (int)(windowHeight*0.2);
        //重新计算宽高
        if(windowWidth > windowHeight){
            // In landscape the roles swap, so a 1920x1080 screen gives 1080*0.8=864 by
            // 1920*0.2=384, the same size a 1080x1920 portrait screen gets.
            viewWidth = (int)(windowHeight*0.8);
            viewHeith = (int)(windowWidth*0.2);
        }
        // Calling setViewLayoutParams again later sets the content view again with the new size.
        setViewLayoutParams(viewWidth, viewHeith);
    }

    /**
     * These getters hand out the views so callers can style or hide them directly.
     */
    public TextView getSimpleCancelButton() {
        return mBtnSimpleCancel;
    }

    public TextView getSimpleConfirmButton() {
        return mBtnSimpleConfirm;
    }

    public TextView getSimpleDes() {
        return mTvSimpleDes;
    }

    public ImageView getSimpleExplainImage() {
        return mIvSimpleExplainImage;
    }

    public TextView getSimpleHint() {return mTvSimpleHint;}


    public TextView getSimpleTitleBig() {
        return mTvSimpleTitleBig;
    }

    public TextView getSimpleTitleSmall() {
        return mTvSimpleTitleSmall;
    }

    /**
     * super.onBackPressed runs before the listener callback; a plain
     * OnPrivacyTipsDailogClickListener gets no back notification.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mOnPrivacyTipsDailogClickListener instanceof OnPrivacyTipsDailogWithBackClickListener) {
            ((OnPrivacyTipsDailogWithBackClickListener) mOnPrivacyTipsDailogClickListener).onBackPressed();
            return;
        }
    }

    /**
     * Dispatches by view id; with no listener set, the click does nothing and the dialog stays
     * open.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_simple_dialog_close) {
            if (mOnPrivacyTipsDailogClickListener != null)
                mOnPrivacyTipsDailogClickListener.onClose(this);
            return;
        }
        if (v.getId() == R.id.btn_simple_dialog_cancel) {
            if (mOnPrivacyTipsDailogClickListener != null)
                mOnPrivacyTipsDailogClickListener.onCancel(this);
            return;
        }
        if (v.getId() == R.id.btn_simple_dialog_confirm) {
            if (mOnPrivacyTipsDailogClickListener != null)
                mOnPrivacyTipsDailogClickListener.onConfirm(this);
            return;
        }
    }

    /**
     * When scrollable is false, the touch listener consumes every touch, so the
     * ScrollingMovementMethod never scrolls and the scrollbar fades. When it is true, touches pass
     * through and the scrollbar stays shown.
     */
    public void setDesScrollable(final boolean scrollable) {
        mTvSimpleDes.setScrollbarFadingEnabled(!scrollable);
        mTvSimpleDes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !scrollable;
            }
        });
    }

    /**
     * Stored in the same field as the plain listener, which lets onBackPressed detect it with
     * instanceof.
     */
    public void setOnPrivacyTipsDailogWithBackClickListener( OnPrivacyTipsDailogWithBackClickListener onPrivacyTipsDailogClickListener) {
        this.mOnPrivacyTipsDailogClickListener = onPrivacyTipsDailogClickListener;
    }

    public void setPrivacyTipsDailogClickListener( OnPrivacyTipsDailogClickListener onPrivacyTipsDailogClickListener) {
        this.mOnPrivacyTipsDailogClickListener = onPrivacyTipsDailogClickListener;
    }

    public void setSimpleCancelTxt(String text) {
        mBtnSimpleCancel.setText(text);
    }

    /**
     * GONE also removes the button's space from the layout.
     */
    public void setSimpleCancelVisible(boolean show) {
        mBtnSimpleCancel.setVisibility(show? View.VISIBLE : View.GONE);
    }

    public void setSimpleCloseVisible(boolean show) {
        mBtnSimpleClose.setVisibility(show? View.VISIBLE : View.GONE);
    }

    public void setSimpleConfirmTxt( String text) {
        mBtnSimpleConfirm.setText(text);
    }

    public void setSimpleConfirmVisible(boolean show) {
        mBtnSimpleConfirm.setVisibility(show? View.VISIBLE : View.GONE);
    }

    /**
     * Uses EmojiconTextView's setString rather than setText.
     */
    public void setSimpleDes(String text) {
        mTvSimpleDes.setString( text);
    }

    /**
     * Also sets a normal typeface and 15sp text; later setSimpleDes calls do not reset that style.
     */
    public void setSimpleDesSmall(String text) {
        mTvSimpleDes.setString( text);
        Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        mTvSimpleDes.setTypeface(typeface);
        int setTextsize = 15;
        mTvSimpleDes.setTextSize(TypedValue.COMPLEX_UNIT_SP, setTextsize);
    }

    /**
     * Makes the image visible each time it is set.
     */
    public void setSimpleExplainImage(int resID) {
        mIvSimpleExplainImage.setVisibility(View.VISIBLE);
        mIvSimpleExplainImage.setImageResource(resID);
    }

    public void setSimpleHint(String text) {
        mTvSimpleHint.setVisibility(View.VISIBLE);
        mTvSimpleHint.setString( text);
    }

    public void setSimpleTitleBig(String text) {
        mTvSimpleTitleBig.setVisibility(View.VISIBLE);
        mTvSimpleTitleBig.setString( text);
    }

    public void setSimpleTitleSmall( String text) {
        mTvSimpleTitleSmall.setVisibility(View.VISIBLE);
        mTvSimpleTitleSmall.setString( text);
    }

    /**
     * Width and height are in pixels and apply to the whole root view.
     */
    public void setViewLayoutParams(int width,int height){
        setContentView(mRootView, new ViewGroup.LayoutParams(width, height));
    }

    /**
     * Each callback receives the dialog, so the listener chooses whether and how to close it.
     */
    public static interface OnPrivacyTipsDailogClickListener {
        void onCancel(PrivacyTipsDialog dialog);

        void onClose(PrivacyTipsDialog dialog);

        void onConfirm(PrivacyTipsDialog dialog);
    }

    /**
     * Dismisses on all three buttons; subclass it to override only the callbacks that need other
     * behaviour.
     */
    public static class OnPrivacyTipsDailogClickListenerAdapter implements OnPrivacyTipsDailogClickListener {

        @Override
        public  void onCancel(PrivacyTipsDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public  void onClose(PrivacyTipsDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public  void onConfirm(PrivacyTipsDialog dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Behaves like the adapter but is a separate class; only this type receives the back-press
     * callback.
     */
    public static class OnPrivacyTipsDailogWithBackClickListener implements OnPrivacyTipsDailogClickListener {
        @Override
        public   void onCancel(PrivacyTipsDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public  void onClose( PrivacyTipsDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public  void onConfirm(PrivacyTipsDialog dialog) {
            dialog.dismiss();
        }

        /**
         * Called after the dialog's own back handling has run; empty by default.
         */
        public void onBackPressed(){}
    }

}
