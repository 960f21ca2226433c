/*
 * Lets the user pick a report location on an AMap map and returns it to the upload screen.
 * initAppData gives the map view to the inherited map fields, initialises the map and sets up a
 * MapMarkCtrl as the location source and camera helper. When a pan ends, the map centre becomes
 * the selection and the button shows raw coordinates. An async reverse geocode then replaces that
 * text with an address, but only if the reply still matches the current selection. A marker click
 * selects a station by name and coordinates instead. OK posts a MAPLOCATION MapPointModel under
 * "DISASTER_UPLOAD_REFRESHPOSITON" and closes the screen.
 */
package com.synero.fjfxt_v2.county.map;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.county.dangerreport.entity.MapPointModel;
import com.synero.fjfxt_v2.county.dangerreport.util.MapMarkCtrl;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import net.synero.common.androidutils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报时位置选择地图
 *
 */
public class MapLocationActivity extends BaseActivity implements
        View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Bound in initView and copied to the inherited mMapView before the map is initialised.
     */
    protected MapView mMap;
    protected Button mBtnOK;
    protected ImageView imgLocation;
    /**
     * dialogShow does nothing while this is null.
     */
    private Dialog ennmDialog;

    /**
     * 获取地址
     */
    protected Button mBtnLocationMsg;
    private GeocodeSearch geocoderSearch;
    /**
     * Null until the first pan ends or a marker is clicked; OK refuses to proceed while it is
     * null, and geocode replies are matched against it.
     */
    private LatLng mSelectLatLng = null;
    private LoadingUI mLoadingUI;
    private JSONArray mEnnmArray;

    private String ennmURL;
    private MapPointModel mapPointModel;


    /**
     * Tag values stored under danger_item_type on the location button and as the location type of
     * the MapPointModel.
     */
    public static String POSITION_TYPE_ENNM = "ENNM";
    public static String POSITION_TYPE_MAPLOCATION = "MAPLOCATION";


    /**
     * On the first location fix, the controller centres the map on the user's position.
     */
    MapMarkCtrl.MapSelectCallback mMapMarkCallback = new MapMarkCtrl.MapSelectCallback() {
        @Override
        public void onFristLoc() {
            mMapMarkCtrl.moveToMyLocation();
        }
    };
    private MapMarkCtrl mMapMarkCtrl = null;


    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.danger_map_positon_layout);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        setHeadTitle("位置选择");
        // Must come before initAMap, because the map setup and the MapMarkCtrl constructor use
        // mMapView.
        mMapView = mMap;
        initAMap();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);
        imgLocation.setOnClickListener(this);
        mBtnLocationMsg.setOnClickListener(this);
        mBtnOK.setOnClickListener(this);
        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);
        mapPointModel = new MapPointModel();

    }

    private void initView() {
        mMap = (MapView) findViewById(R.id.map);
        mBtnOK = (Button) findViewById(R.id.btnOK);
        imgLocation = (ImageView) findViewById(R.id.imgbtnLocation);
        mBtnLocationMsg = (Button) findViewById(R.id.btnLoctionMsg);
    }

    private void initAMap() {
        super.initMap();
        // The null check keeps a repeated call from creating a second controller and listener set.
        if (mMapMarkCtrl == null) {
            mMapMarkCtrl = new MapMarkCtrl(this, mMapView, mAmap);
            mMapMarkCtrl.setOnCameraChangeListener(this);
            mMapMarkCtrl.setMapSelCallbackListener(mMapMarkCallback);
        }
        // With the controller as location source, enabling the my-location layer below lets the
        // controller supply position fixes.
        mAmap.setLocationSource(mMapMarkCtrl);
        // 是否可触发定位并显示定位层
        mAmap.setMyLocationEnabled(true);
        // 放大缩小按钮
        mAmap.getUiSettings().setZoomControlsEnabled(true);
        // 初始缩放级别
        mAmap.moveCamera(CameraUpdateFactory.zoomTo(15f));

        // Reverse geocode replies arrive in onRegeocodeSearched through this listener.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // 拖动屏幕时 调用
        if (mMapMarkCtrl != null) {
            mMapMarkCtrl.onCameraChange(cameraPosition);
        }
    }

    /**
     * Set to the centre and zoom of each finished camera move.
     */
    private LatLng mLastCenterLatlng;
    private boolean isRequestNet = true;
    private double mLastZoom = 0;
    private double MIN_DITANCE = 500;
    private ArrayList<Marker> ennmList = new ArrayList<>();

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        //地图上拖动屏幕结束时调用

        super.onCameraChangeFinish(cameraPosition);
        if (mMapMarkCtrl != null) {
            mMapMarkCtrl.onCameraChangeFinish(cameraPosition);

            // The camera target is the visible map centre, and it becomes the selection.
            LatLng latLng = cameraPosition.target;
            mSelectLatLng = latLng;
            // Longitude comes first: a centre at latitude 26.08 and longitude 119.3 shows
            // "经度纬度119.3,26.08" until an address arrives.
            mBtnLocationMsg.setText("经度纬度" + latLng.longitude + "," + latLng.latitude);
            mBtnLocationMsg.setTag(R.id.danger_item_type,POSITION_TYPE_MAPLOCATION);
            mBtnLocationMsg.setTag(R.id.danger_item_value,latLng);


            // LatLonPoint takes latitude first; the reply's query point is later compared field by
            // field with mSelectLatLng.
            LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
            getAddress(latLonPoint);


            mLastCenterLatlng = latLng;
            mLastZoom = cameraPosition.zoom;
        }
    }

    /**
     * 逆地理编码获取地址
     */
    private void getAddress(final LatLonPoint latLonPoint) {
        // Looks up addresses within 200 metres of the point in AMap's coordinate system; the reply
        // comes asynchronously.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);

    }

    /**
     * Builds an ENNM point from a station record; optString yields "" for any missing key.
     */
    private MapPointModel setEnnm(JSONObject obj){
        MapPointModel mapPointModel = new MapPointModel();
        mapPointModel.setRSCD(obj.optString("RSCD"));
        mapPointModel.setLocation(obj.optString("STNM"));
        mapPointModel.setEnnmType(obj.optString("EnnmType"));
        mapPointModel.setLocationType(POSITION_TYPE_ENNM);

        return mapPointModel;
    }

    /**
     * Requires mSelectLatLng to be set first, by a pan ending or a marker click; OK checks it.
     */
    private MapPointModel setMapLocation(){
        MapPointModel mapPointModel = new MapPointModel();
        // The location text is whatever the button shows: the raw coordinates, an address ending
        // in 附近, or a station name.
        mapPointModel.setLocation(mBtnLocationMsg.getText().toString());
        // Coordinates are stored as decimal strings built from the doubles.
        mapPointModel.setLgtd( mSelectLatLng.longitude+"");
        mapPointModel.setLttd(mSelectLatLng.latitude+"");
        mapPointModel.setLocationType(POSITION_TYPE_MAPLOCATION);
        return mapPointModel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtnLocation:
                if (mMapMarkCtrl != null)
                    mMapMarkCtrl.moveToMyLocation();
                break;
            case R.id.btnOK:

                // Always builds a MAPLOCATION point, even after a marker pick. The location text
                // is whatever the button currently shows. Before any pan or marker pick there is
                // no point yet.
                if (mSelectLatLng == null) {
                    Toast.makeText(this, "未选择任何位置", Toast.LENGTH_LONG).show();
                    break;
                }
                // The upload screen is expected to receive this event and take the MapPointModel
                // from "VALUE".
                EventData eventData =new EventData("DISASTER_UPLOAD_REFRESHPOSITON");
                eventData.put("VALUE", setMapLocation());
                EventData.post(eventData);

                finish();
                break;
            case R.id.btnLoctionMsg:
                dialogShow();

                break;

            case R.id.ibLeftButton:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {  //定点选中时回调
        // The marker object is cast to a JSONObject, so every marker added to this map must carry
        // one.
        JSONObject markObj = (JSONObject) marker.getObject();
        mBtnLocationMsg.setText(markObj.optString("STNM",""));
        mBtnLocationMsg.setTag(R.id.map_marker_value,markObj);
        mBtnLocationMsg.setTag(R.id.danger_item_type,POSITION_TYPE_ENNM);
        // Missing coordinates default to 0. A marker pick does not start a geocode, so any pending
        // reply for an earlier pan no longer matches and is dropped.
        mSelectLatLng = new LatLng(markObj.optDouble("LTTD",0),markObj.optDouble("LGTD",0));

        // Returning true marks the click as handled.
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops location updates while the screen is not in the foreground.
        if (mMapMarkCtrl != null)
            mMapMarkCtrl.deactivate();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 获取到逆解析地址
        if (rCode == 0) {
            LogUtils.d("show", "收到解析结果...");
            // 解析result获取地址描述信息
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null
                    && mSelectLatLng != null
                    && result.getRegeocodeQuery().getPoint().getLatitude() == mSelectLatLng.latitude
                    && result.getRegeocodeQuery().getPoint().getLongitude() == mSelectLatLng.longitude) {
                // Adds 附近 to mark the address as approximate.
                String addressName = result.getRegeocodeAddress().getFormatAddress() + "附近";
                mBtnLocationMsg.setText(addressName);
                mBtnLocationMsg.setTag(R.id.danger_item_type,POSITION_TYPE_MAPLOCATION);
                mBtnLocationMsg.setTag(R.id.danger_item_value,mSelectLatLng);
            }
        } else if (rCode == 27) {
            LogUtils.e("show", "地址逆编码 ，网络异常"
            );
        } else if (rCode == 32) {
            LogUtils.e("show", "地址逆编码 ，key异常"
            );
        } else {
            LogUtils.e("show", "地址逆编码。其他异常"
            );
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

    }

    private void dialogShow() {
        // Toggles the dialog: a visible one is dismissed and a hidden one is shown.
        if (ennmDialog != null) {
            if (ennmDialog.isShowing()) {
                ennmDialog.dismiss();
            } else {
                ennmDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any OkHttp requests tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }


}
