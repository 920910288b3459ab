// Stand-in for Qupai's QupaiUploadListener: hears how an upload goes.
package com.duanqu.qupai.upload;

public interface QupaiUploadListener {
    void onUploadProgress(String taskId, long uploadedBytes, long totalBytes);

    void onUploadError(String taskId, int errorCode, String message);

    void onUploadComplte(String taskId, int statusCode, String response);
}
