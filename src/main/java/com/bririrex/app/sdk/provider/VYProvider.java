/*
 * Exposes one SQLite database to other components as a content provider, with one pair of URIs per
 * table: a collection URI and an item URI whose second path segment is a row `_id`. Each call
 * first runs the URI through the shared static `UriMatcher` to get an integer code. The code then
 * either picks a table and optional `_id` filter in a `SelectionBuilder` (query, delete, update),
 * names the table to insert into, or picks a MIME type. Writes notify observers of the URI that
 * was passed in. `applyBatch` wraps a list of operations in one database transaction so they
 * commit or roll back together. `onCreate` must have run before any data call, because it creates
 * the database helper that every method uses.
 */
package com.bririrex.app.sdk.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.bririrex.app.sdk.bz.albummgr.db.VAlbumDao;
import com.bririrex.app.sdk.bz.albummgr.db.VImageDao;
import com.bririrex.app.sdk.bz.albummgr.db.VVideoDao;
import com.bririrex.app.sdk.bz.bootscreenmgr.db.AppBootScreenDao;
import com.bririrex.app.sdk.bz.confmgr.db.VConfigDao;
import com.bririrex.app.sdk.bz.devmgr.db.DeviceDao;
import com.bririrex.app.sdk.bz.factest.db.UuidDao;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackDao;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackMsgDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.LocResFragDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.LocTrackDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.TrackPointDao;
import com.bririrex.app.sdk.bz.push.db.InteractMsgDao;
import com.bririrex.app.sdk.bz.push.db.VPushMsgDao;
import com.bririrex.app.sdk.bz.statistic.db.StatisticCountDao;
import com.bririrex.app.sdk.bz.statistic.db.StatisticStatusDao;
import com.bririrex.app.sdk.bz.update.db.UpdateDao;
import com.bririrex.app.sdk.bz.usermgr.model.db.UserDao;
import com.bririrex.app.sdk.bz.vod.db.BoughtRatePlanDao;
import com.bririrex.app.sdk.bz.vod.db.DevUserAuthorityModelDao;
import com.bririrex.app.sdk.bz.vod.db.LocalSaveUserOptBeanDao;

import java.util.ArrayList;

public class VYProvider  extends ContentProvider {
    /**
     * Database helper created in `onCreate`; every data method fetches its database from it per
     * call instead of keeping a database field, so the database is opened only on first use.
     */
    private VYDatabase mOpenHelper;

    /**
     * Match codes returned by `sUriMatcher`. Each item code is exactly one more than its
     * collection code, e.g. `VVIDEO` 513 and `VVIDEO_ID` 514. All codes must stay distinct: the
     * switch statements below list them together, and Java rejects duplicate case labels at
     * compile time.
     */
    private static final int VVIDEO = 513;
    private static final int VVIDEO_ID = 514;

    private static final int VALBUM = 257;
    private static final int VALBUM_ID = 258;

    private static final int VIMAGE = 769;
    private static final int VIMAGE_ID = 770;

    /**
     * `DEVICE` is 1, not -1, so it can never collide with `UriMatcher.NO_MATCH` (-1), which falls
     * through to the `default` branches.
     */
    private static final int DEVICE = 1;
    private static final int DEVICE_ID = 2;
    
    private static final int UPDATE = 1025;
    private static final int UPDATE_ID = 1026;
    
    private static final int CONFIG = 1281;
    private static final int CONFIG_ID = 1282;
    
    private static final int USER = 1537;
    private static final int USER_ID = 1538;
    private static final int UUID = 1793;
    private static final int UUID_ID = 1794;
    
    private static final int STORY = 2305;
    private static final int STORY_ID = 2306;
    
    private static final int TRACK = 2049;
    private static final int TRACK_ID = 2050;
    
    private static final int TRACKPOINT = 3585;
    private static final int TRACKPOINT_ID = 3586;
    
    private static final int INTERACT = 2561;
    private static final int INTERACT_ID = 2562;
    
    private static final int PUSH = 2817;
    private static final int PUSH_ID = 2818;
    
    private static final int FEEDBACK = 3073;
    private static final int FEEDBACK_ID = 3074;
    
    private static final int FEEDBACKMSG = 3329;
    private static final int FEEDBACKMSG_ID = 3330;
    
    private static final int BOUGHTRATEPLAN = 3841;
    private static final int BOUGHTRATEPLAN_ID = 3842;

