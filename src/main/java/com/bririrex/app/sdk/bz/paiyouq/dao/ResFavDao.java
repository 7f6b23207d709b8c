/*
 * Adds, removes and checks the current user's like (fav) on a resource fragment, and every request
 * carries the session cookie. The add method posts the serialised ResFav. The delete method sends
 * an HTTP DELETE to a URL built from the fragment id. The query method does a GET and maps the
 * body to a ResFav. The int results use 0 for success and -1 for failure, and a non-200 add
 * returns the handleErrRsp value. A COMMUNITY_RESFAV statistic event is recorded only for an add
 * that succeeds.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.ResFav;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;

/**
 * Description:车友圈资源收藏服务类.
 * 
 */
public class ResFavDao extends AbsSrvDao {
    private static final String TAG     = "ResFavDao";

    // 车友圈点赞数量统计
    private void statisticsResFav() {
        AppLib.getInstance().statisticMgr
                .addStatisticEvent(new StatisticCountInfo(
                        StatisticConstant.STATISTIC_COUNT_INFO.COMMUNITY_RESFAV));
    }
    
    public int addResFav(ResFav resFav) {
        String apiUrl = ServerApiV1.STO_FAV_OPT_ADD;
        HttpRequest req = HttpRequest.post(apiUrl);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            String jstr = omapper.writeValueAsString(resFav);
            req.send(jstr);
            int code = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", apiUrl, jstr, code, rbody));
            if (code == HttpURLConnection.HTTP_OK) {
                // This test matches the success test on the return below, so the like statistic
                // rises exactly when the method returns 0. A 200 with an empty body returns -1 and
                // records nothing.
                if(!StringUtils.isEmpty(rbody)) {
                    statisticsResFav();
                }
                return StringUtils.isEmpty(rbody) ? -1 : 0;
            } else {
                //错误处理
                return ServerUtils.handleErrRsp(rbody);

            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return -1;
    }
    
    /**
     * Nothing is sent beyond the URL and headers; only a 200 returns 0, and any other code or a
     * caught exception returns -1.
     */
    public int deleteResFav(long fragId) {
        String apiUrl = ServerApiV1.STO_FAV_OPT_DEL;
        HttpRequest req = HttpRequest.delete(String.format(apiUrl, fragId));
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            int code = req.code();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", apiUrl, "fragId:"+fragId, code));
            if (code == HttpURLConnection.HTTP_OK) {
                return 0;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return -1;
    }

    /**
     * On 200 the body must map to ResFav, or the mapping exception is caught and null is returned,
     * the same as for a non-200 reply.
     */
    public ResFav queryWithFragmentId(long fragId) {
        String api = ServerApiV1.STO_IS_FAV;
        HttpRequest req = HttpRequest.get(String.format(api, fragId));
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            int code = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", api, "fragId:"+fragId, code, rbody));
            if (code == HttpURLConnection.HTTP_OK) {
                return omapper.readValue(rbody, ResFav.class);
            } else {
                //错误处理
                ServerUtils.handleErrRsp(rbody);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }
}
