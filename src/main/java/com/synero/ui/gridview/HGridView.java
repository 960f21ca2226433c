/*
 * Splits the items of an ordinary ListAdapter into pages of mCols by mRows cells and pages them in
 * a ViewPager, building one GridView per page on demand. Each page's grid sees only its slice of
 * the items through PageAdapter, which offsets positions by the page's first index, and clicks are
 * mapped back to positions in the whole adapter. Page selections go to the attached GridViewFlow
 * indicator.
 */
package com.synero.ui.gridview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 水平分页的GridView：适配器的项按每页 mCols 列 x mRows 行分页，左右滑动翻页，翻页时通知状态框
 * （{@link GridViewFlow}）。
 */
public class HGridView extends ViewPager {

    /**
     * 翻页监听
     */
    public interface GridViewSwitchListener {
        /**
         * @param position 当前页
         */
        void onSwitched(int position);
    }

    /**
     * Page shape, 4 columns by 3 rows by default; set it before setAdapter, since a page already
     * built keeps the column count it was made with.
     */
    public int mCols = 4;
    public int mRows = 3;

    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private GridViewFlow mFlow;

    public HGridView(Context context) {
        super(context);
        init();
    }

    public HGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Registered once per instance, so every page selection, by swipe or by code, reaches the
        // indicator when one is set.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mFlow != null) {
                    mFlow.onSwitched(position);
                }
            }
        });
    }

    /**
     * 页数
     */
    public int getPage() {
        int size = mCols * mRows;
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Rounds up so that a partly filled last page still counts: 13 items at 12 per page give
        // (13 + 11) / 12 = 2 pages, and an empty or absent adapter gives 0.
        return (count + size - 1) / size;
    }

    /**
     * The item click gets the position in the whole adapter, not in the page.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Set after the adapter: the indicator reads the page count when it is set.
     */
    public void setFlowIndicator(GridViewFlow flow) {
        mFlow = flow;
        flow.setHGridView(this);
        // Brings the indicator in line with the page already shown, since no selection event fires
        // for that page.
        flow.onSwitched(getCurrentItem());
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return getPage();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int page) {
                GridView grid = new GridView(getContext());
                grid.setNumColumns(mCols);
                // Index of this page's first item in the whole adapter: page 1 with 4 x 3 cells
                // starts at 12.
                final int start = page * mCols * mRows;
                grid.setAdapter(new PageAdapter(start));
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mOnItemClickListener != null) {
                            // Maps the in-page position back to the whole adapter: cell 2 on page
                            // 1 reports 14.
                            mOnItemClickListener.onItemClick(parent, view, start + position, id);
                        }
                    }
                });
                container.addView(grid);
                return grid;
            }

            @Override
            public void destroyItem(ViewGroup container, int page, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /**
     * 一页的项：适配器中从 start 开始的至多 mCols * mRows 项
     */
    private class PageAdapter extends BaseAdapter {
        private final int mStart;

        PageAdapter(int start) {
            mStart = start;
        }

        @Override
        public int getCount() {
            // The last page may be short: 13 items with page 1 starting at 12 give min(12, 1) = 1
            // cell.
            return Math.min(mCols * mRows, mAdapter.getCount() - mStart);
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(mStart + position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(mStart + position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mAdapter.getView(mStart + position, convertView, parent);
        }
    }
}
