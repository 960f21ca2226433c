/*
 * Shows one week's duty roster, Monday to Sunday, with buttons to step to the previous or next
 * week. initAppData builds the title buttons and an overlay fragment, then initTime works out the
 * week's start and end dates in the shared calendar and getData downloads that range in an
 * AsyncTask. When the task finishes it fills seven day-of-month header cells and binds a grid
 * whose cells open a detail screen for the person in that cell. initTime must run before getData,
 * because getData builds its URL from startTime and endTime.
 */
package com.synero.fjfxt_v2.zbxx;

import com.synero.fjfxt_v2.common.config.UrlParam;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.adapter.CommonAdapter;
import com.synero.fjfxt_v2.adapter.ITextViewEvent;
import com.synero.fjfxt_v2.adapter.ViewHolder;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.base.BaseFragment;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.fjfxt_v2.widget.ExGridView;
import com.synero.fjfxt_v2.zbxx.bean.CBean;
import com.synero.fjfxt_v2.zbxx.bean.ZBXXInfo;
import com.synero.ui.other.LoadingUI;
import com.synero.util.WebUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.synero.common.androidutils.StringUtils;
import net.synero.common.androidutils.TimeUtils;

/**
 * 值班信息
 */
public class ZBXXHActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG = this.getClass().getSimpleName();
    private LoadingUI mLoadingUI;
    /**
     * 周次 日期显示
     */
    TextView tvyear,tvtime;
    /**
     * 周次 上周 下周
     */
    Button btnlastweek,btnnextweek;
    /**
     * 时间
     */
    TextView r21,r22,r23,r24,r25,r26,r27;
    /**
     * 图层
     */
    FrameLayout mFlList;
    ExGridView mGridView;
    private CommonAdapter mAdapter;
    /**
     * Shared by initTime and timeChange. After initTime it is left on the Sunday of the shown
     * week, not the Monday.
     */
    private Calendar calendar;
    /**
     * Monday and Sunday of the shown week as "yyyy-MM-dd". They fill the query range and the date
     * label.
     */
    private String startTime,endTime;
    private ArrayList<String> timeList = new ArrayList<String>();
    private SharedPreferences sp;
    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.zbxx_h_main);
        initView();
    }


    @Override
    public void initAppData() {
        super.initAppData();
        // The same preferences file receives a marker string each time NetData starts.
        sp = this.getSharedPreferences("HXZX", MODE_PRIVATE);
        mLoadingUI = new LoadingUI(this);
        // The activity is the refresh listener, and the btnRefresh case in onClick re-runs
        // getData.
        mLoadingUI.setOnRefreshListener(this);
        setHeadTitle();
        //set Btn
        initButton();
        // The calendar starts at "now" and must exist before initTime runs below.
        calendar = Calendar.getInstance();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_tyxz);
        btnlastweek.setOnClickListener(this);
        btnnextweek.setOnClickListener(this);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        // The fragment goes in first, then the week range is computed, and only then is data
        // requested.
        setupFragment();
        initTime();
        getData();
    }

    private void initView(){
        tvyear = (TextView)findViewById(R.id.zbxx_tv_year);
        tvtime = (TextView)findViewById(R.id.zbxx_tv_time);
        btnlastweek = (Button)findViewById(R.id.zbxx_btn_lastweek);
        btnnextweek = (Button)findViewById(R.id.zbxx_btn_nextweek);
        r21 = (TextView)findViewById(R.id.zbxx_table_row21);
        r22 = (TextView)findViewById(R.id.zbxx_table_row22);
        r23 = (TextView)findViewById(R.id.zbxx_table_row23);
        r24 = (TextView)findViewById(R.id.zbxx_table_row24);
        r25 = (TextView)findViewById(R.id.zbxx_table_row25);
        r26 = (TextView)findViewById(R.id.zbxx_table_row26);
        r27 = (TextView)findViewById(R.id.zbxx_table_row27);
        mFlList = (FrameLayout) findViewById(R.id.flList);
        mGridView = (ExGridView) findViewById(R.id.gridview);
    }

    private void setupFragment(){
        Bundle args = new Bundle();
        args.putString("APP",getApp().toString());
        BaseFragment fragment = new ItemFragment();
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment lives inside mFlList, the overlay that the right title button shows and
        // hides.
        fragmentTransaction.add(R.id.flList,fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btnRefresh://刷新
                getData();
                break;
            case R.id.ibLeftButton://返回
                this.finish();
                break;
            case R.id.ibRightButton://图层选择
                showHideBox();
                break;
            case R.id.zbxx_btn_lastweek://上周
                timeChange(false);
                break;
            case R.id.zbxx_btn_nextweek://下周
                timeChange(true);
                break;
        }
    }


    /**
     * 计算当前周的起止日期并显示周次
     */
    public void initTime(){
        /** 日期-年Calendar.YEAR-周次Calendar.WEEK_OF_YEAR*/
        int i = calendar.get(Calendar.YEAR);
        // The week number is read again once the calendar is on Monday, so a Sunday shows the
        // same number as the Monday before it.
        i = calendar.get(Calendar.WEEK_OF_YEAR);
        /**周次*/
        int week = i;
        /** 星期几                Calendar.DAY_OF_WEEK*/
        int dw = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so minus one gives Sunday=0. Remapping 0
        // to 7 gives Monday=1 through Sunday=7.
        if (dw == 0) {
            dw = 7;
        }
        int d;
        // d is the day offset back to Monday. For example, Thursday gives dw=4 and d=-3, and
        // Sunday gives dw=7 and d=-6. Monday gives 0 either way.
        if (dw == 1) {
            d = 0;
        } else {
            d = 1 - dw;
        }
        calendar.add(Calendar.DATE,d);
        week = calendar.get(Calendar.WEEK_OF_YEAR);
        startTime = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd");
        // Moving six days from Monday lands on Sunday, which becomes endTime and is where the
        // calendar stays.
        calendar.add(Calendar.DATE, 6);
        endTime = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd");
        // The label shows the week number read on Monday, and the date range shows both ends.
        tvyear.setText(String.format(getString(R.string.zbxx_tv_time_show), week+""));
        tvtime.setText(String.format(getString(R.string.zbxx_tv_date_show), startTime, endTime));
    }


    /**
     * 切换到上一周或下一周
     */
    private void timeChange(boolean b){

        timeList.clear();
        // A whole week, forward for true and backward for false.
        int i = b? 7 : -7;
        // The calendar is reset from startTime (Monday) because it is currently on Sunday. Plus 7
        // then lands on the next Monday, and initTime computes d=0 for it.
        Date date = TimeUtils.string2Date(startTime, "yyyy-MM-dd");
        calendar.setTime(date);//放入当前的时间
        calendar.add(Calendar.DAY_OF_YEAR,i);
        initTime();
        getData();

    }
    private void getData(){
        // The placeholders @st@ and @et@ are replaced with the Monday and Sunday dates. Rows are
        // requested in time order, and onPostExecute relies on that order to map them to weekday
        // columns.
        String url = UrlParam.dataHost() + "/basic/common-data?key=select_comapi_duty_person_list&time=[@st@,@et@]&orderby=time";
        url = url.replace("@st@", startTime).replace("@et@",endTime);
        // Each call starts a new background task. Its result is applied on the UI thread in
        // onPostExecute.
        new NetData().execute(url);
    }

    /**
     * Opens the detail screen only when the id is non-empty and not "null", and the cell text is
     * neither empty nor "-". Tapping a placeholder cell does nothing.
     */
    private void goToActivity(String PersonID,View v){
        String editName = ((TextView)v).getText().toString();
        if(!StringUtils.isEmpty(PersonID) && !PersonID.equals("null") && !editName.equals("-") && !StringUtils.isEmpty(editName)){
            Intent it = new Intent(getApplicationContext(), ZBXXDetailActivity.class);
            it.putExtra("TXL_PERSON", PersonID);
            it.putExtra("APP", getApp().toString());
            startActivity(it);
        }
    }

    /**
     * 设置GridView的item宽度，防止布局挤压在一起
     */
    private void setGridView(){
        // One column's width in pixels. It sizes both the grid's layout width and each column.
        int width = getResources().getDimensionPixelSize(R.dimen.zbxxh_table_body_item_width);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(7*width, LinearLayout.LayoutParams.WRAP_CONTENT);
        mGridView.setLayoutParams(params);
        // Called after every setAdapter in onPostExecute, so the sizing is applied again each time
        // data arrives.
        mGridView.setNumColumns(8);
        mGridView.setColumnWidth(width);
        mGridView.setClickable(false);
        mGridView.setFocusable(false);
    }

    /** 取时间串中的日 */
    private String dealData(String TimeStr){
        // Replacing "T" lets a "yyyy-MM-ddTHH:mm:ss" time parse with the pattern, and only the day
        // "dd" is kept for the header cells.
        return TimeUtils.changeDateFormat(TimeStr.replace("T"," ") , "yyyy-MM-dd HH:mm:ss", "dd");
    }

    /**
     * 显示隐藏图层
     */
    private void showHideBox() {
        // Any state other than VISIBLE, such as GONE or INVISIBLE, counts as hidden and leads to
        // showBox.
        int v = mFlList.getVisibility();
        if (v == View.VISIBLE) {
            hideBox();
        } else {
            showBox();
        }
    }

    private void showBox() {
        Animation in = AnimationUtils.loadAnimation(this, R.anim.up_in);
        mFlList.setAnimation(in);
        in.start();
        // The animation is attached first and the visibility changed after it, so the view
        // animates as it appears.
        mFlList.setVisibility(View.VISIBLE);
    }

    private void hideBox() {
        Animation out = AnimationUtils.loadAnimation(this, R.anim.up_out);
        mFlList.setAnimation(out);
        out.start();
        // After the exit animation is started, GONE removes the overlay from layout, and
        // showHideBox's next call will show it again.
        mFlList.setVisibility(View.GONE);
    }

    /**
     * 下载并显示一周的值班数据
     */
    private class NetData extends AsyncTask<String,Void,ZBXXInfo>{
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, so the loading view appears before the
            // download starts.
            mLoadingUI.showLoading();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("showLoading","showLoading"+"\r\n");
            editor.apply();
        }

        @Override
        protected ZBXXInfo doInBackground(String... i) {
            long begin = System.currentTimeMillis();
            // Runs off the UI thread and returns the raw response text for the given URL.
            String temp = WebUtil.ReadUrlCon(i[0]);
            ZBXXInfo zbxxInfo;
            try {
                // A parse error is caught and turned into null, which onPostExecute treats as
                // "nothing to show".
                zbxxInfo = new Gson().fromJson(temp,ZBXXInfo.class);
            } catch (JsonParseException e) {
                zbxxInfo = null;
            }
            LogUtils.d(TAG, "down Data User Time :" + (System.currentTimeMillis() - begin));
            return zbxxInfo;
        }

        @Override
        protected void onPostExecute(ZBXXInfo result) {
            mLoadingUI.hide();
            // With no result or no schema, the loading view is hidden and the previous week's
            // cells stay as they were.
            if(result == null || result.getSchema() == null){
                return;
            }
            List<ZBXXInfo.DataBean> dataList = result.getData();
             // Seven header slots, Monday to Sunday, filled in the order the rows arrive. For
             // example, five rows fill fd[0] to fd[4] with their days, k=2, and fd[5] and fd[6]
             // become "-".
             String[] fd = new String[7] ;
            for(int i = 0 ; i < dataList.size() ; i++){
                fd[i] = dealData(dataList.get(i).getTime());
            }
            int k = fd.length - dataList.size();
            if(k>0) {   //少几天？补位
                for(int f =0;f<k;f++){
                    fd[dataList.size()+f] = "-";
                }
            }
            int date = 0;
            // date++ steps through the seven slots, one header cell each.
            r21.setText(fd[date++]);
            r22.setText(fd[date++]);
            r23.setText(fd[date++]);
            r24.setText(fd[date++]);
            r25.setText(fd[date++]);
            r26.setText(fd[date++]);
            r27.setText(fd[date++]);

            //设置GridView的适配器
            mGridView.setAdapter(mAdapter =new CommonAdapter<CBean>(getApplicationContext(), ChangeD.dataChange(result.getData()),R.layout.zbxx_h_gridview_item) {
                @Override
                public void convert(ViewHolder helper, final CBean item, int position) {
                    // Column 0 is the row head, and columns 1 to 7 are Monday to Sunday.
                    helper.setText(R.id.zbxx_table_row0, item.Head);
                    helper.setText(R.id.zbxx_table_row1, item.Mon);
                    helper.setText(R.id.zbxx_table_row2, item.Tue);
                    helper.setText(R.id.zbxx_table_row3, item.Wed);
                    helper.setText(R.id.zbxx_table_row4, item.Thu);
                    helper.setText(R.id.zbxx_table_row5, item.Fri);
                    helper.setText(R.id.zbxx_table_row6, item.Sat);
                    helper.setText(R.id.zbxx_table_row7, item.Sun);
                    // The head cell uses MonID, the same id as the zbxx_table_row1 cell.
                    helper.setTextViewOnclickListener(R.id.zbxx_table_row0,new ITextViewEvent() {
                        @Override
                        public void handleTextClickEvent(View v) {
                            goToActivity(item.MonID,v);
                        }
                    });
                    // Each day cell passes its own day's id, and goToActivity reads the text from
                    // the clicked view itself.
                    helper.setTextViewOnclickListener(R.id.zbxx_table_row1, new ITextViewEvent() {
                        @Override
                        public void handleTextClickEvent(View v) {
                            goToActivity(item.MonID,v);
                        }
                    });
                    helper.setTextViewOnclickListener(R.id.zbxx_table_row2, new ITextViewEvent() {
                        @Override
                        public void handleTextClickEvent(View v) {
                            goToActivity(item.TueID,v);
                        }
                    });
                    helper.setTextViewOnclickListener(R.id.zbxx_table_row3, new ITextViewEvent() {
                        @Override
                        public void handleTextClickEvent(View v) {
                            goToActivity(item.WedID,v);
                        }
                    });
                    helper.setTextViewOnclickListener(R.id.zbxx_table_row4, new ITextViewEvent() {
                        @Override
                        public void handleTextClickEvent(View v) {
                            goToActivity(item.ThuID,v);
                        }
                    });
                    helper.setTextViewOnclickListener(R.id.zbxx_table_row5, new ITextViewEvent() {
                        @Override
                        public void handleTextClickEvent(View v) {
                            goToActivity(item.FriID,v);
                        }
                    });
                    helper.setTextViewOnclickListener(R.id.zbxx_table_row6, new ITextViewEvent() {
                        @Override
                        public void handleTextClickEvent(View v) {
                            goToActivity(item.SatID,v);
                        }
                    });
                    helper.setTextViewOnclickListener(R.id.zbxx_table_row7, new ITextViewEvent() {
                        @Override
                        public void handleTextClickEvent(View v) {
                            goToActivity(item.SunID,v);
                        }
                    });

                }
            });
            // Column sizing is applied after the adapter is set.
            setGridView();
        }
    }

    private ITextViewEvent clickListner = new ITextViewEvent() {
        @Override
        public void handleTextClickEvent(View v) {
            Intent it = new Intent(getApplicationContext(), ZBXXDetailActivity.class);
            v.getTag();
            startActivity(it);
        }
    };

}
