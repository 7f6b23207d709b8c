/*
 * Wraps an upload manager built from the Android context and forwards each upload call unchanged,
 * with its token, file, object key, tag and listener; this class does no checks of its own.
 */
package com.beltetix.cloudutils;

import android.content.Context;

import com.beltetix.cloudutils.qiniu.QiniuUploadMgr;

import java.io.File;

/**
 * 上传图片核心管理
 */

public class VCloudQiniuMgr {


    private Context context;
    private QiniuUploadMgr uploadMgr;

    public VCloudQiniuMgr(Context context) {
        this.context = context;
        uploadMgr = new QiniuUploadMgr(context);
    }


    /**
     * 开始上传
     *
     * @param objetKey：例如：dir1/2017/01/01/xxx.jpg<br>
     *                         dir1:模块名字<br>
     *                         2017：年<br>
     *                         01：月<br>
     *                         01：日<br>
     */
    public void upload(VTokenQiniu token, File imageFile, String objetKey, String tag, OnLoadListener listener) {
        uploadMgr.upload(token, imageFile, objetKey, tag, listener);
    }

}
