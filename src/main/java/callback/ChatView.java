package callback;

/**
 * The chat screen as ChatPresenter sees it. Each call carries the tag of the request or step it
 * answers.
 */
public interface ChatView {
    /** A step finished; data is its result (a position, a flag, a draft text) or null. */
    void onResult(int tag, Object data);

    /** A request failed with the server's status and message. */
    void onError(int tag, int code, String msg);
}
