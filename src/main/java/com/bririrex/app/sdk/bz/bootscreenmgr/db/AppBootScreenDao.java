/*
 * Stores boot-screen image records in the appbootscreen table through the app's content provider
 * at CONTENT_URI. It supports insert, update, delete-by-id and read-all via the ContentResolver.
 * insert, update and queryAll all use ad_link, which CREATE_SQL leaves out and getNewAddColumns
 * lists separately as a VARCHAR column with an empty default.
 */
package com.bririrex.app.sdk.bz.bootscreenmgr.db;

import static android.provider.BaseColumns._ID;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bririrex.app.sdk.bz.bootscreenmgr.model.AppBootScreen;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * app开机启动页图片
 */
public class AppBootScreenDao extends DbDao<AppBootScreen> {
    public static final String PATH = "appbootscreen";
    public static final String PATH_ITEM = "appbootscreen/*";
    /**
     * Table URI built from the provider's base URI plus PATH; every query, insert, update and
     * delete here goes to it.
     */
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    /**
     * Directory and item MIME types follow the ContentResolver cursor type convention with the
     * vnd.vy.app. prefix and the table path.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vy.app." + PATH;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.vy.app." + PATH;

    public static final String SHOW_TIME = "show_time";//显示时长
    public static final String START_TIME = "start_time";//显示时间段-开始时间
    public static final String END_TIME = "end_time";//显示时间段-结束时间
    public static final String AD_IMAGE = "ad_image";//图路径
    public static final String AD_LINK = "ad_link";
    public static final String IS_USE = "is_use";//状态
    public static final String RES_TYPE = "res_type";// 资源类型

    /**
     * Defines _ID as an autoincrement primary key; the times are BIGINT and is_use and res_type
     * are TINYINT.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + "appbootscreen" + " (" + _ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + SHOW_TIME + " BIGINT," + START_TIME + " BIGINT," + END_TIME + " BIGINT,"
            + AD_IMAGE + " VARCHAR," + IS_USE + " TINYINT," + RES_TYPE+" TINYINT" + ")";

    /**
     * Columns that are not in CREATE_SQL, each given with its SQL type and default value.
     */
    public static List<VColumn> getNewAddColumns(){
        List<VColumn> vColumns = new ArrayList<>();
        vColumns.add(new VColumn(AD_LINK, "VARCHAR", ""));
        return vColumns;
    }

    public AppBootScreenDao(Context context) {
        super(context);
    }

    @Override
    public void insert(AppBootScreen t){
        ContentValues values = new ContentValues();
        values.put(SHOW_TIME, t.showTime);
        values.put(START_TIME, t.startTime);
        values.put(END_TIME, t.endTime);
        values.put(AD_LINK, t.adLink);
        values.put(AD_IMAGE, t.adImage);
        values.put(IS_USE, t.isUse);
        values.put(RES_TYPE,t.resType);
        mContext.getContentResolver().insert(CONTENT_URI, values);
    }

    public int deleteById(int id){
        // Passes the id as a selection argument, not inside the SQL text; returns the number of
        // rows deleted.
        return mContext.getContentResolver().delete(CONTENT_URI, _ID + "=?", new String[] {"" + id});
    }

    @Override
    public int update(AppBootScreen t){
        ContentValues values = new ContentValues();
        values.put(SHOW_TIME, t.showTime);
        values.put(START_TIME, t.startTime);
        values.put(END_TIME, t.endTime);
        values.put(AD_LINK, t.adLink);
        values.put(AD_IMAGE, t.adImage);
        values.put(IS_USE, t.isUse);
        values.put(RES_TYPE,t.resType);
        return mContext.getContentResolver().update(CONTENT_URI, values, _ID + "=?", new String[] {"" + t.id});
    }

    @Override
    public List<AppBootScreen> queryAll(){
        List<AppBootScreen> appBootScreenList = new ArrayList<AppBootScreen>();
        // A null cursor skips the loop, so the result is then an empty list.
        Cursor c = mContext.getContentResolver().query(CONTENT_URI, null, null, null, null + " desc");
        if (null != c) {
            while (c.moveToNext()) {
                AppBootScreen appBootScreen = new AppBootScreen();
                appBootScreen.id = c.getInt(c.getColumnIndex(_ID));
                appBootScreen.showTime = c.getInt(c.getColumnIndex(SHOW_TIME));
                appBootScreen.startTime = c.getLong(c.getColumnIndex(START_TIME));
                appBootScreen.endTime = c.getLong(c.getColumnIndex(END_TIME));
                appBootScreen.adLink = c.getString(c.getColumnIndex(AD_LINK));
                appBootScreen.adImage = c.getString(c.getColumnIndex(AD_IMAGE));
                appBootScreen.isUse = c.getInt(c.getColumnIndex(IS_USE));
                appBootScreen.resType = c.getInt(c.getColumnIndex(RES_TYPE));
                appBootScreenList.add(appBootScreen);
            }
            // The cursor is closed only after every row has been copied into the list.
            c.close();
        }
        return appBootScreenList;
    }
}
