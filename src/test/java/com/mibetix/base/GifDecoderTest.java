/*
 * Checks that GifDecoder decodes a minimal one-frame GIF built in memory even when the stream
 * hands over one byte per read. It also checks that decode returns 1 both when the stream ends
 * inside the colour table and when the header declares no colour table.
 */
package com.mibetix.base;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class GifDecoderTest {

    /** A 1x1 GIF: header, global colour table (optional), transparency, one frame, trailer. */
    private static byte[] gif(boolean colorTable) {
        // The header's byte at index 10 is nonzero only when colorTable is true, so gif(false)
        // declares no global table and also carries no table bytes.
        byte[] header = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) (colorTable ? 0x80 : 0), 0, 0};
        byte[] table = colorTable ? new byte[]{(byte) 255, (byte) 255, (byte) 255, 0, 0, 0} : new byte[0];
        byte[] rest = {0x21, (byte) 0xF9, 4, 1, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B};
        byte[] gif = new byte[header.length + table.length + rest.length];
        System.arraycopy(header, 0, gif, 0, header.length);
        System.arraycopy(table, 0, gif, header.length, table.length);
        System.arraycopy(rest, 0, gif, header.length + table.length, rest.length);
        return gif;
    }

    @Test
    public void gifReadInSmallChunksDecodes() {
        // Capping every bulk read at one byte makes each read short, so the decode only succeeds
        // if a short read is not taken as the end of the data.
        InputStream oneByteAtATime = new FilterInputStream(new ByteArrayInputStream(gif(true))) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        GifDecoder decoder = new GifDecoder();

        assertEquals(0, decoder.decode(oneByteAtATime));
        assertEquals(1, decoder.getFrameCount());
    }

    @Test
    public void gifWithoutAUsableColorTableIsAFormatError() {
        // The header is 13 bytes and the table 6, so keeping 16 bytes stops after 3 table bytes
        // and the stream ends inside the table.
        byte[] cutInTable = new byte[16];
        System.arraycopy(gif(true), 0, cutInTable, 0, cutInTable.length);

        assertEquals(1, new GifDecoder().decode(new ByteArrayInputStream(cutInTable)));
        assertEquals(1, new GifDecoder().decode(new ByteArrayInputStream(gif(false))));
    }
}
