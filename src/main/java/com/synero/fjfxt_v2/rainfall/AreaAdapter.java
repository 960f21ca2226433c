/*
 * Builds a list adapter that pairs area rainfall rows with basin rainfall rows for each level.
 * doList creates one AreaModel per entry of drpLvl, attaches the "data" array from each area and
 * basin entry whose "grade" matches, and keeps only the levels that received data, in drpLvl
 * order. getView then renders one row per kept level: the level name first, then one inflated cell
 * per index up to the longer of the two arrays, with the area entry on the left and the basin
 * entry on the right.
 */
package com.synero.fjfxt_v2.rainfall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;

import net.synero.common.androidutils.NumberUtil;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

class AreaAdapter extends BaseAdapter {
    private ArrayList<AreaModel> mList;
    private LayoutInflater mInflater;
    /**
     * Application context, used only to build the throwaway LinearLayout parent that each cell is
     * inflated against, so the cell's layout params resolve.
     */
    private Context mContext = BaseApplication.getApplication();

    public AreaAdapter(JSONArray area, JSONArray basin, String[] drpLvl) {
        mList = doList(area, basin, drpLvl);
        mInflater = LayoutInflater.from(BaseApplication.getApplication());
    }

    /**
     * Precondition: area, basin and drpLvl are non-null, and every entry of area and basin is a
     * JSON object, since optJSONObject's result is dereferenced. Grades not listed in drpLvl are
     * ignored, and if two entries share a grade, the later one wins.
     */
    private ArrayList<AreaModel> doList(JSONArray area, JSONArray basin,
                                        String[] drpLvl) {
        ArrayList<AreaModel> result = new ArrayList<>();
        HashMap<String, AreaModel> list = new HashMap<>();
        // A level repeated in drpLvl maps to a single model, so the final loop adds that same
        // model once per occurrence.
        for (String lvl : drpLvl) {
            AreaModel model = new AreaModel();
            model.lvl = lvl;
            list.put(lvl, model);
        }//初始化

        JSONObject obj;
        String grade;
        JSONArray data;
        int areaLen = area.length();
        int basinLen = basin.length();
        // The max with 0 keeps len non-negative, and one pass walks both arrays. For example, 3
        // area and 5 basin entries give 5 iterations, and the area side is skipped for i = 3 and
        // 4.
        int len = NumberUtils.max(areaLen, basinLen, 0);
        for (int i = 0; i < len; i++) {
            if (i < areaLen) {
                obj = area.optJSONObject(i);
                grade = obj.optString("grade");
                data = obj.optJSONArray("data");
                if (list.get(grade) != null) {
                    list.get(grade).areaArray = data;
                }
            }
            if (i < basinLen) {
                obj = basin.optJSONObject(i);
                grade = obj.optString("grade");
                data = obj.optJSONArray("data");
                if (list.get(grade) != null) {
                    list.get(grade).basinArray = data;
                }
            }
        }
        // Walking drpLvl rather than the map keeps the output in level order. A level whose two
        // arrays are both empty or missing is dropped, so getCount can be smaller than
        // drpLvl.length.
        for (String lvl : drpLvl) {
            AreaModel model = list.get(lvl);
            if (model.hasData()) {
                result.add(model);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AreaModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.yqfw_mianyuliang_item,
                    parent, false);
        }
        TextView col1 = (TextView) convertView.findViewById(R.id.tvcol1);
        LinearLayout cols = (LinearLayout) convertView.findViewById(R.id.ll);
        // A recycled convertView still holds the previous level's cells; without clearing them,
        // the new cells would be appended after the old ones.
        cols.removeAllViews();
        AreaModel model = getItem(position);
        col1.setText(model.lvl);
        LinearLayout layout;
        TextView col2;
        TextView col3;
        int count = model.getCount();
        JSONObject obj;
        String name;
        String val;
        // count is the longer of the two arrays. Past the end of the shorter one, getAreaItem or
        // getBasinItem returns null, and that column keeps the freshly inflated cell's default
        // text.
        for (int i = 0; i < count; i++) {
            layout = (LinearLayout) mInflater.inflate(
                    R.layout.yqfw_mianyuliang_item_cell,
                    new LinearLayout(mContext), false);
            col2 = (TextView) layout.findViewById(R.id.tvcol2);
            col3 = (TextView) layout.findViewById(R.id.tvcol3);
            obj = model.getAreaItem(i);
            if (obj != null) {
                name = obj.optString("name", "");
                // Both columns use the same "name:value mm" text, with the value passed through
                // NumberUtil.format using the #0.00 pattern.
                val = NumberUtil.format(obj.optString("val", ""), "#0.00");
                col2.setText(String.format("%s:%smm", name, val));
            }
            obj = model.getBasinItem(i);
            if (obj != null) {
                name = obj.optString("name", "");
                val = NumberUtil.format(obj.optString("val", ""), "#0.00");
                col3.setText(String.format("%s:%smm", name, val));
            }
            cols.addView(layout);
        }
        return convertView;
    }

}