    private static final int APPBOOTSCREEN = 4097;
    private static final int APPBOOTSCREEN_ID = 4098;

    private static final int LOCALSAVEUSEROPTBEAN = 4353;
    private static final int LOCALSAVEUSEROPTBEAN_ID = 4354;
    
    private static final int DEVUSERAUTHORITYMODEL = 4609;
    private static final int DEVUSERAUTHORITYMODEL_ID = 4610;

    private static final int STATISTICCOUNT = 4865;
    private static final int STATISTICCOUNT_ID = 4866;

    private static final int STATISTICSTATUS = 5121;
    private static final int STATISTICSTATUS_ID = 5122;
    
    
    
    /**
     * Built once when the class loads and shared by all instances; `match` only reads the tree
     * that `buildUriMatcher` built, so no instance state is involved.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    
    /**
     * Resolves only collection URIs to a table, with no `_id` filter. An item URI such as
     * `.../vimage/42` has no case here and reaches `default`, so callers of this method (currently
     * only `update`) must pass collection URIs and narrow rows through their own selection.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
      final SelectionBuilder builder = new SelectionBuilder();
      final int match = sUriMatcher.match(uri);
      switch (match) {
          case DEVICE: {
              return builder.table("vdev");
          }
          case DEVUSERAUTHORITYMODEL: {
              return builder.table("devuserauthoritymodel");
          }
          case VVIDEO: {
              return builder.table("vvideo");
          }
          case VALBUM: {
              return builder.table("valbum");
          }
          case VIMAGE: {
              return builder.table("vimage");
          }
          case UPDATE: {
              return builder.table("vupdate");
          }
          case CONFIG: {
              return builder.table("vconfig");
          }
          case USER: {
              return builder.table("user");
          }
          case STORY: {
              return builder.table("story");
          }
          case TRACK: {
              return builder.table("track");
          }
          case TRACKPOINT: {
              return builder.table("trackpoint");
          }
          case UUID: {
              return builder.table("uuid");
          }
          case INTERACT: {
              return builder.table("interact");
          }
          case PUSH: {
              return builder.table("push");
          }
          case FEEDBACK: {
              return builder.table("feedback");
          }
          case FEEDBACKMSG: {
              return builder.table("feedbackmsg");
          }
          case BOUGHTRATEPLAN: {
              return builder.table("boughtrateplan");
          }
          case APPBOOTSCREEN: {
              return builder.table("appbootscreen");
          }
          case LOCALSAVEUSEROPTBEAN: {
              return builder.table("localsaveuseroptbean");
          }
          case STATISTICCOUNT: {
              return builder.table("statisticcount");
          }
          case STATISTICSTATUS: {
              return builder.table("statisticstatus");
          }
          // Reached for `NO_MATCH` (-1) and for every item code; the message carries the numeric
          // code, e.g. "Unknown uri for 770: ..." for a `VIMAGE_ID` URI, which tells which branch
          // was missed.
          default: {
              throw new UnsupportedOperationException("Unknown uri for " + match
                      + ": " + uri);
          }
      }
    }


    /**
     * Resolves both collection and item URIs; the caller passes the already computed match code so
     * the URI is matched once. For an item code the row id is taken from the path and added as a
     * bound `_id=?` argument, never spliced into SQL text.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
      final SelectionBuilder builder = new SelectionBuilder();
      switch (match) {
          case DEVICE: {
              return builder.table("vdev");
          }
          case DEVICE_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("vdev").where("_id=?", id);
          }
          
          case DEVUSERAUTHORITYMODEL: {
              return builder.table("devuserauthoritymodel");
          }
          case DEVUSERAUTHORITYMODEL_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("devuserauthoritymodel").where("_id=?", id);
          }
          
          //视频
          case VVIDEO: {
              return builder.table("vvideo");
          }
          case VVIDEO_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("vvideo")
                      .where("_id=?", id);
          }
          
          //图片
          case VIMAGE: {
              return builder.table("vimage");
          }
          case VIMAGE_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("vimage")
                      .where("_id=?", id);
          }
          
          case VALBUM: {
              return builder.table("valbum");
          }
          case VALBUM_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("valbum")
                      .where("_id=?", id);
          }
          
          case UPDATE: {
              return builder.table("vupdate");
          }
          case UPDATE_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("vupdate")
                      .where("_id=?", id);
          }
          
          case CONFIG: {
              return builder.table("vconfig");
          }
          case CONFIG_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("vconfig")
                      .where("_id=?", id);
          }
          
          case USER: {
              return builder.table("user");
          }
          case USER_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("user")
                      .where("_id=?", id);
          }
          
          case UUID: {
              return builder.table("uuid");
          }
          case UUID_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("uuid")
                      .where("_id=?", id);
          }
          
          case TRACK: {
              return builder.table("track");
          }
          case TRACK_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("track")
                      .where("_id=?", id);
          }
          
          case TRACKPOINT: {
              return builder.table("trackpoint");
          }
          case TRACKPOINT_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("trackpoint")
                      .where("_id=?", id);
          }
          
          case STORY: {
              return builder.table("story");
          }
          case STORY_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("story")
                      .where("_id=?", id);
          }
          
          case INTERACT: {
              return builder.table("interact");
          }
          case INTERACT_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("interact")
                      .where("_id=?", id);
          }
          
          case PUSH: {
              return builder.table("push");
          }
          case PUSH_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("push")
                      .where("_id=?", id);
          }
          
          case FEEDBACK: {
              return builder.table("feedback");
          }
          case FEEDBACK_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("feedback")
                      .where("_id=?", id);
          }
          
          case FEEDBACKMSG: {
              return builder.table("feedbackmsg");
          }
          case FEEDBACKMSG_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("feedbackmsg")
                      .where("_id=?", id);
          }
          
          case BOUGHTRATEPLAN: {
              return builder.table("boughtrateplan");
          }
          case BOUGHTRATEPLAN_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("boughtrateplan")
                      .where("_id=?", id);
          }

          case APPBOOTSCREEN: {
              return builder.table("appbootscreen");
          }
          case APPBOOTSCREEN_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("appbootscreen")
                      .where("_id=?", id);
          }

          case LOCALSAVEUSEROPTBEAN: {
              return builder.table("localsaveuseroptbean");
          }
          case LOCALSAVEUSEROPTBEAN_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("localsaveuseroptbean")
                      .where("_id=?", id);
          }

          case STATISTICCOUNT: {
              return builder.table("statisticcount");
          }
          case STATISTICCOUNT_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("statisticcount")
                      .where("_id=?", id);
          }

          case STATISTICSTATUS: {
              return builder.table("statisticstatus");
          }
          case STATISTICSTATUS_ID: {
              String id = uri.getPathSegments().get(1);
              return builder.table("statisticstatus")
                      .where("_id=?", id);
          }

          // Covers `NO_MATCH` and any code added to the matcher without a case here; `query` and
          // `delete` both end up here for such URIs.
          default: {
              throw new UnsupportedOperationException("Unknown uri: " + uri);
          }
      }
    }


    /**
     * Reads through `buildExpandedSelection`, so both `vimage` and `vimage/42` work. For
     * `vimage/42` the builder holds `_id=?` with "42", and the caller's selection and arguments
     * are added to the same builder afterwards. The returned cursor is handed to the caller, who
     * owns it and must close it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // A readable database is enough here; the writing methods ask for a writable one.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);
        final SelectionBuilder builder = buildExpandedSelection(uri, match);
        Cursor cursor = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
        return cursor;
    }

    private static UriMatcher buildUriMatcher()
    {
        // The root starts as `NO_MATCH`, so a URI with another authority or an unregistered path
        // yields -1 and lands in the `default` branches.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.geometry.apps.camera.c05";
        matcher.addURI(authority, "device", DEVICE);
        matcher.addURI(authority, "device/*", DEVICE_ID);

        matcher.addURI(authority, "valbum", VALBUM);
        matcher.addURI(authority, "valbum/*", VALBUM_ID);

        matcher.addURI(authority, "vvideo", VVIDEO);
        matcher.addURI(authority, "vvideo/*", VVIDEO_ID);

        matcher.addURI(authority, "vimage", VIMAGE);
        matcher.addURI(authority, "vimage/*", VIMAGE_ID);

        // Path segments and table names differ in places: "vupdateinfo" maps to table "vupdate",
        // and "devuuid" maps to table "uuid". A new entry therefore needs the matching table name
        // in each switch, not just the path.
        matcher.addURI(authority, "vupdateinfo", UPDATE);
        matcher.addURI(authority, "vupdateinfo/*", UPDATE_ID);
        
        matcher.addURI(authority, "vconfig", CONFIG);
        matcher.addURI(authority, "vconfig/*", CONFIG_ID);
        
        matcher.addURI(authority, "user", USER);
        matcher.addURI(authority, "user/*", USER_ID);
        
        matcher.addURI(authority, "story", STORY);
        matcher.addURI(authority, "story/*", STORY_ID);
        
        matcher.addURI(authority, "track", TRACK);
        matcher.addURI(authority, "track/*", TRACK_ID);
        
        matcher.addURI(authority, "trackpoint", TRACKPOINT);
        matcher.addURI(authority, "trackpoint/*", TRACKPOINT_ID);
        
        matcher.addURI(authority, "devuuid", UUID);
        matcher.addURI(authority, "devuuid/*", UUID_ID);
        
        matcher.addURI(authority, "interact", INTERACT);
        matcher.addURI(authority, "interact/*", INTERACT_ID);
        
        matcher.addURI(authority, "push", PUSH);
        matcher.addURI(authority, "push/*", PUSH_ID);
        
        matcher.addURI(authority, "feedback", FEEDBACK);
        matcher.addURI(authority, "feedback/*", FEEDBACK_ID);
        
        matcher.addURI(authority, "feedbackmsg", FEEDBACKMSG);
        matcher.addURI(authority, "feedbackmsg/*", FEEDBACKMSG_ID);
        
        // `UriMatcher` compares path text exactly, so only "BoughtRatePlan" matches and
        // "boughtrateplan" gives `NO_MATCH`, even though the table name is lower case. The same
        // holds for "LocalSaveUserOptBean" and "DevUserAuthorityModel".
        matcher.addURI(authority, "BoughtRatePlan", BOUGHTRATEPLAN);
        matcher.addURI(authority, "BoughtRatePlan/*", BOUGHTRATEPLAN_ID);

        matcher.addURI(authority, "appbootscreen", APPBOOTSCREEN);
        matcher.addURI(authority, "appbootscreen/*", APPBOOTSCREEN_ID);

        matcher.addURI(authority, "LocalSaveUserOptBean", LOCALSAVEUSEROPTBEAN);
        matcher.addURI(authority, "LocalSaveUserOptBean/*", LOCALSAVEUSEROPTBEAN_ID);
        
        matcher.addURI(authority, "DevUserAuthorityModel", DEVUSERAUTHORITYMODEL);
        matcher.addURI(authority, "DevUserAuthorityModel/*", DEVUSERAUTHORITYMODEL_ID);

        matcher.addURI(authority, "statisticcount", STATISTICCOUNT);
        matcher.addURI(authority, "statisticcount/*", STATISTICCOUNT_ID);

        matcher.addURI(authority, "statisticstatus", STATISTICSTATUS);
        matcher.addURI(authority, "statisticstatus/*", STATISTICSTATUS_ID);

        return matcher;
    }

    /**
     * Follows the Android convention: `vnd.android.cursor.dir/...` describes a collection URI and
     * `vnd.android.cursor.item/...` a single row. Each pair shares the suffix after the slash, and
     * the suffix follows the URI path spelling rather than the table name (e.g. "vupdateinfo",
     * "devuuid").
     */
    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case DEVICE:
                return "vnd.android.cursor.dir/vnd.vy.app.device";
            case DEVICE_ID:
                return "vnd.android.cursor.item/vnd.vy.app.device";
            case DEVUSERAUTHORITYMODEL:
                return "vnd.android.cursor.dir/vnd.vy.app.DevUserAuthorityModel";
            case DEVUSERAUTHORITYMODEL_ID:
                return "vnd.android.cursor.item/vnd.vy.app.DevUserAuthorityModel";
            case VVIDEO:
                return "vnd.android.cursor.dir/vnd.vy.app.vvideo";
            case VVIDEO_ID:
                return "vnd.android.cursor.item/vnd.vy.app.vvideo";
            case VIMAGE:
                return "vnd.android.cursor.dir/vnd.vy.app.vimage";
            case VIMAGE_ID:
                return "vnd.android.cursor.item/vnd.vy.app.vimage";
            case VALBUM:
                return "vnd.android.cursor.dir/vnd.vy.app.valbum";
            case VALBUM_ID:
                return "vnd.android.cursor.item/vnd.vy.app.valbum";
            case UPDATE:
                return "vnd.android.cursor.dir/vnd.vy.app.vupdateinfo";
            case UPDATE_ID:
                return "vnd.android.cursor.item/vnd.vy.app.vupdateinfo";
            case CONFIG:
                return "vnd.android.cursor.dir/vnd.vy.app.vconfig";
            case CONFIG_ID:
                return "vnd.android.cursor.item/vnd.vy.app.vconfig";
            case USER:
                return "vnd.android.cursor.dir/vnd.vy.app.user";
            case USER_ID:
                return "vnd.android.cursor.item/vnd.vy.app.user";
            case STORY:
                return "vnd.android.cursor.dir/vnd.vy.app.story";
            case STORY_ID:
                return "vnd.android.cursor.item/vnd.vy.app.story";
            case TRACK:
                return "vnd.android.cursor.dir/vnd.vy.app.track";
            case TRACK_ID:
                return "vnd.android.cursor.item/vnd.vy.app.track";
            case TRACKPOINT:
                return "vnd.android.cursor.dir/vnd.vy.app.trackpoint";
            case TRACKPOINT_ID:
                return "vnd.android.cursor.item/vnd.vy.app.trackpoint";
            case UUID:
                return "vnd.android.cursor.dir/vnd.vy.app.devuuid";
            case UUID_ID:
                return "vnd.android.cursor.item/vnd.vy.app.devuuid";
            case INTERACT:
                return "vnd.android.cursor.dir/vnd.vy.app.interact";
            case INTERACT_ID:
                return "vnd.android.cursor.item/vnd.vy.app.interact";
            case PUSH:
                return "vnd.android.cursor.dir/vnd.vy.app.push";
            case PUSH_ID:
                return "vnd.android.cursor.item/vnd.vy.app.push";
            case FEEDBACK:
                return "vnd.android.cursor.dir/vnd.vy.app.feedback";
            case FEEDBACK_ID:
                return "vnd.android.cursor.item/vnd.vy.app.feedback";
            case FEEDBACKMSG:
                return "vnd.android.cursor.dir/vnd.vy.app.feedbackmsg";
            case FEEDBACKMSG_ID:
                return "vnd.android.cursor.item/vnd.vy.app.feedbackmsg";
            case BOUGHTRATEPLAN:
                return "vnd.android.cursor.dir/vnd.vy.app.BoughtRatePlan";
            case BOUGHTRATEPLAN_ID:
                return "vnd.android.cursor.item/vnd.vy.app.BoughtRatePlan";
            case APPBOOTSCREEN:
                return "vnd.android.cursor.dir/vnd.vy.app.appbootscreen";
            case APPBOOTSCREEN_ID:
                return "vnd.android.cursor.item/vnd.vy.app.appbootscreen";
            case LOCALSAVEUSEROPTBEAN:
                return "vnd.android.cursor.dir/vnd.vy.app.LocalSaveUserOptBean";
            case LOCALSAVEUSEROPTBEAN_ID:
                return "vnd.android.cursor.item/vnd.vy.app.LocalSaveUserOptBean";
            case STATISTICCOUNT:
                return "vnd.android.cursor.dir/vnd.vy.app.statisticcount";
            case STATISTICCOUNT_ID:
                return "vnd.android.cursor.item/vnd.vy.app.statisticcount";
            case STATISTICSTATUS:
                return "vnd.android.cursor.dir/vnd.vy.app.statisticstatus";
            case STATISTICSTATUS_ID:
                return "vnd.android.cursor.item/vnd.vy.app.statisticstatus";

