/*
 * Builds the car-edition "mine" tab: a profile header, counters for shares, collections, follows,
 * fans, messages and tracks, and entry rows into settings, device and web screens. onCreateView
 * inflates the layout, wires every tappable row to onClick, builds the action-bar view and
 * registers the fragment with the user, alarm, update and push managers. Those managers call
 * msgArrival, which moves each event onto the UI thread to update the header, the avatar, the
 * warning badges or the message count. onResume and the first tab appearance reload the counters
 * in background AsyncTasks; these write shared int fields that their onPostExecute then shows.
 * Every other method reaches views bound in onCreateView, so it must run first; onDestroy
 * unregisters from the managers.
 */
package com.bririrex.app.ui.fragment.car;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.alarmmgr.service.AlarmService;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.UiMsgId;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.ActiveMyActivity;
import com.bririrex.app.ui.activity.AvataActivity;
import com.bririrex.app.ui.activity.LogonActivity;
import com.bririrex.app.ui.activity.MineCollectActivity;
import com.bririrex.app.ui.activity.MineShareActivity;
import com.bririrex.app.ui.activity.PersonalHomePageActivity;
import com.bririrex.app.ui.activity.PushMsgShowActivity;
import com.bririrex.app.ui.activity.PwdInputActivity;
import com.bririrex.app.ui.activity.SlideAboutActivity;
import com.bririrex.app.ui.activity.SlideSettingActivity;
import com.bririrex.app.ui.activity.TracesActivity;
import com.bririrex.app.ui.activity.UserFansActivity;
import com.bririrex.app.ui.activity.UserFollowActivity;
import com.bririrex.app.ui.activity.UserPointActivity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.activity.car.CarAboutActivity;
import com.bririrex.app.ui.activity.car.DeviceAdvancedSettingActivity;
import com.bririrex.app.ui.activity.car.DeviceBaseSettingActivity;
import com.bririrex.app.ui.fragment.AbsTabFragment;
import com.bririrex.app.ui.third.roadeyes.activity.UserInfoActivityRE;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.dialog.DlgCallBack;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.popwindow.FastBlur;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * One instance is both the click listener for every tappable row and the observer for manager
 * broadcasts; it owns the views bound in onCreateView and the counter fields, which background
 * tasks and the UI thread share.
 */
@SuppressWarnings("deprecation")
public class MineFragment4Car extends AbsTabFragment implements OnClickListener,IMsgObserver {
    private View rootView;
    private ImageView designation;
    private LocalStoryService storyService;
    /**
     * Warning flags under the keys "update", "appStore" and "devStore", filled by reInitWarns;
     * isHasWarn reports true when any of them is true.
     */
    public HashMap<String, Boolean> mineWarns = new HashMap<String, Boolean>();
    private ImageView settingWarnImg,versionNewImg;
    private CircleNetworkImageView headIV;
    /**
     * Log tag for exceptions caught in the background count queries.
     */
    private static final String TAG = "MineFragment";
    
    
    /**
     * Compared against user.sex in updateUserInfo; SEX_UNKNOW or any value other than the two
     * below hides the sex icon and keeps its layout space.
     */
    public static final int SEX_UNKNOW = 0;
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    /**
     * The counters are written in AsyncTask.doInBackground and read in onPostExecute on the UI
     * thread; onClick also reads sharedNum and trackNum to decide whether to open a list, so a tap
     * before the first load finishes sees 0.
     */
    private int sharedNum = 0;
    private int collectNum = 0;
    private int followNum = 0;
    private int inviteNum = 0;
    /**
     * msgNum is the total number of push messages and newMsgNum the unread ones; both come from
     * the push manager in updatePushMsg.
     */
    private int msgNum = 0;
    private int newMsgNum = 0;
    /**
     * Count of stories the local story service reports as not deleted; the track row opens
     * TracesActivity only while this is above zero.
     */
    private int trackNum = 0;
    

    /**
     * The nickname and signature views are emoji-aware and are filled through setString rather
     * than setText.
     */
    private EmojiconTextView tv_person_signature, logonNameTv;
    private TextView tv_collections_num;
    private TextView tv_shares_num;
    private TextView tv_follows_num, tv_fans_num;
    private ImageView ivSex;
    private TextView trackNumTv,sharedNumTv;
    private ImageView trackNextIv,sharedNextIv;
    //获取Action menu
    private Menu menu;
    /**
     * Its children hold the profile details; while logged out they are hidden and login_view is
     * added in their place.
     */
    private RelativeLayout personal_data_layout;
    /**
     * The login prompt added to personal_data_layout while logged out; the login broadcast removes
     * the view this field holds.
     */
    private View login_view;

    /**
     * Fragments ending an HTML color attribute, one with a red-orange color and one with white.
     */
    public static final String POINT_COLOR_SLIP = "=\"#f36858\">";
    public static final String POINT_COLOR_SLIP2 = "=\"#ffffff\">";
    private TextView total_point;
    
    private View totalCreditsLayout;
    private TextView totalPointTv, totalPointIcon;
    
    /**
     * The user last taken from the user manager in onCreateView or handed over by the login
     * broadcast; the points view and the avatar click read it.
     */
    private User user;
    /** actionbar 自定义view */
    private View customView;
    
