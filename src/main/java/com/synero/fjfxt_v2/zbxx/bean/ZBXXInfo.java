/*
 * Models a duty-roster response in the same shape as the sample in the class comment: a schema
 * object, a keys list and a list of data rows. SchemaBean carries one caption per column, and the
 * sample gives each id field and its name field the same caption. Each DataBean is one dated
 * roster entry holding the leader, the driver and up to three day-shift and three night-shift
 * people, each as a name and an ID. The two nested beans share one key set but use different Java
 * types for some keys, so a value read from one cannot always be copied into the other without
 * conversion. All three classes are plain holders with getters and setters and no logic or
 * validation.
 */
package com.synero.fjfxt_v2.zbxx.bean;

import java.util.List;

/**
 * 值班信息Bean
 *
 */
public class ZBXXInfo{

    /**
     * keys : []
     * schema : {"_id":"业务ID","time":"日期","leader_id":"值班领导","leader_name":"值班领导","driver_id":"驾驶员","driver_name":"驾驶员","day_duty_first_id":"白班1人","day_duty_first":"白班1人","day_duty_second_id":"白班2人","day_duty_second":"白班2人","day_duty_third_id":"白班3人","day_duty_third":"白班3人","night_duty_first_id":"夜班1人","night_duty_first":"夜班1人","night_duty_second_id":"夜班2人","night_duty_second":"夜班2人","night_duty_third_id":"夜班3人","night_duty_third":"夜班3人"}
     */

    private SchemaBean schema;
    /**
     * Typed as a list of unknown elements, so callers can only read its entries as Object; the
     * sample shows it empty.
     */
    private List<?> keys;
    /**
     * One DataBean per roster day; the field stays null until setData is called, so getData can
     * return null rather than an empty list.
     */
    private List<DataBean> data;

    /**
     * Returns the stored reference as is, with no copy; null until setSchema is called.
     */
    public SchemaBean getSchema() {
        return schema;
    }

    public void setSchema(SchemaBean schema) {
        this.schema = schema;
    }

    public List<?> getKeys() {
        return keys;
    }

