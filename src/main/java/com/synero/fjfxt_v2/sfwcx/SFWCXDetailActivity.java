/*
 * Shows one message's title and content, taken from one of two sources chosen by the type extra.
 * For push, it fetches the message by id from the DETAIL URL template. If the reply has no data or
 * the request fails, it falls back to the title and description from the extras. For any other
 * type it parses the TXL_PERSON JSON extra and shows it directly, with missing values replaced by
 * --. The request is tagged with this activity so onDestroy can cancel it.
 */
package com.synero.fjfxt_v2.sfwcx;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.StringUtils;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class SFWCXDetailActivity extends BaseActivity implements View.OnClickListener{

	protected TextView mTvMsgTitle;
	protected TextView mTvMsgContext;
	
	private LoadingUI mLoadingUI;
	
	private JSONObject mPerson;
	private String mTitle;
	private String mDescription;
	private String mUrl;

	@Override
	public void initComponent() {
		super.initComponent();
		setContentView(R.layout.sfwcx_detail);
		initView();
	}

	@Override
	public void initAppData() {
		super.initAppData();
		setHeadTitle();
		initButton();
		showLeftButton(R.drawable.title_icon_fh);
		getBtnLeft().setOnClickListener(this);
		mLoadingUI = new LoadingUI(this);
		// Runs after LoadingUI is created, because the push branch shows the loader immediately.
		showData();
	}

	private void initView() {
		mTvMsgTitle = (TextView) findViewById(R.id.tvMsgtitle);
		mTvMsgContext= (TextView) findViewById(R.id.tvMsgContext);
	}

	private void showData() {
		Intent intent = this.getIntent();
		if (intent != null) {
			if ("push".equals(intent.getStringExtra("type"))) {
				mTitle = intent.getStringExtra("title");
				mDescription = intent.getStringExtra("description");
				String id = intent.getStringExtra("content");
				mUrl = getAppExt().optString("DETAIL");
				querData(id);
			} else {
				String mPersonString = intent.getStringExtra("TXL_PERSON");
				mPerson = JsonUtil.toJSONObject(mPersonString);
				String title = getValue(mPerson.optString("title", ""));
				String context = getValue(mPerson.optString("msg_content", ""));
				mTvMsgTitle.setText(title);
				mTvMsgContext.setText(context);
			}
		}
	}
	private void querData(String id){
		mLoadingUI.showLoading();
		// Only the @id@ placeholder is replaced; for example, a content extra of 42 puts 42 where
		// @id@ stood.
		String url = mUrl.replace("@id@", id);
		OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
			
			@Override
			public void onResponse(String response, int id) {
				mLoadingUI.hide();
				JSONArray data = JsonUtil.toJSONObject(response).optJSONArray("data");
				// Only the first element of data is shown; an empty or missing array falls back to
				// the extras.
				if(data != null && data.length() != 0){
					JSONObject item = data.optJSONObject(0);
					mTvMsgTitle.setText(item.optString("title", ""));
					mTvMsgContext.setText(item.optString("msg_content", ""));
				}else{
					mTvMsgTitle.setText(mTitle);
					mTvMsgContext.setText(mDescription);
				}
			}
			
			@Override
			public void onError(Call call, Exception e, int id) {
				mLoadingUI.hide();
				mTvMsgTitle.setText(mTitle);
				mTvMsgContext.setText(mDescription);
			}
		});
	}
	private String getValue(String value){
		// Both the literal null, in any case, and an empty string become --, so blank fields still
		// show a placeholder.
		if("null".equalsIgnoreCase(value)){
			value = "--";
		} else if(StringUtils.isEmpty(value)){
			value = "--";
		}
		return value;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with this activity so their callbacks do not update the views of
		// a destroyed screen.
		OkHttpUtils.getInstance().cancelTag(this);
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.ibLeftButton:
			finish();
			break;

		default:
			break;
		}
	}
}
