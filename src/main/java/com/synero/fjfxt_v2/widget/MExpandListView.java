/*
 * Expandable list that pins the header of a group at the top while that group's children scroll,
 * and lets a tap on the pinned header collapse the group. onScroll builds the header once, from an
 * adapter group view plus an expanded-state indicator image. It adds the header to the list's
 * FrameLayout parent as an overlay. dispatchDraw then rebinds that header on every draw and slides
 * it up as the next group arrives. The list takes its own scroll events and forwards them to a
 * listener set with setExScrollListener, and onMeasure asks for the full content height.
 */
package com.synero.fjfxt_v2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class MExpandListView extends ExpandableListView implements
        AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * Group shown in the pinned header, set by onScroll and -1 until a header has been pinned.
     * onClick collapses this group.
     */
    int groupPosition = -1;
    int childPosition;

    FrameLayout parent;
    FrameLayout groupHeader;
    View groupView;

    /**
     * When false, performItemClick swallows taps on group rows, and a header built while it is
     * false gets no click listener.
     */
    boolean groupClickable = true;

    /**
     * Copy of the group indicator in its expanded state, drawn on the pinned header.
     */
    Drawable groupDic;

    OnScrollListener mOnScrollListener;

    /**
     * Makes dispatchDraw request one extra layout, only the first time it fills the header.
     */
    boolean firstRequestLayout = true;

    public MExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MExpandListView(Context context) {
        super(context);
        init();
    }

    public void setExScrollListener(OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    /**
     * 初始化
     */
    private void init() {
        // The list is its own scroll listener, so outside listeners must go through
        // setExScrollListener. A plain setOnScrollListener call would replace this one and stop
        // the pinned header.
        this.setOnScrollListener(this);
        // Reads the indicator that ExpandableListView keeps in its private mGroupIndicator field
        // through reflection and passes it back through setGroupIndicator, which fills groupDic.
        // The indicator bounds then run from 0 to that drawable's minimum width. Any exception in
        // these steps is printed and construction carries on.
        Class<?> elvClass = this.getClass().getSuperclass();// elv
        try {
            Field groupIndicatorField = elvClass
                    .getDeclaredField("mGroupIndicator");
            if (!groupIndicatorField.isAccessible()) {
                groupIndicatorField.setAccessible(true);
            }
            Drawable obj = (Drawable) groupIndicatorField.get(this);
            this.setGroupIndicator(obj);
            int width = groupDic.getMinimumWidth();
            this.setIndicatorBounds(0, width);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getExpandableListAdapter() == null
                || getExpandableListAdapter().getGroupCount() == 0) {
            return;
        }
        int firstVisiblePos = getFirstVisiblePosition();

        ExpandableListAdapter ada = getExpandableListAdapter();
        // Looks at the row just below the first visible one. If that row starts a new group, the
        // previous group's header is about to be pushed out.
        int packType = getPackedPositionType(getExpandableListPosition(firstVisiblePos + 1));
        int groupPosition = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos + 1));

        if (groupPosition == -1) {
            // 如果groupPosition 为-1 则忽略
            return;
        }
        boolean isGroup = (packType == ExpandableListView.PACKED_POSITION_TYPE_GROUP);

        if (groupHeader != null) {
            if (isGroup) {
                // Only an expanded previous group is pinned. For the first group, or after a
                // collapsed one, the header is left as it is.
                if ((groupPosition - 1) >= 0
                        && isGroupExpanded(groupPosition - 1)) {
                    ada.getGroupView(groupPosition - 1, true, this.groupView,
                            null);
                } else {
                    return;
                }

                groupHeader.setVisibility(View.VISIBLE);
                View view = getChildAt(0);
                int groupBottom = view.getBottom();
                int la = this.groupView.getHeight();
                // Slides the header up by its overlap with the first visible row. For example,
                // with a 60 px header and the first row's bottom at 40, scrollTo(0, 20) hides the
                // header's top 20 px; with the bottom at 60 or more there is no shift.
                if (groupBottom <= la) {
                    int i = la - groupBottom;
                    groupHeader.scrollTo(0, i);
                } else {
                    groupHeader.scrollTo(0, 0);
                }
            } else {
                // The next row is a child, so the header shows that row's group with no shift,
                // rebinding groupView in place as the convertView.
                groupHeader.scrollTo(0, 0);
                groupHeader.setVisibility(View.VISIBLE);
                ada.getGroupView(groupPosition, true, this.groupView, null);
            }
            // A repeated requestLayout on every draw would trigger layout and drawing again and
            // again, so the flag limits it to the first fill.
            if (this.firstRequestLayout) {
                this.firstRequestLayout = false;
                this.requestLayout();
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.mOnScrollListener != null) {
            this.mOnScrollListener.onScrollStateChanged(view, scrollState);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        if (totalItemCount != 0) {
            ViewParent vp = this.getParent();
            if (vp != null) {
                // A new parent drops the old header reference, so a fresh header is built and
                // added to that parent. The parent must be a FrameLayout or the cast fails.
                if (parent != vp) {
                    parent = (FrameLayout) vp;
                    groupHeader = null;
                }

                long packPositon = getExpandableListPosition(firstVisibleItem);
                int groupPositon = getPackedPositionGroup(packPositon);
                // Type 2 is PACKED_POSITION_TYPE_NULL. With no position, or a collapsed group at
                // the top, the header is hidden and the event is only forwarded.
                if (getPackedPositionType(packPositon) == 2
                        || !isGroupExpanded(groupPositon)) {
                    if (groupHeader != null) {
                        groupHeader.setVisibility(View.INVISIBLE);
                    }
                    if (this.mOnScrollListener != null) {
                        this.mOnScrollListener.onScroll(view, firstVisibleItem,
                                visibleItemCount, totalItemCount);
                    }
                    return;
                }
                this.groupPosition = groupPositon;
                // The header is built once per parent from an adapter group view with no
                // convertView, sized by that view's own layout-params height. The adapter must
                // therefore give group views layout params.
                if (groupHeader == null) {
                    ExpandableListAdapter ele = getExpandableListAdapter();
                    View v = ele.getGroupView(groupPosition, true, null, null);
                    this.groupView = v;
                    int h = v.getLayoutParams().height;
                    groupHeader = new FrameLayout(this.getContext());
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, h);
                    groupHeader.setLayoutParams(params);
                    if (groupClickable) {
                        v.setClickable(true);
                        v.setOnClickListener(this);
                    }

                    groupHeader.addView(this.groupView);

                    ImageView imageView = new ImageView(this.getContext());
                    FrameLayout.LayoutParams ivlp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    // 16 is Gravity.CENTER_VERTICAL, which centres the indicator vertically at the
                    // header's left edge.
                    ivlp.gravity = 16;
                    imageView.setImageDrawable(groupDic);
                    imageView.setLayoutParams(ivlp);
                    groupHeader.addView(imageView);

                    // Added after the list inside the shared FrameLayout, so it draws over the
                    // list's first rows.
                    parent.addView(groupHeader);
                }
            }
            if (this.mOnScrollListener != null) {
                this.mOnScrollListener.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        }
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // Hides the header before the swap. The header view itself is kept and rebound from the
        // new adapter on the next draw.
        if (groupHeader != null) {
            groupHeader.setVisibility(View.INVISIBLE);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setGroupIndicator(Drawable discriptor) {
        super.setGroupIndicator(discriptor);
        if (discriptor == null) {
            groupDic = null;
            return;
        }
        // newDrawable gives a separate instance, so setting the expanded state here leaves the
        // list's own indicator untouched. getCurrent then keeps the drawable chosen for that
        // state.
        groupDic = discriptor.getConstantState().newDrawable();
        int[] ints = new int[]{android.R.attr.state_expanded};
        groupDic.setState(ints);
        groupDic = groupDic.getCurrent();
    }

    @Override
    public void onClick(View v) {
        int count = this.getExpandableListAdapter().getGroupCount();
        // Collapses the pinned group and selects it so it moves to the top, then hides the header
        // until the next scroll shows it.
        if (count != -1 && count > groupPosition) {
            this.collapseGroup(groupPosition);
            this.setSelectedGroup(groupPosition);
            groupHeader.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public boolean performItemClick(View view, int i, long l) {
        long tchildPosition = getExpandableListPosition(i);
        boolean isgroup =
                getPackedPositionType(tchildPosition) == PACKED_POSITION_TYPE_GROUP;
        // Returns false without calling super when group taps are disabled and the row is a group,
        // so the group neither expands nor collapses. Other rows take the normal path.
        return !(!this.groupClickable && isgroup)
                && super.performItemClick(view, i, l);
    }

    public void setGroupClickable(boolean flag) {
        this.groupClickable = flag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST size of Integer.MAX_VALUE >> 2 fits the 30-bit size field of MeasureSpec and
        // lets the list measure every row. The list therefore takes its full content height, for
        // example inside a scroll view.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
