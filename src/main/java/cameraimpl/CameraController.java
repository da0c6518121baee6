/*
 * Holds a camera's listener registry, its result dispatcher and the sequence of its latest session
 * update. Session-update waiters handed to enqueue join the dispatcher's pending result listeners.
 */
package cameraimpl;

import session.SessionTaskQueue;
import session.SessionUpdateWaiter;

/**
 * Controls a camera's capture session; sequence is the id of its latest session update.
 */
public final class CameraController implements SessionTaskQueue {
    public final CallbackRegistry callbackRegistry = new CallbackRegistry();
    public final CaptureResultDispatcher dispatcher = new CaptureResultDispatcher();
    public long sequence;

    public long currentSequence() {
        return sequence;
    }

    @Override
    public void enqueue(SessionUpdateWaiter waiter) {
        // pendingListeners is a set, so a waiter enqueued twice is kept once.
        dispatcher.pendingListeners.add(waiter);
    }
}
