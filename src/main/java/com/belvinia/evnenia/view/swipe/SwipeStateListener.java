package com.belvinia.evnenia.view.swipe;

/**
 * Told when a swipe menu row finishes opening (true) or closing (false).
 */
public interface SwipeStateListener {
    void onStateChanged(boolean open);
}
