/*
 * Runs an Instagram OAuth authorization-code login inside WebActivity and hands text, image or
 * video content to the installed Instagram app. doLogin fills in the authorize URL, installs
 * pageFinished as WebActivity's static listener and opens the page. When a loaded URL contains the
 * code marker, the listener swaps the web view for a confirm view, and its button finishes the
 * activity and posts userConfirmLogin. userConfirmLogin trades the code for a token response in a
 * background task, logs on to the app server with the returned user id and syncs the nickname and
 * avatar. isLogin links these steps, while the static share methods don't depend on it.
 */
package com.bririrex.app.ui.logonshare;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.bz.usermgr.model.account.ThridAuthInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.WaitingFullDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconHandler;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * instagram管理类
 *
 */
public class VInstagramMgr {

    public static final String                             TAG                = "VInstagramMgr";
    /**
     * CLIENT_ID, REDIRECT_URI and RESPONSE_TYPE are placeholder words that doLogin replaces with
     * the resource values and "code".
     */
    public static final String                             URL_FORMAT_GET_TOKEN =
            "https://api.instagram.com/oauth/authorize/?client_id=CLIENT_ID&redirect_uri=REDIRECT_URI&response_type=RESPONSE_TYPE";
    public static final String                             URL_FORMAT_OAUTH     =
            "https://api.instagram.com/oauth/access_token";
    /**
     * Marker in the redirect URL; everything after it is taken as the authorization code.
     */
    public static final String                             FINISH_KEY           = "/?code=";
    /**
     * Target package for the share intents, so the chooser is skipped and only the Instagram app
     * is asked.
     */
    public static final String PACKAGE_NAME = "com.instagram.android";


    private static final String                            RESPONSE_TYPE        = "code";
    private static VInstagramMgr                           mgr;

    private WaitingFullDialog                              waitingDialg;
    /**
     * Read from string resources when the instance is built, so the application context must exist
     * before the first getInstance call.
     */
    private final String                                   CLIENT_ID            = VApplication.getContext()
            .getString(R.string.vyou_instagram_client_id);
    private final String                                   CLIENT_SECRET        = VApplication
            .getContext().getString(R.string.vyou_instagram_client_secret);
    private final String                                   REDIRECT_URI         = VApplication
            .getContext().getString(R.string.vyou_instagram_redirect_uri);

