/*
 * Packs ints, strings and raw byte arrays into preallocated byte arrays and reads ints back.
 * Bounds checks throw IndexOutOfBoundsException before any byte is written. The static helpers
 * work at an explicit offset, while ByteArrayNavigator wraps one array with a cursor that each
 * read and write advances, so sequential fields can be written and then read back in the same
 * order. Strings are encoded as UTF-8.
 */
package com.talravio.android.dictionary.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;

public class ByteUtil {
	/**
	 * Chosen once from the host's native order. mapInt and getInt both branch on it, so bytes read
	 * back match only data written on a host with the same native order.
	 */
	private static final boolean IS_BIG_ENDIAN = ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN);

	/**
	 * On a big-endian host the low byte goes first, otherwise the high byte does; e.g. 0x01020304
	 * on a little-endian host becomes 01 02 03 04.
	 */
	public static void mapInt(byte[] ret, int offset, int value) {
		if (offset + 4 > ret.length)
			throw new IndexOutOfBoundsException("End of map will be out of byte[] bounds");
		if (IS_BIG_ENDIAN) {
			ret[offset + 0] = (byte)((value >>  0) & 0xff);
			ret[offset + 1] = (byte)((value >>  8) & 0xff);
			ret[offset + 2] = (byte)((value >> 16) & 0xff);
			ret[offset + 3] = (byte)((value >> 24) & 0xff);
		}
		else {
			ret[offset + 0] = (byte)((value >> 24) & 0xff);
			ret[offset + 1] = (byte)((value >> 16) & 0xff);
			ret[offset + 2] = (byte)((value >>  8) & 0xff);
			ret[offset + 3] = (byte)((value >>  0) & 0xff);
		}
	}

	public static int getInt(byte[] array, int offset) {
		if (offset + 4 > array.length)
			throw new IndexOutOfBoundsException("End of map will be out of byte[] bounds");
		if (IS_BIG_ENDIAN) {
			// Each byte is sign-extended to int before shifting, so the mask keeps only its eight
			// bits; e.g. byte 0xFF shifted by 8 gives 0xFFFFFF00, which the mask turns into
			// 0x0000FF00.
			return ((array[offset + 0] << 0)  & 0x000000ff) |
			       ((array[offset + 1] << 8)  & 0x0000ff00) |
			       ((array[offset + 2] << 16) & 0x00ff0000) |
			       ((array[offset + 3] << 24) & 0xff000000);
		}
		else {
			return ((array[offset + 0] << 24) & 0xff000000) |
		         ((array[offset + 1] << 16) & 0x00ff0000) |
		         ((array[offset + 2] << 8)  & 0x0000ff00) |
		         ((array[offset + 3] << 0)  & 0x000000ff);
		}
	}

	public static void mapByteArray(byte[] ret, int offset, byte[] src) {
		if (offset + src.length > ret.length)
			throw new IndexOutOfBoundsException("End of map will be out of byte[] bounds");
		System.arraycopy(src, 0, ret, offset, src.length);
	}

	/**
	 * Writes the UTF-8 bytes with no length prefix or terminator; byteSize() gives how many bytes
	 * that takes.
	 */
	public static void mapString(byte[] ret, int offset, String string) {
		try {
			mapByteArray(ret, offset, string.getBytes(IOUtil.UTF8_ENCODING));
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e); // Can't happen
		}
	}

	public static int byteSize(String string) {
		try {
			return string.getBytes(IOUtil.UTF8_ENCODING).length;
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e); // Can't happen
		}
	}

  /** Usage: allocate new navigator, feed it with data and get back it when done. */
  public static class ByteArrayNavigator {
    private final int length;
    private final byte[] bytes;
    /**
     * Next position to read or write, from 0 up to length.
     */
    private int offset;

    public ByteArrayNavigator(byte[] bytes) {
      // The caller's array is wrapped as is, so writes show up in it and getBytes() returns it.
      this.bytes = bytes;
      offset = 0;
      length = bytes.length;
    }

    public int readByte() {
      // Returns the sign-extended byte, -128 to 127; past the end, the array access itself throws.
      return bytes[offset++]; }

    public void writeByte(int value) {
      // At the end of the array the byte is dropped without error and the cursor does not move.
      if (offset < length)
        bytes[offset++] = (byte) value;
    }

    public int readInt() {
      int value = ByteUtil.getInt(bytes, offset);
      offset += 4;  // Skip the four bytes just read.
      return value;
    }

    public void writeInt(int value) {
      ByteUtil.mapInt(bytes, offset, value);
      offset += 4;
    }

    public void readBytes(byte[] target, int targetOffset, int count) {
      if (offset + count > length)
        throw new IndexOutOfBoundsException("End of map will be out of bytes[] bounds");
      if (targetOffset + count > target.length)
        throw new IndexOutOfBoundsException("End of map will be out of src[] bounds");
      System.arraycopy(bytes, offset, target, targetOffset, count);
      offset += count;
    }

    public byte[] readBytes(int count) {
      if (offset + count > length)
        throw new IndexOutOfBoundsException("End of map will be out of bytes[] bounds");
      byte[] target = new byte[count];
      System.arraycopy(bytes, offset, target, 0, count);
      offset += count;
      return target;
    }

    public void writeBytes(byte[] bytes) {
      writeBytes(bytes, 0, bytes.length); }

    public void writeBytes(byte[] source, int sourceOffset, int count) {
      if (offset + count > length)
        throw new IndexOutOfBoundsException("End of map will be out of bytes[] bounds");
      if (sourceOffset + count > source.length)
        throw new IndexOutOfBoundsException("End of map will be out of dest[] bounds");
      System.arraycopy(source, sourceOffset, bytes, offset, count);
      offset += count;
    }

    /**
     * Copies count bytes starting at the other navigator's cursor and advances both cursors.
     */
    public void writeBytes(ByteArrayNavigator from, int count) {
      writeBytes(from.getBytes(), from.getOffset(), count);
      from.setOffset(from.getOffset() + count);
    }

    public void writeString(String string) {
      try {
        byte[] b = string.getBytes(IOUtil.UTF8_ENCODING);
        writeBytes(b, 0, b.length);
        // The zero terminator goes through writeByte, so it is dropped without error when the
        // string exactly fills the remaining space.
        writeByte(0);
      } catch (UnsupportedEncodingException e) {
        throw new AssertionError(e); // Can't happen
      }
    }

    public void setOffset(int offset) {
      // An offset equal to length is allowed and means the end of the array.
      if (offset > this.length) {
        throw new IllegalArgumentException("Offset is out of array");
      }
      this.offset = offset;
    }

    public int getOffset() {
      return offset; }

    public int getLength() {
      return length; }

    public byte[] getBytes() {
      return bytes; }
  }
}
