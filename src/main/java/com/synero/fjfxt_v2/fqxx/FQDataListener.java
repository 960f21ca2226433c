/*
 * Callback that receives loaded station data, a summary text and a type.
 */
package com.synero.fjfxt_v2.fqxx;

import org.json.JSONArray;

public interface FQDataListener {
    void onLoadedData(JSONArray mJSONArray,String strInfo,String type);
}
