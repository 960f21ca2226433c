/*
 * Handles an app update check and the APK download that follows it, driving the UI through the
 * hosting Activity's managed dialogs. onPreCheck and onFinishCheck, overrides of ShowUpdateDialog
 * hooks, show and dismiss dialogs by id, so the context must be an Activity whose onCreateDialog
 * returns getShowWaitingDialog and getShowResultDialog for those ids. Choosing update in the
 * result dialog downloads the file named in the check result to external storage with OkHttpUtils,
 * showing a progress dialog, and then opens the saved file for installation.
 */
package com.synero.fjfxt_v2.setting;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.main.MainActivity;
import com.synero.fjfxt_v2.updateapp.ShowUpdateDialog;
import com.synero.fjfxt_v2.updateapp.model.NotifyModel;
import com.synero.util.FileProvideUtil;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.NetworkUtils;
import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.SDCardUtils;
import net.synero.common.androidutils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Update app
 */

public class UpdateApp extends ShowUpdateDialog {
    /**
     * Dialog ids passed to showDialog; the host activity's onCreateDialog must map them back to
     * this class's dialog builders.
     */
    public static int UPDATEDIALOG_PRE = 0x99;
    public static int UPDATEDIALOG_OVER = 0x98;
    /**
     * Full path of the downloaded APK, set in downApkInstall and read again when the download
     * succeeds.
     */
    private String apksavePath;

    public UpdateApp(Context mContext) {
        super(mContext);
    }

    /**
     * Notification data: the app icon, the app name as title, and MainActivity's class name as the
     * action.
     */
    @Override
    public NotifyModel getNotifyModel() {
        NotifyModel model = new NotifyModel();
        model.icon = R.mipmap.icon;
        model.updateTitle = mContext.getString(R.string.app_name);
        model.action = MainActivity.class.getName();
        return model;
    }

    private boolean mShowLoading = true;

    private boolean mShowResult = true;

    /**
     * With showResult false the result dialog appears only when a newer version exists; with
     * showLodaing false onPreCheck shows no waiting dialog.
     */
    public void setDialoParam(boolean showLodaing, boolean showResult) {
        mShowLoading = showLodaing;
        mShowResult = showResult;
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onFinishCheck() {
        // dismissDialog throws IllegalArgumentException when no dialog with this id was ever
        // shown, as happens when loading is turned off, so that case is only printed.
        try {
            ((Activity) mContext).dismissDialog(UPDATEDIALOG_PRE);// 取消进度对话框
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        ((Activity) mContext).removeDialog(UPDATEDIALOG_OVER);// 去掉上次的结果对话框
        if (!mShowResult) {
            if (mVersion.hasNew) {
                ((Activity) mContext).showDialog(UPDATEDIALOG_OVER);// 显示结果对话框
            }
        } else {
            ((Activity) mContext).showDialog(UPDATEDIALOG_OVER);// 显示结果对话框
        }
    }

    public Dialog getShowWaitingDialog() {
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle(R.string.tishi);
        progressDialog.setMessage(mContext.getResources().getString(R.string.setting_checkupdate));
        return progressDialog;
    }

    /**
     * Built from mVersion at creation time: with a newer version it shows the version message and
     * an update button that starts the download, otherwise a fixed up-to-date message, and in both
     * cases a cancel button.
     */
    public Dialog getShowResultDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle(R.string.tishi);
        if (mVersion.hasNew) {
            mBuilder.setMessage(mVersion.MSG);

            mBuilder.setPositiveButton(R.string.update,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            downApkInstall();
                        }
                    });
        } else {
            mBuilder.setMessage("当前已是最新版本");
        }

        mBuilder.setNegativeButton(R.string.time_qx,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        return mBuilder.create();
    }

    @Override
    public void onPreCheck() {
        if (mShowLoading)
            ((Activity) mContext).showDialog(UPDATEDIALOG_PRE);
    }

    ProgressDialog mProDialog = null;

    /**
     * Without readable external storage only a toast is shown. The APK goes into synero/fjfxt_V2
     * under the SD card root, named by FileUtils.getFileName of UPDATEURL, so apksavePath and the
     * FileCallBack target name the same file.
     */
    private void downApkInstall() {

        if (!SDCardUtils.hasSDcardRead()) {
            ToastUtils.showLongToast(mContext, "手机无SD卡存储空间无法下载更新包");
        } else {
            String strFileDir = SDCardUtils.getSDCardPath() + File.separator
                    + "synero/fjfxt_V2" + File.separator;
            apksavePath = strFileDir + FileUtils.getFileName(mVersion.UPDATEURL);
            File apkFile = new File(apksavePath);
            // A directory sitting at the APK path would block writing the file, so it is deleted
            // first.
            if (FileUtils.isFileExists(apksavePath) && FileUtils.isDir(apksavePath)) {
                FileUtils.deleteDir(apksavePath);
            }
            if (!new File(strFileDir).getParentFile().exists()) {
                apkFile.getParentFile().mkdirs();
            }
            LogUtils.i("update URL:" + mVersion.UPDATEURL);
            OkHttpUtils.get().tag(this).url(mVersion.UPDATEURL).build().execute(new FileCallBack(strFileDir, FileUtils.getFileName(mVersion.UPDATEURL)) {

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    // The progress dialog is made once and reused by later downloads.
                    if (mProDialog == null) {
                        mProDialog = new ProgressDialog(mContext);
                        mProDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mProDialog.setTitle("请稍后");
                        mProDialog.setMessage("开始下载文件...");
                        mProDialog.setCancelable(true);
                        mProDialog.setProgress(0);
                        mProDialog.setMax(100);// 设置进度条最大值

                    }
                    mProDialog.show();
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    // progress is a fraction from 0 to 1; at 0.5 the bar is set to 50 of its
                    // maximum 100 and the message shows 50 of 100.
                    String message = "文件下载中...[" + NumberUtil.format(progress * 100, "#") + "/100]";
                    mProDialog.setMessage(message);
                    mProDialog.setProgress((int) (progress * 100));

                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // After the general error toast, extra toasts point to likely causes: missing
                    // storage read or write permission, or no network.
                    if (mProDialog != null)
                        mProDialog.cancel();
                    ToastUtils.showShortToast(mContext,
                            R.string.downApk_error);

                    if (!(AndPermission.hasPermission(mContext,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                        ToastUtils.showLongToast(mContext,
                                R.string.storage_check);
                    }
                    if (!(NetworkUtils.hasNetEnviroment(mContext))) {
                        ToastUtils.showLongToast(mContext, R.string.net_check);
                    }
                }

                @Override
                public void onResponse(File response, int id) {
                    // On success the file at apksavePath is opened for install, with
                    // R.string.install_error passed to FileProvideUtil.openFile.
                    if (mProDialog != null)
                        mProDialog.cancel();
                    FileProvideUtil.openFile(apksavePath, mContext , R.string.install_error);
                }
            });
        }
    }

}
