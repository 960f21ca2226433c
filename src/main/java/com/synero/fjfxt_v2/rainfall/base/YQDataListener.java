/*
 * Callback that receives loaded data together with its data type and warning duration.
 */
package com.synero.fjfxt_v2.rainfall.base;

import org.json.JSONArray;

public interface YQDataListener {
    void onLoadedData(JSONArray dataAry,String dataType,String warnDuration);
}
