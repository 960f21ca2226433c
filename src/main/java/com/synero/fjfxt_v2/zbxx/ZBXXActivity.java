/*
 * Shows one week of duty assignments, Monday through Sunday, fetched from the common-data service
 * for the dates held in startTime and endTime. initAppData wires the title and week buttons, runs
 * initTime to compute the week, then runs getData to request it. The response goes through
 * bindData into a seven-column grid and into a list built from its "schema" object. The previous
 * and next buttons shift the shared calendar by seven days and repeat that compute-and-fetch
 * sequence. The right title button slides the fragment container in or out, and tapping a grid
 * cell with a usable id opens ZBXXDetailActivity for that person.
 */
package com.synero.fjfxt_v2.zbxx;

import com.synero.fjfxt_v2.common.config.UrlParam;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.base.BaseFragment;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.widget.ExGridView;
import com.synero.ui.other.LoadingUI;

import java.util.ArrayList;
import java.util.Calendar;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.TimeUtils;

import org.json.JSONObject;

public class ZBXXActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = this.getClass().getSimpleName();
	
	private LoadingUI mLoadingUI;
    TextView tvyear,tvtime;
    Button btnlastweek,btnnextweek;
    ExGridView mGridView;
    ListView mListView;
    public FrameLayout mFlList;
    Calendar calendar;
	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.zbxx_main);
        initView();
	}

	@Override
	public void initAppData() {
		super.initAppData();

		
		SharedPreferences sp = getSharedPreferences("HXZX",MODE_PRIVATE);
		int iwt = sp.getInt("IWT", 0);
		// When the stored IWT value is 0 or unset, ZBXXHActivity is started instead; finish() does
		// not return, so the setup below still runs on this instance.
		if(iwt == 0)
		{
			Intent it = new Intent(getApplicationContext(),ZBXXHActivity.class);
			it.putExtra("APP",getApp().toString());
			startActivity(it);
			finish();
		}
		mLoadingUI = new LoadingUI(this);
        // The loading view's retry control reports to onClick as btnRefresh, which reloads the
        // current week.
        mLoadingUI.setOnRefreshListener(this);
        setHeadTitle();
        initButton();
        calendar = Calendar.getInstance();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_tyxz);
        btnlastweek.setOnClickListener(this);
        btnnextweek.setOnClickListener(this);
        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        // initTime must run before getData, because getData substitutes startTime and endTime into
        // the query.
        initTime();
        getData();
        
        setupFragment();
	}
	
	private void initView()
	{
		tvyear = (TextView)findViewById(R.id.zbxx_tv_year);
		tvtime = (TextView)findViewById(R.id.zbxx_tv_time);
		btnlastweek = (Button)findViewById(R.id.zbxx_btn_lastweek);
		btnnextweek = (Button)findViewById(R.id.zbxx_btn_nextweek);
		mGridView = (ExGridView)findViewById(R.id.gridview);
		mListView = (ListView)findViewById(R.id.listview);
		mFlList = (FrameLayout)findViewById(R.id.flList);
	}
	
	private void setupFragment(){
        Bundle mBundle = new Bundle();
        mBundle.putString ("APP", getApp().toString());
        BaseFragment mFragment = new ItemFragment();
        mFragment.setArguments(mBundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.flList,mFragment);
        ft.commit();
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnRefresh: {
			getData();
			break;
		}
		case R.id.ibLeftButton: {
			finish();
			break;
		}
		case R.id.ibRightButton:
			showHideBox();
			
			break;
		case R.id.zbxx_btn_lastweek:
			timeChange(false);
			
			break;
			 
		case R.id.zbxx_btn_nextweek:
			timeChange(true);
			break;
		default:
			break;
		}
	}
	
    private void getData() {
    	String host = UrlParam.dataHost() + "/basic/common-data";
    	// @st@ and @et@ are placeholders for the week's first and last dates in yyyy-MM-dd form.
    	String url = "?key=select_comapi_duty_person_list&time=[@st@,@et@]&orderby=time";
    	url = host +url;
    	url = url.replace("@st@", startTime);
    	url = url.replace("@et@",endTime);
		getNetData(url);

    }

    private void getNetData(String url) {
      
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, new IResponseCallBack() {

            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                bindData(response);
            }
            @Override
            public void onError(String error) {
               mLoadingUI.showError(error);
            }
        });
    }

    private void bindData(String result) {
    	JSONObject mDataObject = JsonUtil.toJSONObject(result);
    	ZBXXGridViewAdapter adapter = new ZBXXGridViewAdapter(ZBXXActivity.this,mDataObject,new ZBXXGridViewAdapter.onGridViewItemClickListener() {
			
			@Override
			public void onViewItemClickListener( String id,String name) {
				// Cells whose id is null, empty or the text "null", or whose name is the "-"
				// placeholder, open nothing.
				if(id == null || id.equals("null") || id.equals("") || name.equals("-"))
				{
					
				}
				else{
					Intent it = new Intent(ZBXXActivity.this,ZBXXDetailActivity.class);
					it.putExtra("TXL_PERSON", id);
					it.putExtra("APP",getApp().toString());
					startActivity(it);
				}
			}
		});
        mGridView.setAdapter(adapter);
        // The list is built only from the "schema" part of the same response the grid uses.
        mListView.setAdapter(new ZBXXListViewAdapter(this, mDataObject.optJSONObject("schema")));
        setGridView();
    }


    private void setGridView(){

        int size = getResources().getDimensionPixelSize(R.dimen.zbxx_table_body_item_width);
        // Seven columns at one item width each, so the grid is exactly as wide as its cells and
        // does not stretch them.
        int width = size*7;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        mGridView.setLayoutParams(params);


        mGridView.setNumColumns(7);

        mGridView.setColumnWidth(size);
       
        mGridView.setClickable(false);
   
        mGridView.setFocusable(false);
    }
    private String startTime;
    private String endTime;
	public void initTime() {
		calendar.get(Calendar.YEAR);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7; subtracting 1 and turning 0 into 7 gives
		// Monday=1 through Sunday=7.
		int iswitch = calendar.get(Calendar.DAY_OF_WEEK)-1;
		if (iswitch == 0){
			iswitch = 7;
		}
		int distance=0;
		if (iswitch == 1){
			distance = 0;
		} else{
			// Steps back to Monday: on a Thursday iswitch is 4 and distance -3; on a Sunday it is
			// 7 and distance -6.
			distance=1-iswitch;

		}
		calendar.add(Calendar.DAY_OF_MONTH, distance);
		// The week number is read after the move to Monday, so it is the week of the Monday that
		// opens the shown range.
		int week = calendar.get(Calendar.WEEK_OF_YEAR);
		startTime = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd");
		// This leaves the calendar on Sunday, so timeChange reloads it from startTime rather than
		// stepping from its current value.
		calendar.add(Calendar.DAY_OF_MONTH, 6);
		endTime = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd");
		tvyear.setText(String.format(getString(R.string.zbxx_tv_time_show), week+""));
		tvtime.setText(String.format(getString(R.string.zbxx_tv_date_show), startTime,endTime));
	}
	
	private void timeChange(boolean isnext)
	{
		timeList.clear();
		int temp = isnext ? 7 : -7;
		// From Monday, ±7 days lands on the next or previous Monday, and initTime's snap then
		// moves zero days.
		calendar.setTime(TimeUtils.string2Date(startTime, "yyyy-MM-dd"));
		calendar.add(Calendar.DAY_OF_YEAR, temp);
		initTime();
		getData();
	}
	
	private void showHideBox(){
        // The container's current visibility decides the direction, so repeated taps alternate
        // between showing and hiding it.
        int visibility =mFlList.getVisibility();
        if(visibility == View.VISIBLE){
        	hideBox();
        }else {
        	showBox();
        }

    }
	
	private void showBox(){
    	Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_in);
        mFlList.setAnimation(animation);
        animation.start();
        mFlList.setVisibility(View.VISIBLE);
    }

    private void hideBox() {
    	// Hiding uses GONE rather than INVISIBLE, so the container gives up its layout space.
    	Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_out);
        mFlList.setAnimation(animation);
        animation.start();
        mFlList.setVisibility(View.GONE);
    }

	private ArrayList<String> timeList = new ArrayList<String>();


}
