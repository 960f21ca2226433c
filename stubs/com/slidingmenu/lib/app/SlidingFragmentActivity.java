// Stand-in for SlidingMenu's SlidingFragmentActivity (com.slidingmenu.lib): a small working
// replacement of the members this app calls, written for this build. The SlidingMenu is laid over
// the activity's content once onCreate has set it.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu mSlidingMenu;
    private boolean mSlidingActionBarEnabled = true;

    public SlidingMenu getSlidingMenu() {
        if (mSlidingMenu == null) mSlidingMenu = new SlidingMenu(this);
        return mSlidingMenu;
    }

    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    public void setBehindContentView(View view) {
        getSlidingMenu().setBehindContentView(view);
    }

    public void setSlidingActionBarEnabled(boolean enabled) {
        mSlidingActionBarEnabled = enabled;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ((ViewGroup) findViewById(android.R.id.content)).addView(getSlidingMenu(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
