/*
 * Version fields filled from the server JSON by Gson; CheckNewVersion then sets hasNew by
 * comparing VERSIONCODE.
 */
package com.synero.fjfxt_v2.updateapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 
 * 当前系统版本信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionModel {
	public int VERSIONCODE;
	public String VERSIONNAME;
	public String UPDATEURL;
	public String MSG;
	public boolean hasNew = false;

}
