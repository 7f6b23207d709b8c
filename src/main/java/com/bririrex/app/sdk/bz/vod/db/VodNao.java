/*
 * Wraps the app's server endpoints for cameras, remote devices, SIM cards, rate plans, payments
 * and push registration, with one public method per endpoint. Most methods follow the same path.
 * They build an HttpRequest from a URL constant, mark it as JSON, attach the session cookie from
 * the inherited getCookie(), and then either write a JSON body (POST) or format ids into the URL
 * (GET). They then read the status and body and log both. A 200 status yields a wrapper holding
 * the raw body with code 0, while any other status or a caught exception yields a null payload
 * with code -1. Callers parse the returned string themselves.
 */
package com.bririrex.app.sdk.bz.vod.db;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.vod.model.CloudDevice;
import com.bririrex.app.sdk.bz.vod.model.VodDevice;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getCookie() comes from AbsSrvDao and is called again inside each method, so a session change
 * between calls takes effect on the next request without rebuilding this object.
 */
public class VodNao extends AbsSrvDao {

    /**
     * Base host of the external payment service. BEECLOUD_REFUND below appends the refund path to
     * it, so changing this host also moves that endpoint; beecloudRefund is the only method that
     * posts there.
     */
    private static final String BEECLODE_ADDRR = "https://apidynamic.beecloud.cn";
    private static final String register_dev = "/API/users/register";
    private static final String BEECLOUD_REFUND = BEECLODE_ADDRR + "/2/rest/refund";

    /**
     * Log tag shared by the verbose request logs and the error logs written in every catch block
     * of this class.
     */
    private static final String tag = "VodNao";
    /**
     * Jackson mapper taken from JsonUtils, used in bindRemoteDevs to turn each CloudDevice into
     * JSON text before that text is re-read as an org.json object.
     */
    private ObjectMapper         omapper = JsonUtils.getObjectMapper();

