/*
 * Checks TimeUtils' formatting, parsing and day arithmetic with the default zone pinned to GMT+8.
 * With the zone pinned, results read in the local zone and results read at GMT differ by eight
 * hours on any machine. setZone and restoreZone run around every test, saving and then putting
 * back the JVM-wide default.
 */
package com.bririrex.app.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {
    private TimeZone saved;

    @Before
    public void setZone() {
        saved = TimeZone.getDefault();
        // Any fixed offset would work. With GMT+8, the local reading of the test instant is eight
        // hours past its GMT reading, so 03:04:05 becomes 11:04:05.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
    }

    @After
    public void restoreZone() {
        // The default zone is JVM-wide, so leaving GMT+8 in place would change every later test's
        // expectations.
        TimeZone.setDefault(saved);
    }

    @Test
    public void phoneTimesUseTheLocalZoneAndCameraTimesGmtInTheUsersFormat() {
        // 2026-01-02 03:04:05 GMT; no custom_time_format asset, so VTimeFormat's own en_US format
        long t = 1767323045000L;
        // With true the instant is read in the default zone, so 03:04:05 GMT plus 8 h gives
        // 11:04:05 AM. With false it stays at GMT and gives 3:04:05 AM.
        assertEquals("1/2/2026 11:04:05 AM", TimeUtils.formatFull(t, true));
        assertEquals("1/2/2026 3:04:05 AM", TimeUtils.formatFull(t, false));
        assertEquals("20260102030405", TimeUtils.format(t, "yyyyMMddHHmmss", false));
        assertEquals("1/2/2026", TimeUtils.formatDate(t, true));
        assertEquals("11:04 AM", TimeUtils.formatTimeShort(t, true));
        // The local-zone text parsed back gives the same instant t. The next assert shows that an
        // unparseable string gives 0.
        assertEquals(t, TimeUtils.getComeTimeFromStr("20260102110405", "yyyyMMddHHmmss"));
        assertEquals(0, TimeUtils.getTimeFromTimeStr("not a time"));
    }

    @Test
    public void durationsShowHoursOnlyWhenNeeded() {
        // 65,000 ms is 1 min 5 s, so there is no hour field. 3,725,000 ms is 3725 s, which is 1 h
        // 2 min 5 s, so the hour field appears.
        assertEquals("01:05", TimeUtils.generateTime(65_000));
        assertEquals("01:02:05", TimeUtils.generateTime(3_725_000));
        // Minutes are not capped at 59 here, so the same 3725 s gives 62:05. formatDurationFHour
        // always pads the hour.
        assertEquals("62:05", TimeUtils.generateTimeMinSec(3_725_000));
        assertEquals("00:01:05", TimeUtils.formatDurationFHour(65_000));
        assertEquals("1h2m", TimeUtils.formatDurationTime(3_725_000));
        // Under an hour the result is whole minutes. 90 min becomes 1.5 with unit h.
        assertArrayEquals(new String[] { "30", "min" }, TimeUtils.formatDuration(30 * 60_000L));
        assertArrayEquals(new String[] { "1.5", "h" }, TimeUtils.formatDuration(90 * 60_000L));
    }

    @Test
    public void daysCountPartDaysAsWholeAndSameDayFollowsLocalMidnight() {
        long day = 24 * 3600_000L;
        // Part days round up: 0 ms is 0 days, 1 ms is already 1, a full day is still 1, and one ms
        // more is 2.
        assertEquals(0, TimeUtils.getTimeDay(0));
        assertEquals(1, TimeUtils.getTimeDay(1));
        assertEquals(1, TimeUtils.getTimeDay(day));
        assertEquals(2, TimeUtils.getTimeDay(day + 1));

        // 2026-01-02 00:30 and 23:30 local (GMT+8) are one day; 00:30 and the evening before are not
        long midnight = TimeUtils.weeHours(new Date(1767323045000L), 0).getTime();
        assertEquals("20260102000000", TimeUtils.format(midnight, "yyyyMMddHHmmss", true));
        // 23:30 on the evening before is only an hour from 00:30, yet it falls on another local
        // day.
        assertTrue(TimeUtils.isSameDay(midnight + 1800_000L, midnight + 23 * 3600_000L + 1800_000L));
        assertFalse(TimeUtils.isSameDay(midnight + 1800_000L, midnight - 1800_000L));
    }
}
