package contract;

import com.belvinia.evnenia.mvp.presenter.UpdataState;

/**
 * The link detail screen as LinkDetailPresenter sees it.
 */
public interface LinkDetailView {
    /** An action on the link (200/201 vote, 202/203 save, 250 related, 300 detail) changed state. */
    void updateState(int actionCode, UpdataState state);

    /** Runs a script in the page's web view. */
    void evaluateJs(String script);
}
