/*
 * Tracks a camera's open state and the use cases its session streams. updateSession rebuilds the
 * streaming set from the registry, while the two open methods only set state.
 */
package cameraimpl;

import android.util.Log;

import camerastate.UseCaseStatus;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A camera's open state (2 pending open, 3 opening, 6 reopening) and the use cases its session
 * streams.
 */
public final class CameraRunner {
    public final UseCaseRegistry useCaseRegistry = new UseCaseRegistry();
    public final Set<String> streaming = new LinkedHashSet<>();
    public int state;
    // Whether no other client holds the camera
    public boolean cameraFree = true;

    public void debugLog(String message, Throwable error) {
        // Logs at debug level under the tag CameraRunner, with the error's stack trace.
        Log.d("CameraRunner", message, error);
    }

    public void updateSession() {
        // The set is rebuilt from scratch each time, so a use case that became inactive or
        // detached drops out. One counts only while both flags are true, and registration order is
        // kept.
        streaming.clear();
        useCaseRegistry.attachments.forEach((id, status) -> {
            if (status.active && status.attached) {
                streaming.add(id);
            }
        });
    }

    // Opens when the camera is free, else waits for it
    public void scheduleOpen(boolean fromReopen) {
        // For example, cameraFree false gives 2 and true gives 3.
        state = cameraFree ? 3 : 2;
    }

    // Opens even when another client holds the camera
    public void attemptOpen(boolean fromReopen) {
        state = 3;
    }

    public static final class UseCaseRegistry {
        public final LinkedHashMap<String, UseCaseStatus> attachments = new LinkedHashMap<>();
    }
}
