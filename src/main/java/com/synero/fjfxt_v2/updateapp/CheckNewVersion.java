/*
 * Decides when an update check is due, fetches a version description as JSON from the configured
 * URL and hands the outcome to a ShowUpdateDialog. checkUpdate keeps the time of the last check in
 * UpdateSP under "lasttime" and runs the silent update(false, false) only once the given number of
 * days has passed. update() is the form that also calls onPreCheck. Both callback paths end with
 * setVersion and then onFinishCheck, so the dialog's model is set before it is notified.
 */
package com.synero.fjfxt_v2.updateapp;

import android.content.Context;

import com.google.gson.Gson;
import com.synero.fjfxt_v2.sp.UpdateSP;
import com.synero.fjfxt_v2.updateapp.model.VersionModel;
import com.synero.fjfxt_v2.updateapp.model.VersionResult;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;

import net.synero.common.androidutils.AppUtils;
import net.synero.common.androidutils.TimeUtils;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;

/**
 * 类CheckNewVersion.java的实现描述：检查更新
 *
 */
public class CheckNewVersion {
    private String mUpdateUrl;
    private Context mContext;
    private ShowUpdateDialog mDialog;
    private UpdateSP mSharepre;


    public CheckNewVersion(Context context, String updateurl, ShowUpdateDialog d) {
        // 构造函数
        mContext = context;
        mUpdateUrl = updateurl;
        mSharepre = new UpdateSP(mContext);
        mDialog = d;
    }

    /**
     * 检查更新，距上次检查超过指定天数才会再次检查
     *
     */
    public void checkUpdate(int days) {
        Calendar lastCal = Calendar.getInstance();
        String lasttime = mSharepre.getString("lasttime", "");

        if (StringUtils.isEmpty(lasttime)) {//首次启动
            // On first launch the current time is stored and reused below, so the first real check
            // happens only after days have passed from now.
            mSharepre.setValue("lasttime", lasttime = TimeUtils.date2String(lastCal.getTime(), "yyyy-MM-dd HH:mm:ss"));
        }
        lastCal.setTime(TimeUtils.string2Date(lasttime));
        lastCal.add(Calendar.DAY_OF_YEAR, days);

        // compareTo returns -1 only when the due time lies before now. The timestamp is refreshed
        // before the request is sent, so a failed request still postpones the next check.
        if (lastCal.compareTo(Calendar.getInstance()) == -1) {
            mSharepre.setValue("lasttime", TimeUtils.date2String(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss"));
            update(false, false);
        }
    }

    public void update() {
        update(true, true);
    }

    public void update(boolean bshowprogress, boolean bshowmsg) {
        if (bshowprogress) {
            mDialog.onPreCheck();
        }


        OkHttpUtils.get()
                .tag(this)
                .url(mUpdateUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure is reported as a model with hasNew false, not through
                        // the dialog's onError.
                        VersionModel result = new VersionModel();
                        result.hasNew = false;
                        mDialog.setVersion(result);
                        mDialog.onFinishCheck();
                    }

                    @Override
                    public void onResponse(String resultString, int id) {
                        VersionModel result = new VersionModel();

                        try {
                            //移除回车
                            resultString = StringUtils.replaceChars(resultString, '\n', ' ');
                            // Newlines become spaces first, and then every space is removed,
                            // including spaces inside string values such as MSG.
                            resultString = StringUtils.replaceChars(resultString, " ", "");
                            Gson gson = new Gson();
                            final VersionResult obj = gson.fromJson(resultString, VersionResult.class);
                            result = obj.RESULT;

                            int onlinecode = obj.RESULT.VERSIONCODE;
                            int apkcode = AppUtils.getAppVersionCode(mContext);
                            // A new version exists only when the server's VERSIONCODE is strictly
                            // greater than the installed version code; equal codes give false.
                            result.hasNew = onlinecode > apkcode ? true : false;
                        } catch (Exception e) {
                            // A parse failure is only logged. Whatever result holds at that point
                            // still goes to the dialog, and the freshly created model has hasNew
                            // false.
                            e.printStackTrace();
                        }
                        mDialog.setVersion(result);
                        mDialog.onFinishCheck();
                    }
                });


    }


}
