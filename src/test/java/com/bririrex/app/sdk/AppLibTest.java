/*
 * Robolectric tests that start AppLib the way the splash screen does, then check that every
 * manager exists and that no stack trace was logged during the start. setUp starts a local cloud
 * server on the app's configured port and loads the server settings. startAppLib runs preUiInit,
 * then runs firstInit on a worker thread. assertNothingThrownSince waits for the 23 initData runs,
 * drains the main looper, and scans ShadowLog between two markers placed by logMark. tearDown
 * destroys AppLib and replaces the thread pool, so the next test starts like a fresh process.
 */
package com.bririrex.app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.LocationClient;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.db.UserDao;
import com.bririrex.app.sdk.bz.albummgr.db.VAlbumDao;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.db.DeviceDao;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.ManufacturerEnum;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.sharedata.VSDK;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.fennera.geometry.R;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppLibTest {
    /**
     * Local HTTP server that the app's server settings point at. It is started in setUp and
     * stopped last in tearDown.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        System.setProperty("dashcam.host", "127.0.0.1");
        cloud = new CloudServer();
        // The app's server setting names port 18080; another build's tests on this machine may hold it a moment.
        for (int i = 0; ; i++) {
            try {
                cloud.start(18080);
                break;
            } catch (java.net.BindException e) {
                // Binding is retried every 100 ms, and the BindException is rethrown at i == 600.
                // The wait for the port is therefore bounded at about 600 × 100 ms = 60 s before
                // the test fails.
                if (i == 600) {
                    throw e;
                }
                TimeUtils.sleep(100L);
            }
        }
        // SplashActivity.doInit's part before initInner: the server settings from the app's
        // resources (initVSDK) and the map SDK's privacy consent (initBaiduSDK).
        VApplication app = VApplication.getApplication();
        // Loaded into VSDK before any test calls startAppLib. Each abroad flag is true only when
        // its resource text is exactly "true"; any other text gives false.
        VSDK.initServerUpdate(app.getString(R.string.vyou_server_update_pre_release),
                app.getString(R.string.vyou_server_update_pre_beta));
        VSDK.initServerApi(app.getString(R.string.vyou_server_api_pre_release_http),
                app.getString(R.string.vyou_server_api_pre_release_https),
                app.getString(R.string.vyou_server_api_share_release_https),
                app.getString(R.string.vyou_server_api_shopping_release_http),
                "true".equals(app.getString(R.string.vyou_server_api_pre_release_abroad)),
                app.getString(R.string.vyou_server_api_pre_beta_http),
                app.getString(R.string.vyou_server_api_pre_beta_https),
                "true".equals(app.getString(R.string.vyou_server_api_pre_beta_abroad)));
        LocationClient.setAgreePrivacy(true);
    }

    @After
    public void tearDown() throws Exception {
        // AppLib is a process-wide singleton, so it is destroyed here before the next test calls
        // getInstance again.
        AppLib.getInstance().destroy();
        // Each test is one start of the app: the next gets a thread pool of its own, as a new
        // process would, rather than one still holding this start's waiting tasks. This start's
        // running tasks get 3 s to end: one that ended later wrote its user (by id) into the next
        // start's database, so that start found a user logged out by hand.
        ThreadPoolExecutor pool = ReflectionHelpers.getField(VThreadPool.getInstance(), "threadPool");
        VThreadPool.getInstance().reset();
        // The result of awaitTermination is not checked, so a task still running after 3 s does
        // not fail the test.
        pool.awaitTermination(3, TimeUnit.SECONDS);
        // Stopped only after the wait above, so tasks still ending during it can still reach the
        // server.
        cloud.stop();
    }

    /**
     * Logs a marker through VLog and waits until its log thread has passed it on, so that what
     * comes after it in ShadowLog was logged later. Returns the marker's index.
     */
    private static int logMark(String mark) {
        // VLog hands messages on from its own thread, so the marker shows up in ShadowLog only
        // later. Polling 500 times every 10 ms gives it about 5 s.
        VLog.i("AppLibTest", mark);
        for (int i = 0; i < 500; i++) {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            // Searched from the end, so if the same marker text was logged earlier in this
            // process, the newest index is returned.
            for (int j = logs.size() - 1; j >= 0; j--) {
                if (logs.get(j).msg != null && logs.get(j).msg.equals(mark)) {
                    return j;
                }
            }
            TimeUtils.sleep(10L);
        }
        throw new AssertionError("VLog did not pass on " + mark);
    }

    /** Each log entry between the two marks that carries a stack trace (VLog writes it into the message). */
    private static List<String> loggedThrowables(int from, int to) {
        List<String> found = new ArrayList<>();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // subList(from, to) includes the opening marker, which carries no trace, and excludes the
        // closing one.
        for (ShadowLog.LogItem item : logs.subList(from, to)) {
            // A trace is recognised by the text "\n\tat ". An attached throwable is given that
            // prefix, so it is caught even when the message itself holds no trace.
            String text = item.msg + (item.throwable != null ? "\n\tat " + item.throwable : "");
            // On a fresh install VYDatabase moves the Wi-Fi list of the old database (vcam.db) and
            // logs, as it is written to, that this new file has no vwifi table.
            // LogcatUtils.printStack logs where it was called from: a trace, not a fault.
            if (text.contains("\n\tat ") && !text.contains("select * from vwifi")
                    && !text.contains("java.lang.Throwable: printStack")) {
                // Each entry is cut to 600 characters, so the failure message stays readable when
                // many are found.
                found.add(item.tag + " " + text.substring(0, Math.min(text.length(), 600)));
            }
        }
        return found;
    }

    /** SplashActivity.onCreate and initInner (the latter on a worker thread, as there). */
    private static AppLib startAppLib() throws Exception {
        AppLib lib = AppLib.getInstance();
        // Set in the splash's order: context before preUiInit, then the handler and the version
        // after it, all before firstInit runs.
        lib.appContext = VApplication.getContext();
        lib.preUiInit();
        lib.globalHandler = VApplication.getApplication().globalUiHanlder;
        lib.appVer = "v1.0.3.0925";
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // Run off the test thread, so a hang ends in a TimeoutException after 20 s instead of
        // blocking the test. An exception thrown by firstInit comes back as an ExecutionException.
        Future<?> init = worker.submit(lib::firstInit);
        // firstInit waits for every preInit and init; one that never reports finished hangs it.
        init.get(20, TimeUnit.SECONDS);
        // The executor is not reused; shutdown lets its single thread end.
        worker.shutdown();
        return lib;
    }

    /** Waits for the 23 initData runs that firstInit leaves behind it (VRunnable logs each end). */
    private static void awaitInitData(int start) {
        // Counts log entries since start whose tag contains "[doInitOnThread_3_" and whose message
        // is exactly VRunnable's end text. Up to 1000 polls of 10 ms allow about 10 s.
        for (int i = 0; i < 1000; i++) {
            int ended = 0;
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (ShadowLog.LogItem item : logs.subList(start, logs.size())) {
                if (item.tag.contains("[doInitOnThread_3_") && "runnable  is end.".equals(item.msg)) {
                    ended++;
                }
            }
            // The count must be exactly 23. A count above it never matches, and the wait then ends
            // in the AssertionError below.
            if (ended == 23) {
                return;
            }
            TimeUtils.sleep(10L);
        }
        throw new AssertionError("initData did not end for every manager");
    }

    /** Lets initData and the work the managers post to the main thread run, then reads the log. */
    private static void assertNothingThrownSince(int start) {
        awaitInitData(start);
        // Two rounds of sleep-then-idle. Work posted to the main thread during the first idle, or
        // by workers during the sleeps, gets a second chance to run before the log is read.
        TimeUtils.sleep(500L);
        shadowOf(Looper.getMainLooper()).idle();
        TimeUtils.sleep(500L);
        shadowOf(Looper.getMainLooper()).idle();
        // The closing marker bounds the slice, so anything logged after this point is not checked.
        int end = logMark("after firstInit");
        List<String> errors = loggedThrowables(start, end);
        assertTrue(String.join("\n----\n", errors), errors.isEmpty());
    }

    @Test
    public void firstInitCreatesEveryManagerAndRunsItsInitWithoutError() throws Exception {
        int start = logMark("before firstInit");
        AppLib lib = startAppLib();
        assertTrue(lib.isInit());

        int managers = 0;
        // getFields lists only public fields, inherited ones included. Every field whose type is
        // AbsService or a subclass must be non-null after the start, and a failure names the
        // field.
        for (Field f : AppLib.class.getFields()) {
            if (AbsService.class.isAssignableFrom(f.getType())) {
                assertNotNull(f.getName(), f.get(lib));
                managers++;
            }
        }
        // the 23 of firstInit and the 2 of preUiInit
        assertEquals(25, managers);
        // SplashActivity.initDelay's housekeeping
        lib.initDelay();
        assertNothingThrownSince(start);
    }

    /** A user registered on the cloud stand-in and kept in the app's database, as a logon leaves it. */
    private static User saveRegisteredUser(boolean loggedOutByHand) throws Exception {
        // Registers the account over HTTP on the local server, so a later logon with the same name
        // and password is accepted. Only the status 200 is checked; the body is not read.
        HttpURLConnection reg = (HttpURLConnection) new URL(
                "http://127.0.0.1:18080/api/v1/account/regist/email").openConnection();
        reg.setDoOutput(true);
        reg.setRequestProperty("Content-Type", "application/json");
        reg.getOutputStream().write("{\"email\":\"driver@example.com\",\"plainPassword\":\"secret12\",\"language\":\"zh_CN\"}"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, reg.getResponseCode());
        User saved = new User();
        saved.loginName = "driver@example.com";
        saved.plainPassword = "secret12";
        // isManualLogout is the only field the tests vary. It decides whether the start logs this
        // user on again.
        saved.isManualLogout = loggedOutByHand;
        // Inserted before startAppLib, so the user manager finds it when it loads the database.
        new UserDao(VApplication.getContext()).insert(saved);
        return saved;
    }

    @Test
    public void aUserSavedByAnEarlierLogonIsLoggedOnAgainAtStart() throws Exception {
        saveRegisteredUser(false);
        int start = logMark("before firstInit");
        AppLib lib = startAppLib();
        // The loop below polls this same User object. The test therefore relies on the logon
        // updating that object rather than replacing it.
        User user = lib.userMgr.getUser();
        assertEquals("driver@example.com", user.loginName);
        // 300 polls of 10 ms give the logon about 3 s to reach the server and return.
        for (int i = 0; i < 300 && !user.isLogon; i++) {
            TimeUtils.sleep(10L);
        }
        assertTrue(user.isLogon);
        // A serverUserId above 0 shows that the logon reply filled the id in.
        assertTrue(user.serverUserId > 0);
        assertNothingThrownSince(start);
    }

    @Test
    public void aUserWhoLoggedOutByHandStaysLoggedOut() throws Exception {
        saveRegisteredUser(true);
        int start = logMark("before firstInit");
        AppLib lib = startAppLib();
        // The log is checked before the user assertions, so the start has settled before the user
        // is read.
        assertNothingThrownSince(start);
        assertEquals("driver@example.com", lib.userMgr.getUser().loginName);
        assertFalse(lib.userMgr.getUser().isLogon);
    }

    @Test
    public void aSavedUsersPlaceIsLoadedAtStart() throws Exception {
        User saved = new User();
        saved.loginName = "driver@example.com";
        saved.location = "Guangdong·Shenzhen";
        // With isManualLogout true and no registration, the start does not log on, so only the
        // stored place is read back.
        saved.isManualLogout = true;
        new UserDao(VApplication.getContext()).insert(saved);
        AppLib lib = startAppLib();
        assertEquals("Guangdong·Shenzhen", lib.userMgr.getUser().location);
    }

    @Test
    public void aCameraSavedByAnEarlierConnectionIsLoadedAtStart() throws Exception {
        // as VYDatabase keeps a camera the phone had joined: its Wi-Fi and its album
        Device saved = new Device(NetworkContast.VYOU_DFT_IPADDR);
        saved.devUuid = "uuid-0001";
        saved.bssid = "02:11:22:33:44:55";
        saved.ssid = "geometry_0001";
        saved.wifiPwd = "1234567890";
        saved.mfgr = ManufacturerEnum.VYOU_WIFI_NOR.mfgr;
        saved.model = ManufacturerEnum.VYOU_WIFI_NOR.model;
        saved.devApiType = ManufacturerEnum.VYOU_WIFI_NOR.apitType;
        saved.devType = 1;
        new DeviceDao(VApplication.getContext()).insert(saved);
        VAlbum album = new VAlbum();
        // The album is tied to the camera by using the ssid as its name and the bssid as its
        // devName.
        album.name = saved.ssid;
        album.devName = saved.bssid;
        album.createTime = System.currentTimeMillis();
        new VAlbumDao(VApplication.getContext()).insert(album);

        int start = logMark("before firstInit");
        AppLib lib = startAppLib();
        // Exactly one device is expected: the inserted one, with nothing added by the start
        // itself.
        assertEquals(1, lib.devMgr.getDevs().size());
        assertEquals("uuid-0001", lib.devMgr.getDevs().get(0).devUuid);
        assertNothingThrownSince(start);
    }
}
