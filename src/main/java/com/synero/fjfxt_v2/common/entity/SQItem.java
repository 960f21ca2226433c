/*
 * Represents one water level station on the map. It is built from a JSON point that it keeps in
 * data and rereads for the popup text, the name and the position. After construction, a caller
 * must set the page type with setPageType before calling showPopString, which picks the popup
 * wording from that page type. getBitmap picks a marker drawable from the trend code wptn and from
 * how the current value compares with the warning and guarantee levels, treating Double.MAX_VALUE
 * as missing.
 */
package com.synero.fjfxt_v2.common.entity;

import android.text.Html;
import android.text.Spanned;

import com.amap.api.maps2d.model.LatLng;
import com.synero.fjfxt_v2.R;
import com.synero.util.ResourceUtil;

import net.synero.common.androidutils.NumberUtil;
import net.synero.common.androidutils.StringUtils;

import org.json.JSONObject;

public class SQItem extends RLBaseItem
{
	public static String POINT_RED = "RED";


	public static String POINT_OTHER = "OTHER";

	public static String SQ_CJJ = "CJJ";
	public static String SQ_ZYZ = "ZYZ";
	public static String SQ_SK = "SK";// 水库
	public static String SQ_CX = "CX";// 潮汐
	public static String SQ_ALL = "SQ_ALL";// 全部数据

	public static String TYPE_RR = "RR";// 水库
	public static String TYPE_ZZ = "ZZ";// 河道
	public static String TYPE_ZQ = "ZQ";// 河道
	public static String TYPE_TT = "TT";// 潮位

	private String mPageType;
	private String mPicType;
	private String mType;
	public JSONObject data;
	public double value;
	public double warn_val;
	public double ensure_val;
	/**
	 * This field hides the base class wptn. Both are read from the same key with the same default,
	 * and getBitmap uses this one.
	 */
	public int wptn;

	public SQItem(JSONObject point, String pictype, String type)
	{
		super(point);
		data = point;
		mPicType = pictype;
		mType = type;
		wptn = point.optInt("wptn", 6);
		warn_val = point.optDouble("warn_val", Double.MAX_VALUE);
		value = point.optDouble("val", Double.MAX_VALUE);
		ensure_val = point.optDouble("ensure_val", Double.MAX_VALUE);
	}

	/**
	 * Derives the station category from the base class type field through
	 * SQStationType.getStationType, so an unknown or missing type maps to the reservoir category
	 * SK.
	 */
	public SQItem(JSONObject point)
	{
		super(point);
		data = point;
		mPicType = POINT_OTHER;
		mType = SQStationType.getStationType(type);
		wptn = point.optInt("wptn", 6);
		warn_val = point.optDouble("warn_val", Double.MAX_VALUE);
		value = point.optDouble("val", Double.MAX_VALUE);
		ensure_val = point.optDouble("ensure_val", Double.MAX_VALUE);
	}

	/**
	 * 显示信息窗口显示的信息
	 *
	 * @return
	 */
	public Spanned showPopString()
	{
		// Parts are joined with br tags and passed to Html.fromHtml, so they show as separate
		// lines. A page type that matches no branch leaves result empty.
		String result = "";
		String name = data.optString("name", "");

		String value = NumberUtil.format(data.optString("val", ""), "#0.00");
		// Appends the metre unit only when formatting produced text, so a missing value shows an
		// empty slot instead of a bare unit.
		if (StringUtils.isEmpty(value))
		{
			value = "";
		}
		else
		{
			value = value + "m";
		}
		// mPageType starts null, so calling this method before setPageType throws a
		// NullPointerException here.
		if (mPageType.equals(SQ_CJJ))
		{
			String warnValue = NumberUtil.format(data.optString("over_warn_val", ""), "#0.00");
			if (StringUtils.isEmpty(warnValue))
			{
				warnValue = "";
			}
			else
			{
				warnValue = warnValue + "m";
			}
			result = String.format("%s<br/>水位：%s<br/>超警值：%s", name, value, warnValue);
		}
		else if (mPageType.equals(SQ_ZYZ))
		{
			String warnValue = NumberUtil.format(data.optString("otq_val", ""), "#0.000");
			if (StringUtils.isEmpty(warnValue))
			{
				warnValue = "";
			}
			else
			{
				warnValue = warnValue + "万m<sup>3</sup>/s";
			}
			result = String.format("%s<br/>水位：%s<br/>流量：%s", name, value, warnValue);
		}
		else if (mPageType.equals(SQ_SK) || mPageType.equals(SQ_ALL))
		{
			// Reservoir pages and the all-data page share this branch and show warn_val as the
			// flood limit level.
			String warnValue = NumberUtil.format(data.optString("warn_val", ""), "#0.00");
			if (StringUtils.isEmpty(warnValue))
			{
				warnValue = "";
			}
			else
			{
				warnValue = warnValue + "m";
			}
			result = String.format("%s<br/>水位：%s<br/>汛限水位：%s", name, value, warnValue);
		}
		else if (mPageType.equals(SQ_CX))
		{
			// Tide pages read the same warn_val key but label it as the guaranteed level.
			String warnValue = NumberUtil.format(data.optString("warn_val", ""), "#0.00");
			if (StringUtils.isEmpty(warnValue))
			{
				warnValue = "";
			}
			else
			{
				warnValue = warnValue + "m";
			}
			result = String.format("%s<br/>水位：%s<br/>保证水位：%s", name, value, warnValue);
		}
		return Html.fromHtml(result);
	}


	/**
	 * 获取经纬度信息
	 *
	 * @return
	 */
	public LatLng getLatLng()
	{
		// Reads the coordinates from the stored JSON with 0 as the default, unlike the base class
		// fields, which default to -1.
		return new LatLng(data.optDouble("latitude", 0), data.optDouble("longitude", 0));
	}

	/**
	 * 获取图标
	 *
	 * @return
	 */
	public int getBitmap()
	{
		String alertType = "ping";
		// Trend codes 4 and 5 pick luo and zhang; 6 and any other code fall back to ping.
		switch (wptn)
		{
			case 4:
				alertType = "luo";
				break;
			case 5:
				alertType = "zhang";
				break;
			case 6:
				alertType = "ping";
				break;
		}
		String prefixColor = "blue";
		// Red takes priority over orange because ensure_val is checked first. For example, value
		// 12 with warn_val 10 and ensure_val 15 gives orange, and with wptn 6 the name becomes
		// sq_ping_orange. A missing value keeps blue.
		if (value != Double.MAX_VALUE)
		{
			if (ensure_val != Double.MAX_VALUE && value >= ensure_val)
			{
				prefixColor = "red";
			}
			else
				{ if (warn_val != Double.MAX_VALUE && value >= warn_val)
					{
						prefixColor = "orange";
					}
				}
		}
		String icoName = "sq_" + alertType + "_" + prefixColor;
		int pic = ResourceUtil.GetReSourceFromDrawable(icoName, new R.mipmap());
		// When the lookup returns -1 for the built name, the default blue steady icon is used.
		if (pic == -1)
		{
			pic = R.mipmap.sq_ping_blue;
		}
		return pic;
	}

	/**
	 * 获取站名
	 *
	 * @return
	 */
	public String getName()
	{
		return data.optString("name", "");
	}

	public String getPageType()
	{
		return mPageType;
	}

	public void setPageType(String mPageType)
	{
		this.mPageType = mPageType;
	}
}
