/*
 * Stand-in for the AChartEngine charting library (org.achartengine), which is not served by any package registry here.
 * Only the members this app calls; a line chart of one or more series of points.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds chart-wide display settings and an ordered list of per-series renderers, read back by
 * index in the order they were added. Every setter here only stores its value and every getter
 * returns it.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    private boolean showGrid;
    /**
     * The axis bounds start at a fixed 0 to 1 in this stub, whereas AChartEngine leaves them unset
     * until a setter is called so the chart takes its range from the data.
     */
    private double xAxisMin;
    private double xAxisMax = 1;
    private double yAxisMin;
    private double yAxisMax = 1;
    private String xTitle = "";
    private boolean antialiasing = true;
    /** Top, left, bottom and right, in pixels. */
    private int[] margins = new int[] {20, 30, 10, 20};
    private boolean applyBackgroundColor;
    private int marginsColor = Color.TRANSPARENT;
    private int backgroundColor = Color.TRANSPARENT;
    private float labelsTextSize = 10;
    private int legendHeight;
    private float legendTextSize = 12;
    private float axisTitleTextSize = 12;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public boolean isAntialiasing() {
        return antialiasing;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float textSize) {
        labelsTextSize = textSize;
    }

    public int getLegendHeight() {
        return legendHeight;
    }

    public void setLegendHeight(int height) {
        legendHeight = height;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public void setLegendTextSize(float textSize) {
        legendTextSize = textSize;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    public void setAxisTitleTextSize(float textSize) {
        axisTitleTextSize = textSize;
    }
}