    /**
     * Alarm service from AppLib; it answers the storage-warning checks in reInitWarns and is a
     * message source that onDestroy unregisters from.
     */
    private AlarmService alarmMgr;
    /**
     * Blurred copy of the car background image, kept for the lifetime of the fragment view.
     */
    private Bitmap overlay = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the root element's layout_* attributes are not
        // applied; the host container decides how the view is sized.
        rootView = inflater.inflate(R.layout.slide_activity_mine_layout_4car, null);
        setVisibility(false);
        // rootView is assigned just before this, so the private findViewById below finds views
        // from here on instead of returning null.
        bindRootView(rootView);
        settingWarnImg = (ImageView) findViewById(R.id.setting_warn_img);
        versionNewImg = (ImageView) findViewById(R.id.about_hint_img);
        findViewById(R.id.track_layout).setOnClickListener(this);
        findViewById(R.id.store_layout).setOnClickListener(this);
        findViewById(R.id.insurance_layout).setOnClickListener(this);
        findViewById(R.id.setting_layout).setOnClickListener(this);
        findViewById(R.id.help_layout).setOnClickListener(this);
        findViewById(R.id.share_layout).setOnClickListener(this);
        findViewById(R.id.collect_layout).setOnClickListener(this);
        findViewById(R.id.about_layout).setOnClickListener(this);
        findViewById(R.id.layout_collect).setOnClickListener(this);
        findViewById(R.id.layout_share).setOnClickListener(this);
        findViewById(R.id.layout_msg).setOnClickListener(this);
        findViewById(R.id.new_msg_layout).setOnClickListener(this);
        findViewById(R.id.score_layout).setOnClickListener(this);
        findViewById(R.id.framelayout_head_img).setOnClickListener(this);
        findViewById(R.id.active_layout).setOnClickListener(this);
        findViewById(R.id.base_setting_layout_4car).setOnClickListener(this);
        findViewById(R.id.advanced_setting_layout_4car).setOnClickListener(this);
        findViewById(R.id.about_layout_4car).setOnClickListener(this);
        
        
        ivSex = (ImageView) findViewById(R.id.sex);
        designation = (ImageView) findViewById(R.id.designation);
        logonNameTv = (EmojiconTextView) findViewById(R.id.personal_account);
        personal_data_layout = (RelativeLayout) findViewById(R.id.personal_data_layout);
        personal_data_layout.setOnClickListener(this);
        tv_person_signature = (EmojiconTextView) findViewById(R.id.tv_person_signature);
        tv_shares_num = (TextView) findViewById(R.id.tv_shares_num);
        tv_collections_num = (TextView) findViewById(R.id.tv_collections_num);
        tv_fans_num = (TextView) findViewById(R.id.tv_fans_num);
        tv_fans_num.setOnClickListener(this);
        tv_follows_num = (TextView) findViewById(R.id.tv_follows_num);
        tv_follows_num.setOnClickListener(this);
        total_point = (TextView) findViewById(R.id.total_point);
        trackNumTv = (TextView) findViewById(R.id.track_num_tv);
        trackNextIv = (ImageView) findViewById(R.id.track_next_img);
        sharedNumTv = (TextView) findViewById(R.id.share_alarm_tv);
        sharedNextIv = (ImageView) findViewById(R.id.share_in_img);

        // The avatar view gets a 1 dp white border; dip2px turns the dp value into pixels for this
        // screen's density.
        headIV = (CircleNetworkImageView) findViewById(R.id.personal_head_img);
        headIV.setOnClickListener(this);
        headIV.setBorderColor(getRes().getColor(R.color.comm_text_color_white));
        headIV.setBorderWidth(DisplayUtils.dip2px(getContext(), 1f));

        // Must run after personal_data_layout is bound, because the logged-out branch hides that
        // layout's children and adds the login prompt to it.
        initDisplay();

        alarmMgr = AppLib.getInstance().alarmMgr;
        storyService = LocalStoryService.instance();
        // The user is read before initActionbarCustomView runs, because updateTotalPointView there
        // depends on this field.
        user = AppLib.getInstance().userMgr.getUser();
        // 初始化
        AppLib.getInstance().userMgr.register(GlobalMsgID.SVR_USER_LOGGED, this);
        AppLib.getInstance().userMgr.register(GlobalMsgID.SVR_USER_LOGOUT, this);
        AppLib.getInstance().userMgr.register(GlobalMsgID.SVR_USER_AVATAR_CHANGED, this);
        // Storage-health messages for the device and the phone, and update-state changes, all lead
        // to reInitWarns in msgArrival.
        alarmMgr.register(GlobalMsgID.SD_DEVICE_IS_OK, this);
        alarmMgr.register(GlobalMsgID.SD_PHONE_IS_OK, this);
        AppLib.getInstance().updateMgr.register(GlobalMsgID.UPDATE_STATE_CHANGE, this);
        AppLib.getInstance().pushMgr.register(GlobalMsgID.PUSH_MSG_NEW_ARRIVE, this);

        initActionbarCustomView(inflater);
        
        // When the blur helper returns null, the background stated in the layout is kept.
        overlay = FastBlur.getFlurBitmap(getContext(), R.drawable.car_about_bg, 12, 8f);
        if(overlay!=null){
            rootView.findViewById(R.id.car_root).setBackgroundDrawable(new BitmapDrawable(overlay));
        }
        
