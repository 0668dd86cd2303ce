package callback;

/**
 * Results of ApplyPresenter's steps of a community application (reading the notice, answering
 * the questions, submitting).
 */
public interface ApplyCallback {
    /** Seconds left before the notice may be confirmed; 0 when the countdown is over. */
    void onCountDown(int remaining);

    /** The step of the given type succeeded. */
    void onSuccess(int type);

    /** The step of the given type failed with the server's message and code. */
    void onError(int type, String msg, int errCode);
}
