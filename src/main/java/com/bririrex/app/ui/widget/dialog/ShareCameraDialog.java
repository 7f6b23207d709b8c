/*
 * Bottom-anchored dialog for sharing a device's camera link to WeChat friends, WeChat Moments or
 * Weibo, cancelling an existing share, and switching public viewing on or off. The constructor
 * inflates the views, picks the title and description by device type, then starts a background
 * refresh that sets the cancel link, switch and icons from the isShared and isPublic flags on
 * device.vodRelativeDev. Each share button first registers a share URL through vodService on a
 * background task, and only on a zero result hands the link to ShareUtils. A platform listener's
 * onComplete posts SHARE_SUCCESS to uiHandler, which marks the device shared, refreshes the views
 * and broadcasts APP_SHARE_STATE_CHANGE.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.vod.service.VodService;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.handlerview.ShareThirdPlatformHandler;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.WechatUtil;
import com.bririrex.app.ui.widget.switcher.Switch;

/**
 * 分享行车记录仪分享信息弹框
 */
public class ShareCameraDialog extends VDialog {

    private View viewDialog;
    private LinearLayout weChatFrdShare;
    private LinearLayout wCFrdCirclesShare;
    private LinearLayout qqFrdShare;
    private TextView cancelShareBtn;
    private Switch allowScanCa;
    private RelativeLayout coverShareFrds;
    private RelativeLayout strangerShaLRl;

    private ImageView shareFrdsIcon;
    private ImageView shareStrgIcon;
    private ImageView weixinIcon;
    private ImageView weixinCirIcon;
    private ImageView weiboIcon;


    private Context context;
    private WechatUtil wxUtils;
    private ShareToWCFListener shareWcFLis;
    private shareToWeiboListener shareWbLis;
    private ShareToWcFCircleListener shareWcCLis;

    private String shareTitle;
    private String shareDes;
    private String shareUrl;
    private Bitmap shareBmp;
    private String shareImgPath;
    /**
     * Passed to VDialog.show(int) each time show() is called.
     */
    private int timeOut = 90;
    private Device device;

    private VodService vodSerivce;
    private DeviceService devMgr;
    /**
     * Message code sent by sendShareSucessMsg and handled by uiHandler; no other code is handled
     * there.
     */
    public static final int SHARE_SUCCESS = 1;
    public ShareCameraDialog(Context context, Device d) {
        super(context, "share_camera_to_friend");
        this.context = context;
        this.isBackCancel = true;
        device = d;
        devMgr = AppLib.getInstance().devMgr;
        vodSerivce = AppLib.getInstance().vodService;
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        // The device field is assigned above because init reads it, and init must run before
        // initStateShareBtn, setViewLayoutParams and initListener, since each of them uses the
        // views it inflates.
        init();
        initData();
        initStateShareBtn();
        wxUtils = new WechatUtil();
        setViewLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        initListener();
    }

