/*
 * Shows the disaster reports filed within a chosen time window and opens the upload screen for a
 * new or an existing report. initComponent inflates the layout and binds the views. initAppData
 * wires the listeners, reads the URL template and seeds a default window, then calls queryData.
 * queryData fills the window into the template and fetches a JSON array asynchronously, and
 * blindData turns it into a fresh adapter. The OK button in the time panel, a refresh click, or an
 * "OP_ZQSB_REFRESH_LIST" event posted through EventData each re-run the query. onDestroy cancels
 * pending requests and unregisters from events.
 */
package com.synero.fjfxt_v2.county.disaster;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.ui.other.EditTimeListener;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Calendar;

import net.synero.common.androidutils.TimeUtils;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 险情上报记录
 */
public class DisasterRecordListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 显示查询时间
     */
    protected TextView tvTimeShow;
    /**
     * 险情列表
     */
    protected ListView lvDisasterRecord;
    /**
     * 新增上报
     */
    protected Button btnAdd;
    /**
     * 时间选择区域
     */
    protected RelativeLayout rlTimeChoice;
    /**
     * 开始时间
     */
    protected EditText editStartTime;
    /**
     * 结束时间
     */
    protected EditText editEndTime;
    /**
     * 确定
     */
    protected Button btnOK;
    /**
     * 取消
     */
    protected Button btnCancel;

    /**
     * Overlay for the loading, error and no-data states; it gets this activity as its refresh
     * listener, and onClick answers btnRefresh by re-querying.
     */
    private LoadingUI mLoadingUI;
    /**
     * Window bounds in "yyyy-MM-dd HH:00" form from initTime, or whatever text the edit fields
     * hold when OK is pressed.
     */
    private String mStartTime;
    private String mEndTime;
    private EditTimeListener editTimeListener;
    private String recordURL;
    private DisasterRecordAdapter distasterAdapter;
    /**
     * Replaced on each successful response; a parse failure leaves it as an empty array, not null.
     */
    private JSONArray disasterArray;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.disaster_list_layout);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        // Paired with the unregister in onDestroy so refresh events reach this screen only while
        // it exists.
        EventData.register(this);
        //---------- 1、初始化界面 --------------
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_sjxz);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        //---------- 2、初始化数据 --------------
        editTimeListener = new EditTimeListener(this, rlTimeChoice);
        editStartTime.setOnFocusChangeListener(editTimeListener);
        editEndTime.setOnFocusChangeListener(editTimeListener);
        
        lvDisasterRecord.setOnItemClickListener(this);
        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);
        // Must be read before queryData runs below, which calls replace on it.
        recordURL = getAppExt().optString("RECORDURL");
        // Must run before queryData: String.replace throws on a null replacement, so unset bounds
        // would crash the query.
        initTime();
        queryData();
    }

    private void initView() {
        tvTimeShow = (TextView) findViewById(R.id.tvTimeShow);
        lvDisasterRecord = (ListView) findViewById(R.id.lvDisasterRecord);
        btnAdd = (Button) findViewById(R.id.btnAdd);

        editStartTime = (EditText) findViewById(R.id.editBegin);
        editEndTime = (EditText) findViewById(R.id.editEnd);
        btnOK = (Button) findViewById(R.id.btnCx);
        btnCancel = (Button) findViewById(R.id.btnQx);
        rlTimeChoice = (RelativeLayout) findViewById(R.id.rlTimeChoice);
    }

    private void queryData() {
        mLoadingUI.showLoading();
        // Each marker is replaced as plain text with no encoding, so every occurrence of @start@
        // gets the full start string.
        String url = recordURL.replace("@start@",mStartTime).replace("@end@",mEndTime);

        OkHttpUtils
                .get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        mLoadingUI.hide();

                        try {
                            disasterArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not a JSON array is shown as an empty list (the
                            // no-data state), not as a network error.
                            disasterArray = new JSONArray();
                        }
                        blindData();

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the adapter is left untouched, so rows from an earlier query
                        // stay in the list.
                        mLoadingUI.hide();
                        mLoadingUI.showError(R.string.error_msg);

                    }
                });
    }
    private void blindData() {

        // The adapter is still set when the array is empty, which clears rows left from a previous
        // window.
        if (disasterArray == null || disasterArray.length() == 0) {
            mLoadingUI.showNodataEmpty();
        }
        distasterAdapter = new DisasterRecordAdapter(this,disasterArray);
        lvDisasterRecord.setAdapter(distasterAdapter);
    }
    private void initTime() {
        Calendar calendar = Calendar.getInstance();
        Calendar temp = Calendar.getInstance();
        // Example: at 14:25 on day D, start becomes day D-3 08:00. The minutes are not zeroed on
        // the Calendar; the literal "00" in the pattern hides them.
        calendar.add(Calendar.DAY_OF_MONTH, -3);
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        mStartTime =  TimeUtils.date2String(calendar.getTime(),"yyyy-MM-dd HH:00");

        // One hour ahead, truncated by the pattern: at 14:25 the end is 15:00, so the current hour
        // is inside the window.
        temp.add(Calendar.HOUR_OF_DAY, 1);
        mEndTime = TimeUtils.date2String(temp.getTime(), "yyyy-MM-dd HH:00");

        editStartTime.setText(mStartTime);
        editEndTime.setText(mEndTime);
        tvTimeShow.setText(mStartTime + "~" + mEndTime);
    }

    private void showHideTimeChoice() {
        // Anything not GONE, including INVISIBLE, counts as shown and is hidden on this call.
        if (rlTimeChoice.getVisibility() != View.GONE) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.up_out);
            rlTimeChoice.setAnimation(anim);
            anim.start();
            rlTimeChoice.setVisibility(View.GONE);
        } else {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.up_in);
            rlTimeChoice.setAnimation(anim);
            anim.start();
            rlTimeChoice.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(EventData data) {
        // Only this op string triggers a reload; every other EventData post is ignored here.
        if (data.getOp().equals("OP_ZQSB_REFRESH_LIST")) {
            queryData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                Intent intent = new Intent(this, DisasterUploadActivity.class);
                // 新增上报
                intent.putExtra("UPLOAD_TYPE",DisasterUploadActivity.EDIT_TYPE_NEW);
                // The app configuration is passed on as a string so the upload screen gets the
                // same settings.
                intent.putExtra("APP", getApp().toString());
                startActivity(intent);
                break;
            case R.id.btnCx:
                // The bounds are taken from the fields without checks, and the header, the panel
                // and the query all use them as typed.
                mStartTime = editStartTime.getText().toString();
                mEndTime = editEndTime.getText().toString();

                tvTimeShow.setText(mStartTime + "~" + mEndTime);
                showHideTimeChoice();
                queryData();


                break;
            case R.id.btnQx:
                // Cancel only closes the panel; the edited text stays and is used by the next OK.
                showHideTimeChoice();
                break;
            case R.id.btnRefresh:
                queryData();
                break;
            case R.id.ibLeftButton:
                finish();
                break;
            case R.id.ibRightButton:
                showHideTimeChoice();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's JSON record is read from the view tag under danger_item_value, which the
        // adapter must set on each row view.
        JSONObject obj = (JSONObject) view.getTag(R.id.danger_item_value);
        Intent intent = new Intent(this,DisasterUploadActivity.class);
        // 修改已上报记录
        intent.putExtra("UPLOAD_TYPE",DisasterUploadActivity.EDIT_TYPE_READONLY);
        // The record goes over as its JSON string, together with the read-only mode above.
        intent.putExtra("data",obj.toString());
        intent.putExtra("APP",getApp().toString());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
        EventData.unregister(this);
    }
}
