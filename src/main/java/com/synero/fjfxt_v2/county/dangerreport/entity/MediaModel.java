/*
 * Describes one attachment, or a button entry in the upload list, by name, type, path and
 * thumbnail path. All four are strings that stay null until set.
 */
package com.synero.fjfxt_v2.county.dangerreport.entity;

/**
 * 多媒体附件实体类
 */
public class MediaModel {
    /**
     * 文件名
     */
    private String fileName;
    /**
     * 文件类型（image/video，或上传列表的 ADD/DELETE 按钮标识）
     */
    private String fileType;
    /**
     * 文件路径（本地路径或下载地址）
     */
    private String filePath;
    /**
     * 缩略图路径
     */
    private String thumbPath;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    /**
     * No check is made, so any string is kept exactly as given.
     */
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
