/*
 * The future calls one of two callbacks, and both run the same cleanup. That cleanup drops the
 * observer's reference to the flow and unregisters every listener that PreviewTask added to the
 * shared list.
 */
package preview;

import cameraimpl.CameraDeviceInfo;

import camerastate.CaptureListener;

import com.google.common.util.concurrent.FutureCallback;

import java.util.List;

/**
 * Ends a stream-state flow either way: the flow is dropped and its capture listeners removed.
 */
public final class StreamCallback implements FutureCallback<Object> {
    public final StreamStateObserver observer;
    public final List<Object> listeners;
    public final CameraDeviceInfo camera;

    public StreamCallback(StreamStateObserver observer, List<Object> listeners, CameraDeviceInfo camera, int kind) {
        this.observer = observer;
        this.listeners = listeners;
        this.camera = camera;
    }

    @Override
    public void onSuccess(Object result) {
        finish();
    }

    @Override
    public void onFailure(Throwable error) {
        finish();
    }

    private void finish() {
        observer.flowFuture = null;
        for (Object listener : listeners) {
            // Each entry is cast to CaptureListener, so the list must hold only capture listeners,
            // which is what PreviewTask adds.
            camera.removeListener((CaptureListener) listener);
        }
        // The list is cleared after the loop rather than inside it, so it is never changed while
        // it is being iterated.
        listeners.clear();
    }
}
