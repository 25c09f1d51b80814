/*
 * Download callback whose three methods do nothing, so subclasses override only the events they
 * need.
 */
package com.valrorio.baitu.okhttpfinal.jar;

public class DownloadListener {

    public void onProgress(DownloadInfo downloadInfo) {
    }

    public void onFinish(DownloadInfo downloadInfo) {
    }

    public void onError(DownloadInfo downloadInfo) {
    }
}
