/*
 * An ImageView subclass that only forwards its two constructors and adds no behaviour of its own.
 */
package com.synero.ui.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 菜单图标
 */
public class MenuImage extends ImageView {

    public MenuImage(Context context) {
        super(context);
    }

    public MenuImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
