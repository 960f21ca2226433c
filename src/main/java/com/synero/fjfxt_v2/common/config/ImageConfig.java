/*
 * Builds folder paths on the SD card under the stored "applicationtag" value, which is looked up
 * with "strong" as the extra argument, followed by a fixed subfolder such as "/netimage" or
 * "/files". getNetImagePath and getFilePath only compute paths. createImageDir and createDir also
 * create the folders.
 */
package com.synero.fjfxt_v2.common.config;

import android.content.Context;

import com.synero.fjfxt_v2.sp.AppShare;

import java.io.File;

import net.synero.common.androidutils.SDCardUtils;

public class ImageConfig {
    /**
     * Each subfolder name starts with "/" because it is appended directly to the tag string.
     */
    public static final String NETIMAGE = "/netimage";
    public static final String ICONS = "/icons";
    public static final String Files = "/files";
    public static final String YLFBT = "/ylfbt";

    public static String getNetImagePath(Context context) {
        File dir = new File(SDCardUtils.getSDCardPath());
        String temp = AppShare.getValue(context, "applicationtag", "strong") + ImageConfig.NETIMAGE;
        File file = new File(dir, temp);
        return file.getAbsolutePath();
    }

    public static String getFilePath(Context context) {
        File dir = new File(SDCardUtils.getSDCardPath());
        String temp = AppShare.getValue(context, "applicationtag", "strong") + ImageConfig.Files;
        File file = new File(dir, temp);
        return file.getAbsolutePath();
    }

    public static void createImageDir(Context context, String childDir) {
        // childDir is appended with no separator added, so it must start with "/" itself; for
        // example, YLFBT gives ".../netimage/ylfbt/".
        String temp = getNetImagePath(context) + childDir + File.separator;
        File file = new File(temp);
        // mkdirs also creates the tag and netimage folders if they are missing.
        file.mkdirs();
    }


    /**
     * sdCarchild must start with "/", for example ImageConfig.Files, so that it becomes a
     * subfolder of the tag folder rather than part of its name.
     */
    public static String createDir(Context context, String sdCarchild) {
        File rdir = new File(SDCardUtils.getSDCardPath());
        String temp = AppShare.getValue(context, "applicationtag", "strong") + sdCarchild + File.separator;
        File file = new File(rdir, temp);
        file.mkdirs();
        // File drops the trailing separator, so a tag of "strong" with "/files" returns
        // "<sdcard>/strong/files".
        return file.getAbsolutePath();
    }


}
