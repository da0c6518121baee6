/*
 * Callback state for one camera session, with a flag recording cancellation.
 */
package cameraimpl;

public final class SessionCallback {
    public final CameraSession session;
    public boolean cancelled;

    public SessionCallback(CameraSession session) {
        this.session = session;
    }
}
