// Stand-in for the BigImageViewer image preview (cc.shinichi.library), which no registry serves here:
// told the image and the target the user chose to share it to.
package cc.shinichi.library.view.listener;

import cc.shinichi.library.tool.image.ShareEnum;

public interface OnBigImageShareListener {
    void share(String url, ShareEnum shareEnum);
}
