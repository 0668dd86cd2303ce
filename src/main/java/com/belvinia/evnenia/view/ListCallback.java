package com.belvinia.evnenia.view;

/**
 * Modes of a pull-down list: rows stay, or rows can be removed.
 */
public interface ListCallback {
    int NORMAL = 0;
    int REMOVEED = 1;
}
