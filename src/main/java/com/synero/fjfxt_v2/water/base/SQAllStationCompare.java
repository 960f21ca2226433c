/*
 * Orders SQItem objects by their area_code string using the Chinese-locale Collator, and maps its
 * result to exactly -1, 0 or 1.
 */
package com.synero.fjfxt_v2.water.base;

import com.synero.fjfxt_v2.common.entity.SQItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**@category 按地区编号排序*/
public class SQAllStationCompare implements Comparator<SQItem> {

	@Override
	public int compare(SQItem lhs, SQItem rhs) {
		String lArea = lhs.area_code;
		String rArea = rhs.area_code;
		Collator collator = Collator.getInstance(Locale.CHINA); 
		return collator.compare(lArea, rArea)<0 ? -1 : collator.compare(lArea, rArea)>0 ? 1 : 0;
	}

}
