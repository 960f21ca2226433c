/*
 * Abstract base for data fragments that a subclass fills by supplying a layout id, a view setup
 * step and a data load step. On view creation the subclass's layout is inflated and passed to
 * initView. Each time the fragment is shown again, changeData reads a ParamBean from the arguments
 * under "VALUE" and then calls getData. onAttach keeps the host activity as a DataLoadListener,
 * and onClick opens a detail screen built from a JSON item plus the start and end times held in
 * paramBean.
 */
package com.synero.fjfxt_v2.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synero.fjfxt_v2.common.config.ContextKey;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.entity.ParamBean;
import com.synero.fjfxt_v2.common.fragment.DataLoadListener;

import net.synero.common.androidutils.LogUtils;

import org.json.JSONObject;

public abstract class RLBaseFragment extends BaseFragment {
    protected Bundle mBundle;
    protected DataLoadListener mDataListener;
    protected ParamBean paramBean;

    public abstract int getViewResourceID();

    public abstract void initView(View v);

    public abstract void getData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.d("fragment", "RLBaseFragment onCreateView()");
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the view is returned unattached and the fragment manager
        // adds it to the container.
        View v = inflater.inflate(getViewResourceID(), null);
        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        LogUtils.d("fragment", "RLBaseFragment onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtils.d("fragment", "RLBaseFragment onHiddenChanged()");
        super.onHiddenChanged(hidden);
        // Data is refreshed only when the fragment becomes visible, never when it is being hidden.
        if (!hidden) {
            changeData();
        }
    }

    @Override
    public void changeData() {
        LogUtils.d("fragment", "RLBaseFragment changeData()");
        // The fragment must have been given arguments holding a Serializable ParamBean under
        // "VALUE", since the bundle and the cast are used unchecked.
        mBundle = getArguments();
        paramBean = (ParamBean) mBundle.getSerializable("VALUE");
        getData();
    }

    @Override
    public void onAttach(Context context) {
        LogUtils.d("fragment", "RLBaseFragment onAttach()");
        super.onAttach(context);
        // The host activity must implement DataLoadListener; otherwise this cast throws
        // ClassCastException during attach.
        mDataListener = (DataLoadListener) getActivity();
    }

    public void onClick(Class<?> desiredClass, JSONObject obj, String type) {
        Intent intent = new Intent(getActivity(), desiredClass);
        Bundle bundle = new Bundle();
        // The IntentBean is nested in its own Bundle under "PARCEL_VALUE", and that bundle is sent
        // under "VALUE", so the receiver must unwrap both levels.
        bundle.putParcelable("PARCEL_VALUE", getDetailParams(obj, type));
        intent.putExtra("VALUE", bundle);
        intent.putExtra(ContextKey.APP, mApp.toString());
        startActivity(intent);
    }

    private IntentBean getDetailParams(JSONObject obj, String type) {
        IntentBean bean = new IntentBean();
        // paramBean is only set by changeData, so onClick needs changeData to have run at least
        // once.
        bean.setStartTime(paramBean.getStartTime());
        bean.setEndTime(paramBean.getEndTime());
        // optString yields an empty string when the key is missing, so id, name and address are
        // never null here.
        bean.setStationID(obj.optString("_id", ""));
        bean.setStationName(obj.optString("name"));
        bean.setStationAddress(obj.optString("address", ""));
        bean.setType(type);
        return bean;
    }

}
