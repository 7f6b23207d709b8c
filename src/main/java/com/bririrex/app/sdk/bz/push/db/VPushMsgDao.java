/*
 * Stores VPushMsg objects in the push table through the content resolver at CONTENT_URI, and
 * updates and deletes rows by msgId. A message without a target user is filed under the
 * placeholder login name DEFUALTUSER with user id 0; queryNoUserMsg finds such rows, while
 * queryUserMsg selects by a given login name. Before writing, insert gives a message whose msgId
 * is 0 the next number from queryMaxAutoMsgid. Every message read goes through unpackData, which
 * closes the cursor and rebuilds the target user from the stored login name. Exceptions from the
 * resolver's query calls are swallowed, and the null cursor left behind becomes an empty list,
 * null or -1.
 */
package com.bririrex.app.sdk.bz.push.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.push.model.VPushConstant;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 消息推送 数据库DAO
 * 
 */
public class VPushMsgDao extends DbDao<VPushMsg> {
	private static final String TAG = VPushMsgDao.class.getSimpleName();
	/**
	 * Placeholder login name written when a message has no target user; queryNoUserMsg matches it
	 * along with an empty name.
	 */
	private static final String DEFUALTUSER = "vyoudefualtuser";

	/**
	 * Serves as both the table name and the URI segment; CONTENT_URI and both MIME types are built
	 * from it.
	 */
	public static final String PATH = "push";
	public static final String PATH_ITEM = "push/*";
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vy.app." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.vy.app." + PATH;
	public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

	/** 标识消息所属的用户 */
	public static final String MSG_TUID_COLUMN = "targetUserId";
	/** 标识消息所属的用户登录名 */
	public static final String MSG_UNAME_COLUMN = "userLoginName";
	public static final String MSG_CID_COLUMN = "pushId";
	public static final String MSG_MSGID_COLUMN = "msgId";
	public static final String MSG_MSGTYPE_COLUMN = "msgType";
	public static final String MSG_CONTENT_COLUMN = "msgContent";
	public static final String MSG_THEME_COLUMN = "msgTheme";
	public static final String MSG_LINK_COLUMN = "msgLink";
	public static final String MSG_CREATTIME_COLUMN = "msgCreatTime";
	public static final String MSG_PRIVATE_COLUMN = "isPrivate";
	public static final String MSG_ISVIEWED_COLUMN = "msgIsViewed";
	public static final String MSG_ISNEW_COLUMN = "msgIsNew";
	public static final String MSG_EXTENT_COLUMN = "extentContent";
	public static final String MSG_IS_SHOW_TOP = "msgIsShowTop";
	public static final String MSG_SIM_CARD_ICCID = "iccid";
	public static final String MSG_SIM_CARD_EVENT_TYPE = "eventType";

	public VPushMsgDao(Context context) {
		super(context);
	}

	/**
	 * Mutates msg: an auto-assigned msgId is written back into the object, so the caller sees the
	 * id the row was stored with. Each call adds a row, and a repeated msgId is not detected here.
	 */
	@Override
	public void insert(VPushMsg msg) {
		ContentValues values = new ContentValues();

		// 业务消息没有 msgId ，赋予自增序列，
		// 消息ID：业务消息：< 10000;内部消息：> 10000
		if (msg.msgId == 0) {
			// queryMaxAutoMsgid returns -1 when no row qualifies, so the first auto id is 0; if
			// the highest qualifying id is 41, the new message gets 42.
			msg.msgId = queryMaxAutoMsgid(CONTENT_URI) + 1;
		}
		// Without a target user the row gets id 0 and DEFUALTUSER as its login name, which is
		// exactly what queryNoUserMsg looks for.
		values.put(VPushMsgDao.MSG_TUID_COLUMN, msg.targetUser != null ? msg.targetUser.id : 0);
		values.put(VPushMsgDao.MSG_UNAME_COLUMN, msg.targetUser != null ? msg.targetUser.loginName : DEFUALTUSER);
		values.put(VPushMsgDao.MSG_CID_COLUMN, msg.pushId);
		values.put(VPushMsgDao.MSG_MSGID_COLUMN, msg.msgId);
		values.put(VPushMsgDao.MSG_MSGTYPE_COLUMN, msg.msgType);
		values.put(VPushMsgDao.MSG_CONTENT_COLUMN, msg.msgContent);
		values.put(VPushMsgDao.MSG_THEME_COLUMN, msg.msgTheme);
		values.put(VPushMsgDao.MSG_CREATTIME_COLUMN, msg.msgCreatTime);
		values.put(VPushMsgDao.MSG_PRIVATE_COLUMN, msg.isPrivate ? 1 : 0);
		values.put(VPushMsgDao.MSG_ISVIEWED_COLUMN, msg.isViewed ? 1 : 0);
		values.put(VPushMsgDao.MSG_ISNEW_COLUMN, msg.msgIsNew ? 1 : 0);
		values.put(VPushMsgDao.MSG_LINK_COLUMN, msg.msgLink);
		values.put(VPushMsgDao.MSG_EXTENT_COLUMN, msg.extend);
		values.put(VPushMsgDao.MSG_IS_SHOW_TOP, msg.msgIsShowTop ? 1 : 0);
		values.put(VPushMsgDao.MSG_SIM_CARD_ICCID, msg.iccid);
		values.put(VPushMsgDao.MSG_SIM_CARD_EVENT_TYPE, msg.eventType);

		mContext.getContentResolver().insert(VPushMsgDao.CONTENT_URI, values);
	}

