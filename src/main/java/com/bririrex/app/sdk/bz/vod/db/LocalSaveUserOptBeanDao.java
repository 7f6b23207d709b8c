/*
 * Persists user operations on devices in the content provider table at CONTENT_URI. Each row holds
 * a server user id, a device UUID, an operation type, a sync flag and an operation time. insert
 * writes one bean, queryAll reads every row back with its _id, and deleteDeviceById removes a row
 * by that _id. The opt_time column is absent from CREATE_SQL; getNewAddColumns returns it
 * separately as a BIGINT column, and both insert and queryAll use it.
 */
package com.bririrex.app.sdk.bz.vod.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bririrex.app.sdk.bz.vod.model.LocalSaveUserOptBean;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.ArrayList;
import java.util.List;

public class LocalSaveUserOptBeanDao extends DbDao<LocalSaveUserOptBean> {
	public static final String PATH = "LocalSaveUserOptBean";
	public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
	public static final String PATH_ITEM = PATH + "/*";

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vy.app." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.vy.app." + PATH;

	public static final String USER_SERVER_ID = "user_server_id";
	public static final String DEV_UUID = "dev_uuid";
	public static final String OPERATE_TYPE = "operate_type";
	public static final String IS_SYNC_SERVER = "is_sync_server";
	public static final String OPT_TIME = "opt_time";

	// 建表语句
	public static final String CREATE_SQL = "CREATE TABLE localsaveuseroptbean (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ USER_SERVER_ID + " BIGINT," + DEV_UUID + " VARCHAR," + OPERATE_TYPE + " TINYINT," + IS_SYNC_SERVER
			+ " TINYINT)";

	public LocalSaveUserOptBeanDao(Context context) {
		super(context);

	}

	/**
	 * Deletes the row whose primary key _id equals id, taken from a bean read by queryAll. Because
	 * _id is unique, the returned count is 0 or 1.
	 */
	public int deleteDeviceById(int id) {
		return mContext.getContentResolver().delete(CONTENT_URI, "_id=?", new String[] { id + "" });
	}

	@Override
	public void insert(LocalSaveUserOptBean t) {
		ContentValues values = new ContentValues();
		values.put(USER_SERVER_ID, t.userServerId);
		values.put(DEV_UUID, t.devUuid);
		values.put(OPERATE_TYPE, t.operateType);
		// The boolean is stored as 1 or 0 in a TINYINT column; queryAll maps it back.
		values.put(IS_SYNC_SERVER, t.isSyncServer ? 1 : 0);
		// Writing opt_time needs that column in the table, and it comes only from
		// getNewAddColumns, not from CREATE_SQL.
		values.put(OPT_TIME, t.optTime);
		mContext.getContentResolver().insert(CONTENT_URI, values);
	}

	@Override
	public int update(LocalSaveUserOptBean t) {

		return 0;
	}

	@Override
	public List<LocalSaveUserOptBean> queryAll() {
		List<LocalSaveUserOptBean> tmplist = new ArrayList<LocalSaveUserOptBean>();
		// Every column and every row, in provider order. A null cursor gives an empty list, and
		// the cursor is closed after reading.
		Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				LocalSaveUserOptBean localSaveUserOptBean = new LocalSaveUserOptBean();
				localSaveUserOptBean.id = cursor.getInt(cursor.getColumnIndex("_id"));
				localSaveUserOptBean.userServerId = cursor.getInt(cursor.getColumnIndex(USER_SERVER_ID));
				localSaveUserOptBean.devUuid = cursor.getString(cursor.getColumnIndex(DEV_UUID));
				localSaveUserOptBean.operateType = cursor.getInt(cursor.getColumnIndex(OPERATE_TYPE));
				// Only a stored 1 reads back as true; 0 or any other value reads as false.
				localSaveUserOptBean.isSyncServer = cursor.getInt(cursor.getColumnIndex(IS_SYNC_SERVER)) == 1 ? true
						: false;
				localSaveUserOptBean.optTime = cursor.getInt(cursor.getColumnIndex(OPT_TIME));
				tmplist.add(localSaveUserOptBean);
			}
			cursor.close();
		}
		return tmplist;
	}

	public static List<VColumn> getNewAddColumns() {
		List<VColumn> columnList = new ArrayList<VColumn>();
		// Lists opt_time as the one column added beyond CREATE_SQL, typed BIGINT.
		columnList.add(new VColumn(OPT_TIME, "BIGINT", null));
		return columnList;
	}

}
