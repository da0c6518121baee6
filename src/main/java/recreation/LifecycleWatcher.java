/*
 * Lifecycle callbacks record when the watched instance starts and when it is destroyed. On a later
 * pause of an activity with the same token and hash code, destroyed but never started, the
 * platform stop call is posted to the front of the main queue at most once. Fields and methods
 * come from RecreateSupport by reflection.
 */
package recreation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import common.Logger;

/**
 * Watches an activity being recreated below API 28; when the old instance is destroyed without
 * having been stopped, it stops it through the activity thread.
 */
public final class LifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    // The token of the activity being recreated, set once the recreation is under way
    public Object token;
    private Activity activity;
    /**
     * The hash code is kept because activity is cleared on destroy; the pause check compares hash
     * codes to recognise the same instance.
     */
    private final int hash;
    private boolean started;
    private boolean destroyed;
    private boolean stopQueued;

    public LifecycleWatcher(Activity activity) {
        this.activity = activity;
        this.hash = activity.hashCode();
    }

    @Override
    public void onActivityStarted(Activity started) {
        if (started == activity) {
            this.started = true;
        }
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (destroyed == activity) {
            activity = null;
            this.destroyed = true;
        }
    }

    @Override
    public void onActivityPaused(Activity paused) {
        // The conditions are checked left to right and stop at the first false one, so queueStop
        // runs only for a destroyed, never-started instance not yet queued.
        if (destroyed && !stopQueued && !started && queueStop(paused)) {
            stopQueued = true;
            token = null;
        }
    }

    private boolean queueStop(Activity paused) {
        try {
            Object current = RecreateSupport.tokenField.get(paused);
            // Reference equality on the token plus an equal hash code identify the paused activity
            // as the watched one; any mismatch leaves it alone.
            if (current != token || paused.hashCode() != hash) {
                return false;
            }
            Object thread = RecreateSupport.activityThreadField.get(paused);
            RecreateSupport.mainHandler.postAtFrontOfQueue(() -> {
                try {
                    // The three-argument stop is used when present, otherwise the two-argument
                    // one. If both are null, the NullPointerException is caught and only logged.
                    if (RecreateSupport.stopMethodThreeArgs != null) {
                        RecreateSupport.stopMethodThreeArgs.invoke(thread, current, false, "recreate");
                    } else {
                        RecreateSupport.stopMethodTwoArgs.invoke(thread, current, false);
                    }
                } catch (Exception e) {
                    Logger.error("LifecycleWatcher", "Could not stop the recreated activity: " + e);
                }
            });
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Activity created, Bundle state) {
    }

    @Override
    public void onActivityResumed(Activity resumed) {
    }

    @Override
    public void onActivityStopped(Activity stopped) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity saved, Bundle state) {
    }
}
