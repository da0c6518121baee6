/*
 * SurfaceHolder callbacks keep currentSize up to date, and every size change retries completion.
 * tryToComplete hands the surface over at most once per callback. It does so only when a request
 * is set and resolution equals the current size.
 */
package preview;

import android.util.Size;
import android.view.SurfaceHolder;

import request.StreamRequest;

/**
 * Gives the holder's surface to the request once the surface has the requested resolution.
 */
public final class SurfaceCallback implements SurfaceHolder.Callback {
    public final SurfaceViewBridge owner;
    public StreamRequest request;
    public Size resolution;
    public Size currentSize;
    public boolean surfaceProvided;

    SurfaceCallback(SurfaceViewBridge owner) {
        this.owner = owner;
    }

    // A request that has its surface already is not affected
    public void cancelPending() {
        if (request != null) {
            request.completionFuture.cancel(true);
        }
    }

    public boolean tryToComplete() {
        // After surfaceDestroyed, currentSize is null and never equals resolution, so nothing is
        // provided until a new size arrives. resolution must be non-null whenever request is set,
        // or this throws NullPointerException.
        if (surfaceProvided || request == null || !resolution.equals(currentSize)) {
            return false;
        }
        request.completionFuture.set(owner.surfaceView.getHolder().getSurface());
        // Once this flag is true, every later size change returns false at once instead of setting
        // the future again.
        surfaceProvided = true;
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        currentSize = new Size(width, height);
        tryToComplete();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the size makes tryToComplete fail until surfaceChanged reports a size again.
        currentSize = null;
    }
}
