/*
 * Declares an empty abstract class with no members, fields or behavior.
 */
package com.belvinia.evnenia.activity;

public abstract class AbstractPlaceholder {
}
