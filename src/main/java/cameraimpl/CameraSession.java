/*
 * Wraps a camera runner with a ready flag, which starts false and is what isReady reports.
 */
package cameraimpl;

/**
 * ready: the camera can be taken back from another client at once.
 */
public final class CameraSession {
    public final CameraRunner controller;
    public boolean ready;

    public CameraSession(CameraRunner controller) {
        this.controller = controller;
    }

    public boolean isReady() {
        return ready;
    }
}
