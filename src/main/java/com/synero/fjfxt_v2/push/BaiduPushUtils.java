/*
 * Static helpers around the Baidu push library. bindPushWithApikey starts the service with the
 * manifest api_key, and saveBindResult stores the resulting ids in LocalData. uploadBaiduChannelID
 * then reads those ids back with the login name and password and registers the channel through the
 * current app's LOGIN url.
 */
package com.synero.fjfxt_v2.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.synero.fjfxt_v2.login.OAuth;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Locale;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 百度推送的绑定、解绑，以及绑定结果的保存与上传
 */
public class BaiduPushUtils {
    private static final String TAG = "BaiduPushUtils";

    /**
     * 以 AndroidManifest 中 meta-data "api_key" 的值开启推送，绑定结果由 MyPushMessageReceiver.onBind 接收
     */
    public static void bindPushWithApikey(Context context) {
        PushManager.startWork(context.getApplicationContext(),
                PushConstants.LOGIN_TYPE_API_KEY, getMetaValue(context, "api_key"));
    }

    /**
     * 停止推送，解绑结果由 MyPushMessageReceiver.onUnbind 接收
     */
    public static void stopBdPush(Context context) {
        PushManager.stopWork(context.getApplicationContext());
    }

    public static void setBind(Context context, boolean bind) {
        // Kept in its own "baidupush" preferences file, apart from LocalData; commit writes
        // synchronously before returning.
        context.getSharedPreferences("baidupush", Context.MODE_PRIVATE).edit()
                .putBoolean("bind_flag", bind).commit();
    }

    /**
     * 保存绑定得到的 appid、userId、channelId，LocalData 从这里读取
     */
    public static void saveBindResult(Context context, String appid, String userId, String channelId) {
        LocalData local = new LocalData(context);
        local.setBaiduAppid(appid);
        local.setBaiduUserId(userId);
        local.setBaiduChannelId(channelId);
    }

    /**
     * 通过当前应用 APPEXT.LOGIN（@type@=3）把百度 channel id 上传给当前用户
     */
    public static void uploadBaiduChannelID(Context context) {
        JSONObject appext = AppShare.getValue(context, "curapp").optJSONObject("APPEXT");
        // AppShare.getValue never returns null, so only a missing APPEXT object ends the upload
        // early, and in that case no request is sent.
        if (appext == null) {
            return;
        }
        LocalData local = new LocalData(context);
        // Each @name@ placeholder in the LOGIN template is replaced. The login name is URL-encoded
        // and the password goes in as its MD5 hex. The Baidu ids read "" from LocalData when no
        // bind result was saved, so their placeholders become empty.
        String url = appext.optString("LOGIN")
                .replace("@user_name@", Uri.encode(local.getLoginName()))
                .replace("@password@", OAuth.md5(local.getPassword()).toLowerCase(Locale.ENGLISH))
                .replace("@baidu_user_id@", local.getBaiduUserId())
                .replace("@baidu_channel_id@", local.getBaiduChannelId())
                .replace("@device_type@", "android")
                .replace("@type@", "3");
        // Tagged with the context so the request can be cancelled by that tag; the result is only
        // logged.
        OkHttpUtils.get().tag(context).url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.e(TAG, "上传channel id失败：" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.d(TAG, "上传channel id：" + response);
            }
        });
    }

    private static String getMetaValue(Context context, String name) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns "" when the manifest has no meta-data, when the key is absent, or when the
            // package lookup fails, so startWork never gets null from here.
            return ai.metaData == null ? "" : ai.metaData.getString(name, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