            // Unregistered URIs throw instead of returning null, so `getType` fails loudly for the
            // same URIs that the data methods reject.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Only collection URIs are accepted; an item URI such as `device/3` has no case and throws.
     * Every branch follows the same three steps: insert into the table, notify observers of the
     * given URI, then build a result URI from a class-specific content URI plus the `_id` found in
     * `values`.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case DEVICE: {
                // `insertOrThrow` raises an `SQLException` on failure (for example a constraint
                // violation) instead of returning -1. Notification and the return are then
                // skipped, and inside `applyBatch` the exception aborts the whole transaction.
                db.insertOrThrow("vdev", null, values);
                // Observers are notified only after the row is written, and on the URI the caller
                // used, not on the returned item URI.
                getContext().getContentResolver().notifyChange(uri, null);
                // The result URI uses the `_id` string the caller put in `values`, not the row id
                // `insertOrThrow` returns. For values with `_id` "abc" it is
                // `DeviceDao.CONTENT_URI` plus "/abc", so callers must supply `_id` themselves.
                return DeviceDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case DEVUSERAUTHORITYMODEL: {
                db.insertOrThrow("devuserauthoritymodel", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return DevUserAuthorityModelDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case VVIDEO: {
                db.insertOrThrow("vvideo", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return VVideoDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case VIMAGE: {
                db.insertOrThrow("vimage", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return VImageDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case VALBUM: {
                db.insertOrThrow("valbum", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return VAlbumDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case UPDATE: {
                db.insertOrThrow("vupdate", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return UpdateDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case CONFIG: {
                db.insertOrThrow("vconfig", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return VConfigDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case USER: {
                db.insertOrThrow("user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return UserDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            // The "story" table's result URI is built from `LocResFragDao.CONTENT_URI`, and
            // "track" from `LocTrackDao.CONTENT_URI`, so the result base comes from those classes,
            // not from the path names used here.
            case STORY: {
                db.insertOrThrow("story", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return LocResFragDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case TRACK: {
                db.insertOrThrow("track", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return LocTrackDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case TRACKPOINT: {
                db.insertOrThrow("trackpoint", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return TrackPointDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case UUID: {
                db.insertOrThrow("uuid", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return UuidDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case INTERACT: {
                db.insertOrThrow("interact", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return InteractMsgDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case PUSH: {
                db.insertOrThrow("push", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return VPushMsgDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case FEEDBACK: {
                db.insertOrThrow("feedback", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return FeedBackDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case FEEDBACKMSG: {
                db.insertOrThrow("feedbackmsg", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return FeedBackMsgDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case BOUGHTRATEPLAN: {
                db.insertOrThrow("boughtrateplan", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return BoughtRatePlanDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case APPBOOTSCREEN: {
                db.insertOrThrow("appbootscreen", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return AppBootScreenDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case LOCALSAVEUSEROPTBEAN: {
                db.insertOrThrow("localsaveuseroptbean", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return LocalSaveUserOptBeanDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }

            case STATISTICCOUNT: {
                db.insertOrThrow("statisticcount", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return StatisticCountDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }
            case STATISTICSTATUS: {
                db.insertOrThrow("statisticstatus", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return StatisticStatusDao.CONTENT_URI.buildUpon().appendPath(values.getAsString("_id")).build();
            }

            // `NO_MATCH` and all item codes end here.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Accepts collection and item URIs through `buildExpandedSelection`. The number of rows
     * removed comes from the builder, and observers of the given URI are notified even when zero
     * rows matched.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // This `==` compares object references, so the early return of 1 (without touching the
        // database) happens only when the caller passes that same `Uri` instance; an equal but
        // separately built `Uri` goes on to the matcher.
        if (uri == VYDdpContract.BASE_CONTENT_URI) {
            return 1;
        }
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The matcher result goes straight into `buildExpandedSelection`, so an unregistered URI
        // throws there before any row is touched.
        final SelectionBuilder builder = buildExpandedSelection(uri, sUriMatcher.match(uri));
        int retVal = builder.where(selection, selectionArgs).delete(db);
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }

    /**
     * Only constructs the helper and returns true. No database is opened here, so provider
     * start-up stays cheap; the first call that fetches a database from the helper opens it.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new VYDatabase(getContext());
        return true;
    }

    /**
     * Goes through `buildSimpleSelection`, so only collection URIs are accepted here and an item
     * URI like `user/5` throws. To change one row, pass the collection URI with a selection such
     * as `_id=?`. The count returned is the number of rows the builder updated.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        // Notifies on the URI passed in, even when zero rows changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }

    /**
     * Runs all operations in one SQLite transaction: either every insert, update and delete lands,
     * or none does. The array is sized to the list, so an empty list returns an empty array after
     * committing an empty transaction.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Each operation's `apply` calls back into this provider's `insert`, `update` or `delete`,
        // which fetch the writable database from the same helper, so they run inside this
        // transaction.
        db.beginTransaction();
        try {
            final int len = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[len];
            for (int i = 0; i < len; i++) {
                // Passing the partly filled `results` array and index `i` lets operation `i`
                // resolve back-references to results of operations 0..i-1. Operations therefore
                // run strictly in list order.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Reached only if every `apply` returned normally; any exception skips this line, so
            // `endTransaction` rolls back every change made in the batch.
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Always runs, including when an exception propagates, so the transaction is never
            // left open on the shared database.
            db.endTransaction();
        }
    }
}
