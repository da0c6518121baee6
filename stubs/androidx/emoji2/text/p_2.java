// Stand-in for emoji2's font loader (shrunk name p_2): the font the request found, the lock and the load callback.
package androidx.emoji2.text;

import android.content.Context;
import android.net.Uri;

import model.EmojiMetadata;

public class p_2 {
    public final Context a;
    public final Object d = new Object();
    public Callback h;
    private final FontInfo font;

    public p_2(Context a, FontInfo font, Callback h) {
        this.a = a;
        this.font = font;
        this.h = h;
    }

    public FontInfo d() {
        return font;
    }

    // Clean-up: the callback is dropped
    public void b() {
        synchronized (d) {
            h = null;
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
