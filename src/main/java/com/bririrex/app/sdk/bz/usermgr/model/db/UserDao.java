/*
 * Maps User objects to and from rows of the user table, reached only through the ContentResolver
 * at CONTENT_URI. The table is first built from CREATE_SQL and then widened by the columns that
 * getNewAddColumns lists. The three queries read columns from both sets, so they depend on the
 * later columns being present. Reads build a fresh User for each cursor row and turn the stored
 * 1/0 flags back into booleans. insert and update flatten a User into ContentValues under the same
 * column names. update and queryByLoginName find rows by login name, while queryByUserId finds
 * them by the autoincrement _id.
 */
package com.bririrex.app.sdk.bz.usermgr.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;
import com.bririrex.app.sdk.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * DbDao binds this class to User, so queryAll, insert and update override the generic data-access
 * methods for that type.
 */
public class UserDao extends DbDao<User> {
  /**
   * The three cloud columns are not in CREATE_SQL; they exist in the table only through
   * getNewAddColumns.
   */
  public static final String CLOUD_BIND_ID = "user_cloud_bind_id";
  public static final String CLOUD_NAME = "user_cloud_name";
  public static final String CLOUD_PASS = "user_cloud_pass";
  /**
   * MIME type for a single user row, following the Android vnd.android.cursor.item convention.
   */
  public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.vy.app.user";
  /**
   * MIME type for a set of user rows, following the vnd.android.cursor.dir convention.
   */
  public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vy.app.user";
  /**
   * Used as both the SQL table name in CREATE_SQL and the URI path segment in CONTENT_URI, so
   * changing it changes both.
   */
  public static final String PATH = "user";
  /**
   * The wildcard matches any one segment after user/, which is the single-item form of PATH.
   */
  public static final String PATH_ITEM = "user/*";
  public static final String USER_AUTH_TYPE = "user_auth_type";
  public static final String USER_AUTH_UID = "user_auth_uid";
  public static final String USER_AVATAR = "user_avatar";
  public static final String USER_BG = "user_bg";
  public static final String USER_EMAIL = "user_email";
  public static final String USER_GRADE_EXP = "user_grade_exp";
  public static final String USER_GRADE_GOLD = "user_grade_gold";
  public static final String USER_GRADE_LEVEL = "user_grade_level";
  public static final String USER_GRADE_TOTAL_GOLD = "user_grade_total_gold";
  public static final String USER_GRADE_WEEK_EXP = "user_grader_week_exp";
  public static final String USER_GRADE_WEEK_GOLD = "user_grade_week_gold";
  public static final String USER_GRADE_WEEK_USED_GOLD = "user_grade_week_used_gold";
  public static final String USER_LASTLOGIN_DATE = "user_lastlogin_date";
  public static final String USER_LOCATION = "user_location";
  public static final String USER_LOCK_TIME = "user_lock_time";
  public static final String USER_LOGIN_NAME = "user_login_name";
  public static final String USER_LOGON_STATUS = "user_logon_status";
  public static final String USER_MANUAL_LOGOUT = "user_manual_logout";
  public static final String USER_NICK_NAME = "user_nick_name";
  public static final String USER_PHONE = "user_phone";
  public static final String USER_PWD = "user_pwd";
  public static final String USER_REG_DATE = "user_reg_date";
  public static final String USER_ROLES = "user_role_id";
  public static final String USER_SECRE_BANK_CARD = "user_secre_bank_card";
  public static final String USER_SECRE_BANK_INFO = "user_secre_bank_info";
  public static final String USER_SECRE_ID_CARD = "user_secre_id_card";
  public static final String USER_SECRE_REAL_NAME = "user_secre_real_name";
  public static final String USER_SERVER_ID = "user_server_id";
  public static final String USER_SEX = "user_sex";
  public static final String USER_SVR_DIRTY = "user_svr_dirty";
  public static final String USER_TEMP_CONTACT = "user_temp_contact";

