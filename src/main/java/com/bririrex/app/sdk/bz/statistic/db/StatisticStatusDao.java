/*
 * Reads and writes StatisticStatusInfo rows through the app's content provider at CONTENT_URI,
 * using name, code and uuid together as the key. insert writes a new row without checking for an
 * existing one. update looks the row up by that key and rewrites its value columns by _id.
 * queryAllNeedUpdate returns the rows whose is_need_update flag is set. All reads go through
 * unpackData, which turns cursor rows into objects and closes the cursor.
 */
package com.bririrex.app.sdk.bz.statistic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bririrex.app.sdk.bz.statistic.model.StatisticStatusInfo;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 统计状态Dao
 * 
 */
public class StatisticStatusDao extends DbDao<StatisticStatusInfo> {
    /**
     * Table name and content provider path segment for app and device setting statistics.
     */
    public static final String PATH = "statisticstatus";
    /**
     * Path pattern for a single item under the same table path.
     */
    public static final String PATH_ITEM = PATH + "/*";

    /**
     * Built once from the contract's base URI with PATH appended.
     */
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

    /**
     * MIME types for a list of rows and for a single row, both ending in the table path.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + "vnd.vy.app." + PATH;
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + "vnd.vy.app." + PATH;

    public static final String NAME = "name";
    public static final String CODE = "code";
    public static final String IS_NEED_UPDATE = "is_need_update";
    public static final String CONFIG_TYPE = "config_type";
    public static final String UUID = "uuid";
    public static final String TYPE = "type";
    public static final String CONFIG_VALUE = "config_value";
    public static final String TAG = "StatisticStatusDao";

    /**
     * A row is identified by name, code and uuid together: one row per setting of the app or of a
     * device.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + PATH + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + NAME
            + " VARCHAR," + CODE + " BIGINT," + CONFIG_TYPE + " BIGINT," + UUID + " VARCHAR,"
            + TYPE + " BIGINT," + CONFIG_VALUE + " VARCHAR," + IS_NEED_UPDATE
            + " TINYINT)";

    public static List<VColumn> getNewAddColumns() {
        return null;
    }

    public StatisticStatusDao(Context mContext) {
        super(mContext);
    }

    /**
     * Deletes rows matching name, code and uuid exactly; returns the number removed.
     */
    public int delect(String _name, int _code, String _uuid) {
        String where = NAME + "=? and " + CODE + "=? and " + UUID + "=?";
        String[] values = new String[3];
        values[0] = _name;
        // code is sent as text because selection arguments are strings; code 7 becomes "7".
        values[1] = _code + "";
        values[2] = _uuid;
        // Every row with this key is removed, including duplicates left by repeated inserts.
        return mContext.getContentResolver().delete(CONTENT_URI, where, values);
    }

    private List<StatisticStatusInfo> unpackData(Cursor cursor) {
        List<StatisticStatusInfo> list = new ArrayList<StatisticStatusInfo>();
        if (cursor != null) {
            // A null cursor yields an empty list; otherwise every row is read and the cursor is
            // closed afterwards.
            while (cursor.moveToNext()) {
                StatisticStatusInfo info = new StatisticStatusInfo();
                info.id = cursor.getInt(cursor.getColumnIndex("_id"));
                info.name = cursor.getString(cursor.getColumnIndex(NAME));
                info.code = cursor.getInt(cursor.getColumnIndex(CODE));
                // Any value other than 1, including 0, reads as false.
                info.isNeedUpload = cursor.getInt(cursor.getColumnIndex(IS_NEED_UPDATE)) == 1;
                info.configType = cursor.getInt(cursor.getColumnIndex(CONFIG_TYPE));
                info.uuid = cursor.getString(cursor.getColumnIndex(UUID));
                info.type = cursor.getInt(cursor.getColumnIndex(TYPE));
                info.configValue = cursor.getString(cursor.getColumnIndex(CONFIG_VALUE));
                list.add(info);
            }
            cursor.close();
        }
        return list;
    }

    @Override
    public List<StatisticStatusInfo> queryAll() {
        return unpackData(mContext.getContentResolver().query(CONTENT_URI, null, null, null, null));
    }

    /**
     * 获取所有需要上传的
     */
    public List<StatisticStatusInfo> queryAllNeedUpdate() {
        String selcetion = IS_NEED_UPDATE + "=?";
        // Matches the same stored 1 that unpackData maps to true.
        String[] values = new String[] { "1" };
        return unpackData(mContext.getContentResolver().query(CONTENT_URI, null, selcetion, values, null));
    }

    /**
     * Returns the row for this name, code and uuid, or null when none exists.
     */
    public StatisticStatusInfo queryStatisticStatusInfoByNameAndCode(String _name, int _code, String _uuid) {
        String selcetion = NAME + "=? and " + CODE + "=? and " + UUID + "=?";
        String[] values = new String[] { _name, _code + "", _uuid };
        List<StatisticStatusInfo> list = unpackData(
                mContext.getContentResolver().query(CONTENT_URI, null, selcetion, values, null));
        // When several rows share the key, the first row the provider returns is used.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void insert(StatisticStatusInfo entity) {
        ContentValues values = new ContentValues();
        values.put(NAME, entity.name);
        values.put(CODE, entity.code);
        values.put(CONFIG_TYPE, entity.configType);
        values.put(UUID, entity.uuid);
        values.put(TYPE, entity.type);
        values.put(CONFIG_VALUE, entity.configValue);
        // Stored from the boolean isNeedUpload. entity.id is not written, so the provider assigns
        // _id.
        values.put(IS_NEED_UPDATE, entity.isNeedUpload);
        mContext.getContentResolver().insert(CONTENT_URI, values);
    }

    /**
     * Overwrites the value of the existing row for this name, code and uuid; -1 when there is none.
     */
    @Override
    public int update(StatisticStatusInfo entity) {
        // Example: an entity whose name, code and uuid match no row gets -1, and nothing is
        // written. When they match, only config_type, type, config_value and is_need_update change
        // on that one row.
        StatisticStatusInfo dbInfo = queryStatisticStatusInfoByNameAndCode(entity.name, entity.code, entity.uuid);
        if (dbInfo == null) {
            VLog.e(TAG, "dbInfo == null, can not update.");
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(CONFIG_TYPE, entity.configType);
        values.put(TYPE, entity.type);
        values.put(CONFIG_VALUE, entity.configValue);
        values.put(IS_NEED_UPDATE, entity.isNeedUpload);
        // Updating by _id touches only the row found above, even if duplicates share the key; the
        // result is the number of rows the provider reports as changed.
        return mContext.getContentResolver().update(CONTENT_URI, values, "_id=?", new String[] { dbInfo.id + "" });
    }
}
