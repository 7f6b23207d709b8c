/*
 * Wraps the WeChat open SDK for sign-in. The constructor reads the app id from resources, creates
 * the API and registers the app. questCode then sends an authorization request whose state tells
 * the callback whether it was a logon or a bind.
 */
package com.bririrex.app.ui.util;

import com.fennera.geometry.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.GlobalConfig;

/**
 * Description  微信登录工具类
 */

public class WechatUtil {
    /**
     * Prefixed with the app mode name, so each mode gets its own state value.
     */
    public static final String REQUEST_CODE_LOGON = GlobalConfig.appMode.name()+"_weichat_logon";
    public static final String REQUEST_CODE_BIND = GlobalConfig.appMode.name()+"_weichat_bind";

    /**
     * Replaced in the constructor before api is created.
     */
    private String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String TAG = "WechatLogonUtil";

    private IWXAPI api;

    public WechatUtil() {
        APP_ID = VApplication.getContext().getString(R.string.vyou_wechat_app_id);
        api = WXAPIFactory.createWXAPI(VApplication.getContext(), APP_ID,true);
        api.registerApp(APP_ID);
    }

    public boolean isWxInstalled(){
        return api.isWXAppInstalled();
    }

    /**
     * @return 方法调用是否成功。调用成功并不代表请求处理成功，处理结果应参考回调函数
     */
    public Boolean questCode() {
        return questCode(REQUEST_CODE_LOGON);
    }
    /**
     * @return 方法调用是否成功。调用成功并不代表请求处理成功，处理结果应参考回调函数
     */
    public Boolean questCode(String state) {
        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        return api.sendReq(req);
    }
}
