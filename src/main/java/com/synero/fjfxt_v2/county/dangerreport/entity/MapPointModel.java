/*
 * Holds one map point as six plain strings: a name, a station code, a danger type, a disaster
 * category, and longitude and latitude kept as text rather than numbers. Each setter stores its
 * value unchanged and each getter returns it unchanged, with no validation, defaults or copying,
 * so every field stays null until it is set.
 */
package com.synero.fjfxt_v2.county.dangerreport.entity;

/**
 * 地图点实体类
 */
public class MapPointModel {
    /**
     * 点名称
     */
    private String location;
    /**
     * 站点编码
     */
    private String RSCD;
    /**
     * 险情类型（小型病害/重大险情/紧急险情）
     */
    private String EnnmType;
    /**
     * 灾情类别(设施损坏、泄洪、决口、水位漫坝、滑坡、河势变化（主要针对涉河工程）、其他、小型病害、重大险情、紧急险情)
     */
    private String locationType;
    /**
     * 经度
     */
    private String lgtd;
    /**
     * 纬度
     */
    private String lttd;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRSCD() {
        return RSCD;
    }

    public void setRSCD(String RSCD) {
        this.RSCD = RSCD;
    }

    public String getEnnmType() {
        return EnnmType;
    }

    public void setEnnmType(String EnnmType) {
        this.EnnmType = EnnmType;
    }

    public String getLocationType() {
        return this.locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    /**
     * Longitude and latitude stay strings, so a caller must parse them before it can build a map
     * coordinate.
     */
    public String getLgtd() {
        return lgtd;
    }

    public void setLgtd(String lgtd) {
        this.lgtd = lgtd;
    }

    public String getLttd() {
        return lttd;
    }

    public void setLttd(String lttd) {
        this.lttd = lttd;
    }
}
