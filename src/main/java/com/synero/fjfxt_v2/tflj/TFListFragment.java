/*
 * Shows a multi-select list of items for one year and passes the checked items to TFLJActivity.
 * The list is fetched from a URL template held in mAppExt. onCreateView reads the year, the
 * preselected ids and the selection limit, then bindYear loads the list. The year wheel's OK
 * button loads the list for another year, and the year label and Cancel open or close the wheel.
 * Each response replaces the adapter and mTFArray, and showItemSelected re-checks entries whose
 * "tfbh" appears in mTfbh. The search button joins the checked "tfbh" values with commas and
 * passes them with the current year to refreshTFData.
 */
package com.synero.fjfxt_v2.tflj;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseMapFragment;
import com.synero.fjfxt_v2.common.net.IResponseCallBack;
import com.synero.fjfxt_v2.common.net.UrlCache;
import com.synero.ui.other.LoadingUI;

import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import net.synero.common.androidutils.JsonUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TFListFragment extends BaseMapFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    ListView mTfList;
    View mView;
    Button mBtnSearch, mBtnOK, mBtnCancel;
    private LoadingUI mLoadingUI;
    TextView mTvYear;
    View mVWheelView;
    WheelView mWvYear;
    /**
     * Year whose list is shown; the wheel index is this minus 1900.
     */
    private int mYear;
    /**
     * Comma-separated "tfbh" values to pre-check after each load, replaced by the current
     * selection when search is pressed.
     */
    private String mTfbh;
    /**
     * Last loaded list; its indexes match list positions, so checked positions map straight to its
     * entries.
     */
    private JSONArray mTFArray;
    private int mTfmax;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragment = inflater.inflate(R.layout.tflj_list, container, false);
        mTvYear = (TextView) fragment.findViewById(R.id.tvyear);
        mTfList = (ListView) fragment.findViewById(R.id.listtf);
        mBtnSearch = (Button) fragment.findViewById(R.id.btnSearch);
        mWvYear = (WheelView) fragment.findViewById(R.id.wvyear);
        mVWheelView = fragment.findViewById(R.id.llWheelView);
        mBtnOK = (Button) fragment.findViewById(R.id.btnOK);
        mBtnCancel = (Button) fragment.findViewById(R.id.btnCancel);
        mView = fragment.findViewById(R.id.flloadingui);
        // init must run before bindYear, which reads mYear; mLoadingUI is built before bindYear
        // because the first fetch calls showLoading on it.
        init();
        mLoadingUI = new LoadingUI(mView);
        mTvYear.setOnClickListener(this);
        mTfList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mBtnOK.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mTfList.setOnItemClickListener(this);
        bindYear();
        return fragment;
    }

    private void init() {
        Bundle bundle = this.getArguments();
        // Without a CURYEAR argument, the current calendar year is used.
        mYear = bundle.getInt("CURYEAR", Calendar.getInstance().get(Calendar.YEAR));
        mTfbh = bundle.getString("CURTFBH");
        mTfmax = mAppExt.optInt("LIMIT", 3);
    }

    private void bindYear() {
        mWvYear.setViewAdapter(new NumericWheelAdapter(getActivity(), 1900,
                2100, getString(R.string.tflj_year)));
        // The wheel covers 1900 to 2100, so the item index is the year's offset: 2015 gives item
        // 115.
        mWvYear.setCurrentItem(mYear - 1900);
        mTvYear.setText(getString(R.string.tflj_year, "" + mYear));
        getTFlist(mYear);
    }

    private void showWheelViewYear() {

        // A panel that is not visible slides in with datechoice_in, and a visible one leaves with
        // datechoice_out and becomes GONE.
        int showFlag = mVWheelView.getVisibility();
        if (showFlag != View.VISIBLE) {
            Animation in = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.datechoice_in);
            mVWheelView.setAnimation(in);
            in.start();
            mVWheelView.setVisibility(View.VISIBLE);
        } else {
            Animation in = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.datechoice_out);
            mVWheelView.setAnimation(in);
            in.start();
            mVWheelView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btnOK:
            // Loads the year picked on the wheel, then toggles the panel again.
            searchTFlistByYear();
            showWheelViewYear();
            break;
        case R.id.btnCancel:
            showWheelViewYear();
            break;
        case R.id.btnSearch:
            // Checked ids joined with commas, so A and B give "A,B"; with nothing checked the join
            // is empty.
            mTfbh = StringUtils.join(selectedItem(), ",");
            // The callback is skipped once the activity is gone or finishing; the host is cast to
            // TFLJActivity.
            if (getActivity() != null && !getActivity().isFinishing())
            {
                ((TFLJActivity) getActivity()).refreshTFData(mYear, mTfbh);
            }
            break;
        case R.id.tvyear:
            showWheelViewYear();
            break;
        }
    }

    private ArrayList<String> selectedItem() {
        // Entries in the sparse map may be false after a row is unchecked, so each value is tested
        // before its key is used as an index into mTFArray.
        SparseBooleanArray items = mTfList.getCheckedItemPositions();
        ArrayList<String> list = new ArrayList<String>();
        if (mTFArray != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(items.keyAt(i))) {
                    String tfbh = mTFArray.optJSONObject(items.keyAt(i))
                            .optString("tfbh");
                    list.add(tfbh);
                }
            }
        }
        return list;
    }

    private void searchTFlistByYear() {
        // Reverse of bindYear's mapping: item 115 gives 2015.
        int year = mWvYear.getCurrentItem() + 1900;
        mYear = year;
        mTvYear.setText(getString(R.string.tflj_year, "" + year));
        getTFlist(year);
    }

    private void getTFlist(int year) {

        String tflist = mAppExt.optString("TFLIST", "");
        // Every "@year@" placeholder in the configured TFLIST URL becomes the year; with no TFLIST
        // entry the URL is empty.
        tflist = StringUtils.replace(tflist, "@year@", "" + year);
        getNetData(tflist);
    }

    @Override
    public void changeData() {
    }

    private void showItemSelected() {

        // StringUtils.split returns null for a null mTfbh and drops empty pieces, so nothing is
        // checked when no ids were passed; each id is compared against every entry.
        String[] tfbh = StringUtils.split(mTfbh, ",");
        int length = mTFArray == null ? 0 : mTFArray.length();
        int tfbhlength = tfbh == null ? 0 : tfbh.length;
        for (int i = 0; i < tfbhlength; i++) {
            for (int j = 0; j < length; j++) {
                JSONObject obj = mTFArray.optJSONObject(j);
                if (tfbh[i].equals(obj.optString("tfbh"))) {
                    mTfList.setItemChecked(j, true);
                }
            }
        }
    }

    private void getNetData(String url) {

        mLoadingUI.showLoading();
        // On success the loading view is hidden and the body bound; on error it shows the error
        // text instead.
        UrlCache.getNetData(url, 0, new IResponseCallBack() {

            @Override
            public void onResponse(String response) {
                mLoadingUI.hide();
                bindData(response);
            }

            @Override
            public void onError(String response) {
                mLoadingUI.showError(response);
            }
        });
    }

    private void bindData(String result) {
        JSONArray tflist = JsonUtil.toJSONArray(result);
        TFListAdapter adapter = new TFListAdapter(getActivity(), tflist);
        mTfList.setAdapter(adapter);
        // mTFArray is set before showItemSelected, which reads it to find positions.
        mTFArray = tflist;
        showItemSelected();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The clicked row's checked state has already toggled, so the count includes it: with
        // mTfmax 3, checking a fourth row gives size 4, which unchecks that row and shows the
        // limit toast.
        ArrayList<String> selected = selectedItem();
        if (selected.size() > mTfmax) {
            mTfList.setItemChecked(position, false);
            Toast.makeText(getActivity(),
                    getString(R.string.tflj_limittf, "" + mTfmax), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
