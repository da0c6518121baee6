/*
 * Handles a session's closed and ready events; each method takes a callback of this same type.
 */
package cameraimpl;

public interface SessionStateCallback {
    void handleClosed(SessionStateCallback callback);

    void handleReady(SessionStateCallback callback);
}
