package com.belvinia.evnenia.view.swipe;

/**
 * Told when the menu revealed by swiping a list row is tapped.
 */
public interface SwipeCallback {
    void onMenuClick(int position);
}
