/*
 * IDLE before any frame arrives; STREAMING once StreamTransform runs after the first capture.
 */
package preview;

public enum StreamState {
    IDLE, STREAMING
}
