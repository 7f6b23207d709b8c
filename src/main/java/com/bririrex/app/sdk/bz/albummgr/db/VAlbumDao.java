/*
 * Reads and writes album rows (name, device name, creation time) through the app's content
 * provider at CONTENT_URI, mapping each cursor row to a VAlbum. The query methods repeat the same
 * row mapping and return an empty list when the resolver yields no cursor. queryFirstById builds
 * on queryById. insert writes the row, reads the new row id back into the object, then passes it
 * to VAlbum.putAlbum, so the caller's object ends up with its id set. CREATE_SQL defines the table
 * these column constants address.
 */
package com.bririrex.app.sdk.bz.albummgr.db;

import static android.provider.BaseColumns._ID;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 相册数据库管理
 *
 */
public class VAlbumDao extends DbDao<VAlbum> {
	public static final String ALBUM_NAME = "album_name";
	public static final String DEVICE_NAME = "device_name";
	public static final String DATE = "create_date";
	/**表名*/
	public static final String PATH = "valbum";
	/**
	 * PATH serves as both the table name in CREATE_SQL and the path segment of this URI.
	 */
	public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vy.app.valbum";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vy.app.valbum";

	/**
	 * The wildcard stands for one more path segment after the table path, as used by single-item
	 * URIs.
	 */
	public static final String PATH_ITEM = PATH + "/*";
	/**
	 * _ID autoincrements, so higher ids are later inserts, and sorting by _ID desc lists the
	 * newest first.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + PATH + " ("
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ALBUM_NAME + " VARCHAR,"
			+ DEVICE_NAME + " VARCHAR,"
			+ DATE + " BIGINT)";//创建时间

	public VAlbumDao(Context context) {
		super(context);
	}

	@Override
	public List<VAlbum> queryAll() {
		List<VAlbum> list = new ArrayList<VAlbum>();
		// No selection or sort order, so rows come back in whatever order the provider returns.
		Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				VAlbum obj = new VAlbum();
				obj.id = cursor.getInt(cursor.getColumnIndex(_ID));
				obj.name = cursor.getString(cursor.getColumnIndex(ALBUM_NAME));
				obj.devName = cursor.getString(cursor.getColumnIndex(DEVICE_NAME));
				obj.createTime = cursor.getLong(cursor.getColumnIndex(DATE));
				list.add(obj);
			}
			cursor.close();
		}
		return list;
	}
	
	public List<VAlbum> queryByDevName(String deviceName) {
		List<VAlbum> list = new ArrayList<VAlbum>();
		// Matches the device name exactly; a device with no albums yields an empty list.
		Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, DEVICE_NAME+ "=?", new String[] { deviceName }, _ID + " " + "desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				VAlbum obj = new VAlbum();
				obj.id = cursor.getInt(cursor.getColumnIndex(_ID));
				obj.name = cursor.getString(cursor.getColumnIndex(ALBUM_NAME));
				obj.devName = cursor.getString(cursor.getColumnIndex(DEVICE_NAME));
				obj.createTime = cursor.getLong(cursor.getColumnIndex(DATE));
				list.add(obj);
			}
			cursor.close();
		}
		return list;
	}
	
	public List<VAlbum> queryById(int id) {
		List<VAlbum> list = new ArrayList<VAlbum>();
		// Selection args are strings, hence the int-to-string conversion. At most one row can
		// match, since _ID is the primary key.
		Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, _ID + "=?", new String[] { id + "" }, _ID + " " + "desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				VAlbum obj = new VAlbum();
				obj.id = cursor.getInt(cursor.getColumnIndex(_ID));
				obj.name = cursor.getString(cursor.getColumnIndex(ALBUM_NAME));
				obj.devName = cursor.getString(cursor.getColumnIndex(DEVICE_NAME));
				obj.createTime = cursor.getLong(cursor.getColumnIndex(DATE));
				list.add(obj);
			}
			cursor.close();
		}
		return list;
	}
	
	public VAlbum queryFirstById(int id){
		List<VAlbum> ls = queryById(id);
		// Null when no row has this id.
		return (ls == null || ls.isEmpty()) ? null : ls.get(0);
	}

	@Override
	public void insert(VAlbum obj) {
		ContentValues values = new ContentValues();
		values.put(ALBUM_NAME, obj.name);
		values.put(DEVICE_NAME, obj.devName);
		values.put(DATE, obj.createTime);
		mContext.getContentResolver().insert(CONTENT_URI, values);
		// The id comes from DbDao's last-insert query right after the insert, and the long is
		// narrowed to int.
		obj.id = (int) queryLastInsertRowid(CONTENT_URI);
		VAlbum.putAlbum(obj);
	}

	@Override
	public int update(VAlbum obj) {
		ContentValues values = new ContentValues();
		values.put(ALBUM_NAME, obj.name);
		values.put(DEVICE_NAME, obj.devName);
		values.put(DATE, obj.createTime);
		// Rewrites all three columns of the row whose _ID equals obj.id and returns the number of
		// rows changed, 0 if none matched.
		return mContext.getContentResolver().update(CONTENT_URI, values, _ID + "=?", new String[] { obj.id + "" });
	}

	public static List<VColumn> getNewAddColumns() {
		return null;
	}

}
