/*
 * Maps InteractMsg objects to rows of the interact table, working only through the content
 * resolver at CONTENT_URI. insert and update flatten each message: they store only the ids of its
 * author, target and owner users, and 0 for any user that is null. unpackData goes the other way
 * and turns each stored id back into a user through the shared user DAO. update and
 * deleteInteractMsg select rows by msgId rather than by _ID. CREATE_SQL and getNewAddColumns
 * describe the same eight data columns.
 */
package com.bririrex.app.sdk.bz.push.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.push.model.InteractMsg;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动消息 数据库DAO
 */
public class InteractMsgDao extends DbDao<InteractMsg>{
	
	/**
	 * PATH is both the URI segment and the SQL table name used in CREATE_SQL, and both MIME types
	 * and CONTENT_URI are built from it, so renaming it moves the table and its address together.
	 */
	public static final String PATH = "interact";
	public static final String PATH_ITEM = "interact/*";
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vy.app." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.vy.app." + PATH;
	public static final Uri CONTENT_URI=VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

	public static final String MSG_MSGID_COLUMN = "msgId";
	public static final String MSG_THEMEID_COLUMN = "themeId";
	public static final String MSG_CONTENT_COLUMN = "interactContent";
	public static final String MSG_CREATTIME_COLUMN = "msgCreatTime";
	public static final String MSG_AUTHOR_COLUMN = "authorId";
	public static final String MSG_TUID_COLUMN = "targetUserId";
	public static final String MSG_OUID_COLUMN = "ownerUserId";
	public static final String MSG_ISNEW_COLUMN = "msgIsNew";


	public InteractMsgDao(Context context) {
		super(context);
	}
	
	/**
	 * Adds a new row without checking for an existing msgId, and CREATE_SQL puts no unique
	 * constraint on that column, so inserting the same message twice can leave two rows with that
	 * msgId.
	 */
	@Override
	public void insert(InteractMsg msg) {
		ContentValues values = new ContentValues();
		
		values.put(MSG_MSGID_COLUMN, msg.msgId);
		values.put(MSG_THEMEID_COLUMN, msg.themeId);
		values.put(MSG_CONTENT_COLUMN, msg.interactContent);
		values.put(MSG_CREATTIME_COLUMN, msg.msgCreatTime);
		// A missing user is stored as id 0, so every user column holds a number; when the row is
		// read back, that 0 is still passed to the user lookup.
		values.put(MSG_AUTHOR_COLUMN, msg.author != null ? msg.author.id : 0);
		values.put(MSG_TUID_COLUMN, msg.targetUser != null ? msg.targetUser.id : 0);
		values.put(MSG_OUID_COLUMN, msg.ownerUser != null ? msg.ownerUser.id : 0);
		values.put(MSG_ISNEW_COLUMN, msg.isNew);
		mContext.getContentResolver().insert(CONTENT_URI, values);
	}
	
	/**
	 * Rewrites every data column of all rows whose msgId matches and returns the count of changed
	 * rows; a message that was never inserted gives 0 and is not added.
	 */
	@Override
	public int update(InteractMsg msg) {
		ContentValues values = new ContentValues();
		values.put(InteractMsgDao.MSG_MSGID_COLUMN, msg.msgId);
		values.put(InteractMsgDao.MSG_THEMEID_COLUMN, msg.themeId);
		values.put(InteractMsgDao.MSG_CONTENT_COLUMN, msg.interactContent);
		values.put(InteractMsgDao.MSG_CREATTIME_COLUMN, msg.msgCreatTime);
		values.put(InteractMsgDao.MSG_AUTHOR_COLUMN, msg.author != null ? msg.author.id : 0);
		values.put(InteractMsgDao.MSG_TUID_COLUMN, msg.targetUser != null ? msg.targetUser.id : 0);
		values.put(InteractMsgDao.MSG_OUID_COLUMN, msg.ownerUser != null ? msg.ownerUser.id : 0);
		// isNew is written as 1 or 0, which is the form unpackData tests with == 1.
		values.put(MSG_ISNEW_COLUMN, msg.isNew ? 1 : 0);
		
		return mContext.getContentResolver().update(InteractMsgDao.CONTENT_URI, values, MSG_MSGID_COLUMN + "=?", new String[]{ msg.msgId + ""});
	}
	
	/**
	 * Removes every row that shares the message's msgId; the other fields of msg play no part.
	 */
	public int deleteInteractMsg(InteractMsg msg) {
		return mContext.getContentResolver().delete(InteractMsgDao.CONTENT_URI, MSG_MSGID_COLUMN + " =?", new String[]{ msg.msgId + ""});
	}

