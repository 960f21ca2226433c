/*
 * Gets the device's current area through the AMap location proxy and reports province, city, city
 * code, district and area code to a single LocationResultCallback. startLocation requests "lbs"
 * updates. onLocationChanged stops updates once a fix has non-zero coordinates. It then either
 * reports the fix's own address fields or, for any other provider, starts an asynchronous reverse
 * geocode whose answer arrives in onRegeocodeSearched. mLat and mLng carry the coordinates from
 * the fix into that search and its log text. The listener should be set before startLocation, or
 * localtionStart is missed.
 */
package com.synero.fjfxt_v2.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.StringUtils;

public class LocaltionCtrl implements AMapLocationListener,
		GeocodeSearch.OnGeocodeSearchListener {
	private final static String TAG = LocaltionCtrl.class.getSimpleName();
	private Context mContext;
	private LocationResultCallback mCallbackListerner;
	private LocationManagerProxy mLocationManagerProxy;
	private GeocodeSearch geocoderSearch;

	// 是否正在定位
	private boolean mGPSIsWorking = false;
	/**
	 * Last fix coordinates; 0.0 also stands for "no coordinate yet" in the stop check below.
	 */
	private double mLat = 0.0;
	private double mLng = 0.0;
	/**
	 * Last reported area names, overwritten on each successful result from either path.
	 */
	private String mProvince = "";
	private String mCity = "";
	private String mDistrict = "";

	public LocaltionCtrl(Context context) {
		mContext = context;
		initGeosearch();
	}

	/**
	 * 
	 * @param time
	 *            秒
	 */
	public void startLocation(int time) {
		mGPSIsWorking = true;
		mLocationManagerProxy = LocationManagerProxy.getInstance(mContext
				.getApplicationContext());
		// time * 1000 turns seconds into milliseconds, e.g. startLocation(1) asks for updates
		// every 1000 ms with a 15 m minimum distance, reported back to this object.
		mLocationManagerProxy.requestLocationData("lbs", time * 1000, 15, this);

		if (mCallbackListerner != null) {
			mCallbackListerner.localtionStart();
		}
	}

	public void stopLocation() {
		mGPSIsWorking = false;
		// The null check covers stopLocation before any startLocation; since the proxy is
		// destroyed, the next startLocation fetches a new instance.
		if (null != mLocationManagerProxy) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		if (mCallbackListerner != null) {
			mCallbackListerner.localtionStop();
		}
	}

	private void initGeosearch() {
		// 初始化geocoderSearch
		geocoderSearch = new GeocodeSearch(mContext);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	/**
	 * The plain Android Location callbacks are left empty; results are handled only through the
	 * AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A null location or a non-zero error code is dropped: no onFail is sent and updates keep
		// running.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			String province = "";
			String city = "";
			String district = "";
			String regeoCode = "";
			// 定位完成回传数据
			String locationType = amapLocation.getProvider();
			mLat = amapLocation.getLatitude();
			mLng = amapLocation.getLongitude();
			// Stopping on the first fix with both coordinates non-zero gives one result per
			// startLocation; stopLocation also fires localtionStop before onSuccessful. A fix with
			// a latitude or longitude of exactly 0.0 keeps updates running.
			if (mLat != 0.0 && mLng != 0.0) {
				stopLocation();
			}
			String cityCode = "";
			String desc = "";

			if ("lbs".equalsIgnoreCase(locationType)) {
				province = amapLocation.getProvince();// 省
				city = amapLocation.getCity();// 获取城市
				district = amapLocation.getDistrict();// 获取区县
				regeoCode = amapLocation.getAdCode();
				// citycode and desc come from the fix's extras; without a bundle they stay "".
				Bundle locBundle = amapLocation.getExtras();
				if (locBundle != null) {
					cityCode = locBundle.getString("citycode");
					desc = locBundle.getString("desc");
				}

				// Built only for the log and for the callback's object argument.
				String locInfo = "定位成功:(" + mLng + "," + mLat + ")" + "\n精    度    :"
						+ amapLocation.getAccuracy() + "米" + "\n定位方式:"
						+ amapLocation.getProvider() + "\n城市编码:" + cityCode
						+ "\n位置描述:" + desc + "\n省:"

						+ amapLocation.getProvince() + "\n市:"
						+ amapLocation.getCity() + "\n区(县):"
						+ amapLocation.getDistrict() + "\n区域编码:"
						+ amapLocation.getAdCode();
				LogUtils.d(TAG, "获取到经纬度了...定位信息： " + locInfo);

				if (mCallbackListerner != null) {
					mCallbackListerner.onSuccessful(province, city, cityCode,
							district, regeoCode, locInfo);
				}
				mProvince = province;
				mCity = city;
				mDistrict = district;
			} else if (StringUtils.isEmpty(province)
					&& StringUtils.isEmpty(city)
					&& StringUtils.isEmpty(district)) {
				// The search is asynchronous; its outcome comes back through onRegeocodeSearched
				// on this listener.
				getAddress(new LatLonPoint(mLat, mLng));
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Any rCode other than 0 reports onFail, with no toast.
		if (rCode == 0) {
			// A success code without a formatted address is treated as failure: a toast plus
			// onFail.
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String province = "";
				String city = "";
				String district = "";
				String cityCode = "";
				String regeoCode = "";
				RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					province = regeocodeAddress.getProvince();// 省
					city = regeocodeAddress.getCity();// 获取城市
					district = regeocodeAddress.getDistrict();// 获取区县
					cityCode = regeocodeAddress.getCityCode();
					regeoCode = regeocodeAddress.getAdCode();
				// The formatted address is shown to the user with a "nearby" suffix.
				String addressName = result.getRegeocodeAddress()
						.getFormatAddress() + "附近";
				Toast.makeText(mContext, addressName, Toast.LENGTH_SHORT)
						.show();
				String locInfo = "地址反查成功:(" + mLng + "," + mLat
						+ ")" + "\n城市编码:" + regeocodeAddress.getCityCode()
						+ "\n省:" + regeocodeAddress.getProvince() + "\n市:"
						+ regeocodeAddress.getCity() + "\n区(县):"
						+ regeocodeAddress.getDistrict() + "\n区域编码:"
						+ regeocodeAddress.getAdCode();
				LogUtils.d(TAG, "获取到经纬度了...定位信息： " + locInfo);
				// Unlike the "lbs" path, these fields are stored before the callback runs.
				mProvince = province;
				mCity = city;
				mDistrict = district;
				if (mCallbackListerner != null) {
					mCallbackListerner.onSuccessful(province, city, cityCode,
							district, regeoCode, locInfo);
				}
			} else {
				Toast.makeText(mContext, "地址反查失败！", Toast.LENGTH_SHORT).show();
				if (mCallbackListerner != null) {
					mCallbackListerner.onFail();
				}
			}
		} else if (mCallbackListerner != null) {
			mCallbackListerner.onFail();
		}
	}

	private void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500f,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码接口
	}

	/**
	 * Only one listener is kept; each call replaces the previous one.
	 */
	public void setListerner(
			com.synero.fjfxt_v2.location.LocaltionCtrl.LocationResultCallback listerner) {
		this.mCallbackListerner = listerner;
	}

	public interface LocationResultCallback {
		public void localtionStart();

		public void localtionStop();

		/**
		 * regeoCode is the area adcode; object is a log string.
		 */
		public void onSuccessful(String province, String city,
				String cityCode, String district, String regeoCode,
				Object object);

		public void onFail();
	}
}
