/*
 * Stores Resfrag records in a content-provider table named by PATH and reads them back through
 * CONTENT_URI. Each cursor row is turned into a Resfrag by newOneObj, which also loads the linked
 * track through LocTrackDao. When the track's createTime disagrees with the row, newOneObj
 * rewrites the row to match the track. Most queries filter on is_deleted and track_file_size and
 * sort by create_time. insert fills in the new row id afterwards.
 */
package com.bririrex.app.sdk.bz.paiyouq.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.ArrayList;
import java.util.List;

public class LocResFragDao extends DbDao<Resfrag> {
    /**
     * PATH is both the table name in CREATE_SQL and the URI path segment, so renaming it changes
     * both.
     */
    public static final String PATH="story";
    public static final String PATH_ITEM=PATH+"/*";

    public static final String CONTENT_TYPE=
            "vnd.android.cursor.dir/vnd.vy.app."+PATH;

    public static final String CONTENT_ITEM_TYPE=
            "vnd.android.cursor.item/vnd.vy.app."+PATH;

    public static final Uri CONTENT_URI=VYDdpContract.BASE_CONTENT_URI.buildUpon()
            .appendPath(PATH).build();

    public static final String TITLE="title";
    public static final String TRACK_ID="track_id";
    public static final String TRACK_FILE_SIZE="track_file_size";
    public static final String DES="des";
    public static final String ENSHIRE_COUNT="enshrineCount";
    public static final String LOCATION= "location";
    public static final String CREATE_TIME="create_time";
    public static final String IS_DELETED="is_deleted";

    /**
     * is_deleted and track_file_size are created here as well. Both come in
     * through getNewAddColumns for tables that already exist.
     */
    public static final String CREATE_SQL="CREATE TABLE "+PATH+" ("
            +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            +TITLE+" VARCHAR,"
            +DES+" VARCHAR,"
            +ENSHIRE_COUNT+" BIGINT,"
            +CREATE_TIME+" BIGINT,"
            +TRACK_ID+" BIGINT,"
            +TRACK_FILE_SIZE+" BIGINT,"
            +IS_DELETED+" TINYINT DEFAULT 0,"
            +LOCATION+" VARCHAR)";


    /**
     * Created with the same Context. It loads tracks in newOneObj and marks them deleted in
     * deleteResfragByTrackId.
     */
    private LocTrackDao trackDao;

    public LocResFragDao(Context context) {
        super(context);
        trackDao=new LocTrackDao(context);
    }

    /**
     * Every column listed here also appears in CREATE_SQL with the same SQL type, so new and
     * upgraded tables end up with the same shape.
     */
    public static List<VColumn> getNewAddColumns(){
        List<VColumn> columns=new ArrayList<VColumn>();
        columns.add(new VColumn(IS_DELETED,"TINYINT",0));
        columns.add(new VColumn(TRACK_FILE_SIZE,"BIGINT",0));
        return columns;
    }

    /**
     * Columns are looked up by name, so column order in CREATE_SQL does not matter. Only an
     * is_deleted value of exactly 1 reads as true.
     */
    private Resfrag newOneObj(Cursor c)
    {
        Resfrag item=new Resfrag();

        item.id=c.getLong(c.getColumnIndex(_ID));
        item.title=c.getString(c.getColumnIndex(TITLE));
        item.des=c.getString(c.getColumnIndex(DES));
        item.enshrineCount=c.getLong(c.getColumnIndex(ENSHIRE_COUNT));
        item.commitDate=c.getLong(c.getColumnIndex(CREATE_TIME));
        item.location=c.getString(c.getColumnIndex(LOCATION));

        item.isDeleted=c.getInt(c.getColumnIndex(IS_DELETED))==1;
        item.trackFileSize=c.getLong(c.getColumnIndex(TRACK_FILE_SIZE));

        long trackId=c.getLong(c.getColumnIndex(TRACK_ID));

        // insert leaves track_id unset when there is no track with a positive id. Such rows read
        // back a trackId that is not positive and get no track.
        if(trackId>0)
        {
            item.track=trackDao.queryById(trackId);
            //对于数据异常的这里作恢复
            if(item.track!=null&&item.track.createTime!=item.commitDate)
            {
                // The track's time wins. For example, a row with create_time 1000 whose track has
                // createTime 1200 comes back with commitDate 1200, and the row is rewritten to
                // 1200. A read can therefore also write to the table. A list already sorted by
                // create_time keeps the old order for that read.
                item.commitDate=item.track.createTime;
                ContentValues values=new ContentValues();
                values.put(CREATE_TIME, item.commitDate);
                mContext.getContentResolver().update(CONTENT_URI, values, _ID+"=?", new String[]{""+item.id});
            }
        }
        return item;
    }

    /**
     * 根据id删除记录
     * @param id
     */
    public int deleteResfragById(long id)
    {
        return mContext.getContentResolver().delete(CONTENT_URI, _ID+"=?", new String[]{String.valueOf(id)});
    }

    /**
     * The track is marked deleted through trackDao first. Then every story row with that track_id
     * is removed outright rather than flagged. The return value is the number of rows deleted.
     */
    public int deleteResfragByTrackId(long id)
    {
        trackDao.updateDeleteTag(id, true);
        return mContext.getContentResolver().delete(CONTENT_URI, TRACK_ID+"=?", new String[]{String.valueOf(id)});
    }

