package app.media;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Has the system media scanner add a saved file to the gallery, then runs the callback (on the
 * scanner's thread).
 */
public class MediaScanTask {

    public MediaScanTask(Context context, String path, Runnable onScanned) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null,
                (scannedPath, uri) -> {
                    if (onScanned != null) {
                        onScanned.run();
                    }
                });
    }
}
