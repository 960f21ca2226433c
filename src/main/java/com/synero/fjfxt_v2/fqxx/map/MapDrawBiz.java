/*
 * Draws wind-observation points on an AMap 2D map. drwaMarker wipes the map, wraps each JSON
 * record in an FQItem and builds one marker per record. Two choices set each marker's look: a
 * colour band from the integer wind power picks the point icon, and a speed step from the wind
 * speed, joined with that colour, names a feather icon resource. The marker view is inflated from
 * one of two layouts. Its arrow bitmap is rotated by the record's wind direction using the shared
 * Matrix, and the view is rendered into the marker icon.
 */
package com.synero.fjfxt_v2.fqxx.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.entity.FQItem;
import com.synero.util.DensityUtil;
import com.synero.util.ResourceUtil;

import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapDrawBiz {

	private final String TAG = MapDrawBiz.class.getSimpleName();

	private Context mContext;

	private AMap mAmap;

	/**
	 * One Matrix serves both view builders; each setRotate call replaces the previous rotation, so
	 * angles never build up from one marker to the next.
	 */
	private Matrix matrix;

	public MapDrawBiz(Context c,AMap map){
		mContext = c;
		mAmap = map;
		matrix = new Matrix();
	}

	/**
	 * 清空地图并绘制风情点
	 *
	 * @param arr
	 *            风情点数据
	 * @param zoom
	 *            缩放级别
	 * @param isSimple
	 *            true 使用简单风向图标  false 使用风羽图标
	 */
	public void drwaMarker(JSONArray arr, float zoom, boolean isSimple) {
		// The map is cleared before the null/empty check, so a null or empty array leaves a blank
		// map, and clear removes every marker already on it.
		mAmap.clear();
		if(arr == null || arr.length() == 0){
			return;
		}
		int size = arr.length();
		for (int i = 0; i < size; i++) {
			JSONObject jsonObj = arr.optJSONObject(i);
			// A non-numeric wind_power or wind_speed throws in buildTextMarker; that record is
			// skipped and the loop goes on.
			FQItem yqItem = new FQItem(jsonObj);
			try {
				buildTextMarker(yqItem,zoom,isSimple);
			} catch (NumberFormatException e) {
				LogUtils.d(TAG, "skip point with invalid wind value, index="+i);
			}
		}
		// The count logged is the array length, which includes records skipped for bad wind
		// values.
		LogUtils.d(TAG, "地图上绘制点总个数="+size);
	}

	/**
	 * Builds and adds one marker. Parsing wind_power and wind_speed can throw
	 * NumberFormatException, which the caller catches, so a bad record adds nothing to the map.
	 */
	private void buildTextMarker(FQItem item,float zoom, boolean isSimple) {

		int icon = R.mipmap.icon_fq_point01;

		//放寻点颜色
		windIconColor fqIconColor = windIconColor.green;

		int wind_power = Integer.parseInt(item.wind_power);

		// Power bands: up to 6 gives green and icon01, 7 gives blue and icon02, 8–9 give purple
		// and icon03, 10–11 give orange and icon04, and 12 and up give red and icon05. For
		// example, power 9 gives purple.
		if(wind_power <= 6){
			icon = R.mipmap.icon_fq_point01;
			fqIconColor = windIconColor.green;
		}else if(wind_power <= 7){
			icon = R.mipmap.icon_fq_point02;
			fqIconColor = windIconColor.blue;
		}else if(wind_power <= 9){
			icon = R.mipmap.icon_fq_point03;
			fqIconColor = windIconColor.purple;
		}else if(wind_power <= 11){
			icon = R.mipmap.icon_fq_point04;
			fqIconColor = windIconColor.orange;
		}else if(wind_power > 11){
			icon = R.mipmap.icon_fq_point05;
			fqIconColor = windIconColor.red;
		}


		// The enum constant's name, e.g. purple, becomes part of the resource name searched for
		// the feather or arrow icon.
		int arrowIcon = getWindIconByPowerAndSpeed(fqIconColor.toString(),Double.parseDouble(item.wind_speed));

		View view = null;

		if (isSimple)
			view = createMarkerWithSimpleIcon(item,zoom,icon,arrowIcon);
		else
			view = createMarkerWithWindFeatherIcon(item,zoom, icon, arrowIcon);

		LatLng point = item.getLatlng();

		// anchor(0,0) pins the view's top-left corner to the point. setObject attaches the FQItem
		// so code holding this Marker can get its record back.
		MarkerOptions options = new MarkerOptions().draggable(true).position(point)
				.icon(BitmapDescriptorFactory.fromView(view)).title("").anchor(0f, 0f);
		Marker marker = mAmap.addMarker(options);
		marker.setObject(item);
	}

	/**
	 * 通过风速得到图标
	 *
	 * @param fqIconColor
	 * @param windSpeed
	 * @return
	 */
	private int getWindIconByPowerAndSpeed(String fqIconColor, double windSpeed) {
		// The resource lookup falls back in three steps: fq_<colour>_<shape>, then
		// fq_arrow_<colour>, then the fixed fq_arrow. A result of -1 counts as not found. For
		// example, purple at 5.3 m/s first tries fq_purple_6m.
		String fqIcon = "fq";
		// 风速
		String fqIconShape = getWindIconShpae(windSpeed);
		// 风羽图标
		String fqIconStr = fqIcon + "_" + fqIconColor + "_" + fqIconShape;
		// 资源id
		int pic = ResourceUtil.GetReSourceFromDrawable(fqIconStr, new R.mipmap());
		// 风向箭头
		if (pic == -1) {
			fqIconStr = fqIcon + "_arrow_" + fqIconColor;
			// 获取不到风速图标取箭头icon
			pic = ResourceUtil.GetReSourceFromDrawable(fqIconStr, new R.mipmap());
		}
		if (pic == -1)
			pic = R.mipmap.fq_arrow;
		return pic;
	}

	/**
	 * 获得风羽形状
	 *
	 * @param windSpeed
	 * @return
	 */
	private String getWindIconShpae(double windSpeed) {
		String fqIconShape = "";
		// Each step is an upper bound in m/s. 5.3 fails <=4.0 and passes <=6.0, giving 6m, and any
		// speed above 40 also gives 40m.
		if (windSpeed <= 1.0) {
			fqIconShape = "1m";
		} else if (windSpeed <= 2.0) {
			fqIconShape = "2m";
		} else if (windSpeed <= 4.0) {
			fqIconShape = "4m";
		} else if (windSpeed <= 6.0) {
			fqIconShape = "6m";
		} else if (windSpeed <= 8.0) {
			fqIconShape = "8m";
		} else if (windSpeed <= 10.0) {
			fqIconShape = "10m";
		} else if (windSpeed <= 12.0) {
			fqIconShape = "12m";
		} else if (windSpeed <= 14.0) {
			fqIconShape = "14m";
		} else if (windSpeed <= 16.0) {
			fqIconShape = "16m";
		} else if (windSpeed <= 18.0) {
			fqIconShape = "18m";
		} else if (windSpeed <= 20.0) {
			fqIconShape = "20m";
		} else if (windSpeed <= 22.0) {
			fqIconShape = "22m";
		} else if (windSpeed <= 24.0) {
			fqIconShape = "24m";
		} else if (windSpeed <= 26.0) {
			fqIconShape = "26m";
		} else if (windSpeed <= 28.0) {
			fqIconShape = "28m";
		} else if (windSpeed <= 30.0) {
			fqIconShape = "30m";
		} else if (windSpeed <= 32.0) {
			fqIconShape = "32m";
		} else if (windSpeed <= 34.0) {
			fqIconShape = "34m";
		} else if (windSpeed <= 36.0) {
			fqIconShape = "36m";
		} else if (windSpeed <= 38.0) {
			fqIconShape = "38m";
		} else if (windSpeed <= 40.0) {
			fqIconShape = "40m";
		} else {
			fqIconShape = "40m";
		}
		return fqIconShape;
	}

	/**
	 * 放寻风羽样式
	 *
	 * @param item
	 * @param zoom
	 * @param icon
	 * @param arrow
	 * @return
	 */
	private View createMarkerWithWindFeatherIcon(FQItem item, float zoom, int icon, int arrow) {

		// Feather style: the colour icon, a rotated arrow chosen by colour and speed step, and a
		// text label sit together in one layout.
		View view = View.inflate(mContext, R.layout.fq_map_overlayout, null);

		TextView msgShow = (TextView) view.findViewById(R.id.tv_msg);
		ImageView imgIcon = (ImageView) view.findViewById(R.id.img_icon);
		ImageView imgArrow = (ImageView) view.findViewById(R.id.img_arrow);

		imgIcon.setImageDrawable(mContext.getResources().getDrawable(icon));

		// The cast needs the arrow resource to decode to a BitmapDrawable.
		Bitmap bitmap = ((BitmapDrawable) mContext.getResources().getDrawable(arrow)).getBitmap();

		float degree = FQItem.getWindDegree(item.wind_dir);
		matrix.setRotate(degree);
		// createBitmap with the rotation matrix returns a new bitmap sized to the rotated bounds,
		// so angles that are not multiples of 90 make the image larger; filter=true smooths the
		// result.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		imgArrow.setImageBitmap(bitmap);
		// Label example: name A, power 8 and speed 15.2 give "A 8级15.2m/s".
		msgShow.setText(item.name + " " + item.wind_power + "级" + item.wind_speed + "m/s");
		return view;
	}

	/**
	 * 气象风向图标样式
	 *
	 * @param item
	 * @param zoom
	 * @param icon
	 * @return
	 */
	private View createMarkerWithSimpleIcon(FQItem item, float zoom, int icon, int arrowicon) {

		// Simple style: the colour icon is the ImageView's background and the rotated fixed
		// fq_arrow is drawn over it, so only colour and direction show, not the speed step.
		View view = View.inflate(mContext, R.layout.fq_qx_map_overlayout, null);
		ImageView imgIcon = (ImageView) view.findViewById(R.id.img_icon);
		imgIcon.setBackgroundResource(icon);

		Bitmap bitmap = ((BitmapDrawable) mContext.getResources().getDrawable(R.mipmap.fq_arrow)).getBitmap();

		float degree = FQItem.getWindDegree(item.wind_dir);
		matrix.setRotate(degree);

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		imgIcon.setImageBitmap(bitmap);
		// The icon view is forced to a 15dp square, which scales both the rotated arrow and the
		// background icon to that size.
		imgIcon.setLayoutParams(
				new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 15.0f), DensityUtil.dip2px(mContext, 15.0f)));
		return view;
	}
	
	/**
	 * Colour bands. The constant names are used as they stand in resource names, so renaming one
	 * breaks the icon lookup.
	 */
	enum windIconColor{
		green,blue,purple,orange,red
	}
}