	/**
	 * Changes only the viewed, new and show-top flags, the extend text, iccid and eventType of the
	 * rows matching msgId; content, type, user and time stay as they were inserted. Returns the
	 * number of rows changed, which is 0 when the msgId is absent.
	 */
	@Override
	public int update(VPushMsg msg) {
		ContentValues values = new ContentValues();
		values.put(VPushMsgDao.MSG_ISVIEWED_COLUMN, msg.isViewed ? 1 : 0);
		values.put(VPushMsgDao.MSG_ISNEW_COLUMN, msg.msgIsNew ? 1 : 0);
		values.put(VPushMsgDao.MSG_IS_SHOW_TOP, msg.msgIsShowTop ? 1 : 0);
		values.put(VPushMsgDao.MSG_EXTENT_COLUMN, msg.extend);
		values.put(VPushMsgDao.MSG_SIM_CARD_ICCID, msg.iccid);
		values.put(VPushMsgDao.MSG_SIM_CARD_EVENT_TYPE, msg.eventType);

		return mContext.getContentResolver().update(VPushMsgDao.CONTENT_URI, values, MSG_MSGID_COLUMN + "=?", new String[]{msg.msgId + ""});
	}

	/**
	 * Deletes all rows with the message's msgId and returns how many were removed.
	 */
	public int deletePushMsg(VPushMsg msg) {
		return mContext.getContentResolver().delete(VPushMsgDao.CONTENT_URI, MSG_MSGID_COLUMN + " =?", new String[]{msg.msgId + ""});
	}

