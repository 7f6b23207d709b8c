/*
 * Calls the vehicle-violation server over HTTP, with one blocking method per endpoint. Each method
 * takes a URL from ServerApiV1, sets a JSON content type and the session cookie from the inherited
 * getCookie(), sends a body (where there is one) built with the inherited omapper or an org.json
 * JSONObject, and logs the url, parameters, status and body through VLog. On HTTP 200 the reply
 * body is mapped into report or paiyouq model objects. Other statuses, and exceptions caught
 * inside the try blocks, become null, -1, -3 or a code from ServerUtils.handleErrRsp.
 * queryCarOwnerInfo and queryVioFavorable return only a status and publish their results to
 * AppLib.getInstance().reportMgr, so callers read carOwnerInfo or favorableInfo there after a 0
 * result.
 */
package com.bririrex.app.sdk.bz.report.db;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.CarInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.CarOwner;
import com.bririrex.app.sdk.bz.paiyouq.model.CarOwnerInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.FavorableInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.ViolationOrderInfo;
import com.bririrex.app.sdk.bz.report.model.ReportCarInfo;
import com.bririrex.app.sdk.bz.report.model.ReportCity;
import com.bririrex.app.sdk.bz.report.model.ReportProvince;
import com.bririrex.app.sdk.bz.report.model.ViolationInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 车辆违章服务器api接口
 *
 */
public class ViolationNao extends AbsSrvDao {

    /**
     * Log tag passed to every VLog call in this class, so all request and response lines written
     * here can be filtered together.
     */
    private static final String TAG = "ViolationNao";

