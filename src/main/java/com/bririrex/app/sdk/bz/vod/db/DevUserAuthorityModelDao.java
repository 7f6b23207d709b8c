/*
 * Keeps device-user authority records in the content provider table at CONTENT_URI, each holding a
 * device UUID, a user id and a nickname. insert and update map the model's public fields to
 * columns. update matches the row by the model's id, which queryAll fills from _id, so a record
 * read by queryAll can be edited and written back. deleteDeviceByUuid removes every row for one
 * device.
 */
package com.bririrex.app.sdk.bz.vod.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bririrex.app.sdk.bz.vod.model.DevUserAuthorityModel;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.ArrayList;
import java.util.List;

public class DevUserAuthorityModelDao extends DbDao<DevUserAuthorityModel> {
	public static final String PATH = "DevUserAuthorityModel";
	/**
	 * Every resolver call in this class targets this URI, the base content URI plus PATH.
	 */
	public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
	public static final String PATH_ITEM = PATH + "/*";

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vy.app." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.vy.app." + PATH;

	public static final String DEV_UUID = "dev_uuid";
	public static final String USER_ID = "user_id";
	public static final String USER_NICKNAME = "user_nickname";

	// 建表语句
	public static final String CREATE_SQL = "CREATE TABLE devuserauthoritymodel (_id INTEGER PRIMARY KEY AUTOINCREMENT,"+DEV_UUID+" VARCHAR,"
			+ USER_ID + " BIGINT," + USER_NICKNAME + " VARCHAR)";

	public DevUserAuthorityModelDao(Context context) {
		super(context);
		
	}

   

	public int deleteDeviceByUuid(String uuid){
    	// The match is by device UUID, not by _id, so every record for that device is removed at
    	// once; returns the deleted count.
    	return mContext.getContentResolver().delete(CONTENT_URI, DEV_UUID+"=?", new String[]{uuid});
    }

	@Override
	public void insert(DevUserAuthorityModel t) {
		ContentValues values = new ContentValues();
		// No _id is put, so the provider assigns the row key; it becomes visible only after
		// reading the row back through queryAll.
		values.put(DEV_UUID, t.devUuid);
		values.put(USER_ID, t.userId);
		values.put(USER_NICKNAME, t.nickName);
		mContext.getContentResolver().insert(CONTENT_URI, values);
	}


	@Override
	public int update(DevUserAuthorityModel t) {
		ContentValues values = new ContentValues();
		values.put(DEV_UUID, t.devUuid);
		values.put(USER_ID, t.userId);
		values.put(USER_NICKNAME, t.nickName);
		// Selects the row by _id through a string selection argument. It returns the updated row
		// count, 0 when no row has t.id, for example a model that was never loaded from queryAll.
		return mContext.getContentResolver().update(CONTENT_URI, values, "_id=?", new String[]{t.id+""});
	}

	@Override
	public List<DevUserAuthorityModel> queryAll() {
		List<DevUserAuthorityModel> tmpDevUserAuthorityModelList = new ArrayList<DevUserAuthorityModel>();
		// No selection and no sort order, so every row comes back in whatever order the provider
		// returns.
		Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null,null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				DevUserAuthorityModel devUserAuthorityModel = new DevUserAuthorityModel();
				devUserAuthorityModel.id=cursor.getInt(cursor.getColumnIndex("_id"));
				devUserAuthorityModel.devUuid=cursor.getString(cursor.getColumnIndex(DEV_UUID));
				devUserAuthorityModel.userId=cursor.getInt(cursor.getColumnIndex(USER_ID));
				devUserAuthorityModel.nickName=cursor.getString(cursor.getColumnIndex(USER_NICKNAME));
				tmpDevUserAuthorityModelList.add(devUserAuthorityModel);
			}
			// The cursor is closed after the loop; a null cursor leaves the returned list empty
			// rather than null.
			cursor.close();
		}
		return tmpDevUserAuthorityModelList;
	}



	public static List<VColumn> getNewAddColumns() {
		return null;
	}

}
