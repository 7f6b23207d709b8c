/*
 * Keeps the app's SQLite schema in ddp.db and moves Wi-Fi device records out of the older vcam.db
 * into it. On a fresh file, onCreate runs every CREATE TABLE, then calls onUpgrade, which finds
 * those tables present and appends each DAO's extra columns from getNewAddColumns through ALTER
 * TABLE. onCreate then starts a background thread that opens vcam.db through a throwaway helper.
 * That helper reads the vwifi rows, turns each default-connect entry into a Device and a VAlbum
 * through the DAOs, and drops the old tables. On later version bumps only onUpgrade runs, creating
 * missing tables among those it knows and adding missing columns, so running it again changes
 * nothing already in place.
 */
package com.bririrex.app.sdk.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bririrex.app.sdk.bz.albummgr.db.VAlbumDao;
import com.bririrex.app.sdk.bz.albummgr.db.VImageDao;
import com.bririrex.app.sdk.bz.albummgr.db.VVideoDao;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.bootscreenmgr.db.AppBootScreenDao;
import com.bririrex.app.sdk.bz.confmgr.db.VConfigDao;
import com.bririrex.app.sdk.bz.devmgr.db.DeviceDao;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.factest.db.UuidDao;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackDao;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackMsgDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.LocResFragDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.LocTrackDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.TrackPointDao;
import com.bririrex.app.sdk.bz.push.db.InteractMsgDao;
import com.bririrex.app.sdk.bz.push.db.VPushMsgDao;
import com.bririrex.app.sdk.bz.statistic.db.StatisticCountDao;
import com.bririrex.app.sdk.bz.statistic.db.StatisticStatusDao;
import com.bririrex.app.sdk.bz.update.db.UpdateDao;
import com.bririrex.app.sdk.bz.usermgr.model.db.UserDao;
import com.bririrex.app.sdk.bz.vod.db.BoughtRatePlanDao;
import com.bririrex.app.sdk.bz.vod.db.DevUserAuthorityModelDao;
import com.bririrex.app.sdk.bz.vod.db.LocalSaveUserOptBeanDao;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.ManufacturerEnum;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.provider.model.VWifiInfo;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

public class VYDatabase extends SQLiteOpenHelper {

    /**
     * Table names passed to checkTableExists and addColumnIfNofoundByTable; each must match its
     * CREATE TABLE string exactly, because checkTableExists compares with equals against the names
     * in sqlite_master.
     */
    public interface Tables {
        String DEVICE    = "vdev";
        String VALBUM    = "valbum";
        String VVIDEO    = "vvideo";
        String VIMAGE    = "vimage";
        String UPDATE    = "vupdate";
        String CONFIG    = "vconfig";
        String USER      = "user";
        String UUID      = "uuid";
        String TRACK     = "track";
        String TRACKPOINT       = "trackpoint";
        String STORY     = "story";
        String INTERACT  = "interact";
        String PUSH      = "push";
        String FEEDBACK  = "feedback";
        String FEEDBACKMSG = "feedbackmsg";
        String BOUGHTRATEPLAN   = "boughtrateplan";
        String APPBOOTSCREEN    = "appbootscreen";
        String LOCALSAVEUSEROPTBEAN = "localsaveuseroptbean";
        String DEVUSERAUTHORITYMODEL = "devuserauthoritymodel";
        String STATISTICCOUNT = "statisticcount";
        String STATISTICSTATUS = "statisticstatus";
    }

    /**
     * Passed as both old and new version when the legacy helper is created fresh; its onUpgrade
     * ignores both, so this number does not change what runs, and the helper itself is opened at
     * version 88.
     */
    private static final int    C02_DB_VERSION      = 44;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing ddp.db, so a column added
     * to a DAO's getNewAddColumns list reaches existing installs only after a bump; fresh installs
     * get it from the onUpgrade call inside onCreate. Lowering it below the stored version routes
     * the open to onDowngrade, which is not overridden here and whose framework default throws.
     */
    private static final int    DATABASE_VERSION    = 75;
    private static final String TAG                 = "VYDatabase";
    /**
     * deleteDatabase removes only this file; the legacy vcam.db below is left alone.
     */
    private static final String DATABASE_NAME       = "ddp.db";
    private static final String C02_DATABASE_NAME   = "vcam.db";
    /**
     * Used by the migration to build DAOs and to open the legacy helper.
     */
    private final Context       mContext;
    
