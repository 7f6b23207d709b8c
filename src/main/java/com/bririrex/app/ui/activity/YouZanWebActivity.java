/*
 * Hosts a YouzanBrowser page loaded from a string resource, under a custom action bar with back
 * and exit icons. onCreate builds the browser, starts the load, sets up the bar, then subscribes
 * to bridge events. User-info requests trigger a login check and register the app's logged-in user
 * with YouzanSDK. Share requests open a system text share, and file-chooser requests go through
 * startActivityForResult, with the result handed back to the browser in onActivityResult. isLogon
 * records a registration; onDestroy logs the SDK user out and clears it, and onRestart runs Back
 * handling when neither isLogon nor the account is logged in.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.ShareDataEvent;
import com.youzan.sdk.web.event.UserInfoEvent;
import com.youzan.sdk.web.plugin.YouzanBrowser;

public class YouZanWebActivity extends AbsActionbarActivity implements View.OnClickListener{

    private static final String TAG = "YouZanWebActivity";

    private YouzanBrowser webView;

    private View exitView;

    /**
     * Set once the user has been registered with the SDK in this activity, and reset in onDestroy.
     */
    private boolean isLogon = false;
    /**
     * 根据当前登录账号创建YouzanSDK的用户，未登录时返回null。
     */
    private YouzanUser createUser() {
        if(!AppLib.getInstance().userMgr.isLogon()) {
            return null;
        }
        // Builds a new YouzanUser on every call. It copies the id (as a string), login name,
        // avatar path, sex, nickname and phone from the current account.
        User curUser = AppLib.getInstance().userMgr.getUser();
        VLog.v(TAG, "createUser:" + curUser.toString());
        YouzanUser user = new YouzanUser();
        user.setUserId(""+curUser.id);//用户 ID
        user.setUserName(curUser.loginName);//用户名
        user.setAvatar(curUser.coverPath);//用户头像
        user.setGender(curUser.sex);//性别
        user.setNickName(curUser.nickName);//用户昵称
        user.setTelephone(curUser.phoneNo);//用户手机号码
        return user;
    }
    private void invokeAsyncRegister() {
        //有赞请求用户信息时，检查登录并同步用户账号
        this.webView.subscribe(new UserInfoEvent() {
            @Override
            public void call(final IBridgeEnv env) {
                //判断是否登录
                ServerUiUtils.OnLogonCallback logonListener = new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean isLogon) {
                        // Registers when the activity has not registered yet, or when the callback
                        // reports a logon. It skips only when already registered and the result is
                        // not logged on. createUser() still returns null if the account is not
                        // logged on.
                        if (!YouZanWebActivity.this.isLogon || isLogon) {
                            YouZanWebActivity.this.isLogon = true;
                            //YouzanUser 不缓存，这里动态生成
                            YouzanSDK.syncRegisterUser(webView, createUser());
                        }
                    }
                };
                ServerUiUtils.checkLogonAndDoSomething(YouZanWebActivity.this, logonListener);
            }
        });
        // The file-chooser and share hooks are installed here too, so every bridge subscription is
        // set up from onCreate.
        invokeStartOtherWapPageEvent();
        invokeShareEvent();
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //获得选择的文件,发送到网页端
        if (webView.isReceiveFileForWebView(requestCode, data)) {
            return;
        }
    }

    private void invokeStartOtherWapPageEvent() {
        //设置选择文件回调
        webView.setOnChooseFileCallback(new YouzanBrowser.OnChooseFile() {

            @Override
            public void onWebViewChooseFile(Intent intent, int resultCode) {
                // The browser supplies both the chooser Intent and the request code; the result
                // comes back through onActivityResult.
                startActivityForResult(intent, resultCode);
            }
        });
    }

    private void invokeShareEvent() {
        this.webView.subscribe(new ShareDataEvent() {
            @Override
            public void call(IBridgeEnv env, GoodsShareModel goodsShareModel) {
                String desc = goodsShareModel.getDesc();
                String link = goodsShareModel.getLink();
                // The share text is the description followed directly by the link, with no
                // separator: desc "Mug" and link "L" give "MugL".
                final String content = desc + link;
                //分享
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, goodsShareModel.getTitle());
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // pageGoBack() steps back inside the page and returns false when it cannot; only then does
        // the normal activity Back run. When the page steps back, the exit icon is shown so the
        // user can leave from deeper pages.
        if(webView != null
            && !webView.pageGoBack()) {
            super.onBackPressed();
        } else {
            exitView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new YouzanBrowser(this);
        this.setContentView(webView);
        // The browser is created before invokeAsyncRegister, which subscribes its events on it.
        webView.loadUrl(getString(R.string.vyou_youzan_sdk_url));
        updateActionBarMenu();
        invokeAsyncRegister();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs the SDK user out whenever this activity is destroyed, so a new instance registers
        // again.
        YouzanSDK.userLogout(this);
        isLogon = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On returning to this activity with no registration and no logged-on account, Back
        // handling runs.
        if(!isLogon 
            && !AppLib.getInstance().userMgr.isLogon()) {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back_iv: {
                onBackPressed();
            }
            break;
            case R.id.title_exit_iv: {
                finish();
            }
            break;
        }
    }

    @Override
    public void updateActionBarMenu() {
        super.updateActionBarMenu();
        //自定义返回按钮
        ActionBar actBar = getSupportActionBar();
        // Replaces the default bar content with back_title_custom_layout. exitView keeps the exit
        // icon so onBackPressed can reveal it.
        actBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        View customActionTitleView = getLayoutInflater().inflate(R.layout.back_title_custom_layout, null);
        exitView = customActionTitleView.findViewById(R.id.title_exit_iv);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        layout.gravity = Gravity.CENTER_HORIZONTAL;
        actBar.setCustomView(customActionTitleView, layout);
        ViewParent parent=customActionTitleView.getParent();
        if(parent instanceof Toolbar) {
            Toolbar toolbarParent = (Toolbar) parent;
            toolbarParent.setPadding(0, 0, 0, 0);
            toolbarParent.setContentInsetsAbsolute(0, 0);
        }

        // These look-ups find the icons through the activity window, because the custom view is
        // now attached to the action bar.
        findViewById(R.id.title_back_iv).setOnClickListener(this);
        findViewById(R.id.title_exit_iv).setOnClickListener(this);
    }

}
