/*
 * Reads and changes the device's preferred APN through the telephony carriers content provider.
 * The carriers table lists APN rows keyed by _id, and the preferapn URI holds the selected row's
 * id under apn_id. Setting turns a name into an id and writes it there; reading follows the id
 * back to the row's apn name. Each query's cursor is shut by the close helper in a finally block,
 * and every failure comes back as false or null instead of an exception.
 */
package com.bririrex.app.sdk.bz.phone.handler;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.bririrex.app.sdk.utils.VLog;

public class ApnHandler {
    private static final String TAG = "ApnHandler";

    public static final Uri CURRENT_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    public static final Uri APN_LIST_URI = Uri.parse("content://telephony/carriers");

    private ConnectivityManager conManager;
    private Context mContext;
    
    public ApnHandler(Context context, ConnectivityManager conManager){
        this.mContext = context;
        this.conManager = conManager;
    }
    
    public void forceWifiApn(){
        VLog.v(TAG, "forceWifiApn()...");
    }
    
    public boolean setCurrentAPN(String apnName){
        Cursor cursor = null;
        try {
            ContentResolver cResolver = mContext.getContentResolver();
            // Matches the lowercased name only among rows flagged current = 1 and takes the first
            // hit's _id, so "MyApn" is looked up as "myapn".
            cursor = cResolver.query(APN_LIST_URI, null, " apn = ? and current = 1",
                        new String[]{apnName.toLowerCase()}, null);
            String id = null;
            if(cursor != null && cursor.moveToFirst()) {
                id = cursor.getString(cursor.getColumnIndex("_id"));
            }
            close(cursor);
            // Nulling after the early close keeps the finally block from closing the same cursor a
            // second time.
            cursor = null;
            if(id == null){
                return false;
            }
            ContentValues newAPN = new ContentValues();
            newAPN.put("apn_id", id);
            cResolver.update(CURRENT_APN_URI, newAPN, null, null);
            return true;
        } catch (Exception e) {
            return false;
        }finally{
            close(cursor);
        }
    }

    /**
     * [获取当前apn]
     */
    public String getCurrentAPN(){
        Cursor cursor = null;
        try {
            ContentResolver cResolver = mContext.getContentResolver();
            // The preferred entry yields only a row id, so a second query on the carriers list is
            // needed to turn it into the apn name.
            cursor = cResolver.query(CURRENT_APN_URI, null, null, null, null);
            String idStr = null;
            if(cursor != null && cursor.moveToFirst()) {
                idStr = cursor.getString(cursor.getColumnIndex("apn_id"));
                if(cursor.getColumnIndex("apn") >= 0) {
                    cursor.getString(cursor.getColumnIndex("apn"));
                }
                cursor.close();
                cursor = null;
            }
            if(idStr == null) {
                return null;
            }
            cursor = cResolver.query(APN_LIST_URI, null, " _id = ?", new String[]{idStr}, null);
            if(cursor != null&&cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("apn"));
            }
        } catch (Exception e) {
            return null;
        }finally{
            close(cursor);
        }
        return null;
    }
    
    /**
     * Null-tolerant close that swallows any error, so cleanup in a finally block never replaces
     * the method's return value.
     */
    private static void close(Cursor cursor){
        if(cursor != null){
            try {
                cursor.close();
            } catch (Exception e) {}
        }
    }
}
