/*
 * Drives the car list screen end to end against a local CloudServer. The test seeds one violation
 * for plate B19191 through an admin call, logs a phone number on and saves a car with that plate.
 * It then builds UserCarListActivity and waits for the list to fill. Tapping the first data row
 * must start a detail activity, which is built from that intent and polled until its list shows
 * the seeded location and behaviour. The server is held in a static field so the class-level
 * teardown can stop it and reset the application's isInited flag.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageServiceCloudTest;
import com.bririrex.app.sdk.bz.paiyouq.model.CarInfo;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshAndSwipeMenu;
import com.fennera.geometry.R;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's cars (UserCarListActivity) with the cloud stand-in on 127.0.0.1:18080: a car the user
 * added is listed, and tapping its row opens its details with its violations.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCarListActivityCloudTest {
    private static CloudServer server;

    @AfterClass
    public static void stopServer() {
        // The test sets this flag to true, so it is cleared here; otherwise later test classes in
        // the same JVM would see the application as already initialised.
        VApplication.getApplication().isInited = false;
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Test
    public void aListedCarOpensWithItsViolations() throws Exception {
        server = StorageServiceCloudTest.startCloud();
        // preUiInit runs only while resMgr is still null, so AppLib is not initialised a second
        // time when another test has already done it.
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        VApplication.getApplication().isInited = true;
        StorageServiceCloudTest.admin("violation/B19191", "[{\"id\":1,\"decisionNumber\":\"D1\",\"violationTime\":"
                + "\"2024-01-02 08:00\",\"violationLocation\":\"Shennan Road\",\"violationBehavior\":\"Speeding\","
                + "\"fine\":200,\"violationPoints\":3,\"handleStatus\":0}]");
        StorageServiceCloudTest.logon(server, "13700000019");
        CarInfo car = new CarInfo();
        car.plate = "B19191";
        // The car must be on the cloud, with 0 as the success code, before the activity loads its
        // list.
        assertEquals(0, AppLib.getInstance().reportMgr.updateUserCar(car));

        UserCarListActivity cars = Robolectric.buildActivity(UserCarListActivity.class).setup().get();
        ListView list = ((PullToRefreshAndSwipeMenu) cars.findViewById(R.id.listView)).getRefreshableView();
        // The adapter counts header views as items, so the list is still empty while the count
        // equals the header count. Up to 200 rounds of idle plus 50 ms of sleep, about ten
        // seconds, let the background load post its result to the main looper.
        for (int i = 0; i < 200 && list.getAdapter().getCount() == list.getHeaderViewsCount(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // the first car's row
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Intent detail = shadowOf(cars).getNextStartedActivity();
        assertNotNull(detail);
        CarInfoDetailNewActivity violations = Robolectric.buildActivity(CarInfoDetailNewActivity.class, detail).setup().get();
        // The detail screen's first content child is taken to be the ListView of violations
        // itself.
        ListView rows = (ListView) ((ViewGroup) violations.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 200 && rows.getAdapter().getCount() == rows.getHeaderViewsCount(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The item at the header count is the first violation, given as a string and checked for
        // the seeded location and behaviour.
        String violation = (String) rows.getAdapter().getItem(rows.getHeaderViewsCount());
        assertTrue(violation, violation.contains("Shennan Road") && violation.contains("Speeding"));
    }
}
