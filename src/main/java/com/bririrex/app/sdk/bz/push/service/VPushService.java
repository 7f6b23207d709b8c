/*
 * Central push message service, kept as a process-wide instance that is set in its constructor and
 * cleared in destroy. preInit restores binding state and the push id from VParams and creates the
 * DAOs and the cached list, so it must run before init. init files camera alarms queued offline,
 * then replays every queued message through onPushMsgArrive, which routes each message by msgType
 * to device handlers, the database, the cached list and app notifications. Other methods handle
 * alias binding, rebuilding the cached list from the database, and switching push by the phone's
 * country.
 */
package com.bririrex.app.sdk.bz.push.service;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.push.db.InteractMsgDao;
import com.bririrex.app.sdk.bz.push.db.VPushMsgDao;
import com.bririrex.app.sdk.bz.push.model.InteractMsg;
import com.bririrex.app.sdk.bz.push.model.VPushConstant;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/** 推送 */
public class VPushService extends AbsService {
    private static final String TAG                = "VPushService";
    private static VPushService instance;

    private static final String COUNTRY_TAG_PRE    = "countrycode_";

    private static final int    COUNTRY_CODE_CHINA = 86;

    // 离线消息
    private static List<VPushMsg> offlineMsgList = new ArrayList<VPushMsg>();
    // 摄像头告警消息
    private List<VPushMsg>    camAlarmMsgList;

    /**
     * Cached messages for display: created in preInit, rebuilt by getPushMsgList and prepended to
     * by onPushMsgArrive, so it is null until preInit runs.
     */
    private List<VPushMsg>    pushMsgList;

    /**
     * Empty until set by setPushId or read back from VParams.
     */
    private String                cPushId   = "";
    private boolean               isBind    = false;

    public VPushMsgDao             pushMsgDao;
    private InteractMsgDao        interactMsgDao;

    /**
     * True when the alias came from an account login name rather than a random or default name.
     */
    private boolean               isBindVyCount   = false;
    private String                bindedAlias="";

    private User cUser;

    private AccountService accountService;


    public VPushService(Context context) {
        super(context);
        // Each new instance replaces the one that getInstance returns.
        instance = this;
    }

    public static VPushService getInstance() {
        return instance;
    }

    /**
     * Only type 4 camera alarms are copied, and the list is created on the first one, so
     * getOfflineCamAlarmMsg returns null when none were queued.
     */
    private void handOfflineCamAlarmMsg() {
        VLog.d(TAG, "handOfflineCamAlarmMsg():offlineMsgList:" + offlineMsgList.toString());
        for (VPushMsg pushMsg : offlineMsgList) {
            if (pushMsg.msgType == VPushConstant.VPUSH_MSGTYPE_CAMERA_ALARM) {
                if (camAlarmMsgList == null) {
                    camAlarmMsgList = new ArrayList<VPushMsg>();
                }
                camAlarmMsgList.add(pushMsg);
            }
        }
    }

    private void handOfflineMsg() {
        for (VPushMsg pushMsg : offlineMsgList) {
            // Replays with isForeground false, so queued camera alarms are stored and listed but
            // never raise the foreground alarm message.
            onPushMsgArrive(pushMsg,false);
        }
        offlineMsgList.clear();
    }

    /**
     * Static so that messages can be queued before the service exists. Each one is inserted at
     * index 0, so replay handles the most recently saved first; a null is dropped.
     */
    public static void saveOfflineMsg(VPushMsg msg) {
        if (msg == null) {
            return;
        }
        VLog.v(TAG, "saveOfflineMsg");
        offlineMsgList.add(0, msg);
    }

    public boolean bindAlias(Context context) {
        if(accountService !=null){
            cUser = accountService.getUser();
        }

        String bindName;
        // For a logged-in account the alias is its login name with - turned into _ and + removed:
        // +86-1380 becomes 86_1380. If that alias is already bound with the account flag set, the
        // method returns early.
        if(cUser !=null && cUser.loginName !=null){
            if(!cUser.isManualLogout){
                bindName = cUser.loginName.replace("-", "_").replace("+", "");
                if (!isBind || !isBindVyCount || !bindName.equals(bindedAlias)) {
                    isBindVyCount = true;
                    VLog.i(TAG, "bindName=" + bindName + ",isBind=" + isBind);
                }else{
                    return isBind;
                }
            }else{
                // After a manual logout, an account-bound alias goes through unBindAlias, and the
                // result is the isBind state that call leaves behind.
                if (isBind && isBindVyCount) {
                    return !unBindAlias(context);
                }
                bindName = "defualt";
            }
        }else{
            // Without a user, an unbound service picks a random non-negative number as its alias
            // and marks it as not account-based.
            if (!isBind) {
                Random random=new Random();
                bindName = String.valueOf(random.nextInt(Integer.MAX_VALUE));
                isBindVyCount = false;
                VLog.i(TAG, "bindName=" + bindName + ",isBind=" + isBind);
            }else{
                bindName = "defualt";
            }
        }
        // The chosen alias and flags are written to VParams and remembered only while isBind is
        // set; otherwise only isBindVyCount may have changed, and only in memory.
        if (isBind) {
            VParams.putParam("app_push_is_bind_tagboolean",isBind);
            VParams.putParam("app_push_is_bind_vy_tagboolean",isBindVyCount);
            VParams.putParam("app_push_bind_alias_tagstring",bindName);
            bindedAlias=bindName;
        }
        return isBind;
    }

