/*
 * Checks how StatisticCountInfo and StatisticStatusInfo rows are built from the StatisticConstant
 * items. A count row gets today's date, a count of one or the number it is given, the upload flag
 * and the item's code. A status row keeps the item's code and the value it is given. The second
 * test renames an enum constant, which every caller shares, so it puts the old name back in
 * finally even when an assertion fails.
 */
package com.bririrex.app.sdk.bz.statistic.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class StatisticCountInfoTest {
    @Test
    public void eventCountsOnceForTodaysRow() {
        StatisticCountInfo info = new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PREVIEW);
        // The date is formatted with Locale.US so the digits are plain ASCII whatever the default
        // locale is, then parsed into the long that the row's date field holds.
        long today = Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        assertEquals(today, info.date);
        assertEquals(1, info.count);
        assertTrue(info.isNeedUpload);
        assertEquals(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PREVIEW.getCode(), info.code);

        // The two-argument constructor keeps the given count, 75 here, where a single event counts
        // one.
        StatisticCountInfo online = new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.OTHER_ONLINE_TIME, 75);
        assertEquals(75, online.count);
    }

    @Test
    public void renamedConnectCountKeepsItsCode() {
        // DeviceService renames the connect count per camera model before counting it.
        StatisticConstant.STATISTIC_COUNT_INFO connect = StatisticConstant.STATISTIC_COUNT_INFO.CAMERA_CONNECT_COUNT;
        String name = connect.getStatisticName();
        int code = connect.getCode();
        try {
            connect.setStatisticName("cameraConnectCount_X1");
            // The row is built after the rename, so it picks up the current name while the code
            // stays the item's own.
            StatisticCountInfo info = new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.CAMERA_CONNECT_COUNT);
            assertEquals("cameraConnectCount_X1", info.name);
            assertEquals(code, info.code);
        } finally {
            connect.setStatisticName(name);
        }
    }

    @Test
    public void everyItemHasItsOwnCode() {
        // Rows are keyed by name and code, so two items must never share a code.
        Set<Integer> codes = new HashSet<>();
        for (StatisticConstant.STATISTIC_COUNT_INFO i : StatisticConstant.STATISTIC_COUNT_INFO.values()) {
            // Set.add returns false for a code it already holds, so the first duplicate fails the
            // test; both enums feed one set, so their codes can't clash with each other either.
            assertTrue(codes.add(i.getCode()));
        }
        for (StatisticConstant.STATISTIC_STATUS_INFO i : StatisticConstant.STATISTIC_STATUS_INFO.values()) {
            assertTrue(codes.add(i.getCode()));
        }
        StatisticStatusInfo status = new StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO.DEV_TIME_WATERMARK,
                "uuid-1", StatisticConstant.STATUS_ON_OFF.ON.value);
        assertEquals("1", status.configValue);
        assertEquals(StatisticConstant.STATISTIC_STATUS_INFO.DEV_TIME_WATERMARK.getCode(), status.code);
    }
}
