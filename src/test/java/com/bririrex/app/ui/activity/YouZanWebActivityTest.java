/*
 * Opens the shop web screen after the shop SDK is set up as at app start. It then finds the
 * ShareDataEvent entries that the screen's web view registered and raises each one with a product
 * whose fields are set by reflection. The share must become an ACTION_SEND intent whose text is
 * the description followed by the link, and whose subject is the title.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.fennera.geometry.SdkStart;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.event.ShareDataEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The shop page (OnRoad tab's shop entry) in the Youzan SDK's browser, whose stand-in keeps the
 * events the page subscribes to, so the test raises them as the shop page would.
 */
@RunWith(RobolectricTestRunner.class)
public class YouZanWebActivityTest {

    @Test
    public void aProductShareFromTheShopPageOpensTheShare() {
        // what SplashActivity does before the app's screens open
        SdkStart.once();
        // preUiInit runs only while resMgr is still null, so a test that finds the managers
        // already built in this process skips it.
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        VApplication.getApplication().isInited = true;
        ActivityController<YouZanWebActivity> screen = Robolectric.buildActivity(YouZanWebActivity.class).setup();
        GoodsShareModel product = new GoodsShareModel();
        // GoodsShareModel's fields are set by name through reflection, so renaming them inside the
        // SDK breaks this test at run time, not at compile time.
        ReflectionHelpers.setField(product, "title", "Dash cam");
        ReflectionHelpers.setField(product, "desc", "A dash cam ");
        ReflectionHelpers.setField(product, "link", "http://127.0.0.1:18080/shop/1");
        // The events list is a private field of the screen's private webView field. Only its
        // ShareDataEvent entries are called, each with a null first argument.
        List<Object> events = ReflectionHelpers.getField(ReflectionHelpers.getField(screen.get(), "webView"), "events");
        for (Object event : events) {
            if (event instanceof ShareDataEvent) {
                ((ShareDataEvent) event).call(null, product);
            }
        }
        Intent share = shadowOf(screen.get()).getNextStartedActivity();
        assertNotNull("nothing was shared", share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The description already ends in a space, so the expected text is simply the description
        // and the link joined: "A dash cam " + link.
        assertEquals("A dash cam http://127.0.0.1:18080/shop/1", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Dash cam", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The activity is taken through its remaining lifecycle so that it does not outlive this
        // test.
        screen.pause().stop().destroy();
    }
}
