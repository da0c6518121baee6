/*
 * Gives an executor that posts each task to the main thread's looper, where it runs after the work
 * already queued there.
 */
package common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainExecutors {
    public static Executor main() {
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
