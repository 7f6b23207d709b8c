/*
 * Collects app and device statistics into two local tables, one for counts and one for status
 * values, and uploads the pending rows to the server as JSON. On init a background runnable first
 * writes the current app settings as status rows. It then snapshots every row needing upload into
 * in-memory lists, split into app rows and per-device rows. Each group is posted to its own
 * endpoint, and after an HTTP 200 the same rows are deleted from the database and the list is
 * emptied. Callers add events through the public overloads, which are gated on the
 * function_statistic feature. preInit must run first because every path uses the two daos.
 */
package com.bririrex.app.sdk.bz.statistic.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.bz.confmgr.service.ConfigMgr;
import com.bririrex.app.sdk.bz.statistic.db.StatisticCountDao;
import com.bririrex.app.sdk.bz.statistic.db.StatisticStatusDao;
import com.bririrex.app.sdk.bz.statistic.model.AbsStatisticInfo;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.statistic.model.StatisticStatusInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV2;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.utils.function.FunctionUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app和设备的配置信息统计
 * 
 */
public class StatisticService extends AbsService {
    private static final String TAG = "StatisticService";
    private static final boolean DEBUG = false;
    /**
     * Set only by getAppStatusAndUpdate, which copies it from AppLib on each upload run.
     */
    private ConfigMgr configMgr;
    /**
     * Created in preInit and null before it; used by the upsert, the snapshot query and the delete
     * after upload.
     */
    public StatisticCountDao countDao;
    public StatisticStatusDao statusDao;
    /**
     * Snapshot of count rows awaiting upload, filled by updateStatisticsData and emptied by
     * clearStatisticAppCount once the server answers HTTP 200.
     */
    private List<StatisticCountInfo> statisticCountInfos=new ArrayList<StatisticCountInfo>();
    /**
     * Status rows whose uuid is "app_uuid" or empty, sent as a single app-level config list.
     */
    private List<StatisticStatusInfo> statisticAppStatusInfos=new ArrayList<StatisticStatusInfo>();
    /**
     * Device status rows grouped by uuid; each key's list is created with its first row, so no
     * list in the map is empty.
     */
    private HashMap<String,List<StatisticStatusInfo>> statisticDeviceStatusMap=new HashMap<String,List<StatisticStatusInfo>>();
    /**
     * Bound to the main looper, so posted runnables execute on the UI thread.
     */
    private Handler uiHandler=new Handler(Looper.getMainLooper());

    public StatisticService(Context ctx) {
        super(ctx);
    }

    @Override
    public void preInit() {
        countDao = new StatisticCountDao(context);
        statusDao = new StatisticStatusDao(context);
    }

    @Override
    public void init() {
        // Every init starts a full record-and-upload pass.
        submitStatistics();
    }

    /**
     * 上报统计数据
     */
    private void submitStatistics(){
        // The five steps run in order inside one runnable. The settings are written before the
        // snapshot query reads the tables, and the snapshot is taken before any submit method
        // reads the shared lists. Each submit method returns early when its group is empty, so the
        // other groups are still sent.
        new VRunnable("submit_statistic_data") {
            @Override
            public void vrun() {
                getAppStatusAndUpdate();//获取app当前数据并更新
                updateStatisticsData();//获取最新的统计数据
                submitStatisticsAppCount();
                sumbitStatisticsAppStatus();
                sumitStatisticDeviceStatus();
            }
        }.start();
    }

    @Override
    public void initData() {
    }


    /**
     * The public overloads always pass async=true, so the write goes through a VTask whatever
     * thread the caller is on.
     */
    public void addStatisticEvent(AbsStatisticInfo statisticInfo){
        addStatisticEvent(statisticInfo, true, false);
    }

    public void addStatisticEventList(List<? extends AbsStatisticInfo> statisticInfos){
        addStatisticEventList(statisticInfos, true, false);
    }

    /**
     * forceUpdate lets an existing status row be rewritten even when its value is unchanged or
     * empty.
     */
    public void addStatisticEvent(AbsStatisticInfo statisticInfo, boolean forceUpdate){
        addStatisticEvent(statisticInfo, true, forceUpdate);
    }

