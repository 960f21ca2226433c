/*
 * Declares string error and response callbacks plus two no-argument hooks, onBefore and onAfter.
 */
package com.synero.fjfxt_v2.common.net;

public interface IResponseCallBackWithPre {

	void onBefore();

	void onAfter();

	void onError(String error);

	void onResponse(String response);
}
