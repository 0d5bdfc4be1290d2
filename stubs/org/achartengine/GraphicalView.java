/*
 * Stand-in for the AChartEngine charting library (org.achartengine), which is not served by any package registry here.
 * Only the members this app calls; it draws each series as points joined by a line, in the series
 * renderer's colour and line width, inside the renderer's axis ranges and margins (top, left,
 * bottom, right), with a grid and labels when asked, the x title below and a legend at the bottom.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws a line chart from the dataset and renderer on each draw pass, with the plot area set by
 * the renderer's margins and legend height and five axis labels from GRID_STEPS; this stub handles
 * no touch input, unlike AChartEngine's view, which pans and zooms on touch when the renderer
 * enables it.
 */
public class GraphicalView extends View {
    private static final int GRID_STEPS = 4;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint();

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] margins = renderer.getMargins();
        int legend = renderer.getLegendHeight();
        RectF plot = new RectF(margins[1], margins[0], getWidth() - margins[3],
                getHeight() - margins[2] - legend);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(renderer.isAntialiasing());
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getMarginsColor());
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(plot, paint);
        }

        double minX = renderer.getXAxisMin(), maxX = renderer.getXAxisMax();
        double minY = renderer.getYAxisMin(), maxY = renderer.getYAxisMax();
        paint.setTextSize(renderer.getLabelsTextSize());
        for (int i = 0; i <= GRID_STEPS; i++) {
            float x = plot.left + plot.width() * i / GRID_STEPS;
            float y = plot.bottom - plot.height() * i / GRID_STEPS;
            if (renderer.isShowGrid()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, plot.top, x, plot.bottom, paint);
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label(minX + (maxX - minX) * i / GRID_STEPS), x, plot.bottom + paint.getTextSize(), paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label(minY + (maxY - minY) * i / GRID_STEPS), plot.left - 4, y, paint);
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(renderer.getAxisTitleTextSize());
        canvas.drawText(renderer.getXTitle(), plot.centerX(), plot.bottom + 2 * renderer.getLabelsTextSize() + 4, paint);

        float legendX = plot.left;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            TimeSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            paint.setStyle(Paint.Style.STROKE);
            Path line = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = toX(plot, series.getX(i));
                float y = toY(plot, series.getY(i));
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            canvas.drawPath(line, paint);
            if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
                paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                float radius = 2 * seriesRenderer.getLineWidth() + 1;
                for (int i = 0; i < series.getItemCount(); i++) {
                    canvas.drawCircle(toX(plot, series.getX(i)), toY(plot, series.getY(i)), radius, paint);
                }
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(renderer.getLegendTextSize());
            float legendY = getHeight() - legend / 2f;
            canvas.drawLine(legendX, legendY, legendX + 20, legendY, paint);
            canvas.drawText(series.getTitle(), legendX + 26, legendY + paint.getTextSize() / 3, paint);
            legendX += 40 + paint.measureText(series.getTitle());
        }
    }

    private float toX(RectF plot, double x) {
        double minX = renderer.getXAxisMin();
        return (float) (plot.left + (x - minX) / (renderer.getXAxisMax() - minX) * plot.width());
    }

    private float toY(RectF plot, double y) {
        double minY = renderer.getYAxisMin();
        return (float) (plot.bottom - (y - minY) / (renderer.getYAxisMax() - minY) * plot.height());
    }

    private static String label(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
