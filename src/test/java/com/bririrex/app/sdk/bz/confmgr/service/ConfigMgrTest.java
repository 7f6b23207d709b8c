/*
 * Checks ConfigMgr's single stored settings row. A chosen locale is applied to GlobalConfig and to
 * the app resources, and it survives into a new ConfigMgr's preInit, which plays the next start;
 * the drive-data and locale-update setters persist the same way. GlobalConfig.curLocale, the
 * resources' locale and phoneMgr's config are process-wide. setUp records them and tearDown puts
 * them back, and restart hands phoneMgr this test's configMgr config again after preInit replaces
 * it.
 */
package com.bririrex.app.sdk.bz.confmgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.fennera.geometry.SdkStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * The app settings (SettingApp* fragments): ConfigMgr keeps one settings row, the language chosen
 * through LanguageMgr goes into it and is read back by the next start's preInit.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigMgrTest {
    private Application app;
    private ConfigMgr configMgr;
    private Locale oldLocale;
    private Locale resLocale;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkStart.once();
        // as AppLib.firstInit makes it, over this test's application (an earlier test's AppLib
        // may hold another test's application)
        configMgr = new ConfigMgr(app);
        // preInit loads or creates the row, and it must run before any setter is called.
        configMgr.preInit();
        oldLocale = GlobalConfig.curLocale;
        // The resources' locale is taken before any test changes it, so tearDown can reapply it.
        resLocale = app.getResources().getConfiguration().locale;
    }

    @After
    public void tearDown() {
        // the resources' language as it was for the tests after this one
        configMgr.setCurLocal(resLocale);
        GlobalConfig.curLocale = oldLocale;
        // phoneMgr gets AppLib's own configMgr config back, not this test's, so later tests see
        // the process-wide manager.
        AppLib.getInstance().phoneMgr.setConfig(AppLib.getInstance().configMgr.config);
    }

    /** The next start: a new ConfigMgr over the same database. */
    private ConfigMgr restart() {
        ConfigMgr next = new ConfigMgr(app);
        next.preInit();
        // preInit handed its row to phoneMgr: this process goes on with configMgr's
        AppLib.getInstance().phoneMgr.setConfig(configMgr.config);
        return next;
    }

    @Test
    public void chosenLanguageIsStoredAndKeptForTheNextStart() {
        // setCurLocal returns true on success and changes both the global locale and the
        // resources' language.
        assertTrue(configMgr.setCurLocal(Locale.FRANCE));
        assertEquals(Locale.FRANCE, GlobalConfig.curLocale);
        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());

        ConfigMgr next = restart();
        assertEquals(Locale.FRANCE, next.getCurLocale());
        // each start counts one use
        assertEquals(next.config.appUseTimes + 1, restart().config.appUseTimes);
    }

    @Test
    public void settingsRulesAndNoLanguage() {
        // no locale: refused, the stored language stays
        assertTrue(configMgr.setCurLocal(Locale.GERMANY));
        // A null locale makes setCurLocal return false, and the restart shows the earlier GERMANY
        // choice still stored.
        assertFalse(configMgr.setCurLocal(null));
        assertEquals(Locale.GERMANY, restart().getCurLocale());

        // a row with no language gives the flavour's default
        VConfig blank = new VConfig();
        // This ConfigMgr is given a blank VConfig and never runs preInit, so getCurLocale falls
        // back to the current flavour's defaultLocale.
        ConfigMgr none = new ConfigMgr(app);
        none.config = blank;
        assertEquals(GlobalConfig.appMode.defaultLocale, none.getCurLocale());

        // the drive-data switch sets both stored flags
        configMgr.setAllowCollectDriveData(false);
        // Each setting is checked through restart, so the value must have reached the database,
        // not only the in-memory config.
        assertFalse(restart().isAllowCollectDriveData());
        configMgr.setAllowCollectDriveData(true);
        VConfig stored = restart().config;
        // Turning the switch on sets allowCollectDriveData and allowCollectBainianData together.
        assertTrue(stored.allowCollectDriveData && stored.allowCollectBainianData);

        // the app's locale differs from the resources' one: updateAppLocale stores it
        GlobalConfig.curLocale = Locale.ITALY;
        // Setting GlobalConfig.curLocale directly leaves the resources on another language, and
        // updateAppLocale writes that differing locale into the row.
        configMgr.updateAppLocale();
        assertEquals(Locale.ITALY, restart().getCurLocale());
    }
}
