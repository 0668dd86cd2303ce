/*
 * Observable base holding one value, fixed at construction and readable only within its package.
 */
package app.holder;

import java.util.Observable;

public abstract class ValueHolder extends Observable {
    final Object value;

    protected ValueHolder(Object value) {
        this.value = value;
    }
}
