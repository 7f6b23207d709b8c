/*
 * Maps VVideo objects to and from the "vvideo" table behind the app's content provider at
 * CONTENT_URI, and also reads the system MediaStore video table. Each query builds a selection
 * with "?" placeholders and string arguments, and most sort newest first by create_date. Row
 * queries hand their cursor to unpackData, which turns rows into VVideo objects and closes the
 * cursor. Count queries read a single count(*) column aliased as my_number. Writes go through the
 * content resolver keyed by _id or file_path. The two path-based deletes then call scanFileByPath,
 * which, when the global config allows it, asks the media scanner to rescan the paths and removes
 * MediaStore rows for paths the table no longer holds.
 */
package com.bririrex.app.sdk.bz.albummgr.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.FileOptUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Typed DbDao for VVideo that overrides its insert, queryAll and update; mContext and
 * queryLastInsertRowid are inherited, and every call here goes through mContext's content
 * resolver.
 */
public class VVideoDao extends DbDao<VVideo> {
    /**
     * Serves as both the table name in CREATE_SQL and the path segment appended to the provider's
     * base URI.
     */
    public static final String PATH           = "vvideo";
    /**
     * Path pattern with a wildcard segment, in the form used to match a single item under the
     * vvideo path.
     */
    public static final String PATH_ITEM      = "vvideo/*";

