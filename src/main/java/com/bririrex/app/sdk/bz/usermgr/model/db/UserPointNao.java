/*
 * Fetches one page of the total points ranking by HTTP GET with the session cookie, and turns the
 * JSON reply into Points objects through the inherited omapper.
 */
package com.bririrex.app.sdk.bz.usermgr.model.db;

import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.model.account.Points;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 积分相关操作
 */
public class UserPointNao extends AbsSrvDao {
    private static final String TAG = "UserPointNao";

    /**
     * 查询积分总排行
     * <p>
     * Returns null on a non-200 reply; a network or parse failure is thrown.
     */
    public List<Points> queryTopPoint(int page, int pageSize) throws CommNetworkException {
        // page and pageSize join into one path segment; for example, page 2 with pageSize 20 fills
        // the template with "2/20". Neither value is range-checked.
        String url = String.format(ServerApiV1.USER_POINT_TOTAL_SORT, page + "/" + pageSize);
        HttpRequest req = HttpRequest.get(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            int rspCode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, rspCode, rbody));
            if (rspCode == HttpURLConnection.HTTP_OK) {
                return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, Points.class);
            }
            // The catch below also covers this call and the JSON parse, so anything they throw is
            // logged and rethrown wrapped in CommNetworkException. null is returned only when this
            // call returns normally.
            ServerUtils.handleErrRsp(rbody);
        } catch (Exception e) {
            VLog.e(TAG, e);
            throw new CommNetworkException(e);
        }
        return null;
    }
}
