/*
 * Shows typhoon tracks on an AMap map. It loads track data over the network, has MarkerTF draw it
 * on top of fixed warning lines and a forecast-area overlay, and fills a title line and an HTML
 * route panel from the latest point. Setup runs in two stages: initComponent binds the views, then
 * initAppData wires the buttons, camera, list fragment and MarkerTF before the first fetch of
 * current typhoons. Each response clears the map and redraws everything, so the lines and overlay
 * are rebuilt on every load. Tapping a marker fills the panel and shows a popup that opens
 * TFDetailActivity, and refreshTFData reloads for another typhoon number.
 */
package com.synero.fjfxt_v2.tflj;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.PolylineOptions;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.base.BaseMapFragment;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFLJActivity extends BaseActivity implements View.OnClickListener,
        AMap.OnCameraChangeListener {
    MapView mMap;
    TextView mTvMessage;
    ImageButton mIbljxx;
    TextView mTvLjxx;
    ImageButton mIbtl;
    ImageView mIvtl;
    FrameLayout mFlList;

    /**
     * Typhoon number and year handed to the list fragment as its initial selection and updated by
     * refreshTFData; the number stays null until then.
     */
    private String mCurrentTfbh;
    private int mCurrentYear;
    /**
     * Id for the loading dialog: onCreateDialog builds a LoadingDialog for it, and removeDialog
     * discards it so each request gets a fresh one.
     */
    private int DIALOG_WAITING = 1;
    protected final String TAG = TFLJActivity.class.getSimpleName();
    private static ArrayList<LatLng> mPointJJ_24 = new ArrayList<LatLng>();
    private static ArrayList<LatLng> mPointJJ_48 = new ArrayList<LatLng>();
    private MarkerTF mMarkerTF;//画台风图
    /**
     * Default zoom, replaced in mapChangeView by the ZOOM value of the app's extra config. It is
     * reused when centring on the latest point and for the overlay's text toggle.
     */
    private int ZOOM = 6;

    static {
        // Dashed warning-line vertices as latitude, longitude: six for the 24-hour line and four
        // for the 48-hour line, both starting at 0°N 105°E. They are static, so every instance
        // shares them.
        mPointJJ_24.add(new LatLng(0.000000, 105.000000));
        mPointJJ_24.add(new LatLng(4.500000, 113.000000));
        mPointJJ_24.add(new LatLng(11.000000, 119.000000));
        mPointJJ_24.add(new LatLng(18.000000, 119.000000));
        mPointJJ_24.add(new LatLng(22.000000, 127.000000));
        mPointJJ_24.add(new LatLng(34.000000, 127.000000));

        mPointJJ_48.add(new LatLng(0.000000, 105.000000));
        mPointJJ_48.add(new LatLng(0.000000, 120.000000));
        mPointJJ_48.add(new LatLng(15.000000, 132.000000));
        mPointJJ_48.add(new LatLng(34.000000, 132.000000));
    }

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.tflj);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();

        mCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Hands the layout's map view to the base-class field before initMap runs.
        mMapView = mMap;

        initMap();
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_lstf);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        mIbljxx.setOnClickListener(this);
        mIbtl.setOnClickListener(this);
        mapChangeView();
        setupFragment();
        // MarkerTF is given mAmap, so it is created after initMap. The first fetch comes last, and
        // its empty number means current typhoons.
        mMarkerTF = new MarkerTF(this, mAmap);
        getNetData("");
    }

    private void initView() {
        mMap = (MapView) findViewById(R.id.tfljmap);
        mTvMessage = (TextView) findViewById(R.id.tvMessage);
        mIbljxx = (ImageButton) findViewById(R.id.ibljxx);
        mTvLjxx = (TextView) findViewById(R.id.tvLjxx);
        mIbtl = (ImageButton) findViewById(R.id.ibtl);
        mIvtl = (ImageView) findViewById(R.id.ivtl);
        mFlList = (FrameLayout) findViewById(R.id.flList);
    }

    /**
     * 添加列表Fragment
     */
    private void setupFragment() {
        Bundle args = new Bundle();
        // The fragment receives the app as a string plus the current year and typhoon number; at
        // this point the number has not been set yet.
        args.putString("APP", getApp().toString());
        args.putInt("CURYEAR", mCurrentYear);
        args.putString("CURTFBH", mCurrentTfbh);

        BaseMapFragment fragment = new TFListFragment();
        fragment.setArguments(args);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.flList, fragment);
        fragmentTransaction.commit();
    }

    private void mapChangeView() {
        JSONObject appext = getAppExt();
        // The config ZOOM overrides the default only when the extra config exists; the camera
        // starts at 20°N 120°E.
        ZOOM = appext != null ? appext.optInt("ZOOM", ZOOM) : ZOOM;
        mapMovePoint(new LatLng(20, 120), ZOOM);
    }

    /**
     * 第一次启动应用时是获取当前的台风信息，否则需要根据台风的编号来获取台风信息。
     *
     * @param tfbh
     */
    private void getNetData(String tfbh) {
        // Both URLs come from the app's extra config: CURTF lists current typhoons, and TF is a
        // template containing @tfbh@.
        String tflist = getAppExt().optString("CURTF", "");
        String tf = getAppExt().optString("TF", "");//按台风编号获取的地址
        getNetData(tflist, tf, tfbh);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return id == DIALOG_WAITING ? new LoadingDialog(this) : super.onCreateDialog(id);
    }

    /**
     * 恢复地图背景
     */
    private void restoreMap() {
        // clear removes every marker, line and overlay, including the forecast-area overlay, so
        // drawYuchang has to recreate it each time.
        mAmap.clear();
        int color = getResources().getColor(R.color.tf_jinjie24);
        //24小时警戒线
        PolylineOptions ooPolygon = new PolylineOptions()
                .addAll(mPointJJ_24)
                .color(color)
                .width(3)
                .setDottedLine(true);
        mAmap.addPolyline(ooPolygon);
        //48小时警戒线
        color = getResources().getColor(R.color.tf_jinjie48);
        ooPolygon = new PolylineOptions()
                .addAll(mPointJJ_48)
                .color(color)
                .width(3)
                .setDottedLine(true);
        mAmap.addPolyline(ooPolygon);
        //预测区域
        drawYuchang();
    }

    /**
     * 无台风
     */
    private void typhoonNone() {
        restoreMap();
        mTvLjxx.setText(R.string.tflj_notf);
        mTvMessage.setText(R.string.tflj_notf);
    }

    /**
     * 获取服务数据
     */
    private void getNetData(String curTFUrl, String tfUrl, String tfbh) {
        // An empty number selects the current-typhoon URL with cache argument 60. Any other number
        // selects the template with @tfbh@ replaced and cache argument 0, e.g. tfbh 2301 turns
        // .../@tfbh@ into .../2301.
        String url = StringUtils.isEmpty(tfbh) ? curTFUrl : tfUrl.replace("@tfbh@", tfbh);
        showDialog(DIALOG_WAITING);
        UrlCache.getNetData(
                url,
                StringUtils.isEmpty(tfbh) ? 60 : 0,
                new IResponseCallBack() {

                    @Override
                    public void onResponse(String response) {
                        // The response is ignored if the activity is already finishing; otherwise
                        // the dialog closes and the map is redrawn from the response.
                        if (!isFinishing()) {
                            removeDialog(DIALOG_WAITING);
                            bindData(response);
                        }
                    }

                    @Override
                    public void onError(String response) {
                        // On failure the map is left as it was, and both text views show the
                        // no-typhoon message.
                        removeDialog(DIALOG_WAITING);
                        mTvLjxx.setText(R.string.tflj_notf);
                        mTvMessage.setText(R.string.tflj_notf);
                    }
                });
    }

    /**
     * Redraws from scratch: the base layers first, then each typhoon object in the JSON array
     * through MarkerTF. If MarkerTF has a lastItem, the camera centres on it and the title shows
     * its number and name; otherwise both texts show the no-typhoon message.
     */
    private void bindData(String result) {
        restoreMap();
        mTvMessage.setVisibility(View.VISIBLE);
        JSONArray array = JsonUtil.toJSONArray(result);
        int length = JsonUtil.getLength(array);
        for (int i = 0; i < length; i++) {
            mMarkerTF.drawTF(array.optJSONObject(i));
        }
        if (mMarkerTF.lastItem != null) {
            mapMovePoint(mMarkerTF.lastItem.getLatLng(), ZOOM);
            String tfMsg = "%s %s";
            mTvMessage.setText(String.format(tfMsg, mMarkerTF.lastItem.tfbh, mMarkerTF.lastItem.name));
            mTvLjxx.setText(Html.fromHtml(mMarkerTF.lastItem.showLjxx()));
        } else {
            mTvLjxx.setText(R.string.tflj_notf);
            mTvMessage.setText(R.string.tflj_notf);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.ibRightButton:
                showHideBox();
                break;
            case R.id.ibtl:
                showTl();
                break;
            case R.id.ibljxx:
                showLjxx();
                break;
        }
    }

    /**
     * 显示/隐藏列表
     */
    private void showHideBox() {
        // Toggles the list panel with the up_out or up_in animation; refreshTFData also calls this
        // when a typhoon is chosen.
        int v = mFlList.getVisibility();
        if (v == View.VISIBLE) {
            Animation in = AnimationUtils.loadAnimation(this, R.anim.up_out);
            mFlList.setAnimation(in);//给列表添加自定义动画
            in.start();//启动动画
            mFlList.setVisibility(View.GONE);
        } else {
            Animation in = AnimationUtils.loadAnimation(this, R.anim.up_in);
            mFlList.setAnimation(in);//给列表添加自定义动画
            in.start();//启动动画
            mFlList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示图例
     */
    private void showTl() {
        int tlvisible = mIvtl.getVisibility();
        if (tlvisible != View.VISIBLE) {
            mIvtl.setVisibility(View.VISIBLE);
            mIbtl.setImageResource(R.mipmap.tflj_gbx_down);
        } else {
            mIvtl.setVisibility(View.GONE);
            mIbtl.setImageResource(R.mipmap.tflj_tl);
        }
    }

    /**
     * 显示路径信息
     */
    private void showLjxx() {
        int visible = mTvLjxx.getVisibility();
        if (visible != View.VISIBLE) {
            mTvLjxx.setVisibility(View.VISIBLE);
            mIbljxx.setImageResource(R.mipmap.tflj_gbs_up);
        } else {
            mTvLjxx.setVisibility(View.GONE);
            mIbljxx.setImageResource(R.mipmap.tflj_ljxx);
        }
    }

    @Override
    public void onMapLoaded() {
    }

    /**
     * 预测区域
     */
    private YuChangOverlay mYcChang = null;

    /**
     * Each redraw replaces the previous overlay reference with a new one. Its text/image state is
     * set from ZOOM, not from the live camera zoom.
     */
    private void drawYuchang() {
        mYcChang = new YuChangOverlay(this, mAmap);
        mYcChang.draw();
        contrlYc(ZOOM);
    }


    /**
     * 刷新列表数据
     *
     * @param year
     * @param tfbh
     */
    public void refreshTFData(int year, String tfbh) {
        // Toggles the list panel first. It then fetches the chosen typhoon by number or, for an
        // empty number, shows the bare map with the no-typhoon message.
        showHideBox();
        mCurrentTfbh = tfbh;
        mCurrentYear = year;
        if (!StringUtils.isEmpty(mCurrentTfbh)) {
            getNetData(mCurrentTfbh);
        } else {
            typhoonNone();//无台风
        }
    }


    @Override
    public View getInfoWindow(Marker marker) {
        View view = View.inflate(getApplicationContext(), R.layout.tflj_pop_item, null);
        TFItem item = (TFItem) marker.getObject();
        mTvLjxx.setText(Html.fromHtml(item.showLjxx()));

        TextView title_TextView = (TextView) view;
        title_TextView.setText(item.showPopString());
        title_TextView.setTag(item);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popClick(v);
            }
        });
        return view;
    }

    protected void popClick(View v) {
        TFItem item = (TFItem) v.getTag();
        Intent it = new Intent(this, TFDetailActivity.class);
        // TFDetailActivity receives these values by position under CURTFITEM, so this order must
        // match the order it reads them in.
        String[] values = {
                item.time,
                item.lon,
                item.lat,
                item.power,
                item.pressure,
                item.speed,
                item.move_dir,
                item.move_speed,
                item.radius7str,
                item.radius10str,
                item.forecasttype,
                item.name,
                item.tfbh
        };
        it.putExtra("CURTFITEM", values);
        startActivity(it);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cp) {
        // Every time the camera settles, the text/image toggle is applied again at the new zoom.
        float zoom = cp.zoom;
        Log.d(TAG, "倍数：" + zoom);
        contrlYc(zoom);
    }


    /*
     * 如果当前地图加载完毕或者屏幕移动放大缩小时需调用此方法，控制预测区域文字或图片marker的显示和隐藏。
     *
     * @param zoom
     */
    private final int SCALE_TEXT = 7;

    /**
     * At zoom 7 or above the overlay shows its text markers, and below 7 its image markers; e.g.
     * 6.5 shows images and 7.0 shows text. Before the overlay exists, nothing changes.
     */
    private void contrlYc(float zoom) {
        if (zoom >= SCALE_TEXT) {
            if (mYcChang != null) {
                //大于一定的等级显示文字，隐藏图片
                mYcChang.controlTextMakerVisible(true);
            } else {
                Log.d(TAG, "mYcChang!=null数：" + zoom);
            }
        } else {
            if (mYcChang != null) {
                //小于一定的等级隐藏文字，显示图片
                mYcChang.controlTextMakerVisible(false);
            }
        }
    }

}
