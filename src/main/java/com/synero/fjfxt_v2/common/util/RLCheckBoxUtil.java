/*
 * Base for checkbox groups. Subclasses fill checkBoxes and may set checkCallBack, and the two
 * methods convert between the boxes' tags and either a comma-joined string or a JSON array of tag
 * and ischeck entries.
 */
package com.synero.fjfxt_v2.common.util;

import android.widget.CheckBox;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 部分界面操作复选框业务类
 */
public class RLCheckBoxUtil implements IRLCheckBox {
    protected CheckChangedCallBack checkCallBack;//复选框选择回调
    protected CheckBox[] checkBoxes;//复选框数组

    public RLCheckBoxUtil() {
    }

    @Override
    public String getCheckes() {
        //获取所有复选框选择的标记并拼写成字符串
        StringBuffer bufStr = new StringBuffer();
        // Each checked box adds ",tag" and the leading comma is cut off. For example, boxes tagged
        // A, B and C with A and C checked give ",A,C", then "A,C". With none checked the result is
        // "". Every box needs a tag.
        for (CheckBox checkBox : checkBoxes) {
            String substr = checkBox.isChecked() ? checkBox.getTag().toString() : "";
            if (!StringUtils.isEmpty(substr)) bufStr.append(",").append(substr);
        }
        String result = bufStr.toString();
        if (result.startsWith(",")) result = result.substring(1);
        return result;
    }

    @Override
    public void setCheckes(JSONArray array) {
        //依照传入的复选框的标记数组，设置默认选中的复选框
        if (JsonUtil.getLength(array) == 0) return;
        // A null or empty array changes nothing. Each box is compared against every entry, so a
        // box with no matching tag keeps its state, and with duplicate tags the last entry wins.
        int len = array.length();
        for (CheckBox cb : checkBoxes) {
            String checktag = cb.getTag().toString();
            for (int j = 0; j < len; j++) {
                JSONObject item = array.optJSONObject(j);
                if (item.optString("tag").equals(checktag)) cb.setChecked(item.optBoolean("ischeck"));
            }
        }
    }
}
