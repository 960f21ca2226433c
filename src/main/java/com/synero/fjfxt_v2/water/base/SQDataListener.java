/*
 * Callback through which a loaded list of SQItem objects is delivered together with a time string
 * and an area name.
 */
package com.synero.fjfxt_v2.water.base;

import com.synero.fjfxt_v2.common.entity.SQItem;

import java.util.ArrayList;

public interface SQDataListener{
	public abstract void onLoadedData(ArrayList<SQItem> alItem,String time ,String areaname);

}
