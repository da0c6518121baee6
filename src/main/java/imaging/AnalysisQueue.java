/*
 * Holds the analyzer and, guarded by lock, one pending task and one pending image. analyze passes
 * a frame straight to the analyzer on the caller's thread.
 */
package imaging;

import java.util.function.Consumer;

/**
 * Keeps the newest image waiting while an analysis task is queued.
 */
public final class AnalysisQueue {
    public final Object lock = new Object();
    public final Consumer<ImageFrame> analyzer;
    /**
     * Each is a single slot, not a queue, so a new value replaces the one already waiting.
     */
    public Runnable pendingTask;
    public ImageFrame pendingImage;

    public AnalysisQueue(Consumer<ImageFrame> analyzer) {
        this.analyzer = analyzer;
    }

    public void analyze(ImageFrame image) {
        analyzer.accept(image);
    }
}
