/*
 * Base screen for rainfall pages that ties together a map, a sliding drawer, a time and
 * station-type chooser, a right-side area and basin menu, and a footer of radio buttons.
 * initComponent loads the layout and views; initAppData then reads settings from AppExt, resolves
 * the default area, builds the choosers and menu, computes the filter and adds fragments in one
 * transaction. User choices update shared fields such as mTimes, mActunit, mCode and mFilter.
 * initParams packs those fields into a ParamBean, which notifyFragment stores in the current
 * fragment's "VALUE" argument before asking it to reload. Loaded data comes back through
 * onLoadedData and is cached so that map zoom changes can redraw it.
 */
package com.synero.fjfxt_v2.common.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.slidingmenu.lib.SlidingMenu;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.DateConfig;
import com.synero.fjfxt_v2.common.config.PermissionConfig;
import com.synero.fjfxt_v2.common.entity.ParamBean;
import com.synero.fjfxt_v2.common.fragment.DataLoadListener;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.synero.fjfxt_v2.common.scheme.SchemeBean;
import com.synero.fjfxt_v2.common.sliding.SlidingSelectBiz;
import com.synero.fjfxt_v2.common.util.ActUnitStationSelectUtil;
import com.synero.fjfxt_v2.common.util.CheckChangedCallBack;
import com.synero.fjfxt_v2.common.util.RLCheckBoxUtil;
import com.synero.fjfxt_v2.common.util.ShowTimeUtil;
import com.synero.fjfxt_v2.login.OAuth;
import com.synero.fjfxt_v2.rainfall.mvp.config.QuYuJiangYuConfig;
import com.synero.fjfxt_v2.rainfall.mvp.contract.RLContract;
import com.synero.fjfxt_v2.sp.AppShare;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import it.sephiroth.slider.widget.MultiDirectionSlidingDrawer;

import java.util.List;

import me.grantland.widget.AutofitTextView;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.TimeUtils;
import net.synero.common.androidutils.ToastUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 雨量界面的基类
 */