    /**
     * Turns a response holding a "cameras" array into VodDevice objects, copying cid, access_token
     * and extra into deviceCId, accessToken and extraInfo. Null or empty input returns an empty
     * list without parsing. optString gives an empty string for a missing key, so an entry without
     * "extra" still becomes a device. A JSONException is logged with the raw text, and the list
     * built so far is returned: a three-element array whose second element is not an object gives
     * a one-device list.
     */
    private List<VodDevice> parperDevList(String data) {
        List<VodDevice> deviceList = new ArrayList<VodDevice>();
        if (!StringUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.optJSONArray("cameras");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject object = jsonArray.getJSONObject(j);
                    VodDevice vodDevice = new VodDevice();
                    vodDevice.deviceCId = object.optString("cid");
                    vodDevice.accessToken = object.optString("access_token");
                    vodDevice.extraInfo = object.optString("extra");
                    deviceList.add(vodDevice);
                }
            } catch (JSONException e) {
                VLog.e(tag, data + ":" + e);
            }
        }
        return deviceList;
    }

    /**
     * <实名登记接口>
     * 
     * @param device
     * @return SvrRstWrapper<String>
     */
    public SvrRstWrapper<String> activateSimCard(Device device) {
        // Sends the SIM card's ICCID, the device uuid and the fixed targetValue "ACTIVATED_NAME".
        // firstActivateDev posts the same three fields to a different endpoint. A Device without
        // simCardParamInfo throws inside the try, so the call ends with the -1 result instead of
        // propagating the error.
        String url = ServerApiV1.SIM_ACTIVATE_CARD;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("iccid", device.simCardParamInfo.simCcid);
            object.put("targetValue", "ACTIVATED_NAME");
            object.put("uuid", device.devUuid);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            // Body and status are concatenated with no separator, so a body "ok" with status 200
            // is logged as "ok200"; the same pattern appears in most log lines below.
            VLog.v(tag, String.format("url:%s|params:%s|rsp:%s", url, object.toString(), data + code));
            // Only exactly 200 counts as success. Any other status, including other 2xx codes such
            // as 201 or 204, discards the body and falls through to the -1 result.
            if (code == HttpURLConnection.HTTP_OK) {
                return new SvrRstWrapper<>(data, 0);
            }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        // Shared failure result, reached both on a non-200 status and after any caught exception.
        // A server rejection and a network or JSON error both give a null payload and -1, so
        // callers cannot tell them apart by the code.
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Wraps each uuid in its own object, so {"u1","u2"} is sent as
     * {"uuids":[{"uuid":"u1"},{"uuid":"u2"}]}. An empty array still posts "uuids":[], and a null
     * array throws in the loop and returns -1. deleteRemoteDevs builds the same body shape.
     */
    public SvrRstWrapper<String> authorityRemoteDev(String[] uuidAry) {
        HttpRequest request = HttpRequest.post(ServerApiV1.AUTHORITY_REMOTE_DEVICES_FOR_USER);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            JSONArray uuidArray = new JSONArray();
            for (int i = 0; i < uuidAry.length; i++) {
                JSONObject uuidObj = new JSONObject();
                uuidObj.put("uuid", uuidAry[i]);
                uuidArray.put(uuidObj);
            }
            object.put("uuids", uuidArray);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", ServerApiV1.AUTHORITY_REMOTE_DEVICES_FOR_USER,
                                            object.toString(), "  rbody:" + data + "  rcode:" + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Builds the refund body from string map entries, converting timestamp to a long and
     * refund_fee to an int. For example, "timestamp" "1500" and "refund_fee" "100" go out as the
     * numbers 1500 and 100. A missing or non-numeric value, such as refund_fee "1.5", makes the
     * parse throw; this is caught and returns -1 before anything is sent. A missing string field
     * is left out of the body, because org.json's put with a null value removes the key.
     */
    public SvrRstWrapper<String> beecloudRefund(HashMap<String, String> map) {
        // Unlike the other endpoints in this class, the URL comes from this class's own constant
        // rather than from ServerApiV1.
        HttpRequest request = HttpRequest.post(BEECLOUD_REFUND);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("app_id", map.get("app_id"));
            object.put("timestamp", Long.parseLong(map.get("timestamp")));
            object.put("app_sign", map.get("app_sign"));
            object.put("refund_no", map.get("refund_no"));
            object.put("bill_no", map.get("bill_no"));
            object.put("refund_fee", Integer.parseInt(map.get("refund_fee")));
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|unBindAry.toString():%s|rsp:%s", BEECLOUD_REFUND, object.toString(),
                                            data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Builds one bind entry per camera id, each carrying the same uname and force 1. For example,
     * uname "a" with {"c1","c2"} gives {"uname":"a","cid":"c1","force":1} and a matching entry for
     * "c2" under "binds", in array order. An empty array still posts "binds":[].
     */
    public SvrRstWrapper<String> bindCameras(String uname, String[] cidAry) {
        HttpRequest request = HttpRequest.post(ServerApiV1.VOD_BIND_CAMERA);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONArray binds = new JSONArray();
            for (int i = 0; i < cidAry.length; i++) {
                JSONObject bindObj = new JSONObject();
                bindObj.put("uname", uname);
                bindObj.put("cid", cidAry[i]);
                bindObj.put("force", 1);
                binds.put(bindObj);
            }
            JSONObject obj = new JSONObject();
            obj.put("binds", binds);
            request.send(obj.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|obj.toString()=%s|rsp:%s", ServerApiV1.VOD_BIND_CAMERA,
                                            obj.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Sends userId plus a devList holding only the devices whose isInvalidData() is false. Invalid
     * devices are skipped without notice: three devices with one invalid send two entries. An
     * empty or all-invalid list still posts "devList":[].
     */
    public SvrRstWrapper<String> bindRemoteDevs(long userId, List<CloudDevice> devList) {
        HttpRequest request = HttpRequest.post(ServerApiV1.BIND_REMOTE_DEVICES_TO_USER);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("userId", userId);
            JSONArray devArray = new JSONArray();
            for (int i = 0; i < devList.size(); i++) {
                CloudDevice cloudDevice = devList.get(i);
                if (!cloudDevice.isInvalidData()) {

                    // Jackson writes the device as text and org.json re-parses it, so the array
                    // holds a nested object rather than a quoted JSON string. A serialization or
                    // parse failure for any one device aborts the whole call with -1.
                    devArray.put(new JSONObject(omapper.writeValueAsString(cloudDevice)));
                }
            }
            object.put("devList", devArray);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", ServerApiV1.BIND_REMOTE_DEVICES_TO_USER,
                                            object.toString(), "  rbody:" + data + "  rcode:" + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Posts only the ICCID read from the device's SIM info. querySimEvent sends the same
     * single-field body to its own endpoint.
     */
    public SvrRstWrapper<String> checkSimcardLifeState(Device device) {
        String url = ServerApiV1.SIM_GET_LIFESTATE;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("iccid", device.simCardParamInfo.simCcid);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", url, object.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) {
                return new SvrRstWrapper<>(data, 0);
            }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Same {"uuids":[{"uuid":...}]} body as authorityRemoteDev, sent to the delete endpoint. Each
     * uuid becomes a separate object in the given order.
     */
    public SvrRstWrapper<String> deleteRemoteDevs(String[] uuids) {
        HttpRequest request = HttpRequest.post(ServerApiV1.DELETE_REMOTE_DEVICE_FOR_USER);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            JSONArray uuidArray = new JSONArray();
            for (int i = 0; i < uuids.length; i++) {
                JSONObject uuidObj = new JSONObject();
                uuidObj.put("uuid", uuids[i]);
                uuidArray.put(uuidObj);
            }
            object.put("uuids", uuidArray);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", ServerApiV1.DELETE_REMOTE_DEVICE_FOR_USER,
                                            object.toString(), "  rbody:" + data + "  rcode:" + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Payload identical to activateSimCard's (iccid, the fixed "ACTIVATED_NAME" target and uuid).
     * The two methods differ only in the endpoint, so a change to the payload has to be made in
     * both.
     */
    public SvrRstWrapper<String> firstActivateDev(Device device) {
        String url = ServerApiV1.SIM_STATE_FIRST_ACTIVATED;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("iccid", device.simCardParamInfo.simCcid);
            object.put("targetValue", "ACTIVATED_NAME");
            object.put("uuid", device.devUuid);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", url, object.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * GET with the camera id substituted into the URL template, with no request body written. For
     * example, a template ending in "%s" with cid "abc" yields a URL ending in "abc". The same
     * String.format runs again for the log line, so the logged URL matches the requested one.
     */
    public SvrRstWrapper<String> getRemoteDevWorkingStatus(String cid) {
        String url = ServerApiV1.QUERY_REMOTE_DEVICE_WORKING_STATUS;
        HttpRequest request = HttpRequest.get(String.format(url, cid));
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|rsp:%s", String.format(url, cid), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * The request URL is the template formatted with no arguments, and userId is used only when
     * formatting the logged URL.
     */
    public SvrRstWrapper<String> getRemoteDevs(long userId) {
        String url = ServerApiV1.QUERY_REMOTE_DEVICES_FOR_USER;
        HttpRequest request = HttpRequest.get(String.format(url));
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|rsp:%s", String.format(url, userId), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    public SvrRstWrapper<String> getCamCoverUrl(VodDevice vd) {
        return null;
    }

    /**
     * Copies iccid and ratePlanCode from the map as strings without parsing them. A missing key
     * leaves that field out of the body instead of failing the call, unlike submitButRateplan,
     * whose numeric fields fail when absent.
     */
    public SvrRstWrapper<String> preBuyRateplanOrder(HashMap<String, String> map) {
        String url = ServerApiV1.SIM_BUY_REATEPLAN_PRE_ORDER;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("iccid", map.get("iccid"));
            object.put("ratePlanCode", map.get("ratePlanCode"));
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", url, object.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * POST with a single uuid field. A null uuid is dropped from the body by org.json, so an empty
     * object {} is posted.
     */
    public SvrRstWrapper<String> queryDevAuthorityStatus(String uuid) {
        String url = ServerApiV1.QUERY_REMOTE_DEVICE_AUTHORITY_STATUS;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("uuid", uuid);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", url, object.toString(), "  rbody:" + data + "  rcode:"
                                                                                              + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * GET by camera id, following the same substitute-then-log pattern as the other cid lookups.
     * The play address is returned inside the raw body and is not extracted here.
     */
    public SvrRstWrapper<String> queryDevQiniuPlayRtmpUrl(String cid) {
        String url = ServerApiV1.QUERY_QINIU_DEV_PLAY_RTMPURL;
        HttpRequest request = HttpRequest.get(String.format(url, cid));
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|rsp:%s", String.format(url, cid), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Takes the ICCID as a plain string rather than a Device, so callers that hold only the card
     * number can use it. The body is {"iccid":ccid}.
     */
    public SvrRstWrapper<String> queryDevSimFlowFromServer(String ccid) {
        String url = ServerApiV1.SIM_QUERY_FLOW;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("iccid", ccid);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", url, object.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * GET by camera id. The event list comes back as the unparsed response text in the wrapper's
     * payload.
     */
    public SvrRstWrapper<String> queryDeviceEventList(String cid) {
        String url = ServerApiV1.QUERY_REMOTE_DEVICE_EVENTS;
        HttpRequest request = HttpRequest.get(String.format(url, cid));
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|rsp:%s", String.format(url, cid), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Same GET-by-cid shape. The raw body is returned without parsing, so its layout is set
     * entirely by the server.
     */
    public SvrRstWrapper<String> queryHeartInfoByCid(String cid) {
        String url = ServerApiV1.VOD_QUERY_HEAT_INFO;
        HttpRequest request = HttpRequest.get(String.format(url, cid));
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|rsp:%s", String.format(url, cid), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * sLatLng supplies latitude_start and longitude_start, and eLatLng supplies the _end pair; num
     * is sent unchanged. The corners are sent in the given order without swapping or range checks.
     * A null corner throws and returns -1.
     */
    public SvrRstWrapper<String> queryNearVodDevByLocs(VLatLng sLatLng, VLatLng eLatLng, int num) {
        String url = ServerApiV1.VOD_ADDR_NEARBY_QUERY;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("latitude_start", sLatLng.latitude);
            object.put("longitude_start", sLatLng.longitude);
            object.put("latitude_end", eLatLng.latitude);
            object.put("longitude_end", eLatLng.longitude);
            object.put("num", num);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            // This log line records the body but not the status code, so a failed call here shows
            // only its response text.
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", url, object.toString(), data));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Posts a single tradeId and returns the server's raw answer about that payment.
     */
    public SvrRstWrapper<String> queryPayResult(String tradeId) {
        String url = ServerApiV1.SIM_QUERY_PAY_RESULT;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("tradeId", tradeId);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", url, object.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Posts {"iccid":iccid} and returns the server's raw rate-plan answer for that card.
     */
    public SvrRstWrapper<String> queryRatePlanFromSer(String iccid) {
        String url = ServerApiV1.SIM_QUERY_PURCHASE_RATEPLAN;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("iccid", iccid);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", url, object.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * POST with no body written, only the JSON content type and cookie headers. The server's
     * answer is returned as is.
     */
    public SvrRstWrapper<String> queryRateplanDiscount() {
        String url = ServerApiV1.SIM_QUERY_RATEPLAN_DISCOUNT;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|rsp:%s", url, data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Identifies the device by its uuid, not by an ICCID, even though the endpoint constant
     * belongs to the SIM group.
     */
    public SvrRstWrapper<String> queryRemoteDevLineState(String devUuid) {
        String url = ServerApiV1.SIM_QUERY_DEVICE_LINE_STATE;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("uuid", devUuid);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|parm:%s|rsp:%s", url, object.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * ratePlanType goes out as a JSON number next to the ICCID string. For example, ccid "x" with
     * type 2 gives {"iccid":"x","ratePlanType":2}.
     */
    public SvrRstWrapper<String> querySalesRatePlan(String ccid, int ratePlanType) {
        String url = ServerApiV1.SIM_QUERY_SALES_RATEPLAN;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("iccid", ccid);
            object.put("ratePlanType", ratePlanType);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", url, object.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * GET by camera id that reads back the share state that updateSharedUrl sets.
     */
    public SvrRstWrapper<String> querySharedUrl(String cid) {
        String url = ServerApiV1.VOD_QUERY_SHARED_URL;
        HttpRequest request = HttpRequest.get(String.format(url, cid));
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|rsp:%s", String.format(url, cid), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Posts the ICCID from the device's SIM info. A Device without SIM info throws inside the try
     * and yields -1.
     */
    public SvrRstWrapper<String> querySimEvent(Device device) {
        String url = ServerApiV1.SIM_QUERY_EVENT;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("iccid", device.simCardParamInfo.simCcid);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", url, object.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) {
                return new SvrRstWrapper<>(data, 0);
            }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * page is sent as a number with no range check, so 0 or a negative value reaches the server as
     * given. The server decides how pages are numbered.
     */
    public SvrRstWrapper<String> querySimFlowUsedHistory(String iccid, int page) {
        String url = ServerApiV1.SIM_QUERY_HISTORY_FLOW_USE_INFO;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("iccid", iccid);
            object.put("page", page);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", url, object.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * GET with no id. The URL constant is used unformatted for the request, and String.format with
     * no arguments is applied only in the log line.
     */
    public SvrRstWrapper<String> querySimPurchaseFlowMaxLimit() {
        String url = ServerApiV1.SIM_QUERY_PURCHASE_FLOW_LIMIT;
        HttpRequest request = HttpRequest.get(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|rsp:%s", String.format(url), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Unlike the neighbouring cid lookups, no Cookie header is attached here, so the request
     * carries only the JSON content type.
     */
    public SvrRstWrapper<String> queryTotalWatchedNum(String cid) {
        String url = ServerApiV1.VOD_DEV_TOTAL_WATCHED_NUM;
        HttpRequest request = HttpRequest.get(String.format(url, cid));
        request.contentType("application/json");
        try {
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|rsp:%s", String.format(url, cid), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /*
     * 【摘要】<查询摄像机的rtmp拉流地址>
     * 
     * @param cid 摄像机Id
     * 
     * @return SvrRstWrapper<String>
     */
    public SvrRstWrapper<String> queryVodRtmp(String cid) {
        // The pull address comes back inside the raw body, and callers extract it themselves.
        String url = ServerApiV1.VOD_QUERY_RTMP;
        HttpRequest request = HttpRequest.get(String.format(url, cid));
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|rsp:%s", String.format(url, cid), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /*
     * 【摘要】<查询摄像机观看人数及权限人列表>
     * 
     * @param cid
     * 
     * @return SvrRstWrapper<String>
     */
    public SvrRstWrapper<String> queryWatchingUsersInfo(String cid) {
        // GET by camera id. The returned text holds both the watcher count and the list of
        // permitted users, left unparsed.
        String url = ServerApiV1.VOD_WATCHING_USERS_INFO;
        HttpRequest request = HttpRequest.get(String.format(url, cid));
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|rsp:%s", String.format(url, cid), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /*
     * 【摘要】<上报摄像机>
     * 
     * @param cid
     * @param regionId
     * @return SvrRstWrapper<String>
     */
    public SvrRstWrapper<String> reportCamera(String cid, int regionId) {
        // Formats two arguments into the template in order, cid then regionId. For example, cid
        // "c1" and regionId 7 fill the first and second placeholders. A template with fewer
        // placeholders ignores the extra argument.
        String url = ServerApiV1.VOD_REPORT_CAMERA;
        HttpRequest request = HttpRequest.get(String.format(url, cid, regionId));
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|rsp:%s", String.format(url, cid, regionId), "  rbody:" + data + "  rcode:" + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Sends msg verbatim as the body, so the caller must pass already-serialized JSON. On 200 the
     * result still carries a null payload: only the 0 versus -1 code reports the outcome, and the
     * response body is read only for the log.
     */
    public SvrRstWrapper<String> sendCallRequestMsg(String msg) {
        String url = ServerApiV1.TOPVDN_MSG_SER_CALLBACK;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            request.send(msg);
            int code = request.code();
            VLog.v(tag, String.format("url:%s|msg:%s|rsp:%s", url, msg, request.body() + code));
            if (code == HttpURLConnection.HTTP_OK) {
                return new SvrRstWrapper<>(null, 0);
            }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /*
     * 【摘要】<设置或者取消摄像机设备为公共设备>
     * 
     * @param cid
     * @param state
     * @return SvrRstWrapper<String>
     */
    public SvrRstWrapper<String> setCameraPublicStatus(String cid, int state) {
        // cid and state are placed into the URL template in that order. The public-state change is
        // made with a GET rather than a POST body.
        String url = ServerApiV1.VOD_UPDATE_CAMERA_PUBLIC_STATE;
        HttpRequest request = HttpRequest.get(String.format(url, cid, state));
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|rsp:%s", String.format(url, cid, state), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Sends the card's ICCID with statusFlag fixed at the number 3. The response text is returned
     * unparsed on success.
     */
    public SvrRstWrapper<String> setSimToDeactive(Device device) {
        String url = ServerApiV1.SIM_SET_DEACTIVATED;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("iccid", device.simCardParamInfo.simCcid);
            object.put("statusFlag", 3);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|unBindAry.toString():%s|rsp:%s", url, object.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Downloads url into the file at localUrl through a new HttpDownloader, passing false as its
     * last flag. The method returns nothing and only logs a thrown exception, so any outcome the
     * caller sees has to come through the listener.
     */
    public void startDownRemotePic(String url, String localUrl, DownloadProgressListener listener) {
        HttpDownloader downloader = new HttpDownloader();
        File outFile = new File(localUrl);
        try {
            downloader.downloadFile(url, outFile, listener, false);
        } catch (Exception e) {
            VLog.e(tag, e);
        }

    }

    /**
     * Converts six of the eight map entries to numbers: ratePlanId, months, type and pointsId to
     * int, and buyDate and deductionPoints to long. iccid and tradeId stay strings. Every numeric
     * key must be present and integral: months "3" works, while "", "3.0" or an int value above
     * 2147483647 throws NumberFormatException and returns -1 before anything is sent.
     */
    public SvrRstWrapper<String> submitButRateplan(HashMap<String, String> map) {
        String url = ServerApiV1.SIM_BUY_RATEPLAN_RESULT;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("iccid", map.get("iccid"));
            object.put("ratePlanId", Integer.parseInt(map.get("ratePlanId")));
            object.put("buyDate", Long.parseLong(map.get("buyDate")));
            object.put("months", Integer.parseInt(map.get("months")));
            object.put("type", Integer.parseInt(map.get("type")));
            object.put("tradeId", map.get("tradeId"));
            object.put("deductionPoints", Long.parseLong(map.get("deductionPoints")));
            object.put("pointsId", Integer.parseInt(map.get("pointsId")));
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", url, object.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Unlike bindCameras, the ids go in as bare strings, so {"c1","c2"} becomes
     * {"cids":["c1","c2"]}, with no uname or force flag.
     */
    public SvrRstWrapper<String> unBindCameras(String[] cidAry) {
        HttpRequest request = HttpRequest.post(ServerApiV1.VOD_UNBIND_CAMERA);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONArray cidArray = new JSONArray();
            for (int i = 0; i < cidAry.length; i++) {
                cidArray.put(cidAry[i]);
            }
            JSONObject obj = new JSONObject();
            obj.put("cids", cidArray);
            request.send(obj.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|unBindAry.toString():%s|rsp:%s", ServerApiV1.VOD_UNBIND_CAMERA,
                                            obj.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /*
     * 【摘要】<修改摄像机的云空间设备>
     * 
     * @param cid 摄像机Id
     * @param capacity 云空间容量
     * @return SvrRstWrapper<String>
     */
    public SvrRstWrapper<String> upDateCameraCloudCap(String cid, int capacity) {
        // cid then capacity are formatted into the template. For example, capacity 1024 appears as
        // "1024" in the URL whether the placeholder is %s or %d.
        String url = ServerApiV1.VOD_UPDATE_CAMERA_INFO;
        HttpRequest request = HttpRequest.get(String.format(url, cid, capacity));
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|rsp:%s", String.format(url, cid, capacity), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /*
     * 【摘要】<更新服务器推送服务pushId>
     * 
     * @return SvrRstWrapper<String>
     */
    public SvrRstWrapper<String> updateServerPushId() {
        // The push id is read from the AppLib singleton's push manager at call time, so this call
        // is only useful after that manager holds an id. A null id leaves "pushId" out of the
        // body, and a missing manager throws and yields -1.
        String url = ServerApiV1.UPDATE_SERVER_PUSHID;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("pushId", AppLib.getInstance().pushMgr.getPushId());
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|obj.toString()=%s|rsp:%s", url, object.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /*
     * 【摘要】<设置或者取消摄像机分享或者取消状态>
     * 
     * @param cid
     * @param url
     * @param state
     * @return SvrRstWrapper<String>
     */
    public SvrRstWrapper<String> updateSharedUrl(String cid, String url, int state) {
        // The url parameter is the share link, placed in the body as shareUrl; the endpoint comes
        // from urlFour. state is sent unchanged as status, next to cid.
        String urlFour = ServerApiV1.VOD_UPDATE_SHARED_URL;
        HttpRequest request = HttpRequest.post(urlFour);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("cid", cid);
            object.put("shareUrl", url);
            object.put("status", state);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|parm:%s|rsp:%s", urlFour, object.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Sends iccid, uuid, actionType and content. When content is null, as it is from the
     * three-argument overload, org.json drops the key and the body holds only the other three
     * fields.
     */
    public SvrRstWrapper<String> wakeUpRemoteDev(String ccid, String uuid, int actionType, String content) {
        String url = ServerApiV1.SIM_REMOTE_WAKEUP_DEVICE;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("iccid", ccid);
            object.put("uuid", uuid);
            object.put("actionType", actionType);
            object.put("content", content);

            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|parm:%s|rsp:%s", url, object.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /*
     * 【摘要】<新增观看用户数>
     * 
     * @param user
     * @param cid
     * @return SvrRstWrapper<String>
     */
    public SvrRstWrapper<String> watchUserAdd(User user, String cid) {
        // userId is taken from user.id. A null user throws inside the try and yields -1.
        // watchUserLeave posts the same {userId, cid} body to its own endpoint.
        String url = ServerApiV1.VOD_WATCH_USER_ADD;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("userId", user.id);
            object.put("cid", cid);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", url, object.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /*
     * 【摘要】<减少观看用户数>
     * 
     * @param user
     * @param cid
     * @return SvrRstWrapper<String>
     */
    public SvrRstWrapper<String> watchUserLeave(User user, String cid) {
        // Mirror of watchUserAdd with the same body, sent to the leave endpoint. The server keeps
        // the count, and this method only reports whether the call returned 200.
        String url = ServerApiV1.VOD_WATCH_USER_LEAVE;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        request.header("Cookie", getCookie());
        try {
            JSONObject object = new JSONObject();
            object.put("userId", user.id);
            object.put("cid", cid);
            request.send(object.toString());
            int code = request.code();
            String data = request.body();
            VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", url, object.toString(), data + code));
            if (code == HttpURLConnection.HTTP_OK) { return new SvrRstWrapper<>(data, 0); }
        } catch (Exception e) {
            VLog.e(tag, e);
        }
        return new SvrRstWrapper<>(null, -1);
    }

    /**
     * Convenience overload that passes null content. Because org.json drops null values, the body
     * carries no "content" key at all.
     */
    public SvrRstWrapper<String> wakeUpRemoteDev(String ccid, String uuid, int actionType) {
        return wakeUpRemoteDev(ccid, uuid, actionType, null);
    }

}
