// Stand-in for the kankan wheel's stop listener (customised addStopListener/onStoped), written for
// this build: called when the wheel comes to rest on item idx, whose view is v.
package kankan.wheel.widget;

import android.view.View;

public interface OnWheelStopListener {
    void onStoped(WheelView wheel, int idx, View v);
}
