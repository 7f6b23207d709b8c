/*
 * Wraps the Facebook SDK in one lazily built instance that runs login and link sharing and passes
 * their results back into the app. doLogin and doShare set a flag and start the SDK flow on the
 * current activity. The host activity must forward its onActivityResult here, and the flags decide
 * whether the shared CallbackManager receives it. A successful login turns the Facebook profile
 * into a third-party logon with the app's user manager on a background task, then fills in or
 * refreshes the local user's name and avatar. Share results go to the listener given to doShare.
 */
package com.bririrex.app.ui.logonshare;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.fennera.geometry.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.bz.usermgr.model.account.ThridAuthInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.handlerview.ShareThirdPlatformHandler;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.WaitingFullDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconHandler;

import java.util.Arrays;
import java.util.List;

/**
 *
 * facebook管理类
 */
public class VFacebookMgr{

    private static String TAG = "VFacebookMgr";
    /**
     * Single instance, created on the first getInstance call and reused afterwards.
     */
    private static VFacebookMgr mgr;
    /**
     * True from doLogin until the login callback runs on success, error or cancel; together with
     * isShare it gates onActivityResult.
     */
    private boolean isLogin = false;
    /**
     * True while a share is in progress; every share callback clears it, and so does doShare when
     * it finds no way to share.
     */
    private boolean isShare = false;
    /**
     * Set by each doShare call, so only the listener of the most recent share hears the result.
     */
    private ShareThirdPlatformHandler.OnShareListener                      onShareListener;
    /**
     * Created in the login task's onPreExecute and dismissed in its onPostExecute.
     */
    private WaitingFullDialog                                              waitingDialg;

    // Fb
    private CallbackManager                                                callbackManager;

    /**
     * Built in initListener and registered with LoginManager in the constructor.
     */
    private FacebookCallback<LoginResult>                                  loginCallBack;
    private ShareDialog                                                    shareDialog;
    /**
     * Used by both the share-dialog path and the ShareApi path in doShare.
     */
    private FacebookCallback<Sharer.Result>                                shareCallback;
    private boolean                                                        canPresentShareDialog;
    private boolean                                                        canPresentShareDialogWithPhotos;

    /**
     * Order matters here: the SDK is initialized before the callback manager is created, and
     * initListener must run before registerCallback, because loginCallBack is still null until
     * then.
     */
    private VFacebookMgr() {
        FacebookSdk.sdkInitialize(VApplication.getContext());
        callbackManager = CallbackManager.Factory.create();

        initListener();

        LoginManager.getInstance().registerCallback(callbackManager, loginCallBack);
        canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
        canPresentShareDialogWithPhotos = ShareDialog.canShow(SharePhotoContent.class);
    }

    /**
     * Double-checked creation, so the lock is taken only while mgr is still null.
     */
    public static VFacebookMgr getInstance() {
        if (mgr == null) {
            synchronized (VFacebookMgr.class) {
                if (mgr == null) {
                    mgr = new VFacebookMgr();
                }
            }
        }
        return mgr;
    }

