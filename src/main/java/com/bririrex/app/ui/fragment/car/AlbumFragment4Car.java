/*
 * Album tab for the car screens. onCreateView adds a single AbsHandlerView, chosen by GlobalConfig
 * version, beneath the root layout's other children, and wires two file buttons that open
 * AlbumThumbForCarActivity for a device's files, plus photo and map tabs that change curMode.
 * Lifecycle events are forwarded to every view in handlerViews. onResume and tabFragmentAppear
 * post refreshUiRunnable after 300 ms; if the tab is visible it calls setMode, which shows the
 * matching handler view and tells the host activity to recheck whether page sliding is allowed.
 * isDoingClick makes the file buttons ignore taps while a device connection is pending.
 */
package com.bririrex.app.ui.fragment.car;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.UiMsgId;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.DeviceSearchActivity;
import com.bririrex.app.ui.activity.car.AlbumThumbForCarActivity;
import com.bririrex.app.ui.fragment.AbsTabFragment;
import com.bririrex.app.ui.handlerview.AbsHandlerView;
import com.bririrex.app.ui.handlerview.AlbumPhotosModeView;
import com.bririrex.app.ui.handlerview.car.AlbumPhotosModeView4Car;
import com.bririrex.app.ui.third.roadeyes.handlerview.AlbumPhotosModeViewRE;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DlgCallBack;
import com.bririrex.app.ui.widget.popwindow.FastBlur;

import java.util.ArrayList;

public class AlbumFragment4Car extends AbsTabFragment implements View.OnClickListener {
    /**
     * Activity stored in onAttach; it is the context and starter for the thumbnail intents.
     */
    private Activity mActivity;
    private FrameLayout rootView;

    /**
     * Index into handlerViews of the shown view; mode 1 also blocks page sliding while the tab is
     * visible.
     */
    private int curMode = 0;

    private boolean isManualAllowSlide = true;

    private View customLayout;
    private View customView;
    private TextView customPhoto;
    private TextView customMap;
    /**
     * 0 for the photo tab and 1 for the map tab; it is used to ignore taps on the tab already
     * selected and as the mode passed to setMode.
     */
    private int customTagIndex = 0;

    /**
     * Every view added in onCreateView; each lifecycle callback below is forwarded to all entries
     * in order.
     */
    private ArrayList<AbsHandlerView> handlerViews = new ArrayList<AbsHandlerView>();

    /**
     * Blurred copy of the background image; when it is null, car_root keeps its layout background.
     */
    private Bitmap overlay = null;
    /**
     * Set on entry to either file-button branch and cleared on every exit path, including inside
     * the connect callback, so repeat taps during a connection do nothing.
     */
    private boolean isDoingClick;

    @Override
    public View getCustomView() {
        // Returns null, which hides the photo/map switcher, unless GPS is supported and the other
        // GlobalConfig version check is false.
        return GlobalConfig.IS_SUPPORT_GPS&&!GlobalConfig.isVolvoVersion()?customView:null;
    }

    @Override
    public String getTitle() {
        return titleName;
    }

