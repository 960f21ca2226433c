// Stand-in for achartengine's XYMultipleSeriesDataset, written for this build: the series drawn.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<TimeSeries> mSeries = new ArrayList<>();

    public void addSeries(TimeSeries series) {
        mSeries.add(series);
    }

    public List<TimeSeries> getSeries() {
        return mSeries;
    }
}
