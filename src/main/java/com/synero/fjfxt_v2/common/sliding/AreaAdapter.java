/*
 * Turns a flat JSON array of administrative areas into a two-level expandable list of cities and
 * their districts. The constructor groups the input once with doData, and the group and child
 * getters then read the resulting city objects and their "item" arrays. Each row carries tags for
 * the area name, its code and a filter string, made by putting the code into the "@f@" slot of the
 * filter template. setCheckItem stores the chosen code so that the matching child row gets the
 * selected background.
 */
package com.synero.fjfxt_v2.common.sliding;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：行政区适配器
 */
class AreaAdapter extends BaseExpandableListAdapter {
    private JSONArray mData;
    private String mFilter;
    /**
     * Code of the selected district, set by setCheckItem and compared in getChildView.
     */
    private String mLastCheckCode = "";
    private Context mContext = BaseApplication.getApplication();
    private AbsListView.LayoutParams mAbs_groups, mAbs_son;

    public AreaAdapter(JSONArray ary, String filter) {
        // If the input cannot be grouped, the adapter falls back to an empty array, giving a list
        // with no groups.
        try {
            mData = doData(ary);
        } catch (JSONException e) {
            e.printStackTrace();
            mData = new JSONArray();
        }
        mFilter = filter;
        //列表项高度设定
        mAbs_groups = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.sqfw_dishi_group_height));
        mAbs_son = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.sqfw_dishi_group_height));
    }

    /**
     * 按市分组，把区县挂到所属市的item下
     */
    private JSONArray doData(final JSONArray data) throws JSONException {
        JSONArray cities = new JSONArray();
        JSONArray areas = new JSONArray();
        HashMap<String, JSONObject> cAreas = new HashMap<String, JSONObject>();
        int len = data == null ? 0 : data.length();
        String strcode;
        // Codes are classified by their tail. "350000" ends in "0000" and is skipped, "350100"
        // ends in "00" and becomes a city keyed by "3501", and "350102" is a district.
        for (int i = 0; i < len; i++) {
            JSONObject obj = data.optJSONObject(i);
            strcode = obj.optString("code", "");
            if (StringUtils.substring(strcode, -4).equals("0000")) {
                // 省级编码跳过
            } else if (StringUtils.substring(strcode, -2).equals("00")) {

                // Each city's child list opens with an entry carrying the city's own code and its
                // name plus "全市", so the whole city can be picked as a child. The input city
                // object is changed in place.
                JSONArray cAreaArray = new JSONArray();
                JSONObject item = new JSONObject();
                item.put("code", strcode);
                item.put("name", obj.optString("name", "") + "全市");
                cAreaArray.put(item);
                obj.put("item", cAreaArray);
                cAreas.put(StringUtils.substring(strcode, 0, 4), obj);
                cities.put(obj);
            } else {
                areas.put(obj);
            }
        }
        String parent;
        len = areas.length();
        // Districts are attached only after every city is known, so their position in the input
        // relative to cities does not matter. Each district needs a city with the same first four
        // characters in the input, e.g. "350102" goes under the city keyed "3501".
        for (int i = 0; i < len; i++) {
            JSONObject obj = areas.optJSONObject(i);
            parent = StringUtils.substring(obj.optString("code", ""), 0, 4);
            JSONArray list = cAreas.get(parent).optJSONArray("item");
            list.put(obj);
        }
        return cities;
    }

    //返回父节点的总条数
    @Override
    public int getGroupCount() {
        return mData == null ? 0 : mData.length();
    }

    //返回子节点的总条数
    @Override
    public int getChildrenCount(int groupPosition) {
        JSONArray child = getGroup(groupPosition).optJSONArray("item");
        return child == null ? 0 : child.length();
    }

    //返回父节点对应的数据
    @Override
    public JSONObject getGroup(int groupPosition) {
        return mData.optJSONObject(groupPosition);
    }

    //返回子节点对应的数据
    @Override
    public JSONObject getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).optJSONArray("item").optJSONObject(childPosition);
    }

    //返回父节点ID
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    //返回子节点ID
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    //设置父View的数据
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Recycled views keep the layout params set here, while text and tags are rewritten on
        // every call.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sqfw_dishi_group_item, null);
            convertView.setLayoutParams(mAbs_groups);
        }

        JSONObject data = getGroup(groupPosition);
        String name = data.optString("name", "");
        TextView col = (TextView) convertView.findViewById(R.id.tvGroup);
        col.setText(name);
        // Group tags get a "p_" prefix that child tags lack, e.g. template "area=@f@" with code
        // "350100" gives "p_area=350100".
        convertView.setTag("p_" + StringUtils.replace(mFilter, "@f@", data.optString("code", "")));
        convertView.setTag(R.id.filtername, name);
        convertView.setTag(R.id.filtercode, data.optString("code", ""));
        return convertView;
    }

    //设置child的数据
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sqfw_dishi_son_item, null);
            convertView.setLayoutParams(mAbs_son);
        }

        JSONObject data = getChild(groupPosition, childPosition);
        String name = data.optString("name", "");
        String code = data.optString("code");
        // The child layout's root must itself be a TextView, since the view is cast directly.
        TextView col = (TextView) convertView;
        col.setText(name);
        convertView.setTag(StringUtils.replace(mFilter, "@f@", data.optString("code", "")));
        convertView.setTag(R.id.filtername, name);
        convertView.setTag(R.id.filtercode, code);
        // The row is highlighted when the stored code ends with this child's code, e.g. stored
        // "350102" matches child "350102". Otherwise the background is reset, because views are
        // recycled.
        if(mLastCheckCode.endsWith(code)){
            convertView.setBackgroundResource(R.color.district_city_select_color);
        }else {
            convertView.setBackgroundResource(R.drawable.sqfw_qyxz_btn);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setCheckItem(String code){
        mLastCheckCode = code;
    }
}
