/*
 * Declares an empty entity type with no fields or behavior.
 */
package com.belvinia.evnenia.entity;

public class LinkItem {
}