    /**
     * 添加车主信息
     *
     * @param carOwnerInfo
     * @return 0表示成功，-1表示出错，其他为服务器返回的错误码
     */
    public int addCarOwnerInfo(CarOwnerInfo carOwnerInfo) {

        // A null owner returns -1 before any request is built. That is the same value used for
        // exceptions, so callers cannot tell a missing argument from a failed request.
        if (carOwnerInfo == null) {
            return -1;
        }
        String url = ServerApiV1.ADD_CAR_OWNER_INFO;
        // Every request here starts with this setup: a JSON content type and the session cookie
        // from the inherited getCookie(). The other methods repeat it with their own URL and, for
        // some, GET instead of POST.
        HttpRequest hr = HttpRequest.post(url);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            // The whole CarOwnerInfo is serialized by omapper as the request body; a serialization
            // failure lands in the catch and yields -1.
            String param = omapper.writeValueAsString(carOwnerInfo);
            hr.send(param);
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, param, rc, rbody));
            // Any status other than 200 is handed to ServerUtils.handleErrRsp and its result is
            // returned, so a caller sees 0, -1 or a server-derived code. This is the only call in
            // the class that passes true as the second argument.
            if (rc == HttpURLConnection.HTTP_OK) {
                return 0;
            } else {
                return ServerUtils.handleErrRsp(rbody, true);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return -1;
    }

    /**
     * 支付后申请退款
     *
     * @return 0表示成功，-1表示失败，-3表示请求异常
     */
    public int applyRefund(String odderId) {
        // Returns 0 on 200, -1 on any other status, and -3 when building, sending or reading
        // throws. Unlike addCarOwnerInfo, the error body is only logged, not passed to
        // handleErrRsp.
        String url = ServerApiV1.APPLY_REFUND;
        HttpRequest hr = HttpRequest.post(url);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            JSONObject params = new JSONObject();
            params.put("orderId", odderId);
            hr.send(params.toString());
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, params.toString(), rc, rbody));
            if (rc == HttpURLConnection.HTTP_OK) {
                return 0;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -3;
        }
        return -1;
    }

    /**
     * 根据车主信息生成违章订单
     *
     * @return 订单列表，失败返回null
     */
    public List<ViolationOrderInfo> createPayCarOwnerInfo(CarOwner carOwner, String[] violeInfoIds, long carId) {

        // Sends the car id under the key ruleId, the selected violation ids joined by
        // StringUtils.turnToStr under violation, and an owner object built from carOwner. A 200
        // body is converted into a ViolationOrderInfo list; anything else returns null.
        String url = ServerApiV1.QUERRY_UN_HANDLE_VIOLATIONS_CREATE_ORDER;
        HttpRequest hr = HttpRequest.post(url);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            JSONObject params = new JSONObject();
            params.put("ruleId", carId);
            params.put("violation", StringUtils.turnToStr(violeInfoIds));
            // Each owner field is copied from carOwner.data only when the matching counter in
            // carOwner.rule is above zero, so the rule part decides which fields the server
            // receives. For example, with rule.ownerName = 1, rule.ownerPhone = 0 and every other
            // rule 0, ownerJson holds only ownerName plus the carInfo object added below. A null
            // carOwner, rule or data throws inside the try, so the method returns null.
            JSONObject ownerJson = new JSONObject();
            if (carOwner.rule.ownerName > 0)
                ownerJson.put("ownerName", carOwner.data.ownerName);
            if (carOwner.rule.ownerPhone > 0)
                ownerJson.put("ownerPhone", carOwner.data.ownerPhone);
            if (carOwner.rule.driverLicenceCard > 0)
                ownerJson.put("driverLicenceCard", carOwner.data.driverLicenceCard);
            if (carOwner.rule.ownerCard > 0)
                ownerJson.put("ownerCard", carOwner.data.ownerCard);
            if (carOwner.rule.driverLicenceFileNum > 0)
                ownerJson.put("driverLicenceFileNum", carOwner.data.driverLicenceFileNum);
            if (carOwner.rule.filePhone > 0)
                ownerJson.put("filePhone", carOwner.data.filePhone);
            if (carOwner.rule.carRegisterNum > 0)
                ownerJson.put("carRegisterNum", carOwner.data.carRegisterNum);
            if (carOwner.rule.driverBarCode > 0)
                ownerJson.put("driverBarCode", carOwner.data.driverBarCode);
            if (carOwner.rule.driveBarCodeFileNum > 0)
                ownerJson.put("driveBarCodeFileNum", carOwner.data.driveBarCodeFileNum);
            if (carOwner.rule.drivingLicensePath > 0)
                ownerJson.put("drivingLicensePath", carOwner.data.drivingLicensePath);
            if (carOwner.rule.drivingSecondLicensePath > 0)
                ownerJson.put("drivingSecondLicensePath", carOwner.data.drivingSecondLicensePath);
            if (carOwner.rule.majorViolationPath > 0)
                ownerJson.put("majorViolationPath", carOwner.data.majorViolationPath);
            if (carOwner.rule.majorSecondViolationPath > 0)
                ownerJson.put("majorSecondViolationPath", carOwner.data.majorSecondViolationPath);
            if (carOwner.rule.frameNum > 0)
                ownerJson.put("frameNum", carOwner.data.frameNum);
            if (carOwner.rule.engineNum > 0)
                ownerJson.put("engineNum", carOwner.data.engineNum);
            // The car id and plate are sent whatever the rule flags say, so carOwner.data.carInfo
            // must be non-null or the call ends in the catch and returns null.
            JSONObject carJson = new JSONObject();
            carJson.put("id", carOwner.data.carInfo.id);
            carJson.put("plate", carOwner.data.carInfo.plate);
            ownerJson.put("carInfo", carJson);
            params.put("carOwnerInfo", ownerJson);

            hr.send(params.toString());
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, params.toString(), rc, rbody));
            if (rc == HttpURLConnection.HTTP_OK) {
                return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, ViolationOrderInfo.class);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 删除车辆
     *
     * @param carinfoId
     * @return 0表示成功，-1表示失败，-3表示请求异常
     */
    public int delUserCar(long carinfoId) {
        // Follows the same 0 / -1 / -3 convention as applyRefund, posting only the numeric
        // carinfoId.
        String url = ServerApiV1.QUERRY_CAR_DEL;
        HttpRequest hr = HttpRequest.post(url);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            JSONObject params = new JSONObject();
            params.put("carinfoId", carinfoId);
            hr.send(params.toString());
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, params.toString(), rc, rbody));
            if (rc == HttpURLConnection.HTTP_OK) {
                return 0;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -3;
        }
        return -1;
    }

    /**
     * 删除订单
     *
     * @param orderId
     * @return 0表示成功，-1表示失败，-3表示请求异常
     */
    public int deleteOrder(String orderId) {
        // Mirrors delUserCar but sends the string orderId: a non-200 reply gives -1 and an
        // exception gives -3.
        String url = ServerApiV1.DELETE_ORDER;
        HttpRequest hr = HttpRequest.post(url);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            JSONObject params = new JSONObject();
            params.put("orderId", orderId);
            hr.send(params.toString());
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, params.toString(), rc, rbody));
            if (rc == HttpURLConnection.HTTP_OK) {
                return 0;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -3;
        }
        return -1;
    }

    /**
     * 查询车主信息，结果保存到reportMgr.carOwnerInfo
     *
     * @param carinfoId
     * @return 0表示成功，-1表示出错，其他为服务器返回的错误码
     */
    public int queryCarOwnerInfo(long carinfoId) {
        // Posts carinfoId. Non-200 replies go through ServerUtils.handleErrRsp and exceptions give
        // -1; in both cases the previously stored carOwnerInfo stays as it was, whereas
        // queryVioFavorable clears its field first.
        String url = ServerApiV1.QUERRY_UN_HANDLE_VIOLATIONS_CAROWNER;
        HttpRequest hr = HttpRequest.post(url);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            JSONObject params = new JSONObject();
            params.put("carinfoId", carinfoId);
            hr.send(params.toString());
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, params.toString(), rc, rbody));
            if (rc == HttpURLConnection.HTTP_OK) {
                // The result is published through the AppLib singleton rather than returned, so
                // callers read reportMgr.carOwnerInfo after a 0. If readValue throws, the field is
                // not assigned and -1 comes back.
                AppLib.getInstance().reportMgr.carOwnerInfo = omapper.readValue(rbody, CarOwnerInfo.class);
                return 0;
            } else {
                return ServerUtils.handleErrRsp(rbody);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return -1;
    }

    /**
     * 查询车主需要填写的信息
     *
     * @param violeInfoIds
     * @param carInfoId
     * @return 车主信息及填写规则，失败返回null
     */
    public CarOwner queryCarOwnerVioInfo(String[] violeInfoIds, long carInfoId) {
        // Posts the violation ids, joined the same way as in createPayCarOwnerInfo, together with
        // carInfoId, and maps a 200 body directly to CarOwner. Its rule and data parts are what
        // createPayCarOwnerInfo reads when building an order. Any other status or an exception
        // gives null.
        String url = ServerApiV1.QUERRY_UN_HANDLE_VIOLATIONS_CAROWNER_NEED;
        HttpRequest hr = HttpRequest.post(url);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            JSONObject params = new JSONObject();
            params.put("violation", StringUtils.turnToStr(violeInfoIds));
            params.put("carInfoId", carInfoId);
            hr.send(params.toString());
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, params.toString(), rc, rbody));
            if (rc == HttpURLConnection.HTTP_OK) {
                return omapper.readValue(rbody, CarOwner.class);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 查询用的违章已经处理的违章信息
     *
     * @return
     */
    public List<ViolationInfo> queryHandleViolationOfCar(String carinfoId, int pageNum, int pageSize) {
        // The carinfoId argument is sent under the key plate, with pageNum and pageSize passed
        // through as given. The whole 200 body is converted into a ViolationInfo list; no data
        // field is unwrapped here, unlike queryOrderCarOwnerInfo.
        String url = ServerApiV1.QUERRY_HANDLE_VIOLATIONS;
        HttpRequest hr = HttpRequest.post(url);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            JSONObject params = new JSONObject();
            params.put("plate", carinfoId);
            params.put("pageNum", pageNum);
            params.put("pageSize", pageSize);
            hr.send(params.toString());
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, params.toString(), rc, rbody));
            if (rc == HttpURLConnection.HTTP_OK) {
                return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, ViolationInfo.class);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 拿到违章的车主信息
     *
     * @return
     */
    public List<CarOwnerInfo> queryOrderCarOwnerInfo(List<String> erpIds) {
        String url = ServerApiV1.ORDER_OWNER_INFO;
        HttpRequest hr = HttpRequest.post(url);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            JSONObject params = new JSONObject();
            // erpIds.toString() relies on the list's own string form; for an ArrayList of "a" and
            // "b" that is "[a, b]", sent as one string under violation. A null list throws inside
            // the try and yields null.
            params.put("violation", erpIds.toString());
            hr.send(params.toString());
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, params.toString(), rc, rbody));
            if (rc == HttpURLConnection.HTTP_OK) {
                // This reply is wrapped, so the list is taken from its data field. A 200 reply
                // with no data field, or with data set to null, also returns null.
                JSONObject jsonObject = new JSONObject(rbody);
                if (!jsonObject.isNull("data")) {
                    String data = jsonObject.getString("data");
                    return JsonUtils.toObjectList(omapper, data, ArrayList.class, CarOwnerInfo.class);
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 更新车辆信息
     *
     * @param carInfo
     * @return 0表示成功，-1表示出错，其他为服务器返回的错误码
     */
    public int updateUserCar(CarInfo carInfo) {
        // A null car returns -1 without a request; otherwise the whole CarInfo is serialized as
        // the body.
        if (carInfo == null) {
            return -1;
        }
        String url = ServerApiV1.UPDATE_CAR_INFO;
        HttpRequest hr = HttpRequest.post(url);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            String params = omapper.writeValueAsString(carInfo);
            hr.send(params.toString());
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, params.toString(), rc, rbody));
            // On 200 the reply is read as ReportCarInfo and its car info is passed to
            // carInfo.update, so the caller's object is changed in place. 0 is returned even when
            // readValue yields null and nothing is updated.
            if (rc == HttpURLConnection.HTTP_OK) {
                ReportCarInfo reportCarInfo = omapper.readValue(rbody, ReportCarInfo.class);
                if (reportCarInfo != null) {
                    VLog.v(TAG, "rc=" + reportCarInfo.toString());
                    carInfo.update(reportCarInfo.getCarInfo());
                }
                return 0;
            } else {
                // Non-200 replies are mapped by ServerUtils.handleErrRsp, as in queryCarOwnerInfo,
                // while exceptions fall through to -1.
                return ServerUtils.handleErrRsp(rbody);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return -1;
    }

    /**
     * Posts several order ids, joined by StringUtils.turnToStr, under the single key orderId,
     * which applyRefund uses for one id. A 200 body is converted into a ViolationOrderInfo list;
     * any other outcome is null.
     */
    public List<ViolationOrderInfo> queryOrderDetail(String[] odderIds) {
        String url = ServerApiV1.QUERY_ORDER_DETAIL;
        HttpRequest hr = HttpRequest.post(url);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            JSONObject params = new JSONObject();
            params.put("orderId", StringUtils.turnToStr(odderIds));
            hr.send(params.toString());
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, params.toString(), rc, rbody));
            if (rc == HttpURLConnection.HTTP_OK) {
                return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, ViolationOrderInfo.class);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Uses GET for the order list but still sends pageNum and pageSize as a JSON body through
     * send, not as URL parameters. A 200 body becomes a ViolationOrderInfo list; anything else
     * returns null.
     */
    public List<ViolationOrderInfo> queryOrderList(int pageNum, int pageSize) {
        String url = ServerApiV1.QUERY_ORDER_lIST;
        HttpRequest hr = HttpRequest.get(url);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            JSONObject params = new JSONObject();
            params.put("pageNum", pageNum);
            params.put("pageSize", pageSize);
            hr.send(params.toString());
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, params.toString(), rc, rbody));
            if (rc == HttpURLConnection.HTTP_OK) {
                return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, ViolationOrderInfo.class);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Looks up the single order tied to one violation id. The 200 body goes through
     * JsonUtils.toObject, whose argument order (mapper, class, body) differs from toObjectList
     * (mapper, body, list class, element class).
     */
    public ViolationOrderInfo queryOrderDetailByVioId(int vioId) {
        String url = ServerApiV1.QUERY_ORDER_DETAIL_BY_VIOID;
        HttpRequest hr = HttpRequest.post(url);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            JSONObject params = new JSONObject();
            params.put("vioId", vioId);
            hr.send(params.toString());
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, params.toString(), rc, rbody));
            if (rc == HttpURLConnection.HTTP_OK) {
                return JsonUtils.toObject(omapper, ViolationOrderInfo.class, rbody);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 获取支持查询违章的省份列表
     *
     * @return
     */
    public List<ReportProvince> querySupportProvinces() {
        // A GET with no send call: no parameters are attached, and the status is read straight
        // from hr.code().
        String url = ServerApiV1.QUERRY_SUPORT_PROVINCE;
        HttpRequest hr = HttpRequest.get(url);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, rc, rbody));
            if (rc == HttpURLConnection.HTTP_OK) {
                JSONObject jsonObject = new JSONObject(rbody);
                // The reply must carry non-null status and data fields, and status must equal the
                // string OK. For example, {"status":"OK","data":[...]} yields a province list,
                // while a status of "FAIL", a missing data field or a numeric status such as 1
                // yields null. Because opt returns an Object, "OK".equals matches only a String
                // value.
                if (!jsonObject.isNull("status") && !jsonObject.isNull("data")) {
                    Object status = jsonObject.opt("status");
                    if ("OK".equals(status)) {
                        String data = jsonObject.getString("data");
                        return JsonUtils.toObjectList(omapper, data, ArrayList.class, ReportProvince.class);
                    }
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 获取省份内支持查询违章的城市列表
     *
     * @return
     */
    public List<ReportCity> querySupportCitysInProvince(int province) {
        String url = ServerApiV1.QUERRY_SUPORT_CITY;
        HttpRequest hr = HttpRequest.post(url);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            JSONObject params = new JSONObject();
            // Posts the province id under provinceId and unwraps the reply with the same status
            // and data check as querySupportProvinces, producing ReportCity entries.
            params.put("provinceId", province);
            hr.send(params.toString());
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, params.toString(), rc, rbody));
            if (rc == HttpURLConnection.HTTP_OK) {
                JSONObject jsonObject = new JSONObject(rbody);
                if (!jsonObject.isNull("status") && !jsonObject.isNull("data")) {
                    Object status = jsonObject.opt("status");
                    if ("OK".equals(status)) {
                        String data = jsonObject.getString("data");
                        return JsonUtils.toObjectList(omapper, data, ArrayList.class, ReportCity.class);
                    }
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 查询车辆未处理的违章信息
     *
     * @param carinfoId
     * @return
     */
    @Deprecated
    public List<ViolationInfo> queryUnHandleViolationOfCar(long carinfoId) {
        // Posts to the same endpoint as queryUnHandleViolations and keeps only the trafficInfo
        // field of the parsed ReportCarInfo. If the body parses to null, dereferencing it throws
        // inside the try and null is returned.
        String url = ServerApiV1.QUERRY_UN_HANDLE_VIOLATIONS;
        HttpRequest hr = HttpRequest.post(url);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            JSONObject params = new JSONObject();
            params.put("carinfoId", carinfoId);
            hr.send(params.toString());
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, params.toString(), rc, rbody));
            if (rc == HttpURLConnection.HTTP_OK) {
                return omapper.readValue(rbody, ReportCarInfo.class).trafficInfo;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 查询车辆及其未处理的违章信息
     *
     * @param carinfoId
     * @return
     */
    @Deprecated
    public ReportCarInfo queryUnHandleViolations(long carinfoId) {
        // Returns the whole parsed ReportCarInfo, so both the car and its trafficInfo list are
        // available. A non-200 status or an exception gives null.
        String url = ServerApiV1.QUERRY_UN_HANDLE_VIOLATIONS;
        HttpRequest hr = HttpRequest.post(url);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            JSONObject params = new JSONObject();
            params.put("carinfoId", carinfoId);
            hr.send(params.toString());
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, params.toString(), rc, rbody));
            if (rc == HttpURLConnection.HTTP_OK) {
                return omapper.readValue(rbody, ReportCarInfo.class);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 查询用户所有车辆
     *
     * @return
     */
    public List<ReportCarInfo> queryUserCards() {
        String url = ServerApiV1.QUERRY_CARS_INFO;
        HttpRequest hr = HttpRequest.get(url);
        // A 2000 ms connect timeout is set only here; the other methods leave connectTimeout at
        // whatever HttpRequest uses when none is set.
        hr.connectTimeout(2000);
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, rc, rbody));
            if (rc == HttpURLConnection.HTTP_OK) {
                // The car list is converted from the whole body, without the status and data
                // unwrapping used by the province and city queries.
                return JsonUtils.toObjectList(omapper, rbody, ArrayList.class, ReportCarInfo.class);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 查询违章特惠信息，结果保存到reportMgr.favorableInfo
     *
     * @return 0表示成功，-1表示失败
     */
    public int queryVioFavorable(int carId) {
        // 清除旧的特惠信息
        AppLib.getInstance().reportMgr.favorableInfo = null;

        // Because favorableInfo was cleared above, any failure below leaves it null, so after a -1
        // callers cannot read offers left over from an earlier car.
        String url = ServerApiV1.QUERRY_UN_HANDLE_VIOLATIONS_FAVORABLE;
        // The URL constant is a format template filled with carId by String.format. The log line
        // below prints url, which is the unfilled template, not the address actually requested.
        HttpRequest hr = HttpRequest.get(String.format(url, carId));
        hr.contentType("application/json");
        hr.header("Cookie", getCookie());
        String rbody = null;
        int rc = 0;
        try {
            rc = hr.code();
            rbody = hr.body();
            VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, rc, rbody));
            if (rc == HttpURLConnection.HTTP_OK) {
                // On 200 the parsed FavorableInfo is stored in reportMgr and 0 is returned. A
                // non-200 status returns -1 at once, and a parse failure also ends at -1 through
                // the catch.
                AppLib.getInstance().reportMgr.favorableInfo = omapper.readValue(rbody, FavorableInfo.class);
                return 0;
            }
            return -1;
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return -1;
    }
}
