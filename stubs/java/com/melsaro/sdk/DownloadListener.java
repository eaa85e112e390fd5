// Stand-in for the Aria downloader's download listener interface (shaded into the root package).
package com.melsaro.sdk;

public interface DownloadListener<T> {

    void onStart(T task);

    void onComplete(T task);
}
