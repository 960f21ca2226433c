/*
 * Holds the parameters of a scheme call as seven strings passed through a Parcel: a module code
 * plus the account, area and display settings. The Parcel constructor reads them in the order
 * writeToParcel writes them, and CREATOR rebuilds the object on the receiving side.
 */
package com.synero.fjfxt_v2.common.scheme;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能描述：scheme 调用的参数（模块编码与 SchemeConfig 中的各项），以 "SCHEME" 放入 Bundle 传递
 */
public class SchemeBean implements Parcelable {
    /**
     * Unlike IntentBean, these fields have no initial value, so each getter returns null until its
     * setter or a parcel fills it.
     */
    private String appCode;
    private String userName;
    private String password;
    private String areaType;
    private String areaName;
    private String areaCode;
    private String defaultShow;

    public SchemeBean() {
    }

    /**
     * Seven reads in the write order appCode, userName, password, areaType, areaName, areaCode,
     * defaultShow; any change here must be mirrored in writeToParcel.
     */
    protected SchemeBean(Parcel in) {
        appCode = in.readString();
        userName = in.readString();
        password = in.readString();
        areaType = in.readString();
        areaName = in.readString();
        areaCode = in.readString();
        defaultShow = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appCode);
        dest.writeString(userName);
        dest.writeString(password);
        dest.writeString(areaType);
        dest.writeString(areaName);
        dest.writeString(areaCode);
        dest.writeString(defaultShow);
    }

    /**
     * 0: no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SchemeBean> CREATOR = new Creator<SchemeBean>() {
        @Override
        public SchemeBean createFromParcel(Parcel in) {
            return new SchemeBean(in);
        }

        // Used by Parcel when reading arrays of this type; returns an array of nulls of the
        // requested size.
        @Override
        public SchemeBean[] newArray(int size) {
            return new SchemeBean[size];
        }
    };

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAreaType() {
        return areaType;
    }

    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getDefaultShow() {
        return defaultShow;
    }

    public void setDefaultShow(String defaultShow) {
        this.defaultShow = defaultShow;
    }
}
