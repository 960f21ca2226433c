package com.synero.ui.callback;

import android.view.View;

/**
 * 粘性listheader 接口
 */
public interface IPinnedHeader {
    /**
     * 固定不显示
     */
    int PINNED_HEADER_GONE = 0;
    /**
     * 固定显示,不跟随滚动
     */
    int PINNED_HEADER_VISIBLE = 1;
    /**
     * 固定显示，但不是同一种
     */
    int PINNED_HEADER_PUSHED_UP = 2;

    /**
     * 判定且显示state状态
     *
     * @param position
     * @return
     */
    int getPinnedHeaderState(int position);

    /**
     * 配置pinned列表显示
     *
     * @param header
     * @param position
     */
    void configurePinnedHeader(View header, int position);
}
