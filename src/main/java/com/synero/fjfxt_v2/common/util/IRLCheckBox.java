package com.synero.fjfxt_v2.common.util;

import org.json.JSONArray;

/**
 * 复选框接口类
 */
public interface IRLCheckBox {
    /**
     * 设置被选择的复选框
     *
     * @param arrays [{tag:"*", ischeck:true}, {tag:"*", ischeck:false}, {tag:"*", ischeck:true}]
     */
    void setCheckes(JSONArray arrays);

    /**
     * 获取被选择的复选框的名称
     *
     * @return 选择类型，如：ACTUNIT_SW,ACTUNIT_QX
     */
    String getCheckes();
}
