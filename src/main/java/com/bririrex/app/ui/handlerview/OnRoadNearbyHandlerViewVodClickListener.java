/*
 * Starts a viewer's live view of a nearby device when its broadcast button is tapped. onClick
 * checks the logged-on user on the UI thread. An AsyncTask then registers that user with the cloud
 * service if needed and queries the device's sharing info in the background. Back on the UI
 * thread, a device that is not sharing gets a call request, whose callbacks either restore the
 * button or fetch the stream URL, polling with a timer while it is empty; a device that is already
 * sharing only needs its URL. The VodDevice's shareInfo and rtmpUrl, and handlerView's button and
 * status views, are the state these steps share.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.vod.model.VodDevShareInfo;
import com.bririrex.app.sdk.bz.vod.model.VodDevice;
import com.bririrex.app.sdk.bz.vod.service.VodMsgCallback;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.activity.LogonActivity;
import com.bririrex.app.ui.util.VToast;

import java.util.TimerTask;

/**
 * Click handler for the live-broadcast button on one nearby device. It needs a logged-on user,
 * then checks whether the device is already sharing, and either joins the stream or sends a call
 * request and waits for the stream URL.
 */
class OnRoadNearbyHandlerViewVodClickListener implements View.OnClickListener {

    /**
     * The device this button belongs to. Its shareInfo and rtmpUrl are updated in place by the
     * steps below, so a URL found on one tap is still there on the next.
     */
    final VodDevice           device;
    /**
     * Owner of the button, the status views, vodMgr and activity; every UI change and player
     * launch goes through it.
     */
    final OnRoadNearbyHandlerView handlerView;

    OnRoadNearbyHandlerViewVodClickListener(OnRoadNearbyHandlerView handlerView, VodDevice device){
        this.handlerView = handlerView;
        this.device = device;
    }
    
