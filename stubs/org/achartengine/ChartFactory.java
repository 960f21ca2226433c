// Stand-in for achartengine's ChartFactory, written for this build: the time chart views this
// app asks for, drawn by GraphicalView.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    /** Lines over a time axis; format is the SimpleDateFormat of the X labels. */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer, String format) {
        return new GraphicalView(context, dataset, renderer, format, false);
    }

    /** Bars over a time axis, each renderer.barTimeWidth ms wide. */
    public static GraphicalView getTimeBarChartView(Context context, XYMultipleSeriesDataset dataset,
                                                    XYMultipleSeriesRenderer renderer, BarChart.Type type, String format) {
        return new GraphicalView(context, dataset, renderer, format, true);
    }
}
