/*
 * Shows a popup of share targets for a resource fragment, which may be tied to an event, and
 * shares the chosen item through the matching platform helper. The first doShareEvent or
 * doShareFrag call builds the popup and three parallel structures: platformMap (row position to
 * platform), names and icons. Later calls reuse them and only dismiss and reshow the popup. Each
 * call overwrites eventInfo, resFrag and callBack, which the click listener reads when the user
 * picks a row. The static doShare overloads work without the popup: they record a statistic, fill
 * in a fallback title, then route by platform.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.fennera.geometry.R;
import com.beltetix.check.account.VAccountChecker;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.paiyouq.model.EventInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.report.model.ReportTypeCode;
import com.bririrex.app.sdk.bz.report.model.TrafficEvent;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.logonshare.Platform;
import com.bririrex.app.ui.logonshare.VFacebookMgr;
import com.bririrex.app.ui.logonshare.VTwitterMgr;
import com.bririrex.app.ui.logonshare.VWhatsAppMgr;
import com.bririrex.app.ui.util.ErrCodeStr;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.PopMenuView;
import com.bririrex.app.ui.widget.PopUpDownView;

import java.text.MessageFormat;
import java.util.HashMap;

/**
 * 分享平台
 * 
 */
public class ShareThirdPlatformHandler extends AbsHandler {
    private static final String TAG = "ShareThirdPlatformHandler";
    /**
     * Keys are popup row positions, so entry N must describe the same platform as names[N] and
     * icons[N].
     */
    private HashMap<Integer, Platform> platformMap;
    private int[] names;
    private int[] icons;
    /**
     * Stays null until the first doShareEvent or doShareFrag call, then holds the popup. It is
     * typed Object, so show and dismiss test for both PopUpDownView and PopMenuView.
     */
    private Object showIngView;
    /**
     * Replaced by each doShareEvent call and nulled by doShareFrag. The click listener reads it
     * later, and when it is non-null its link replaces the fragment's link.
     */
    private EventInfo eventInfo;
    private Resfrag resFrag;

    /**
     * When non-null, a click first checks in the background that the fragment is stored, and this
     * callback receives that result.
     */
    private VCallBack callBack;

    /**
     * Callbacks passed to each platform helper. Only onComplete and an ERROR_UNINSTALLED error
     * produce visible effects in doShare.
     */
    public interface OnShareListener {
        int ERROR_UNKNOWN = 0;
        int ERROR_NETWORK = 1;
        int ERROR_UNINSTALLED = 2;

        void onComplete();

        void onError(int errorType, Throwable cause);

        void onCancel();
    }

    public ShareThirdPlatformHandler(Context context, View targetView) {
        super(context, targetView);
    }