    /**
     * Raised by doLogin and cleared by userConfirmLogin or onPageDestroy; userConfirmLogin does
     * nothing while it is false.
     */
    boolean isLogin = false;
    private WebActivity.OnWebviewPageListener              pageFinished         =
            new WebActivity.OnWebviewPageListener() {

                @Override
                public void onPageStarted(final WebActivity activity, WebView webView, RelativeLayout layout, String url) {
                }

                @Override
                public void onPageFinished(final WebActivity activity, WebView webView, RelativeLayout layout, String url) {

                    // Pages without the marker are ignored, so the login form and its redirects
                    // load normally.
                    if (!url.contains(FINISH_KEY)) {
                        return;
                    }

                    // Loading stops and the web view is hidden so the redirect target page is not
                    // shown, and the layout is emptied for the confirm view.
                    webView.stopLoading();
                    webView.setVisibility(View.GONE);
                    layout.removeAllViews();
                    final String code =
                            url.substring(url.indexOf(FINISH_KEY) + FINISH_KEY.length());
                    View confirmView = View.inflate(activity, R.layout.logon_third_instagram_confirm_dlg, null);
                    layout.addView(confirmView);
                    confirmView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            // WebActivity is finished first, and the token exchange then runs on
                            // the global UI handler 100 ms later.
                            activity.finish();
                            VApplication.getApplication().globalUiHanlder.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    userConfirmLogin(code);
                                }
                            }, 100);

                        }
                    });
                }

                @Override
                public void onPageDestroy() {

                    // Leaving the page clears the flag, so any later userConfirmLogin call is
                    // ignored.
                    isLogin = false;
                }
            };

    private VInstagramMgr() {}

    public static VInstagramMgr getInstance() {
        if (mgr == null) {
            synchronized (VInstagramMgr.class) {
                if (mgr == null) {
                    mgr = new VInstagramMgr();
                }
            }
        }
        return mgr;
    }

    /**
     * Same rule as the Facebook manager, but only a current cover under the Instagram CDN prefix
     * counts as replaceable. Example: two different CDN URLs give true, and a cover on another
     * host gives false.
     */
    private boolean isAvataImgNeedUpdate(String servUrl, String curUrl) {
        if (!StringUtils.isEmpty(servUrl) && !StringUtils.isEmpty(curUrl) && !servUrl.equalsIgnoreCase(curUrl)
            && curUrl.startsWith("https://scontent.cdninstagram.com/")) {
            return true;
        }
        return false;
    }


    public void doLogin() {
        isLogin = true;
        // Example: CLIENT_ID, REDIRECT_URI and RESPONSE_TYPE in the template become the resource
        // client id, the resource redirect URI and "code".
        final String url =
                URL_FORMAT_GET_TOKEN.replace("CLIENT_ID", CLIENT_ID)
                .replace("REDIRECT_URI", REDIRECT_URI).replace("RESPONSE_TYPE", RESPONSE_TYPE);
        WebActivity.OnWebviewPageListener pageListener = pageFinished;
        // The static listener is installed before the activity starts, so WebActivity has it in
        // place when the first page finishes.
        WebActivity.pageListener = pageListener;
        Intent webIntent = new Intent(VApplication.getApplication().curActivity, WebActivity.class);
        webIntent.putExtra("web_url", url);
        webIntent.putExtra("title", "Instagram Login");
        // Refresh and back navigation are turned off, so the page can only move forward toward the
        // redirect or be closed.
        webIntent.putExtra("hasRefeshBtn", false);
        webIntent.putExtra("isCanGoBack", false);
        VApplication.getApplication().curActivity.startActivity(webIntent);
    }

    public void userConfirmLogin(final String code) {
        // Accepts only one confirmation per doLogin; the flag is cleared before the task starts,
        // so a second call cannot start a second exchange.
        if (!isLogin) {
            return;
        }
        isLogin = false;
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Object>() {

            @Override
            protected Object doInBackground(Object... arg0) {

                int retcode = 0;
                VLog.v(TAG, "Instagram LoginResult Callback onSuccess " + URL_FORMAT_OAUTH
                             + " code received");

                String url = URL_FORMAT_OAUTH;
                // Posts the code as a form-encoded token request, together with the client id,
                // client secret, grant type and the same redirect URI used for the authorize URL.
                HttpRequest request = HttpRequest.post(url);
                request.contentType("application/x-www-form-urlencoded");
                Map<String, String> param = new HashMap<String, String>();
                param.put("client_id", CLIENT_ID);
                param.put("client_secret", CLIENT_SECRET);
                param.put("grant_type", "authorization_code");
                param.put("redirect_uri", REDIRECT_URI);
                param.put("code", code);
                request.form(param);

                int rcode = request.code();
                String json = request.body();
                // Any status other than 200 ends the task early without parsing the body.
                if (rcode != HttpURLConnection.HTTP_OK) {
                    VLog.i(TAG, "rcode != 200");
                    waitingDialg.dismiss();
                    return null;
                }

                try {
                    JSONObject rjson = new JSONObject(json);
                    // The logon reads only the username, profile_picture and id fields from the
                    // response's user object.
                    JSONObject user = rjson.optJSONObject("user");

                    ThridAuthInfo info = new ThridAuthInfo();
                    info.nickName = user.optString("username");
                    info.sex = User.SEX_UNKNOW;
                    info.headImgUrl = user.optString("profile_picture");
                    info.uid = user.optString("id");

                    User logonUser = new User();
                    // authType 4 marks this logon; unlike the Facebook path, the nickname is also
                    // sent with the logon request.
                    logonUser.authType = 4;
                    logonUser.uid = info.uid;
                    logonUser.nickName =
                            EmojiconHandler.phraseEmoji2Str(VApplication.getContext(), info.nickName);

                    VLog.v(TAG, "Instagram LoginResult Callback onSuccess " + info);
                    retcode = AppLib.getInstance().userMgr.logonServer(logonUser);
                    if (retcode == 0) {
                        User curUser = AppLib.getInstance().userMgr.getUser();
                        VLog.v(TAG, "third logon success.");
                        // Same sync rule as the Facebook login: missing local nickname or cover
                        // means the full profile is copied and saved. Otherwise only a changed CDN
                        // cover is refreshed.
                        if (StringUtils.isEmpty(curUser.nickName) || StringUtils.isEmpty(curUser.coverPath)) {
                            curUser.authType = 4;
                            curUser.uid = info.uid;
                            curUser.nickName = EmojiconHandler.phraseEmoji2Str(VApplication.getContext(), info.nickName);
                            curUser.sex = info.sex;
                            curUser.coverPath = info.headImgUrl;

                            AppLib.getInstance().userMgr.updateUserAvatar(curUser);
                            AppLib.getInstance().userMgr.userDao.update(curUser);
                            AppLib.getInstance().userMgr.updateUser(curUser);
                        }else if(isAvataImgNeedUpdate(info.headImgUrl, curUser.coverPath)){
                            curUser.coverPath = info.headImgUrl;
                            AppLib.getInstance().userMgr.updateUserAvatar(curUser, true);
                            AppLib.getInstance().userMgr.updateUser(curUser);
                        }

                    } else {
                        // Return code 65538 shows the account_logon_limt_error toast, and
                        // ACCOUNT_ERR_NEED_AUTHOR stays silent. Every other non-zero code shows
                        // the generic failure toast.
                        if(65538 == retcode){
                            VToast.makeLong(R.string.account_logon_limt_error);
                        }else if(SErrCode.ACCOUNT_ERR_NEED_AUTHOR != retcode){
                            VLog.v(TAG, "third logon failed.");
                            VToast.makeLong(R.string.account_logon_failed);
                        }
                    }
                } catch (Exception e) {
                    // JSON and logon exceptions are only logged; the task still returns so
                    // onPostExecute dismisses the dialog.
                    VLog.e(TAG, "userConfirmLogin", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {

                if (waitingDialg != null)
                    {
                    waitingDialg.dismiss();
                }
            }

            @Override
            protected void onPreExecute() {
                // A new dialog is attached to the current activity before the background work
                // starts.
                waitingDialg = new WaitingFullDialog(VApplication.getApplication().curActivity);
                waitingDialg.show(20000);
            }
        });
    }

    /**
     * Sends plain text to the Instagram app through ACTION_SEND. FLAG_ACTIVITY_NEW_TASK is needed
     * because the intent is started from the application context. If the package is not installed,
     * ActivityNotFoundException leads to a failure toast.
     */
    public static void doShare(String content) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(PACKAGE_NAME);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            VApplication.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            VToast.makeLong(R.string.upload_failed);
        }
    }

    /**
     * Shares an image file as a file Uri stream. Any RuntimeException from building or starting
     * the intent, including a missing app, ends in the same failure toast.
     */
    public static void doImageShare(String filePath) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(PACKAGE_NAME);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
            VApplication.getContext().startActivity(intent);
        } catch (RuntimeException e) {
            VToast.makeLong(R.string.upload_failed);
        }
    }

    /**
     * Same as doImageShare, but with a video MIME type, so Instagram receives the file as a video.
     */
    public static void doVideoShare(String filePath) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(PACKAGE_NAME);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
            VApplication.getContext().startActivity(intent);
        } catch (RuntimeException e) {
            VToast.makeLong(R.string.upload_failed);
        }
    }
}
