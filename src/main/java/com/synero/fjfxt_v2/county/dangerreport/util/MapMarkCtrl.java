/*
 * Drives a pick marker pinned to the screen center of an AMap 2D map and also serves as the map's
 * location source. Once the map activates the source, each good fix is handed back to the map and
 * stored as myLocation, and the marker is rebuilt at the view center. The first fix fires
 * MapSelectCallback once. onCameraChange and onCameraChangeFinish, which this class does not
 * register itself, switch the marker to a moving icon during a drag and back when it stops.
 * startAnimMarker plays a short hop, and the picked coordinate is read from the marker's map
 * position.
 */
package com.synero.fjfxt_v2.county.dangerreport.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.DecelerateInterpolator;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.synero.fjfxt_v2.R;

import net.synero.common.androidutils.LogUtils;

/**
 * 地图取点调控.
 */
public class MapMarkCtrl implements AMapLocationListener, LocationSource {

    private static final String TAG = MapMarkCtrl.class.getSimpleName();

    /**
     * Set on the first camera change so the moving icon is applied once per drag; only
     * startAnimMarker clears it.
     */
    private boolean isMovingMarker = false;

    /**
     * Null until the first good fix, because only addChooseMarker creates it.
     */
    private Marker centerMarker = null;

    /**
     * 移动选点bitmap
     */
    private BitmapDescriptor movingDescriptor;

    /**
     * 选点bitmap
     */
    private BitmapDescriptor chooseDescripter;

    /**
     * 选点成功
     */
    private BitmapDescriptor successDescripter;

    protected MapView mMapView;
    protected AMap mAmap;
    ValueAnimator animator;
    protected UiSettings mUiSetting;

    /**
     * 定位回调
     */
    private OnLocationChangedListener listener;

    /**
     * 定位的管理器、通过定位管理器来开启定位
     */
    private LocationManagerProxy mLocationManagerProxy;

    /**
     * 我的定位数据
     */
    private LatLng myLocation = null;

    private Handler handler = new Handler();

    private Context mContext;

    /**
     * True until the first good fix, so onFristLoc fires once per controller.
     */
    private boolean mIsFristLoc = true;

    /**
     * 地图改变
     */
    private AMap.OnCameraChangeListener mOnCameraChangeListerner;


    public MapMarkCtrl(Context context, MapView mapview, AMap amap) {
        this.mContext = context;
        this.mMapView = mapview;
        this.mAmap = amap;
        initBitmapMarker();
    }

