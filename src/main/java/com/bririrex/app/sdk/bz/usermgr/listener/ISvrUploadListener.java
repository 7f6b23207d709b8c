package com.bririrex.app.sdk.bz.usermgr.listener;

/**
 * 服务器上传监听器
 * <p>
 * target is what is being uploaded, usually an UploadInfo.
 */
public interface ISvrUploadListener {
    /** 开始上传 */
    void onStart(Object target);

    /** 上传进度 */
    void onUploadSize(Object target);

    /** 上传完成 */
    void onFinish(Object target);

    /** 上传失败 */
    void onUpError(Object target, Exception e);
}