  /**
   * Gives the first set of columns only: _id is the autoincrement key, flags are TINYINT holding 1
   * or 0, and dates and server ids are BIGINT.
   */
  public static final String CREATE_SQL = "CREATE TABLE " + PATH + " ("
      + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
      + USER_LOGIN_NAME + " VARCHAR,"
      + USER_NICK_NAME + " VARCHAR,"
      + USER_PWD + " VARCHAR,"
      + USER_PHONE + " VARCHAR,"
      + USER_LOCATION + " VARCHAR,"
      + USER_SEX + " TINYINT,"
      + USER_ROLES + " TINYINT,"
      + USER_AVATAR + " VARCHAR,"
      + USER_SVR_DIRTY + " TINYINT,"
      + USER_REG_DATE + " BIGINT,"
      + USER_TEMP_CONTACT + " VARCHAR,"
      + USER_SERVER_ID + " BIGINT,"
      + USER_LASTLOGIN_DATE + " BIGINT"
      + ")";

  /**
   * BASE_CONTENT_URI with the user segment appended; every query, insert and update in this class
   * goes through this URI.
   */
  public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

  /**
   * The context handed to DbDao is what the methods here reach as mContext to get the
   * ContentResolver.
   */
  public UserDao(Context context) {
    super(context);
  }

  /**
   * Lists the columns that CREATE_SQL lacks, each as a name, an SQL type and a third value, in a
   * fresh list on every call. queryAll and the other readers fetch many of these columns, such as
   * USER_BG and USER_LOCK_TIME. Cursor.getColumnIndex gives -1 for a column the table does not
   * have, and reading index -1 fails, so these columns must be added before any query runs.
   */
  public static List<VColumn> getNewAddColumns() {
    List<VColumn> columns = new ArrayList<VColumn>();
    columns.add(new VColumn(USER_MANUAL_LOGOUT, "TINYINT", 0));
    columns.add(new VColumn(USER_AUTH_TYPE,"TINYINT",0));
    columns.add(new VColumn(USER_AUTH_UID,"VARCHAR",null));
    columns.add(new VColumn(USER_EMAIL,"VARCHAR",null));
    columns.add(new VColumn(USER_TEMP_CONTACT,"VARCHAR",null));
    columns.add(new VColumn(USER_SECRE_REAL_NAME,"VARCHAR",null));
    columns.add(new VColumn(USER_SECRE_ID_CARD,"VARCHAR",null));
    columns.add(new VColumn(USER_SECRE_BANK_CARD,"VARCHAR",null));
    columns.add(new VColumn(USER_SECRE_BANK_INFO,"VARCHAR",null));
    columns.add(new VColumn(USER_SERVER_ID,"BIGINT",0));
    columns.add(new VColumn(CLOUD_NAME,"VARCHAR",null));
    columns.add(new VColumn(CLOUD_PASS,"VARCHAR",null));
    columns.add(new VColumn(CLOUD_BIND_ID,"BIGINT",0));
    columns.add(new VColumn(USER_GRADE_LEVEL,"TINYINT",1));
    columns.add(new VColumn(USER_GRADE_EXP,"DOUBLE",0));
    columns.add(new VColumn(USER_GRADE_GOLD,"TINYINT",0));
    columns.add(new VColumn(USER_GRADE_TOTAL_GOLD,"TINYINT",0));
    columns.add(new VColumn(USER_GRADE_WEEK_GOLD,"TINYINT",0));
    columns.add(new VColumn(USER_GRADE_WEEK_USED_GOLD,"TINYINT",0));
    columns.add(new VColumn(USER_GRADE_WEEK_EXP,"DOUBLE",0));
    columns.add(new VColumn(USER_BG,"VARCHAR",null));
    columns.add(new VColumn(USER_LOCK_TIME, "BIGINT", 0));
    columns.add(new VColumn(USER_LOGON_STATUS, "TINYINT", 0));
    return columns;
  }