    private void getAppStatusAndUpdate(){
        //app配置的数据信息直接读取配置中的数据
        //行车数据存储
        StatisticStatusInfo saveDrivingInfo;
        // When AppLib has no ConfigMgr, nothing is recorded and the later steps upload only rows
        // already in the tables.
        ConfigMgr configMgr = AppLib.getInstance().configMgr;
        this.configMgr = configMgr;
        if(configMgr != null) {
            VConfig vConfig = configMgr.config;
            boolean driveSaveSwitch = vConfig.allowCollectDriveData;
            boolean photoAutoDownSwitchOnPhone = vConfig.isAutoDownFileOnWifi;
            long long_value = vConfig.appStorageSize;
            String value;

            List<AbsStatisticInfo> statisticInfos = new ArrayList<>();
            // A count entry for OTHER_SETUP_TIME is added on every pass and goes through the same
            // upsert, keyed by name, code and date.
            StatisticCountInfo other_setup_time_count_info = new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.OTHER_SETUP_TIME);
            statisticInfos.add(other_setup_time_count_info);

            // The booleans become the ON/OFF constant values. All three status rows use uuid
            // "app_uuid", so updateStatisticsData places them in the app group.
            value = driveSaveSwitch ? StatisticConstant.STATUS_ON_OFF.ON.value : StatisticConstant.STATUS_ON_OFF.OFF.value;
            saveDrivingInfo = new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.APP_TRAVEL_DATA_STORAGE,
                    "app_uuid", value);
            statisticInfos.add(saveDrivingInfo);

