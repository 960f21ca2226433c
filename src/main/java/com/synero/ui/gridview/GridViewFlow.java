package com.synero.ui.gridview;

/**
 * GridView水平滚动状态框控件接口
 */
public interface GridViewFlow extends HGridView.GridViewSwitchListener {

    /**
     * Set the HGridView reference to notify for Switch-Events
     * @param gv
     */
    public void setHGridView(HGridView gv);
}
