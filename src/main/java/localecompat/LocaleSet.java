/*
 * Wraps a platform locale holder; empty is a shared instance built over the platform's empty
 * locale list.
 */
package localecompat;

import android.os.LocaleList;

public final class LocaleSet {
    public static final LocaleSet empty = new LocaleSet(new PlatformLocaleSet(LocaleList.getEmptyLocaleList()));
    public final PlatformLocaleSet delegate;

    public LocaleSet(PlatformLocaleSet delegate) {
        this.delegate = delegate;
    }
}
