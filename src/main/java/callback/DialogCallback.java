package callback;

/**
 * The login dialog and the password screens as LoginPresenter sees them.
 */
public interface DialogCallback {
    /** Logged in; complete is false while the user's profile is still to be filled in. */
    void onLoginSuccess(boolean complete);

    /** A verification code was sent, by SMS or (voice) by a call. */
    void onCodeSent(boolean success, boolean voice);

    /** A step other than logging in finished: 5 profile saved, 6 and 8 password set, 701 avatar uploaded. */
    void onResult(int code);

    void showLoading();

    /** The page to show changed (LoginPresenter.getPageType()). */
    void refreshPage();
}
