/*
 * Hosts the cloud image screen. A chooser panel in flList toggles with the right title button, and
 * a body area in flPicBody switches between the play view and a list view by radio button. It
 * keeps the selected URL and alignment and acts as the event hub for them. Whenever a body
 * fragment posts OP_WXYT_GETPIC, or the chooser closes with OP_CLOSEBOX, it posts OP_GETPIC
 * carrying the current values.
 */
package com.synero.fjfxt_v2.wxyt;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.base.BaseFragment;

import de.greenrobot.event.Subscribe;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WXYTActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	public FrameLayout mFlList;
	public RadioGroup mRadioGroup;
	/**
	 * Current image source and alignment. They default to the first config entry and are replaced
	 * by each OP_CLOSEBOX event.
	 */
	private String mUrl;
	private String mAlign;

	@Override
	public void initComponent() {
		super.initComponent();
		this.setContentView(R.layout.wxyt);
		initView();
	}

	@Override
	public void initAppData() {
		super.initAppData();
		String appcode = getApp().optString("APPCODE");
		JSONObject appExt = getAppExt();
		JSONArray list;
		// jsybt takes its entries from LIST_NEW, and all other apps take them from LIST.
		if (appcode.equals("jsybt")){
			list = appExt.optJSONArray("LIST_NEW");
		} else {
			list = appExt.optJSONArray("LIST");
		}
		// With no entries, mUrl and mAlign stay null and are posted as such.
		if (JsonUtil.getLength(list) != 0) {
			JSONObject object = list.optJSONObject(0);
			mUrl = object.optString("URL", "");
			mAlign = object.optString("ALIGN", "");
		}
		// Registers before the body fragment is created, so that fragment's OP_WXYT_GETPIC request
		// gets a reply. This step also relies on mRadioGroup being set by initView.
		EventData.register(this);
		setHeadTitle();
		this.initButton();
		showLeftButton(R.drawable.title_icon_fh);
		showRightButton(R.drawable.title_icon_tyxz);

		getBtnLeft().setOnClickListener(this);
		getBtnRight().setOnClickListener(this);
		mRadioGroup.setOnCheckedChangeListener(this);
		// After the chooser is added, the play view is selected directly with a null group,
		// without going through the radio group.
		setupFragment();
		// 默认显示播放页面
		onCheckedChanged(null, R.id.btnPlay);
	}

	private void initView() {
		mFlList = (FrameLayout) findViewById(R.id.flList);
		mRadioGroup = (RadioGroup) findViewById(R.id.rgHeader);
	}

	@Subscribe
	public void onEventMainThread(EventData event) {
		// Takes the new selection from the event, closes the chooser and pushes the selection to
		// the current body fragment.
		if (event.getOp().equals("OP_CLOSEBOX")) {
			mUrl = event.get("URL").toString();
			mAlign = event.get("ALIGN").toString();
			// 隐藏列表选择框
			hideBox();
			changePic();
		} else if (event.getOp().equals("OP_WXYT_GETPIC")) {
			// A body fragment asked for data and gets the current selection unchanged.
			changePic();
		}
	}

	private void changePic() {
		EventData data = new EventData("OP_GETPIC");
		data.put("URL", mUrl);
		data.put("ALIGN", mAlign);
		EventData.post(data);
	}

	/**
	 * Adds the chooser once into flList with the APP config as its argument. Its visibility is
	 * toggled later by showHideBox.
	 */
	private void setupFragment() {
		FragmentTransaction fragmentTransaction;
		BaseFragment fragment;
		Bundle args = new Bundle();
		args.putString("APP", getApp().toString());
		fragment = new ItemFragment();
		fragment.setArguments(args);
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.flList, fragment);
		fragmentTransaction.commit();
	}

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.ibLeftButton) {
			this.finish();
		} else if (id == R.id.ibRightButton) {
			showHideBox();
		}
	}

	/**
	 * 显示列表选择
	 */
	private void showBox() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_in);
		mFlList.setAnimation(animation);
		animation.start();
		mFlList.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏列表选择
	 */
	private void hideBox() {
		Animation animation = AnimationUtils
				.loadAnimation(this, R.anim.up_out);
		mFlList.setAnimation(animation);
		animation.start();
		mFlList.setVisibility(View.GONE);
	}

	/**
	 * 显示和隐藏
	 */
	private void showHideBox() {
		// Any state other than VISIBLE counts as hidden and opens the panel.
		int v = mFlList.getVisibility();
		if (v == View.VISIBLE) {
			hideBox();
		} else {
			showBox();
		}
	}

	/**
	 * Each check builds a fresh fragment and replaces whatever is in flPicBody. The new fragment
	 * then requests its data through OP_WXYT_GETPIC.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction fragmentTransaction;
		BaseFragment fragment;
		Bundle args = new Bundle();
		if (checkedId == R.id.btnPlay) {
			args.putString("APP", getApp().toString());
			args.putString("ALIGN", mAlign);
			fragment = new PicPlayFragment();
			fragment.setArguments(args);
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.flPicBody, fragment);
			fragmentTransaction.commit();
		} else if (checkedId == R.id.btnList) {

			// 根据配置选择显示，只处理大列表和小列表
			if (getAppExt().optString("ALIGNMODEL", "normal").equals("small")) {
				// ALIGNMODEL "small" selects the grid of small images, and any other value selects
				// PicListFragment.
				fragment = new PicSmallImgListFragment();
			} else {
				fragment = new PicListFragment();
			}
			args.putString("APP", getApp().toString());

			fragment.setArguments(args);
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.flPicBody, fragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	protected void onDestroy() {
		EventData.unregister(this);
		super.onDestroy();
	}

}
