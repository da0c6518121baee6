/*
 * The bridge registers its own SurfaceCallback on the view's holder when it is built. Each new
 * request goes to a CameraTaskRunnable posted to the view, so it is handled on the UI thread.
 */
package preview;

import android.view.SurfaceView;

import app.dispatch.CameraTaskRunnable;

import request.StreamRequest;

/**
 * Shows the preview on a SurfaceView; each request gets the view's surface once it has the
 * requested size.
 */
public final class SurfaceViewBridge {
    public final SurfaceView surfaceView;
    /**
     * This runs before the constructor body sets surfaceView; the callback reads surfaceView only
     * later, when it completes a request.
     */
    public final SurfaceCallback surfaceCallback = new SurfaceCallback(this);
    public ReleaseTask releaseTask;

    public SurfaceViewBridge(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        surfaceView.getHolder().addCallback(surfaceCallback);
    }

    public void onNewRequest(StreamRequest request) {
        surfaceView.post(new CameraTaskRunnable(this, 2, request));
    }
}
