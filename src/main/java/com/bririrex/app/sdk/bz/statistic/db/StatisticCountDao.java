/*
 * Stores usage counts in a content-provider table, one row per name, code and date, with a flag
 * that marks rows still to upload. Every method goes through the context's ContentResolver with
 * CONTENT_URI, so the provider behind that URI runs the SQL, and CREATE_SQL gives the table
 * layout. insert always adds a row. update instead adds a new count to the row that already exists
 * for the same name, code and date, so it needs such a row. queryAllNeedUpdate returns the flagged
 * rows, and delect removes rows by the same three keys.
 */
package com.bririrex.app.sdk.bz.statistic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 统计计数Dao
 * 
 */
public class StatisticCountDao extends DbDao<StatisticCountInfo> {
    public static final String PATH = "statisticcount";
    /**
     * The item path matches any one segment after the table path.
     */
    public static final String PATH_ITEM = PATH + "/*";

    /**
     * The provider's base URI with the table name appended as the last segment.
     */
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

    /**
     * Gives "vnd.android.cursor.dir/vnd.vy.app.statisticcount" for the whole table, and the item
     * form below for a single row.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + "vnd.vy.app." + PATH;
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + "vnd.vy.app." + PATH;

    public static final String NAME = "name";
    public static final String CODE = "code";
    public static final String IS_NEED_UPDATE = "is_need_update";
    public static final String CONFIG_TYPE = "config_type";
    public static final String COUNT = "count";
    public static final String DATE = "date";
    public static final String TAG = "StatisticCountDao";

    /**
     * _id autoincrements; is_need_update is a TINYINT, read back as true only when it holds 1;
     * count and date are BIGINT.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + PATH + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + NAME
            + " VARCHAR," + CODE + " BIGINT," + CONFIG_TYPE + " BIGINT,"
            + COUNT + " BIGINT," + DATE + " BIGINT,"  + IS_NEED_UPDATE
            + " TINYINT)";

    public static List<VColumn> getNewAddColumns() {
        // Returns null rather than a list of columns.
        return null;
    }

    public StatisticCountDao(Context mContext) {
        super(mContext);
    }

    /**
     * Deletes every row matching all three values, with the numbers bound as decimal strings, and
     * returns the resolver's count of deleted rows.
     */
    public int delect(String _name, int _code, long _date) {
        String where = NAME + "=? and " + CODE + "=? and " + DATE + "=?";
        String[] values = new String[3];
        values[0] = _name;
        values[1] = _code + "";
        values[2] = _date + "";
        return mContext.getContentResolver().delete(CONTENT_URI, where, values);
    }

