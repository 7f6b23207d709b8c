/*
 * Makes bill numbers from the current time and a SIM card's ICCID.
 */
package com.bririrex.app.ui.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bill numbers for payments through the billing service.
 */
public class BeecloudUtil {

    /**
     * A new bill number: the time to the millisecond and the card's number (ICCID), so two
     * payments for one card never share one, e.g. "20260101120000123" + iccid.
     */
    public static String getBillNum(String simCcid) {
        // Locale.US keeps the digits plain ASCII whatever the phone's language; a null ICCID
        // leaves only the 17-digit time.
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return time + (simCcid == null ? "" : simCcid);
    }
}
