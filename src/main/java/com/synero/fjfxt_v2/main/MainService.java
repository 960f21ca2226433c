/*
 * Refreshes the signed-in user's app and menu setup in the background. Each start command builds a
 * fresh LocalData and runs login() on a new thread; login() picks credentials by area and guest
 * state and sends a tagged OkHttpUtils GET to the auth host. A good reply stores the area object
 * and the first app entry in AppShare, then downloads that app's icons. Province users then make a
 * second login against the app's own LOGIN URL template before success is posted. The response
 * callbacks' failure branches post MAIN_MENU_REFRESH_FAILED and stop the service, and onDestroy
 * cancels the tagged requests.
 */
package com.synero.fjfxt_v2.main;

import com.synero.fjfxt_v2.common.config.UrlParam;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.net.Icon;
import com.synero.fjfxt_v2.common.net.NetWork;
import com.synero.fjfxt_v2.login.OAuth;
import com.synero.fjfxt_v2.login.SecondLoginCheck;
import com.synero.fjfxt_v2.login.mvp.contract.LoginContract;
import com.synero.fjfxt_v2.push.BaiduPushUtils;
import com.synero.fjfxt_v2.sp.AppShare;
import com.synero.fjfxt_v2.sp.LocalData;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Locale;

import net.synero.common.androidutils.JsonUtil;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainService extends Service implements Runnable, LoginContract.Presenter {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Set in onStartCommand before the worker thread starts, so login() and every later callback
     * read the LocalData of the latest start.
     */
    private LocalData mData;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mData = new LocalData(getApplicationContext());
        // Each start command spawns another thread, so starts that overlap send overlapping login
        // requests.
        new Thread(this).start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the OkHttpUtils calls tagged with this service in login(), so their callbacks
        // are dropped once the service is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void run() {
        // The thread only starts the request; the rest of the flow continues from the OkHttpUtils
        // callback.
        login();
    }

    @Override
    public boolean isAutoLogin() {
        return false;
    }

    @Override
    public void login() {
        // Province is checked before guest, so a stored province area code wins even when the
        // guest flag is also set.
        String name;
        if (isProvince()) {
            name = "province_admin";
        } else if (isGuest()) {
            name = "guest_account";
        } else {
            name = mData.getLoginName();
        }
        // Name and password are escaped with Uri.encode so characters such as '&' or '=' cannot
        // break the query string; the password follows the same province, guest, stored-user order
        // as the name.
        String url = String.format(UrlParam.authHost() + "/SCOAuth/PhoneAuthorize.ashx?uid=%s&pwd=%s&drvType=Android&appType=FJSFX_2",
                Uri.encode(name), Uri.encode(isProvince() ? "PASSWORD_PLACEHOLDER" : isGuest() ? "PASSWORD_PLACEHOLDER" : mData.getPassword()));
        OkHttpUtils.get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        MainService.this.onError();
                        stopSelf();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Based on its use here, results[0] holds a status word and results[1]
                        // holds the JSON payload text.
                        String[] results = NetWork.getDataFormat(response, getApplication());
                        if (results[0].equals("success")) {
                            JSONArray array = JsonUtil.toJSONArray(results[1]);
                            // An empty app list counts as a failed refresh, not as a valid reply
                            // with no apps.
                            if (JsonUtil.getLength(array) == 0) {
                                MainService.this.onError();
                                stopSelf();
                                return;
                            }
                            // Each lookup down to APPEXT and then AREA yields null when the key is
                            // missing, so a reply without an area just skips saving curareacode.
                            JSONObject obj = JsonUtil.getLength(array) == 0 ? null : array.optJSONObject(0);
                            JSONObject extObj = null;
                            if (obj != null) {
                                extObj = obj.optJSONObject("APPEXT");
                            }
                            JSONObject AreaOBj = extObj != null ? extObj.optJSONObject("AREA") : null;
                            if (AreaOBj != null) {
                                // For guests, the server's area code and name are overwritten with
                                // the ones stored locally, so the saved area stays the one the
                                // guest picked.
                                if (isGuest()) {
                                    try {
                                        AreaOBj.put("area_code", mData.getAreaCode());
                                        AreaOBj.put("area_name", mData.getAreaName());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                AppShare.setValue(getApplication(), "curareacode", AreaOBj.toString());
                            }
                            choiceApp(array);
                        } else {
                            MainService.this.onError();
                            stopSelf();
                        }
                    }
                });
    }

    @Override
    public void validateLogin() {

    }

    @Override
    public void saveLoginData() {

    }

    @Override
    public void choiceApp(JSONArray array) {
        // With a non-empty list only the first entry is used; an empty list stops the service
        // without posting any event.
        if (JsonUtil.getLength(array) != 0) {
            saveApp(array, 0);
        } else {
            stopSelf();
        }
    }

    @Override
    public void saveApp(JSONArray app, int idx) {
        // The whole entry is saved under curapp because secondLogin reads it back from there; a
        // missing APPLICATIONTAG is stored as "shzh".
        JSONObject obj = app.optJSONObject(idx);
        String value = obj.toString();
        AppShare.setValue(getApplicationContext(), "applicationtag", obj.optString("APPLICATIONTAG", "shzh"));
        AppShare.setValue(getApplicationContext(), "curapp", value);

        downloadMenuIcon(obj, false);
    }

    @Override
    public boolean isProvince() {
        // The area code 350000 alone marks a province-level user; MenuAdapter uses the same test
        // to pick its filter.
        return "350000".equals(mData.getAreaCode());
    }

    @Override
    public boolean isGuest() {
        return mData.isGuest();
    }

    @Override
    public void downloadLogo(JSONObject obj) {

    }

    @Override
    public void downloadMenuIcon(final JSONObject obj, final boolean isShowWaiting) {
        Icon.downloadIcon(getApplication(), obj.toString(), new Icon.IconListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {
                // Runs after the icons are fetched. Province users need the second login before
                // success is posted, while others succeed at once with the app entry's JSON.
                if (isProvince()) {
                    secondLogin(isShowWaiting);
                } else {
                    onSuccess(obj.toString());
                    stopSelf();
                }
            }
        });
    }

    @Override
    public void secondLogin(boolean isShowWaiting) {
        // Reads back the entry saveApp stored, so saveApp must have run earlier in the same flow.
        final JSONObject obj = AppShare.getValue(getApplicationContext(), "curapp");
        JSONObject appextJson = obj.optJSONObject("APPEXT");
        // When the entry has no APPEXT, nothing happens: no event is posted and the service is not
        // stopped.
        if (appextJson != null) {
            String url = appextJson.optString("LOGIN");
            String name;
            // The guest name here is "guest", unlike "guest_account" in the first login.
            if (isGuest()) {
                name = "guest";
            } else {
                name = mData.getLoginName();
            }
            // The hash is lower-cased with an English locale so the hex text stays the same
            // whatever the device's language.
            String pwd = OAuth.md5(isGuest() ? "PASSWORD_PLACEHOLDER" : mData.getPassword()).toLowerCase(Locale.ENGLISH);
            // Fills the LOGIN template's placeholders; for example
            // "...?u=@user_name@&p=@password@" becomes "...?u=guest&p=" followed by the hex hash.
            // Only the name needs escaping, since hex is already URL-safe.
            url = url.replace("@user_name@", Uri.encode(name)).replace("@password@", pwd).replace("@device_type@", "android").replace("@type@", "1");

            SecondLoginCheck secondLoginCheck = new SecondLoginCheck(getApplicationContext());
            SecondLoginCheck.OnResultListerner onResultListerner = new SecondLoginCheck.OnResultListerner() {
                @Override
                public void onSuc(Object... strings) {
                    // Push binding is done only for real accounts, never for guests.
                    if (!isGuest()) {
                        BaiduPushUtils.bindPushWithApikey(getApplicationContext());
                    }
                    onSuccess(obj.toString());
                    stopSelf();
                }

                @Override
                public void onFail(Object... strings) {
                    MainService.this.onError();
                    stopSelf();
                }

                @Override
                public void onJsonError(Object... strings) {
                    MainService.this.onError();
                    stopSelf();
                }
            };
            secondLoginCheck.setOnResultListerner(onResultListerner);
            secondLoginCheck.secondLogin(url);
        }
    }

    private void onSuccess(String value) {
        // Subscribers get the stored app entry's JSON under the key "VALUE".
        EventData data = new EventData("MAIN_MENU_REFRESH_SUCCESS");
        data.put("VALUE", value);
        EventData.post(data);
    }

    private void onError() {
        EventData data = new EventData("MAIN_MENU_REFRESH_FAILED");
        EventData.post(data);
    }


}
