/*
 * Checks how the app's build-wide settings come about under Robolectric: GlobalConfig.init
 * overwriting its static flags and mode, the default locale a custom mode carries, VTimeFormat
 * choosing a time format by language unless one was picked, and VFunction reading a function
 * element's attributes. The tests share static state in GlobalConfig and VParams within the
 * sandbox. The time-format test puts back curLocale and the stored format key in a finally block,
 * so later tests see the earlier values.
 */
package com.bririrex.app.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.framework.language.VTimeFormat;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.function.VFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.AttributesImpl;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GlobalConfigTest {

    /**
     * Every field is first set to the value init must change, so each passing assertion shows that
     * init assigned that field and did not just keep a default.
     */
    @Test
    public void initReadsThisBuildsFlavourFromTheAsset() {
        // The field defaults, as before VApplication.onCreate ran init.
        GlobalConfig.appMode = GlobalConfig.APP_MODE.BelteTix;
        GlobalConfig.isAutoDownload = true;
        GlobalConfig.IS_PAD_PLATFORM = true;
        GlobalConfig.IS_DEV_MODE = true;
        GlobalConfig.IS_DEBUG_MODE = true;
        // With forceOriention null beforehand, equality with ORIENTION_PORTRAIT can only come from
        // init.
        GlobalConfig.forceOriention = null;

        // assets/custom_make_cfg: mfg=geometry, release_type=release, developers=false,
        // app_platform=phone, app_oriention=portrait
        GlobalConfig.init(RuntimeEnvironment.getApplication());

        // The mode and the checks that follow from it are asserted together, so a change of mode
        // shows up in all of them at once.
        assertEquals(GlobalConfig.APP_MODE.Custom_geometry, GlobalConfig.appMode);
        assertEquals("camera_app_android_geometry", GlobalConfig.appMode.getUpdateModel());
        assertTrue(GlobalConfig.isCustomVersion());
        assertFalse(GlobalConfig.isCarVersion());
        assertFalse(GlobalConfig.isAutoDownload);
        assertFalse(GlobalConfig.IS_PAD_PLATFORM);
        assertFalse(GlobalConfig.IS_DEV_MODE);
        assertFalse(GlobalConfig.IS_DEBUG_MODE);
        assertEquals(GlobalConfig.ORIENTION_PORTRAIT, GlobalConfig.forceOriention);
    }

    /**
     * The expected locale is derived from the whole list of supported languages, so it tracks that
     * list rather than a fixed locale.
     */
    @Test
    public void aModeWithoutItsOwnLanguageDefaultsToTheStartLocale() {
        // assets/custom_make_cfg: lan=dft, so init leaves the mode's default locale as built
        assertEquals(LanguageMgr.getLocaleByLanStr(LanguageMgr.getSupportLanguages()),
                GlobalConfig.APP_MODE.Custom_geometry.defaultLocale);
    }

    @Test
    public void theTimeFormatFollowsTheAppsLanguageUntilTheUserPicksOne() {
        // curLocale is static, so it is saved here and written back in finally even when an
        // assertion fails.
        Locale before = GlobalConfig.curLocale;
        try {
            // assets/custom_time_format: one format record a line, by language
            GlobalConfig.curLocale = Locale.SIMPLIFIED_CHINESE;
            // An empty stored value means no format was picked, so init has to choose by
            // curLocale.
            VParams.putParam("time_format_current_tagstring", "");
            VTimeFormat.init(RuntimeEnvironment.getApplication());
            // Both the chosen entry's language tag and its full pattern are checked, so a match on
            // the wrong record fails.
            assertEquals("zh_CN", VTimeFormat.getCurrent().langStr);
            assertEquals("yyyy-MM-dd HH:mm:ss", VTimeFormat.getCurrent().full);

            // a format the user picked is kept whatever the language
            assertTrue(VTimeFormat.setDefault("M/d/yyyy h:mm:ss a"));
            // setDefault persists the pick under the same key that was cleared above, and init is
            // run again to show the pick wins over the Chinese locale still set.
            assertEquals("M/d/yyyy h:mm:ss a", VParams.getParam("time_format_current_tagstring", ""));
            VTimeFormat.init(RuntimeEnvironment.getApplication());
            assertEquals("M/d/yyyy h:mm:ss a", VTimeFormat.getCurrent().full);
        } finally {
            GlobalConfig.curLocale = before;
            // Clearing the key leaves later tests with the language-based choice.
            VParams.putParam("time_format_current_tagstring", "");
        }
    }

    @Test
    public void aFunctionElementKeepsItsLanguagesAndRegions() {
        // <function name="function_update" enable="true" language="zh,en" region="CN,US"/>
        AttributesImpl attributes = new AttributesImpl();
        // Only the qualified name (the third argument) is filled in; the namespace and local name
        // are empty strings.
        attributes.addAttribute("", "", VFunction.FUNCTION_ATTR_NAME, "CDATA", "function_update");
        attributes.addAttribute("", "", VFunction.FUNCTION_ATTR_ENABLE, "CDATA", "true");
        attributes.addAttribute("", "", VFunction.FUNCTION_ATTR_LANGUAGE, "CDATA", "zh,en");
        attributes.addAttribute("", "", VFunction.FUNCTION_ATTR_REGION, "CDATA", "CN,US");
        VFunction function = new VFunction();
        function.init(attributes);
        assertTrue(function.isEnable());
        // Each comma-separated attribute comes back as an array in the order written.
        assertArrayEquals(new String[] {"zh", "en"}, function.getLanguages());
        assertArrayEquals(new String[] {"CN", "US"}, function.getRegions());
    }
}
