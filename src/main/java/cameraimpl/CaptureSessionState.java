/*
 * Marks a capture session released and completes its release future.
 */
package cameraimpl;

import com.google.common.util.concurrent.SettableFuture;

public final class CaptureSessionState {
    public final SettableFuture<Void> releaseFuture = SettableFuture.create();
    public boolean released;

    public static void finish(CaptureSessionState state) {
        // The flag is set before the future completes, so every listener the future runs already
        // sees released as true.
        state.released = true;
        state.releaseFuture.set(null);
    }
}
