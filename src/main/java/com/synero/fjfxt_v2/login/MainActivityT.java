/*
 * Shows a screen whose right title button toggles a time-choice panel with slide animations,
 * together with a bottom PopupWindow holding a fixed multi-line TextView. The left title button
 * finishes the activity. initComponent sets the layout and looks up the panel and the two time
 * fields. initAppData builds the popup and the title buttons. showHideTime uses mTimeBox from
 * initView and popupWindow from initAppData, so both must have run before the right button is
 * clicked.
 */
package com.synero.fjfxt_v2.login;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.ui.other.EditTimeListener;

@SuppressLint("Registered")
public class MainActivityT extends BaseActivity implements View.OnClickListener {
	View mTimeBox;
	EditText mEtStartTime, mEtEndTime;
	private EditTimeListener mEditTimeListener;
	private PopupWindow popupWindow;

	@Override
	public void initComponent() {
		super.initComponent();
		super.setContentView(R.layout.yqfw);
		initView();
	}

	@Override
	public void initAppData() {
		super.initAppData();
		TextView tv = new TextView(this);
		tv.setText("sdfsdf\nsdfsdf\nsdfsdf\nsdfsdf\nsdfsdf\nsdfsdf\nsdfsdf\nsdfsdf\nsdfsdf\n");
		// The popup fills the width and is 200 pixels tall; it is only created here and is reused
		// on every toggle.
		popupWindow = new PopupWindow(tv, LayoutParams.FILL_PARENT, 200);

		// 设置动画效果
		popupWindow.setAnimationStyle(R.style.datechoice_anim);

		setHeadTitle();
		initButton();
		this.showLeftButton(R.drawable.title_icon_fh);
		this.showRightButton(R.drawable.title_icon_sjxz);
		// Both title buttons route to this activity's onClick, which tells them apart by id.
		getBtnLeft().setOnClickListener(this);
		getBtnRight().setOnClickListener(this);
	}

	private void initView() {
		mEtStartTime = (EditText) findViewById(R.id.editBegin);
		mEtEndTime = (EditText) findViewById(R.id.editEnd);
		mTimeBox = findViewById(R.id.rlTimeChoice);
	}

	@Override
	public void onClick(View v) {
		// Only the two title buttons are registered here; any other view falls to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.ibLeftButton:
			this.finish();
			break;

		case R.id.ibRightButton:
			showHideTime();
			break;

		default:
			break;
		}

	}

	private void showHideTime() {
		// 简单动画实现
		int visibility = mTimeBox.getVisibility();
		// Only GONE takes the show branch. A panel that is VISIBLE or INVISIBLE is hidden, so each
		// click flips between the two states.
		if (visibility == View.GONE) {
			Animation slide = AnimationUtils.loadAnimation(this, R.anim.up_in);
			// The animation is attached before the visibility change so it plays as the panel
			// appears.
			mTimeBox.setAnimation(slide);
			slide.start();
			mTimeBox.setVisibility(View.VISIBLE);

			popupWindow.showAtLocation(MainActivityT.this.getWindow()
					.getDecorView(), Gravity.BOTTOM, 0, 0);

		} else {
			Animation slide = AnimationUtils.loadAnimation(this, R.anim.up_out);
			mTimeBox.setAnimation(slide);
			slide.start();
			mTimeBox.setVisibility(View.GONE);
			// Hiding the panel also closes the popup, keeping the two in step.
			popupWindow.dismiss();
		}

	}
	
}
