/*
 * Wraps the follow (attention) endpoints of ServerApiV1 as blocking HTTP calls: follow, unfollow,
 * fan and follow lists (whole or paged), a single relation, fan and follow counts, and recommended
 * users. Every method builds an HttpRequest to a fixed ServerApiV1 url. It sets a JSON content
 * type and the cookie from getCookie(), which is inherited from AbsSrvDao, sends a small JSON
 * object, and then reads the status and the body. A 200 body is parsed with the inherited omapper
 * through JsonUtils, and any other status is passed to ServerUtils.handleErrRsp. All methods share
 * one code scheme: 0 for success, -3 for a non-200 reply and -1 for any thrown exception; the
 * query methods put null data in their SvrRstWrapper on failure.
 */
package com.bririrex.app.sdk.bz.usermgr.model.db;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.model.account.Attention;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * 关注相关操作
 */
public class AttentionNao extends AbsSrvDao {
    private static final String         TAG      = "AttentionNao";
    
	 /** * 关注数据统计* */
    private void statisticsAttention(){
    	// Records one COMMUNITY_ATTENTION count event through the app-wide statisticMgr. Only
    	// doAttentionAdd calls this, and only after a 200, so rejected follows and unfollows are
    	// never counted.
    	AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.COMMUNITY_ATTENTION));
    }
    
    /**
     * 关注
     */
    public int doAttentionAdd(long attentionId, long byAttentionId){
    	// Starts at -1, and every path below overwrites it: 0 after a 200, -3 after any other
    	// status, -1 if building, sending or reading threw.
    	int rst = -1;
        String url = ServerApiV1.ATTENTION_ADD;
        HttpRequest req = HttpRequest.get(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        try {
            JSONObject param = new JSONObject();
            // The key is spelled atentionId, the same spelling used by doAttentionCancel and
            // queryAttentonInfo.
            param.put("atentionId", attentionId);
            param.put("byAttentionId", byAttentionId);
            // send must run before code() and body(): the JSON is written first, then the status
            // and body are read from the same request.
            req.send(param.toString());
            int rspCode = req.code();
            String rbody = req.body();
            // Logs url, parameters, status and raw body at verbose level for every reply,
            // successful or not.
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param.toString(), rspCode, rbody));
            if(rspCode == HttpURLConnection.HTTP_OK) {
            	// Counted only on a 200, so a follow that the server refuses adds no statistic
            	// event.
            	statisticsAttention();
            	rst = 0;
            } else {
            	// handleErrRsp receives the raw error body and its result is not used here; the
            	// caller only learns -3.
            	ServerUtils.handleErrRsp(rbody);
            	rst = -3;
            }
        } catch (Exception e) {
        	// Network errors, JSON building errors and anything thrown by handleErrRsp all end
        	// here and yield -1.
        	VLog.e(TAG, e);
        	rst = -1;
        }
        return rst;
    }
    
    /**
     * 取消关注
     * @param byAttentionId
     * @return
     */
    public int doAttentionCancel(long attentionId, long byAttentionId){
    	// Same request shape, keys and return codes as doAttentionAdd, but against
    	// ATTENTION_CANCEL and with no statistic event on success.
    	int rst = -1;
        String url = ServerApiV1.ATTENTION_CANCEL;
        HttpRequest req = HttpRequest.get(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        try {
            JSONObject param = new JSONObject();
            param.put("atentionId", attentionId);
            param.put("byAttentionId", byAttentionId);
            req.send(param.toString());
            int rspCode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param.toString(), rspCode, rbody));
            if(rspCode == HttpURLConnection.HTTP_OK) {
            	rst = 0;
            } else {
            	ServerUtils.handleErrRsp(rbody);
            	rst = -3;
            }
        } catch (Exception e) {
        	VLog.e(TAG, e);
        	rst = -1;
        }
        return rst;
    }
    
    /**
     * 查询我的粉丝
     * @return
     */
    public SvrRstWrapper<List<Attention>> queryAttentonFans(long userId){
		// Posts {"userId": id} to the fan list url. The wrapper is never null on return, but its
		// data is null on -3 or -1, so callers must check the code before using the list.
		SvrRstWrapper<List<Attention>> rst = null;
        String url = ServerApiV1.ATTENTION_QURRY_FANS_LIST;
        HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        try {
            JSONObject param = new JSONObject();
            param.put("userId", userId);
            req.send(param.toString());
            int rspCode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param.toString(), rspCode, rbody));
            if(rspCode == HttpURLConnection.HTTP_OK) {
            	// Maps the whole body into an ArrayList of Attention using the inherited omapper.
            	// A parse failure throws and lands in the catch, giving (null, -1).
            	List<Attention> list = JsonUtils.toObjectList(omapper, rbody,java.util.ArrayList.class, Attention.class);
                rst = new SvrRstWrapper<List<Attention>>(list, 0);
            } else {
            	ServerUtils.handleErrRsp(rbody);
        		rst = new SvrRstWrapper<List<Attention>>(null, -3);
            }
        } catch (Exception e) {
        	VLog.e(TAG, e);
    		rst = new SvrRstWrapper<List<Attention>>(null, -1);
        }
        return rst;
	}
    
    /**
     * 查询我的关注
     * @return
     */
    public SvrRstWrapper<List<Attention>> queryAttentonFollow(long userId){
		// Identical to queryAttentonFans except for the ATTENTION_QURRY_ATTENYION_LIST url, so the
		// same wrapper codes apply.
		SvrRstWrapper<List<Attention>> rst = null;
		String url = ServerApiV1.ATTENTION_QURRY_ATTENYION_LIST;
        HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        try {
            JSONObject param = new JSONObject();
            param.put("userId", userId);
            req.send(param.toString());
            int rspCode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param.toString(), rspCode, rbody));
            if(rspCode == HttpURLConnection.HTTP_OK) {
            	List<Attention> list = JsonUtils.toObjectList(omapper, rbody,java.util.ArrayList.class, Attention.class);
                rst = new SvrRstWrapper<List<Attention>>(list, 0);
            } else {
            	ServerUtils.handleErrRsp(rbody);
            	rst = new SvrRstWrapper<List<Attention>>(null, -3);
            }
        } catch (Exception e) {
        	VLog.e(TAG, e);
        	rst = new SvrRstWrapper<List<Attention>>(null, -1);
        }
        return rst;
	}
    
    /**
     *  查询关注信息
     * @param attentionId
     * @param byAttentionId
     * @return
     */
    public SvrRstWrapper<Attention> queryAttentonInfo(long attentionId, long byAttentionId){
		// Asks for the relation between two ids, sent as atentionId and byAttentionId like the
		// follow and unfollow calls.
		SvrRstWrapper<Attention> rst = null;
        String url = ServerApiV1.ATTENTION_QURRY_ATTENYION_INFO;
        HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        try {
            JSONObject param = new JSONObject();
            param.put("atentionId", attentionId);
            param.put("byAttentionId", byAttentionId);
            req.send(param.toString());
            int rspCode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param.toString(), rspCode, rbody));
            if(rspCode == HttpURLConnection.HTTP_OK) {
            	List<Attention> list = JsonUtils.toObjectList(omapper, rbody,java.util.ArrayList.class,Attention.class);
                Attention attention = null;
                // The reply is parsed as a list and only its first element is kept. An empty array
                // still yields code 0 with null data, so null with 0 means no record rather than
                // an error. Example: a body of [] gives (null, 0), and a body with two entries
                // gives the first one with code 0.
                if(list.size() > 0) {
                	attention = list.get(0);
                }
                rst = new SvrRstWrapper<Attention>(attention, 0);
            } else {
            	ServerUtils.handleErrRsp(rbody);
            	rst = new SvrRstWrapper<Attention>(null, -3);
            }
        } catch (Exception e) {
        	VLog.e(TAG, e);
        	rst = new SvrRstWrapper<Attention>(null, -1);
        }
        return rst;
	}
    
    /**
     * 查询粉丝和关注数
     * @return int[]
     */
    public SvrRstWrapper<int[]> queryAttentonNums(long userId){
		// Returns a two-element count array rather than a list; the data is null on -3 or -1.
		SvrRstWrapper<int[]> rst = null;
        String url = ServerApiV1.ATTENTION_QURRY_ATTENYION_COUNT;
        HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        try {
            JSONObject param = new JSONObject();
            param.put("userId", userId);
            req.send(param.toString());
            int rspCode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param.toString(), rspCode, rbody));
            if(rspCode == HttpURLConnection.HTTP_OK) {
            	// Index 0 holds the fan count and index 1 the follow count. optInt yields 0 for a
            	// missing or non-numeric key, so a body of {"fans":3} gives [3, 0] with code 0.
            	int[] counts = new int[2];
            	// Here the body must be a JSON object, unlike the list methods; an array or
            	// malformed body throws and gives (null, -1).
            	JSONObject obj = new JSONObject(rbody);
            	counts[0] = obj.optInt("fans");
            	counts[1] = obj.optInt("attention");
            	VLog.v(TAG, "rst[0]="+counts[0] + ",rst[1]="+counts[1]);
            	rst = new SvrRstWrapper<int[]>(counts, 0);
            } else {
            	ServerUtils.handleErrRsp(rbody);
            	rst = new SvrRstWrapper<int[]>(null, -3);
            }
        } catch (Exception e) {
        	VLog.e(TAG, e);
        	rst = new SvrRstWrapper<int[]>(null, -1);
        }
        return rst;
	}
    
    /**
     * 查询推荐用户
     * @param userId
     * @return
     */
    public SvrRstWrapper<List<User>> queryAttentonRecommendList(long userId){
    	// Same flow as the fan list, but the body is mapped to User objects instead of Attention.
    	SvrRstWrapper<List<User>> rst = null;
        String url = ServerApiV1.ATTENTION_QURRY_ATTENYION_RECOMMEND;
        HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());
        
        try {
            JSONObject param = new JSONObject();
            param.put("userId", userId);
            req.send(param.toString());
            int rspCode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param.toString(), rspCode, rbody));
            if(rspCode == HttpURLConnection.HTTP_OK) {
            	List<User> list = JsonUtils.toObjectList(omapper, rbody,java.util.ArrayList.class, User.class);
                rst = new SvrRstWrapper<List<User>>(list, 0);
            } else {
            	ServerUtils.handleErrRsp(rbody);
            	rst = new SvrRstWrapper<List<User>>(null, -3);
            }
        } catch (Exception e) {
        	VLog.e(TAG, e);
        	rst = new SvrRstWrapper<List<User>>(null, -1);
        }
        return rst;
	}
    
    /**
     * 分页查询粉丝
     * @param userId
     * @return
     */
    public SvrRstWrapper<List<Attention>> queryAttentonFans(long userId, int pageNum, int pageSize){
		// Overload of queryAttentonFans that posts to the same url with page_num and page_size
		// added. The values are passed through with no default or range check here.
		SvrRstWrapper<List<Attention>> rst = null;
        String url = ServerApiV1.ATTENTION_QURRY_FANS_LIST;
        HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        try {
            JSONObject param = new JSONObject();
            param.put("userId", userId);
            // The paging keys are snake_case beside the camelCase userId, and both styles go into
            // the same JSON object.
            param.put("page_num", pageNum);
            param.put("page_size", pageSize);
            req.send(param.toString());
            int rspCode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param.toString(), rspCode, rbody));
            if(rspCode == HttpURLConnection.HTTP_OK) {
            	List<Attention> list = JsonUtils.toObjectList(omapper, rbody,java.util.ArrayList.class, Attention.class);
                rst = new SvrRstWrapper<List<Attention>>(list, 0);
            } else {
            	ServerUtils.handleErrRsp(rbody);
        		rst = new SvrRstWrapper<List<Attention>>(null, -3);
            }
        } catch (Exception e) {
        	VLog.e(TAG, e);
    		rst = new SvrRstWrapper<List<Attention>>(null, -1);
        }
        return rst;
	}
    
    /**
     * 分页查询关注
     * @param userId
     * @return
     */
    public SvrRstWrapper<List<Attention>> queryAttentonFollow(long userId, int pageNum, int pageSize){
		// Paged counterpart of queryAttentonFollow, with the same paging keys and wrapper codes as
		// the paged fan query.
		SvrRstWrapper<List<Attention>> rst = null;
		String url = ServerApiV1.ATTENTION_QURRY_ATTENYION_LIST;
        HttpRequest req = HttpRequest.post(url);
        req.contentType("application/json");
        req.header("Cookie", getCookie());

        try {
            JSONObject param = new JSONObject();
            param.put("userId", userId);
            param.put("page_num", pageNum);
            param.put("page_size", pageSize);
            req.send(param.toString());
            int rspCode = req.code();
            String rbody = req.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param.toString(), rspCode, rbody));
            if(rspCode == HttpURLConnection.HTTP_OK) {
            	List<Attention> list = JsonUtils.toObjectList(omapper, rbody,java.util.ArrayList.class, Attention.class);
                rst = new SvrRstWrapper<List<Attention>>(list, 0);
            } else {
            	ServerUtils.handleErrRsp(rbody);
            	rst = new SvrRstWrapper<List<Attention>>(null, -3);
            }
        } catch (Exception e) {
        	VLog.e(TAG, e);
        	rst = new SvrRstWrapper<List<Attention>>(null, -1);
        }
        return rst;
	}
}
