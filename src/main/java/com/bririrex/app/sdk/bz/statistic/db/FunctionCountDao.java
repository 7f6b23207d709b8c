/*
 * Counts how often app features are used, keeping one long counter per key in a private
 * SharedPreferences file, and uploads them to the server as one JSON object. updateData increments
 * a single key, and getJson reads fifteen keys into a FunctionCount and serializes it.
 * submitStatistics posts that JSON and clears every counter only on HTTP 200, so counts keep
 * adding up across failed uploads. initData runs the upload on a background thread.
 */
package com.bririrex.app.sdk.bz.statistic.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.bririrex.app.sdk.bz.statistic.model.FunctionCount;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.net.HttpURLConnection;

/**
 * 功能统计
 */
public class FunctionCountDao extends AbsSrvDao {
    public static final String TAG = "FunctionCountDao";
    public static final String SHAREPERFENCE = "FunctionCount";
    public static final String WEIXINVIDEO = "weixinVideo";
    public static final String WEIXINIMG = "weixinImg";
    public static final String WEIXINLIVE = "weixinLive";
    public static final String WEIXINLINK = "weixinLink";
    public static final String WEIBOLINK = "weiboLink";
    public static final String WEIBOIMG = "weiboImg";
    public static final String WEIBOVIDEO = "weiboVideo";
    public static final String WEIBOLIVE = "weiboLive";
    public static final String DEVPICTURE = "devPicture";
    public static final String APPPICTURE = "appPicture";
    public static final String CUT = "cut";
    public static final String LINK = "link";
    public static final String VIDICON = "vidicon";
    public static final String DOWNLOAD = "download";
    public static final String PLAYBACK = "playback";
    public static final String ISLASTDATASUBMIT = "islastdataupdate";

    private SharedPreferences sp;
    /**
     * One editor is reused for every write, and each write commits synchronously.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    public FunctionCountDao(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(SHAREPERFENCE, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public void clearAll() {
        // Removes every key in the preferences file, including keys that getJson does not read.
        editor.clear().commit();
    }

    public String getJson() {
        // Keys that were never incremented read as 0; if serialization fails, the empty string is
        // returned and is what gets posted.
        String json = "";
        FunctionCount functionCount = new FunctionCount();

        functionCount.setAppPicture(sp.getLong(APPPICTURE, 0));
        functionCount.setCut(sp.getLong(CUT, 0));
        functionCount.setDevPicture(sp.getLong(DEVPICTURE, 0));
        functionCount.setDownload(sp.getLong(DOWNLOAD, 0));
        functionCount.setLink(sp.getLong(LINK, 0));
        functionCount.setPlayback(sp.getLong(PLAYBACK, 0));
        functionCount.setVidicon(sp.getLong(VIDICON, 0));
        functionCount.setWeiboImg(sp.getLong(WEIBOIMG, 0));
        functionCount.setWeiboLink(sp.getLong(WEIBOLINK, 0));
        functionCount.setWeiboLive(sp.getLong(WEIBOLIVE, 0));
        functionCount.setWeiboVideo(sp.getLong(WEIBOVIDEO, 0));
        functionCount.setWeixinImg(sp.getLong(WEIXINIMG, 0));
        functionCount.setWeixinLink(sp.getLong(WEIXINLINK, 0));
        functionCount.setWeixinLive(sp.getLong(WEIXINLIVE, 0));
        functionCount.setWeixinVideo(sp.getLong(WEIXINVIDEO, 0));

        try {
            // omapper is inherited from AbsSrvDao.
            json = omapper.writeValueAsString(functionCount);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void initData() {
        // Runs submitStatistics off the calling thread and discards its result.
        VRunnable vRunnable = new VRunnable("submit_statistical_data") {
            @Override
            public void vrun() {
                submitStatistics();
            }
        };
        vRunnable.start();
    }

    /**
     * Returns -1 only for a non-200 reply; it returns 0 on success and also when the request
     * throws, and in that case the counters are kept.
     */
    public int submitStatistics() {
        String paramStr = getJson();
        try {
            String url = ServerApiV1.SERVER_UPDATE_STATISTIC;
            HttpRequest request = HttpRequest.post(url);
            request.contentType("application/json");
            request.send(paramStr);
            int rsp = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, paramStr, rsp, rbody));
            if (rsp != HttpURLConnection.HTTP_OK) {
                ServerUtils.handleErrRsp(rbody);
                return -1;
            }
            // Counters are reset only after the server has accepted them.
            clearAll();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return 0;
    }

    public void update(String name) {
        // Same as updateData.
        updateData(name);
    }

    public void updateData(String name) {
        // Read, add one, write back: a stored 4 becomes 5, and a missing key becomes 1; the whole
        // map is then logged.
        long count = sp.getLong(name, 0) + 1;
        editor.putLong(name, count).commit();
        VLog.i(TAG, sp.getAll().toString());
    }
}
