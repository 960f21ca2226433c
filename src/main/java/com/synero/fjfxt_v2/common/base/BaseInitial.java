package com.synero.fjfxt_v2.common.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ImageButton;

import com.synero.ui.other.LoadingDialog;

import org.json.JSONObject;

/**
 * Contract for a screen's setup steps, its title-bar buttons and its dialogs. getApp and getAppExt
 * return the parsed launch parameters. RLBaseActivity reads the ext object only through opt* calls
 * with defaults, so any key may be absent. The button getters return the image buttons themselves,
 * so callers can attach click listeners after calling showLeftButton or showRightButton.
 */
public interface BaseInitial {

    /**
     * 初始化数据后
     */
    void onAfterInit(Bundle savedInstanceState);

    /**
     * 初始化数据前
     */
    void onBeforeInit(Bundle savedInstanceState);
    /**
     * 初始化应用数据
     */
    void initAppData();

    /**
     * 初始化界面组件
     */
    void initComponent();

    /**
     * 初始化按钮
     */
    void initButton();

    /**
     * 获取AppExt参数
     */
    JSONObject getAppExt();

    /**
     * 获取传入的参数: App字符串
     */
    JSONObject getApp();

    /**
     * 创建一个带文本信息的对话框
     * @param title 标题的字符串ID
     * @param msg 消息的字符串ID
     * @param isShowOK 是否显示确定按钮
     * @param isShowCancel 是否显示取消按钮
     * @param listener 确定按钮的点击监听
     * @param listener1 取消按钮的点击监听
     * @param textIdOk 确定按钮文字的字符串ID
     * @param textIdCancel 取消按钮文字的字符串ID
     */
    AlertDialog createMessageDialog(int title, int msg, boolean isShowOK, boolean isShowCancel, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listener1, int textIdOk, int textIdCancel);

    /**
     * 创建一个带列表项的对话框
     */
    AlertDialog createMessageDialogWithItems(int titleId, String[] items, int selected, DialogInterface.OnClickListener listener);

    /**
     * 创建一个带OK和Cancel按钮的对话框
     */
    AlertDialog createMessageDialog(String msg, DialogInterface.OnClickListener okRunnable, DialogInterface.OnClickListener cancelRunnable);

    /**
     * 创建一个等待对话框
     */
    LoadingDialog createWaitingDialog();

    /**
     * 设置标题
     */
    void setHeadTitle();

    /**
     * 设置无标题
     */
    void setNoTitle(boolean showContent);

    /**
     * 设置布局自定义标题layout
     */
    void setCustomTitleFeature();

    /**
     * 重载头部标题
     */
    void setCustomTitle();

    /**
     * 设置标题
     */
    void setHeadTitle(String resourceTitle);

    /**
     * 设置标题
     */
    void setHeadTitle(int resourceid);

    /***
     * 设置导航左按钮
     */
    void showLeftButton(int resourceid);

    /**
     * 显示自定义导航左按钮
     */
    void showLeftButton();

    /**
     * 隐藏导航左侧按钮
     */
    void hiddenLeftButton();

    /**
     * 设置导航右按钮
     */
    void showRightButton(int resourceid);

    /**
     * 显示自定义导航右按钮
     */
    void showRightButton();

    /**
     * 显示自定义导航次要右按钮
     */
    void showSecondRightButton(int resourceid);

    /**
     * 隐藏右侧次要按钮
     */
    void hiddenSecondRightButton();

    /**
     * 隐藏右侧按钮
     */
    void hiddenRightButton();

    /**
     * 获取左侧主要导航按钮对象
     */
    ImageButton getBtnLeft();

    /**
     * 获取右侧定制导航第二按钮对象
     */
    ImageButton getBtnSecondRight();

    /**
     * 获取右侧定制导航第一按钮对象
     */
    ImageButton getBtnRight();
}
