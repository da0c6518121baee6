/*
 * Keeps listeners waiting for capture results in a set, so a duplicate is stored once and there is
 * no fixed order.
 */
package cameraimpl;

import java.util.HashSet;

/**
 * Holds the listeners waiting for capture results; task 11 hands each result to them.
 */
public final class CaptureResultDispatcher {
    public final HashSet<ResultListener> pendingListeners = new HashSet<>();
}
