/*
 * Builds a sheet anchored to the bottom in a plain Dialog: optional title and message rows, one
 * tappable row per option and an optional cancel row, all made in code. Options are numbered in
 * list order, destructive entries first. A tap reports the index to the listener and then runs
 * dismiss, which plays the exit animation and closes the dialog once that animation's duration has
 * passed. While the animation runs, mDismissing blocks more taps and repeated dismisses.
 */
package com.synero.ui.widget.AlterView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 底部弹出的选项菜单（ActionSheet）：标题、内容、各选项和取消按钮。选项按 destructive、others 的顺序
 * 从 0 编号，点击后回调 {@link OnItemClickListener} 并关闭；取消只关闭。
 */
public class AlertView {

    public enum Style {
        ActionSheet
    }

    public interface OnItemClickListener {
        void onItemClick(Object o, int position);
    }

    private final Context mContext;
    private final Dialog mDialog;
    private final LinearLayout mContent;
    private final OnItemClickListener mListener;
    /**
     * True from the start of the exit animation until the dialog closes, so an item is reported
     * once and the dialog is dismissed once.
     */
    private boolean mDismissing;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        mContext = context;
        mListener = onItemClickListener;
        // With destructive {"A"} and others {"B", "C"}, the positions are A 0, B 1, C 2; a null
        // array adds nothing.
        List<String> items = new ArrayList<String>();
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }

        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setBackgroundColor(0xfff2f2f2);
        if (title != null) {
            mContent.addView(createText(title, 0xff999999, null));
        }
        if (msg != null) {
            mContent.addView(createText(msg, 0xff999999, null));
        }
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so that each row's listener keeps its own index.
            final int position = i;
            mContent.addView(createText(items.get(i), 0xff007aff, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDismissing) {
                        return;
                    }
                    if (mListener != null) {
                        // The sheet itself is passed as the object, so a listener shared by
                        // several sheets can tell them apart.
                        mListener.onItemClick(AlertView.this, position);
                    }
                    dismiss();
                }
            }));
        }
        if (cancel != null) {
            TextView tvCancel = createText(cancel, 0xff007aff, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // The cast holds because createText has already set LinearLayout params; the extra 8
            // dp top margin sets cancel apart from the options.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvCancel.getLayoutParams();
            lp.topMargin = dp(8);
            mContent.addView(tvCancel);
        }

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mContent);
        Window window = mDialog.getWindow();
        // A transparent window background, full width and bottom gravity let the rows run edge to
        // edge along the bottom of the screen.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }

    private TextView createText(String text, int color, View.OnClickListener listener) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(0xffffffff);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        // The 1 px bottom margin lets the grey background of the sheet show between the white rows
        // as a divider.
        lp.bottomMargin = 1;
        tv.setLayoutParams(lp);
        if (listener != null) {
            tv.setOnClickListener(listener);
        }
        return tv;
    }

    public void show() {
        mDialog.show();
        mContent.startAnimation(AnimationUtils.loadAnimation(mContext,
                AlertAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    /**
     * 播放退出动画后关闭
     */
    private void dismiss() {
        if (mDismissing) {
            return;
        }
        mDismissing = true;
        Animation out = AnimationUtils.loadAnimation(mContext,
                AlertAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
        mContent.startAnimation(out);
        // The dialog closes only after the animation's duration, so the exit can be seen; the flag
        // is then reset so a later show can be dismissed again.
        mContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
                mDismissing = false;
            }
        }, out.getDuration());
    }
}
