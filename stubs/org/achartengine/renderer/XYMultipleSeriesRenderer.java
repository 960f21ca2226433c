// Stand-in for achartengine's XYMultipleSeriesRenderer: a small working replacement of the setters
// this app calls, written for this build. Each setter stores its value; GraphicalView reads them.
// Per-scale values are arrays indexed by Y scale.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XYMultipleSeriesRenderer {
    public int marginsColor = Color.WHITE, gridColor = Color.GRAY, labelsColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY,
            xAxisColor = Color.LTGRAY, yAxisColor = Color.LTGRAY, axesColor = Color.LTGRAY, borderColor = Color.TRANSPARENT;
    public int[] margins = {20, 30, 10, 20};
    public double step, barTimeWidth, xMin = Double.NaN, xMax = Double.NaN;
    public boolean showGrid, zoomButtonsVisible, zoomX, zoomY, panEnabled, xRoundedLabels, showLegend = true, fitLegend;
    public Paint.Align xLabelsAlign = Paint.Align.CENTER;
    public String xTitle = "";
    public float axisTitleTextSize = 12, labelsTextSize = 10, legendTextSize = 12, borderWidth;
    public final String[] yTitle;
    public final double[] yMin, yMax;
    public final boolean[] yMinIsZero;
    public final NumberFormat[] yLabelFormat;
    public final int[] yLabelsColor;
    public final Paint.Align[] yLabelsAlign, yAxisAlign;
    public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();

    public XYMultipleSeriesRenderer() {
        this(1);
    }

    public XYMultipleSeriesRenderer(int scaleNumber) {
        yTitle = new String[scaleNumber];
        Arrays.fill(yTitle, "");
        yMin = new double[scaleNumber];
        yMax = new double[scaleNumber];
        Arrays.fill(yMin, Double.NaN);
        Arrays.fill(yMax, Double.NaN);
        yMinIsZero = new boolean[scaleNumber];
        yLabelFormat = new NumberFormat[scaleNumber];
        yLabelsColor = new int[scaleNumber];
        Arrays.fill(yLabelsColor, Color.LTGRAY);
        yLabelsAlign = new Paint.Align[scaleNumber];
        yAxisAlign = new Paint.Align[scaleNumber];
        for (int i = 0; i < scaleNumber; i++) {
            yLabelsAlign[i] = yAxisAlign[i] = i == 0 ? Paint.Align.LEFT : Paint.Align.RIGHT;
        }
    }

    public void setMarginsColor(int color) { marginsColor = color; }
    public void setMargins(int[] margins) { this.margins = margins; }
    public void setStep(double step) { this.step = step; }
    public void setShowGrid(boolean show) { showGrid = show; }
    public void setGridColor(int color) { gridColor = color; }
    /**
     * zoomButtonsVisible, zoomX, zoomY and panEnabled are only stored, and GraphicalView here
     * reads none of them. In achartengine these settings show zoom buttons and let the chart zoom
     * and pan on touch.
     */
    public void setZoomButtonsVisible(boolean visible) { zoomButtonsVisible = visible; }
    public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
    public void setZoomEnabled(boolean enabled) { zoomX = zoomY = enabled; }
    public void setPanEnabled(boolean enabled) { panEnabled = enabled; }
    public void setBarTimeWidth(double width) { barTimeWidth = width; }
    public void setLabelsColor(int color) { labelsColor = color; }
    public void setXRoundedLabels(boolean rounded) { xRoundedLabels = rounded; }
    public void setXLabelsColor(int color) { xLabelsColor = color; }
    public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }
    public void setXAxisColor(int color) { xAxisColor = color; }
    /**
     * Stored but never drawn, since GraphicalView here does not read xTitle; achartengine draws it
     * below the X axis.
     */
    public void setXTitle(String title) { xTitle = title; }
    public void setXAxisMin(double min) { xMin = min; }
    public void setXAxisMax(double max) { xMax = max; }
    public void setYAxisAlign(Paint.Align align, int scale) { yAxisAlign[scale] = align; }
    public void setYTitle(String title) { setYTitle(title, 0); }
    public void setYTitle(String title, int scale) { yTitle[scale] = title; }
    public void setYLabelFormat(NumberFormat format, int scale) { yLabelFormat[scale] = format; }
    public void setYLabelsColor(int scale, int color) { yLabelsColor[scale] = color; }
    public void setYAxisColor(int color) { yAxisColor = color; }
    public void setYLabelsAlign(Paint.Align align) { setYLabelsAlign(align, 0); }
    /**
     * yLabelsAlign and yAxisAlign are stored but not read: GraphicalView here fixes the sides per
     * scale, whereas achartengine follows these settings.
     */
    public void setYLabelsAlign(Paint.Align align, int scale) { yLabelsAlign[scale] = align; }
    public void setYAxisMin(double min) { setYAxisMin(min, 0); }
    public void setYAxisMin(double min, int scale) { yMin[scale] = min; }
    public void setYAxisMax(double max) { setYAxisMax(max, 0); }
    public void setYAxisMax(double max, int scale) { yMax[scale] = max; }
    public void setYMinIsZero(boolean zero) { setYMinIsZero(zero, 0); }
    public void setYMinIsZero(boolean zero, int scale) { yMinIsZero[scale] = zero; }
    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public void setAxesColor(int color) { axesColor = color; }
    public void setShowLegend(boolean show) { showLegend = show; }
    public void setFitLegend(boolean fit) { fitLegend = fit; }
    public void setLegendTextSize(float size) { legendTextSize = size; }
    public void setBorderColor(int color) { borderColor = color; }
    public void setBorderWidth(float width) { borderWidth = width; }
    public void addSeriesRenderer(XYSeriesRenderer renderer) { seriesRenderers.add(renderer); }
}
