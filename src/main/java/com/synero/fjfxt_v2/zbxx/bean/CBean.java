package com.synero.fjfxt_v2.zbxx.bean;

/**
 * 保存单天的日期数据项
 *
 */
public class CBean {
    /**
     * Each field is a public String that stays null until a caller assigns it.
     */
    public String Head;
    public String M;
    public String MID;
    public String Thus;
    public String ThusID;
    public String F;
    public String FID;
    public String St;
    public String StID;
    public String Sun;
    public String SunID;
    public String Fri;
    public String FriID;
    public String Thir;
    public String ThirID;
}
