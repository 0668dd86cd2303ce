package app.disposable;

import io.reactivex.disposables.Disposable;

/**
 * Containers take ownership of what is added. Once a container is disposed, anything added later
 * is disposed immediately instead of being kept.
 */
public interface DisposableContainer {
    /**
     * Adds a Disposable to this container or disposes it if the
     * container has been disposed.
     * @param d the Disposable to add or dispose, not null
     * @return false if the container has been disposed
     */
    boolean addDisposable(Disposable d);

    /**
     * Removes and disposes the given Disposable if it has been added to
     * this container.
     * @param d the Disposable to remove and dispose, not null
     * @return true if the operation was successful
     */
    boolean removeAndDispose(Disposable d);

    /**
     * Removes (but does not dispose) the given Disposable if it has been added to
     * this container.
     * @param d the Disposable to remove, not null
     * @return true if the operation was successful
     */
    boolean removeDisposable(Disposable d);
}