    /**
     * After this, the next open of a VYDatabase goes through onCreate again, which also starts the
     * legacy migration thread again.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    public VYDatabase(Context context) {
        // Nothing is created or upgraded here; the framework does that on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }
    
    /**
     * Called only from onCreate, so it runs once per creation of ddp.db. The anonymous helper is
     * opened at version 88. When vcam.db is absent its onCreate fires, and when the stored version
     * is below 88 its onUpgrade fires; both reach the body below. Once the file is stamped 88,
     * opening it runs nothing.
     */
    private void doDBCopyAndUpdate(){
    	 SQLiteOpenHelper dbhelper = new SQLiteOpenHelper(mContext, C02_DATABASE_NAME, null, 88) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // This unqualified call resolves to the anonymous helper's own onUpgrade, not
                // VYDatabase.onUpgrade. A brand-new vcam.db therefore takes the same path: the
                // vwifi query fails, the list stays empty and the drops find nothing.
                onUpgrade(db, C02_DB_VERSION, C02_DB_VERSION);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // All rows are buffered before any insert, so the cursor is closed before the DAOs
                // start writing.
                ArrayList<VWifiInfo> wifilist = new ArrayList<VWifiInfo>();
                Cursor cursor = null;
                try {
                    // 3,wifi设备表
                    cursor = db.rawQuery("select * from vwifi", new String[] {});
                    // A failure here, such as a missing vwifi table, is logged and keeps whatever
                    // rows were already read; the drops below run whether reading succeeded or
                    // not.
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            VWifiInfo wifiInfo = new VWifiInfo();
                            wifiInfo.bssid = cursor.getString(cursor.getColumnIndex("bssid"));
                            wifiInfo.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                            wifiInfo.pwd = cursor.getString(cursor.getColumnIndex("pwd"));
                            // Only a stored 1 counts as true; 0 or any other value is false.
                            wifiInfo.defaultConnect = cursor.getInt(cursor.getColumnIndex("defaultConnect")) == 1
                                    ? true
                                    : false;
                            wifilist.add(wifiInfo);
                        }
                    }
                } catch (Exception e) {
                    VLog.e(TAG, "do DB CopyAndUpdate...", e);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }

                // VYDatabase.this is needed because plain this here is the anonymous helper.
                DeviceDao devdateDao = new DeviceDao(VYDatabase.this.mContext);
                VAlbumDao albumDao   = new VAlbumDao(VYDatabase.this.mContext);
                for (VWifiInfo wifiInfo : wifilist) {
                    VLog.v(TAG, wifiInfo + "");
                    // Only entries flagged as the default connection become devices; the rest are
                    // logged and disappear with the table.
                    if (!wifiInfo.defaultConnect) {
                        continue;
                    }
                    // Every migrated device gets the same default IP constant, the VYOU_WIFI_NOR
                    // manufacturer, model and API type, and devType 1; only bssid, ssid and
                    // password come from the row.
                    Device dvi = new Device(NetworkContast.VYOU_DFT_IPADDR);
                    dvi.bssid = wifiInfo.bssid;
                    dvi.ssid = wifiInfo.ssid;
                    dvi.wifiPwd = wifiInfo.pwd;
                    dvi.mfgr = ManufacturerEnum.VYOU_WIFI_NOR.mfgr;
                    dvi.devType = 1;
                    dvi.model = ManufacturerEnum.VYOU_WIFI_NOR.model;
                    dvi.devApiType = ManufacturerEnum.VYOU_WIFI_NOR.apitType;
                    devdateDao.insert(dvi);
                    // 创建设备相册
                    VAlbum albumInfo = new VAlbum();
                    // The album is tied to the device by putting its bssid in devName, and its
                    // name comes from VerConstant.getShowWifiName for the ssid and device.
                    albumInfo.name = VerConstant.getShowWifiName(dvi.ssid,dvi);
                    albumInfo.devName = dvi.bssid;
                    albumInfo.createTime = System.currentTimeMillis();
                    albumDao.insert(albumInfo);
                }
                //删除C02的表
                db.execSQL("DROP TABLE IF EXISTS vvideo");
                // These drops run on the vcam.db handle, so the vvideo and vdev dropped here are
                // the legacy copies, not the ddp.db tables of the same names; IF EXISTS makes them
                // no-ops on a fresh file.
                db.execSQL("DROP TABLE IF EXISTS vimg");
                db.execSQL("DROP TABLE IF EXISTS vconf");
                db.execSQL("DROP TABLE IF EXISTS updateinfo");
                db.execSQL("DROP TABLE IF EXISTS vdev");
                db.execSQL("DROP TABLE IF EXISTS vwifi");
            }
        };
        
        //访问版本，会执行onUpgrade方法
        try {
			// Opening is what triggers the legacy onCreate or onUpgrade, inside the framework's
			// transaction, which also stamps version 88 when it succeeds. The handle is closed at
			// once because nothing else uses it. An exception from the migration body surfaces
			// here and is only logged.
			dbhelper.getReadableDatabase().close();
		} catch (Exception e) {
			VLog.i(TAG, "close db exception",e);
		}
    }



    /**
     * Runs only when ddp.db has no stored version, inside the framework's transaction, so one
     * failing statement aborts the whole creation. It builds 21 tables, one per Tables entry.
     */
    @Override
    public void onCreate(SQLiteDatabase dbb) {

        // 1,创建设备表
        String sql = "CREATE TABLE vdev (_id INTEGER PRIMARY KEY AUTOINCREMENT,logon_name VARCHAR,logon_pwd VARCHAR,version VARCHAR,dev_uuid VARCHAR NOT NULL,p2p_uuid VARCHAR,dev_name VARCHAR,ip_addr VARCHAR,dev_type TINYINT,dev_wifi_bssid VARCHAR,dev_wifi_ssid VARCHAR,dev_wifi_pwd VARCHAR,lastAccessDate BIGINT,mfgr VARCHAR,model VARCHAR,dev_update_url VARCHAR,mac_addr VARCHAR)";

        // vdev through vconfig are the six tables onUpgrade never creates, so this method is the
        // only place their schema starts.
        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        // 2,相册表
        sql = "CREATE TABLE valbum (_id INTEGER PRIMARY KEY AUTOINCREMENT,album_name VARCHAR,device_name VARCHAR,create_date BIGINT)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        // 3,视频文件表
        sql = "CREATE TABLE vvideo (_id INTEGER PRIMARY KEY AUTOINCREMENT,file_path VARCHAR,file_size BIGINT,file_type TINYINT,album_id TINYINT,story_id TINYINT,new TINYINT,fave TINYINT,is_deleted TINYINT,is_down_finish TINYINT,location VARCHAR,longitude VARCHAR,latitude VARCHAR,create_date BIGINT,duration BIGINT,des VARCHAR,codeRate TINYINT)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        // 4,位图文件表
        sql = "CREATE TABLE vimage (_id INTEGER PRIMARY KEY AUTOINCREMENT,file_path VARCHAR,file_size BIGINT,file_type TINYINT,album_id TINYINT,story_id TINYINT,is_new TINYINT,fave TINYINT,is_deleted TINYINT,is_down_finish TINYINT,location VARCHAR,longitude VARCHAR,latitude VARCHAR,create_date BIGINT,des VARCHAR,attachVideoName VARCHAR)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        // 5, 设备固件表
        sql = "CREATE TABLE vupdate (_id INTEGER PRIMARY KEY AUTOINCREMENT,up_model VARCHAR,up_version VARCHAR,up_des VARCHAR,up_des_en VARCHAR,up_des_fr VARCHAR,up_des_cn VARCHAR,up_des_cnt VARCHAR,up_des_it VARCHAR,up_des_pt VARCHAR,up_des_es VARCHAR,up_des_ru VARCHAR,up_des_de VARCHAR,download_url VARCHAR,local_path VARCHAR,file_name VARCHAR,file_size BIGINT,block_id VARCHAR,block_down_size VARCHAR,md5_code VARCHAR,is_download TINYINT,dev_type TINYINT)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        // 6,Config
        sql = "CREATE TABLE vconfig (_id INTEGER PRIMARY KEY AUTOINCREMENT,language_tag VARCHAR,country_tag VARCHAR,is_auto_down TINYINT,isDownFull1080p TINYINT,isSupportNativePlay TINYINT,isSupportThumb TINYINT,is_show_palyer_dial TINYINT,appStorageSize BIGINT,appStoragePath VARCHAR,appUseTimes TINYINT,crashNum TINYINT)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        // 12,创建用户信息表
        sql = "CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_login_name VARCHAR,user_nick_name VARCHAR,user_pwd VARCHAR,user_phone VARCHAR,user_location VARCHAR,user_sex TINYINT,user_role_id TINYINT,user_avatar VARCHAR,user_svr_dirty TINYINT,user_reg_date BIGINT,user_temp_contact VARCHAR,user_server_id BIGINT,user_lastlogin_date BIGINT)";

        // From user onward, each statement is repeated in onUpgrade's create-if-missing block; a
        // change to one copy needs the same change in the other, or fresh and upgraded installs
        // will differ.
        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        // 13,创建uuid表
        sql = "CREATE TABLE uuid (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid VARCHAR,bindmac VARCHAR,status TINYINT)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        // 14,创建track表
        sql = "CREATE TABLE track (_id INTEGER PRIMARY KEY AUTOINCREMENT,thumb_url VARCHAR,start_pos VARCHAR,end_pos VARCHAR,gps_path VARCHAR,device_bssid VARCHAR,total_time BIGINT,avg_speed BIGINT,peak_speed BIGINT,total_mileage BIGINT,score_drive TINYINT,top_elevation TINYINT,average_elevation TINYINT,add_elevation TINYINT)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        // 14,创建trackpoint表
        sql = "CREATE TABLE trackpoint (_id INTEGER PRIMARY KEY AUTOINCREMENT,point_type TINYINT,gps_type TINYINT,latitude DOUBLE,longitude DOUBLE,time BIGINT,speed TINYINT,elevation TINYINT,location VARCHAR,img_loca_name VARCHAR,img_remote_path VARCHAR,average_color VARCHAR,car_property_data VARCHAR,dev_bssid VARCHAR)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        // 14,创建story表
        sql = "CREATE TABLE story (_id INTEGER PRIMARY KEY AUTOINCREMENT,title VARCHAR,des VARCHAR,enshrineCount BIGINT,create_time BIGINT,track_id BIGINT,track_file_size BIGINT,location VARCHAR)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);
        
        // 创建interact互动表
        sql = "CREATE TABLE interact (_id INTEGER PRIMARY KEY AUTOINCREMENT,msgId BIGINT,themeId BIGINT,interactContent VARCHAR,msgCreatTime BIGINT,authorId BIGINT,targetUserId BIGINT,ownerUserId BIGINT,msgIsNew TINYINT)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        // 创建push推送表
        sql = "CREATE TABLE push (_id INTEGER PRIMARY KEY AUTOINCREMENT,targetUserId BIGINT,pushId VARCHAR,msgId BIGINT,msgType TINYINT,msgContent VARCHAR,msgTheme VARCHAR,msgLink VARCHAR,isPrivate TINYINT,msgIsViewed TINYINT,userLoginName VARCHAR,msgIsNew TINYINT,msgCreatTime BIGINT)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        // 创建feedback反馈表
        sql = "CREATE TABLE feedback (_id INTEGER PRIMARY KEY AUTOINCREMENT,userId BIGINT,feedbackId BIGINT,type TINYINT,feedbackDes VARCHAR,msgCommitTime BIGINT,status VARCHAR,userLoginName VARCHAR,faqLink VARCHAR,msgCount TINYINT)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        // 创建feedbackmsg表
        sql = "CREATE TABLE feedbackmsg (_id INTEGER PRIMARY KEY AUTOINCREMENT,msgId BIGINT,themeId BIGINT,interactContent VARCHAR,authLoginName VARCHAR,msgCreatTime BIGINT,authorId BIGINT,targetUserId BIGINT,msgIsNew TINYINT)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        // 创建boughtrateplan表
        sql = "CREATE TABLE boughtrateplan (_id INTEGER PRIMARY KEY AUTOINCREMENT,rateplan_simcard_iccid VARCHAR,rateplan_effective_date BIGINT,rateplan_expiry_date BIGINT,rateplan_flow DOUBLE,rateplan_price DOUBLE,rateplan_type TINYINT)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        //appbootscreen开机广告位图应答消息
        sql = "CREATE TABLE appbootscreen (_id INTEGER PRIMARY KEY AUTOINCREMENT,show_time BIGINT,start_time BIGINT,end_time BIGINT,ad_image VARCHAR,is_use TINYINT,res_type TINYINT)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        //此表用于保存用户暂时操作的 wifi/各uuid的绑定、授权、解绑 等操作
        sql = "CREATE TABLE localsaveuseroptbean (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_server_id BIGINT,dev_uuid VARCHAR,operate_type TINYINT,is_sync_server TINYINT)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        //devuserauthoritymodel除管理员外，其他权限用户记录的表
        sql = "CREATE TABLE devuserauthoritymodel (_id INTEGER PRIMARY KEY AUTOINCREMENT,dev_uuid VARCHAR,user_id BIGINT,user_nickname VARCHAR)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        //statisticcount统计表
        sql = "CREATE TABLE statisticcount (_id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR,code BIGINT,config_type BIGINT,count BIGINT,date BIGINT,is_need_update TINYINT)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        //statistic统计表
        sql = "CREATE TABLE statisticstatus (_id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR,code BIGINT,config_type BIGINT,uuid VARCHAR,type BIGINT,config_value VARCHAR,is_need_update TINYINT)";

        VLog.v(TAG, sql);
        dbb.execSQL(sql);

        // Passing the current version for both arguments runs the create-if-missing checks, which
        // find every table just made, and then adds each DAO's extra columns that these statements
        // lack. The final schema of a fresh install is therefore these statements plus those
        // lists.
        onUpgrade(dbb, DATABASE_VERSION, DATABASE_VERSION);
        
        // The migration runs on its own thread after a 200 ms pause, so it is not part of this
        // onCreate call or its transaction, and opening vcam.db does not block the caller.
        new Thread("db_update_thread"){
            @Override
            public void run() {
                TimeUtils.sleep(200L);
                doDBCopyAndUpdate();
            };
        }.start();
    }
    

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version arguments are only logged; every step below tests the live schema instead.
        // The result is the same from any stored version, which is why onCreate can reuse it.
        VLog.v(TAG, "onUpgrade oldversion:" + oldVersion + " to newVersion:" + newVersion);

        // 用户信息表
        if (!checkTableExists(db, Tables.USER)) {
            // A table created here starts with only the listed columns; the matching DAO list at
            // the end of the method supplies any later ones.
            db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_login_name VARCHAR,user_nick_name "
                    + "VARCHAR,user_pwd VARCHAR,user_phone VARCHAR,user_location VARCHAR,user_sex TINYINT," + "user_role_id "
                    + "TINYINT,user_avatar VARCHAR,user_svr_dirty TINYINT,user_reg_date BIGINT,user_temp_contact VARCHAR,"
                    + "user_server_id BIGINT,user_lastlogin_date BIGINT)");

        }

        // uuid表
        if (!checkTableExists(db, Tables.UUID)) {
            db.execSQL("CREATE TABLE uuid (_id INTEGER PRIMARY KEY AUTOINCREMENT,uuid VARCHAR,bindmac VARCHAR,status "
                    + "TINYINT)");
        }

        // track表
        if (!checkTableExists(db, Tables.TRACK)) {
            db.execSQL("CREATE TABLE track (_id INTEGER PRIMARY KEY AUTOINCREMENT,thumb_url VARCHAR,start_pos VARCHAR,"
                    + "end_pos VARCHAR,gps_path VARCHAR,device_bssid VARCHAR,total_time BIGINT,avg_speed BIGINT,peak_speed "
                    + "BIGINT,total_mileage BIGINT,score_drive TINYINT,top_elevation TINYINT,average_elevation TINYINT,"
                    + "add_elevation TINYINT)");
        }

        // trackepoint表
        if (!checkTableExists(db, Tables.TRACKPOINT)) {
            db.execSQL("CREATE TABLE trackpoint (_id INTEGER PRIMARY KEY AUTOINCREMENT,point_type TINYINT,gps_type TINYINT,"
                    + "latitude DOUBLE,longitude DOUBLE,time BIGINT,speed TINYINT,elevation TINYINT,location VARCHAR,"
                    + "img_loca_name VARCHAR,img_remote_path VARCHAR,average_color VARCHAR,car_property_data "
                    + "VARCHAR,dev_bssid VARCHAR)");
        }

        // story表
        if (!checkTableExists(db, Tables.STORY)) {
            db.execSQL("CREATE TABLE story (_id INTEGER PRIMARY KEY AUTOINCREMENT,title VARCHAR,des VARCHAR,enshrineCount "
                    + "BIGINT,create_time BIGINT,track_id BIGINT,track_file_size BIGINT,location VARCHAR)");
        }

        // interact表
        if (!checkTableExists(db, Tables.INTERACT)) {
            db.execSQL("CREATE TABLE interact (_id INTEGER PRIMARY KEY AUTOINCREMENT,msgId BIGINT,themeId BIGINT,"
                    + "interactContent VARCHAR,msgCreatTime BIGINT,authorId BIGINT,targetUserId BIGINT,ownerUserId "
                    + "BIGINT,msgIsNew TINYINT)");
        }

        // push表
        if (!checkTableExists(db, Tables.PUSH)) {
            db.execSQL("CREATE TABLE push (_id INTEGER PRIMARY KEY AUTOINCREMENT,targetUserId BIGINT,pushId VARCHAR,"
                    + "msgId BIGINT,msgType TINYINT,msgContent VARCHAR,msgTheme VARCHAR,msgLink VARCHAR,"
                    + "isPrivate TINYINT,msgIsViewed TINYINT,userLoginName VARCHAR,msgIsNew TINYINT,msgCreatTime "
                    + "BIGINT)");
        }

        // feedback
        if (!checkTableExists(db, Tables.FEEDBACK)) {
            db.execSQL("CREATE TABLE feedback (_id INTEGER PRIMARY KEY AUTOINCREMENT,userId BIGINT,feedbackId BIGINT,"
                    + "type TINYINT,feedbackDes VARCHAR,msgCommitTime BIGINT,status VARCHAR,userLoginName VARCHAR,"
                    + "faqLink VARCHAR,msgCount TINYINT)");
        }

        // feedbackmsg表
        if (!checkTableExists(db, Tables.FEEDBACKMSG)) {
            db.execSQL("CREATE TABLE feedbackmsg (_id INTEGER PRIMARY KEY AUTOINCREMENT,msgId BIGINT,themeId BIGINT,"
                    + "interactContent VARCHAR,authLoginName VARCHAR,msgCreatTime BIGINT,authorId BIGINT,"
                    + "targetUserId BIGINT,msgIsNew TINYINT)");
        }

        //boughtrateplan移动流量计费/流量字段表
        if(!checkTableExists(db, Tables.BOUGHTRATEPLAN)){
            db.execSQL("CREATE TABLE boughtrateplan (_id INTEGER PRIMARY KEY AUTOINCREMENT,rateplan_simcard_iccid VARCHAR,"
                    + "rateplan_effective_date BIGINT,rateplan_expiry_date BIGINT,rateplan_flow DOUBLE,"
                    + "rateplan_price DOUBLE,rateplan_type TINYINT)");
        }

        //appbootscreen开机广告位图应答消息
        if(!checkTableExists(db, Tables.APPBOOTSCREEN)){
            db.execSQL("CREATE TABLE appbootscreen (_id INTEGER PRIMARY KEY AUTOINCREMENT,show_time BIGINT,"
                    + "start_time BIGINT,end_time BIGINT,ad_image VARCHAR,is_use TINYINT,res_type TINYINT)");
        }


        //此表用于保存用户暂时操作的 wifi/各uuid的绑定、授权、解绑 等操作
        if(!checkTableExists(db, Tables.LOCALSAVEUSEROPTBEAN)){
            db.execSQL("CREATE TABLE localsaveuseroptbean (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_server_id BIGINT,"
                    + "dev_uuid VARCHAR,operate_type TINYINT,is_sync_server TINYINT)");
        }

        //devuserauthoritymodel除管理员外，其他权限用户记录的表
        if(!checkTableExists(db, Tables.DEVUSERAUTHORITYMODEL)){
            db.execSQL("CREATE TABLE devuserauthoritymodel (_id INTEGER PRIMARY KEY AUTOINCREMENT,dev_uuid VARCHAR,"
                    + "user_id BIGINT,user_nickname VARCHAR)");
        }

        //statisticcount统计表
        if(!checkTableExists(db, Tables.STATISTICCOUNT)){
            db.execSQL("CREATE TABLE statisticcount (_id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR,"
                    + "code BIGINT,config_type BIGINT,count BIGINT,date BIGINT,is_need_update TINYINT)");
        }

        //statistic统计表
        if(!checkTableExists(db, Tables.STATISTICSTATUS)){
            db.execSQL("CREATE TABLE statisticstatus (_id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR,"
                    + "code BIGINT,config_type BIGINT,uuid VARCHAR,type BIGINT,config_value VARCHAR,is_need_update TINYINT)");
        }

        // 动态添加新列
        addColumnIfNofoundByTable(db, Tables.DEVICE, DeviceDao.getNewAddColumns());
        // This runs for all 21 tables, including the six this method does not create, so those
        // must already exist. For a missing table, checkColumnExists reports false and the ALTER
        // TABLE throws out of onUpgrade.
        addColumnIfNofoundByTable(db, Tables.VALBUM, VAlbumDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.VVIDEO, VVideoDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.VIMAGE, VImageDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.UPDATE, UpdateDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.CONFIG, VConfigDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.USER, UserDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.UUID, UuidDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.TRACK, LocTrackDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.TRACKPOINT, TrackPointDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.STORY, LocResFragDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.INTERACT, InteractMsgDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.PUSH, VPushMsgDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.FEEDBACK, FeedBackDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.FEEDBACKMSG, FeedBackMsgDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.BOUGHTRATEPLAN, BoughtRatePlanDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.APPBOOTSCREEN, AppBootScreenDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.LOCALSAVEUSEROPTBEAN, LocalSaveUserOptBeanDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.DEVUSERAUTHORITYMODEL, DevUserAuthorityModelDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.STATISTICCOUNT, StatisticCountDao.getNewAddColumns());
        addColumnIfNofoundByTable(db, Tables.STATISTICSTATUS, StatisticStatusDao.getNewAddColumns());

    }

    /**
     * Appends each listed column that checkColumnExists does not find. Null arguments or an empty
     * list make it return without doing anything, and an execSQL failure propagates to the caller.
     */
    private void addColumnIfNofoundByTable(SQLiteDatabase db, String tableName, List<VColumn> colList) {
        if (db == null || tableName == null || colList == null || colList.isEmpty()) {
            return;
        }
        // 动态添加新列
        for (VColumn col : colList) {
            if (!checkColumnExists(db, tableName, col.name)) {
                // For example, name "speed_max", dataType "BIGINT" and dftValue "0" give ALTER
                // TABLE track ADD speed_max BIGINT NULL DEFAULT 0.
                String alterStatement = "ALTER TABLE " + tableName + " ADD " + col.name + " " + col.dataType + " NULL";
                // dftValue is pasted in unquoted, so a text default must carry its own SQL quotes;
                // with a null dftValue, existing rows get NULL in the new column.
                if (col.dftValue != null) {
                    alterStatement = alterStatement + " DEFAULT " + col.dftValue;
                }
                VLog.v(TAG, alterStatement);
                db.execSQL(alterStatement);
            }
        }
    }

    /**
     * Finds the table's row in sqlite_master and tests whether its stored CREATE text contains the
     * column name anywhere, using LIKE '%name%'. SQLite rewrites that text on ALTER TABLE ADD, so
     * added columns are found on later runs. The match is on text rather than on parsed columns:
     * asking for "date" in vvideo returns true because "create_date" contains it, and LIKE ignores
     * ASCII case.
     */
    private boolean checkColumnExists(SQLiteDatabase db, String table, String newColumn) {
        Cursor cursor = null;
        boolean isExist = false;
        try {
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[] { table,
                    "%" + newColumn + "%" });
            if (cursor != null && cursor.moveToFirst()) {
                isExist = true;
            }
        } catch (Exception e) {
            // A query error is logged and reported as false, so the caller goes on to try the
            // ALTER.
            VLog.e(TAG, "checkColumnExists2..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * Walks every table name in sqlite_master until one matches. A query error, or a null
     * tableName throwing inside the try, is logged and gives false, and onUpgrade then tries
     * CREATE TABLE.
     */
    private boolean checkTableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        boolean isExist = false;
        try {
            // 查询到遍历表中所有的表名
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name;", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String table = cursor.getString(cursor.getColumnIndex("name"));
                    // equals is case-sensitive, so "User" would not match the stored "user".
                    if (tableName.equals(table)) {
                        isExist = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "checkTableExists2..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isExist;
    }
}
