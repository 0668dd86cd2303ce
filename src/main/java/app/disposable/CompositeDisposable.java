/*
 * Holds Disposables and disposes them all together, once. A volatile disposed flag is checked
 * before and again inside synchronized(this), so once disposed the fast path skips the lock.
 * Adding after disposal disposes the newcomer at once. Removal only detaches unless
 * removeAndDispose is used. dispose() detaches the list under the lock, then runs disposeAll
 * outside it.
 */
package app.disposable;

import io.reactivex.internal.functions.ObjectHelper;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.util.ExceptionHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Created on the first add and set back to null by dispose(). It is a LinkedList, so the same
     * Disposable can be held twice, and remove drops only the first equal one.
     */
    List disposables;
    volatile boolean disposed;

    @Override
    public boolean removeAndDispose(Disposable d) {
        if (removeDisposable(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean addDisposable(Disposable d) {
        ObjectHelper.requireNonNull(d, "d is null");
        if (! disposed) {
            synchronized (this) {
                if (! disposed) {
                    List set = disposables;
                    if (set == null) {
                        set = new LinkedList();
                        disposables = set;
                    }
                    set.add(d);
                    return true;
                }
            }
        }
        // Reached only when the container is already disposed, so d is disposed at once rather
        // than kept.
        d.dispose();
        return false;
    }

    @Override
    public boolean removeDisposable(Disposable d) {
        ObjectHelper.requireNonNull(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            List set = disposables;
            // A null list means nothing was ever added, so there is nothing to remove.
            if (set == null || !set.remove(d)) {
                return false;
            }
        }
        return true;
    }

    void disposeAll(List set) {
        if (set == null) {
            return;
        }

        List errors = null;
        Iterator it = set.iterator();
        while (it.hasNext()) {
            try {
                ((Disposable)it.next()).dispose();
            } catch (Throwable ex) {
                // Fatal errors are rethrown at once and end the loop; others are kept so every
                // remaining item still gets disposed.
                Exceptions.throwIfFatal(ex);
                if (errors == null) {
                    errors = new ArrayList();
                }
                errors.add(ex);
            }
        }
        if (errors != null) {
            // A single failure is rethrown through wrapOrThrow; two or more are bundled into one
            // CompositeException.
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow((Throwable)errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        List set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = disposables;
            disposables = null;
        }

        disposeAll(set);
    }
}
