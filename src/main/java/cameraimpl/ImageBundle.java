/*
 * Collects captured images for a list of capture stage ids, with the key under which each image's
 * stage tag is stored.
 */
package cameraimpl;

import imaging.ImageFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of the capture stages in ids, told apart by their tag under tagKey.
 */
public final class ImageBundle {
    public final List<Integer> ids;
    public final String tagKey;
    public final List<ImageFrame> images = new ArrayList<>();

    public ImageBundle(List<Integer> ids, String tagKey) {
        this.ids = ids;
        this.tagKey = tagKey;
    }

    public void add(ImageFrame image) {
        // Images are appended in arrival order; nothing here checks their tag against ids.
        images.add(image);
    }
}
