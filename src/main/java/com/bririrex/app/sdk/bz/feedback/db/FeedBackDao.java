/*
 * Stores feedback records in a feedback table behind a content provider and rebuilds Feedback
 * objects from it. Rows are keyed for lookup, update and delete by the feedbackId column rather
 * than _ID. unpackData turns every query result into Feedback objects, resolving the user by login
 * name and attaching the related messages from FeedBackMsgDao. insert assigns a feedback id when
 * the object has none, while update only touches the fields that change after submission.
 */
package com.bririrex.app.sdk.bz.feedback.db;

import static android.provider.BaseColumns._ID;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.feedback.model.Feedback;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 意见反馈存储层
 */
public class FeedBackDao extends DbDao<Feedback> {
    public static final String PATH = "feedback";
    public static final String PATH_ITEM = PATH + "/*";
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vy.app." + PATH;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.vy.app." + PATH;
    public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

    public static final String MSG_UID_COLUMN = "userId";
    public static final String MSG_UNAME_COLUMN = "userLoginName";
    public static final String MSG_MSGID_COLUMN = "feedbackId";
    public static final String MSG_MSGTYPE_COLUMN = "type";
    public static final String MSG_CONTENT_COLUMN = "feedbackDes";
    public static final String MSG_COMMITTIME_COLUMN = "msgCommitTime";
    public static final String MSG_STATU_COLUMN = "status";
    public static final String MSG_FAQLINK_COLUMN = "faqLink";
    public static final String MSG_MSGCOUNT_COLUMN = "msgCount";

    public static final String CREATE_SQL = "CREATE TABLE feedback (" +
            _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            MSG_UID_COLUMN +  " BIGINT," +
            MSG_MSGID_COLUMN + " BIGINT," +
            MSG_MSGTYPE_COLUMN + " TINYINT," +
            MSG_CONTENT_COLUMN + " VARCHAR," +
            MSG_COMMITTIME_COLUMN + " BIGINT," +
            MSG_STATU_COLUMN + " VARCHAR," +
            MSG_UNAME_COLUMN + " VARCHAR," +
            MSG_FAQLINK_COLUMN + " VARCHAR," +
            MSG_MSGCOUNT_COLUMN + " TINYINT)";
    
    /**
     * Used by unpackData to load each feedback's messages.
     */
    private FeedBackMsgDao msgdao;
    
    public FeedBackDao(Context context) {
        super(context);
        msgdao = new FeedBackMsgDao(context);
    }

    /**
     * Lists every column of CREATE_SQL except _ID, with the same types.
     */
    public static List<VColumn>  getNewAddColumns() {
        List<VColumn> columns = new ArrayList<VColumn>();
        columns.add(new VColumn(MSG_UID_COLUMN, "BIGINT", null));
        columns.add(new VColumn(MSG_MSGID_COLUMN, "BIGINT", null));
        columns.add(new VColumn(MSG_MSGTYPE_COLUMN, "TINYINT", null));
        columns.add(new VColumn(MSG_CONTENT_COLUMN, "VARCHAR", null));
        columns.add(new VColumn(MSG_COMMITTIME_COLUMN, "BIGINT", null));
        columns.add(new VColumn(MSG_STATU_COLUMN, "VARCHAR", null));
        columns.add(new VColumn(MSG_FAQLINK_COLUMN, "VARCHAR", null));
        columns.add(new VColumn(MSG_MSGCOUNT_COLUMN, "TINYINT", null));
        columns.add(new VColumn(MSG_UNAME_COLUMN , "VARCHAR", null));
        return columns;
    }

