/*
 * Closes a session, rethrowing any checked or unchecked exception wrapped in a RuntimeException.
 */
package session;

public final class SessionClosers {
    public static void close(AutoCloseable session) {
        try {
            session.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