@SuppressLint("Registered")
public class RLBaseActivity extends BaseActivity implements View.OnClickListener, RLContract.IView,
        RadioGroup.OnCheckedChangeListener, MultiDirectionSlidingDrawer.OnDrawerCloseListener, MultiDirectionSlidingDrawer.OnDrawerOpenListener, DataLoadListener {

    /**
     * One radio button per shown app node is added to mRgFooter, each tagged with its APPCODE.
     */
    protected RadioGroup                mRgFooter, mRgStationRange;
    protected MultiDirectionSlidingDrawer mSlidingDrawer;
    protected ImageButton               mIbMap;
    protected AutofitTextView           mTvTime, mTvMessage;
    protected MapView                   mMap;
    protected Button                    mBtnQuyu;

    protected SlidingSelectBiz              mSlidingSelectBiz;
    protected FragmentTransaction           fragmentTransaction;
    protected RLCheckBoxUtil                mStationTypeSelectUtil;
    protected View                          TempTimeView;
    protected ShowTimeUtil                  mShowTimeUtil;
    /**
     * Set from the launching Intent's "VALUE" bundle; when present it overrides the saved area and
     * picks the default footer page, and it is null when the screen was opened without one.
     */
    protected SchemeBean                    schemeBean;


    /**
     * 放大地图零界值
     */
    public static int SCALELEVEL;

    /**
     * 获取实况--站点范围id 前缀 福建省
     */
    public static String stationRangePrefixProvince;
    /**
     * 获取实况--站点范围id 前缀 全国
     */
    public static String stationRangePrefixAll;

    /**
     * Static, so the area label is shared by every instance of this class and its subclasses;
     * initDefaultArea and the menu callbacks overwrite it.
     */
    public static String mShowArea = "全省";

    protected BaseFragment  mCurFragment;
    private JSONArray       mAppNodeArray;
    /**
     * Two entries, start then end, each in "yyyy-MM-dd HH:mm" form as showTime expects.
     */
    protected String[]      mTimes;
    /**
     * Built by filterData from an AppExt template; it stays empty until then, or when the filter
     * type has no template.
     */
    protected String        mFilter = "";
    protected String        mFilterType = QuYuJiangYuConfig.DISHI;

    protected String  mActunit; // 实况站类型: 国家站、区域站等
    protected String  mStationRange = "PROVINCE"; // 所属范围: 全国、省站
    protected String  mType;
    protected String  mCode = "";
    protected String  area_level = "";
    protected float   zoom;
    protected String  mSelectStatistics = "county";
    /**
     * Zoom of the previous camera change; it starts at 0, so the first change counts as zooming
     * in.
     */
    protected float   zoomOld = 0;
    /**
     * These two flags make each zoom-in or zoom-out across SCALELEVEL redraw only once, until the
     * opposite crossing resets the other flag.
     */
    protected boolean isfirstzoomIn = false;
    protected boolean isFirstZoomOut = false;
    /**
     * mJSONArray, strInfo and mType cache the last onLoadedData arguments so a zoom crossing can
     * replay them.
     */
    protected JSONArray mJSONArray = null;
    protected String strInfo;
    private PermissionRequest permissionRequest;

    /**
     * Handed to the station-type checkbox helper in initActunitComponent so it can close the date
     * chooser or report that no station type is checked.
     */
    public CheckChangedCallBack checkChangedCallBack = new CheckChangedCallBack() {
        @Override
        public void DateChoiceDimiss() {
            mShowTimeUtil.DateChoiceDimiss();
        }

        @Override
        public void actUnitEmpty() {
            ToastUtils.showShortToast(RLBaseActivity.this, R.string.actunit_empty);
        }
    };
    /**
     * With no station type checked, onOK shows a toast and returns while the chooser is still
     * open; otherwise it hides the chooser, takes the chosen times, refreshes the label without
     * extra info and pushes new parameters to the current fragment.
     */
    private ShowTimeUtil.TimeClick click = new ShowTimeUtil.TimeClick() {

        @Override
        public void onOK() {
            mActunit = mStationTypeSelectUtil.getCheckes();
            if (checkActunitIsNull(mActunit)) {
                return;
            }
            mShowTimeUtil.showOrHideTimeChoice();
            mTimes = mShowTimeUtil.getTime();
            showTime("");
            notifyFragment();
        }

        @Override
        public void onCancel() {
            mShowTimeUtil.showOrHideTimeChoice();
        }
    };

    /**
     * Must be called while fragmentTransaction is open, between its creation in initAppData and
     * the commit in initFragmentsAndRadioButtons. Only offset 0 becomes mCurFragment, stays
     * visible and gets LOADDATA true; any other offset is added hidden with LOADDATA false. The
     * "VALUE" argument holds the parameters current at this moment.
     */
    protected void initFragment(RLBaseFragment fragment, int offset) {
        Bundle bundle = new Bundle();
        bundle.putString("APP", getApp().toString());
        bundle.putInt("MAPSIZE", 0);
        bundle.putBoolean("LOADDATA", offset == 0);
        bundle.putSerializable("VALUE", initParams());
        fragment.setArguments(bundle);
        fragmentTransaction.add(R.id.flBody, fragment);
        if (offset == 0) {
            mCurFragment = fragment;
        } else {
            fragmentTransaction.hide(fragment);
        }
    }

    /**
     * Every selection except onLongLiuYuClick goes through refreshData, which refilters, reloads
     * the current fragment and closes the menu; onLongLiuYuClick only recomputes the filter with
     * code "0" and the LIUYU type.
     */
    SlidingSelectBiz.SelectCallback mSelectCallback = new SlidingSelectBiz.SelectCallback() {

        @Override
        public void onQuanShengSelect() {
            // The whole-province choice uses the app's default area name, or "全省" when that is
            // empty, together with DEFAULTCODE from AppExt and the DISHI filter type.
            mShowArea = StringUtils.isEmpty(BaseApplication.mDefaultAreaName) ? "全省" : BaseApplication.mDefaultAreaName;
            refreshData(getAppExt().optString("DEFAULTCODE"), QuYuJiangYuConfig.DISHI);
        }

        @Override
        public void onLongLiuYuClick() {
            filterData("0", QuYuJiangYuConfig.LIUYU);
        }

        @Override
        public void onLiuYuSelect(String liuyu, String liyuCode) {
            mShowArea = liuyu;
            refreshData(liyuCode, QuYuJiangYuConfig.LIUYU);
        }

        @Override
        public void onDiShiSelect(String area, String areaCode) {
            mShowArea = area;
            refreshData(areaCode, QuYuJiangYuConfig.DISHI);
        }

        @Override
        public void onCurLocSelect(String area, String areaCode) {
            mShowArea = area;
            refreshData(areaCode, QuYuJiangYuConfig.DISHI);
        }

    };

    /**
     * Reads the current fields on every call, so the parameters reflect the latest choices. The
     * code 350000 is sent as an empty string, the same rule filterData applies to the filter
     * placeholder.
     */
    protected ParamBean initParams() {
        ParamBean paramBean = new ParamBean();
        paramBean.setStartTime(DateConfig.doTime(mTimes[0] + DateConfig.END));
        paramBean.setEndTime(DateConfig.doTime(mTimes[1] + DateConfig.END));
        paramBean.setFilter(mFilter);
        paramBean.setAtcunit(mActunit);
        paramBean.setCode("350000".equals(mCode) ? "" : mCode);
        paramBean.setStationRange(mStationRange);
        paramBean.setSelectStatistics(mSelectStatistics);
        paramBean.setFilterType(mFilterType);
        paramBean.setShowArea(mShowArea);
        return paramBean;
    }

    @Override
    public void onCheckedChanged(RadioGroup bidRadioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.radioBtnAll:
                mStationRange = "ALL";
                mShowTimeUtil.DateChoiceDimiss();
                break;
            case R.id.radioBtnProvince:
                mStationRange = "PROVINCE";
                mShowTimeUtil.DateChoiceDimiss();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The back button finishes the screen, the right title button toggles the time chooser,
        // and btnCheLan opens the area menu.
        switch (v.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.ibRightButton:
                mShowTimeUtil.showOrHideTimeChoice();
                break;
            case R.id.btnCheLan:
                getSlidingMenu().showBehind();
                break;
        }
    }

    /**
     * Arguments are updated before changeData so the fragment reads the new VALUE when it reloads;
     * reversing the order would reload with the old parameters.
     */
    @Override
    public void notifyFragment() {
        setFragmentParams();
        mCurFragment.changeData();
    }

    @Override
    public void setFragmentParams() {
        mCurFragment.getArguments().putSerializable("VALUE", initParams());
    }

    @Override
    public int getViewResourceID() {
        return 0;
    }

    /**
     * Looks up the shared views. initAppData and the choosers later read mMap and TempTimeView, so
     * this must run before them. The drawer reports open and close events to this activity.
     */
    @Override
    public void initView() {
        TempTimeView = findViewById(R.id.rlTimeChoice);
        mRgFooter = (RadioGroup) findViewById(R.id.rgfooter);
        mBtnQuyu = (Button) findViewById(R.id.btnCheLan);
        mSlidingDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.sdMap);
        mIbMap = (ImageButton) findViewById(R.id.ibmap);
        mTvTime = (AutofitTextView) findViewById(R.id.tvTime);
        mRgStationRange = (RadioGroup) findViewById(R.id.radioGroupStationRange);
        mMap = (MapView) findViewById(R.id.map);
        mSlidingDrawer.setOnDrawerCloseListener(this);
        mSlidingDrawer.setOnDrawerOpenListener(this);
        mBtnQuyu.setOnClickListener(this);
        mSlidingDrawer.setTouchableIds(new int[]{R.id.btnCheLan});
    }

    /**
     * Hiding the area button also turns off swiping, so the area menu can then be reached neither
     * by swipe nor by button.
     */
    public void showAreaSelectBtn(boolean isShow) {
        mBtnQuyu.setVisibility(isShow ? View.VISIBLE : View.GONE);
        getSlidingMenu().setTouchModeAbove(isShow ? SlidingMenu.TOUCHMODE_FULLSCREEN : SlidingMenu.TOUCHMODE_NONE);
    }

    /**
     * While the drawer is open, slide-menu swipes are disabled so the two gestures don't compete.
     * Closing it restores full-screen swipes.
     */
    @Override
    public void onDrawerOpened() {
        mIbMap.setImageResource(R.mipmap.icon_list);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    @Override
    public void onDrawerClosed() {
        mIbMap.setImageResource(R.mipmap.icon_map);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    /**
     * Runs the base setup first, then loads this screen's layout and views, and only then asks for
     * location permission; the result goes to listener.
     */
    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(getViewResourceID());
        initView();

        permissionRequest = new PermissionRequest(this, listener);
        permissionRequest.requestLocationPermission();
    }

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
        }

        // Only the SMS-and-call request code is handled. A permanently denied permission opens
        // the settings dialog with the same code; any other denial shows a toast and closes the
        // screen.
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == PermissionConfig.SEND_SMS_AND_CALL_PHONE) {
                if (AndPermission.hasAlwaysDeniedPermission(RLBaseActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(RLBaseActivity.this, PermissionConfig.SEND_SMS_AND_CALL_PHONE).show();
                } else {
                    ToastUtils.showShortToast(RLBaseActivity.this, R.string.permission_error);
                    RLBaseActivity.this.finish();
                }
            }
        }
    };

    /**
     * The default range comes from DateConfig, with the REQUEST_DATA_START_TIME_AT_8AM flag
     * defaulting to false. The helper shows its chooser inside TempTimeView and reports OK or
     * cancel through click.
     */
    @Override
    public void initTimeComponent() {
        mTimes = DateConfig.getDefaultTime(getAppExt().optBoolean("REQUEST_DATA_START_TIME_AT_8AM",
                false));
        mShowTimeUtil = new ShowTimeUtil(this, TempTimeView);
        mShowTimeUtil.setTime(mTimes);
        mShowTimeUtil.setTimeClick(click);
    }

    @Override
    public void initAppData() {
        super.initAppData();
        // Hands the map view to the base class field mMapView.
        mMapView = mMap;
        // This transaction stays open until initFragmentsAndRadioButtons commits it, so every
        // initFragment call in between lands in a single commit.
        fragmentTransaction = mFragmentManager.beginTransaction();

        JSONObject ext = getAppExt();
        // These static values are overwritten on each initAppData from AppExt, defaulting to zoom
        // level 10 and to the OAuth prefixes.
        SCALELEVEL = ext.optInt("SCALELEVEL", 10);
        stationRangePrefixAll = ext.optString("STATION_RANGE_PREFIX_ALL", OAuth.STATION_RANGE_PREFIX_ALL);
        stationRangePrefixProvince = ext.optString("STATION_RANGE_PREFIX_PROVINCE", OAuth.STATION_RANGE_PREFIX_PROVINCE);

        // APPNODE is a JSON array string inside the App object; each node drives one footer button
        // when its APPSHOW is true.
        mAppNodeArray = JsonUtil.toJSONArray(getApp().optString("APPNODE"));
        Intent intent = getIntent();
        // The scheme is read before initDefaultArea runs, which lets it override the saved area.
        Bundle bleExtra = intent == null ? null : intent.getBundleExtra("VALUE");
        schemeBean = bleExtra == null ? null : (SchemeBean) bleExtra.getParcelable("SCHEME");
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_sjxz);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);

        // The order of these calls matters. initDefaultArea sets mCode and mFilterType, and
        // initTimeComponent sets mTimes; filterData and its showTime call read all three. mActunit
        // must be set before fragments are built, because initParams sends it.
        initDefaultArea();
        initMap();
        initTimeComponent();
        initActunitComponent();
        setUpSlideMenu();
        filterData(mCode, mFilterType);
        initFragmentsAndRadioButtons();
    }

    /**
     * Starts from the saved "curareacode" entry. A scheme then replaces the name and code and sets
     * the filter type from its area type: "area" gives DISHI, "basin" gives LIUYU, and any other
     * value leaves the type unchanged. area_level always comes from the saved entry.
     */
    public void initDefaultArea() {
        JSONObject areaInfo = AppShare.getValue(this, "curareacode");
        mShowArea = areaInfo.optString("area_name");
        mCode = areaInfo.optString("area_code");
        area_level = areaInfo.optString("area_level", "");
        if (schemeBean != null) {
            mShowArea = schemeBean.getAreaName();
            mCode = schemeBean.getAreaCode();
            if ("area".equals(schemeBean.getAreaType()))
                mFilterType = QuYuJiangYuConfig.DISHI;
            else if ("basin".equals(schemeBean.getAreaType()))
                mFilterType = QuYuJiangYuConfig.LIUYU;
        }
    }

    @Override
    public void filterData(String code, String type) {
        mCode = code;
        mFilterType = type;
        String filterString = "";
        if (QuYuJiangYuConfig.DISHI.equals(type))
            filterString = getAppExt().optString("F_AREA", "");
        else if (QuYuJiangYuConfig.LIUYU.equals(type))
            filterString = getAppExt().optString("F_LY", "");

        mFilter = StringUtils.replace(filterString, "@f@", "350000".equals(code) ? "" : code);
        showTime("");
    }

    /**
     * defaultAtcunit preselects the checkboxes; mActunit is then read back from the helper so it
     * matches what is actually checked.
     */
    @Override
    public void initActunitComponent() {
        JSONArray jsonArray = getAppExt().optJSONArray("defaultAtcunit");
        mStationTypeSelectUtil = new ActUnitStationSelectUtil(TempTimeView, checkChangedCallBack);
        mStationTypeSelectUtil.setCheckes(jsonArray);
        mActunit = mStationTypeSelectUtil.getCheckes();
    }


    /**
     * Sets up a right-side menu with swiping enabled. The helper fills it using the CITY and LY
     * AppExt values, which are empty when absent, and reports choices through mSelectCallback.
     */
    @Override
    public void setUpSlideMenu() {
        super.setupSlidemenu(R.layout.sqfw_diqu, SlidingMenu.RIGHT, SlidingMenu.TOUCHMODE_FULLSCREEN, false);
        mSlidingSelectBiz = new SlidingSelectBiz(this, mSlidingView);
        mSlidingSelectBiz.setCallback(mSelectCallback);
        mSlidingSelectBiz.requestAreaAndBasin(getAppExt().optString("CITY", ""), getAppExt().optString("LY", ""));
    }

    /**
     * Does nothing here, so this class adds no fragment on its own; mCurFragment is set only
     * through initFragment.
     */
    @Override
    public void setUpFragment(String appCode, int offset) {
    }

    /**
     * Each button gets weight 1 and its APPCODE as its tag; defaultShowPage matches on that tag.
     */
    @Override
    public void setUpRadioButton(JSONObject jsonData, String appCode, int offset) {
        RadioButton radio = (RadioButton) LayoutInflater.from(RLBaseActivity.this).inflate(R.layout.sqfw_radio, null);
        radio.setText(jsonData.optString("APPNAME"));
        radio.setTag(appCode);
        RadioGroup.LayoutParams layout = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT, 1);
        radio.setLayoutParams(layout);
        mRgFooter.addView(radio);
    }

    /**
     * Checks the button whose tag equals the scheme's default page, or the first button when there
     * is no scheme or no match.
     */
    @Override
    public void defaultShowPage() {
        String defaultShow = schemeBean == null ? "" : schemeBean.getDefaultShow();
        int showPage = 0;
        int childCount = mRgFooter.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Object tag = mRgFooter.getChildAt(i).getTag();
            String tagValue = tag.toString();
            if (tagValue.equals(defaultShow)) {
                showPage = i;
                break;
            }
        }

        ((RadioButton) mRgFooter.getChildAt(showPage)).setChecked(true);
    }


    /**
     * The offset passed to setUpFragment is the node's index in APPNODE, counting hidden nodes.
     * The local offset counts only shown nodes and becomes the weight sum: with five nodes of
     * which three have APPSHOW true, the sum is 3 and each button takes a third of the width.
     * Nothing is committed when APPNODE is empty.
     */
    @Override
    public void initFragmentsAndRadioButtons() {
        if (JsonUtil.getLength(mAppNodeArray) != 0) {
            int length = mAppNodeArray.length(), offset = 0;
            for (int i = 0; i < length && length > 0; i++) {
                JSONObject node = mAppNodeArray.optJSONObject(i);
                String appCode = node.optString("APPCODE");
                if (node.optBoolean("APPSHOW")) {
                    setUpFragment(appCode, i);
                    setUpRadioButton(node, appCode, i);
                    offset++;
                }
            }
            fragmentTransaction.commit();
            mRgFooter.setWeightSum(offset);
            defaultShowPage();
        }
    }

    /**
     * Converts both times from "yyyy-MM-dd HH:mm" to "MM月dd日HH:mm" on the first line and puts the
     * area on the second. A non-empty str is appended after a comma, so "x" ends the label with
     * "全省,x", while an empty str adds nothing.
     */
    @Override
    public void showTime(String str) {
        String startStr = TimeUtils.changeDateFormat(mTimes[0], "yyyy-MM-dd HH:mm",
                "MM月dd日HH:mm");
        String endStr = TimeUtils.changeDateFormat(mTimes[1], "yyyy-MM-dd HH:mm",
                "MM月dd日HH:mm");
        String subInfoStr = StringUtils.isEmpty(str) ? "" : "," + str;
        mTvTime.setText(String.format("%s至%s\n%s%s", startStr, endStr, mShowArea, subInfoStr));
    }

    /**
     * Recomputes the filter, reloads the current fragment, and closes the menu by showing the
     * content above it.
     */
    @Override
    public void refreshData(String code, String type) {
        filterData(code, type);
        notifyFragment();
        getSlidingMenu().showAbove();
    }

    /**
     * Caches the results before redrawing so onCameraChangeFinish can replay them at a new zoom.
     */
    @Override
    public void onLoadedData(JSONArray data, String info, String type) {
        mJSONArray = data;
        strInfo = info;
        mType = type;
        showTime(info);
        buildMark(data, type);
    }

    /**
     * The data and type are not used here; the area is redrawn for the current zoom and area code.
     * zoom stays 0 until the first camera change.
     */
    @Override
    public void buildMark(JSONArray data, String type) {
        drawArea(zoom, mCode);
    }

    /**
     * Shows a toast and returns true for null or empty types, so callers can return early.
     */
    @Override
    public boolean checkActunitIsNull(String types) {
        if (StringUtils.isEmpty(types)) {
            ToastUtils.showShortToast(this, R.string.actunit_empty);
            return true;
        }
        return false;
    }

    /**
     * Redraws only when the zoom crosses SCALELEVEL. With SCALELEVEL 10, zooming from 9 to 10
     * replays the cached data and sets the zoom-in flag, and 10 to 12 does nothing. Then 12 to 9
     * replays again and sets the zoom-out flag, and 9 to 8 does nothing. Each crossing clears the
     * opposite flag, so the next crossing in the other direction fires.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        super.onCameraChangeFinish(cameraPosition);
        zoom = cameraPosition.zoom;
        LogUtils.i("zoom", "zoom--->" + zoom);
        LogUtils.i("zoom", "zoomOld--->" + zoomOld);
        // 放大并越过临界级别时重绘
        if (zoom-zoomOld > 0 && zoom >= SCALELEVEL) {
            LogUtils.i("zoomin","放大操作");
            if (!isfirstzoomIn) {
                LogUtils.i("zoomin","第一次放大");
                onLoadedData(mJSONArray, strInfo, mType);
                isfirstzoomIn = true;
                isFirstZoomOut = false;
            }
        }else if (zoom-zoomOld < 0 && zoom < SCALELEVEL) {
            LogUtils.i("zoomin","缩小操作");
            if (!isFirstZoomOut) {
                LogUtils.i("zoomin","第一次缩小");
                onLoadedData(mJSONArray, strInfo, mType);
                isFirstZoomOut = true;
                isfirstzoomIn = false;
            }
        }
        // Stored after the checks so the next change compares against this one.
        zoomOld = zoom;
    }
}
