/*
 * Maps UpdateInfo records to and from rows of a content provider table addressed by CONTENT_URI,
 * so every read and write goes through the Context's ContentResolver rather than a direct SQLite
 * handle. The column-name constants are shared by CREATE_SQL, getNewAddColumns, the cursor readers
 * and the ContentValues writers, so each column has to be spelled through its constant in all of
 * them. Reads copy each column of a row into a new UpdateInfo, and full writes put every mapped
 * column into ContentValues and pick rows either by model (UP_MODEL) or by _id. Because insert
 * never checks for an existing model, several rows can share one model, and the single-row queries
 * resolve that by taking the highest _id.
 */
package com.bririrex.app.sdk.bz.update.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-row state of its own; the only instance data it uses is mContext from DbDao, read
 * fresh in each method to get a ContentResolver.
 */
public class UpdateDao extends DbDao<UpdateInfo> {

    /**
     * Last path segment of CONTENT_URI; every query, insert, update and delete in this class
     * targets that one URI and narrows rows only through a selection clause.
     */
    public static final String PATH = "vupdateinfo";
    /**
     * Built once when the class loads by appending PATH to the provider's base URI, so a change to
     * VYDdpContract.BASE_CONTENT_URI moves every call in this class with it.
     */
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    /**
     * Written in the form UriMatcher accepts, where * matches one path segment of any text;
     * nothing in this class builds URIs of that form.
     */
    public static final String PATH_ITEM = "vupdateinfo/*";
    /** 内容、项目、MIME、URI等类型的描述字符串 */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vy.app.vupdateinfo";
    /**
     * Follows the Android MIME convention: the dir type describes a cursor of many rows, this item
     * type a single row.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vy.app.vupdateinfo";

    /**
     * Device model; the by-model query, update and delete methods all select on this column with a
     * bound argument.
     */
    public static final String UP_MODEL = "up_model";
    /**
     * Version text; stored as VARCHAR, so any ordering of versions is left to the caller.
     */
    public static final String UP_VERSION = "up_version";
    /**
     * Generic description plus one column per language variant; each is read into the matching
     * des* field of UpdateInfo and written back from it, one to one.
     */
    public static final String UP_DES = "up_des";
    public static final String UP_DES_EN = "up_des_en";
    public static final String UP_DES_FR = "up_des_fr";
    public static final String UP_DES_CN = "up_des_cn";
    public static final String UP_DES_CNT = "up_des_cnt";
    public static final String UP_DES_IT = "up_des_it";
    public static final String UP_DES_PT = "up_des_pt";
    public static final String UP_DES_ES = "up_des_es";
    public static final String UP_DES_RU = "up_des_ru";
    public static final String UP_DES_DE = "up_des_de";
    /**
     * Not in CREATE_SQL; it only exists once the columns from getNewAddColumns are on the table,
     * yet every full read and write touches it, so that schema step must come first.
     */
    public static final String UPDATE_SUGGEST = "update_suggest";
    /**
     * Download source for the main package, with its own local path, name, size, block and
     * checksum columns; the PART_* group below mirrors this set for the split package.
     */
    public static final String DOWNLOAD_URL = "download_url";
    public static final String LOCAL_PATH = "local_path";
    public static final String FILE_NAME = "file_name";
    /**
     * BIGINT in the schema and read with getLong, so sizes above the int range are kept whole.
     */
    public static final String FILE_SIZE = "file_size";
    /**
     * Block id and downloaded size are VARCHAR and move through the code as strings; any number
     * parsing happens outside this class.
     */
    public static final String BLOCK_ID = "block_id";
    public static final String BLOCK_DOWN_SIZE = "block_down_size";
    /**
     * Checksum text, stored and returned as given; this class does no hashing or comparison.
     */
    public static final String MD5_CODE = "md5_code";
    /**
     * TINYINT flag written as 1 for true and 0 for false; the readers treat only a stored 1 as
     * true, so any other value reads back as not downloaded.
     */
    public static final String IS_DOWNLOAD = "is_download";

