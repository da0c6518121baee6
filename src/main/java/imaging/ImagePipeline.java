/*
 * Lock guards the closed and processing flags; onImageProcessed reads both while holding it, so
 * the check and the release happen as one step.
 */
package imaging;

/**
 * Hands each captured frame to its processor, and releases the processor once it is closed and
 * idle.
 */
public final class ImagePipeline {
    public final Object lock = new Object();
    public final ImageProcessor processor;
    public FrameInfo pendingInfo;
    public boolean closed;
    public boolean processing;

    public ImagePipeline(ImageProcessor processor) {
        this.processor = processor;
    }

    public void onImageProcessed() {
        synchronized (lock) {
            // Release is skipped while processing is true, so a closed pipeline still waits for
            // the frame in flight.
            if (closed && !processing) {
                processor.release();
            }
        }
    }
}
