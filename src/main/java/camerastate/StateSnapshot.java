/*
 * An immutable record of one camera state value.
 */
package camerastate;

public final class StateSnapshot {
    public final CameraState state;

    public StateSnapshot(CameraState state) {
        this.state = state;
    }
}
