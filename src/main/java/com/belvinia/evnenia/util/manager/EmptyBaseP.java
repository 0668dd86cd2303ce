/*
 * Declares an empty abstract class that carries no fields or methods.
 */
package com.belvinia.evnenia.util.manager;

public abstract class EmptyBaseP {

}
