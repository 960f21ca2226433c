/*
 * Base class for the app's screens. onCreate runs a fixed sequence of BaseInitial hooks: slide
 * menu, title window feature, subclass components, title bar, buttons, then the APP JSON read from
 * the intent. A subclass that assigns mMapView and calls initMap gets map listeners, lifecycle
 * forwarding and an initial camera position taken from APPEXT. The class also holds the title-bar
 * button helpers and factories for the loading and message dialogs.
 */
package com.synero.fjfxt_v2.common.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.android.debug.hv.ViewServer;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.drawmapline.DrawMap;
import com.synero.ui.other.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import net.synero.common.androidutils.LogUtils;

import org.json.JSONObject;

/**
 * Every AMap callback has an empty or default body here, so a subclass overrides only the ones it
 * needs.
 */
public abstract class BaseActivity extends SlidingFragmentActivity implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, BaseInitial {

    /**
     * Fetched in the constructor, so the field is set before onCreate runs.
     */
    protected FragmentManager mFragmentManager;
    protected View mSlidingView;

    /**
     * Stays null unless a subclass assigns it. The onResume, onPause and onDestroy forwarding and
     * the listener setup in initMap are all skipped when it is null.
     */
    protected MapView mMapView;
    protected AMap mAmap;
    protected UiSettings mUISetting;
    /**
     * The last marker tapped, kept so that a tap on empty map can hide its info window.
     */
    protected Marker mCurrentMarker;

    /**
     * The saved state is kept because MapView.onCreate needs it, and initMap may be called after
     * onCreate has returned.
     */
    private Bundle mBundle;
    private JSONObject mApp;
    private JSONObject mAppExt;
    private ImageButton mBtnLeft = null;
    private ImageButton mBtnRight = null;
    private ImageButton mBtnSecondRight = null;

    /**
     * Read by setCustomTitleFeature, so setNoTitle(true) only has an effect when called in
     * onBeforeInit.
     */
    private boolean mNoTitle = false;

    /**
     * Zoom level used when APPEXT has no SCALE key.
     */
    public static int SCALE = 10;

    public BaseActivity() {
        mFragmentManager = getSupportFragmentManager();
    }

    /**
     * The order matters. requestWindowFeature must come before the content view that initComponent
     * is expected to set, and setFeatureInt for the custom title only works after it. Buttons are
     * looked up once the title layout exists. mApp is still null during initComponent and is only
     * filled in before onAfterInit.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = savedInstanceState;
        setupSimpleSlidemenu();
        onBeforeInit(savedInstanceState);
        setCustomTitleFeature();
        initComponent();
        setCustomTitle();
        initButton();
        initAppData();
        onAfterInit(savedInstanceState);
        //debug
        ViewServer.get(this).addWindow(this);
    }

    @Override
    public void onBeforeInit(Bundle savedInstanceState) {
    }

    @Override
    public void onAfterInit(Bundle savedInstanceState) {
    }

    @Override
    public void initComponent() {
    }

    /**
     * A missing APP extra or malformed JSON makes the JSONObject constructor throw, and the catch
     * turns that into an empty object, so mApp is never null after this method.
     */
    @Override
    public void initAppData() {
        String app = getIntent().getStringExtra("APP");

        try {
            mApp = new JSONObject(app);
        } catch (Exception e) {
            e.printStackTrace();
            mApp = new JSONObject();
        }

        // An empty object replaces a missing "APPEXT", so mapChangeView and getAppExtString always
        // have a non-null mAppExt.
        mAppExt = mApp.optJSONObject("APPEXT");
        mAppExt = mAppExt == null ? new JSONObject() : mAppExt;
    }

