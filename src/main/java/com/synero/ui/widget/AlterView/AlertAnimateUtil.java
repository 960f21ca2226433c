package com.synero.ui.widget.AlterView;

import android.view.Gravity;

import com.synero.ui.R;

/**
 * 描述：对话框动画
 */
public class AlertAnimateUtil {
    private static final int INVALID = -1;

    /**
     * 对话框的动画初始值
     * @param position Gravity.CENTER 居中，Gravity.BOTTOM 底部
     * @param isInAnimation true in  false out
     * @return 动画资源id，不支持的位置返回 -1
     */
    static int getAnimationResource(int position,boolean isInAnimation) {
        int resId = INVALID;
        // Only CENTER and BOTTOM have animations. Any other value, including combined gravity
        // flags, returns INVALID, so callers must check for -1.
        switch (position) {
            case Gravity.CENTER:
                resId = isInAnimation ? R.anim.fade_in_center : R.anim.fade_out_center;
                break;
            case Gravity.BOTTOM:
                resId = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
        }
        return resId;
    }
}
