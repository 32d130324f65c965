/*
 * Decodes a GIF byte stream into a list of full-canvas ARGB frames, each with a delay in
 * milliseconds. decode resets state and reads the header and global color table. readContents then
 * walks the stream block by block. Extensions set the loop count and the delay, transparency and
 * disposal for the next image. Each image descriptor is LZW-decoded by decodeBitmapData into color
 * indices, then composited over the previous frame. All parsing helpers share the status field,
 * which a read failure sets to 1 and which stops the loop; the getters report results after decode
 * returns.
 */
package com.mibetix.base;

import java.io.InputStream;
import java.util.Vector;

public final class GifDecoder {
    /**
     * One decoded frame: pixels covers the whole width*height canvas row by row, and delay is in
     * milliseconds.
     */
    static final class Frame {
        public int delay;
        public int[] pixels;

        public Frame(int[] pixels, int delay) {
            this.pixels = pixels;
            this.delay = delay;
        }
    }

    /**
     * 0 while decoding succeeds and 1 once a step fails; decode returns it.
     */
    protected int status;
    protected InputStream in;
    protected int width;
    protected int height;
    protected boolean hasGlobalColorTable;
    protected int globalColorTableSize;
    /**
     * Defaults to 1 and changes only when a NETSCAPE2.0 extension carries a loop sub-block.
     */
    protected int loopCount = 1;
    protected int[] globalColorTable;
    protected int[] localColorTable;
    /**
     * Points at the current image's local table if it has one, else at the global table.
     */
    protected int[] activeColorTable;
    protected int backgroundIndex;
    protected int bgColor;
    protected int previousBgColor;
    protected int pixelAspect;
    protected boolean hasLocalColorTable;
    protected boolean interlace;
    protected int localColorTableSize;
    protected int frameX;
    protected int frameY;
    protected int frameWidth;
    protected int frameHeight;
    protected int lastFrameX;
    protected int lastFrameY;
    protected int lastFrameWidth;
    protected int lastFrameHeight;
    protected int[] currentPixels;
    /**
     * The last composited frame, used as the base that the next frame is drawn onto.
     */
    protected int[] previousPixels;
    /**
     * Holds one data sub-block; 256 bytes fit the largest length a one-byte count can give.
     */
    protected byte[] block = new byte[256];
    protected int blockSize = 0;
    protected int disposalMethod = 0;
    protected int lastDisposal = 0;
    protected boolean hasTransparency = false;
    protected int delay = 0;
    protected int transparentIndex;
    /**
     * LZW string tables, allocated on first use and reused for every frame; 4096 is the 12-bit
     * code limit.
     */
    protected short[] prefixTable;
    protected byte[] suffixTable;
    protected byte[] pixelStack;
    /**
     * Color indices of the current image, frameWidth*frameHeight long; the array is reused and
     * only ever grown.
     */
    protected byte[] pixels;
    protected Vector<Frame> frames;
    protected int frameCount;

