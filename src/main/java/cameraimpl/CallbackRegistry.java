/*
 * Keeps each capture listener with the executor it is told on. A completed capture becomes one
 * task per listener, run on that listener's executor.
 */
package cameraimpl;

import android.util.ArrayMap;

import app.dispatch.CameraTaskRunnable;

import camerastate.CaptureListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Executor;

import model.CaptureInfo;

/**
 * The capture listeners of a camera, each told on its own executor.
 */
public final class CallbackRegistry {
    public final HashSet<CaptureListener> listeners = new HashSet<>();
    public final ArrayMap<CaptureListener, Executor> listenerExecutors = new ArrayMap<>();

    /**
     * Adding a listener again keeps a single entry in the set and replaces its executor.
     */
    public void add(CaptureListener listener, Executor executor) {
        listeners.add(listener);
        listenerExecutors.put(listener, executor);
    }

    public void onCaptureCompleted(CaptureInfo info) {
        // A copy, since a listener may remove itself when told
        for (CaptureListener listener : new ArrayList<>(listeners)) {
            // Listeners are told in HashSet order, which is not fixed. Each gets its own
            // CameraTaskRunnable carrying it and the info, so the listeners are not run as one
            // batch on one thread.
            listenerExecutors.get(listener).execute(new CameraTaskRunnable(listener, 9, info));
        }
    }
}