	@Override
	public List<VPushMsg> queryAll() {
		// If the query throws, cursor stays null and the caller gets an empty list instead of the
		// error.
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(VPushMsgDao.CONTENT_URI, null, null, null, null);
		} catch (Exception e) {
		}
		return unpackData(cursor);
	}

	/**
	 * 自动生成的消息ID最大值
	 */
	public long queryMaxAutoMsgid(Uri uri) {
		// -1 is returned when nothing qualifies or the query fails, which makes insert's +1 yield
		// 0.
		long msgId = -1;
		String[] projection = {MSG_MSGID_COLUMN, MSG_MSGTYPE_COLUMN};
		// Only rows with an id below VPUSH_FEEDBACKMSG_ID_OFFSET and a type other than
		// VPUSH_MSGTYPE_FEEDBACK count, which keeps auto-assigned ids below that offset.
		String where = MSG_MSGID_COLUMN + "<? AND " + MSG_MSGTYPE_COLUMN + "<>?";
		String[] whereValues = {String.valueOf(VPushConstant.VPUSH_FEEDBACKMSG_ID_OFFSET), String.valueOf(VPushConstant.VPUSH_MSGTYPE_FEEDBACK)};
		// The limit is appended to the sort-order string, so it only narrows the result when the
		// provider puts that string at the end of its SQL; in either case moveToFirst reads just
		// the first, highest id.
		String order = MSG_MSGID_COLUMN + " desc limit 0, 1";
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(CONTENT_URI, projection, where, whereValues, order);
		} catch (Exception e) {
		}
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				msgId = cursor.getLong(cursor.getColumnIndex(MSG_MSGID_COLUMN));
			}
			cursor.close();
		}
		return msgId;
	}

	/**
	 * msgId is not unique in the table, so sorting by _ID desc makes this return the most recently
	 * inserted matching row; it returns null when there is none or the query fails.
	 */
	public VPushMsg queryMsgById(long msgId) {
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(VPushMsgDao.CONTENT_URI, null, MSG_MSGID_COLUMN + "=?", new String[]{String.valueOf(msgId)},
					BaseColumns._ID + " desc");
		} catch (Exception e) {
		}
		List<VPushMsg> msgList = unpackData(cursor);
		if (msgList.size() > 0) {
			return msgList.get(0);
		}
		return null;
	}

	/**
	 * Matches rows filed under DEFUALTUSER or an empty login name, newest first; under SQL
	 * equality, a NULL login name matches neither.
	 */
	public List<VPushMsg> queryNoUserMsg() {
		Cursor cursor = null;

		try {
			cursor = mContext.getContentResolver().query(VPushMsgDao.CONTENT_URI, null, MSG_UNAME_COLUMN + "=? OR " + MSG_UNAME_COLUMN + "=?",
					new String[]{DEFUALTUSER, ""}, BaseColumns._ID + " desc");
		} catch (Exception e) {
		}
		return unpackData(cursor);
	}

	/**
	 * Exact match on the login name, newest first.
	 */
	public List<VPushMsg> queryUserMsg(String accountName) {
		Cursor cursor = null;

		try {
			cursor = mContext.getContentResolver().query(VPushMsgDao.CONTENT_URI, null, MSG_UNAME_COLUMN + "=?", new String[]{accountName},
					BaseColumns._ID + " desc");
		} catch (Exception e) {
		}
		return unpackData(cursor);
	}

	/**
	 * Closes the cursor after reading every row; a null cursor yields an empty list.
	 */
	private List<VPushMsg> unpackData(Cursor cursor) {
		List<VPushMsg> msgList = new ArrayList<>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				VPushMsg msg = new VPushMsg();
				msg.msgType = cursor.getInt(cursor.getColumnIndex(MSG_MSGTYPE_COLUMN));
				String accountName = cursor.getString(cursor.getColumnIndex(MSG_UNAME_COLUMN));
				long userid = cursor.getLong(cursor.getColumnIndex(MSG_TUID_COLUMN));
				// When a login name is stored, the user is looked up by that name, and the stored
				// id is used only as a fallback.
				if (accountName != null) {
					msg.targetUser = AppLib.getInstance().userMgr.userDao.queryByLoginName(accountName);
				}
				// 按登录名找不到用户时，只保留用户ID
				if (msg.targetUser == null) {
					// As a result, targetUser is never null in a returned message.
					msg.targetUser = new User();
					msg.targetUser.id = userid;
				}
				msg.pushId = cursor.getString(cursor.getColumnIndex(MSG_CID_COLUMN));
				msg.msgId = cursor.getLong(cursor.getColumnIndex(MSG_MSGID_COLUMN));
				msg.msgContent = cursor.getString(cursor.getColumnIndex(MSG_CONTENT_COLUMN));
				msg.msgTheme = cursor.getString(cursor.getColumnIndex(MSG_THEME_COLUMN));

				msg.msgCreatTime = cursor.getLong(cursor.getColumnIndex(MSG_CREATTIME_COLUMN));
				msg.isPrivate = cursor.getInt(cursor.getColumnIndex(MSG_PRIVATE_COLUMN)) == 1;
				msg.isViewed = cursor.getInt(cursor.getColumnIndex(MSG_ISVIEWED_COLUMN)) == 1;
				msg.msgIsNew = cursor.getInt(cursor.getColumnIndex(MSG_ISNEW_COLUMN)) == 1;
				msg.msgLink = cursor.getString(cursor.getColumnIndex(MSG_LINK_COLUMN));
				msg.extend = cursor.getString(cursor.getColumnIndex(MSG_EXTENT_COLUMN));
				// Show-top is true only when the stored value is 1.
				int intValue = cursor.getInt(cursor.getColumnIndex(MSG_IS_SHOW_TOP));
				msg.msgIsShowTop = intValue == 1;
				msg.iccid = cursor.getString(cursor.getColumnIndex(MSG_SIM_CARD_ICCID));
				msg.eventType = cursor.getInt(cursor.getColumnIndex(MSG_SIM_CARD_EVENT_TYPE));

				msgList.add(msg);
			}
			cursor.close();
		}

		return msgList;
	}

	/** * 表的创建参数，最新的创建表都需要写完整的参数* */
	public static final String CREATE_SQL = "CREATE TABLE " + PATH + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + MSG_TUID_COLUMN + " BIGINT,"
			+ MSG_CID_COLUMN + " VARCHAR," + MSG_MSGID_COLUMN + " BIGINT," + MSG_MSGTYPE_COLUMN + " TINYINT," + MSG_CONTENT_COLUMN + " VARCHAR,"
			+ MSG_THEME_COLUMN + " VARCHAR," + MSG_LINK_COLUMN + " VARCHAR," + MSG_PRIVATE_COLUMN + " TINYINT," + MSG_ISVIEWED_COLUMN + " TINYINT,"
			+ MSG_UNAME_COLUMN + " VARCHAR," + MSG_ISNEW_COLUMN + " TINYINT," + MSG_CREATTIME_COLUMN + " BIGINT)";

	/** 获取表格每列的信息，用于后续的表格变更时，执行alter操作 */
	public static List<VColumn> getNewAddColumns() {
		// Lists every data column, including extentContent, msgIsShowTop, iccid and eventType,
		// which CREATE_SQL does not declare.
		List<VColumn> columns = new ArrayList<>();

		VColumn targetUserIdColumn = new VColumn(MSG_TUID_COLUMN, "BIGINT", null);
		columns.add(targetUserIdColumn);

		VColumn pushIdColumn = new VColumn(MSG_CID_COLUMN, "VARCHAR", null);
		columns.add(pushIdColumn);

		VColumn msgIdColumn = new VColumn(MSG_MSGID_COLUMN, "BIGINT", null);
		columns.add(msgIdColumn);

		VColumn msgTypeColumn = new VColumn(MSG_MSGTYPE_COLUMN, "TINYINT", null);
		columns.add(msgTypeColumn);

		VColumn msgContentColumn = new VColumn(MSG_CONTENT_COLUMN, "VARCHAR", null);
		columns.add(msgContentColumn);

		VColumn msgThemeColumn = new VColumn(MSG_THEME_COLUMN, "VARCHAR", null);
		columns.add(msgThemeColumn);

		VColumn msgLinkColumn = new VColumn(MSG_LINK_COLUMN, "VARCHAR", null);
		columns.add(msgLinkColumn);

		VColumn msgCreatetimeColumn = new VColumn(MSG_CREATTIME_COLUMN, "BIGINT", null);
		columns.add(msgCreatetimeColumn);

		VColumn isPrivateColumn = new VColumn(MSG_PRIVATE_COLUMN, "TINYINT", null);
		columns.add(isPrivateColumn);

		VColumn msgIsViewedColumn = new VColumn(MSG_ISVIEWED_COLUMN, "TINYINT", null);
		columns.add(msgIsViewedColumn);
		VColumn msgIsNewColumn = new VColumn(MSG_ISNEW_COLUMN, "TINYINT", null);
		columns.add(msgIsNewColumn);

		VColumn userNameColumn = new VColumn(MSG_UNAME_COLUMN, "VARCHAR", null);
		columns.add(userNameColumn);

		VColumn extentContentColumn = new VColumn(MSG_EXTENT_COLUMN, "VARCHAR", null);
		columns.add(extentContentColumn);

		VColumn msgIsShowTopColumn = new VColumn(MSG_IS_SHOW_TOP, "TINYINT", null);
		columns.add(msgIsShowTopColumn);

		VColumn msgSimCardIccidColumn = new VColumn(MSG_SIM_CARD_ICCID, "VARCHAR", null);
		columns.add(msgSimCardIccidColumn);

		VColumn msgSimCardEventTypeColumn = new VColumn(MSG_SIM_CARD_EVENT_TYPE, "TINYINT", null);
		columns.add(msgSimCardEventTypeColumn);
		return columns;
	}
}
