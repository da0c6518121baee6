/*
 * Keeps one piece of work until runPending runs it.
 */
package delegate;

/**
 * Work put off until the action runs.
 */
public final class DeferredAction {
    public Runnable pending;

    public static void runPending(DeferredAction action) {
        Runnable work = action.pending;
        // The slot is cleared before the work runs, so it runs at most once even if the work calls
        // runPending again.
        action.pending = null;
        if (work != null) {
            work.run();
        }
    }
}