            value = photoAutoDownSwitchOnPhone? StatisticConstant.STATUS_ON_OFF.ON.value : StatisticConstant.STATUS_ON_OFF.OFF.value;
            StatisticStatusInfo autoDownPhotoInfo = new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.APP_AUTO_DOWNLOAD_PHOTOS,
                    "app_uuid", value);
            statisticInfos.add(autoDownPhotoInfo);

            StatisticStatusInfo manageStorageInfo = new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.APP_STORAGE_MANAGEMENT,
                    "app_uuid", long_value+"");
            statisticInfos.add(manageStorageInfo);

            // async=false means that, off the main thread, the rows are written inline and exist
            // before updateStatisticsData queries them; on the main thread they go through a VTask
            // instead.
            addStatisticEventList(statisticInfos, false, false);
        }

    }

    private void addStatisticEvent(final AbsStatisticInfo statisticInfo, boolean async, final boolean forceUpdate){
        // Feature gate: when the app does not support function_statistic, nothing is stored.
        if(!FunctionUtils.isSupprotFunction("app", "function_statistic")){
            return;
        }

        if(statisticInfo == null) return;

        // Two branches. When async is set or the caller is on the main thread, the write is placed
        // in a VTask's doBackground. Otherwise it is written on the current thread and an empty
        // Runnable is posted to the main handler.
        if(async || SystemUtils.isInMainThread()) {//在UI线程中插入数据
            new VTask<Object, Integer>(){
                @Override
                protected Integer doBackground(Object param) {
                    insetOrUpdateDbStatic(statisticInfo, forceUpdate);
                    return null;
                }

                @Override
                protected void doPost(Integer result) {
                }

            };
        }else {
            insetOrUpdateDbStatic(statisticInfo, forceUpdate);

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

    }

    private void addStatisticEventList(final List<? extends AbsStatisticInfo> statisticInfos, boolean async, final boolean forceUpdate){
        if(!FunctionUtils.isSupprotFunction("app", "function_statistic")){
            return;
        }

        // A null or empty list returns before any VTask is created.
        if(statisticInfos == null || statisticInfos.isEmpty()) return;

        if(async || SystemUtils.isInMainThread()) {//在UI线程中插入数据
            new VTask<Object, Integer>(){
                @Override
                protected Integer doBackground(Object param) {
                    // Each item is upserted on its own in list order, so a duplicate later in the
                    // list updates the row the earlier one inserted.
                    for (AbsStatisticInfo s : statisticInfos) {
                        insetOrUpdateDbStatic(s, forceUpdate);
                    }
                    return null;
                }

                @Override
                protected void doPost(Integer result) {
                }

            };
        }else {
            for (AbsStatisticInfo s : statisticInfos) {
                insetOrUpdateDbStatic(s, forceUpdate);
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

    }

    /**
     * Upserts one statistic. Count rows match on name, code and date; status rows match on name,
     * code and uuid. Any other subtype is ignored.
     */
    private void insetOrUpdateDbStatic(AbsStatisticInfo s, boolean forceUpdate) {

        if(s instanceof StatisticCountInfo){
            // When a count row with the same key exists it is replaced by an update rather than
            // added again.
            if(countDao.queryStatisticCountInfoByDate(s.name, s.code, ((StatisticCountInfo) s).date) == null) {
                countDao.insert((StatisticCountInfo) s);
            }else {
                countDao.update((StatisticCountInfo) s);
            }
        }else if(s instanceof StatisticStatusInfo){
            StatisticStatusInfo dbInfo = statusDao.queryStatisticStatusInfoByNameAndCode(s.name, s.code, ((StatisticStatusInfo) s).uuid);
            if(dbInfo == null) {
                statusDao.insert((StatisticStatusInfo) s);
            }else {
                String newConfig = ((StatisticStatusInfo)s).configValue;
                /**
                 * 只在内容发生改变时才进行更新
                 */
                if(forceUpdate || (!StringUtils.isEmpty(newConfig) && !newConfig.equals(dbInfo.configValue))){
                    statusDao.update((StatisticStatusInfo) s);
                }

            }
        }

    }

    /**
     *将on/off配置转换为统计状态值
     */
    public String getConfigValue(String configValue){
        // The match is case-sensitive: "on" gives ON, "off" gives OFF, while "ON", null or any
        // other text gives NOT_SUPPORT.
        if(configValue == null) return StatisticConstant.STATUS_ON_OFF.NOT_SUPPORT.value;
        if("on".equals(configValue)){
            return StatisticConstant.STATUS_ON_OFF.ON.value;
        }else if("off".equals(configValue)){
            return StatisticConstant.STATUS_ON_OFF.OFF.value;
        }

        return StatisticConstant.STATUS_ON_OFF.NOT_SUPPORT.value;
    }

    public int getIntConfigValue(JSONObject cfgObj , String key){
        // -1000 marks a missing key. Any non-zero value counts as on, for example 5 gives 1 and 0
        // gives 0, and a missing key gives -1000.
        int value = cfgObj.optInt(key, -1000);
        if(value != -1000){
            if(value==0){
                return 0;//关闭
            }else {
                return 1;//开启
            }
        }else {
            return -1000;//不支持
        }
    }

    public int getParkingMonitoringTime(JSONObject cfgObj , String key) {
        // Maps the device setting to seconds: 0 gives 900 (15*60), 1 gives 3600, 2 gives 21600 and
        // 3 gives 86400. -1 gives -2, 4 gives -1, and any other value or a missing key gives
        // -1000.
        int obd_motion_auto_record_file_disk = cfgObj.optInt(key, -1000);
        if(obd_motion_auto_record_file_disk != -1000){
            if(obd_motion_auto_record_file_disk==-1){//不支持
                return -2;
            }else if(obd_motion_auto_record_file_disk==0){//15分钟
                return 60*15;
            }else if(obd_motion_auto_record_file_disk==1){//1小时
                return 60*60;
            }else if(obd_motion_auto_record_file_disk==2){//6小时
                return 60*60*6;
            }else if(obd_motion_auto_record_file_disk==3){//24小时
                return 60*60*24;
            }else if(obd_motion_auto_record_file_disk==4){//长期
                return -1;
            }else {
                return -1000;//不支持
            }
        }else {
            return -1000;//不支持
        }
    }

    private void updateStatisticsData(){
        // The previous snapshot is dropped first, so only rows the database still reports as
        // needing update are sent.
        statisticCountInfos.clear();
        statisticCountInfos.addAll(countDao.queryAllNeedUpdate());

        statisticAppStatusInfos.clear();
        statisticDeviceStatusMap.clear();
        List<StatisticStatusInfo> allNeedUpdate = new ArrayList<>();
        // The query result is copied into a local list before it is partitioned.
        allNeedUpdate.addAll(statusDao.queryAllNeedUpdate());

        if(!allNeedUpdate.isEmpty()){
            for (StatisticStatusInfo sinfo:allNeedUpdate) {
                // Partitioning step: "app_uuid" or an empty uuid goes to the app list, and every
                // other uuid goes to the device map.
                if("app_uuid".equals(sinfo.uuid) || StringUtils.isEmpty(sinfo.uuid)){
                    statisticAppStatusInfos.add(sinfo);
                }else {

                    // Example: rows with uuids A, A and B give the map {A: two rows, B: one row}.
                    if(!statisticDeviceStatusMap.containsKey(sinfo.uuid)){
                        List<StatisticStatusInfo> tempInfoList = new ArrayList<>();
                        tempInfoList.add(sinfo);
                        statisticDeviceStatusMap.put(sinfo.uuid, tempInfoList);
                    }else {
                        statisticDeviceStatusMap.get(sinfo.uuid).add(sinfo);
                    }

                }
            }
        }
    }

    /**============================功能统计接口api===============================*/
    /**
     * 统计计数，数据示例 <br>
             *  {
                 "function":[{
                          "name":"consume_time",
                          "code":1000000,//对应StatisticStatusInfo类中name的code
                          "count": 12000,
                          "date": "20180402"
                          },
                          {

                          "name":"consume_time",
                          "code":1000001,//对应StatisticStatusInfo类中name的code
                          "count": 12000,
                          "date": "20180402"
                         }]
                }
     *
     * @return {@code 0} 正常 | {@code -1} 数据为空或失败
     */
    private int submitStatisticsAppCount(){
        // An empty snapshot returns -1 without sending any request.
        if(statisticCountInfos == null || statisticCountInfos.isEmpty()) return -1;

        String param = getStatisticAppCountJson(statisticCountInfos);

        try {
            HttpRequest request = HttpRequest.post(ServerApiV2.STATISTIC_APP_COUNT);
            request.contentType("application/json");
            request.send(param);

            int rsp = request.code();
            String rbody = request.body();
            // On a non-200 status the body goes to ServerUtils.handleErrRsp and the rows stay in
            // the table for the next run.
            if (rsp != HttpURLConnection.HTTP_OK) {
                ServerUtils.handleErrRsp(rbody);
                return -1;
            }
            // Rows are deleted only after a 200, so a failed upload is retried on a later init.
            clearStatisticAppCount();

        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * 数据示例 <br>
     *{
                 "imei":"123456789012345",
                 "config":[{
                         "name":"Parking_Details",
                         "code":1100000,//对应StatisticStatusInfo类中name的code
                         "configValue":"0",
                         "type":0//0使用数字表示  1使用字符串表示
                         },
                 {
                        "name":"function_home_page",
                        "code":1100001,//对应StatisticStatusInfo类中name的code
                        "configValue":"0",
                        "type":0//0使用数字表示  1使用字符串表示
                 }]
         }
     * @return {@code 0} 正常 | {@code -1} 数据为空或失败
     */
    private int sumbitStatisticsAppStatus(){
        if(statisticAppStatusInfos == null || statisticAppStatusInfos.isEmpty()) return -1;

        String param = getStatisticAppStatusJson(statisticAppStatusInfos);

        try {
            HttpRequest request = HttpRequest.post(ServerApiV2.STATISTIC_APP_STATUS);
            request.contentType("application/json");
            request.send(param);

            int rsp = request.code();
            String rbody = request.body();

            // Logs the endpoint, request body, status and response together at verbose level.
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s",
                    ServerApiV2.STATISTIC_APP_STATUS, param, rsp,
                    rbody));

            if (rsp != HttpURLConnection.HTTP_OK) {
                ServerUtils.handleErrRsp(rbody);
                    return -1;
            }
            clearStatisticAppStatus();

        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * 数据示例 <br>
     *  {
                 "data":[{
                         "uuid":"1234567890",
                         "config":[{
                                 "name":"Parking_Details",
                                 "code":1100000,//对应StatisticStatusInfo类中name的code
                                 "configValue":"1",
                                 "type":0//0使用数字表示  1使用字符串表示
                                 },
                                 {
                                 "name":"function_home_page",
                                 "code":1100001,//对应StatisticStatusInfo类中name的code
                                 "configValue":"0",
                                 "type":0//0使用数字表示  1使用字符串表示
                                 },
                                 {
                                 "name":"wifi",
                                 "code":3000001,//对应StatisticStatusInfo类中name的code
                                 "configValue":"0",
                                 "type":0//0使用数字表示  1使用字符串表示
                                 }]
                        },
                     {
                         "uuid":"1234567891",
                         "config":[     {
                                        "name":"manual_record",
                                        "code":1200002,//对应StatisticStatusInfo类中name的code
                                        "configValue":"10",
                                        "type":0//0使用数字表示  1使用字符串表示
                                        }]
                      }]
            }
     * @return {@code 0} 正常 | {@code -1} 数据为空或失败
     */
    private int sumitStatisticDeviceStatus(){
        // An empty device map returns -1 without sending any request.
        if(statisticDeviceStatusMap == null || statisticDeviceStatusMap.isEmpty()) return -1;

        String param = getStatisticDeviceStatusJson(statisticDeviceStatusMap);

        try {
            HttpRequest request = HttpRequest.post(ServerApiV2.STATISTIC_DEV_STATUS);
            request.contentType("application/json");
            request.send(param);

            int rsp = request.code();
            String rbody = request.body();
            if (rsp != HttpURLConnection.HTTP_OK) {
                ServerUtils.handleErrRsp(rbody);
                    return -1;
            }
            // Deletes every snapshotted device row and empties the map, only after a 200.
            clearStatisticDeviceStatus();

        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return 0;
    }


    /**
     * Builds {"function":[...]} with name, code, count and date for each row. A JSONException is
     * logged and whatever was built so far is returned.
     */
    private String getStatisticAppCountJson(List<StatisticCountInfo> infos){
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject upload = null;
            for (StatisticCountInfo info:infos){
                upload = new JSONObject();
                upload.put("name", info.name);
                upload.put("code", info.code);
                upload.put("count", info.count);
                upload.put("date", info.date);
                jsonArray.put(upload);
            }
            jsonObj.put("function", jsonArray);
        } catch (JSONException e) {
            VLog.i("JSONException", "json package Key exception : " + e);
        }

        return jsonObj.toString();
    }

    private String getStatisticAppStatusJson(List<StatisticStatusInfo> infos){
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            // The IMEI from phoneMgr sits at the top level beside the config array, identifying
            // the sender of the app-level rows.
            jsonObj.put("imei", AppLib.getInstance().phoneMgr.getImei());

            JSONObject upload = null;
            for (StatisticStatusInfo info:infos){
                upload = new JSONObject();
                upload.put("name", info.name);
                upload.put("code", info.code);
                upload.put("configValue", info.configValue);
                upload.put("type", info.type);
                jsonArray.put(upload);
            }

            jsonObj.put("config", jsonArray);
        } catch (JSONException e) {
            VLog.i("JSONException", "json package Key exception : " + e);
        }

        return jsonObj.toString();
    }

    /**
     * Builds one "data" entry per uuid, each with its own config array. The order follows HashMap
     * iteration, not insertion.
     */
    private String getStatisticDeviceStatusJson(HashMap<String,List<StatisticStatusInfo>> infos){
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonDataArray = new JSONArray();

        try {
            JSONObject upload = null;
            Iterator<Map.Entry<String, List<StatisticStatusInfo>>> entryIterator = infos.entrySet().iterator();
            while (entryIterator.hasNext()) {

                Map.Entry<String, List<StatisticStatusInfo>> next = entryIterator.next();
                List<StatisticStatusInfo> value = next.getValue();

                upload = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                upload.put("uuid", next.getKey());

                for (StatisticStatusInfo info:value){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", info.name);
                    jsonObject.put("code", info.code);
                    jsonObject.put("configValue", info.configValue);
                    jsonObject.put("type", info.type);

                    jsonArray.put(jsonObject);
                }
                upload.put("config", jsonArray);
                jsonDataArray.put(upload);
            }
            jsonObj.put("data", jsonDataArray);
        } catch (JSONException e) {
            VLog.i("JSONException", "json package Key exception : " + e);
        }

        return jsonObj.toString();
    }

    /**
     * Deletes each uploaded row by name, code and date. Each delete has its own try, so one
     * failure is logged and the rest still run. The list is emptied afterwards in either case.
     */
    private void clearStatisticAppCount(){
        if(statisticCountInfos == null || statisticCountInfos.isEmpty()) return;

        for (StatisticCountInfo info:statisticCountInfos){
            try {
                countDao.delect(info.name, info.code, info.date);
            } catch (Exception e) {
                VLog.e(TAG, e.toString());
            }
        }
        statisticCountInfos.clear();
    }

    /**
     * Deletes each app status row by name, code and uuid, logging per-row failures, then empties
     * the list.
     */
    private void clearStatisticAppStatus(){
        if(statisticAppStatusInfos == null || statisticAppStatusInfos.isEmpty()) return;

        for (StatisticStatusInfo info:statisticAppStatusInfos){
            try {
                statusDao.delect(info.name, info.code, info.uuid);
            } catch (Exception e) {
                VLog.e(TAG, e.toString());
            }
        }
        statisticAppStatusInfos.clear();
    }

    /**
     * Walks every uuid group and deletes each row by name, code and uuid, logging per-row
     * failures, then empties the whole map.
     */
    private void clearStatisticDeviceStatus(){
        if(statisticDeviceStatusMap == null || statisticDeviceStatusMap.isEmpty()) return;

        Iterator<Map.Entry<String, List<StatisticStatusInfo>>> entryIterator = statisticDeviceStatusMap.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, List<StatisticStatusInfo>> next = entryIterator.next();
            List<StatisticStatusInfo> value = next.getValue();
            for (StatisticStatusInfo info:value){
                try {
                    statusDao.delect(info.name, info.code, info.uuid);
                } catch (Exception e) {
                    VLog.e(TAG, e.toString());
                }
            }
        }
        statisticDeviceStatusMap.clear();
    }
}
