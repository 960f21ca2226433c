/*
 * Abstract receiver for update-check results. CheckNewVersion calls onPreCheck when progress is
 * shown, then setVersion and onFinishCheck. Subclasses present mVersion and supply the NotifyModel
 * for the coming download.
 */
package com.synero.fjfxt_v2.updateapp;

import android.content.Context;

import com.synero.fjfxt_v2.updateapp.model.NotifyModel;
import com.synero.fjfxt_v2.updateapp.model.VersionModel;

/** 
 * 类ShowUpdateDialog.java的实现描述：版本检查结果显示接口 
 *  
 */

public abstract class ShowUpdateDialog {
    // 错误码：SD卡不可用
    public final static int ERROR_NOSDCARD = 1;
    protected Context mContext;
    /**
     * Holds the last model passed to setVersion; it is null until the first check completes.
     */
    protected VersionModel mVersion;


    public ShowUpdateDialog(Context context) {
        mContext = context;
    }

    public void setVersion(VersionModel version) {
        mVersion = version;
    }

    /**
     * 在检查前
     */
    public abstract void onPreCheck();

    /**
     * 在检查后、下载前
     */
    public abstract void onFinishCheck();

    /**
     * 出错时
     *
     * @param errNo 错误码
     */
    public abstract void onError(int errNo);

    /**
     * 获取即将下载的通知信息
     */
    public abstract NotifyModel getNotifyModel();
}
