// Stand-in for the kankan wheel's NumericWheelAdapter, written for this build: the numbers
// minValue..maxValue, each shown through String.format(format, value) when a format is given.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int mMin, mMax;
    private final String mFormat;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        mMin = minValue;
        mMax = maxValue;
        mFormat = format;
    }

    @Override
    public int getItemsCount() {
        return mMax - mMin + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = mMin + index;
        return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
    }
}