    /**
     * Returns silently if the event, its fragment or the popup anchor is null, or if the fragment
     * fails isDataOk.
     */
    public void doShareEvent(EventInfo eventInfo, View popTargetView, VCallBack callBack, boolean isShowUp, boolean showCurText) {
        if (eventInfo == null) {
            return;
        }
        Resfrag resFrag = eventInfo.resfrag;
        if (resFrag == null) {
            return;
        }
        if (!resFrag.isDataOk()) {
            return;
        }

        if (popTargetView == null) {
            return;
        }

        // The menu is built only here, on the first call. Abroad phones get six rows starting with
        // Facebook. Other phones get two WeChat rows when showCurText is true, otherwise five rows
        // ending with the copy-link row. Example: a non-abroad phone with showCurText false maps
        // position 3 to QQ.
        if (showIngView == null) {
            platformMap = new HashMap<Integer, Platform>();
            if (GlobalConfig.IS_ABROAD_PHONE) {
                showIngView = new PopUpDownView();
                platformMap.put(0, Platform.Facebook);
                platformMap.put(1, Platform.Twitter);
                platformMap.put(2, Platform.WhatsApp);
                platformMap.put(3, Platform.WeChat_Friend);
                platformMap.put(4, Platform.WeChat);
                platformMap.put(5, Platform.OsCopy);

                names = new int[] {R.string.onroad_share_facebook, R.string.onroad_share_twitter, R.string.onroad_share_whatsapp, R.string.onroad_share_wechat_frient, R.string.onroad_share_wechat_quan, R.string.onroad_share_link};

                icons = new int[] {R.drawable.onroad_share_facebook, R.drawable.onroad_share_twitter, R.drawable.onroad_share_whatsapp, R.drawable.wx_frient_menu, R.drawable.share_moments_menu, R.drawable.icon_share_copy_link};

            } else {
                showIngView = new PopUpDownView();
                if (showCurText) {
                    platformMap.put(0, Platform.WeChat_Friend);
                    platformMap.put(1, Platform.WeChat);
                    names = new int[] {R.string.onroad_share_wechat_frient, R.string.onroad_share_wechat_quan};
                    icons = new int[] {R.drawable.icon_share_weixin, R.drawable.icon_share_weixinquan};
                } else {
                    platformMap.put(0, Platform.WeChat_Friend);
                    platformMap.put(1, Platform.WeChat);
                    platformMap.put(2, Platform.WeiBo);
                    platformMap.put(3, Platform.QQ);
                    platformMap.put(4, Platform.OsCopy);
                    names = new int[] {R.string.onroad_share_wechat_frient, R.string.onroad_share_wechat_quan, R.string.onroad_share_sinaweibo, R.string.share_qq, R.string.onroad_share_link};
                    icons = new int[] {R.drawable.icon_share_weixin, R.drawable.icon_share_weixinquan, R.drawable.icon_share_weibo, R.drawable.icon_share_qq, R.drawable.icon_share_copy_link};
                }
                
            }

        } else {
            // The popup already exists, so any open one is closed before it is reshown. The rows
            // built on the first call are kept, so showCurText has no effect on later calls.
            dimissPopView();
        }

        // Stored for the click listener, which runs after this method has returned.
        this.eventInfo = eventInfo;
        this.resFrag = resFrag;
        this.callBack = callBack;
        showPopView(popTargetView, isShowUp);
    }
    
    /**
     * Convenience overload that passes isShowUp as false.
     */
    public void doShareFrag(Resfrag resFrag, View popTargetView, VCallBack callBack) {
        doShareFrag(resFrag, popTargetView, callBack, false);
    }

    /**
     * Unlike doShareEvent, this clears eventInfo, so a click uses the fragment's own link even
     * after an earlier doShareEvent call.
     */
    public void doShareFrag(Resfrag resFrag, View popTargetView, VCallBack callBack, boolean isShowUp) {
        if (resFrag == null) {
            return;
        }
        if (!resFrag.isDataOk()) {
            return;
        }

        if (popTargetView == null) {
            return;
        }

        // Builds the same menus as doShareEvent except the two-row variant. Because showIngView is
        // shared, whichever method runs first fixes the rows for both.
        if (showIngView == null) {
            platformMap = new HashMap<Integer, Platform>();
            if (GlobalConfig.IS_ABROAD_PHONE) {
                showIngView = new PopUpDownView();
                platformMap.put(0, Platform.Facebook);
                platformMap.put(1, Platform.Twitter);
                platformMap.put(2, Platform.WhatsApp);
                platformMap.put(3, Platform.WeChat_Friend);
                platformMap.put(4, Platform.WeChat);
                platformMap.put(5, Platform.OsCopy);

                names = new int[] {R.string.onroad_share_facebook, R.string.onroad_share_twitter, R.string.onroad_share_whatsapp, R.string.onroad_share_wechat_frient, R.string.onroad_share_wechat_quan, R.string.onroad_share_link};

                icons = new int[] {R.drawable.onroad_share_facebook, R.drawable.onroad_share_twitter, R.drawable.onroad_share_whatsapp, R.drawable.wx_frient_menu, R.drawable.share_moments_menu, R.drawable.icon_share_copy_link};

            } else {
                showIngView = new PopUpDownView();
                platformMap.put(0, Platform.WeChat_Friend);
                platformMap.put(1, Platform.WeChat);
                platformMap.put(2, Platform.WeiBo);
                platformMap.put(3, Platform.QQ);
                platformMap.put(4, Platform.OsCopy);
                names = new int[] {R.string.onroad_share_wechat_frient, R.string.onroad_share_wechat_quan, R.string.onroad_share_sinaweibo, R.string.share_qq, R.string.onroad_share_link};
                icons = new int[] {R.drawable.icon_share_weixin, R.drawable.icon_share_weixinquan, R.drawable.icon_share_weibo, R.drawable.icon_share_qq, R.drawable.icon_share_copy_link};

            }
        } else {
            dimissPopView();
        }

        // eventInfo is cleared, so the fragment's own link is shared.
        this.eventInfo = null;
        this.resFrag = resFrag;
        this.callBack = callBack;
        showPopView(popTargetView, isShowUp);
    }

