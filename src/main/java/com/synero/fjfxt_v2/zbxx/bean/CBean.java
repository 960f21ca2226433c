/*
 * Holds one row of a weekly grid: a Head string plus, for each of the seven weekdays, a display
 * value and a matching ID string.
 */
package com.synero.fjfxt_v2.zbxx.bean;

/**
 * 保存单天的日期数据项
 *
 */
public class CBean {
    public String Head;
    public String Mon;
    public String MonID;
    public String Tue;
    public String TueID;
    public String Thu;
    public String ThuID;
    public String Sat;
    public String SatID;
    public String Sun;
    public String SunID;
    public String Fri;
    public String FriID;
    public String Wed;
    public String WedID;
}
