// Stand-in for PagerBottomTabStrip (me.majiajie:pager-bottom-tab-strip), which no registry serves here:
// the listener of the bottom tab bar's selection.
package me.majiajie.pagerbottomtabstrip.listener;

public interface OnTabItemSelectedListener {

    /** A new item was selected; old is the one selected before. */
    void onSelected(int index, int old);

    /** The selected item was tapped again. */
    void onRepeat(int index);
}