    /** 分包下载相关字段 */
    public static final String PART_UP_VERSION = "part_up_version";
    /**
     * Each PART_* column is read into and written from a matching part field of UpdateInfo, and
     * none of them appears in CREATE_SQL, so they too depend on getNewAddColumns.
     */
    public static final String PART_DOWNLOAD_URL = "part_down_url";
    public static final String PART_LOCAL_PATH = "part_local_path";
    public static final String PART_FILE_NAME = "part_file_name";
    public static final String PART_FILE_SIZE = "part_file_size";
    public static final String PART_BLOCK_ID = "part_block_id";
    public static final String PART_BLOCK_DOWN_SIZE = "part_block_down_size";
    public static final String PART_MD5_CODE = "part_md5_code";
    public static final String PART_IS_DOWNLOAD = "part_is_download";
    /** 更新类型 */
    public static final String DEV_TYPE = "dev_type";
	/** 大包升级更新时间 */
	public static final String BIG_UPDATE_TIME = "big_update_time";
	/** 小包升级更新时间 */
	public static final String SMALL_UPDATE_TIME = "small_udpate_time";

    /**
     * Initial schema for a table named vupdate with an AUTOINCREMENT _id, so a new row always
     * receives a larger id than earlier ones; the ordering by _id in the queries relies on this.
     */
    public static final String CREATE_SQL = "CREATE TABLE vupdate (" //
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," //
            + UP_MODEL + " VARCHAR," //
            + UP_VERSION + " VARCHAR," //
            + UP_DES + " VARCHAR,"//
            + UP_DES_EN + " VARCHAR,"//
            + UP_DES_FR + " VARCHAR,"//
            + UP_DES_CN + " VARCHAR,"//
            + UP_DES_CNT + " VARCHAR,"//
            + UP_DES_IT + " VARCHAR,"//
            + UP_DES_PT + " VARCHAR,"//
            + UP_DES_ES + " VARCHAR,"//
            + UP_DES_RU + " VARCHAR,"//
            + UP_DES_DE + " VARCHAR,"//
            + DOWNLOAD_URL + " VARCHAR," //
            + LOCAL_PATH + " VARCHAR," //
            + FILE_NAME + " VARCHAR," //
            + FILE_SIZE + " BIGINT," //
            + BLOCK_ID + " VARCHAR," //
            + BLOCK_DOWN_SIZE + " VARCHAR," //
            + MD5_CODE + " VARCHAR," //
            + IS_DOWNLOAD + " TINYINT," //
            + DEV_TYPE + " TINYINT"//
            + ")";


    /**
     * 建表之后新增的字段<br>
     * 之后新增的字段按照此顺序往下添加
     */
    public static List<VColumn> getNewAddColumns() {
    	 // Each VColumn carries a column name, an SQL type and a third value that is an empty
    	 // string for some columns and null for others; the list order is the order the entries
    	 // were added, and new columns belong at the end.
    	 List<VColumn> list = new ArrayList<VColumn>();
         list.add(new VColumn(UpdateDao.PART_UP_VERSION, "VARCHAR", ""));
         list.add(new VColumn(UpdateDao.PART_DOWNLOAD_URL, "VARCHAR", null));
         list.add(new VColumn(UpdateDao.PART_LOCAL_PATH, "VARCHAR", ""));
         list.add(new VColumn(UpdateDao.PART_FILE_NAME, "VARCHAR", null));
         list.add(new VColumn(UpdateDao.PART_FILE_SIZE, "BIGINT", null));
         list.add(new VColumn(UpdateDao.PART_BLOCK_ID, "VARCHAR", ""));
         list.add(new VColumn(UpdateDao.PART_BLOCK_DOWN_SIZE, "VARCHAR", ""));
         list.add(new VColumn(UpdateDao.PART_MD5_CODE, "VARCHAR", ""));
         list.add(new VColumn(UpdateDao.PART_IS_DOWNLOAD, "TINYINT", null));
         list.add(new VColumn(UpdateDao.BIG_UPDATE_TIME, "BIGINT", null));
         list.add(new VColumn(UpdateDao.SMALL_UPDATE_TIME, "BIGINT", null));
		 // These language columns already appear in CREATE_SQL and are listed here as well, so
		 // whatever applies this list meets them on tables created from either schema.
		 list.add(new VColumn(UpdateDao.UP_DES_EN, "VARCHAR", null));
		 list.add(new VColumn(UpdateDao.UP_DES_FR, "VARCHAR", null));
		 list.add(new VColumn(UpdateDao.UP_DES_CN, "VARCHAR", null));
		 list.add(new VColumn(UpdateDao.UP_DES_CNT, "VARCHAR", null));
		 list.add(new VColumn(UpdateDao.UP_DES_IT, "VARCHAR", null));
		 list.add(new VColumn(UpdateDao.UP_DES_PT, "VARCHAR", null));
		 list.add(new VColumn(UpdateDao.UP_DES_ES, "VARCHAR", null));
		 list.add(new VColumn(UpdateDao.UP_DES_RU, "VARCHAR", null));
		 list.add(new VColumn(UpdateDao.UP_DES_DE, "VARCHAR", null));
		 list.add(new VColumn(UpdateDao.UPDATE_SUGGEST, "BIGINT", null));
         return list;
    }

