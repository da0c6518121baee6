/*
 * Bundles an image sink, its surface and a listener told of closing, with a lock object and a
 * closed flag kept beside them.
 */
package imaging;

import android.view.Surface;

public final class ImageWriterHolder {
    public final Object lock = new Object();
    public final ImageSink reader;
    public final Surface surface;
    public final CloseListener closeListener;
    public boolean closed;

    public ImageWriterHolder(ImageSink reader, Surface surface, CloseListener closeListener) {
        this.reader = reader;
        this.surface = surface;
        this.closeListener = closeListener;
    }

    public interface CloseListener {
        void notifyClosed();
    }
}
