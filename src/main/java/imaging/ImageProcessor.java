/*
 * Takes image bundles to process and frees its resources on release.
 */
package imaging;

import cameraimpl.ImageBundle;

public interface ImageProcessor {
    void process(ImageBundle bundle);

    void release();
}
