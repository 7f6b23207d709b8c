/*
 * Maps Device objects to and from rows of the vdev table through the ContentResolver at
 * CONTENT_URI. Every read goes through unpackData, which turns each cursor row into a Device,
 * fills a few defaults and closes the cursor. Writes build ContentValues from the Device's fields.
 * Most updates pick rows by the Wi-Fi BSSID column, while update rewrites one row by its _id.
 * updateLastLoginByBssid uses both so that only the chosen device keeps the last-login flag.
 * Columns added after CREATE_SQL are listed by getNewAddColumns, and insert can also prepare a
 * storage path and a local album keyed by the device's BSSID.
 */
package com.bririrex.app.sdk.bz.devmgr.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.vod.model.VodDevice;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.ManufacturerEnum;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备信息数据库操作
 */
public class DeviceDao extends DbDao<Device> {
    /**
     * These constants serve as ContentValues keys on writes and as the names looked up with
     * getColumnIndex in unpackData. A renamed constant points at a different column, so existing
     * rows would no longer be found under it.
     */
    public static final String                       DEV_UUID_COLUMN          = "dev_uuid";
    /**
     * Stored next to dev_uuid and mapped to Device.p2pUuid; no method here selects rows by it.
     */
    public static final String                       P2P_UUID_COLUMN          = "p2p_uuid";
    public static final String                       DEV_NAME_COLUMN          = "dev_name";
    /**
     * Declared TINYINT in CREATE_SQL and read with getInt into devType.
     */
    public static final String                       DEV_TYPE_COLUMN          = "dev_type";
    /**
     * The BSSID column is the key that most update methods and the delete method use in their
     * where clause, so it identifies a device for those calls even though the table's primary key
     * is _id.
     */
    public static final String                       DEV_WIFI_BSSID_COLUMN    = "dev_wifi_bssid";
    /**
     * SSID and password of the device's Wi-Fi, written by updateDeviceWifiInfoByBssid as well as
     * by the full writers.
     */
    public static final String                       DEV_WIFI_SSID_COLUMN     = "dev_wifi_ssid";
    public static final String                       DEV_WIFI_PWD_COLUMN      = "dev_wifi_pwd";
    /**
     * Declared BIGINT and read with getLong; unpackData copies the raw number without conversion.
     */
    public static final String                       DEV_LAST_ACCESS_DATE_COLUMN         = "lastAccessDate";
    public static final String                       DEV_MFGR_COLUMN          = "mfgr";
    public static final String                       DEV_MODEL_COLUMN         = "model";
    public static final String                       DEV_MAC_COLUMN           = "mac_addr";
    public static final String                       DEV_ORDER_NUM_COLUMN     = "order_num";
    public static final String                       DEV_TEST_DATE_COLUMN     = "test_Date";
    public static final String                       DEV_MODULE_STATE_COLUMN     = "module_state";
    /**
     * Maps to Device.remoteFileNum rather than a field named after the column;
     * updateFileNumByBssid writes it on its own.
     */
    public static final String                       DEV_NEED_DOWN_NUM_COLUMN = "need_down_num";
    /**
     * Cover image path; a NULL value reads back as an empty string.
     */
    public static final String                       DEV_COVER_PATH           = "dev_cover_path";
    /**
     * Holds Device.bindedPhoneFlag, and queryByImei filters on it. unpackData turns a NULL here
     * into a single space rather than an empty string.
     */
    public static final String                       DEV_BINDED_PHONE_IMEI    = "dev_binded_phone_imei";
    /**
     * Stored as 1 or 0 from Device.isLastLogin, and only the value 1 reads back as true.
     * updateLastLoginByBssid and queryLastLoginDev select rows where it equals 1.
     */
    public static final String                       DEV_LAST_LOGIN_COLUMN    = "last_login";
    /**
     * Declared TINYINT in getNewAddColumns and written from runTime by the full writers and by
     * updateLastLoginByBssid.
     */
    public static final String                       DEV_TOTAL_RUN_TIME       = "total_run_time";
    public static final String                       DEV_UPDATE_URL           = "dev_update_url";
    public static final String                       DEV_TRACK_TOTAL_TIME     = "dev_track_total_time";
    public static final String                       DEV_TRACK_TOTAL_MILEAGE  = "dev_track_total_mileage";
    public static final String                       DEV_TRACK_AVG_SPEED      = "dev_track_avg_speed";
    /**
     * Holds the last location string as passed to updateLastGpsRmsByBssid; it is stored and
     * returned without parsing.
     */
    public static final String                       DEV_LAST_LOCATION_GPSRMC = "dev_last_location_gpsrmc";
    public static final String                       USER_NAME_COLUMN         = "logon_name";
    public static final String                       USER_PWD_COLUMN          = "logon_pwd";
    /**
     * The three third-logon columns map to thirdDeviceSsid, thirdDevicePwd and thirdDeviceBssid.
     * The Device field stored in the first one is what update and updateByBssid test for the IOV_
     * prefix.
     */
    public static final String                       USER_THIRD_NAME_COLUMN         = "third_logon_name";
    public static final String                       USER_THIRD_PWD_COLUMN          = "third_logon_pwd";
    public static final String                       USER_THIRD_BSSID_COLUMN          = "third_logon_bssid";
    public static final String                       DEV_VERSION_COLUMN       = "version";
    /**
     * The two e-dog columns map to eDogModel and eDogVersion and are stored as text.
     */
    public static final String                       DEV_EDOG_MODEL           = "dev_edog_model";
    public static final String                       DEV_EDOG_VERSION         = "dev_edog_version";
    public static final String                       DEV_IS_SUPPORT_GPS       = "dev_is_support_gps";
    /**
     * Written from getParentDevMac() and read back through setParentDevMac(), so the Device
     * accessors sit on both ends.
     */
    public static final String                       DEV_PARENT_MAC           = "dev_parent_mac";
    /**
     * This column and the next belong to Device.params; the two after them belong to
     * Device.capacity. unpackData fills those nested objects field by field.
     */
    public static final String                       DEV_LAY_ASIDE            = "dev_lay_aside";
    public static final String                       DEV_RELATION_SHIP        = "dev_relation_ship";
    public static final String                       DEV_WIFI_CAPACITY        = "dev_wifi_capacity";
    /**
     * Stored as 1 or 0 from capacity.isSuportSmallStream.
     */
    public static final String                       DEV_SUPORT_STREAM         = "dev_suport_stream";
    /**
     * Maps to simCardParamInfo.plugstatus, a field whose name differs from the column's.
     */
    public static final String                       DEV_SIM_MOUDLE_4G_STATUS     = "dev_sim_4g_moudle_status";
    public static final String                       DEV_NETWORK_TYPE         = "dev_network_type";
    /**
     * Network type and mode are capacity fields, stored as TINYINT and read with getInt.
     */
    public static final String                       DEV_NETWORK_MODE         = "dev_network_mode";
    public static final String                       DEV_CID                  = "dev_cid";

    /**
     * Direct and undirect data volumes live in Device.params, are declared BIGINT and are read
     * with getLong.
     */
    public static final String                       DEV_NET_DIRECT_DATA_VOLUME         = "dev_direct_data_volume";
    public static final String                       DEV_NET_UNDIRECT_DATA_VOLUME         = "dev_undirect_data_volume";

    /**
     * SIM card columns, each copied to and from a field of Device.simCardParamInfo. The traffic
     * amounts among them are DOUBLE columns read with getDouble.
     */
    public static final String                       DEV_SIM_LIFE_STATE         = "dev_sim_life_state";
    public static final String                       DEV_SIM_CCID         = "dev_sim_ccid";
    public static final String                       DEV_SIM_LASTMODIFY         = "dev_sim_lastmodifydate";
    /**
     * Maps to simCardParamInfo.assistantflag, a field whose name differs from the column's.
     */
    public static final String                       DEV_SIM_STOPREASON         = "dev_sim_stop_reason";
    public static final String                       DEV_SIM_SUPPORT         = "dev_sim_support";
    public static final String                       DEV_SIM_TOTAL_TRAFFIC         = "dev_sim_total_traffic";
    public static final String                       DEV_SIM_USED_TRAFFIC         = "dev_sim_used_traffic";
    public static final String                       DEV_SIM_FLOW_USED_THIS_MONTH         = "dev_sim_flow_used_this_month";
    public static final String                       DEV_SIM_REMAIN_TRAFFIC         = "dev_sim_remain_traffic";
    public static final String                       DEV_SIM_PLAN_STATUS         = "dev_sim_plan_status";
    public static final String                       DEV_SIM_THRESHOLD_TRAFFIC         = "dev_sim_threshold_traffic";
    public static final String                       DEV_SIM_CARD_TYPE         = "dev_sim_card_type";
    public static final String                       DEV_SIM_CARD_EXPIRYDATE         = "dev_sim_card_expiry_date";


