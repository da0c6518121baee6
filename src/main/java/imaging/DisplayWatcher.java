/*
 * Holds the display state source fixed when it is made.
 */
package imaging;

public final class DisplayWatcher {
    public final DisplayStateSource source;

    public DisplayWatcher(DisplayStateSource source) {
        this.source = source;
    }
}
