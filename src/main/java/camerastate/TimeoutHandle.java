/*
 * An interface with no methods; an implementer carries only its identity.
 */
package camerastate;

public interface TimeoutHandle {
}
