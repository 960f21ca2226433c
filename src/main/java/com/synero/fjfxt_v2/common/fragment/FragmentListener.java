/*
 * Declares one callback, changeData, which takes no arguments and returns nothing.
 */
package com.synero.fjfxt_v2.common.fragment;

public interface FragmentListener {
	/**
	 * 监听组件是否改变
	 */
	void changeData();
}
