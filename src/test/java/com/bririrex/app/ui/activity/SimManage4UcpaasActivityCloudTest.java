/*
 * Walks from the home screen to a 4G camera's SIM screen and its two sub-screens against a
 * CloudServer on port 18080. It seeds one card record with three bought plans, one two months back
 * and two current, then logs in and registers a device that is flagged simSupport and carries that
 * card. Each step clicks a row, takes the intent Robolectric recorded as started, and builds that
 * activity itself, since Robolectric does not start it. The rows helper waits for list screens to
 * load, and tearDown restores appMode and the background-download flag and stops the server.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageServiceCloudTest;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.ui.fragment.AbsTabFragment;
import com.fennera.geometry.FlavourStart;
import com.fennera.geometry.R;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A 4G camera's SIM screen (SimManage4UcpaasActivity), opened from the default flavour's Mine tab with the
 * cloud stand-in on 127.0.0.1:18080: its "Buy data" and "Data used" rows show, its plans row opens the card's
 * bought plans of this month, each named, and "Data used" lists the card's months, latest first, with their used and
 * total data.
 */
@RunWith(RobolectricTestRunner.class)
public class SimManage4UcpaasActivityCloudTest {
    /**
     * Read when the test instance is made, so tearDown can put it back whatever the run changed.
     */
    private final boolean oldBgDown = ProcessConstant.IS_ENABLE_BG_DOWN;
    private CloudServer server;

    @After
    public void tearDown() {
        GlobalConfig.appMode = GlobalConfig.APP_MODE.Custom_geometry;
        ProcessConstant.IS_ENABLE_BG_DOWN = oldBgDown;
        server.stop();
    }

