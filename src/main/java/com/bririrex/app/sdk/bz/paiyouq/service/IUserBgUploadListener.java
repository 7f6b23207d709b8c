/*
 * Wraps a UI upload listener for profile-background uploads. Start, progress and error callbacks
 * go straight through to the wrapped listener. On finish it writes the uploaded remote path into
 * the user's backgroundPath, then saves the user through userMgr.updateUser on a pool thread. The
 * UI hears of success or failure only after that save. Each callback checks the wrapped listener
 * for null first.
 */
package com.bririrex.app.sdk.bz.paiyouq.service;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo;
import com.bririrex.app.sdk.bz.usermgr.listener.ISvrUploadListener;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

/**
 * 个人背景上传监听器
 */
public class IUserBgUploadListener implements ISvrUploadListener{
    /**
     * This object is changed in onFinish and then passed to updateUser, so the caller's User
     * instance carries the new backgroundPath.
     */
    private User user;
    /**
     * Can be null; every forward checks it first.
     */
    private ISvrUploadListener uiListener;
    public IUserBgUploadListener (User user, ISvrUploadListener uiListener) {
        this.uiListener = uiListener;
        this.user = user;
    }

    @Override
    public void onStart(Object target) {
        if(uiListener!=null){
            uiListener.onStart(target);
        }
    }

    @Override
    public void onUploadSize(Object target) {
        if(uiListener!=null){
            uiListener.onUploadSize(target);
        }
    }

    /**
     * 上传完成
     * <p>
     */
    @Override
    public void onFinish(final Object target) {
        // A target that is not an UploadInfo ends the call, and the UI listener gets no callback
        // at all.
        if(!(target instanceof UploadInfo)){
            return;
        }
        UploadInfo uploadInfo = (UploadInfo) target;
        // Set before the background task starts so that updateUser sends the new background path.
        user.backgroundPath = uploadInfo.remotePath;
        //更新背景url到b服务器, 等待更新成功，UI才改变。
        VThreadPool.start(new VRunnable("cover_finish") {

            @Override
            public void vrun() {
                // Runs off the caller's thread; the UI is told of completion only when updateUser
                // returns 0, and on failure it gets onUpError.
                if(AppLib.getInstance().userMgr.updateUser(user)!=0){
                    VLog.w("ISvrUploadListener", "update avatar to b server failed.");
                    if(uiListener!=null){
                        uiListener.onUpError(target, new Exception("update background to b server failed."));
                    }
                }else {
                    if(uiListener!=null){
                        uiListener.onFinish(target);
                    }
                }
            }
        });
    }

    @Override
    public void onUpError(Object target, Exception e) {
        if(uiListener!=null){
            uiListener.onUpError(target, e);
        }
    }
}
