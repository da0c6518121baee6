/*
 * A sink of images whose only operation is closing it.
 */
package imaging;

public interface ImageSink {
    void close();
}