        return rootView;
    }
    
    /**
     * Returns false so the base class does not refresh on show; onResume and tabFragmentAppear
     * reload the data instead.
     */
    @Override
    protected boolean isNeedRefreshOnShow() {
        return false;
    }

    /**
     * The custom action-bar view sends taps on both the points text and its icon to onClick, which
     * treats them like score_layout.
     */
    private void initActionbarCustomView(LayoutInflater inflater) {
        customView = inflater.inflate(R.layout.mine_custom_layout, null);
        totalCreditsLayout = customView.findViewById(R.id.total_credits_layout);
        totalPointTv = (TextView) customView.findViewById(R.id.custom_total_credits_text);
        totalPointIcon = (TextView) customView.findViewById(R.id.custom_total_credits_icon);
        totalPointTv.setOnClickListener(this);
        totalPointIcon.setOnClickListener(this);

        // Sets the first visibility of the points view from the user cached in onCreateView.
        updateTotalPointView();
    }

    /**
     * Searches only inside rootView and returns null before onCreateView sets it; callers cast and
     * use the result at once, so they must run after onCreateView.
     */
    private View findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }


    /**
     * Sets the starting visibility of each row from the resource URLs, language support and build
     * flags; later flag blocks override earlier ones.
     */
    private void initDisplay() {
        String storeUrl = getStrings(R.string.app_store_address_url);
        // The store row is shown only when the store URL string is non-empty and the language
        // checker supports a store; either failing gives GONE.
        findViewById(R.id.store_layout).setVisibility(
                (StringUtils.isEmpty(storeUrl) || !LanguageSupportChecker
                        .isSupportStore(null)) ? View.GONE : View.VISIBLE);
        
        String helpUrl = getStrings(R.string.app_help_address_url);
        findViewById(R.id.help_table_row).setVisibility(
                (StringUtils.isEmpty(helpUrl) || !LanguageSupportChecker.isSupportHelp(null)) ? View.GONE
                        : View.VISIBLE);


        // Hidden by default; tabFragmentAppear may show it on the first appearance once the URL
        // and feature check pass.
        findViewById(R.id.insurance_layout).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.share)).setText(String.format(getStrings(R.string.mine_share_withnum), "0"));
        ((TextView) findViewById(R.id.collect)).setText(String.format(getStrings(R.string.mine_collect_withnum), "0"));
        ((TextView) findViewById(R.id.msg)).setText(String.format(getStrings(R.string.mine_msg_withnum), "0"));

        // Logged out: every existing child is hidden and the login prompt is centered alone in the
        // header.
        if (!AppLib.getInstance().userMgr.isLogon()) {
            int childCount = personal_data_layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                personal_data_layout.getChildAt(i).setVisibility(View.GONE);
            }
            login_view = View.inflate(getActivity(), R.layout.widget_login_layout, null);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // RelativeLayout.TRUE is -1, so this rule turns CENTER_IN_PARENT on for the prompt.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

            personal_data_layout.addView(login_view, layoutParams);
            login_view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A network-connection attempt is started before the login screen opens.
                    AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
                    Intent intent = new Intent(getActivity(), LogonActivity.class);
                    // SINGLE_TOP keeps repeated taps from stacking several login screens when one
                    // is already on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
        }
        // In this build variant the personal, message, store, help and divider rows are hidden and
        // the collect row is forced visible; this also overrides the help row visibility set
        // above.
        if (GlobalConfig.isVolvoVersion()) {
            findViewById(R.id.personal_table_row).setVisibility(View.GONE);
            findViewById(R.id.msg_table_row).setVisibility(View.GONE);
            findViewById(R.id.store_table_row).setVisibility(View.GONE);
            findViewById(R.id.help_table_row).setVisibility(View.GONE);
            findViewById(R.id.devide_table_row).setVisibility(View.GONE);
            findViewById(R.id.collect_table_row).setVisibility(View.VISIBLE);
        }
        if (!GlobalConfig.isSupportDDActivity()) {
            findViewById(R.id.active_table_row).setVisibility(View.GONE);
        } else {
            findViewById(R.id.active_table_row).setVisibility(View.VISIBLE);
        }
        // Runs last, so with community support off the active row stays hidden even when the
        // activity check above showed it.
        if (!GlobalConfig.isSupportBeltetixCommunity()) {
            findViewById(R.id.personal_table_row).setVisibility(View.GONE);
            findViewById(R.id.msg_table_row).setVisibility(View.GONE);
            findViewById(R.id.active_table_row).setVisibility(View.GONE);
            findViewById(R.id.collect_table_row).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.main_fragment_mine);
    }

    @Override
    public View getCustomView() {
        return customView;
    }

    /**
     * Scans the flags that reInitWarns fills and returns at the first true value; an empty map, as
     * before the first reInitWarns, gives false.
     */
    @Override
    public boolean isHasWarn() {
        Iterator<Entry<String, Boolean>> iterator = mineWarns.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Boolean> entry = iterator.next();
            if (entry.getValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * menu stays null until onOptionsMenuShow stores it; this method is called both from there and
     * after the push counts load, so whichever happens last sets the icon.
     */
    private void updateMenu() {
        if (newMsgNum > 0 && menu != null) {
            menu.findItem(R.id.action_mine_msg).setIcon(R.drawable.actionbar_msg_new);
        } else if (menu != null) {
            menu.findItem(R.id.action_mine_msg).setIcon(R.drawable.actionbar_msg_nomal);
        }
    }

    /**
     * The user must be non-null; callers check this or get the user from the login broadcast.
     */
    private void updateUserInfo(User user) {
        logonNameTv.setString(user.nickName);
        tv_person_signature.setVisibility(View.VISIBLE);
        // The labels use the collectNum and sharedNum values held at call time, which may still be
        // the old ones while a background load is running.
        tv_collections_num.setText("收藏:" + collectNum);
        tv_shares_num.setText("作品:" + sharedNum);
        // An empty description falls back to the default signing message.
        if (!StringUtils.isEmpty(user.des)) {
            tv_person_signature.setString(user.des);
        } else {
            tv_person_signature.setString(getString(R.string.signing_messages));
        }

        int sex = user.sex;
        if (sex == SEX_MALE) {
            ivSex.setVisibility(View.VISIBLE);
            ivSex.setImageResource(R.drawable.male);
        } else if (sex == SEX_FEMALE) {
            ivSex.setVisibility(View.VISIBLE);
            ivSex.setImageResource(R.drawable.female);
        } else {
            ivSex.setVisibility(View.INVISIBLE);
        }

        // The avatar loads only from an existing local file; a missing path or file shows the
        // unknown-user image, and the remote coverPath is not used here.
        if (!StringUtils.isEmpty(user.localCoverPath) && new File(user.localCoverPath).exists()) {
            headIV.setImageDrawable(Drawable.createFromPath(user.localCoverPath));
        } else {
            headIV.setImageResource(R.drawable.user_img_unknown_user);
        }
        // Runs last so the designation badge follows the same user object.
        upDateUserDesignation(user);
    }

    @Override
    public boolean msgArrival(int what, final Object data) {
        switch (what) {
            case GlobalMsgID.SVR_USER_LOGGED: {
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                	@Override
                	public void run() {
                		// Undoes the logged-out layout: the prompt is removed and the profile
                		// children shown again before the header is filled.
                		personal_data_layout.removeView(login_view);
                		int childCount = personal_data_layout.getChildCount();
                		for (int i=0; i<childCount; i++) {
                			personal_data_layout.getChildAt(i).setVisibility(View.VISIBLE);
                		}
                		// The login message's data is expected to be the logged-in User, and it
                		// replaces the cached field so the points view and avatar click use it.
                		user = (User) data;
                		updateUserInfo(user);
                		
                		updateTotalPointView();
                	}
                });
                break;
            }
            case GlobalMsgID.SVR_USER_LOGOUT: {
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {

                    @Override
                    public void run() {
                        // Mirrors the logged-out branch of initDisplay: the name is cleared to its
                        // hint, the profile children are hidden and a new login prompt is added.
                        logonNameTv.setString(null);
                        logonNameTv.setHint(getStrings(R.string.user_lab_unknown_user));

                        int childCount = personal_data_layout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            personal_data_layout.getChildAt(i).setVisibility(View.GONE);
                        }

                        login_view = View.inflate(getActivity(), R.layout.widget_login_layout, null);
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

                        personal_data_layout.addView(login_view, layoutParams);
                        login_view.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
                                Intent intent = new Intent(getActivity(), LogonActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        });

                    }
                });
                break;
            }
            case GlobalMsgID.SVR_USER_AVATAR_CHANGED:
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        // The data is expected to be a User whose localCoverPath points at the new
                        // avatar file.
                        headIV.setImageDrawable(Drawable.createFromPath(((User) data).localCoverPath));
                    }
                });
                break;
            // Both storage-health messages and update-state changes only recompute the warning
            // badges.
            case GlobalMsgID.SD_DEVICE_IS_OK:
            case GlobalMsgID.SD_PHONE_IS_OK:
            case GlobalMsgID.UPDATE_STATE_CHANGE:
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        reInitWarns();
                    }

                });
                break;
            case GlobalMsgID.PUSH_MSG_NEW_ARRIVE:
                // false skips the server query; a new push only needs the local totals read again.
                updatePushMsg(false);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Reloads every profile counter; what runs depends on whether the user manager reports a
     * logged-in user.
     */
    private void reInitData() {
        // The track count loads in its own task whether or not the user is logged in.
        updateTrackNum();
        // This local user shadows the field and is taken fresh from the user manager, so a login
        // that has not yet reached msgArrival is still seen.
        User user = AppLib.getInstance().userMgr.getUser();
        // Reset before the background task adds to it, so the sum starts from zero on each reload.
        collectNum = 0;
        if (AppLib.getInstance().userMgr.isLogon()) {
            String name = user != null ? user.nickName : "";
            logonNameTv.setString(name);
            if (user != null) {
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Object... parm) {
                        try {
                            // Share, follow and fan counts are asked for only while online;
                            // offline, they keep their earlier values.
                            if (AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
                                sharedNum = AppLib.getInstance().userMgr.storageMgr.fragDao.queryUserFragCount(user.id);
                                // Index 1 of the returned array is the follow count and index 0 is
                                // shown in the fans label.
                                int[] queryAttentonNums = AppLib.getInstance().userMgr.queryAttentonNums(user);
                                if (queryAttentonNums != null) {
                                    followNum = queryAttentonNums[1];
                                    inviteNum = queryAttentonNums[0];
                                }
                            }
                            // With no shares, the cached share list is replaced by an empty list
                            // so the share screen does not show stale items.
                            if (sharedNum == 0) {
                                VCacheUtil.cacheObject.putSerialObjList("cache_obj_mine_share_activity", new ArrayList<Object>());
                            }
                            // Online, the server's collect count is used; if that is 0 or the
                            // phone is offline, the size of the cached collect list is used
                            // instead.
                            if (AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {//收藏数量
                                collectNum = AppLib.getInstance().userMgr.storageMgr.fragDao.queryUserEnshriseCount(user.id);
                            }
                            if (collectNum == 0) {
                                List<Resfrag> enshrineFrags = VCacheUtil.cacheObject.getSerialObjList("cache_obj_mine_enshrine",
                                        Resfrag.class);
                                collectNum = enshrineFrags.size();
                            }
                            //收藏的故事数量
                            collectNum += storyService.getLocalEnshrineFrags().size();
                            //收藏的图片数量
                            collectNum += AppLib.getInstance().localResMgr.imageDao.queryAllExistFave(true).size();
                            //收藏的视频数量
                            collectNum += AppLib.getInstance().localResMgr.videoDao.queryAllExistFave(true).size();

                        } catch (Exception e) {
                            // On any exception, a still-zero share count falls back to the size of
                            // the cached share list.
                            if (sharedNum == 0) {
                                List<Resfrag> sharefrags = VCacheUtil.cacheObject.getSerialObjList("cache_obj_mine_share_activity",
                                        Resfrag.class);
                                sharedNum = sharefrags.size();
                            }
                        }

                        return 0;
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        // A zero share count shows the "none" text and hides the arrow, as
                        // updateTrackNum does for tracks.
                        if (sharedNum == 0) {
                            sharedNumTv.setText(R.string.user_info_shared_no);
                            sharedNextIv.setVisibility(View.INVISIBLE);
                        } else {
                            sharedNumTv.setText(String.valueOf(sharedNum));
                            sharedNextIv.setVisibility(View.VISIBLE);
                        }
                        ((TextView) findViewById(R.id.tv_fans_num))
                                .setText(MessageFormat.format(getStrings(R.string.onroad_attention_fans), "" + inviteNum));
                        ((TextView) findViewById(R.id.tv_follows_num))
                                .setText(MessageFormat.format(getStrings(R.string.onroad_attention_follow), "" + followNum));
                        ((TextView) findViewById(R.id.share))
                                .setText(String.format(getStrings(R.string.mine_share_withnum), "" + sharedNum));
                        ((TextView) findViewById(R.id.collect))
                                .setText(String.format(getStrings(R.string.mine_collect_withnum), "" + collectNum));
                    }
                });

                // Runs on the UI thread right away, before the background task above has finished.
                updateUserInfo(user);
            }
        } else {
            // Logged out, the share count is forced to zero and only local favorites are counted
            // for collections.
            sharedNum = 0;
            sharedNumTv.setText(R.string.user_info_shared_no);
            sharedNextIv.setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.share))
                    .setText(String.format(getStrings(R.string.mine_share_withnum), "" + sharedNum));
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                @Override
                protected Integer doInBackground(Object... parm) {
                    try {
                        // The same cached-list and local-favorite sum as the logged-in path,
                        // without any server count.
                        List<Resfrag> enshrineFrags = VCacheUtil.cacheObject.getSerialObjList("cache_obj_mine_enshrine",
                                Resfrag.class);
                        collectNum = enshrineFrags.size();
                        //收藏的故事数量
                        collectNum += storyService.getLocalEnshrineFrags().size();
                        //收藏的图片数量
                        collectNum += AppLib.getInstance().localResMgr.imageDao.queryAllExistFave(true).size();
                        //收藏的视频数量
                        collectNum += AppLib.getInstance().localResMgr.videoDao.queryAllExistFave(true).size();
                    } catch (Exception e) {
                        VLog.e(TAG, e.toString());
                    }
                    return 0;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    ((TextView) findViewById(R.id.collect))
                            .setText(String.format(getStrings(R.string.mine_collect_withnum), "" + collectNum));
                }
            });
            
            logonNameTv.setString(null);
            logonNameTv.setHint(getStrings(R.string.user_lab_unknown_user));

            // With no cached user, the avatar is left as it is.
            if (AppLib.getInstance().userMgr == null || user == null) {
            } else if (!StringUtils.isEmpty(user.localCoverPath) && new File(user.localCoverPath).exists()) {
                headIV.setImageDrawable(Drawable.createFromPath(user.localCoverPath));
            } else if (!StringUtils.isEmpty(user.coverPath)) {
                headIV.setDefaultImageResId(R.drawable.user_img_unknown_user);
            }
        }
        // true makes the message task ask the server about new messages before reading the local
        // totals.
        updatePushMsg(true);
    }

    /**
     * Only designation type 5 maps to a badge; userIvRes keeps the sentinel -1 otherwise, and
     * resource ids are positive, so the > 0 test shows the badge only for a mapped type.
     */
    private void upDateUserDesignation(User user) {
        int userIvRes = -1;
        switch (user.getShowDesignationType()) {
            case 5:
                userIvRes = R.drawable.icon_neice_user;
                break;
        }
        if (userIvRes > 0) {
            designation.setVisibility(View.VISIBLE);
            designation.setImageResource(userIvRes);
        } else {
            designation.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the three warning flags, updates the two row badges and then asks the host
     * activity to redraw the tab warnings.
     */
    private void reInitWarns() {
        // The update flag is true when the update manager's list of downloads still needed is
        // non-empty.
        mineWarns.put("update", !AppLib.getInstance().updateMgr.allNeedDownInfos.isEmpty());
        versionNewImg.setVisibility(mineWarns.get("update") ? View.VISIBLE : View.GONE);

        mineWarns.put("appStore", alarmMgr.isContainWarnWithModeKey(AlarmService.MODE_KEY_PHONE_SDCARD));
        mineWarns.put("devStore", alarmMgr.isContainWarnWithModeKey(AlarmService.MODE_KEY_DEVICE_SDCARD));
        // The settings badge shows when either the phone storage or the device storage has a
        // warning.
        settingWarnImg.setVisibility(mineWarns.get("appStore") || mineWarns.get("devStore") ? View.VISIBLE : View.GONE);
        ((AbsActionbarActivity) getActivity()).onMsg(UiMsgId.UI_TABS_NEED_UPDATE, this);
    }
    
    /**
     * 积分
     */
    private void updateTotalPointView() {
        // The points are shown only when all four hold: a cached user, logged in, a non-null point
        // record, and points supported for the current language.
        if (user != null && user.isLogon 
                && user.point != null && LanguageSupportChecker.isSupportMotorScore(null)) {
            totalPointTv.setVisibility(View.VISIBLE);
            totalPointIcon.setVisibility(View.VISIBLE);
            totalPointTv.setText("" + user.point.totalPoints);
        } else {
            totalPointTv.setVisibility(View.GONE);
            totalPointIcon.setVisibility(View.GONE);
        }
    }
    
    /**
     * Reads the message totals in the background and then updates the message row and the
     * action-bar icon.
     */
    private void updatePushMsg(final boolean checkNetwork) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... parm) {
                try {
                    // The server query needs both the checkNetwork argument and a live connection;
                    // without it, only the locally stored totals are read.
                    if (checkNetwork && AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
                        AppLib.getInstance().userMgr.queryWhetherHasNewMsg();
                    }
                    msgNum = AppLib.getInstance().pushMgr.getPushMsgListNum();
                    newMsgNum = AppLib.getInstance().pushMgr.getNewPushMsgNum();
                } catch (Exception e) {
                    VLog.e(TAG, e );
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                ((TextView) findViewById(R.id.msg)).setText(
                        String.format(getStrings(R.string.mine_msg_withnum), ""+msgNum));
                // Unread counts above 99 show as "N"; for example 150 shows "N" and 7 shows "7".
                if (newMsgNum > 0) {
                    ((ImageView) findViewById(R.id.msg_icon)).setImageResource(R.drawable.msg_new_mine);
                    findViewById(R.id.msg_new_num).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.msg_new_num)).setText(newMsgNum > 99 ? "N" : "" + newMsgNum);
                } else {
                    ((ImageView) findViewById(R.id.msg_icon)).setImageResource(R.drawable.msg_mine);
                    findViewById(R.id.msg_new_num).setVisibility(View.GONE);
                }
                // Keeps the action-bar message icon in step with the newMsgNum just loaded.
                updateMenu();
            }
        });
    }
    
    private void updateTrackNum() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... parm) {
                try {
                    // If the query throws, trackNum keeps its earlier value.
                    trackNum = storyService.queryUndeleteCount();
                } catch (Exception e) {
                    VLog.e(TAG, e );
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Zero shows the same "none" text as the share row and hides the arrow, matching
                // the trackNum > 0 check in onClick.
                if (trackNum == 0) {
                    trackNumTv.setText(R.string.user_info_shared_no);
                    trackNextIv.setVisibility(View.INVISIBLE);
                } else {
                    trackNumTv.setText(String.valueOf(trackNum));
                    trackNextIv.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.personal_head_img:
                if (user == null) {
                    return;
                }
                String remote = "";
                String local = "";
                
                // Only one source is passed: an existing local file wins over the remote path, and
                // both extras are empty strings when neither is set.
                if (!StringUtils.isEmpty(user.localCoverPath) && new File(user.localCoverPath).exists()) {
                    local = user.localCoverPath;
                }else if(!StringUtils.isEmpty(user.coverPath)){
                    remote = user.coverPath;
                }
                
                intent = new Intent(getActivity(), AvataActivity.class);
                intent.putExtra("avata_remote", remote);
                intent.putExtra("avata_local", local);
                startActivity(intent);
                break;
            case R.id.track_layout:
                if (trackNum > 0) {
                    intent = new Intent(getActivity(), TracesActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    VToast.makeLong(R.string.mine_track_no);
                }
                break;
            // share_layout and layout_share apply the same rule: a login is needed, and the list
            // opens only when sharedNum is positive.
            case R.id.share_layout:
            	if(AppLib.getInstance().userMgr.isLogon()){
            		if (sharedNum > 0) {
                        intent = new Intent(getActivity(), MineShareActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        VToast.makeShort(R.string.mine_share_no);
                    }
            	}else{
            		VToast.makeShort(R.string.user_need_logon);
            	}
                break;
            // The collection screen opens without a login check, since the count includes local
            // favorites.
            case R.id.layout_collect:
            case R.id.collect_layout:
                {
                intent = new Intent(getActivity(), MineCollectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);}
                break;
            case R.id.layout_share:
                {
                    if (AppLib.getInstance().userMgr.isLogon()) {
                        if (sharedNum > 0) {
                            intent = new Intent(getActivity(), MineShareActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            VToast.makeShort(R.string.mine_share_no);
                        }
                    } else {
                        VToast.makeShort(R.string.user_need_logon);
                    }
                }
                break;
            case R.id.layout_msg:
                intent = new Intent(getActivity(), PushMsgShowActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.setting_layout:
                intent = new Intent(getActivity(), SlideSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.about_layout:
                intent = new Intent(getActivity(), SlideAboutActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.active_layout:
                // When the helper returns true, nothing is opened here.
                if (ServerUiUtils.checkLogonAndDoSomething(getActivity(), null)) {
                    return;
                }
                intent = new Intent(getActivity(), ActiveMyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.store_layout:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("web_url", getStrings(R.string.app_store_address_url));
                intent.putExtra("title", getStrings(R.string.sliderbar_lab_store));
                startActivity(intent);
                break;
            case R.id.help_layout:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("web_url", getStrings(R.string.app_help_address_url));
                intent.putExtra("title", getStrings(R.string.sliderbar_lab_onlinehelp));
                startActivity(intent);
                break;
            case R.id.insurance_layout:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("web_url", getStrings(R.string.app_insurance_address_url));
                intent.putExtra("title", getStrings(R.string.sliderbar_lab_insurance));
                startActivity(intent);
                break;
            // Logged out, the tap opens login; logged in, it opens the profile screen chosen by
            // build flag, with the user and the current share and collect counts passed along.
            case R.id.personal_data_layout:
                AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
                if (!AppLib.getInstance().userMgr.isLogon()) {
                    if (GlobalConfig.IS_ABROAD_PHONE) {
                        intent = new Intent(getActivity(), LogonActivity.class);
                    } else {
                        intent = new Intent(getActivity(), LogonActivity.class);
                    }
                    logonNameTv.setHint(getStrings(R.string.user_lab_unknown_user));
                } else {
                    User user = AppLib.getInstance().userMgr.getUser();
                    String name = user != null ? user.nickName : "";
                    logonNameTv.setString(name);
                    
                    if (GlobalConfig.isRoadEyesVersion()) {
                        intent = new Intent(getActivity(), UserInfoActivityRE.class);
                    } else {
                        intent = new Intent(getActivity(), PersonalHomePageActivity.class);
                        // The user is passed as a Parcelable, so User must implement Parcelable or
                        // this cast fails.
                        intent.putExtra("show_user", (Parcelable) user);
                        intent.putExtra("num_shares", sharedNum);
                        intent.putExtra("num_collections", collectNum);
                    }
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.score_layout:
            case R.id.custom_total_credits_icon:
            case R.id.custom_total_credits_text:
                AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
                if (!AppLib.getInstance().userMgr.isLogon()) {
                    intent = new Intent(getActivity(), LogonActivity.class);
                    logonNameTv.setHint(getStrings(R.string.user_lab_unknown_user));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), UserPointActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            // The about screen opens even with no connected device; the device uuid and bssid
            // extras are added only when one is present.
            case R.id.about_layout_4car:
                VLog.v("MineFragment", "onclick about_layout_4car");
                final Device device = AppLib.getInstance().devMgr.getCurConnectDev();
                Intent about = new Intent(getContext(), CarAboutActivity.class);
                if(device!=null){
                    about.putExtra("extra_uuid", device.devUuid);
                    about.putExtra("extra_bssid", device.bssid);
                    VLog.v("MineFragment", "intoDevSettingView ,device uuid : " + device.devUuid+"  bssid:"+device.bssid);
                }
                getActivity().startActivity(about);
                break;
            case R.id.base_setting_layout_4car:
                VLog.v("MineFragment", "onclick base_setting_layout_4car");
                final Device devicebase = AppLib.getInstance().devMgr.getCurConnectDev();
                // Device settings need a connected device that is also marked legal; each failed
                // check shows a message and stops.
                if(devicebase==null||!devicebase.isConnected){
                    VToast.makeShort(R.string.comm_msg_device_connect);
                    return;
                }
                if(!devicebase.isLegal){
                    VToast.makeLong(R.string.device_msg_login_illegal);
                    return;
                }
                DlgCallBack mCallBack = new DlgCallBack(){
                    @Override
                    public boolean numCallBack(Object num, boolean isByUser) {
                        // The activation callback gives an Integer: 0 opens the base settings,
                        // 65794 opens the password screen, and any nonzero value shows the
                        // connection-failed message.
                        int activateType = (Integer)num;
                        if(activateType==0){
                            Intent baseIntent = new Intent(getContext(), DeviceBaseSettingActivity.class);
                            baseIntent.putExtra("extra_uuid", devicebase.devUuid);
                            baseIntent.putExtra("extra_bssid", devicebase.bssid);
                            VLog.v("MineFragment", "intoDevSettingView ,device uuid : " + devicebase.devUuid+"  bssid:"+devicebase.bssid);
                            getActivity().startActivity(baseIntent);
                        }else{
                            if(activateType==65794){
                                Intent pwdIntent = new Intent(getContext(), PwdInputActivity.class);
                                pwdIntent.putExtra("extra_uuid", devicebase.devUuid);
                                pwdIntent.putExtra("extra_bssid", devicebase.bssid);
                                pwdIntent.putExtra("key_into_view", 3);
                                pwdIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                getActivity().startActivity(pwdIntent);
                            }
                            VToast.makeShort(R.string.device_network_conncet_failed);
                        }
                        return true;
                    }
                };
                // The last argument is passed through to the activation helper; this screen opens
                // only from the callback above.
                NetworkUtils.doNetworkActivate(getActivity(), devicebase, mCallBack,true);
                
                break;
            case R.id.advanced_setting_layout_4car:
                VLog.v("MineFragment", "onclick advanced_setting_layout_4car");
                final Device connectedDevice = AppLib.getInstance().devMgr.getCurConnectDev();
                // Same checks and callback shape as the base-settings case, but a result of 0
                // opens the advanced settings screen.
                if(connectedDevice==null||!connectedDevice.isConnected){
                    VToast.makeShort(R.string.comm_msg_device_connect);
                    return;
                }
                if(!connectedDevice.isLegal){
                    VToast.makeLong(R.string.device_msg_login_illegal);
                    return;
                }
                DlgCallBack deviceCallBack = new DlgCallBack(){
                    @Override
                    public boolean numCallBack(Object num, boolean isByUser) {
                        int activateType = (Integer)num;
                        if(activateType==0){
                            Intent baseIntent = new Intent(getContext(), DeviceAdvancedSettingActivity.class);
                            baseIntent.putExtra("extra_uuid", connectedDevice.devUuid);
                            baseIntent.putExtra("extra_bssid", connectedDevice.bssid);
                            VLog.v("MineFragment", "intoDevSettingView ,device uuid : " + connectedDevice.devUuid+"  bssid:"+connectedDevice.bssid);
                            getActivity().startActivity(baseIntent);
                        }else{
                            if(activateType==65794){
                                Intent pwdIntent = new Intent(getContext(), PwdInputActivity.class);
                                pwdIntent.putExtra("extra_uuid", connectedDevice.devUuid);
                                pwdIntent.putExtra("extra_bssid", connectedDevice.bssid);
                                pwdIntent.putExtra("key_into_view", 3);
                                pwdIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                getActivity().startActivity(pwdIntent);
                            }
                            VToast.makeShort(R.string.device_network_conncet_failed);
                        }
                        return true;
                    }
                };
                
                NetworkUtils.doNetworkActivate(getActivity(), connectedDevice, deviceCallBack,true);
                
                break;
            // Fans and follows screens receive the user manager's current user, not the cached
            // field.
            case R.id.tv_fans_num:
                intent = new Intent(getActivity(), UserFansActivity.class);
                intent.putExtra("extra_user", (Parcelable) AppLib.getInstance().userMgr.getUser());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.tv_follows_num:
                intent = new Intent(getActivity(), UserFollowActivity.class);
                intent.putExtra("extra_user", (Parcelable) AppLib.getInstance().userMgr.getUser());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters from all four managers; one userMgr.unRegister call covers the three user
     * message ids registered in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        alarmMgr.unRegister(this);
        AppLib.getInstance().userMgr.unRegister(this);
        AppLib.getInstance().updateMgr.unRegister(this);
        AppLib.getInstance().pushMgr.unRegister(this);
    }
    
    @Override
    public int getOptionsMenu() {
        return R.menu.menu_action_mine_msg;
    }
    
    /**
     * Stores the menu for updateMenu; with community support off, the message item stays hidden
     * whatever visibility is asked for.
     */
    @Override
    public void onOptionsMenuShow(Menu menu, boolean visible) {

        this.menu = menu;
        if (GlobalConfig.isSupportBeltetixCommunity()) {
            menu.findItem(R.id.action_mine_msg).setVisible(visible);
        } else {
            menu.findItem(R.id.action_mine_msg).setVisible(false);
        }
        updateMenu();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * Counters and warnings are reloaded on every resume, so values changed in other screens show
     * up when returning.
     */
    @Override
    public void onResume() {
        super.onResume();
        reInitData();
        reInitWarns();
    }

    /**
     * On the first appearance the data also loads, and two rows whose visibility depends on
     * feature checks are set.
     */
    @Override
    public void tabFragmentAppear(boolean isFirstAppear) {
        if (isFirstAppear) {
            reInitData();
            // The track row needs GPS support, a precision map for the current language and a
            // build that is not the variant checked in initDisplay.
            findViewById(R.id.track_table_row).setVisibility(GlobalConfig.IS_SUPPORT_GPS
                    && LanguageSupportChecker.isSupportPrecisionMap(null) && !GlobalConfig.isVolvoVersion() ? View.VISIBLE
                    : View.GONE);

            // Overrides the hidden default from initDisplay: insurance shows only with a non-empty
            // URL and drive-data collection support.
            String insuranceUrl = getStrings(R.string.app_insurance_address_url);
            findViewById(R.id.insurance_layout).setVisibility(
                    (StringUtils.isEmpty(insuranceUrl) || !FeatureSupportChecker.isSupportCollectDriveData(null)) ? View.GONE
                            : View.VISIBLE);
        }
    }
}