    @Override
    public void onClick(View v) {
        VLog.v("OnRoadNearbyHandlerView", "livebroadcastBtn onClick");
        // Read once per tap; the same User object is captured by the background task and passed to
        // the call request.
        User user = AppLib.getInstance().userMgr.getUser();
        // With no logged-on user, the view is never switched to the status display. The button
        // stays usable, and the login screen opens in a new task.
        if(user == null || !user.isLogon){
            // The toast says why the tap did nothing else; the login screen is started from
            // handlerView.activity.
            VToast.makeShort(R.string.user_need_logon);
            Intent intent = new Intent(handlerView.activity, LogonActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            handlerView.activity.startActivity(intent);
            return;
        }
        // Hide the button before any network work so a second tap cannot start a second query.
        // Every failure path below shows it again.
        handlerView.vodBtn.setVisibility(View.GONE);
        handlerView.vodStatus.setVisibility(View.VISIBLE);
        // The status text is first set with true and set again from device.isSharing() once the
        // query returns.
        handlerView.updateVodStatusText(true);
        // AsyncTask runs onPostExecute on the UI thread, so the query result is applied there and
        // the views are changed directly.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, VodDevShareInfo>(){
            @Override
            protected VodDevShareInfo doInBackground(Object... params) {
                VLog.v("OnRoadNearbyHandlerView", "querySharedInfoByCid");
                // A user who is not yet registered with the cloud service is registered here. The
                // cloud service is restarted only when registration returns 0. Sharing info is
                // queried either way.
                if(!user.isRegisterTopvdn()){
                    int code = AppLib.getInstance().vodService.registerCloudUser();
                    if(code == 0){
                        //重连接
                        AppLib.getInstance().vodService.startCloudService(user.cloudName, user.cloudPassword);
                    }
                }
                // Runs whatever the registration outcome; a null result is dealt with in
                // onPostExecute.
                return handlerView.vodMgr.querySharingInfo(device);
            }
            @Override
            protected void onPostExecute(VodDevShareInfo shareInfo) {
                // A null result keeps the previous shareInfo, so isSharing() below reflects the
                // last known state rather than failing.
                if(shareInfo != null){
                    // A non-null result replaces the whole shareInfo, including the viewer list
                    // that the sharing branch counts.
                    device.shareInfo = shareInfo;
                }else{
                    VLog.e("OnRoadNearbyHandlerView", "querySharedInfoByCid return null");
                }
                handlerView.updateVodStatusText(device.isSharing());
                VLog.d("OnRoadNearbyHandlerView", "vodDevice.isSharing():"+device.isSharing());
                if(!device.isSharing()){
                    // A call request cannot be delivered while the cloud link is offline, so the
                    // button is restored at once instead of waiting for a callback.
                    if(!AppLib.getInstance().vodService.isCloudOnline()){
                        VToast.makeLong(R.string.camera_vod_failed_text);
                        handlerView.vodStatus.setVisibility(View.GONE);
                        handlerView.vodBtn.setVisibility(View.VISIBLE);
                        return;
                    }
                    // startCallRequest is made from a second AsyncTask so the request stays off
                    // the UI thread. This task returns nothing, and the outcome arrives only
                    // through the callback.
                    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Void>(){
                        @Override
                        protected Void doInBackground(Object... params) {
                            // The callback methods run off the UI thread, so every view change
                            // inside them goes through runOnUi.
                            handlerView.vodMgr.startCallRequest(device.devUuid, user, new VodMsgCallback(){
                                // A call error and a timeout end the same way: a failure toast,
                                // the status hidden and the button shown again for another tap.
                                public void onError(){
                                    VLog.v("OnRoadNearbyHandlerView", "onError");
                                    handlerView.runOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            VToast.makeLong(R.string.camera_vod_failed_text);
                                            handlerView.vodStatus.setVisibility(View.GONE);
                                            handlerView.vodBtn.setVisibility(View.VISIBLE);
                                        }
                                    });
                                };
                                public void onTimeOut(){
                                    VLog.v("OnRoadNearbyHandlerView", "timeOut");
                                    handlerView.runOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            VToast.makeLong(R.string.camera_vod_failed_text);
                                            handlerView.vodStatus.setVisibility(View.GONE);
                                            handlerView.vodBtn.setVisibility(View.VISIBLE);
                                        }
                                    });
                                };
                                public void onResponse(String resp){
                                    VLog.v("OnRoadNearbyHandlerView", "onResponse resp = "+resp);
                                    // Only the exact string "rejuct" counts as a refusal. Any
                                    // other response, including null, goes on to fetch the stream
                                    // URL.
                                    if("rejuct".equals(resp)){
                                        handlerView.runOnUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                VToast.makeLong(R.string.camera_vod_failed_text);
                                                handlerView.vodStatus.setVisibility(View.GONE);
                                                handlerView.vodBtn.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }else{
                                        // With no URL on the device the stream is polled for. A
                                        // URL kept from an earlier tap opens the player at once.
                                        if (StringUtils.isEmpty(device.rtmpUrl)) {
                                            // The timer is a local captured by the task, which
                                            // lets the task cancel its own timer from inside
                                            // run().
                                            VTimer timer = new VTimer("get_rtmp_url");
                                            // Polls every 3000 ms after an initial 3000 ms delay.
                                            // After the third empty answer, about 9 s in, it
                                            // cancels and restores the button. A non-empty answer
                                            // cancels and opens the player.
                                            timer.schedule(new TimerTask() {
                                                // A field of this one task, so it counts across the
                                                // timer's runs and starts at 0 for every new
                                                // response.
                                                int errorCount = 0;
                                                @Override
                                                public void run() {
                                                    // The result is written to the device even when
                                                    // empty, so an earlier URL is overwritten by a
                                                    // failed poll.
                                                    device.rtmpUrl = handlerView.vodMgr.queryVodRtmp(device);
                                                    if (StringUtils.isEmpty(device.rtmpUrl)) {
                                                        errorCount++;
                                                        VLog.v("OnRoadNearbyHandlerView", "errNum = "+errorCount);
                                                        // Example: empty answers at 3 s and 6 s raise the
                                                        // count to 1 and 2; the one at 9 s makes it 3 and
                                                        // ends the polling.
                                                        if (errorCount >= 3) {
                                                            timer.cancel();
                                                            errorCount = 0;
                                                            handlerView.runOnUi(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    VToast.makeLong(R.string.camera_vod_failed_text);
                                                                    handlerView.vodStatus.setVisibility(View.GONE);
                                                                    handlerView.vodBtn.setVisibility(View.VISIBLE);
                                                                }
                                                            });
                                                            
                                                        }
                                                    }else {
                                                        // Cancelling here stops all later runs, so the
                                                        // player is started once.
                                                        timer.cancel();
                                                        errorCount = 0;
                                                        // Unlike the other player launches, this call runs
                                                        // on the timer thread rather than through runOnUi.
                                                        handlerView.startVodPlayerActivity(device);
                                                    }
                                                }
                                            }, 3000L, 3000L);
                                        }else {
                                            // runOnUi is needed because this callback runs off the
                                            // UI thread.
                                            handlerView.runOnUi(new Runnable() {
                                                @Override
                                                public void run() {
                                                    handlerView.startVodPlayerActivity(device);
                                                }
                                            });
                                        }
                                    }
                                };
                            });
                            // Null is the only return; the task's whole job is starting the
                            // request.
                            return null;
                        }
                    });
                }else {
                    // This branch runs only when isSharing() is true, and the list size logged
                    // here is the viewer count the limit below checks.
                    VLog.d("OnRoadNearbyHandlerView", "vodDevice.shareInfo.getShareUserList().size():"+device.shareInfo.getShareUserList().size());
                    // Ten or more viewers already on the shared stream means no room to join. The
                    // button is relabelled as a retry.
                    if(device.shareInfo.getShareUserList().size() >= 10){
                        VToast.makeLong(R.string.onroad_nearby_click_retry_text);
                        handlerView.vodStatus.setVisibility(View.GONE);
                        // Only this path changes the button's text; the other failure paths only
                        // show the button again.
                        handlerView.vodBtn.setText(R.string.camera_vod_retry_text);
                        handlerView.vodBtn.setVisibility(View.VISIBLE);
                        return;
                    }
                    VLog.d("OnRoadNearbyHandlerView", "vodDevice.rtmpUrl:"+device.rtmpUrl);
                    // The device is already sharing, so no call request is needed. Only the stream
                    // URL is fetched if it is not yet known.
                    if (StringUtils.isEmpty(device.rtmpUrl)) {
                        // A single background query with no retries, unlike the polling used after
                        // a call request.
                        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, String>(){
                            @Override
                            protected String doInBackground(Object... params) {
                                return handlerView.vodMgr.queryVodRtmp(device);
                            }
                            @Override
                            protected void onPostExecute(String rtmpUrl) {
                                // On a null or empty answer device.rtmpUrl stays empty, so the
                                // next tap queries again.
                                if (rtmpUrl == null || StringUtils.isEmpty(rtmpUrl)) {
                                    VToast.makeLong(R.string.camera_vod_failed_text);
                                    handlerView.vodStatus.setVisibility(View.GONE);
                                    handlerView.vodBtn.setVisibility(View.VISIBLE);
                                }else {
                                    if (!StringUtils.isEmpty(rtmpUrl)) {
                                        // Storing the URL on the device lets a later tap go
                                        // straight to the player.
                                        device.rtmpUrl = rtmpUrl;
                                        handlerView.startVodPlayerActivity(device);
                                    }
                                }
                            }
                        });
                    }else {
                        VLog.v("OnRoadNearbyHandlerView", "---1-----startVodPlayerActivity(vodDevice)---");
                        // The URL is already held, so the player starts with no network step;
                        // onPostExecute runs on the UI thread.
                        handlerView.startVodPlayerActivity(device);
                    }
                }
            }
        });
        
    }

}