    /**
     * Reads every row and closes the cursor; a null cursor gives an empty list.
     */
    private List<Feedback> unpackData(Cursor cursor){
        List<Feedback> list = new ArrayList<Feedback>();
        if(cursor != null){
            while (cursor.moveToNext()) {
                Feedback fb = new Feedback();

                fb.type = cursor.getInt(cursor.getColumnIndex(MSG_MSGTYPE_COLUMN));
                long uid = cursor.getLong(cursor.getColumnIndex(MSG_UID_COLUMN));
                String loginName = cursor.getString(cursor.getColumnIndex(MSG_UNAME_COLUMN));
                if(loginName != null){
                    // A stored user is used when the login name matches one; otherwise a bare User
                    // carrying only the stored user id takes its place, which is 0 when no user
                    // was saved.
                    fb.user = AppLib.getInstance().userMgr.userDao.queryByLoginName(loginName);
                }
                if(fb.user == null) {
                    fb.user = new User();
                    fb.user.id = uid;
                }
                fb.id = cursor.getLong(cursor.getColumnIndex(MSG_MSGID_COLUMN));
                fb.feedbackDes = cursor.getString(cursor.getColumnIndex(MSG_CONTENT_COLUMN));
                fb.feedbackDate = new Date(cursor.getLong(cursor.getColumnIndex(MSG_COMMITTIME_COLUMN)));
                // valueOf throws if the stored text is not one of the enum's names.
                fb.status = Feedback.FEEDBACK_STATUS.valueOf(cursor.getString(cursor.getColumnIndex(MSG_STATU_COLUMN)));
                fb.faqLink = cursor.getString(cursor.getColumnIndex(MSG_FAQLINK_COLUMN));
                fb.msgCount = cursor.getInt(cursor.getColumnIndex(MSG_MSGCOUNT_COLUMN));
                // Runs one extra query per feedback row to load its messages.
                fb.add2MsgList(msgdao.queryInteractionsByTheme(fb.id));
                list.add(fb);
            }
            cursor.close();
        }
        return list;
    }

    public int deleteFbMsg(Feedback info) {
        int deletedRows = 0;
        // Deletes by feedbackId, so every row sharing that id goes.
        deletedRows = mContext.getContentResolver().delete(CONTENT_URI, MSG_MSGID_COLUMN + " =?",
                new String[] {String.valueOf(info.id)});
        return deletedRows;
    }

    @Override
    public List<Feedback> queryAll() {
        Cursor curor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
        return unpackData(curor);
    }

    public Feedback queryFeedbackById(long id) {
        // 倒排
        List<Feedback> list = unpackData(mContext.getContentResolver().query(CONTENT_URI,
                null,MSG_MSGID_COLUMN + "=?", new String[] {String.valueOf(id)}, _ID + " desc"));
        if(list.size() > 0){
            return list.get(0);
        }
        return null;
    }
    
    public List<Feedback> queryFeedbackByUser(String name) {
        // 倒排
        List<Feedback> list = unpackData(mContext.getContentResolver().query(CONTENT_URI,
                null,MSG_UNAME_COLUMN + "=?", new String[] {name}, _ID + " desc"));
        return list;
    }

    @Override
    public void insert(Feedback value) {
        ContentValues values = new ContentValues();
        // Id 0 means not yet assigned; if queryMaxRowid returns 7 the feedback gets id 8, and that
        // id is written back into the object.
        if(value.id == 0){
            value.id = queryMaxRowid(CONTENT_URI)+1;
        }
        // A feedback without a user is stored with user id 0 and no login name.
        values.put(MSG_UID_COLUMN, value.user!=null?value.user.id: 0);
        values.put(MSG_UNAME_COLUMN, value.user!=null?value.user.loginName: null);
        values.put(MSG_MSGID_COLUMN, value.id);
        values.put(MSG_MSGTYPE_COLUMN, value.type);
        values.put(MSG_CONTENT_COLUMN, value.feedbackDes);
        // feedbackDate and status must be set, as both are dereferenced here.
        values.put(MSG_COMMITTIME_COLUMN, value.feedbackDate.getTime());
        values.put(MSG_STATU_COLUMN, value.status.name());
        values.put(MSG_FAQLINK_COLUMN, value.faqLink);
        values.put(MSG_MSGCOUNT_COLUMN, value.msgCount);
        mContext.getContentResolver().insert(CONTENT_URI, values);
    }

    @Override
    public int update(Feedback value) {
        ContentValues values = new ContentValues();
        values.put(MSG_STATU_COLUMN, value.status.name());
        values.put(MSG_FAQLINK_COLUMN, value.faqLink);
        values.put(MSG_MSGCOUNT_COLUMN, value.msgCount);
        return mContext.getContentResolver().update(CONTENT_URI, values, MSG_MSGID_COLUMN + "=?", new String[] { String.valueOf(value.id) });
    }

}
