/*
 * An image frame whose width and height are fixed when it is made; the class can be subclassed.
 */
package imaging;

public class ImageFrame {
    private final int width;
    private final int height;

    public ImageFrame(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
