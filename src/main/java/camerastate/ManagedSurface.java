/*
 * A surface with a use count and a closed flag, both guarded by one lock. Its termination future
 * completes once the count is zero while the surface is closed, whichever of close or the last
 * decrement comes second. Static counters track surfaces across the process, and each creation is
 * logged with them.
 */
package camerastate;

import android.util.Log;

import app.dispatch.CameraTaskRunnable;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import common.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A surface shared by its users; it terminates once it is closed and no longer used.
 */
public class ManagedSurface {
    /**
     * These counts are shared by every surface, and a creation raises both.
     */
    public static final AtomicInteger usedCount = new AtomicInteger();
    public static final AtomicInteger totalCount = new AtomicInteger();
    public final Object lock = new Object();
    public final SettableFuture<Void> terminationFuture = SettableFuture.create();
    public boolean closed;
    public int useCount;

    public ManagedSurface() {
        // Both counts are raised before logging, so the first surface made logs total_surfaces=1.
        logCounts("Surface created", usedCount.incrementAndGet(), totalCount.incrementAndGet());
        // The stack trace tells where a surface that ends with an error was made
        terminationFuture.addListener(new CameraTaskRunnable(this, 21, Log.getStackTraceString(new Exception())), MoreExecutors.directExecutor());
    }

    public void incrementUseCount() {
        synchronized (lock) {
            useCount++;
        }
    }

    public void decrementUseCount() {
        synchronized (lock) {
            // Going from 1 to 0 after close ends the surface, while a decrement on an open surface
            // only lowers the count. Doing both steps under the lock keeps close and the last
            // decrement from both missing the zero.
            if (--useCount == 0 && closed) {
                terminationFuture.set(null);
            }
        }
    }

    public void close() {
        synchronized (lock) {
            closed = true;
            if (useCount == 0) {
                // Closing an unused surface ends it at once. A second close sets the future again,
                // which SettableFuture ignores once it is done.
                terminationFuture.set(null);
            }
        }
    }

    public void logCounts(String message, int used, int total) {
        Logger.debug("DeferrableSurface", message + "[total_surfaces=" + total + ", used_surfaces=" + used + "](" + this + ")");
    }
}
