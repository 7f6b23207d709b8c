package com.bririrex.app.sdk.bz.bootscreenmgr.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.bririrex.app.sdk.bz.bootscreenmgr.model.AppBootScreen;
import com.bririrex.app.sdk.provider.SelectionBuilder;
import com.bririrex.app.sdk.provider.VYDdpContract;
import com.bririrex.app.sdk.provider.model.VColumn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The DAO's rows go through the ContentResolver to a provider at VYDdpContract's authority.
 * VYProvider/VYDatabase do not compile yet (StatisticStatusDao is missing), so the provider here
 * builds the table the way VYDatabase does: the DAO's CREATE_SQL, then one ALTER per
 * getNewAddColumns entry.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBootScreenDaoTest {

    public static class BootScreenProvider extends ContentProvider {
        private SQLiteOpenHelper helper;

        @Override
        public boolean onCreate() {
            helper = new SQLiteOpenHelper(getContext(), "ddp-test.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL(AppBootScreenDao.CREATE_SQL);
                    for (VColumn col : AppBootScreenDao.getNewAddColumns()) {
                        String sql = "ALTER TABLE " + AppBootScreenDao.PATH + " ADD " + col.name + " " + col.dataType + " NULL";
                        if (col.dftValue != null) {
                            sql = sql + " DEFAULT " + col.dftValue;
                        }
                        db.execSQL(sql);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            return true;
        }

        private SelectionBuilder builder() {
            return new SelectionBuilder().table(AppBootScreenDao.PATH);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return builder().where(selection, args).query(helper.getReadableDatabase(), projection, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = helper.getWritableDatabase().insertOrThrow(AppBootScreenDao.PATH, null, values);
            return AppBootScreenDao.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return builder().where(selection, args).update(helper.getWritableDatabase(), values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return builder().where(selection, args).delete(helper.getWritableDatabase());
        }

        @Override
        public String getType(Uri uri) {
            return AppBootScreenDao.CONTENT_TYPE;
        }
    }

    @Test
    public void insertQueryUpdateThroughTheResolver() {
        Robolectric.setupContentProvider(BootScreenProvider.class, VYDdpContract.CONTENT_AUTHORITY);
        AppBootScreenDao dao = new AppBootScreenDao(RuntimeEnvironment.getApplication());

        AppBootScreen ad = new AppBootScreen();
        ad.showTime = 3;
        ad.startTime = 1000L;
        ad.endTime = 2000L;
        ad.adImage = "ads/a.jpg";
        ad.adLink = "http://127.0.0.1/a";
        ad.isUse = AppBootScreen.AD_SCREEN_USE;
        ad.resType = AppBootScreen.AD_SCREEN_RES_TYPE_IMAGE;
        dao.insert(ad);

        List<AppBootScreen> rows = dao.queryAll();
        assertEquals(1, rows.size());
        AppBootScreen row = rows.get(0);
        assertEquals("ads/a.jpg", row.adImage);
        assertEquals("http://127.0.0.1/a", row.adLink);
        assertEquals(2000L, row.endTime);

        row.isUse = AppBootScreen.AD_SCREEN_NOT_USE;
        row.adImage = "ads/b.jpg";
        assertEquals(1, dao.update(row));
        assertEquals(0, dao.deleteById(row.id + 1));

        row = dao.queryAll().get(0);
        assertEquals(AppBootScreen.AD_SCREEN_NOT_USE, row.isUse);
        assertEquals("ads/b.jpg", row.adImage);
    }

    @Test
    public void lastInsertRowidIsTheNewRowsId() {
        Robolectric.setupContentProvider(BootScreenProvider.class, VYDdpContract.CONTENT_AUTHORITY);
        AppBootScreenDao dao = new AppBootScreenDao(RuntimeEnvironment.getApplication()) {
            @Override
            public void insert(AppBootScreen t) {
                super.insert(t);
                t.id = (int) queryLastInsertRowid(CONTENT_URI);
            }
        };
        AppBootScreen first = new AppBootScreen();
        dao.insert(first);
        AppBootScreen second = new AppBootScreen();
        dao.insert(second);
        assertEquals(first.id + 1, second.id);
        int maxId = 0;
        for (AppBootScreen row : dao.queryAll()) {
            maxId = Math.max(maxId, row.id);
        }
        assertEquals(maxId, second.id);
    }

    @Test
    public void addedTextColumnGetsItsQuotedDefault() {
        Robolectric.setupContentProvider(BootScreenProvider.class, VYDdpContract.CONTENT_AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(AppBootScreenDao.AD_IMAGE, "ads/c.jpg");
        RuntimeEnvironment.getApplication().getContentResolver().insert(AppBootScreenDao.CONTENT_URI, values);

        List<AppBootScreen> rows = new AppBootScreenDao(RuntimeEnvironment.getApplication()).queryAll();
        assertEquals("", rows.get(0).adLink);
    }
}
