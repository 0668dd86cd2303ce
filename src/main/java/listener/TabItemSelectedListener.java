package listener;

/**
 * Selection events of the main screen's bottom tab strip.
 */
public interface TabItemSelectedListener {
    /** A tab other than the current one was tapped; old is the index of the previous tab. */
    void onSelected(int index, int old);

    /** The current tab was tapped again. */
    void onRepeatClick(int index);
}
