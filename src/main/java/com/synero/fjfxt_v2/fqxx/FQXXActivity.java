/*
 * Hosts the station wind screen: one FQFragment for the list and an AMap map whose markers
 * MapDrawBiz draws. initActunitComponent builds the station-type checkboxes from the
 * defaultAtcunit2 config. Their representative state is copied into the fragment's arguments when
 * the fragment is created and again in setFragmentParams. Zooming across SCALELEVEL replays the
 * last loaded data to redraw the markers. Tapping a marker's info window opens FQXXDetailActivity
 * with the station's id, name, address and time range.
 */
package com.synero.fjfxt_v2.fqxx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Marker;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.RLBaseActivity;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.entity.FQItem;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.fragment.DataLoadListener;
import com.synero.fjfxt_v2.fqxx.map.MapDrawBiz;
import com.synero.fjfxt_v2.widget.LegendView;

import it.sephiroth.slider.widget.MultiDirectionSlidingDrawer;

import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;

/**
 * 站点风况页面
 */
public class FQXXActivity extends RLBaseActivity implements
        View.OnClickListener, DataLoadListener,
        MultiDirectionSlidingDrawer.OnDrawerCloseListener, MultiDirectionSlidingDrawer.OnDrawerOpenListener {

    /**
     * Created on the first buildMark call and reused after that.
     */
    private MapDrawBiz mMapDrawBiz;


    @Override
    public int getViewResourceID() {
        return R.layout.fqxx;
    }

    @Override
    public void initAppData() {
        super.initAppData();
        showAreaSelectBtn(false);

    }

    @Override
    public void initFragmentsAndRadioButtons() {
        // A single list fragment is created; there are no tabs to choose between.
        setUpFragment(null, 0);
    }

    @Override
    public void setUpFragment(String APP, int index) {

        mCurFragment = new FQFragment();
        // 设置参数
        Bundle bundle = new Bundle();
        bundle.putString("APP", getApp().toString());
        bundle.putSerializable("VALUE", initParams());

        // The cast depends on initActunitComponent having installed an FQActUnitStationSelectUtil
        // as mStationTypeSelectUtil.
        bundle.putBoolean("Representative",
                ((FQActUnitStationSelectUtil) mStationTypeSelectUtil).getRepresentative());
        mCurFragment.setArguments(bundle);
        // 开启事务
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.add(R.id.flBody, mCurFragment);
        ft.commit();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btnCheLan:
                getSlidingMenu().showBehind();
                break;
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.ibRightButton:
                mShowTimeUtil.showOrHideTimeChoice();
                break;
        }

    }

    @Override
    public void buildMark(JSONArray array, String type) {
        super.buildMark(array, type);
        if (mMapDrawBiz == null) {
            mMapDrawBiz = new MapDrawBiz(this, mAmap);
        }
        // The last argument is true only when representative-only is off and mActunit contains
        // "18". For example, with the representative box ticked it is false whatever else is
        // selected.
        mMapDrawBiz.drwaMarker(array, zoom, !((FQActUnitStationSelectUtil) mStationTypeSelectUtil).getRepresentative() && mActunit.contains("18") ? true : false);
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        super.onMarkerClick(marker);
        // Returning false, after the base class's handling, lets the map apply its default marker
        // behaviour.
        return false;
    }

    /**
     * 构建marker的信息窗口视图
     *
     * @param marker
     * @return
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // 拿到从marker的object中将之间放置的站点信息取出,并绑定点击事件
        View view = View.inflate(getApplicationContext(),
                R.layout.tflj_pop_item, null);
        // The marker's attached object is cast to FQItem. The root of the inflated layout is
        // itself the TextView, and getSnippet builds its text.
        final FQItem item = (FQItem) marker.getObject();
        TextView title_TextView = ((TextView) view);
        title_TextView.setText(item.getSnippet(item));
        title_TextView.setTag(item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is put on the clicked view again so that popClick reads the same
                // station from it.
                v.setTag(item);
                popClick(v);
            }
        });

        return view;
    }

    /**
     * 点击弹出信息窗口的详情事件
     *
     * @param view
     */
    public void popClick(View view) {
        FQItem item = (FQItem) view.getTag();
        Intent it = new Intent(this, FQXXDetailActivity.class);
        IntentBean intentBean = new IntentBean();
        // DateConfig.END is appended to both selected times.
        intentBean.setStartTime(mTimes[0] + DateConfig.END);
        intentBean.setEndTime(mTimes[1] + DateConfig.END);
        intentBean.setStationID(item.id);
        intentBean.setStationName(item.name);
        intentBean.setStationAddress(item.address);
        Bundle bundle = new Bundle();
        // The detail data travels as a Parcelable in a nested bundle under "VALUE", with APP
        // alongside it.
        bundle.putParcelable("PARCEL_VALUE", intentBean);

        it.putExtra("VALUE", bundle);
        it.putExtra("APP", getApp().toString());
        startActivity(it);

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        super.onCameraChangeFinish(cameraPosition);
        // Each direction triggers a reload only once until the other direction happens. For
        // example, with SCALELEVEL 10, zooming from 9 to 11 replays the data, 11 to 12 does
        // nothing, and 12 to 8 replays it again.
        zoom = cameraPosition.zoom;
        LogUtils.i("zoom", "zoom--->" + zoom);
        LogUtils.i("zoom", "old_zoom--->" + zoomOld);
        if (zoom - zoomOld > 0 && zoom >= SCALELEVEL) {
            //放大操作
            LogUtils.i("zoomin", "放大操作");
            if (!isfirstzoomIn) {
                //第一次放大
                LogUtils.i("zoomin", "第一次放大");
                onLoadedData(mJSONArray, strInfo, mType);
                isfirstzoomIn = true;
                isFirstZoomOut = false;
            }
        }

        if (zoom - zoomOld < 0 && zoom < SCALELEVEL) {
            //缩小操作
            LogUtils.i("zoomin", "缩小操作");
            if (!isFirstZoomOut) {
                LogUtils.i("zoomin", "第一次缩小");
                onLoadedData(mJSONArray, strInfo, mType);
                isFirstZoomOut = true;
                isfirstzoomIn = false;
            }
        }


        // Remembered so the next camera change can tell whether the map zoomed in or out.
        zoomOld = zoom;
    }

    @Override
    public void initView() {
        super.initView();
        LegendView legendView = (LegendView) findViewById(R.id.legendView);
        legendView.setImage(R.mipmap.icon_fq_tuli);
    }

    @Override
    public void initActunitComponent() {
        // The default station types come from defaultAtcunit2. Because the listener is already
        // attached, applying them also applies the exclusion rules.
        JSONArray defaultAtcunitArray = getAppExt().optJSONArray("defaultAtcunit2");
        mStationTypeSelectUtil = new FQActUnitStationSelectUtil(TempTimeView, checkChangedCallBack);
        mStationTypeSelectUtil.setCheckes(defaultAtcunitArray);
        // The initial selection is captured after the defaults have been applied.
        mActunit = mStationTypeSelectUtil.getCheckes();
        ((FQActUnitStationSelectUtil) mStationTypeSelectUtil).getRepresentative();
    }

    @Override
    public void setFragmentParams() {
        super.setFragmentParams();
        // Refreshes the flag in the existing fragment's arguments so that FQFragment.getData reads
        // the current value on its next load.
        mCurFragment.getArguments().putBoolean("Representative",
                ((FQActUnitStationSelectUtil) mStationTypeSelectUtil).getRepresentative());
    }
}
