/*
 * tags() returns the same Tags object every time, so changes to its map are seen by every later
 * caller, and LinkedHashMap keeps insertion order.
 */
package imaging;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What is known of a captured frame: its tags by key, such as a capture stage id.
 */
public final class FrameInfo {
    private final Tags tags = new Tags();

    public Tags tags() {
        return tags;
    }

    public static final class Tags {
        public final Map<String, Object> tagMap = new LinkedHashMap<>();
    }
}
