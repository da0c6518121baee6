/*
 * Process-wide state held in static fields, shared by every delegate subclass. Delegates are held
 * weakly, so an entry in the set doesn't keep its delegate alive, and ArraySet itself is not
 * thread-safe.
 */
package delegate;

import android.util.ArraySet;

import java.lang.ref.WeakReference;

import localecompat.LocaleSet;

/**
 * What the app's delegates share: the live ones, the locales the app asked for, and whether the
 * stored locales were synced to the platform.
 */
public abstract class AppDelegate {
    public static final ArraySet<WeakReference<AppDelegate>> activeDelegates = new ArraySet<>();
    public static LocaleSet requestedLocales;
    public static boolean frameworkSyncChecked;
}