    @Override
    public List<Resfrag> queryAll()
    {
        // No selection and no sort order, so deleted rows and rows of any file size are included.
        // A null cursor gives an empty list.
        Cursor cursor=mContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
        List<Resfrag> items=new ArrayList<Resfrag>();
        if(cursor!=null)
        {
            while (cursor.moveToNext()) {
                items.add(newOneObj(cursor));
            }

            cursor.close();
        }
        return items;
    }

    /**
     * 获取未删除、数据有效的记录，按降序排序
     * @param valid 轨迹文件大小需大于该值
     */
    public List<Resfrag> queryAllUndelete(long valid)
    {
        // A row must have is_deleted equal to 0 and track_file_size strictly greater than valid.
        // For example, with valid 0 a row whose size is 0 is left out. Results are newest first.
        Cursor cursor=mContext.getContentResolver().query(CONTENT_URI, null, IS_DELETED+"=? and "+TRACK_FILE_SIZE+">?", new String[]{"0",""+valid}, CREATE_TIME+" desc");
        List<Resfrag> items=new ArrayList<Resfrag>();
        if(cursor!=null)
        {
            while (cursor.moveToNext()) {
                items.add(newOneObj(cursor));
            }

            cursor.close();
        }
        return items;
    }

    public Resfrag queryLast()
    {
        Resfrag lastResfrag=null;
        // The limit rides in the sort-order string, so only the newest undeleted row is read,
        // whatever its file size. The result is null when no such row exists.
        Cursor cursor=mContext.getContentResolver().query(CONTENT_URI, null, IS_DELETED+"=?", new String[]{"0"}, CREATE_TIME+" desc limit 0, 1");
        if(cursor!=null)
        {
            while (cursor.moveToNext()) {
                lastResfrag=newOneObj(cursor);
            }

            cursor.close();
        }
        return lastResfrag;
    }

    public Resfrag queryByTrackId(long id)
    {
        Resfrag resfrag=null;
        // Deleted rows are not filtered out here. Of the rows for that track, the one with the
        // newest create_time is returned, or null if none exists.
        Cursor cursor=mContext.getContentResolver().query(CONTENT_URI, null, TRACK_ID+"=?", new String[]{""+id}, CREATE_TIME+" desc limit 0, 1");
        if(cursor!=null)
        {
            if (cursor.moveToNext()) {
                resfrag=newOneObj(cursor);
            }

            cursor.close();
        }
        return resfrag;

    }
    /**
     * 查询未删除的数量
     */
    public int queryUndeleteCount(long valid)
    {
        int count=0;
        // Uses the same filter as queryAllUndelete, so for the same valid the count matches that
        // list's size. count(*) is aliased to my_number so it can be read by name. A null cursor
        // gives 0.
        Cursor cursor=mContext.getContentResolver().query(CONTENT_URI, new String[]{"count(*) as my_number"}, IS_DELETED+"=? and "+TRACK_FILE_SIZE+">?", new String[]{"0",""+valid}, null);
        if(cursor!=null)
        {
            while (cursor.moveToNext()) {
                count=cursor.getInt(cursor.getColumnIndex("my_number"));
            }
            cursor.close();
        }
        return count;
    }

    public int updateEnshireCount(Resfrag resfrag)
    {
        ContentValues values=new ContentValues();
        values.put(ENSHIRE_COUNT,resfrag.enshrineCount);
        // Writes only enshrineCount, to the row matching resfrag.id, and returns the number of
        // rows changed.
        return mContext.getContentResolver().update(CONTENT_URI, values, _ID+"=?",new String[]{resfrag.id+""});
    }

    @Override
    public void insert(Resfrag t) {
        ContentValues values=new ContentValues();

        values.put(TITLE, t.title);
        values.put(DES, t.des);
        values.put(ENSHIRE_COUNT,t.enshrineCount);
        values.put(CREATE_TIME,t.commitDate);
        values.put(LOCATION, t.location);
        values.put(IS_DELETED, t.isDeleted?1:0);
        values.put(TRACK_FILE_SIZE, t.trackFileSize);
        if(t.track!=null&&t.track.id>0)
            values.put(TRACK_ID, t.track.id);

        // The Uri returned by insert is not used. t.id is taken from queryLastInsertRowid instead.
        mContext.getContentResolver().insert(CONTENT_URI, values);
        t.id=queryLastInsertRowid(CONTENT_URI);
    }

    @Override
    public int update(Resfrag t) {
        ContentValues values=new ContentValues();

        values.put(TITLE, t.title);
        values.put(DES, t.des);
        values.put(ENSHIRE_COUNT, t.enshrineCount);
        values.put(CREATE_TIME,t.commitDate);
        values.put(LOCATION, t.location);
        values.put(IS_DELETED, t.isDeleted?1:0);
        values.put(TRACK_FILE_SIZE, t.trackFileSize);
        // Every field except track_id is written, so a change to t.track is not saved by this
        // method. The row is matched by t.id.
        return mContext.getContentResolver().update(CONTENT_URI, values, _ID+"=?",new String[]{t.id+""});
    }
}
