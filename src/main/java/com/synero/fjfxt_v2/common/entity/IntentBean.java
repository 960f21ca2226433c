/*
 * Carries the parameters for opening a station detail page as six strings. writeToParcel writes
 * them and the Parcel constructor reads them back in the same fixed order. CREATOR is what Android
 * uses to rebuild the object from a Parcel.
 */
package com.synero.fjfxt_v2.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打开站点详情页的参数，以 "PARCEL_VALUE" 放入 Bundle 传递
 */
public class IntentBean implements Parcelable {
    /**
     * Fields start as "", so a bean built with the no-argument constructor yields no null from its
     * getters unless a setter or a parcel puts null in.
     */
    private String type = "";
    private String startTime = "";
    private String endTime = "";
    private String stationID = "";
    private String stationName = "";
    private String stationAddress = "";

    public IntentBean() {
    }

    /**
     * The reads must follow the write order in writeToParcel exactly; adding, removing or
     * reordering a field on one side only shifts every later value.
     */
    protected IntentBean(Parcel in) {
        type = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        stationID = in.readString();
        stationName = in.readString();
        stationAddress = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(stationID);
        dest.writeString(stationName);
        dest.writeString(stationAddress);
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IntentBean> CREATOR = new Creator<IntentBean>() {
        @Override
        public IntentBean createFromParcel(Parcel in) {
            return new IntentBean(in);
        }

        @Override
        public IntentBean[] newArray(int size) {
            return new IntentBean[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStationID() {
        return stationID;
    }

    public void setStationID(String stationID) {
        this.stationID = stationID;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationAddress() {
        return stationAddress;
    }

    public void setStationAddress(String stationAddress) {
        this.stationAddress = stationAddress;
    }
}
