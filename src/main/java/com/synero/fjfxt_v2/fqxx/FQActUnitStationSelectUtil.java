/*
 * Manages three station-type checkboxes found in a given view: it restores their states from a
 * JSON array and keeps the representative-station box from being ticked together with the other
 * two. The one-argument constructor only looks up the boxes and fills the inherited checkBoxes
 * array. The two-argument constructor also stores a callback and registers this object as each
 * box's change listener, so the mutual exclusion and the empty-selection callback only work when
 * the object is built that way. getRepresentative reports whether the representative box is
 * ticked.
 */
package com.synero.fjfxt_v2.fqxx;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.util.CheckChangedCallBack;
import com.synero.fjfxt_v2.common.util.RLCheckBoxUtil;

import net.synero.common.androidutils.JsonUtil;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FQActUnitStationSelectUtil extends RLCheckBoxUtil implements CompoundButton.OnCheckedChangeListener {
    private View mView;
    private CheckBox mCbQX, mCbYJ, mCbDB;

    public FQActUnitStationSelectUtil(View view) {
        mView = view;
        mCbQX = (CheckBox) mView.findViewById(R.id.chb_qx);
        mCbYJ = (CheckBox) mView.findViewById(R.id.chb_yj);
        mCbDB = (CheckBox) mView.findViewById(R.id.chb_qxdb);
        // setCheckes walks this array, and it matches each box by the box's hint text.
        checkBoxes = new CheckBox[]{mCbQX, mCbYJ, mCbDB};
    }

    public FQActUnitStationSelectUtil(View view, CheckChangedCallBack checkCallBack) {
        this(view);
        // The callback is stored before the listeners are attached because onCheckedChanged calls
        // it whenever the selection becomes empty.
        this.checkCallBack=checkCallBack;
        mCbQX.setOnCheckedChangeListener(this);
        mCbYJ.setOnCheckedChangeListener(this);
        mCbDB.setOnCheckedChangeListener(this);
    }

    public boolean getRepresentative() {
        return mCbDB.isChecked();
    }

    public void showQxButton(boolean show) {
        // GONE removes the box from the layout but leaves its checked state as it is.
        mCbQX.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCheckes(JSONArray array) {
        // If the array has no entries, every box keeps its current state.
        if (JsonUtil.getLength(array) == 0)
            return;
        int len = array.length();
        for (CheckBox cb : checkBoxes) {
            // Each box's hint is compared with every item's "tag", so when two items share a tag
            // the later one decides. A matching item without "ischeck" unticks the box because
            // optBoolean defaults to false. With listeners attached, these setChecked calls run
            // the exclusion rules too.
            String checktag = cb.getHint().toString();
            for (int j = 0; j < len; j++) {
                JSONObject item = array.optJSONObject(j);
                if (item.optString("tag").equals(checktag)) {
                    cb.setChecked(item.optBoolean("ischeck"));
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Ticking either regular box unticks the representative box, and ticking the
        // representative box unticks both regular boxes. Unticking changes nothing else. The inner
        // setChecked calls re-enter this method with isChecked false, so they stop there.
        switch (buttonView.getId()) {
            case R.id.chb_qx:
                if (isChecked) {
                    if (mCbDB.isChecked())
                        mCbDB.setChecked(false);
                }
                break;
            case R.id.chb_yj:
                if (isChecked) {
                    if (mCbDB.isChecked())
                        mCbDB.setChecked(false);
                }
                break;
            case R.id.chb_qxdb:
                if (isChecked) {
                    if (mCbQX.isChecked())
                        mCbQX.setChecked(false);
                    if (mCbYJ.isChecked())
                        mCbYJ.setChecked(false);
                }
                break;
        }
        // This runs after every change, including the re-entrant ones. For example, unticking the
        // last ticked box makes the inherited getCheckes empty and fires actUnitEmpty.
        if (StringUtils.isEmpty(getCheckes())){
            checkCallBack.actUnitEmpty();
        }
    }
}
