/*
 * Builds a centred overlay of a spinner, a message and a refresh button inside a host container,
 * and switches between loading, error, message and empty states by showing or hiding those three
 * views. Every state method goes through setState, which also raises the overlay above its
 * siblings and makes the container visible. hide only hides the container, so the last state set
 * comes back on show.
 */
package com.synero.ui.other;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

/**
 * 加载状态界面：在容器 R.id.flloadingui 中显示加载中、无数据、出错（带刷新按钮 R.id.btnRefresh）等状态，
 * hide() 隐藏容器以显示数据。
 */
public class LoadingUI {

    private View mContainer;
    private ProgressBar mProgress;
    private TextView mTvMessage;
    private Button mBtnRefresh;

    public LoadingUI(Activity activity) {
        // The activity's layout must contain R.id.flloadingui, and that view must be a ViewGroup,
        // because the other constructor casts it.
        this(activity.findViewById(R.id.flloadingui));
    }

    /**
     * @param container 容器 R.id.flloadingui，状态视图加在其中
     */
    public LoadingUI(View container) {
        mContainer = container;
        Context context = container.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // The opaque white background hides whatever lies behind the overlay in the container.
        content.setBackgroundColor(0xffffffff);
        // Touches on the state view do not reach the content below it.
        content.setClickable(true);
        mProgress = new ProgressBar(context);
        mTvMessage = new TextView(context);
        mTvMessage.setGravity(Gravity.CENTER);
        mTvMessage.setTextColor(0xff666666);
        mBtnRefresh = new Button(context);
        // The button carries the id that getRefreshId returns, so a shared click listener can tell
        // it apart by id.
        mBtnRefresh.setId(R.id.btnRefresh);
        mBtnRefresh.setText("刷新");
        content.addView(mProgress, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(mTvMessage, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(mBtnRefresh, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) container).addView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The container keeps the visibility that its layout gives it until a state is shown.
        mTvMessage.setText("正在加载...");
        // The first state is the loading text with the spinner left visible as created and no
        // refresh button.
        mBtnRefresh.setVisibility(View.GONE);
    }

    private void setState(boolean loading, CharSequence msg, boolean refresh) {
        mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        mTvMessage.setText(msg);
        mBtnRefresh.setVisibility(refresh ? View.VISIBLE : View.GONE);
        // Several screens (fragments) may share the container: the state shown last is on top.
        ((View) mTvMessage.getParent()).bringToFront();
        mContainer.setVisibility(View.VISIBLE);
    }

    private String getString(int resId) {
        // Text is resolved through the container's context, so an unknown resource id throws here.
        return mContainer.getContext().getString(resId);
    }

    /** 刷新按钮的点击交给 listener，按钮 id 见 {@link #getRefreshId()} */
    public void setOnRefreshListener(View.OnClickListener listener) {
        mBtnRefresh.setOnClickListener(listener);
    }

    public int getRefreshId() {
        return R.id.btnRefresh;
    }

    public void showLoading() {
        // Only the loading states show the spinner, every error variant adds the refresh button,
        // and showMsg and showNodataEmpty show text alone.
        setState(true, "正在加载...", false);
    }

    public void showLoading(int resId) {
        setState(true, getString(resId), false);
    }

    public void showError() {
        setState(false, "加载失败", true);
    }

    public void showError(int resId) {
        setState(false, getString(resId), true);
    }

    public void showError(String msg) {
        setState(false, msg, true);
    }

    public void showMsg(int resId) {
        setState(false, getString(resId), false);
    }

    public void showMsg(String msg) {
        setState(false, msg, false);
    }

    public void showNodataEmpty() {
        setState(false, "暂无数据", false);
    }

    /** 显示容器，保持当前状态 */
    public void show() {
        // Shows the container with whatever state was set last, or the first loading state if none
        // was.
        mContainer.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mContainer.setVisibility(View.GONE);
    }
}
