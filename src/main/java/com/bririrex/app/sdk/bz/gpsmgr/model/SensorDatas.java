/*
 * Parses a $GSENSOR text line into x, y and z readings and a time, and gives a horizontal force
 * figure in G. build never returns null: a line that does not match, or whose numbers fail to
 * parse, yields an object with isValid false, no original text and zero values.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

import com.bririrex.app.sdk.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 重力传感器信息
 */
public class SensorDatas {
    /**
     * Each number group may be empty, which matches the pattern but then fails parsing and gives
     * an invalid result.
     */
    public static final String PATTEN = "(\\$GSENSOR),([+-]?[0-9]*),([+-]?[0-9]*),([+-]?[0-9]*),([0-9]*)";
    public final String originalFlag;
    public final long time;
    public final int x, y, z;
    public final boolean isValid;
    private static final Pattern COMM_PPATTERN = makePattern();

    public SensorDatas(String originalFlag, long time, int x, int y, int z) {
        this(originalFlag, time, x, y, z, true);
    }

    private SensorDatas(String originalFlag, long time, int x, int y, int z, boolean isValid) {
        this.originalFlag = originalFlag;
        this.time = time;
        this.x = x;
        this.y = y;
        this.z = z;
        this.isValid = isValid;
    }

    /**
     * Uses the shared compiled pattern; build(Pattern, String) lets a caller supply its own.
     */
    public static synchronized SensorDatas build(String data) {
        return build(COMM_PPATTERN, data);
    }

    public static Pattern makePattern() {
        return Pattern.compile(PATTEN);
    }

    public static SensorDatas build(Pattern pattern, String data) {
        Matcher m = pattern.matcher(data);
        if (m.matches()) {
            try {
                long time = Long.parseLong(m.group(5));
                int x = Integer.parseInt(m.group(2));
                int y = Integer.parseInt(m.group(3));
                int z = Integer.parseInt(m.group(4));
                // The whole input line is kept as originalFlag, so isValidData is true only for
                // parsed lines.
                return new SensorDatas(data, time, x, y, z);
            } catch (Exception e) {
            }
        }
        return new SensorDatas(null, 0, 0, 0, 0, false);
    }

    @Override
    public String toString() {
        return "[SensorDatas:time=" + time + " x=" + x + " y=" + y + " z=" + z + "]";
    }

    public String getDesc() {
        DecimalFormat df = new DecimalFormat("0.0");
        // Only x and y are used, read as thousandths of G: x 600 and y 800 give 1000, shown as
        // "1.0G".
        return df.format(Math.sqrt(x * x + y * y) / 1000d) + "G";
    }

    public float getDescValue() {
        return (float) Math.sqrt(x * x + y * y) / 1000f;
    }

    public boolean isValidData() {
        return !StringUtils.isEmpty(originalFlag);
    }
}
