/*
 * Opens the first font whose fetch succeeded and builds a typeface from its file, in the given
 * style.
 */
package fontfactory;

import android.content.Context;
import android.graphics.Typeface;
import android.os.ParcelFileDescriptor;

import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import java.io.IOException;

/**
 * Builds a typeface from the first font file that was fetched.
 */
public class TypefaceFactory {
    /**
     * One shared instance of the factory.
     */
    public static final TypefaceFactory impl = new TypefaceFactory();

    public Typeface createFromFonts(Context context, FontRequestEmojiCompatConfig.FontInfo[] fonts, int style) {
        for (FontRequestEmojiCompatConfig.FontInfo font : fonts) {
            // Fonts whose resultCode isn't 0 are passed over, and if none is left the result is
            // null.
            if (font.resultCode == 0) {
                try (ParcelFileDescriptor file = context.getContentResolver().openFileDescriptor(font.uri, "r")) {
                    // The descriptor closes on return, after the typeface is built. An IOException
                    // on the first usable font gives null without trying any later font.
                    return Typeface.create(new Typeface.Builder(file.getFileDescriptor()).build(), style);
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
