/*
 * Hosts the rainfall views as fragments keyed by app codes such as yqfw$ljtj, alongside a map
 * whose markers open station details. setUpFragment creates each fragment on its first request and
 * keeps it for reuse. onCheckedChanged is shared by the area, station-range and footer radio
 * groups: it either stores a statistics or range choice, or hides the current fragment and shows
 * the one named by the tapped button's tag. After a switch, the county/town selector appears only
 * for MagnitudeFragment, and the map controls are adjusted for DistributionFragment. Marker taps
 * and info windows lead to goToActivity, which reads the station fields that match the current
 * fragment.
 */
package com.synero.fjfxt_v2.rainfall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.RLBaseActivity;
import com.synero.fjfxt_v2.common.base.RLBaseFragment;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.entity.YQItem;
import com.synero.fjfxt_v2.rainfall.map.MapDrawBiz;
import com.synero.fjfxt_v2.widget.LegendView;

import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;

public class RainActivity extends RLBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private LinearLayout mLinearSelectStatistics;

    private ExtremeFragment mExtremeFragment;
    private ShortTimeRainfallFragment mDuanLiShiJiangYuFrageFragment;
    private DistributionFragment mDistributionFragment;
    private MagnitudeFragment mMagnitudeFragment;
    private AllStationFragment mAllStationFragment;

    private View mLLTimeMsg;
    private View mViewLine;

    private RadioGroup mRgArea;

    private MapDrawBiz mMapDrawBiz;

    @Override
    public int getViewResourceID() {
        return R.layout.yqfw;
    }

    @Override
    public void initAppData() {
        super.initAppData();
        // The area selection button is turned on after the base setup has run.
        showAreaSelectBtn(true);
    }

    @Override
    public void setUpFragment(String appCode, int position) {
        // Each code keeps one fragment instance in a field, so onCheckedChanged can later find it
        // by the same code. An unknown code creates nothing.
        switch (appCode) {
        case "yqfw$ljtj":
            if (mMagnitudeFragment == null) {
                mMagnitudeFragment = new MagnitudeFragment();
            }
            initFragment(mMagnitudeFragment, position);
            break;
        case "yqfw$jzyl":
            if (mExtremeFragment == null) {
                mExtremeFragment = new ExtremeFragment();
            }
            initFragment(mExtremeFragment, position);
            break;
        case "yqfw$dsqy":
            if (mDuanLiShiJiangYuFrageFragment == null) {
                mDuanLiShiJiangYuFrageFragment = new ShortTimeRainfallFragment();
            }
            initFragment(mDuanLiShiJiangYuFrageFragment, position);

            break;
        case "yqfw$qyjy":
            if (mDistributionFragment == null) {
                mDistributionFragment = new DistributionFragment();
            }
            initFragment(mDistributionFragment, position);
            break;
        case "yqfw$all":
            if (mAllStationFragment == null) {
                mAllStationFragment = new AllStationFragment();
            }
            initFragment(mAllStationFragment, position);
            break;
        }
    }


    /**
     * 初始化界面
     */
    @Override
    public void initView() {
        super.initView();
        mLLTimeMsg = findViewById(R.id.ll_time_msg);
        mViewLine = findViewById(R.id.lineleft);
        mRgArea = (RadioGroup) findViewById(R.id.radioGroupArea);
        mLinearSelectStatistics = (LinearLayout) findViewById(R.id.linearSelectStatistics);

        LegendView lvLegend = (LegendView) findViewById(R.id.legendView);
        lvLegend.setImage(R.mipmap.tuli_yq);
        
        // One listener serves all three groups. mRgStationRange and mRgFooter are inherited fields
        // and must already be set when this runs.
        mRgStationRange.setOnCheckedChangeListener(this);
        mRgArea.setOnCheckedChangeListener(this);
        mRgFooter.setOnCheckedChangeListener(this);
        mLLTimeMsg.setOnClickListener(this);
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RLBaseFragment fragment = null;
        // Cases are matched by button id. The county, town, province and all buttons are handled
        // first, and any other id is treated as a footer tab. These four cases only store the
        // choice and close the date picker; nothing here reloads data for them.
        switch (checkedId) {
        case R.id.radioBtnCounty:
            mSelectStatistics = "county";
            mShowTimeUtil.DateChoiceDimiss();
            break;
        case R.id.radioBtnTown:
            mSelectStatistics = "town";
            mShowTimeUtil.DateChoiceDimiss();
            break;
        case R.id.radioBtnProvince:
            mStationRange = "PROVINCE";
            mShowTimeUtil.DateChoiceDimiss();
            break;
        case R.id.radioBtnAll:
            mStationRange = "ALL";
            mShowTimeUtil.DateChoiceDimiss();
            break;
        default:
            // When the inherited check on the selected station types returns true, the switch is
            // abandoned before any fragment changes.
            if (checkActunitIsNull(mStationTypeSelectUtil.getCheckes()))
                return;
            
            RadioButton rb = (RadioButton) group.findViewById(checkedId);
            // The tag must be one of the app codes used in setUpFragment. If that code's fragment
            // was never created, fragment stays null and no transaction runs, but the selector and
            // map controls below are still refreshed.
            String tag = rb.getTag().toString();
            switch (tag) {
            case "yqfw$ljtj":
                fragment = mMagnitudeFragment;
                break;
            case "yqfw$jzyl":
                fragment = mExtremeFragment;
                break;
            case "yqfw$dsqy":
                fragment = mDuanLiShiJiangYuFrageFragment;
                break;
            case "yqfw$qyjy":
                fragment = mDistributionFragment;
                break;
            case "yqfw$all":
                fragment = mAllStationFragment;
                break;
            }
            if (fragment != null) {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                // Fragments are hidden and shown rather than replaced, so each keeps its views and
                // data. mCurFragment must be non-null here, and setFragmentParams then works on
                // the new current fragment.
                ft.hide(mCurFragment).show(fragment).commit();
                mCurFragment = fragment;
                setFragmentParams();
            }
            showOrHideStatisticsSelect(mCurFragment instanceof MagnitudeFragment);
            contrlMapUseable();
            break;
        }
    }
    
    /**
     * 显示或隐藏统计对象选择项
     * 
     * @param isShow
     */
    private void showOrHideStatisticsSelect(boolean isShow) {
        mLinearSelectStatistics.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
    
    private void contrlMapUseable() {
        // The distribution view drops the map button and divider and adds the time bar to the
        // drawer's touchable ids. Every other view lets only btnCheLan respond.
        if (mCurFragment instanceof DistributionFragment) {
            mIbMap.setVisibility(View.GONE);
            mViewLine.setVisibility(View.GONE);
            mSlidingDrawer.setTouchableIds(new int[] { R.id.btnCheLan, R.id.ll_time_msg });
        } else {
            mIbMap.setVisibility(View.VISIBLE);
            mViewLine.setVisibility(View.VISIBLE);
            mSlidingDrawer.setTouchableIds(new int[] { R.id.btnCheLan });
        }
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_time_msg:
            // Matches contrlMapUseable: the time bar closes the drawer only while the distribution
            // view is showing.
            if (mCurFragment instanceof DistributionFragment) {
                mSlidingDrawer.close();
            }
            break;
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
        // The drawing helper is created on the first call and then reused with the current zoom
        // and marker type.
        if (mMapDrawBiz == null) {
            mMapDrawBiz = new MapDrawBiz(this, mAmap);
        }
        mMapDrawBiz.drwaMarker(array, zoom, type);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        super.onMarkerClick(marker);
        // Below SCALELEVEL zoom, or for the YQ_ALL type, returning false leaves the map's default
        // marker handling in place, and the log records whether the info window is showing.
        // Otherwise the tap opens details directly and is consumed.
        if (zoom < SCALELEVEL || mType.equals(YQItem.YQ_ALL)) {
            LogUtils.i("inforwindow", marker.isInfoWindowShown() ? "show" : "can't show");
            return false;
        } else {
            goToActivity((YQItem) marker.getObject());
        }
        return true;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        final View view = View.inflate(getApplicationContext(), R.layout.tflj_pop_item, null);
        // The popup layout's root must be a TextView, since it is cast directly. Its text comes
        // from the marker's YQItem, using the key from getJsonKey.
        TextView title_TextView = (TextView) view;
        final YQItem item = (YQItem) marker.getObject();
        title_TextView.setText(item.getSnippet(item, getJsonKey()));
        title_TextView.setTag(item);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 查看详情
                goToActivity(item);
            }
        });
        return view;
    }

    /**
     * 跳转到activity 公共
     * 
     * @param item
     */
    private void goToActivity(YQItem item) {
        Intent it = new Intent(this, RainDetailActivity.class);
        it.putExtra("APP", getApp().toString());
        IntentBean intentBean = new IntentBean();
        // mTimes needs at least two entries, and DateConfig.END is appended to both dates.
        intentBean.setStartTime(mTimes[0] + DateConfig.END);
        intentBean.setEndTime(mTimes[1] + DateConfig.END);
        // Magnitude rows carry station_id and station_name, while the other views use id and name.
        // Both share the address field.
        if (mCurFragment instanceof MagnitudeFragment) {
            intentBean.setStationID(item.station_id);
            intentBean.setStationName(item.station_name);
            intentBean.setStationAddress(item.address);
        } else {
            intentBean.setStationID(item.id);
            intentBean.setStationName(item.name);
            intentBean.setStationAddress(item.address);
        }
        Bundle bundle = new Bundle();
        // The receiver finds the IntentBean under PARCEL_VALUE inside the bundle stored as VALUE,
        // next to the app string under APP.
        bundle.putParcelable("PARCEL_VALUE", intentBean);
        it.putExtra("VALUE", bundle);
        startActivity(it);
    }

    private String getJsonKey() {
        // Short-time, distribution and all-station views read sum_val. Magnitude, extreme and any
        // other view fall back to val.
        if (mCurFragment instanceof ShortTimeRainfallFragment) {
            return "sum_val";
        } else if (mCurFragment instanceof DistributionFragment) {
            return "sum_val";
        } else if (mCurFragment instanceof AllStationFragment) {
            return "sum_val";
        } else {
            return "val";
        }
    }
}
