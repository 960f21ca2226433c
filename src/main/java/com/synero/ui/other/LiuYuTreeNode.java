/*
 * A tree node filled from a map with the keys code, name, remark and current_level.
 */
package com.synero.ui.other;

import android.annotation.SuppressLint;

import java.util.LinkedHashMap;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

@SuppressLint("HandlerLeak")
public class LiuYuTreeNode extends TreeNode {
	public String code;
	public String name;
	public String remark;
	public int currentLevel;

	@SuppressWarnings("rawtypes")
	public LiuYuTreeNode(LinkedHashMap mHashMap) {
		this.code = ObjectUtils.toString(mHashMap.get("code"));
		this.name = ObjectUtils.toString(mHashMap.get("name"));
		this.remark = ObjectUtils.toString(mHashMap.get("remark"));
		// ObjectUtils.toString turns a missing value into an empty string, and NumberUtils.toInt
		// falls back to level 1, so "3" gives 3 and "x" or a missing key gives 1.
		this.currentLevel = NumberUtils.toInt(
				ObjectUtils.toString(mHashMap.get("current_level")), 1);
	}

	public LiuYuTreeNode() {

	}

}
