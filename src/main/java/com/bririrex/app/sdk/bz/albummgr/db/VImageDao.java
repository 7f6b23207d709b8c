/*
 * Stores VImage records as rows of the vimage table and reads and writes them through the
 * ContentResolver at CONTENT_URI, using the context inherited from DbDao. Queries build a WHERE
 * string with ? placeholders and a matching argument array, and most list or single-item queries
 * pass the cursor to unpackData. unpackData turns each row into a VImage, closes the cursor and
 * drops rows with an empty path or a backup file, and, when asked, rows whose file is missing on
 * disk. Many queries filter on is_deleted=0, the flag updateDeleteFlag sets without removing the
 * row. deleteImageByFilePath removes rows and then hands the path to scanFileByPath, which may
 * refresh the system media library and drop stale MediaStore entries, while queryAllLocal reads
 * MediaStore images directly without touching this table.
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
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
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
 * Holds no fields of its own besides constants; every call works through the inherited mContext's
 * ContentResolver, so results reflect whatever the provider behind CONTENT_URI stores.
 */
public class VImageDao extends DbDao<VImage> {
    /**
     * These column names are shared by CREATE_SQL, the ContentValues writers and unpackData, so
     * renaming one changes the schema and every query together.
     */
    public static final String FILE_PATH = "file_path";
    public static final String FILE_SIZE = "file_size";
    public static final String FILE_TYPE = "file_type";
    public static final String FILE_ALBUM = "album_id";
    public static final String FILE_STORY = "story_id";
    /**
     * The four flag columns hold 1 or 0; writers convert booleans with ?1:0 and unpackData treats
     * only 1 as true.
     */
    public static final String IS_NEW = "is_new";
    public static final String IS_FAVE = "fave";
    public static final String IS_DELETE = "is_deleted";
    public static final String IS_DOWN_FINISH = "is_down_finish";
    /**
     * Location and both coordinates are stored as text; queryGpsImg compares the coordinates with
     * fixed zero strings and queryByAttachVideoPath compares latitude with the text null.
     */
    public static final String LOCATION = "location";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    /**
     * create_date holds VImage.createTime as a long and is the sort key of most queries here.
     */
    public static final String DATE = "create_date";
    public static final String DES = "des";
    public static final String ATTACH_VIDEO_NAME = "attachVideoName";
    public static final String ATTACH_IMG_NAME = "attachImgName";
    /**
     * Full schema for a new table, already including every column getNewAddColumns lists. SQLite
     * gives TINYINT and BIGINT integer affinity, so album and story ids are not limited to a byte.
     */
    public static final String CREATE_SQL = "CREATE TABLE vimage ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + FILE_PATH + " VARCHAR," + FILE_SIZE + " BIGINT,"
            + FILE_TYPE + " TINYINT," + FILE_ALBUM + " TINYINT," + FILE_STORY + " TINYINT," + IS_NEW + " TINYINT,"
            + IS_FAVE + " TINYINT," + IS_DELETE + " TINYINT," + IS_DOWN_FINISH + " TINYINT,"
            + LOCATION + " VARCHAR," + LONGITUDE + " VARCHAR," + LATITUDE + " VARCHAR,"
            + DATE + " BIGINT," + DES +" VARCHAR,"+ ATTACH_VIDEO_NAME +" VARCHAR," + ATTACH_IMG_NAME + " VARCHAR)";

    public static final String PATH = "vimage";
    public static final String PATH_ITEM = "vimage/*";
    /**
     * Base content URI plus the vimage segment; all table reads and writes in this class target
     * it, while queryAllLocal and scanAlbum also use MediaStore's image URI.
     */
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    /**
     * MIME types follow the Android convention: the dir type describes a set of rows, the item
     * type a single row.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vy.app.vimage";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vy.app.vimage";

    /**
     * The context is passed to DbDao and read back as mContext for every ContentResolver call.
     */
    public VImageDao(Context context) {
        super(context);
    }

    /**
     * Columns missing from older tables, to be added on upgrade. ATTACH_IMG_NAME is written by
     * insert and update and is also created by CREATE_SQL for new tables.
     */
    public static List<VColumn> getNewAddColumns(){
        List<VColumn> newAddColumns = new ArrayList<>();
        newAddColumns.add(new VColumn(FILE_STORY, "TINYINT", null));
        newAddColumns.add(new VColumn(DES, "VARCHAR", null));
        newAddColumns.add(new VColumn(ATTACH_IMG_NAME, "VARCHAR", null));
        return newAddColumns;
    }

    @Override
    public void insert(VImage obj) {
        // Inserts without reading back the generated id, so obj.id keeps whatever value it already
        // had.
        insert(obj, false);
    }

