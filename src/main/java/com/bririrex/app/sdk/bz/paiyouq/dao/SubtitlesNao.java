/*
 * Fetches one page of ImgSubtitles by posting page_num and page_size as JSON to the subtitles
 * query endpoint, with the session cookie attached. A 200 body is parsed into an ArrayList of
 * ImgSubtitles through the inherited mapper. A non-200 reply goes to ServerUtils.handleErrRsp, and
 * a caught exception is logged. In both cases the method returns null without throwing.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import com.bririrex.app.sdk.bz.paiyouq.model.ImgSubtitles;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SubtitlesNao extends AbsSrvDao {
    private static final String TAG = "SubtitlesNao";

    /**
     * pageNum and pageSize are sent as given with no bounds check, so values of zero or below are
     * left for the server to judge.
     */
    public List<ImgSubtitles> queryEnshireFrag(int pageNum, int pageSize) {
        String apiUrl = ServerApiV1.SUBTITLES_QUERY;
        HttpRequest request = HttpRequest.post(apiUrl);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("page_num", pageNum);
            jobject.put("page_size", pageSize);
            request.send(jobject.toString());
            int code = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", apiUrl, jobject.toString(), code, rbody));
            if (code == HttpURLConnection.HTTP_OK) {
                // A parse failure here is caught below, so a malformed 200 body also ends in null.
                return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, ImgSubtitles.class);
            } else {
                ServerUtils.handleErrRsp(rbody);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }
}