    /**
     * Used by doShare's fallback path; returns true only when a current token exists and its
     * permissions include publish_actions.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    private void initListener() {
        loginCallBack = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // The flag is cleared first, so later activity results stop reaching
                // callbackManager even when this method returns early.
                isLogin = false;
                Profile profile = Profile.getCurrentProfile();
                // With no profile, the error is routed to this callback's own onError, which logs
                // it and clears the flag again.
                if (profile == null) {
                    onError(new FacebookException(
                            "FacebookCallback<LoginResult> and Profile.getCurrentProfile() is null."));
                    return;
                }

                ThridAuthInfo info = new ThridAuthInfo();
                info.nickName = profile.getName();
                // Sex is not read from the profile and is always unknown; the picture URI asks for
                // 640 by 640.
                info.sex = User.SEX_UNKNOW;
                info.headImgUrl = profile.getProfilePictureUri(640, 640).toString();
                info.uid = profile.getId();
                VLog.v(TAG, "Facebook LoginResult Callback onSuccess " + info);

                // An empty uid stops the flow before any server logon, so no waiting dialog is
                // shown.
                if (StringUtils.isEmpty(info.uid)) {
                    VLog.i(TAG, "StringUtils.isEmpty(info.uid)");
                    return;
                }
                // The server logon and database updates run off the main thread.
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        try {
                            int retcode = 0;
                            User user = new User();
                            // The same auth type 3 is written again onto the stored user below.
                            user.authType = 3;
                            user.uid = info.uid;
                            retcode = AppLib.getInstance().userMgr.logonServer(user);
                            // On a return code of 0, if either the nickname or the cover path is
                            // empty, the whole Facebook profile is copied onto the user, with
                            // emoji in the name converted through EmojiconHandler.
                            if (retcode == 0) {
                                User curUser = AppLib.getInstance().userMgr.getUser();
                                VLog.v(TAG, "third logon success.");
                                if (StringUtils.isEmpty(curUser.nickName) || StringUtils.isEmpty(curUser.coverPath)) {
                                    curUser.authType = 3;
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
                                // A return code of 65538 gets its own toast,
                                // ACCOUNT_ERR_NEED_AUTHOR shows nothing, and any other code shows
                                // the generic failure toast.
                                if (65538 == retcode) {
                                    VToast.makeLong(R.string.account_logon_limt_error);
                                }else if(SErrCode.ACCOUNT_ERR_NEED_AUTHOR != retcode) {
                                    VLog.v(TAG, "third logon failed.");
                                    VToast.makeLong(R.string.account_logon_failed);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception is logged and swallowed, so onPostExecute still runs
                            // and dismisses the dialog.
                            VLog.e(TAG, e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {

                        if (waitingDialg != null) {
                            waitingDialg.dismiss();
                        }
                    }

                    @Override
                    protected void onPreExecute() {

                        // The dialog is attached to the activity that is current when the task
                        // starts.
                        waitingDialg = new WaitingFullDialog(VApplication.getApplication().curActivity);
                        waitingDialg.show(20000);
                    }
                });

            }

            @Override
            public void onError(FacebookException error) {

                // Login errors are only logged; the user sees no message.
                isLogin = false;
                VLog.e(TAG, "FacebookCallback<LoginResult> onError", error);
            }

            @Override
            public void onCancel() {

                isLogin = false;
                VLog.v(TAG, "FacebookCallback<LoginResult> onCancel");
            }
        };


        shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

                // Success clears the flag and reports completion to the listener, if one was
                // given.
                isShare = false;
                if (onShareListener != null) {
                    onShareListener.onComplete();
                }
            }

            @Override
            public void onError(FacebookException error) {

                // Errors reach the listener with code 0 and the SDK exception.
                isShare = false;
                if (onShareListener != null) {
                    VLog.e("onError", error);
                    onShareListener.onError(0, error);
                }
                VLog.e(TAG, "FacebookCallback<Sharer.Result> onError", error);
            }

            @Override
            public void onCancel() {

                // Cancel clears the flag and logs it; the listener is not called.
                isShare = false;
                VLog.e(TAG, "FacebookCallback<Sharer.Result> onCancel");
            }
        };

    }

    private boolean isAvataImgNeedUpdate(String servUrl, String curUrl) {
        if (!StringUtils.isEmpty(servUrl) && !StringUtils.isEmpty(curUrl) && !servUrl.equalsIgnoreCase(curUrl)
                && curUrl.startsWith("https://graph.facebook.com/")) {
            return true;
        }
        return false;
    }

    /**
     * Logging out first makes each call a fresh login that asks only for public_profile; the
     * result comes back through onActivityResult.
     */
    public void doLogin() {

        isLogin = true;
        LoginManager.getInstance().logOut();
        List<String> permissionList = Arrays.asList("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(VApplication.getApplication().curActivity, permissionList);
    }

    /**
     * An empty contentUrl or thumbUrl is left unset rather than parsed.
     */
    public void doShare(String title, String description, String contentUrl, String thumbUrl,
                        ShareThirdPlatformHandler.OnShareListener listener) {
        isShare = true;
        onShareListener = listener;
        ShareLinkContent.Builder shareBuilder = new ShareLinkContent.Builder();
        shareBuilder.setContentTitle(title);
        shareBuilder.setContentDescription(description);
        if (!StringUtils.isEmpty(contentUrl)) {
            shareBuilder.setContentUrl(Uri.parse(contentUrl));
        }
        if (!StringUtils.isEmpty(thumbUrl)) {
            shareBuilder.setImageUrl(Uri.parse(thumbUrl));
        }

        ShareLinkContent sharedContent = shareBuilder.build();
        // There are three paths: the dialog when the SDK can show it; otherwise a direct ShareApi
        // post when a profile and the publish permission exist; otherwise the flag is cleared and
        // a failure toast is shown, without calling the listener.
        if (canPresentShareDialog) {
            // Made on the activity the share starts from, as doLogin uses it, not the one that
            // first made this singleton.
            shareDialog = new ShareDialog(VApplication.getApplication().curActivity);
            // Registering on the shared callbackManager lets onActivityResult deliver the dialog's
            // result to shareCallback.
            shareDialog.registerCallback(callbackManager, shareCallback);
            shareDialog.show(sharedContent);
        } else if (Profile.getCurrentProfile() != null && hasPublishPermission()) {
            ShareApi.share(sharedContent, shareCallback);
        } else {
            isShare = false;
            VToast.makeLong(R.string.upload_failed);
        }
    }


    /**
     * Results are forwarded only while a login or share is pending; at any other time they are
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (isLogin || isShare) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
