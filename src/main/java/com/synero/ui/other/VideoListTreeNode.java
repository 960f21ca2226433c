/*
 * Tree node built from one JSON record: area records read "code" and "name", and every other type
 * reads "area_code" and "vdnm".
 */
package com.synero.ui.other;

import android.annotation.SuppressLint;

import net.minidev.json.JSONObject;

import org.apache.commons.lang3.ObjectUtils;

@SuppressLint("HandlerLeak")
public class VideoListTreeNode extends TreeNode{
	
	public static final int TYPE_AREA = 1;
	public static final int TYPE_CAMERA = 2;
	public int type = TYPE_AREA;
	
	public String code;
	public String name;
	public String remark;
	public JSONObject jsonObj;
	public int level;
	
	public VideoListTreeNode(final JSONObject jsonobj, final int level, final int type){
		if(type == TYPE_AREA){
			// ObjectUtils.toString turns a missing key's null into an empty string, so code, name
			// and remark are never null.
			code = ObjectUtils.toString(jsonobj.get("code"));
		}
		else{
			code = ObjectUtils.toString(jsonobj.get("area_code"));
		}
		
		jsonObj = jsonobj;
		if(type == TYPE_AREA){
			name = ObjectUtils.toString(jsonobj.get("name"));
		}
		else{
			name = ObjectUtils.toString(jsonobj.get("vdnm"));
		}
		remark = ObjectUtils.toString(jsonobj.get("remark"));
		this.level = level;
		this.type = type;
	}
	
}