    @Override
    public boolean isAllowSlide() {
        // Sliding needs the manual flag and must not be in map mode while visible; e.g. visible
        // with curMode 1 gives false, while curMode 0 or a hidden tab gives the manual flag.
        return isManualAllowSlide && !(visible && curMode == 1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_capture_file_layout:
                VLog.v("AlbumFragment", "album_capture_file_layout onclick");
                if(isDoingClick) {
                    return;
                }
                isDoingClick = true;
                // With no known devices, device search is started for a result and the guard is
                // released at once, since nothing is pending.
                if (AppLib.getInstance().devMgr.getDevs().isEmpty()) {
                    Intent loginIntent = new Intent(getActivity(), DeviceSearchActivity.class);
                    getActivity().startActivityForResult(loginIntent, UiConst.REQUEST_CODE_SEARCH_DEV);
                    isDoingClick = false;
                    return;
                } 
                Device camDev = AppLib.getInstance().devMgr.getCurConnectDev();
                // The current device is already connected, so thumbnails open immediately without
                // a connect step.
                if (camDev != null && camDev.isConnected) {
                    Intent intent = new Intent();
                    intent.putExtra("file_list_key", VAlbum.getIdByDevice(camDev));
                    intent.setClass(mActivity, AlbumThumbForCarActivity.class);
                    mActivity.startActivity(intent);
                    isDoingClick = false;
                } else {
                    // Otherwise the first known device is activated; the guard is released only in
                    // the callback, once the connect result arrives.
                    final Device dev = AppLib.getInstance().devMgr.getDevs().get(0);
                    if (dev != null) {
                        dev.loginLevel = 0;
                        NetworkUtils.doNetworkActivate(getActivity(), dev, new DlgCallBack<Object>() {
                            @Override
                            public boolean numCallBack(Object data, boolean ok) {
                                isDoingClick = false;
                                // If the tab is no longer visible when the result arrives, nothing
                                // is opened, but the guard has already been cleared so later taps
                                // still work.
                                if(!isVisible()) {
                                    return true;
                                }
                                // The result is cast to Integer: 0 opens the thumbnails for that
                                // device, and any other value shows the connection-failed toast.
                                int connectRet = (Integer)data;
                                if (connectRet == 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra("file_list_key", VAlbum.getIdByDevice(dev));
                                    intent.setClass(mActivity, AlbumThumbForCarActivity.class);
                                    mActivity.startActivity(intent);
                                } else {
                                    VToast.makeShort(R.string.device_network_conncet_failed);
                                }
                                return true;
                            }
                        }, false, true);
                    }else {
                        isDoingClick = false;
                    }
                }
                break;
            // Same flow as the capture button; the only difference is the extra file_type_key of 1
            // given to the thumbnail activity.
            case R.id.album_playback_file_layout:
                VLog.v("AlbumFragment", "album_capture_file_layout onclick");
                if(isDoingClick) {
                    return;
                }
                isDoingClick = true;
                if (AppLib.getInstance().devMgr.getDevs().isEmpty()) {
                    Intent loginIntent = new Intent(getActivity(), DeviceSearchActivity.class);
                    getActivity().startActivityForResult(loginIntent, UiConst.REQUEST_CODE_SEARCH_DEV);
                    isDoingClick = false;
                    return;
                }
                Device camDev1 = AppLib.getInstance().devMgr.getCurConnectDev();
                if (camDev1 != null && camDev1.isConnected) {
                    Intent intent = new Intent();
                    intent.putExtra("file_list_key", VAlbum.getIdByDevice(camDev1));
                    intent.putExtra("file_type_key", 1);
                    intent.setClass(mActivity, AlbumThumbForCarActivity.class);
                    mActivity.startActivity(intent);
                    isDoingClick = false;
                } else {
                    final Device dev = AppLib.getInstance().devMgr.getDevs().get(0);
                    if (dev != null) {
                        dev.loginLevel = 0;
                        NetworkUtils.doNetworkActivate(getActivity(), dev, new DlgCallBack<Object>() {
                            @Override
                            public boolean numCallBack(Object data, boolean ok) {
                                isDoingClick = false;
                                if(!isVisible()) {
                                    return true;
                                }
                                int connectRet = (Integer)data;
                                if (connectRet == 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra("file_list_key", VAlbum.getIdByDevice(dev));
                                    intent.putExtra("file_type_key", 1);
                                    intent.setClass(mActivity, AlbumThumbForCarActivity.class);
                                    mActivity.startActivity(intent);
                                } else {
                                    VToast.makeShort(R.string.device_network_conncet_failed);
                                }
                                return true;
                            }
                        }, false, true);
                    }else {
                        isDoingClick = false;
                    }
                }
                break;
            case R.id.custom_photo_text:
                // A tap on the already-selected tab is ignored; otherwise both backgrounds are
                // cleared first, then the selected tab gets the highlight drawable and white text,
                // and the other gets gray text.
                if(customTagIndex != 0) {
                    customTagIndex = 0;
                    customPhoto.setBackgroundDrawable(null);
                    customPhoto.setBackgroundResource(R.drawable.onroad_actionbar_custom_left_pre);
                    customPhoto.setTextColor(hostActivity.getResources().getColor(R.color.comm_text_color_white));

                    customMap.setBackgroundDrawable(null);
                    customMap.setTextColor(hostActivity.getResources().getColor(R.color.gray_ffc9c4));
                    // The photo tab selects mode 0, the single handler view added in onCreateView.
                    setMode(customTagIndex);
                }
                break;
            case R.id.custom_map_text:
                if(customTagIndex != 1) {
                    customTagIndex = 1;
                    customPhoto.setBackgroundDrawable(null);
                    customPhoto.setTextColor(hostActivity.getResources().getColor(R.color.gray_ffc9c4));

                    customMap.setBackgroundDrawable(null);
                    customMap.setBackgroundResource(R.drawable.onroad_actionbar_custom_left_pre);
                    customMap.setTextColor(hostActivity.getResources().getColor(R.color.comm_text_color_white));
                    // The map tab selects mode 1; with one handler view, 1 is not greater than the
                    // size, so setMode keeps it, no index matches, and every handler view is
                    // hidden.
                    setMode(customTagIndex);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        titleName = getStrings(R.string.main_fragment_album);

        View root = inflater.inflate(R.layout.album_fragment_modes_layout_4car, null);
        rootView = (FrameLayout) root.findViewById(R.id.root);
        setVisibility(false);
        bindRootView(rootView);

        AbsHandlerView mode = null;
        // Exactly one handler view is created; the road-eyes check is tested before the car check,
        // and the plain view is the fallback.
        if (GlobalConfig.isRoadEyesVersion()) {
            mode = new AlbumPhotosModeViewRE(mActivity);
        } else if (GlobalConfig.isCarVersion()) {
            mode = new AlbumPhotosModeView4Car(mActivity);
        } else {
            mode = new AlbumPhotosModeView(mActivity);
        }
        // Index 0 puts it first among rootView's children, so the buttons and other children of
        // the inflated layout draw above it.
        rootView.addView(mode, 0);
        handlerViews.add(mode);

        customView = inflater.inflate(R.layout.album_custom_layout, null);
        customLayout = customView.findViewById(R.id.root);
        customPhoto = (TextView) customView.findViewById(R.id.custom_photo_text);
        customMap = (TextView) customView.findViewById(R.id.custom_map_text);
        customPhoto.setOnClickListener(this);
        customMap.setOnClickListener(this);

        rootView.findViewById(R.id.album_capture_file_layout).setOnClickListener(this);
        rootView.findViewById(R.id.album_playback_file_layout).setOnClickListener(this);

        // Blurs car_about_bg into a bitmap for the car_root background.
        overlay = FastBlur.getFlurBitmap(getContext(), R.drawable.car_about_bg, 12, 8);
        if(overlay != null) {
            rootView.findViewById(R.id.car_root).setBackgroundDrawable(new BitmapDrawable(overlay));
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Handler views are destroyed before the handler, which only drives refreshUiRunnable.
        for (AbsHandlerView view : handlerViews) {
            view.onDestroy();
        }
        uihandler.destroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        for (AbsHandlerView view : handlerViews) {
            view.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        for (AbsHandlerView view : handlerViews) {
            view.onPause();
        }
    }

    @Override
    public void onResume() {
        VLog.v("AlbumFragment", "onResume");
        super.onResume();

        for (AbsHandlerView view : handlerViews) {
            view.onResume();
        }

        // Removing the callback before posting leaves only one pending refresh, however many
        // resumes or appearances happen within 300 ms.
        uihandler.removeCallbacks(refreshUiRunnable);
        uihandler.postDelayed(refreshUiRunnable, 300);
    }

    private Runnable refreshUiRunnable = new Runnable() {
        public void run() {
            VLog.v("AlbumFragment", "refreshUiRunnable updateAlbumMode");
            // If the tab is hidden by the time the refresh runs, it is skipped; the next
            // appearance posts another one.
            if (visible) {
                setMode(curMode);
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        for (AbsHandlerView view : handlerViews) {
            view.onSaveInstanceState(outState);
        }
    }

    /**
     * The host is notified so that it reads isAllowSlide again with the new flag.
     */
    public void setManualAllowSlide(boolean isManualAllowSlide) {
        this.isManualAllowSlide = isManualAllowSlide;
        ((AbsActionbarActivity) hostActivity).onMsg(UiMsgId.UI_PAGEG_SLIDE_ENABLE_CHANGE, null);
    }

    public void setMode(int mode) {
        curMode = mode;
        int size = handlerViews.size();
        // Only modes greater than the view count are reset to 0; e.g. with one view, 2 becomes 0
        // while 1 is kept.
        if (curMode > size) {
            curMode = 0;
        }
        // Only the view at curMode is made visible and refreshed; every other view is set to GONE,
        // so it takes no layout space.
        for (int i = 0; i < size; i++) {
            AbsHandlerView view = handlerViews.get(i);
            if (curMode == i) {
                view.setVisibility(View.VISIBLE);
                view.refreshUI();
            } else {
                view.setVisibility(View.GONE);
            }
        }

        ((AbsActionbarActivity) hostActivity).onMsg(UiMsgId.UI_PAGEG_SLIDE_ENABLE_CHANGE, null);
    }

    /**
     * Handles no message ids; it only serves as the queue for refreshUiRunnable and is destroyed
     * in onDestroy.
     */
    private WeakHandler<AlbumFragment4Car> uihandler = new WeakHandler<AlbumFragment4Car>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            default:
                break;
            }
        }
    };

    @Override
    public void tabFragmentAppear(boolean visible) {
        // Only becoming visible schedules a refresh; hiding the tab leaves the current mode and
        // views unchanged.
        if (visible) {
            uihandler.removeCallbacks(refreshUiRunnable);
            uihandler.postDelayed(refreshUiRunnable, 300);
        }
    }
    
    @Override
    protected boolean isSelfHandled() {
        return false;
    }
}
