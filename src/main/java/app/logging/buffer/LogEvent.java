/*
 * Mutable record of one buffered log call, filled through setters by the buffered logger. Only the
 * wrapped logger has a public getter; the other fields are package-private and readable within
 * app.logging.buffer.
 */
package app.logging.buffer;

import org.slf4j.event.Level;
import org.slf4j.helpers.SubstituteLogger;

public class LogEvent implements EventRecord {
    Level level;
    long timestamp;

    public SubstituteLogger getLogger() {
        return logger;
    }

    SubstituteLogger logger;
    String loggerName;

    String message;
    /**
     * Null for calls made without pattern arguments.
     */
    Object[] args;
    Throwable throwable;

    String threadName;

    public void setArgs(Object[] args) {
        this.args = args;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setLogger(SubstituteLogger logger) {
        this.logger = logger;
    }

    public void setLoggerName(String loggerName) {
        this.loggerName = loggerName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


}
