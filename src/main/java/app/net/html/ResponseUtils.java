/*
 * Static helpers that take a jsoup Connection.Response and return a Response, a StreamParser or a
 * String; the class is abstract, so it is not instantiated directly.
 */
package app.net.html;

import org.jsoup.Connection;
import org.jsoup.parser.StreamParser;

public abstract class ResponseUtils {
    public static Connection.Response bufferResponse(Connection.Response response) {
        throw new UnsupportedOperationException();
    }

    public static StreamParser parseStream(Connection.Response response) {
        throw new UnsupportedOperationException();
    }

    public static String bodyAsString(Connection.Response response) {
        throw new UnsupportedOperationException();
    }
}
