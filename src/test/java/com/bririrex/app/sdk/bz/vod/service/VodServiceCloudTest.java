/*
 * Drives VodService's cloud calls against one CloudServer on port 18080, started by the first
 * setUp and shared by every test in the class. The first setUp also registers and logs on a user,
 * and the static loggedOn flag keeps that from repeating. Each test seeds the server with JSON
 * through record or carrierRecord, which PUT to /admin, then calls VodService and checks the
 * fields copied onto VodDevice or Device objects. The binding test logs on a second user, and that
 * user stays logged on for any test run after it. The last test instead talks to a DashcamServer
 * through RemoteOptor.
 */
package com.bririrex.app.sdk.bz.vod.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.vod.model.CloudDevice;
import com.bririrex.app.sdk.bz.vod.model.DeviceEvent;
import com.bririrex.app.sdk.bz.vod.model.SimRatePlan;
import com.bririrex.app.sdk.bz.vod.model.VodDevice;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.fennera.stubs.cloud.CloudServer;
import com.fennera.geometry.CameraAddress;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * VodService against the cloud stand-in (127.0.0.1:18080, see AccountServiceCloudTest): a 4G
 * camera's heart, events and live address, the user's cameras kept in the cloud and who may watch
 * them, and SIM data plans: a card's life state and data use, its plans for sale, bought plans and orders,
 * fed as the camera's and the carrier's records through /admin; the camera also reports its own
 * card to DeviceService's handlers (dashcam stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class VodServiceCloudTest {
    /**
     * Card number used by the binding test and the life-state test; carrierRecord stores its
     * record under sim/ followed by this value.
     */
    private static final String ICCID = "89860000000000000013";
    /**
     * Null until the first setUp and set back to null by stopServer, so each run of the class
     * starts exactly one server.
     */
    private static CloudServer server;
    /**
     * Reset whenever a new server starts, so that server gets its own registration and logon.
     */
    private static boolean loggedOn;
    private VodService vod;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new CloudServer();
            server.start(18080);
            SdkStart.once();
            loggedOn = false;
        }
        vod = AppLib.getInstance().vodService;
        if (!loggedOn) {
            AccountService accounts = AppLib.getInstance().userMgr;
            // The verification code is requested first and then read back from the server into
            // vcode, so registerUser can only run after this call.
            assertEquals(0, accounts.requestVertifyCode("13800000014"));
            User user = new User();
            user.loginName = user.phoneNo = "13800000014";
            user.plainPassword = "secret";
            user.vcode = server.verifyCode("13800000014");
            assertEquals(0, accounts.registerUser(user));
            // A fresh User with only name and password logs on, as a returning user would.
            User logon = new User();
            logon.loginName = "13800000014";
            logon.plainPassword = "secret";
            assertEquals(0, accounts.logonServer(logon));
            loggedOn = true;
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            // Stopping and clearing the server frees port 18080 for any later class that starts
            // its own.
            server.stop();
            server = null;
        }
    }

    /**
     * Shorthand for card records, all stored under the sim/ kind key.
     */
    private static void carrierRecord(String iccid, String json) throws IOException {
        record("sim/" + iccid, json);
    }

    /**
     * Any answer other than 200 fails the test here, so a rejected record shows up at once rather
     * than as a wrong value later.
     */
    private static void record(String kindKey, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/admin/" + kindKey).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Only the SIM card number is set, so the SIM calls have nothing but that number to work from.
     */
    private static Device cardCamera(String iccid) {
        Device dev = new Device("127.0.0.1");
        dev.simCardParamInfo.simCcid = iccid;
        return dev;
    }

    @Test
    public void remoteCameraHeartEventsAndLiveAddressComeFromTheCloud() throws Exception {
        record("remotecam/4g00000000000002", "{\"heart\":{\"latitude\":22.5,\"longitude\":114.1,\"speed\":40,"
                + "\"isOnline\":true,\"workStatus\":4,\"onlinePerson\":2,\"totalWatcher\":9},"
                + "\"events\":[{\"recordType\":1,\"curStatus\":3,\"time\":1700000000},"
                + "{\"recordType\":2,\"eventType\":5,\"time\":1700000100}],"
                + "\"liveUrl\":\"rtmp://127.0.0.1/live/4g00000000000002\"}");
        VodDevice remote = new VodDevice("4g00000000000002");

        // A return of 0 means the heart was found; the asserts after it read values copied from
        // the heart object.
        assertEquals(0, vod.queryHeartInfo(remote));
        assertEquals(22.5, remote.latitude, 1e-9);
        assertEquals(40, remote.speed);
        // work status 4 shows as 3 while online
        assertEquals(3, remote.status);
        // totalWatcher 9 is what lands in shareInfo.watchedTotalNum; onlinePerson is not checked.
        assertEquals(9, remote.shareInfo.watchedTotalNum);

        List<DeviceEvent> events = vod.queryDeviceEventList("4g00000000000002");
        assertEquals(2, events.size());
        // The first event has no eventType in the record and is expected to take its curStatus 3,
        // while the second keeps its own eventType 5.
        assertEquals(3, events.get(0).eventType);
        assertEquals(5, events.get(1).eventType);
        assertEquals(1700000100L, events.get(1).time);

        assertEquals("rtmp://127.0.0.1/live/4g00000000000002", vod.queryDevQiniuPlayRtmpUrl("4g00000000000002"));
        // a camera the cloud does not know has no events and no live address
        assertTrue(vod.queryDeviceEventList("4g00000000000009").isEmpty());
        // An unknown camera gets an empty string back, not null.
        assertEquals("", vod.queryDevQiniuPlayRtmpUrl("4g00000000000009"));
    }

    @Test
    public void aCameraTheCloudDoesNotKnowHasNoHeart() {
        VodDevice unknown = new VodDevice("4g00000000000008");
        // The call returns -1 and leaves latitude at its default 0.
        assertEquals(-1, vod.queryHeartInfo(unknown));
        assertEquals(0, unknown.latitude, 0);
    }

    @Test
    public void theUsersCamerasAreKeptInTheCloudAndOneUserMayWatchEach() throws Exception {
        User me = AppLib.getInstance().userMgr.getUser();
        CloudDevice cam = new CloudDevice();
        cam.uuid = "uuid-4g-15";
        cam.deviceName = "Front";
        cam.ssid = "geometry_4g15";
        cam.iccid = ICCID;
        // A return of 0 means the binding was accepted for this user's serverUserId.
        assertEquals(0, vod.bindRemoteDevs(me.serverUserId, Collections.singletonList(cam)));
        // (with the phone's own cameras, which the logon put there)
        Device kept = null;
        // The list holds more than the camera bound here, so the loop keeps the entry with a
        // matching devUuid; if none matches, kept stays null and the next line throws.
        for (Device d : vod.getRemoteDevs(me.serverUserId)) {
            kept = cam.uuid.equals(d.devUuid) ? d : kept;
        }
        assertEquals("geometry_4g15", kept.ssid);
        // The bound iccid comes back in simCardParamInfo.simCcid of the returned Device.
        assertEquals(ICCID, kept.simCardParamInfo.simCcid);

        // After this grant, the status query for the same user returns 0.
        assertEquals(0, vod.authorityRemoteDev(me.serverUserId, new String[]{cam.uuid}));
        assertEquals(0, vod.queryDevAuthorityStatus(me, cam.uuid));
        // another user (logged on from here on) is told who may watch it
        AccountService accounts = AppLib.getInstance().userMgr;
        assertEquals(0, accounts.requestVertifyCode("13800000015"));
        User other = new User();
        other.loginName = other.phoneNo = "13800000015";
        other.plainPassword = "secret";
        other.vcode = server.verifyCode("13800000015");
        assertEquals(0, accounts.registerUser(other));
        assertEquals(0, accounts.logonServer(other));
        // For the second user the status query returns the code 629143 instead of 0, and the loop
        // below checks that the camera is absent from that user's list.
        assertEquals(629143, vod.queryDevAuthorityStatus(accounts.getUser(), cam.uuid));
        for (Device d : vod.getRemoteDevs(accounts.getUser().serverUserId)) {
            assertNotEquals(cam.uuid, d.devUuid);
        }
    }

    @Test
    public void cardLifeStateAndDataUseComeFromTheCloud() throws Exception {
        // One card record serves two calls: checkSimcardLifeState reads status, category and
        // activated_date, and queryDevSimFlowFromServer reads the traffic fields and expiryDate.
        carrierRecord(ICCID, "{\"category\":2,\"status\":\"ACTIVATED_NAME\",\"flag\":1,\"activated_date\":1700000000,"
                + "\"expiryDate\":1800000000,\"totalFlow\":3072,\"usedFlow\":1024,\"remainFlow\":2048,"
                + "\"usedMonth\":512.5,\"planStatus\":2}");
        Device dev = cardCamera(ICCID);

        assertEquals(0, vod.checkSimcardLifeState(dev));
        assertEquals("ACTIVATED_NAME", dev.simCardParamInfo.lifeState);
        // category 2 becomes simCardType, and activated_date becomes lastModifyDate.
        assertEquals(2, dev.simCardParamInfo.simCardType);
        assertEquals(1700000000L, dev.simCardParamInfo.lastModifyDate);

        assertEquals(0, vod.queryDevSimFlowFromServer(dev));
        assertEquals(3072, dev.simCardParamInfo.dataTotalTraffic, 0);
        assertEquals(2048, dev.simCardParamInfo.dataRemainTraffic, 0);
        // usedMonth 512.5 becomes dataUsedThisMonth; usedFlow is not checked here.
        assertEquals(512.5, dev.simCardParamInfo.dataUsedThisMonth, 0);
        assertEquals(1800000000L, dev.simCardParamInfo.expiryDate);
    }

    @Test
    public void plansForSaleBoughtPlansAndAnUnpaidOrderComeFromTheCloud() throws Exception {
        // Times are in milliseconds, so the bought plans straddle the present: one runs from
        // yesterday to tomorrow, one ended yesterday, and one starts in two days.
        long now = System.currentTimeMillis(), day = 86400000L;
        carrierRecord("89860000000000000016", "{\"buyMonthsLimit\":6,\"ratePlans\":["
                + "{\"packageId\":1,\"ratePlanType\":1,\"renewals\":[{\"id\":11,\"ratePlanCode\":\"M1G\",\"flow\":1024,\"price\":30}]},"
                + "{\"packageId\":2,\"ratePlanType\":2,\"renewals\":[{\"id\":21,\"ratePlanCode\":\"A500\",\"flow\":500,\"price\":10},"
                + "{\"id\":22,\"ratePlanCode\":\"A2G\",\"flow\":2048,\"price\":25}]}],\"boughtPlans\":["
                + "{\"effectiveDate\":" + (now - day) + ",\"expiryDate\":" + (now + day) + ",\"price\":30,\"flow\":1024,\"type\":1},"
                + "{\"effectiveDate\":" + (now - 40 * day) + ",\"expiryDate\":" + (now - day) + ",\"price\":10,\"flow\":500,\"type\":2},"
                + "{\"effectiveDate\":" + (now + 2 * day) + ",\"expiryDate\":" + (now + 20 * day) + ",\"price\":30,\"flow\":1024,\"type\":1}]}");
        // The app-wide rules record holds the points discount rate and the largest flow that may
        // be bought.
        record("simrules/app", "{\"pointsDiscountRate\":0.01,\"limitFlow\":10240}");
        Device dev = cardCamera("89860000000000000016");

        // the plans for sale of the type asked, by package
        HashMap<Long, List<SimRatePlan>> plans = new HashMap<>();
        // The return value is the record's buyMonthsLimit of 6; the map is filled, keyed by
        // packageId, only with the packages whose type matches, here package 1.
        assertEquals(6, vod.querySalesRatePlan(plans, "89860000000000000016", SimRatePlan.MONTHLY_RATE));
        assertEquals(Collections.singleton(1L), plans.keySet());
        assertEquals("M1G", plans.get(1L).get(0).getRatePlanCode());
        // Afterwards only package 2 is in the map, so this call also removes what the first call
        // left in it.
        vod.querySalesRatePlan(plans, "89860000000000000016", SimRatePlan.INCREMENT_RATE);
        assertEquals(Collections.singleton(2L), plans.keySet());
        assertEquals(25, plans.get(2L).get(1).getRatePlanPrice(), 0);
        assertEquals(0.01, vod.queryRateplanDiscount(), 0);
        assertEquals(0, vod.querySimPurchaseFlowMaxLimit(dev));
        // limitFlow 10240 from the rules record lands in LimitBuyMaxFlow.
        assertEquals(10240, dev.simCardParamInfo.LimitBuyMaxFlow, 0);
        // bought: the plan in effect now and the one to come, not the expired one
        assertEquals(0, vod.queryRatePlanFromSer(dev));
        // curMonthPlans holds only the plan running from yesterday to tomorrow, the one with flow
        // 1024.
        assertEquals(1, dev.simCardParamInfo.curMonthPlans.size());
        assertEquals(1024, dev.simCardParamInfo.curMonthPlans.get(0).getSimRatePlan().getRatePlanFlow(), 0);
        // The first entry of boughtRatePlans is the plan that starts in two days.
        assertTrue(dev.simCardParamInfo.boughtRatePlans.get(0).getEffectiveDate() > now);

        // an order of a plan for sale has the plan's price and stays unpaid
        HashMap<String, String> order = new HashMap<>();
        order.put("iccid", "89860000000000000016");
        order.put("ratePlanCode", "A2G");
        // preBuyRateplanOrder fills this object with the order's totalFee and tradeId.
        VodService.TradeMsg trade = new VodService.TradeMsg();
        assertEquals(0, vod.preBuyRateplanOrder(order, trade));
        assertEquals(25, trade.totalFee, 0);
        // The tradeId taken from the order is what the payment query is given.
        assertEquals(0, vod.queryPayResult(trade.tradeId));
        order.put("ratePlanCode", "M9G");
        // A ratePlanCode that is not among the card's renewals gives -1; a fresh TradeMsg keeps
        // the earlier order's values out of this check.
        assertEquals(-1, vod.preBuyRateplanOrder(order, new VodService.TradeMsg()));
    }

    @Test
    public void olderCloudStateKeepsTheLocalChangeAndAnUnknownCardIsAnError() throws Exception {
        carrierRecord("89860000000000000099", "{\"category\":2,\"status\":\"ACTIVATED_NAME\",\"activated_date\":1700000000}");
        Device dev = cardCamera("89860000000000000099");
        // deactivated on the phone after the cloud's last change
        dev.simCardParamInfo.lifeState = "DEACTIVATED_NAME";
        dev.simCardParamInfo.lastModifyDate = 1700000500L;
        // The cloud's activated_date 1700000000 is older than the local lastModifyDate 1700000500,
        // so the call returns 0 but leaves the local DEACTIVATED_NAME in place.
        assertEquals(0, vod.checkSimcardLifeState(dev));
        assertEquals("DEACTIVATED_NAME", dev.simCardParamInfo.lifeState);

        Device unknown = cardCamera("89860000000000000000");
        // A card with no record gives 0x30001, and the traffic fields stay at 0.
        assertEquals(0x30001, vod.queryDevSimFlowFromServer(unknown));
        assertEquals(0, unknown.simCardParamInfo.dataTotalTraffic, 0);
    }

    @Test
    public void cameraReportsItsCardAndDataUse() throws Exception {
        // Temporary directory that serves as the camera's card storage.
        File card = Files.createTempDirectory("dashcam-card").toFile();
        // Port 0 lets the camera listen on any free port.
        DashcamServer cam = DashcamServer.start(card, "127.0.0.1", 0);
        // The returned Runnable undoes the redirection; it runs in finally so later tests see the
        // usual camera address.
        Runnable restoreCameraAddress = CameraAddress.pointAt(cam);
        try {
            cam.settings.put("simccid", ICCID);
            cam.settings.put("simstate", "ACTIVATED_NAME");
            // The date is sent as a string with a fraction; the handler is expected to keep the
            // whole seconds, 1700000000.
            cam.settings.put("simdate", "1700000000.9");
            cam.settings.put("totalFlow", 3072);
            cam.settings.put("usedFlow", 100);
            cam.settings.put("remainFlow", 2972);
            Device dev = new Device(NetworkContast.VYOU_DFT_IPADDR);
            dev.macAddr = dev.bssid = "02:00:00:00:00:14";
            dev.ssid = "geometry_sim";
            // The connection must succeed before the control commands below can be sent.
            assertEquals(0, AppLib.getInstance().devMgr.connectToDevWhenAdd(dev));

            // this camera's model has no SIM function in the app's function list: not asked
            assertNull(AppLib.getInstance().devMgr.getSimCardState(dev));
            // the replies as DeviceService's handlers take them
            assertEquals(0, RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_SIM_STATE, null).faultNo);
            assertEquals(ICCID, dev.simCardParamInfo.simCcid);
            assertEquals("ACTIVATED_NAME", dev.simCardParamInfo.lifeState);
            assertEquals(1700000000L, dev.simCardParamInfo.lastModifyDate);
            // The flow reply's usedFlow 100 goes to dataUsedTraffic and its remainFlow 2972 to
            // dataRemainTraffic; totalFlow is not checked.
            assertEquals(0, RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_GET_SIM_FLOW_INFO, null).faultNo);
            assertEquals(100, dev.simCardParamInfo.dataUsedTraffic, 0);
            assertEquals(2972, dev.simCardParamInfo.dataRemainTraffic, 0);
        } finally {
            cam.stop();
            restoreCameraAddress.run();
            // File.delete removes the directory only if nothing is left in it.
            card.delete();
        }
    }
}