    /**
     * Loads the three icons once, so later icon swaps reuse the same descriptors.
     */
    private void initBitmapMarker() {
        this.movingDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_loaction_choose_moving);
        this.chooseDescripter = BitmapDescriptorFactory.fromResource(R.mipmap.icon_loaction_choose);
        this.successDescripter = BitmapDescriptorFactory.fromResource(R.mipmap.icon_usecarnow_position_succeed);
    }

    /**
     * These four LocationListener callbacks are left empty; fixes arrive through the AMapLocation
     * overload instead.
     */
    @Override
    public void onLocationChanged(Location location) {

    }


    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    /**
     * The map calls this when its location layer is enabled: it keeps the map's callback and
     * starts network ("lbs") location updates that are delivered back to this object.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        listener = onLocationChangedListener;
        mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);
        mLocationManagerProxy.requestLocationData(
                "lbs", 1, 100, this);
    }

    @Override
    public void deactivate() {
        // The null check turns a deactivate before activate, or a second deactivate, into a no-op;
        // clearing the field lets the next activate get a new proxy after destroy.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 marks a usable fix; any other fix leaves the marker and myLocation
        // unchanged.
        if (aMapLocation != null
                && aMapLocation.getAMapException().getErrorCode() == 0) {

            if (listener != null) {
                // Hands the fix back to the map through the callback saved in activate.
                listener.onLocationChanged(aMapLocation);
            }
            this.myLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            // Every fix removes and re-adds the marker, which resets it to the choose icon.
            addChooseMarker(); // 末端mark
            if (mIsFristLoc) {
                mIsFristLoc = false;
                if (mMapSelectCallback != null) {
                    mMapSelectCallback.onFristLoc();
                }
            }
        }
    }

    /**
     * Neither camera method is an override here, so they run only when some camera listener calls
     * them.
     */
    public void onCameraChange(CameraPosition cameraPosition) {
        if (centerMarker != null)
            setMovingMarker();
    }


    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Restores the resting icon, but isMovingMarker stays set, so the moving icon shows again
        // only after startAnimMarker clears the flag.
        if (centerMarker != null)
            centerMarker.setIcon(chooseDescripter);
        LogUtils.d(TAG, "地图缩放结束.." + cameraPosition.zoom);
    }

    /**
     * 请调用一次代表moving 事件一次
     */
    private void setMovingMarker() {
        if (!isMovingMarker) {
            isMovingMarker = true;
            centerMarker.setIcon(movingDescriptor);
        }

    }

    /**
     * 移动到我的位置
     */
    public void moveToMyLocation() {
        // Does nothing before the first fix; the camera pans to the stored position and keeps its
        // zoom.
        if (myLocation != null) {
            CameraUpdate update = CameraUpdateFactory.changeLatLng(myLocation);
            mAmap.animateCamera(update);
        }
    }

    /**
     * 获取我当前选的经纬度
     *
     * @return
     */
    public LatLng getCurChoseLatlng() {
        // The marker was pinned by pixels, so its map position is the point under the screen
        // center; the first fix must have created it.
        return centerMarker.getPosition();
    }

    /**
     * 添加选择点，屏幕中心显示
     */
    private void addChooseMarker() {

        // 屏幕中间插针
        if (centerMarker != null) {
            // Removing the old marker first keeps a single pick marker on the map.
            centerMarker.remove();
        }
        MarkerOptions centerMarkerOption = new MarkerOptions().position(myLocation).icon(chooseDescripter);
        centerMarker = mAmap.addMarker(centerMarkerOption);
        // A 1080 x 1920 view puts the marker at (540, 960); integer division drops the half pixel
        // of an odd size.
        centerMarker.setPositionByPixels(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
    }

    /**
     * 设置地图改变监听
     *
     * @param onCameraChangeListerner
     */
    public void setOnCameraChangeListener(AMap.OnCameraChangeListener onCameraChangeListerner) {
        // Passing null clears the field but leaves any listener already set on the map in place.
        mOnCameraChangeListerner = onCameraChangeListerner;
        if (mOnCameraChangeListerner != null) {
            mAmap.setOnCameraChangeListener(mOnCameraChangeListerner);
        }
    }


    private MapSelectCallback mMapSelectCallback = null;

    /***
     * 设置取点回调
     *
     * @param callback
     */
    public void setMapSelCallbackListener(MapSelectCallback callback) {
        mMapSelectCallback = callback;
    }

    /**
     * 开始点选动画
     */
    public void startAnimMarker() {
        isMovingMarker = false;
        if (animator != null) {
            animator.start();
        } else {
            // Built once from the view height at the first call and reused after that: with a
            // height of 800, y moves from 400 to 370 in 150 ms and then back to 400 through the
            // single reversed repeat.
            animator = ValueAnimator.ofFloat(mMapView.getHeight() / 2, mMapView.getHeight() / 2 - 30);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(150);
            animator.setRepeatCount(1);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    // Keeps x at the view center and moves only the vertical pixel position.
                    centerMarker.setPositionByPixels(mMapView.getWidth() / 2, Math.round(value));
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Also runs when endAnim cuts the hop short, so the choose icon is always
                    // restored.
                    centerMarker.setIcon(chooseDescripter);
                }
            });
            animator.start();
        }
    }

    /**
     * 提前结束动画
     */
    public void endAnim() {
        // Jumps a running animation to its end state; does nothing if it never started or has
        // already finished.
        if (animator != null) {
            if (animator.isRunning()) {
                animator.end();
            }
        }
    }

    public interface MapSelectCallback {
        /***
         * 定位成功回调
         */
        void onFristLoc();
    }
}
