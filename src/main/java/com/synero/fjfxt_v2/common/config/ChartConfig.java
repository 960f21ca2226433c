/*
 * Static factories for AChartEngine renderers for hourly time-series charts, with the X axis in
 * milliseconds. A bar renderer with one Y scale and a line renderer with one or two Y scales share
 * the same grid, colour, zoom and pan settings. Callers pass getStepHour's result as stephour,
 * which the renderer multiplies by 3600 * 1000 to get the X step in milliseconds.
 */
package com.synero.fjfxt_v2.common.config;

import android.graphics.Color;
import android.graphics.Paint;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartConfig {
    /**
     * Target number of X labels; getStepHour divides the hour span by it.
     */
    public static final int LableNumber = 6;

    public static XYMultipleSeriesRenderer buildBarRenderer(int[] color, String labelX, String labelY, double XMIN, double XMAX,
                                                            double YMIN, double YMAX, float labeltextsize, float axistextsize, int bgkcolor, int hour, int stephour, int[] margins) {
        // One decimal on Y labels, for example 3.14 is shown as "3.1".
        NumberFormat format = new DecimalFormat("0.0");
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setMarginsColor(bgkcolor);
        //边距
        renderer.setMargins(margins);
        //x轴坐标递增
        renderer.setStep(3600 * 1000 * stephour);
        //显示网格
        renderer.setShowGrid(true);
        //网格底色
        renderer.setGridColor(0xAA000000);
        // Zoom and pan are all turned off, so the chart stays fixed at the axis ranges passed in.
        renderer.setZoomButtonsVisible(false);
        renderer.setZoomEnabled(false, false);
        renderer.setZoomEnabled(false);
        renderer.setPanEnabled(false);
        // 设置棒形的粗细
        renderer.setBarTimeWidth(3000 * 1000 * hour);
        renderer.setLabelsColor(Color.BLACK);

        renderer.setXRoundedLabels(false);

        renderer.setXLabelsColor(Color.BLACK);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setXAxisColor(Color.BLACK);
        renderer.setXTitle(labelX);
        renderer.setXAxisMin(XMIN);
        renderer.setXAxisMax(XMAX);

        renderer.setYAxisAlign(Paint.Align.LEFT, 0);
        renderer.setYTitle(labelY);

        // The bar chart has a single Y scale, index 0, so format, colour and limits all go to that
        // scale.
        renderer.setYLabelFormat(format, 0);
        renderer.setYLabelsColor(0, Color.BLACK);
        renderer.setYAxisColor(Color.BLACK);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setYAxisMin(YMIN);
        renderer.setYAxisMax(YMAX);
        renderer.setYMinIsZero(true);
        renderer.setAxisTitleTextSize(axistextsize);
        renderer.setLabelsTextSize(labeltextsize);
        renderer.setAxesColor(Color.BLACK);

        renderer.setLabelsColor(Color.BLACK);
        renderer.setShowLegend(false);
        renderer.setBorderColor(Color.BLACK);
        renderer.setBorderWidth(1);
        // One series renderer per colour, in array order; the chart's dataset must hold the same
        // number of series in the same order for colours to line up.
        for (int i : color) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(i);
            r.setDisplayChartValues(false);
            renderer.addSeriesRenderer(r);
        }

        return renderer;
    }

    /**
     * Each entry of labelY makes one Y scale, and YMIN and YMAX must have at least that many
     * entries. Because the format and alignment tables have two entries, only one or two scales
     * are supported.
     */
    public static XYMultipleSeriesRenderer buildLineRenderer(int[] color, String labelX, String[] labelY, double XMIN, double XMAX,
                                                             double[] YMIN, double[] YMAX, float labeltextsize, float axistextsize, int bgkcolor, float width, int stephour, int[] margins) {
        DecimalFormat format = new DecimalFormat("#0.00");
        DecimalFormat format_liuliang = new DecimalFormat("#0.000");
        // Scale 0 gets two decimals on a left axis, for example 1.5 → "1.50". Scale 1 gets three
        // decimals on a right axis, for example 0.25 → "0.250".
        DecimalFormat[] format_labelY = {format, format_liuliang};
        Paint.Align[] labelY_align = {Paint.Align.LEFT, Paint.Align.RIGHT};
        // The renderer is built with as many scales as labelY has entries, so the per-scale
        // setters in the loop below have a slot for each index.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(labelY.length);
        renderer.setMarginsColor(bgkcolor);
        //边距
        renderer.setMargins(margins);
        //x轴坐标递增
        renderer.setStep(3600 * 1000 * stephour);
        //显示网格
        renderer.setShowGrid(true);
        //网格底色
        renderer.setGridColor(0xAA000000);
        renderer.setZoomButtonsVisible(false);
        renderer.setZoomEnabled(false, false);
        renderer.setZoomEnabled(false);
        renderer.setPanEnabled(false);
        renderer.setLabelsColor(Color.BLACK);
        renderer.setAxesColor(Color.BLACK);

        renderer.setXRoundedLabels(false);
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setXLabelsAlign(Paint.Align.LEFT);
        renderer.setXAxisColor(Color.BLACK);

        renderer.setXTitle(labelX);
        renderer.setXAxisMin(XMIN);
        renderer.setXAxisMax(XMAX);

        for (int i = 0; i < labelY.length; i++) {
            renderer.setYTitle(labelY[i], i);
            renderer.setYAxisMin(YMIN[i], i);
            renderer.setYAxisMax(YMAX[i], i);
            renderer.setYLabelFormat(format_labelY[i], i);
            renderer.setYLabelsColor(i, Color.BLACK);
            renderer.setYLabelsAlign(labelY_align[i], i);
            renderer.setYAxisAlign(labelY_align[i], i);
        }
        // With two scales, scale 1 is the right-hand axis, so this setting reaches the second
        // series' scale only.
        if (YMIN.length != 1)
            renderer.setYMinIsZero(true, 1);

        renderer.setAxisTitleTextSize(axistextsize);
        renderer.setLabelsTextSize(labeltextsize);
        renderer.setAxesColor(Color.BLACK);

        renderer.setLabelsColor(Color.BLACK);
        // Unlike the bar renderer, the line chart shows a legend sized like the axis titles.
        renderer.setFitLegend(true);
        renderer.setShowLegend(true);
        renderer.setLegendTextSize(axistextsize);
        renderer.setBorderColor(Color.BLACK);
        renderer.setBorderWidth(1);
        // Every line series gets the same stroke width; colours follow the series order as in the
        // bar renderer.
        for (int i : color) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(i);
            r.setLineWidth(width);
            r.setDisplayChartValues(false);
            renderer.addSeriesRenderer(r);
        }

        return renderer;
    }


    /**
     * Hours per X label, truncated and never below 1. For example, 24 hours gives 24 / 6 = 4; 10
     * hours gives 1.67, cut to 1; 3 hours gives 0.5, raised to 1.
     */
    public static int getStepHour(int hour) {
        double x = (double) hour * 1.0 / LableNumber;
        return x < 1 ? 1 : (int) x;
    }

}
