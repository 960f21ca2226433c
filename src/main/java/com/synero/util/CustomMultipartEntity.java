package com.synero.util;

/**
 * 多文件上传实体，其 {@link ProgressListener} 报告已发送的字节数。
 */
public class CustomMultipartEntity {

    /**
     * 上传进度监听
     */
    public interface ProgressListener {
        /**
         * @param num       已发送的字节数
         * @param totalSize 总字节数
         */
        void transferred(long num, long totalSize);

        /**
         * @return true 时停止上传
         */
        boolean isStop();
    }
}
