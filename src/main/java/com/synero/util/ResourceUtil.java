/*
 * Looks up a resource id by field name through reflection on the R inner class matching the type
 * of viewObj. Returns -1 when viewObj matches none of these classes, or when the lookup fails.
 */
package com.synero.util;

import com.synero.fjfxt_v2.R;

public class ResourceUtil {
	//通过名称获得资源
	public static int GetReSourceFromDrawable(String resName,Object viewObj){
		int resId=-1;
		try {
			if(viewObj instanceof R.drawable){
				resId= R.drawable.class.getDeclaredField(resName).getInt(viewObj);
			}else if(viewObj  instanceof  R.color){
				resId= R.color.class.getDeclaredField(resName).getInt(viewObj);
			}else if(viewObj instanceof R.dimen){
				resId= R.dimen.class.getDeclaredField(resName).getInt(viewObj);
			}else if(viewObj instanceof R.mipmap){
				resId  = R.mipmap.class.getDeclaredField(resName).getInt(viewObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}
}
