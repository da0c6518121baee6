/*
 * Holds one closeable session so it can be passed around and closed later.
 */
package session;

public final class SessionRef {
    public final AutoCloseable session;

    public SessionRef(AutoCloseable session) {
        this.session = session;
    }
}
