// Stand-in for the kankan wheel's AbstractWheelTextAdapter, written for this build: an item view
// inflated from itemResource (or a plain TextView) with getItemText in its itemTextResource.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Builds a view when convertView is null; the text target (the itemTextResource child, else the
 * whole view) must be a TextView.
 */
public abstract class AbstractWheelTextAdapter {
    protected Context context;
    private final int mItemResource, mItemTextResource;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, 0, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        mItemResource = itemResource;
        mItemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (mItemResource != 0) {
                convertView = LayoutInflater.from(context).inflate(mItemResource, parent, false);
            } else {
                TextView text = new TextView(context);
                text.setGravity(Gravity.CENTER);
                text.setTextSize(18);
                convertView = text;
            }
        }
        View text = mItemTextResource != 0 ? convertView.findViewById(mItemTextResource) : convertView;
        ((TextView) text).setText(getItemText(index));
        return convertView;
    }
}
