/*
 * Checks hideChars masking and the round trip between a camera's seconds before and after an event
 * and a fetch video mode index.
 */
package com.bririrex.app.ui.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;

import org.junit.Test;

public class NumUtilTest {

    @Test
    public void phoneNumbersShowOnlyTheirEnds() {
        // For 11 characters, the first 3 and last 4 are kept with four stars between them. The
        // 7-character input comes back unchanged, and null stays null.
        assertEquals("138****5678", NumUtil.hideChars("13812345678"));
        assertEquals("1234567", NumUtil.hideChars("1234567"));
        assertEquals(null, NumUtil.hideChars(null));
    }

    @Test
    public void eventClipModeFollowsTheCameraSettings() {
        DeviceParamInfo params = new DeviceParamInfo();
        params.eventBefore = 10;
        params.eventAfter = 10;
        // 10 and 10 map to a mode whose values give 10 and 10 back. 10 and 7 match no mode and
        // fall to mode 0, whose values are 0 and 0.
        int mode = NumUtil.initFetchVideoMode(params);
        assertArrayEquals(new int[]{10, 10}, NumUtil.getFetchVideoModeValue(mode));
        // settings that match no mode show the first one, off
        params.eventAfter = 7;
        assertEquals(0, NumUtil.initFetchVideoMode(params));
        assertArrayEquals(new int[]{0, 0}, NumUtil.getFetchVideoModeValue(0));
    }
}
