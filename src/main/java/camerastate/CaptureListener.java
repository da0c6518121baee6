/*
 * Three capture events with empty default bodies: completed with its info, failed with failure
 * details, and cancelled.
 */
package camerastate;

import failure.CaptureFailureInfo;

import model.CaptureInfo;

/**
 * Told of each capture; a listener overrides what it needs.
 */
public abstract class CaptureListener {
    public void onCaptureCompleted(CaptureInfo info) {
    }

    public void onCaptureFailed(CaptureFailureInfo failure) {
    }

    public void onCaptureCancelled() {
    }
}
