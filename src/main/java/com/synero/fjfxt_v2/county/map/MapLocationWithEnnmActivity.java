/*
 * Lets the user pick a position on an AMap 2D map and posts the choice as an event before closing.
 * The choice is either the map centre or a nearby station from a server list. Each camera stop
 * makes the centre the candidate and shows its coordinates, then asks the reverse geocoder for an
 * address. Stations near the chosen point are fetched as a JSON array after the first location
 * fix, and again after pans of over 500 m at an unchanged zoom; they are drawn as markers and
 * loaded into a pick-list dialog. The current selection lives in two tags on the location button:
 * a type (ENNM or MAPLOCATION) and a value (a station JSONObject or a LatLng). The camera, marker,
 * list and geocode handlers write these tags, and the OK handler reads them.
 */
package com.synero.fjfxt_v2.county.map;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.county.dangerreport.DangerDialogAdapter;
import com.synero.fjfxt_v2.county.dangerreport.entity.MapPointModel;
import com.synero.fjfxt_v2.county.dangerreport.util.MapMarkCtrl;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import net.synero.common.androidutils.LogUtils;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapLocationWithEnnmActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
    protected MapView mMap;
    protected ImageView imgLocation;
    protected Button mBtnLocationMsg, mBtnOK;
    private MapMarkCtrl mMapMarkCtrl = null;
    private String ennmType = "";
    private LatLng mSelectLatLng = null;
    private JSONArray mEnnmArray;
    private String ennmURL;
    private String ennmTypeText;

    /**
     * Starts true, so camera stops cannot start a station request before the first-fix request has
     * finished. It stays true while a request is in flight, and either callback clears it.
     */
    private boolean isRequestNet = true;

    private Dialog ennmDialog;
    private LoadingUI mLoadingUI;
    /**
     * Zoom at the previous camera stop. Starting at 0 means the first stop never counts as a
     * same-zoom move, and a stop that changes zoom never fetches stations.
     */
    private double mLastZoom = 0.0;
    private double MIN_DITANCE = 500.0;  //500m更新一次位置信息
    private GeocodeSearch geocoderSearch;
    private MapPointModel mapPointModel;
    /**
     * Centre of the previous camera stop, updated on every stop, so the 500 m test measures one
     * pan, not the distance since the last fetch: two 300 m pans fetch nothing.
     */
    private LatLng mLastCenterLatlng;
    /**
     * Used both as the type tag on the location button and as the location type in the posted
     * MapPointModel.
     */
    public static String POSITION_TYPE_ENNM = "ENNM";
    public static String POSITION_TYPE_MAPLOCATION = "MAPLOCATION";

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
        // mMapView must hold this layout's MapView before initAMap, which hands it to MapMarkCtrl.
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
        Intent intent = getIntent();
        if (intent != null) {
            // The GETSTATION value is a URL template whose @LGTD@, @LTTD@ and @EnnmType@
            // placeholders are replaced per request. VALUE is the station type, where "O" skips
            // the automatic station lookups, and TEXT fills the empty-result message.
            ennmURL = getAppExt().optString("GETSTATION");
            ennmType = intent.getStringExtra("VALUE");
            ennmTypeText = intent.getStringExtra("TEXT");
        }
    }

    private void initView() {
        mMap = (MapView) findViewById(R.id.map);
        mBtnOK = (Button) findViewById(R.id.btnOK);
        imgLocation = (ImageView) findViewById(R.id.imgbtnLocation);
        mBtnLocationMsg = (Button) findViewById(R.id.btnLoctionMsg);
    }

    /**
     * 初始化AMap对象
     */
    private void initAMap() {
        super.initMap();
        if (mMapMarkCtrl == null) {
            mMapMarkCtrl = new MapMarkCtrl(this, mMapView, mAmap);
            // Registered here so camera and first-fix events from MapMarkCtrl reach this activity.
            mMapMarkCtrl.setOnCameraChangeListener(this);
            mMapMarkCtrl.setMapSelCallbackListener(mMapMarkCallback);
        }
        // MapMarkCtrl feeds the my-location layer as its location source, and onPause deactivates
        // it.
        mAmap.setLocationSource(mMapMarkCtrl);
        mAmap.setMyLocationEnabled(true);
        mAmap.getUiSettings().setZoomControlsEnabled(true);//显示放大缩小按钮
        mAmap.moveCamera(CameraUpdateFactory.zoomTo(15));//放大缩小
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (mMapMarkCtrl != null) {
            //camera为当前地图的中心点
            mMapMarkCtrl.onCameraChange(cameraPosition);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition camera) {
        super.onCameraChangeFinish(camera);
        if (mMapMarkCtrl != null) {
            mMapMarkCtrl.onCameraChangeFinish(camera);
            LatLng target = camera.target;
            // The map centre becomes the candidate selection, replacing any station picked before;
            // a later address reply may replace the coordinate text.
            mSelectLatLng = target;
            mBtnLocationMsg.setText("经度纬度" + target.longitude + "," + target.latitude);
            mBtnLocationMsg.setTag(R.id.danger_item_type, MapLocationWithEnnmActivity.POSITION_TYPE_MAPLOCATION);
            mBtnLocationMsg.setTag(R.id.danger_item_value, target);

            // Only a pan at unchanged zoom with no request running can fetch. For example, a 600 m
            // pan at zoom 15 fetches, while a 400 m pan or any zoom change does not.
            if (!isRequestNet && (mLastZoom == camera.zoom)) {
                if (!ennmType.equals("O")) { //不从视频等点位发起的位置选择
                    if (mLastCenterLatlng == null) {
                        getEnnmPostionByRSCD();
                    } else {
                        double distance = AMapUtils.calculateLineDistance(target, mLastCenterLatlng);
                        if (distance > MIN_DITANCE) getEnnmPostionByRSCD();
                    }
                }
            }
            LatLonPoint p = new LatLonPoint(target.latitude, target.longitude);
            getAddress(p);
            // Saved after the geocode request is sent, so onRegeocodeSearched can discard replies
            // for an earlier centre.
            mLastCenterLatlng = target;
            mLastZoom = camera.zoom;
        }
    }

    //根据经纬度设置地址
    private void getAddress(LatLonPoint p) {
        RegeocodeQuery query = new RegeocodeQuery(p, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 获取附近水利工程
     */
    private void getEnnmPostionByRSCD() {
        // The search point is MapMarkCtrl's current chosen point, not the camera target, and it
        // overwrites mSelectLatLng. With no point yet, nothing is sent and isRequestNet keeps its
        // value.
        mSelectLatLng = mMapMarkCtrl.getCurChoseLatlng();
        if (mSelectLatLng == null) {
            return;
        }
        isRequestNet = true;
        mLoadingUI.showLoading();
        // E.g. longitude 119.3, latitude 26.1 and type "R" turn "x=@LGTD@&y=@LTTD@&t=@EnnmType@"
        // into "x=119.3&y=26.1&t=R".
        String url = ennmURL.replace("@LGTD@", "" + mSelectLatLng.longitude)
                .replace("@LTTD@", "" + mSelectLatLng.latitude)
                .replace("@EnnmType@", ennmType);
        // Tagged with this activity so onDestroy can cancel it.
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // Clearing the flag re-enables camera-triggered fetches; markers and the dialog
                // from the last successful reply stay in place.
                isRequestNet = false;
                mLoadingUI.hide();
                mLoadingUI.showError(R.string.error_msg);
            }

            @Override
            public void onResponse(String s, int i) {
                mLoadingUI.hide();
                isRequestNet = false;
                try {
                    // If the body does not parse, the earlier list and its markers are dropped
                    // and an error is shown instead.
                    mEnnmArray = new JSONArray(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mEnnmArray = null;
                    markSkData(null);
                    mLoadingUI.showError(R.string.error_msg);
                    return;
                }
                // An empty array still builds a dialog and clears the markers; dialogShow then
                // refuses to open that dialog.
                if (mEnnmArray == null || mEnnmArray.length() == 0) {
                    mLoadingUI.showMsg(String.format(getResources().getString(R.string.ennmType_empty),
                            ennmTypeText));
                }
                ennmDialog = createDialog(mEnnmArray);
                markSkData(mEnnmArray);
            }
        });
    }

    /**
     * Markers added by buildMarker; each markSkData call removes them from the map before plotting
     * anew.
     */
    private ArrayList<Marker> ennmList = new ArrayList<Marker>();

    /**
     * 标绘水利工程信息
     */
    private void markSkData(JSONArray array) {
        // Removes the markers from earlier replies first, so a null or empty array leaves the map
        // with no station markers.
        for (Marker m : ennmList) {
            m.remove();
        }
        if (array == null || array.length() == 0) {
            return;
        }
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject obj = array.optJSONObject(i);
            buildMarker(obj);
        }
    }

    /**
     * 标绘信息点
     */
    private void buildMarker(JSONObject obj) {
        // optDouble yields NaN when LTTD or LGTD is absent.
        LatLng l = new LatLng(obj.optDouble("LTTD"), obj.optDouble("LGTD"));
        MarkerOptions option = new MarkerOptions()
                .position(l)
                .icon(BitmapDescriptorFactory.fromView(createMarkerText(obj)))
                .title("");
        // Centres the icon on the station point.
        option.anchor(0.5f, 0.5f);
        Marker marker = mAmap.addMarker(option);
        // The station JSON rides on the marker so onMarkerClick can turn a tap into a selection.
        marker.setObject(obj);
        ennmList.add(marker);
    }

    /**
     * 创建Mark标识View
     */
    private View createMarkerText(JSONObject obj) {
        // The inflated view, with the station name beside a fixed icon, is rendered into the
        // marker bitmap by BitmapDescriptorFactory.fromView.
        View view = View.inflate(this, R.layout.map_overlay, null);
        TextView msgShow = (TextView) view.findViewById(R.id.tv_msg);
        ImageView imgIcon = (ImageView) view.findViewById(R.id.img_icon);
        msgShow.setText(obj.optString("STNM"));
        imgIcon.setImageResource(R.mipmap.icon_xc_map_tag);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on each list row's view tag holding its station JSONObject. This path leaves
        // mSelectLatLng unchanged, and dialogShow here closes the open dialog.
        JSONObject obj = (JSONObject) view.getTag();
        mBtnLocationMsg.setText(obj.optString("STNM", ""));
        mBtnLocationMsg.setTag(R.id.danger_item_value, obj);
        mBtnLocationMsg.setTag(R.id.danger_item_type, MapLocationWithEnnmActivity.POSITION_TYPE_ENNM);
        dialogShow();
    }

    /**
     * A station choice is posted without coordinates, carrying only its code, name and station
     * type.
     */
    private MapPointModel setEnnm(JSONObject obj) {
        MapPointModel mapPointModel = new MapPointModel();
        mapPointModel.setRSCD(obj.optString("RSCD"));
        mapPointModel.setLocation(obj.optString("STNM"));
        mapPointModel.setEnnmType(obj.optString("EnnmType"));
        mapPointModel.setLocationType(MapLocationWithEnnmActivity.POSITION_TYPE_ENNM);
        return mapPointModel;
    }

    /**
     * The location text is whatever the button shows: the geocoded address, or the raw coordinate
     * text if no address has arrived. It goes with mSelectLatLng's coordinates and the fixed type
     * "O".
     */
    private MapPointModel setMapLocation() {
        MapPointModel mapPointModel = new MapPointModel();
        mapPointModel.setLocation(mBtnLocationMsg.getText().toString());
        mapPointModel.setLgtd("" + mSelectLatLng.longitude);
        mapPointModel.setLttd("" + mSelectLatLng.latitude);
        mapPointModel.setLocationType(MapLocationWithEnnmActivity.POSITION_TYPE_MAPLOCATION);
        mapPointModel.setEnnmType("O");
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
                MapPointModel mapPointModel = new MapPointModel();
                // Every selection path sets both tags together, so a missing one means no camera
                // stop, marker tap or list pick has happened yet.
                if (mBtnLocationMsg == null || mBtnLocationMsg.getTag(R.id.danger_item_type) == null
                        || mBtnLocationMsg.getTag(R.id.danger_item_value) == null) {
                    Toast.makeText(this, "未选择任何位置", Toast.LENGTH_LONG).show();
                    break;
                }
                EventData eventData = new EventData("DANGER_UPLOAD_REFRESHPOSITION");
                String type = mBtnLocationMsg.getTag(R.id.danger_item_type).toString();
                Object obj = mBtnLocationMsg.getTag(R.id.danger_item_value);
                // A type matching neither constant posts the empty MapPointModel created above.
                if (type.equals(MapLocationWithEnnmActivity.POSITION_TYPE_ENNM)) {
                    mapPointModel = setEnnm((JSONObject) obj);
                } else if (type.equals(MapLocationWithEnnmActivity.POSITION_TYPE_MAPLOCATION)) {
                    mapPointModel = setMapLocation();
                }
                eventData.put("VALUE", mapPointModel);
                EventData.post(eventData);
                finish();
                break;
            case R.id.btnLoctionMsg:
                if (!ennmType.equals("O")) { //不从视频等点位发起的位置选择
                    dialogShow();
                }
                break;
            // Manual refresh fetches stations without the "O" check that the automatic fetches
            // apply.
            case R.id.btnRefresh:
                getEnnmPostionByRSCD();
                break;
            case R.id.ibLeftButton:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Mark点击事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Selects the tapped station and moves mSelectLatLng to its coordinates, using 0 for an
        // absent field. Returning true consumes the click, so AMap's default marker handling is
        // skipped.
        JSONObject markObj = (JSONObject) marker.getObject();
        mBtnLocationMsg.setText(markObj.optString("STNM", ""));
        mBtnLocationMsg.setTag(R.id.danger_item_value, markObj);
        mBtnLocationMsg.setTag(R.id.danger_item_type, POSITION_TYPE_ENNM);
        mSelectLatLng = new LatLng(markObj.optDouble("LTTD", 0), markObj.optDouble("LGTD", 0));
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapMarkCtrl != null) {
            // Stops MapMarkCtrl's location updates while the activity is not in the foreground.
            mMapMarkCtrl.deactivate();
        }
    }

    /**
     * 首次定位回调
     */
    MapMarkCtrl.MapSelectCallback mMapMarkCallback = new MapMarkCtrl.MapSelectCallback() {

        @Override
        public void onFristLoc() {
            // Runs on the first location fix, centring the map on it. The request started here is
            // the first one, and its callback first clears isRequestNet.
            mMapMarkCtrl.moveToMyLocation();
            if (!ennmType.equals("O")) { //不从视频等点位发起的位置选择
                getEnnmPostionByRSCD();
            }
        }
    };

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 0 means success. A reply for the last map stop, with no station picked since, replaces
        // the text and tags with mSelectLatLng as it is when the reply arrives.
        if (rCode == 0) {
            LogUtils.d("show", "收到解析结果...");
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null
                    && POSITION_TYPE_MAPLOCATION.equals(mBtnLocationMsg.getTag(R.id.danger_item_type))
                    && result.getRegeocodeQuery().getPoint().getLatitude() == mLastCenterLatlng.latitude
                    && result.getRegeocodeQuery().getPoint().getLongitude() == mLastCenterLatlng.longitude) {
                // The suffix 附近 marks the address as approximate, in the file's own wording.
                String addressName = result.getRegeocodeAddress().getFormatAddress() + "附近";
                mBtnLocationMsg.setText(addressName);
                mBtnLocationMsg.setTag(R.id.danger_item_type, MapLocationWithEnnmActivity.POSITION_TYPE_MAPLOCATION);
                mBtnLocationMsg.setTag(R.id.danger_item_value, mSelectLatLng);
            }
        } else if (rCode == 27) {
            // Failures only log, by code; the coordinate text and tags from the camera stop stay
            // as the selection.
            LogUtils.e("show", "地址逆编码 ，网络异常");
        } else if (rCode == 32) {
            LogUtils.e("show", "地址逆编码 ，key异常");
        } else {
            LogUtils.e("show", "地址逆编码。其他异常");
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    /**
     * A new dialog is built for every reply and replaces the earlier reference; it only appears
     * through dialogShow.
     */
    private Dialog createDialog(JSONArray dataArray) {
        //创建Dialog对象
        Dialog mDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //将布局文件转换成View对象
        View view = LayoutInflater.from(this).inflate(R.layout.danger_list_ennmtype_dialog_layout,
                new LinearLayout(this), false);
        ListView mlvEnnmType = (ListView) view.findViewById(R.id.lvEnnmType);
        // Each row shows the item's STNM field, and row taps go to onItemClick.
        DangerDialogAdapter mAdapter = new DangerDialogAdapter(this, dataArray, "STNM");
        mlvEnnmType.setAdapter(mAdapter);
        mlvEnnmType.setOnItemClickListener(this);

        //将布局设置给Dialog
        mDialog.setContentView(view);

        //获得Dialog所在的窗口
        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow != null) {
            //获得窗体的属性
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            //设置Dialog的对齐方式
            dialogWindow.setGravity(Gravity.CENTER);

            lp.x = 20;
            //将属性设置给窗体
            dialogWindow.setAttributes(lp);
        }
        return mDialog;
    }

    private void dialogShow() {
        // Nothing opens for a missing or empty list. Otherwise the call toggles the dialog, which
        // is how a list pick closes it.
        if (mEnnmArray == null || mEnnmArray.length() == 0) {
            Toast.makeText(this, "附近5公里没有水利工程点", Toast.LENGTH_LONG).show();
            return;
        }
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
        // Cancels any station request still tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
