// Stand-in for the user-action listener of the app's modified JiaoZi player (cn.jzvd), which no
// registry serves: the served player (cn.jzvd:jiaozivideoplayer) has no such type.
package cn.jzvd;

public interface JCUserAction {
    /** type 0: play tapped in a list. */
    void onEvent(int type, int screen, Object... objects);
}