    public void setKeys(List<?> keys) {
        this.keys = keys;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Column captions rather than roster values: every field is a String, including _id, leader_id
     * and driver_id, which DataBean stores as int.
     */
    public static class SchemaBean {
        /**
         * _id : 业务ID
         * time : 日期
         * leader_id : 值班领导
         * leader_name : 值班领导
         * driver_id : 驾驶员
         * driver_name : 驾驶员
         * day_duty_first_id : 白班1人
         * day_duty_first : 白班1人
         * day_duty_second_id : 白班2人
         * day_duty_second : 白班2人
         * day_duty_third_id : 白班3人
         * day_duty_third : 白班3人
         * night_duty_first_id : 夜班1人
         * night_duty_first : 夜班1人
         * night_duty_second_id : 夜班2人
         * night_duty_second : 夜班2人
         * night_duty_third_id : 夜班3人
         * night_duty_third : 夜班3人
         */

        private String _id;
        /**
         * Caption of the date column only; the date of each roster day lives in DataBean.time.
         */
        private String time;
        /**
         * Each person appears twice, as an id key and a name key, and both keys carry the same
         * caption in the sample.
         */
        private String leader_id;
        private String leader_name;
        private String driver_id;
        private String driver_name;
        /**
         * Day-shift slots run first to third; the third slot is a plain String here even though
         * DataBean types it as Object.
         */
        private String day_duty_first_id;
        private String day_duty_first;
        private String day_duty_second_id;
        private String day_duty_second;
        private String day_duty_third_id;
        private String day_duty_third;
        /**
         * Night-shift slots mirror the three day-shift slots field for field, ids included.
         */
        private String night_duty_first_id;
        private String night_duty_first;
        private String night_duty_second_id;
        private String night_duty_second;
        private String night_duty_third_id;
        private String night_duty_third;

        /**
         * Getter and setter names keep the underscores of the keys, for example get_id and
         * getDay_duty_first_id, so they match the field names rather than standard camel case.
         */
        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getLeader_name() {
            return leader_name;
        }

        public void setLeader_name(String leader_name) {
            this.leader_name = leader_name;
        }

        public String getDriver_name() {
            return driver_name;
        }

        public void setDriver_name(String driver_name) {
            this.driver_name = driver_name;
        }

        public String getDay_duty_first() {
            return day_duty_first;
        }

        public void setDay_duty_first(String day_duty_first) {
            this.day_duty_first = day_duty_first;
        }

        public String getDay_duty_second() {
            return day_duty_second;
        }

        public void setDay_duty_second(String day_duty_second) {
            this.day_duty_second = day_duty_second;
        }

        public String getDay_duty_third() {
            return day_duty_third;
        }

        public void setDay_duty_third(String day_duty_third) {
            this.day_duty_third = day_duty_third;
        }

        public String getNight_duty_first() {
            return night_duty_first;
        }

        public void setNight_duty_first(String night_duty_first) {
            this.night_duty_first = night_duty_first;
        }

        public String getNight_duty_second() {
            return night_duty_second;
        }

        public void setNight_duty_second(String night_duty_second) {
            this.night_duty_second = night_duty_second;
        }

        public String getNight_duty_third() {
            return night_duty_third;
        }

        public void setNight_duty_third(String night_duty_third) {
            this.night_duty_third = night_duty_third;
        }

        public String getLeader_id() {
            return leader_id;
        }

        public void setLeader_id(String leader_id) {
            this.leader_id = leader_id;
        }

        public String getDriver_id() {
            return driver_id;
        }

        public void setDriver_id(String driver_id) {
            this.driver_id = driver_id;
        }

        public String getDay_duty_first_id() {
            return day_duty_first_id;
        }

        public void setDay_duty_first_id(String day_duty_first_id) {
            this.day_duty_first_id = day_duty_first_id;
        }

        public String getDay_duty_second_id() {
            return day_duty_second_id;
        }

        public void setDay_duty_second_id(String day_duty_second_id) {
            this.day_duty_second_id = day_duty_second_id;
        }

        public String getDay_duty_third_id() {
            return day_duty_third_id;
        }

        public void setDay_duty_third_id(String day_duty_third_id) {
            this.day_duty_third_id = day_duty_third_id;
        }

        public String getNight_duty_first_id() {
            return night_duty_first_id;
        }

        public void setNight_duty_first_id(String night_duty_first_id) {
            this.night_duty_first_id = night_duty_first_id;
        }

        public String getNight_duty_second_id() {
            return night_duty_second_id;
        }

        public void setNight_duty_second_id(String night_duty_second_id) {
            this.night_duty_second_id = night_duty_second_id;
        }

        public String getNight_duty_third_id() {
            return night_duty_third_id;
        }

        public void setNight_duty_third_id(String night_duty_third_id) {
            this.night_duty_third_id = night_duty_third_id;
        }
    }

    /**
     * One roster day with mixed types: _id, leader_id and driver_id are primitive int and read as
     * 0 when never set, the first and second day and night slots are String, and both third slots
     * with their ids are Object and hold null in the sample, so a caller must null-check and cast
     * before using them.
     */
    public static class DataBean {
        /**
         * _id : 11
         * leader_name :
         * driver_name :
         * day_duty_first :
         * day_duty_second :
         * day_duty_third : null
         * night_duty_first :
         * night_duty_second :
         * night_duty_third : null
         * leader_id : 4
         * driver_id : 2
         * day_duty_first_id : 25
         * day_duty_second_id : 13
         * day_duty_third_id : null
         * night_duty_first_id : 26
         * night_duty_second_id : 21
         * night_duty_third_id : null
         * time : 2017-02-06
         */

        private int _id;
        /**
         * Name fields can be empty strings while the matching id field is filled, as in the sample
         * where leader_name is empty but leader_id is 4, so display code cannot rely on a name
         * being present.
         */
        private String leader_name;
        private String driver_name;
        private String day_duty_first;
        private String day_duty_second;
        /**
         * Object, not String: null in the sample, and any non-null value must be cast by whoever
         * reads it.
         */
        private Object day_duty_third;
        private String night_duty_first;
        private String night_duty_second;
        private Object night_duty_third;
        /**
         * leader_id and driver_id are int here while the slot ids are String, so comparing them
         * needs a conversion, e.g. leader_id 4 against day_duty_first_id "25".
         */
        private int leader_id;
        private int driver_id;
        private String day_duty_first_id;
        private String day_duty_second_id;
        /**
         * Typed Object like the third slot it belongs to; expect null when that slot is empty.
         */
        private Object day_duty_third_id;
        private String night_duty_first_id;
        private String night_duty_second_id;
        private Object night_duty_third_id;
        /**
         * The roster date as text in year-month-day form, as in the sample; nothing in this class
         * parses or checks it.
         */
        private String time;

        /**
         * Returns 0, the int default, when _id was never set, which cannot be told apart from a
         * real ID of 0.
         */
        public int get_id() {
            return _id;
        }

        public void set_id(int _id) {
            this._id = _id;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getLeader_name() {
            return leader_name;
        }

        public void setLeader_name(String leader_name) {
            this.leader_name = leader_name;
        }

        public String getDriver_name() {
            return driver_name;
        }

        public void setDriver_name(String driver_name) {
            this.driver_name = driver_name;
        }

        public String getDay_duty_first() {
            return day_duty_first;
        }

        public void setDay_duty_first(String day_duty_first) {
            this.day_duty_first = day_duty_first;
        }

        public String getDay_duty_second() {
            return day_duty_second;
        }

        public void setDay_duty_second(String day_duty_second) {
            this.day_duty_second = day_duty_second;
        }

        /**
         * Returns Object; null when the third day slot is empty, so check before casting to
         * String.
         */
        public Object getDay_duty_third() {
            return day_duty_third;
        }

        public void setDay_duty_third(Object day_duty_third) {
            this.day_duty_third = day_duty_third;
        }

        public String getNight_duty_first() {
            return night_duty_first;
        }

        public void setNight_duty_first(String night_duty_first) {
            this.night_duty_first = night_duty_first;
        }

        public String getNight_duty_second() {
            return night_duty_second;
        }

        public void setNight_duty_second(String night_duty_second) {
            this.night_duty_second = night_duty_second;
        }

        public Object getNight_duty_third() {
            return night_duty_third;
        }

        public void setNight_duty_third(Object night_duty_third) {
            this.night_duty_third = night_duty_third;
        }

        /**
         * Like get_id, returns 0 rather than null when the value was never set.
         */
        public int getLeader_id() {
            return leader_id;
        }

        public void setLeader_id(int leader_id) {
            this.leader_id = leader_id;
        }

        public int getDriver_id() {
            return driver_id;
        }

        public void setDriver_id(int driver_id) {
            this.driver_id = driver_id;
        }

        public String getDay_duty_first_id() {
            return day_duty_first_id;
        }

        public void setDay_duty_first_id(String day_duty_first_id) {
            this.day_duty_first_id = day_duty_first_id;
        }

        public String getDay_duty_second_id() {
            return day_duty_second_id;
        }

        public void setDay_duty_second_id(String day_duty_second_id) {
            this.day_duty_second_id = day_duty_second_id;
        }

        /**
         * Same Object typing as the third slot id for nights below; callers must handle null and
         * cast.
         */
        public Object getDay_duty_third_id() {
            return day_duty_third_id;
        }

        public void setDay_duty_third_id(Object day_duty_third_id) {
            this.day_duty_third_id = day_duty_third_id;
        }

        public String getNight_duty_first_id() {
            return night_duty_first_id;
        }

        public void setNight_duty_first_id(String night_duty_first_id) {
            this.night_duty_first_id = night_duty_first_id;
        }

        public String getNight_duty_second_id() {
            return night_duty_second_id;
        }

        public void setNight_duty_second_id(String night_duty_second_id) {
            this.night_duty_second_id = night_duty_second_id;
        }

        public Object getNight_duty_third_id() {
            return night_duty_third_id;
        }

        public void setNight_duty_third_id(Object night_duty_third_id) {
            this.night_duty_third_id = night_duty_third_id;
        }
    }
}
