/*
 * Adapts a plain one-argument function to Guava's AsyncFunction: the function runs at once and its
 * result comes back in an already-completed future.
 */
package futures;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import functions.UnaryFunction;

/**
 * An async step whose future is the plain function's result.
 */
public final class AsyncFunctionAdapter implements AsyncFunction<Object, Object> {
    public final UnaryFunction function;

    public AsyncFunctionAdapter(UnaryFunction function) {
        this.function = function;
    }

    @Override
    public ListenableFuture<Object> apply(Object value) {
        // The function runs on whichever thread calls apply. If it throws, the exception leaves
        // apply, and Guava's transformAsync turns that into a failed future.
        return Futures.immediateFuture(function.invoke(value));
    }
}