    /**
     * Writes every column except _id; when withId is true the new row id is read back with
     * queryLastInsertRowid and narrowed to int.
     */
    public void insert(VImage obj, boolean withId) {
        // id是自增量,这里不能指定id
        ContentValues values = new ContentValues();
        values.put(FILE_PATH, obj.localUrl);
        values.put(FILE_SIZE, obj.fileSize);
        values.put(FILE_TYPE, obj.type);
        values.put(FILE_ALBUM, obj.albumsId);
        values.put(FILE_STORY, obj.storyId);
        values.put(IS_NEW, (obj.isNew?1:0));
        values.put(IS_FAVE, (obj.isFave?1:0));
        values.put(IS_DELETE, (obj.isDeleted?1:0));
        values.put(IS_DOWN_FINISH, (obj.isDownFinish?1:0));
        values.put(LOCATION, obj.location);
        values.put(LONGITUDE, obj.longitude);
        values.put(LATITUDE, obj.latitude);
        values.put(DATE, obj.createTime);
        values.put(DES, obj.des);
        values.put(ATTACH_VIDEO_NAME, obj.attachVideoUrl);
        values.put(ATTACH_IMG_NAME, obj.attachImgUrl);

        // The Uri returned by insert is not used; the id, when wanted, comes from the lookup
        // below.
        mContext.getContentResolver().insert(CONTENT_URI, values);
        
        // This read has to follow the insert above, since it asks for the last inserted rowid of
        // CONTENT_URI.
        if(withId){
            obj.id = (int) queryLastInsertRowid(CONTENT_URI);
        }
    }

    /**根据路径更新对象*/
    public int updateByLocalUrl(VImage obj) {
        // Matches on file_path and leaves that column unchanged while overwriting every other
        // column listed below from obj; every row sharing the path is updated. Returns the number
        // of rows changed, 0 when the path is unknown.
        ContentValues values = new ContentValues();
        values.put(FILE_SIZE, obj.fileSize);
        values.put(FILE_TYPE, obj.type);
        values.put(FILE_ALBUM, obj.albumsId);
        values.put(FILE_STORY, obj.storyId);
        values.put(IS_NEW, (obj.isNew?1:0));
        values.put(IS_FAVE, (obj.isFave?1:0));
        values.put(IS_DELETE, (obj.isDeleted?1:0));
        values.put(IS_DOWN_FINISH, (obj.isDownFinish?1:0));
        values.put(LOCATION, obj.location);
        values.put(LONGITUDE, obj.longitude);
        values.put(LATITUDE, obj.latitude);
        values.put(DATE, obj.createTime);
        values.put(DES, obj.des);
        values.put(ATTACH_VIDEO_NAME, obj.attachVideoUrl);
        values.put(ATTACH_IMG_NAME, obj.attachImgUrl);
        return mContext.getContentResolver().update(CONTENT_URI, values, FILE_PATH + "=?", new String[] { obj.localUrl });
    }

    @Override
    public int update(VImage obj) {
        // Matches by _id and, unlike updateByLocalUrl, also rewrites file_path, so it can move a
        // record to a new path while keeping its id. AUTOINCREMENT ids start at 1, so an id of 0
        // or one not in the table updates nothing and returns 0.
        ContentValues values = new ContentValues();
        values.put(FILE_PATH, obj.localUrl);
        values.put(FILE_SIZE, obj.fileSize);
        values.put(FILE_TYPE, obj.type);
        values.put(FILE_ALBUM, obj.albumsId);
        values.put(FILE_STORY, obj.storyId);
        values.put(IS_NEW, (obj.isNew?1:0));
        values.put(IS_FAVE, (obj.isFave?1:0));
        values.put(IS_DELETE, (obj.isDeleted?1:0));
        values.put(IS_DOWN_FINISH, (obj.isDownFinish?1:0));
        values.put(LOCATION, obj.location);
        values.put(LONGITUDE, obj.longitude);
        values.put(LATITUDE, obj.latitude);
        values.put(DATE, obj.createTime);
        values.put(ATTACH_VIDEO_NAME, obj.attachVideoUrl);
        values.put(ATTACH_IMG_NAME, obj.attachImgUrl);
        values.put(DES, obj.des);
        return mContext.getContentResolver().update(CONTENT_URI, values, "_id=?", new String[] { ""+obj.id });
    }

    /**更新"是否删除"状态，不会真的删除。*/
    public int updateDeleteFlag(int id, boolean isDelete) {
        // Only is_deleted changes; the row stays, queries filtering is_deleted=0 stop returning
        // it, and passing false makes it visible to them again.
        ContentValues values = new ContentValues();
        values.put(IS_DELETE, (isDelete?1:0));
        return mContext.getContentResolver().update(CONTENT_URI, values, "_id=?", new String[] { String.valueOf(id) });
    }

    /**根据图片路径更新对应的镜上gps地点，也就是Location*/
    public int updateLocationByPath(String filePath, String location) {
        // Sets location on every row whose file_path equals filePath exactly; returns 0 when none
        // match.
        ContentValues values = new ContentValues();
        values.put(LOCATION, location);
        return mContext.getContentResolver().update(CONTENT_URI, values, FILE_PATH + "=?", new String[] { filePath });
    }

