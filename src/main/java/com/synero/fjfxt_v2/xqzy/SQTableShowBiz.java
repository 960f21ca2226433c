/*
 * Builds a stack of category sections from a JSON array and appends them to the layout given to
 * the constructor. setData walks each category object. For each one, addModels inflates a section
 * whose header shows the category name and its entry count, and addTableItems then adds one
 * four-column row per entry: name, value, limit value and time. Rows are only ever appended, so a
 * second setData call adds more sections below the existing ones.
 */
package com.synero.fjfxt_v2.xqzy;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.config.DateConfig;

import net.synero.common.androidutils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQTableShowBiz {

    Context mContext;

    LinearLayout mRootView;

    /**
     * Package-private, so only classes in this package can create it; the layout passed here
     * receives every section.
     */
    SQTableShowBiz(Context ctx, LinearLayout layout) {
        this.mContext = ctx;
        this.mRootView = layout;
    }

    /***
     * 控制显示页面
     *
     * @param jsonAry
     */
    public void setData(JSONArray jsonAry) {

        int length = 0;
        // A null array is treated as zero categories, so nothing is added.
        if (jsonAry != null) {
            length = jsonAry.length();
        }

        for (int i = 0; i < length; i++) {
            addModels(jsonAry.optJSONObject(i));
        }

    }

    /***
     * 添加一个分类的说明及其表格
     *
     * @param jsonObj
     */
    private void addModels(JSONObject jsonObj) {

        View view = View.inflate(mContext, R.layout.xqzy_table_layout, null);
        TextView tvDes = (TextView) view.findViewById(R.id.tv_des);
        TextView col3Head = (TextView) view.findViewById(R.id.tv_col3);
        LinearLayout tablelayout = (LinearLayout) view.findViewById(R.id.tbl_table);
        JSONArray jsonAry = jsonObj.optJSONArray("data");
        String name = jsonObj.optString("name", "");

        // The third column header is picked by substring in the category name: a name containing
        // "河道" gets warning level and one containing "水库" gets flood-limit level. Any other name
        // keeps the header text from the layout.
        if (name.contains("河道")) {
            col3Head.setText("警戒水位");
        } else if (name.contains("水库")) {
            col3Head.setText("汛限水位");
        }

        int length = 0;
        if (jsonAry != null) {
            length = jsonAry.length();
        }
        // For name "水库" with 3 entries this gives "<b>水库:(<font color='red'>3</font>个)</b>", with
        // the count shown in red.
        String format = "<b>%s:(<font color='red'>%s</font>个)</b>";
        String desStr = String.format(format, name, length);

        // An empty or missing data array hides the table, so the section shows only the header
        // line with a count of 0.
        if (length > 0) {
            desStr = desStr + "<br/>" + mContext.getResources().getString(R.string.xqzy_show_table_blow);
            tablelayout.setVisibility(View.VISIBLE);
        } else {
            tablelayout.setVisibility(View.GONE);
        }
        tvDes.setText(Html.fromHtml(desStr));

        for (int i = 0; i < length; i++) {
            JSONObject tableItemObj = jsonAry.optJSONObject(i);
            addTableItems(tablelayout, tableItemObj);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mRootView.addView(view, layoutParams);

    }

    /***
     * 添加表格的一行
     *
     * @param jsonObj
     */
    private void addTableItems(LinearLayout tablelayout, JSONObject jsonObj) {

        View view = View.inflate(mContext, R.layout.xqzy_table_col_4_item, null);

        TextView col1 = (TextView) view.findViewById(R.id.tvcol1);
        TextView col2 = (TextView) view.findViewById(R.id.tvcol2);
        TextView col3 = (TextView) view.findViewById(R.id.tvcol3);
        TextView col4 = (TextView) view.findViewById(R.id.tvcol4);

        col1.setText(jsonObj.optString("name", ""));
        // Both numeric columns go through NumberUtil with the pattern "#0.00", which renders them
        // with two decimals.
        col2.setText(NumberUtil.format(jsonObj.optString("val", ""), "#0.00"));
        col3.setText(NumberUtil.format(jsonObj.optString("warn_val", ""), "#0.00"));

        String time = jsonObj.optString("time", "");
        // The raw time is first passed through DateConfig.repalceTime, and the result is then
        // formatted by DateConfig.XQZYTimeFormate with the pattern "yyyy-MM-dd HH:mm:ss".
        time = DateConfig.XQZYTimeFormate(DateConfig.repalceTime(time), "yyyy-MM-dd HH:mm:ss");
        col4.setText(time);

        tablelayout.addView(view);

    }


}
