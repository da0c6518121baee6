/*
 * Holds one camera's preview stream state and its pending flow future. updateState only stores the
 * value it is given, and state is null until the first call.
 */
package preview;

import cameraimpl.CameraDeviceInfo;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * The preview stream state of a camera; flowFuture is the running flow toward STREAMING.
 */
public final class StreamStateObserver {
    public final CameraDeviceInfo camera;
    public StreamState state;
    public boolean flowStarted;
    public ListenableFuture<?> flowFuture;

    public StreamStateObserver(CameraDeviceInfo camera) {
        this.camera = camera;
    }

    public void updateState(StreamState state) {
        this.state = state;
    }
}