	/**
	 * There is no selection and no sort order, so rows come back in whatever order the provider
	 * returns them.
	 */
	@Override
	public List<InteractMsg> queryAll() {
		Cursor cursor = mContext.getContentResolver()
				.query(InteractMsgDao.CONTENT_URI, null, null, null, null);
		return unpackData(cursor);
	}

	/**
	 * Sorting by _ID desc puts the most recently inserted rows of the theme first; the long id is
	 * matched as its decimal string, so 42 becomes "42".
	 */
	public List<InteractMsg> queryInteractionsByTheme(long themeId) {
		Cursor cursor = mContext.getContentResolver()
				.query(InteractMsgDao.CONTENT_URI, null, MSG_THEMEID_COLUMN + "=?", new String[]{ themeId + ""}, BaseColumns._ID + " desc");
		return unpackData(cursor);
	}
	
	/**
	 * Reads and then closes the cursor, so callers must not reuse it; a null cursor gives an empty
	 * list, never null.
	 */
	private List<InteractMsg> unpackData(Cursor cursor) {
		List<InteractMsg> msgList = new ArrayList<>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				InteractMsg msg = new InteractMsg();
				msg.msgId = cursor.getLong(cursor.getColumnIndex(MSG_MSGID_COLUMN));
				msg.themeId = cursor.getLong(cursor.getColumnIndex(MSG_THEMEID_COLUMN));
				msg.interactContent = cursor.getString(cursor.getColumnIndex(MSG_CONTENT_COLUMN));
				msg.msgCreatTime = cursor.getLong(cursor.getColumnIndex(MSG_CREATTIME_COLUMN));
				// Each row costs three user lookups, one per stored user id, all done
				// synchronously while the cursor is walked.
				long authorId = cursor.getInt(cursor.getColumnIndex(MSG_AUTHOR_COLUMN));
				msg.author = AppLib.getInstance().userMgr.userDao.queryByUserId(authorId);
				long tuid = cursor.getInt(cursor.getColumnIndex(MSG_TUID_COLUMN));
				msg.targetUser = AppLib.getInstance().userMgr.userDao.queryByUserId(tuid);
				long ouid = cursor.getInt(cursor.getColumnIndex(MSG_OUID_COLUMN));
				msg.ownerUser = AppLib.getInstance().userMgr.userDao.queryByUserId(ouid);
				// Any stored value other than 1 reads as false.
				msg.isNew = cursor.getInt(cursor.getColumnIndex(MSG_ISNEW_COLUMN)) == 1;

				msgList.add(msg);
			}
			cursor.close();
		}

		return msgList;
	}
	
	/** * 表的创建参数，最新的创建表都需要写完整的参数* */
	public static final String CREATE_SQL = "CREATE TABLE " + PATH + " ("
			+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ MSG_MSGID_COLUMN + " BIGINT,"
			+ MSG_THEMEID_COLUMN + " BIGINT,"
			+ MSG_CONTENT_COLUMN + " VARCHAR,"
			+ MSG_CREATTIME_COLUMN + " BIGINT,"
			+ MSG_AUTHOR_COLUMN + " BIGINT,"
			+ MSG_TUID_COLUMN + " BIGINT,"
			+ MSG_OUID_COLUMN + " BIGINT,"
			+ MSG_ISNEW_COLUMN + " TINYINT)";

	/** 获取表格每列的信息，用于后续的表格变更时，执行alter操作 */
	public static List<VColumn> getNewAddColumns() {
		// Lists the same eight columns as CREATE_SQL, in the same order and without _ID, each
		// passing null as the third VColumn argument.
		List<VColumn> columns = new ArrayList<>();
		
		VColumn msgIdColumn = new VColumn(MSG_MSGID_COLUMN, "BIGINT", null);
		columns.add(msgIdColumn);

		VColumn themeIdColumn = new VColumn(MSG_THEMEID_COLUMN, "BIGINT", null);
		columns.add(themeIdColumn);

		VColumn contentColumn = new VColumn(MSG_CONTENT_COLUMN, "VARCHAR", null);
		columns.add(contentColumn);

		VColumn creattimeColumn = new VColumn(MSG_CREATTIME_COLUMN, "BIGINT", null);
		columns.add(creattimeColumn);

		VColumn authorColumn = new VColumn(MSG_AUTHOR_COLUMN, "BIGINT", null);
		columns.add(authorColumn);

		VColumn tuidColumn = new VColumn(MSG_TUID_COLUMN, "BIGINT", null);
		columns.add(tuidColumn);

		VColumn ouidColumn = new VColumn(MSG_OUID_COLUMN, "BIGINT", null);
		columns.add(ouidColumn);

		VColumn isNewColumn = new VColumn(MSG_ISNEW_COLUMN, "TINYINT", null);
		columns.add(isNewColumn);
		
		return columns;
	}
}
