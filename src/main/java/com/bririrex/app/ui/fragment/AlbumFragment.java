/*
 * Album tab that holds its handler views in a FrameLayout and shows one at a time, switching
 * between photo mode and map mode from two action-bar labels. Handler views start lazily: resume,
 * pause and save-state calls reach them only after the tab first appears, while low-memory and
 * destroy calls always do. Each appearance or later resume schedules a refresh 300 ms ahead,
 * replacing any pending one, which reapplies the current mode if the tab is visible. Every mode or
 * slide change notifies the activity so that it reads isAllowSlide again.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.UiMsgId;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.handlerview.AbsHandlerView;
import com.bririrex.app.ui.handlerview.AlbumPhotosModeView;
import com.bririrex.app.ui.handlerview.car.AlbumPhotosModeView4Car;
import com.bririrex.app.ui.third.roadeyes.handlerview.AlbumPhotosModeViewRE;

import java.util.ArrayList;

/**
 * 图片模式
 * 
 */
public class AlbumFragment extends AbsTabFragment implements View.OnClickListener {
    private FrameLayout      rootView = null;

    /**
     * 0 is photo mode and 1 is map mode; the value is also the index of the handler view that is
     * shown.
     */
    private int curMode   = 0;

    private View             customView;
    private TextView         customMap;
    private TextView         customPhoto;
    /**
     * The action-bar label that is active; a click on the label that is already active does
     * nothing.
     */
    private int              customTagIndex = 0;
    /**
     * True until the tab first appears. Until then handler views get no resume, pause or
     * save-state calls.
     */
    private boolean          isFirstShow    = true;
    /** 手动管理的是否支持侧滑 */
    private boolean          isManualAllowSlide = true;
    
    private ArrayList<AbsHandlerView> handlerViewList = new ArrayList<AbsHandlerView>();

