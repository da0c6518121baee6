/*
 * Holds the SurfaceView bridge that observes preview requests for this host.
 */
package preview;

public final class PreviewHost {
    public final SurfaceViewBridge requestObserver;

    public PreviewHost(SurfaceViewBridge requestObserver) {
        this.requestObserver = requestObserver;
    }
}
