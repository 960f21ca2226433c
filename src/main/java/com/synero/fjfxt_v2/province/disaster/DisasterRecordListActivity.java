/*
 * Shows past disaster reports for a time range in a list and lets the user change the range, open
 * a record or start a new report. initAppData wires the listeners, sets a default range in
 * initTime and calls queryData. queryData fills the range into the configured URL template and
 * fetches JSON over OkHttp; the "data" array goes to a new DisasterRecordAdapter. The confirm
 * button, the refresh button and OP_ZQSB_REFRESH_LIST events all rerun queryData. onDestroy
 * cancels pending requests tagged with this activity and unregisters from events.
 */
package com.synero.fjfxt_v2.province.disaster;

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

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.TimeUtils;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 历史灾情记录查询列表
 **/
public class DisasterRecordListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String recordURL;

    /**
     * The current range as "yyyy-MM-dd HH:00" text, set by initTime and then by whatever the user
     * typed before pressing confirm.
     */
    private String mStartTime;
    private String mEndTime;

    protected TextView tvTimeShow;
    protected ListView lvDisasterRecord;
    protected Button btnAdd;
    protected EditText editStartTime;
    protected EditText editEndTime;
    protected Button btnOK;
    protected Button btnCancel;
    protected RelativeLayout rlTimeChoice;
    private EditTimeListener editTimeListener;

    /**
     * Records from the last response; each response replaces it and gets a fresh adapter.
     */
    private JSONArray disasterArray;
    private DisasterRecordAdapter distasterAdapter;

    private LoadingUI mLoadingUI;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.disaster_list_layout);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();

        EventData.register(this);

        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_sjxz);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);

        btnAdd.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        editTimeListener = new EditTimeListener(this, rlTimeChoice);
        editStartTime.setOnFocusChangeListener(editTimeListener);
        editEndTime.setOnFocusChangeListener(editTimeListener);
        lvDisasterRecord.setOnItemClickListener(this);
        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);

        //获取历史灾情数据查询url
        recordURL = getAppExt().optString("RECORDURL");
        // initTime has to run before queryData, because String.replace with a null mStartTime or
        // mEndTime would throw.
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
        // String.replace inserts the times as plain text, so the space and colon go in unchanged.
        // For example, "...?s=@start@&e=@end@" with start S and end E becomes "...?s=S&e=E".
        String url = recordURL.replace("@start@", mStartTime)
                .replace("@end@", mEndTime);
        // The activity is the tag so that onDestroy can cancel this request with cancelTag.
        OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mLoadingUI.hide();
                mLoadingUI.showError(R.string.error_msg);
            }

            @Override
            public void onResponse(String response, int id) {
                mLoadingUI.hide();
                JSONObject obj = JsonUtil.toJSONObject(response);
                // A parsed object with no keys gives an empty list. Otherwise the "data" array is
                // used, which is null when that key is missing.
                if (obj.length() == 0) {
                    disasterArray = new JSONArray();
                } else {
                    disasterArray = obj.optJSONArray("data");
                }
                blindData();
            }
        });
    }

    private void blindData() {
        // A null or empty array shows the no-data view. The adapter is still rebuilt from the same
        // array, so the previous rows are replaced.
        if (disasterArray == null || disasterArray.length() == 0) {
            mLoadingUI.showNodataEmpty();
        }
        distasterAdapter = new DisasterRecordAdapter(this, disasterArray);
        lvDisasterRecord.setAdapter(distasterAdapter);
    }

    private void initTime() {
        Calendar calendar = Calendar.getInstance();
        Calendar temp = Calendar.getInstance();
        // Example: at 14:35 on day D the start is day D-3 at 08:00 and the end is day D at 15:00.
        // The "HH:00" pattern drops the minutes left in both calendars.
        calendar.add(Calendar.DATE, -3);
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        mStartTime = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd HH:00");
        temp.add(Calendar.HOUR_OF_DAY, 1);
        mEndTime = TimeUtils.date2String(temp.getTime(), "yyyy-MM-dd HH:00");
        editStartTime.setText(mStartTime);
        editEndTime.setText(mEndTime);
        tvTimeShow.setText(mStartTime + "~" + mEndTime);
    }

    private void showHideTimeChoice() {
        // Any state other than GONE, INVISIBLE included, counts as shown, so the panel slides out.
        // Only GONE slides it in.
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

    /********************
     * 订阅事件
     *******************/
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(EventData data) {
        // Posted by UploadDataService after each queued record and once a report is stored, so the
        // list reloads after a report is handed off and again when the server holds it.
        if (data.getOp().equals("OP_ZQSB_REFRESH_LIST")) {
            queryData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton:
                this.finish();
                break;
            case R.id.ibRightButton:
                showHideTimeChoice();
                break;
            case R.id.btnQx:
                showHideTimeChoice();
                break;
            case R.id.btnCx:
                // The typed text is used as is, with no check on format or order, and goes
                // straight into the next URL.
                mStartTime = editStartTime.getText().toString();
                mEndTime = editEndTime.getText().toString();
                tvTimeShow.setText(mStartTime + "~" + mEndTime);
                showHideTimeChoice();
                queryData();
                break;
            case R.id.btnAdd:
                Intent intent = new Intent(this, DisasterUploadActivity.class);
                // The add button opens the upload screen as a new report. A list item opens it
                // read-only with its record under "data".
                intent.putExtra("UPLOAD_TYPE", DisasterUploadActivity.EDIT_TYPE_NEW);
                intent.putExtra("APP", getApp().toString());
                startActivity(intent);
                break;
            case R.id.btnRefresh:
                queryData();
                break;
        }
    }

    /** ListView item的点击事件. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's record is read from the view tag under danger_item_value, not from the adapter
        // by position. It is passed on as a JSON string.
        JSONObject obj = (JSONObject) view.getTag(R.id.danger_item_value);
        Intent intent = new Intent(this, DisasterUploadActivity.class);
        intent.putExtra("UPLOAD_TYPE", DisasterUploadActivity.EDIT_TYPE_READONLY);
        intent.putExtra("data", obj.toString());
        intent.putExtra("APP", getApp().toString());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels in-flight queries so their callbacks don't touch this destroyed screen, and
        // undoes the EventData.register from initAppData.
        OkHttpUtils.getInstance().cancelTag(this);
        EventData.unregister(this);
    }
}
