/*
 * Base fragment that reads the same APP JSON as the activities, taken from its arguments bundle,
 * and offers lookups into its APPEXT object. onCreateView parses the JSON and records the screen's
 * display metrics before a subclass builds its view.
 */
package com.synero.fjfxt_v2.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synero.fjfxt_v2.common.fragment.FragmentListener;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements FragmentListener {

    protected JSONObject mApp;
    protected JSONObject mAppExt;

    protected DisplayMetrics mMetrics = new DisplayMetrics();

    /**
     * The Fragment default onCreateView returns null, so subclasses supply their own view. They
     * still need to call this to fill mApp and mMetrics.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        setApp();
        View v = super.onCreateView(inflater, container, savedInstanceState);

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        return v;
    }

    /*
     * 设置mApp和mAppExt
     */

    protected void setApp() {
        mApp = JsonUtil.toJSONObject(getArguments().getString("APP"));
        mAppExt = mApp.optJSONObject("APPEXT");
        mAppExt = mAppExt == null ? new JSONObject() : mAppExt;
    }

    public String getAppExtString(String extStr, String defaultStr) {
        return mAppExt.optString(extStr, defaultStr);
    }

    public String getAppExtString(String extStr) {
        return getAppExtString(extStr, "");
    }
}
