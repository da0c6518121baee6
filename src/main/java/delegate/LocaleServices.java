/*
 * Reads and sets the app's locales through a LocaleManager passed as Object, a class that exists
 * from Android 13. Anything else makes the cast throw ClassCastException.
 */
package delegate;

import android.app.LocaleManager;
import android.os.LocaleList;

public final class LocaleServices {
    public static LocaleList applicationLocales(Object localeManager) {
        return ((LocaleManager) localeManager).getApplicationLocales();
    }

    public static void applyLocales(Object localeManager, LocaleList locales) {
        ((LocaleManager) localeManager).setApplicationLocales(locales);
    }
}
