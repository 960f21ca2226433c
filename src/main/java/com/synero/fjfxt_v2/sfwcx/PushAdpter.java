/*
 * Backs a list of message rows with a JSONArray and lets the rows be narrowed by title. The
 * constructor points both mList (the full set the filter scans) and mTempData (what the list
 * shows) at the caller's array. Items the caller later appends to that array therefore appear
 * after notifyDataSetChanged. getView reads rows through getItem. DFilter's publish step replaces
 * mTempData with either the full array or a new array of matches.
 */
package com.synero.fjfxt_v2.sfwcx;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushAdpter extends BaseAdapter {
	private Context mContext;
	private JSONArray mList = new JSONArray();// 所有的item
	private JSONArray mTempData = new JSONArray();// Filter全部数据
	private JSONArray mOriArray;// 原始数据
	private String mSearchField;// 检索字段
	private Filter mFilter;
	
	public PushAdpter(Context c, JSONArray oriArray){
		mContext = c;
		mOriArray = oriArray;
		mSearchField = "name";
		filterLayout();
	}

	private void filterLayout() {
		// Plain reference assignment: both fields share the source array, and an empty filter
		// later restores exactly this reference.
		mList = mOriArray;
		mTempData = mOriArray;
	}
	
	@Override
	public int getCount() {
		// Counts the filtered rows, so after a filter with no match this returns 0 and the list
		// shows its empty view.
		return mTempData == null ? 0 : mTempData.length();
	}
	@Override
	public JSONObject getItem(int position) {
		return mTempData.optJSONObject(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.sfwcx_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvMsg = (TextView) convertView.findViewById(R.id.tvMsg);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);			
			holder.imageView =(ImageView) convertView.findViewById(R.id.ivImage);
			// The holder is stored under the R.id.view key so the plain tag stays free for the
			// row's JSON object, which is set below and read back by the activity's item click
			// handler.
			convertView.setTag(R.id.view, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.view);
		}
		JSONObject obj = getItem(position);
		holder.tvTitle.setText(obj.optString("title", ""));
		// An empty send_time gives an empty line; otherwise the T separator becomes a space, so a
		// value shaped yyyy-MM-ddTHH:mm:ss shows as yyyy-MM-dd HH:mm:ss after the label.
		String s = obj.optString("send_time", "").equals("") ? "" : "发送时间："+obj.optString("send_time", "").replace("T", " ");
		holder.tvMsg.setText(s);
		holder.tvTime.setText(obj.optString("time",""));		
		convertView.setTag(obj);
		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvMsg;
		TextView tvTime;		
		ImageView imageView;
	}
	
	public Filter getFilter() {
		return mFilter == null ? (mFilter = new DFilter()) : mFilter;
	}
	
	class DFilter extends Filter {
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			JSONArray newValues = new JSONArray();
			// An empty constraint reuses the full array itself. Otherwise each object whose title
			// contains the text, case-sensitively, is put into a new array in its original order.
			if (constraint.length() == 0) {
				newValues = mList;
			} else {				
				int len = mList.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = mList.optJSONObject(i);
					if (obj.optString("title", "").contains(constraint)) {
						newValues.put(obj);
					}
				}
			}
			results.values = newValues;
			results.count = newValues.length();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mTempData = (JSONArray) results.values;
			// When nothing matches, the data set is invalidated rather than just reported as
			// changed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
