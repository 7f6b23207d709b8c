/*
 * Calls the feedback server's HTTP endpoints to submit feedback themes and messages, page through
 * them, fetch a theme's detail and set a message's read state. Each method builds a request with a
 * JSON content type and the session cookie from getCookie, sends a JSON body where the call needs
 * one, then reads and logs the status code and response. A 200 status yields the result. Other
 * statuses go to ServerUtils.handleErrRsp, except in queryNewInteractions, and the method returns
 * -1 or null. Exceptions are logged and give the same failure value.
 */
package com.bririrex.app.sdk.bz.feedback.db;

import com.bririrex.app.sdk.bz.feedback.model.Feedback;
import com.bririrex.app.sdk.bz.feedback.model.FeedbackMsg;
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

public class FeedBackNao extends AbsSrvDao {
    private static final String TAG = "FeedBackSrvDao";

    /**
     * On 200 the server's id field is copied into feedback.id and 0 is returned; optLong leaves 0
     * there if the response has no id.
     */
    public int submitFeedback(Feedback feedback){
    	String url = ServerApiV1.SERVER_COMMIT_FEEDBACK;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        // Serialization, network and JSON parse failures all reach the catch and end in -1, even
        // after a 200 status.
        try {
			String param = omapper.writeValueAsString(feedback);

			request.send(param);
			int rsp = request.code();
			String res = request.body();
			VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param, rsp, res));	
			if (rsp == HttpURLConnection.HTTP_OK) {
				JSONObject json = new JSONObject(res);
				feedback.id = json.optLong("id");
				return 0;
			} else {
				ServerUtils.handleErrRsp(res);
				return -1;
			}

		} catch (Exception e) {
			VLog.e(TAG, e);
		}
    	return -1;
    }

	/**
	 * 获取所有反馈主题
	 * @param startId 收到的最大
	 */
	public List<Feedback> queryAllFeedBacks(long startId, int pageNum, int pageSize) {
		// start_id is added only when startId is 0 or more, so passing -1 sends just the page
		// number and size; returns the parsed list on 200, null otherwise.
		String url = ServerApiV1.SERVER_QUERRY_FEEDBACKS;
		HttpRequest request = HttpRequest.post(url);
		request.contentType("application/json");
		request.header("Cookie", getCookie());

		try {
			JSONObject order = new JSONObject();
			order.put("page_num", pageNum);
			order.put("page_size", pageSize);
			if(startId >= 0)
				order.put("start_id", startId);
			request.send(order.toString());
			int rsp = request.code();
			String res = request.body();
			VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, order.toString(), rsp, res));
			if (rsp == HttpURLConnection.HTTP_OK) {
				return JsonUtils.toObjectList(omapper, res, ArrayList.class, Feedback.class);
			} else {
				ServerUtils.handleErrRsp(res);
				return null;
			}
		} catch (Exception e) {
			VLog.e(TAG, "Exception===" + e);
		}

		return null;
	}

	/**
	 * 根据反馈主题ID获取反馈交流的所有消息
	 * @param startId 收到的最大
	 */
	public List<FeedbackMsg> queryInteractionsByTheme(long startId, long themeId, int pageNum,
			int pageSize) {
		String url = ServerApiV1.SERVER_QUERRY_FEEDBACK_ALLMSG;
		// The endpoint string is a format template filled with themeId; the paging fields follow
		// the same rules as queryAllFeedBacks.
		HttpRequest request = HttpRequest.post(String.format(url, themeId));
		request.contentType("application/json");
		request.header("Cookie", getCookie());
		try {
			JSONObject order = new JSONObject();
			order.put("page_num", pageNum);
			order.put("page_size", pageSize);
			if(startId >= 0)
				order.put("start_id", startId);
			request.send(order.toString());
			int rsp = request.code();
			String res = request.body();
			VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, order.toString(), rsp, res));
			if (rsp == HttpURLConnection.HTTP_OK) {
				return JsonUtils
						.toObjectList(omapper, res, ArrayList.class, FeedbackMsg.class);
			} else {
				ServerUtils.handleErrRsp(res);
				return null;
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return null;
	}

	/**
	 * 获取反馈主题详情
	 */
	public Feedback queryFeedBack(long id) {
		String url = ServerApiV1.SERVER_QUERRY_FEEDBACK_DETAIL;
		// GET with the theme id formatted into the URL and no request body; a 200 body is mapped
		// straight to one Feedback.
		HttpRequest request = HttpRequest.get(String.format(url, id));
		request.contentType("application/json");
		request.header("Cookie", getCookie());
		try {
			int rsp = request.code();
			String res = request.body();
			VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, rsp, res));	
			if (rsp == HttpURLConnection.HTTP_OK) {
				return omapper.readValue(res, Feedback.class);
			} else {
				ServerUtils.handleErrRsp(res);
				return null;
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return null;
	}

	/**
	 * 获取用户新的交流消息
	 */
	public List<FeedbackMsg>queryNewInteractions(){
		String url = ServerApiV1.SERVER_QUERRY_FEEDBACK_REPLYS;
		HttpRequest request = HttpRequest.get(String.format(url));
		request.contentType("application/json");
		request.header("Cookie", getCookie());
		try {
			int rsp = request.code();
			String res = request.body();
			VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, rsp, res));	
			if (rsp == HttpURLConnection.HTTP_OK) {
				return JsonUtils.toObjectList(omapper,res,ArrayList.class, FeedbackMsg.class);
			} else {
				// Unlike the other calls, a non-200 status returns null without passing the body
				// to ServerUtils.handleErrRsp.
				return null;
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return null;
	}

	/**
	 * 设置消息阅读状态
	 */
	public int setFbMsgStatu(FeedbackMsg data) {
		String url = ServerApiV1.SERVER_QUERRY_FEEDBACK_SETSTATU;
		// The whole serialized message goes out with PUT. Only the status code decides the result,
		// and the body is read only on failure, for handleErrRsp.
		HttpRequest request = HttpRequest.put(url);
		request.contentType("application/json");
		request.header("Cookie", getCookie());
		try {
			String param = omapper.writeValueAsString(data);

			request.send(param);
			int rsp = request.code();
			VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", url, param, rsp));
			if (rsp == HttpURLConnection.HTTP_OK) {
				return 0;
			} else {
				ServerUtils.handleErrRsp(request.body());
				return -1;
			}

		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return -1;
	}

	/**
	 * 提交反馈消息
	 */
	public int insertInteract(FeedbackMsg fbMsg) {
		// Same flow as submitFeedback: on 200 the server's id is written into fbMsg.id, and
		// FeedBackMsgDao.insert keeps a non-zero id instead of generating one.
		String url = ServerApiV1.SERVER_COMMIT_FEEDBACK_MSG;
		HttpRequest request = HttpRequest.post(url);
		request.contentType("application/json");
		request.header("Cookie", getCookie());
		try {
			String param = omapper.writeValueAsString(fbMsg);

			request.send(param);
			int rsp = request.code();
			String res = request.body();
			VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param, rsp, res));	
			if (rsp == HttpURLConnection.HTTP_OK) {
				JSONObject json = new JSONObject(res);
				fbMsg.id = json.optLong("id");
				return 0;
			} else {
				ServerUtils.handleErrRsp(request.body());
				return -1;
			}

		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return -1;
	}
}
