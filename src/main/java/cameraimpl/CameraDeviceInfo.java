/*
 * Exposes adding and removing capture listeners for a camera, both going through its controller.
 */
package cameraimpl;

import app.dispatch.CameraTaskRunnable;

import camerastate.CaptureListener;

/**
 * The camera as its users see it; capture listeners go to its controller's registry.
 */
public final class CameraDeviceInfo {
    public final CameraController controller;

    public CameraDeviceInfo(CameraController controller) {
        this.controller = controller;
    }

    public void addListener(CaptureListener listener) {
        // Runnable::run tells the listener on whichever thread reports the capture, with no hop to
        // another executor.
        controller.callbackRegistry.add(listener, Runnable::run);
    }

    public void removeListener(CaptureListener listener) {
        // Removal runs at once on the caller's thread, as a task built over the controller.
        new CameraTaskRunnable(controller, 8, listener).run();
    }
}
