/*
 * A reopen task bound to the camera runner it works on.
 */
package cameraimpl;

public final class ReopenTask {
    public final CameraRunner owner;

    public ReopenTask(CameraRunner owner) {
        this.owner = owner;
    }
}
