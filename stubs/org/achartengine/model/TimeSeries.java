/*
 * Stand-in for the AChartEngine charting library (org.achartengine), which is not served by any package registry here.
 * Only the members this app calls; a line chart of one or more series of points.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class TimeSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<double[]>();
    private double maxX = -Double.MAX_VALUE;
    private double minY = Double.MAX_VALUE;
    private double maxY = -Double.MAX_VALUE;

    public TimeSeries(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void add(double x, double y) {
        points.add(new double[] {x, y});
        maxX = Math.max(maxX, x);
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);
    }

    public int getItemCount() {
        return points.size();
    }

    public double getX(int index) {
        return points.get(index)[0];
    }

    public double getY(int index) {
        return points.get(index)[1];
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }
}
