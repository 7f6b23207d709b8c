/*
 * Handles the server side of boot screens. queryBootScreen sends the last-logged-in device's model
 * as JSON to QUERY_AD_SUPPORT and returns the raw response body wrapped with code 0 on HTTP 200.
 * Any other status or any exception gives a null body with code -1. startDownRemotePic fetches a
 * picture to a local file, reporting progress to the given listener.
 */
package com.bririrex.app.sdk.bz.bootscreenmgr.db;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class AppBootScreenNao{
    private final static String tag = "AppBootScreenNao";

    public SvrRstWrapper<String> queryBootScreen(){
        String startStatusQueryUrl = ServerApiV1.QUERY_AD_SUPPORT;
        HttpRequest r = HttpRequest.get(startStatusQueryUrl);
        r.contentType("application/json");
        try {
            JSONObject jsonObject = new JSONObject();
            Device mainDevice = AppLib.getInstance().devMgr.getLastLoginDev();
            // With no logged-in device, an empty model string is sent.
            String model = mainDevice == null ? "" : mainDevice.model;
            jsonObject.put("model",model);
            r.send(jsonObject.toString());
            int resultCode = r.code();
            String body = r.body();
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s|rbody:%s", startStatusQueryUrl, jsonObject.toString(), resultCode, body));
            // Only the status decides success; the body is passed on unparsed for the caller to
            // interpret.
            if(resultCode == HttpURLConnection.HTTP_OK){
                return new SvrRstWrapper<String>(body, 0);
            }
            else{
                return new SvrRstWrapper<String>(null, -1);
            }
        } catch(Exception e) {
            VLog.e(tag, e);
            return new SvrRstWrapper<String>(null, -1);
        }
    }

    public void startDownRemotePic(String picUrl, String filePath, DownloadProgressListener downLoadProgressListener){
        HttpDownloader downloader = new HttpDownloader(true, 25);
        File picFile = new File(filePath);
        try {
            // Any exception is swallowed, so the method returns normally whether or not the
            // download succeeded.
            downloader.downloadFile(picUrl, picFile, downLoadProgressListener, false);
        } catch(Exception e){
            // 下载失败时忽略
        }
    }
}
