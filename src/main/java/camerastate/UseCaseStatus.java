/*
 * Two flags for a use case; CameraRunner streams it only while both are true.
 */
package camerastate;

public final class UseCaseStatus {
    public boolean active;
    public boolean attached;
}
