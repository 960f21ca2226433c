/*
 * List adapter over a JSON array of typhoons, with one CheckedTextView row each; a null array
 * gives an empty list.
 */
package com.synero.fjfxt_v2.tflj;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.synero.fjfxt_v2.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFListAdapter extends BaseAdapter {
	private JSONArray mTflist;
	private Context mContext;

	public TFListAdapter(Context context, JSONArray tflist) {
		mTflist = tflist;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mTflist == null ? 0 : mTflist.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mTflist.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.tflj_list_item, null);
		}
		JSONObject obj = getItem(position);
		// Uses ename when the name key is missing, and the row text is the name immediately
		// followed by the number.
		String name = obj.optString("name", obj.optString("ename",""));
		String tfbh = obj.optString("tfbh","");
		CheckedTextView v = (CheckedTextView) convertView;
		v.setText(String.format("%s%s", name,tfbh));
		// The row view carries the typhoon number as its tag.
		convertView.setTag(tfbh);
		return v;
	}
}
