/*
 * Logs a user into the app with a Twitter account and shares text to the Twitter app. Login starts
 * in doLogin, which clicks a Twitter login button wired to logonCallback, and the host screen must
 * pass its activity results to onActivityResult while the login is in progress. On success a
 * background task signs a verify-credentials request, reads the profile JSON on an HTTP 200, logs
 * into the app server and updates the stored user. getInstance must be called before any login,
 * because the constructor is what registers TwitterCore with Fabric; the static share methods need
 * no instance.
 */
package com.bririrex.app.ui.logonshare;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.fennera.geometry.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.bz.usermgr.model.account.ThridAuthInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.handlerview.ShareThirdPlatformHandler;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.WaitingFullDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconHandler;

import io.fabric.sdk.android.Fabric;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推特外部回话登入/分享类
 * 
 */
public class VTwitterMgr {
    public static final String TAG = "VTwitterMgr";
    public static final String PACKAGE_NAME = "com.twitter.android";
    /**
     * Longest title kept in shared text; longer titles are cut to their first 100 characters.
     */
    public static final int MAX_LENGHT = 100;

    private static VTwitterMgr mgr;
    /**
     * Set by doLogin and cleared by either callback branch, so activity results are forwarded only
     * while a login is pending.
     */
    private boolean isLogin = false;
    TwitterAuthConfig authConfig;
    TwitterLoginButton loginButton;
    private WaitingFullDialog waitingDialg;
    /**
     * The success branch moves signing and the network calls onto an AsyncTask, with a waiting
     * dialog on the current activity shown with the value 20 * 1000 and dismissed after the task
     * ends.
     */
    private Callback<TwitterSession> logonCallback = new Callback<TwitterSession>() {
        @Override
        public void success(final com.twitter.sdk.android.core.Result<TwitterSession> paramResult) {
            isLogin = false;
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Object>() {
                @Override
                protected void onPreExecute() {
                    waitingDialg = new WaitingFullDialog(VApplication.getApplication().curActivity);
                    waitingDialg.show(20 * 1000);
                }

                @Override
                protected Object doInBackground(Object... params) {
                    try {
                        // Runs the HTTP request and, through onLoginSuccess, the server logon, so
                        // both stay off the main thread; any exception is logged and handed to
                        // onLoginFailure.
                        signTwitter(paramResult);
                    } catch (Exception e) {
                        VLog.i(TAG, "logonCallback signTwitter(paramResult) error ", e);
                        onLoginFailure();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    if (waitingDialg != null) {
                        waitingDialg.dismiss();
                    }
                }
            });
        }

        @Override
        public void failure(TwitterException paramTwitterException) {
            isLogin = false;
            VLog.i(TAG, "logonCallback failure(paramResult) ", paramTwitterException);
            onLoginFailure();
        }
    };

    /**
     * Builds the text as content, then the title, then pageUrl, one per line. For example content
     * "Hi", title "Trip", pageUrl "u" gives "Hi\nTrip\nu"; if content equals title the title is
     * dropped, giving "Hi\nu". With both empty only pageUrl is sent.
     */
    public static void doShare(String content, String title, String pageUrl, String inviteUrl, final ShareThirdPlatformHandler.OnShareListener listener) {
        String shareContent = "";
        if (!StringUtils.isEmpty(content) && !StringUtils.isEmpty(title)) {
            shareContent = shareContent + content + "\n";
            if (!content.equals(title))
                shareContent = shareContent + (title.length() > MAX_LENGHT ? title.substring(0, MAX_LENGHT) : title) + "\n";
        }
        else if (!StringUtils.isEmpty(content)) {
            shareContent = shareContent + content + "\n";
        }
        else if (!StringUtils.isEmpty(title)) {
            shareContent = shareContent + (title.length() > MAX_LENGHT ? title.substring(0, MAX_LENGHT) : title) + "\n";
        }

        shareContent = shareContent + pageUrl;

        doShare(shareContent, listener);
    }

    /**
     * Finds the first ACTION_SEND text handler whose package starts with PACKAGE_NAME and pins the
     * intent to that activity. If none is found the listener gets onError(2, null); an
     * ActivityNotFoundException gives onError(0, e).
     */
    public static void doShare(String content, final ShareThirdPlatformHandler.OnShareListener listener) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            intent.setType("text/plain");

