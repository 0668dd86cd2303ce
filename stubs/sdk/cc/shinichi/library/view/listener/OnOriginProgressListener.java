// Stand-in for the BigImageViewer image preview (cc.shinichi.library), which no registry serves here:
// hears how far an image's loading is; view is the progress view shown over it.
package cc.shinichi.library.view.listener;

import android.view.View;

public interface OnOriginProgressListener {
    void progress(View view, int progress);

    void finish(View view);
}
