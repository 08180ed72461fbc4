/*
 * Reads 32-bit ints stored least significant byte first; an end of stream before the fourth byte
 * throws EOFException.
 */
package com.talravio.dictionary.model.util;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the little-endian integers of the bundled data files.
 */
public class LittleEndianDataInputStream extends FilterInputStream {
    public LittleEndianDataInputStream(InputStream in) {
        super(in);
    }

    public int readInt() throws IOException {
        int value = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            // Each byte is shifted into place by its position, e.g. bytes 01 02 03 04 give
            // 0x04030201.
            value |= b << shift;
        }
        return value;
    }
}
