/*
 * Runs one of two actions, picked by kind, on an untyped target and argument. If their types don't
 * match the kind, run throws ClassCastException.
 */
package futures;

import android.app.Application;

import recreation.LifecycleWatcher;

/**
 * A posted step of a recreation: kind 5 gives the watcher the activity's token, kind 6 unregisters
 * the watcher from the application.
 */
public final class QueuedTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public QueuedTask(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        // Kind 5 stores the argument in the watcher's token field. Every other kind takes the
        // unregister branch, with target as the Application and argument as the watcher.
        if (kind == 5) {
            ((LifecycleWatcher) target).token = argument;
        } else {
            ((Application) target).unregisterActivityLifecycleCallbacks((LifecycleWatcher) argument);
        }
    }
}
