/*
 * Browses a contact directory held in a local SQLite database as a tree of units and people, one
 * level at a time. mCurrentId names the unit whose children are listed. Drilling into a sub-unit
 * pushes the previous id and title onto two parallel stacks, and back pops them, closing the
 * screen at the root. The loadData loader queries each level off the main thread. When the root
 * comes back empty and no download has happened yet, the list is fetched as JSON, written to the
 * database on a worker thread, and MyHandler returns to the root on the main thread.
 */
package com.synero.fjfxt_v2.txl;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseActivity;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.db.DBHelper;
import com.synero.fjfxt_v2.db.TxlDao;
import com.synero.fjfxt_v2.push.LogUtils;
import com.synero.ui.other.LoadingUI;

import java.lang.ref.WeakReference;
import java.util.Stack;

import net.synero.common.androidutils.JsonUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TXLActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, LoaderManager.LoaderCallbacks<Cursor> {
    private final String TAG = getClass().getSimpleName();
    protected ListView mList;
    protected EditText etSearch;
    private TXLCursorAdpter mAdapter;
    private LoadingUI mLoadingUI;
    private DBHelper mOpenHelper;

    /**
     * Id of the unit whose children are shown. It stays -1 until baseDataResest reads the root id
     * "PARENTID" from the app extension.
     */
    private int mCurrentId = -1;
    /**
     * Parent ids and titles are pushed, popped and cleared together, so both stacks always have
     * the same size. An empty stack means the root level.
     */
    private Stack<Integer> mParentIdStack = new Stack<Integer>();
    private Stack<String> mTitleStack = new Stack<String>();
    private String mTitle;
    /**
     * Set once a download has been stored, so an empty root after that no longer starts another
     * automatic fetch. The refresh button still fetches.
     */
    private boolean mHasNetLoad = false;

    private MyHandler mHandler;

    static final int HANDLER_MSG_STATE_ERROR = 1;
    static final int HANDLER_MSG_STATE_SUCCESS = 2;


    /**
     * Holds the activity only weakly, so a pending message from the download thread does not keep
     * a finished activity alive. A message that arrives after the activity is collected is
     * dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<TXLActivity> mActivity;

        public MyHandler(TXLActivity activity) {
            mActivity = new WeakReference<TXLActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            TXLActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case HANDLER_MSG_STATE_SUCCESS:
                        activity.mLoadingUI.hide();
                        // After new data is loaded, this returns to the root level, clears the
                        // navigation stacks and reloads that level.
                        activity.baseDataResest();
                        activity.getSupportLoaderManager().restartLoader(0, null, activity);
                        break;
                    case HANDLER_MSG_STATE_ERROR:
                        activity.mLoadingUI.showError(R.string.nodata);
                        break;
                }
            }
        }
    }

    @Override
    public void initComponent() {
        super.initComponent();
        setContentView(R.layout.txl);
        initView();
    }

    @Override
    public void initAppData() {
        super.initAppData();

        // The loading UI and the handler are created before any listener or loader can call into
        // them. The handler binds to the looper of the thread running this method.
        mLoadingUI = new LoadingUI(this);
        mHandler = new MyHandler(this);

        setHeadTitle();
        initButton();
        showLeftButton(R.drawable.title_icon_fh);
        showRightButton(R.drawable.title_icon_sx);

        getBtnLeft().setOnClickListener(this);
        getBtnRight().setOnClickListener(this);
        mList.setOnItemClickListener(this);
        etSearch.addTextChangedListener(this);
        mLoadingUI.setOnRefreshListener(this);

        mOpenHelper = new DBHelper(this);
        mAdapter = new TXLCursorAdpter(this, null);
        mList.setAdapter(mAdapter);
        setSeachFiter(mAdapter);

        // Sets the root id and title before initLoader, because onCreateLoader reads mCurrentId
        // when it builds the first loader.
        baseDataResest();

        getSupportLoaderManager().initLoader(0, null, this);
    }

    private void initView() {
        mList = (ListView) findViewById(R.id.list);
        etSearch = (EditText) findViewById(R.id.edit_seach);
    }

    /**
     * The download address comes from the "TXL" entry of the app extension JSON. An absent entry
     * gives an empty string.
     */
    private void getData() {
        String url = getAppExt().optString("TXL");
        getNetData(url);
    }

    /**
     * Pops one level and reloads its children. When the stacks are empty there is no parent left,
     * so the screen closes.
     */
    private void backClick() {
        if (mParentIdStack.size() != 0) {
            mCurrentId = mParentIdStack.pop();
            mTitle = mTitleStack.pop();
            getSupportLoaderManager().restartLoader(0, null, this);
            setHeadTitle(mTitle);
            changeSettingRes();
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
        final int id = v.getId();
        if (id == R.id.ibLeftButton) {
            if (mParentIdStack.size() != 0) {
                backClick();
            } else {
                finish();
            }
        } else if (id == R.id.ibRightButton) {
            // The right button, which changeSettingRes shows only at the root, and the loading
            // UI's retry both download the directory again.
            getData();
        } else if (id == mLoadingUI.getRefreshId()) {
            getData();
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
            // CursorAdapter's filter runs the FilterQueryProvider set in setSeachFiter off the
            // main thread, then swaps the resulting cursor into the list.
            mAdapter.getFilter().filter(s.toString());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TxlDao txlDao = new TxlDao();
        Cursor cur = (Cursor) mList.getItemAtPosition(position);

        String D_id = cur.getString(cur.getColumnIndex("D_id"));
        String unit_name = cur.getString(cur.getColumnIndex("unit_name"));
        int unit_id = cur.getInt(cur.getColumnIndex("unit_id"));

        // The row kind is chosen from D_id. A value starting with "p" opens TXLUnitDetailActivity,
        // the literal text "null" marks a sub-unit to drill into, and anything else opens
        // TXLDetailActivity. Each detail screen receives the row as JSON plus the app JSON, both
        // as strings.
        if (StringUtils.startsWith(D_id, "p")) {
            // 详情
            Intent it = new Intent(this, TXLUnitDetailActivity.class);
            it.putExtra("TXL_PERSON", txlDao.curToJson(cur).toString());
            it.putExtra("APP", getApp().toString());
            startActivity(it);
        } else if ("null".equals(D_id)) {
            // The current level is saved before moving down, so backClick can return to it.
            mParentIdStack.push(mCurrentId);
            mTitleStack.push(mTitle);
            mTitle = unit_name;
            mCurrentId = unit_id;
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            cur = txlDao.querySubs(this, db, mCurrentId + "");
            if (null != cur) {
                // A sub-unit whose only child is a "p" row is skipped. backClick pops the state
                // pushed above, which restores the current level, and that child's detail opens
                // directly. Any other result makes the sub-unit the shown level.
                if (cur.getCount() == 1) {
                    if (cur.moveToFirst()) {
                        String subId = cur.getString(cur.getColumnIndex("D_id"));
                        LogUtils.d("show", D_id);
                        if (StringUtils.startsWith(subId, "p")) {
                            backClick();
                            TxlDao personDao = new TxlDao();

                            Intent it = new Intent(this, TXLUnitDetailActivity.class);
                            it.putExtra("TXL_PERSON", personDao.curToJson(cur).toString());
                            it.putExtra("APP", getApp().toString());
                            startActivity(it);
                        } else {
                            getSupportLoaderManager().restartLoader(0, null, this);
                            setHeadTitle(mTitle);
                            changeSettingRes();
                        }
                    }
                } else {
                    getSupportLoaderManager().restartLoader(0, null, this);
                    setHeadTitle(mTitle);
                    changeSettingRes();
                }
                // This cursor comes from a separate query used only for the single-child check, so
                // it is closed here. The list gets its own cursor through the loader.
                cur.close();
            }
        } else {
            Intent it = new Intent(this, TXLDetailActivity.class);
            it.putExtra("TXL_PERSON", txlDao.curToJson(cur).toString());
            it.putExtra("APP", getApp().toString());
            startActivity(it);
        }
    }


    /**
     * The root title is the app's "APPNAME" and the root id is "PARENTID", falling back to -1, the
     * same default that judgeNeedNetLoad compares against.
     */
    private void baseDataResest() {
        mTitle = getApp().optString("APPNAME");
        setHeadTitle(mTitle);
        mCurrentId = getAppExt().optInt("PARENTID", -1);

        mParentIdStack.clear();
        mTitleStack.clear();
    }

    /**
     * The refresh button shows only when the stacks are empty, which is the root level.
     */
    public void changeSettingRes() {
        if (mParentIdStack.size() == 0) {
            showRightButton(R.drawable.title_icon_sx);
        } else {
            hiddenRightButton();
        }
    }

    private void getNetData(String url) {
        // Shows the loading state first. onError replaces it with the response text, while the
        // outcome of the database write is reported through MyHandler.
        mLoadingUI.showLoading();
        UrlCache.getNetData(url, new IResponseCallBack() {
            @Override
            public void onResponse(String response) {
                JSONObject result = JsonUtil.toJSONObject(response);
                final JSONArray data = result.optJSONArray("data");
                // The database write runs on its own thread and reports back through mHandler,
                // because Android views may only be touched on the main thread. Any exception, or
                // a null or false result from loadNewData, becomes HANDLER_MSG_STATE_ERROR.
                new Thread() {
                    @Override
                    public void run() {
                        final Message msg = Message.obtain();
                        try {
                            final TxlDao txlDao = new TxlDao();

                            final Boolean execute = txlDao.loadNewData(TXLActivity.this, data);
                            if (execute != null && execute) {
                                mHasNetLoad = true;
                                msg.what = HANDLER_MSG_STATE_SUCCESS;
                            } else {
                                msg.what = HANDLER_MSG_STATE_ERROR;
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                            msg.what = HANDLER_MSG_STATE_ERROR;
                        }
                        mHandler.sendMessage(msg);
                    }
                }.start();


            }

            @Override
            public void onError(String response) {
                mLoadingUI.showError(response);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader captures mCurrentId at this moment, which is why every level change calls
        // restartLoader instead of reusing the existing loader. The root id here falls back to
        // -99.
        return new loadData(this, mCurrentId, getAppExt().optInt("PARENTID", -99));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cur) {
        // A cursor with no rows, or no cursor at all, may start the first download through
        // judgeNeedNetLoad. Whenever rows are present, the list scrolls back to the top.
        if (cur != null) {
            mAdapter.swapCursor(cur);
            if (!cur.moveToFirst())
                judgeNeedNetLoad();
        } else {
            // cur 不存在的时 表明数据是没有从网络上加载
            mAdapter.swapCursor(null);
            judgeNeedNetLoad();
        }
        if (mAdapter.getCount() > 0) {
            LogUtils.d(TAG, "数据刷新完毕..");
            mList.setSelection(0);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    /**
     * A CursorLoader whose background load runs a TxlDao query for the children of parentId
     * instead of a content-provider query. Both ids are fixed at construction.
     */
    static class loadData extends CursorLoader {
        private int parentId;
        private int rootid;
        private Activity context;


        public loadData(Activity context, int parentId, int rootid) {
            super(context);
            this.context = context;
            this.parentId = parentId;
            this.rootid = rootid;
        }

        @Override
        public void deliverResult(Cursor cursor) {
            super.deliverResult(cursor);
        }

        @Override
        public Cursor loadInBackground() {
            DBHelper mOpenHelper = new DBHelper(context);
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            TxlDao txlDao = new TxlDao();
            txlDao.rootId = rootid;


            return txlDao.querySubs(context, db, parentId + "");
        }

        @Override
        protected void onReset() {
            super.onReset();
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
        }

        @Override
        protected void onStopLoading() {
            super.onStopLoading();
        }
    }


    private void setSeachFiter(CursorAdapter adapter) {
        adapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence constraint) {
                // A keyword that is empty after trimming restores the current level's children
                // through querySubs. Any other keyword goes to querySeach.
                String keyword = constraint.toString().trim();
                TxlDao txlDao = new TxlDao();
                SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                Cursor cur;
                if (!TextUtils.isEmpty(keyword)) {
                    cur = txlDao.querySeach(TXLActivity.this, db, keyword);
                } else {
                    cur = txlDao.querySubs(TXLActivity.this, db, mCurrentId + "");
                }
                return cur;
            }
        });
    }


    /**
     * Downloads automatically only while at the root level, and only until one download has
     * succeeded. An empty sub-unit never starts a fetch.
     */
    private void judgeNeedNetLoad() {
        if (!mHasNetLoad && mCurrentId == getAppExt().optInt("PARENTID", -1)) {

            getData();

        }

    }
}
