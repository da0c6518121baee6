/*
 * Details of a failed capture, passed to CaptureListener.onCaptureFailed; the class declares no
 * members.
 */
package failure;

public class CaptureFailureInfo {
}
