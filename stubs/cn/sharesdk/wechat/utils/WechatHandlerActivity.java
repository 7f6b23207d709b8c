// Stand-in for ShareSDK's WechatHandlerActivity: the activity WeChat calls back into
// (no WeChat here: it receives no message on its own).
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

    public void onGetMessageFromWXReq(WXMediaMessage message) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage message) {
    }
}
