package com.belvinia.evnenia.download;

/**
 * Progress of one picture download, from start to finish.
 */
public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    void onFinish();
}
