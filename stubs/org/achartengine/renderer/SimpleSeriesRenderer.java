// Stand-in for AChartEngine's SimpleSeriesRenderer: how one series (slice) is drawn.
package org.achartengine.renderer;

import java.text.NumberFormat;

import android.graphics.Color;

public class SimpleSeriesRenderer {

    private int color = Color.BLUE;
    private NumberFormat chartValuesFormat;
    private boolean highlighted;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setChartValuesFormat(NumberFormat format) {
        chartValuesFormat = format;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
