/*
 * Browses a folder tree of reference files. initAppData fetches a flat row list from the URL under
 * "XGZL" through UrlCache, and bindData nests it into "sonorg" arrays with dealTree and
 * dealSonTree. Opening a folder pushes the current node and title onto two parallel stacks, and
 * back pops them or finishes. Image files start PicActivity; other files are downloaded with
 * OkHttp into the app's file directory and opened through FileProvideUtil. The search box filters
 * the adapter, and a posted "error" string event shows a toast.
 */
package com.synero.fjfxt_v2.xgzl;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.common.permission.PermissionRequest;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.ui.other.LoadingUI;
import com.synero.util.FileProvideUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Stack;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.ToastUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XGZLActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    private final String TAG = XGZLActivity.class.getSimpleName();
    protected ListView mList;
    /**
     * Node currently listed: either the root built by dealTree or a folder row whose "sonorg"
     * holds its children.
     */
    private JSONObject organizeData;

    protected EditText etSearch;
    private XGZLAdpter mAdapter;
    private LoadingUI mLoadingUI;
    /**
     * Nodes above the current one, pushed on entering a folder. It stays the same size as
     * mTitleStack, so each pop restores a node and its title together.
     */
    private Stack<JSONObject> mParentStack = new Stack<JSONObject>();
    private Stack<String> mTitleStack = new Stack<String>();
    private String mTitle;
    private String mHttpRoot;

    private String mFileDir;
    private PermissionRequest permissionRequest;
    /**
     * Only request code 104 is handled on denial; the grant callback does nothing.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            // 权限申请成功回调。
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            switch (requestCode) {
                case 104:
                    // When the user chose never to be asked again, a dialog leading to the system
                    // settings (request code 100) replaces the toast.
                    if (AndPermission.hasAlwaysDeniedPermission(XGZLActivity.this, deniedPermissions)) {
                        AndPermission.defaultSettingDialog(XGZLActivity.this, 100).show();
                    } else {
                        ToastUtils.showShortToast(XGZLActivity.this, R.string.permission_error);
                    }
                    break;
            }
        }
    };

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.txl);

        initView();
        // Asks for file system access as soon as the view is built. File rows check storage
        // permission again on each tap.
        permissionRequest = new PermissionRequest(this, listener);
        permissionRequest.requestFileSystemPermission();
    }

    @Override
    public void initAppData() {
        super.initAppData();
        // Registered here and unregistered in onDestroy, so onEventMainThread receives events only
        // during that span.
        EventData.register(this);
        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);
        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);

        mList.setOnItemClickListener(this);
        etSearch.setHint(R.string.xgzl_search_hint);
        etSearch.addTextChangedListener(this);
        mHttpRoot = getAppExt().optString("HOST", "");
        // Ends with a separator so that server-relative paths can be appended directly.
        mFileDir = ImageConfig.getFilePath(this) + File.separator;
        getData(false);
    }

    /**
     * 初始化组件
     */
    private void initView() {
        mList = (ListView) findViewById(R.id.list);
        etSearch = (EditText) findViewById(R.id.edit_seach);
    }

    private void getData(boolean refresh) {
        String url = getAppExt().optString("XGZL");
        getData(url);
    }

    /**
     * 处理映射关系
     */
    private JSONObject dealTree(JSONArray temp) throws JSONException {
        // Rows are split into the top level (list) and everything else (remain). The root id comes
        // from the app extension PARENTID, or -1 if it is absent. Rows with _id are files; rows
        // without one are folders.
        int parentId = getAppExt().optInt("PARENTID", -1);
        int len = temp == null ? 0 : temp.length();
        JSONArray list = new JSONArray();
        JSONArray remain = new JSONArray();
        for (int i = 0; i < len; i++) {
            JSONObject obj = temp.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            int tempParentId = obj.optInt("directory_parent_id", -1);
            int dirid = obj.optInt("directory_id", -1);
            int fid = obj.optInt("_id", -99);
            // A folder that names itself as its parent is treated as a root-level folder with
            // parent -1.
            if (tempParentId == dirid) {
                tempParentId = -1;
            }

            // Example with PARENTID 5: file {_id:1, directory_id:5} and folder {directory_id:7,
            // directory_parent_id:5} go to list. File {_id:2, directory_id:7} goes to remain, and
            // dealSonTree later puts it into folder 7's sonorg.
            if (fid != -99 && dirid == parentId) {
                list.put(obj);
            } else if (fid != -99) {
                remain.put(obj);
            } else if (tempParentId == parentId) {
                list.put(obj);
            } else {
                // A folder whose own directory_id equals the root id is the root itself and is
                // dropped.
                if (dirid != parentId) {
                    remain.put(obj);
                }
            }
        }

        dealSonTree(list, remain);
        JSONObject obj = new JSONObject();
        // Wrapped so the root has the same "sonorg" shape as a folder and XGZLAdpter can list
        // either.
        obj.put("sonorg", list);
        return obj;
    }

    /**
     * 递归处理子节点的映射关系
     */
    private void dealSonTree(JSONArray main, JSONArray remain) throws JSONException {
        // Works level by level. Each node in main takes from remain the files with its
        // directory_id and the folders whose parent is its directory_id. Those folders also go
        // into curNode as the next level. Unclaimed rows pass on to later nodes and deeper levels.
        // Recursion stops when remain or main is empty.
        if (remain.length() == 0 || main.length() == 0) {
            return;
        }

        JSONArray curNode = new JSONArray();
        int len = main.length();
        for (int i = 0; i < len; i++) {
            JSONArray remain_temp = new JSONArray();
            JSONObject p = main.optJSONObject(i);
            // Children are matched against this node's directory_id, which is -99 if it is
            // missing.
            int tempParentId = p.optInt("directory_id", -99);
            JSONArray array = p.optJSONArray("sonorg");
            if (array == null) {
                array = new JSONArray();
                // Every node in main gets a sonorg array even when it claims nothing, so the
                // adapter and the filter always find one.
                p.putOpt("sonorg", array);
            }
            int remainLength = remain.length();
            for (int j = 0; j < remainLength; j++) {
                JSONObject s = remain.optJSONObject(j);
                int sparentId = s.optInt("directory_parent_id", -1);
                int fid = s.optInt("_id", -99);
                int dirid = s.optInt("directory_id", -99);
                // Files attach by their own directory_id, not by directory_parent_id.
                if (fid != -99 && dirid != -99 && dirid == tempParentId) {
                    array.put(s);
                } else if (sparentId == tempParentId) {
                    // A file whose parent field matches but whose directory_id does not stays
                    // unclaimed here.
                    if (fid != -99) {
                        remain_temp.put(s);
                    } else {
                        array.put(s);
                        curNode.put(s);
                    }
                } else {
                    remain_temp.put(s);
                }
            }
            // Claimed rows leave remain, so each row is attached to at most one node and later
            // nodes scan a shorter list.
            remain = remain_temp;
        }

        // Continues with the folders found at this level, one tree depth per call.
        dealSonTree(curNode, remain);
    }

    private void backClick() {
        // An empty stack means the root is shown, so back leaves the activity.
        if (mParentStack.size() != 0) {
            organizeData = mParentStack.pop();
            mTitle = mTitleStack.pop();
            mAdapter = new XGZLAdpter(this, organizeData);
            mList.setAdapter(mAdapter);
            setHeadTitle(mTitle);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        backClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLeftButton:
                if (mParentStack.size() != 0) {
                    backClick();
                } else {
                    finish();
                }
                break;
            case R.id.btnRefresh:
                getData(false);
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mAdapter != null) {
            // The filter computes off the main thread, and its publishResults replaces the rows
            // the adapter shows.
            mAdapter.getFilter().filter(s);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = null;
        // The row object comes from the view tag set in XGZLAdpter.getView, including the
        // isdirectory flag it adds.
        JSONObject obj = (JSONObject) view.getTag();
        boolean isdirectory = obj.optBoolean("isdirectory", false);

        if (isdirectory) {
            // Saves the current level and title before descending so that backClick can restore
            // them.
            mParentStack.push(organizeData);
            mTitleStack.push(mTitle);
            organizeData = obj;
            mTitle = obj.optString("directory_name", "");
            mAdapter = new XGZLAdpter(this, organizeData);
            mList.setAdapter(mAdapter);
            setHeadTitle(mTitle);
        } else {//文件
            // Without storage permission the tap only shows a toast and asks again. The user must
            // tap the file once more after granting it.
            if (!permissionRequest.hasPermission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                ToastUtils.showShortToast(this, R.string.permission_storge_error);
                permissionRequest.requestStorgePermission();
            } else {
                String filetype = obj.optString("file_type", "");
                // file_type is compared including the dot and ignoring case, so ".JPG" opens
                // PicActivity while "jpg" without a dot is downloaded instead.
                if(filetype.equalsIgnoreCase(".png") || filetype.equalsIgnoreCase(".jpg") || filetype.equalsIgnoreCase(".jpeg") || filetype.equalsIgnoreCase(".bmp")){
                    it = new Intent(this,PicActivity.class);
                }else{
                    String filepath = obj.optString("file_path","");
                    downLoadFile(filepath);
                }

                if(it!=null){
                    it.putExtra("APP",getApp().toString());
                    // PicActivity reads the row back from "XGZLONE".
                    it.putExtra("XGZLONE",obj.toString());
                    startActivity(it);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventData.unregister(this);
        super.onDestroy();
    }

    /**
     * 基础数据复位
     */
    private void baseDataResest() {
        // Back to the root: the title comes from APPNAME and both stacks are emptied, because
        // their levels belong to the previous tree.
        mTitle = getApp().optString("APPNAME");
        setHeadTitle(mTitle);
        mParentStack.clear();
        mTitleStack.clear();
    }

    private void getData(String url) {
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, UrlCache.CACHETIME_30m, new IResponseCallBack() {
            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                bindData(response);
            }

            @Override
            public void onError(String response) {
                mLoadingUI.showError();
            }
        });
    }

    private void bindData(String result) {
        // A missing "data" array gives null, which dealTree treats as empty, producing a root with
        // an empty sonorg.
        JSONArray data = JsonUtil.toJSONObject(result).optJSONArray("data");
        try {
            // If dealTree throws, the exception is only printed and organizeData, the stacks and
            // the list stay as they were.
            organizeData = dealTree(data);
            if (organizeData != null) {
                baseDataResest();
                mAdapter = new XGZLAdpter(this, organizeData);
                mList.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载文件
     */
    private void downLoadFile(final String filePath) {
        // The local copy mirrors the server path under mFileDir, e.g. "upload/a/b.doc" is kept at
        // mFileDir + "upload/a/b.doc".
        final String fileAbsolutePath = mFileDir + filePath;
        if (!isInFileDir(fileAbsolutePath)) {
            ToastUtils.showShortToast(this, R.string.xgzl_error_openfile);
            return;
        }
        //删除空白文件
        File fileDoc = new File(fileAbsolutePath);
        // A zero-length file is deleted so that it is downloaded again instead of being opened.
        if (fileDoc.exists() && (fileDoc.length() == 0)) {
            fileDoc.delete();
            LogUtils.d(TAG, "删除空白文件");
        }
        //同名路径为目录时删除
        if (FileUtils.isFileExists(fileDoc) && FileUtils.isDir(fileDoc)) {
            FileUtils.deleteDir(fileDoc);
        }

        // An existing non-empty file is opened without contacting the server.
        if(FileUtils.isFileExists(fileDoc)) {//文件存在，直接打开即可
            FileProvideUtil.openFile(fileAbsolutePath, this, R.string.xgzl_error_openfile);
            return;
        }
        // Directory part including the last slash, "upload/a/" in the example. With no slash,
        // lastIndexOf gives -1, the result is "", and the file goes straight into mFileDir.
        String fileSavePath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
        String fileSaveAbsolutePath = mFileDir + fileSavePath;
        String fileDownLoadUrl = mHttpRoot + filePath;

        OkHttpUtils.get().tag(this).url(fileDownLoadUrl).build().execute(new FileCallBack(fileSaveAbsolutePath, FileUtils.getFileName(filePath)) {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                mLoadingUI.showLoading();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Removes a partial download so the existence check above does not open it next
                // time.
                new File(fileAbsolutePath).delete();
                mLoadingUI.showError(R.string.xgzl_error_doc);
            }

            @Override
            public void onResponse(File response, int id) {
                mLoadingUI.hide();
                FileProvideUtil.openFile(fileAbsolutePath, XGZLActivity.this, R.string.xgzl_error_openfile);
            }
        });
    }

    /**
     * Same canonical containment check as DocActivity: a path that escapes mFileDir or fails to
     * resolve is rejected.
     */
    private boolean isInFileDir(String path) {
        try {
            String base = new File(mFileDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Subscribe
    public void onEventMainThread(String data) {
        // Only the exact string "error" triggers the toast; other string events are ignored.
        if (data.equals("error")) {
            Toast.makeText(this, R.string.xgzl_error_openfile, Toast.LENGTH_SHORT).show();
        }
    }
}
