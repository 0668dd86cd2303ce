// Stand-in for the BigImageViewer image preview (cc.shinichi.library), which no registry serves here:
// hears a tap on a previewed image.
package cc.shinichi.library.view.listener;

import android.view.View;

public interface OnBigImageClickListener {
    void onClick(View view, String url);
}
