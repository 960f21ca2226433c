package com.synero.fjfxt_v2.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框。Callers pass style 2 together with setMax/setProgress, so every style other than
 * the spinner shows the horizontal progress bar.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void setProgressStyle(int style) {
        super.setProgressStyle(style == STYLE_SPINNER ? STYLE_SPINNER : STYLE_HORIZONTAL);
    }
}
