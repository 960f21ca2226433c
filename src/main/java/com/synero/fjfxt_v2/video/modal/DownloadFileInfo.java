package com.synero.fjfxt_v2.video.modal;

/**
 * 文件下载实体类
 */
public class DownloadFileInfo {
    public long total;//总共大小
    public long down;//已经下载的大小
    public String url;
    public String state;

    /**
     * 构造文件信息
     *
     * @param url
     */
    public DownloadFileInfo(String url) {
        this.url = url;
    }

    /**
     * 获取下载的百分比
     *
     * @return
     */
    public double getPercent() {
        // A zero or unknown (-1) total gives 0 rather than a negative share; down 512 of 2048
        // gives 0.25.
        return total <= 0 ? 0 : down * 1.0 / total;
    }

}
