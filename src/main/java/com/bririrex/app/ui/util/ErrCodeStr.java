/*
 * Picks area heads and texts for traffic violation codes from the rules that reportMgr holds per
 * area. loadErrorInfo is optional; without it, getErrString takes its context from AppLib. Only
 * getTrafficTypeHead falls back to the default area. getErrString looks only in the area named by
 * the head it is given.
 */
package com.bririrex.app.ui.util;

import android.content.Context;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.report.model.TrafficRule;

import java.util.List;

/**
 * Texts for the codes of traffic violations. A violation is described by the traffic rules of
 * its area (TrafficService, from the server); an area without a rule for the type takes the rules
 * of the default area, 340. getTrafficTypeHead gives the code head of an area and type,
 * getErrString the text for a head and type.
 */
public class ErrCodeStr {
    /** Area whose rules stand in for areas that have none (as in TrafficService) */
    private static final int DEFAULT_AREA_CODE = 340;
    private static final String TRAFFIC_HEAD = "T";
    private static Context appContext;

    public static void loadErrorInfo(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * "T" and the area code, e.g. "T257" for area 257. With useDefaultArea, an area whose rules
     * have no such type gives the default area's head "T340".
     */
    public static String getTrafficTypeHead(int areaCode, boolean useDefaultArea, int typeKey) {
        // Area 257 with no rule of typeKey gives "T340"; without useDefaultArea the head stays
        // "T257" even when no rule exists.
        if (useDefaultArea && findRule(areaCode, typeKey) == null) {
            areaCode = DEFAULT_AREA_CODE;
        }
        return TRAFFIC_HEAD + areaCode;
    }

    /**
     * The violation text of the rule for typeKey in the head's area; "unknown" when there is none.
     */
    public static String getErrString(String head, int typeKey) {
        TrafficRule rule = null;
        if (head != null && head.startsWith(TRAFFIC_HEAD)) {
            try {
                // "T257" parses to 257. A head such as "T" or "Tabc" throws NumberFormatException
                // and ends in the unknown text, as does a head that doesn't start with "T".
                rule = findRule(Integer.parseInt(head.substring(TRAFFIC_HEAD.length())), typeKey);
            } catch (NumberFormatException e) {
                rule = null;
            }
        }
        // A rule that is found but has no wzDes also gives the unknown text.
        if (rule != null && rule.wzDes != null) {
            return rule.wzDes;
        }
        Context context = appContext != null ? appContext : AppLib.getInstance().appContext;
        return context.getString(R.string.comm_unknown);
    }

    private static TrafficRule findRule(int areaCode, int typeKey) {
        if (AppLib.getInstance().reportMgr == null) {
            return null;
        }
        List<TrafficRule> rules = AppLib.getInstance().reportMgr.getAllRullsByCity(areaCode);
        // When an area lists the same type more than once, the first rule wins.
        for (TrafficRule rule : rules) {
            if (rule.type == typeKey) {
                return rule;
            }
        }
        return null;
    }
}
