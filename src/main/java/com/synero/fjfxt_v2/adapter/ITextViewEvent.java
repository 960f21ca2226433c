/*
 * Callback contract for a text click that passes the clicked View to the handler.
 */
package com.synero.fjfxt_v2.adapter;

import android.view.View;

public interface ITextViewEvent {

	void handleTextClickEvent(View view);
}
