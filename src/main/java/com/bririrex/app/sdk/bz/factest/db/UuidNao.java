/*
 * Asks the account server for a batch of unused uuids with a JSON POST and returns them as plain
 * strings. The request body is {"num": number}, the Cookie header comes from getCookie, and the
 * reply's "uuid" array is copied in order.
 */
package com.bririrex.app.sdk.bz.factest.db;

import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UuidNao  extends AbsSrvDao {
	private static final String TAG = "UuidNao";

	/**
	 * 从账号中心获取指定数量的未使用UUID
	 */
	public List<String> getFreeUUid(int number){
		// Failures never throw: the caller gets whatever list was built, often empty.
		List<String> retUuids = new ArrayList<String>();
		String url = ServerApiV1.FACT_FETCH_UUID;
		HttpRequest request = HttpRequest.post(url);
		request.contentType("application/json");
		request.header("Cookie", getCookie());
		
		try {
			JSONObject postJson = new JSONObject();
			postJson.put("num", number);
			String postStr = postJson.toString();
	
			VLog.v(TAG, "postStr:" + postStr);
			request.send(postStr);

			int rspCode = request.code();
			VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", url, postStr, rspCode));
			// A status other than 200 returns the empty list without logging an error.
			if(rspCode == HttpURLConnection.HTTP_OK){
				String rspBoday = request.body();
				JSONObject rspJsonObj = new JSONObject(rspBoday);
				JSONArray uuids = rspJsonObj.getJSONArray("uuid");
				for (int i = 0; i < uuids.length(); i++) {
					retUuids.add(uuids.getString(i));
				}
			}
			return retUuids;
		}catch (Exception e) {
			// A network or JSON failure, such as a missing "uuid" key, is only logged; uuids added
			// before the failure are still returned.
			VLog.e(TAG, e);
		}
		return retUuids;
	}

}
