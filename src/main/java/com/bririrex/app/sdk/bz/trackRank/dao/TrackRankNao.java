/*
 * Fetches the combined score, mileage and time rankings with a GET request that carries the
 * session cookie, and turns the JSON reply into an AllTrackRank. Only a 200 reply yields an
 * object. Any other status goes to the shared error handler, and that path, like any exception,
 * ends in null, so callers must treat null as "no data".
 */
package com.bririrex.app.sdk.bz.trackRank.dao;

import com.bririrex.app.sdk.bz.trackRank.model.AllTrackRank;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;

public class TrackRankNao extends AbsSrvDao {
    private final static String TAG = "TrackRankNao";

    public AllTrackRank queryRanks(){
        String url = ServerApiV1.RANKS_QUERY;
        HttpRequest httpRequest = HttpRequest.get(url);
        httpRequest.contentType("application/json");
        httpRequest.header("Cookie", getCookie());
        try {
            int status = httpRequest.code();
            String responseBody = httpRequest.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, status, responseBody));
            if (status == HttpURLConnection.HTTP_OK) {
                // Jackson maps the body using the field names and annotations on AllTrackRank; a
                // parse failure is logged by the catch below.
                AllTrackRank allTrackRank = omapper.readValue(responseBody, AllTrackRank.class);
                if (allTrackRank!=null){
                    // Jackson ignores createTime, so the local fetch time is stamped here, after
                    // parsing.
                    allTrackRank.createTime = System.currentTimeMillis();
                }
                return allTrackRank;
            }
            ServerUtils.handleErrRsp(responseBody);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }

        return null;
    }
}