  /**
   * Returns every stored user. The list is empty, never null, when the resolver gives no cursor or
   * no rows.
   */
  @Override
  public List<User> queryAll() {
    List<User> users = new ArrayList<User>();
    // Sorts by last-login time, newest first. A user who logged in at 2000 comes before one at
    // 1000, so callers can treat the first entry as the most recent login.
    String order = USER_LASTLOGIN_DATE + " desc";
    Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, order);
    // ContentResolver.query may return null, for example when no provider answers the URI. In that
    // case the loop and the close are skipped.
    if (cursor != null) {
      while (cursor.moveToNext()) {
        User user = new User();
        user.id = cursor.getInt(cursor.getColumnIndex("_id"));
        user.loginName = cursor.getString(cursor.getColumnIndex(USER_LOGIN_NAME));
        user.nickName = cursor.getString(cursor.getColumnIndex(USER_NICK_NAME));
        user.plainPassword = cursor.getString(cursor.getColumnIndex(USER_PWD));
        user.phoneNo = cursor.getString(cursor.getColumnIndex(USER_PHONE));
        user.location = cursor.getString(cursor.getColumnIndex(USER_LOCATION));
        user.sex = cursor.getInt(cursor.getColumnIndex(USER_SEX));
        // Flags are stored as 1 or 0, so only the value 1 reads back as true and any other stored
        // number reads as false.
        user.isSvrDirty = cursor.getInt(cursor.getColumnIndex(USER_SVR_DIRTY)) == 1;
        user.localCoverPath = cursor.getString(cursor.getColumnIndex(USER_AVATAR));
        user.localBackGroundPath =
            cursor.getString(cursor.getColumnIndex(USER_BG));
        user.registerDate = cursor.getLong(cursor.getColumnIndex(USER_REG_DATE));
        user.lastLoginDate = cursor.getLong(cursor.getColumnIndex(USER_LASTLOGIN_DATE));

        // From here on, the columns read come from getNewAddColumns rather than CREATE_SQL.
        user.isManualLogout = cursor.getInt(cursor.getColumnIndex(USER_MANUAL_LOGOUT)) == 1;
        user.authType = cursor.getInt(cursor.getColumnIndex(USER_AUTH_TYPE));
        user.uid = cursor.getString(cursor.getColumnIndex(USER_AUTH_UID));
        user.email = cursor.getString(cursor.getColumnIndex(USER_EMAIL));
        user.temporaryContact = cursor.getString(cursor.getColumnIndex(USER_TEMP_CONTACT));
        user.serverUserId = cursor.getLong(cursor.getColumnIndex(USER_SERVER_ID));
        user.cloudName = cursor.getString(cursor.getColumnIndex(CLOUD_NAME));
        user.cloudPassword = cursor.getString(cursor.getColumnIndex(CLOUD_PASS));
        // These writes go straight into user.secrecyInfo and user.grade without a null check, so
        // they rely on a new User already holding both objects.
        user.secrecyInfo.realName = cursor.getString(cursor.getColumnIndex(USER_SECRE_REAL_NAME));
        user.secrecyInfo.idCardNo = cursor.getString(cursor.getColumnIndex(USER_SECRE_ID_CARD));
        user.secrecyInfo.bankCardNo = cursor.getString(cursor.getColumnIndex(USER_SECRE_BANK_CARD));
        user.secrecyInfo.bankInfo = cursor.getString(cursor.getColumnIndex(USER_SECRE_BANK_INFO));
        user.grade.level = cursor.getInt(cursor.getColumnIndex(USER_GRADE_LEVEL));
        user.grade.experience = cursor.getDouble(cursor.getColumnIndex(USER_GRADE_EXP));
        user.grade.gold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_GOLD));
        user.grade.totalGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_TOTAL_GOLD));
        user.grade.weekGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_WEEK_GOLD));
        user.grade.weekUseGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_WEEK_USED_GOLD));
        user.grade.weekGetExp = cursor.getDouble(cursor.getColumnIndex(USER_GRADE_WEEK_EXP));
        user.lockTime = cursor.getLong(cursor.getColumnIndex(USER_LOCK_TIME));
        user.status = cursor.getInt(cursor.getColumnIndex(USER_LOGON_STATUS));
        users.add(user);
      }
      // The cursor is closed only after every row has been copied, because the User fields hold
      // plain values and do not refer back to the cursor.
      cursor.close();
    }
    return users;
  }

  /**
   * Finds a user by exact login name through a bound ? argument, so the name is never spliced into
   * the SQL. Returns null when nothing matches or the cursor is null. This reader does not copy
   * _id into user.id.
   */
  public User queryByLoginName(String loginName) {
    String order = "_id desc";
    String where = USER_LOGIN_NAME + "=?";
    String[] selectionArgs = {loginName};
    Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, selectionArgs, order);
    User user = null;
    if (cursor != null) {
      // Every matching row replaces user, so the result is the last row the cursor yields. Under
      // the _id desc order, that is the matching row with the lowest _id.
      while (cursor.moveToNext()) {
        user = new User();
        user.loginName = cursor.getString(cursor.getColumnIndex(USER_LOGIN_NAME));
        user.nickName = cursor.getString(cursor.getColumnIndex(USER_NICK_NAME));
        user.plainPassword = cursor.getString(cursor.getColumnIndex(USER_PWD));
        user.phoneNo = cursor.getString(cursor.getColumnIndex(USER_PHONE));
        user.location = cursor.getString(cursor.getColumnIndex(USER_LOCATION));
        user.sex = cursor.getInt(cursor.getColumnIndex(USER_SEX));
        user.localCoverPath = cursor.getString(cursor.getColumnIndex(USER_AVATAR));
        user.localBackGroundPath =
            cursor.getString(cursor.getColumnIndex(USER_BG));
        int userDirty = cursor.getInt(cursor.getColumnIndex(USER_SVR_DIRTY));
        // 1 gives true; 0 or any other stored value gives false, the same rule queryAll uses.
        user.isSvrDirty = userDirty == 1 ? true : false;
        user.registerDate = cursor.getLong(cursor.getColumnIndex(USER_REG_DATE));
        user.lastLoginDate = cursor.getLong(cursor.getColumnIndex(USER_LASTLOGIN_DATE));
        user.isManualLogout = (cursor.getInt(cursor.getColumnIndex(USER_MANUAL_LOGOUT)) == 1);
        user.authType = cursor.getInt(cursor.getColumnIndex(USER_AUTH_TYPE));
        user.uid = cursor.getString(cursor.getColumnIndex(USER_AUTH_UID));
        user.email = cursor.getString(cursor.getColumnIndex(USER_EMAIL));
        user.cloudName = cursor.getString(cursor.getColumnIndex(CLOUD_NAME));
        user.cloudPassword = cursor.getString(cursor.getColumnIndex(CLOUD_PASS));
        user.temporaryContact = cursor.getString(cursor.getColumnIndex(USER_TEMP_CONTACT));
        user.serverUserId = cursor.getLong(cursor.getColumnIndex(USER_SERVER_ID));
        user.secrecyInfo.realName = cursor.getString(cursor.getColumnIndex(USER_SECRE_REAL_NAME));
        user.secrecyInfo.idCardNo = cursor.getString(cursor.getColumnIndex(USER_SECRE_ID_CARD));
        user.secrecyInfo.bankCardNo = cursor.getString(cursor.getColumnIndex(USER_SECRE_BANK_CARD));
        user.secrecyInfo.bankInfo = cursor.getString(cursor.getColumnIndex(USER_SECRE_BANK_INFO));
        user.grade.level = cursor.getInt(cursor.getColumnIndex(USER_GRADE_LEVEL));
        user.grade.experience = cursor.getDouble(cursor.getColumnIndex(USER_GRADE_EXP));
        user.grade.gold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_GOLD));
        user.grade.totalGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_TOTAL_GOLD));
        user.grade.weekGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_WEEK_GOLD));
        user.grade.weekUseGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_WEEK_USED_GOLD));
        user.grade.weekGetExp = cursor.getDouble(cursor.getColumnIndex(USER_GRADE_WEEK_EXP));
        user.lockTime = cursor.getLong(cursor.getColumnIndex(USER_LOCK_TIME));
        user.status = cursor.getInt(cursor.getColumnIndex(USER_LOGON_STATUS));
      }
      cursor.close();
    }
    return user;
  }
  
  /**
   * Looks up one row by its _id primary key. Because _id is unique, the loop runs at most once.
   * Returns null when there is no match.
   */
  @Deprecated
  public User queryByUserId(Long user_id) {
    String order = "_id desc";
    String where = "_id=?";
    // String.valueOf turns the Long into the selection text, so an id of 7 binds as "7". A null id
    // becomes the text "null", which matches no integer _id.
    String[] selectionArgs = {String.valueOf(user_id)};
    Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, where, selectionArgs, order);
    User user = null;
    if (cursor != null) {
      while (cursor.moveToNext()) {
        user = new User();
        // Here _id is read with getLong, so user.id carries the full key.
        user.id = cursor.getLong(cursor.getColumnIndex("_id"));
        user.loginName = cursor.getString(cursor.getColumnIndex(USER_LOGIN_NAME));
        user.nickName = cursor.getString(cursor.getColumnIndex(USER_NICK_NAME));
        user.plainPassword = cursor.getString(cursor.getColumnIndex(USER_PWD));
        user.phoneNo = cursor.getString(cursor.getColumnIndex(USER_PHONE));
        user.location = cursor.getString(cursor.getColumnIndex(USER_LOCATION));
        user.sex = cursor.getInt(cursor.getColumnIndex(USER_SEX));
        user.localCoverPath = cursor.getString(cursor.getColumnIndex(USER_AVATAR));
        user.localBackGroundPath =
            cursor.getString(cursor.getColumnIndex(USER_BG));
        int userDirty = cursor.getInt(cursor.getColumnIndex(USER_SVR_DIRTY));
        user.isSvrDirty = userDirty == 1 ? true : false;
        user.registerDate = cursor.getLong(cursor.getColumnIndex(USER_REG_DATE));
        user.lastLoginDate = cursor.getLong(cursor.getColumnIndex(USER_LASTLOGIN_DATE));
        user.isManualLogout = (cursor.getInt(cursor.getColumnIndex(USER_MANUAL_LOGOUT)) == 1);
        user.authType = cursor.getInt(cursor.getColumnIndex(USER_AUTH_TYPE));
        user.uid = cursor.getString(cursor.getColumnIndex(USER_AUTH_UID));
        user.email = cursor.getString(cursor.getColumnIndex(USER_EMAIL));
        user.cloudName = cursor.getString(cursor.getColumnIndex(CLOUD_NAME));
        user.cloudPassword = cursor.getString(cursor.getColumnIndex(CLOUD_PASS));
        user.temporaryContact = cursor.getString(cursor.getColumnIndex(USER_TEMP_CONTACT));
        user.serverUserId = cursor.getLong(cursor.getColumnIndex(USER_SERVER_ID));
        user.secrecyInfo.realName = cursor.getString(cursor.getColumnIndex(USER_SECRE_REAL_NAME));
        user.secrecyInfo.idCardNo = cursor.getString(cursor.getColumnIndex(USER_SECRE_ID_CARD));
        user.secrecyInfo.bankCardNo = cursor.getString(cursor.getColumnIndex(USER_SECRE_BANK_CARD));
        user.secrecyInfo.bankInfo = cursor.getString(cursor.getColumnIndex(USER_SECRE_BANK_INFO));
        user.grade.level = cursor.getInt(cursor.getColumnIndex(USER_GRADE_LEVEL));
        user.grade.experience = cursor.getDouble(cursor.getColumnIndex(USER_GRADE_EXP));
        user.grade.gold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_GOLD));
        user.grade.totalGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_TOTAL_GOLD));
        user.grade.weekGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_WEEK_GOLD));
        user.grade.weekUseGold = cursor.getInt(cursor.getColumnIndex(USER_GRADE_WEEK_USED_GOLD));
        user.grade.weekGetExp = cursor.getDouble(cursor.getColumnIndex(USER_GRADE_WEEK_EXP));
        user.lockTime = cursor.getLong(cursor.getColumnIndex(USER_LOCK_TIME));
        user.status = cursor.getInt(cursor.getColumnIndex(USER_LOGON_STATUS));
      }
      cursor.close();
    }
    return user;
  }

  /**
   * Writes a new row from user. Before building the values, it may change user.localCoverPath on
   * the caller's own object, so the caller sees the avatar path that was stored.
   */
  @Override
  public void insert(User user) {
    ContentValues values = new ContentValues();
    // When the cover path is empty, the default cover path is used, but only if that file exists
    // on disk. Otherwise the empty path is stored as it is.
    if (StringUtils.isEmpty(user.localCoverPath)) {
      // 默认头像
      File file = new File(user.getLocalDftCoverPath());
      if (file.exists()) {
        user.localCoverPath = file.getAbsolutePath();
      }
    } else {
      // A cover path that is set but points to no file is also swapped for the default path, again
      // only if the default file exists. Otherwise the missing path is stored unchanged.
      File file = new File(user.localCoverPath);
      if(!file.exists()) {
        // 默认头像
        file = new File(user.getLocalDftCoverPath());
        if (file.exists()) {
          user.localCoverPath = file.getAbsolutePath();
        }
      }
    }
    values.put(USER_LOGIN_NAME, user.loginName);
    values.put(USER_NICK_NAME,user.nickName);
    values.put(USER_PWD, user.plainPassword);
    values.put(USER_PHONE, user.phoneNo);
    values.put(USER_LOCATION, user.location);
    values.put(USER_SEX,user.sex);
    values.put(USER_AVATAR, user.localCoverPath);
    values.put(USER_BG, user.localBackGroundPath);
    // Booleans are written as 1 or 0 so that the readers' == 1 test gives back the same value.
    values.put(USER_SVR_DIRTY, user.isSvrDirty ? 1 : 0);
    values.put(USER_REG_DATE, user.registerDate);
    values.put(USER_LASTLOGIN_DATE, user.lastLoginDate);
    values.put(USER_MANUAL_LOGOUT, user.isManualLogout ? 1 : 0);
    values.put(USER_AUTH_TYPE,user.authType);
    values.put(USER_AUTH_UID,user.uid);
    values.put(USER_EMAIL,user.email);
    values.put(CLOUD_NAME,user.cloudName);
    values.put(CLOUD_PASS,user.cloudPassword);
    values.put(USER_TEMP_CONTACT,user.temporaryContact);
    values.put(USER_SERVER_ID,user.serverUserId);
    // With no secrecyInfo, the four secrecy columns are left out of values, so this call writes
    // nothing to them.
    if (user.secrecyInfo != null) {
      values.put(USER_SECRE_REAL_NAME, user.secrecyInfo.realName);
      values.put(USER_SECRE_ID_CARD, user.secrecyInfo.idCardNo);
      values.put(USER_SECRE_BANK_CARD, user.secrecyInfo.bankCardNo);
      values.put(USER_SECRE_BANK_INFO, user.secrecyInfo.bankInfo);
    }
    // With no grade, the seven grade columns are left out of values in the same way.
    if (user.grade != null) {
      values.put(USER_GRADE_LEVEL, user.grade.level);
      values.put(USER_GRADE_EXP, user.grade.experience);
      values.put(USER_GRADE_GOLD,user.grade.gold);
      values.put(USER_GRADE_TOTAL_GOLD,user.grade.totalGold);
      values.put(USER_GRADE_WEEK_GOLD,user.grade.weekGold);
      values.put(USER_GRADE_WEEK_USED_GOLD,user.grade.weekUseGold);
      values.put(USER_GRADE_WEEK_EXP,user.grade.weekGetExp);
    }
    values.put(USER_LOCK_TIME, user.lockTime);
    values.put(USER_LOGON_STATUS, user.status);
    // The row id the resolver returns is dropped, so the caller does not learn the new _id from
    // this call.
    mContext.getContentResolver().insert(CONTENT_URI, values);
  }

  /**
   * Writes every field of user over the rows whose login name matches user.loginName, and returns
   * the number of rows changed; 0 means no row had that name. Unlike insert, it stores
   * localCoverPath as given, with no default-avatar check.
   */
  @Override
  public int update(User user) {
    ContentValues values = new ContentValues();
    values.put(USER_LOGIN_NAME, user.loginName);
    values.put(USER_NICK_NAME,user.nickName);
    values.put(USER_PWD, user.plainPassword);
    values.put(USER_PHONE, user.phoneNo);
    values.put(USER_LOCATION, user.location);
    values.put(USER_SEX,user.sex);
    values.put(USER_AVATAR, user.localCoverPath);
    values.put(USER_BG, user.localBackGroundPath);
    values.put(USER_SVR_DIRTY, user.isSvrDirty ? 1 : 0);
    values.put(USER_REG_DATE, user.registerDate);
    values.put(USER_LASTLOGIN_DATE, user.lastLoginDate);
    values.put(USER_MANUAL_LOGOUT, user.isManualLogout ? 1 : 0);
    values.put(USER_AUTH_TYPE,user.authType);
    values.put(USER_AUTH_UID,user.uid);
    values.put(USER_EMAIL,user.email);
    values.put(CLOUD_NAME,user.cloudName);
    values.put(CLOUD_PASS,user.cloudPassword);
    values.put(USER_TEMP_CONTACT,user.temporaryContact);
    values.put(USER_SERVER_ID,user.serverUserId);
    // When secrecyInfo or grade is null, those columns are absent from values, so an update leaves
    // the stored values of those columns as they were.
    if (user.secrecyInfo != null) {
      values.put(USER_SECRE_REAL_NAME, user.secrecyInfo.realName);
      values.put(USER_SECRE_ID_CARD, user.secrecyInfo.idCardNo);
      values.put(USER_SECRE_BANK_CARD, user.secrecyInfo.bankCardNo);
      values.put(USER_SECRE_BANK_INFO, user.secrecyInfo.bankInfo);
    }
    if (user.grade != null) {
      values.put(USER_GRADE_LEVEL, user.grade.level);
      values.put(USER_GRADE_EXP, user.grade.experience);
      values.put(USER_GRADE_GOLD,user.grade.gold);
      values.put(USER_GRADE_TOTAL_GOLD,user.grade.totalGold);
      values.put(USER_GRADE_WEEK_GOLD,user.grade.weekGold);
      values.put(USER_GRADE_WEEK_USED_GOLD,user.grade.weekUseGold);
      values.put(USER_GRADE_WEEK_EXP,user.grade.weekGetExp);
    }
    values.put(USER_LOCK_TIME, user.lockTime);
    values.put(USER_LOGON_STATUS, user.status);
    // Rows are matched by login name, not _id, so every row sharing the name gets the same values,
    // and the returned count can be greater than 1.
    String where = USER_LOGIN_NAME + "=?";
    // Appending "" turns a null loginName into the text "null". The update then touches only rows
    // whose login name is that literal text.
    String[] selectionArgs = {user.loginName + ""};
    // Returns the row count from ContentResolver.update, which the provider computes.
    return mContext.getContentResolver().update(CONTENT_URI, values, where, selectionArgs);
  }
}