    /**
     * Device status and timing columns. The boolean ones among them are stored as 1 or 0 and read
     * back as true only for 1.
     */
    public static final String                       DEV_EQUIP_TIME         = "dev_equip_time";
    public static final String                       DEV_AUTO_REPORT_STATUS         = "dev_auto_report_status";
    /**
     * Upload and user-authority flags are booleans stored as 1 or 0.
     */
    public static final String                       DEV_IS_UPLOAD_TO_SERVER         = "dev_upload_to_server";
    public static final String                       DEV_IS_AUTHORITY_BY_USER         = "dev_is_authority_by_user";
    public static final String                       DEV_LAST_REMOTE_LINK_TIME         = "dev_last_remote_link_time";
    /**
     * The GPS and G-sensor refresh times are the only added columns given a default of 1 in
     * getNewAddColumns. unpackData also maps a read value of 0 to 1, so a loaded Device never
     * holds 0 for either.
     */
    public static final String                       DEV_GPS_REFRESH_TIME               = "dev_gps_refresh_time";
    public static final String                       DEV_GSENSOR_REFRESH_TIME            = "dev_gsensor_refresh_time";
    public static final String                       DEV_WORKING_STATUS       = "dev_working_status";

    public static final String                       DEV_LAST_USE_TIME     = "dev_last_use_time";
    public static final String                       DEV_ASSOCIATION_TYPE     = "dev_association_type";
    public static final String                       DEV_SN   = "dev_sn";
    /**
     * Hardware version is copied by each full writer (insert, update, updateByBssid) and read by
     * unpackData.
     */
    public static final String                       DEV_HARD_VERSION_COLUMN   = "hard_version";
    

    /**
     * Only the base columns are declared here; the rest of the columns this class reads and writes
     * are listed by getNewAddColumns. _id is AUTOINCREMENT, so SQLite never reuses ids of deleted
     * rows, and "_id desc" orders rows newest first. dev_uuid is NOT NULL, so an insert with a
     * null devUuid is rejected by the database. DeviceDao.DEV_IP_COLUMN is qualified because a
     * simple name used before its declaration in a static initializer is a forward-reference
     * compile error.
     */
    public static final String                       CREATE_SQL               =
                                                                                      "CREATE TABLE vdev (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                                                                          + USER_NAME_COLUMN
                                                                                          + " VARCHAR,"
                                                                                          + USER_PWD_COLUMN
                                                                                          + " VARCHAR,"
                                                                                          + DEV_VERSION_COLUMN
                                                                                          + " VARCHAR,"
                                                                                          + DEV_UUID_COLUMN
                                                                                          + " VARCHAR NOT NULL,"
                                                                                          + P2P_UUID_COLUMN
                                                                                          + " VARCHAR,"
                                                                                          + DEV_NAME_COLUMN
                                                                                          + " VARCHAR,"
                                                                                          + DeviceDao.DEV_IP_COLUMN
                                                                                          + " VARCHAR,"
                                                                                          + DEV_TYPE_COLUMN
                                                                                          + " TINYINT,"
                                                                                          + DEV_WIFI_BSSID_COLUMN
                                                                                          + " VARCHAR,"
                                                                                          + DEV_WIFI_SSID_COLUMN
                                                                                          + " VARCHAR,"
                                                                                          + DEV_WIFI_PWD_COLUMN
                                                                                          + " VARCHAR,"
                                                                                          + DEV_LAST_ACCESS_DATE_COLUMN
                                                                                          + " BIGINT,"
                                                                                          + DEV_MFGR_COLUMN
                                                                                          + " VARCHAR,"
                                                                                          + DEV_MODEL_COLUMN
                                                                                          + " VARCHAR,"
                                                                                          + DEV_UPDATE_URL
                                                                                          + " VARCHAR,"
                                                                                          + DEV_MAC_COLUMN
                                                                                          + " VARCHAR)";

    /**
     * Path segment appended to the provider's base URI to form CONTENT_URI.
     */
    public static final String                       PATH_DEV                 = "device";
    /**
     * Pattern for a single device item under the same path; in UriMatcher syntax the asterisk
     * stands for one path segment.
     */
    public static final String                       PATH_DEV_ITEM            = "device/*";
    /**
     * Every query, insert, update and delete in this class targets this URI, including the row-id
     * lookup after insert.
     */
    public static final Uri                          CONTENT_URI              =
                                                                                    VYDdpContract.BASE_CONTENT_URI.buildUpon()
                                                                                        .appendPath(PATH_DEV).build();

    /**
     * MIME types following Android's convention: the dir type describes a set of device rows, the
     * item type a single row.
     */
    public static final String                       CONTENT_TYPE             = "vnd.android.cursor.dir/vnd.vy.app.device";
    public static final String                       CONTENT_ITEM_TYPE        =
                                                                                    "vnd.android.cursor.item/vnd.vy.app.device";
    /**
     * Declared after CREATE_SQL, which is why that string refers to it through the class name.
     */
    public static final String                       DEV_IP_COLUMN            = "ip_addr";

