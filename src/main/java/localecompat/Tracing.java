/*
 * Each begin must be paired with an end on the same thread, as android.os.Trace requires.
 */
package localecompat;

import android.os.Trace;

public final class Tracing {
    public static void begin(String section) {
        Trace.beginSection(section);
    }

    public static void end() {
        Trace.endSection();
    }
}
