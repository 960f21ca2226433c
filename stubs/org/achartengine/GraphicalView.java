// Stand-in for achartengine's GraphicalView, written for this build: a plain Canvas drawing of the
// dataset: background, grid, time labels every renderer.step ms, Y labels per scale, the series as
// lines or bars in their renderer's colour, and the legend. A y of Double.MAX_VALUE is a gap.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Only draws and has no touch handling, so the renderer's zoom and pan settings do nothing here;
 * achartengine's GraphicalView zooms and pans on touch and can show zoom buttons.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mR;
    private final SimpleDateFormat mFormat;
    private final boolean mBars;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
                  String format, boolean bars) {
        super(context);
        mDataset = dataset;
        mR = renderer;
        mFormat = new SimpleDateFormat(format);
        mBars = bars;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = mR.margins;
        float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
        canvas.drawColor(mR.marginsColor);
        int scales = mR.yMin.length;
        double[] min = mR.yMin.clone(), max = mR.yMax.clone();
        double xMin = mR.xMin, xMax = mR.xMax;
        for (TimeSeries s : mDataset.getSeries()) {
            int k = Math.min(s.getScaleNumber(), scales - 1);
            for (double[] p : s.getPoints()) {
                if (Double.isNaN(mR.xMin)) xMin = Double.isNaN(xMin) ? p[0] : Math.min(xMin, p[0]);
                if (Double.isNaN(mR.xMax)) xMax = Double.isNaN(xMax) ? p[0] : Math.max(xMax, p[0]);
                if (p[1] == Double.MAX_VALUE) continue;
                if (Double.isNaN(mR.yMin[k])) min[k] = Double.isNaN(min[k]) ? p[1] : Math.min(min[k], p[1]);
                if (Double.isNaN(mR.yMax[k])) max[k] = Double.isNaN(max[k]) ? p[1] : Math.max(max[k], p[1]);
            }
        }
        if (Double.isNaN(xMin) || xMax <= xMin) return;
        mPaint.setTextSize(mR.labelsTextSize);
        // X grid and time labels
        double step = mR.step > 0 ? mR.step : (xMax - xMin) / 6;
        mPaint.setTextAlign(mR.xLabelsAlign);
        for (double x = xMin; x <= xMax; x += step) {
            float px = (float) (left + (x - xMin) * (right - left) / (xMax - xMin));
            mPaint.setColor(mR.gridColor);
            if (mR.showGrid) canvas.drawLine(px, top, px, bottom, mPaint);
            mPaint.setColor(mR.xLabelsColor);
            float y = bottom + mR.labelsTextSize * 1.2f;
            for (String line : mFormat.format(new Date((long) x)).split("\n")) {
                canvas.drawText(line, px, y, mPaint);
                y += mR.labelsTextSize * 1.1f;
            }
        }
        // Y grid and labels, scale 0 at the left edge and later scales at the right
        for (int k = 0; k < scales; k++) {
            if (mR.yMinIsZero[k] && !(min[k] < 0)) min[k] = 0;
            if (Double.isNaN(min[k])) min[k] = 0;
            if (Double.isNaN(max[k]) || max[k] <= min[k]) max[k] = min[k] + 1;
            // The sides are fixed: scale 0 has its labels and title at the left edge,
            // right-aligned, and every later scale has them at the right edge, left-aligned. The
            // renderer's yLabelsAlign and yAxisAlign are not read here, while achartengine places
            // the labels and axes as those settings say.
            mPaint.setTextAlign(k == 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
            for (int i = 0; i <= 5; i++) {
                double v = min[k] + (max[k] - min[k]) * i / 5;
                float py = (float) (bottom - (bottom - top) * i / 5);
                mPaint.setColor(mR.gridColor);
                if (mR.showGrid && k == 0) canvas.drawLine(left, py, right, py, mPaint);
                mPaint.setColor(mR.yLabelsColor[k]);
                String label = mR.yLabelFormat[k] != null ? mR.yLabelFormat[k].format(v) : String.valueOf(v);
                canvas.drawText(label, k == 0 ? left - 4 : right + 4, py, mPaint);
            }
            mPaint.setTextSize(mR.axisTitleTextSize);
            canvas.drawText(mR.yTitle[k], k == 0 ? left - 4 : right + 4, top - mR.axisTitleTextSize / 2, mPaint);
            mPaint.setTextSize(mR.labelsTextSize);
        }
        mPaint.setColor(mR.axesColor);
        canvas.drawLine(left, bottom, right, bottom, mPaint);
        canvas.drawLine(left, top, left, bottom, mPaint);
        // the series
        float legendX = left;
        for (int i = 0; i < mDataset.getSeries().size(); i++) {
            TimeSeries s = mDataset.getSeries().get(i);
            int k = Math.min(s.getScaleNumber(), scales - 1);
            if (i < mR.seriesRenderers.size()) {
                mPaint.setColor(mR.seriesRenderers.get(i).color);
                mPaint.setStrokeWidth(mR.seriesRenderers.get(i).lineWidth);
            }
            float half = (float) (mR.barTimeWidth * (right - left) / (xMax - xMin) / 2);
            float lastX = Float.NaN, lastY = Float.NaN;
            for (double[] p : s.getPoints()) {
                if (p[1] == Double.MAX_VALUE) {
                    lastX = Float.NaN;
                    continue;
                }
                float px = (float) (left + (p[0] - xMin) * (right - left) / (xMax - xMin));
                float py = (float) (bottom - (p[1] - min[k]) * (bottom - top) / (max[k] - min[k]));
                if (mBars) {
                    canvas.drawRect(px - Math.max(half, 1), Math.min(py, bottom), px + Math.max(half, 1), bottom, mPaint);
                } else if (!Float.isNaN(lastX)) {
                    canvas.drawLine(lastX, lastY, px, py, mPaint);
                }
                lastX = px;
                lastY = py;
            }
            if (mR.showLegend) {
                mPaint.setTextSize(mR.legendTextSize);
                mPaint.setTextAlign(Paint.Align.LEFT);
                float y = getHeight() - mR.legendTextSize / 2;
                canvas.drawRect(legendX, y - mR.legendTextSize / 2, legendX + mR.legendTextSize, y, mPaint);
                canvas.drawText(s.getTitle(), legendX + mR.legendTextSize * 1.5f, y, mPaint);
                legendX += mR.legendTextSize * 2 + mPaint.measureText(s.getTitle());
                mPaint.setTextSize(mR.labelsTextSize);
            }
        }
        mPaint.setStrokeWidth(0);
    }
}
