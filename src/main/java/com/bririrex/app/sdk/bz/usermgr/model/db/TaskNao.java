/*
 * Reports task completion and reads task rules and the user's task state from the server.
 * completeTask posts a task code together with a timestamp wrapped in a random two-digit number,
 * and returns a plain int code. The two query methods do GETs with only the cookie header and
 * return SvrRstWrapper results. All three use the same codes: 0 on a 200, -3 after
 * ServerUtils.handleErrRsp for any other status, and -1 on an exception.
 */
package com.bririrex.app.sdk.bz.usermgr.model.db;

import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.model.grade.AddRule;
import com.bririrex.app.sdk.bz.usermgr.model.task.TaskInfo;
import com.bririrex.app.sdk.bz.usermgr.model.task.TaskProgress;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * task相关操作
 *
 */
public class TaskNao extends AbsSrvDao {
    private static final String         TAG      = "TaskNao";
    /**
     * 完成普通任务
     * @param taskCode
     * @return
     */
    public int completeTask(int taskCode){
    	int rst = -1;
    	String url = ServerApiV1.COMPLETED_TASK;
    	HttpRequest req = HttpRequest.post(url);
    	req.contentType("application/json");
    	req.header("Cookie", getCookie());

		// 两位随机数包裹当前时间戳
		Random random = new Random();
    	// nextInt(90) returns 0..89, so rand is always 10..99 and prefix is always exactly two
    	// digits. For rand 42 and a timestamp T, the value sent is "42" + T + "42".
    	int rand = random.nextInt(90) + 10;
		String prefix = rand + "";
    	// The timestamp is read once here in milliseconds, so the value sent is the time the
    	// string was built, not the time send runs.
    	String strDouble = System.currentTimeMillis() + "";
		String encrypt = prefix + strDouble + prefix;

    	try {
    		JSONObject param = new JSONObject();
    		param.put("code", taskCode);
			// The wrapped string goes under the key encrypt, next to the task code.
			param.put("encrypt", encrypt);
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
     * 查询任务规则
     * @return
     */
    public SvrRstWrapper<List<AddRule>> queryAllTaskRule(){
    	SvrRstWrapper<List<AddRule>> rst = null;
    	// GRADE_QUERRY_RULES is a format string; the literal "1" fills its placeholder, so this
    	// method always requests the same rule set.
    	String url = String.format(ServerApiV1.GRADE_QUERRY_RULES, "1");
    	HttpRequest req = HttpRequest.get(url);
    	req.contentType("application/json");
    	req.header("Cookie", getCookie());

    	try {
    		int rspCode = req.code();
    		String rbody = req.body();
    		VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", ServerApiV1.GRADE_QUERRY_EXP_RULES, rspCode, rbody));
    		if(rspCode == HttpURLConnection.HTTP_OK) {
    			List<AddRule> rules = JsonUtils.toObjectList(omapper, rbody,java.util.ArrayList.class, AddRule.class);
    			rst = new SvrRstWrapper<List<AddRule>>(rules, 0);
    		} else {
    			ServerUtils.handleErrRsp(rbody);
    			// Unlike GradeNao, a failed rule query carries null data, so callers must check
    			// the code first.
    			rst = new SvrRstWrapper<List<AddRule>>(null, -3);
    		}
    	} catch (Exception e) {
    		VLog.e(TAG, e);
    		rst = new SvrRstWrapper<List<AddRule>>(null, -1);
    	}
    	return rst;
    }

    /**
     * 查询用户任务
     * @return
     */
    public SvrRstWrapper<TaskInfo> queryAllUserTask(){
    	SvrRstWrapper<TaskInfo> rst = null;
    	String url = ServerApiV1.QUERY_USER_TASK;
    	HttpRequest req = HttpRequest.get(url);
    	req.contentType("application/json");
    	req.header("Cookie", getCookie());
    	TaskInfo info = null;
    	try {
    		int rspCode = req.code();
    		String rbody = req.body();
    		VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, "", rspCode, rbody));
    		if(rspCode == HttpURLConnection.HTTP_OK) {
    			// Fields are read one by one with optInt, so a missing numeric field becomes 0
    			// instead of failing.
    			JSONObject obj = new JSONObject(rbody);
    			info = new TaskInfo();
				info.id = obj.optInt("id");
				info.loginDays = obj.optInt("loginDays");
				info.userId = obj.optInt("userId");
				info.gold = obj.optInt("gold");
				// task and uniqueTask are each read as a string with optString and then parsed as
				// an array of TaskProgress; a parse failure jumps to the catch.
				info.normalTasks = JsonUtils.toObjectList(omapper, obj.optString("task"),java.util.ArrayList.class,TaskProgress.class);
				info.uniqueTask = JsonUtils.toObjectList(omapper, obj.optString("uniqueTask"),java.util.ArrayList.class,TaskProgress.class);
				rst = new SvrRstWrapper<TaskInfo>(info, 0);
    		} else {
    			ServerUtils.handleErrRsp(rbody);
    			rst = new SvrRstWrapper<TaskInfo>(null, -3);
    		}
    	} catch (Exception e) {
    		VLog.e(TAG, e);
    		// info is declared outside the try, so an exception after it is created returns the
    		// partly filled TaskInfo with -1, while an exception before that returns null with -1.
    		rst = new SvrRstWrapper<TaskInfo>(info, -1);
    	}
    	return rst;
    }
}
