/*
 * Declares one callback that receives a JSON array, a URL and error text.
 */
package com.synero.fjfxt_v2.common.fragment;

import org.json.JSONArray;

public interface DataLoadListener {
	void onLoadedData(JSONArray array, String url, String errData);
}
