/*
 * Stores bought rate plans in the content provider table at CONTENT_URI, one row per plan, keyed
 * by SIM card ICCID. Each row holds the plan's effective and expiry dates, the ICCID from its SIM
 * info, and the flow, price and type from its nested rate plan. insert writes one plan and
 * batchInsert repeats it for each list element. queryRatePlanByIccid reads matching rows, newest
 * _id first, and unpackData rebuilds the nested objects from the cursor.
 */
package com.bririrex.app.sdk.bz.vod.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bririrex.app.sdk.bz.vod.model.BoughtRatePlan;
import com.bririrex.app.sdk.provider.DbDao;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import java.util.ArrayList;
import java.util.List;

public class BoughtRatePlanDao extends DbDao<BoughtRatePlan> {
	public static final String PATH = "BoughtRatePlan";
	/**
	 * The base content URI plus the PATH segment; every insert, delete and query in this class
	 * targets it.
	 */
	public static final Uri CONTENT_URI = VYDdpContract.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
	public static final String PATH_ITEM = PATH + "/*";

	/**
	 * MIME types for the whole table and for a single row, built from the platform's cursor base
	 * types.
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.vy.app." + PATH;
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.vy.app." + PATH;

	// simcard_iccid,effective_date,expiry_date
	public static final String RATEPLAN_SIMCARD_ICCID = "rateplan_simcard_iccid";
	public static final String RATEPLAN_EFFECTIVE_DATE = "rateplan_effective_date";
	public static final String RATEPLAN_EXPIRY_DATE = "rateplan_expiry_date";
	public static final String RATEPLAN_FLOW = "rateplan_flow";
	public static final String RATEPLAN_PRICE = "rateplan_price";
	public static final String RATEPLAN_TYPE = "rateplan_type";

	// 建表语句
	public static final String CREATE_SQL = "CREATE TABLE boughtrateplan (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ RATEPLAN_SIMCARD_ICCID + " VARCHAR," + RATEPLAN_EFFECTIVE_DATE + " BIGINT," + RATEPLAN_EXPIRY_DATE
			+ " BIGINT," + RATEPLAN_FLOW + " DOUBLE," + RATEPLAN_PRICE + " DOUBLE," + RATEPLAN_TYPE + " TINYINT)";

	public BoughtRatePlanDao(Context context) {
		super(context);
	}

	@Override
	public void insert(BoughtRatePlan t) {
		ContentValues values = new ContentValues();
		// t, its SIM info and its rate plan must all be non-null, or this line or the ones below
		// throw NullPointerException.
		values.put(RATEPLAN_SIMCARD_ICCID, t.getSimInfo().simCcid);
		values.put(RATEPLAN_EFFECTIVE_DATE, t.getEffectiveDate());
		values.put(RATEPLAN_EXPIRY_DATE, t.getExpiryDate());
		values.put(RATEPLAN_FLOW, t.getSimRatePlan().getRatePlanFlow());
		values.put(RATEPLAN_PRICE, t.getSimRatePlan().getRatePlanPrice());
		values.put(RATEPLAN_TYPE, t.getSimRatePlan().getRatePlanType());
		// The row URI returned by the resolver is discarded, so callers cannot learn the new _id
		// from this call.
		mContext.getContentResolver().insert(CONTENT_URI, values);
	}

	@Override
	public int update(BoughtRatePlan t) {

		return 1;
	}

	@Override
	public List<BoughtRatePlan> queryAll() {

		return null;
	}

	public static List<VColumn> getNewAddColumns() {
		return null;
	}

	/**
	 * A null cursor yields an empty list. The cursor is closed after the last row, so callers must
	 * not reuse it. Fields are written through getSimInfo() and getSimRatePlan(), so a newly built
	 * BoughtRatePlan must already hold both objects.
	 */
	private List<BoughtRatePlan> unpackData(Cursor cursor) {
		List<BoughtRatePlan> ratePlans = new ArrayList<BoughtRatePlan>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BoughtRatePlan boughtRatePlan = new BoughtRatePlan();
				// getColumnIndex finds each column by name, which works because the query requests
				// every column with a null projection.
				boughtRatePlan.setEffectiveDate(cursor.getLong(cursor.getColumnIndex(RATEPLAN_EFFECTIVE_DATE)));
				boughtRatePlan.setExpiryDate(cursor.getLong(cursor.getColumnIndex(RATEPLAN_EXPIRY_DATE)));
				boughtRatePlan.getSimInfo().simCcid = cursor.getString(cursor.getColumnIndex(RATEPLAN_SIMCARD_ICCID));
				boughtRatePlan.getSimRatePlan().setRatePlanFlow(cursor.getDouble(cursor.getColumnIndex(RATEPLAN_FLOW)));
				boughtRatePlan.getSimRatePlan().setRatePlanPrice(
						cursor.getDouble(cursor.getColumnIndex(RATEPLAN_PRICE)));
				boughtRatePlan.getSimRatePlan().setRatePlanType(cursor.getInt(cursor.getColumnIndex(RATEPLAN_TYPE)));
				ratePlans.add(boughtRatePlan);
			}
			cursor.close();
		}
		return ratePlans;
	}

	/**
	 * Each element is a separate provider insert, not one transaction. If one fails, earlier rows
	 * stay written. An empty list writes nothing, and a null list throws.
	 */
	public void batchInsert(List<BoughtRatePlan> list) {
		for (BoughtRatePlan mBoughtRatePlan : list) {
			insert(mBoughtRatePlan);
		}
		
	}

	public int deleteRatePlanByIccid(String iccid) {
		// Removes every row whose ICCID matches and returns how many were deleted.
		return mContext.getContentResolver().delete(CONTENT_URI, RATEPLAN_SIMCARD_ICCID + "=?", new String[] { iccid });
	}

	public List<BoughtRatePlan> queryRatePlanByIccid(String iccid) {
		// The null projection returns all columns, which unpackData needs. Sorting by "_id desc"
		// puts the most recently inserted plan first.
		Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, RATEPLAN_SIMCARD_ICCID + "=?",
				new String[] { iccid }, "_id desc");
		return unpackData(cursor);
	}

}
