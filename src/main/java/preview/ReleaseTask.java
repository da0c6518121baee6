/*
 * A single release action, held by the preview bridges until it is run.
 */
package preview;

public interface ReleaseTask {
    void release();
}
