/*
 * A task that can be cancelled, optionally interrupting it while it runs.
 */
package tasks;

public interface CancellableTask {
    void cancel(boolean mayInterrupt);
}
