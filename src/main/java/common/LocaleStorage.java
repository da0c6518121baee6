/*
 * Reads the stored app locales back from a private app file as a single tag string.
 */
package common;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class LocaleStorage {
    /**
     * The app locales stored in the app's files as comma-separated language tags; empty when none
     * are stored.
     */
    public static String readLocales(Context context) {
        try (FileInputStream input = context.openFileInput("app_locales")) {
            // trim drops surrounding whitespace and newlines, so a file holding "en-US,fr\n" reads
            // as en-US,fr. A missing file throws FileNotFoundException and gives the empty result.
            return new String(input.readAllBytes(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }
}
