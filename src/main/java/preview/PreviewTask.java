/*
 * Attaching a completer registers a capture listener on the camera, so the wait starts at that
 * moment. StreamCallback later unregisters whatever is still in the shared list when the flow
 * ends, whether it succeeded or failed.
 */
package preview;

import cameraimpl.CameraDeviceInfo;

import camerastate.CaptureListener;

import futures.Completer;
import futures.Resolver;

import java.util.List;

import model.CaptureInfo;

/**
 * Completes on the camera's first completed capture; its listener is also put in listeners so
 * that the flow can remove it.
 */
public final class PreviewTask implements Resolver {
    public final CameraDeviceInfo camera;
    public final List<Object> listeners;

    public PreviewTask(StreamStateObserver observer, CameraDeviceInfo camera, List<Object> listeners) {
        this.camera = camera;
        this.listeners = listeners;
    }

    @Override
    public String attachCompleter(Completer completer) {
        CaptureListener listener = new CaptureListener() {
            @Override
            public void onCaptureCompleted(CaptureInfo info) {
                completer.complete(null);
                // The listener removes itself after completing, so later captures do not call
                // complete again.
                camera.removeListener(this);
            }
        };
        listeners.add(listener);
        camera.addListener(listener);
        return "waitForCaptureResult";
    }
}
