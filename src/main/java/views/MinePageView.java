package views;

import android.graphics.Bitmap;

/**
 * The Mine tab as MinePagePresenter sees it.
 */
public interface MinePageView {
    void dismissLoading();

    /** The signed-in user changed or was reloaded: redraw everything. */
    void refreshUi();

    /** The wallet balance was loaded. */
    void showUserInfo();

    /** The app mode was switched; dayMode is true when it is now day. */
    void setNightMode(boolean dayMode);

    /** The blurred avatar for the header background. */
    void setAvatar(Bitmap blurred);
}
