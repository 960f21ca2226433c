/*
 * Pages prebuilt fragments from a list owned by TQYBActivity: getItem returns list entries instead
 * of creating fragments, and getCount follows the list's current size. Returning POSITION_NONE
 * from getItemPosition makes every page count as changed on notifyDataSetChanged, so cleared,
 * replaced or removed fragments are rebuilt from the list.
 */
package com.synero.fjfxt_v2.tqyb;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.synero.common.androidutils.LogUtils;

public class TQYBAdapter extends FragmentStatePagerAdapter {
    FragmentManager mFm;

    private ArrayList<Fragment> mlist;

    ArrayList<ArrayList<TQModel>> mTqList;

    public TQYBAdapter(FragmentManager fm, ArrayList<Fragment> list, ArrayList<ArrayList<TQModel>> tqList) {
        super(fm);
        mFm = fm;
        mlist = list;
        mTqList = tqList;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = mlist.get(position);

        LogUtils.d("show", "getItem:position=" + position + ",fragment:" + fragment.getClass().getName() + ",fragment.tag="
                + fragment.getTag());

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return (mlist == null ? 0 : mlist.size());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast requires every fragment in the list to be a TQYBFragment; any other type throws
        // ClassCastException here.
        TQYBFragment tqybFragment = (TQYBFragment) super.instantiateItem(container, position);

        LogUtils.d("show",
                "instantiateItem:position=" + position + ",fragment:" + tqybFragment.getClass().getName() + ",fragment.tag="
                        + tqybFragment.getTag());

        return tqybFragment;
    }

}