    /**
     * Passes the Context up to DbDao; it becomes the mContext each method uses to reach the
     * ContentResolver.
     */
    public UpdateDao(Context context) {
        super(context);
    }

    /**
     * 清空所有更新数据
     */
    public int deleteAll() {
        // A null selection and null arguments match every row; the return value is the number of
        // rows the provider reports deleted.
        ContentResolver contentResolver = mContext.getContentResolver();
        return contentResolver.delete(CONTENT_URI, null, null);
    }

    /**
     * 根据型号删除更新数据
     */
    public int deleteByModel(String model) {
        ContentResolver contentResolver = mContext.getContentResolver();
        // The model goes in as a bound argument, so the value is never pasted into the SQL text;
        // all rows with that model are removed, not just the newest.
        return contentResolver.delete(CONTENT_URI, UP_MODEL + "=?", new String[] { model });
    }

    /**
     * 根据更新类型删除更新数据
     */
    public int deleteByUpdateType(int type) {
        ContentResolver contentResolver = mContext.getContentResolver();
        // The int is turned into text for the bound argument, for example type 1 becomes "1" and
        // matches rows whose DEV_TYPE equals 1.
        return contentResolver.delete(CONTENT_URI, DEV_TYPE + "=?", new String[] { String.valueOf(type) });
    }

