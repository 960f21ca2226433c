/*
 * Plain holder for an icon, title and action that describe a download notification.
 */
package com.synero.fjfxt_v2.updateapp.model;

public class NotifyModel {
	public int icon;
	public String updateTitle;
	public String action;
}
