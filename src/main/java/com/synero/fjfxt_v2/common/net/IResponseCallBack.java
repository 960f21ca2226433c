/*
 * Declares a callback pair: one method takes error text, the other response text.
 */
package com.synero.fjfxt_v2.common.net;

public interface IResponseCallBack {
	public void onError(String error);

	public void onResponse(String response);
}
