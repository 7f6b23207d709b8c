/*
 * Maps VConfig objects to rows of a content-provider table through the app's ContentResolver and
 * CONTENT_URI, so every read and write goes through the provider instead of a direct database
 * handle. CREATE_SQL defines the base table and getNewAddColumns lists extra column definitions.
 * queryAll turns each row into a VConfig, converting 0/1 integers to booleans, and insert and
 * update write the same set of fields back. update targets one row by its _id, so the object
 * passed in must carry the id read from the table.
 */
package com.bririrex.app.sdk.bz.confmgr.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.ArrayList;
import java.util.List;

public class VConfigDao extends DbDao<VConfig> {

    /**
     * Serves both as the URI path segment and as the table name in CREATE_SQL.
     */
    public static final String PATH = "vconfig";
    public static final String PATH_ITEM = PATH + "/*";
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    /**
     * Directory and single-item MIME types for this table, built on the standard ContentResolver
     * cursor prefixes.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vy.app.vconfig";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.vy.app.vconfig";

    public static final String LANGUAGE = "language_tag";
    public static final String COUNTRY = "country_tag";
    public static final String IS_AUTO_DOWN = "is_auto_down";
    public static final String IS_BG_DOWN = "is_bg_down";
    public static final String IS_SHOW_PALYER_DIAL = "is_show_palyer_dial";
    public static final String APP_STORAGE_SIZE = "appStorageSize";
    public static final String IS_DOWN_1080P = "isDownFull1080p";
    public static final String IS_SUPPORT_NATIVE_PLAY = "isSupportNativePlay";
    public static final String IS_SUPPORT_THUMB = "isSupportThumb";
    public static final String APP_STORAGE_PATH = "appStoragePath";
    public static final String APP_USE_TIMES = "appUseTimes";
    public static final String CRASH_NUM = "crashNum";

    /**
     * Covers only the base columns; is_bg_down, autoWifiCtrl and allowCollectData do not appear
     * here and are listed by getNewAddColumns instead.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + PATH + " (" + BaseColumns._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + LANGUAGE + " VARCHAR," + COUNTRY + " VARCHAR," + IS_AUTO_DOWN + " TINYINT," +
            IS_DOWN_1080P + " TINYINT," + IS_SUPPORT_NATIVE_PLAY + " TINYINT," + IS_SUPPORT_THUMB + " TINYINT,"
            + IS_SHOW_PALYER_DIAL + " TINYINT," + APP_STORAGE_SIZE + " BIGINT," + APP_STORAGE_PATH + " VARCHAR,"
            + APP_USE_TIMES + " TINYINT," + CRASH_NUM + " TINYINT" + ")";

    public static final String AUTO_WIFI_CTRL = "autoWifiCtrl";

    //用户驾驶数据收集开关
    public static final String ALLOW_COLLECT_DATA = "allowCollectData";
    /**
     * Holds the same column name string as ALLOW_COLLECT_DATA, so both constants refer to one
     * column.
     */
    public static final String ALLOW_COLLECT_DRIVE_DATA = "allowCollectData";


    /**
     * Returns column definitions beyond CREATE_SQL, each with a name, an SQL type and a third
     * value (null, 1 or 0) passed to VColumn unchanged. is_show_palyer_dial is listed here even
     * though CREATE_SQL already creates it. How the list is applied is up to the caller.
     */
    public static List<VColumn> getNewAddColumns() {
        List<VColumn> columns = new ArrayList<VColumn>();
        columns.add(new VColumn(IS_BG_DOWN, "TINYINT", null));
        columns.add(new VColumn(IS_SHOW_PALYER_DIAL, "TINYINT", 1));

        columns.add(new VColumn(AUTO_WIFI_CTRL, "TINYINT", 1));
        columns.add(new VColumn(ALLOW_COLLECT_DATA,"TINYINT",1));
        columns.add(new VColumn(ALLOW_COLLECT_DRIVE_DATA,"TINYINT",0));

        return columns;
    }

    public VConfigDao(Context context) {
        super(context);
    }