    /**
     * Invalidates the current share URL on a background task, where a zero result counts as
     * success. On success it dismisses the dialog, clears isShared, refreshes the views and
     * broadcasts the state change. On failure it only shows a toast and keeps the dialog open.
     */
    private void cancelFriendShare() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                int result = AppLib.getInstance().vodService.invalidSharedUrl(device.vodRelativeDev);
                return result == 0?true:false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    // The "canceled" toast appears only when isSharing() returns false; the
                    // dismissal and state reset below happen either way.
                    if(!device.vodRelativeDev.isSharing()){
                        VToast.makeShort(R.string.device_share_camrea_to_friends_canceled);
                    }
                    ShareCameraDialog.this.dismiss();
                    // Cleared locally so that the refresh below hides the cancel link and grays
                    // the friends icon.
                    device.vodRelativeDev.isShared = false;
                    initStateShareBtn();
                    AppLib.getInstance().vodService.notifyMessage(GlobalMsgID.APP_SHARE_STATE_CHANGE, null);
                }else{
                    VToast.makeShort(R.string.device_share_camera_friends_cancel_failed);
                }
            }
        });
    }

    private void init() {
        viewDialog = getLayoutInflater().inflate(R.layout.dialog_share_camera, null);
        cancelShareBtn = (TextView) viewDialog.findViewById(R.id.cancel_friends_share_Link);
        allowScanCa = (Switch) viewDialog.findViewById(R.id.allow_stranger_switch);
        weChatFrdShare = (LinearLayout) viewDialog.findViewById(R.id.weixin_friend_button);
        wCFrdCirclesShare = (LinearLayout) viewDialog.findViewById(R.id.weixin_friend_circles_button);
        qqFrdShare = (LinearLayout) viewDialog.findViewById(R.id.weibo_friends_button);
        coverShareFrds= (RelativeLayout) viewDialog.findViewById(R.id.not_allow_share_friends_rl);
        strangerShaLRl= (RelativeLayout) viewDialog.findViewById(R.id.third_content);

        shareFrdsIcon = (ImageView) viewDialog.findViewById(R.id.state_icon);
        shareStrgIcon = (ImageView) viewDialog.findViewById(R.id.state_stranger_icon);
        weixinIcon = (ImageView) viewDialog.findViewById(R.id.winxin_frds_icon);
        weixinCirIcon = (ImageView) viewDialog.findViewById(R.id.weixin_frds_circle_icon);
        weiboIcon = (ImageView) viewDialog.findViewById(R.id.weibo_share_icon);
        // For 2G devices the row holding the stranger switch is hidden, so public viewing can't be
        // toggled from this dialog.
        if(device.is2GDevice()){
            strangerShaLRl.setVisibility(View.GONE);
        }else{
            strangerShaLRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the 2G or 4G title and description; any other type takes the 4G strings.
     * setShareTitle, setShareDes and setImagePath can replace these values afterwards.
     */
    private void initData() {
        shareImgPath  = device.getShareImgPath();
        VLog.d("VDialog","shareImgPath:" + shareImgPath);
        Resources resources = context.getResources();
        if (device.is2GDevice()) {
            shareTitle = resources.getString(R.string.camera_2G_share_title);
            shareDes = resources.getString(R.string.camera_2G_share_des);
        } else {
            shareTitle = resources.getString(R.string.camera_4G_share_title);
            shareDes = resources.getString(R.string.camera_4G_share_des);
        }
   }

    private void initListener() {
        // One listener serves all five clickable views and dispatches on view id; the Weibo button
        // is the view held in qqFrdShare.
        View.OnClickListener shareListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.cancel_friends_share_Link:
                        cancelFriendShare();
                        break;

                    case R.id.weixin_friend_button:
                        shareToWeixinFrds();
                        break;

                    case R.id.weixin_friend_circles_button:
                        shareToWeixinFrdCircles();
                        break;
                    case R.id.weibo_friends_button:
                        shareToWeibo();
                        break;

                    case R.id.allow_stranger_switch:
                        setAllowScanCam();
                        break;
                }
            }
        };
        cancelShareBtn.setOnClickListener(shareListener);
        weChatFrdShare.setOnClickListener(shareListener);
        wCFrdCirclesShare.setOnClickListener(shareListener);
        qqFrdShare.setOnClickListener(shareListener);
        allowScanCa.setOnClickListener(shareListener);

        // The three platform listeners are created once and reused for every share attempt.
        shareWcFLis = new ShareToWCFListener();
        shareWcCLis = new ShareToWcFCircleListener();
        shareWbLis = new shareToWeiboListener();
    }

    /**
     * Runs querySharedUrl in the background, but onPostExecute ignores the result and reads only
     * the isShared and isPublic flags. So the views always show whatever those flags hold when the
     * task finishes, and this also overrides any earlier setCancelBtnVisibility call.
     */
    private void initStateShareBtn() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                int result = vodSerivce.querySharedUrl(device.vodRelativeDev);
                return (result == 0)?true:false;
            }

            @Override
            protected void onPostExecute(Boolean success) {

                  if(device.vodRelativeDev.isShared){
                      cancelShareBtn.setVisibility(View.VISIBLE);
                      String des = context.getResources().getString(R.string.device_cancel_share_camera);
                      // Html.fromHtml with a u tag underlines the text so that it reads as a link.
                      cancelShareBtn.setText(Html.fromHtml("<u>" + des + "</u>"));
                      shareFrdsIcon.setImageResource(R.drawable.device_sharedlg_friends_nor);
                  }else{
                      cancelShareBtn.setVisibility(View.GONE);
                      shareFrdsIcon.setImageResource(R.drawable.device_sharedlg_friends_gray);
                  }

                if(device.vodRelativeDev.isPublic){
                    allowScanCa.setChecked(true);
                    shareStrgIcon.setImageResource(R.drawable.device_sharedlg_stranger_nor);
                }else{
                    allowScanCa.setChecked(false);
                    shareStrgIcon.setImageResource(R.drawable.device_sharedlg_stranger_gray);
                }

            }
        });
    }
    /**
     * 发送分享成功消息
     */
    private void sendShareSucessMsg() {
        VLog.d("VDialog", "sendShareSucessMsg()");
        // Posting through uiHandler makes the shared-state update run in handleMessage instead of
        // inside the platform callback.
        Message msg = Message.obtain();
        msg.what = SHARE_SUCCESS;
        uiHandler.sendMessage(msg);
    }

    private void setAllowScanCam() {
        // The flag is read before the task starts. If the camera is public, publicType is 0 and
        // asks to turn it off; otherwise it is 1. For example, isPublic false sends 1.
        final boolean isPublic = device.vodRelativeDev.isPublic;
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                int publicType = isPublic?0:1;
                int result = vodSerivce.setCameraPublicStatus(device.vodRelativeDev,publicType);
                return result == 0 ? true : false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    AppLib.getInstance().vodService.notifyMessage(GlobalMsgID.APP_SHARE_STATE_CHANGE, null);
                } else {
                    VToast.makeLong(R.string.comm_msg_set_failed);
                }
                // Runs on both success and failure, so the switch is always reset to the current
                // isPublic value rather than left at the position the click gave it.
                initStateShareBtn();
            }
        });
    }



    /**
     * WeakHandler is given this dialog as its referent; only SHARE_SUCCESS is acted on.
     */
    public WeakHandler<ShareCameraDialog> uiHandler = new WeakHandler<ShareCameraDialog>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHARE_SUCCESS:
                    //设备分享成功
                    device.vodRelativeDev.isShared = true;
                    initStateShareBtn();
                    AppLib.getInstance().vodService.notifyMessage(GlobalMsgID.APP_SHARE_STATE_CHANGE, null);
                    break;
            }
        }
    };

    /**
     * Weibo sharing does no install check. It asks the device for URL variant 2, whereas both
     * WeChat paths use 1, and it registers that URL before opening the share.
     */
    private void shareToWeibo() {
        VLog.d("VDialog","shareToWeibo():");
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                // shareUrl is written on the background thread and read in onPostExecute, and
                // AsyncTask makes the write visible there. The value replaces anything passed to
                // setShareUrl.
                shareUrl = device.getShareUrl(2);
                VLog.d("VDialog","shareUrl:"+shareUrl);
                int result = AppLib.getInstance().vodService.insertSharedUrl(device.vodRelativeDev,shareUrl);
                return result == 0 ? true : false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    VLog.d("VDialog","shareUrl:"+shareUrl+ " shareImgPath:" + shareImgPath);
                    ShareUtils.getInstance().shareWeiboLink(context,shareTitle,shareDes,null,shareImgPath, shareUrl,null,shareWbLis);
                }else{
                    // A non-zero insertSharedUrl result stops the share, so no platform screen
                    // opens.
                    VToast.makeLong(R.string.svr_network_err);
                }
            }
        });
    }

    private void shareToWeixinFrdCircles() {
        VLog.d("VDialog","shareToWeixinFrdCircles():");
        // The install check runs on the calling thread before any background work, so without
        // WeChat no share URL is registered.
        if(!wxUtils.isWxInstalled()){
            VToast.makeLong(R.string.third_auth_wx_no_install);
            return;
        }
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                shareUrl = device.getShareUrl(1);
                VLog.d("VDialog","shareUrl:"+shareUrl);
                int result = AppLib.getInstance().vodService.insertSharedUrl(device.vodRelativeDev,shareUrl);
                return result == 0 ? true : false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    VLog.d("VDialog","shareUrl:"+shareUrl +"  shareImgPath:" + shareImgPath);
                    // The Moments listener's onComplete is what marks the device shared; a cancel
                    // or an error leaves the state unchanged.
                    ShareUtils.getInstance().shareWechatMomentsLink(context,shareTitle,shareDes, shareImgPath,shareUrl,shareWcCLis);
                }else{
                    VToast.makeLong(R.string.svr_network_err);
                }
            }
        });
    }

    private void shareToWeixinFrds() {
        VLog.d("VDialog","shareToWeixinFrds():");
        if(!wxUtils.isWxInstalled()){
            VToast.makeLong(R.string.third_auth_wx_no_install);
            return;
        }
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                shareUrl = device.getShareUrl(1);
                VLog.d("VDialog","shareUrl:"+shareUrl);
                int result = AppLib.getInstance().vodService.insertSharedUrl(device.vodRelativeDev,shareUrl);
                return result == 0 ? true : false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    VLog.d("VDialog","shareUrl:"+shareUrl+ " shareImgPath:" + shareImgPath);
                    // Same flow as Moments but uses the friends share call and its own listener.
                    ShareUtils.getInstance().shareWechatFrientsLink(context,shareTitle,shareDes,shareImgPath, shareUrl,shareWcFLis);
                }else{
                    VToast.makeLong(R.string.svr_network_err);
                }
            }
        });
    }

    /**
     * Overrides the path taken from device.getShareImgPath in initData; it is used by the next
     * share.
     */
    public void setImagePath(String path){
        this.shareImgPath = path;
    }


    public void setShareTitle(String title) {
        // A null value is stored as an empty string, so the share calls never receive null for the
        // title.
        if (null == title) {
            this.shareTitle = "";
        } else {
            this.shareTitle = title;
        }
    }

    public void setShareDes(String des) {
        if (null == des) {
            this.shareDes = "";
        } else {
            this.shareDes = des;
        }
    }

    public void setShareBitMap(Bitmap shareBitmap) {
        // A null bitmap falls back to decoding the auth_wx_promp drawable.
        if (null == shareBitmap) {
            this.shareBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.auth_wx_promp);
        } else {
            this.shareBmp = shareBitmap;
        }
    }

    /**
     * Each share button overwrites shareUrl in its background task, so a value set here lasts only
     * until the next share.
     */
    public void setShareUrl(String shareUrl) {
        if (null == shareUrl) {
            this.shareUrl = "";
        } else {
            this.shareUrl = shareUrl;
        }
    }

    @Override
    public void show()
    {
        // Uses the 90 held in timeOut, then lets both the back key and a touch outside the dialog
        // cancel it.
        super.show(timeOut);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void dismiss()
    {
        // Drops the bitmap reference before the base dismissal.
        this.shareBmp = null;
        super.dismiss();
    }

    public void setViewLayoutParams(int width, int height) {
        setContentView(viewDialog, new ViewGroup.LayoutParams(width, height));
    }


    /**
     * @Desc 微信分享监听
     *
     */
    private class ShareToWCFListener implements ShareThirdPlatformHandler.OnShareListener {

        /**
         * Cancel and error only log; only onComplete changes the shared state.
         */
        @Override
        public void onCancel() {
            VLog.d("VDialog", "ShareToWCFListener onCancel");
        }

        @Override
        public void onComplete() {
            VLog.d("VDialog", "ShareToWCFListener onComplete");
            sendShareSucessMsg();
        }

        @Override
        public void onError(int errorCode, Throwable throwable) {
            VLog.d("VDialog", "ShareToWCFListener onError");
            VLog.d("VDialog", "ShareToWCFListener onError");
        }
    }
    private class ShareToWcFCircleListener implements ShareThirdPlatformHandler.OnShareListener {

        @Override
        public void onCancel() {
            VLog.d("VDialog", "ShareToWcFCircleListener onCancel");
        }

        @Override
        public void onComplete() {
            VLog.d("VDialog", "ShareToWcFCircleListener onComplete");
            sendShareSucessMsg();
        }

        @Override
        public void onError(int errorCode, Throwable throwable) {
            VLog.d("VDialog", "ShareToWcFCircleListener onError");
        }
    }

    /**
     * Visibility set here holds only until the next initStateShareBtn finishes.
     */
    public void setCancelBtnVisibility(boolean visibility){
        if(visibility){
            cancelShareBtn.setVisibility(View.VISIBLE);
        }else{
            cancelShareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * When true, shows the cover over the friends share row and switches all three platform icons
     * to their gray drawables; when false, hides the cover and restores the normal icons.
     */
    public void setCoverShareFrdsVisibiliby(boolean visibility){
        if(visibility){
            coverShareFrds.setVisibility(View.VISIBLE);
            weixinIcon.setImageResource(R.drawable.weixin_friends_icon_gray);
            weixinCirIcon.setImageResource(R.drawable.weixin_friends_circle_icon_gray);
            weiboIcon.setImageResource(R.drawable.weibo_gray_icon);
        }else{
            coverShareFrds.setVisibility(View.GONE);
            weixinIcon.setImageResource(R.drawable.weixin_friends_icon_nor);
            weixinCirIcon.setImageResource(R.drawable.weixin_friends_circle_icon_nor);
            weiboIcon.setImageResource(R.drawable.weibo_nor_icon);
        }
    }

    /**
     * @Desc 微博分享监听
     *
     */
    private class shareToWeiboListener implements ShareThirdPlatformHandler.OnShareListener {

        @Override
        public void onCancel() {
            VLog.d("VDialog", "shareToWeiboListener onCancel");
        }

        /**
         * Same success path as the WeChat listeners.
         */
        @Override
        public void onComplete() {
            VLog.d("VDialog", "shareToWeiboListener onComplete");
            sendShareSucessMsg();
        }

        @Override
        public void onError(int errorCode, Throwable throwable) {
            VLog.d("VDialog", "shareToWeiboListener onError");
        }
    }
}
