/*
 * ResolvedFutures.of passes in a fresh completer and drops the returned name.
 */
package futures;

/**
 * Starts the work that completes the given completer, and names it.
 */
public interface Resolver {
    String attachCompleter(Completer completer);
}
