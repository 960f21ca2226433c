// Stand-in for SwipeMenuListView's SwipeMenuItem (com.baoyz), written for this build: one button
// of a row's menu (background and icon resources, width in px).
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
    int background, icon, width;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(int resId) {
        background = resId;
    }

    public void setIcon(int resId) {
        icon = resId;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
