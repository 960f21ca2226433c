// Stand-in for the kankan WheelView: a small working replacement of the members this app calls,
// written for this build. It shows the visible items around the current one (the current one in
// the middle, highlighted); dragging up or down moves by one item per item height, cyclic when
// set, and on release every stop listener gets onStoped(wheel, current item, its view).
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Rebuilds all five row views on every change, pads with blank views past the ends when not
 * cyclic, and steals every touch from its children.
 */
public class WheelView extends LinearLayout {
    private static final int VISIBLE_ITEMS = 5;
    private AbstractWheelTextAdapter mAdapter;
    private int mCurrentItem;
    private boolean mCyclic;
    private float mLastY;
    private final List<OnWheelStopListener> mStopListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        mAdapter = adapter;
        refresh();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        refresh();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * animated is ignored in this stub, which jumps straight to the item, unlike the kankan wheel,
     * which scrolls to it when animated is true.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (count == 0) return;
        if (mCyclic) {
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        mCurrentItem = index;
        refresh();
    }

    public void addStopListener(OnWheelStopListener listener) {
        mStopListeners.add(listener);
    }

    private void refresh() {
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2 && count > 0; i++) {
            int index = mCyclic ? ((mCurrentItem + i) % count + count) % count : mCurrentItem + i;
            View item = index >= 0 && index < count ? mAdapter.getItem(index, null, this) : new View(getContext());
            item.setAlpha(i == 0 ? 1f : 0.4f);
            if (i == 0) item.setBackgroundColor(Color.argb(40, 0, 0, 0));
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float itemHeight = Math.max(1, getHeight() / (float) VISIBLE_ITEMS);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int steps = (int) ((mLastY - ev.getY()) / itemHeight);
                if (steps != 0) {
                    setCurrentItem(mCurrentItem + steps);
                    mLastY -= steps * itemHeight;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                View current = getChildCount() > 0 ? getChildAt(getChildCount() / 2) : null;
                for (OnWheelStopListener l : new ArrayList<>(mStopListeners)) {
                    l.onStoped(this, mCurrentItem, current);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