    /**
     * The context goes to DbDao; mContext, used below for every ContentResolver call, is inherited
     * from there.
     */
    public DeviceDao(Context context) {
        super(context);
    }
    /**
     * Describes columns added to vdev after CREATE_SQL as VColumn entries of name, SQL type and
     * default. Each default is null except the two refresh-time columns, which default to 1, and
     * the update URL also appears in CREATE_SQL. SQLite maps these declared types by affinity:
     * TINYINT and BIGINT to INTEGER, VARCHAR to TEXT, DOUBLE to REAL.
     */
    public static List<VColumn> getNewAddColumns(){
        List<VColumn> columns = new ArrayList<VColumn>();
        columns.add(new VColumn(DEV_NEED_DOWN_NUM_COLUMN, "TINYINT", null));
        columns.add(new VColumn(DEV_LAST_LOGIN_COLUMN, "TINYINT", null));
        columns.add(new VColumn(DEV_COVER_PATH, "VARCHAR", null));
        columns.add(new VColumn(DEV_BINDED_PHONE_IMEI, "VARCHAR", null));
        columns.add(new VColumn(DEV_TOTAL_RUN_TIME, "TINYINT", null));
        columns.add(new VColumn(DEV_UPDATE_URL, "VARCHAR", null));
        // Track totals and average speed are BIGINT columns, written together by
        // updateTrackInfoByBssid.
        columns.add(new VColumn(DEV_TRACK_TOTAL_TIME, "BIGINT", null));
        columns.add(new VColumn(DEV_TRACK_TOTAL_MILEAGE, "BIGINT", null));
        columns.add(new VColumn(DEV_TRACK_AVG_SPEED, "BIGINT", null));
        columns.add(new VColumn(DEV_LAST_LOCATION_GPSRMC, "VARCHAR", null));
        columns.add(new VColumn(DEV_EDOG_MODEL, "VARCHAR", null));
        columns.add(new VColumn(DEV_EDOG_VERSION, "VARCHAR", null));
        columns.add(new VColumn(DEV_IS_SUPPORT_GPS, "TINYINT", null));
        columns.add(new VColumn(DEV_PARENT_MAC, "VARCHAR", null));
        columns.add(new VColumn(DEV_LAY_ASIDE, "TINYINT", null));
        columns.add(new VColumn(DEV_RELATION_SHIP, "TINYINT", null));
        columns.add(new VColumn(DEV_WIFI_CAPACITY, "TINYINT", null));
        columns.add(new VColumn(DEV_SUPORT_STREAM, "TINYINT", null));
        columns.add(new VColumn(DEV_ORDER_NUM_COLUMN, "VARCHAR", null));
        columns.add(new VColumn(DEV_MODULE_STATE_COLUMN, "VARCHAR", null));
        columns.add(new VColumn(DEV_TEST_DATE_COLUMN, "BIGINT", null));
        columns.add(new VColumn(DEV_NETWORK_TYPE, "TINYINT", null));
        columns.add(new VColumn(DEV_NETWORK_MODE, "TINYINT", null));
        columns.add(new VColumn(DEV_CID, "VARCHAR", null));
        columns.add(new VColumn(DEV_NET_DIRECT_DATA_VOLUME, "BIGINT", null));
        columns.add(new VColumn(DEV_NET_UNDIRECT_DATA_VOLUME, "BIGINT", null));

        // SIM columns. The traffic amounts are DOUBLE so that fractional values survive a round
        // trip.
        columns.add(new VColumn(DEV_SIM_LIFE_STATE, "VARCHAR", null));
        columns.add(new VColumn(DEV_SIM_CCID, "VARCHAR", null));
        columns.add(new VColumn(DEV_SIM_LASTMODIFY, "VARCHAR", null));
        columns.add(new VColumn(DEV_SIM_STOPREASON, "TINYINT", null));
        columns.add(new VColumn(DEV_SIM_SUPPORT, "TINYINT", null));
        columns.add(new VColumn(DEV_SIM_TOTAL_TRAFFIC, "DOUBLE", null));
        columns.add(new VColumn(DEV_SIM_USED_TRAFFIC, "DOUBLE", null));
        columns.add(new VColumn(DEV_SIM_FLOW_USED_THIS_MONTH, "DOUBLE", null));
        columns.add(new VColumn(DEV_SIM_REMAIN_TRAFFIC, "DOUBLE", null));
        columns.add(new VColumn(DEV_SIM_PLAN_STATUS, "BIGINT", null));
        columns.add(new VColumn(DEV_SIM_THRESHOLD_TRAFFIC, "DOUBLE", null));
        columns.add(new VColumn(DEV_EQUIP_TIME, "BIGINT", null));
        columns.add(new VColumn(DEV_AUTO_REPORT_STATUS, "TINYINT", null));
        columns.add(new VColumn(DEV_IS_UPLOAD_TO_SERVER, "TINYINT", null));
        columns.add(new VColumn(DEV_IS_AUTHORITY_BY_USER, "TINYINT", null));
        columns.add(new VColumn(DEV_LAST_REMOTE_LINK_TIME, "BIGINT", null));
        columns.add(new VColumn(DEV_WORKING_STATUS, "TINYINT", null));
        columns.add(new VColumn(DEV_LAST_USE_TIME, "BIGINT", null));
        columns.add(new VColumn(DEV_ASSOCIATION_TYPE, "TINYINT", null));
        // The default of 1 matches unpackData, which also turns a read 0 into 1 for these two
        // columns.
        columns.add(new VColumn(DEV_GPS_REFRESH_TIME, "TINYINT", 1));
        columns.add(new VColumn(DEV_GSENSOR_REFRESH_TIME, "TINYINT", 1));
        columns.add(new VColumn(DEV_SN, "VARCHAR", null));
        columns.add(new VColumn(USER_THIRD_NAME_COLUMN, "VARCHAR", null));
        columns.add(new VColumn(USER_THIRD_PWD_COLUMN, "VARCHAR", null));
        columns.add(new VColumn(USER_THIRD_BSSID_COLUMN, "VARCHAR", null));
        columns.add(new VColumn(DEV_SIM_CARD_TYPE, "TINYINT", null));
        columns.add(new VColumn(DEV_SIM_CARD_EXPIRYDATE, "BIGINT", null));
        columns.add(new VColumn(DEV_SIM_MOUDLE_4G_STATUS, "TINYINT", null));

        // A new column goes here and also into unpackData and the full writers insert, update and
        // updateByBssid, since each of them lists its columns by hand.
        columns.add(new VColumn(DEV_HARD_VERSION_COLUMN, "VARCHAR", null));
        return columns;
    }
    