    /**
     * Returns the delay of frame n in milliseconds, or -1 when n is out of range, and also leaves
     * that value in the delay field.
     */
    public final int getDelay(int n) {
        this.delay = -1;
        if (n >= 0 && n < this.frameCount) {
            this.delay = this.frames.elementAt(n).delay;
        }
        return this.delay;
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    public final int getLoopCount() {
        return this.loopCount;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * Wraps n modulo the frame count, so with 3 frames getFrame(4) returns frame 1; returns null
     * before any frame exists.
     */
    public final int[] getFrame(int n) {
        if (this.frameCount <= 0) {
            return null;
        }
        return this.frames.elementAt(n % this.frameCount).pixels;
    }

    /**
     * Returns 0 when the whole stream parsed and 1 otherwise; the stream is closed either way.
     */
    public final int decode(InputStream inputStream) {
        this.status = 0;
        this.frameCount = 0;
        this.frames = new Vector<>();
        this.globalColorTable = null;
        this.localColorTable = null;
        this.in = inputStream;
        readHeader();
        if (!isError()) {
            readContents();
            if (this.frameCount < 0) {
                this.status = 1;
            }
        }
        try {
            inputStream.close();

        } catch (Exception e) {

        }
        return this.status;
    }

    private boolean isError() {
        return this.status != 0;
    }

    /**
     * Returns the next byte (0-255), or -1 at end of stream; an I/O exception sets the error
     * status and yields 0.
     */
    private int read() {
        int curByte = 0;
        try {
            curByte = this.in.read();
        } catch (Exception e) {
            this.status = 1;
        }
        return curByte;
    }

    /**
     * A sub-block starts with its length byte. A length of 0 is the terminator and leaves
     * blockSize at 0, which stops the loops that call this.
     */
    private int readBlock() {
        this.blockSize = read();
        int n = 0;
        if (this.blockSize > 0) {
            n = readFully(this.block, this.blockSize);
            if (n < this.blockSize) {
                this.status = 1;
            }
        }
        return n;
    }

    /**
     * Reads until length bytes are in buffer or the stream ends; returns how many were read.
     */
    private int readFully(byte[] buffer, int length) {
        int n = 0;
        try {
            int count = 0;
            while (n < length && (count = this.in.read(buffer, n, length - n)) != -1) {
                n += count;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return n;
    }

    /**
     * Each entry is three bytes r, g, b packed as opaque ARGB, so 0x10 0x20 0x30 becomes
     * 0xFF102030. The table always has 256 slots, so any byte index stays in bounds. On a short
     * read it returns null and sets the error status.
     */
    private int[] readColorTable(int n) {
        int nbytes = 3 * n;
        int[] tab = null;
        byte[] bytes = new byte[nbytes];
        int bytesRead = readFully(bytes, nbytes);
        if (bytesRead < nbytes) {
            this.status = 1;
        } else {
            tab = new int[256];
            int i = 0;
            int j = 0;
            while (i < n) {
                int r = bytes[j++] & 255;
                int g = bytes[j++] & 255;
                int b = bytes[j++] & 255;
                tab[i++] = 255 << 24 | r << 16 | g << 8 | b;
            }
        }
        return tab;
    }

    /**
     * Dispatches on the GIF block introducer until the trailer or an error; an unknown introducer
     * counts as an error.
     */
    private void readContents() {
        boolean done = false;
        while (!done && !isError()) {
            switch (read()) {
                // extension introducer
                case 33:
                    // Extension labels follow the GIF format: 1 (plain text) and 254 (comment) are
                    // skipped, 249 sets up the next image, and 255 is an application block.
                    switch (read()) {
                        case 1:
                            skipBlock();
                            break;
                        // graphic control extension
                        case 249:
                            // Skips the block size byte; packed holds the disposal method in bits
                            // 2-4 and the transparency flag in bit 0.
                            read();
                            int packed = read();

                            this.disposalMethod = (packed & 28) >> 2;
                            if (this.disposalMethod == 0) {
                                // A graphic control extension with disposal 0 is treated as 1
                                // (leave in place).
                                this.disposalMethod = 1;
                            }
                            this.hasTransparency = (packed & 1) != 0;
                            // The delay is stored in hundredths of a second, so multiplying by 10
                            // gives milliseconds: 5 becomes 50.
                            this.delay = readShort() * 10;
                            this.transparentIndex = read();
                            // Consumes the block terminator.
                            read();
                            break;
                        case 254:
                            skipBlock();
                            break;
                        // application extension
                        case 255:
                            readBlock();
                            // The first 11 bytes of the block name the application; only
                            // NETSCAPE2.0 is parsed, and any other is skipped.
                            String app = "";
                            for (int i = 0; i < 11; i++) {
                                app = app + ((char) this.block[i]);
                            }
                            if (!app.equals("NETSCAPE2.0")) {
                                skipBlock();
                                break;
                            } else {
                                readNetscapeExt();
                                break;
                            }
                        default:
                            skipBlock();
                            break;
                    }
                    break;
                // image descriptor
                case 44:
                    // Image position and size within the canvas, each a little-endian 16-bit
                    // value.
                    this.frameX = readShort();
                    this.frameY = readShort();
                    this.frameWidth = readShort();
                    this.frameHeight = readShort();
                    int packed = read();
                    this.hasLocalColorTable = (packed & 128) != 0;
                    // The low three bits give the table size as 2^(bits+1), so 7 gives 256
                    // entries.
                    this.localColorTableSize = (int) Math.pow(2.0d, (packed & 7) + 1);
                    this.interlace = (packed & 64) != 0;
                    if (this.hasLocalColorTable) {
                        this.localColorTable = readColorTable(this.localColorTableSize);
                        this.activeColorTable = this.localColorTable;
                    } else {
                        this.activeColorTable = this.globalColorTable;
                        // Without a local table, a background index equal to the transparent index
                        // makes the background color transparent black.
                        if (this.backgroundIndex == this.transparentIndex) {
                            this.bgColor = 0;
                        }
                    }
                    int savedColor = 0;
                    // Temporarily zeroes the transparent entry. Every table color has alpha 255,
                    // so only that entry is 0, and the paste loop below leaves those pixels
                    // showing what lies beneath. The entry is restored after the frame.
                    if (this.hasTransparency && this.activeColorTable != null) {
                        savedColor = this.activeColorTable[this.transparentIndex];
                        this.activeColorTable[this.transparentIndex] = 0;
                    }
                    if (this.activeColorTable == null) {
                        this.status = 1;
                    }
                    if (!isError()) {
                        decodeBitmapData();
                        // Skips any sub-blocks left after the image data, including the
                        // terminator.
                        skipBlock();
                        if (!isError()) {
                            this.frameCount++;
                            this.currentPixels = new int[(this.width * this.height)];
                            int[] dest = new int[(this.width * this.height)];
                            // Builds the base canvas from the previous frame's disposal. 1 keeps
                            // the previous frame, 2 clears its rectangle, and 3 goes back to an
                            // earlier stored frame. With no previous frame the base stays all
                            // zero.
                            if (this.lastDisposal > 0) {
                                if (this.lastDisposal == 3) {
                                    int n = this.frameCount - 2;
                                    if (n > 0) {
                                        this.previousPixels = getFrame(n - 1);
                                    } else {
                                        this.previousPixels = null;
                                    }
                                }
                                if (this.previousPixels != null) {
                                    dest = this.previousPixels.clone();
                                    if (this.lastDisposal == 2) {
                                        int c = 0;
                                        // The cleared area takes the previous background color, or
                                        // stays transparent (0) when this frame has transparency.
                                        if (!this.hasTransparency) {
                                            c = this.previousBgColor;
                                        }
                                        for (int y = 0; y < this.lastFrameHeight; y++) {
                                            // Walks the previous frame's rectangle row by row
                                            // within the flat width*height array.
                                            int start = ((this.lastFrameY + y) * this.width) + this.lastFrameX;
                                            int end = start + this.lastFrameWidth;
                                            for (int k = start; k < end; k++) {
                                                dest[k] = c;
                                            }
                                        }
                                    }
                                }
                            }
                            // Interlaced images store rows in four passes: every 8th row from 0,
                            // every 8th from 4, every 4th from 2, then every 2nd from 1. For a
                            // height of 10 the rows arrive in the order 0, 8, 4, 2, 6, 1, 3, 5, 7,
                            // 9.
                            int pass = 1;
                            int inc = 8;
                            int iline = 0;
                            for (int row = 0; row < this.frameHeight; row++) {
                                int line = row;
                                if (this.interlace) {
                                    if (iline >= this.frameHeight) {
                                        pass++;
                                        switch (pass) {
                                            case 2:
                                                iline = 4;
                                                break;
                                            case 3:
                                                iline = 2;
                                                inc = 4;
                                                break;
                                            case 4:
                                                iline = 1;
                                                inc = 2;
                                                break;
                                        }
                                    }
                                    line = iline;
                                    iline += inc;
                                }
                                int destLine = line + this.frameY;
                                // Rows that fall below the canvas are skipped.
                                if (destLine < this.height) {
                                    int lineOffset = destLine * this.width;
                                    int dx = lineOffset + this.frameX;
                                    int dlim = dx + this.frameWidth;
                                    // Clips the row at the canvas's right edge so a wide frame
                                    // does not spill into the next row.
                                    if (lineOffset + this.width < dlim) {
                                        dlim = lineOffset + this.width;
                                    }
                                    // The source index walks the stored row in order, so clipped
                                    // pixels at the end of the row are simply not read.
                                    int sx = row * this.frameWidth;
                                    int target = dx;
                                    while (target < dlim) {
                                        int index = this.pixels[sx] & 255;
                                        int color = this.activeColorTable[index];
                                        // A zero color is the transparent entry set above;
                                        // skipping it keeps the base pixel.
                                        if (color != 0) {
                                            dest[target] = color;
                                        }
                                        sx++;
                                        target++;
                                    }
                                }
                            }
                            this.currentPixels = dest;
                            this.frames.addElement(new Frame(this.currentPixels, this.delay));
                            if (this.hasTransparency) {
                                this.activeColorTable[this.transparentIndex] = savedColor;
                            }

                            // Remembers this frame's disposal and rectangle for the next image. It
                            // also resets the per-image settings, so a later image without a
                            // graphic control extension gets no delay or transparency.
                            this.lastDisposal = this.disposalMethod;
                            this.lastFrameX = this.frameX;
                            this.lastFrameY = this.frameY;
                            this.lastFrameWidth = this.frameWidth;
                            this.lastFrameHeight = this.frameHeight;
                            this.previousPixels = this.currentPixels;
                            this.previousBgColor = this.bgColor;
                            this.disposalMethod = 0;
                            this.hasTransparency = false;
                            this.delay = 0;
                            this.localColorTable = null;
                        }
                    }
                    break;
                // trailer
                case 59:
                    done = true;
                    break;
                default:
                    this.status = 1;
                    break;
            }
        }
    }

    private void readHeader() {
        String id = "";
        // Reads the 6-byte signature, such as GIF89a, but checks only the GIF prefix.
        for (int i = 0; i < 6; i++) {
            id = id + ((char) read());
        }
        if (!id.startsWith("GIF")) {
            this.status = 1;
            return;
        }
        this.width = readShort();
        this.height = readShort();
        int packed = read();
        this.hasGlobalColorTable = (packed & 128) != 0;
        // The size is 2 << bits, so 0 gives 2 entries and 7 gives 256.
        this.globalColorTableSize = 2 << (packed & 7);
        this.backgroundIndex = read();
        this.pixelAspect = read();
        if (this.hasGlobalColorTable && !isError()) {
            this.globalColorTable = readColorTable(this.globalColorTableSize);
            if (!isError()) {
                // The background color is looked up once from the global table.
                this.bgColor = this.globalColorTable[this.backgroundIndex];
            }
        }
    }

    /**
     * Loops over sub-blocks until the terminator. A sub-block whose first byte is 1 holds the loop
     * count as little-endian 16 bits, so bytes 1, 3, 0 give 3.
     */
    private void readNetscapeExt() {
        do {
            readBlock();
            if (this.block[0] == 1) {
                this.loopCount = (this.block[1] & 255) | ((this.block[2] & 255) << 8);
            }
        } while (this.blockSize > 0 && !isError());
    }

    private int readShort() {
        // Little-endian, low byte first: 0x2C 0x01 gives 300.
        return read() | (read() << 8);
    }

    /**
     * Reads and discards sub-blocks up to and including the zero-length terminator.
     */
    private void skipBlock() {
        do {
            readBlock();
        } while (this.blockSize > 0 && !isError());
    }

    // LZW-decodes the current frame's image data into color indices
    private void decodeBitmapData() {
        int npix = this.frameWidth * this.frameHeight;
        if (this.pixels == null || this.pixels.length < npix) {
            this.pixels = new byte[npix];
        }
        if (this.prefixTable == null) {
            this.prefixTable = new short[4096];
        }
        if (this.suffixTable == null) {
            this.suffixTable = new byte[4096];
        }
        if (this.pixelStack == null) {
            this.pixelStack = new byte[4097];
        }
        // The first byte is the minimum code size. With 2, clear is 4, end of information is 5,
        // new codes start at 6, and codes begin 3 bits wide with mask 7.
        int data_size = read();
        int clear = 1 << data_size;
        int end_of_information = clear + 1;
        int available = clear + 2;
        int old_code = -1;
        int code_size = data_size + 1;
        int code_mask = (1 << code_size) - 1;
        // Codes below clear stand for themselves as single indices.
        for (int code = 0; code < clear; code++) {
            this.prefixTable[code] = 0;
            this.suffixTable[code] = (byte) code;
        }
        int bi = 0;
        int pi = 0;
        int top = 0;
        int first = 0;
        int count = 0;
        int bits = 0;
        int datum = 0;
        int i = 0;
        // Each pass of the loop emits one index from pixelStack. When the stack is empty, it reads
        // and decodes the next code, pushing that code's string in reverse.
        while (i < npix) {
            if (top == 0) {
                if (bits < code_size) {
                    // load more bytes into the bit buffer
                    if (count == 0) {
                        count = readBlock();
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    // Bytes enter the bit buffer least significant first, and codes are taken from
                    // its low bits.
                    datum += (this.block[bi] & 255) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                int code = datum & code_mask;
                datum >>= code_size;
                bits -= code_size;
                // A code beyond the next free slot, or end of information, ends the image.
                if (code > available || code == end_of_information) {
                    break;
                }
                // Clear resets the code width and the table to their initial state.
                if (code == clear) {
                    code_size = data_size + 1;
                    code_mask = (1 << code_size) - 1;
                    available = clear + 2;
                    old_code = -1;
                    continue;
                }
                if (old_code == -1) {
                    this.pixelStack[top++] = this.suffixTable[code];
                    old_code = code;
                    first = code;
                    continue;
                }
                int in_code = code;
                // A code not yet in the table stands for the previous string plus that string's
                // own first index.
                if (code == available) {
                    this.pixelStack[top++] = (byte) first;
                    code = old_code;
                }
                // Follows prefix links back to a root code, pushing suffixes so the string comes
                // out in order when popped.
                while (code > clear) {
                    this.pixelStack[top++] = this.suffixTable[code];
                    code = this.prefixTable[code];
                }
                first = this.suffixTable[code] & 255;
                // The table is full at 4096 entries, so decoding of this image stops.
                if (available >= 4096) {
                    break;
                }
                this.pixelStack[top++] = (byte) first;
                // Adds the new entry: the previous string plus the first index of the current one.
                this.prefixTable[available] = (short) old_code;
                this.suffixTable[available] = (byte) first;
                available++;
                // Widens codes when the next free slot reaches a power of two: at available 8 with
                // mask 7, code_size becomes 4 and the mask 15. Widths stop at 12 bits.
                if ((available & code_mask) == 0 && available < 4096) {
                    code_size++;
                    code_mask += available;
                }
                old_code = in_code;
            }
            top--;
            this.pixels[pi++] = this.pixelStack[top];
            i++;
        }
        // Pixels never reached because the data ran out are set to index 0.
        for (i = pi; i < npix; i++) {
            this.pixels[i] = 0;
        }
    }
}