    /**
     * 查询所有更新数据
     */
    @Override
    public List<UpdateInfo> queryAll() {
        // Returns an empty list, never null, when the provider yields no cursor or no rows.
        List<UpdateInfo> list = new ArrayList<UpdateInfo>();
        ContentResolver contentResolver = mContext.getContentResolver();
        // A null projection asks for all columns and no sort order is given, so the list order is
        // whatever the provider returns.
        Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                UpdateInfo model = new UpdateInfo();

                // Each getColumnIndex looks the column up by name, so the reads do not depend on
                // the column order in the table.
                model.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                model.model = cursor.getString(cursor.getColumnIndex(UP_MODEL));
                model.version = cursor.getString(cursor.getColumnIndex(UP_VERSION));
                model.des = cursor.getString(cursor.getColumnIndex(UP_DES));
                model.desEn = cursor.getString(cursor.getColumnIndex(UP_DES_EN));
                model.desFr = cursor.getString(cursor.getColumnIndex(UP_DES_FR));
                model.desCn = cursor.getString(cursor.getColumnIndex(UP_DES_CN));
                model.desCnt = cursor.getString(cursor.getColumnIndex(UP_DES_CNT));
                model.desIt = cursor.getString(cursor.getColumnIndex(UP_DES_IT));
                model.desPt = cursor.getString(cursor.getColumnIndex(UP_DES_PT));
                model.desEs = cursor.getString(cursor.getColumnIndex(UP_DES_ES));
                model.desRu = cursor.getString(cursor.getColumnIndex(UP_DES_RU));
                model.desDe = cursor.getString(cursor.getColumnIndex(UP_DES_DE));
                model.downloadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL));
                model.localFilePath = cursor.getString(cursor.getColumnIndex(LOCAL_PATH));
                model.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
                model.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
                model.blockId = cursor.getString(cursor.getColumnIndex(BLOCK_ID));
                model.blockDownSize = cursor.getString(cursor.getColumnIndex(BLOCK_DOWN_SIZE));
                model.md5Code = cursor.getString(cursor.getColumnIndex(MD5_CODE));
                // Only a stored 1 counts as true; 0 or any other number gives false.
                model.isDownload = (cursor.getInt(cursor.getColumnIndex(IS_DOWNLOAD)) == 1);
                model.partVersion = cursor.getString(cursor.getColumnIndex(PART_UP_VERSION));
                model.downPartLoadUrl = cursor.getString(cursor.getColumnIndex(PART_DOWNLOAD_URL));
                model.localPartFilePath = cursor.getString(cursor.getColumnIndex(PART_LOCAL_PATH));
                model.filePartName = cursor.getString(cursor.getColumnIndex(PART_FILE_NAME));
                model.partFileSize = cursor.getLong(cursor.getColumnIndex(PART_FILE_SIZE));
                model.blockPartId = cursor.getString(cursor.getColumnIndex(PART_BLOCK_ID));
                model.blockPartDownSize = cursor.getString(cursor.getColumnIndex(PART_BLOCK_DOWN_SIZE));
                model.md5PartCode = cursor.getString(cursor.getColumnIndex(PART_MD5_CODE));
                // Same rule as isDownload: only 1 is true.
                model.isPartDownload = (cursor.getInt(cursor.getColumnIndex(PART_IS_DOWNLOAD)) == 1);
                model.bigUpdateTime = cursor.getLong(cursor.getColumnIndex(BIG_UPDATE_TIME));
                model.smallUpdateTime = cursor.getLong(cursor.getColumnIndex(SMALL_UPDATE_TIME));
                model.updateType = cursor.getInt(cursor.getColumnIndex(DEV_TYPE));
                model.suggest = cursor.getInt(cursor.getColumnIndex(UPDATE_SUGGEST));
                list.add(model);
            }
            // Closed after the loop so the cursor is released once every row has been copied.
            cursor.close();
        }

        return list;
    }

    /**
     * 根据型号查询一条更新数据
     */
    public UpdateInfo queryByModel(String model) {
        // Stays null when no row matches or the provider returns no cursor, so callers must check
        // for null.
        UpdateInfo updateInfo = null;
        ContentResolver contentResolver = mContext.getContentResolver();
        // Sorting by _id descending puts the most recently inserted row first; for example, rows
        // with _id 3 and 7 for the same model return the one with _id 7.
        Cursor cursor = contentResolver.query(CONTENT_URI, null, UP_MODEL + "=?", new String[] { model }, BaseColumns._ID + " desc");

        if (cursor != null) {
            // Only the first row is read, so older duplicates for the same model are ignored.
            if (cursor.moveToNext()) {
                updateInfo = new UpdateInfo();
                updateInfo.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                updateInfo.model = cursor.getString(cursor.getColumnIndex(UP_MODEL));
                updateInfo.version = cursor.getString(cursor.getColumnIndex(UP_VERSION));
                updateInfo.des = cursor.getString(cursor.getColumnIndex(UP_DES));
                updateInfo.desEn = cursor.getString(cursor.getColumnIndex(UP_DES_EN));
                updateInfo.desFr = cursor.getString(cursor.getColumnIndex(UP_DES_FR));
                updateInfo.desCn = cursor.getString(cursor.getColumnIndex(UP_DES_CN));
                updateInfo.desCnt = cursor.getString(cursor.getColumnIndex(UP_DES_CNT));
                updateInfo.desIt = cursor.getString(cursor.getColumnIndex(UP_DES_IT));
                updateInfo.desPt = cursor.getString(cursor.getColumnIndex(UP_DES_PT));
                updateInfo.desEs = cursor.getString(cursor.getColumnIndex(UP_DES_ES));
                updateInfo.desRu = cursor.getString(cursor.getColumnIndex(UP_DES_RU));
                updateInfo.desDe = cursor.getString(cursor.getColumnIndex(UP_DES_DE));
                updateInfo.downloadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL));
                updateInfo.localFilePath = cursor.getString(cursor.getColumnIndex(LOCAL_PATH));
                updateInfo.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
                updateInfo.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
                updateInfo.blockId = cursor.getString(cursor.getColumnIndex(BLOCK_ID));
                updateInfo.blockDownSize = cursor.getString(cursor.getColumnIndex(BLOCK_DOWN_SIZE));
                updateInfo.md5Code = cursor.getString(cursor.getColumnIndex(MD5_CODE));
                updateInfo.isDownload = (cursor.getInt(cursor.getColumnIndex(IS_DOWNLOAD)) == 1);
                updateInfo.partVersion = cursor.getString(cursor.getColumnIndex(PART_UP_VERSION));
                updateInfo.downPartLoadUrl = cursor.getString(cursor.getColumnIndex(PART_DOWNLOAD_URL));
                updateInfo.localPartFilePath = cursor.getString(cursor.getColumnIndex(PART_LOCAL_PATH));
                updateInfo.filePartName = cursor.getString(cursor.getColumnIndex(PART_FILE_NAME));
                updateInfo.partFileSize = cursor.getLong(cursor.getColumnIndex(PART_FILE_SIZE));
                updateInfo.blockPartId = cursor.getString(cursor.getColumnIndex(PART_BLOCK_ID));
                updateInfo.blockPartDownSize = cursor.getString(cursor.getColumnIndex(PART_BLOCK_DOWN_SIZE));
                updateInfo.md5PartCode = cursor.getString(cursor.getColumnIndex(PART_MD5_CODE));
                updateInfo.isPartDownload = (cursor.getInt(cursor.getColumnIndex(PART_IS_DOWNLOAD)) == 1);
                updateInfo.bigUpdateTime = cursor.getLong(cursor.getColumnIndex(BIG_UPDATE_TIME));
                updateInfo.smallUpdateTime = cursor.getLong(cursor.getColumnIndex(SMALL_UPDATE_TIME));
                updateInfo.updateType = cursor.getInt(cursor.getColumnIndex(DEV_TYPE));
                // Copies the same fields, in the same way, as the loop in queryAll.
                updateInfo.suggest = cursor.getInt(cursor.getColumnIndex(UPDATE_SUGGEST));
            }
            cursor.close();
        }

        return updateInfo;
    }

    /**
     * 根据更新类型查询更新数据，类型为0时只取最新一条
     */
    public List<UpdateInfo> queryByUpdateType(int type) {
        // Always returns a list, empty when nothing matches or the cursor is null.
        List<UpdateInfo> updateList = new ArrayList<UpdateInfo>();
        ContentResolver contentResolver = mContext.getContentResolver();
        // Ordered newest first by _id so that the early exit below keeps the latest row.
        Cursor cursor = contentResolver.query(CONTENT_URI, null, DEV_TYPE + "=?", new String[] { type + "" }, BaseColumns._ID + " desc");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                UpdateInfo updateInfo = new UpdateInfo();

                updateInfo.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                updateInfo.model = cursor.getString(cursor.getColumnIndex(UP_MODEL));
                updateInfo.version = cursor.getString(cursor.getColumnIndex(UP_VERSION));
                updateInfo.des = cursor.getString(cursor.getColumnIndex(UP_DES));
                updateInfo.desEn = cursor.getString(cursor.getColumnIndex(UP_DES_EN));
                updateInfo.desFr = cursor.getString(cursor.getColumnIndex(UP_DES_FR));
                updateInfo.desCn = cursor.getString(cursor.getColumnIndex(UP_DES_CN));
                updateInfo.desCnt = cursor.getString(cursor.getColumnIndex(UP_DES_CNT));
                updateInfo.desIt = cursor.getString(cursor.getColumnIndex(UP_DES_IT));
                updateInfo.desPt = cursor.getString(cursor.getColumnIndex(UP_DES_PT));
                updateInfo.desEs = cursor.getString(cursor.getColumnIndex(UP_DES_ES));
                updateInfo.desRu = cursor.getString(cursor.getColumnIndex(UP_DES_RU));
                updateInfo.desDe = cursor.getString(cursor.getColumnIndex(UP_DES_DE));
                updateInfo.downloadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL));
                updateInfo.localFilePath = cursor.getString(cursor.getColumnIndex(LOCAL_PATH));
                updateInfo.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
                updateInfo.fileSize = cursor.getLong(cursor.getColumnIndex(FILE_SIZE));
                updateInfo.blockId = cursor.getString(cursor.getColumnIndex(BLOCK_ID));
                updateInfo.blockDownSize = cursor.getString(cursor.getColumnIndex(BLOCK_DOWN_SIZE));
                updateInfo.md5Code = cursor.getString(cursor.getColumnIndex(MD5_CODE));
                updateInfo.isDownload = (cursor.getInt(cursor.getColumnIndex(IS_DOWNLOAD)) == 1);
                updateInfo.partVersion = cursor.getString(cursor.getColumnIndex(PART_UP_VERSION));
                updateInfo.downPartLoadUrl = cursor.getString(cursor.getColumnIndex(PART_DOWNLOAD_URL));
                updateInfo.localPartFilePath = cursor.getString(cursor.getColumnIndex(PART_LOCAL_PATH));
                updateInfo.filePartName = cursor.getString(cursor.getColumnIndex(PART_FILE_NAME));
                updateInfo.partFileSize = cursor.getLong(cursor.getColumnIndex(PART_FILE_SIZE));
                updateInfo.blockPartId = cursor.getString(cursor.getColumnIndex(PART_BLOCK_ID));
                updateInfo.blockPartDownSize = cursor.getString(cursor.getColumnIndex(PART_BLOCK_DOWN_SIZE));
                updateInfo.md5PartCode = cursor.getString(cursor.getColumnIndex(PART_MD5_CODE));
                updateInfo.isPartDownload = (cursor.getInt(cursor.getColumnIndex(PART_IS_DOWNLOAD)) == 1);
                updateInfo.updateType = cursor.getInt(cursor.getColumnIndex(DEV_TYPE));
                updateInfo.bigUpdateTime = cursor.getLong(cursor.getColumnIndex(BIG_UPDATE_TIME));
                updateInfo.smallUpdateTime = cursor.getLong(cursor.getColumnIndex(SMALL_UPDATE_TIME));
                updateInfo.suggest = cursor.getInt(cursor.getColumnIndex(UPDATE_SUGGEST));
                updateList.add(updateInfo);

                // Type 0 stops after the first row: rows with _id 2, 5 and 9 give a one-item list
                // holding _id 9, while any other type returns all three as 9, 5, 2.
                if (type == 0) {
                    break;
                }
            }
            cursor.close();
        }

        return updateList;
    }

    /**
     * 根据本地文件路径查询型号
     */
    public String queryModelByLocalPath(String localFilePath) {
        // Starts as an empty string, which is what the caller gets back when no row has this local
        // path or there is no cursor.
        String model = "";
        ContentResolver contentResolver = mContext.getContentResolver();
        // The projection asks only for UP_MODEL and no order is given, so when several rows share
        // the path, which model comes back is left to the provider.
        Cursor cursor = contentResolver.query(CONTENT_URI, new String[] { UP_MODEL }, LOCAL_PATH + "=?", new String[] { localFilePath }, null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                model = cursor.getString(cursor.getColumnIndex(UP_MODEL));
            }
            cursor.close();
        }

        return model;
    }

    /**
     * 根据型号更新数据
     */
    public int updateByModel(UpdateInfo updateInfo) {
        // Writes every mapped column except _id, so any field left unset on updateInfo overwrites
        // the stored value with whatever the object holds.
        ContentValues values = new ContentValues();
        values.put(UP_MODEL, updateInfo.model);
        values.put(UP_VERSION, updateInfo.version);
        values.put(UP_DES, updateInfo.des);
        values.put(UP_DES_EN, updateInfo.desEn);
        values.put(UP_DES_FR, updateInfo.desFr);
        values.put(UP_DES_CN, updateInfo.desCn);
        values.put(UP_DES_CNT, updateInfo.desCnt);
        values.put(UP_DES_IT, updateInfo.desIt);
        values.put(UP_DES_PT, updateInfo.desPt);
        values.put(UP_DES_ES, updateInfo.desEs);
        values.put(UP_DES_RU, updateInfo.desRu);
        values.put(UP_DES_DE, updateInfo.desDe);
        values.put(DOWNLOAD_URL, updateInfo.downloadUrl);
        values.put(LOCAL_PATH, updateInfo.localFilePath);
        values.put(FILE_NAME, updateInfo.fileName);
        values.put(FILE_SIZE, updateInfo.fileSize);
        values.put(BLOCK_ID, updateInfo.blockId);
        values.put(BLOCK_DOWN_SIZE, updateInfo.blockDownSize);
        values.put(MD5_CODE, updateInfo.md5Code);
        values.put(IS_DOWNLOAD, updateInfo.isDownload ? 1 : 0);
        values.put(PART_UP_VERSION, updateInfo.partVersion);
        values.put(PART_DOWNLOAD_URL, updateInfo.downPartLoadUrl);
        values.put(PART_LOCAL_PATH, updateInfo.localPartFilePath);
        values.put(PART_FILE_NAME, updateInfo.filePartName);
        values.put(PART_FILE_SIZE, updateInfo.partFileSize);
        values.put(PART_BLOCK_ID, updateInfo.blockPartId);
        values.put(PART_BLOCK_DOWN_SIZE, updateInfo.blockPartDownSize);
        values.put(PART_MD5_CODE, updateInfo.md5PartCode);
        values.put(PART_IS_DOWNLOAD, updateInfo.isPartDownload ? 1 : 0);
        values.put(DEV_TYPE, updateInfo.updateType);
        values.put(BIG_UPDATE_TIME, updateInfo.bigUpdateTime);
        values.put(SMALL_UPDATE_TIME, updateInfo.smallUpdateTime);
        values.put(UPDATE_SUGGEST,updateInfo.suggest);
        ContentResolver contentResolver = mContext.getContentResolver();
        // Matches on the model, so every row sharing that model receives the same values; the
        // return is the count of rows changed, and 0 means none matched and nothing was inserted.
        return contentResolver.update(CONTENT_URI, values, UP_MODEL + "=?", new String[] { updateInfo.model });
    }

    /**
     * 根据型号更新FILE_SIZE
     */
    public int updateFileSizeByModel(String model, long fileSize) {
        // Only FILE_SIZE is put into the values, so all other columns of the matching rows keep
        // their stored contents.
        ContentValues values = new ContentValues();
        values.put(FILE_SIZE, fileSize);
        ContentResolver contentResolver = mContext.getContentResolver();
        return contentResolver.update(CONTENT_URI, values, UP_MODEL + "=?", new String[] { model });
    }

    /**
     * 根据型号更新PART_FILE_SIZE
     */
    public int updatePartFileSizeByModel(String model, long partFileSize) {
        ContentValues values = new ContentValues();
        // Same pattern as updateFileSizeByModel but for the split package size; every row with the
        // given model is changed.
        values.put(PART_FILE_SIZE, partFileSize);
        ContentResolver contentResolver = mContext.getContentResolver();
        return contentResolver.update(CONTENT_URI, values, UP_MODEL + "=?", new String[] { model });
    }

    // ------------------------ 基类方法实现

    @Override
    public void insert(UpdateInfo data) {
        // data.id is never written, so the provider assigns a new _id through AUTOINCREMENT, and
        // no check is made for an existing row with the same model.
        ContentValues values = new ContentValues();
        values.put(UP_MODEL, data.model);
        values.put(UP_VERSION, data.version);
        values.put(UP_DES, data.des);
        values.put(UP_DES_EN, data.desEn);
        values.put(UP_DES_FR, data.desFr);
        values.put(UP_DES_CN, data.desCn);
        values.put(UP_DES_CNT, data.desCnt);
        values.put(UP_DES_IT, data.desIt);
        values.put(UP_DES_PT, data.desPt);
        values.put(UP_DES_ES, data.desEs);
        values.put(UP_DES_RU, data.desRu);
        values.put(UP_DES_DE, data.desDe);
        values.put(DOWNLOAD_URL, data.downloadUrl);
        values.put(LOCAL_PATH, data.localFilePath);
        values.put(FILE_NAME, data.fileName);
        values.put(FILE_SIZE, data.fileSize);
        values.put(BLOCK_ID, data.blockId);
        values.put(BLOCK_DOWN_SIZE, data.blockDownSize);
        values.put(MD5_CODE, data.md5Code);
        values.put(IS_DOWNLOAD, data.isDownload ? 1 : 0);
        values.put(BIG_UPDATE_TIME, data.bigUpdateTime);
        values.put(SMALL_UPDATE_TIME, data.smallUpdateTime);
        values.put(PART_UP_VERSION, data.partVersion);
        values.put(PART_DOWNLOAD_URL, data.downPartLoadUrl);
        values.put(PART_LOCAL_PATH, data.localPartFilePath);
        values.put(PART_FILE_NAME, data.filePartName);
        values.put(PART_FILE_SIZE, data.partFileSize);
        values.put(PART_BLOCK_ID, data.blockPartId);
        values.put(PART_BLOCK_DOWN_SIZE, data.blockPartDownSize);
        values.put(PART_MD5_CODE, data.md5PartCode);
        values.put(PART_IS_DOWNLOAD, data.isPartDownload ? 1 : 0);
        values.put(DEV_TYPE, data.updateType);
        values.put(UPDATE_SUGGEST, data.suggest);

        ContentResolver contentResolver = mContext.getContentResolver();
        // The Uri returned for the new row is discarded, so callers that need the new id have to
        // query for it afterwards.
        contentResolver.insert(CONTENT_URI, values);
    }

    /**
     * Writes the same columns as updateByModel but matches a single row by _id, so data.id must
     * hold the id of a row read earlier through one of the query methods.
     */
    @Override
    public int update(UpdateInfo data) {
        ContentValues values = new ContentValues();
        values.put(UP_MODEL, data.model);
        values.put(UP_VERSION, data.version);
        values.put(UP_DES, data.des);
        values.put(UP_DES_EN, data.desEn);
        values.put(UP_DES_FR, data.desFr);
        values.put(UP_DES_CN, data.desCn);
        values.put(UP_DES_CNT, data.desCnt);
        values.put(UP_DES_IT, data.desIt);
        values.put(UP_DES_PT, data.desPt);
        values.put(UP_DES_ES, data.desEs);
        values.put(UP_DES_RU, data.desRu);
        values.put(UP_DES_DE, data.desDe);
        values.put(DOWNLOAD_URL, data.downloadUrl);
        values.put(LOCAL_PATH, data.localFilePath);
        values.put(FILE_NAME, data.fileName);
        values.put(FILE_SIZE, data.fileSize);
        values.put(BLOCK_ID, data.blockId);
        values.put(BLOCK_DOWN_SIZE, data.blockDownSize);
        values.put(MD5_CODE, data.md5Code);
        values.put(IS_DOWNLOAD, data.isDownload ? 1 : 0);
        values.put(PART_UP_VERSION, data.partVersion);
        values.put(PART_DOWNLOAD_URL, data.downPartLoadUrl);
        values.put(PART_LOCAL_PATH, data.localPartFilePath);
        values.put(PART_FILE_NAME, data.filePartName);
        values.put(PART_FILE_SIZE, data.partFileSize);
        values.put(PART_BLOCK_ID, data.blockPartId);
        values.put(PART_BLOCK_DOWN_SIZE, data.blockPartDownSize);
        values.put(PART_MD5_CODE, data.md5PartCode);
        values.put(PART_IS_DOWNLOAD, data.isPartDownload ? 1 : 0);
        values.put(BIG_UPDATE_TIME, data.bigUpdateTime);
        values.put(SMALL_UPDATE_TIME, data.smallUpdateTime);
        values.put(DEV_TYPE, data.updateType);
        values.put(UPDATE_SUGGEST, data.suggest);

        ContentResolver contentResolver = mContext.getContentResolver();
        // The id is turned into text for the bound argument, for example 7 becomes "7"; the return
        // is the number of rows changed, 0 when no row has that id.
        return contentResolver.update(CONTENT_URI, values, BaseColumns._ID + "=?", new String[] { data.id + "" });
    }
}
