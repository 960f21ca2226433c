/*
 * Serializable holder for the query settings a screen passes around: a code, a start and end time,
 * statistic and area choices, a station range, filter values and two station range prefixes. Every
 * field is reached only through its getter and setter pair, and nothing is checked or derived, so
 * all string fields stay null until set. The isLoad flag starts false and changes only through
 * setLoad.
 */
package com.synero.fjfxt_v2.common.entity;

import java.io.Serializable;

public class ParamBean implements Serializable
{
    /**
     * Fixed version number for Java serialization. Keeping it unchanged lets stored or passed
     * instances still deserialize after compatible changes, such as added fields.
     */
    private static final long serialVersionUID = 1L;
    private String mCode;
    private String mStartTime;
    private String mEndTime;
    private boolean isLoad = false;//是否需要重新加载
    
    private String mSelectStatistics;
    private String mShowArea;
    
    private String mStationRange;
    private String mFilter;
    private String mAtcunit;
    private String mFilterType;
    
    /**
     * The two prefix fields are stored independently, so setting one leaves the other untouched,
     * and callers choose which one to read.
     */
    private String mStationRangePrifixProvince;
    private String mStationRangePrifixAll;
    

    public String getSelectStatistics()
    {
        return mSelectStatistics;
    }
    public void setSelectStatistics(String mSelectStatistics)
    {
        this.mSelectStatistics = mSelectStatistics;
    }
    public String getShowArea()
    {
        return mShowArea;
    }
    public void setShowArea(String mShowArea)
    {
        this.mShowArea = mShowArea;
    }
    public String getStationRange()
    {
        return mStationRange;
    }
    public void setStationRange(String mStationRange)
    {
        this.mStationRange = mStationRange;
    }
    public String getFilter()
    {
        return mFilter;
    }
    public void setFilter(String mFilter)
    {
        this.mFilter = mFilter;
    }
    public String getAtcunit()
    {
        return mAtcunit;
    }
    public void setAtcunit(String mAtcunit)
    {
        this.mAtcunit = mAtcunit;
    }
    public String getFilterType()
    {
        return mFilterType;
    }
    public void setFilterType(String mFilterType)
    {
        this.mFilterType = mFilterType;
    }
    public String getCode()
    {
        return mCode;
    }
    public void setCode(String mCode)
    {
        this.mCode = mCode;
    }
    public String getEndTime()
    {
        return mEndTime;
    }
    public void setEndTime(String mEndTime)
    {
        this.mEndTime = mEndTime;
    }
    public String getStartTime()
    {
        return mStartTime;
    }
    public void setStartTime(String mStartTime)
    {
        this.mStartTime = mStartTime;
    }
    public boolean isLoad()
    {
        return isLoad;
    }
    public void setLoad(boolean isLoad)
    {
        this.isLoad = isLoad;
    }
   
    /**
     * 省厅配置的
     * @return
     */
    public String getStationRangePrifixProvince()
    {
        return mStationRangePrifixProvince;
    }
    public void setStationRangePrifixProvince(String mStationRangePrifixProvince)
    {
        this.mStationRangePrifixProvince = mStationRangePrifixProvince;
    }
    /**
     * 地市、街道全配的
     * @return
     */
    public String getStationRangePrifixAll()
    {
        return mStationRangePrifixAll;
    }
    public void setStationRangePrifixAll(String mStationRangePrifixAll)
    {
        this.mStationRangePrifixAll = mStationRangePrifixAll;
    }
    
}
