/*
 * A thin wrapper that forwards every call to the Guava future inside it.
 */
package futures;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * A future that further steps are chained onto; cancelling it cancels the step it stands for.
 */
public final class ChainedFuture<V> extends ForwardingListenableFuture.SimpleForwardingListenableFuture<V> {
    private ChainedFuture(ListenableFuture<V> future) {
        super(future);
    }

    public static <V> ChainedFuture<V> from(ListenableFuture<V> future) {
        // An argument that already is a ChainedFuture is returned as it is rather than wrapped
        // again, so repeated calls to from never nest wrappers.
        return future instanceof ChainedFuture ? (ChainedFuture<V>) future : new ChainedFuture<>(future);
    }
}