    /**
     * Turns each cursor row into a new Device and closes the cursor. A null cursor, which
     * ContentResolver.query can return, gives an empty list, so callers test isEmpty rather than
     * null. Every column is located by name with getColumnIndex. The callers pass a null
     * projection, which asks for all columns.
     */
    private List<Device> unpackData(Cursor c) {
        List<Device> devs = new ArrayList<Device>();
        if (c != null) {
            // moveToNext starts before the first row, so each row is visited once, and the loop
            // ends at once on an empty cursor.
            while (c.moveToNext()) {
                Device dev = new Device();

                // The _id read here is what update later binds in its where clause.
                dev.id = c.getInt(c.getColumnIndex("_id"));
                dev.userName = c.getString(c.getColumnIndex(USER_NAME_COLUMN));
                dev.userPwd = c.getString(c.getColumnIndex(USER_PWD_COLUMN));
                dev.thirdDeviceSsid = c.getString(c.getColumnIndex(USER_THIRD_NAME_COLUMN));
                dev.thirdDevicePwd = c.getString(c.getColumnIndex(USER_THIRD_PWD_COLUMN));
                dev.thirdDeviceBssid = c.getString(c.getColumnIndex(USER_THIRD_BSSID_COLUMN));
                dev.version = c.getString(c.getColumnIndex(DEV_VERSION_COLUMN));
                dev.devUuid = c.getString(c.getColumnIndex(DEV_UUID_COLUMN));
                dev.p2pUuid = c.getString(c.getColumnIndex(P2P_UUID_COLUMN));
                dev.deviceName = c.getString(c.getColumnIndex(DEV_NAME_COLUMN));
                dev.ipAddrStr = c.getString(c.getColumnIndex(DEV_IP_COLUMN));
                dev.devType = c.getInt(c.getColumnIndex(DEV_TYPE_COLUMN));
                dev.bssid = c.getString(c.getColumnIndex(DEV_WIFI_BSSID_COLUMN));
                dev.ssid = c.getString(c.getColumnIndex(DEV_WIFI_SSID_COLUMN));
                dev.wifiPwd = c.getString(c.getColumnIndex(DEV_WIFI_PWD_COLUMN));
                dev.lastAccessDate = c.getLong(c.getColumnIndex(DEV_LAST_ACCESS_DATE_COLUMN));
                dev.mfgr = c.getString(c.getColumnIndex(DEV_MFGR_COLUMN));
                dev.model = c.getString(c.getColumnIndex(DEV_MODEL_COLUMN));
                dev.macAddr = c.getString(c.getColumnIndex(DEV_MAC_COLUMN));
                dev.remoteFileNum = c.getInt(c.getColumnIndex(DEV_NEED_DOWN_NUM_COLUMN));
                dev.coverImgPath = c.getString(c.getColumnIndex(DEV_COVER_PATH));
                dev.bindedPhoneFlag = c.getString(c.getColumnIndex(DEV_BINDED_PHONE_IMEI));
                // Integer flags read as true only when exactly 1; 0 or any other number gives
                // false.
                dev.isLastLogin = c.getInt(c.getColumnIndex(DEV_LAST_LOGIN_COLUMN)) == 1;
                dev.runTime = c.getInt(c.getColumnIndex(DEV_TOTAL_RUN_TIME));
                dev.updateSourceUrl= c.getString(c.getColumnIndex(DEV_UPDATE_URL));
                dev.totalTime = c.getLong(c.getColumnIndex(DEV_TRACK_TOTAL_TIME));
                dev.totalMileage = c.getLong(c.getColumnIndex(DEV_TRACK_TOTAL_MILEAGE));
                dev.avgSpeed = c.getLong(c.getColumnIndex(DEV_TRACK_AVG_SPEED));
                dev.lastGpsRmc = c.getString(c.getColumnIndex(DEV_LAST_LOCATION_GPSRMC));
                dev.eDogModel = c.getString(c.getColumnIndex(DEV_EDOG_MODEL));
                dev.eDogVersion = c.getString(c.getColumnIndex(DEV_EDOG_VERSION));
                dev.isSupportGps = c.getInt(c.getColumnIndex(DEV_IS_SUPPORT_GPS)) == 1;
                // After these two lines neither field is null: a missing cover path becomes an
                // empty string and a missing IMEI flag becomes a single space.
                if (dev.coverImgPath == null) dev.coverImgPath = "";
                if (dev.bindedPhoneFlag == null) dev.bindedPhoneFlag = " ";
                // devApiType is not stored. It is derived on every load from the manufacturer and
                // model via ManufacturerEnum.getInfo, so changing mfgr or model changes it on the
                // next read.
                dev.devApiType = ManufacturerEnum.getInfo(dev.mfgr, dev.model).apitType;
                
                // Goes through the setter, matching getParentDevMac on the write side.
                dev.setParentDevMac(c.getString(c.getColumnIndex(DEV_PARENT_MAC)));

                // params, capacity, moduleState and simCardParamInfo are not created here. The new
                // Device must already hold them, and their fields are set one by one.
                dev.params.layAside = c.getInt(c.getColumnIndex(DEV_LAY_ASIDE));
                dev.params.relationShip = c.getInt(c.getColumnIndex(DEV_RELATION_SHIP));
                dev.capacity.wifiMode = c.getInt(c.getColumnIndex(DEV_WIFI_CAPACITY));
                dev.capacity.isSuportSmallStream = c.getInt(c.getColumnIndex(DEV_SUPORT_STREAM)) == 1;

                dev.orderNum = c.getString(c.getColumnIndex(DEV_ORDER_NUM_COLUMN));
                // The module state is kept as one string column and handed to
                // moduleState.updateState. The writers store moduleState.getJsonStr(), so the two
                // forms must stay compatible.
                dev.moduleState.updateState(c.getString(c.getColumnIndex(DEV_MODULE_STATE_COLUMN)));
                dev.testDate = c.getLong(c.getColumnIndex(DEV_TEST_DATE_COLUMN));
                dev.capacity.networkType = c.getInt(c.getColumnIndex(DEV_NETWORK_TYPE));
                dev.capacity.networkMode = c.getInt(c.getColumnIndex(DEV_NETWORK_MODE));
                dev.deviceCID = c.getString(c.getColumnIndex(DEV_CID));
                dev.params.dataDirectVolume = c.getLong(c.getColumnIndex(DEV_NET_DIRECT_DATA_VOLUME));
                dev.params.dataUnDirectVolume = c.getLong(c.getColumnIndex(DEV_NET_UNDIRECT_DATA_VOLUME));

                // SIM values land in simCardParamInfo. The stop-reason column fills assistantflag
                // and the 4G module column fills plugstatus.
                dev.simCardParamInfo.lifeState = c.getString(c.getColumnIndex(DEV_SIM_LIFE_STATE));
                dev.simCardParamInfo.simCcid = c.getString(c.getColumnIndex(DEV_SIM_CCID));
                dev.simCardParamInfo.lastModifyDate = c.getLong(c.getColumnIndex(DEV_SIM_LASTMODIFY));
                dev.simCardParamInfo.assistantflag = c.getInt(c.getColumnIndex(DEV_SIM_STOPREASON));
                dev.simCardParamInfo.simSupport = c.getInt(c.getColumnIndex(DEV_SIM_SUPPORT));
                dev.simCardParamInfo.dataTotalTraffic= c.getDouble(c.getColumnIndex(DEV_SIM_TOTAL_TRAFFIC));
                dev.simCardParamInfo.dataUsedTraffic= c.getDouble(c.getColumnIndex(DEV_SIM_USED_TRAFFIC));
                dev.simCardParamInfo.dataUsedThisMonth= c.getDouble(c.getColumnIndex(DEV_SIM_FLOW_USED_THIS_MONTH));
                dev.simCardParamInfo.dataRemainTraffic= c.getDouble(c.getColumnIndex(DEV_SIM_REMAIN_TRAFFIC));
                dev.simCardParamInfo.planStatus= c.getInt(c.getColumnIndex(DEV_SIM_PLAN_STATUS));
                dev.simCardParamInfo.dateAlarmThreashold= c.getDouble(c.getColumnIndex(DEV_SIM_THRESHOLD_TRAFFIC));
                dev.simCardParamInfo.simCardType= c.getInt(c.getColumnIndex(DEV_SIM_CARD_TYPE));
                dev.simCardParamInfo.expiryDate= c.getLong(c.getColumnIndex(DEV_SIM_CARD_EXPIRYDATE));
                dev.simCardParamInfo.plugstatus= c.getInt(c.getColumnIndex(DEV_SIM_MOUDLE_4G_STATUS));


                dev.equipTime = c.getLong(c.getColumnIndex(DEV_EQUIP_TIME));
                dev.autoReportStatus = c.getInt(c.getColumnIndex(DEV_AUTO_REPORT_STATUS));
                dev.isUploadToServer = c.getInt(c.getColumnIndex(DEV_IS_UPLOAD_TO_SERVER)) == 1;
                dev.isAuthorityByUser = c.getInt(c.getColumnIndex(DEV_IS_AUTHORITY_BY_USER)) == 1;
                dev.lastRemoteLinkTime = c.getLong(c.getColumnIndex(DEV_LAST_REMOTE_LINK_TIME));
                dev.workingStatus = c.getInt(c.getColumnIndex(DEV_WORKING_STATUS));
                dev.associationType = c.getInt(c.getColumnIndex(DEV_ASSOCIATION_TYPE));
                dev.gpsRefreshTime = c.getInt(c.getColumnIndex(DEV_GPS_REFRESH_TIME));
                dev.gsensorRefreshTime = c.getInt(c.getColumnIndex(DEV_GSENSOR_REFRESH_TIME));
                dev.sn = c.getString(c.getColumnIndex(DEV_SN));
                
                dev.hardVersion = c.getString(c.getColumnIndex(DEV_HARD_VERSION_COLUMN));
                // A refresh time of 0 is replaced with 1. For example, a row storing 0 for the GPS
                // time loads as gpsRefreshTime 1, and the next full write stores 1.
                if(dev.gpsRefreshTime == 0) dev.gpsRefreshTime = 1;
                if(dev.gsensorRefreshTime == 0) dev.gsensorRefreshTime = 1;
                
                // The linked VodDevice receives the CID and device UUID just read, so it matches
                // the row it was loaded from.
                VodDevice vodDev = dev.vodRelativeDev;
                vodDev.deviceCId = dev.deviceCID;
                vodDev.devUuid = dev.devUuid;

                devs.add(dev);
            }
            // The cursor is closed here after the loop, so callers pass their cursor in and do not
            // close it themselves.
            c.close();
        }
        return devs;
    }

    /**
     * Deletes every row whose BSSID column equals devName and returns the number removed; 0 means
     * none matched.
     */
    public int deleteDeviceByBSSID(String devName) {
        String where = DEV_WIFI_BSSID_COLUMN + "=?";
        
        return mContext.getContentResolver().delete(CONTENT_URI, where, new String[] { devName });
    }

