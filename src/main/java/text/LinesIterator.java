/*
 * Lines are produced one at a time, each scanned from start up to the next \n or \r. The
 * terminator is left out of the line, and \r\n counts as a single break. An empty text yields
 * exactly one empty line.
 */
package text;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the lines of a text split at \r\n, \n or \r; the last piece is returned even when
 * it is empty.
 */
public final class LinesIterator implements Iterator<String> {
    private final String text;
    // -1 once the last piece has been returned
    private int start;

    public LinesIterator(String text) {
        this.text = text;
    }

    @Override
    public boolean hasNext() {
        return start >= 0;
    }

    @Override
    public String next() {
        if (start < 0) {
            throw new NoSuchElementException();
        }
        int end = start;
        while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r') {
            end++;
        }
        String line = text.substring(start, end);
        // For "a\r\nb", the first call stops at index 1, returns "a" and skips two characters to
        // index 3; the next returns "b" and sets -1. For "a\n", the second call returns "".
        start = end == text.length() ? -1 : end + (text.startsWith("\r\n", end) ? 2 : 1);
        return line;
    }
}
