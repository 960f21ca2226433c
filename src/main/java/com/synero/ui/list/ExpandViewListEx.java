/*
 * Extends the expandable list with a floating header that shows the group whose child rows are at
 * the top of the list. The list registers itself as its own scroll listener. onScroll builds the
 * header once, from the adapter's group view plus a copy of the group indicator, and adds it to
 * the parent. The parent is cast to FrameLayout, so it must be one. dispatchDraw then rebinds the
 * header's group view and scrolls the header up as the next group row reaches it. Outside code
 * gets scroll events through setExScrollListener, and a click on the header collapses the group it
 * shows.
 */
package com.synero.ui.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Field;

/**
 * 
 * @Description :可折叠列表二次制作类.重写了OnScrollListener，并在父布局中悬浮显示当前展开分组的头部
 */
public class ExpandViewListEx extends ExpandableListView implements
        AbsListView.OnScrollListener, View.OnClickListener {

    public ExpandViewListEx(Context context) {
        super(context);
        init();
    }

    public ExpandViewListEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Use this instead of setOnScrollListener. Calls are forwarded from this class's own scroll
     * callbacks. onScroll forwards whenever items exist.
     */
    public void setExScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * 功能说明：初始化，获取group的drawable
     */
    private void init() {
        setOnScrollListener(this);
        // The field is looked up on the runtime class's direct superclass, which is
        // ExpandableListView only when this class is used without a subclass; any lookup, cast or
        // null failure is caught below and skips the rest.
        Class paraentClass = this.getClass().getSuperclass();
        try {
            Field groupIndicatorField = paraentClass
                    .getDeclaredField("mGroupIndicator");
            if (!groupIndicatorField.isAccessible()) {
                groupIndicatorField.setAccessible(true);
            }
            // Going through the overridden setGroupIndicator fills groupDic with its
            // expanded-state copy; a null drawable leaves groupDic null, so getMinimumWidth throws
            // into the catch.
            Drawable drawable = (Drawable) groupIndicatorField.get(this);
            setGroupIndicator(drawable);
            int width = groupDic.getMinimumWidth();
            setIndicatorBounds(0, width);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    FrameLayout parent;
    FrameLayout headerLayout;
    /**
     * Group view taken from the adapter once; later getGroupView calls pass it back as the view to
     * reuse.
     */
    View groupView;
    int childPosition;
    /**
     * Group shown in the header, as last recorded by onScroll; -1 until then, and onClick
     * collapses this group.
     */
    int groupPosition = -1;
    boolean groupClickable = true;
    boolean firstRequestLayout = true;
    AbsListView.OnScrollListener mOnScrollListener;
    Drawable groupDic;

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ExpandableListView#dispatchDraw(android.graphics.Canvas
     * )
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.getExpandableListAdapter() == null
                || this.getExpandableListAdapter().getGroupCount() == 0) {
            return;
        }
        int first = this.getFirstVisiblePosition();
        ExpandableListAdapter adapter = this.getExpandableListAdapter();
        // Looks at the second visible flat row, first + 1: if it is a group row, the group above
        // it is about to scroll off. These locals shadow the fields of the same names.
        int childPosition = getPackedPositionType(getExpandableListPosition(first + 1));
        int groupPosition = getPackedPositionGroup(getExpandableListPosition(first + 1));
        if (groupPosition == -1) {
            return;
        }
        // True when the second visible row is a group row, not when any group is expanded.
        boolean isExpand = childPosition == PACKED_POSITION_TYPE_GROUP;
        if (headerLayout == null) {
            return;
        }
        if (isExpand) {
            // 下一行是分组时，上一分组的头部随滚动被向上推出
            if (groupPosition - 1 < 0) {
                return;
            }
            if (!isGroupExpanded(groupPosition - 1)) {
                return;
            }
            // The return value is ignored, so the header changes only if the adapter fills in the
            // groupView passed as the view to reuse.
            adapter.getGroupView(groupPosition - 1, true, groupView,
                    null);
            headerLayout.setVisibility(View.VISIBLE);
            View childView = getChildAt(0);
            // Push-up offset: with a header 60 px high and the first row ending at 45 px, diff is
            // 15 and the header's contents scroll 15 px up, so the previous group's header slides
            // out as the next group row rises.
            int baseline = childView.getBottom();
            int height = groupView.getHeight();
            if (baseline <= height) {
                int diff = height - baseline;
                headerLayout.scrollTo(0, diff);
            } else {
                headerLayout.scrollTo(0, 0);
            }

        } else {
            headerLayout.scrollTo(0, 0);
            headerLayout.setVisibility(View.VISIBLE);
            adapter.getGroupView(groupPosition, true, groupView,
                    null);

        }

        if (firstRequestLayout) {
            firstRequestLayout = false;
            requestLayout();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android
     * .widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView
     * , int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 0) {
            return;
        }
        ViewParent vparent = this.getParent();

        if (vparent != null) {
            // When the parent differs from the one recorded, headerLayout is dropped so a header
            // is built for the new parent.
            if (parent != vparent) {
                parent = (FrameLayout) vparent;
                headerLayout = null;
            }
            long position = this.getExpandableListPosition(firstVisibleItem);
            int childPosition = getPackedPositionType(position);
            int groupPosition = getPackedPositionGroup(position);

            // PACKED_POSITION_TYPE_NULL covers flat rows that belong to no group, such as list
            // header views; those rows, or a collapsed group at the top, hide the header.
            if (childPosition == PACKED_POSITION_TYPE_NULL
                    || !isGroupExpanded(groupPosition)) {
                if (headerLayout != null) {
                    headerLayout.setVisibility(View.INVISIBLE);
                }
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
                return;
            }
            this.groupPosition = groupPosition;
            if (headerLayout == null) {
                ExpandableListAdapter adapter = getExpandableListAdapter();
                groupView = adapter.getGroupView(groupPosition, true, null,
                        null);
                ViewGroup.LayoutParams p = groupView.getLayoutParams();
                // The group view must already carry LayoutParams, as they are read without a null
                // check; their height becomes the header height.
                int h = p.height;
                headerLayout = new FrameLayout(getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        h);

                headerLayout.setLayoutParams(params);

                // groupClickable is read only here, so setGroupClickable after the header exists
                // does not change the header's clicks.
                if (groupClickable) {
                    groupView.setClickable(true);
                    groupView.setOnClickListener(this);
                }
                headerLayout.addView(groupView);
                ImageView imageView = new ImageView(getContext());
                FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                p1.gravity = Gravity.CENTER_VERTICAL;
                imageView.setImageDrawable(groupDic);
                imageView.setLayoutParams(p1);
                headerLayout.addView(imageView);
                parent.addView(headerLayout);
            }
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.ExpandableListView#setAdapter(android.widget.ExpandableListAdapter
     * )
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        if (headerLayout != null) {
            headerLayout.setVisibility(View.INVISIBLE);
        }

        super.setAdapter(adapter);
    }

    @Override
    public void setGroupIndicator(Drawable groupIndicator) {
        super.setGroupIndicator(groupIndicator);
        // A null groupIndicator leaves the header without an icon. A separate copy is set to the
        // expanded state so the header icon looks expanded whatever the list rows show.
        if (groupIndicator == null) {
            groupDic = null;
            return;
        }
        groupDic = groupIndicator.getConstantState().newDrawable();
        int[] state = { android.R.attr.state_expanded };
        groupDic.setState(state);
        groupDic = groupDic.getCurrent();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Collapses the group shown in the header, selects its row so the list moves to it, and
        // hides the header until scrolling shows it again.
        int count = getExpandableListAdapter().getGroupCount();
        if (count != -1) {
            if (count <= groupPosition) {
                return;
            }
            this.collapseGroup(groupPosition);
            this.setSelectedGroup(groupPosition);
            headerLayout.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        long pos = this.getExpandableListPosition(position);
        int type = getPackedPositionType(pos);
        boolean isGroupClick = type == ExpandableListView.PACKED_POSITION_TYPE_GROUP;

        // With group clicks off, taps on group rows return false before the superclass can expand
        // or collapse them; child rows still pass through.
        if (!groupClickable && isGroupClick) {
            return false;
        }
        return super.performItemClick(view, position, id);
    }

    public void setGroupClickable(boolean isClickable) {
        groupClickable = isClickable;

    }
}
