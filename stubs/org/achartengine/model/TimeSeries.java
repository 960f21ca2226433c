// Stand-in for achartengine's TimeSeries: a small working replacement of the members this app
// calls, written for this build. x is the time in ms; y drawn on the Y scale scaleNumber.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {
    private final String mTitle;
    private final int mScaleNumber;
    private final List<double[]> mPoints = new ArrayList<>();

    public TimeSeries(String title) {
        this(title, 0);
    }

    public TimeSeries(String title, int scaleNumber) {
        mTitle = title;
        mScaleNumber = scaleNumber;
    }

    public void add(Date x, double y) {
        mPoints.add(new double[]{x.getTime(), y});
    }

    public String getTitle() {
        return mTitle;
    }

    public int getScaleNumber() {
        return mScaleNumber;
    }

    /** The points as {x, y} pairs, in the order added. */
    public List<double[]> getPoints() {
        return mPoints;
    }
}