    /**更新文件地址*/
    public int updatePath(String oldImgUrl, String newImgUrl) {
        // Renames the stored path on all rows with exactly oldImgUrl. The file on disk is not
        // touched here; with existence checks on, unpackData drops the row if newImgUrl does not
        // exist.
        ContentValues values = new ContentValues();
        values.put(FILE_PATH, newImgUrl);
        return mContext.getContentResolver().update(CONTENT_URI, values, FILE_PATH + "=?", new String[] { oldImgUrl });
    }
    
    /**更新图片描述*/
    public int updateDesByPath(String filePath, String des) {
        // Only des changes, on rows whose path equals filePath exactly.
        ContentValues values = new ContentValues();
        values.put(DES, des);
        return mContext.getContentResolver().update(CONTENT_URI, values, FILE_PATH + "=?", new String[] { filePath });
    }

    /**根据路径删除图片或视频*/
    public int deleteImageByFilePath(String imgFilePath) {
        // The row is removed before scanning so that scanAlbum's isContainPath check no longer
        // finds the path and deletes the matching MediaStore entry as well. The value returned is
        // the provider's delete count.
        int tmp = mContext.getContentResolver().delete(CONTENT_URI, FILE_PATH + "=?", new String[] { imgFilePath });
        String[] paths = new String[]{imgFilePath};
        scanFileByPath(paths);
        return tmp;
    }

    /**仅仅删除记录表里的数据，原视频资源文件不删除*/
    public int deleteAllData() {
        // MediaStore entries are left as they are, since no scan follows this delete.
        return mContext.getContentResolver().delete(CONTENT_URI, null, null);
    }

    /**删除指定相册下的所有还没下载完的图片或视频。*/
    public int deleteNoneDownload(int albumsId) {
        // Hard-deletes rows of this album whose is_down_finish is 0, whatever their is_deleted
        // value.
        int tmp =  mContext.getContentResolver().delete(CONTENT_URI, IS_DOWN_FINISH + "=? and " + FILE_ALBUM + "=?",
                        new String[] { "0", "" + albumsId });
        scanFileByPath(null);
        return tmp;
    }
    
    /**在指定相册中，根据名称模糊删除所有还没下载完的图片或视频。*/
    public int deleteByNameAndAlbumId(String noEndName, int albumsId){
        // noEndName is wrapped in %, so any path containing it matches, and a % or _ inside
        // noEndName acts as a LIKE wildcard: "IMG_01" also matches "IMGX01". Only unfinished rows
        // in the given album are removed.
        return mContext.getContentResolver().delete(CONTENT_URI, FILE_PATH + " LIKE ? and "+IS_DOWN_FINISH + "=? and "
                + FILE_ALBUM + "=?", new String[]{"%" + noEndName + "%", "0", ""+albumsId});
    }

    /**判断是否包含目标文件路径*/
    public boolean isContainPath(String filePath) {
        // Substring test rather than exact match: "a.jpg" is found inside "/x/data.jpg", and % or
        // _ in filePath act as wildcards. Any exception from the query makes the answer false.
        boolean isExist = false;
        try {
            String where = FILE_PATH + " LIKE ?";
            String[] whereValues = new String[] { "%" + filePath + "%" };
            String[] projection = new String[] { FILE_PATH };
            // One row is enough to answer, so the limit rides in the sort order string; this
            // relies on the provider placing that string at the tail of its SQL.
            String sortOrder = DATE + " desc limit 0, 1";
            Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, projection, where, whereValues, sortOrder);
            if (cursor != null) {
                isExist = cursor.moveToNext();
                cursor.close();
            }
        } catch (Exception e) {
            isExist = false;
        }

