/*
 * Receives WeChat SDK callbacks in an invisible activity and completes WeChat sign-in or account
 * binding against the app's user manager. onCreate reads the app id and secret from resources into
 * static fields, creates the API object and hands it the launching intent, which calls back onReq
 * or onResp. A successful authorization response starts LogonTask with the returned code and
 * state. In the background the task exchanges the code for an access token, fetches the WeChat
 * profile, then either binds the unionid to the current account or logs in with it. When the task
 * finishes it dismisses its dialog and finishes the activity, and onDestroy cleans up the
 * activity's own dialog and the weak-tool manager.
 */
package com.fennera.geometry.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.fennera.geometry.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.bz.usermgr.model.account.ThridAuthInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.WechatUtil;
import com.bririrex.app.ui.util.widget.IWeakMgr;
import com.bririrex.app.ui.util.widget.IWeakTool;
import com.bririrex.app.ui.util.widget.VWeakMgr;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingFullDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：微信回调入口，处理微信授权登录与第三方帐号绑定
 */
public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler, IWeakMgr {
	private static final String TAG = "WXEntryActivity";
    private IWXAPI api;
    /**
     * Static so that the nested LogonTask can read it; it is only assigned in onCreate, so
     * onCreate must run before any task builds its token request.
     */
    private static String SECRET;
    private static String APP_ID;
    
    /**
     * The activity's own waiting dialog, shown from onResume while a login is in flight; LogonTask
     * shows and dismisses a separate one.
     */
    private WaitingFullDialog waitingDialg;
    /**
     * Set once an authorization response arrives; onResume reads it to decide whether to show the
     * waiting dialog.
     */
    private boolean isLogon = false;
    /**
     * Holds the state string from the authorization response, which decides between binding and
     * logging in.
     */
    private String action = "";
    private VWeakMgr weakMgr;

    static String getAppId() {
        return APP_ID;
    }

    @Override
    public void addWeakTool(IWeakTool tool) {
        // The manager is created lazily on the first registration, so removeWeakTool and onDestroy
        // must tolerate null.
        if(weakMgr == null) {
            weakMgr = new VWeakMgr();
        }
        weakMgr.addWeakTool(tool);
    }

    /**
     * Runs the whole token, profile and login chain off the UI thread; getT() returns the activity
     * it was built with, or null.
     */
    static class LogonTask extends WAysnTask<WXEntryActivity> {
		private String code;
		private WaitingFullDialog waitingDialg;
		private String action;
		private boolean isBindSuccess = false;

		public LogonTask(WXEntryActivity activity, String code, String action) {
		    // A finishing activity is replaced by null, so handleResult then has no activity to
		    // finish.
		    super(activity.isFinishing() ? null : activity);
			this.code = code;
			this.action = action;
		}

		private boolean getUserInfo(String accessToken, String openid) {
			// getAccessToken passes optString results, which are empty rather than null when a
			// field is missing; that case stops here.
			if (StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(openid)) {
				VLog.v(TAG, "accessToken or openid is empty.");
				return false;
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", accessToken);
			params.put("openid", openid);

			String url = "https://api.weixin.qq.com/sns/userinfo";
			url = HttpRequest.append(url, params);

			HttpRequest request = HttpRequest.get(url);
			int code = request.code();
			// Only a 2xx response with a non-empty body goes on; any other status or an empty body
			// returns false.
			if (code >= 200 && code < 300) {
			    String body = request.body();
			    VLog.v(TAG, "rcode:" + code + "," + "rbody:" + body);
				if (!StringUtils.isEmpty(body)) {
					// Binding needs both the bind request code as the state and an existing
					// logged-in user; in every other case the profile is used to log in.
					if (WechatUtil.REQUEST_CODE_BIND.equals(action) && AppLib.getInstance().userMgr.isLogon()) {
						return bindThirdAuth(body);
					} else {
						return logonSelfServer(body);
					}
				}
			}

			return false;

		}

		private boolean isAvataImgNeedUpdate(String existUrl, String newUrl) {
			// Returns true only when both URLs are non-empty, they differ ignoring case, and the
			// second one starts with a fixed image-host prefix.
			if (StringUtils.isEmpty(existUrl) ||
					StringUtils.isEmpty(newUrl)) {
				return false;
			}

			if (existUrl.equalsIgnoreCase(newUrl)) {
				return false;
			}

			if (!newUrl.startsWith("http://wx.qlogo.cn")) {
				return false;
			}

			return true;
		}

		private boolean logonSelfServer(String json) {
			boolean result = false;
			try {
				JSONObject obj = new JSONObject(json);
				ThridAuthInfo thridAuthInfo = new ThridAuthInfo();
				thridAuthInfo.nickName = obj.optString("nickname");
				thridAuthInfo.sex = obj.optInt("sex");
				thridAuthInfo.headImgUrl = obj.optString("headimgurl");
				thridAuthInfo.uid = obj.optString("unionid");

				// The unionid becomes the user's uid, so a profile without one cannot log in.
				if (StringUtils.isEmpty(thridAuthInfo.uid)) {
					return result;
				}

				User user = new User();
				user.authType = 1;
				user.uid = thridAuthInfo.uid;
				user.nickName = EmojiconHandler.phraseEmoji2Str(VApplication.getContext(), thridAuthInfo.nickName);

				// The previous user is read before logonServer replaces it, so that its cached
				// data can be cleared afterward.
				User existUser = AppLib.getInstance().userMgr.getUser();
				int logonResultCode = AppLib.getInstance().userMgr.logonServer(user);
				if (logonResultCode == 0) {
					User newUser = AppLib.getInstance().userMgr.getUser();
					VLog.v(TAG, "third logon success.");
					VCacheUtil.clearLastUserVCache(newUser, existUser);
					// If the server account lacks a nickname or a cover image, all profile fields
					// are overwritten with the WeChat values and saved through the avatar update,
					// the DAO and updateUser.
					if (StringUtils.isEmpty(newUser.nickName) ||
							StringUtils.isEmpty(newUser.coverPath)) {
						newUser.authType = 1;
						newUser.uid = thridAuthInfo.uid;
						newUser.nickName = EmojiconHandler.phraseEmoji2Str(VApplication.getContext(), thridAuthInfo.nickName);
						newUser.sex = thridAuthInfo.sex;
						newUser.coverPath = thridAuthInfo.headImgUrl;

						AppLib.getInstance().userMgr.updateUserAvatar(newUser);
						AppLib.getInstance().userMgr.userDao.update(newUser);
						AppLib.getInstance().userMgr.updateUser(newUser);                              
					} else {
						if (isAvataImgNeedUpdate(thridAuthInfo.headImgUrl, newUser.coverPath)) {
							newUser.coverPath = thridAuthInfo.headImgUrl;
							AppLib.getInstance().userMgr.updateUserAvatar(newUser, true);
							AppLib.getInstance().userMgr.updateUser(newUser);
						}
					}
					result = true;

				} else {
				    // Only a non-zero result reaches here: the verification-code error and other
				    // failures show a toast, while ACCOUNT_ERR_NEED_AUTHOR returns false with no
				    // message.
				    if (SErrCode.ACCOUNT_LOGON_VCODE_ERR == logonResultCode) {
			            VToast.makeLong(R.string.account_logon_limt_error);
			        } else if (SErrCode.ACCOUNT_ERR_NEED_AUTHOR == logonResultCode) {
			            return false;
			        } else {
		                VLog.v(TAG, "third logon failed.");
			            VToast.makeLong(R.string.account_logon_failed);
			        }
				}

			} catch (JSONException e) {
				VLog.e(TAG, e);
			} catch (Exception e1) {
				VLog.e(TAG, e1);
			}
			return result;
		}

		@SuppressWarnings("unchecked")
        private void getAccessToken(String code) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("appid", getAppId());
			params.put("secret", SECRET);
			params.put("code", code);
			params.put("grant_type", "authorization_code");

			String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
			url = HttpRequest.append(url, params);
			HttpRequest request = HttpRequest.get(url);

			int statusCode = request.code();
			if (statusCode >= 200 && statusCode < 300) {
				String body = request.body();
				// 响应体含有 access_token，不写入日志
				VLog.v(TAG, "rcode:" + statusCode);

				if (!StringUtils.isEmpty(body)) {
					try {
						JSONObject obj = new JSONObject(body);
						String accessToken = obj.optString("access_token");
						String openid = obj.optString("openid");
						// The token and openid from the response go straight into the profile
						// request; an empty value makes getUserInfo return false.
						if (!getUserInfo(accessToken, openid)) {
							VLog.v(TAG, "logon wx failed.");
						}
					} catch (JSONException e) {
						VLog.e(TAG, e);
					}
				}
			}
		}

		private boolean bindThirdAuth(String json) {
			boolean result = false;
			try {
				JSONObject obj = new JSONObject(json);
				String unionid = obj.optString("unionid");

				if (StringUtils.isEmpty(unionid)) {
					return result;
				}

				// Success depends only on the user manager accepting the unionid with type 1; an
				// empty unionid returns false before this call.
				if (AppLib.getInstance().userMgr.bindThirdAccount(unionid, 1)) {
					result = true;
					isBindSuccess = true;
				} else {
					result = false;
					isBindSuccess = false;
				}

			} catch (JSONException e) {
				VLog.e(TAG, e);
			}
			return result;
		}
        
        @Override
        protected void onPreExecute() {
            VLog.e("onResp.onPreExecute", "WaitingFullDialog");
            
            // The dialog is attached to the application's current activity rather than to the
            // task's activity.
            waitingDialg = new WaitingFullDialog(VApplication.getApplication().curActivity);
            waitingDialg.show(20000);
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // The whole network chain runs synchronously here, and the result is always 0 whatever
            // happens.
            getAccessToken(code);
            return 0;
        }

        @Override
        protected void handleResult(Object result) {
            // The task's own dialog is dismissed first, then the activity is finished if the task
            // still holds it.
            VDialog dialog = waitingDialg;
            if (dialog != null) {
                dialog.dismiss();
            }
            AppLib.getInstance().userMgr.isLogon();
            Activity curActivity = getT();
            if (curActivity != null) {
                curActivity.finish();
            }
        }
	}

    @Override
    public void removeWeakTool(IWeakTool tool) {
        if(weakMgr != null) {
            weakMgr.removeWeakTool(tool);
        }
    }
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout layout = new LinearLayout(this);
        // A zero-alpha full-screen layout keeps the activity invisible while it handles the
        // callback.
        layout.setAlpha(0);
        layout.setLayoutParams(params);
        setContentView(layout);
        
        // The id and secret must be assigned before createWXAPI and before any LogonTask reads
        // them.
        APP_ID = getString(R.string.vyou_wechat_app_id);
        SECRET = getString(R.string.vyou_wechat_app_secret);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // Dispatches the intent from WeChat to onReq or onResp on this object.
        api.handleIntent(getIntent(), this);
    }  
  
    @Override  
    public void onReq(BaseReq req) {  
        VLog.v(TAG, "BaseReq:" + req.toString());
    }

    /**
     * sdk中用户操作后的返回值处理
     */
    @Override
    public void onResp(BaseResp resp) {
        // Only a zero error code with an authorization response starts the login task; any other
        // result or response type finishes the activity at once.
        if (resp.errCode == 0) {
            if (resp instanceof SendAuth.Resp) {
                isLogon = true;
                SendAuth.Resp sendauthResp = (SendAuth.Resp) resp;
                // The state from the authorization request is reused as the action that
                // getUserInfo compares with the bind request code.
                action = sendauthResp.state;
                VLog.v(TAG, "action=" + action);
                SystemUtils.asyncTaskExec(new LogonTask(this, sendauthResp.code, action));
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override  
    public void onGetMessageFromWXReq(WXMediaMessage message) {  
        if (message != null) {
            // Opens the app's own launch activity whenever WeChat delivers a non-null message.
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override  
    public void onShowMessageFromWXReq(WXMediaMessage message) {
        if (message != null) {
            WXMediaMessage.IMediaObject mMediaObject = message.mediaObject;
            // Only app-extension objects are handled; their extInfo is shown as a short toast.
            if (mMediaObject != null && mMediaObject instanceof WXAppExtendObject) {
                WXAppExtendObject xy = (WXAppExtendObject) mMediaObject;
                VToast.makeShort(xy.extInfo);  
            }  
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the waiting dialog only once per activity, and only after an authorization
        // response has started a login.
        if (isLogon && waitingDialg == null) {
            waitingDialg = new WaitingFullDialog(VApplication.getApplication().curActivity);
            waitingDialg.show(20000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses only the activity's own dialog; the task dismisses its separate dialog in
        // handleResult.
        if (waitingDialg != null) {
            waitingDialg.dismiss();
        }

        // The manager exists only if a tool was ever added, so the null check avoids creating one
        // just to destroy it.
        if (weakMgr != null) {
            weakMgr.destroy(true);
        }
    }
}
