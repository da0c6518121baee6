/*
 * Queues tasks and hands them to the underlying executor one at a time, each wrapped in a
 * CameraTaskRunnable over this runner. active holds the task handed over most recently. Both
 * methods lock the runner, so the queue and active change together.
 */
package execution;

import app.dispatch.CameraTaskRunnable;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs its tasks one after another on the executor.
 */
public final class SerialRunner implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;
    private Runnable active;

    public SerialRunner(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable task) {
        tasks.add(new CameraTaskRunnable(this, 6, task));
        // A task that arrives while another is active only waits in the queue.
        if (active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        // poll gives null on an empty queue, which leaves active null so that the next execute
        // starts the chain again.
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
