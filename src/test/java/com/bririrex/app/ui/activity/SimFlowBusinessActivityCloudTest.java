/*
 * Runs the SIM data purchase flow from start to finish against a local CloudServer. It seeds the
 * card's plan catalogue and rules through StorageServiceCloudTest.admin, logs in, and registers a
 * Device carrying the card's ICCID. It then starts SimFlowBusinessActivity with that device's uuid
 * and bssid and polls the main looper until the SimMainFlowHandleFragment's grid fills. After
 * checking the plans shown and their order, it picks one, presses Pay, and idles until the
 * pay-failed toast appears. Last, it reads the server's order list over HTTP; appMode, isInited
 * and the server are put back once after all tests.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageServiceCloudTest;
import com.bririrex.app.ui.fragment.SimMainFlowHandleFragment;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.fennera.geometry.R;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying data for a camera's SIM card (SimFlowBusinessActivity, as the default flavour's camera list
 * starts it through MainActivity.startSimFlowHandleIntent) with the cloud stand-in on 127.0.0.1:18080: the screen lists the plans the cloud sells
 * for the card; one is chosen and Pay goes to the payment stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class SimFlowBusinessActivityCloudTest {
    private static CloudServer server;

    @AfterClass
    public static void stopServer() {
        // Custom_geometry is the mode SplashActivityTest asserts before it builds its splash, so
        // it must be back in place for later classes.
        GlobalConfig.appMode = GlobalConfig.APP_MODE.Custom_geometry;
        VApplication.getApplication().isInited = false;
        // The null check covers a run that failed before startCloud returned a server.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Each round runs the pending main-looper tasks, then sleeps 50 ms so background network
     * threads can post their results. A polling loop of 200 rounds therefore waits about 10 s plus
     * task time.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void listsTheCardsPlansAndPayAnswersUnpaid() throws Exception {
        server = StorageServiceCloudTest.startCloud();
        // preUiInit only runs when resMgr is still null, so a process that already initialised the
        // library skips it.
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        VApplication.getApplication().isInited = true;
        // the default flavour, whose camera list offers the purchase (the geometry build shows no toasts)
        GlobalConfig.appMode = GlobalConfig.APP_MODE.BelteTix;
        // Two packages are seeded: type 1 holds M2G (2048, price 40) and M1G (1024, price 30), and
        // type 2 holds A500 (500, price 10). The grid is expected to show only the two type-1
        // renewals, and to reorder them 1GB before 2GB although M2G is listed first here.
        StorageServiceCloudTest.admin("sim/89860000000000000028", "{\"buyMonthsLimit\":3,\"ratePlans\":["
                + "{\"packageId\":1,\"ratePlanType\":1,\"renewals\":[{\"id\":11,\"ratePlanCode\":\"M2G\",\"flow\":2048,\"price\":40},"
                + "{\"id\":12,\"ratePlanCode\":\"M1G\",\"flow\":1024,\"price\":30}]},"
                + "{\"packageId\":2,\"ratePlanType\":2,\"renewals\":[{\"id\":21,\"ratePlanCode\":\"A500\",\"flow\":500,\"price\":10}]}]}");
        StorageServiceCloudTest.admin("simrules/app", "{\"limitFlow\":10240}");
        // Seeding comes before logon, and both come before the activity is built, so its first
        // requests find the data.
        StorageServiceCloudTest.logon(server, "13700000028");
        Device dev = new Device("127.0.0.1");
        dev.devUuid = "uuid-sim-28";
        dev.bssid = "02:00:00:00:00:28";
        // The same ICCID as the seeded record's path, which ties this device to the plans above.
        dev.simCardParamInfo.simCcid = "89860000000000000028";
        // The activity is given only the uuid and bssid extras, so the device must already be in
        // the device list.
        AppLib.getInstance().devMgr.addDevToDevList(dev);

        Intent intent = new Intent(VApplication.getApplication(), SimFlowBusinessActivity.class);
        intent.putExtra("extra_uuid", dev.devUuid);
        intent.putExtra("extra_bssid", dev.bssid);
        SimFlowBusinessActivity screen = Robolectric.buildActivity(SimFlowBusinessActivity.class, intent).setup().get();
        SimMainFlowHandleFragment mains = null;
        // Keeps the last SimMainFlowHandleFragment found; with none, mains stays null and the grid
        // lookup below throws.
        for (Object f : screen.getSupportFragmentManager().getFragments()) {
            mains = f instanceof SimMainFlowHandleFragment ? (SimMainFlowHandleFragment) f : mains;
        }
        GridView grid = mains.getView().findViewById(R.id.rateplan_grid);
        // Waits up to 200 rounds for the asynchronous plan list to reach the adapter.
        for (int i = 0; i < 200 && grid.getAdapter().getCount() == 0; i++) {
            idle(1);
        }
        // the main plans, smallest first, as the grid shows them
        assertEquals(2, grid.getAdapter().getCount());
        // Rows are built straight from the adapter with no convert view, not taken from the grid's
        // laid-out children.
        View first = grid.getAdapter().getView(0, null, grid);
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("1GB", ((TextView) first.findViewById(R.id.rateplan_name)).getText().toString());
        assertEquals("2GB", ((TextView) second.findViewById(R.id.rateplan_name)).getText().toString());

        // the 2GB plan is chosen and paid for (a confirmation comes near the month's end)
        second.findViewById(R.id.root).performClick();
        // Pay acts on the plan that was just clicked.
        screen.findViewById(R.id.confirm_pay_btn).performClick();
        String payFailed = screen.getString(R.string.sim_rateplan_pay_invalid_state);
        // Each round confirms a showing InfoSimpleDlg, if one appeared, and idles once. It stops
        // when the latest toast equals the pay-failed text, or after 200 rounds.
        for (int i = 0; i < 200 && !payFailed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Dialog dlg = ShadowDialog.getLatestDialog();
            if (dlg instanceof InfoSimpleDlg && dlg.isShowing()) {
                dlg.findViewById(R.id.confirm_btn).performClick();
            }
            idle(1);
        }
        assertEquals(payFailed, ShadowToast.getTextOfLatestToast());
        // the cloud keeps the order of the chosen plan, unpaid
        String orders = new String(new java.net.URL("http://127.0.0.1:18080/admin/simorder").openStream().readAllBytes(), "UTF-8");
        // The body itself is the failure message, so a failing check shows every stored order.
        assertTrue(orders, orders.contains("\"ratePlanCode\":\"M2G\"") && orders.contains("\"auditStatus\":0"));
    }
}
