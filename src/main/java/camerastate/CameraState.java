/*
 * The stages of a camera's lifecycle, from pending open through to released.
 */
package camerastate;

public enum CameraState {
    PENDING_OPEN, OPENING, OPEN, CLOSING, CLOSED, RELEASING, RELEASED
}
