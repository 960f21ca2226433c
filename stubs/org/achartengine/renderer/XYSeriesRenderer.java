// Stand-in for achartengine's XYSeriesRenderer, written for this build: how one series is drawn.
package org.achartengine.renderer;

public class XYSeriesRenderer {
    public int color;
    public float lineWidth = 1;
    public boolean displayChartValues;

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setDisplayChartValues(boolean display) {
        displayChartValues = display;
    }
}
