/*
 * Formats a double with one decimal using the "#0.0" pattern, except zero, which becomes "0".
 */
package com.synero.util;

import net.synero.common.androidutils.NumberUtil;

public class NumberFormatUtil {
	public static String format(double d){
		String value = "";
		if(d == 0){
			value = Integer.toString(0);
		}else{
			value = NumberUtil.format(d, "#0.0");
		}
		return value;
	}
}
