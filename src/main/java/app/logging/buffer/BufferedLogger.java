/*
 * Implements the logging facade by turning each call into a LogEvent and adding it to a shared
 * queue rather than writing it. Each event records the time, level, wrapped SubstituteLogger, its
 * name, message, arguments, throwable and calling thread name. Every public method goes through
 * logWithoutMarker, so events are built with a null marker.
 */
package app.logging.buffer;

import java.util.Queue;

import app.logging.LogFacade;

import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.SubstituteLogger;

public class BufferedLogger implements LogFacade {
    String name;
    SubstituteLogger wrappedLogger;
    Queue queue;

    /**
     * The name is read from the wrapped logger once, here, so a null logger fails at construction.
     */
    public BufferedLogger(SubstituteLogger logger, Queue queue) {
        this.wrappedLogger = logger;
        this.name = wrappedLogger.getName();
        this.queue = queue;
    }

    private void logWithoutMarker(Level level,final String message,final Object[] argArray,final Throwable t) {
        log(level,null,message,argArray,t);
    }

    /**
     * Timestamp and thread name are taken at call time, so they describe the logging thread rather
     * than whatever later reads the queue.
     */
    private void log(final Level level,final Marker marker,final String message,final Object[] argArray,final Throwable t) {
        LogEvent event = new LogEvent();
        event.setTimestamp(System.currentTimeMillis());
        event.setLevel(level);
        event.setLogger(wrappedLogger);
        event.setLoggerName(name);
        event.setMessage(message);
        event.setArgs(argArray);
        event.setThrowable(t);
        event.setThreadName(Thread.currentThread().getName());
        queue.add(event);
    }

    @Override
    public void debug(String message) {
        logWithoutMarker(Level.DEBUG,message,null,null);
    }

    @Override
    public void error(String message) {
        logWithoutMarker(Level.ERROR,message,null,null);
    }

    @Override
    public void info(String message) {
        logWithoutMarker(Level.INFO,message,null,null);
    }

    @Override
    public void warn(String message) {
        logWithoutMarker(Level.WARN,message,null,null);
    }

    @Override
    public void error(String message, Throwable t) {
        logWithoutMarker(Level.ERROR,message,null,t);
    }

    @Override
    public void warn(String pattern, Object arg) {
        // Arguments are packed into an array unformatted; no pattern substitution happens here.
        logWithoutMarker(Level.WARN,pattern,new Object[] { arg },null);
    }

    @Override
    public void warn(String pattern, Object arg1, Object arg2) {
        logWithoutMarker(Level.WARN,pattern,new Object[] { arg1, arg2 },null);
    }
}
