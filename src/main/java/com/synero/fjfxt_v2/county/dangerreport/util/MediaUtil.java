/*
 * Builds storage paths for captured media under a fixed app folder on the SD card.
 * getMeidaFileName asks getOutputMediaFile for the folder of a type, which creates the folder if
 * needed. It then appends a timestamp to the second and an extension chosen by type. Unsupported
 * types or a folder that does not exist give an empty string.
 */
package com.synero.fjfxt_v2.county.dangerreport.util;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.synero.common.androidutils.SDCardUtils;
import net.synero.common.androidutils.StringUtils;

/**
 * 多媒体处理工具类
 */
public class MediaUtil {
    /**
     * Video and video recorder share the Videos folder and the .mp4 extension; the local picture
     * picker code maps to no folder.
     */
    public static final int MEDIA_TYPE_IMAGE = 1004;
    public static final int MEDIA_TYPE_VIDEO = 1005;
    public static final int MEDIA_TYPE_AUDIO = 1006;
    public static final int MEDIA_TYPE_VIDEO_RECORDER = 1007;
    public static final int MEDIA_TYPE_PICKER_PIC_LOCAL = 1008;

    //图片最大容量
    public static final long IMAGE_MAX_SIZE = 1048576;

    /**
     * 获取需要保存的文件名称.
     */
    public static String getMeidaFileName(int type) {
        // The name is exact only to the second, so two calls for the same type within one second
        // return the same path.
        DateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String tempfilename = sdf.format(Calendar.getInstance().getTime());
        //标准的文件名组成格式应由组成:路径(path)主名(filename)扩展名(suffix)三部分组成
        File file = new File(getOutputMediaFile(type));
        String path = "";
        // If the folder could not be created, an empty string is returned instead of a path inside
        // a missing folder.
        if (!file.exists()) {
            return "";
        }
        switch (type) {
            case MEDIA_TYPE_IMAGE:
                path = file.getAbsolutePath() + File.separator + tempfilename + ".jpg";
                break;
            case MEDIA_TYPE_VIDEO:
            case MEDIA_TYPE_VIDEO_RECORDER:
                path = file.getAbsolutePath() + File.separator + tempfilename + ".mp4";
                break;
            case MEDIA_TYPE_AUDIO:
                path = file.getAbsolutePath() + File.separator + tempfilename + ".mp3";
                break;
            default:
                break;
        }
        return path;
    }

    /**
     * 创建文件路径.
     */
    public static String getOutputMediaFile(int type) {
        String path = SDCardUtils.getSDCardPath() + File.separator + "acmeapps/fjfxt_V2";

        File mediaStorageDir = null;
        if (!StringUtils.isEmpty(path)) {
            mediaStorageDir = null;
            switch (type) {
                case MEDIA_TYPE_IMAGE: {
                    mediaStorageDir = new File(path + File.separator + "Images");
                    break;
                }
                case MEDIA_TYPE_VIDEO_RECORDER:
                case MEDIA_TYPE_VIDEO: {
                    mediaStorageDir = new File(path + File.separator + "Videos");
                    break;
                }
                case MEDIA_TYPE_AUDIO: {
                    mediaStorageDir = new File(path + File.separator + "Audios");
                    break;
                }
                default:
                    break;
            }
            // mkdirs also creates missing parent folders; its result is not checked here, so
            // getMeidaFileName checks existence itself.
            if (mediaStorageDir != null) {
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
            }
        }
        // Empty for types with no folder, such as MEDIA_TYPE_PICKER_PIC_LOCAL.
        return mediaStorageDir == null ? "" : mediaStorageDir.getAbsolutePath();
    }
}