            boolean isTransform = false;
            PackageManager packageMgr = VApplication.getApplication().getPackageManager();
            List<ResolveInfo> resolves = packageMgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolve : resolves) {
                String packgeName = resolve.activityInfo.packageName;
                if (packgeName.startsWith(PACKAGE_NAME)) {
                    ActivityInfo ac = resolve.activityInfo;
                    intent.setClassName(ac.packageName, ac.name);
                    isTransform = true;
                    break;
                }
            }

            if (isTransform) {
                VApplication.getApplication().curActivity.startActivity(intent);
            } else {
                if(listener!=null){
                    listener.onError(2, null);
                }
            }

        }
        catch (ActivityNotFoundException e) {
            if(listener!=null){
                listener.onError(0, e);
            }
        }
    }

    /**
     * Reads the consumer key and secret from resources, keeps the config for later request signing
     * and registers TwitterCore with Fabric; getInstance makes this run once.
     */
    private VTwitterMgr() {
        final String key = VApplication.getApplication().getString(R.string.vyou_twitter_consumer_key);
        final String secret = VApplication.getApplication().getString(R.string.vyou_twitter_consumer_secret);
        authConfig = new TwitterAuthConfig(key, secret);
        Fabric.with(VApplication.getApplication(), new TwitterCore(authConfig));
    }

    public static VTwitterMgr getInstance() {
        if (mgr == null) {
            synchronized (VTwitterMgr.class) {
                if (mgr == null) {
                    mgr = new VTwitterMgr();
                }
            }
        }
        return mgr;
    }

    /**
     * True only when both URLs are non-empty, differ ignoring case, and the stored one is a
     * Twitter profile image. For example, a stored ".../profile_images/a.jpg" and a new
     * ".../profile_images/b.jpg" give true; a stored avatar on any other host gives false, so it
     * is kept.
     */
    private boolean isAvataImgNeedUpdate(String dstAvataUrl, String oldGothicLogoAvataImg) {
        return !StringUtils.isEmpty(dstAvataUrl) &&
                !StringUtils.isEmpty(oldGothicLogoAvataImg) &&
                !dstAvataUrl.equalsIgnoreCase(oldGothicLogoAvataImg)
                && (oldGothicLogoAvataImg.startsWith("http://pbs.twimg.com/profile_images/") ||
                oldGothicLogoAvataImg.startsWith("https://pbs.twimg.com/profile_images/"));
    }

    /**
     * 登入成功
     */
    private void onLoginSuccess(String result) {
        try {
            // Reads the verify-credentials response; optString returns an empty string for missing
            // keys rather than throwing.
            JSONObject obj = new JSONObject(result);
            ThridAuthInfo authInfo= new ThridAuthInfo();

            authInfo.nickName = obj.optString("name");
            authInfo.sex = User.SEX_UNKNOW;
            authInfo.headImgUrl = obj.optString("profile_image_url");
            authInfo.uid = obj.optString("id_str");

            // Carries only the auth type, uid and nickname to logonServer; the full profile is
            // applied after a successful logon.
            User tmpUser = new User();
            tmpUser.authType = 5;
            tmpUser.uid = authInfo.uid;
            tmpUser.nickName = EmojiconHandler.phraseEmoji2Str(VApplication.getContext(), authInfo.nickName);
            VLog.v(TAG, "Twitter LoginResult Callback onLoginSuccess " + authInfo);
            int retCode = AppLib.getInstance().userMgr.logonServer(tmpUser);
            if (retCode == 0) {
                User curUser = AppLib.getInstance().userMgr.getUser();
                VLog.v(TAG, "third logon success.");
                // When the server user lacks a nickname or avatar, the whole Twitter profile is
                // copied in and saved through the avatar update, the DAO and updateUser. Otherwise
                // only the avatar is refreshed, and only when isAvataImgNeedUpdate allows it.
                if (StringUtils.isEmpty(curUser.nickName) || StringUtils.isEmpty(curUser.coverPath)) {
                    curUser.authType = 5;// 第三方类型
                    curUser.uid = authInfo.uid;
                    curUser.nickName = EmojiconHandler.phraseEmoji2Str(VApplication.getContext(), authInfo.nickName);
                    curUser.sex = authInfo.sex;
                    curUser.coverPath = authInfo.headImgUrl;
                    AppLib.getInstance().userMgr.updateUserAvatar(curUser);
                    // 直接更新数据库
                    AppLib.getInstance().userMgr.userDao.update(curUser);
                    AppLib.getInstance().userMgr.updateUser(curUser);
                }else{
                    if(isAvataImgNeedUpdate(authInfo.headImgUrl,curUser.coverPath)) {
                        curUser.coverPath = authInfo.headImgUrl;
                        AppLib.getInstance().userMgr.updateUserAvatar(curUser, true);
                        AppLib.getInstance().userMgr.updateUser(curUser);
                    }
                }
            } else if (65538 == retCode) {
                VToast.makeLong(R.string.account_logon_limt_error);
            } else if (SErrCode.ACCOUNT_ERR_NEED_AUTHOR != retCode) {
                VLog.v(TAG, "third logon failed.");
                VToast.makeLong(R.string.account_logon_failed);
            }
        }
        catch (Exception e) {
            // Parse and logon errors are only logged; the user sees no message here.
            VLog.e(TAG, e);
        }
    }

    /**
     * 登入失败
     */
    private void onLoginFailure() {
    }

    /**
     * 推特签名
     */
    private void signTwitter(final com.twitter.sdk.android.core.Result<TwitterSession> paramResult) {
        // Signs an OAuth echo for verify-credentials with the app config and the session token.
        OAuthSigning oauthSigning = new OAuthSigning(authConfig, paramResult.data.getAuthToken());
        Map<String, String> authHeaders = oauthSigning.getOAuthEchoHeadersForVerifyCredentials();
        Map<String, String> headers = new HashMap<String, String>();

        String url = "https://api.twitter.com/1.1/account/verify_credentials.json";
        // X-Auth-Service-Provider replaces the default URL. The authorization header has its
        // commas and quotes removed and is split on spaces, and each token holding "=" becomes a
        // key and value. For example, OAuth a="1", b="2" becomes OAuth a=1 b=2, giving {a=1, b=2};
        // the token "OAuth" has no "=" and is skipped.
        for (Map.Entry<String, String> entry : authHeaders.entrySet()) {
            if ("X-Auth-Service-Provider".equals(entry.getKey())) {
                url = entry.getValue();
            }
            else if ("X-Verify-Credentials-Authorization".equals(entry.getKey())) {
                String entrys = entry.getValue();
                entrys = entrys.replace(",", "").replace("\"", "");
                String[] params = entrys.split(" ");

                for (String string : params) {
                    if (string.contains("=")) {
                        headers.put(string.split("=")[0], string.split("=")[1]);
                    }
                }
            }
        }
        // Turns the pairs into a query string, as in url?a=1&b=2&; HashMap gives no fixed order of
        // the pairs.
        StringBuilder str = new StringBuilder();
        str.append(url).append("?");

        for (Map.Entry<String, String> key : headers.entrySet()) {
            str.append(key.getKey()).append("=").append(key.getValue()).append("&");
        }

        // Synchronous GET; only a 200 status leads to onLoginSuccess with the response body.
        HttpRequest request = HttpRequest.get(str.toString());

        int status = request.code();
        String body = request.body();
        VLog.v(TAG, "Twitter LoginResult Callback signTwitter " + status + " " + url);
        if (status == HttpURLConnection.HTTP_OK) {
            onLoginSuccess(body);
        }
        else {
            onLoginFailure();
        }
    }

    /**
     * 执行第三方登入
     */
    public void doLogin() {
        // The button is created on the current activity, and performClick starts Twitter's auth
        // flow, whose result returns through onActivityResult.
        isLogin = true;
        loginButton = new TwitterLoginButton(VApplication.getApplication().curActivity);
        loginButton.setCallback(logonCallback);
        loginButton.performClick();
    }

    /**
     * 页面返回数据处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving when no login is pending, or before doLogin has made a button, are
        // ignored.
        if (isLogin && loginButton != null) {
            loginButton.onActivityResult(requestCode, resultCode, data);
        }
    }
}
