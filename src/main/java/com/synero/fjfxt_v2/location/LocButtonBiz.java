/*
 * Ties a button to a LocaltionCtrl so the button shows the current district and hands its area
 * name and code to a click callback. The constructor creates the controller, registers the inner
 * location callback and makes this object the button's click listener; startLoc then asks for a
 * fix. The location callback writes its outcome into the button's tags and text, and onClick reads
 * those tags back. The button's tags are the only state shared between the location result and the
 * click.
 */
package com.synero.fjfxt_v2.location;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;

public class LocButtonBiz implements View.OnClickListener {

	Context mContext;
	Button mBtnCurLoc;
	LocaltionCtrl mLocaltionCtrl;
	LocButtonOnClickCallback mCallback = null;
	/**
	 * Each location event updates the button itself, so onClick can read the outcome later with no
	 * extra fields here.
	 */
	LocaltionCtrl.LocationResultCallback mLocationCallback = new LocaltionCtrl.LocationResultCallback() {

		@Override
		public void onSuccessful(String province, String city, String cityCode,
				String district, String regeoCode, Object object) {
			mBtnCurLoc.setTag(R.id.filtercode, regeoCode);
			mBtnCurLoc.setTag(R.id.filtername, district);
			// The "ok" state tag is what lets onClick call mCallback; the code and name tags
			// travel with it.
			mBtnCurLoc.setTag(R.id.state, "ok");
			String msg = mContext.getResources().getString(
					R.string.sqfw_cur_location, district);
			mBtnCurLoc.setText(msg);
		}

		@Override
		public void onFail() {
			// Empty code and name plus the "error" state make later clicks show the toast instead
			// of calling back.
			mBtnCurLoc.setTag(R.id.filtercode, "");
			mBtnCurLoc.setTag(R.id.filtername, "");
			mBtnCurLoc.setTag(R.id.state, "error");
			String msg = mContext.getResources().getString(
					R.string.sqfw_cur_location, "未获取到定位");
			mBtnCurLoc.setText(msg);
		}

		@Override
		public void localtionStop() {
		}

		@Override
		public void localtionStart() {
			mBtnCurLoc.setText(mContext.getResources().getString(
					R.string.sqfw_cur_location, "定位中..."));
		}
	};

	public LocButtonBiz(Context context, Button curLocBtn) {
		super();
		mContext = context;
		mBtnCurLoc = curLocBtn;
		// initLoc needs mContext and mBtnCurLoc already set: it builds the controller with the
		// context and sets the button's listener.
		initLoc();
	}

	private void initLoc() {
		if (mLocaltionCtrl == null) {
			mLocaltionCtrl = new LocaltionCtrl(mContext);
		}
		mLocaltionCtrl.setListerner(mLocationCallback);
		mBtnCurLoc.setOnClickListener(this);
	}

	public void startLoc() {
		// The argument is in seconds, so 1 becomes a 1000 ms request interval inside the
		// controller.
		mLocaltionCtrl.startLocation(1);
	}

	@Override
	public void onClick(View v) {

		String code = (String) v.getTag(R.id.filtercode);
		String area = (String) v.getTag(R.id.filtername);
		// Before any location result the tags are unset, so state is null and the toast branch
		// runs.
		String state = (String) v.getTag(R.id.state);

		if ("ok".equals(state)) {
			if (null != mCallback) {
				mCallback.onClick(area, code);
			}
		} else {
			Toast.makeText(mContext, "未定位成功！", Toast.LENGTH_SHORT).show();
		}
	}

	public void setCallback(LocButtonOnClickCallback callback) {
		this.mCallback = callback;
	}

	public interface LocButtonOnClickCallback {
		public void onClick(String area, String code);
	}
}