    @Test
    public void thePlansRowListsTheCardsBoughtPlansAndDataUsedItsMonths() throws Exception {
        server = new CloudServer();
        server.start(18080);
        // The intent that MainActivity is later built with, taken for the BelteTix mode whose Mine
        // tab has the SIM row.
        Intent next = FlavourStart.splashLeadsTo(GlobalConfig.APP_MODE.BelteTix);
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000. Current plans run from a day
        // before now to a day after.
        long now = System.currentTimeMillis(), day = 86400000L;
        Calendar past = Calendar.getInstance();
        // Two months back on the 5th, a day well inside one 27th-to-26th month. The oldest row's
        // label is asserted to start with this date's year and month.
        past.add(Calendar.MONTH, -2);
        past.set(Calendar.DAY_OF_MONTH, 5);
        // The totals line up with the rows asserted below: 3572 = 3072 + 500, the two current
        // plans. The used figure shown for the latest month is usedMonth (60), and the old month
        // shows its single plan's 1024 with 0 used.
        StorageServiceCloudTest.admin("sim/89860000000000000035", "{\"category\":2,\"status\":\"ACTIVATED_NAME\","
                + "\"totalFlow\":3572,\"usedFlow\":100,\"remainFlow\":3472,\"usedMonth\":60,\"boughtPlans\":["
                + "{\"effectiveDate\":" + past.getTimeInMillis() + ",\"expiryDate\":" + (past.getTimeInMillis() + day) + ",\"price\":30,\"flow\":1024,\"type\":1},"
                + "{\"effectiveDate\":" + (now - day) + ",\"expiryDate\":" + (now + day) + ",\"price\":50,\"flow\":3072,\"type\":1},"
                + "{\"effectiveDate\":" + (now - day) + ",\"expiryDate\":" + (now + day) + ",\"price\":10,\"flow\":500,\"type\":2}]}");
        StorageServiceCloudTest.logon(server, "13700000035");
        Device dev = new Device("127.0.0.1");
        dev.devUuid = "uuid-sim-35";
        dev.bssid = "02:00:00:00:00:35";
        dev.ssid = "geometry_4g35";
        dev.simCardParamInfo.simSupport = 1;
        dev.simCardParamInfo.simCcid = "89860000000000000035";
        AppLib.getInstance().devMgr.addDevToDevList(dev);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The tab bar is the second child of the content's first child, and the Mine tab is its
        // fourth child, so this depends on MainActivity's layout.
        ViewGroup tabBar = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        tabBar.getChildAt(3).performClick();
        // Idles so the Mine fragment exists before the fragment list is read at index 3.
        shadowOf(Looper.getMainLooper()).idle();
        View mine = ((AbsTabFragment) main.getSupportFragmentManager().getFragments().get(3)).getRootView();
        mine.findViewById(R.id.M6p_simcard_traffic_mange_row).performClick();
        // getNextStartedActivity returns the intent and removes it, so each click's intent is read
        // exactly once.
        Intent simScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(SimManage4UcpaasActivity.class.getName(), simScreen.getComponent().getClassName());

        SimManage4UcpaasActivity sim = Robolectric.buildActivity(SimManage4UcpaasActivity.class, simScreen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // findViewsWithText matches text that contains the label, ignoring case. Each label must
        // match exactly one view that is shown and has a non-zero size after layout.
        for (String label : new String[] {"Buy data", "Data used"}) {
            ArrayList<View> shown = new ArrayList<>();
            sim.getWindow().getDecorView().findViewsWithText(shown, label, View.FIND_VIEWS_WITH_TEXT);
            assertTrue(label, shown.size() == 1 && shown.get(0).isShown() && shown.get(0).getWidth() > 0 && shown.get(0).getHeight() > 0);
        }
        sim.findViewById(R.id.ratePlan_more_layout).performClick();
        Intent plans = shadowOf(sim).getNextStartedActivity();
        assertEquals(SimRatePlanDetailActivity.class.getName(), plans.getComponent().getClassName());
        SimRatePlanDetailActivity detail = Robolectric.buildActivity(SimRatePlanDetailActivity.class, plans).setup().get();
        ListView rows = rows((ViewGroup) detail.findViewById(android.R.id.content));
        // Only this month's two plans are listed; the plan from two months back is left out.
        assertEquals(2, rows.getAdapter().getCount());
        // Each item's string gives the plan kind, its flow as a float in MB, and its price to two
        // decimals.
        assertEquals("Monthly plan: 3072.0 MB, 50.00", rows.getAdapter().getItem(0) + "");
        assertEquals("Extra data: 500.0 MB, 10.00", rows.getAdapter().getItem(1) + "");

        sim.findViewById(R.id.sim_flow_use_detail_ly).performClick();
        Intent used = shadowOf(sim).getNextStartedActivity();
        assertEquals(SimFlowHisRecordUsedActivity.class.getName(), used.getComponent().getClassName());
        rows = rows((ViewGroup) Robolectric.buildActivity(SimFlowHisRecordUsedActivity.class, used).setup().get().findViewById(android.R.id.content));
        // Only a lower bound, because how many months are listed depends on today's date.
        assertTrue("months listed: " + rows.getAdapter().getCount(), rows.getAdapter().getCount() >= 2);
        // The adapter lists months latest first, so index 0 is the current month and the last
        // index is the oldest.
        String latest = rows.getAdapter().getItem(0) + "", first = rows.getAdapter().getItem(rows.getAdapter().getCount() - 1) + "";
        // a month runs from the 27th to the 26th; this one has both plans of now and this month's use
        assertTrue(latest, latest.matches("\\d{4}-\\d{2} \\(\\d{4}-\\d{2}-27 - \\d{4}-\\d{2}-26\\): 60.00 of 3572.00 MB used"));
        // %tY-%<tm formats the year and the two-digit month of past, with <  reusing that same
        // argument for the month.
        assertTrue(first, first.startsWith(String.format("%tY-%<tm (", past)) && first.endsWith("): 0.00 of 1024.00 MB used"));
    }

    /** The list a screen shows, once it holds two rows or more. */
    private static ListView rows(ViewGroup content) throws InterruptedException {
        // Assumes the list is the content's first child; any other layout fails this cast.
        ListView rows = (ListView) content.getChildAt(0);
        // Gives up after 200 rounds of about 50 ms and returns the list anyway, leaving the count
        // check to the caller.
        for (int i = 0; i < 200 && rows.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return rows;
    }
}
