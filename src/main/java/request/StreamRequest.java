/*
 * Each request gets its own SettableFuture. The holder completes it with a surface or cancels it,
 * and callers wait on completionFuture.
 */
package request;

import android.util.Size;
import android.view.Surface;

import com.google.common.util.concurrent.SettableFuture;

/**
 * A request for a surface of the given resolution; completionFuture gets the surface.
 */
public final class StreamRequest {
    public final Size resolution;
    public final SettableFuture<Surface> completionFuture = SettableFuture.create();

    public StreamRequest(Size resolution) {
        this.resolution = resolution;
    }
}
