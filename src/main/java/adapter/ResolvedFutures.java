/*
 * Turns a Resolver into a future: the resolver is handed a fresh Completer, and that completer's
 * future is returned for the resolver to complete later.
 */
package adapter;

import com.google.common.util.concurrent.ListenableFuture;

import futures.Completer;
import futures.Resolver;

public final class ResolvedFutures {
    /**
     * The future that the resolver completes.
     */
    public static ListenableFuture<Object> of(Resolver resolver) {
        Completer completer = new Completer();
        // The name the resolver returns is dropped.
        resolver.attachCompleter(completer);
        return completer.future;
    }
}
