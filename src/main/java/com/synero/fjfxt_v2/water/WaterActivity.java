/*
 * Shows water stations on a map alongside a set of tabbed list fragments, one per station
 * category. setUpFragment creates each category fragment on demand, keyed by an app code, and
 * registers it through initFragment. The footer radio group switches the visible fragment by
 * reading the app code stored as the checked button's tag. The range radio group shares the same
 * listener and only records PROVINCE or ALL. Map markers are drawn by MapDrawBiz, and both marker
 * taps and info-window taps lead to goToActivity, which opens a detail screen for the selected
 * item.
 */
package com.synero.fjfxt_v2.water;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseFragment;
import com.synero.fjfxt_v2.common.base.RLBaseActivity;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.entity.IntentBean;
import com.synero.fjfxt_v2.common.entity.SQItem;
import com.synero.fjfxt_v2.water.map.MapDrawBiz;
import com.synero.fjfxt_v2.widget.LegendView;

import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterActivity extends RLBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Each category fragment stays null until setUpFragment first receives its code. A null entry
     * makes onCheckedChanged skip the switch for that tab.
     */
    private WarnFragment mChaojingFragment;//超警
    private TideFragment mTideFragment;//潮位
    private ImportFragment mImportFragment;//重要
    private ReservoirFragment mReservoirFragment;//水库
    private AllStationFragment mAllStationFragment;//全部站
    /**
     * Created on the first buildMark call and reused for every redraw after that.
     */
    private MapDrawBiz mMapDrawBiz;

    @Override
    public int getViewResourceID() {
        return R.layout.sqfw_shi;
    }

    @Override
    public void initAppData() {
        super.initAppData();
        showAreaSelectBtn(true);
    }

    @Override
    public void setUpFragment(String appCode, int index) {
        // These codes must match the tags on the footer radio buttons that onCheckedChanged reads.
        // An unknown code does nothing. An existing instance is reused, so repeated calls never
        // add a second copy.
        switch (appCode) {
            case "sqfw$warn":
                if (mChaojingFragment == null) {
                    mChaojingFragment = new WarnFragment();
                }
                initFragment(mChaojingFragment, index);
                break;
            case "sqfw$tide":
                if (mTideFragment == null) {
                    mTideFragment = new TideFragment();
                }
                initFragment(mTideFragment, index);
                break;
            case "sqfw$reservoir":
                if (mReservoirFragment == null) {
                    mReservoirFragment = new ReservoirFragment();
                }
                initFragment(mReservoirFragment, index);
                break;
            case "sqfw$all":
                if (mAllStationFragment == null) {
                    mAllStationFragment = new AllStationFragment();
                }
                initFragment(mAllStationFragment, index);
                break;
            case "sqfw$major":
                if (mImportFragment == null) {
                    mImportFragment = new ImportFragment();
                }
                initFragment(mImportFragment, index);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The range buttons share this listener with the footer. They store the range and return
        // early, so the fragment switch below runs only for footer buttons.
        switch (checkedId) {
            case R.id.radioBtnProvince:
                mStationRange = "PROVINCE";
                mShowTimeUtil.DateChoiceDimiss();
                return;
            case R.id.radioBtnAll:
                mStationRange = "ALL";
                mShowTimeUtil.DateChoiceDimiss();
                return;
        }
        // The tab switch happens only when checkActunitIsNull returns false for the current
        // station-type selection.
        if (!checkActunitIsNull(mStationTypeSelectUtil.getCheckes())) {
            RadioButton rb = (RadioButton) radioGroup.findViewById(checkedId);
            BaseFragment mFragment = null;
            // The tag is the app code. For example, a "sqfw$tide" tag whose fragment was never set
            // up leaves mFragment null, so nothing changes.
            String code = rb.getTag().toString();
            switch (code) {
                case "sqfw$warn":
                    mFragment = mChaojingFragment;
                    break;
                case "sqfw$major":
                    mFragment = mImportFragment;
                    break;
                case "sqfw$reservoir":
                    mFragment = mReservoirFragment;
                    break;
                case "sqfw$tide":
                    mFragment = mTideFragment;
                    break;
                case "sqfw$all":
                    mFragment = mAllStationFragment;
                    break;
            }
            if (mFragment != null) {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                // The current fragment is hidden and the new one shown in a single transaction.
                // mCurFragment is updated afterwards so the next switch hides the right fragment.
                // setFragmentParams then acts on the new current fragment.
                ft.hide(mCurFragment).show(mFragment).commit();
                mCurFragment = mFragment;
                setFragmentParams();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCheLan:
                getSlidingMenu().showBehind();
                break;
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.ibRightButton:
                mShowTimeUtil.showOrHideTimeChoice();
                break;
            case R.id.ctv:
                // The tag on the ctv view carries the SQItem to open.
                SQItem sqItem = (SQItem) v.getTag();
                goToActivity(sqItem);
                break;
        }
    }

    @Override
    public void buildMark(JSONArray allDatas, String type) {
        super.buildMark(allDatas, type);
        if (mMapDrawBiz == null) {
            mMapDrawBiz = new MapDrawBiz(this, mAmap);
        }
        mMapDrawBiz.setMarkerType(type);
        // Info windows are enabled only when the type is not SQ_ALL and zoom is at least
        // SCALELEVEL. Below that zoom, or for the all-stations type, no window is shown.
        mMapDrawBiz.setShowInfoWindow(!type.equals(SQItem.SQ_ALL) && zoom >= SCALELEVEL);
        mMapDrawBiz.drawMarker(allDatas);
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        LogUtils.i("windowClick", "windowClick");
        // The inflated root is cast straight to TextView, so the tflj_pop_item layout's root must
        // be a TextView.
        View infoContent = View.inflate(getApplicationContext(), R.layout.tflj_pop_item, null);
        SQItem mSQItem = (SQItem) marker.getObject();
        TextView title_TextView = (TextView) infoContent;
        title_TextView.setText(mSQItem.showPopString());
        // The tag passes the item to the click listener below, which opens its detail screen.
        title_TextView.setTag(mSQItem);
        infoContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToActivity((SQItem) v.getTag());
            }
        });
        return infoContent;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        super.onMarkerClick(marker);
        boolean handleType = false;
        // When zoomed out, or when the type is SQ_ALL, the method returns false so the tap is not
        // consumed. Otherwise it opens the detail screen directly and returns true.
        if ((zoom < SCALELEVEL) || mType.equals(SQItem.SQ_ALL)) {
            String val = marker.isInfoWindowShown() ? "show" : "is not show";
            LogUtils.i("inforwindow", val);
            handleType = false;
        } else {
            SQItem sq = (SQItem) marker.getObject();
            goToActivity(sq);
            handleType = true;
        }
        return handleType;
    }

    private void goToActivity(SQItem sqItem) {
        JSONObject entry = sqItem.data;
        Class clazz = WaterDetailActivity.class;
        // The tide type opens the tide-specific detail screen. Every other type opens
        // WaterDetailActivity.
        if (mType.equals(SQItem.SQ_CX)) {
            clazz = WaterDetailActivityTide.class;
        }
        Intent it = new Intent(WaterActivity.this, clazz);
        IntentBean startTime = new IntentBean();
        startTime.setType(sqItem.type);
        // mTimes[0] is the start and mTimes[1] the end, each with DateConfig.END appended.
        startTime.setStartTime(mTimes[0] + DateConfig.END);
        startTime.setEndTime(mTimes[1] + DateConfig.END);
        // A missing "_id" or "name" key yields an empty string rather than failing.
        startTime.setStationID(entry.optString("_id", ""));
        startTime.setStationName(entry.optString("name", ""));
        startTime.setStationAddress(sqItem.address);
        Bundle bu = new Bundle();
        // The parcel sits under "PARCEL_VALUE" inside a Bundle stored as "VALUE", so the receiver
        // must unpack both levels.
        bu.putParcelable("PARCEL_VALUE", startTime);
        it.putExtra("VALUE", bu);
        it.putExtra("APP", getApp().toString());
        startActivity(it);
    }

    @Override
    public void initView() {
        super.initView();
        LegendView mLegendView = (LegendView) findViewById(R.id.legendView);
        mLegendView.setImage(R.mipmap.tuli_sq);
        // Both radio groups use this activity as their listener. That is why onCheckedChanged
        // checks the range button IDs before anything else.
        mRgFooter.setOnCheckedChangeListener(this);
        mRgStationRange.setOnCheckedChangeListener(this);
    }
}
