/*
 * Thin helpers over Guava's Futures: chaining an async step into a ChainedFuture, adding a
 * callback, and copying one future's outcome into a Completer.
 */
package futures;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

public final class FutureUtils {
    public static <I, O> ChainedFuture<O> transformAsync(ListenableFuture<I> future, AsyncFunction<? super I, ? extends O> function, Executor executor) {
        // Guava runs the function on executor once the input succeeds. A failed or cancelled input
        // fails or cancels the result without running it.
        return ChainedFuture.from(Futures.transformAsync(future, function, executor));
    }

    public static <V> void addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
        Futures.addCallback(future, callback, executor);
    }

    /**
     * Completes the setter with the future's outcome; with cancel, cancelling the setter's future
     * cancels the source too.
     */
    public static void propagate(boolean cancel, ListenableFuture<?> future, Completer setter, Executor executor) {
        Futures.addCallback(future, new FutureCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // complete returns false if the setter's future is already done, for example
                // cancelled, and that result is ignored.
                setter.complete(result);
            }

            @Override
            public void onFailure(Throwable error) {
                // A cancelled source arrives here with a CancellationException, so the setter
                // fails with that exception instead of being cancelled.
                setter.future.setException(error);
            }
        }, executor);
        if (cancel) {
            // directExecutor runs this check on the thread that completes the setter, and
            // cancel(true) asks the source to interrupt work in progress. Without cancel,
            // cancelling the setter leaves the source running.
            setter.future.addListener(() -> {
                if (setter.future.isCancelled()) {
                    future.cancel(true);
                }
            }, MoreExecutors.directExecutor());
        }
    }
}
