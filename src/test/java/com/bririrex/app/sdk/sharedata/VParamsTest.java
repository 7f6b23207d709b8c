/*
 * Checks VParams, a key-value store kept in Android shared preferences. Values are written to the
 * vparams.xml preferences file and survive a repeated init. Their type follows the key's suffix,
 * and the caller's default comes back until a key is set. Each test calls VParams.init first, so
 * the static store has an application before any get or put.
 */
package com.bririrex.app.sdk.sharedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class VParamsTest {

    @Test
    public void savedValueIsOnDiskAndReadAfterInitAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VParams.init(app);
        VParams.putParam("app_last_version_tagstring", "v1.0.3.0925");
        VParams.putParam("app_last_running_time_taglong", 4000L);

        // what a new process reads: the preferences file, then a fresh init
        File prefs = new File(app.getDataDir(), "shared_prefs/vparams.xml");
        // The file's bytes are read directly, so the assert shows the value was written to disk
        // and not only held in memory.
        String xml = new String(Files.readAllBytes(prefs.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("app_last_version_tagstring") && xml.contains("v1.0.3.0925"));

        // A second init rebuilds the store from the file. The defaults passed below differ from
        // the saved values, so equality shows the saved ones were read back.
        VParams.init(app);
        assertEquals("v1.0.3.0925", VParams.getParam("app_last_version_tagstring", "v1.0.0.1"));
        assertEquals(4000L, VParams.getParam("app_last_running_time_taglong", 0L));
    }

    @Test
    public void typeFollowsTheKeySuffixAndDefaultsApplyUntilSet() {
        VParams.init(RuntimeEnvironment.getApplication());
        // Robolectric gives each test a fresh application and data folder, so nothing saved by
        // another test is seen here and the defaults come back.
        assertEquals(Boolean.TRUE, VParams.getParam("app_debug_mode_tagboolean", true));
        assertEquals(1, VParams.getParam("length_unit_tagint", 1));

        VParams.putParam("app_debug_mode_tagboolean", false);
        VParams.putParam("length_unit_tagint", 0);
        assertEquals(Boolean.FALSE, VParams.getParam("app_debug_mode_tagboolean", true));
        assertEquals(0, VParams.getParam("length_unit_tagint", 1));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void changedSetIsSavedWhenPutBack() {
        VParams.init(RuntimeEnvironment.getApplication());
        Set<String> set = (Set<String>) VParams.getParam("associated_device_front_tagset", new HashSet<String>());
        set.add("front-1");
        // A changed set is saved only by putting it again under the same key. The second round
        // adds front-2 to the set read back, so the final size of 2 shows both puts were kept.
        VParams.putParam("associated_device_front_tagset", set);
        set = (Set<String>) VParams.getParam("associated_device_front_tagset", null);
        set.add("front-2");
        VParams.putParam("associated_device_front_tagset", set);

        Set<String> saved = (Set<String>) VParams.getParam("associated_device_front_tagset", null);
        assertEquals(2, saved.size());
        assertTrue(saved.contains("front-1") && saved.contains("front-2"));
    }
}
