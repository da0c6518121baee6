/*
 * Accepts waiters that complete once a capture result reaches their sequence.
 */
package session;

public interface SessionTaskQueue {
    void enqueue(SessionUpdateWaiter waiter);
}
