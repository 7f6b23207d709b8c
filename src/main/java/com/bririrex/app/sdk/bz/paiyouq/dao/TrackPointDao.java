/*
 * Stores GPS track points in the "trackpoint" table. All access goes through the ContentResolver
 * at CONTENT_URI, and rows are mapped to and from TrackPointData by newContentValues and
 * newOneObject. The query methods filter by device BSSID, point type and a time window, widening
 * each bound by one so that the strict SQL comparisons still include the endpoints.
 * insertAndUpdate merges a point: it looks for a matching stored row with querySame, then either
 * inserts the point or overwrites that row under per-type time rules. A location of "////" marks
 * rows that queryNotLocation returns for an address, which updateLocation then writes back.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.util.PositionUtil;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

public class TrackPointDao extends DbDao<TrackPointData> {
    public final static String PATH = "trackpoint";
    public final static String PATH_ITEM = "trackpoint/*";

    /**
     * The table name PATH is also the URI path segment, so CONTENT_URI and CREATE_SQL always refer
     * to the same name.
     */
    public final static Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vy.app.trackpoint";
    public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vy.app.trackpoint";

    public final static String TYPE = "point_type";
    public final static String GPS_TYPE = "gps_type";
    public final static String LATITUDE = "latitude";
    public final static String LONGITUDE = "longitude";
    public final static String TIME = "time";
    public final static String SPEED = "speed";
    public final static String ELEVATION = "elevation";
    public final static String LOCATION = "location";
    public final static String IMG_LOCA_NAME = "img_loca_name";
    public final static String IMG_REMOTE_PATH = "img_remote_path";
    public final static String AVERAGE_COLOR = "average_color";
    public final static String CAR_PROPERTY_DATA = "car_property_data";
    public final static String DEV_BSSID = "dev_bssid";

    /**
     * Columns are read back by name through getColumnIndex, so their order here can change freely.
     * Each name must still match the constants used in newContentValues and newOneObject, and _id
     * is filled by AUTOINCREMENT.
     */
    public final static String CREATE_SQL = "CREATE TABLE " +PATH +" ("
            + "_id" +" INTEGER PRIMARY KEY AUTOINCREMENT,"
            + TYPE +" TINYINT,"
            + GPS_TYPE +" TINYINT,"
            + LATITUDE +" DOUBLE,"
            + LONGITUDE +" DOUBLE,"
            + TIME +" BIGINT,"
            + SPEED +" TINYINT,"
            + ELEVATION +" TINYINT,"
            + LOCATION +" VARCHAR,"
            //保存名称
            + IMG_LOCA_NAME + " VARCHAR,"
            + IMG_REMOTE_PATH + " VARCHAR,"
            + AVERAGE_COLOR +" VARCHAR,"
            + CAR_PROPERTY_DATA +" VARCHAR,"
            + DEV_BSSID +" VARCHAR"
            +")";


    /**
     * Returns an empty list, so no columns beyond those in CREATE_SQL are reported as added.
     */
    public static List<VColumn> getNewAddColumns() {
        List<VColumn> list = new ArrayList<>();
        return list;
    }

    public TrackPointDao(Context context) {
        super(context);
    }

    /**
     * Every column except _id is mapped. An insert therefore lets the database assign the key, and
     * update never rewrites it; update picks the row through its where clause instead.
     */
    private ContentValues newContentValues(TrackPointData trackPoint) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(TYPE, trackPoint.type);
        initialValues.put(GPS_TYPE, trackPoint.gpsType);
        initialValues.put(LATITUDE, trackPoint.latitude);
        initialValues.put(LONGITUDE, trackPoint.longitude);
        initialValues.put(TIME, trackPoint.time);
        initialValues.put(SPEED, trackPoint.speed);
        initialValues.put(ELEVATION, trackPoint.elevation);
        initialValues.put(LOCATION, trackPoint.location);
        initialValues.put(IMG_LOCA_NAME, trackPoint.imgName);
        initialValues.put(IMG_REMOTE_PATH, trackPoint.imgRemotePath);
        initialValues.put(AVERAGE_COLOR, trackPoint.averageColor);
        initialValues.put(CAR_PROPERTY_DATA, trackPoint.carPropertyData);
        initialValues.put(DEV_BSSID, trackPoint.devBssid);
        return initialValues;
    }

    /**
     * Builds one object from the row the cursor currently points at, so callers must move the
     * cursor onto a row first. Every query here passes a null projection, which keeps all the
     * columns these name lookups need.
     */
    private TrackPointData newOneObject(Cursor cursor) {
        TrackPointData trackPoint = new TrackPointData();
        trackPoint.id = cursor.getLong(cursor.getColumnIndex("_id"));
        trackPoint.type = cursor.getInt(cursor.getColumnIndex(TYPE));
        trackPoint.gpsType = cursor.getInt(cursor.getColumnIndex(GPS_TYPE));
        trackPoint.latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
        trackPoint.longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
        trackPoint.time = cursor.getLong(cursor.getColumnIndex(TIME));
        trackPoint.speed = cursor.getInt(cursor.getColumnIndex(SPEED));
        trackPoint.elevation = cursor.getInt(cursor.getColumnIndex(ELEVATION));
        trackPoint.location = cursor.getString(cursor.getColumnIndex(LOCATION));
        trackPoint.imgName = cursor.getString(cursor.getColumnIndex(IMG_LOCA_NAME));
        trackPoint.imgRemotePath = cursor.getString(cursor.getColumnIndex(IMG_REMOTE_PATH));
        trackPoint.averageColor = cursor.getString(cursor.getColumnIndex(AVERAGE_COLOR));
        trackPoint.carPropertyData = cursor.getString(cursor.getColumnIndex(CAR_PROPERTY_DATA));
        trackPoint.devBssid = cursor.getString(cursor.getColumnIndex(DEV_BSSID));
        return trackPoint;
    }

    @Override
    public List<TrackPointData> queryAll() {
        // A null projection returns every column, which newOneObject needs. A null cursor yields
        // an empty list rather than null.
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
        ArrayList<TrackPointData> list = new ArrayList<>();
        if (cursor != null) {
            TrackPointData trackPoint;
            while (cursor.moveToNext()) {
                trackPoint = newOneObject(cursor);
                list.add(trackPoint);
            }

            cursor.close();
        }

        return list;
    }

    /**
     * Start and end are inclusive. With startTime 100 and endTime 200 the arguments are "99" and
     * "201", so "time>99 and time<201" keeps times 100 through 200.
     */
    public List<TrackPointData> queryAll(String bssid, long startTime, long endTime) {
        String[] args = {bssid, String.valueOf(startTime-1), String.valueOf(endTime+1)};
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, DEV_BSSID+"=? and "+TIME+">? and "+TIME+"<?", args, null);
        ArrayList<TrackPointData> list = new ArrayList<>();
        if (cursor != null) {
            TrackPointData trackPoint;
            while (cursor.moveToNext()) {
                trackPoint = newOneObject(cursor);
                list.add(trackPoint);
            }

            cursor.close();
        }

        return list;
    }

    public List<TrackPointData> queryNotLocation() {
        // Selects rows that still carry the "////" location marker, skipping those with latitude
        // 0, newest time first. insertAndUpdate sets this marker when a stored point moves.
        String[] args = {"////", "0"};
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, "location=? and latitude<>?", args, TIME+" desc");
        ArrayList<TrackPointData> list = new ArrayList<>();
        if (cursor != null) {
            TrackPointData trackPoint;
            while (cursor.moveToNext()) {
                trackPoint = newOneObject(cursor);
                list.add(trackPoint);
            }

            cursor.close();
        }

        return list;
    }


    /**
     * Finds the stored row an incoming point should merge into, returning the first row the
     * provider yields or null. Property points match on BSSID and property data alone, with no
     * type or time condition. Start, end and GPS first/last points match BSSID and type within a
     * time window. Every other type needs BSSID, type and exactly the same time.
     */
    private TrackPointData querySame(TrackPointData point, long startTime, long endTime) {
        String sql;
        String[] args;
        switch (point.type) {
            case TrackPointData.TYPE_PROPERTY : {
                sql = DEV_BSSID+"=? and "+ CAR_PROPERTY_DATA+"=?";
                args = new String[] {point.devBssid, point.carPropertyData};
                break;
            }
            case TrackPointData.TYPE_START:
            case TrackPointData.TYPE_END: {
                sql = DEV_BSSID+"=? and "+TYPE+"=? and "+TIME+">? and "+TIME+"<?";
                args = new String[] {point.devBssid, String.valueOf(point.type), String.valueOf(startTime-1), String.valueOf(startTime+endTime+1)};
                break;
            }
            case TrackPointData.TYPE_GPS_FIRST:
            case TrackPointData.TYPE_GPS_LAST: {
                sql = DEV_BSSID+"=? and "+TYPE+"=? and "+TIME+">? and "+TIME+"<?";
                args = new String[] {point.devBssid, String.valueOf(point.type), String.valueOf(startTime-1), String.valueOf(startTime+endTime+1)};
                break;
            }
            default: {
                sql = DEV_BSSID+"=? and "+TYPE+"=? and "+TIME+"=?";
                args = new String[] {point.devBssid, String.valueOf(point.type), String.valueOf(point.time)};
                break;
            }
        }

        TrackPointData trackPoint = null;
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, sql, args, null);
        if (cursor != null) {
            // Only the first row is read. No sort order is given, so when several rows match,
            // which one comes first is left to the provider.
            while (cursor.moveToNext()) {
                trackPoint = newOneObject(cursor);
                break;
            }
            cursor.close();
        }
        return trackPoint;
    }

    public TrackPointData queryGpsLast(String devBssid, long startTime, long endTime) {
        // Looks for type 8 rows inside the inclusive window. The loop keeps the greatest time, and
        // on a tie the strict comparison keeps the row seen first; null means no row matched.
        String selection = DEV_BSSID+"=? and "+TIME+">? and "+TIME+"<? and "+TYPE+"=?";
        String[] selectionArgs = {devBssid, String.valueOf(startTime-1), String.valueOf(endTime+1), String.valueOf(8)};
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
        TrackPointData data = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TrackPointData point = newOneObject(cursor);
                if (data == null || data.time < point.time) {
                    data = point;
                }
            }
            cursor.close();
        }
        return data;
    }

    public TrackPointData queryGpsFirst(String devBssid, long startTime, long endTime) {
        // Mirrors queryGpsLast for type 7 rows but keeps the smallest time. For times 50, 30 and
        // 30 read in that order, the first 30 is returned.
        String selection = DEV_BSSID+"=? and "+TIME+">? and "+TIME+"<? and "+TYPE+"=?";
        String[] selectionArgs = {devBssid, String.valueOf(startTime-1), String.valueOf(endTime+1), String.valueOf(7)};
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
        TrackPointData data = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TrackPointData point = newOneObject(cursor);
                if (data == null || data.time > point.time) {
                    data = point;
                }
            }
            cursor.close();
        }
        return data;
    }

    public TrackPointData queryGpsData(String devBssid, long startTime, long endTime, int type) {
        // Returns the first matching row without comparing times, unlike queryGpsFirst and
        // queryGpsLast. With several matches the result depends on provider order.
        String selection = DEV_BSSID+"=? and "+TYPE+"=? and "+TIME+">? and "+TIME+"<?";
        String[] selectionArgs = {devBssid, String.valueOf(type), String.valueOf(startTime-1), String.valueOf(endTime+1)};
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
        TrackPointData data = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                data = newOneObject(cursor);
                break;
            }
            cursor.close();
        }
        return data;
    }

    @Override
    public void insert(TrackPointData data) {
        // data.id is assigned from the inherited queryLastInsertRowid after the insert, and update
        // later relies on that id to find the row.
        mContext.getContentResolver().insert(CONTENT_URI, newContentValues(data));
        data.id = queryLastInsertRowid(CONTENT_URI);
    }

    public int delete(long startTime, long endTime) {
        // Unlike the queries, this window is widened by 1000 on each side. With startTime 5000 and
        // endTime 9000, rows with times 4001 through 9999 are deleted. Returns the count the
        // provider reports.
        String[] args = {String.valueOf(startTime-1000), String.valueOf(endTime+1000)};;
        return mContext.getContentResolver().delete(CONTENT_URI, TIME+">? and "+TIME+"<?", args);
    }

    @Override
    public int update(TrackPointData data) {
        // Matches on _id only, so data.id must come from insert or a query. An id with no row
        // updates nothing and returns 0.
        return mContext.getContentResolver().update(CONTENT_URI, newContentValues(data), "_id=?", new String[]{data.id+""});
    }

    /**
     * A null point is ignored. Otherwise the point is merged into the row querySame finds, and
     * inserted when there is none.
     */
    public void insertAndUpdate(TrackPointData point, final long startTime, final long endTime) {
        if (point == null) {
            return;
        }
        TrackPointData data = querySame(point, startTime, endTime);
        if (data == null) {
            insert(point);
        } else {
            // types 1 and 8 only accept newer points, types 0 and 7 only older ones
            switch (point.type) {
                // With a stored end point at time 1000, a new one at 900 is logged and dropped,
                // while one at 1200 replaces it. Types not listed in this switch are overwritten
                // without any time check.
                case TrackPointData.TYPE_GPS_LAST:
                case TrackPointData.TYPE_END: {
                    if (point.time < data.time) {
                        VLog.v("TrackPointDao", "update error [" + startTime + "," + endTime + "] dataTime:" + point.time + " dataType:" + point.type);
                        return;
                    }
                    break;
                }
                case TrackPointData.TYPE_START:
                case TrackPointData.TYPE_GPS_FIRST: {
                    if (point.time > data.time) {
                        VLog.v("TrackPointDao", "update error [" + startTime + "," + endTime + "] dataTime:" + point.time + " dataType:" + point.type);
                        return;
                    }
                    break;
                }
            }
            VLog.v("TrackPointDao", "update ok [" + startTime + ", " + endTime + "] dataTime:" + point.time + " dataType:" + point.type);
            VLatLng center = new VLatLng(point.latitude, point.longitude, point.gpsType);
            VLatLng old = new VLatLng(data.latitude, data.longitude, data.gpsType);
            // If the new position is more than 100 from the stored one by
            // PositionUtil.getDistance, the old address is reset to "////". queryNotLocation will
            // then return the row again.
            if (PositionUtil.getDistance(center, old) > 100) {
                data.location = "////";
            }
            // Type, BSSID and the image fields stay as stored. Only position, GPS type, elevation,
            // speed, time and property data come from the new point.
            data.latitude = point.latitude;
            data.longitude = point.longitude;
            data.gpsType = point.gpsType;
            data.elevation = point.elevation;
            data.speed = point.speed;
            data.time = point.time;
            data.carPropertyData = point.carPropertyData;
            // A null or unchanged image name keeps the stored image. A new name replaces it and
            // clears the remote path and average colour that went with the previous name.
            if (point.imgName != null && ! point.imgName.equals(data.imgName)) {
                data.imgName = point.imgName;
                data.imgRemotePath = null;
                data.averageColor = null;
            }
            // Writes back by the stored row's _id, so the merge changes that row in place rather
            // than adding a new one.
            update(data);
        }
    }

    /**
     * Changes only the location column of one row and leaves the rest as stored. Returns the
     * number of rows updated.
     */
    public int updateLocation(long id, String location) {
        ContentValues values = new ContentValues();
        values.put(LOCATION, location);
        return mContext.getContentResolver().update(CONTENT_URI, values, "_id=?", new String[]{id+""});
    }

}
