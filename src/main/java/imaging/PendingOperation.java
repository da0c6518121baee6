/*
 * An operation awaiting its end, signalled through its single complete method.
 */
package imaging;

public interface PendingOperation {
    void complete();
}
