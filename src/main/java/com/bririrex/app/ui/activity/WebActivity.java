/*
 * Shows one web page in a WebView that is created in code, under a custom action bar that holds a
 * title, an exit button and a refresh button. onCreate reads the URL and the behaviour flags from
 * the launching Intent, builds the views and configures the WebView. onResume does the actual
 * load, going through a network check once the privacy-policy flag is set. VWebViewClient reports
 * page start and finish, which update curUrl and are passed on to the static pageListener; that
 * listener is also told when the activity is destroyed. finish() can open the main screen, or run
 * the post-splash steps, before closing.
 */
package com.bririrex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.sync.BgProcessService;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.sdk.utils.LanguageUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.car.MainActivity4Car;
import com.bririrex.app.ui.service.AlarmBroadcastMgr;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.VWebChromeViewClient;
import com.bririrex.app.ui.widget.VWebViewClient;

public class WebActivity extends AppCompatActivity implements
		VWebViewClient.WebViewPageListener, View.OnClickListener {
	private static final String TAG ="WebActivity";
	/**
	 * Intent extra key. When true, finishing this activity runs gotoSplashActivityStep instead of
	 * only closing.
	 */
	public static final String IS_FROM_SPLASHACTIVTTY_AD="is_from_splashactivity_ad";
	private RelativeLayout rootView;
	private FrameLayout frameLayout;
	
	private    WebView webView;
	private VWebChromeViewClient webViewChromeClient;

	private    ProgressBar waitView;
	/**
	 * 当前链接
	 */
	private  String    curUrl = "";
	
	private View btnExit;
	
	/**
	 * Defaults to true and can be overridden by the hasRefeshBtn extra. Besides showing the
	 * refresh button, true makes every onResume reload; false limits onResume to the first load.
	 */
	private boolean hasRefeshBtn=true;
	/**
	 * When false, Back skips the WebView history and leaves the activity directly.
	 */
	private boolean isCanGoBack=true;
	
	/**
	 * Set from extra_jumpInto_main. finish() checks it first, so it takes precedence over
	 * isFromSplashActivityAd.
	 */
	private boolean isJumpMainActivity;
	
	private static final String HTTP_HEAD = "http";
	
	private VPushMsg pushMsg;

	/**
	 * Becomes true on the first onResume. With hasRefeshBtn false, it stops later resumes from
	 * reloading.
	 */
	private boolean isOnceLoad = false;
    /**
     * Marks curUrl as local: it gets no http prefix, file access is enabled, and onResume loads it
     * without any network step.
     */
    private boolean isLocal = false;
	private boolean isStartFromPushMsg = false;
	private boolean isFromSplashActivityAd=false;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		new WebView(this).destroy();
		//重新设置语言
		LanguageUtils.applyApplicationLanguage(VApplication.getApplication(), GlobalConfig.curLocale);
		LanguageUtils.applyLanguage(this, GlobalConfig.curLocale);
		setContentView(getLayoutId() != -1 ? getLayoutId() : R.layout.web_activity_layout);
		curUrl=getIntent().getStringExtra("web_url");
        isLocal =getIntent().getBooleanExtra("islocal", false);
        VLog.v(TAG, "curUrl=" + curUrl);
		if(curUrl!=null && !curUrl.startsWith(HTTP_HEAD) && !isLocal) {
		    curUrl = curUrl.trim();
        	curUrl ="http://"+curUrl;
		}
		String title=getIntent().getStringExtra("title");
		hasRefeshBtn=getIntent().getBooleanExtra("hasRefeshBtn", hasRefeshBtn);
		isCanGoBack=getIntent().getBooleanExtra("isCanGoBack", isCanGoBack);
		isJumpMainActivity=getIntent().getBooleanExtra("extra_jumpInto_main",false);
		isFromSplashActivityAd=getIntent().getBooleanExtra(IS_FROM_SPLASHACTIVTTY_AD,false);
		// Only the push-message flag counts. Any other value, including the default launcher flag,
		// leaves isStartFromPushMsg false.
		isStartFromPushMsg=getIntent().getIntExtra("extra_start_from_flag", SplashActivity.START_FROM_FLAG_LAUCHER)==SplashActivity.START_FROM_FLAG_PUSH_MSG;
		// Must run after isStartFromPushMsg is read, because it reads that flag and may reset it.
		getAdWebPushMsgPara();
		View contentView =  View.inflate(this, R.layout.web_browser_custom_layout, null);
		btnExit=contentView.findViewById(R.id.exit_btn); 
		btnExit.setOnClickListener(this);
		contentView.findViewById(R.id.refresh_btn).setOnClickListener(this);
		// INVISIBLE keeps the button's space in the bar, so the title layout does not shift.
		contentView.findViewById(R.id.refresh_btn).setVisibility(hasRefeshBtn ? View.VISIBLE :  View.INVISIBLE);
		TextView btnTitle = (TextView)contentView.findViewById(R.id.title_text);
		String mtitle = title == null ? "" : title;
		btnTitle.setText(mtitle);

		// 添加自定义view
        ActionBar actBar = getSupportActionBar();
        actBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actBar.setCustomView(contentView, layout);
        // Once attached, the custom view sits inside the support Toolbar. Zeroing the Toolbar's
        // padding and content insets lets the view span the full bar width.
        ViewParent parent=contentView.getParent();
        if(parent instanceof Toolbar) {
			Toolbar toolbarParent = (Toolbar) parent;
			toolbarParent.setPadding(0, 0, 0, 0);
			toolbarParent.setContentInsetsAbsolute(0, 0);
		}
		
		webView = new WebView(getApplicationContext());
		frameLayout = (FrameLayout)findViewById(R.id.parentLayout);
		frameLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        rootView = (RelativeLayout) findViewById(R.id.rlyt_root);
        waitView = (ProgressBar) findViewById(R.id.wait_progress);
        webView.setWebViewClient(new VWebViewClient(this));
		webViewChromeClient=new VWebChromeViewClient(this);
        webView.setWebChromeClient(webViewChromeClient);
        WebSettings cs = webView.getSettings();
		cs.setJavaScriptEnabled(true);
		// File access is allowed only for local pages. File URLs are always denied access to other
		// files and to other origins.
		cs.setAllowFileAccess(isLocal);
		cs.setAllowFileAccessFromFileURLs(false);
		cs.setAllowUniversalAccessFromFileURLs(false);
		cs.setLoadsImagesAutomatically(true);
		cs.setDomStorageEnabled(true);
		// With caching off and history, form data and cache cleared, each load fetches fresh
		// content and Back starts from an empty history.
		cs.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置不用缓存
		webView.clearHistory();
		webView.clearFormData();
        webView.clearCache(true);
		dlgLayout=(RelativeLayout)findViewById(R.id.dlg_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a refresh button, the page loads only on the first resume; with one, every
		// resume reloads curUrl.
		if (!hasRefeshBtn && isOnceLoad) {
			return;
		}
		isOnceLoad = true;
        if (isLocal) {
            loadUrl(curUrl);
        } else if (!((Boolean) VParams.getParam("app_privacy_policy_is_agree_tagboolean", Boolean.FALSE)).booleanValue()) {
            loadUrl(curUrl);
        } else {
            // After agreement, network activation runs first. On failure the activity finishes
            // with a toast; otherwise curUrl loads. Both the pre-connect check and the final
            // connect result can start a load.
            NetworkUtils.doInternetActivate(new NetworkConnectListener() {
                @Override
                public boolean onPreConn(boolean isNetworkOk, boolean isWifiConnected) {
                    if (!isNetworkOk) {
                        WebActivity.this.finish();
                        VToast.makeShort(R.string.comm_msg_net_connected_fail);
                    } else {
                        loadUrl(curUrl);
                    }
                    return isNetworkOk;
                }
                @Override
                public boolean onConnecting() {
                    return false;
                }
                @Override
                public void onConnectResult(boolean result, boolean isCameraNetwork) {
                    if (!result) {
                        WebActivity.this.finish();
                        VToast.makeShort(R.string.comm_msg_net_connected_fail);
                    } else {
                        loadUrl(curUrl);
                    }
                }
                @Override
                public void onException(int arg0) {
                }
            });
        }
	}
	
	/**
	 * Returns quietly if the URL or the WebView is null. If loadUrl throws, the URL is logged and
	 * the activity closes, which also runs the navigation in finish().
	 */
	private void loadUrl(String url) {
		if(webView == null
            || url == null) {
            return;
        }
		try {
			webView.loadUrl(url);
		}catch (Exception e){
			VLog.i(TAG,"loading url:"+url);
			finish();
			VLog.e(TAG,e);
		}
	}
	
	protected void doRefresh2() {
		VLog.d(TAG, "doRefresh() curUrl:"+curUrl);
		loadUrl(curUrl);
	}

	@Override
	public void finish() {
		// At most one follow-up screen opens: the main screen with CLEAR_TOP when
		// isJumpMainActivity is set, otherwise the splash steps for an ad start. super.finish()
		// runs in every case.
		if (isJumpMainActivity) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
		}
		else if(isFromSplashActivityAd){
			gotoSplashActivityStep();
		}
		super.finish();
	}

    /**
     * Hands an image URI chosen elsewhere to the chrome client through onImgeSelected.
     */
    public void imgSelected(Uri uri){
		webViewChromeClient.onImgeSelected(uri);
    }

	protected Context getContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_btn:
			finish();
			break;
		case R.id.refresh_btn:
			doRefresh2();
			break;
		default:
			break;
		}
		
	}
	
	@Override
    public void onBackPressed() {
        // Back walks the WebView history first when isCanGoBack allows it. At the start of the
        // history, or when going back is disabled, the normal activity Back runs.
        if (isCanGoBack && webView.canGoBack()) {
        	webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // pageListener is static, so it is notified and then cleared here; a later WebActivity
        // therefore does not receive this page's listener.
        if(pageListener!=null){
        	pageListener.onPageDestroy();
        	pageListener = null;
        }
        webView.clearCache(true);
        webView.clearHistory();
        // The WebView is detached from its parent before destroy(). A failure in destroy() is only
        // logged.
        frameLayout.removeAllViews();
        try {
            webView.destroy();
        }catch (Exception e){
        	VLog.e(TAG,e);
        }
    }
	private RelativeLayout dlgLayout;
	/**
	 * Static hook for outside code to observe page loads. Each callback gets this activity, the
	 * WebView, the dlg_layout container and the current URL.
	 */
	public interface OnWebviewPageListener{
		void onPageStarted(WebActivity activity, WebView view,RelativeLayout dlgLayout, String url);
		void onPageFinished(WebActivity activity,  WebView view,RelativeLayout dlgLayout, String url);
		void onPageDestroy();
	}
	public static OnWebviewPageListener pageListener;
	@Override
	public void onPageFinished(WebView view, String url) {
		VLog.d(TAG, "onPageFinished curUrl:"+curUrl);
		// curUrl follows the last reported page, so refresh reloads the page the user navigated to
		// rather than the original extra. A null URL becomes an empty string.
		curUrl = url == null ? "" : url;
        waitView.setVisibility(View.GONE);
        if (pageListener != null) {
        	pageListener.onPageFinished(this, view, dlgLayout, curUrl);
		}
	}
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		VLog.d(TAG, "onPageStarted curUrl:"+curUrl);
		curUrl = url == null ? "" : url;
		if(pageListener!=null)
			pageListener.onPageStarted(this, view, dlgLayout, curUrl);
	}
	/**
	 * 设置退出按钮是否显示
	 * @param flag true 显示exitBtn  ,false 隐藏exitBtn
	 */
	public void setBtnExitVisible(boolean flag){
		// Hiding also makes the button non-clickable. INVISIBLE keeps its space in the bar.
		if(flag) btnExit.setVisibility(View.VISIBLE);
		else {
			btnExit.setVisibility(View.INVISIBLE);
			btnExit.setClickable(false);
		}
	}
	/**
	 * 差异化浏览器加载布局文件
	 */
	public int getLayoutId(){
		// Subclasses return their own layout resource. -1 makes onCreate fall back to
		// web_activity_layout.
		return -1;
	}

	/**
	 * For push starts, reads the push message extra. If the Intent also carries a data URI, a new
	 * message replaces it, whose link ends with the numeric id query parameter. A missing or
	 * non-numeric id stays 0, which clears isStartFromPushMsg so gotoSplashActivityStep treats the
	 * start as a normal one; for example, id=42 keeps the flag true.
	 */
	private void getAdWebPushMsgPara(){
		if (isStartFromPushMsg ){
			pushMsg = getIntent().getParcelableExtra("extra_push_msg");
			Uri uri = getIntent().getData();
			if (uri!= null){
				String idStr = uri.getQueryParameter("id");
				long aId = 0;
				if (!StringUtils.isEmpty(idStr) && StringUtils.isNumbers(idStr)) {
					aId = Long.parseLong(idStr);
				}
				final String webLink = "http://app.beltetix.com/d/res/" + aId;
				isStartFromPushMsg = aId > 0 ? true : false;

				pushMsg = new VPushMsg();
				pushMsg.msgLink = webLink;
				VLog.v(TAG, "detail webLink : " + webLink);
			}
		}
	}
	private void gotoSplashActivityStep(){
		//判断版本号，如果是新版本第一次启动则需要跳转至引导页
		String lastVersion = (String)VParams.getParam("app_last_version_tagstring", "v1.0.0.1");
		// Push starts skip the intro and go to the main screen, as from the splash. The background
		// download setup below still runs.
		if(!isStartFromPushMsg) {
			if (UpdateMgr.isLower(lastVersion, AppLib.getInstance().appVer)
					&& LanguageSupportChecker.isSupportFunctionWizard(null)) {
				VParams.putParam("app_last_version_tagstring", AppLib.getInstance().appVer);
				Intent intent = new Intent(WebActivity.this, IntroActivity.class);
				intent.putExtra("form_splash", IntroActivity.FORM_SPLASH_VALUE);
				intent.putExtra("is_need_query_ad", true);
				this.startActivity(intent);
			} else {
				Intent intent = new Intent(this, GlobalConfig.isCarVersion() ? MainActivity4Car.class : MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("is_need_query_ad", true);
				this.startActivity(intent);
			}
		} else {
			Intent intent = new Intent(this, GlobalConfig.isCarVersion() ? MainActivity4Car.class : MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("is_need_query_ad", true);
			this.startActivity(intent);
		}
		//开启后台下载进程
		if(ProcessConstant.IS_ENABLE_BG_DOWN){
			//通过闹铃启动后台任务
			AlarmBroadcastMgr.startTask();
			//启动后台下载服务
			Intent intent = new Intent(this, BgProcessService.class);
			startService(intent);
		}
	}

}
