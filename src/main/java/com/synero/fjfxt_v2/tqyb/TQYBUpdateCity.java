/*
 * Keeps a list of area codes as one comma-joined string under the preference key "tqybsavecity",
 * read and written through AppShare. Readers split that string on commas. addCity overwrites the
 * whole stored list, and removeCity rewrites it without one code once isSelected confirms the code
 * is present.
 */
package com.synero.fjfxt_v2.tqyb;

import android.content.Context;
import android.widget.Toast;

import com.synero.fjfxt_v2.sp.AppShare;

import net.synero.common.androidutils.LogUtils;

public class TQYBUpdateCity {


    private Context mContext;

    public TQYBUpdateCity(Context context) {
        mContext = context;
    }

    public String getCityStr() {
        return AppShare.getValue(mContext, "tqybsavecity", "");
    }

    /**
     * An empty stored value splits into a single empty-string element, not a zero-length array, so
     * a caller can see length 1 when nothing is saved.
     */
    public String[] getCity() {
        String areacodes = AppShare.getValue(mContext, "tqybsavecity", "");
        String[] area = new String[]{};
        if (areacodes != null) {
            area = areacodes.split(",");
        }
        return area;
    }

    /**
     * Replaces the stored list rather than appending to it: {"a","b"} builds "a,b," and the
     * trailing comma is cut to give "a,b". A null or empty array stores "".
     */
    public void addCity(String[] areacode) {
        LogUtils.d("update", "update city");

        String strcode = "";
        if (null != areacode && 0 != areacode.length) {
            StringBuffer sb = new StringBuffer();
            for (String area : areacode) {
                sb.append(area).append(",");
            }

            strcode = sb.toString();
            if (strcode.endsWith(",")) {
                strcode = strcode.substring(0, strcode.length() - 1);
            }
        }


        AppShare.setValue(mContext, "tqybsavecity", strcode);
    }

    public void removeCity(String areacode) {
        if (!isSelected(mContext, areacode)) {
            Toast.makeText(mContext, "该城市不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuffer sb = new StringBuffer();

        String[] area = getCity();
        if (null == area || area.length == 0) {
            return;
        }
        // Every entry equal to the code is dropped, so "a,b,a" minus "a" is saved as "b".
        for (String areaCode : area) {
            if (!areaCode.equals(areacode)) {
                sb.append(areaCode).append(",");
            }
        }
        String strcode = sb.toString();
        if (strcode.endsWith(",")) {
            strcode = strcode.substring(0, strcode.length() - 1);
        }
        AppShare.setValue(mContext, "tqybsavecity", strcode);
    }


    /**
     * Runs a linear, exact-match scan over getCity(). areacode must be non-null once any code is
     * stored, since equals is called on it.
     */
    public boolean isSelected(Context context, String areacode) {
        boolean selected = false;
        String[] areacodeStr = getCity();
        int length = 0;
        if (areacodeStr != null) {
            length = areacodeStr.length;
        }

        for (int i = 0; i < length; i++) {
            if (areacode.equals(areacodeStr[i])) {

                selected = true;
                break;
            }
        }

        return selected;
    }
}
