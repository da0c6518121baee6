/*
 * Receives each total capture result until it reports itself done.
 */
package cameraimpl;

import android.hardware.camera2.TotalCaptureResult;

public interface ResultListener {
    /**
     * Returns true when the listener is done and can be dropped.
     */
    boolean onResult(TotalCaptureResult result);
}
