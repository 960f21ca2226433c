/*
 * Shows one document from the list as a PDF. initAppData reads the item JSON passed under
 * "XGZLONE", rewrites its file_path to a .pdf path, and downloads that path from the HOST root
 * into the app's file directory with OkHttp. When the download succeeds, showDoc wraps the local
 * file in a PdfViewer backed by one DecodeServiceBase, which onDestroy recycles. LoadingUI shows
 * progress and errors, and its refresh button starts the download again.
 */
package com.synero.fjfxt_v2.xgzl;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.poqop.document.DecodeServiceBase;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.config.ImageConfig;
import com.synero.ui.other.LoadingUI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import net.synero.common.androidutils.FileUtils;
import net.synero.common.androidutils.JsonUtil;

import okhttp3.Call;

import org.json.JSONObject;
import org.vudroid.pdfdroid.PdfViewer;
import org.vudroid.pdfdroid.codec.PdfContext;

public class DocActivity extends BaseActivity implements View.OnClickListener {

    protected TextView mTvTitle;
    protected FrameLayout mFlDoc;
    private PdfViewer mPdfView;
    private LoadingUI mLoadingUI;
    private DecodeServiceBase mPdfdecodeService;
    private JSONObject mDetail;
    protected String mDetailString;
    private String mHttpRoot;
    /**
     * Local download root, ending in the separator so a relative file_path can be appended
     * directly.
     */
    private String mFileDir;
    /**
     * Server-relative PDF path, appended both to mHttpRoot for the URL and to mFileDir for the
     * local file.
     */
    private String mFilePath;

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.xgzl_doc);

        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();

        mLoadingUI = new LoadingUI(this);
        mLoadingUI.setOnRefreshListener(this);

        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        getBtnLeft().setOnClickListener(this);

        mLoadingUI.setOnRefreshListener(this);

        Intent intent = getIntent();
        // mTvTitle is used below, so this relies on initComponent having run initView first.
        mDetailString = intent == null ? "" : intent.getStringExtra("XGZLONE");
        mDetail = JsonUtil.toJSONObject(mDetailString);
        mHttpRoot = getAppExt().optString("HOST", "");
        mFileDir = ImageConfig.getFilePath(this) + File.separator;
        mTvTitle.setText(mDetail.optString("file_title"));
        mFilePath = mDetail.optString("file_path", "");
        // Only the text after the last dot is replaced: "docs/report.docx" becomes
        // "docs/report.pdf", and a path with no dot is kept as is.
        if (mFilePath.lastIndexOf(".") != -1) {
            mFilePath = mFilePath.substring(0, mFilePath.lastIndexOf(".") + 1) + "pdf";
        }

        // Created once and handed to the PdfViewer in showDoc; clearServer releases it.
        if (mPdfdecodeService == null) {
            mPdfdecodeService = new DecodeServiceBase(new PdfContext());
        }

        downloadFile();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mFlDoc = (FrameLayout) findViewById(R.id.flDoc);
    }

    /**
     * 下载文件
     */
    private void downloadFile() {
        getNetData(mFilePath);
    }

    /**
     * 显示文件
     */
    private void showDoc() {
        // Reads the file at the same mFileDir + mFilePath location where getNetData saved it.
        String filepath = mFileDir + mFilePath;
        mPdfView = new PdfViewer(this, Uri.fromFile(new File(filepath)), mPdfdecodeService);
        mFlDoc.addView(mPdfView);
    }

    /**
     * 清空缓存
     */
    private void clearServer() {
        if (mPdfdecodeService != null) {
            mPdfdecodeService.recycle();
            mPdfdecodeService = null;
        }
    }

    @Override
    protected void onDestroy() {
        clearServer();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibLeftButton) {
            finish();
        } else if (id == mLoadingUI.getRefreshId()) {
            downloadFile();
        }
    }

    /**
     * 使用OKHttp下载
     */
    private void getNetData(String filePath) {
        mLoadingUI.showLoading();
        // Canonical check before any request: a file_path such as "../x.pdf" that resolves outside
        // mFileDir shows the error instead of downloading.
        if (!isInFileDir(mFileDir + filePath)) {
            mLoadingUI.showError(R.string.xgzl_error_doc);
            return;
        }
        // Saves into the parent directory of the target, under the name taken from filePath, so
        // the file ends up where showDoc looks for it.
        OkHttpUtils.get().tag(this).url(mHttpRoot + filePath).build().execute(new FileCallBack(new File(mFileDir + filePath).getParent(), FileUtils.getFileName(filePath)) {
            @Override
            public void onError(Call call, Exception e, int id) {
                mLoadingUI.showError(R.string.xgzl_error_doc);
            }

            @Override
            public void onResponse(File response, int id) {
                mLoadingUI.hide();
                showDoc();
            }
        });
    }

    private boolean isInFileDir(String path) {
        try {
            // Both paths are canonicalised. The separator is appended so that a sibling such as
            // "files2" does not pass as inside "files". Any IOException counts as outside.
            String base = new File(mFileDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
