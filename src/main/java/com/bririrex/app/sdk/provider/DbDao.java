/*
 * Base for DAOs over the app's content provider. Subclasses supply queryAll, insert and update,
 * and the helpers here run one-column aggregate queries through the context's ContentResolver.
 */
package com.bririrex.app.sdk.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

/**
 * 数据库表操作基类，所有读写都经过 ContentResolver 到 VYProvider；子类直接用 _ID 作行主键列名
 */
public abstract class DbDao<T> implements BaseColumns {
    protected Context mContext;

    public DbDao(Context context) {
        mContext = context;
    }

    protected ContentResolver getResolver() {
        return mContext.getContentResolver();
    }

    public abstract List<T> queryAll();

    public abstract void insert(T t);

    public abstract int update(T t);

    /**
     * 最后插入行的 _id，没有结果时返回 -1
     */
    protected long queryLastInsertRowid(Uri uri) {
        return queryLong(uri, "last_insert_rowid()");
    }

    /**
     * 表中最大的 _id，空表返回 0
     */
    protected long queryMaxRowid(Uri uri) {
        long max = queryLong(uri, "max(_id)");
        // queryLong returns -1 when no row came back, and that case is reported as 0.
        return max < 0 ? 0 : max;
    }

    private long queryLong(Uri uri, String column) {
        long value = -1;
        // Reads the first column of the first row. A null cursor or an empty one leaves the value
        // at -1, and the cursor is closed whenever one was returned.
        Cursor cursor = getResolver().query(uri, new String[] { column }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getLong(0);
            }
            cursor.close();
        }
        return value;
    }
}
