package share;

import cc.shinichi.library.tool.image.ShareEnum;

/**
 * Told which channel the user picked in the share dialog, with the content to share.
 */
public interface ShareListener {
    void share(String content, ShareEnum shareEnum);
}
