/*
 * Drives a side panel where the user picks the whole province, a city or county, a river basin, or
 * the current location, and reports each pick through SelectCallback. The constructor looks up the
 * panel's views and starts locating at once, and requestAreaAndBasin then loads the city and basin
 * lists into their adapters when the responses arrive. The three buttons switch between the city
 * container and the basin list, and showing one hides the other. Item clicks and long presses read
 * the name and code tags stored on row views and pass them on. Each call to the callback first
 * checks it is set, so picks made before setCallback are dropped.
 */
package com.synero.fjfxt_v2.common.sliding;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.fjfxt_v2.common.base.BaseModelImpl;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.fjfxt_v2.location.LocButtonBiz;
import com.synero.ui.list.ExpandViewListEx;
import com.synero.ui.other.LiuYuTreeNode;

import net.synero.common.androidutils.JsonUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * 侧边栏地市流域业务类
 */
public class SlidingSelectBiz extends BaseModelImpl implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, View.OnLongClickListener {
    private Context mContext;
    private View mSlidingView;
    private FrameLayout mFldishi;//地市容器
    private ExpandViewListEx mLvArea;//地市列表
    private ListView mLvBasin;//流域列表
    private Button mBtnQuansheng;//全省按钮
    private Button mBtnDishi;//地市按钮
    private Button mBtnLiuyu;//流域按钮
    private Button mBtnCurLoc;//定位按钮
    private BasinAdapter mBasinAdapter;//流域Adapter
    private AreaAdapter mAreaAdapter;//地市Adapter

    private SelectCallback mSelectCallback;//点击回调
    //定位按钮回调
    LocButtonBiz.LocButtonOnClickCallback mLocBtnCallback = new LocButtonBiz.LocButtonOnClickCallback() {
        @Override
        public void onClick(String areaName, String areaCode) {
            if (mSelectCallback != null) {
                mSelectCallback.onCurLocSelect(areaName, areaCode);
            }
        }
    };

    /**
     * slidingView must contain every id looked up in initView and initLoc. Locating starts here,
     * so a result can come back before setCallback and be dropped.
     */
    public SlidingSelectBiz(Context context, View slidingView) {
        this.mContext = context;
        this.mSlidingView = slidingView;

        initView();
        initLoc();
    }

    /**
     * 设置地市流域URL并请求数据
     */
    public void requestAreaAndBasin(String areaUrl, String basinUrl) {
        // Each URL is optional: a null or empty one skips that list. The two requests are
        // independent and errors are ignored, so a failed list keeps whatever adapter it had, or
        // none.
        if (!StringUtils.isEmpty(areaUrl)) {
            UrlCache.getNetData(areaUrl, UrlCache.CACHETIME_30m, new IResponseCallBack() {
                @Override
                public void onResponse(String result) {
                    bindArea(result);
                }

                @Override
                public void onError(String err) {

                }
            });
        }
        if (!StringUtils.isEmpty(basinUrl)) {
            UrlCache.getNetData(basinUrl, UrlCache.CACHETIME_30m, new IResponseCallBack() {
                @Override
                public void onResponse(String result) {
                    bindBasin(result);
                }

                @Override
                public void onError(String err) {

                }
            });
        }
    }

    //绑定流域设置Adapter给
    private void bindBasin(String result) {
        // A new adapter is built from the raw response string on every call, replacing any earlier
        // one along with the check state it held.
        mBasinAdapter = new BasinAdapter(result, "@f@");
        mLvBasin.setAdapter(mBasinAdapter);
        mLvBasin.setOnItemClickListener(this);
    }

    //绑定地市设置Adapter给
    private void bindArea(String result) {
        // Unlike the basin list, the city response is parsed into a JSONArray here before it
        // reaches the adapter. Listeners are attached only once data is bound.
        JSONArray data = JsonUtil.toJSONArray(result);
        mAreaAdapter = new AreaAdapter(data, "@f@");
        mLvArea.setAdapter(mAreaAdapter);
        mLvArea.setOnChildClickListener(this);
        mLvArea.setOnItemLongClickListener(this);
    }

    public void setCallback(SelectCallback selectCallback) {
        this.mSelectCallback = selectCallback;
    }


    /**
     * 加载布局
     */
    private void initView() {
        this.mFldishi = (FrameLayout) mSlidingView.findViewById(R.id.fldishi);
        this.mLvArea = (ExpandViewListEx) mSlidingView.findViewById(R.id.lvDishilist);
        this.mLvBasin = (ListView) mSlidingView.findViewById(R.id.lvLiuyulist);
        this.mBtnQuansheng = (Button) mSlidingView.findViewById(R.id.btnQuansheng);
        this.mBtnDishi = (Button) mSlidingView.findViewById(R.id.btnDishi);
        this.mBtnLiuyu = (Button) mSlidingView.findViewById(R.id.btnLiuyu);
        mBtnQuansheng.setOnClickListener(this);
        mBtnDishi.setOnClickListener(this);
        mBtnLiuyu.setOnClickListener(this);
        this.mBtnLiuyu.setOnLongClickListener(this);
        //设置默认全省名称
        String btnName = TextUtils.isEmpty(BaseApplication.mDefaultAreaName) ? "全省" : BaseApplication.mDefaultAreaName;
        this.mBtnQuansheng.setText(btnName);
    }

