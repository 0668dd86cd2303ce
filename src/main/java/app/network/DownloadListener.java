/*
 * Callbacks for transfer progress as a whole percent, for failure, and for completion.
 */
package app.network;

public interface DownloadListener {
    void onProgress(int percent);

    void onFailure();

    void onComplete();
}
