/*
 * NumberFormat for chart labels. Zero or negative values print as "0", and other values go through
 * FileUtils.showFileSize, with doubles truncated toward zero first. Each format call returns a new
 * StringBuffer, not the one passed in.
 */
package com.bririrex.app.ui.widget;

import com.bririrex.app.sdk.utils.FileUtils;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class ChartNumformater extends NumberFormat {
    private static final long serialVersionUID = -4235048377161285140L;

    public ChartNumformater() {

    }

    @Override
    public StringBuffer format(double value, StringBuffer buffer, FieldPosition field) {
        if (value <= 0.0) {
            return new StringBuffer("0");
        } else {
            // For example, 1023.9 is formatted as 1023.
            return new StringBuffer(FileUtils.showFileSize((long) value));
        }
    }

    @Override
    public Number parse(String string, ParsePosition position) {
        return null;
    }

    @Override
    public StringBuffer format(long value, StringBuffer buffer, FieldPosition field) {
        if (value <= 0l) {
            return new StringBuffer("0");
        } else {
            return new StringBuffer(FileUtils.showFileSize(value));
        }
    }
}