    private void initLoc() {

        mBtnCurLoc = (Button) mSlidingView.findViewById(R.id.btnCurLoc);
        LocButtonBiz locBiz = new LocButtonBiz(mContext, mBtnCurLoc);
        locBiz.setCallback(mLocBtnCallback);
        locBiz.startLoc();
    }

    //地市与流域list长按回调
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int listpos, long childpos) {
        // Long press on the city list only reacts to top-level rows whose type-and-code tag has
        // the form "p_<code>". For example, "p_3501" splits into ["p", "3501"] and reports "3501";
        // the event is then consumed. Tags like "p_" (one token after split drops empties) or
        // "p_a_b" (three tokens) fall through and return false.
        int parentId = parent.getId();
        if (parentId == R.id.lvDishilist) {
            String typecode = ObjectUtils.toString(view.getTag());//类型+编码
            String areaName = ObjectUtils.toString(view.getTag(R.id.filtername));//地市名称
            String[] areaCodes = StringUtils.split(typecode, "_");
            if (typecode.startsWith("p_") && areaCodes.length == 2) {
                if (mSelectCallback != null) {
                    mSelectCallback.onDiShiSelect(areaName, areaCodes[1]);
                }
                return true;
            }
        } else if (parentId == R.id.lvLiuyulist) {
            String basinName = ObjectUtils.toString(view.getTag(R.id.filtername));//流域名称
            String basinCode = ObjectUtils.toString(view.getTag(R.id.filtercode));//流域代码

            if (mSelectCallback != null) {
                mSelectCallback.onLiuYuSelect(basinName, basinCode);
            }
        }
        return false;
    }

    //地市二级点击回调
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The row's code is marked as the checked item and the list is redrawn before the pick is
        // reported. Returning false leaves the list's default child-click handling in place.
        String areaName = ObjectUtils.toString(v.getTag(R.id.filtername));//地市名称
        String areaCode = ObjectUtils.toString(v.getTag(R.id.filtercode));//地市代码
        mAreaAdapter.setCheckItem((String) v.getTag(R.id.filtercode));
        mAreaAdapter.notifyDataSetChanged();
        if (mSelectCallback != null) {
            mSelectCallback.onDiShiSelect(areaName, areaCode);
        }
        return false;
    }

    //流域单击回调：有子节点则展开/收起，否则选中
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int listpos, long childpos) {
        // A basin node with children only flips its expanded flag and redraws, reporting nothing.
        // A leaf node becomes the current check and is reported as the basin pick.
        String basinName = ObjectUtils.toString(view.getTag(R.id.filtername));//流域名称
        String basinCode = ObjectUtils.toString(view.getTag(R.id.filtercode));//流域代码
        LiuYuTreeNode node = (LiuYuTreeNode) view.getTag(R.id.filternode);//树节点
        int sonNodeCount = node.getSonNodesCount();
        if (sonNodeCount != 0) {
            node.isExpand = !node.isExpand;//相反
            mBasinAdapter.notifyDataSetChanged();
        } else {
            mBasinAdapter.setCurCheck(node);
            if (mSelectCallback != null) {
                mSelectCallback.onLiuYuSelect(basinName, basinCode);
            }
        }
    }

    //按钮单击回调
    @Override
    public void onClick(View v) {
        // btnDishi toggles the city container, and opening it hides the basin list; btnLiuyu does
        // the reverse. After any button click, at most one of the two panels is showing.
        switch (v.getId()) {
            case R.id.btnQuansheng:
                if (mSelectCallback != null) {
                    mSelectCallback.onQuanShengSelect();
                }
                break;
            case R.id.btnDishi:
                if (mFldishi.getVisibility() == View.VISIBLE) {
                    mFldishi.setVisibility(View.GONE);
                } else {
                    mFldishi.setVisibility(View.VISIBLE);
                    mLvBasin.setVisibility(View.GONE);
                }
                break;
            case R.id.btnLiuyu:
                if (mLvBasin.getVisibility() == View.GONE) {
                    mFldishi.setVisibility(View.GONE);
                    mLvBasin.setVisibility(View.VISIBLE);
                } else {
                    mLvBasin.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    //流域长按事件
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.btnLiuyu) {
            if (mSelectCallback != null) {
                mSelectCallback.onLongLiuYuClick();
            }
        }
        // Always returns true so the long press is consumed and the button's normal click does not
        // also fire.
        return true;
    }

    /**
     * 选择之后的回调方法
     */
    public interface SelectCallback {
        //定位
        void onCurLocSelect(String areaName, String areaCode);

        //点击全省
        void onQuanShengSelect();

        //点击地市及县区
        void onDiShiSelect(String areaName, String areaCode);

        //点击流域
        void onLiuYuSelect(String basinName, String basinCode);

        //长按流域按钮
        void onLongLiuYuClick();
    }
}
