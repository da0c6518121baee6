/*
 * Owns a settable future. complete sets its value and returns false if the future is already done
 * or cancelled.
 */
package futures;

import com.google.common.util.concurrent.SettableFuture;

/**
 * Completes the future it belongs to.
 */
public final class Completer {
    public final SettableFuture<Object> future = SettableFuture.create();

    public boolean complete(Object value) {
        return future.set(value);
    }
}
