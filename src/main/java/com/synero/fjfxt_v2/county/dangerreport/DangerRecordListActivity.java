/*
 * Shows danger records both as a list and as map markers, filtered by a time range and a danger
 * type. initAppData reads the two service URLs from the app config, wires the listeners and sets a
 * default range, then loads the type list. The record query is sent only after that request
 * succeeds, and each record query rebuilds both the list adapter and the markers from one shared
 * JSONArray. The OK and refresh buttons and an EventBus refresh event rerun the same query using
 * the committed filter fields. List items, markers and the add button open DangerUploadActivity,
 * and every request is tagged with the activity so onDestroy can cancel it.
 */
package com.synero.fjfxt_v2.county.dangerreport;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.slidingmenu.lib.SlidingMenu;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.ui.other.EditTimeListener;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import it.sephiroth.slider.widget.MultiDirectionSlidingDrawer;

import java.util.Calendar;
import java.util.HashMap;

import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DangerRecordListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        MultiDirectionSlidingDrawer.OnDrawerOpenListener,
        MultiDirectionSlidingDrawer.OnDrawerCloseListener {

    protected ImageView mIbMap;
    protected MapView mMap;
    /**
     * Both URLs come from the app config in initAppData; mDangerRecordListUrl is the base that
     * fillUrl extends with query parameters.
     */
    private String mDangerRecordListUrl = "", mEnnmTypeUrl = "";
    /**
     * Committed filter values that fillUrl sends. The time boxes can hold newer, unconfirmed times
     * until OK copies them here, and mEnnmType holds the chosen type's VALUE rather than its
     * display TEXT.
     */
    private String mStartTime = "", mEndTime = "", mEnnmType = "", mStnm = "";

    View mTimeBox;
    protected EditText mEditStartTime;
    protected EditText mEditEndTime;//开始、结束时间

    protected TextView mTvEnnmType;
    protected Button mBtnOK;
    protected Button mBtnCancel;
    protected TextView mTvTimeShow;

    private EditTimeListener mEditTimeListener;

    private DangerRecordAdapter mDangerRecordAdapter;
    protected ListView mLvDangerRecord;
    private Dialog mEnnmTypeAlertDialog;
    /**
     * Latest parsed query result, shared by the list adapter and the markers so both show the same
     * records.
     */
    JSONArray mRecordArray;
    protected LoadingUI mLoadingUI;
    MultiDirectionSlidingDrawer mSlidingDrawer;

    @Override
    public void initComponent() {
        super.initComponent();
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.danger_list_layout);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        // Assigned before initMap is called further down in this method.
        mMapView = mMap;
        mLoadingUI = new LoadingUI(this);
        EventData.register(this);
        mDangerRecordListUrl = getAppExt().optString("DANGER_RECORDLIST");
        mEnnmTypeUrl = getAppExt().optString("ENNMTYPE");

        setHeadTitle();
        initButton();
        initMap();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_sjxz);
        showSecondRightButton(R.drawable.title_icon_add);
        // init needs mLoadingUI, created above, because it registers this activity as the loading
        // view's refresh listener.
        init();
        initTime();
        mapChangeView();
        // Runs last so the first record query, chained from this request's success callback, sees
        // the default times set by initTime.
        queryEnnmType();
    }

    private void initView() {
        mMap = (MapView) findViewById(R.id.map);
        mIbMap = (ImageView) findViewById(R.id.ibmap);
        mSlidingDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.slidingDrawer);

        mLvDangerRecord = (ListView) findViewById(R.id.lvDangerRecord);
        mEditStartTime = (EditText) findViewById(R.id.editBegin);
        mEditEndTime = (EditText) findViewById(R.id.editEnd);
        mTvEnnmType = (TextView) findViewById(R.id.tvEnnmType);
        mBtnOK = (Button) findViewById(R.id.btnOK);
        mBtnCancel = (Button) findViewById(R.id.btnCancel);
        mTvTimeShow = (TextView) findViewById(R.id.tvTimeShow);

        mTimeBox = findViewById(R.id.rlTimeChoice);
    }

    private void init() {
        // One listener serves both time boxes and the panel, and onClick later asks it to validate
        // the pair through checkTimeVerify.
        mEditTimeListener = new EditTimeListener(this, mTimeBox);
        mEditStartTime.setOnFocusChangeListener(mEditTimeListener);
        mEditEndTime.setOnFocusChangeListener(mEditTimeListener);
        mBtnOK.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        getBtnLeft().setOnClickListener(this);
        getBtnSecondRight().setOnClickListener(this);
        mTvEnnmType.setOnClickListener(this);
        mLoadingUI.setOnRefreshListener(this);

        mLvDangerRecord.setOnItemClickListener(this);
        mSlidingDrawer.setOnDrawerCloseListener(this);
        mSlidingDrawer.setOnDrawerOpenListener(this);
        // Called directly so the toggle icon and the sliding-menu touch mode start in the
        // drawer-opened state.
        onDrawerOpened();//初始化视图
    }

    /**
     * 初始化查询时间段
     */
    private void initTime() {
        Calendar calendar = Calendar.getInstance();
        Calendar temp = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -3);//默认查询3天内的
        calendar.set(Calendar.HOUR_OF_DAY, 8);//开始时间从三天前的早上8点开始算
        mStartTime = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd HH:00");
        temp.add(Calendar.HOUR_OF_DAY, 1);//结束时间取当前时刻的下一个整点
        // With the clock at 14:35, the start becomes 08:00 three days back (the "HH:00" pattern
        // drops the minutes that set left in place) and the end becomes 15:00. At 23:35 the hour
        // add carries into the next day and gives 00:00.
        mEndTime = TimeUtils.date2String(temp.getTime(), "yyyy-MM-dd HH:00");
        mEditStartTime.setText(mStartTime);
        mEditEndTime.setText(mEndTime);
        mTvTimeShow.setText(mStartTime + "~" + mEndTime);
    }

    /**
     * 填充URL
     *
     * @return
     */
    private String fillUrl() {
        String url = "";
        HashMap<String, String> paramsMap = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        // Only non-empty filters become parameters. Their names are collected comma-separated in
        // sb, and their values go into paramsMap.
        if (!StringUtils.isEmpty(mStartTime)) {
            sb.append("start").append(",");
            paramsMap.put("start", mStartTime);
        }
        if (!StringUtils.isEmpty(mEndTime)) {
            sb.append("end").append(",");
            paramsMap.put("end", mEndTime);
        }
        if (!StringUtils.isEmpty(mEnnmType)) {
            sb.append("EnnmType").append(",");
            paramsMap.put("EnnmType", mEnnmType);
        }
        if (!StringUtils.isEmpty(mStnm)) {
            sb.append("STNM").append(",");
            paramsMap.put("STNM", mStnm);
        }
        String param = sb.toString();
        // Every name is followed by a comma, so only the single trailing one is cut off.
        if (param.endsWith(",")) {
            param = param.substring(0, param.lastIndexOf(","));
        }
        // If every filter is empty, the method returns an empty string, not the base URL.
        if (!StringUtils.isEmpty(param)) {
            // The result has the form base +
            // "&params=start,EnnmType&start=<start>&EnnmType='<type>'". Names keep the fixed order
            // start, end, EnnmType, STNM.
            url = mDangerRecordListUrl + "&params=" + param;
            String[] params = param.split(",");
            for (String p : params) {
                // EnnmType is the only value wrapped in single quotes; the times and STNM are
                // appended unquoted.
                if (p.equals("EnnmType")) {
                    url += "&" + p + "='" + paramsMap.get(p) + "'";
                } else {
                    url += "&" + p + "=" + paramsMap.get(p);
                }
            }
        }
        return url;
    }

    /**
     * 查询灾害类型，生成dialog
     */
    private void queryEnnmType() {
        mLoadingUI.showLoading();
        // Tagged with the activity so onDestroy can cancel it.
        OkHttpUtils.get().tag(this).url(mEnnmTypeUrl).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                mLoadingUI.hide();
                JSONArray ennmTypeArray = null;
                try {
                    // A reply that is not a JSON array falls back to an empty array, so the dialog
                    // is still built with at least the custom-point option below.
                    ennmTypeArray = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ennmTypeArray = new JSONArray();
                }
                try {
                    //添加一个自定义点选项
                    JSONObject obj = new JSONObject();
                    // Appended after the server's types, so it is always the last entry. Picking
                    // it sets mEnnmType to "O".
                    obj.put("VALUE", "O");
                    obj.put("TEXT", "自定义点");
                    ennmTypeArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                createDialogEnnmType(ennmTypeArray);
                queryData();//灾害类型查询结束后，执行点查询列表方法
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the first record query is skipped, so the list stays empty until OK,
                // refresh or a refresh event runs queryData.
                mLoadingUI.hide();
                mLoadingUI.showMsg(R.string.error_msg);
            }
        });

    }

    private void queryData() {
        mLoadingUI.showLoading();
        // Built from the committed fields, so unconfirmed edits in the time boxes are ignored.
        String url = fillUrl();
        LogUtils.i("show", "url--->" + url);
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                mLoadingUI.hide();
                try {
                    // A reply that is not a JSON array becomes an empty array, which shows the
                    // no-data view and clears all markers.
                    mRecordArray = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mRecordArray = new JSONArray();
                }
                // Both read mRecordArray. The adapter is replaced on each call rather than
                // updated.
                blindData();
                buildMarker(mRecordArray);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                mLoadingUI.hide();
                mLoadingUI.showError(R.string.error_msg);
            }
        });
    }

    /**
     * 构建地图标注
     *
     * @param array
     */
    private void buildMarker(JSONArray array) {
        // Clears every marker on the map first, so each query replaces the old markers instead of
        // adding to them.
        mAmap.clear();
        if (array != null && array.length() != 0) {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                buildTextMarker(array.optJSONObject(i));
            }
        }
    }

    private void buildTextMarker(JSONObject obj) {
        // LTTD is passed as latitude and LGTD as longitude, matching LatLng's (latitude,
        // longitude) argument order.
        LatLng point = new LatLng(obj.optDouble("LTTD"), obj.optDouble("LGTD"));
        MarkerOptions options = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_xc_map_tag)).title("");
        // Centres the icon on the coordinate.
        options.anchor(0.5f, 0.5f);
        Marker marker = mAmap.addMarker(options);
        // The record rides on the marker so getInfoWindow can read it back.
        marker.setObject(obj);
    }

    private void blindData() {
        // The no-data view is shown, yet the adapter is still replaced, so the list also resets to
        // the empty result.
        if (mRecordArray == null || mRecordArray.length() == 0) {
            mLoadingUI.showNodataEmpty();
        }
        mDangerRecordAdapter = new DangerRecordAdapter(this, mRecordArray);
        mLvDangerRecord.setAdapter(mDangerRecordAdapter);
    }

    private void showHideTimeChoice() {
        // Any state other than GONE, including INVISIBLE, counts as shown and gets hidden.
        if (mTimeBox.getVisibility() != View.GONE) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.up_out);
            mTimeBox.setAnimation(anim);
            anim.start();
            mTimeBox.setVisibility(View.GONE);
        } else {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.up_in);
            mTimeBox.setAnimation(anim);
            anim.start();
            mTimeBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                // On a bad range the panel stays open and the committed times are kept.
                if (!mEditTimeListener.checkTimeVerify()) {
                    //查询条件输入错误提示
                    Toast.makeText(this, R.string.choicetime_range_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only here are the edited times copied into the committed fields that fillUrl
                // reads.
                mStartTime = mEditStartTime.getText().toString();
                mEndTime = mEditEndTime.getText().toString();
                mTvTimeShow.setText(mStartTime + "~" + mEndTime);
                queryData();
                showHideTimeChoice();
                break;
            case R.id.tvEnnmType:
                // Picking a type only sets mEnnmType; it takes effect on the next query from OK,
                // refresh or a refresh event.
                showEnnmType();
                break;
            case R.id.btnCancel:
                mEditStartTime.setText(mStartTime);//退回到上一次开始时间
                mEditEndTime.setText(mEndTime);//退回到上一次结束时间
                showHideTimeChoice();
                break;
            // Reruns the query with the current committed filters.
            case R.id.btnRefresh:
                queryData();//查询点列表
                break;
            case R.id.ibLeftButton:
                //关闭页面
                finish();
                break;
            case R.id.ibSecondRightButton:
                Intent intent = new Intent(this, DangerUploadActivity.class);
                // Opens the upload screen for a new record. The list item and info window open it
                // read-only and also pass the record as "data".
                intent.putExtra("UPLOAD_TYPE", DangerUploadActivity.EDIT_TYPE_NEW);
                intent.putExtra("APP", getApp().toString());
                startActivity(intent);
                break;
            case R.id.ibRightButton:
                showHideTimeChoice();
                break;
        }
    }


    /**
     * 将地图移动到配置的中心点
     */
    private void mapChangeView() {
        double lat = getAppExt().optDouble("LAT", 0d);
        double lon = getAppExt().optDouble("LNG", 0d);
        int scale = getAppExt().optInt("SCALE", SCALE);
        // A zero latitude or longitude is treated as unset, and the map is then not moved. SCALE
        // is the fallback zoom when the config has none.
        if (lat != 0 && lon != 0) {
            mapMovePoint(new LatLng(lat, lon), scale);
        }
    }

    private void createDialogEnnmType(JSONArray ennmTypeArray) {
        mEnnmTypeAlertDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.danger_list_ennmtype_dialog_layout, new LinearLayout(this), false);
        ListView mlvEnnmType = (ListView) view.findViewById(R.id.lvEnnmType);
        // The adapter shows each entry's "TEXT". The activity itself handles item clicks, and
        // onItemClick tells this list apart from the record list by its id.
        DangerDialogAdapter mAdapter = new DangerDialogAdapter(this, ennmTypeArray, "TEXT");
        mlvEnnmType.setAdapter(mAdapter);
        mlvEnnmType.setOnItemClickListener(this);

        mEnnmTypeAlertDialog.setContentView(view);
        Window window = mEnnmTypeAlertDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER); //此处可以设置dialog显示的位置
            WindowManager.LayoutParams lp = window.getAttributes();
            // With CENTER gravity, x offsets the dialog 20 pixels from the centred position.
            lp.x = 20;
            window.setAttributes(lp);
        }
    }

    /**
     * 显示灾害类型列表
     */
    private void showEnnmType() {
        // 灾害类型查询失败时对话框尚未创建
        if (mEnnmTypeAlertDialog == null) {
            return;
        }
        // Works as a toggle, so calling it right after a pick closes the open dialog.
        if (mEnnmTypeAlertDialog.isShowing()) {
            mEnnmTypeAlertDialog.dismiss();
        } else {
            mEnnmTypeAlertDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvEnnmType:
                // The row's view tag must hold the type's JSONObject: its TEXT labels the filter
                // and its VALUE becomes mEnnmType.
                JSONObject obj = (JSONObject) view.getTag();
                mTvEnnmType.setText(obj.optString("TEXT"));
                mEnnmType = obj.optString("VALUE");
                // The dialog is showing here, so this call dismisses it.
                showEnnmType();
                break;
            case R.id.lvDangerRecord:
                // Record rows keep their JSONObject under the danger_item_value tag key, not the
                // default tag.
                obj = (JSONObject) view.getTag(R.id.danger_item_value);
                Intent intent = new Intent(this, DangerUploadActivity.class);
                // Same extras as the info-window click, so both paths open the record read-only.
                intent.putExtra("UPLOAD_TYPE", DangerUploadActivity.EDIT_TYPE_READONLY);
                intent.putExtra("data", obj.toString());
                intent.putExtra("APP", getApp().toString());
                startActivity(intent);
                break;
        }
    }

    /**
     * 接收事件
     *
     * @param data
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(EventData data) {
        // getOp() must not return null. Only this op reloads the list; other events are ignored.
        if (data.getOp().equals("OP_ZQSB_REFRESH_LIST")) {
            queryData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the tagged requests keeps their callbacks from touching this activity's views
        // after it is destroyed. unregister pairs with the register call in initAppData.
        OkHttpUtils.getInstance().cancelTag(this);//停止所有请求
        EventData.unregister(this);
    }

    @Override
    public void onDrawerOpened() {
        // The toggle icon shows the list symbol while the drawer is open and the map symbol once
        // it is closed.
        mIbMap.setImageResource(R.mipmap.icon_list);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);//禁止滑动进入项目全局滑动菜单
    }

    @Override
    public void onDrawerClosed() {
        mIbMap.setImageResource(R.mipmap.icon_map);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);//开启滑动进入项目全局滑动菜单
    }


    /**
     * 缩放结束事件
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Adds nothing to the inherited handling.
        super.onCameraChangeFinish(cameraPosition);

    }

    /**
     * marker 点击事件
     *
     * @param marker
     * @return
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns whatever the inherited handler decides.
        return super.onMarkerClick(marker);
    }

    /**
     * 重写高德地图infoWindow
     *
     * @param marker
     * @return
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view = View.inflate(getApplicationContext(), R.layout.tflj_pop_item, null);
        final JSONObject obj = (JSONObject) marker.getObject();
        // The inflated layout's root is cast straight to TextView, so tflj_pop_item must have a
        // TextView as its root.
        TextView title_TextView = (TextView) view;
        // Builds four labelled lines: time, place, type and remark. A missing key prints as empty
        // text because optString defaults to "".
        StringBuilder sb = new StringBuilder();
        sb.append("出险时间:").append(obj.optString("CXTM")).append("\n");
        sb.append("出险位置:").append(obj.optString("CXNM")).append("\n");
        sb.append("险情类别:").append(obj.optString("XqType")).append("\n");
        sb.append("备注:").append(obj.optString("Remark"));
        title_TextView.setText(sb.toString());
        title_TextView.setTag(obj);
        // obj is final so this click handler can pass the marker's record to DangerUploadActivity
        // in read-only mode.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DangerRecordListActivity.this, DangerUploadActivity.class);
                intent.putExtra("UPLOAD_TYPE", DangerUploadActivity.EDIT_TYPE_READONLY);
                intent.putExtra("data", obj.toString());
                intent.putExtra("APP", getApp().toString());
                startActivity(intent);
            }
        });
        return view;
    }


}
