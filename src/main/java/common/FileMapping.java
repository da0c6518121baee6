/*
 * Maps the whole file behind a content uri into memory, read-only.
 */
package common;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class FileMapping {
    /**
     * The file behind the uri mapped read-only, or null when it can't be opened.
     */
    public static MappedByteBuffer map(Context context, Uri uri) {
        // The descriptor and the stream both close when the method returns. The mapping stays
        // valid after its channel closes, as FileChannel.map allows.
        try (ParcelFileDescriptor file = context.getContentResolver().openFileDescriptor(uri, "r");
             FileInputStream input = new FileInputStream(file.getFileDescriptor())) {
            FileChannel channel = input.getChannel();
            // Mapping from 0 to size covers the whole file. A missing file raises
            // FileNotFoundException, an IOException, and so gives null.
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (IOException e) {
            return null;
        }
    }
}
