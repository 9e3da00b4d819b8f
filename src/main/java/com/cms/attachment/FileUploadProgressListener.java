/*
 * Callback receiving total and uploaded byte counts during an upload.
 */
package com.cms.attachment;

/**
 * 报告文件上传的进度。
 */
public interface FileUploadProgressListener {
    public void reportUploadProgress(long total, long uploaded);
}
