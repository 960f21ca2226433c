/*
 * Base map fragment that, when its view is created, parses the "APP" argument string into mApp,
 * takes its "APPEXT" object into mAppExt, and records the activity's display metrics in mMetrics
 * for subclasses.
 */
package com.synero.fjfxt_v2.common.base;

import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synero.fjfxt_v2.common.fragment.FragmentListener;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONObject;

abstract public class BaseMapFragment extends Fragment implements FragmentListener {

    protected JSONObject    mApp, mAppExt;
    protected DisplayMetrics mMetrics = new DisplayMetrics();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setApp();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        return view;
    }

    protected void setApp() {
        mApp = JsonUtil.toJSONObject(getArguments().getString("APP"));
        mAppExt = mApp.optJSONObject("APPEXT");
        // A missing "APPEXT" key leaves an empty object rather than null, so opt lookups on
        // mAppExt need no null check.
        mAppExt = mAppExt == null ? new JSONObject() : mAppExt;
    }
}