    /**
     * Loads every device row in the provider's default order, since no selection or sort order is
     * given.
     */
    @Override
    public List<Device> queryAll() {
        ContentResolver cr = mContext.getContentResolver();
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor cursor = cr.query(CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        
        return unpackData(cursor);
    }

    /**
     * Returns every device bound to the given IMEI value, newest _id first, or an empty list.
     */
    public List<Device> queryByImei(String imei) {
        ContentResolver cr = mContext.getContentResolver();
        String[] projection = null;
        String selection = DEV_BINDED_PHONE_IMEI + "=?";
        String[] selectionArgs = new String[] { imei };
        // Newest rows come first by _id, which AUTOINCREMENT keeps rising with each insert.
        String sortOrder = "_id desc";
        Cursor cursor = cr.query(CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        
        return unpackData(cursor);
    }
    /**
     * Returns every row with this device UUID, newest _id first. Several rows can share one UUID,
     * since CREATE_SQL does not make the column unique.
     */
    public List<Device> queryByUUID(String uuid) {
        ContentResolver cr = mContext.getContentResolver();
        String[] projection = null;
        String selection = DEV_UUID_COLUMN + "=?";
        String[] selectionArgs = new String[] { uuid };
        String sortOrder = "_id desc";
        Cursor cursor = cr.query(CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        
        return unpackData(cursor);
    }

    /**
     * 根据设备名加载设备信息
     */
    public Device queryDeviceByBSSID(String devName) {
        // Returns the newest row with this BSSID, or null when none matches. devName is compared
        // with the BSSID column, and older rows with the same BSSID are loaded but dropped.
        ContentResolver cr = mContext.getContentResolver();
        String[] projection = null;
        String selection = DEV_WIFI_BSSID_COLUMN + "=?";
        String[] selectionArgs = new String[] { devName };
        String sortOrder = "_id desc";
        Cursor cursor = cr.query(CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        
        List<Device> devs = this.unpackData(cursor);
        if (devs.isEmpty()) {
            return null;
        }
        return devs.get(0);
    }

    /**
     * Sets only the auto-report status on every row with this BSSID, leaving other columns
     * untouched, and returns the count of rows changed.
     */
    public int updateAutoSatusByBssid(int status, String bssid) {
        ContentValues values = new ContentValues();
        values.put(DEV_AUTO_REPORT_STATUS, status);
        String where = DEV_WIFI_BSSID_COLUMN + "=?";
        
        return mContext.getContentResolver().update(CONTENT_URI, values, where, new String[] { bssid });
    }
    /**
     * Replaces the bound IMEI value on every row with this BSSID. The argument order is value
     * first, then BSSID, the reverse of updateCoverPathByBssid.
     */
    public int updateBindedPhoneByBssid(String bindedPhoneImei, String bssid) {
        ContentValues values = new ContentValues();
        values.put(DEV_BINDED_PHONE_IMEI, bindedPhoneImei);
        String where = DEV_WIFI_BSSID_COLUMN + "=?";
        
        return mContext.getContentResolver().update(CONTENT_URI, values, where, new String[] { bssid });
    }

    /**
     * 更新设备信息
     */
    public int updateByBssid(Device dev) {
        // Writes every mapped column from dev into the rows whose BSSID equals dev.bssid, unlike
        // update, which targets one row by _id.
        boolean swapSsid = false;
        // 如果是联网盒子,需要替换SSID
        if (!StringUtils.isEmpty(dev.thirdDeviceSsid) && dev.thirdDeviceSsid.startsWith("IOV_")) {
            swapSsid = true;
            // IOVWifiUtils.swap runs once before the values are taken and once after, so
            // ContentValues captures dev as it stands between the two calls.
            IOVWifiUtils.swap(dev);
        }

        ContentValues values = new ContentValues();
        // Every column is written, so any Device field left unset overwrites what the row held.
        // The single-column updaters in this class change one value without that effect.
        values.put(USER_NAME_COLUMN, dev.userName);
        values.put(USER_PWD_COLUMN, dev.userPwd);
        values.put(USER_THIRD_NAME_COLUMN, dev.thirdDeviceSsid);
        values.put(USER_THIRD_PWD_COLUMN, dev.thirdDevicePwd);
        values.put(USER_THIRD_BSSID_COLUMN, dev.thirdDeviceBssid);
        values.put(DEV_VERSION_COLUMN, dev.version);
        values.put(DEV_UUID_COLUMN, dev.devUuid);
        values.put(P2P_UUID_COLUMN, dev.p2pUuid);
        values.put(DEV_NAME_COLUMN, dev.deviceName);
        values.put(DEV_IP_COLUMN, dev.ipAddrStr);
        values.put(DEV_TYPE_COLUMN, dev.devType);
        // The BSSID value stored here is read between the two swap calls, while the where argument
        // below is read after the second one.
        values.put(DEV_WIFI_BSSID_COLUMN, dev.bssid);
        values.put(DEV_WIFI_SSID_COLUMN, dev.ssid);
        values.put(DEV_WIFI_PWD_COLUMN, dev.wifiPwd);
        values.put(DEV_LAST_ACCESS_DATE_COLUMN, dev.lastAccessDate);
        values.put(DEV_MFGR_COLUMN, dev.mfgr);
        values.put(DEV_MODEL_COLUMN, dev.model);
        values.put(DEV_MAC_COLUMN, dev.macAddr);
        values.put(DEV_NEED_DOWN_NUM_COLUMN, dev.remoteFileNum);
        values.put(DEV_COVER_PATH, dev.coverImgPath);
        values.put(DEV_BINDED_PHONE_IMEI, dev.bindedPhoneFlag);
        // Booleans are stored as 1 or 0, matching the == 1 test in unpackData.
        values.put(DEV_LAST_LOGIN_COLUMN, dev.isLastLogin ? 1 : 0);
        values.put(DEV_TOTAL_RUN_TIME, dev.runTime);
        values.put(DEV_UPDATE_URL, dev.updateSourceUrl);
        values.put(DEV_TRACK_TOTAL_TIME, dev.totalTime);
        values.put(DEV_TRACK_TOTAL_MILEAGE, dev.totalMileage);
        values.put(DEV_TRACK_AVG_SPEED, dev.avgSpeed);
        values.put(DEV_LAST_LOCATION_GPSRMC, dev.lastGpsRmc);
        values.put(DEV_EDOG_MODEL, dev.eDogModel);
        values.put(DEV_EDOG_VERSION, dev.eDogVersion);
        values.put(DEV_IS_SUPPORT_GPS, dev.isSupportGps ? 1 : 0);
        values.put(DEV_PARENT_MAC, dev.getParentDevMac());
        values.put(DEV_LAY_ASIDE, dev.params.layAside);
        values.put(DEV_RELATION_SHIP, dev.params.relationShip);
        values.put(DEV_WIFI_CAPACITY, dev.capacity.wifiMode);
        values.put(DEV_SUPORT_STREAM, dev.capacity.isSuportSmallStream?1:0);

        values.put(DEV_ORDER_NUM_COLUMN, dev.orderNum);
        // The module state is serialized to one string, the form unpackData hands back to
        // updateState.
        values.put(DEV_MODULE_STATE_COLUMN, dev.moduleState.getJsonStr());
        values.put(DEV_TEST_DATE_COLUMN, dev.testDate);

        values.put(DEV_NETWORK_TYPE, dev.capacity.networkType);
        values.put(DEV_NETWORK_MODE, dev.capacity.networkMode);
        values.put(DEV_CID, dev.deviceCID);
        values.put(DEV_NET_DIRECT_DATA_VOLUME, dev.params.dataDirectVolume);
        values.put(DEV_NET_UNDIRECT_DATA_VOLUME, dev.params.dataUnDirectVolume);

        values.put(DEV_SIM_LIFE_STATE, dev.simCardParamInfo.lifeState);
        values.put(DEV_SIM_CCID, dev.simCardParamInfo.simCcid);
        values.put(DEV_SIM_LASTMODIFY, dev.simCardParamInfo.lastModifyDate);
        values.put(DEV_SIM_STOPREASON, dev.simCardParamInfo.assistantflag);
        values.put(DEV_SIM_SUPPORT, dev.simCardParamInfo.simSupport);
        values.put(DEV_SIM_TOTAL_TRAFFIC, dev.simCardParamInfo.dataTotalTraffic);
        values.put(DEV_SIM_USED_TRAFFIC, dev.simCardParamInfo.dataUsedTraffic);
        values.put(DEV_SIM_FLOW_USED_THIS_MONTH, dev.simCardParamInfo.dataUsedThisMonth);
        values.put(DEV_SIM_REMAIN_TRAFFIC, dev.simCardParamInfo.dataRemainTraffic);
        values.put(DEV_SIM_PLAN_STATUS, dev.simCardParamInfo.planStatus);
        values.put(DEV_SIM_THRESHOLD_TRAFFIC, dev.simCardParamInfo.dateAlarmThreashold);
        values.put(DEV_SIM_CARD_TYPE, dev.simCardParamInfo.simCardType);
        values.put(DEV_SIM_CARD_EXPIRYDATE, dev.simCardParamInfo.expiryDate);
        values.put(DEV_SIM_MOUDLE_4G_STATUS, dev.simCardParamInfo.plugstatus);

        values.put(DEV_EQUIP_TIME, dev.equipTime);
        values.put(DEV_AUTO_REPORT_STATUS, dev.autoReportStatus);
        values.put(DEV_IS_UPLOAD_TO_SERVER, dev.isUploadToServer ? 1 : 0);
        values.put(DEV_IS_AUTHORITY_BY_USER, dev.isAuthorityByUser ? 1 : 0);
        values.put(DEV_LAST_REMOTE_LINK_TIME, dev.lastRemoteLinkTime);
        values.put(DEV_WORKING_STATUS, dev.workingStatus);
        values.put(DEV_GPS_REFRESH_TIME, dev.gpsRefreshTime);
        values.put(DEV_GSENSOR_REFRESH_TIME, dev.gsensorRefreshTime);

        values.put(DEV_SN, dev.sn);
        values.put(DEV_ASSOCIATION_TYPE, dev.associationType);
        values.put(DEV_HARD_VERSION_COLUMN, dev.hardVersion);
        
        // The second swap call happens before the where clause takes dev.bssid.
        if (swapSsid) {
            IOVWifiUtils.swap(dev);
        }
        
        // Returns the number of rows with this BSSID that were updated; 0 means none matched.
        String where = DEV_WIFI_BSSID_COLUMN + "=?";
        return mContext.getContentResolver().update(CONTENT_URI, values, where, new String[] { dev.bssid });
    }

    /**
     * 更新封面路径
     */
    public int updateCoverPathByBssid(String bssid, String coverPath) {
        // Changes only the cover path for rows with this BSSID. A null coverPath stores NULL,
        // which unpackData reads back as an empty string.
        ContentValues values = new ContentValues();
        values.put(DEV_COVER_PATH, coverPath);
        String where = DEV_WIFI_BSSID_COLUMN + "=?";
        
        return mContext.getContentResolver().update(CONTENT_URI, values, where, new String[] { bssid });
    }

    /**
     * 更新设备Wifi信息
     */
    public int updateDeviceWifiInfoByBssid(Device dev) {
        // Writes only the Wi-Fi and third-logon columns, and other columns keep their stored
        // values. The IOV check here goes through IOVWifiUtils.isSsidStartsWithIOV rather than the
        // inline prefix test used by update and updateByBssid.
        boolean swapSsid = false;
        // 如果是联网盒子,需要替换SSID
        if (IOVWifiUtils.isSsidStartsWithIOV(dev)) {
            swapSsid = true;
            IOVWifiUtils.swap(dev);
        }
        
        ContentValues values = new ContentValues();
        values.put(USER_THIRD_NAME_COLUMN, dev.thirdDeviceSsid);
        values.put(USER_THIRD_PWD_COLUMN, dev.thirdDevicePwd);
        values.put(USER_THIRD_BSSID_COLUMN, dev.thirdDeviceBssid);
        // The BSSID column is both written and used to pick rows. The written value is read
        // between the swap calls, the where argument after them.
        values.put(DEV_WIFI_BSSID_COLUMN, dev.bssid);
        values.put(DEV_WIFI_SSID_COLUMN, dev.ssid);
        values.put(DEV_WIFI_PWD_COLUMN, dev.wifiPwd);
        
        if (swapSsid) {
            IOVWifiUtils.swap(dev);
        }
        
        String where = DEV_WIFI_BSSID_COLUMN + "=?";
        return mContext.getContentResolver().update(CONTENT_URI, values, where, new String[] { dev.bssid });
    }

    /**
     * 更新设备远程文件数量
     */
    public int updateFileNumByBssid(String bssid, int newNum) {
        // Sets the stored remote file count, which unpackData puts into remoteFileNum.
        ContentValues values = new ContentValues();
        values.put(DEV_NEED_DOWN_NUM_COLUMN, newNum);
        String where = DEV_WIFI_BSSID_COLUMN + "=?";
        
        return mContext.getContentResolver().update(CONTENT_URI, values, where, new String[] { bssid });
    }

    /**
     * 更新设备支持gps
     */
    public int updateGpsEnableByBssid(String bssid, boolean isEnable) {
        // Stores 1 for true and 0 for false in the GPS support column, the encoding unpackData
        // reads back.
        ContentValues values = new ContentValues();
        values.put(DEV_IS_SUPPORT_GPS, isEnable ? 1 : 0);
        String where = DEV_WIFI_BSSID_COLUMN + "=?";
        
        return mContext.getContentResolver().update(CONTENT_URI, values, where, new String[] { bssid });
    }

    /**
     * 更新设备最后一次定位
     */
    public int updateLastGpsRmsByBssid(String bssid, String gpsRmc) {
        // Stores the given location string unchanged for rows with this BSSID.
        ContentValues values = new ContentValues();
        values.put(DEV_LAST_LOCATION_GPSRMC, gpsRmc);
        String where = DEV_WIFI_BSSID_COLUMN + "=?";
        
        return mContext.getContentResolver().update(CONTENT_URI, values, where, new String[] { bssid });
    }

    /**
     * 更新全部设备之前的登陆信息
     */
    public int updateLastLoginByBssid(Device dev) {
        // Makes dev the only last-login device. It returns 0 at once for a null dev or empty
        // BSSID, clears the flag on every other flagged row, then flags dev's rows and saves its
        // run time.
        if (dev == null || StringUtils.isEmpty(dev.bssid)) return 0;

        String bssid = dev.bssid;
        // Selects rows whose flag is 1. The argument is bound as the string 1, which SQLite
        // converts by the column's integer affinity before comparing.
        List<Device> devs = unpackData(mContext.getContentResolver().query(CONTENT_URI, null, DEV_LAST_LOGIN_COLUMN + "=?", new String[]{"1"}, null));
        
        for (Device tempDev : devs) {
            // Rows already carrying dev's BSSID are skipped, since they are flagged again below.
            if (bssid.equals(tempDev.bssid))continue;
            tempDev.isLastLogin = false;
            // update rewrites the whole row by _id from the Device just loaded, now with
            // isLastLogin false. For example, with rows A and B flagged and dev being B, A is
            // rewritten unflagged and B is left for the step below.
            update(tempDev);
        }

        // Only the flag and run time are set for dev's rows; its other fields are not written
        // here.
        ContentValues values = new ContentValues();
        values.put(DEV_LAST_LOGIN_COLUMN, 1);
        values.put(DEV_TOTAL_RUN_TIME, dev.runTime);
        String where = DEV_WIFI_BSSID_COLUMN + "=?";
        
        // Returns how many rows with dev's BSSID were flagged.
        return mContext.getContentResolver().update(CONTENT_URI, values, where, new String[] { bssid });
    }

    /**
     * Returns the flagged last-login device with the highest _id, or null when none is flagged.
     */
    public Device queryLastLoginDev() {
        ContentResolver cr = mContext.getContentResolver();
        String[] projection = null;
        String selection = DEV_LAST_LOGIN_COLUMN + "=?";
        String[] selectionArgs = new String[] { "1" };
        // The limit clause rides on the sort order text, asking for at most one row from offset 0.
        // Even without it, the first element of the descending list is still the highest _id.
        String sortOrder = "_id desc limit 0, 1";
        Cursor cursor = cr.query(CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        
        List<Device> devs = this.unpackData(cursor);
        if (devs.isEmpty()) {
            return null;
        }
        return devs.get(0);
    }
    /**
     * Saves only the module state string for rows with dev's BSSID. A null dev returns 0 without
     * touching the provider.
     */
    public int updateModuleState(Device dev) {
        if (dev == null) return 0;
        ContentValues values = new ContentValues();
        values.put(DEV_MODULE_STATE_COLUMN, dev.moduleState.getJsonStr());
        String where = DEV_WIFI_BSSID_COLUMN + "=?";
        return mContext.getContentResolver().update(CONTENT_URI, values, where, new String[] { dev.bssid });
    }
    /**
     * Stores the three track totals together for rows with this BSSID, as given, with no check of
     * how they relate.
     */
    public int updateTrackInfoByBssid(String bssid,long totalTime,long totalMileage,long avgSpeed) {
        ContentValues values = new ContentValues();
        values.put(DEV_TRACK_TOTAL_TIME, totalTime);
        values.put(DEV_TRACK_TOTAL_MILEAGE, totalMileage);
        values.put(DEV_TRACK_AVG_SPEED, avgSpeed);
        String where = DEV_WIFI_BSSID_COLUMN + "=?";
        return mContext.getContentResolver().update(CONTENT_URI, values, where, new String[] { bssid });
    }
    
    /**
     * Inserting through the DbDao entry point never sets up storage or an album; insert(dev, true)
     * does both.
     */
    @Override
    public void insert(Device dev) {
        insert(dev, false);
    }

    /**
     * Builds the full column set, inserts one row and writes the new row id back into dev.id. With
     * initVAlbum true it then prepares the device's storage path and a local album keyed by its
     * BSSID. Unlike update, no IOV swap is applied, so the fields are stored as dev holds them.
     */
    public void insert(Device dev, boolean initVAlbum) {
        ContentValues values = new ContentValues();
        values.put(USER_NAME_COLUMN, dev.userName);
        values.put(USER_PWD_COLUMN, dev.userPwd);
        values.put(USER_THIRD_NAME_COLUMN, dev.thirdDeviceSsid);
        values.put(USER_THIRD_PWD_COLUMN, dev.thirdDevicePwd);
        values.put(USER_THIRD_BSSID_COLUMN, dev.thirdDeviceBssid);
        values.put(DEV_VERSION_COLUMN, dev.version);
        values.put(DEV_UUID_COLUMN, dev.devUuid);
        values.put(P2P_UUID_COLUMN, dev.p2pUuid);
        values.put(DEV_NAME_COLUMN, dev.deviceName);
        values.put(DEV_IP_COLUMN, dev.ipAddrStr);
        values.put(DEV_TYPE_COLUMN, dev.devType);
        values.put(DEV_WIFI_BSSID_COLUMN, dev.bssid);
        values.put(DEV_WIFI_SSID_COLUMN, dev.ssid);
        values.put(DEV_WIFI_PWD_COLUMN, dev.wifiPwd);
        values.put(DEV_LAST_ACCESS_DATE_COLUMN, dev.lastAccessDate);
        values.put(DEV_MFGR_COLUMN, dev.mfgr);
        values.put(DEV_MODEL_COLUMN, dev.model);
        values.put(DEV_MAC_COLUMN, dev.macAddr);
        values.put(DEV_NEED_DOWN_NUM_COLUMN, dev.remoteFileNum);
        values.put(DEV_COVER_PATH, dev.coverImgPath);
        values.put(DEV_BINDED_PHONE_IMEI, dev.bindedPhoneFlag);
        values.put(DEV_LAST_LOGIN_COLUMN, dev.isLastLogin ? 1 : 0);
        values.put(DEV_TOTAL_RUN_TIME, dev.runTime);
        values.put(DEV_UPDATE_URL, dev.updateSourceUrl);
        values.put(DEV_TRACK_TOTAL_TIME, dev.totalTime);
        values.put(DEV_TRACK_TOTAL_MILEAGE, dev.totalMileage);
        values.put(DEV_TRACK_AVG_SPEED, dev.avgSpeed);
        values.put(DEV_LAST_LOCATION_GPSRMC, dev.lastGpsRmc);
        values.put(DEV_EDOG_MODEL, dev.eDogModel);
        values.put(DEV_EDOG_VERSION, dev.eDogVersion);
        values.put(DEV_IS_SUPPORT_GPS, dev.isSupportGps ? 1 : 0);
        values.put(DEV_PARENT_MAC, dev.getParentDevMac());
        values.put(DEV_LAY_ASIDE, dev.params.layAside);
        values.put(DEV_RELATION_SHIP, dev.params.relationShip);
        values.put(DEV_WIFI_CAPACITY, dev.capacity.wifiMode);
        values.put(DEV_SUPORT_STREAM, dev.capacity.isSuportSmallStream?1:0);

        values.put(DEV_ORDER_NUM_COLUMN, dev.orderNum);
        // Module state is stored as its string form, the same as in update.
        values.put(DEV_MODULE_STATE_COLUMN, dev.moduleState.getJsonStr());
        values.put(DEV_TEST_DATE_COLUMN, dev.testDate);

        values.put(DEV_NETWORK_TYPE, dev.capacity.networkType);
        values.put(DEV_NETWORK_MODE, dev.capacity.networkMode);
        values.put(DEV_NET_DIRECT_DATA_VOLUME, dev.params.dataDirectVolume);
        values.put(DEV_NET_UNDIRECT_DATA_VOLUME, dev.params.dataUnDirectVolume);
        values.put(DEV_CID, dev.deviceCID);

        values.put(DEV_SIM_LIFE_STATE, dev.simCardParamInfo.lifeState);
        values.put(DEV_SIM_CCID, dev.simCardParamInfo.simCcid);
        values.put(DEV_SIM_LASTMODIFY, dev.simCardParamInfo.lastModifyDate);
        values.put(DEV_SIM_STOPREASON, dev.simCardParamInfo.assistantflag);
        values.put(DEV_SIM_SUPPORT, dev.simCardParamInfo.simSupport);
        values.put(DEV_SIM_TOTAL_TRAFFIC, dev.simCardParamInfo.dataTotalTraffic);
        values.put(DEV_SIM_USED_TRAFFIC, dev.simCardParamInfo.dataUsedTraffic);
        values.put(DEV_SIM_FLOW_USED_THIS_MONTH, dev.simCardParamInfo.dataUsedThisMonth);
        values.put(DEV_SIM_REMAIN_TRAFFIC, dev.simCardParamInfo.dataRemainTraffic);
        values.put(DEV_SIM_PLAN_STATUS, dev.simCardParamInfo.planStatus);
        values.put(DEV_SIM_THRESHOLD_TRAFFIC, dev.simCardParamInfo.dateAlarmThreashold);
        values.put(DEV_SIM_CARD_TYPE, dev.simCardParamInfo.simCardType);
        values.put(DEV_SIM_CARD_EXPIRYDATE, dev.simCardParamInfo.expiryDate);
        values.put(DEV_SIM_MOUDLE_4G_STATUS, dev.simCardParamInfo.plugstatus);

        values.put(DEV_EQUIP_TIME, dev.equipTime);
        values.put(DEV_AUTO_REPORT_STATUS, dev.autoReportStatus);
        values.put(DEV_IS_UPLOAD_TO_SERVER, dev.isUploadToServer ? 1 : 0);
        values.put(DEV_IS_AUTHORITY_BY_USER, dev.isAuthorityByUser ? 1 : 0);
        values.put(DEV_LAST_REMOTE_LINK_TIME, dev.lastRemoteLinkTime);
        values.put(DEV_WORKING_STATUS, dev.workingStatus);
        values.put(DEV_GPS_REFRESH_TIME, dev.gpsRefreshTime);
        values.put(DEV_GSENSOR_REFRESH_TIME, dev.gsensorRefreshTime);
        values.put(DEV_SN, dev.sn);
        values.put(DEV_ASSOCIATION_TYPE, dev.associationType);
        values.put(DEV_HARD_VERSION_COLUMN, dev.hardVersion);
        
        // The Uri returned by insert is not used; the id comes from queryLastInsertRowid instead.
        mContext.getContentResolver().insert(CONTENT_URI, values);
        // The row id is narrowed to int to fit Device.id, the value update later uses to find this
        // row.
        dev.id = (int) queryLastInsertRowid(CONTENT_URI);
        // Without initVAlbum the method stops here, once the row exists.
        if (!initVAlbum) {
            return;
        }
        // The storage path is created before the album lookup.
        StorageMgr.createTrunkPathByDevice(dev);
        // 创建本地项目，用于本地相册显示
        List<VAlbum> albums = AppLib.getInstance().localResMgr.albumDao.queryByDevName(dev.bssid);
        VAlbum album = null;
        // With no album, a new one is created, named by VerConstant.getShowWifiName from the SSID
        // and device and stamped with the current time.
        if (albums.isEmpty()) {
            album = new VAlbum();
            album.name = VerConstant.getShowWifiName(dev.ssid, dev);
            album.devName = dev.bssid;
            album.createTime = System.currentTimeMillis();
            // The new album is stored through the album DAO of AppLib's local resource manager.
            AppLib.getInstance().localResMgr.albumDao.insert(album);
        } else {
            // With existing albums, only the first in the returned list is renamed and re-stamped;
            // any others stay as they are.
            album = albums.get(0);
            album.name = VerConstant.getShowWifiName(dev.ssid, dev);
            album.createTime = System.currentTimeMillis();
            // The existing album is updated in place rather than replaced.
            AppLib.getInstance().localResMgr.albumDao.update(album);
        }
    }

    /**
     * Rewrites one row, chosen by _id, with every mapped column from dev, and returns the number
     * of rows changed.
     */
    @Override
    public int update(Device dev) {
        boolean swapSsid = false;
        // 如果是联网盒子,需要替换SSID
        if (!StringUtils.isEmpty(dev.thirdDeviceSsid) && dev.thirdDeviceSsid.startsWith("IOV_")) {
            swapSsid = true;
            IOVWifiUtils.swap(dev);
        }

        ContentValues values = new ContentValues();
        // Because every column is written, dev should come fully loaded, for example from
        // unpackData, or its unset fields overwrite stored ones.
        values.put(USER_NAME_COLUMN, dev.userName);
        values.put(USER_PWD_COLUMN, dev.userPwd);
        values.put(USER_THIRD_NAME_COLUMN, dev.thirdDeviceSsid);
        values.put(USER_THIRD_PWD_COLUMN, dev.thirdDevicePwd);
        values.put(USER_THIRD_BSSID_COLUMN, dev.thirdDeviceBssid);
        values.put(DEV_VERSION_COLUMN, dev.version);
        values.put(DEV_UUID_COLUMN, dev.devUuid);
        values.put(P2P_UUID_COLUMN, dev.p2pUuid);
        values.put(DEV_NAME_COLUMN, dev.deviceName);
        values.put(DEV_IP_COLUMN, dev.ipAddrStr);
        values.put(DEV_TYPE_COLUMN, dev.devType);
        values.put(DEV_WIFI_BSSID_COLUMN, dev.bssid);
        values.put(DEV_WIFI_SSID_COLUMN, dev.ssid);
        values.put(DEV_WIFI_PWD_COLUMN, dev.wifiPwd);
        values.put(DEV_LAST_ACCESS_DATE_COLUMN, dev.lastAccessDate);
        values.put(DEV_MFGR_COLUMN, dev.mfgr);
        values.put(DEV_MODEL_COLUMN, dev.model);
        values.put(DEV_MAC_COLUMN, dev.macAddr);
        values.put(DEV_NEED_DOWN_NUM_COLUMN, dev.remoteFileNum);
        values.put(DEV_COVER_PATH, dev.coverImgPath);
        values.put(DEV_BINDED_PHONE_IMEI, dev.bindedPhoneFlag);
        values.put(DEV_LAST_LOGIN_COLUMN, dev.isLastLogin ? 1 : 0);
        values.put(DEV_TOTAL_RUN_TIME, dev.runTime);
        values.put(DEV_UPDATE_URL, dev.updateSourceUrl);
        values.put(DEV_TRACK_TOTAL_TIME, dev.totalTime);
        values.put(DEV_TRACK_TOTAL_MILEAGE, dev.totalMileage);
        values.put(DEV_TRACK_AVG_SPEED, dev.avgSpeed);
        values.put(DEV_LAST_LOCATION_GPSRMC, dev.lastGpsRmc);
        values.put(DEV_EDOG_MODEL, dev.eDogModel);
        values.put(DEV_EDOG_VERSION, dev.eDogVersion);
        values.put(DEV_IS_SUPPORT_GPS, dev.isSupportGps ? 1 : 0);
        values.put(DEV_PARENT_MAC, dev.getParentDevMac());
        values.put(DEV_LAY_ASIDE, dev.params.layAside);
        values.put(DEV_RELATION_SHIP, dev.params.relationShip);
        values.put(DEV_WIFI_CAPACITY, dev.capacity.wifiMode);
        values.put(DEV_SUPORT_STREAM, dev.capacity.isSuportSmallStream?1:0);

        values.put(DEV_ORDER_NUM_COLUMN, dev.orderNum);
        values.put(DEV_MODULE_STATE_COLUMN, dev.moduleState.getJsonStr());
        values.put(DEV_TEST_DATE_COLUMN, dev.testDate);
        values.put(DEV_NETWORK_TYPE, dev.capacity.networkType);
        values.put(DEV_NETWORK_MODE, dev.capacity.networkMode);
        values.put(DEV_CID, dev.deviceCID);
        values.put(DEV_NET_DIRECT_DATA_VOLUME, dev.params.dataDirectVolume);
        values.put(DEV_NET_UNDIRECT_DATA_VOLUME, dev.params.dataUnDirectVolume);


        values.put(DEV_SIM_LIFE_STATE, dev.simCardParamInfo.lifeState);
        values.put(DEV_SIM_CCID, dev.simCardParamInfo.simCcid);
        values.put(DEV_SIM_LASTMODIFY, dev.simCardParamInfo.lastModifyDate);
        values.put(DEV_SIM_STOPREASON, dev.simCardParamInfo.assistantflag);
        values.put(DEV_SIM_SUPPORT, dev.simCardParamInfo.simSupport);
        values.put(DEV_SIM_TOTAL_TRAFFIC, dev.simCardParamInfo.dataTotalTraffic);
        values.put(DEV_SIM_USED_TRAFFIC, dev.simCardParamInfo.dataUsedTraffic);
        values.put(DEV_SIM_FLOW_USED_THIS_MONTH, dev.simCardParamInfo.dataUsedThisMonth);
        values.put(DEV_SIM_REMAIN_TRAFFIC, dev.simCardParamInfo.dataRemainTraffic);
        values.put(DEV_SIM_PLAN_STATUS, dev.simCardParamInfo.planStatus);
        values.put(DEV_SIM_THRESHOLD_TRAFFIC, dev.simCardParamInfo.dateAlarmThreashold);
        values.put(DEV_SIM_CARD_TYPE, dev.simCardParamInfo.simCardType);
        values.put(DEV_SIM_CARD_EXPIRYDATE, dev.simCardParamInfo.expiryDate);
        values.put(DEV_SIM_MOUDLE_4G_STATUS, dev.simCardParamInfo.plugstatus);


        values.put(DEV_EQUIP_TIME, dev.equipTime);
        values.put(DEV_AUTO_REPORT_STATUS, dev.autoReportStatus);
        values.put(DEV_IS_UPLOAD_TO_SERVER, dev.isUploadToServer ? 1 : 0);
        values.put(DEV_IS_AUTHORITY_BY_USER, dev.isAuthorityByUser ? 1 : 0);
        values.put(DEV_LAST_REMOTE_LINK_TIME, dev.lastRemoteLinkTime);
        values.put(DEV_WORKING_STATUS, dev.workingStatus);
        values.put(DEV_GPS_REFRESH_TIME, dev.gpsRefreshTime);
        values.put(DEV_GSENSOR_REFRESH_TIME, dev.gsensorRefreshTime);
        values.put(DEV_SN, dev.sn);
        values.put(DEV_ASSOCIATION_TYPE, dev.associationType);
        values.put(DEV_HARD_VERSION_COLUMN, dev.hardVersion);
        
        if (swapSsid) {
            IOVWifiUtils.swap(dev);
        }
        
        // dev.id is bound in string form, so id 42 binds as "42". Because this where clause uses
        // _id, a changed BSSID in dev is written into the row rather than used to find it.
        return mContext.getContentResolver().update(CONTENT_URI, values, "_id=?", new String[] { dev.id + "" });
    }

}
