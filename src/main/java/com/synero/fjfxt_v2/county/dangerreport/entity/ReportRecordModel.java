/*
 * Plain bean for one danger or disaster report record. It holds the text fields, the position and
 * coordinates, and the upload states of the text and the attachments. Setters store exactly what
 * they get, including null; only the getters turn null into "".
 */
package com.synero.fjfxt_v2.county.dangerreport.entity;

/**
 * 上报记录实体类（险情、灾情上报）。Every getter gives "" for a value never set or set to null,
 * because each value goes into the upload form as it is (a free point has no RSCD, a station
 * point no LGTD/LTTD).
 */
public class ReportRecordModel {
    /**
     * 站点编码
     */
    private String RSCD;
    /**
     * 工程类别
     */
    private String EnnmType;
    /**
     * 上报时间
     */
    private String tm;
    /**
     * 地点
     */
    private String position;
    /**
     * 险情等级
     */
    private String grade;
    /**
     * 描述
     */
    private String describe;
    /**
     * 经度
     */
    private String lgtd;
    /**
     * 纬度
     */
    private String lttd;
    /**
     * 巡查编号
     */
    private String xcid;
    /**
     * 标题
     */
    private String title;
    /**
     * 上报人
     */
    private String userid;
    /**
     * 文本信息上传状态，"OK" 表示已上传
     */
    private String status;
    /**
     * 附件上传状态："OK"，或需要重传的 IMAGE/VIDEO/BOTH
     */
    private String mediaStatus;

    /**
     * Example: after setLgtd(null), getLgtd() returns "" while the field itself is still null.
     */
    private static String value(String s) {
        return s == null ? "" : s;
    }

    public String getRSCD() {
        return value(RSCD);
    }

    public void setRSCD(String RSCD) {
        this.RSCD = RSCD;
    }

    public String getEnnmType() {
        return value(EnnmType);
    }

    public void setEnnmType(String ennmType) {
        this.EnnmType = ennmType;
    }

    public String getTm() {
        return value(tm);
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public String getPosition() {
        return value(position);
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getGrade() {
        return value(grade);
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getDescribe() {
        return value(describe);
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * Coordinates are kept as strings, not numbers, so they reach the form exactly as set, with no
     * rounding or reformatting.
     */
    public String getLgtd() {
        return value(lgtd);
    }

    public void setLgtd(String lgtd) {
        this.lgtd = lgtd;
    }

    public String getLttd() {
        return value(lttd);
    }

    public void setLttd(String lttd) {
        this.lttd = lttd;
    }

    public String getXcid() {
        return value(xcid);
    }

    public String getTitle() {
        return value(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserid() {
        return value(userid);
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * An unset status reads as "", which never equals "OK".
     */
    public String getStatus() {
        return value(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Likewise, an unset mediaStatus reads as "", which matches none of "OK", IMAGE, VIDEO or
     * BOTH.
     */
    public String getMediaStatus() {
        return value(mediaStatus);
    }

    public void setMediaStatus(String mediaStatus) {
        this.mediaStatus = mediaStatus;
    }
}
