/*
 * Keeps the factory-test uuid pool in a uuid table, reached through a content provider at
 * CONTENT_URI. Each row holds the uuid text, the MAC it was bound to and a status code from
 * UuidInfo. Rows are added by insert, handed out one at a time by getOneFreeUUid, rewritten by
 * update once a device takes a uuid, and counted per status by queryCount. Each read maps cursor
 * columns into UuidInfo fields by column name and closes the cursor itself; a null cursor gives an
 * empty result.
 */
package com.bririrex.app.sdk.bz.factest.db;

import static android.provider.BaseColumns._ID;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bririrex.app.sdk.bz.factest.mode.UuidInfo;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.ArrayList;
import java.util.List;

public class UuidDao extends DbDao<UuidInfo> {
	public static final String PATH = "devuuid";
	public static final String PATH_ITEM = PATH + "/*";
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vy.app." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.vy.app." + PATH;
	public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
	public static final String UUID_NAME = "uuid";
	public static final String BIND_MAC = "bindmac";
	public static final String UUID_STATUS = "status";
	
	/**
	 * The _ID column autoincrements, so insert leaves it out and each row's id comes from the
	 * table.
	 */
	public static final String CREATE_SQL = "CREATE TABLE uuid (" +
			_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			UUID_NAME +  " VARCHAR," +
			BIND_MAC +  " VARCHAR," +
			UUID_STATUS + " TINYINT)";
	
	public UuidDao(Context context) {
		super(context);
	}

	public static List<VColumn>  getNewAddColumns() {
		return null;
	}
	
	/**
	 * Returns the unused row with the lowest id, or null when no row has status UUID_UNUSED.
	 */
	public UuidInfo getOneFreeUUid(){
		String[]  args = new String[] {String.valueOf(UuidInfo.UUID_UNUSED)};
	    // The limit clause is added to the sort-order string, so when the provider puts it after
	    // ORDER BY only the first matching row comes back.
	    Cursor c =  mContext.getContentResolver().query(CONTENT_URI, 
			null, UUID_STATUS + "=?", args, _ID + " asc" + " " // 按id升序排列
					+ "limit 0, 1"); // 只取第一条
		 
		List<UuidInfo> uuidInfos = new ArrayList<UuidInfo>();
		if(c != null){
			while (c.moveToNext()) {
				UuidInfo uuidInfo = new UuidInfo();

				uuidInfo.id = c.getInt(c.getColumnIndex(_ID));
				uuidInfo.uuid = c.getString(c.getColumnIndex(UUID_NAME));
				uuidInfo.mac = c.getString(c.getColumnIndex(BIND_MAC));
				uuidInfo.status = c.getInt(c.getColumnIndex(UUID_STATUS));
				uuidInfos.add(uuidInfo);
			}
			c.close();
		}  
		if(uuidInfos.isEmpty()){
	    	return null;
	    }else{
	    	return uuidInfos.get(0);
	    }
	}
	
     @Override
     public List<UuidInfo> queryAll() {
    	 List<UuidInfo> uuidInfos = new ArrayList<UuidInfo>();
 		Cursor c = mContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
 		if(c != null){
 			while (c.moveToNext()) {
 				UuidInfo uuidInfo = new UuidInfo();

 				uuidInfo.id = c.getInt(c.getColumnIndex(_ID));
 				uuidInfo.uuid = c.getString(c.getColumnIndex(UUID_NAME));
 				uuidInfo.mac = c.getString(c.getColumnIndex(BIND_MAC));
 				uuidInfo.status = c.getInt(c.getColumnIndex(UUID_STATUS));
 				uuidInfos.add(uuidInfo);
 			}
 			c.close();
 		}  
 		return uuidInfos;
     }
     
     /**
      * 获取uuid个数
      * @param what 1:查询未使用的,2:查询未绑定的,3:查询已绑定的,5:查询全部
      */
     public int queryCount(int what){
    	 int count = 0;
    	 String columns[] = new String[]{"count(*) as uuid_count"};
    	 String [] selectionArgs = new String[]{String.valueOf(what)};
    	 Cursor cursor = null;
    	 // UUID_ALL (5) drops the status filter; any other code becomes status=?, for example
    	 // queryCount(2) binds "2" and counts rows with UUID_UNBIND.
    	 if(what == UuidInfo.UUID_ALL){
    		 cursor = mContext.getContentResolver().query(CONTENT_URI, columns, null, null, null);
    	 }else{
    		 cursor = mContext.getContentResolver().query(CONTENT_URI, columns, UUID_STATUS + "=?", selectionArgs, null);
    	 }
    	 
    	 if(cursor != null){
    		 while (cursor.moveToNext()) {
     			// The count(*) column is aliased uuid_count so it can be read by name; the single
     			// result row sets count, and a null cursor leaves it at 0.
     			count = cursor.getInt(cursor.getColumnIndex("uuid_count"));
     		}
    		 cursor.close();
    	 }
    	 return count;
     }

 	/**
 	 * data.id is not written, so a new row gets the next autoincrement id whatever the object
 	 * holds.
 	 */
 	@Override
 	public void insert(UuidInfo data) {
 		ContentValues values = new ContentValues();
 		values.put(UUID_NAME, data.uuid);
 		values.put(BIND_MAC, data.mac);
 		values.put(UUID_STATUS, data.status);
 		mContext.getContentResolver().insert(CONTENT_URI, values);
 	}
 
 	@Override
 	public int update(UuidInfo data) {
 		ContentValues values = new ContentValues();
 		values.put(UUID_NAME, data.uuid);
 		values.put(BIND_MAC, data.mac);
 		values.put(UUID_STATUS, data.status);
 		// Matches on _ID and rewrites uuid, mac and status; an object not read from the table
 		// still has id -1000, so it matches no row and 0 is returned.
 		return mContext.getContentResolver().update(CONTENT_URI, values, _ID + "=?", new String[] { data.id+"" });
 	}

 }
