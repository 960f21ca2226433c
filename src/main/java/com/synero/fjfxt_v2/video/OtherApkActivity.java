/*
 * Lists extra apps configured under APKS in the app's extended JSON and lets the user open or
 * obtain each one. Clicking a monitor entry opens PicMonitorActivity. For other entries, the first
 * part of ACT is taken as a package name: the app is launched when installed, or else downloaded
 * from URL with OkHttp under a progress dialog and handed to the installer. The screen also
 * listens for EventData from DownloadFileService, rebuilding the list or opening the installer,
 * and each row's percent text reads that service's queue.
 */
package com.synero.fjfxt_v2.video;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.config.MenuConfig;
import com.synero.fjfxt_v2.picmonitor.PicMonitorActivity;
import com.synero.fjfxt_v2.video.modal.DownloadFileInfo;
import com.synero.util.FileProvideUtil;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import de.greenrobot.event.Subscribe;

import java.io.File;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.LogUtils;
import net.synero.common.androidutils.NetworkUtils;
import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.SDCardUtils;
import net.synero.common.androidutils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class OtherApkActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public ListView mList;
    ProgressDialog mProDialog = null;

    @Override
    public void initComponent() {
        super.initComponent();
        this.setContentView(R.layout.videoapk);
        mList = (ListView) findViewById(R.id.lvlist);
    }

    @Override
    public void initAppData() {
        super.initAppData();
        // Registered here and unregistered in onDestroy, so events arrive only while the activity
        // exists.
        EventData.register(this);
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);

        bindList();
        mList.setOnItemClickListener(this);
    }

    @Subscribe
    public void onEventMainThread(EventData event) {
        if (event.getOp().equals("OP_APK_REFRESH_LIST")) {
            // Rebuilding sets a fresh adapter, so every row re-reads its entry from
            // DownloadFileService's queue.
            bindList();
        } else if (event.getOp().equals("OP_INSTALL_APK")) {

            // APKPATH holds the absolute file path posted by DownloadFileService.install.
            FileProvideUtil.openFile(event.get("APKPATH").toString(), this, R.string.install_error);
        }
    }

    @Override
    protected void onDestroy() {
        EventData.unregister(this);
        super.onDestroy();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void bindList() {
        // optJSONArray gives null when APKS is absent or not an array. A new adapter is created on
        // every call, including after each chunk a service download reads.
        JSONArray list = getAppExt().optJSONArray("APKS");
        mList.setAdapter(new NameList(list));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's JSON entry comes from the view tag set in getView, not from position.
        JSONObject obj = (JSONObject) view.getTag();
        String act = obj.optString("ACT", "");
        String type = obj.optString("TYPE");

        // Entries with TYPE "monitor" ignore ACT and URL and pass the whole app JSON as a string
        // extra.
        if ("monitor".equals(type)) {
            Intent intent = new Intent(this, PicMonitorActivity.class);
            intent.putExtra("APP", getApp().toString());
            startActivity(intent);
        } else if (!StringUtils.isEmpty(act)) {
            // ACT needs at least two ';'-separated parts, and only the first, the package name, is
            // used. For example, "com.example.app;Main" gives two. StringUtils.split drops empty
            // parts, so "com.example.app;" yields one and reaches the error toast.
            String[] actlist = StringUtils.split(act, ";");
            if (actlist.length >= 2) {
                boolean hasApk = MenuConfig.existPackage(this, actlist[0]);
                if (hasApk) {
                    // Any failure to start the launch intent is caught and shown as a toast.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(actlist[0]);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.d("error", e.getMessage());
                        ToastUtils.showShortToast(this, R.string.open_activity_error);
                    }
                } else {
                    String url = obj.optString("URL", "");
                    downLoadApk(url);
                }

            } else {
                Toast.makeText(this, "配置有错", 0).show();
            }
        } else {
            Toast.makeText(this, "未配置", 0).show();
        }

    }


    private void downLoadApk(final String url) {

        // Files go to a synero/fjfxt_V2 folder under the SD card root, named by
        // FileUtils.getFileName of the URL.
        final String fileSavePath = SDCardUtils.getSDCardPath() + File.separator + "synero/fjfxt_V2" + File.separator;
        final String apksavePath = fileSavePath + FileUtils.getFileName(url);

        if (FileUtils.isFileExists(apksavePath)
                && getPackageManager().getPackageArchiveInfo(apksavePath, 0) != null) {//已经存在，直接安装
            FileProvideUtil.openFile(apksavePath, this, R.string.install_error);
            return;
        }

        OkHttpUtils
                .get()
                .tag(this)
                .url(url)
                .build()
                .execute(new FileCallBack(fileSavePath, FileUtils.getFileName(url)) {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The dialog is created once and reused for later downloads from this
                        // activity.
                        if (mProDialog == null) {
                            mProDialog = new ProgressDialog(OtherApkActivity.this);
                            mProDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                            mProDialog.setTitle("请稍后");
                            mProDialog.setMessage("开始下载文件...");
                            // Cancelling the dialog only hides it; the request keeps running and
                            // still opens the installer on completion.
                            mProDialog.setCancelable(true);
                            mProDialog.setProgress(0);
                            mProDialog.setMax(100);
                        }
                        mProDialog.show();

                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        String message = "文件下载中...["
                                + NumberUtil.format(progress * 100, "#") + "/100]";
                        mProDialog.setMessage(message);
                        // progress is a fraction from 0 to 1, and the int cast truncates, so 0.456
                        // sets the bar to 45.
                        mProDialog.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (mProDialog != null) {
                            mProDialog.cancel();
                        }
                        ToastUtils.showShortToast(OtherApkActivity.this, R.string.downApk_error);

                        // After the generic error toast, further toasts point at storage
                        // permission or network, each shown only when its check fails.
                        if (!AndPermission.hasPermission(OtherApkActivity.this, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            ToastUtils.showShortToast(OtherApkActivity.this, R.string.storage_check);
                        }

                        if (!NetworkUtils.hasNetEnviroment(OtherApkActivity.this)) {
                            ToastUtils.showShortToast(OtherApkActivity.this, R.string.net_check);
                        }
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        if (mProDialog != null) {
                            mProDialog.cancel();
                        }

                        if (FileUtils.isFileExists(apksavePath)) {//下载完成，直接安装
                            FileProvideUtil.openFile(apksavePath, OtherApkActivity.this, R.string.install_error);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton:
                finish();
                break;
        }

    }

    /**
     * Adapter over the APKS array. Each row shows NAME and, when the URL is in
     * DownloadFileService's queue, that entry's progress or failure.
     */
    class NameList extends BaseAdapter {

        private JSONArray mData;
        private LayoutInflater mLayoutInflater;

        public NameList(JSONArray data) {
            mData = data;
            mLayoutInflater = LayoutInflater.from(BaseApplication.getApplication());
        }

        @Override
        public int getCount() {
            return JsonUtil.getLength(mData);
        }

        @Override
        public JSONObject getItem(int position) {
            return mData.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused as they are; both texts are set below in every case, so
                // no stale value remains.
                convertView = mLayoutInflater.inflate(R.layout.videoapk_item, parent, false);
            }

            JSONObject obj = getItem(position);
            String url = obj.optString("URL", "");

            TextView t = (TextView) convertView.findViewById(R.id.tvTitle);
            TextView t2 = (TextView) convertView.findViewById(R.id.tvPercent);


            t.setText(obj.optString("NAME", ""));

            // Lookup is by exact URL, so only queued entries show a percent; finished ones vanish
            // because the service removes them.
            DownloadFileInfo info = DownloadFileService.getDownloadFile(url);

            if (info == null) {
                t2.setText("");
            } else {
                if (StringUtils.equals(info.state, "fail")) {
                    t2.setText("下载失败");
                } else {
                    // The fraction is truncated to a whole percent, e.g. 0.375 shows as 37%.
                    t2.setText((int) (info.getPercent() * 100.0) + "%");
                }

            }
            convertView.setTag(obj);

            return convertView;
        }

    }

}