    @Override
    public void onBackPressed() {
        // When the title bar has a left button, back closes the activity directly instead of
        // running the default handling.
        if (getBtnLeft() != null) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs on every screen. It installs the default behind view with above-content touch disabled,
     * so the menu cannot be swiped open; setupSlidemenu replaces it.
     */
    private void setupSimpleSlidemenu() {
        setBehindContentView(R.layout.slidemenu);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    /**
     * mode and touchMode are SlidingMenu constants. The behind view is inflated with the
     * application context and kept in mSlidingView.
     */
    protected void setupSlidemenu(int layoutId, int mode, int touchMode, boolean barEnable) {
        mSlidingView = View.inflate(getApplicationContext(), layoutId, null);
        setBehindContentView(mSlidingView);
        SlidingMenu mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setShadowDrawable(R.drawable.right_shadow);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setMode(mode);
        mSlidingMenu.setTouchModeAbove(touchMode);
        setSlidingActionBarEnabled(barEnable);
    }

    @Override
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        // MobclickAgent.onResume here and onPause in onPause are paired so the analytics session
        // is recorded for each screen.
        MobclickAgent.onResume(this);
        super.onResume();

        //debug
        ViewServer.get(this).setFocusedWindow(this);
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // Cancels pending OkHttpUtils requests tagged with this activity, so their callbacks do
        // not run after it is gone.
        OkHttpUtils.getInstance().cancelTag(this);

        ViewServer.get(this).removeWindow(this);
    }


    /**
     * 设置一些amap的属性
     */

    public void initMap() {
        if (mMapView != null) {
            mMapView.onCreate(mBundle);// 此方法必须重写
            mAmap = mMapView.getMap();
            mAmap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
            mAmap.setOnCameraChangeListener(this);
            mAmap.setInfoWindowAdapter(this);
            mAmap.setOnMapClickListener(this);
            mAmap.setOnMapLoadedListener(this);

            mUISetting = mAmap.getUiSettings();
            mUISetting.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);
            mUISetting.setScaleControlsEnabled(true);
        }
        mapChangeView();
    }

    /**
     * Example: APPEXT {"LAT":26.08,"LNG":119.3} with no SCALE animates the camera to that point at
     * zoom 10. A zero or missing LAT or LNG leaves the camera where it is.
     */
    private void mapChangeView() {
        double lat = getAppExt().optDouble("LAT", 0);
        double lon = getAppExt().optDouble("LNG", 0);
        int scale = getAppExt().optInt("SCALE", SCALE);

        if (lat != 0 && lon != 0) {
            mapMovePoint(new LatLng(lat, lon), scale);
        }
    }

    protected void drawArea(float zoom, String areaCode) {
        new DrawMap(this, mAmap).drawAreaMap(zoom, areaCode);
    }


    /*
     * Map 变化时候的回调函数
     */

    @Override
    public void onCameraChangeFinish(CameraPosition arg0) {
    }

    @Override
    public void onCameraChange(CameraPosition arg0) {
    }

    //map function

