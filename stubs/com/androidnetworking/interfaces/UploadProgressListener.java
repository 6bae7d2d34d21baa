// Replacement for Fast Android Networking's UploadProgressListener, written for this project.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}
