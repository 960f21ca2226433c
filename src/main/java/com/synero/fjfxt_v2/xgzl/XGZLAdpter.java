/*
 * Lists the children of one tree node. The constructor takes a node whose "sonorg" array holds
 * folder and file rows, and getView draws each row with a folder or file icon. getView also marks
 * folder rows with "isdirectory" and stores the row as the view tag, which
 * XGZLActivity.onItemClick reads. DFilter searches the whole subtree below the node and swaps the
 * shown rows, while mList keeps the unfiltered children.
 */
package com.synero.fjfxt_v2.xgzl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;

import net.synero.common.androidutils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XGZLAdpter extends BaseAdapter {
    private JSONObject mOriArray;
    /**
     * Unfiltered children; every search starts from here.
     */
    private JSONArray mList = new JSONArray();
    private Filter mFilter;
    /**
     * Rows currently shown, either mList or the last filter result. getCount and getItem read only
     * this.
     */
    private JSONArray mTempData = new JSONArray();
    private String mSearchField;
    private Context mContext;

    public XGZLAdpter(Context c, JSONObject array) {
        mContext = c;
        mOriArray = array;
        // Searches match on file_title.
        mSearchField = "file_title";
        //格式化数据
        filterLayout();
    }

    /**
     * 格式化数据
     */
    private void filterLayout() {
        JSONArray org1 = mOriArray.optJSONArray("sonorg");
        // A node with no children yields an empty list instead of null.
        if (org1 == null) {
            org1 = new JSONArray();
        }
        mList = org1;
        mTempData = org1;
    }

    @Override
    public int getCount() {
        return mTempData == null ? 0 : mTempData.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return mTempData.optJSONObject(position);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row has id 0; rows are identified by the JSONObject stored in the view tag.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.txl_item, null);
        }

        JSONObject obj = getItem(position);
        TextView tv = (TextView) convertView.findViewById(R.id.tvadnm);
        ImageView iv = (ImageView) convertView.findViewById(R.id.ivImage);
        String id = JsonUtil.getString(obj, "_id");
        String s = obj.optString("file_type", "");
        try {
            // A row is a folder when file_type is "文件夹" or it has no _id. The first case shows
            // file_title, the second directory_name.
            if (s.equals("文件夹")) {
                iv.setImageResource(R.mipmap.icon_wjj);
                tv.setText(obj.optString("file_title", ""));
                // Writes into the tree object itself, so the flag stays on the node after it is
                // drawn.
                obj.put("isdirectory", true);
            } else if (id.length() == 0) {
                iv.setImageResource(R.mipmap.icon_wjj);
                tv.setText(obj.optString("directory_name"));
                obj.put("isdirectory", true);
            } else {
                iv.setImageResource(R.mipmap.icon_zl);
                tv.setText(obj.optString("file_title", ""));
            }

            convertView.setTag(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public Filter getFilter() {
        // The DFilter is built once and reused, so a newer search replaces an older pending one.
        return mFilter == null ? (mFilter = new DFilter()) : mFilter;
    }

    class DFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            JSONArray array = new JSONArray();
            //通过长度判断是否进行filter操作
            if (constraint.length() == 0) {
                array = mList;
            } else {
                int len = mList.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = mList.optJSONObject(i);
                    // Each child is searched along with its descendants, so matches from deeper
                    // folders appear flattened in one list.
                    findUsers(array, obj, constraint);
                }
            }

            results.values = array;
            results.count = array.length();
            return results;
        }

        private void findUsers(final JSONArray result, final JSONObject son, final CharSequence constraint) {
            String username = son.optString(mSearchField, "");
            String filepath = son.optString("file_path", "");
            // Only rows with a file_path count as hits, and contains is case-sensitive. Folders
            // are never listed, but their sonorg is still searched.
            if (filepath.length() != 0 && username.contains(constraint)) {
                result.put(son);
            }
            final JSONArray org1 = son.optJSONArray("sonorg");
            int count = org1 == null ? 0 : org1.length();
            for (int i = 0; i < count; i++) {
                JSONObject one = org1.optJSONObject(i);
                findUsers(result, one, constraint);
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mTempData = (JSONArray) results.values;
            // An empty result invalidates the data set instead of just notifying a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