    @Override
    public List<VConfig> queryAll() {
        List<VConfig> configs = new ArrayList<VConfig>();
        Cursor cursor = null;
        // A null projection asks for every column, and the loop reads each one by name through
        // getColumnIndex.
        cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
        // A null cursor skips the loop, so the method returns an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                VConfig info = new VConfig();
                info.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                info.language = cursor.getString(cursor.getColumnIndex(LANGUAGE));
                info.country = cursor.getString(cursor.getColumnIndex(COUNTRY));
                // Only a stored 1 reads as true, so any other integer maps to false.
                info.isAutoDownFileOnWifi = cursor.getInt(cursor.getColumnIndex(IS_AUTO_DOWN)) == 1;
                info.isAutoDownFileOnBgRun = cursor.getInt(cursor.getColumnIndex(IS_BG_DOWN)) == 1;
                info.isDownFull1080p = cursor.getInt(cursor.getColumnIndex(IS_DOWN_1080P)) == 1;
                // Kept as a raw int rather than a boolean, so values such as the model's default
                // of -1 survive a round trip.
                info.isSupportNativePlay = cursor.getInt(cursor.getColumnIndex(IS_SUPPORT_NATIVE_PLAY));
                info.isSupportThumb = cursor.getInt(cursor.getColumnIndex(IS_SUPPORT_THUMB)) == 1;
                info.isShwoPlayerDial = cursor.getInt(cursor.getColumnIndex(IS_SHOW_PALYER_DIAL)) == 1;
                info.appStorageSize = cursor.getLong(cursor.getColumnIndex(APP_STORAGE_SIZE));
                info.appStoragePath = cursor.getString(cursor.getColumnIndex(APP_STORAGE_PATH));
                info.appUseTimes = cursor.getInt(cursor.getColumnIndex(APP_USE_TIMES));
                info.crashNum = cursor.getInt(cursor.getColumnIndex(CRASH_NUM));

                // Not read from the cursor, so every loaded config gets false here, whatever the
                // model's default or the stored column says.
                info.autoWifiCtrl = false;
                info.allowCollectBainianData  = cursor.getInt(cursor.getColumnIndex(ALLOW_COLLECT_DATA)) == 1;
                // Reads the same column as the line above, so both flags always load with equal
                // values.
                info.allowCollectDriveData = cursor.getInt(cursor.getColumnIndex(ALLOW_COLLECT_DATA)) == 1;

                // These app modes never download files automatically
                if (GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_DOD || GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_NE) {
                    info.isAutoDownFileOnWifi = false;
                }

                configs.add(info);
            }
            cursor.close();
        }
        return configs;
    }

    @Override
    public void insert(VConfig info) {
        // _ID is not put, so the table's AUTOINCREMENT assigns the row id. info.id is not set from
        // the result, and the caller has to query again to learn the id.
        ContentValues v = new ContentValues();
        v.put(LANGUAGE, info.language);
        v.put(COUNTRY, info.country);
        v.put(IS_AUTO_DOWN, info.isAutoDownFileOnWifi ? 1 : 0);
        v.put(IS_BG_DOWN, info.isAutoDownFileOnBgRun ? 1 : 0);
        v.put(IS_DOWN_1080P, info.isDownFull1080p ? 1 : 0);
        v.put(IS_SUPPORT_NATIVE_PLAY, info.isSupportNativePlay);
        v.put(IS_SUPPORT_THUMB, info.isSupportThumb ? 1 : 0);
        v.put(IS_SHOW_PALYER_DIAL, info.isShwoPlayerDial ? 1 : 0);
        v.put(APP_STORAGE_SIZE, info.appStorageSize);
        v.put(APP_STORAGE_PATH, info.appStoragePath);
        v.put(APP_USE_TIMES, info.appUseTimes);
        v.put(CRASH_NUM, info.crashNum);
        v.put(AUTO_WIFI_CTRL, info.autoWifiCtrl ? 1 : 0);
        v.put(ALLOW_COLLECT_DATA,info.allowCollectBainianData ? 1 : 0);
        // Uses the same key as the previous put, so it replaces that value and the column receives
        // allowCollectDriveData.
        v.put(ALLOW_COLLECT_DRIVE_DATA,info.allowCollectDriveData ? 1 : 0);
        mContext.getContentResolver().insert(CONTENT_URI, v);
    }

    @Override
    public int update(VConfig info) {
        ContentValues v = new ContentValues();
        v.put(LANGUAGE, info.language);
        v.put(COUNTRY, info.country);
        v.put(IS_AUTO_DOWN, info.isAutoDownFileOnWifi ? 1 : 0);
        v.put(IS_BG_DOWN, info.isAutoDownFileOnBgRun ? 1 : 0);
        v.put(IS_DOWN_1080P, info.isDownFull1080p ? 1 : 0);
        v.put(IS_SUPPORT_NATIVE_PLAY, info.isSupportNativePlay);
        v.put(IS_SUPPORT_THUMB, info.isSupportThumb ? 1 : 0);
        v.put(IS_SHOW_PALYER_DIAL, info.isShwoPlayerDial ? 1 : 0);
        v.put(APP_STORAGE_SIZE, info.appStorageSize);
        v.put(APP_STORAGE_PATH, info.appStoragePath);
        v.put(APP_USE_TIMES, info.appUseTimes);
        v.put(CRASH_NUM, info.crashNum);
        v.put(AUTO_WIFI_CTRL, info.autoWifiCtrl ? 1 : 0);
        v.put(ALLOW_COLLECT_DATA,info.allowCollectBainianData ? 1 : 0);
        v.put(ALLOW_COLLECT_DRIVE_DATA,info.allowCollectDriveData ? 1 : 0);
        String selection = BaseColumns._ID + "=?";
        // The id is passed as a string argument. For a config never loaded from the table, id is
        // -1, no row matches, and the method returns 0.
        String[] selectionArgs = { "" + info.id };
        return mContext.getContentResolver().update(CONTENT_URI, v, selection, selectionArgs);
    }
}
