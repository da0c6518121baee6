/*
 * Wraps another frame, but takes its width and height from the given size rather than from the
 * wrapped frame.
 */
package imaging;

import android.util.Size;

/**
 * A frame at the given size, with the info it was captured with.
 */
public final class SettableImage extends ImageFrame {
    public final ImageFrame frame;
    public final FrameInfo info;

    public SettableImage(ImageFrame frame, Size size, FrameInfo info) {
        super(size.getWidth(), size.getHeight());
        this.frame = frame;
        this.info = info;
    }
}
