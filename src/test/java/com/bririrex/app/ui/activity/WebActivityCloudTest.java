/*
 * Starts a local CloudServer on port 18080 and opens WebActivity with the help address and title
 * extras. It finds the activity's WebView by walking the view tree and checks that the last URL it
 * loaded equals the address string. It then fetches that page, and four more address strings, over
 * HttpURLConnection. Each must answer 200 with text/html and carry the expected title or heading.
 * The server is stopped in finally, even when an assertion fails.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fennera.geometry.R;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The web pages that the address settings name (the Mine tab's help, store and insurance rows, the
 * OnRoad tab's installation video, the SIM plan rules) as WebActivity opens them: the cloud
 * stand-in on 127.0.0.1:18080 answers each with its page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityCloudTest {

    @Test
    public void theHelpRowsPageIsLoadedAndEachAddressSettingAnswersItsPage() throws Exception {
        CloudServer cloud = new CloudServer();
        cloud.start(18080);
        try {
            Context app = RuntimeEnvironment.getApplication();
            // MineFragment's help row
            Intent intent = new Intent(app, WebActivity.class);
            intent.putExtra("web_url", app.getString(R.string.app_help_address_url));
            intent.putExtra("title", app.getString(R.string.sliderbar_lab_onlinehelp));
            ActivityController<WebActivity> screen = Robolectric.buildActivity(WebActivity.class, intent).setup();
            String loaded = shadowOf(webView(screen.get().findViewById(R.id.parentLayout))).getLastLoadedUrl();
            assertEquals(app.getString(R.string.app_help_address_url), loaded);
            assertTrue(page(loaded).contains("<title>Online help</title>"));
            // Takes the activity through the rest of its lifecycle before the other addresses are
            // fetched.
            screen.pause().stop().destroy();

            for (int url : new int[] {R.string.app_store_address_url, R.string.app_insurance_address_url,
                    R.string.app_main_publicize_url, R.string.app_sim_rateplan_purchase_rules_url}) {
                // Only an h1 is required of these pages; the assertion message names the address.
                assertTrue(app.getString(url), page(app.getString(url)).contains("<h1>"));
            }
        } finally {
            cloud.stop();
        }
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // Depth first in child order, returning the first WebView found or null; the loop
        // condition also stops at once for a view that is not a group.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page as a browser gets it: a 200 HTML answer. */
    private static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The status is checked before any reading, with the URL as the message.
        assertEquals(url, 200, c.getResponseCode());
        assertTrue(c.getContentType(), c.getContentType().startsWith("text/html"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, and the > 0 test ends the loop there.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        // The body is always decoded as UTF-8, whatever charset the content type names.
        return out.toString("UTF-8");
    }
}
