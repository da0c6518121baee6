// Stand-in for emoji2's font request config: only its font loader, with the font the request found, the lock and the load callback.
package androidx.emoji2.text;

import android.content.Context;
import android.net.Uri;

import model.EmojiMetadata;

public class FontRequestEmojiCompatConfig {
    public static class FontRequestMetadataLoader {
        public final Context context;
        public final Object lock = new Object();
        public Callback callback;
        private final FontInfo font;

        public FontRequestMetadataLoader(Context context, FontInfo font, Callback callback) {
            this.context = context;
            this.font = font;
            this.callback = callback;
        }

        /**
         * Returns the given font without fetching. emoji2 instead asks the font provider and
         * throws when the fetch result is not OK.
         */
        public FontInfo retrieveFontInfo() {
            return font;
        }

        // The callback is dropped
        public void cleanUp() {
            synchronized (lock) {
                callback = null;
            }
        }
    }

    public interface Callback {
        void onLoaded(EmojiMetadata metadata);

        void onFailed(Throwable error);
    }

    public static final class FontInfo {
        public final Uri uri;
        public final int resultCode;

        public FontInfo(Uri uri, int resultCode) {
            this.uri = uri;
            this.resultCode = resultCode;
        }
    }
}