    /**
     * refreshUI and the lifecycle hooks below do no work; the popup is only closed through
     * dimissPopView.
     */
    @Override
    public void refreshUI() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
    }

    /**
     * Both popup types receive the same names, icons and onItemListener. The row a user taps comes
     * back as the position that indexes platformMap.
     */
    private void showPopView(View targetViw, boolean isShowUp) {

        if (showIngView == null) {
            return;
        }
        if (showIngView instanceof PopUpDownView) {
            ((PopUpDownView) showIngView).showPopWindow(context, targetViw, names, icons, onItemListener, isShowUp);
        }
        if (showIngView instanceof PopMenuView) {
            ((PopMenuView) showIngView).showMenuPop(context, targetViw, names, icons,
                    onItemListener, 2);
        }

    }

    /**
     * Does nothing before the first share call, because no popup exists yet.
     */
    private void dimissPopView() {
        if (showIngView == null) {
            return;
        }
        if (showIngView instanceof PopUpDownView) {
            ((PopUpDownView) showIngView).dismissPopwindow();
        }
        if (showIngView instanceof PopMenuView) {
            ((PopMenuView) showIngView).dismiss();
        }
    }

    /**
     * One listener instance serves every popup showing. It reads resFrag, eventInfo and callBack
     * from the fields when it runs, not when the popup was opened.
     */
    private OnItemClickListener onItemListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
            // The popup is closed before the background check, so it does not stay open while the
            // task runs.
            dimissPopView();
            // The storage lookup runs on a background thread. onPostExecute then calls the
            // callback and the platform helpers back on the main thread.
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Object... params) {
                    // Without a callback the existence check is skipped and sharing goes ahead.
                    if (callBack == null) {
                        return true; // 没有callbak就直接分享
                    }
                    // Looks up resFrag.id in the fragment table. A false result stops the share.
                    return AppLib.getInstance().userMgr.storageMgr.fragDao.isResFragmentExist(resFrag.id);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // The callback hears the result before any sharing starts, including a false
                    // result.
                    if (callBack != null) {
                        callBack.callBack(result);
                    }
                    if (!result) { // 资源不存在则不分享
                        return;
                    }
                    String link = resFrag.getWebLink(); // 网络链接
                    if (eventInfo != null) {
                        link = eventInfo.getWebLink();// 优先取事件链接
                    }
                    // Only WeChat and WeChat_Friend get tailored titles and descriptions; other
                    // platforms keep getShareTitle() and des.
                    String title = getTitle(platformMap.get(position), resFrag);

                    String des = getDes(platformMap.get(position), resFrag);
                    // Uses the seven-argument overload, so the emoji is empty and the statistic is
                    // recorded.
                    doShare(platformMap.get(position), title, des, link, resFrag.getShareCover(), resFrag.trafficEvt, "");
                }

            });
        }
    };

    /**
     * Shares the fragment's own title, des and link without per-platform tailoring. Returns
     * without sharing for null input or for fragments where isLocalResFrag() is true.
     */
    private static void doShare(Platform platform, Resfrag resFrag) {
        if (platform == null || resFrag == null) {
            return;
        }
        if (resFrag.isLocalResFrag()) {
            return;
        }
        String title = resFrag.getShareTitle();
        String des = resFrag.des;
        String link = resFrag.getWebLink();
        String cover = resFrag.getShareCover();
        TrafficEvent trafficEvt = resFrag.trafficEvt;
        doShare(platform, title, des, link, cover, trafficEvt, "");
    }

    /**
     * Same as the full overload with needStatistic set to true.
     */
    public static void doShare(Platform platform, String title, String des, String link, String cover, TrafficEvent trafficEvt, String emoji) {
        doShare(platform, title, des, link, cover, trafficEvt, emoji, true);
    }

    /**
     * The statistic is recorded before sending, so it counts attempts whether or not the share
     * later completes. platform must be non-null: both switch statements on it throw
     * NullPointerException for null.
     */
    public static void doShare(Platform platform, String title, String des, String link, String cover, TrafficEvent trafficEvt, String emoji, boolean needStatistic) {
        statisticThirdShare(platform, needStatistic);
        Context context = VApplication.getContext();
        // A fallback title is filled in only when both title and des are empty. A traffic event
        // with a non-zero type uses wzdes, or else a string built from its area code and type key.
        // Everything else gets the generic story title.
        if (StringUtils.isEmpty(title) && StringUtils.isEmpty(des)) {
            if (trafficEvt != null && trafficEvt.type != 0) {
                title = trafficEvt.wzdes;
                if (StringUtils.isEmpty(title)) {
                    title = ErrCodeStr.getErrString(ErrCodeStr.getTrafficTypeHead(trafficEvt.areaCode, true, ReportTypeCode.getKeyByTypeCode(trafficEvt.type)),
                            ReportTypeCode.getKeyByTypeCode(trafficEvt.type));
                }
            } else {
                title = context.getString(R.string.comm_onroad_story_title);
            }

        }
        // Each share call gets its own listener that captures platform, so onComplete knows which
        // platform finished.
        OnShareListener onShareListener = new OnShareListener() {

            @Override
            public void onComplete() {
                submitTaskComplete(platform);
                VLog.v(TAG, "share platform :" + platform);
            }

            /**
             * 完成任务
             * 
             * @param platform
             */
            private void submitTaskComplete(final Platform platform) {
                // Only WeChat, WeChat_Friend and WeiBo completions trigger completeTask(1029),
                // which runs off the main thread.
                if (platform == Platform.WeChat || platform == Platform.WeChat_Friend || platform == Platform.WeiBo) {
                    SystemUtils.asyncTaskExec(new AsyncTask() {

                        @Override
                        protected Object doInBackground(Object[] arg0) {
                            AppLib.getInstance().userMgr.taskMgr.completeTask(1029);
                            return null;
                        }

                    });
                }
            }

            @Override
            public void onError(int errorType, Throwable cause) {
                // Only an uninstalled-client error shows a toast. Other errors and cancellations
                // pass silently.
                if (errorType == OnShareListener.ERROR_UNINSTALLED) {
                    VToast.makeLong(R.string.share_no_client);
                }
            }

            @Override
            public void onCancel() {

            }
        };
        // Platforms with no case here are not shared, although their statistic is still recorded.
        switch (platform) {
            case WeChat:
                ShareUtils.getInstance().shareWechatMomentsLink(context, title, des, cover, link,
                        onShareListener);
                break;
            case WeChat_Friend:
                ShareUtils.getInstance().shareWechatFrientsLink(context, title, des, cover, link,
                        onShareListener);
                break;
            case WeiBo:
                // The Weibo helper is the only one that takes an extra null argument and the emoji
                // string.
                ShareUtils.getInstance().shareWeiboLink(context, title, des, null, cover, link, emoji,
                        onShareListener);
                break;
            case Facebook:
                VFacebookMgr.getInstance().doShare(title, des, link, cover, onShareListener);
                break;
            case Twitter:
                VTwitterMgr.doShare(title, des, link, cover, onShareListener);
                break;
            case WhatsApp:
                VWhatsAppMgr.doShare(title, des, link, cover, onShareListener);
                break;
            // Copy-link shows a toast and hands only the link to shareLink. No listener is passed,
            // so no completion task follows.
            case OsCopy:
                VToast.makeShort(R.string.string_cpoy);
                ShareUtils.getInstance().shareLink(context, link);
                break;
            case QQ:
                ShareUtils.getInstance().shareQQLink(context, title, des, cover, link, onShareListener);
                break;
        }
    }

    /**
     * Only WeChat, WeChat_Friend, WeiBo, OsCopy and QQ are counted; Facebook, Twitter and WhatsApp
     * record nothing.
     */
    private static void statisticThirdShare(Platform platform, boolean needStatistic) {
        if (!needStatistic) {
            VLog.v(TAG, "no need 2 statistic thirdShare");
            return;
        }
        switch (platform) {
            case WeChat:
                AppLib.getInstance().statisticMgr.addStatisticEvent(
                        new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.SHARE_FRIEND_CIRCLE));
                break;
            case WeChat_Friend:
                AppLib.getInstance().statisticMgr.addStatisticEvent(
                        new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.SHARE_FRIEND));
                break;
            case WeiBo:
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.SHARE_WEIBO));
                break;
            case OsCopy:
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.SHARE_URL));
                break;
            case QQ:
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.SHARE_QQ));
                break;
        }
    }

    /**
     * For WeChat and WeChat_Friend, a non-empty des becomes the title. When des is empty, traffic
     * fragments get a fixed string and others get a template filled with the masked nickname as
     * argument {0}. Every other platform keeps getShareTitle().
     */
    private String getTitle(Platform platform, Resfrag resFrag) {
        String title = resFrag.getShareTitle();
        if (platform != null) {
            switch (platform) {
                case WeChat: {
                    if (resFrag.trafficEvt != null) {
                        if (StringUtils.isEmpty(resFrag.des)) {
                            title = getString(R.string.share_wechat_traffic_title);
                        } else {
                            title = resFrag.des;
                        }
                    } else {
                        if (StringUtils.isEmpty(resFrag.des)) {
                            String baseString = getString(R.string.share_wechat_title);
                            // The nickname is masked by safeNickname; a missing user fills the
                            // template with an empty string.
                            String user = resFrag.user != null ? safeNickname(resFrag.user.getShowNickName()) : "";
                            title = MessageFormat.format(baseString, user);
                        } else {
                            title = resFrag.des;
                        }
                    }
                    
                }
                    break;
                case WeChat_Friend:
                    if(resFrag.trafficEvt != null){
                        if (StringUtils.isEmpty(resFrag.des)) {
                            title = getString(R.string.share_wechat_friend_traffic_title);
                        } else {
                            title = resFrag.des;
                        }
                    }else{
                        if (StringUtils.isEmpty(resFrag.des)) {
                            String baseString = getString(R.string.share_wechat_friend_title);
                            String user = resFrag.user != null ? safeNickname(resFrag.user.getShowNickName()) : "";
                            title = MessageFormat.format(baseString, user);
                        } else {
                            title = resFrag.des;
                        }
                    }
                    
                    break;
            }
        }
        return title;
    }

    /**
     * WeChat always gets a single space as its description. For WeChat_Friend, traffic fragments
     * get a fixed string, fragments without des get a generic one, and fragments with des get a
     * template filled with the nickname. Other platforms keep des.
     */
    private String getDes(Platform platform, Resfrag resFrag) {
        String des = resFrag.des;
        if (platform != null) {
            switch (platform) {
                case WeChat:
                    des = " ";
                    break;
                case WeChat_Friend:
                    if(resFrag.trafficEvt != null){
                        des = getString(R.string.share_wechat_traffic_des);
                    }else{
                        if (StringUtils.isEmpty(resFrag.des)) {
                            des = getString(R.string.share_wechat_des);
                        } else {
                            String baseString = getString(R.string.share_wechat_user_des);
                            // Unlike getTitle, the nickname is inserted as returned, without going
                            // through safeNickname.
                            String user = resFrag.user != null ? resFrag.user.getShowNickName() : "";
                            des = MessageFormat.format(baseString, user);
                        }
                    }
                    
                    break;
            }
        }
        return des;
    }

    /**
     * Masks a nickname only when VAccountChecker treats it as a phone number. Null and empty input
     * are returned unchanged.
     */
    private String safeNickname(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        boolean isPhone = VAccountChecker.isPhoneNO(nickname);
        if (!isPhone) {
            return nickname;
        }
        String remSafeNick = nickname;
        // Longer values lose their first four characters. Example: a 15-character value leaves 11
        // characters, while a 12-character value leaves 8 and is returned unmasked.
        if (nickname.length() > 11) {
            remSafeNick = nickname.substring(4, nickname.length());
        }
        if (remSafeNick.length() != 11) {
            return nickname;
        }
        StringBuilder subNick = new StringBuilder();
        for (int i = 0; i < remSafeNick.length(); i++) {
            // Indices 3 to 6 of the 11 characters become dots, so 12345678901 becomes 123....8901.
            if (i >= 3 && i <= 6) {
                subNick.append(".");
            } else {
                subNick.append(remSafeNick.charAt(i));
            }
        }
        return subNick.toString();
    }
    
}
