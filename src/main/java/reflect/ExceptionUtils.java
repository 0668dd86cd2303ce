/*
 * Throws the given Throwable unchanged; the null return of rethrow is never reached.
 */
package reflect;

public abstract class ExceptionUtils {

    public static Exception rethrow(Throwable t) throws Throwable {
        sneakyThrow(t);
        return null;
    }

    private static void sneakyThrow(Throwable t) throws Throwable {
        throw t;
    }

}