    public int deleteMsg(VPushMsg pushMsg){
        // Returns 0 when the DAO reports at least one deleted row, and -1 for a null message or
        // zero rows.
        if (pushMsg == null || pushMsgDao.deletePushMsg(pushMsg) <= 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public void destroy() {
        // After this, getInstance returns null until a new service is constructed.
        instance = null;
        super.destroy();
    }

    public List<InteractMsg> getInteractMsgList(long themeId) {
        List<InteractMsg> interactMsgList = interactMsgDao.queryInteractionsByTheme(themeId);
        // Sorted by InteractMsg.compareTo, so the newest exchange comes first.
        Collections.sort(interactMsgList);
        return interactMsgList;
    }

    /**
     * Counts over the cached list, so the Mine tabs call getPushMsgListNum first: it refills the
     * list from the database, where StorageService.queryNewComMsgs stores the new messages.
     */
    public int getNewPushMsgNum(){
        int num=0;

        for (VPushMsg pushMsg : pushMsgList) {
            if (pushMsg != null && pushMsg.msgIsNew) {
                num++;
            }
        }
        return num;
    }

    public List<VPushMsg> getOfflineCamAlarmMsg() {
        return camAlarmMsgList;
    }

    public String getPushId() {
        // An empty in-memory id is refreshed from VParams, under the key that setPushId writes.
        if(StringUtils.isEmpty(cPushId)){
            cPushId = (String) VParams.getParam("app_push_id_tagstring", "");
        }
        if(StringUtils.isEmpty(cPushId)){

        }
        VLog.v(TAG,"cPushId="+cPushId);
        return cPushId;
    }

    //获取用户关联的推送
    public List<VPushMsg> getPushMsgList(){
        // Rebuilt under the list's lock from messages with no user, plus that account's messages
        // when the account is logged in and not manually logged out, then sorted newest first. The
        // shared list object itself is returned, not a copy.
        synchronized (pushMsgList){
            pushMsgList.clear();
            pushMsgList.addAll(pushMsgDao.queryNoUserMsg());
            cUser = accountService.getUser();
            if(cUser !=null && !cUser.isManualLogout){
                pushMsgList.addAll(pushMsgDao.queryUserMsg(cUser.loginName));
            }
            Collections.sort(pushMsgList);
        }

        return pushMsgList;
    }

    public int getPushMsgListNum(){
        // Counts after a full rebuild, so each call queries the DAO again.
        return getPushMsgList().size();
    }

    @Override
    public void init() {
        // Order matters: handOfflineMsg empties the queue that handOfflineCamAlarmMsg reads.
        handOfflineCamAlarmMsg();
        handOfflineMsg();
    }

    public void onPushMsgArrive(VPushMsg pushMsg,boolean isForeground) {
        if (pushMsg == null) {
            return;
        }
        VLog.v(TAG, "onPushMsgArrive");
        cUser = accountService.getUser();
        // Only a logged-in account that has not manually logged out becomes the owner; otherwise
        // targetUser keeps whatever the payload set.
        if(cUser !=null && !cUser.isManualLogout){
            pushMsg.targetUser = accountService.getUser();
        }

        // Flow alarms (type 5) go to the device manager and are announced, but not stored;
        // working-status changes (type 15) go only to the video service.
        if(pushMsg.msgType == VPushConstant.VPUSH_MSGTYPE_CAMERA_FLOW_ALARM){
            AppLib.getInstance().devMgr.hand4GAlarmMsg(pushMsg);
            notifyMessage(GlobalMsgID.PUSH_MSG_CAMERA_FLOW_ALARM,pushMsg);
        }else if(pushMsg.msgType == VPushConstant.VPUSH_DEVICE_WORKING_STATUS_CHANAGE){
            AppLib.getInstance().vodService.handleDevWorkingStatusChange(pushMsg);
        }else{
            // Authority changes are only announced. SIM events are stored but kept out of the
            // cached list. Every other type is stored, placed at the front of the cached list and
            // announced as a new message.
            if(pushMsg.msgType == VPushConstant.VPUSH_MSGTYPE_CAMERA_AUTHORITY_CHANGE){
                notifyMessage(GlobalMsgID.PUSH_MSG_DEVICE_AUTHORITY_CHANGE,pushMsg);
            }else if(pushMsg.msgType == VPushConstant.VPUSH_MSGTYPE_SIMCARD_EVENT){// sim事件信息，存库并通知
                pushMsgDao.insert(pushMsg);
                notifyMessage(GlobalMsgID.SIM_EVENT_UCPAAS_ACTIVITE,pushMsg);
            }else {
                pushMsgDao.insert(pushMsg);
                pushMsgList.add(0, pushMsg);
                notifyMessage(GlobalMsgID.PUSH_MSG_NEW_ARRIVE,pushMsg);


                User user = AppLib.getInstance().userMgr.getUser();
                if (user != null) {
                    VLog.d(TAG, "user != null user.isLogon:" + user.isLogon);
                }

                // Camera alarm types 4, 6, 8 and 7 additionally raise PUSH_MSG_NEW_CAMERA_ALARM,
                // but only for a logged-on user while the app is in the foreground.
                if (user != null && user.isLogon) {
                    int mType = pushMsg.msgType;
                    if (mType == VPushConstant.VPUSH_MSGTYPE_CAMERA_ALARM 
                            || mType == VPushConstant.VPUSH_MSGTYPE_CAMERA_HIGH_TEMPERATURE_ALARM || mType == VPushConstant.VPUSH_MSGTYPE_CAMERA_LOW_VOLTAGE_ALARM || mType == VPushConstant.VPUSH_MSGTYPE_CAMERA_LOW_TEMPERATURE_SHUT_ALARM) {
                        if (isForeground) {
                            notifyMessage(GlobalMsgID.PUSH_MSG_NEW_CAMERA_ALARM, pushMsg);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void preInit() {
        // Must run before any list or DAO use. When nothing was stored, the flags default to
        // unbound and the alias to defualt.
        pushMsgList=new ArrayList<VPushMsg>();
        isBind  = (Boolean) VParams.getParam("app_push_is_bind_tagboolean", false);
        isBindVyCount  = (Boolean) VParams.getParam("app_push_is_bind_vy_tagboolean", false);
        bindedAlias  = (String) VParams.getParam("app_push_bind_alias_tagstring", "defualt");
        cPushId = (String) VParams.getParam("app_push_id_tagstring", "");
        accountService = AppLib.getInstance().userMgr;

        pushMsgDao = new VPushMsgDao(context);
        interactMsgDao = new InteractMsgDao(context);
    }

    public void setPushId(String pushId) {
        VLog.i(TAG, "setPushId=" + pushId);
        cPushId = pushId;
        // Written under the same key that preInit and getPushId read back.
        VParams.putParam("app_push_id_tagstring",pushId);
    }

    // 根据国家码设置推送开关
    public void setPushSDKStatusSwitchCountry(Context context) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        HashMap<Integer, String> countryCodeSet = new HashMap<Integer, String>();
        int chinaCountryCode = COUNTRY_CODE_CHINA;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM region wins, then the network region, then CN; the result is upper-cased to
        // match the region codes libphonenumber reports.
        String currentCountry = tm.getSimCountryIso();
        if (StringUtils.isEmpty(currentCountry)) {
            currentCountry = tm.getNetworkCountryIso();
            if (StringUtils.isEmpty(currentCountry)) {
                currentCountry = "CN";
            }
        }
        currentCountry = currentCountry.toUpperCase();

        // Keeps the first region seen for each calling code. The current region's code is taken
        // even when an earlier region already claimed it.
        for (String country : phoneUtil.getSupportedRegions()) {
            int countryCode = phoneUtil.getCountryCodeForRegion(country);
            // For US the calling code is 1, so push is turned off; a region missing from the
            // supported list leaves 86 in place and push on.
            if (country.equals(currentCountry)) {
                chinaCountryCode = countryCode;
                break;
            }
            if (!countryCodeSet.containsKey(countryCode)) {
                countryCodeSet.put(countryCode, country);
            }
        }
        setCountryTag(context, chinaCountryCode);

        if (chinaCountryCode == COUNTRY_CODE_CHINA) {
            turnOnPush(context);
        } else {
            turnOffPush(context);
        }
    }

    public void turnOffPush(Context context) {
        VLog.v(TAG, "GetuiSdkDemo turnOffPush sdk...");
        if (GlobalConfig.isSupportMsgPush()) {

        }
    }

    public void turnOnPush(Context context) {
        VLog.v(TAG, "GetuiSdkDemo turnOnPush sdk...");
        if (GlobalConfig.isSupportMsgPush()) {

        }
    }

    public boolean unBindAlias(Context context) {
        cUser = accountService.getUser();
        // Unbinds only when the current user logged out manually and a binding exists; the alias
        // resets to defualt and all three values are written to VParams. Returns true whenever
        // nothing is left bound.
        if(cUser !=null && cUser.isManualLogout && isBind){
            VLog.i(TAG, "unbindName=" + cUser.loginName.replace("-", "_") + ",isBind=" + isBind);
            isBind = false;
            if(!isBind){
                isBindVyCount = false;
                bindedAlias = "defualt";
                VParams.putParam("app_push_is_bind_tagboolean",isBind);
                VParams.putParam("app_push_is_bind_vy_tagboolean",isBindVyCount);
                VParams.putParam("app_push_bind_alias_tagstring",bindedAlias);
            }
        }
        return !isBind;
    }

    public int updateMsg(VPushMsg pushMsg){
        // Same result convention as deleteMsg: 0 for at least one updated row, -1 for a null
        // message or zero rows.
        if (pushMsg == null || pushMsgDao.update(pushMsg) <= 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public void initData() {
        
    }

    public void setCountryTag(Context context, int chinaCountryCode) {
    }
}
