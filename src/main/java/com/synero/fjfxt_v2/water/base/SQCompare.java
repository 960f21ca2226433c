/*
 * Orders JSON objects by their "area_code" field using the Chinese-locale Collator, mapping its
 * result to -1, 0 or 1; optString reads the field without throwing when it is absent.
 */
package com.synero.fjfxt_v2.water.base;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONObject;

public class SQCompare implements Comparator<JSONObject> {

	@Override
	public int compare(JSONObject lhs, JSONObject rhs) {
		String lArea = lhs.optString("area_code");
		String rArea = rhs.optString("area_code");
		Collator collator = Collator.getInstance(Locale.CHINA); 
		return	 collator.compare(lArea, rArea)>0 ? 1 : collator.compare(lArea, rArea)<0 ? -1 : 0;
		}

}
