/*
 * Fragment that lists named entries from the app configuration and, when the search button is
 * pressed, posts the chosen entry as an OP_CLOSEBOX event. onAttach parses the APP argument into
 * mAPP, which onCreateView then needs to pick the list. Row taps only record an entry, and getPic
 * sends it.
 */
package com.synero.fjfxt_v2.wxyt;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.EventData;
import com.synero.fjfxt_v2.common.base.BaseFragment;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    ListView mListType;
    Button mBtnSearch;
    TextView mTvYear;
    JSONObject mCurData;
    private JSONObject mAPP;
    private String appCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.wxyt_list, container, false);
        mTvYear = (TextView) view.findViewById(R.id.tvyear);
        mListType = (ListView) view.findViewById(R.id.listType);
        mBtnSearch = (Button) view.findViewById(R.id.btnSearch);
        mTvYear.setOnClickListener(this);
        mListType.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mBtnSearch.setOnClickListener(this);
        mListType.setOnItemClickListener(this);
        // The app code jsybt reads its entries from the LIST_NEW array of APPEXT, and any other
        // code reads them from LIST.
        String appcode = mAPP.optString("APPCODE");
        JSONObject appext = mAPP.optJSONObject("APPEXT");
        JSONArray list;
        if(appcode.equals("jsybt")) {
            list = appext.optJSONArray("LIST_NEW");
        }else{
            list = appext.optJSONArray("LIST");
        }

        mListType.setAdapter(new Adatper(list));
        // Row 0 starts checked in single-choice mode, which matches the fallback in getPic.
        mListType.setItemChecked(0, true);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle arg = getArguments();
        // Runs before onCreateView. A missing APP argument is turned into an empty string before
        // parsing.
        Object obj = arg.get("APP");
        mAPP = JsonUtil.toJSONObject(obj == null ? "" : obj.toString());
        appCode = mAPP.optString("APPCODE");
    }

    @Override
    public void changeData() {
    }

    private class Adatper extends BaseAdapter {
        JSONArray data;

        public Adatper(JSONArray data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return JsonUtil.getLength(data);
        }

        @Override
        public JSONObject getItem(int position) {
            return data.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows come from tflj_list_item, whose root must be a CheckedTextView for the cast
                // below.
                convertView = View.inflate(getActivity(),
                        R.layout.tflj_list_item, null);
            }
            JSONObject obj = getItem(position);
            String text = obj.optString("NAME", "");
            ((CheckedTextView) convertView).setText(text);
            // The row's JSON entry is stored as its tag so onItemClick can read it back from the
            // tapped view.
            convertView.setTag(obj);
            return convertView;
        }
    }

    private void getPic() {
        if (mCurData == null) {
            // With nothing tapped yet, falls back to the first entry, which is checked by default.
            mCurData = (JSONObject) mListType.getItemAtPosition(0);
        }
        JSONObject p = mCurData;
        // Sends NAME, URL and ALIGN, each of which falls back to an empty string when missing.
        EventData data = new EventData("OP_CLOSEBOX");
        data.put("NAME", p.optString("NAME", ""));
        data.put("URL", p.optString("URL", ""));
        data.put("ALIGN", p.optString("ALIGN", ""));
        EventData.post(data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only records the selection; nothing is sent until the search button calls getPic.
        mCurData = (JSONObject) view.getTag();
    }

    @Override
    public void onClick(View v) {
        // Only btnSearch acts. The year text view is also wired to this listener but falls to the
        // default case.
        switch (v.getId()) {
            case R.id.btnSearch:
                getPic();
                break;
            default:
                break;
        }
    }

}
