/*
 * One object serves as both steps of the preview flow. apply wraps its input in a future that is
 * already complete, so the chain goes on without waiting. invoke then sets the observer to
 * STREAMING.
 */
package preview;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import functions.UnaryFunction;

/**
 * The steps after the first capture: the async step passes the value on, the plain step marks the
 * stream STREAMING.
 */
public final class StreamTransform implements AsyncFunction<Object, Object>, UnaryFunction {
    public final StreamStateObserver observer;

    public StreamTransform(StreamStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public ListenableFuture<Object> apply(Object value) {
        return Futures.immediateFuture(value);
    }

    @Override
    public Object invoke(Object value) {
        observer.updateState(StreamState.STREAMING);
        // The null result carries no value; only the state change matters.
        return null;
    }
}
