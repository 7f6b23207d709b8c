/*
 * Checks AppBootScreenDao through the real content-provider path under Robolectric. Rows written
 * by insert, or by a raw resolver insert, come back through queryAll, update changes the stored
 * row, and queryLastInsertRowid reports the id just given. Each test builds its own DAO over the
 * Robolectric application. The assertions take queryAll's first row as the inserted one, so they
 * rely on the table starting empty in every test.
 */
package com.bririrex.app.sdk.bz.bootscreenmgr.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.bririrex.app.sdk.bz.bootscreenmgr.model.AppBootScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The DAO's rows go through the ContentResolver to the manifest's VYProvider and its VYDatabase.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBootScreenDaoTest {

    @Test
    public void insertQueryUpdateThroughTheResolver() {
        AppBootScreenDao dao = new AppBootScreenDao(RuntimeEnvironment.getApplication());

        AppBootScreen ad = new AppBootScreen();
        ad.showTime = 3;
        ad.startTime = 1000L;
        ad.endTime = 2000L;
        ad.adImage = "ads/a.jpg";
        ad.adLink = "http://127.0.0.1/a";
        ad.isUse = AppBootScreen.AD_SCREEN_USE;
        ad.resType = AppBootScreen.AD_SCREEN_RES_TYPE_IMAGE;
        // The ad object carries no id yet; the row it becomes is found again only through queryAll
        // below.
        dao.insert(ad);

        List<AppBootScreen> rows = dao.queryAll();
        assertEquals(1, rows.size());
        AppBootScreen row = rows.get(0);
        assertEquals("ads/a.jpg", row.adImage);
        assertEquals("http://127.0.0.1/a", row.adLink);
        assertEquals(2000L, row.endTime);

        row.isUse = AppBootScreen.AD_SCREEN_NOT_USE;
        row.adImage = "ads/b.jpg";
        // update returns the number of changed rows, so 1 means the row was matched by its id.
        // deleteById with an id one past it matches nothing and returns 0, which leaves the row in
        // place for the re-read below.
        assertEquals(1, dao.update(row));
        assertEquals(0, dao.deleteById(row.id + 1));

        row = dao.queryAll().get(0);
        assertEquals(AppBootScreen.AD_SCREEN_NOT_USE, row.isUse);
        assertEquals("ads/b.jpg", row.adImage);
    }

    @Test
    public void lastInsertRowidIsTheNewRowsId() {
        // The anonymous subclass copies the provider's last rowid into t.id after each insert,
        // cast to int. That way each object carries the id the table gave it.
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
        // Two inserts in a row get consecutive ids, and the later one is the largest id in the
        // table. For example, first gets 1, second gets 2, and the loop's maximum is 2.
        assertEquals(first.id + 1, second.id);
        int maxId = 0;
        for (AppBootScreen row : dao.queryAll()) {
            maxId = Math.max(maxId, row.id);
        }
        assertEquals(maxId, second.id);
    }

    @Test
    public void addedTextColumnGetsItsQuotedDefault() {
        ContentValues values = new ContentValues();
        values.put(AppBootScreenDao.AD_IMAGE, "ads/c.jpg");
        // Only the image column is written, straight through the resolver, so adLink is left to
        // its column default. The DAO then reads that default back as an empty string, not null.
        RuntimeEnvironment.getApplication().getContentResolver().insert(AppBootScreenDao.CONTENT_URI, values);

        List<AppBootScreen> rows = new AppBootScreenDao(RuntimeEnvironment.getApplication()).queryAll();
        assertEquals("", rows.get(0).adLink);
    }
}
