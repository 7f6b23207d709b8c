/*
 * Checks that the profile screen saves a nickname and a signature both on screen and on a local
 * CloudServer. setUp starts the server on port 18080 once per class and runs SdkStart.once after
 * it. It also makes sure AppLib has done its UI init and marks the application initialised. The
 * static server outlives single tests, and stopServer stops it after the class. The test registers
 * and logs on a new user with the code the server issued. editAndSave then opens each edit page,
 * fills its box, taps Save and waits for the profile area to return, before the stored values are
 * read back from the server.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.fennera.geometry.R;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile screen against the cloud stand-in (127.0.0.1:18080, the app's server strings): the
 * nickname and signature pages show their Save menu, and Save puts the new text on the cloud and goes back to
 * the profile, which shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityCloudTest {
    private static final String PHONE = "13800000021";
    private static CloudServer server;
    private AccountService accounts;

    @Before
    public void setUp() throws Exception {
        // Only the first setUp starts the server, because the field is static and later tests
        // reuse it; SdkStart.once runs only after the port is listening.
        if (server == null) {
            server = new CloudServer();
            server.start(18080);
            SdkStart.once();
        }
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        // The test drives this AccountService directly for registration, logon and the final
        // lookup.
        accounts = AppLib.getInstance().userMgr;
        // the start (SplashActivity) has run
        VApplication.getApplication().isInited = true;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Opens a page of the profile screen, writes the text and taps Save; saved, the page goes back to the profile. */
    private static void editAndSave(UserInfoActivity activity, int row, String text) throws Exception {
        // Tapping a row replaces the profile area with an edit fragment; idle runs the posted
        // work, after which the profile area must be GONE.
        activity.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View profile = activity.findViewById(R.id.main_area_layout);
        assertEquals(View.GONE, profile.getVisibility());

        // Asks the activity to fill a fresh MenuBuilder as the options panel would, so the test
        // can check that the Save item is present.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNotNull("no Save menu", menu.findItem(R.id.action_save_btn));

        // the signature page is its edit box; the nickname page holds one
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_area_layout).getView();
        // The two pages differ: for the signature the fragment's root view is the EditText, while
        // for the nickname the root contains nick_name_edit.
        EditText edit = page instanceof EditText ? (EditText) page : (EditText) page.findViewById(R.id.nick_name_edit);
        edit.setText(text);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_save_btn));
        // Save reaches the cloud off the main thread, so the loop sleeps and drains the main
        // looper every 20 ms, for up to 20 s, until the profile area is visible again.
        long end = System.currentTimeMillis() + 20000;
        while (profile.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("not back on the profile", View.VISIBLE, profile.getVisibility());
        // Save must return to the profile inside the same activity rather than close it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nicknameAndSignatureAreSavedOnTheCloud() throws Exception {
        // A code must be requested first; server.verifyCode then reads back the code the server
        // issued for that phone, so registration needs no message delivery.
        assertEquals(0, accounts.requestVertifyCode(PHONE));
        User user = new User();
        user.loginName = PHONE;
        user.phoneNo = PHONE;
        user.plainPassword = "secret21";
        user.vcode = server.verifyCode(PHONE);
        assertEquals(0, accounts.registerUser(user));
        assertEquals(0, accounts.logonServer(user));

        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        editAndSave(activity, R.id.setting_nick_layout, "Night Driver");
        assertEquals("Night Driver", ((TextView) activity.findViewById(R.id.user_nick_tv)).getText().toString());
        editAndSave(activity, R.id.setting_signature_layout, "Dashcam always on");
        assertEquals("Dashcam always on", ((TextView) activity.findViewById(R.id.user_signature_tv)).getText().toString());

        // Reads the user back from the server by id, so the check does not rest on the locally
        // cached user.
        User onCloud = accounts.queryUserById(accounts.getUser().id);
        assertEquals("Night Driver", onCloud.nickName);
        assertEquals("Dashcam always on", onCloud.des);
    }
}
