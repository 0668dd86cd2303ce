package app.logging;

/**
 * A named logger's calls, as BufferedLogger takes them: plain messages, a throwable, or a
 * pattern with one or two arguments.
 */
public interface LogFacade {

    void debug(String message);

    void info(String message);

    void warn(String message);

    void warn(String pattern, Object arg);

    void warn(String pattern, Object arg1, Object arg2);

    void error(String message);

    void error(String message, Throwable t);
}
