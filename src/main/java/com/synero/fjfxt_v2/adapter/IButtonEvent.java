/*
 * Callback contract for code that reacts to a button click, without receiving the clicked view.
 */
package com.synero.fjfxt_v2.adapter;

public interface IButtonEvent {

	/**
	 * 按钮点击触发的事件
	 */
	void handleButtonClickEvent();
}
