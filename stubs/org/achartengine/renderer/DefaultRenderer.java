// Stand-in for AChartEngine's DefaultRenderer: the chart's settings and its series renderers.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;

public class DefaultRenderer {

    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    /**
     * These flags and label settings are stored only; GraphicalView here reads just the click flag
     * and start angle, while AChartEngine draws with them.
     */
    private boolean clickEnabled, displayValues, panEnabled = true, showLegend = true, zoomEnabled = true;
    private int labelsColor = Color.LTGRAY, titleLabelsColor = Color.LTGRAY;
    private float labelsTextSize = 10, startAngle;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public void removeAllRenderers() {
        renderers.clear();
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    public void setDisplayValues(boolean display) {
        displayValues = display;
    }

    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setTitleLabelsColor(int color) {
        titleLabelsColor = color;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float angle) {
        startAngle = angle;
    }
}
