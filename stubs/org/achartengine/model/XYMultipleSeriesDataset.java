/*
 * Stand-in for the AChartEngine charting library (org.achartengine), which is not served by any package registry here.
 * Only the members this app calls; a line chart of one or more series of points.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<TimeSeries> series = new ArrayList<TimeSeries>();

    public void addSeries(TimeSeries timeSeries) {
        series.add(timeSeries);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public TimeSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
