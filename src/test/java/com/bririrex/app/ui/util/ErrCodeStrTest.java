/*
 * Loads the error texts, then swaps AppLib's reportMgr for a new TrafficService that has only run
 * preInit, so ErrCodeStr sees no traffic rules. With no rules, type 257 in area 3 is headed T340
 * when the flag is true and T257 when it is false. Every violation code, whether prefixed, bare or
 * null, then reads as comm_unknown.
 */
package com.bririrex.app.ui.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.report.service.TrafficService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrCodeStrTest {
    private Application app;
    private TrafficService oldReportMgr;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ErrCodeStr.loadErrorInfo(app);
        // The old service is saved because reportMgr is a field on the shared AppLib instance;
        // tearDown puts it back so later tests do not keep the empty service.
        oldReportMgr = AppLib.getInstance().reportMgr;
        // a traffic service that has fetched no rules yet
        TrafficService reportMgr = new TrafficService(app);
        reportMgr.preInit();
        AppLib.getInstance().reportMgr = reportMgr;
    }

    @After
    public void tearDown() {
        AppLib.getInstance().reportMgr = oldReportMgr;
    }

    @Test
    public void anAreaWithoutARuleForTheTypeTakesTheDefaultArea() {
        assertEquals("T340", ErrCodeStr.getTrafficTypeHead(257, true, 3));
        assertEquals("T257", ErrCodeStr.getTrafficTypeHead(257, false, 3));
    }

    @Test
    public void aViolationWithoutRuleReadsUnknown() {
        String unknown = app.getString(R.string.comm_unknown);
        assertEquals(unknown, ErrCodeStr.getErrString("T340", 3));
        assertEquals(unknown, ErrCodeStr.getErrString("340", 3));
        assertEquals(unknown, ErrCodeStr.getErrString(null, 3));
    }
}
