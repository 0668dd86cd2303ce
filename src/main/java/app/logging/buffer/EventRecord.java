package app.logging.buffer;

/**
 * A log call held back in a queue instead of being written.
 */
public interface EventRecord {
}
