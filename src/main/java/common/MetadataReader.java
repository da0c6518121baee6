/*
 * Walks the font's table directory to the meta table, then that table's data maps to the Emji
 * entry, and returns a slice over that entry's bytes. Every read is absolute, so the font's
 * position never moves, though its byte order is left set to big-endian.
 */
package common;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the emoji metadata of an OpenType font: the "Emji" data map of its "meta" table.
 */
public final class MetadataReader {
    private static final int META_TAG = 0x6D657461;
    private static final int EMJI_TAG = 0x456D6A69;

    public static ByteBuffer read(ByteBuffer font) throws IOException {
        font.order(ByteOrder.BIG_ENDIAN);
        // The table count is an unsigned 16-bit value at offset 4, masked so that counts above
        // 32767 stay positive. Records start at 12 and are 16 bytes each, with the table offset 8
        // bytes in, so 3 tables are read at 12, 28 and 44.
        int tableCount = font.getShort(4) & 0xFFFF;
        for (int table = 12; table < 12 + 16 * tableCount; table += 16) {
            if (font.getInt(table) != META_TAG) {
                continue;
            }
            int meta = font.getInt(table + 8);
            // A data map record is a tag, an offset from the table start and a length
            for (int map = meta + 16; map < meta + 16 + 12 * font.getInt(meta + 12); map += 12) {
                if (font.getInt(map) == EMJI_TAG) {
                    ByteBuffer data = font.duplicate();
                    // The limit is set first so that the position lands inside the new window. A
                    // map with offset 40 and length 100 yields font bytes 1040 to 1139, and the
                    // slice shares the font's content.
                    data.limit(meta + font.getInt(map + 4) + font.getInt(map + 8));
                    data.position(meta + font.getInt(map + 4));
                    return data.slice();
                }
            }
        }
        throw new IOException("Cannot read metadata.");
    }
}
