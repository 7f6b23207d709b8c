/*
 * Maps between list positions and the camera's event clip times, and masks phone numbers for
 * display.
 */
package com.bririrex.app.ui.util;

import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;

/**
 * Numbers shown or set on screens: the camera's event clip modes, masked phone numbers.
 */
public class NumUtil {
    /**
     * Seconds recorded before and after an event for each entry of R.array.fetch_video_modes:
     * off, 5 s + 5 s, 10 s + 10 s.
     */
    private static final int[][] FETCH_VIDEO_MODES = {{0, 0}, {5, 5}, {10, 10}};

    public static int[] getFetchVideoModeValue(int position) {
        // Returns the table's own row, so changing that array changes later results; a position
        // outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return FETCH_VIDEO_MODES[position];
    }

    /** The mode of the camera's settings; off (0) when they match none */
    public static int initFetchVideoMode(DeviceParamInfo params) {
        for (int i = 0; i < FETCH_VIDEO_MODES.length; i++) {
            if (params.eventBefore == FETCH_VIDEO_MODES[i][0] && params.eventAfter == FETCH_VIDEO_MODES[i][1]) {
                return i;
            }
        }
        // For example, 5 s before and 10 s after matches no row and shows as off, the same as 0
        // and 0.
        return 0;
    }

    /**
     * Hides the middle of a phone number, keeping the first 3 and last 4 characters:
     * "13812345678" gives "138****5678"; shorter numbers are shown as they are.
     */
    public static String hideChars(String number) {
        if (number == null || number.length() < 8) {
            return number;
        }
        StringBuilder sb = new StringBuilder(number.substring(0, 3));
        // An 8-character number gets one star: "12345678" gives "123*5678".
        for (int i = 3; i < number.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(number.substring(number.length() - 4)).toString();
    }
}
