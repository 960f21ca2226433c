// Stand-in for MultiDirectionSlidingDrawer (it.sephiroth, with the customised setTouchableIds): a
// small working replacement of the members this app calls, written for this build. Layouts name
// the handle and content children by attributes "handle" and "content" (no namespace, e.g.
// handle="@+id/x"), and may give opened="true" to start open. A tap on the handle toggles the
// content's visibility; the open and close listeners are told of each change. The drawer is not
// dragged, so the views named by setTouchableIds always keep their own touches.
package it.sephiroth.slider.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MultiDirectionSlidingDrawer extends FrameLayout {
    private int mHandleId, mContentId;
    private boolean mOpened;
    private int[] mTouchableIds = new int[0];
    private OnDrawerOpenListener mOpenListener;
    private OnDrawerCloseListener mCloseListener;

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("handle".equals(name)) mHandleId = attrs.getAttributeResourceValue(i, 0);
            if ("content".equals(name)) mContentId = attrs.getAttributeResourceValue(i, 0);
            if ("opened".equals(name)) mOpened = attrs.getAttributeBooleanValue(i, false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View handle = findViewById(mHandleId);
        if (handle != null) {
            handle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }
        show(mOpened);
    }

    public void setTouchableIds(int[] ids) {
        mTouchableIds = ids;
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        mCloseListener = listener;
    }

    public void toggle() {
        if (mOpened) close(); else open();
    }

    public void open() {
        show(true);
        if (mOpenListener != null) mOpenListener.onDrawerOpened();
    }

    public void close() {
        show(false);
        if (mCloseListener != null) mCloseListener.onDrawerClosed();
    }

    private void show(boolean opened) {
        mOpened = opened;
        View content = findViewById(mContentId);
        if (content != null) content.setVisibility(opened ? VISIBLE : GONE);
    }
}
