/*
 * Shows a full-screen guide overlay of image resources on top of an activity through
 * WindowManager. Each tap steps to the next image, and the overlay removes itself after the last
 * one. All state is static, so only one overlay exists at a time. Callers fill imgList with
 * setUpImgList, optionally set the player, seek-bar, crop and orientation flags, then call a show
 * method. hidePopupWindow undoes the control changes and resets every flag. The context given to a
 * show method is cast to AbsActionbarActivity.
 */
package com.bririrex.app.ui.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.AbsPlayerActivity;
import com.bririrex.app.ui.activity.VideoCropActivity;

import java.util.ArrayList;
import java.util.List;

public class WindowUtils {
    private static WindowManager mWindowManager;

    private static View mView;
    /**
     * Application context, used in updateGuideView to load the next image.
     */
    private static Context mContext;
    private final static int OSD_DISMISS_TIME = 100000;
    private final static String LOG_TAG = "WindowUtils";
    private static AbsActionbarActivity activity;
    /**
     * Read by both show and hide. When showPlayerOsd is set, both call the media controller's
     * show(). When hideSeekBar or hideCropSelectlay is set, show hides the crop bar's thumbs or
     * select layout and hide brings them back.
     */
    private static boolean showPlayerOsd;
    private static boolean hideSeekBar;
    private static boolean hideCropSelectlay;
    /**
     * Resource ids of the guide images; position indexes the one on screen.
     */
    private static List<Integer> imgList = new ArrayList<>();
    public static Boolean isShown = false;
    private static int position = 0;
    /**
     * Starting value meaning no orientation is recorded. hidePopupWindow re-enables auto-rotation
     * only when portrait or landscape has been recorded, then puts this value back.
     */
    private static int screenorientation = -47;
    /**
     * False while the next image loads, so taps are ignored until it is set.
     */
    private static boolean isImgShown = false;

