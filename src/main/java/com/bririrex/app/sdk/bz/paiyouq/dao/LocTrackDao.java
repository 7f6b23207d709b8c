/*
 * Stores motion tracks as rows of the "track" table through the content resolver at CONTENT_URI,
 * and joins each row to the track points kept by a TrackPointDao. A row's points are those between
 * its create date and create date plus total time times 1000. Each query builds a WHERE clause
 * with "?" arguments and turns every cursor row into a MotionTrack through newOneTrack.
 * newOneTrack also trims points outside the first and last GPS fix, counts event points, fills a
 * missing start or end position (writing it back to the row) and derives a score when the stored
 * one is 0. Tracks are removed in one of two ways: the is_deleted flag with the server id reset to
 * -1, or deleteTrack, which removes the points, files and row. Upload progress lives in
 * remote_svr_id and IS_REMOTE_UPDATE_OK, which the queryNeed* methods select on.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackGradeInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocTrackDao extends DbDao<MotionTrack>{
    /**
     * 表track里的字段
     */
    public static final String THUMB_URL = "thumb_url";
    public static final String START_POS = "start_pos";
    public static final String END_POS = "end_pos";
    public static final String DEVICE_BSSID = "device_bssid";
    /**
     * newOneTrack multiplies this value by 1000 before adding it to CREATE_DATE to bound a track's
     * point window, and updateDuration writes it as duration / 1000. The list and count filters
     * keep only rows where it is above 30.
     */
    public static final String TOTAL_TIME = "total_time";
    public static final String AVG_SPEED = "avg_speed";
    public static final String PEAK_SPEED = "peak_speed";
    public static final String TOTAL_MILEAGE = "total_mileage";

    public static final String CREATE_DATE = "create_date";
    /**
     * Stored as 1 or 0 by updateDeleteTag, insert and update, and compared with the strings "0"
     * and "1" in every filter. A set flag hides a row from the list queries without touching its
     * files or points.
     */
    public static final String IS_DELETED = "is_deleted";
    public static final String IS_DONE = "is_done";
    public static final String SCORE_DRIVE = "score_drive";
    public static final String TOP_ELEVATION = "top_elevation";
    public static final String AVERAGE_ELEVATION = "average_elevation";
    public static final String ADD_ELEVATION = "add_elevation";
    public static final String TOTAL_ELEVATION_STR = "total_elevation_str";

    @SuppressWarnings("unused")
    public static final String REMOTE_RESOURCE_PATH = "resource_path";//轨迹上传，视频本地路径
    @SuppressWarnings("unused")
    public static final String REMOTE_GPS_DATA_PATH = "remote_gps_datas";//轨迹上传，gps本地路径
    @SuppressWarnings("unused")
    public static final String REMOTE_SVR_ID = "remote_svr_id";//轨迹上传，上传返回的服务器id
    @SuppressWarnings("unused")
    public static final String IS_REMOTE_UPDATE_OK = "IS_REMOTE_UPDATE_OK";//轨迹上传，是否完全上传成功
    @SuppressWarnings("unused")
    public static final String SENSOR_STATUS = "sensor_status";//轨迹数据加速器记录状态，1:ok
    //轨迹点详细文件路径
    @SuppressWarnings("unused")
    public static final String GPS_PATH = "gps_path";

    /**
     * 创建表
     */
    public final static String CREATE_SQL = "CREATE TABLE track ("
            + BaseColumns._ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
            + THUMB_URL + " VARCHAR,"
            + START_POS + " VARCHAR,"
            + END_POS + " VARCHAR,"
            + GPS_PATH + " VARCHAR,"
            + DEVICE_BSSID + " VARCHAR,"
            + TOTAL_TIME + " BIGINT,"
            + AVG_SPEED + " BIGINT,"
            + PEAK_SPEED + " BIGINT,"
            + TOTAL_MILEAGE + " BIGINT,"
            + SCORE_DRIVE + " TINYINT,"
            + TOP_ELEVATION + " TINYINT,"
            + AVERAGE_ELEVATION + " TINYINT,"
            + ADD_ELEVATION + " TINYINT)";

    /**
     * 对应表名 path
     */
    public static final String PATH = "track";
    /**
     * Single-row pattern under the same path. Every update and delete in this class instead
     * targets CONTENT_URI with an "_id=?" selection.
     */
    public static final String PATH_ITEM = "track/*";
    /**
     * Every resolver call in this class goes through this URI, so the provider behind
     * VYDdpContract decides how selections and sort strings reach the table.
     */
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vy.app.track";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vy.app.track";

    /**
     * Created once per DAO and used for the point window reads in newOneTrack, the point delete in
     * deleteTrack and the end point write in updateDuration.
     */
    private TrackPointDao pointDao;

    public LocTrackDao(Context context) {
        super(context);
        pointDao = new TrackPointDao(context);
    }

    /**
     * Lists columns that CREATE_SQL leaves out, each paired with an SQL type string and a value.
     * SCORE_DRIVE appears both here and in CREATE_SQL. The -1 given to REMOTE_SVR_ID is the same
     * value the "<0" and "<1" server filters select, and the default is 1 for SENSOR_STATUS, the
     * value queryLastSensorOk requires.
     */
    public static List<VColumn> getNewAddColumns(){
        List<VColumn> list = new ArrayList<VColumn>();
        list.add(new VColumn(CREATE_DATE, "BIGINT", null));
        list.add(new VColumn(IS_DELETED, "TINYINT", 0));
        list.add(new VColumn(IS_DONE, "TINYINT", 0));
        list.add(new VColumn(SCORE_DRIVE, "TINYINT", 0));
        list.add(new VColumn(TOP_ELEVATION, "DOUBLE", 0));
        list.add(new VColumn(AVERAGE_ELEVATION, "DOUBLE", 0));
        list.add(new VColumn(ADD_ELEVATION, "DOUBLE", 0));
        list.add(new VColumn(TOTAL_ELEVATION_STR, "VARCHAR", "0/0"));
        list.add(new VColumn(REMOTE_RESOURCE_PATH, "VARCHAR", null));
        list.add(new VColumn(REMOTE_GPS_DATA_PATH, "VARCHAR", null));
        list.add(new VColumn(REMOTE_SVR_ID, "BIGINT", -1));
        list.add(new VColumn(IS_REMOTE_UPDATE_OK, "TINYINT", 0));
        list.add(new VColumn(SENSOR_STATUS, "TINYINT", 1));
        return list;
    }

    /**
     * 清理过多的未删除的轨迹
     * @param count 保留的最大数量
     */
    public void cleanOldTrack(int count){
        // Runs the cheap count(*) first, so the full list, whose rows each trigger three point
        // queries in newOneTrack, is loaded only when the limit is exceeded. A negative count
        // always passes this check.
        if(queryUndeleteCount() <= count)
            return;//数量没超限
        ArrayList<MotionTrack> tracks = queryUndelete();
        // Rechecked on the loaded list, because rows can change between the count query and this
        // one.
        if(tracks.size() <= count)
            return;

        // queryUndelete sorts by CREATE_DATE descending, so indices from count upward are the
        // oldest tracks. Example: count 20 with 25 rows flags indices 20 to 24, the five oldest,
        // and keeps the newest 20.
        for (int i = count; i < tracks.size(); i++) {
            MotionTrack track = tracks.get(i);
            // Soft delete only: files and points remain for deleteTrack. Resetting the server id
            // to -1 moves the row out of queryNeedDeleteRemote (which needs a value above 0) and
            // into queryAlreadyDelete for its device.
            updateDeleteTag(track.id, true);
            updateRemoteSvrId(track.id, -1);
        }
    }

    /**
     * 清理缩略图异常记录
     */
    public void cleanThumbException(){
        // The IS NOT NULL filter makes thumbUrl non-null below, so new File never gets a null
        // path.
        String WHERE = THUMB_URL + " IS NOT NULL";
        Cursor cursor = getResolver().query(CONTENT_URI, null, WHERE,  
                null, null);
        ArrayList<MotionTrack> list = new ArrayList<MotionTrack>();
        if(cursor != null){
            while (cursor.moveToNext()) {   
                MotionTrack track = newOneTrack(cursor, false);
                list.add(track);
            }   
            cursor.close();
        }
        // Rows are collected first and updated only after the cursor is closed, so no update runs
        // while the query cursor is open. Any row whose thumbnail file is gone gets THUMB_URL set
        // to null, which makes it show up in queryThumbNullTracks.
        for (MotionTrack track : list) {
            File file = new File(track.thumbUrl);
            if(!file.exists()){
                updateThumeb(track.id, null);
            }
        }
    }

    /**
     * 删除gps轨迹，物理删除
     */
    public int deleteTrack(MotionTrack track){
        // A null track returns 0, the same result as deleting no rows. Otherwise the points in the
        // track's window go first, then the resource file (only when it is a local path, not a
        // network URL), then the GPS data file, and finally the row. The return value is the
        // resolver's count of deleted rows.
        if(track == null){
            return 0;
        }
        //删除轨迹点
        pointDao.delete(track.createTime, track.createTime + track.totalTime * 1000);
        if(track.resourcePath != null && !StringUtils.isNetworkUrl(track.resourcePath)){
            //删除对应视频文件
            FileUtils.deleteFile(track.resourcePath);
        }
        //删除轨迹文件
        FileUtils.deleteFile(track.gpsDataPath);
        //删除track数据记录
        return getResolver().delete(CONTENT_URI, "_id=?", new String[]{track.id + ""});
    }

    /**
     * 文件路径如果存在
     * @param path
     * @return
     */
	public boolean isContainPath(String path){
        // Substring match on GPS_PATH through the two-argument overload.
        return isContainPath(path, GPS_PATH);
    }

    /**
     * 查询所有的轨迹
     */
    @Override
    public List<MotionTrack> queryAll() {
        // Returns every row, including soft-deleted and unfinished ones, with full point data for
        // each. An empty table or a null cursor gives an empty list.
        Cursor cursor = getResolver().query(CONTENT_URI, null, null, null,  
                null);
        List<MotionTrack> list = new ArrayList<MotionTrack>();
        if(cursor != null){
            while (cursor.moveToNext()) {   
                list.add(newOneTrack(cursor));
            }   
            cursor.close();
        }
        return list;
    }

	/**
     * 得到已经删除并且未上传服务器的记录
     * @param bssid
     * @return
     */
	public ArrayList<MotionTrack> queryAlreadyDelete(String bssid){
        // Selects deleted rows for one device whose server id is below 0, such as rows
        // cleanOldTrack flagged. The bssid is bound as an argument, so a null bssid would have to
        // be valid as a bind value for the resolver.
        String WHERE = REMOTE_SVR_ID + "<? and "
                    + IS_DELETED + "=? and "
                    + DEVICE_BSSID + "=?";
            String[]  ARGS = new String[]{"0", "1", bssid};
            
            ArrayList<MotionTrack> list = new ArrayList<MotionTrack>();
            Cursor cursor = getResolver().query(CONTENT_URI, null, WHERE,  
                    ARGS, null);
            if(cursor != null){
                while (cursor.moveToNext()) {   
                    MotionTrack track = newOneTrack(cursor);
                    list.add(track);
                }   
                cursor.close();
            }
            return list;
    }

    /**
     * 按创建时间值查询
     * @param time
     * @return
     */
    public MotionTrack queryByCreateTime(String bssid, long time){
        // Same filter as queryByTime: device plus an exact CREATE_DATE match. Only the first
        // matching row is read, and null means no match.
        String WHERE = DEVICE_BSSID + "=? and " + CREATE_DATE + "=?";
        String[]  ARGS = new String[]{bssid, String.valueOf(time)};

        Cursor cursor = getResolver().query(CONTENT_URI, null, WHERE,  
                ARGS, null);
        MotionTrack track = null;
        if(cursor != null){
            if(cursor.moveToNext()) {   
                track = newOneTrack(cursor);
            }   
            cursor.close();
        }
        return track;
    }
    
    /**
     * 查询gps文件名
     * @param fileName
     * @return
     */
    public MotionTrack queryByFileName(String bssid, String fileName){
    	 // The file name is wrapped in % so any GPS_PATH containing it matches. The characters %
    	 // and _ inside fileName also act as LIKE wildcards. When several rows match, the first in
    	 // the provider's default order wins.
    	 String WHERE = DEVICE_BSSID + "=? and " + GPS_PATH + " LIKE ?";
         String[]  ARGS = new String[]{bssid, "%" + fileName + "%"};

         Cursor cursor = getResolver().query(CONTENT_URI, null, WHERE,  
                 ARGS, null);
         MotionTrack track = null;
         if(cursor != null){
             if(cursor.moveToNext()) {   
                 track = newOneTrack(cursor);
             }   
             cursor.close();
         }
         return track;
    }

    /**
     * 按id查询轨迹
     */
    public MotionTrack queryById(long id) {
        String WHERE = BaseColumns._ID+"=?";
        String[]  ARGS = new String[]{id+""};
        // _id is unique, so at most one row matches and the descending sort does not change the
        // result.
        String sortOrder = BaseColumns._ID +" desc";

        Cursor cursor = getResolver().query(CONTENT_URI, null, WHERE,  
                ARGS, sortOrder);
        MotionTrack track = null;
        if(cursor != null){
            if(cursor.moveToNext()) {   
                track = newOneTrack(cursor);
            }   
            cursor.close();
        }
        return track;
    }

    /**
     * 查看对应手机视频
     * @param resourcePath
     * @return
     */
    public MotionTrack queryByResourcePath(String resourcePath){
        // Exact match on the stored resource path, across all devices and regardless of the
        // deleted flag.
        String WHERE = REMOTE_RESOURCE_PATH+"=?";
        String[]  ARGS = new String[]{resourcePath};
        Cursor cursor = getResolver().query(CONTENT_URI, null, WHERE,  
                ARGS, null);
        MotionTrack track = null;
        if(cursor != null){
            if(cursor.moveToNext()) {   
                track = newOneTrack(cursor);
            }   
            cursor.close();
        }
        return track;
    }

    /**
     * 按时间查找轨迹
     * @param devBssid
     * @param time
     * @return
     */
    public MotionTrack queryByTime(String devBssid, long time){
        // Returns null when no row for that device has exactly this create time.
        String WHERE = DEVICE_BSSID + "=? and " + CREATE_DATE + "=?";
        String[]  ARGS = new String[]{devBssid, String.valueOf(time)};
        Cursor cursor = getResolver().query(CONTENT_URI, null, WHERE,  
                ARGS, null);
        MotionTrack track = null;
        if(cursor != null){
            if(cursor.moveToNext()) {   
                track = newOneTrack(cursor);
            }   
            cursor.close();
        }
        return track;
    }

    /**
     * 查询有合法gps的记录
     */
    public ArrayList<MotionTrack> queryGpsUndelete(){
        // Selects finished, undeleted tracks with time above 30 and mileage above 0, newest first.
        // It uses the same filter as queryUndeleteGpsCount, so the list size and that count agree
        // when both run on unchanged data.
        String WHERE = IS_DELETED+"=? and "
                   + TOTAL_TIME + ">? and "
                   + TOTAL_MILEAGE + ">? and " + IS_DONE + "=?";
           String[]  ARGS = new String[]{"0", String.valueOf(30), "0", "1"};
           
           Cursor cursor = getResolver().query(CONTENT_URI, null, WHERE,
                   ARGS, CREATE_DATE + " desc");
           
           ArrayList<MotionTrack> list = new ArrayList<MotionTrack>();
           if(cursor != null){
               while (cursor.moveToNext()) {   
                   MotionTrack track = newOneTrack(cursor);
                   list.add(track);
               }   
               cursor.close();
           }
           return list;
    }

    /**
     * 查询时间倒数后的一条有效gps轨迹记录
     */
    public MotionTrack queryLast(){
        // Same filter as queryUndelete but at most one row, the newest. The limit clause is
        // appended to the sort string so that it follows ORDER BY in the SQL the provider builds.
        String WHERE = IS_DELETED+"=? and "
                    + TOTAL_TIME + ">? and "
                    + IS_DONE + "=?";
        String[]  ARGS = new String[]{"0", String.valueOf(30), "1"};
        String sortOrder = CREATE_DATE + " desc limit 0, 1";
        
        Cursor cursor = getResolver().query(CONTENT_URI, null, WHERE,
                ARGS, sortOrder);
        MotionTrack track = null;
        if(cursor != null){
            if(cursor.moveToNext()) {   
                track = newOneTrack(cursor);
            }   
            cursor.close();
        }
        return track;
    }

    /**
     * 查询时间倒数后的一条加速器状态正常的有效gps轨迹记录
     */
    public MotionTrack queryLastSensorOk(){
        // Adds SENSOR_STATUS = 1 to the queryLast filter. Rows added through getNewAddColumns
        // start with status 1.
        String WHERE = IS_DELETED+"=? and "
                + TOTAL_TIME + ">? and "
                + IS_DONE + "=? and " + SENSOR_STATUS + "=?";
        String[]  ARGS = new String[]{"0", String.valueOf(30), "1", "1"};
        String sortOrder = CREATE_DATE + " desc limit 0, 1";

        Cursor cursor = getResolver().query(CONTENT_URI, null, WHERE,
                ARGS, sortOrder);
        MotionTrack track = null;
        if(cursor != null){
            if(cursor.moveToNext()) {
                track = newOneTrack(cursor);
            }
            cursor.close();
        }
        return track;
    }

    /**
     * 需要从服务器上删除的集合
     * @return
     */
    public ArrayList<MotionTrack> queryNeedDeleteRemote() {
    	 // Selects soft-deleted rows that still have a positive server id. cleanOldTrack resets
    	 // that id to -1, so tracks it deletes never appear here.
    	 String WHERE = REMOTE_SVR_ID+">? and "
                 + IS_DELETED + "=?";
    	  String[]  ARGS = new String[]{"0", "1"};

          ArrayList<MotionTrack> list = new ArrayList<MotionTrack>();
          Cursor cursor = getResolver().query(CONTENT_URI, null, WHERE,  
                  ARGS, null);
          if(cursor != null){
              while (cursor.moveToNext()) {   
                  list.add(newOneTrack(cursor));
              }   
              cursor.close();
          }
          return list;
	}

    /**
     * 查询需要插入到服务器的轨迹记录
     * @return
     */
    public ArrayList<MotionTrack> queryNeedInsertSvr(){
        // "<1" accepts both the -1 default and 0, unlike the "<0" in queryAlreadyDelete. Only
        // finished, undeleted rows are returned, with no time or mileage minimum.
        String WHERE = REMOTE_SVR_ID + "<? and " + IS_DONE + "=? and " + IS_DELETED + "=?";
        String[]  ARGS = new String[]{"1", "1", "0"};

        ArrayList<MotionTrack> list = new ArrayList<MotionTrack>();
        Cursor cursor = getResolver().query(CONTENT_URI, null, WHERE,
                ARGS, null);
        if(cursor != null){
            while (cursor.moveToNext()) {
                list.add(newOneTrack(cursor));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 需要再次更新的地址
     * @return
     */
    public ArrayList<MotionTrack> queryNeedUpdateSvr() {
   	 // Selects rows already on the server (id above 0) with mileage above 0 that are not deleted
   	 // and not marked fully uploaded.
   	 String WHERE = REMOTE_SVR_ID+">? and "
   			 	+ TOTAL_MILEAGE+">? and "
                + IS_DELETED + "=? and "+IS_REMOTE_UPDATE_OK+"=?";
   	  String[]  ARGS = new String[]{"0", "0", "0", "0"};

         ArrayList<MotionTrack> list = new ArrayList<MotionTrack>();
         Cursor cursor = getResolver().query(CONTENT_URI, null, WHERE,  
                 ARGS, null);
         if(cursor != null){
             while (cursor.moveToNext()) {   
                 // Rows whose resource path is a network URL or whose thumbnail is empty are
                 // skipped in Java after loading, so each skipped row has still paid for its three
                 // point queries in newOneTrack.
                 MotionTrack track = newOneTrack(cursor);
                 //  排除资源为网络地址的，和缩略图为空的
                 if(StringUtils.isNetworkUrl(track.resourcePath) || StringUtils.isEmpty(track.thumbUrl)){
                     continue;
                 }
                 list.add(track);
             }   
             cursor.close();
         }
         return list;
	}

    /**
     * 查询使用最新的图片
     */
    public String queryNewestThumb(){
        // Projects only THUMB_URL from the newest qualifying row that has a thumbnail.
        String WHERE = IS_DELETED+"=? and "
                + TOTAL_TIME + ">? and "
                + IS_DONE + "=? and " + THUMB_URL + " IS NOT NULL";
        String[]  ARGS = new String[]{"0", String.valueOf(30), "1"};
        String sortOrder = CREATE_DATE + " desc limit 0, 1";

        Cursor cursor = getResolver().query(CONTENT_URI, new String[]{THUMB_URL}, WHERE,
                ARGS, sortOrder);
        String path = null;
        if(cursor != null){
            if(cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndex(THUMB_URL));
                // If the newest thumbnail file is missing, the result is null. Older rows are not
                // tried as a fallback.
                File file = new File(path);
                path = file.exists() ? path : null;
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 查询缩略图为空的记录
     */
    public ArrayList<MotionTrack> queryThumbNullTracks() {
        // Mileage above 0 with a null thumbnail, including deleted and unfinished rows. These rows
        // match what cleanThumbException leaves behind after it clears missing files.
        String WHERE = TOTAL_MILEAGE+">? and " + THUMB_URL + " IS NULL";
        String[]  ARGS = new String[]{"0"};
        Cursor cursor = getResolver().query(CONTENT_URI, null, WHERE,
                ARGS, null);
        ArrayList<MotionTrack> list = new ArrayList<MotionTrack>();
        if(cursor != null){
            while (cursor.moveToNext()) {
                MotionTrack track = newOneTrack(cursor, false);
                list.add(track);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 轨迹列表
     */
    public ArrayList<MotionTrack> queryTracks(){
        // The only filter is mileage above 0, so soft-deleted tracks are included. No sort order
        // is given, so the order is whatever the provider returns.
        String WHERE = TOTAL_MILEAGE+">?";
        String[]  ARGS = new String[]{"0"};
        Cursor cursor = getResolver().query(CONTENT_URI, null, WHERE,
                ARGS, null);
        ArrayList<MotionTrack> list = new ArrayList<MotionTrack>();
        if(cursor != null){
            while (cursor.moveToNext()) {
                MotionTrack track = newOneTrack(cursor, false);
                list.add(track);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 查询倒数未删除的数据记录
     */
    public ArrayList<MotionTrack> queryUndelete(){
            // Newest first. cleanOldTrack relies on this ordering to keep the first count entries.
            String WHERE = IS_DELETED+"=? and "
                        + TOTAL_TIME + ">? and "
                        + IS_DONE + "=?";
            String[]  ARGS = new String[]{"0", String.valueOf(30), "1"};
            
            ArrayList<MotionTrack> list = new ArrayList<MotionTrack>();
            Cursor cursor = getResolver().query(CONTENT_URI, null, WHERE,
                    ARGS, CREATE_DATE + " desc");
            if(cursor != null){
                while (cursor.moveToNext()) {   
                    MotionTrack track = newOneTrack(cursor);
                    list.add(track);
                }   
                cursor.close();
            }
            return list;
    }

    /**
     * 查询未删除的个数
     */
    public int queryUndeleteCount(){
        String WHERE = IS_DELETED+"=? and "
                + TOTAL_TIME + ">? and "
                + IS_DONE + "=?";
        String[] ARGS = new String[]{"0", String.valueOf(30), "1"};

        int count = 0;
        // count(*) returns a single row, so the loop reads one value. A null cursor leaves the
        // result at 0.
        Cursor cursor = getResolver().query(CONTENT_URI,  
                    new String[]{"count(*) as my_number"}, WHERE,
                    ARGS, null);
        if(cursor != null){
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return count;
    }

    /**
     * 所有有效的记录
     * @return
     */
	public int queryUndeleteGpsCount(){
    	 // Adds mileage above 0 to the queryUndeleteCount filter.
    	 String WHERE = IS_DELETED+"=? and "
                 + TOTAL_TIME + ">? and "
                 + TOTAL_MILEAGE + ">? and " + IS_DONE + "=?";
         String[]  ARGS = new String[]{"0", String.valueOf(30), "0", "1"};

         int count = 0;
         Cursor cursor = getResolver().query(CONTENT_URI,  
        		 new String[]{"count(*) as my_number"}, WHERE,  
                 ARGS, null);
         if(cursor != null){
        	 while (cursor.moveToNext()) {
        		 count = cursor.getInt(cursor.getColumnIndex("my_number"));
        		}
        	  cursor.close();
         }
         return count;
    }

	/**
     * 更新删除标签
     */
    public int updateDeleteTag(long id, boolean delete){
            ContentValues values = new ContentValues();
            // Returns the number of rows updated: 0 when the id does not exist, 1 otherwise.
            values.put(IS_DELETED, delete?1:0);

            return getResolver().update(CONTENT_URI, values,
                    "_id=?", new String[]{id + ""});
    }

    /**
     * 更新完成标签
     */
    public int updateDoneTag(long id, boolean done){
        ContentValues values = new ContentValues();
        values.put(IS_DONE, done?1:0);

        return getResolver().update(CONTENT_URI, values,
                "_id=?", new String[]{id + ""});
    }

    /**
     * 更新轨迹时长
     */
    public int updateDuration(String bssid, GpsTrack gpsTrack){
        ContentValues values = new ContentValues();
        // The division by 1000 is undone by the "* 1000" in the point window math. Example: start
        // 5,000 and duration 65,000 store 65, and the window becomes 5,000 to 70,000.
        values.put(TOTAL_TIME, gpsTrack.duration / 1000);

        String where = CREATE_DATE+"=? and "+DEVICE_BSSID+"=?";
        // The row is matched by its create date and device, not by _id, so gpsTrack.start must
        // equal the CREATE_DATE stored at insert.
        String[] args = new String[]{String.valueOf(gpsTrack.start), bssid};
        //第一步，更新最后轨迹点
        TrackPointData last = new TrackPointData();
        last.type = 1;
        // With the same example, the end point gets time 70,000, the last instant of the track's
        // point window.
        last.time = gpsTrack.start + gpsTrack.duration;
        last.devBssid = bssid;
        // The point is written before the row's time changes. The returned count covers only the
        // track row update.
        pointDao.insertAndUpdate(last, gpsTrack.start, gpsTrack.duration);

        //第二步，更新轨迹时长
        return getResolver().update(CONTENT_URI, values, where, args);
    }

    /**
     * 更改gps文件路径
     */
    public int updateGpsDataFilePath(String oldName, String newName){
    	ContentValues values = new ContentValues();
        values.put(GPS_PATH, newName);
        // Exact match on the old name, and every row holding it is renamed. The result is the
        // number of rows changed.
        return getResolver().update(CONTENT_URI, values, GPS_PATH +"=?", new String[]{oldName});
    }
    
    /**
     * 更改轨迹地址
     * @param old
     * @param now
     */
    public void updateLocation(String old, String now){
        //更新起点
        ContentValues values = new ContentValues();
        // The start and end updates run separately, so a row whose start and end both equal old
        // has both replaced. Nothing wraps the two updates in a transaction.
        values.put(START_POS, now);
        getResolver().update(CONTENT_URI, values,
                START_POS+"=?", new String[]{old});
        //更新终点
        values = new ContentValues();
        values.put(END_POS, now);
        getResolver().update(CONTENT_URI, values, 
                END_POS+"=?", new String[]{old});
    }
    
    /**
     * 更新记录点
     * @param isStart
     * @param id
     * @param pos
     * @return
     */
    public int updatePos(boolean isStart, long id, String pos){
        ContentValues values = new ContentValues();
        // Exactly one of the two columns is written. newOneTrack uses this to store a position it
        // found among the points.
        if(isStart){
            values.put(START_POS, pos);
        }else{
            values.put(END_POS, pos);
        }
        return getResolver().update(CONTENT_URI, values, 
                "_id=?", new String[]{id+""});
    }

    /**
     * 更新手机轨迹点路径
     */
    public int updateRemoteGpsDatas(long id, String path){
        ContentValues values = new ContentValues();
        values.put(REMOTE_GPS_DATA_PATH, path);
        return getResolver().update(CONTENT_URI, values,
                "_id=?", new String[]{id + ""});
    }

    /**
     * 是否对应资源已经上传成功
     * @param id
     * @param b
     * @return
     */
    public int updateRemoteGpsOK(long id, boolean b) {
    	ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0, and queryNeedUpdateSvr selects rows still at 0.
        values.put(IS_REMOTE_UPDATE_OK, b?1:0);
        return getResolver().update(CONTENT_URI, values, 
                "_id=?", new String[]{id+""});
	}
    
    /**
     * 更新上传服务器id
     * @param id
     * @param svrId
     * @return
     */
    public int updateRemoteSvrId(long id, long svrId){
    	ContentValues values = new ContentValues();
        // A positive id moves the row into queryNeedUpdateSvr, and into queryNeedDeleteRemote once
        // it is flagged deleted. Writing -1 undoes both.
        values.put(REMOTE_SVR_ID, svrId);
        return getResolver().update(CONTENT_URI, values, 
                "_id=?", new String[]{id + ""});
    }

    /**
     * 更新轨迹原始视频路径地址
     * @param id
     * @param path
     * @return
     */
    public int updateResourcePath(long id, String path){
    	ContentValues values = new ContentValues();
        // cleanOldTrack never touches this value. deleteTrack removes the file only when the value
        // is a local path.
        values.put(REMOTE_RESOURCE_PATH, path);
        return getResolver().update(CONTENT_URI, values, 
                "_id=?", new String[]{id + ""});
    }
    
    /**
     * 更新评分
     * @param id
     * @param score
     * @return
     */
    public int updateScore(long id, int score){
        ContentValues values = new ContentValues();
        // A nonzero score stops newOneTrack from deriving one on read. Writing 0 returns the row
        // to the derived score.
        values.put(SCORE_DRIVE, score);
        return getResolver().update(CONTENT_URI, values, 
                "_id=?", new String[]{id + ""});
    }

    /**
     * 对应id缩略图片url更新
     * @param id
     * @param url
     */
    public int updateThumeb(long id, String url){
        ContentValues values = new ContentValues();
        // Passing null clears the thumbnail, which both cleanThumbException and
        // queryThumbNullTracks depend on.
        values.put(THUMB_URL, url);
        return getResolver().update(CONTENT_URI, values, 
                "_id=?", new String[]{id + ""});
    }
    
    /**
     * Every query that does not pass a flag uses this overload.
     */
    private MotionTrack newOneTrack(Cursor cursor){
    	return newOneTrack(cursor, true);
    }
    
    /**
     * 从游标创建一个轨迹实例，并解析其轨迹点数据
     * @param cursor
     * @return
     */
    private MotionTrack newOneTrack(Cursor cursor, boolean dtl){
        // Beyond mapping the row, each call runs three TrackPointDao queries over the window. It
        // may also write the start or end position back through updatePos, so a read can change
        // the table.
        MotionTrack track = new MotionTrack();
        track.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));

        track.thumbUrl = cursor.getString(cursor.getColumnIndex(THUMB_URL));
        track.startPos = cursor.getString(cursor.getColumnIndex(START_POS));
        track.endPos = cursor.getString(cursor.getColumnIndex(END_POS));
        track.gpsDataPath= cursor.getString(cursor.getColumnIndex(GPS_PATH));
        track.devBssid= cursor.getString(cursor.getColumnIndex(DEVICE_BSSID));
        // Reads the stored duration. The point window below is createTime to createTime +
        // totalTime * 1000, so a track with total time 0 has a window of a single instant.
        track.totalTime = cursor.getLong(cursor.getColumnIndex(TOTAL_TIME));
        track.avgSpeed = cursor.getInt(cursor.getColumnIndex(AVG_SPEED));
        track.peakSpeed = cursor.getInt(cursor.getColumnIndex(PEAK_SPEED));
        track.totalMileage = cursor.getInt(cursor.getColumnIndex(TOTAL_MILEAGE));
        
        track.createTime = cursor.getLong(cursor.getColumnIndex(CREATE_DATE));
        int deleted = cursor.getInt(cursor.getColumnIndex(IS_DELETED));
        // Only 1 counts as true. Any other stored value reads as false.
        track.isDeleted = deleted==1;
        int done = cursor.getInt(cursor.getColumnIndex(IS_DONE));
        track.isDone = done==1;
        track.score = cursor.getInt(cursor.getColumnIndex(SCORE_DRIVE));
        track.topElevation = cursor.getDouble(cursor.getColumnIndex(TOP_ELEVATION));
        track.averageElevation = cursor.getDouble(cursor.getColumnIndex(AVERAGE_ELEVATION));
        track.addElevation = cursor.getDouble(cursor.getColumnIndex(ADD_ELEVATION));
        track.totalElevationStr = cursor.getString(cursor.getColumnIndex(TOTAL_ELEVATION_STR));

        track.resourcePath = cursor.getString(cursor.getColumnIndex(REMOTE_RESOURCE_PATH));
        track.remoteGpsDatas = cursor.getString(cursor.getColumnIndex(REMOTE_GPS_DATA_PATH));
        track.remoteSvrId = cursor.getLong(cursor.getColumnIndex(REMOTE_SVR_ID));
        track.isRemoteUpdateOk = cursor.getInt(cursor.getColumnIndex(IS_REMOTE_UPDATE_OK))==1;
        track.sensorStatus = cursor.getInt(cursor.getColumnIndex(SENSOR_STATUS));

        // Positions that are null are replaced with a fixed default string. The "////" checks
        // below look for that substring when deciding whether to overwrite a position.
        if(track.startPos == null)
            track.startPos = "0000.00000////00000.00000";
        if(track.endPos == null)
            track.endPos = "0000.00000////00000.00000";

        //取轨迹点数据
        track.trackPointDatas = pointDao.queryAll(track.devBssid,
                track.createTime, track.createTime + track.totalTime * 1000);
        // The first and last GPS points bound the trimming below. Either one may be null, and then
        // that side is not trimmed.
        track.gpsFirst = pointDao.queryGpsFirst(track.devBssid,
                track.createTime, track.createTime + track.totalTime * 1000);
        track.gpsLast = pointDao.queryGpsLast(track.devBssid,
                track.createTime, track.createTime + track.totalTime * 1000);

        //解析详细数据
        for (Iterator<TrackPointData> ite = track.trackPointDatas.iterator(); ite.hasNext();) {
            // The iterator's remove keeps the list consistent while points are dropped during the
            // walk.
            TrackPointData pointData = ite.next();
            // START and END points are always kept. Any other point earlier than the first GPS fix
            // is removed before the switch, so it is never counted as a photo or event.
            if(pointData.type != TrackPointData.TYPE_START && pointData.type != TrackPointData.TYPE_END
                    && track.gpsFirst != null && track.gpsFirst.time > pointData.time){
                ite.remove();//早于第一个gps点的点，丢弃
                continue;
            }
            // The same rule at the tail: points after the last GPS fix are dropped unless their
            // type is START or END.
            if(pointData.type != TrackPointData.TYPE_START && pointData.type != TrackPointData.TYPE_END
                    &&track.gpsLast != null && track.gpsLast.time < pointData.time){
                ite.remove();//晚于最后一个gps点的点，丢弃
                continue;
            }
            // Counters start from the MotionTrack fields, and no other code in this method touches
            // them before this loop. Types without a case are kept but not counted.
            switch (pointData.type){
                case TrackPointData.TYPE_IMAGE://拍摄照片
                    track.photoNum ++;
                    break;
                case TrackPointData.TYPE_TURN://事件：急转弯
                    track.turnNum ++;
                    break;
                case TrackPointData.TYPE_ACCELERATION://事件：急加速
                    track.accelerationNum ++;
                    break;
                case TrackPointData.TYPE_BRAKES://事件：急刹车
                    track.brakesNum ++;
                    break;
                // A position is taken only when the point has a location other than the bare
                // "////" and startPos still contains "////". Once a real position is stored, later
                // reads leave it unchanged.
                case TrackPointData.TYPE_GPS_FIRST://开始位置点
                    if(pointData.location !=null
                            && !"////".equals(pointData.location)
                            && track.startPos.contains("////")){
                        track.startPos = pointData.location;
                        // Written through so the next read finds a real position and skips this
                        // branch.
                        updatePos(true, track.id, track.startPos);
                    }
                    break;
                case TrackPointData.TYPE_GPS_LAST://结束位置点
                    if(pointData.location !=null
                            && !"////".equals(pointData.location)
                            && track.endPos.contains("////")){
                        track.endPos = pointData.location;
                        // Same rule for the end position, stored through updatePos with isStart
                        // false.
                        updatePos(false, track.id, track.endPos);
                    }
                    break;
            }
        }
        //轨迹分数计算
        if(track.score == 0){//为0时动态增加评估分数
            // The three event counters each go through TrackGradeInfo.computeScore with the
            // selectors 4, 5 and 6, and the floats are summed.
            float deductionSum = TrackGradeInfo.computeScore(4, track.turnNum)
                    + TrackGradeInfo.computeScore(5, track.accelerationNum)
                    +TrackGradeInfo.computeScore(6, track.brakesNum);
            // Example: a sum of -12.4 rounds to -12 and gives 88, and a sum of -130 gives -30,
            // which is clamped to 0 below. The derived score is kept on the object only and is not
            // written to SCORE_DRIVE here.
            track.score = Math.round(deductionSum) + 100;
            // Keeps the shown score within 0 to 100.
            if(track.score < 0){//分数为负数则展示0分
                track.score = 0;
            }else if(track.score > 100){//分数为超过100则展示100分
                track.score = 100;
            }
        }
        return track;
    }

	/* (non-Javadoc)
	 * @see com.bririrex.app.sdk.provider.DbDao#insert(java.lang.Object)
	 */
	@Override
	public void insert(MotionTrack track) {
		
        // SCORE_DRIVE is not among the written columns, so a new row keeps the table's value for
        // it. Elsewhere in this class the score changes only through updateScore.
        ContentValues values = new ContentValues();

        values.put(THUMB_URL, track.thumbUrl);
        values.put(START_POS, track.startPos);
        values.put(END_POS, track.endPos);
        values.put(GPS_PATH, track.gpsDataPath);
        values.put(DEVICE_BSSID, track.devBssid);
        values.put(TOTAL_TIME, track.totalTime);
        values.put(AVG_SPEED, track.avgSpeed);
        values.put(PEAK_SPEED, track.peakSpeed);
        values.put(TOTAL_MILEAGE, track.totalMileage);
        
        // CREATE_DATE is the key that updateDuration, queryByTime and the point window all use, so
        // it must be set before insert.
        values.put(CREATE_DATE, track.createTime);
        values.put(IS_DELETED, track.isDeleted?1:0);
        values.put(IS_DONE, track.isDone?1:0);
        values.put(TOP_ELEVATION, track.topElevation);
        values.put(AVERAGE_ELEVATION, track.averageElevation);
        values.put(ADD_ELEVATION, track.addElevation);
        values.put(TOTAL_ELEVATION_STR, track.totalElevationStr);
        
        values.put(REMOTE_RESOURCE_PATH, track.resourcePath);
        values.put(REMOTE_GPS_DATA_PATH, track.remoteGpsDatas);
        values.put(REMOTE_SVR_ID, track.remoteSvrId);
        values.put(IS_REMOTE_UPDATE_OK, track.isRemoteUpdateOk);
        values.put(SENSOR_STATUS, track.sensorStatus);

        // The resolver's returned URI is not used. The id comes from a separate last-rowid lookup
        // right after the insert, which assumes no other insert on the table happens in between.
        getResolver().insert(CONTENT_URI, values);
        track.id = queryLastInsertRowid(CONTENT_URI);
	}
	
	/**
     * 文件路径如果存在
     * @param path
     * @return
     */
    public boolean isContainPath(String path, String key){
    	// The key is concatenated into the SQL as a column name, so it must be one of this table's
    	// columns. Only the path is bound, and it matches as a substring with LIKE semantics.
    	String WHERE = key + " LIKE ?";
        Cursor cursor = getResolver().query(CONTENT_URI, new String[]{key}, 
                WHERE, new String[]{"%" + path + "%"}, BaseColumns._ID + " desc limit 0, 1");
        boolean result = false;
        if(cursor != null){
        	if(cursor.moveToNext()){
        		result = true;
        	}
            cursor.close();
        }
        return result;
    }

	/* (non-Javadoc)
	 * @see com.bririrex.app.sdk.provider.DbDao#update(java.lang.Object)
	 */
	@Override
	public int update(MotionTrack track) {
		// Writes the same columns as insert, leaving out SCORE_DRIVE, so every listed field on the
		// track overwrites its row. Fields left unset on the object replace the stored values too.
		ContentValues values = new ContentValues();

        values.put(THUMB_URL, track.thumbUrl);
        values.put(START_POS, track.startPos);
        values.put(END_POS, track.endPos);
        values.put(GPS_PATH, track.gpsDataPath);
        values.put(DEVICE_BSSID, track.devBssid);
        values.put(TOTAL_TIME, track.totalTime);
        values.put(AVG_SPEED, track.avgSpeed);
        values.put(PEAK_SPEED, track.peakSpeed);
        values.put(TOTAL_MILEAGE, track.totalMileage);
        
        values.put(CREATE_DATE, track.createTime);
        values.put(IS_DELETED, track.isDeleted?1:0);
        values.put(IS_DONE, track.isDone?1:0);
        values.put(TOP_ELEVATION, track.topElevation);
        values.put(AVERAGE_ELEVATION, track.averageElevation);
        values.put(ADD_ELEVATION, track.addElevation);
        values.put(TOTAL_ELEVATION_STR, track.totalElevationStr);
        
        values.put(REMOTE_RESOURCE_PATH, track.resourcePath);
        values.put(REMOTE_GPS_DATA_PATH, track.remoteGpsDatas);
        values.put(REMOTE_SVR_ID, track.remoteSvrId);
        values.put(IS_REMOTE_UPDATE_OK, track.isRemoteUpdateOk);
        values.put(SENSOR_STATUS, track.sensorStatus);
        
        // Matched by track.id. A track never inserted through insert may carry an id that matches
        // no row, and the result is then 0.
        return getResolver().update(CONTENT_URI, values, 
                "_id=?", new String[]{track.id + ""});
	}
}
