/*
 * Stores feedback thread messages in a local table reached through the app's content provider, and
 * rebuilds FeedbackMsg objects from it. Every query method hands its cursor to unpackData, which
 * maps columns to fields, looks up the author by the stored login name and closes the cursor.
 * insert assigns a local message id when none is set, while update writes only the read flag. Rows
 * are matched by the msgId and themeId columns, and the provider's _ID key is used only to order
 * results.
 */
package com.bririrex.app.sdk.bz.feedback.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.feedback.model.FeedbackMsg;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedBackMsgDao extends DbDao<FeedbackMsg> {
    /**
     * Column names shared by CREATE_SQL, getNewAddColumns and every selection string below, so
     * renaming one changes the schema and all queries together.
     */
    public static final String MSG_MSGID_COLUMN = "msgId";
    public static final String MSG_THEMEID_COLUMN = "themeId";
    public static final String MSG_CONTENT_COLUMN = "interactContent";
    public static final String MSG_AUTHORNAME_COLUMN = "authLoginName";
    public static final String MSG_CREATTIME_COLUMN = "msgCreatTime";
    public static final String MSG_AUTHOR_COLUMN = "authorId";
    public static final String MSG_TUID_COLUMN = "targetUserId";
    public static final String MSG_ISNEW_COLUMN = "msgIsNew";

    /**
     * PATH is both the table name and the last URI segment; PATH_ITEM, CONTENT_URI and both MIME
     * types are built from it.
     */
    public static final String PATH            = "feedbackmsg";
    public static final String PATH_ITEM       = PATH + "/*";
    public static final Uri    CONTENT_URI     = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final String CONTENT_TYPE      = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vy.app." + PATH;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.vy.app." + PATH;
    /**
     * msgId carries no unique constraint, so the single-message lookups below take the first
     * matching row in descending _ID order.
     */
    public static final String CREATE_SQL        = "CREATE TABLE " + PATH + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            MSG_MSGID_COLUMN + " BIGINT," +
            MSG_THEMEID_COLUMN + " BIGINT," +
            MSG_CONTENT_COLUMN + " VARCHAR," +
            MSG_AUTHORNAME_COLUMN + " VARCHAR," +
            MSG_CREATTIME_COLUMN + " BIGINT," +
            MSG_AUTHOR_COLUMN + " BIGINT," +
            MSG_TUID_COLUMN + " BIGINT," +
			MSG_ISNEW_COLUMN+" TINYINT)";

    public FeedBackMsgDao(Context context) {
        super(context);
    }

    /**
     * A null cursor gives an empty list without closing anything; otherwise every row is drained
     * and the cursor is closed before returning.
     */
    private List<FeedbackMsg> unpackData(Cursor cursor) {
        List<FeedbackMsg> dataList = new ArrayList<FeedbackMsg>();
        if (cursor == null)
            return dataList;
        while (cursor.moveToNext()) {
            FeedbackMsg data = new FeedbackMsg();

            data.id = cursor.getLong(cursor.getColumnIndex(MSG_MSGID_COLUMN));
            data.feedbackId = cursor.getLong(cursor.getColumnIndex(MSG_THEMEID_COLUMN));
            data.msg = cursor.getString(cursor.getColumnIndex(MSG_CONTENT_COLUMN));
            data.commitDate = cursor.getLong(cursor.getColumnIndex(MSG_CREATTIME_COLUMN));
            // The stored author id is set after the user lookup, so it overrides whatever id the
            // looked-up User carries.
            long id = cursor.getInt(cursor.getColumnIndex(MSG_AUTHOR_COLUMN));
            String loginName = cursor.getString(cursor.getColumnIndex(MSG_AUTHORNAME_COLUMN));
            // A null stored login name skips the lookup and leaves a bare User. insert writes a
            // null name when it gets no user.
            if (loginName != null) {
                data.user = AppLib.getInstance().userMgr.userDao.queryByLoginName(loginName);
            }
            if (data.user == null) {
            	data.user = new User();
            }
            data.user.id = id;
            id = cursor.getInt(cursor.getColumnIndex(MSG_TUID_COLUMN));
            // replyToUser is always a fresh User holding only the stored target id; no lookup is
            // done for it.
            data.replyToUser = new User();
            data.replyToUser.id = id;
            // Only a stored 1 counts as new; 0 or any other value gives false.
            data.isNew = cursor.getInt(cursor.getColumnIndex(MSG_ISNEW_COLUMN))==1;

            dataList.add(data);
        }
        cursor.close();
        return dataList;
    }

    @Override
    public int update(FeedbackMsg data) {
        ContentValues cv = new ContentValues();
        cv.put(MSG_ISNEW_COLUMN, data.isNew ? 1 : 0);
        int re = mContext.getContentResolver().update(CONTENT_URI, cv, MSG_MSGID_COLUMN + "=?",
                new String[] { "" + data.id });
        return re;
    }

    @Override
    public void insert(FeedbackMsg value) {
        ContentValues cv = new ContentValues();
        // An id of 0 means unassigned. The new id is one past queryMaxRowid for this URI and is
        // written back into value, so the caller sees it; a result of 41 gives id 42.
        if (value.id == 0) {
        	value.id = queryMaxRowid(CONTENT_URI) + 1;
        }

        VLog.v("FeedBackMsgDao", "insert="+value.toString());
        cv.put(MSG_MSGID_COLUMN, value.id);
        cv.put(MSG_THEMEID_COLUMN, value.feedbackId);
        cv.put(MSG_CONTENT_COLUMN, value.msg);
        cv.put(MSG_CREATTIME_COLUMN, value.commitDate);
        // A null user stores author id 0 and a null login name, which unpackData reads back as a
        // bare User with id 0.
        cv.put(MSG_AUTHOR_COLUMN, value.user != null ? value.user.id : 0);
        cv.put(MSG_AUTHORNAME_COLUMN, value.user != null ? value.user.loginName : null);
        cv.put(MSG_TUID_COLUMN, value.replyToUser != null ? value.replyToUser.id : 0);
        cv.put(MSG_ISNEW_COLUMN, value.isNew ? 1 : 0);
        mContext.getContentResolver().insert(CONTENT_URI, cv);
    }
    
	/**
	 * Returns the eight non-key columns of CREATE_SQL with the same names and types, passing null
	 * as the third argument for each.
	 */
	public static List<VColumn> getNewAddColumns() {
		List<VColumn> columnList = new ArrayList<VColumn>();
		columnList.add(new VColumn(MSG_MSGID_COLUMN, "BIGINT", null));
		columnList.add(new VColumn(MSG_THEMEID_COLUMN, "BIGINT", null));
		columnList.add(new VColumn(MSG_CONTENT_COLUMN, "VARCHAR", null));
		columnList.add(new VColumn(MSG_CREATTIME_COLUMN, "BIGINT", null));
		columnList.add(new VColumn(MSG_AUTHOR_COLUMN, "BIGINT", null));
		columnList.add(new VColumn(MSG_TUID_COLUMN, "BIGINT", null));
		columnList.add(new VColumn(MSG_ISNEW_COLUMN, "TINYINT", null));
		columnList.add(new VColumn(MSG_AUTHORNAME_COLUMN, "VARCHAR", null));
		return columnList;
	}

    /**
     * Only msg.feedbackId is used: every row of that theme is deleted and the deleted row count is
     * returned.
     */
    public int deleteFeedbackMsgByTheme(FeedbackMsg msg){
        int result = mContext.getContentResolver().delete(CONTENT_URI, MSG_THEMEID_COLUMN + " =?", new String[] { msg.feedbackId+""});
        return result;
    }

    /**
     * The _ID ordering of the query is discarded by Collections.sort, so the returned message is
     * the first under FeedbackMsg's natural ordering; null when the theme has no rows.
     */
    public FeedbackMsg queryNewestMsgByThemeId(long themeId){
        FeedbackMsg msg = null;
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null,
        		MSG_THEMEID_COLUMN+"=?", new String[] {String.valueOf(themeId)},BaseColumns._ID + " desc");
        List<FeedbackMsg> msgs =  unpackData(cursor);
        if(msgs.size() > 0) {
            Collections.sort(msgs);
            msg = msgs.get(0);
        }
        return msg;
    }

	/**
	 * Same as queryNewestMsgByThemeId but drops rows authored by loginName. Under SQL comparison,
	 * rows with a NULL author name never satisfy !=, so they are dropped too; a null loginName is
	 * sent as the text "null".
	 */
	public FeedbackMsg queryNewestReplyMsgByThemeId(long themeId, String loginName){
        FeedbackMsg msg = null;
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null,
        		MSG_THEMEID_COLUMN+"=? AND "+MSG_AUTHORNAME_COLUMN+"!=?",
				new String[] {String.valueOf(themeId), String.valueOf(loginName)}, BaseColumns._ID + " desc");
        List<FeedbackMsg> msgs =  unpackData(cursor);
        if(msgs.size() > 0) {
            Collections.sort(msgs);
            msg = msgs.get(0);
        }
        return msg;
    }

    /**
     * Matches msgId across all themes; with duplicate ids the highest _ID wins, and null is
     * returned when nothing matches.
     */
    public FeedbackMsg queryInteraction(long interactionId)
    {
		FeedbackMsg interaction = null;
		Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, MSG_MSGID_COLUMN + "=?",
				new String[] { String.valueOf(interactionId) }, BaseColumns._ID + " desc");
		List<FeedbackMsg> interactions = unpackData(cursor);
		if (interactions.size() > 0)
			interaction = interactions.get(0);
		return interaction;
    }

    public FeedbackMsg queryInteractionsById(long themeId,long msgId)
    {
		FeedbackMsg interaction = null;
		Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null,
				MSG_THEMEID_COLUMN + "=? AND " + MSG_MSGID_COLUMN + "=?", new String[] { String.valueOf(themeId),
						String.valueOf(msgId) }, BaseColumns._ID + " desc");
		List<FeedbackMsg> interactions = unpackData(cursor);
		if (interactions.size() > 0)
			interaction = interactions.get(0);
		return interaction;
    }

    /**
     * Returns the theme's rows, most recently inserted first; an empty list rather than null when
     * none exist.
     */
    public List<FeedbackMsg> queryInteractionsByTheme(long theme)
    {
		Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, MSG_THEMEID_COLUMN + "=?",
				new String[] { String.valueOf(theme) }, BaseColumns._ID + " desc");
		return unpackData(cursor);
    }

	@Override
	public List<FeedbackMsg> queryAll() {
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(CONTENT_URI, null, null, null, null);
		return unpackData(cursor);
	}
}
