/*
 * As a result listener, it compares each result's sequence id with id. It completes the completer
 * and returns true only once that id is reached; otherwise it returns false.
 */
package session;

import android.hardware.camera2.TotalCaptureResult;

import cameraimpl.ResultListener;

import futures.Completer;

/**
 * Completes once a capture result of sequence id or later arrives.
 */
public final class SessionUpdateWaiter implements ResultListener {
    public final long id;
    public final Completer completer;

    public SessionUpdateWaiter(long id, Completer completer) {
        this.id = id;
        this.completer = completer;
    }

    @Override
    public boolean onResult(TotalCaptureResult result) {
        // Example: with id 5, a result of sequence 4 returns false, while one of sequence 6
        // completes the waiter and returns true.
        if (result.getSequenceId() < id) {
            return false;
        }
        completer.complete(null);
        return true;
    }
}
