/*
 * Posts new comments on community resources and pages through the comments of a fragment, and each
 * request carries the cookie from AbsSrvDao. insertResComment serialises the ResComment with the
 * inherited mapper and returns an int status. It gives 0 on HTTP 200, whatever
 * ServerUtils.handleErrRsp returns for any other code, and -1 when an exception is caught. Only a
 * 200 records a COMMUNITY_COMMENT statistic event. The query methods put the fragment id into the
 * URL and return the parsed list on 200; a non-200 reply or a caught exception gives null, with no
 * exception thrown.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.ResComment;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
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

/**
 * Description:车友圈资源评论服务类.
 * 
 */
public class ResCommentDao extends AbsSrvDao {
    private static final String TAG     = "ResCommentDao";

    // 车友圈评论数量统计
    private void statisticComment() {
        AppLib.getInstance().statisticMgr
                .addStatisticEvent(new StatisticCountInfo(
                        StatisticConstant.STATISTIC_COUNT_INFO.COMMUNITY_COMMENT));
    }
    
    public int insertResComment(ResComment resComment) {
        String apiUrl = ServerApiV1.STO_COMMENT;
        HttpRequest req = HttpRequest.post(apiUrl);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            String jstr = omapper.writeValueAsString(resComment);
            req.send(jstr);
            int code = req.code();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", apiUrl, jstr, code));
            if (code == HttpURLConnection.HTTP_OK) {
                // The event is counted only after the server accepts the comment, so failed posts
                // never raise the comment statistic.
                statisticComment();
                return 0;
            } else {
                // 错误处理
                return ServerUtils.handleErrRsp(req.body());
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -1;
        }
    }
    
    /**
     * Passing -1 as the start id makes the other overload leave start_id out, so only page_num and
     * page_size select the page.
     */
    public List<ResComment> queryResComments(long fragId, int pageNum,
            int pageSize) {
        return queryResComments(-1, fragId, pageNum, pageSize);
    }

    public List<ResComment> queryResComments(long id, long fragId, int pageNum, int pageSize) {
        String apiUrl = ServerApiV1.STO_FRAGMENT_COMMENTS;
        // The fragment id is formatted into the endpoint template, which is expected to hold a
        // single long placeholder.
        String url = String.format(apiUrl, fragId);
        HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        try {
            JSONObject jo = new JSONObject();
            jo.put("page_num", pageNum);
            jo.put("page_size", pageSize);
            // Zero counts as a real anchor: an id of 0 sends start_id 0, while -1 or any negative
            // value leaves the key out.
            if(id >= 0) {
                jo.put("start_id", id);
            }
            req.send(jo.toString());
            int code = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", apiUrl, jo.toString(), code, rbody));
            if (code == HttpURLConnection.HTTP_OK) {
                return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, ResComment.class);
            } else {
                ServerUtils.handleErrRsp(rbody);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }
}
