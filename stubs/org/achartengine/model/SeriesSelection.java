// Stand-in for AChartEngine's SeriesSelection: the slice or point the user touched.
package org.achartengine.model;

public class SeriesSelection {

    private final int seriesIndex;
    private final int pointIndex;
    private final double xValue;
    private final double value;

    public SeriesSelection(int seriesIndex, int pointIndex, double xValue, double value) {
        this.seriesIndex = seriesIndex;
        this.pointIndex = pointIndex;
        this.xValue = xValue;
        this.value = value;
    }

    public int getPointIndex() {
        return pointIndex;
    }
}