    /**
     * Used only to post and cancel refreshUiRunnable, and destroyed in onDestroy.
     */
    private WeakHandler<AlbumFragment> uihandler = new WeakHandler<AlbumFragment>(this) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };
    
    private Runnable refreshUiRunnable = new Runnable() {
        @Override
        public void run() {
            VLog.v("AlbumFragment", "refreshUiRunnable updateAlbumMode");
            // Skips the refresh while the tab is hidden, so a delayed post that lands after the
            // tab is gone does nothing.
            if(visible){
                setMode(curMode);
            }
        }
    };

    @Override
    public String getTitle() {
        return titleName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        titleName = getStrings(R.string.main_fragment_album);
        rootView = (FrameLayout) inflater.inflate(R.layout.album_fragment_modes_layout, null);
        // Hidden before binding, so the root starts out GONE once bindRootView applies the flag.
        setVisibility(false);
        bindRootView(rootView);
        // Exactly one build-specific view is inserted at index 0, which makes it the mode-0 view.
        if(GlobalConfig.isRoadEyesVersion()){
            AlbumPhotosModeViewRE albumPhotosModeView = new AlbumPhotosModeViewRE(mActivity);
            rootView.addView(albumPhotosModeView, 0);
        }else if (GlobalConfig.isCarVersion()) {
            AlbumPhotosModeView4Car view4car = new AlbumPhotosModeView4Car(mActivity);
            rootView.addView(view4car, 0);
        }else {
            AlbumPhotosModeView albumPhotosModeView = new AlbumPhotosModeView(mActivity);
            rootView.addView(albumPhotosModeView, 0);
        }

        customView=inflater.inflate(R.layout.album_custom_layout, null);
        customPhoto=(TextView)customView.findViewById(R.id.custom_photo_text);
        customMap=(TextView)customView.findViewById(R.id.custom_map_text);
        customPhoto.setOnClickListener(this);
        customMap.setOnClickListener(this);
        
        // Every child of the root, including any from the layout, is cast to AbsHandlerView, so
        // the layout may hold only such views.
        int childCount = rootView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            AbsHandlerView childView = (AbsHandlerView) rootView.getChildAt(i);
            handlerViewList.add(childView);
            childView.setContainer((AbsActionbarActivity) mActivity, this, savedInstanceState);
        }
        return rootView;
    }
    

    @Override
    protected boolean isHideActionBar() {
        return false;
    }

    @Override
    public boolean isAllowSlide() {
        //地图模式禁用侧滑
        boolean res = isManualAllowSlide && !(visible && curMode==1);
        return res;
    }

    @Override
    public View getCustomView() {
        // The label pair is offered only when GPS is supported and GlobalConfig.isVolvoVersion()
        // is false; otherwise there is no custom view.
        if(!GlobalConfig.IS_SUPPORT_GPS||GlobalConfig.isVolvoVersion()){
            return null;
        }else{
            return customView;
        }
    }

    @Override
    public void onResume() {
        VLog.v("AlbumFragment", "onResume");
        super.onResume();
        // Before the first appearance, handler views are started by tabFragmentAppear, not here.
        if (!isFirstShow) {
            for (AbsHandlerView handlerView : handlerViewList) {
                handlerView.onResume();
            }
            // Removing the pending runnable first means that quick repeated resumes lead to a
            // single refresh.
            uihandler.removeCallbacks(refreshUiRunnable);
            uihandler.postDelayed(refreshUiRunnable, 300);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isFirstShow) {
            for (AbsHandlerView handlerView : handlerViewList) {
                handlerView.onPause();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!isFirstShow) {
            for (AbsHandlerView handlerView : handlerViewList) {
                handlerView.onSaveInstanceState(outState);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (AbsHandlerView handlerView : handlerViewList) {
            handlerView.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (AbsHandlerView handlerView : handlerViewList) {
            handlerView.onDestroy();
        }
        uihandler.destroy();
    }

    @Override
    public void tabFragmentAppear(boolean isFragmentAppear) {
        // The first appearance is where the handler views receive their first onResume; later
        // appearances only schedule a refresh.
        if (isFragmentAppear && isFirstShow) {
            isFirstShow = false;
            for (AbsHandlerView handlerView : handlerViewList) {
                handlerView.onResume();
            }
        }

        if (isFragmentAppear) {
            uihandler.removeCallbacks(refreshUiRunnable);
            uihandler.postDelayed(refreshUiRunnable, 300);
        }
    }

    public void setManualAllowSlide(boolean isManual) {
        isManualAllowSlide = isManual;
        ((AbsActionbarActivity) mActivity).onMsg(UiMsgId.UI_PAGEG_SLIDE_ENABLE_CHANGE, null);
    }

    public void setMode(int index){
        this.curMode = index;
        int length = handlerViewList.size();
        // An index greater than the list size falls back to 0.
        if(this.curMode > length){
            this.curMode = 0;
        }
        for (int i = 0; i < length; i++) {
            AbsHandlerView childView = handlerViewList.get(i);
            if (this.curMode == i) {
                childView.setVisibility(View.VISIBLE);
                childView.refreshUI();
            } else {
                childView.setVisibility(View.GONE);
            }
        }
        
        ((AbsActionbarActivity) mActivity).onMsg(UiMsgId.UI_PAGEG_SLIDE_ENABLE_CHANGE, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.custom_photo_text:
            // Acts only when the tapped label is not already active, then swaps the highlight and
            // switches the mode.
            if(customTagIndex!=0){
                customTagIndex=0;
                // The backgrounds are cleared first, and then only the active label gets the
                // highlight drawable.
                customPhoto.setBackgroundDrawable(null);
                customPhoto.setBackgroundResource(R.drawable.onroad_actionbar_custom_left_pre);
                customPhoto.setTextColor(mActivity.getResources().getColor(R.color.comm_text_color_white));
                customMap.setBackgroundDrawable(null);
                customMap.setTextColor(mActivity.getResources().getColor(R.color.gray_ffc9c4));
                setMode(customTagIndex);
            }
            break;
        case R.id.custom_map_text:
            if(customTagIndex!=1){
                customTagIndex=1;
                customPhoto.setBackgroundDrawable(null);
                customPhoto.setTextColor(mActivity.getResources().getColor(R.color.gray_ffc9c4));
                customMap.setBackgroundDrawable(null);
                customMap.setBackgroundResource(R.drawable.onroad_actionbar_custom_left_pre);
                customMap.setTextColor(mActivity.getResources().getColor(R.color.comm_text_color_white));
                setMode(customTagIndex);
            }
            break;
         default:
             break;
        }
        
    }
}
