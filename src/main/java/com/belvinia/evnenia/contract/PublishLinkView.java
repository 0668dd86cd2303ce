package com.belvinia.evnenia.contract;

import com.belvinia.evnenia.view.callback.PublishCallback;

/**
 * The screen PublishLinkPresenter publishes for; it is told the results through PublishCallback.
 */
public interface PublishLinkView extends PublishCallback {
}
