/*
 * Declares three plain constants, CHAT_LEFT, CHAT_RIGHT and ROUND, with no data.
 */
package com.belvinia.evnenia.image;

public enum Type {
    CHAT_LEFT,
    CHAT_RIGHT,
    ROUND
}