    protected void mapMovePoint(LatLng latLng, float scale) {
        mAmap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, scale));
    }

    protected void mapMovePoint(double lat, double lng) {
        mapMovePoint(new LatLng(lat, lng));
    }

    protected void mapMovePoint(LatLng latLng) {
        mAmap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    @Override
    public void onMapClick(LatLng arg0) {
        if (mCurrentMarker != null) {
            mCurrentMarker.hideInfoWindow();
        }
        LogUtils.d("testMap", "onMapClick");
    }

    /**
     * Returning false lets the map carry out its default marker-click handling after the marker
     * has been recorded.
     */
    @Override
    public boolean onMarkerClick(Marker arg0) {
        mCurrentMarker = arg0;
        LogUtils.d("testMap", "onMarkerClick");
        return false;
    }

    /**
     * Returning null from both info-window methods leaves the map's default info window in use.
     */
    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker arg0) {
        return null;
    }

    @Override
    public void onMapLoaded() {

    }


    @Override
    public JSONObject getApp() {
        return mApp;
    }

    @Override
    public JSONObject getAppExt() {
        return mAppExt;
    }

    /**
     * mAppExt is set in initAppData, so call this from onAfterInit or later. An absent key returns
     * defaultStr.
     */
    public String getAppExtString(String extStr, String defaultStr) {
        return mAppExt.optString(extStr, defaultStr);
    }

    public String getAppExtString(String extStr) {
        return getAppExtString(extStr, "");
    }

    @Override
    public ImageButton getBtnLeft() {
        return mBtnLeft;
    }

    @Override
    public ImageButton getBtnRight() {
        return mBtnRight;
    }

    @Override
    public ImageButton getBtnSecondRight() {
        return mBtnSecondRight;
    }

    /**
     * Must run after the content view is set, and is skipped when the title feature was not
     * requested.
     */
    @Override
    public void setCustomTitle() {
        if (!mNoTitle) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.temp_winhead);
        }
    }

    @Override
    public void setCustomTitleFeature() {
        if (!mNoTitle) {
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }
    }

    @Override
    public void setNoTitle(boolean isNotitle) {
        mNoTitle = isNotitle;
    }

    /**
     * Does nothing when the layout has no tvTitle TextView, for example on a screen built with
     * setNoTitle(true).
     */
    @Override
    public void setHeadTitle(int rid) {
        View tv = findViewById(R.id.tvTitle);
        if (tv != null && tv instanceof TextView) {
            TextView t = (TextView) tv;
            t.setText(rid);
        }
    }

    @Override
    public void setHeadTitle(String title) {
        View tv = findViewById(R.id.tvTitle);
        if (tv != null && tv instanceof TextView) {
            TextView t = (TextView) tv;
            t.setText(title);
        }
    }

    /**
     * Uses APPNAME from the APP JSON, so it only works once initAppData has filled mApp.
     */
    @Override
    /**从传入的App中获取APPNAME作为标题栏标题*/
    public void setHeadTitle() {
        setHeadTitle(mApp.optString("APPNAME", ""));
    }

    @Override
    public void showLeftButton() {
        showLeftButton(R.mipmap.title_icon_xxts_normal);
    }

    /**
     * Does nothing when the layout has no left button. The right and second-right helpers behave
     * the same way.
     */
    @Override
    public void showLeftButton(int rid) {
        if (mBtnLeft != null) {
            mBtnLeft.setVisibility(View.VISIBLE);
            mBtnLeft.setImageResource(rid);
        }
    }

    @Override
    public void showSecondRightButton(int rid) {
        if (mBtnSecondRight != null) {
            mBtnSecondRight.setVisibility(View.VISIBLE);
            mBtnSecondRight.setImageResource(rid);
        }
    }

    @Override
    public void hiddenSecondRightButton() {
        if (mBtnSecondRight != null) {
            mBtnSecondRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRightButton() {
        showRightButton(R.drawable.title_icon_sz);
    }

    @Override
    public void showRightButton(int rid) {
        if (mBtnRight != null) {
            mBtnRight.setVisibility(View.VISIBLE);
            mBtnRight.setImageResource(rid);
        }
    }

    @Override
    public void hiddenRightButton() {
        if (mBtnRight != null) {
            mBtnRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void hiddenLeftButton() {
        if (mBtnLeft != null) {
            mBtnLeft.setVisibility(View.GONE);
        }
    }

    /**
     * A button whose ID is missing or is not an ImageButton stays null. The show and hide helpers
     * then do nothing for it, and onBackPressed depends on whether the left button was found.
     */
    @Override
    public void initButton() {
        View v = findViewById(R.id.ibRightButton);
        if (v != null && v instanceof ImageButton) {
            mBtnRight = (ImageButton) v;
        }

        v = findViewById(R.id.ibLeftButton);
        if (v != null && v instanceof ImageButton) {
            mBtnLeft = (ImageButton) v;
        }

        v = findViewById(R.id.ibSecondRightButton);
        if (v != null && v instanceof ImageButton) {
            mBtnSecondRight = (ImageButton) v;
        }
    }

    /**
     * The dialog is returned without being shown, so the caller decides when to show and dismiss
     * it.
     */
    @Override
    public LoadingDialog createWaitingDialog() {
        LoadingDialog waiting = new LoadingDialog(this);
        waiting.setMessage(getString(R.string.dataloading));
        return waiting;
    }

    /**
     * A null listener makes the positive button close the activity. The negative button takes
     * onReset unchanged. A touch outside the dialog does not dismiss it.
     */
    @Override
    public AlertDialog createMessageDialog(String msg, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener onReset) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.tishi);
        alert.setMessage(msg);
        alert.setPositiveButton(R.string.back, listener == null ?
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                } : listener);
        //第二个按钮，重置处理责任人
        alert.setNegativeButton(R.string.resetDeal, onReset);
        AlertDialog t = alert.create();
        t.setCanceledOnTouchOutside(false);
        return t;
    }

    @Override
    public AlertDialog createMessageDialogWithItems(int titleId, String[] items, int checkedItem, DialogInterface.OnClickListener itemClick) {
        return new AlertDialog.Builder(this).setTitle(titleId).setSingleChoiceItems(items, checkedItem, itemClick).create();
    }

    /**
     * Each button is added only when its flag is set, and either one closes the activity when its
     * listener is null.
     */
    @Override
    public AlertDialog createMessageDialog(int title, int msg, boolean isShowOK, boolean isShowCancel, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listener1, int textIdOk, int textIdCancel) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(msg);
        if (isShowOK)
            alert.setPositiveButton(textIdOk, listener == null ?
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    } : listener);
        if (isShowCancel)
            alert.setNegativeButton(textIdCancel, listener1 == null ?
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    } : listener1);


        AlertDialog t = alert.create();
        t.setCanceledOnTouchOutside(false);
        return t;
    }
}