    /**
     * Base content URI plus "vvideo"; every provider query, insert, update and delete in this
     * class targets it.
     */
    public static final Uri CONTENT_URI       = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH)
            .build();
    // URI,CURSOR
    public static final String CONTENT_TYPE      = "vnd.android.cursor.dir/vnd.vy.app.vvideo";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vy.app.vvideo";

    /**
     * Column names shared by the schema, the queries and the ContentValues in insert and update.
     */
    public static final String FILE_PATH      = "file_path";
    public static final String FILE_SIZE      = "file_size";
    public static final String FILE_TYPE      = "file_type";
    /**
     * Holds the album id; methods that take deviceId or cameraId filter on this same column.
     */
    public static final String FILE_ALBUM     = "album_id";
    public static final String FILE_STORY     = "story_id";
    /**
     * The four flag columns (new, fave, is_deleted, is_down_finish) are written as 1 or 0 by
     * insert and update, and unpackData reads them back as true only for exactly 1.
     */
    public static final String IS_NEW         = "new";
    public static final String IS_FAVE        = "fave";
    public static final String IS_DELETE      = "is_deleted";
    public static final String IS_DOWN_FINISH = "is_down_finish";
    /**
     * Location, longitude and latitude are stored and read as strings, not numbers.
     */
    public static final String LOCATION       = "location";
    public static final String LONGITUDE      = "longitude";
    public static final String LATITUDE       = "latitude";
    /**
     * Sort key for nearly every query here, always "desc", so the newest rows come first.
     */
    public static final String DATE           = "create_date";
    public static final String DURATION       = "duration";
    public static final String DES            = "des";
    public static final String CODE_RATE          = "codeRate";
    /**
     * Absent from CREATE_SQL; it is listed only in getNewAddColumns, with default 0.
     */
    public static final String OBTAIN_THUMBURL       = "obtain_thumburl";
    
    // 创建表
    public static final String CREATE_SQL     = "CREATE TABLE " + PATH + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + FILE_PATH
            + " VARCHAR," + FILE_SIZE + " BIGINT," + FILE_TYPE + " TINYINT," + FILE_ALBUM + " TINYINT," + FILE_STORY
            + " TINYINT," + IS_NEW + " TINYINT," + IS_FAVE + " TINYINT," + IS_DELETE + " TINYINT," + IS_DOWN_FINISH
            + " TINYINT," + LOCATION + " VARCHAR," + LONGITUDE + " VARCHAR," + LATITUDE + " VARCHAR," + DATE + " BIGINT,"
            + DURATION + " BIGINT," 
            + DES + " VARCHAR," 
            + CODE_RATE + " TINYINT" + ")";
    /**
     * Defaults checkFile to true, so rows whose file no longer exists on disk are dropped from the
     * result.
     */
    private List<VVideo> unpackData(Cursor cursor) {
        return unpackData(cursor, true);
    }
    public VVideoDao(Context context) {
        super(context);
    }
    
    /**
     * Lists columns with their SQL types and default values: three with a null default, and
     * obtain_thumburl with 0. Duration, story_id and des also appear in CREATE_SQL, while
     * obtain_thumburl appears only here.
     */
    public static List<VColumn> getNewAddColumns() {
        List<VColumn> columns = new ArrayList<>();
        columns.add(new VColumn(VVideoDao.DURATION, "BIGINT", null));
        columns.add(new VColumn(VVideoDao.FILE_STORY, "TINYINT", null));
        columns.add(new VColumn(VVideoDao.DES, "VARCHAR", null));
        columns.add(new VColumn(VVideoDao.OBTAIN_THUMBURL, "TINYINT", 0));
        return columns;
    }

    /**
     * Returns obtain_thumburl from the first row whose file_path equals path exactly; returns 0
     * when no row matches or the cursor is null. updateThumbCreateNumByPath writes the same value.
     */
    public int checkThumbCreateNum(String path) {
        String[] columns = new String[] { OBTAIN_THUMBURL };
        String selection = FILE_PATH + "=?";
        String selectionArgs[] = { path };
        int thumbNum = 0;
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, columns, selection, selectionArgs, null);
        if (null != cursor) {
            if (cursor.moveToNext()) {
                thumbNum = cursor.getInt(cursor.getColumnIndex(OBTAIN_THUMBURL));
            }
            cursor.close();
        }
        return thumbNum;
    }
    /**
     * A null selection deletes every row; the result is the provider's count of deleted rows.
     */
    public int deleteAllData() {
        return mContext.getContentResolver().delete(CONTENT_URI, null, null);
    }

    /**
     * Deletes rows that are not downloaded (is_down_finish 0) in the given album. Passing null
     * makes scanFileByPath return at once, so no media scan follows this delete.
     */
    public int deleteNoneDownload(int deviceId) {
        String selection = IS_DOWN_FINISH + "=? and " + FILE_ALBUM + "=?";
        String selectionArgs[] = { "0", deviceId + "" };
        int toRet = mContext.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
        scanFileByPath(null);
        return toRet;
    }

    /**
     * The row is deleted before the scan, so scanAlbum's isContainPath(path) check then fails and
     * the MediaStore entry with the same DATA path is removed too, provided scanning is enabled.
     */
    public int deleteVideoByFilePath(String path) {
        String selection = FILE_PATH + "=?";
        String selectionArgs[] = { path };
        int toRet =  mContext.getContentResolver().delete(CONTENT_URI, selection, selectionArgs);
        scanFileByPath(new String[] {path});
        return toRet;
    }

    /**
     * Substring match: "%" wraps the path, so "a.mp4" also matches "/x/data.mp4", and any "%" or
     * "_" inside path acts as a wildcard. Returns true when at least one row comes back; the limit
     * stops the query at one.
     */
    public boolean isContainPath(String  path) {
        String selection = FILE_PATH + " LIKE ?";
        String selectionArgs[] = { "%" + path + "%" };
        String[] columns = new String[] { FILE_PATH };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, columns, selection, selectionArgs, DATE + " desc limit 0, 1");
        boolean res = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                res = true;
            }
            cursor.close();
        }
        return res;
    }

    /**
     * No selection, so deleted and not-yet-downloaded rows are included; checkFile decides whether
     * rows with missing files are dropped.
     */
    public List<VVideo> queryAll(boolean checkFile) {
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, DATE + " desc");
        return unpackData(cursor, checkFile);
    }

    /**
     * Rows in the album that are not marked deleted, newest first, without checking the file on
     * disk.
     */
    public List<VVideo> queryAllByAlbumId(long albumId) {
        String selection = IS_DELETE + "=? and " + FILE_ALBUM + "=?";
        String selectionArgs[] = { "0", String.valueOf(albumId) };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, DATE + " desc");
        return unpackData(cursor, false);
    }
    
    /**
     * Same as queryAllByAlbumId but filters on story_id.
     */
    public List<VVideo> queryAllByStoryId(long storyId) {
        String selection = IS_DELETE + "=? and " + FILE_STORY + "=?";
        String selectionArgs[] = { "0", String.valueOf(storyId) };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, DATE + " desc");
        return unpackData(cursor, false);
    }

    /**
     * "Exist" means is_deleted 0 and is_down_finish 1; unpackData also drops rows whose file is
     * missing.
     */
    public List<VVideo> queryAllExist() {
        String selection = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=?";
        String selectionArgs[] = { "0", "1" };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, DATE + " desc");
        return unpackData(cursor);
    }

    /**
     * Adds an exact file_type match to the existing-row filter.
     */
    public List<VVideo> queryAllExistByType(int type) {
        String selection = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=? and " + FILE_TYPE + "=?";
        String selectionArgs[] = { "0", "1", String.valueOf(type) };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, DATE + " desc");
        return unpackData(cursor);
    }

    /**
     * Each excluded type gets its own placeholder, for example {1,2} becomes "?,?", in a NOT IN
     * list. Rows with a negative duration are left out.
     */
    public List<VVideo> queryAllExistExcludeType(int[] excludeType) {
        // selectionArgs holds the two fixed flags, one slot per excluded type and the trailing
        // duration bound; for {1,2} it becomes ["0","1","1","2","0"], matching the is_deleted,
        // is_down_finish, two NOT IN and duration placeholders in order.
        StringBuilder excludeTypeSb = new StringBuilder();
        String selectionArgs[] = new String[3 + excludeType.length];
        selectionArgs[0] = "0";
        selectionArgs[1] = "1";
        for (int i = 0; i < excludeType.length; i++) {
            int type = excludeType[i];
            selectionArgs[2 + i] = String.valueOf(type);
            if (i == excludeType.length - 1) {
                excludeTypeSb.append("?");
            } else {
                excludeTypeSb.append("?");
                excludeTypeSb.append(",");
            }
        }
        // Final argument fills the duration ">=?" placeholder that closes the selection.
        selectionArgs[2 + excludeType.length] = "0";
        String selection = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=? and " + FILE_TYPE + " not in (" + excludeTypeSb + ")" + " and " + DURATION
                + ">=?";
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs,
                DATE + " desc");
        return unpackData(cursor);
    }

    /**
     * No is_deleted filter, so rows marked deleted still appear when their fave flag matches; only
     * downloaded rows qualify.
     */
    public List<VVideo> queryAllExistFave(boolean isFave) {
        String selection = IS_DOWN_FINISH + "=? and " + IS_FAVE + "=?";
        String selectionArgs[] = { "1", isFave ? "1" : "0" };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, DATE + " desc");
        return unpackData(cursor);
    }

    /**
     * Admin callers read the system MediaStore, and all others read the app's own table.
     */
    public List<VVideo> queryAllLocal(int size, boolean isAdmin) {
        if(isAdmin) {
            return queryAllLocalAdmin(size);
        }
        return queryAllLocalNomal(size);
    }
    /**
     * Builds VVideo objects straight from MediaStore video rows rather than the app table, so
     * their ids are not set from the vvideo table.
     */
    public List<VVideo> queryAllLocalAdmin(int size) {
        List<VVideo> videoList = new ArrayList<>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor;
        // With size > 0, the result is limited to the newest size rows by date added. Above SDK 28
        // the limit, sort column and direction go in a query-argument Bundle; older versions
        // append "limit 0, size" to the sort-order string.
        if (size > 0 ) {
            if (Build.VERSION.SDK_INT > 28) {
                Bundle queryArgs = new Bundle();
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, size);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
                        new String[]{MediaStore.Video.VideoColumns.DATE_ADDED});
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                        ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                cursor = mContext.getContentResolver().query(
                        uri, null, queryArgs, null);
            }else {
                String sortOrder = MediaStore.Video.VideoColumns.DATE_ADDED + " desc limit 0, "+size;
                cursor = mContext.getContentResolver().query(uri, null, null, null, sortOrder);
            }

        } else {
            // With size <= 0 there is neither a limit nor a sort order, so rows come back in the
            // provider's default order.
            cursor = mContext.getContentResolver().query(uri, null, null, null, null);
        }

        if (cursor == null) {
            return videoList;
        }
        while (cursor.moveToNext()) {
            // DATA holds the file path; rows with a null or empty path are skipped.
            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
            if (url!=null && !url.isEmpty()) {
                VVideo video = new VVideo(new File(url));
                video.updateCacheImgUrl();
                // The MediaStore duration is copied only when the object still reports 0 after
                // construction and updateCacheImgUrl.
                if (video.duration == 0) {
                    video.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                }
                // The album id is derived from the path, and the video is marked downloaded
                // because the file is already on the device.
                video.albumsId = VAlbum.getIdByPath(video.localUrl);
                video.isDownFinish = true;
                videoList.add(video);
            }
        }
        cursor.close();
        return videoList;
    }
    /**
     * Reads the app table with the file check on; size > 0 appends "limit 0, size" after the
     * create_date sort, and otherwise no order or limit is given.
     */
    public List<VVideo> queryAllLocalNomal(int size) {
        String sortOrder = null;
        if (size > 0) {
            sortOrder = DATE + " desc limit 0, "+size;
        }

        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, sortOrder);
        return unpackData(cursor);
    }

    /**
     * Exact-path lookup without the file-existence check.
     */
    public VVideo queryByFilePath(String path) {
        return queryByFilePath(path, false);
    }

    /**
     * Counts every row, including deleted and undownloaded ones. count(*) yields one row, so the
     * loop keeps that single value; returns 0 if the cursor is null.
     */
    public int queryCount() {
        int res = 0;
        String[] columns = new String[] { "count(*) as my_number" };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, columns, null, null, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                res = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return res;
    }

    /**
     * Counts rows in the album that are not marked deleted.
     */
    public int queryCountByAlbumId(int albumId) {
        String selection = IS_DELETE + "=? and " + FILE_ALBUM + "=?";
        String selectionArgs[] = { "0", String.valueOf(albumId) };
        int num = 0;
        String[] columns = new String[] { "count(*) as my_number" };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, columns, selection, selectionArgs, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                num = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return num;
    }

    /**
     * Counts rows that are downloaded and not marked deleted, the same filter as queryAllExist.
     */
    public int queryCountExist() {
        String selection = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=?";
        String selectionArgs[] = { "0", "1" };
        int num = 0;
        String[] columns = new String[] { "count(*) as my_number" };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, columns, selection, selectionArgs, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                num = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return num;
    }

    /**
     * Counts existing rows of one file_type.
     */
    public int queryCountExistByType(int type) {
        String selection = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=? and " + FILE_TYPE + "=?";
        String selectionArgs[] = { "0", "1", String.valueOf(type) };
        int num = 0;
        String[] columns = new String[] { "count(*) as my_number" };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, columns, selection, selectionArgs, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                num = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return num;
    }

    /**
     * Counts downloaded rows by fave flag, including ones marked deleted.
     */
    public int queryCountExistFave(boolean isFave) {
        String selection = IS_DOWN_FINISH + "=? and " + IS_FAVE + "=?";
        String selectionArgs[] = { "1", isFave ? "1" : "0" };
        int num = 0;
        String[] columns = new String[] { "count(*) as my_number" };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, columns, selection, selectionArgs, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                num = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return num;
    }

    /**
     * Rows in the album that are marked deleted but not favourited, newest first, without a file
     * check.
     */
    public List<VVideo> queryDeletesByAlbumId(long albumId) {
        String selection = IS_FAVE + "=? and " + IS_DELETE + "=? and " + FILE_ALBUM + "=?";
        String selectionArgs[] = { "0", "1", String.valueOf(albumId) };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, DATE + " desc");
        return unpackData(cursor, false);
    }

    /**
     * 查询同步未下载的个数
     * 
     * @param cameraId
     * @return
     */
    public int queryNeedDownCountByAlbumId(int cameraId) {
        // Counts rows in the album that are neither downloaded nor marked deleted; cameraId fills
        // the album_id placeholder.
        String[] columns = new String[] { "count(*) as my_number" };
        String selection = IS_DOWN_FINISH + "=? and " + IS_DELETE + "=? and " + FILE_ALBUM + "=?";
        String selectionArgs[] = { "0", "0", String.valueOf(cameraId) };
        int num = 0;
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, columns, selection, selectionArgs, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                num = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return num;
    }

    /**
     * Returns the paths in the album whose file_path does not contain localUrl as a substring; as
     * with LIKE elsewhere, "%" and "_" in localUrl act as wildcards.
     */
    public ArrayList<String> queryNotLikeAlbumPaths(int albumId, String localUrl) {
        ArrayList<String> paths = new ArrayList<>();
        String selection = FILE_ALBUM + "=? and " + FILE_PATH + " NOT LIKE ?";
        String[] selectionArgs = { "" + albumId, "%" + localUrl + "%" };
        String[] columns = new String[] { FILE_PATH };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, columns, selection, selectionArgs, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(cursor.getColumnIndex(FILE_PATH)));
            }
            cursor.close();
        }
        return paths;
    }

    /**
     * Newest non-deleted row in the album, or null when there is none; there is no file check, so
     * a missing file still counts.
     */
    public VVideo queryOneByAlbumId(int deviceId) {
        String selection = IS_DELETE + "=? and " + FILE_ALBUM + "=?";
        String selectionArgs[] = { "0", String.valueOf(deviceId) };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs,
                DATE + " desc" + " limit 0, 1");
        List<VVideo> videos = unpackData(cursor, false);
        return videos.isEmpty() ? null : videos.get(0);
    }
    
    /**
     * Returns the path of the newest row whose path contains albumPath and whose create_date lies
     * in [start, end], both ends inclusive; returns null when nothing matches.
     */
    public String queryOneByCreateDate(long start, long end, String albumPath) {
        String selection = FILE_PATH + " LIKE ?" + " and " + DATE + ">=?" + " and " + DATE + "<=?";
        String selectionArgs[] = { "%" + albumPath + "%", String.valueOf(start), String.valueOf(end) };
        String[] columns = new String[] { FILE_PATH };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, columns, selection, selectionArgs, DATE + " desc" + " limit 0, 1");
        String filePath = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                filePath = cursor.getString(cursor.getColumnIndex(FILE_PATH));
            }
            cursor.close();
        }
        return filePath;
    }
    

    /**
     * The limit of 1 is applied in SQL before unpackData's file check, so if the newest existing
     * row's file is gone this returns null even though older rows may qualify.
     */
    public VVideo queryOneExist() {
        String selection = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=?";
        String selectionArgs[] = { "0", "1" };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs,
                DATE + " desc" + " limit 0, 1");
        List<VVideo> videos = unpackData(cursor);
        return videos.isEmpty() ? null : videos.get(0);
    }

    /**
     * Same limit-then-file-check order as queryOneExist, restricted to one file_type.
     */
    public VVideo queryOneExistByType(int type) {
        String selection = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=? and " + FILE_TYPE + "=?";
        String selectionArgs[] = { "0", "1", String.valueOf(type) };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs,
                DATE + " desc" + " limit 0, 1");
        List<VVideo> videos = unpackData(cursor);
        return videos.isEmpty() ? null : videos.get(0);
    }

    /**
     * Newest downloaded row with the given fave flag, including rows marked deleted; it can also
     * be null when that row's file is missing.
     */
    public VVideo queryOneExistFave(boolean isFave) {
        String selection = IS_DOWN_FINISH + "=? and " + IS_FAVE + "=?";
        String selectionArgs[] = { "1", isFave ? "1" : "0" };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs,
                DATE + " desc" + " limit 0, 1");
        List<VVideo> videos = unpackData(cursor);
        return videos.isEmpty() ? null : videos.get(0);
    }

    /**
     * Paths of every row, with no flag filter and no file check; null paths are added as they
     * stand.
     */
    public ArrayList<String> queryPaths() {
        ArrayList<String> paths = new ArrayList<>();
        String[] columns = new String[] { FILE_PATH };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, columns, null, null, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(cursor.getColumnIndex(FILE_PATH)));
            }
            cursor.close();
        }
        return paths;
    }

    /**
     * Size is clamped to at least 1; for example size 0 gives "limit 0, 1".
     */
    public List<VVideo> queryTopSizeByAlbumId(int deviceId, int size) {
        String selection = IS_DELETE + "=? and " + FILE_ALBUM + "=?";
        String selectionArgs[] = { "0", String.valueOf(deviceId) };
        size = size > 0 ? size : 1;
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs,
                DATE + " desc" + " limit 0, " + size);
        return unpackData(cursor, false);
    }

    /**
     * The file check runs after the SQL limit, so the list can hold fewer than size videos when
     * some files are missing.
     */
    public List<VVideo> queryTopSizeExist(int size) {
        String selection = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=?";
        String selectionArgs[] = { "0", "1" };
        size = size > 0 ? size : 1;
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs,
                DATE + " desc" + " limit 0, " + size);
        return unpackData(cursor);
    }

    /**
     * Same clamping and check order as queryTopSizeExist, restricted to one file_type.
     */
    public List<VVideo> queryTopSizeExistByType(int type, int size) {
        String selection = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=? and " + FILE_TYPE + "=?";
        String selectionArgs[] = { "0", "1", String.valueOf(type) };
        size = size > 0 ? size : 1;
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs,
                DATE + " desc" + " limit 0, " + size);
        return unpackData(cursor);
    }

    /**
     * Size is clamped to at least 1, and rows marked deleted are not filtered out.
     */
    public List<VVideo> queryTopSizeExistFave(boolean isFave, int size) {
        String selection = IS_DOWN_FINISH + "=? and " + IS_FAVE + "=?";
        String selectionArgs[] = { "1", isFave ? "1" : "0" };
        size = size > 0 ? size : 1;
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs,
                DATE + " desc" + " limit 0, " + size);
        return unpackData(cursor);
    }

    /**
     * Both flag arguments are "0", so this returns rows that are neither downloaded nor marked
     * deleted in the album.
     */
    public List<VVideo> queryUndownAndDelByAlbumId(int deviceId) {
        String selection = IS_DOWN_FINISH + "=? and " + IS_DELETE + "=? and " + FILE_ALBUM + "=?";
        String selectionArgs[] = { "0", "0", String.valueOf(deviceId) };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs,
                DATE + " desc");
        return unpackData(cursor, false);
    }

    /**
     * Only is_down_finish is filtered, so undownloaded rows marked deleted are included as well.
     */
    public List<VVideo> queryUndownByAlbumId(int deviceId) {
        String selection = IS_DOWN_FINISH + "=? and " + FILE_ALBUM + "=?";
        String selectionArgs[] = { "0", String.valueOf(deviceId) };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs,
                DATE + " desc");
        return unpackData(cursor, false);
    }
    
    /**
     * Same filter as the single-argument overload, limited to size rows; size <= 0 becomes 1.
     */
    public List<VVideo> queryUndownAndDelByAlbumId(int deviceId, int size) {
        String selection = IS_DOWN_FINISH + "=? and " + IS_DELETE + "=? and " + FILE_ALBUM + "=?";
        String selectionArgs[] = { "0", "0", String.valueOf(deviceId) };
        
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs,
                DATE + " desc" + " limit 0, " + (size <= 0 ? 1 : size));
        return unpackData(cursor, false);
    }
    
    /**
     * The types get placeholders the same way, for example {3} becomes "?", and are matched with
     * an IN list.
     */
    public List<VVideo> queryVideoByAlbumIdAndType(int deviceId, int[] fileType) {
        // Arguments run in placeholder order: the two flags, deviceId, one slot per type, then the
        // duration bound; deviceId 5 with {3} gives ["0","0","5","3","0"].
        StringBuilder fileTypeSb = new StringBuilder();
        String selectionArgs[] = new String[4 + fileType.length];
        selectionArgs[0] = "0";
        selectionArgs[1] = "0";
        selectionArgs[2] = String.valueOf(deviceId);
        for (int i = 0; i < fileType.length; i++) {
            int type = fileType[i];
            selectionArgs[3 + i] = String.valueOf(type);
            if (i == fileType.length - 1) {
                fileTypeSb.append("?");
            } else {
                fileTypeSb.append("?");
                fileTypeSb.append(",");
            }
        }
        selectionArgs[3 + fileType.length] = "0";
        String selection = IS_DOWN_FINISH + "=? and " + IS_DELETE + "=? and " + FILE_ALBUM + "=?" + " and " + FILE_TYPE + " in (" + fileTypeSb + ")"+ " and " + DURATION + ">=?";
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs,
                DATE + " desc");
        return unpackData(cursor, false);
    }

    /**
     * Submits all paths to MediaScannerConnection at once, then broadcasts a per-file scan intent
     * through the application context. A MediaStore video row whose DATA equals a path is deleted
     * when the vvideo table has no path containing it. Any exception is logged and returns false,
     * and the paths handled before it stay handled.
     */
    public boolean scanAlbum(String[] toScans) {
        try {
            MediaScannerConnection.scanFile(mContext,toScans,null,null);
            for (String str : toScans) {
                Uri uri = Uri.fromFile(new File(str));
                Intent scanFileIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",uri);
                AppLib.getInstance().appContext.sendBroadcast(scanFileIntent);
                if(!isContainPath(str)) {
                    mContext.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.Media.DATA + "=?", new String[] {str});
                }
            }
            return true;
        }catch (Exception e){
            VLog.e("VVideoDao.scanFileByPath", e);
            return false;
        }
    }

    /**
     * Returns without doing anything when scanning mobile videos is not supported or when the
     * array is null or empty.
     */
    public void scanFileByPath(String[] toScans) {
        if (!GlobalConfig.isSupportScanMobileVideo()) {
            return;
        }
        if (toScans != null && toScans.length > 0) {
            scanAlbum(toScans);
        }
    }
    
    /**
     * Matches rows by exact file_path and rewrites every other column; file_path and _id stay
     * unchanged. Returns the number of rows updated, or 0 when the path is not in the table.
     */
    public int updateByLocalUrl(VVideo video) {
        ContentValues values = new ContentValues();
        values.put(FILE_SIZE, video.fileSize);
        values.put(FILE_TYPE, video.type);
        values.put(FILE_ALBUM, video.albumsId);
        values.put(FILE_STORY, video.storyId);
        values.put(IS_NEW, video.isNew ? 1 : 0);
        values.put(IS_FAVE, video.isFave ? 1 : 0);
        values.put(IS_DELETE, video.isDeleted ? 1 : 0);
        values.put(IS_DOWN_FINISH, video.isDownFinish ? 1 : 0);
        values.put(LOCATION, video.location);
        values.put(LONGITUDE, video.longitude);
        values.put(LATITUDE, video.latitude);
        values.put(DATE, video.createTime);
        values.put(DURATION, video.duration);
        values.put(DES, video.des);
        values.put(CODE_RATE, video.codeRate);
        values.put(OBTAIN_THUMBURL, video.obtainThumbUrlNum);
        return mContext.getContentResolver().update(CONTENT_URI, values, FILE_PATH + "=?",
                new String[]{ video.localUrl });
    }

    /**
     * 根据ID删除
     * 
     * @param localId
     * @return
     */
    public int updateDeleteFlag(int localId, boolean flag) {
        // Changes only is_deleted on the row with this _id; the row itself stays, and the query
        // filters decide whether it shows.
        ContentValues values = new ContentValues();
        values.put(VVideoDao.IS_DELETE, (flag ? 1 : 0));
        return mContext.getContentResolver().update(CONTENT_URI, values, "_id=?",
                new String[] { String.valueOf(localId) });
    }

    /**
     * Replaces des on every row with this exact path and leaves the other columns alone.
     */
    public int updateDesByPath(String path, String des) {
        ContentValues values = new ContentValues();
        values.put(DES, des);
        return mContext.getContentResolver().update(CONTENT_URI, values, FILE_PATH + "=?", new String[] { path });
    }
    
    /**
     * Replaces the location string on rows with this exact path.
     */
    public int updateLocationByPath(String path, String loc) {
        ContentValues values = new ContentValues();
        values.put(LOCATION, loc);
        return mContext.getContentResolver().update(CONTENT_URI, values, FILE_PATH + "=?", new String[] { path });
    }
    
    /**
     * Rewrites file_path on rows matching oldPath exactly; all other columns and _id are kept.
     */
    public int updatePath(String oldPath, String newPath) {
        ContentValues values = new ContentValues();
        values.put(FILE_PATH, newPath);
        return mContext.getContentResolver().update(CONTENT_URI, values, FILE_PATH + "=?", new String[] { oldPath });
    }
    /**
     * Stores the obtain_thumburl count that checkThumbCreateNum reads back for the same path.
     */
    public int updateThumbCreateNumByPath(String path, int thumbNum) {
        ContentValues values = new ContentValues();
        values.put(OBTAIN_THUMBURL, thumbNum);
        return mContext.getContentResolver().update(CONTENT_URI, values, FILE_PATH + "=?", new String[] { path });
    }
    /**
     * A null path returns null without querying; otherwise this returns the newest row with this
     * exact path, or null.
     */
    public VVideo queryByFilePath(String path, boolean checkFile) {
        if (path == null) {
            return null;
        }
        String selection = FILE_PATH + "=?";
        String selectionArgs[] = { path };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs,
                DATE + " desc" + " limit 0, 1");
        List<VVideo> videos = unpackData(cursor, checkFile);
        return videos.isEmpty() ? null : videos.get(0);
    }
    /**
     * Shared row mapper for the app table. Rows are skipped for a missing file when checkFile is
     * true, or for an empty or backup path. Each kept row fills every column into a new VVideo.
     * The cursor is always closed here, so callers must not reuse it.
     */
    private List<VVideo> unpackData(Cursor cursor, boolean checkFile) {
        List<VVideo> videoList = new ArrayList<>();
        if (cursor == null) return videoList;
        try {
            while (cursor.moveToNext()) {
                // Path, type and id are read first so the skip checks run before a VVideo is
                // built.
                String localUrl  = cursor.getString(cursor.getColumnIndex(FILE_PATH));
                int type = cursor.getInt(cursor.getColumnIndex(FILE_TYPE));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                // The file-existence check skips null or empty paths, which the empty-path check
                // below drops.
                if (checkFile && !TextUtils.isEmpty(localUrl) && !new File(localUrl).exists()) {
                    continue;
                }
                // Backup files, as judged by FileOptUtils.isBackupFile, are never returned,
                // whatever checkFile says.
                if (TextUtils.isEmpty(localUrl) || FileOptUtils.isBackupFile(localUrl)) {
                    continue;
                }
                VVideo video = new VVideo();
                video.id = id;
                video.localUrl = localUrl;
                video.type = type;
                video.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
                video.albumsId = cursor.getInt(cursor.getColumnIndex(FILE_ALBUM));
                video.storyId = cursor.getInt(cursor.getColumnIndex(FILE_STORY));
                // Any stored value other than 1, including 0, reads as false.
                video.isNew = cursor.getInt(cursor.getColumnIndex(IS_NEW)) == 1 ? true : false;
                video.isFave = cursor.getInt(cursor.getColumnIndex(IS_FAVE)) == 1 ? true : false;
                video.isDeleted = cursor.getInt(cursor.getColumnIndex(IS_DELETE)) == 1 ? true : false;
                video.isDownFinish = cursor.getInt(cursor.getColumnIndex(IS_DOWN_FINISH)) == 1 ? true : false;
                video.location = cursor.getString(cursor.getColumnIndex(LOCATION));
                video.longitude = cursor.getString(cursor.getColumnIndex(LONGITUDE));
                video.latitude = cursor.getString(cursor.getColumnIndex(LATITUDE));
                video.createTime = cursor.getLong(cursor.getColumnIndex(DATE));
                video.codeRate = cursor.getInt(cursor.getColumnIndex(CODE_RATE));
                video.duration = cursor.getLong(cursor.getColumnIndex(DURATION));
                video.des = cursor.getString(cursor.getColumnIndex(DES));
                video.obtainThumbUrlNum = cursor.getInt(cursor.getColumnIndex(OBTAIN_THUMBURL));
                // The display name is derived from the stored path.
                video.name = FileUtils.getFileName(video.localUrl);
                // The cached image URL is refreshed only for downloaded rows that are not deleted,
                // or are deleted but favourited; a deleted, unfavourited row keeps its default,
                // while the thumbnail video URL is refreshed for every row.
                if ((!video.isDeleted || video.isFave) && video.isDownFinish) {
                    video.updateCacheImgUrl();
                }
                video.updateCacheThumbVideoUrl();
                videoList.add(video);
            }
        } catch (Exception e) {
            // stop reading and return the rows unpacked so far
        } finally {
            // Runs after normal end or an exception, so the cursor is closed in both cases.
            if (cursor != null) {
                cursor.close();
            }
        } 
        return videoList;
    }

    /**
     * Default insert reads back the generated row id into video.id.
     */
    @Override
    public void insert(VVideo video) {
        insert(video, true);
    }
    /**
     * Writes every column except _id, which the table's AUTOINCREMENT assigns. With generatedId
     * set, the new id is fetched afterwards; otherwise video.id keeps whatever it held.
     */
    public void insert(VVideo video, boolean generatedId) {
        ContentValues values = new ContentValues();
        values.put(FILE_PATH, video.localUrl);
        values.put(FILE_SIZE, video.fileSize);
        values.put(FILE_TYPE, video.type);
        values.put(FILE_ALBUM, video.albumsId);
        values.put(FILE_STORY, video.storyId);
        values.put(IS_NEW, video.isNew ? 1 : 0);
        values.put(IS_FAVE, video.isFave ? 1 : 0);
        values.put(IS_DELETE, video.isDeleted ? 1 : 0);
        values.put(IS_DOWN_FINISH, video.isDownFinish ? 1 : 0);
        values.put(LOCATION, video.location);
        values.put(LONGITUDE, video.longitude);
        values.put(LATITUDE, video.latitude);
        values.put(DATE, video.createTime);
        values.put(DURATION, video.duration);
        values.put(DES, video.des);
        values.put(CODE_RATE, video.codeRate);
        values.put(OBTAIN_THUMBURL, video.obtainThumbUrlNum);
        mContext.getContentResolver().insert(CONTENT_URI, values);
        if (generatedId) {
             // The inherited lookup returns a long that is cast to int to fit VVideo.id.
             video.id = (int) queryLastInsertRowid(CONTENT_URI);
        }
    }

    /**
     * Unlike queryAll(false), this keeps the file check on, so rows whose file is missing are
     * dropped.
     */
    @Override
    public List<VVideo> queryAll() {
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, DATE + " desc");
        return unpackData(cursor);
    }

    /**
     * Matches by _id and writes every column, including file_path, so unlike updateByLocalUrl it
     * can change a row's path; returns the number of rows updated.
     */
    @Override
    public int update(VVideo video) {
        ContentValues values = new ContentValues();
        values.put(FILE_PATH, video.localUrl);
        values.put(FILE_SIZE, video.fileSize);
        values.put(FILE_TYPE, video.type);
        values.put(FILE_ALBUM, video.albumsId);
        values.put(FILE_STORY, video.storyId);
        values.put(IS_NEW, video.isNew ? 1 : 0);
        values.put(IS_FAVE, video.isFave ? 1 : 0);
        values.put(IS_DELETE, video.isDeleted ? 1 : 0);
        values.put(IS_DOWN_FINISH, video.isDownFinish ? 1 : 0);
        values.put(LOCATION, video.location);
        values.put(LONGITUDE, video.longitude);
        values.put(LATITUDE, video.latitude);
        values.put(DATE, video.createTime);
        values.put(DURATION, video.duration);
        values.put(DES, video.des);
        values.put(CODE_RATE, video.codeRate);
        values.put(OBTAIN_THUMBURL, video.obtainThumbUrlNum);
        return mContext.getContentResolver().update(CONTENT_URI, values, "_id=?", new String[] { video.id + "" });
    }
}
