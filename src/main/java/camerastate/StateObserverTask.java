/*
 * Pairs a stream state observer with an active flag that starts true. Because the flag is atomic,
 * another thread can switch it off without a lock.
 */
package camerastate;

import java.util.concurrent.atomic.AtomicBoolean;

import preview.StreamStateObserver;

/**
 * Follows the camera state for its observer until it is deactivated.
 */
public final class StateObserverTask {
    public final AtomicBoolean active = new AtomicBoolean(true);
    public final StreamStateObserver observer;

    public StateObserverTask(StreamStateObserver observer) {
        this.observer = observer;
    }
}
