// Stand-in for the BigImageViewer image preview (cc.shinichi.library), which no registry serves here:
// the share targets, in the order the share grids list them.
package cc.shinichi.library.tool.image;

public enum ShareEnum {
    SINA, QZONE, QQ, WEIXIN, WEIXIN_FRIEND, COPY_URL, MORE, DOWN, COUTI_FRIEND
}
