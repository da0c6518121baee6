/*
 * Parses a comma-separated string of language tags into a LocaleList, keeping their order.
 */
package delegate;

import android.os.LocaleList;

public final class LocaleLists {
    public static LocaleList fromTags(String tags) {
        return LocaleList.forLanguageTags(tags);
    }
}
