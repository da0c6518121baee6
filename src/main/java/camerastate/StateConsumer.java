/*
 * Takes a state value of any type for its implementer to act on.
 */
package camerastate;

public interface StateConsumer {
    void accept(Object value);
}
