/*
 * Shows a single-choice list of two fixed display options and preselects the one stored under
 * "IWT" in the "HXZX" preferences. onAttach keeps the "APP" argument as JSON. The confirm button
 * opens the other of two duty-table activities, passes APP along, finishes the current activity
 * and saves the checked row. The adapter tags each row view with its JSON object, and onItemClick
 * and getPic read that tag back.
 */
package com.synero.fjfxt_v2.zbxx;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private JSONObject mAPP;

    TextView mTvYear;
    ListView mListType;
    Button mBtnSearch;
    JSONObject mCurData;

    SharedPreferences sharedPreferences;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.wxyt_list, container, false);

        mTvYear = (TextView) root.findViewById(R.id.tvyear);
        mListType = (ListView) root.findViewById(R.id.listType);
        mBtnSearch = (Button) root.findViewById(R.id.btnSearch);

        // Mode 0 is the private mode, so the stored choice is visible only to this app.
        sharedPreferences = getActivity().getSharedPreferences("HXZX",0);
        int iwt = sharedPreferences.getInt("IWT", 0);

        mTvYear.setText(R.string.zbxx_header);
        mTvYear.setOnClickListener(this);

        mListType.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mBtnSearch.setOnClickListener(this);
        mBtnSearch.setText("确定");

        mListType.setOnItemClickListener(this);
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject1.put("NAME", "纵向显示时间");
            jsonObject2.put("NAME", "横向显示时间");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray.put(jsonObject1);
        jsonArray.put(jsonObject2);
        mListType.setAdapter(new Adatper(jsonArray));
        // Any stored value other than 0 checks the second row, and a missing key defaults to 0,
        // the first row.
        mListType.setItemChecked(iwt==0 ? 0 : 1,true);

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments must not be null here, or get throws NullPointerException.
        Object app = getArguments().get("APP");
        mAPP = JsonUtil.toJSONObject(app == null ? "" : app.toString());

        appCode = mAPP.optString("APPCODE");
    }

    private void getPic() {
        if (mCurData == null) {
            // With no row clicked yet, the tag of the first visible child is used. That tag is the
            // row JSON set in getView.
            mCurData = (JSONObject) mListType.getChildAt(0).getTag();
        }
        JSONObject json = mCurData;
        EventData data = new EventData("OP_CLOSEBOX");
        data.put("NAME", json.optString("NAME", ""));
        // The rows built in onCreateView have no "URL" key, so they send "".
        data.put("URL", json.optString("URL", ""));
        EventData.post(data);
    }

    private String appCode = "";

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tag is the row's JSON object that getView set on the view.
        mCurData = (JSONObject) view.getTag();
    }

    @Override
    public void changeData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSearch: {
                saveSP();
                break;
            }
            default: {
            }
        }
    }

    private void saveSP(){
        // Single choice mode plus the preselection at onCreateView normally gives 0 or 1 here.
        int p = mListType.getCheckedItemPosition();
        Intent intent;
        // Only the exact name "ZBXXActivity" leads to ZBXXHActivity; every other name leads to
        // ZBXXActivity.
        if (getRunningActivityName().equals("ZBXXActivity")){
             intent = new Intent(getActivity().getApplicationContext(),ZBXXHActivity.class);
        }else {
             intent = new Intent(getActivity().getApplicationContext(),ZBXXActivity.class);
        }

        intent.putExtra("APP", mAPP.toString());
        startActivity(intent);
        // finish does not stop this method, so the preference below is still saved.
        getActivity().finish();

        //保存数据
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The stored position is read back as "IWT" the next time the view is created.
        editor.putInt("IWT",p);
        editor.apply();
    }

    private class Adatper extends BaseAdapter {

        JSONArray data;

        public Adatper(JSONArray array) {
            data = array;
        }

        @Override
        public int getCount() {
            return JsonUtil.getLength(data);
        }

        @Override
        public JSONObject getItem(int i) {
            return data.optJSONObject(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null){
                // A recycled view is reused as is; the item layout's root must be a
                // CheckedTextView for the cast below.
                view = View.inflate(getActivity(), R.layout.tflj_list_item, null);
            }

            JSONObject json = getItem(i);
            String name = json.optString("NAME", "");

            CheckedTextView tv = ((CheckedTextView)view);
            tv.setText(name);

            // The tag is what onItemClick and getPic read back as the selected row.
            view.setTag(json);
            return view;
        }
    }


    private int nowPsi;

    private String getRunningActivityName(){
        //从 ApplicationContext 的 toString 中截取类名
        String contextString = getActivity().getApplicationContext().toString();
        // The text between the last '.' and the first '@' is returned, so "a.b.App@1f" gives
        // "App". With no '@', indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        return contextString.substring(contextString.lastIndexOf(".")+1, contextString.indexOf("@"));
    }

}
