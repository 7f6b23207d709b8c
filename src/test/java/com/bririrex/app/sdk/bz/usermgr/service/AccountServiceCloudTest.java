/*
 * Runs AccountService's registration and logon over HTTP against the cloud server on port 18080. A
 * phone number is registered by requesting a verification code, reading that code back from the
 * server and calling registerUser, which leaves the new user current. Server errors must come back
 * as SErrCode values. The server is static: the first setUp starts it and the SDK, later tests
 * reuse both, and accounts made by one test stay for the rest, so every test uses its own phone
 * numbers. The last test covers the terminal device list built for the cloud before the phone's
 * own details exist.
 */
package com.bririrex.app.sdk.bz.usermgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.device.TerminalDevice;
import com.bririrex.app.sdk.sharedata.VSDK;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * AccountService against the cloud server stand-in (stubs/com/fennera/stubs/cloud), started here on
 * 127.0.0.1:18080, where the app's string resources point the servers. ServerApiV1 joins its URLs
 * from ServerApiPre once, when the class loads, so the server settings are given to VSDK before
 * AppLib.firstInit, as SplashActivity.initVSDK does; the first assertion in setUp says so if another
 * test of the same sandbox loaded ServerApiV1 without them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceCloudTest {
    private static final String PHONE = "13800000001";
    private static CloudServer server;
    private AccountService accounts;

    @Before
    public void setUp() throws Exception {
        // SdkStart.once runs only here, after the server is listening, so the SDK is first set up
        // with the server already up.
        if (server == null) {
            server = new CloudServer();
            server.start(18080);
            SdkStart.once();
        }
        assertEquals("http://127.0.0.1:18080/api/v1/account/login", ServerApiV1.SERVER_LOGIN);
        accounts = AppLib.getInstance().userMgr;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Builds the user in the same order the app does; the code is the one the server issued for
     * this phone. Returns registerUser's result, 0 on success or an SErrCode.
     */
    private int register(String phone, String password) {
        assertEquals(0, accounts.requestVertifyCode(phone));
        User user = new User();
        user.loginName = phone;
        user.phoneNo = phone;
        user.plainPassword = password;
        user.vcode = server.verifyCode(phone);
        return accounts.registerUser(user);
    }

    private static User logonUser(String name, String password) {
        User user = new User();
        user.loginName = name;
        user.plainPassword = password;
        return user;
    }

    @Test
    public void registersByPhoneAndLogsOn() {
        assertEquals(0, register(PHONE, "secret1"));
        long id = accounts.getUser().id;
        // Registration alone makes the new user current with a server-given id, before any
        // explicit logon.
        assertTrue(id > 0);

        assertEquals(0, accounts.logonServer(logonUser(PHONE, "secret1")));
        assertTrue(accounts.isLogon());
        assertEquals(id, accounts.getUser().id);
        assertEquals(PHONE, accounts.getUser().phoneNo);
        // The session cookie that later calls send is kept on the service as the server's
        // JSESSIONID header value.
        assertTrue(accounts.cookie.startsWith("JSESSIONID="));
    }

    @Test
    public void logonAndRegisterErrorsComeBackAsTheAppsCodes() {
        assertEquals(0, register("13800000002", "secret2"));

        // A wrong password, an unknown login name and a number already registered each map to
        // their own code; the third register call still gets a verification code first, so only
        // registerUser fails.
        assertEquals(SErrCode.ACCOUNT_ERR_LOGON_AUTH, accounts.logonServer(logonUser("13800000002", "wrong")));
        assertEquals(SErrCode.ACCOUNT_ERR_NONE_EIXT, accounts.logonServer(logonUser("13899999999", "secret2")));
        assertEquals(SErrCode.ACCOUNT_ERR_REGISTER_EXIST, register("13800000002", "other"));

        User badCode = new User();
        badCode.loginName = "13800000003";
        badCode.plainPassword = "secret3";
        // No code was ever requested for this number, so registration fails on the verification
        // code.
        badCode.vcode = "000000-not-sent";
        assertEquals(SErrCode.ACCOUNT_LOGON_VCODE_ERR, accounts.registerUser(badCode));
    }

    /**
     * The registered user becomes the current one; the logons the app sends for it (the session
     * renewal that AccountRegistActivity's logon first sets off, auto-logon) carry the password as
     * registered.
     */
    @Test
    public void theRegisteredUserLogsOnWithItsPassword() {
        assertEquals(0, register("13800000004", "secret4"));
        // Logs on with the very User object that registration left current, so the password it
        // holds must still be the one it was registered with.
        assertEquals(0, accounts.logonServer(accounts.getUser()));
        assertTrue(accounts.isLogon());
    }

    /**
     * The network-up task lists the cameras last used for the cloud; it may run before the phone's
     * own details (getTerminalClient) were ever built.
     */
    @Test
    public void theLastUsedCameraIsListedBeforeThePhonesDetailsAreBuilt() {
        // The device sits at the default camera address and is marked as the last one used, so it
        // should be listed for the cloud.
        Device cam = new Device(NetworkContast.VYOU_DFT_IPADDR);
        cam.devUuid = "uuid-0002";
        cam.isLastLogin = true;
        List<Device> devs = AppLib.getInstance().devMgr.getDevs();
        // The device goes into the live list that devMgr returns; finally removes it so later
        // tests of the class don't see it.
        devs.add(cam);
        // A null termClient is the state before the phone's details were ever built;
        // getTerminalDevices must still list the camera.
        accounts.termClient = null;
        try {
            List<String> listed = new ArrayList<String>();
            for (TerminalDevice dev : accounts.getTerminalDevices()) {
                listed.add(dev.uuid);
            }
            assertTrue(listed.contains("uuid-0002"));
        } finally {
            devs.remove(cam);
        }
    }
}