    @Override
    public List<StatisticCountInfo> queryAll() {
        // The list stays empty when the cursor is null or has no rows; the cursor is closed after
        // the last row.
        List<StatisticCountInfo> list = new ArrayList<StatisticCountInfo>();
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                StatisticCountInfo info = new StatisticCountInfo();
                info.id = cursor.getInt(cursor.getColumnIndex("_id"));
                info.name = cursor.getString(cursor.getColumnIndex(NAME));
                info.code = cursor.getInt(cursor.getColumnIndex(CODE));
                // Only a stored 1 maps to true; any other value gives false.
                info.isNeedUpload = cursor.getInt(cursor.getColumnIndex(IS_NEED_UPDATE)) == 1 ? true : false;
                info.configType = cursor.getInt(cursor.getColumnIndex(CONFIG_TYPE));
                info.count = cursor.getInt(cursor.getColumnIndex(COUNT));
                info.date = cursor.getLong(cursor.getColumnIndex(DATE));
                list.add(info);
            }
            cursor.close();
        }

        return list;
    }

    /**
     * 获取所有需要上传的
     * 
     * @return
     */
    public List<StatisticCountInfo> queryAllNeedUpdate() {
        List<StatisticCountInfo> list = new ArrayList<StatisticCountInfo>();
        // Selects the rows whose upload flag equals 1.
        String selcetion = IS_NEED_UPDATE + "=?";

        String[] values = new String[1];
        values[0] = "1";

        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selcetion, values, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                StatisticCountInfo info = new StatisticCountInfo();
                info.id = cursor.getInt(cursor.getColumnIndex("_id"));
                info.name = cursor.getString(cursor.getColumnIndex(NAME));
                info.code = cursor.getInt(cursor.getColumnIndex(CODE));
                info.isNeedUpload = cursor.getInt(cursor.getColumnIndex(IS_NEED_UPDATE)) == 1 ? true : false;
                info.configType = cursor.getInt(cursor.getColumnIndex(CONFIG_TYPE));
                info.count = cursor.getInt(cursor.getColumnIndex(COUNT));
                info.date = cursor.getLong(cursor.getColumnIndex(DATE));
                list.add(info);
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Returns the first matching row, closing the cursor before returning, or null when no row
     * matches or the query gives no cursor.
     */
    public StatisticCountInfo queryStatisticCountInfoByDate(String _name, int _code, long _date) {
        String selcetion = NAME + "=? and " + CODE + "=? and " + DATE + "=?";

        String[] values = new String[3];
        values[0] = _name;
        values[1] = _code + "";
        values[2] = _date + "";

        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selcetion, values, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                StatisticCountInfo info = new StatisticCountInfo();
                info.id = cursor.getInt(cursor.getColumnIndex("_id"));
                info.name = cursor.getString(cursor.getColumnIndex(NAME));
                info.code = cursor.getInt(cursor.getColumnIndex(CODE));
                info.isNeedUpload = cursor.getInt(cursor.getColumnIndex(IS_NEED_UPDATE)) == 1 ? true : false;
                info.configType = cursor.getInt(cursor.getColumnIndex(CONFIG_TYPE));
                info.count = cursor.getInt(cursor.getColumnIndex(COUNT));
                info.date = cursor.getLong(cursor.getColumnIndex(DATE));
                cursor.close();
                return info;
            }
            cursor.close();
        }

        return null;
    }

    @Override
    public void insert(StatisticCountInfo entity) {
        // Always adds a new row, even when one already exists for the same name, code and date.
        ContentValues values = new ContentValues();
        values.put(NAME, entity.name);
        values.put(CODE, entity.code);
        values.put(CONFIG_TYPE, entity.configType);
        values.put(COUNT, entity.count);
        values.put(DATE, entity.date);
        values.put(IS_NEED_UPDATE, entity.isNeedUpload);
        mContext.getContentResolver().insert(CONTENT_URI, values);

    }

    @Override
    public int update(StatisticCountInfo entity) {
        // Name, code and config type are overwritten; count becomes the stored count plus the
        // entity's count, so a stored 5 plus 2 gives 7; date and flag are replaced.
        ContentValues values = new ContentValues();
        values.put(NAME, entity.name);
        values.put(CODE, entity.code);
        values.put(CONFIG_TYPE, entity.configType);

        StatisticCountInfo dbInfo = queryStatisticCountInfoByDate(entity.name, entity.code, entity.date);
        if (dbInfo != null) {
            values.put(COUNT, entity.count + dbInfo.count);
            values.put(DATE, entity.date);
            values.put(IS_NEED_UPDATE, entity.isNeedUpload);

            // The row is chosen by the _id of the match found, so exactly the looked-up row is
            // written.
            String where = "_id" + "=?";
            String[] valuesTemp = new String[1];
            valuesTemp[0] = dbInfo.id + "";
            return mContext.getContentResolver().update(CONTENT_URI, values, where, valuesTemp);
        } else {
            // When no row matches, nothing is written and -1 is returned, unlike the resolver's
            // row count of 0 or more.
            VLog.e(TAG, "dbInfo == null, can not update.");
        }

        return -1;

    }
}
