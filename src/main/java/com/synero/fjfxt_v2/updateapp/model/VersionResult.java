/*
 * Gson target for the whole check response; CheckNewVersion reads only RESULT.
 */
package com.synero.fjfxt_v2.updateapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 
 * 版本检查结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionResult {
	public String STATU;
	public VersionModel RESULT;
}