        return isExist;
    }

    @Override
    public List<VImage> queryAll() {
        // Returns every row regardless of flags, newest first; the one-argument unpackData also
        // drops rows whose file is missing.
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, "create_date desc");
        return unpackData(cursor);
    }

    /**查询所有图片或视频，并指定是否验证文件存在。*/
    public List<VImage> queryAll(boolean verifyExist) {
        // Same rows as queryAll(); verifyExist false keeps records whose file is absent from disk.
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, "create_date desc");
        return unpackData(cursor, verifyExist);
    }

    /**查询相应储存目录下所有图片或视频，注意本接口不验证文件是否存在*/
    public List<VImage> queryAllByAlbumId(int albumsId) {
        // Soft-deleted rows are excluded but download state is not, so unfinished items are
        // returned too.
        String where = IS_DELETE + "=? and " + FILE_ALBUM + "=?";
        String[] whereValues = new String[] { "0", String.valueOf(albumsId) };
        String sortOrder = DATE + " desc";
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        return unpackData(cursor, false);
    }
    
    /**查询相应的视频时刻，注意本接口不验证文件是否存在*/
    public List<VImage> queryAllByStoryId(long storyId){
        String where = IS_DELETE + "=? and " + FILE_STORY + "=?";
        String[] whereValues = new String[] { "0", String.valueOf(storyId) };
        // Sorted oldest first, unlike the other list queries, so items come out in create_date
        // order.
        String sortOrder = DATE + " asc";
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        return unpackData(cursor, false);
    }

    /**查询指定相册中已经下载完的文件*/
    public List<VImage> queryAllExist(long eventId, long startTime, long endTime) {
        String whereStr = FILE_ALBUM + "=? and " + IS_DELETE + "=? and " + DATE + ">? and " + DATE + "<?";
        // Strict comparisons with widened bounds make both ends inclusive: startTime 100 and
        // endTime 200 become create_date > 99 and < 201, keeping rows at 100 and 200. eventId is
        // compared with album_id, and an endTime of Long.MAX_VALUE overflows to a negative bound
        // that matches nothing.
        String[] whereValues = new String[] { String.valueOf(eventId), "0", String.valueOf(startTime - 1), String.valueOf(endTime + 1) };
        String sortOrder = DATE + " desc";

        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, whereStr, whereValues, sortOrder);
        // The one-argument unpackData drops rows whose file no longer exists.
        return unpackData(cursor);
    }

    /**查询已经下载完成的文件*/
    public List<VImage> queryAllExist() {
        // Visible, fully downloaded rows; unpackData then also checks each file on disk.
        String where = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=?";
        String[] whereValues = new String[] { "0", "1" };
        String sortOrder = DATE + " desc";
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        return unpackData(cursor);
    }
    
    /**查询已经下载完成的图片类型，也就是筛选一下*/
    public List<VImage> queryAllExistByType(int type) {
        // Same filter as queryAllExist() narrowed to one file_type value.
        String where = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=? and " + FILE_TYPE + "=?";
        String[] whereValues = new String[] { "0", "1", String.valueOf(type) };
        String sortOrder = DATE + " desc";
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        return unpackData(cursor);
    }

    /**查询已经下载到本地，并精选的录像或图片*/
    public List<VImage> queryAllExistFave(boolean isVideo) {
        String where = IS_DOWN_FINISH + "=? and " + IS_FAVE + "=?";
        String[] whereValues = new String[] { "1", String.valueOf(isVideo ? 1 : 0) };
        String sortOrder = DATE + " desc";
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        return unpackData(cursor);
    }
    
    /**查询指定相册中已删除且未精选的录像或图片*/
    public List<VImage> queryDeletesByAlbumId(int albumsId) {
        // Existence is not checked, so records whose file is already gone are still returned.
        String where = IS_FAVE + "=? and " + IS_DELETE + "=? and " + FILE_ALBUM + "=?";
        String[] whereValues = new String[] { "0", "1", String.valueOf(albumsId)};
        String sortOrder = DATE + " desc";
        
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        return unpackData(cursor, false);
    }

    /**查询相应储存目录下最新的图片，限定条数，注意本接口不验证文件是否存在*/
    public List<VImage> queryTopSizeByAlbumId(int albumsId, int size) {
        String where = IS_DELETE + "=? and " + FILE_ALBUM + "=?";
        String[] whereValues = new String[] { "0", String.valueOf(albumsId) };
        // Sizes of zero or less become 1, so the result holds at most one row instead of none or
        // all; size 5 yields "create_date desc limit 0, 5".
        if (size <= 0)
            size = 1;
        String sortOrder = DATE + " desc limit 0, " + size;
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        return unpackData(cursor, false);
    }

    /**查询已下载到本地，应该纳入显示的所有本地图片或视频，限定条数*/
    public List<VImage> queryTopSizeExist(int size) {
        String where = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=?";
        String[] whereValues = new String[] { "0", "1" };
        // Same clamp as queryTopSizeByAlbumId; the limit is applied in SQL before unpackData drops
        // missing files, so fewer than size items can come back.
        if (size <= 0)
            size = 1;
        String sortOrder = DATE + " desc limit 0, " + size;
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        return unpackData(cursor);
    }
    
    /**查询指定类型图片，限定条数*/
    public List<VImage> queryTopSizeExistByType(int type, int size) {
        String where = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=? and " + FILE_TYPE + "=?";
        String[] whereValues = new String[] { "0", "1", String.valueOf(type) };
        if (size <= 0)
            size = 1;
        String sortOrder = DATE + " desc limit 0, " + size;
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        return unpackData(cursor);
    }
    
    /**查询已下载的精选录像或图片，限定条数*/
    public List<VImage> queryTopSizeExistFave(boolean isVideo, int size) {
        String where = IS_DOWN_FINISH + "=? and " + IS_FAVE + "=?";
        String[] whereValues = new String[] { "1", String.valueOf(isVideo ? 1 : 0) };
        if (size <= 0)
            size = 1;
        String sortOrder = DATE + " desc limit 0, " + size;

        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        return unpackData(cursor);
    }

    /**查询指定相册中还没下载完的文件*/
    public List<VImage> queryUndownByAlbumId(int albumsId) {
        // Does not filter is_deleted, so soft-deleted unfinished rows are included;
        // queryUndownAndDelByAlbumId adds that filter.
        String where = IS_DOWN_FINISH + "=? and " + FILE_ALBUM + "=?";
        String[] whereValues = new String[] { "0", String.valueOf(albumsId) };
        String sortOrder = DATE + " desc";
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        return unpackData(cursor, false);
    }

    /**查询指定相册中还没下载完且未删除的文件，限定条数*/
    public List<VImage> queryUndownAndDelByAlbumId(int albumsId, int size) {
        // Same filter as the one-argument overload plus a row limit clamped to at least 1.
        String where = IS_DOWN_FINISH + "=? and " + IS_DELETE + "=? and " + FILE_ALBUM + "=?";
        String[] whereValues = new String[] { "0", "0", String.valueOf(albumsId) };
        if (size <= 0)
            size = 1;
        String sortOrder = DATE + " desc limit 0, " + size;
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        return unpackData(cursor, false);
    }
    
    /**查询指定相册中还没下载完且未删除的文件*/
    public List<VImage> queryUndownAndDelByAlbumId(int albumsId) {
        String where = IS_DOWN_FINISH + "=? and " + IS_DELETE + "=? and " + FILE_ALBUM + "=?";
        String[] whereValues = new String[] { "0", "0", String.valueOf(albumsId) };
        String sortOrder = DATE + " desc";
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        return unpackData(cursor, false);
    }

    /**查询指定相册中还没下载完的文件数量*/
    public int queryNeedDownCountByAlbumId(int albumsId) {
        int count = 0;
        // count(*) is aliased to my_number so the result column can be looked up by name; a null
        // cursor leaves the count at 0. The filter matches queryUndownAndDelByAlbumId, so the two
        // agree except for rows unpackData drops for empty or backup paths.
        String[] projection = new String[] { "count(*) as my_number" };
        String where = IS_DOWN_FINISH + "=? and " + IS_DELETE + "=? and " + FILE_ALBUM + "=?";
        String[] whereValues = new String[] { "0", "0", String.valueOf(albumsId) };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, projection, where, whereValues, null);
        if (cursor != null) {
            // The loop keeps the value from the last row; the aggregate returns a single row, so
            // that is the total.
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return count;
    }

    /**查询已下载到本地，应该纳入显示的所有本地图片数量*/
    public int queryCountExist() {
        int count = 0;
        String[] projection = new String[] { "count(*) as my_number" };
        // Counts by flags alone; unlike queryAllExist, rows whose file is missing on disk are
        // counted too, so the two can differ.
        String where = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=?";
        String[] whereValues = new String[] { "0", "1" };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, projection, where, whereValues, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return count;
    }
    
    /**查询指定类型的图片数量*/
    public int queryCountExistByType(int type) {
        int count = 0;
        String[] projection = new String[] { "count(*) as my_number" };
        // Type-filtered version of queryCountExist, also counting rows whose file is missing.
        String where = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=? and " + FILE_TYPE + "=?";
        String[] whereValues = new String[] { "0", "1",  String.valueOf(type)};
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, projection, where, whereValues, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return count;
    }

    /**查询已下载的精选图片或视频的数量*/
    public int queryCountExistFave(boolean isVideo) {
        int count = 0;
        String[] projection = new String[] { "count(*) as my_number" };
        String where = IS_DOWN_FINISH + "=? and " + IS_FAVE + "=?";
        String[] whereValues = new String[] { "1", String.valueOf(isVideo ? 1 : 0) };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, projection, where, whereValues, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return count;
    }

    /**查询所有图片或视频的数量*/
    public int queryCount() {
        // Counts every row, including soft-deleted and unfinished ones.
        int count = 0;
        String[] projection = new String[] { "count(*) as my_number" };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return count;
    }
    
    /**查询指定相册图片或视频的数量*/
    public int queryCountByAlbumId(int albumsId) {
        int count = 0;
        String[] projection = new String[] { "count(*) as my_number" };
		// Counts rows not soft-deleted, finished or not, the same rows queryAllByAlbumId lists
		// before its path filtering.
		String where = IS_DELETE + "=? and " + FILE_ALBUM + "=?";
		String[] whereValues = new String[] { "0", String.valueOf(albumsId) };
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, projection, where, whereValues, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return count;
    }

    /**根据创建时间和文件名前缀查询已下载的记录*/
    public VImage queryOneExistByCreatTime(long date,String cameraId) {
        // Exact create_date match among visible downloaded rows, up to 10 candidates; the camera
        // is told apart by the part of the file name before the first underscore, so
        // "CAM2_0005.jpg" matches cameraId "CAM2".
        String where = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=? and " + DATE + "=?";
        String[] whereValues = new String[] { "0", "1", String.valueOf(date)};
        String sortOrder = DATE + " desc limit 0, 10";
        
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        List<VImage> resValue = unpackData(cursor);
        if (resValue.isEmpty()) {
            return null;
        }
        for (VImage vImage : resValue) {
            // split returns at least one element even for an empty name, so str[0] exists; a name
            // without _ is compared whole, and a null cameraId never matches.
            String[] str = FileUtils.getFileName(vImage.localUrl).split("_");
            if(str[0].equals(cameraId)){
                return vImage;
            }
        }
        return null;
    }

    /**查询最新的一个已下载完成的记录*/
    public VImage queryOneExist() {
        String where = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=?";
        String[] whereValues = new String[] { "0", "1" };
        // The limit is applied before unpackData's existence check, so if the newest row's file is
        // missing the result is null even when older rows would qualify.
        String sortOrder = DATE + " desc limit 0, 1";
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        List<VImage> resValue = unpackData(cursor);
        if (resValue.isEmpty()) {
            return null;
        } else {
            return resValue.get(0);
        }
    }
    
    /**查询最新的一个已下载完成的指定类型的记录*/
    public VImage queryOneExistByType(int type) {
        String where = IS_DELETE + "=? and " + IS_DOWN_FINISH + "=? and " + FILE_TYPE + "=?";
        String[] whereValues = new String[] { "0", "1", String.valueOf(type) };
        // Same as queryOneExist narrowed to one file_type value, with the same
        // limit-before-existence-check behaviour.
        String sortOrder = DATE + " desc limit 0, 1";
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        List<VImage> resValue = unpackData(cursor);
        if (resValue.isEmpty()) {
            return null;
        } else {
            return resValue.get(0);
        }
    }

    /**查询指定相册下最新的一个记录*/
    public VImage queryOneByAlbumId(int albumsId) {
        String where = IS_DELETE + "=? and " + FILE_ALBUM + "=?";
        String[] whereValues = new String[] { "0", String.valueOf(albumsId) };
        // Newest visible row of the album, downloaded or not; existence on disk is not checked.
        String sortOrder = DATE + " desc limit 0, 1";
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        List<VImage> resValue = unpackData(cursor, false);
        if (resValue.isEmpty())
            return null;
        else
            return resValue.get(0);
    }
    
    /**查询最新的一个已下载的精选记录*/
    public VImage queryOneExistFave(boolean isVideo) {
        String where = IS_DOWN_FINISH + "=? and " + IS_FAVE + "=?";
        String[] whereValues = new String[] { "1", String.valueOf(isVideo ? 1 : 0) };
        String sortOrder = DATE + " desc limit 0, 1";

        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        List<VImage> resValue = unpackData(cursor);
        if (resValue.isEmpty()) {
            return null;
        } else {
            return resValue.get(0);
        }
    }
    
    /**根据关联视频名称查询一条记录*/
    public VImage queryByAttachVideoPath(String filePath, boolean verifyExist) {
        // Null or empty names return null before any query runs.
        if (filePath == null || filePath.isEmpty()){
            return null;
        }
        // latitude is compared with the text null, not SQL NULL; rows whose latitude is SQL NULL
        // fail this test too, because != against NULL is never true in SQL.
        String where = ATTACH_VIDEO_NAME + "=? and " + LATITUDE + "!=?";
        String[] whereValues = new String[] { filePath, "null" };
        String sortOrder = DATE + " desc limit 0, 1";
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI,
                null, where, whereValues, sortOrder);
        List<VImage> resValue = unpackData(cursor, verifyExist);
        if (resValue.isEmpty()) {
            return null;
        } else {
            return resValue.get(0);
        }
    }
    
    /**根据文件路径进行查询*/
    public VImage queryByFilePath(String filePath) {
        return queryByFilePath(filePath, false);
    }

    /**验证路径并查询返回*/
    public VImage queryByFilePath(String filePath, boolean verifyExist) {
        // Only null is rejected early; an empty path yields null anyway because unpackData drops
        // empty paths.
        if (filePath == null){
            return null;
        }
        String where = FILE_PATH + "=?";
        String[] whereValues = new String[] { filePath};
        // file_path is not declared unique in the schema, so the newest matching row is taken.
        String sortOrder = DATE + " desc limit 0, 1";
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI,
                null, where, whereValues, sortOrder);
        List<VImage> resValue = unpackData(cursor, verifyExist);
        if (resValue.isEmpty()) {
            return null;
        } else {
            return resValue.get(0);
        }
    }

    /**查询所有文件路径*/
    public ArrayList<String> queryPaths(){
        ArrayList<String> paths = new ArrayList<>();

        String[] projection = new String[] { FILE_PATH};
        // Every stored path, including soft-deleted, unfinished and missing-file rows, in provider
        // order.
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(FILE_PATH));
                paths.add(path);
            }
            cursor.close();
        }
        return paths;
    }

    /**按照不满足条件进行图片名称查询*/
    public ArrayList<String> queryNotLikeAlbumPaths(int eventId, String notLikePath){
        ArrayList<String> paths = new ArrayList<>();

        // eventId is compared with album_id; notLikePath is wrapped in %, so paths containing it
        // anywhere are excluded, and % or _ in it act as wildcards. Rows with a NULL path fail NOT
        // LIKE and are left out.
        String where = FILE_ALBUM + "=? and " + FILE_PATH + " NOT LIKE ?";
        String[] whereValues = new String[] { "" + eventId, "%" + notLikePath + "%" };
        String[] projection = new String[] { FILE_PATH};
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, projection, where, whereValues, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(FILE_PATH));
                paths.add(path);
            }
            cursor.close();
        }
        return paths;
    }

    /**根据是否包含gps信息查询图片*/
    public List<VImage> queryGpsImg(boolean hasGps, int size){
        String whereStr = null;
        // Both branches bind the same two zero strings, latitude first, so this order must stay in
        // step with the placeholders below.
        String[] whereValues= { "0000.00000", "00000.00000"};
        if(hasGps){
            // With GPS means both coordinates differ from the zero strings; without GPS means
            // either equals one, so a row with one zero coordinate counts as without GPS. A NULL
            // coordinate never satisfies either comparison, so a row with NULL latitude and a
            // non-zero longitude appears in neither result.
            whereStr = LATITUDE+ "!=? AND " + LONGITUDE + "!=?";
        }else {
            whereStr = LATITUDE+ "=? OR " + LONGITUDE + "=?";
        }
        String sortOrder = null;
        // Unlike the other limited queries, a size of 0 or less means no limit rather than 1.
        if(size > 0){
            sortOrder = DATE + " desc limit 0, "+size;
        }
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, whereStr, whereValues, sortOrder);
        return unpackData(cursor, true);
    }

    /**查询未下载完且未删除的图片，并按图片类型过滤*/
    public List<VImage> queryImageByAlbumIdAndType(int albumsId, int[] types){
        // Builds one placeholder per type, for example {1,2} becomes "?,?".
        StringBuilder stringBuilder = new StringBuilder();
        // Three fixed arguments (unfinished, not deleted, album) come first, then one per type:
        // albumsId 7 and types {3,5} give {"0","0","7","3","5"}. A null types array throws
        // NullPointerException here.
        String[] whereValues = new String[3 + types.length];
        whereValues[0] = "0";
        whereValues[1] = "0";
        whereValues[2] = String.valueOf(albumsId);
        for(int i=0; i<types.length; i++){
            int type = types[i];
            whereValues[3 + i] = String.valueOf(type);
            // The last placeholder gets no trailing comma, which is why the loop breaks right
            // after appending it.
            if(i == types.length -1){
                stringBuilder.append("?");
                break;
            }
            stringBuilder.append("?").append(",");
        }
        String where = IS_DOWN_FINISH + "=? and " + IS_DELETE + "=? and " + FILE_ALBUM + "=? and "+FILE_TYPE+" IN (" + stringBuilder.toString() + ")";
        String sortOrder = DATE + " desc";
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, whereValues, sortOrder);
        return unpackData(cursor, false);
    }


    /**
     * 查询手机本地所有媒体文件，并将其封装成VImage对象，带参，限定查询的数量.（主要用于查询所有图片资源）
     * 注意，此接口由于数据量过大和需要遍历，比较消耗性能，不建议直接使用
     * */
    public List<VImage> queryAllLocal(int limitCount) {
        Cursor cursor = null;
        List<VImage> vImage = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        // Sort images according to their date of creation, newest first
        if(limitCount>0){
            // On API 29 and later the limit and descending DATE_ADDED sort go through query
            // arguments; older releases carry them in the sort order string, as the queries on
            // CONTENT_URI do.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                Bundle queryArgs = new Bundle();
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limitCount);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
                        new String[]{MediaStore.Images.Media.DATE_ADDED});
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                        ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, // Which columns to return
                        queryArgs, null);
            }else {
                String orderBy = MediaStore.Images.Media.DATE_ADDED+ " desc limit 0, "+limitCount;
                cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, // Which columns to return
                        null,       // Return all rows
                        null,
                        orderBy);
            }
        }else {
            // No limit and no explicit sort: all images come back in the provider's default order.
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, // Which columns to return
                    null,       // Return all rows
                    null,
                    null);
        }
        // A null cursor yields an empty list rather than null.
        if (cursor == null) {
            return vImage;
        }
        while (cursor.moveToNext()) {
            // MediaStore's DATA column holds the file path; null or empty entries are skipped.
            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            if(filePath == null || filePath.isEmpty()){
                continue;
            }
            // These objects are built in memory only and not written to the vimage table here;
            // each is marked downloaded and given the album id VAlbum derives from its path.
            VImage image = new VImage(new File(filePath));
            image.updateCacheImgUrl();
            image.albumsId = VAlbum.getIdByPath(image.localUrl);
            image.isDownFinish = true;
            vImage.add(image);
        }
        // close the cursor
        cursor.close();
        return vImage;
    }


    /**
     *  扫描文件
     */
    public void scanFileByPath(String[] files) {
        // Scanning happens only when GlobalConfig.isSupportScanMobileImg() allows it and at least
        // one path is given; null or empty arrays are ignored.
        if(GlobalConfig.isSupportScanMobileImg() && files != null && files.length > 0){
            scanAlbum(files);
        }
    }

    /**扫描相册*/
    public boolean scanAlbum(String[] files) {
        try {
            // Null MIME types and a null callback let the scanner infer types from the file names
            // and report nothing back; the scan broadcast below is sent once per file through
            // AppLib's application context.
            MediaScannerConnection.scanFile(mContext,files, null,null);
            for (String file : files) {
            	Uri uri = Uri.fromFile(new File(file));
            	Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri);
            	AppLib.getInstance().appContext.sendBroadcast(intent);
            	// 本地记录中已不存在该文件时，清理媒体库中的对应记录
            	if (!isContainPath(file)) {
            		// isContainPath is a substring LIKE test on this table, so the MediaStore row
            		// survives while any stored path still contains file.
            		mContext.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA + "=?" ,new String[]{file});
            	}
            }
            // true only means no exception was thrown; an exception stops the loop, so later files
            // are neither broadcast nor cleaned, and it is logged before false is returned.
            return true;
        } catch (Exception e) {
            VLog.e("VImageDao.scanFileByPath", e);
            return false;
        }
    }

    /**从游标获取对象列表*/
    private List<VImage> unpackData(Cursor cursor) {
        // Defaults to dropping rows whose file is missing on disk.
        return unpackData(cursor, true);
    }

    /**
     * checkExistent costs one File.exists call per row. Columns are read by name, which works
     * because every caller queries with a null projection and so receives all columns.
     */
    private List<VImage> unpackData(Cursor cursor, boolean checkExistent) {
        List<VImage> listObj = new ArrayList<VImage>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String fileUrl = cursor.getString(cursor.getColumnIndex(FILE_PATH));
                int fileType = cursor.getInt(cursor.getColumnIndex(FILE_TYPE));
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                // 抛弃不存在的文件
				if (TextUtils.isEmpty(fileUrl)
						|| (checkExistent && !new File(fileUrl).exists())
						|| FileOptUtils.isBackupFile(fileUrl)) {
                    // Empty paths and files FileOptUtils.isBackupFile flags are dropped even when
                    // checkExistent is false.
                    continue;
                }
                VImage obj = new VImage();
                obj.localUrl = fileUrl;
                obj.type = fileType;
                obj.id = _id;
                obj.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
                obj.albumsId = cursor.getInt(cursor.getColumnIndex(FILE_ALBUM));
                obj.storyId = cursor.getInt(cursor.getColumnIndex(FILE_STORY));
                // The writers store 1 or 0; any other stored value reads as false.
                obj.isNew = cursor.getInt(cursor.getColumnIndex(IS_NEW)) == 1;
                obj.isFave = cursor.getInt(cursor.getColumnIndex(IS_FAVE)) == 1;
                obj.isDeleted = cursor.getInt(cursor.getColumnIndex(IS_DELETE)) == 1;
                obj.isDownFinish = cursor.getInt(cursor.getColumnIndex(IS_DOWN_FINISH)) == 1;
                obj.location = cursor.getString(cursor.getColumnIndex(LOCATION));
                obj.longitude = cursor.getString(cursor.getColumnIndex(LONGITUDE));
                obj.latitude = cursor.getString(cursor.getColumnIndex(LATITUDE));
                obj.createTime = cursor.getLong(cursor.getColumnIndex(DATE));
                obj.attachVideoUrl = cursor.getString(cursor.getColumnIndex(ATTACH_VIDEO_NAME));
                obj.attachImgUrl = cursor.getString(cursor.getColumnIndex(ATTACH_IMG_NAME));
                obj.des = cursor.getString(cursor.getColumnIndex(DES));
                // name is derived from the path rather than stored, so it follows updatePath on
                // the next read.
                obj.name = FileUtils.getFileName(fileUrl);
                
                // 补充parse数据和维护缓存，仅在(1)精选或(2)未删除，且(3)下载完成时补充
				if ((!obj.isDeleted || obj.isFave) && obj.isDownFinish) {
                    // Runs inside the cursor loop once per qualifying row, so its cost grows with
                    // the size of the result.
                    obj.updateThumbAndMeta();
                }

                listObj.add(obj);

            }
            // The cursor is closed here, so callers must not use it after passing it in.
            cursor.close();
        }
        return listObj;
    }
}
