/*
 * Holds the platform LocaleList that LocaleSet wraps as its delegate.
 */
package localecompat;

import android.os.LocaleList;

public final class PlatformLocaleSet {
    public final LocaleList locales;

    public PlatformLocaleSet(LocaleList locales) {
        this.locales = locales;
    }
}
