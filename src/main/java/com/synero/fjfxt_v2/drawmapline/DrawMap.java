/*
 * Draws a city boundary on an AMap 2D map from point files in the app assets, and can fit the
 * camera to district boundary points. drawAreaMap picks two files from an area code (given, or
 * read from stored preferences), reads them through ReadPoint on a background thread, and posts
 * the camera move and polyline drawing to the main looper. setVisible flips the visibility of a
 * list of polylines together.
 */
package com.synero.fjfxt_v2.drawmapline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.sp.AppShare;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.StringUtils;

/**
 * 绘制地图边界
 */
public class DrawMap {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * 区域类型，划分该市边界线
     */
    private String AREA_TYPE_OUTLINE = "fj";
    /**
     * 区域类型，区县划分边界线，用来确定区县边界线缩放边界
     */
    private String AREA_TYPE_BOUND = "fjjd";

    private Context mContext;
    private AMap mAmap;

    /**
     * Sets up the ReadPoint used by getAreaLatLng; the field has no initializer, so the check
     * finds it null here.
     */
    public DrawMap(Context c, AMap amap) {
        this.mContext = c;
        this.mAmap = amap;
        if (readPoint == null) {
            readPoint = new ReadPoint();
        }

    }


    private ReadPoint readPoint;

    /**
     * 读取边界线点集合
     *
     * @return
     */
    private List<LatLng> getAreaLatLng(String filePath) {
        // An empty path gives null, while a path that cannot be read gives the list ReadPoint
        // returns, which may be empty.
        List<LatLng> mLatlngList = null;
        if (StringUtils.isEmpty(filePath)) {
            return mLatlngList;
        } else {
            mLatlngList = readPoint.getFromAssets(mContext, filePath);
            return mLatlngList;
        }

    }

    /**
     * 取个人单位对应的区域代码
     *
     * @return
     */
    private String getAreaCode() {
        // Uses the "area_code" field of the JSON stored under "curareacode"; an empty value
        // becomes null so getFilePath builds no path.
        String areaCode = AppShare.getValue(mContext, "curareacode")
                .optString("area_code");
        if (StringUtils.isEmpty(areaCode)) {
            areaCode = null;
        }
        return areaCode;
    }

    /**
     * 取画线参照文件路径
     *
     * @param type
     * @return
     */
    private String getFilePath(String type, String areaCode) {

        // areaCode "350102" with type "fj" gives "3501/fj_350102.txt". The code needs at least
        // four characters, or substring throws.
        String filePath = null;
        if (StringUtils.isEmpty(areaCode)) {
            areaCode = getAreaCode();
        }
        if (areaCode != null) {
            filePath = areaCode.substring(0, 4) + File.separator + type + "_" + areaCode + ".txt";
        }

        return filePath;
    }

    /**
     * 画地市边界线
     *
     * @param zoom     缩放级别，若 zoom<10 则缩放到 该市各区县边界
     * @param areaCode 画指定areaCode的边界线
     */
    public void drawAreaMap(final float zoom, final String areaCode) {

        // The asset reads run on a new thread, and all map changes are posted back to the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The outline list is drawn as the line, and the bound list only sets the camera.
                final List<LatLng> mLatlngList = getAreaLatLng(getFilePath(AREA_TYPE_OUTLINE, areaCode));
                final List<LatLng> mLatlngBoundList = getAreaLatLng(getFilePath(AREA_TYPE_BOUND, areaCode));

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "点个数：" + (mLatlngList == null ? 0 : mLatlngList.size()));
                        // Runs before the null check, so the camera can still move when the
                        // outline file is missing; buildBounds itself ignores a null or empty
                        // list.
                        buildBounds(mLatlngBoundList, zoom); // 启用自动缩放到地图的最合适级别
                        if (mLatlngList == null) {
                            return;
                        }
                        // Width and colour come from the dimen and color resources.
                        PolylineOptions polylineOptions = new PolylineOptions();
                        polylineOptions.addAll(mLatlngList);
                        polylineOptions.width(
                                mContext.getResources().getDimensionPixelSize(R.dimen.map_draw_line_width))
                                .color(mContext.getResources().getColor(R.color.map_draw_line_color)).visible(true);
                        mAmap.addPolyline(polylineOptions);
                    }
                });
            }
        }).start();

    }


    /**
     * 判断折线的可见度
     *
     * @param polylineArray 折线
     * @return
     */
    public boolean isVisible(ArrayList<Polyline> polylineArray) {
        // Reads only the first polyline, so the list must not be empty.
        return polylineArray.get(0).isVisible();
    }

    /**
     * 设置折线visible属性
     *
     * @param
     */

    public void setVisible(ArrayList<Polyline> polylineArray) {

        // Every polyline gets the opposite of the first one's state, so mixed states end up all
        // alike.
        if (isVisible(polylineArray)) {
            for (int i = 0; i < polylineArray.size(); i++) {
                polylineArray.get(i).setVisible(false);
            }
        } else {
            for (int i = 0; i < polylineArray.size(); i++) {

                polylineArray.get(i).setVisible(true);
            }
        }

    }


    /**
     * 根据所有最大点集合构建 自动缩放边界
     *
     * @param mLatLngMaxList
     * @param zoom
     */
    public void buildBounds(List<LatLng> mLatLngMaxList, float zoom) {
        // 根据点集合构建 自动缩放的边界 启用自动缩放到地图的最合适级别
        if (mLatLngMaxList != null && mLatLngMaxList.size() > 0) {
            // Builds the smallest box that holds every point.
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            int len = mLatLngMaxList.size();
            for (int i = 0; i < len; i++) {
                boundsBuilder.include(mLatLngMaxList.get(i));
            }
            LatLngBounds bounds = boundsBuilder.build();

            // The camera moves only when zoom is below 10; the padding of 0 fits the box to the
            // map edge.
            if (zoom < 10) {
                mAmap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
            }

        }
    }


}
