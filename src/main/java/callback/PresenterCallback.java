package callback;

/**
 * The settings screen as SettingsPresenter sees it.
 */
public interface PresenterCallback {
    /** A request finished; result is its request code (1: the account was logged out or changed). */
    void onResult(int result);

    /** Loading is over, successful or not. */
    void complete();
}
