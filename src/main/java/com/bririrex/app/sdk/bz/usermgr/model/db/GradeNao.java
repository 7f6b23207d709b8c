/*
 * Fetches grade reference data (experience rules, levels and privileges) as three parallel GET
 * calls to fixed ServerApiV1 urls. Each call sets the JSON content type and the cookie from
 * AbsSrvDao and sends no body. A 200 body is mapped into a typed list with the inherited omapper
 * and returned in SvrRstWrapper with code 0. Unlike the attention and task requests, failures
 * return an empty list rather than null, with -3 for a non-200 status and -1 for an exception.
 */
package com.bririrex.app.sdk.bz.usermgr.model.db;

import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.model.grade.AddRule;
import com.bririrex.app.sdk.bz.usermgr.model.grade.ExpLevel;
import com.bririrex.app.sdk.bz.usermgr.model.grade.PrivilegeInfo;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;

/**
 * 等级相关操作
 */
public class GradeNao extends AbsSrvDao {
    private static final String         TAG      = "GradeNao";
    /**
     * 查询经验规则对象
     * @return
     */
    public SvrRstWrapper<List<AddRule>> queryAllExpRule(){
    	SvrRstWrapper<List<AddRule>> rst = null;
        String url = ServerApiV1.GRADE_QUERRY_EXP_RULES;
        HttpRequest req = HttpRequest.get(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        try {
            // There is no send call, so nothing is written as a body; the status and body are read
            // straight away with only the headers set above.
            int rspCode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, rspCode, rbody));
            if(rspCode == HttpURLConnection.HTTP_OK) {
                List<AddRule> rules = JsonUtils.toObjectList(omapper, rbody,java.util.ArrayList.class, AddRule.class);
                rst = new SvrRstWrapper<List<AddRule>>(rules, 0);
            } else {
            	ServerUtils.handleErrRsp(rbody);
            	// Collections.emptyList() is immutable, so callers may iterate the data whatever
            	// the code, but they must copy it before adding to it.
            	rst = new SvrRstWrapper<List<AddRule>>(Collections.emptyList(), -3);
            }
        } catch (Exception e) {
        	VLog.e(TAG, e);
			// The same empty list is returned on an exception, so the data is never null in either
			// failure path; on success it is whatever toObjectList returns.
			rst = new SvrRstWrapper<List<AddRule>>(Collections.emptyList(), -1);
		}
        return rst;
    }

    /**
     * 查询等级信息
     * @return
     */
    public SvrRstWrapper<List<ExpLevel>> queryAllLevel(){
		// Same flow as queryAllExpRule, against GRADE_QUERRY_LEVELS and producing ExpLevel items.
		SvrRstWrapper<List<ExpLevel>> rst = null;
        String url = ServerApiV1.GRADE_QUERRY_LEVELS;
        HttpRequest req = HttpRequest.get(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        try {
            int rspCode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, rspCode, rbody));
            if(rspCode == HttpURLConnection.HTTP_OK) {
                List<ExpLevel> rules = JsonUtils.toObjectList(omapper, rbody,java.util.ArrayList.class, ExpLevel.class);
                rst = new SvrRstWrapper<List<ExpLevel>>(rules, 0);
            } else {
            	ServerUtils.handleErrRsp(rbody);
            	rst =  new SvrRstWrapper<List<ExpLevel>>(Collections.emptyList(), -3);
            }
        } catch (Exception e) {
        	VLog.e(TAG, e);
        	rst = new SvrRstWrapper<List<ExpLevel>>(Collections.emptyList(), -1);
        }
        return rst;
    }
    
    /**
     * 查询特权信息
     * @return
     */
    public SvrRstWrapper<List<PrivilegeInfo>> queryAllPrivilege(){
		// Same flow again, against GRADE_QUERRY_PRIVILEGE and producing PrivilegeInfo items.
		SvrRstWrapper<List<PrivilegeInfo>> rst = null;
        String url = ServerApiV1.GRADE_QUERRY_PRIVILEGE;
        HttpRequest req = HttpRequest.get(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        try {
            int rspCode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, rspCode, rbody));
            if(rspCode == HttpURLConnection.HTTP_OK) {
                List<PrivilegeInfo> info = JsonUtils.toObjectList(omapper, rbody,java.util.ArrayList.class, PrivilegeInfo.class);
                rst = new SvrRstWrapper<List<PrivilegeInfo>>(info, 0);
            } else {
            	ServerUtils.handleErrRsp(rbody);
            	rst = new SvrRstWrapper<List<PrivilegeInfo>>(Collections.emptyList(), -3);
            }
        } catch (Exception e) {
        	VLog.e(TAG, e);
        	rst = new SvrRstWrapper<List<PrivilegeInfo>>(Collections.emptyList(), -1);
       	}
        return rst;
    }
}
