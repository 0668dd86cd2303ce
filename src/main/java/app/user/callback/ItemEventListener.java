/*
 * Callback for an item, typed as Object, being selected, deleted or updated.
 */
package app.user.callback;

public interface ItemEventListener {

    void onSelected(Object item);

    void onDeleted(Object item);

    void onUpdated(Object item);

}