    public static void hidePopupWindow() {
        if (isShown && null != mView) {
            mWindowManager.removeView(mView);
            if(screenorientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || screenorientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                activity.enableAutoGrivate(true,false);
            if(showPlayerOsd && activity instanceof AbsPlayerActivity )
                ((AbsPlayerActivity)activity).getMediaCtrl().show();
            if(hideSeekBar && activity instanceof VideoCropActivity)
                ((VideoCropActivity)activity).cropSeekBarLay.settotalThumbVisiable(true);
            if(hideCropSelectlay && activity instanceof VideoCropActivity)
                ((VideoCropActivity)activity).cropSeekBarLay.setcropSelectlayVisiable(true);
            isShown = false;
            mView = null;
            activity = null;
            showPlayerOsd = false;
            hideSeekBar = false;
            hideCropSelectlay = false;
            screenorientation = -47;
        }
    }

    public static void setCropSelectLayShow(boolean show){
        hideCropSelectlay = show;
    }

    public static void setPlayerOsdShow(boolean show){
        showPlayerOsd = show;
    }

    public static void  setScreenOrientation(int eventOrientation){
        // Stored even when no activity is set, so hidePopupWindow can read it later. With an
        // activity, landscape and portrait turn rotation off with different second arguments, and
        // any other value turns it back on.
        screenorientation = eventOrientation;
        if(activity == null )
            return;

        switch (eventOrientation){
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                activity.enableAutoGrivate(false,true);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                activity.enableAutoGrivate(false,false);
                break;
            default:
                activity.enableAutoGrivate(true,false);
                break;
        }
    }

    public static void setSeekBarShow(boolean show){
        hideSeekBar = show;
    }

    public static void setUpImgList(List<Integer> list){
        if(!imgList.isEmpty()){
            imgList.clear();
        }
        // Copies the list and restarts at the first image. The list must not be empty before a
        // show call, because imgList.get(position) throws on an empty list.
        imgList.addAll(list);
        position = 0;
    }

    private static View setUpView(Context context) {

        // Inflated with no parent because the root goes straight to WindowManager.addView.
        View rootView = LayoutInflater.from(context).inflate(R.layout.popwindow_layout, null);

        final ImageView imageView = (ImageView) rootView
                .findViewById(R.id.root);
        imageView.setImageResource(imgList.get(position));
        isImgShown = true;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isImgShown){
                    return;
                }
                updateGuideView(imageView);
            }
        });
        return rootView;
    }

    private static View setUpViewForRightTopAlign(Context context, final int[] location, final int rightX) {

        View rootView = LayoutInflater.from(context).inflate(R.layout.popwindow_guide_by_point_layout, null);

        final ImageView imageView = (ImageView) rootView
                .findViewById(R.id.root);
        imageView.setImageResource(imgList.get(position));
        isImgShown = true;
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, using the method name available
                // on the running API level, so the position is set only once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int[] buttonLocation = new int[2];
                imageView.getLocationOnScreen(buttonLocation);
                // Puts the image's right edge rightX pixels past the anchor x, with the anchor
                // wrapped into one screen width. Anchor x 1180 on a 1080-wide screen, rightX 100
                // and image width 60 give 100 + 40 = 140.
                imageView.setX(location[0] % DisplayUtils.getDisplaySize(imageView.getContext()).widthPixels  + (rightX - imageView.getWidth()) );
                // Sets y to the anchor y minus the image's measured screen y: 400 and 60 give 340.
                imageView.setY(location[1] - buttonLocation[1]);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isImgShown){
                    return;
                }
                updateGuideView(imageView);
            }
        });
        return rootView;
    }

    public static void showPopupWindow(Context context) {
        if (isShown) {
            return;
        }
        isShown = true;

        // 获取应用的Context
        mContext = context.getApplicationContext();
        activity = (AbsActionbarActivity)context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 设置LayoutParam
        mView = setUpView(context);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // An application window on the activity's token, so the overlay covers the activity;
        // non-focusable keeps key input in the activity.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        // Control changes are made before addView, and hidePopupWindow reverses the seek-bar and
        // select-layout ones.
        if(showPlayerOsd && activity instanceof AbsPlayerActivity )
            ((AbsPlayerActivity)activity).getMediaCtrl().show();
        if(hideSeekBar && activity instanceof VideoCropActivity)
            ((VideoCropActivity)activity).cropSeekBarLay.settotalThumbVisiable(false);
        if(hideCropSelectlay && activity instanceof VideoCropActivity)
            ((VideoCropActivity)activity).cropSeekBarLay.setcropSelectlayVisiable(false);
        mWindowManager.addView(mView, params);
    }

    public static void showPopupWindowByRightTopAlign(Context context, int[] location, int x) {
        if (isShown) {
            return;
        }
        isShown = true;

        // 获取应用的Context
        mContext = context.getApplicationContext();
        activity = (AbsActionbarActivity)context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 设置LayoutParam
        mView = setUpViewForRightTopAlign(context,location,x);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Applies only the player and seek-bar flags, and leaves gravity at its default.
        if(showPlayerOsd && activity instanceof AbsPlayerActivity )
            ((AbsPlayerActivity)activity).getMediaCtrl().show();
        if(hideSeekBar && activity instanceof VideoCropActivity)
            ((VideoCropActivity)activity).cropSeekBarLay.settotalThumbVisiable(false);
        mWindowManager.addView(mView, params);
    }

    private static void updateGuideView(final  ImageView imageView) {
        // Advances first. Once past the last image the overlay closes. Otherwise the next drawable
        // loads through a VTask whose onPrepare blocks taps and whose doPost shows the image and
        // allows taps again.
        position++;
        if(position >= imgList.size()){
            hidePopupWindow();
        }else{
            new VTask<Object, Drawable>() {
                @Override
                protected void onPrepare() {
                    isImgShown = false;
                }
                @Override
                protected Drawable doBackground(Object parameter) {
                    Drawable drawable =mContext.getResources().getDrawable(imgList.get(position));
                    return drawable;
                }

                @Override
                protected void doPost(Drawable  result) {
                    imageView.setImageDrawable(result);
                    isImgShown = true;
                }
            };
        }
    }

    /**
     * Places needChangeView against targetView with the same right-edge formula as the right-top
     * overlay, using targetView's width. notifyReady does nothing until both location arrays are
     * set.
     */
    private static class  NotifyChange{
        private View targetView;
        private View needChangeView;
        private int[] imLocations;
        private  int[] targetLocations;
        private final DisplayMetrics displaySize;

        public NotifyChange(View needChangeView, View targetView) {
            this.needChangeView = needChangeView;
            this.targetView = targetView;
           displaySize = DisplayUtils.getDisplaySize(needChangeView.getContext());
        }

        public int[] getImLocations(){
            return imLocations;
        }

        public int[] getTargetLocations(){
            return targetLocations;
        }

        public void notifyReady() {
            if(null != imLocations && null != targetLocations){
                // Right edges line up. A target at x 1180 on a 1080-wide screen, with target width
                // 100 and view width 60, gives 100 + 40 = 140.
                needChangeView.setX(targetLocations[0]  % displaySize.widthPixels + (targetView.getWidth() - needChangeView .getWidth()));
                needChangeView.setY(targetLocations[1] - imLocations[1]);
            }
        }

        public void setImLocations(int[] imLocations) {
            this.imLocations = imLocations;
        }

        public void setTargetLocations(int[] targetLocations) {
            this.targetLocations = targetLocations;
        }
    }
}
