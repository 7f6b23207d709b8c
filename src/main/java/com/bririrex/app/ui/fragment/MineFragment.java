/*
 * Builds the "mine" tab: a profile header or login prompt, message and follower counters, SIM
 * traffic rows per device, the last journey's score, and entries that open settings, help, about,
 * orders and other screens. Most of the layout sits in a ViewStub. tabFragmentAppear inflates it
 * on the first appearance, then initViewStub binds the views and sets isInitViewStub; onResume and
 * msgArrival refresh nothing until that flag is set. onCreateView registers the fragment with
 * several managers for login, logout, avatar, storage, update, push and track messages, msgArrival
 * routes them to the refresh methods, and onDestroy unregisters. Network queries run in background
 * tasks that write counter fields, which are then read on the UI thread in onPostExecute.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.alarmmgr.service.AlarmService;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.vod.model.SimCardParamInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.utils.function.FunctionUtils;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.UiMsgId;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.ActiveMyActivity;
import com.bririrex.app.ui.activity.AvataActivity;
import com.bririrex.app.ui.activity.GoldWebActivity;
import com.bririrex.app.ui.activity.LogonActivity;
import com.bririrex.app.ui.activity.MyJourneyActivity;
import com.bririrex.app.ui.activity.OrderListActivity;
import com.bririrex.app.ui.activity.PersonalHomePageActivity;
import com.bririrex.app.ui.activity.PushMulitMsgNewShowActivity;
import com.bririrex.app.ui.activity.SimManage4UcpaasActivity;
import com.bririrex.app.ui.activity.SimManageActivity;
import com.bririrex.app.ui.activity.SlideAboutActivity;
import com.bririrex.app.ui.activity.SlideSettingActivity;
import com.bririrex.app.ui.activity.TrackRankActivity;
import com.bririrex.app.ui.activity.UserFansActivity;
import com.bririrex.app.ui.activity.UserFollowActivity;
import com.bririrex.app.ui.activity.UserPointActivity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.third.roadeyes.activity.UserInfoActivityRE;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ServerUiUtils.OnLogonCallback;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.DriveScoreLayout;
import com.bririrex.app.ui.widget.dialog.DailyLoginDlg;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MineFragment extends AbsTabFragment implements OnClickListener,IMsgObserver{
    public static final String POINT_COLOR_SLIP = "=\"#f36858\">";
    public static final String POINT_COLOR_SLIP2 = "=\"#ffffff\">";
    private static final String TAG = "MineFragment";
    /**
     * Layout inflated in onCreateView; the private findViewById returns null until it is set, and
     * views inside the ViewStub resolve only after the stub is inflated.
     */
    private View rootView;
    
    private DeviceService devMgr;
    private AlarmService alarmMgr;
    private LocalStoryService storyService;

    private View trackLayout;
    private View dividerTab;
    private TextView trafficInfoTv;
    private ImageView trafficAlarmIv;
    private View trafficTabl;
    private ImageView simFlowMoreIv;
    private ImageView settingWarnImg;
    private ImageView versionNewImg;
    /**
     * Replacement SIM icon loaded by handleUpdateIcon and shared by the single SIM row and every
     * adapter row through handleUpdateSimcardIcon; it stays null while no replacement has been
     * loaded, so those rows keep their layout icon.
     */
    private Bitmap mSimcardBitmap;

    private ExpandableListView moreSimCarMag;
    /**
     * Recounted from zero on every refreshSimcardManageView: 0 leaves all SIM views hidden, 1
     * shows the single row, and more than 1 shows the expandable list.
     */
    private int simFlowCount;
    /**
     * Created on the first refresh that finds several SIM devices, then reused through setData, so
     * the list keeps one adapter for the fragment's life.
     */
    private ExpandableAdapter expandableAdapter;

    private EmojiconTextView logonNameTv;
    private ImageView ivSex;
    private TextView levelTv;
    private ImageView designation;
    private CircleNetworkImageView headIV;
    private EmojiconTextView tv_person_signature;
    private TextView tvFansNum,tvFollowsNum;
    private RelativeLayout personal_table_row;
    private LinearLayout driveScoreView;
    private DriveScoreLayout driveScoreLayout;
    /**
     * Attached to every child row of the expandable SIM list, whose tag carries the Device bound
     * in getChildView. Unlike the single-row branch in onClick, it starts the activity from the
     * fragment and sets no CLEAR_TOP flag.
     */
    private OnClickListener itemOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the child row id is handled; clicks from any other view passed here do nothing.
            if (v.getId() == R.id.traffic_layout) {
                User ownUser = AppLib.getInstance().userMgr.getUser();
                if (ownUser != null && ownUser.isLogon) {
                    Device dev = (Device) v.getTag();
                    // A device without a custom SIM card of the isBeltetixCustomSimCard kind, or a
                    // missing tag, falls back to SimManage4UcpaasActivity.
                    boolean isNew = dev != null && dev.simCardParamInfo.isBeltetixCustomSimCard();
                    Class<?> targeClass = isNew  ? SimManageActivity.class : SimManage4UcpaasActivity.class;
                    Intent intent = new Intent(getActivity(), targeClass);
                    // The device's UUID and BSSID are passed as extras so the SIM screen can
                    // identify the camera.
                    intent.putExtra("extra_uuid", dev.devUuid);
                    intent.putExtra("extra_bssid", dev.bssid);
                    startActivity(intent);
                } else {
                    // Without a logged-in user the SIM screen is not opened: a toast asks for
                    // login and the logon screen starts in a new task.
                    VToast.makeShort(R.string.user_need_logon);
                    Intent i = new Intent(activity, LogonActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                }
            }
        }
    };
    private TextView mTvLogin;
    private TextView totalPointTv;
    private TextView totalPointIcon;
    private View login_view;
    private View customView;
    private View totalCreditsLayout;
    /**
     * These counters are written inside doInBackground of the async tasks and read afterwards in
     * their onPostExecute on the UI thread; they keep their last value when a query fails.
     */
    private int followNum = 0;
    private int fansNum =  0;
    private int goldNum = 0;
    private int couponNum = 0;
    private int msgNum = 0;
    private int newMsgNum = 0;
    private boolean isDebug = true;
    private boolean isSimMoreExpand = false;
    /**
     * Maps a group position to the holder last bound by getGroupView, so the expand and collapse
     * listeners can swap that group's arrow icon; only position 0 is ever populated, because the
     * adapter holds a single group.
     */
    private HashMap<Integer, GroupViewHolder> cacheViews  = new HashMap<>();
    /**
     * Filled by reInitWarns under the keys "update", "appStore" and "devStore"; isHasWarn reports
     * true if any stored value is true, and the map is empty until the first reInitWarns.
     */
    public HashMap<String, Boolean>    mineWarns = new HashMap<String, Boolean>();
    private ResourceService mResService;
    /**
     * Cached user, replaced in reInitData when logged in and with the message argument on
     * SVR_USER_LOGGED; updateTotalPointView and the avatar click read this field rather than
     * asking userMgr again.
     */
    private User user;
    private boolean isFirstShow = true;

    //增加多图标替换
    private ImageView mIvAvatarDecorate; //头像包框
    private ImageView mIvMessage; //My message
    private ImageView mIvRanking; //Ranking LIst
    private ImageView mIvSimcard; //Car camera
    private ImageView mIvOrder; //My order
    private ImageView mIvSetting; //Settings
    private ImageView mIvHelp; //Help
    private ImageView mIvAbout; //About
    /**
     * Set once the ViewStub is inflated and bound; until then every view field from initViewStub
     * is null, which is why onResume and msgArrival check it first.
     */
    private boolean isInitViewStub = false;
    /**
     * 检查有无更新图标
     * */
    private void checkUpdateIcon(){
        // Replacement icons are used only when the resource service flags an update and the app
        // runs in the app mode tested here; the directory is the temp cache root plus
        // "old_resource/" plus the resource directory name, and nothing happens when that
        // directory does not exist.
        if(mResService.isShouldUpdate && GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix){
            String path = StorageMgr.CACHE_TEMP_RESOURCE + "old_resource/" + mResService.getResDirName()+"/";
            File f = new File(path);
            if(f.exists()){
                handleUpdateIcon(getActivity(),path);
            }
        }
    }

    /**
     * Searches the fragment's root view only, so views inside the ViewStub are found only after
     * tabFragmentAppear has inflated it.
     */
    private View findViewById(int id){
        if(rootView == null) return null;
        return rootView.findViewById(id);
    }
    /**
     * 替换多个图标
     * */
    private void handleUpdateIcon(Context context,String path) {
        // Loads eight bitmaps from the resource directory: the avatar frame through the
        // width-and-height overload (70 by 20), every other icon through the single-width overload
        // (25). The SIM icon goes into a field for later rows. The other images are applied,
        // together with the header background colour, only when the six menu icons passed to
        // isBitmapsNotNull all loaded. The avatar frame is not part of that check. An exception
        // during loading skips the whole apply step, requests garbage collection and prints the
        // stack trace.
        try {
            final int porintWidth = 70;
            final int porintHeigth = 20;
            final  int iconWidth=25;
            String picAvatarDecorate = "avatar_crown.png";
            Bitmap bitmapAvatarDecorate = mResService.getBitmap(context,path + picAvatarDecorate,porintWidth, porintHeigth);

            String picMessage = "mine_message.png";
            Bitmap bitmapMessage = mResService.getBitmap(context,path + picMessage, iconWidth);

            String picRanking = "mine_rankingList.png";
            Bitmap bitmapRanking = mResService.getBitmap(context,path + picRanking, iconWidth);

            String picSimCard = "mine_simcard_flow.png";
            // Stored instead of applied because the SIM rows are drawn later by
            // refreshSimcardManageView and the adapter, which read it through
            // handleUpdateSimcardIcon.
            mSimcardBitmap = mResService.getBitmap(context,path + picSimCard, iconWidth);

            String picOrder = "mine_my_order.png";
            Bitmap bitmapOrder = mResService.getBitmap(context,path + picOrder, iconWidth);

            String picMineSetting = "mine_setting.png";
            Bitmap bitmapMineSetting = mResService.getBitmap(context,path + picMineSetting, iconWidth);

            String picHelp = "mine_help.png";
            Bitmap bitmapMineHelp = mResService.getBitmap(context,path + picHelp, iconWidth);

            String picAbout = "mine_about.png";
            Bitmap bitmapMineAbout = mResService.getBitmap(context,path + picAbout, iconWidth);

            if (mResService.isBitmapsNotNull(bitmapMessage, bitmapRanking, bitmapOrder, bitmapMineSetting, bitmapMineHelp, bitmapMineAbout)) {
                mIvAvatarDecorate.setImageBitmap(bitmapAvatarDecorate);
                mIvMessage.setImageBitmap(bitmapMessage);
                mIvRanking.setImageBitmap(bitmapRanking);
                mIvOrder.setImageBitmap(bitmapOrder);
                mIvSetting.setImageBitmap(bitmapMineSetting);
                mIvHelp.setImageBitmap(bitmapMineHelp);
                mIvAbout.setImageBitmap(bitmapMineAbout);
                //设置背景色
                personal_table_row.setBackgroundColor(mResService.getColor(mResService.mResColor));
            }
        } catch (Exception e) {
           System.gc();
           e.printStackTrace();
        }
    }

    /**
     * Uses the resource manager from AppLib and, besides the update flag and app mode, also
     * requires isAllIconsExists; when mSimcardBitmap is still null the given view keeps whatever
     * image it already shows.
     */
    private void handleUpdateSimcardIcon(ImageView iconImg){
        ResourceService resService = AppLib.getInstance().resMgr;
        if(resService.isAllIconsExists() && resService.isShouldUpdate && GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix){
            if(mSimcardBitmap!=null)
                iconImg.setImageBitmap(mSimcardBitmap);
        }
    }


    /**
     * Returns true when the current userMgr user's login name differs from the stored one.
     * Otherwise it returns true only when the stored time is not today. For example, the same user
     * last shown the dialog yesterday gets true, while one shown it earlier today gets false; the
     * default stored time of -1 is not today, so it also gives true.
     */
    private boolean canShowDlg(String lastDlgLoginName, long showDlgTime){
        //1.当前用户不一样
        String lastLoginName = AppLib.getInstance().userMgr.getUser().loginName;
        if(!StringUtils.isEqual(lastLoginName, lastDlgLoginName)){
            return true;
        }
        //2.不是同一天
        return !DateUtils.isToday(showDlgTime);
    }

    /**
     * Only for a logged-in user: reads the last shown name and time from VParams, shows the daily
     * login dialog with the user's login day count, then stores the current time and the login
     * name of the cached user field, which the next canShowDlg compares against the userMgr user.
     */
    private void showDailyLoginDlg() {
        if (AppLib.getInstance().userMgr.isLogon()) {
            String lastDlgLoginName = (String) VParams.getParam("last_login_user_login_name_tagstring","");
            long lastShowDlgTime = (long) VParams.getParam("daily_login_dlg_show_time_taglong", -1L);
            if (canShowDlg(lastDlgLoginName, lastShowDlgTime)){
                DailyLoginDlg dialog = DialogUitls.createDailLoginDlg(getActivity());
                User user = AppLib.getInstance().userMgr.getUser();
                dialog.updateLoginView(user.loginDays);
                dialog.show();
                VParams.putParam("daily_login_dlg_show_time_taglong", System.currentTimeMillis());
                VParams.putParam("last_login_user_login_name_tagstring", this.user.loginName);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VLog.d(TAG, "---------------onCreateView-----------------");
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.slide_activity_mine_layout, null);
        setVisibility(false);
        bindRootView(rootView);

        initActionbarCustomView(inflater);

        alarmMgr = AppLib.getInstance().alarmMgr;
        storyService = LocalStoryService.instance();
        mResService = AppLib.getInstance().resMgr;
        user = AppLib.getInstance().userMgr.getUser();
        // Each message registered below is handled in msgArrival, and every manager used here is
        // unregistered in onDestroy; adding a registration needs a matching branch there and an
        // unregister call.
        AppLib.getInstance().userMgr.register(GlobalMsgID.SVR_USER_LOGGED, this);
        AppLib.getInstance().userMgr.register(GlobalMsgID.SVR_USER_LOGOUT, this);
        AppLib.getInstance().userMgr.register(GlobalMsgID.SVR_USER_AVATAR_CHANGED, this);
        alarmMgr.register(GlobalMsgID.SD_DEVICE_IS_OK, this);
        alarmMgr.register(GlobalMsgID.SD_PHONE_IS_OK, this);
        AppLib.getInstance().updateMgr.register(GlobalMsgID.UPDATE_STATE_CHANGE, this);
        AppLib.getInstance().pushMgr.register(GlobalMsgID.PUSH_MSG_NEW_ARRIVE, this);
        storyService.register(GlobalMsgID.TRACK_REMOTE_DOWNLOAD_SUCCESS, this);

        AppLib.getInstance().pushMgr.register(GlobalMsgID.PUSH_MSG_CAMERA_FLOW_ALARM, this);
        return rootView;
    }

    /**
     * Builds the action bar custom view that getCustomView returns. Both the points text and its
     * icon route to onClick. On a first creation the user field is still null at this point, so
     * updateTotalPointView hides the points until a login message calls it again.
     */
    private void initActionbarCustomView(LayoutInflater inflater) {
        customView = inflater.inflate(R.layout.mine_custom_layout, null);
        totalCreditsLayout = customView.findViewById(R.id.total_credits_layout);
        totalPointTv = (TextView) customView.findViewById(R.id.custom_total_credits_text);
        totalPointIcon = (TextView) customView.findViewById(R.id.custom_total_credits_icon);
        totalPointTv.setOnClickListener(this);
        totalPointIcon.setOnClickListener(this);
        updateTotalPointView();
    }

    /**
     * Must run after the ViewStub is inflated, because every lookup here targets views inside it.
     * initDisplay runs before the icon views are bound and before checkUpdateIcon loads the SIM
     * bitmap. The first SIM refresh therefore shows the layout icon, and the
     * refreshSimcardManageView that tabFragmentAppear runs afterwards can apply the replacement.
     */
    private void initViewStub() {
        settingWarnImg = (ImageView) findViewById(R.id.setting_warn_img);
        versionNewImg = (ImageView) findViewById(R.id.about_hint_img);
        driveScoreLayout = new DriveScoreLayout(getContext(), 0);
        driveScoreView = (LinearLayout) findViewById(R.id.driver_score_table_row);
        driveScoreView.addView(driveScoreLayout.getRootView());
        driveScoreView.setOnClickListener(this);

        findViewById(R.id.active_table_row).setOnClickListener(this);
        findViewById(R.id.store_table_row).setOnClickListener(this);
        findViewById(R.id.insurance_table_row).setOnClickListener(this);
        findViewById(R.id.setting_table_row).setOnClickListener(this);
        findViewById(R.id.help_table_row).setOnClickListener(this);
        findViewById(R.id.about_table_row).setOnClickListener(this);
        findViewById(R.id.ll_mine_gold).setOnClickListener(this);
        findViewById(R.id.ll_mine_msg).setOnClickListener(this);
        findViewById(R.id.ll_mine_ranking).setOnClickListener(this);
        findViewById(R.id.table_row_mine_order).setOnClickListener(this);
        // The order row is shown only in the app mode tested here and when the build is not the
        // abroad variant; every other configuration hides it.
        if (GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix && !GlobalConfig.isBelteTixAbroadVersion) {
            findViewById(R.id.table_row_mine_order).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.table_row_mine_order).setVisibility(View.GONE);
        }
        findViewById(R.id.track_table_row).setOnClickListener(this);

        ivSex = (ImageView) (findViewById(R.id.sex));
        levelTv = (TextView) findViewById(R.id.user_level);
        designation = (ImageView) findViewById(R.id.designation); 
        logonNameTv = (EmojiconTextView) findViewById(R.id.personal_account);
        personal_table_row = (RelativeLayout) findViewById(R.id.personal_table_row);
        personal_table_row.setOnClickListener(this);
        tv_person_signature = (EmojiconTextView) findViewById(R.id.tv_person_signature);

        tvFansNum = (TextView) findViewById(R.id.tv_fans_num);
        tvFansNum.setOnClickListener(this);
        tvFollowsNum = (TextView) findViewById(R.id.tv_follows_num);
        tvFollowsNum.setOnClickListener(this);

        headIV = (CircleNetworkImageView) findViewById(R.id.personal_head_img);
        headIV.setOnClickListener(this);

        // The avatar gets a white border one density-independent pixel wide, converted to pixels
        // for the current screen.
        headIV.setBorderColor(getRes().getColor(R.color.comm_text_color_white));
        headIV.setBorderWidth(DisplayUtils.dip2px(getContext(), 1.0f));



        trafficTabl = findViewById(R.id.M6p_simcard_traffic_mange_row);
        trafficAlarmIv = (ImageView) findViewById(R.id.traffic_alarm_icon);
        trafficInfoTv = (TextView) findViewById(R.id.traffic_info_tip);
        simFlowMoreIv =  (ImageView) findViewById(R.id.sim_flow_more);
        moreSimCarMag = (ExpandableListView) findViewById(R.id.more_simcard_setting);
        // Removing the default group indicator leaves the group layout's own flowMoreIcon, which
        // the expand and collapse listeners swap, as the only expand marker.
        moreSimCarMag.setGroupIndicator(null);
        trackLayout = findViewById(R.id.track_table_row);
        dividerTab = findViewById(R.id.divider_table_row_one);
        trafficTabl.setOnClickListener(this);
        devMgr = AppLib.getInstance().devMgr;
        initDisplay();

        //获取美化图标
        mIvAvatarDecorate = (ImageView)findViewById(R.id.iv_avatar_decorate);
        mIvMessage = (ImageView) findViewById(R.id.mine_msg_img);
        mIvRanking = (ImageView) findViewById(R.id.mine_ranking_img);
        mIvSimcard = (ImageView) findViewById(R.id.mine_simcard_img);
        mIvOrder = (ImageView) findViewById(R.id.mine_order_img);
        mIvSetting = (ImageView) findViewById(R.id.mine_setting_img);
        mIvHelp = (ImageView) findViewById(R.id.mine_help_img);
        mIvAbout = (ImageView) findViewById(R.id.mine_about_img);
        checkUpdateIcon();
        // Registered last because the listeners read cacheViews and expandableAdapter, which exist
        // only once the list has been bound and filled.
        initMoreSimMagListener();
    }

    @Override
    public void onPause() {
        // Marks the fragment as not visible to the user whenever it pauses; onResume sets it back
        // only when the stubbed views exist.
        super.onPause();
        setUserVisibleHint(false);
    }

    @Override
    public void onResume() {
        // Refreshes only when the base class's visible flag is set and the stub has been inflated.
        // Before the first tab appearance the views do not exist, and tabFragmentAppear performs
        // the first load instead. All open VDialogs are dismissed before reloading.
        super.onResume();
        if (visible && isInitViewStub) {
            VDialog.dismissAll();
            reInitData();
            refreshSimcardManageView();
            setUserVisibleHint(true);
        }
    }

    /**
     * Hides the journey row and starts reloading it, then branches on login state. A logged-in
     * user with a non-null User refreshes the fan and follow counts, the profile header and the
     * gold query; a logged-out state shows the login overlay. The message badge, with a remote
     * query, and the warning dots refresh in both cases.
     */
    private void reInitData(){

        updateLastJourney();
        User ownUser = AppLib.getInstance().userMgr.getUser();
        if (AppLib.getInstance().userMgr.isLogon()) {
            if (ownUser != null) {
                user = ownUser;
                updateFansAndFollow(user);
                hideLoginViewAndUpdateUserInfo();
                queryGoldAndCouponNums();
            }
        } else {
            showLoginView();
        }
        updatePushMsg(true);
        reInitWarns();
    }

    /**
     * Rebuilds the SIM views from scratch: every SIM view is hidden first, then only devices whose
     * simSupport equals SUPPORT_SIMCARD are collected. For example, with three shown devices of
     * which two support a SIM card, simFlowCount becomes 2 and the expandable list shows two
     * children; with one device only the single row appears; with none everything stays hidden.
     */
    private void refreshSimcardManageView() {
        List<Device> devs = new ArrayList<>();
        devs.addAll(devMgr.getAllToShowDevList(devMgr.getDevs()));
        simFlowCount = 0;
        ArrayList<Device> devList = new ArrayList<>();
        VLog.d(TAG, "devs:" + devs.toString());
        trafficTabl.setVisibility(View.GONE);
        // The SIM divider is hidden here and in both view builders, so it never shows in this
        // code.
        findViewById(R.id.simcard_divider).setVisibility(View.GONE);
        moreSimCarMag.setVisibility(View.GONE);
        for (int i = 0; i < devs.size(); i++) {
            Device dev = devs.get(i);
            VLog.d(TAG, "refreshSimcardManageView devs:" + dev.ssid + " " + dev.simCardParamInfo.toString());
            if (dev.simCardParamInfo.simSupport == SimCardParamInfo.SUPPORT_SIMCARD) {
                devList.add(dev);
                simFlowCount++;
            }
        }
        if (simFlowCount == 1) {
            Device dev = devList.get(0);
            initOneSimFlowView(dev);
        } else if (simFlowCount > 1) {
            initMoreSimFlowView(devList);
        }
    }

    /**
     * "update" is true when the update manager holds a non-empty list of pending downloads and
     * drives the about-row dot. The settings dot shows when either the phone or the device storage
     * mode has a warning. The activity is then sent UI_TABS_NEED_UPDATE with this fragment, so the
     * host must be an AbsActionbarActivity; it can then read isHasWarn.
     */
    private void reInitWarns(){
        mineWarns.put("update", AppLib.getInstance().updateMgr.allNeedDownInfos != null
         && !AppLib.getInstance().updateMgr.allNeedDownInfos.isEmpty());
        versionNewImg.setVisibility(mineWarns.get("update") ? View.VISIBLE : View.GONE);
        //1. 应用更新告警
        mineWarns.put("appStore",alarmMgr.isContainWarnWithModeKey(AlarmService.MODE_KEY_PHONE_SDCARD));
        //2. 设备更新告警
        mineWarns.put("devStore",alarmMgr.isContainWarnWithModeKey(AlarmService.MODE_KEY_DEVICE_SDCARD));
        settingWarnImg.setVisibility(mineWarns.get("appStore") || mineWarns.get("devStore") ? View.VISIBLE : View.GONE);
        ((AbsActionbarActivity)activity).onMsg(UiMsgId.UI_TABS_NEED_UPDATE, this);
    }

    /**
     * Sets row visibility from configuration, and order matters because later checks override
     * earlier ones. Store and help first depend on a non-empty URL string and language support.
     * The store row is then hidden regardless, so only help keeps that result. The community check
     * runs last and hides the active row even after the DD-activity check made it visible.
     */
    private void initDisplay() {
        String app_store_url = getStrings(R.string.app_store_address_url);
        findViewById(R.id.store_table_row).setVisibility(!StringUtils.isEmpty(app_store_url)
                && LanguageSupportChecker.isSupportStore(null)  ? View.VISIBLE : View.GONE);
        String app_help_url = getStrings(R.string.app_help_address_url);
        findViewById(R.id.help_table_row).setVisibility(!StringUtils.isEmpty(app_help_url)
                && LanguageSupportChecker.isSupportHelp(null) ? View.VISIBLE : View.GONE);
        findViewById(R.id.insurance_table_row).setVisibility(View.GONE);
        findViewById(R.id.insurance_table_row_diviver).setVisibility(View.GONE);
        findViewById(R.id.store_table_row).setVisibility(View.GONE);
        findViewById(R.id.divider_table_row_two).setVisibility(View.GONE);

        if (!AppLib.getInstance().userMgr.isLogon()) {
            showLoginView();
        }
        refreshSimcardManageView();
        if (GlobalConfig.isVolvoVersion() || !FunctionUtils.isSupprotFunction("app", "function_support_onroad")){
            findViewById(R.id.personal_table_row).setVisibility(View.GONE);
            findViewById(R.id.store_table_row).setVisibility(View.GONE);
            findViewById(R.id.help_table_row).setVisibility(View.GONE);
        }
        if (!GlobalConfig.isSupportDDActivity()){
            findViewById(R.id.active_table_row).setVisibility(View.GONE);
        }else{
            findViewById(R.id.active_table_row).setVisibility(View.VISIBLE);
        }
        if (!GlobalConfig.isSupportBeltetixCommunity()){
            findViewById(R.id.personal_table_row).setVisibility(View.GONE);
            findViewById(R.id.active_table_row).setVisibility(View.GONE);
            findViewById(R.id.ll_mine_msg_ranking_total).setVisibility(View.GONE);
        }
    }






    /**
     * Views of the single group header row; each instance is cached in cacheViews so the expand
     * and collapse listeners can reach its arrow icon.
     */
    class GroupViewHolder{
         ImageView simcardIcon;
         ImageView trafficAlarmIcon;
         ImageView flowMoreIcon;
    }

    	/**
    	 * Adapter with exactly one group, whose label string is never shown. childDevs is indexed
    	 * by group position, and initMoreSimFlowView always passes a one-element outer list.
    	 * Children report not selectable, so clicks arrive only through the row listener set in
    	 * getChildView.
    	 */
    	private class ExpandableAdapter extends BaseExpandableListAdapter {
    		private ArrayList<ArrayList<Device>> childDevs;
            private ArrayList<String> groupPas;

            public ExpandableAdapter(ArrayList<ArrayList<Device>> childDevs) {
                groupPas = new ArrayList<>();
                groupPas.add("group");
                this.childDevs = childDevs;
            }

            @Override
    		public Object getChild(int groupPosition, int childPosition) {
                return childDevs.get(groupPosition).get(childPosition);
    		}

    		@Override
    		public long getChildId(int groupPosition, int childPosition) {
                // Child ids are just positions and hasStableIds reports false, so ids change
                // meaning whenever the device list changes.
                return childPosition;
    		}

    		@Override
    		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
    				ViewGroup parent) {
    			ChildViewHolder childViewHolder = null;
    			if (convertView == null) {
    				childViewHolder = new ChildViewHolder();
    				convertView = View.inflate(getContext(), R.layout.sim_flow_item_for_setting, null);
    				childViewHolder.trafficLayout = (LinearLayout) convertView.findViewById(R.id.traffic_layout);
    				childViewHolder.cameraName = (TextView) convertView.findViewById(R.id.camera_name);
    				childViewHolder.simcardIcon = (ImageView) convertView.findViewById(R.id.iv_simcard_icon);
    				childViewHolder.trafficAlarmIcon = (ImageView) convertView.findViewById(R.id.traffic_alarm_icon);
    				childViewHolder.trafficInfoTip = (TextView) convertView.findViewById(R.id.traffic_info_tip);

    				convertView.setTag(childViewHolder);
    			} else {
    				childViewHolder = (ChildViewHolder) convertView.getTag();
    			}

    			Device dev = childDevs.get(groupPosition).get(childPosition);
                // The custom SIM icon only replaces the default when every icon exists, updating
                // is enabled and the app runs in BelteTix mode.
                handleUpdateSimcardIcon(childViewHolder.simcardIcon);
    			if(IOVWifiUtils.isSsidStartsWithIOV(dev)){
					childViewHolder.cameraName.setText(VerConstant.getShowWifiName(dev.thirdDeviceSsid,dev));
				}else {
					childViewHolder.cameraName.setText(VerConstant.getShowWifiName(dev.ssid,dev));
				}
    			refresnFlowInfoIv(dev, childViewHolder.trafficInfoTip);
    			if (dev.simCardParamInfo.isCustomSimCard() && (dev.simCardParamInfo.isFlowAlarm() || dev.simCardParamInfo.isDayFlowAlarm())) {
    				childViewHolder.trafficAlarmIcon.setVisibility(View.VISIBLE);
                }else {
                    childViewHolder.trafficAlarmIcon.setVisibility(View.GONE);
                }
    			// The device tag is rewritten on every bind because a recycled row may previously
    			// have shown another device, and itemOnclickListener reads the device from this
    			// tag.
    			childViewHolder.trafficLayout.setTag(dev);
    			childViewHolder.trafficLayout.setOnClickListener(itemOnclickListener);
    			return convertView;
    		}

    		@Override
            public int getChildrenCount(int groupPosition) {
                return childDevs.get(groupPosition).size();
            }

            @Override
            public Object getGroup(int groupPosition) {
                return groupPas.get(groupPosition);
            }

            @Override
            public int getGroupCount() {
                return groupPas.size();
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                GroupViewHolder groupViewHolder = null;
    		    if (convertView == null){
                    groupViewHolder = new GroupViewHolder();
                    convertView = View.inflate(getContext(), R.layout.sim_flow_group_item_for_setting, null);
                    groupViewHolder.simcardIcon = (ImageView) convertView.findViewById(R.id.iv_simcard_icon);
                    groupViewHolder.trafficAlarmIcon = (ImageView) convertView.findViewById(R.id.traffic_alarm_icon);
                    groupViewHolder.flowMoreIcon = (ImageView) convertView.findViewById(R.id.sim_flow_more);
                    convertView.setTag(groupViewHolder);
                } else {
                    groupViewHolder = (GroupViewHolder) convertView.getTag();
                }
    		    handleUpdateSimcardIcon(groupViewHolder.simcardIcon);
    		    // Overwritten on each bind so the expand and collapse listeners always reach the
    		    // holder currently on screen for that group.
    		    cacheViews.put(groupPosition,groupViewHolder);
                ArrayList<Device> devList = childDevs.get(groupPosition);
                boolean isFlowNotEnoughTip = false;
                for (Device dev : devList) {
                    if (dev.simCardParamInfo.isFlowAlarm()){
                        isFlowNotEnoughTip = true;
                        break;
                    }
                }
    		    if (isFlowNotEnoughTip){
    		        groupViewHolder.trafficAlarmIcon.setVisibility(View.VISIBLE);
                } else{
                    groupViewHolder.trafficAlarmIcon.setVisibility(View.GONE);
                }
                return convertView;
            }

            /**
             * Replaces the whole nested list and asks the list to redraw; the caller's list is
             * stored directly.
             */
            public void setData(ArrayList<ArrayList<Device>> childDevs) {
                this.childDevs = childDevs;
                notifyDataSetChanged();
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return false;
            }

            class ChildViewHolder {
                LinearLayout trafficLayout;
                TextView cameraName;
                ImageView trafficAlarmIcon;
                ImageView simcardIcon;
                TextView trafficInfoTip;

            }
        }


    /**
     * Used when exactly one SIM device exists: the row's tag carries the device for the
     * M6p_simcard_traffic_mange_row branch in onClick, the arrow becomes the plain next image, and
     * the alarm icon follows the same custom-card-and-alarm rule as the child rows.
     */
    private void initOneSimFlowView(Device dev) {
        trafficTabl.setTag(dev);
        trafficTabl.setVisibility(View.VISIBLE);
        findViewById(R.id.simcard_divider).setVisibility(View.GONE);
        handleUpdateSimcardIcon(mIvSimcard);
        moreSimCarMag.setVisibility(View.GONE);
        simFlowMoreIv.setImageResource(R.drawable.setting_next_img);
        refresnFlowInfoIv(dev, trafficInfoTv);
        SimCardParamInfo simInfo = dev.simCardParamInfo;
        if (simInfo.isCustomSimCard() && (simInfo.isFlowAlarm()
                || simInfo.isDayFlowAlarm())) {
            trafficAlarmIv.setVisibility(View.VISIBLE);
        } else {
            trafficAlarmIv.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the SIM devices into a single group at position 0 and either creates the adapter on
     * the first call or hands it the new data; the visibility is set twice with the same value.
     */
    private void initMoreSimFlowView(ArrayList<Device> devList) {
        trafficTabl.setVisibility(View.GONE);
        findViewById(R.id.simcard_divider).setVisibility(View.GONE);
        moreSimCarMag.setVisibility(View.VISIBLE);
        moreSimCarMag.setVisibility(View.VISIBLE);
        ArrayList<ArrayList<Device>> allDevs = new ArrayList<>();
        allDevs.add(devList);
        if (expandableAdapter == null){
            expandableAdapter = new ExpandableAdapter(allDevs);
            moreSimCarMag.setAdapter(expandableAdapter);
        } else {
            expandableAdapter.setData(allDevs);
        }
    }

    /**
     * Chooses the traffic text in a fixed order. With no logged-in user it asks the user to log in
     * first. A non-custom card clears the text. For a custom card, the not-activated tip wins
     * first, then with no alarms the remaining traffic is shown, then a day alarm outranks a flow
     * alarm. A flow alarm shows "not enough" plus the remaining traffic, replaced by the no-flow
     * text when isNoFlowLeft is true.
     */
    private void refresnFlowInfoIv(Device dev, TextView trafficSimIv) {
        SimCardParamInfo simInfo = dev.simCardParamInfo;
        User ownUser = AppLib.getInstance().userMgr.getUser();
        if (ownUser != null && ownUser.isLogon) {
            if (simInfo.isCustomSimCard()) {
                if (simInfo.isNeedSimEnableTip()) {
                    trafficSimIv.setText(getStrings(R.string.sim_not_activated_tip));
                } else if (!simInfo.isDayFlowAlarm() && !simInfo.isFlowAlarm()) {
                    trafficSimIv.setText(SimCardParamInfo.getFlowShowStr(simInfo.dataRemainTraffic));
                } else {
                    if (simInfo.isDayFlowAlarm()) {
                        trafficSimIv.setText(getStrings(R.string.sim_flow_day_alarm));
                    } else if (simInfo.isFlowAlarm()) {
                        StringBuilder flowAlarm = new StringBuilder();
                        flowAlarm.append(getStrings(R.string.sim_traffic_not_enough)).append(SimCardParamInfo.getFlowShowStr(simInfo.dataRemainTraffic));
                        trafficSimIv.setText(flowAlarm);
                        if (simInfo.isNoFlowLeft()){
                            trafficSimIv.setText(R.string.sim_card_no_flow);
                        }
                    }
                }
            } else {
                trafficSimIv.setText("");
            }
        } else {
            trafficSimIv.setText(getStrings(R.string.sim_not_activated_logon_first));
        }

    }

    /**
     * The track row is always hidden. The VTask's doBackground loads the last journey fragments
     * from the story service, and its doPost shows the score view and its divider only when a
     * result with a non-null track arrives, otherwise hiding both.
     */
    private void updateLastJourney() {
        trackLayout.setVisibility(View.GONE);
        new VTask<Object, Resfrag>(){
			@Override
			protected Resfrag doBackground(Object param) {
				return storyService.getLastResFrags();
			}

			@Override
			protected void doPost(Resfrag param) {
		        if (param == null || param.track == null) {
		            driveScoreView.setVisibility(View.GONE);
		            dividerTab.setVisibility(View.GONE);
		            return;
		        }
		        driveScoreView.setVisibility(View.VISIBLE);
		        dividerTab.setVisibility(View.VISIBLE);
		        driveScoreLayout.setData(param);

			}
        };
    }

    /**
     * The points show only for a logged-in user with point data when LanguageSupportChecker allows
     * motor scores; any failed condition hides both the text and the icon.
     */
    private void updateTotalPointView() {
        if (user == null || !user.isLogon || user.point == null || !LanguageSupportChecker.isSupportMotorScore(null)) {
            totalPointTv.setVisibility(View.GONE);
            totalPointIcon.setVisibility(View.GONE);
            return;
        }
        totalPointTv.setVisibility(View.VISIBLE);
        totalPointIcon.setVisibility(View.VISIBLE);
        totalPointTv.setText("" + user.point.totalPoints);
    }

    /**
     * Fire-and-forget query that runs only while internet is connected; its result is not read
     * here, and nothing refreshes on completion in this method.
     */
    private void queryGoldAndCouponNums(){
        SystemUtils.asyncTaskExec(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                if(AppLib.getInstance().phoneMgr.netMgr.isInternetConnected())
                    AppLib.getInstance().userMgr.queryGoldAndCouponNums();
                return null;
            }
        });
    }

    /**
     * In the returned array, index 0 is the fan count and index 1 the follow count. A failed or
     * offline query keeps the previous values. The counts are passed to MessageFormat as strings,
     * so a count of 1200 shows as "1200" instead of getting number grouping.
     */
    private void updateFansAndFollow(final User user) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                try {
                    if(AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()){
                        int[] nums = AppLib.getInstance().userMgr.queryAttentonNums(user);
                        if(nums != null){
                            followNum = nums[1];
                            fansNum = nums[0];
                        }
                    }
                } catch (Exception e) {
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer num) {
                TextView tvFansNum = (TextView) findViewById(R.id.tv_fans_num);
                tvFansNum.setText(MessageFormat.format(getStrings(R.string.onroad_attention_fans),""+fansNum));

                TextView tvFollowsNum = (TextView) findViewById(R.id.tv_follows_num);
                tvFollowsNum.setText(MessageFormat.format(getStrings(R.string.onroad_attention_follow),""+followNum));
            }
        });
    }
  
    /**
     * With needQueryRemote the server is first asked about new messages, which reInitData does; on
     * PUSH_MSG_NEW_ARRIVE only the local counts are re-read. The badge hides at zero, shows the
     * exact count up to 99, and caps larger counts, so 7 shows "7" and 150 shows "99+".
     */
    private void updatePushMsg(final boolean needQueryRemote) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                try {
                    if (needQueryRemote && AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
                        AppLib.getInstance().userMgr.queryWhetherHasNewMsg();
                    }
                    msgNum = AppLib.getInstance().pushMgr.getPushMsgListNum();
                    newMsgNum = AppLib.getInstance().pushMgr.getNewPushMsgNum();
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer num) {
                TextView tv_msg_new_num = (TextView) findViewById(R.id.tv_msg_new_num);
                if (newMsgNum > 0) {
                    tv_msg_new_num.setVisibility(View.VISIBLE);
                    if (newMsgNum > 99) {
                        tv_msg_new_num.setText("99+");
                    } else {
                        tv_msg_new_num.setText(newMsgNum + "");
                    }
                }else{
                    tv_msg_new_num.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 隐藏登录页面
     */
    private void hideLoginViewAndUpdateUserInfo() {
        // Removes the login overlay if present, restores the header children to VISIBLE and fills
        // them from the cached user field.
        if (login_view != null) {
            personal_table_row.removeView(login_view);
        }
        setPersonLayoutVisible(View.VISIBLE);
        updateUserInfo(user);
    }

    /**
     *更新用户信息
     */
    private void updateUserInfo(User user) {
        // Does nothing without a user. The signature falls back to the default prompt only while
        // the fragment is added, since that text comes from resources. The avatar uses the local
        // cover file when its path exists on disk, otherwise the default image.
        if (user == null)
            return;
        logonNameTv.setString(user.nickName);
        tv_person_signature.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(user.des)) {
            tv_person_signature.setString(user.des);
        } else if(this.isAdded()){
            tv_person_signature.setString(getStrings(R.string.signing_messages));
        }
        if (!StringUtils.isEmpty(user.localCoverPath) && new File(user.localCoverPath).exists()) {
            headIV.setImageDrawable(Drawable.createFromPath(user.localCoverPath));
        } else {
            headIV.setImageResource(R.drawable.user_img_unknown_user);
        }
        upDateUserDesignation(user);
        updateUserLevel(user);
    }

    /**
     *更新用户等级
     */
    private void updateUserLevel(User user) {
        if (user == null)
            return;
        try {
            switch (user.grade.level) {
                case 1:
                    levelTv.setText(String.format(getString(R.string.level_text), "1"));
                    break;
                case 2:
                    levelTv.setText(String.format(getString(R.string.level_text), "2"));
                    break;
                case 3:
                    levelTv.setText(String.format(getString(R.string.level_text), "3"));
                    break;
                case 4:
                    levelTv.setText(String.format(getString(R.string.level_text), "4"));
                    break;
                case 5:
                    levelTv.setText(String.format(getString(R.string.level_text), "5"));
                    break;
                case 6:
                    levelTv.setText(String.format(getString(R.string.level_text), "6"));
                    break;
                case 7:
                    levelTv.setText(String.format(getString(R.string.level_text), "7"));
                    break;
                case 8:
                    levelTv.setText(String.format(getString(R.string.level_text), "8"));
                    break;
                case 9:
                    levelTv.setText(String.format(getString(R.string.level_text), "9"));
                    break;
                case 10:
                    levelTv.setText(String.format(getString(R.string.level_text), "10"));
                    break;
                default:
                    levelTv.setText(String.format(getString(R.string.level_text), "1"));
                    break;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    private void upDateUserDesignation(User user) {
        // Only designation type 5 has an icon; every other type leaves iconResId at -1, which
        // fails the positive check and hides the view.
        int iconResId = -1;
        switch (user.getShowDesignationType()) {
        case 5:
            iconResId = R.drawable.icon_neice_user;
            break;
        }
        if (iconResId > 0) {
            designation.setVisibility(View.VISIBLE);
            designation.setImageResource(iconResId);
        } else {
            designation.setVisibility(View.GONE);
        }
    }

    /**
     * Removes any earlier overlay first so repeated calls never stack two login views. The header
     * children go INVISIBLE rather than GONE, so the row keeps its size behind the centred
     * overlay. The special button background applies under the same update condition as the icons,
     * and the points views are hidden.
     */
    private void showLoginView() {
        if (login_view != null) {
            personal_table_row.removeView(login_view);
        }
        // Runs before the overlay is added, so the new login view is not among the children hidden
        // here.
        setPersonLayoutVisible(View.INVISIBLE);
        login_view = View.inflate(getActivity(), R.layout.widget_login_layout, null);
        mTvLogin = (TextView) login_view.findViewById(R.id.tv_login);
        // -2 is the wrap-content size for both dimensions, and -1 as the rule anchor means the
        // centring rule is enabled.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        personal_table_row.addView(login_view, params);
        if(mResService.isShouldUpdate && GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix){
            mTvLogin.setBackgroundResource(R.drawable.btn_festival_bg);
        }
        login_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 // A network connect task starts without a listener before the logon screen opens;
                 // SINGLE_TOP avoids stacking a second logon activity on top of an existing one.
                 AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
                 Intent i = new Intent(getActivity(), LogonActivity.class);
                 i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                 startActivity(i);
            }
        });
        hideScoreLayout();
    }

    /**
     * Applies the state to the children present at call time, which is why showLoginView calls it
     * before adding the overlay and hideLoginViewAndUpdateUserInfo after removing it.
     */
    private void setPersonLayoutVisible(int state){
        int count = personal_table_row.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = personal_table_row.getChildAt(i);
            v.setVisibility(state);
        }
    }

    private void hideScoreLayout() {
        // Returns quietly if the action bar views have not been built yet.
        if (totalPointIcon == null || totalPointTv == null)
            return;
        totalPointTv.setVisibility(View.GONE);
        totalPointIcon.setVisibility(View.GONE);
    }

    public void setSimFlowOnclick() {
        // Expands the single group; it needs the expandable list bound and its adapter set, which
        // happens only after a refresh found several SIM devices.
        moreSimCarMag.expandGroup(0);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; several rows share the logon check through
        // ServerUiUtils.checkLogonAndDoSomething, while others test login state inline.
        switch (v.getId()) {
            case R.id.M6p_simcard_traffic_mange_row: {
                User ownUser = AppLib.getInstance().userMgr.getUser();
                // The device tag was set by initOneSimFlowView; this branch starts the activity
                // from the host activity with CLEAR_TOP, unlike the child-row listener.
                Device dev = (Device) v.getTag();
                if (ownUser != null && ownUser.isLogon) {
                    boolean isNew = dev != null && dev.simCardParamInfo.isBeltetixCustomSimCard();
                    Class<?> targeClass = isNew  ? SimManageActivity.class : SimManage4UcpaasActivity.class;
                    Intent intent = new Intent(getActivity(), targeClass);
                    intent.putExtra("extra_uuid", dev.devUuid);
                    intent.putExtra("extra_bssid", dev.bssid);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                } else {
                    VToast.makeShort(R.string.user_need_logon);
                    Intent i = new Intent(activity, LogonActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                }
                break;
            }
            case R.id.custom_total_credits_icon:
            case R.id.custom_total_credits_text:
            case R.id.score_table_row:
                // The points entries start a network connect task, then open the points screen for
                // a logged-in user or the logon screen otherwise, both with SINGLE_TOP.
                AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
                if (!AppLib.getInstance().userMgr.isLogon()) {
                    Intent i2 = new Intent(getActivity(), LogonActivity.class);
                    i2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i2);
                } else {
                    Intent i = new Intent(getActivity(), UserPointActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                }
                break;
            case R.id.driver_score_table_row:
            case R.id.track_table_row:
                startActivity(new Intent(activity, MyJourneyActivity.class));
                break;
            case R.id.setting_table_row:
                Intent i = new Intent(getActivity(), SlideSettingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                AbsActionbarActivity baseActivity = (AbsActionbarActivity)activity;
                break;
            case R.id.about_table_row:
                i = new Intent(getActivity(), SlideAboutActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            case R.id.store_table_row:
                i = new Intent(getActivity(), WebActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("web_url", getStrings(R.string.app_store_address_url));
                i.putExtra("title", getStrings(R.string.sliderbar_lab_store));
                startActivity(i);
                break;
            case R.id.help_table_row:
                i = new Intent(getActivity(), WebActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("web_url", getStrings(R.string.app_help_address_url));
                i.putExtra("title", getStrings(R.string.sliderbar_lab_onlinehelp));
                startActivity(i);
                break;
            case R.id.insurance_table_row:
                i = new Intent(getActivity(), WebActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("web_url", getStrings(R.string.app_insurance_address_url));
                i.putExtra("title", getStrings(R.string.sliderbar_lab_insurance));
                startActivity(i);
                break; 
            case R.id.ll_mine_gold:
                // The gold shop URL is the shopping server base plus a fixed page path. The
                // callback also passes the current user's id, level, gold and coupon count as
                // extras, so it reads a fresh User from userMgr instead of the cached field.
                OnLogonCallback callback = new OnLogonCallback() {
                    @Override
                    public void onLogon(boolean success) {
                        User user = AppLib.getInstance().userMgr.getUser();
                        Intent i = new Intent(getActivity(), GoldWebActivity.class);
                        String shopUrl = ServerApiPre.SERVER_URL_SHOPPING + "/appweb/shopping/index.html";
                        i.putExtra("web_url", shopUrl);
                        i.putExtra("title", getStrings(R.string.gold_exchange_text));
                        i.putExtra("isCanGoBack", true);
                        i.putExtra("userId", user.id);
                        i.putExtra("level", user.grade.level);
                        i.putExtra("gold", user.grade.gold);
                        i.putExtra("coupon", user.couponNum);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                };
                ServerUiUtils.checkLogonAndDoSomething(activity, callback); 
                break; 
            case R.id.ll_mine_msg:
                callback = new OnLogonCallback() {
                    @Override
                    public void onLogon(boolean success) {
                        Intent i = new Intent(getActivity(), PushMulitMsgNewShowActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                };
                ServerUiUtils.checkLogonAndDoSomething(activity, callback); 
                break;
            case R.id.ll_mine_ranking:
                callback = new OnLogonCallback() {
                    @Override
                    public void onLogon(boolean success) {
                        Intent i = new Intent(getActivity(), TrackRankActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                };
                ServerUiUtils.checkLogonAndDoSomething(activity, callback); 
                break;

            case R.id.personal_table_row:
                 AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
                 // A logged-in user opens UserInfoActivityRE when GlobalConfig.isRoadEyesVersion
                 // is true, otherwise PersonalHomePageActivity with the user passed as a
                 // Parcelable. Without login, both branches of the abroad check open the same
                 // logon screen.
                 if (AppLib.getInstance().userMgr.isLogon()){
                     Intent intentPersonInfo = null;
                     User user = AppLib.getInstance().userMgr.getUser();
                     if (GlobalConfig.isRoadEyesVersion()){
                         intentPersonInfo = new Intent(getActivity(), UserInfoActivityRE.class);
                     }else {
                         intentPersonInfo = new Intent(getActivity(), PersonalHomePageActivity.class);
                         intentPersonInfo.putExtra("show_user", (Parcelable) user);
                     }
                     intentPersonInfo.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                     startActivity(intentPersonInfo);
                 }else {
                    if (GlobalConfig.IS_ABROAD_PHONE) {
						Intent intent = new Intent(getActivity(), LogonActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} else {
						i = new Intent(getActivity(), LogonActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(i);
					}
				}
                break;
            case R.id.personal_head_img:
                // Without a cached user the click is ignored. A local avatar file that exists wins
                // over the remote path, and whichever one is not chosen is sent as an empty
                // string.
                if (user == null)
                  return;
                    String avata_local = "";
                    String avata_remote = "";
                    //判断头像文件是否存在
                    if (!StringUtils.isEmpty(user.localCoverPath) && new File(user.localCoverPath).exists()) {
                        avata_local = user.localCoverPath;
                    } else if (!StringUtils.isEmpty(user.coverPath)) {
                        avata_remote = user.coverPath;
                    }
                i = new Intent(getActivity(), AvataActivity.class);
                i.putExtra("avata_remote",avata_remote);
                i.putExtra("avata_local",avata_local);
                startActivity(i);
                break;
            case R.id.active_table_row: 
                callback = new OnLogonCallback() {
                    @Override
                    public void onLogon(boolean success) {
                         Intent i = new Intent(getActivity(), ActiveMyActivity.class);
                         i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                         startActivity(i);
                    }  
                };
               ServerUiUtils.checkLogonAndDoSomething(getActivity(), callback);
               break;
            case R.id.table_row_mine_order :
                callback = new OnLogonCallback() {
                    @Override
                    public void onLogon(boolean success) {
                        // The waiting dialog is created once, on the first onPreConn, and each
                        // callback returns false. A successful connection opens the order list
                        // with type 1; a failed connection closes the dialog and shows a network
                        // error, and onException only closes the dialog.
                        netMgr.startInternetConnectTask(new NetworkConnectListener() {
                            WaitingDialog waitingDlg;
                            
                            @Override
                            public boolean onPreConn(boolean hasNetwork, boolean needContinue) {
                                if (waitingDlg == null) {
                                    waitingDlg = WaitingDialog.createGeneralDialog(getActivity(), getString(R.string.comm_waiting));
                                    waitingDlg.show();
                                }
                                return false;
                            }
                            
                            @Override
                            public boolean onConnecting() {
                                return false;
                            }
                            
                            @Override
                            public void onConnectResult(boolean isSuccess, boolean isClient) {
                                Intent intent = null;
                                if(isSuccess){
                                    try{
                                        intent = new Intent(getActivity(), OrderListActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("order_list_type", 1);
                                        startActivity(intent);
                                    }catch(NullPointerException npe){
                                        VLog.e(TAG, npe.toString());
                                    }
                                }else{
                                    if (waitingDlg != null && waitingDlg.isShowing()) {
                                        waitingDlg.dismiss();
                                    }
                                    VToast.makeLong(R.string.svr_network_err);
                                }
                            }
                            
                            @Override
                            public void onException(int type) {
                                if (waitingDlg != null && waitingDlg.isShowing()) {
                                    waitingDlg.dismiss();
                                }
                            }
                        });
                      
                    }
                    
                };
                ServerUiUtils.checkLogonAndDoSomething(getActivity(), callback);
                break;
            case R.id.tv_fans_num:
                    // Fans and follows open their lists for the current userMgr user, passed as a
                    // Parcelable with SINGLE_TOP.
                    Intent fansintent = new Intent(getActivity(), UserFansActivity.class);
                    fansintent.putExtra("extra_user", (Parcelable) AppLib.getInstance().userMgr.getUser());
                    fansintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(fansintent);
                break;
            case R.id.tv_follows_num:
                    Intent followIntent = new Intent(getActivity(), UserFollowActivity.class);
                    followIntent.putExtra("extra_user", (Parcelable) AppLib.getInstance().userMgr.getUser());
                    followIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(followIntent);
                break;
        }
    }

    @Override
    public boolean msgArrival(int what, final Object arg) {
        if(isDetached() || isRemoving() || !isAdded()) return false;
        if(!isInitViewStub) return false;
        if (what == GlobalMsgID.SD_DEVICE_IS_OK || what == GlobalMsgID.SD_PHONE_IS_OK 
                        || what == GlobalMsgID.UPDATE_STATE_CHANGE){
            runOnUi(new Runnable(){
                @Override
                public void run() {
                        reInitWarns();
                }});
        }else if (what == GlobalMsgID.TRACK_REMOTE_DOWNLOAD_SUCCESS){
            updateLastJourney();
        }else if (what == GlobalMsgID.PUSH_MSG_NEW_ARRIVE){
            updatePushMsg(false);
        }else if (what == GlobalMsgID.SVR_USER_LOGGED) {
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    user = (User) arg;
                    hideLoginViewAndUpdateUserInfo();
                    updateTotalPointView();
                    updateFansAndFollow(user);
                }
            });
        } else if (what == GlobalMsgID.SVR_USER_LOGOUT) {
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    showLoginView();
                }
            });
        } else if (what == GlobalMsgID.SVR_USER_AVATAR_CHANGED) {
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    // The message argument is taken as the User whose local cover path holds the
                    // new avatar file.
                    headIV.setImageDrawable(Drawable.createFromPath(((User) arg).localCoverPath));
                }
            });
        }else if (what == GlobalMsgID.PUSH_MSG_CAMERA_FLOW_ALARM) {
            refreshSimcardManageView();
        }
        return false;
    }

    @Override
    protected boolean isCustomTitleEnabled() {
        return false;
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        alarmMgr.unRegister(this);
        storyService.unRegister(this);
        AppLib.getInstance().userMgr.unRegister(this);
        AppLib.getInstance().updateMgr.unRegister(this);
        AppLib.getInstance().pushMgr.unRegister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View getCustomView() {
        return customView;
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.main_fragment_mine);
    }

    @Override
    public int getOptionsMenu() {
        return R.menu.menu_action_mine_msg;
    }

    @Override
    public void onOptionsMenuShow(Menu menu, boolean isOverflow) {
    	menu.findItem(R.id.action_mine_msg).setVisible(false);
    }

    @Override
    public boolean isHasWarn() {
        Collection<Boolean> warns = mineWarns.values();
        for (boolean f : warns) {
            if(f) return f;
        }
        return false;
    }
    
    @Override
    public void tabFragmentAppear(boolean isAppear) {
        if(isAppear){
            VLog.v(TAG, "tabFragmentAppear isShow = " + isAppear + ", isVisible() = "
                    + isVisible() + ", isInitOk = " + isInitOk());
            if(!isInitViewStub){
                ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.viewstub_mine_layout);
                viewStub.inflate();
                initViewStub();
                isInitViewStub = true;
            }
            reInitData();
            refreshSimcardManageView();
            if ((moreSimCarMag != null) && (expandableAdapter != null)){
                if (moreSimCarMag.isGroupExpanded(0)){
                    moreSimCarMag.collapseGroup(0);
                    moreSimCarMag.expandGroup(0);
                }
            }
        }
    }
    
    private void initMoreSimMagListener() {
  	// Collapse shrinks the list to a fixed height of one item plus the top margin and shows the
  	// collapsed arrow on the cached group holder.
  	moreSimCarMag.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
  	  @Override
  	  public void onGroupCollapse(int groupPosition) {
  		int h = getResources().getDimensionPixelSize(R.dimen.sim_item_height);  //总高度写死一个数值
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
         lp.topMargin = getResources().getDimensionPixelSize(R.dimen.sim_item_top_margin);
         moreSimCarMag.setLayoutParams(lp);
         cacheViews.get(groupPosition).flowMoreIcon.setImageResource(R.drawable.setting_more_img);
       }
     });
      
 	moreSimCarMag.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

 			@Override
			public void onGroupExpand(int groupPosition) {
 			int childCount = expandableAdapter.getChildrenCount(0);
           int heightPix = getResources().getDimensionPixelSize(R.dimen.sim_item_height);  //此处item_height直接用分组的表示，否则需要设置大小
          int dividerHeight = moreSimCarMag.getDividerHeight();
         int height = heightPix*childCount + heightPix + dividerHeight*childCount;  //总高度
         VLog.d(TAG,"childCount:"+childCount+"  heightPix:"+heightPix +" dividerHeight:"+dividerHeight+" height:"+height);
           LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
         lp.topMargin = getResources().getDimensionPixelSize(R.dimen.sim_item_top_margin);
         moreSimCarMag.setLayoutParams(lp);
          // The arrow of the expanded group's cached holder switches to the expanded image; this
          // relies on getGroupView having bound that group first.
          cacheViews.get(groupPosition).flowMoreIcon.setImageResource(R.drawable.setting_more_expand);
        }
    });
}
}
