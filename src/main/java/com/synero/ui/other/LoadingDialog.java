/*
 * A styled loading dialog with one message line; touching outside it does not close it.
 */
package com.synero.ui.other;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

public class LoadingDialog extends Dialog {

	private TextView mTvMessage;

	public LoadingDialog(Context context) {
		super(context, R.style.dialog_loading);
		setContentView(R.layout.temp_loading);
		mTvMessage = (TextView) findViewById(R.id.tvMessage);

		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * The int is a string resource id, not a number to show.
	 */
	public void setMessage(int id) {
		mTvMessage.setText(id);
	}

	public void setMessage(String str) {
		mTvMessage.setText(str);
	}

}
