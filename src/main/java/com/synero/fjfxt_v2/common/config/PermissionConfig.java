/*
 * Fixed request codes from 100 to 107, all distinct, that tag runtime permission requests so the
 * result callback can tell which request is answering.
 */
package com.synero.fjfxt_v2.common.config;

/**权限请求码 **/
public class PermissionConfig {

    public static final int STORAGE_CODE = 100;
    //发送短信
    public static final int SEND_SMS_CODE = 101;
    //拨打电话
    public static final int CALL_PHONE_CODE = 102;
    //发送短信、拨打电话
    public static final int SEND_SMS_AND_CALL_PHONE = 103;

    public static final int FILESYSTEMS_CODE = 104;

    /**相机**/
    public static final int CAMERA_CODE = 105;
    /** 录音**/
    public static final int AUDIO_CODE = 106;
    /** 定位**/
    public static final int LOCATION_CODE = 107;



}
