/*
 * Reads a file split into numbered fixed-size pages, holding a fixed number of them in one byte
 * cache. A virtual address splits into a page number (high bits) and an offset (low 17 bits).
 * needPage loads the page into a cache slot when it is absent, reusing the slot at the tail of a
 * recency chain. virtualToPhysical returns the address within the cache array, which the byte, int
 * and string readers then index. Subclasses supply open and unzip and may react to loads through
 * pageLoaded; activate allocates the cache on first use and deactivate frees it.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.util.LittleEndianDataInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public abstract class PageFile {
    /**
     * These fillers pad page numbers in pathOfPage to at least three digits.
     */
    private static final String FILLER_0 = "";
    private static final String FILLER_1 = "0";
    private static final String FILLER_2 = "00";
    private static final String UTF8 = "utf-8";

    /**
     * Each page is 128 KiB. PAGE_SIZE_PWR and OFFSET_MASK depend on it, since 1 << 17 is 131072.
     */
    protected static final int PAGE_SIZE = 128*1024;
    private static final int PAGE_SIZE_PWR = 17;
    /**
     * Has the low 17 bits set, selecting the byte offset within a page.
     */
    private static final int OFFSET_MASK = PAGE_SIZE - 1;

    private final String pathPrefix;
    private final int cacheSize;

    /**
     * This is the number of pages, -1 until it is read; it survives deactivate.
     */
    private int count;
    private byte[] cache;
    /**
     * cacheIndex[slot] is the page held in that slot, or -1 if the slot is empty.
     */
    private int[] cacheIndex;
    /**
     * cachePrev[slot] is the slot used just more recently than this one, linking the chain from
     * tail back toward head.
     */
    private int[] cachePrev;
    /**
     * cachePos[page] is the slot holding that page, or -1 if the page is not cached.
     */
    private int[] cachePos;
    private int cacheHeadPos;
    private int cacheTailPos;

    public PageFile(String pathPrefix, int cacheSize) {
        this.pathPrefix = pathPrefix;
        this.cacheSize = cacheSize;
        count = -1;
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    private void activate() {
        if (cache != null) { return; }
        if (count < 0) {
            try {
                // The file at pathPrefix itself starts with the page count as a little-endian int;
                // the pages themselves are read from pathPrefix.NNN.
                LittleEndianDataInputStream in = new LittleEndianDataInputStream(open(pathPrefix));
                count = in.readInt();
                in.close();
            } catch (IOException e) {
                // An I/O failure becomes an unchecked RuntimeException that carries only the
                // message text.
                throw new RuntimeException(e.toString());
            }
        }
        // One shared buffer holds cacheSize pages back to back; for example, cacheSize 4 gives
        // 524288 bytes.
        cache = new byte[cacheSize * PAGE_SIZE];
        cacheIndex = new int[cacheSize];
        cachePrev = new int[cacheSize];
        for (int i = 0; i < cacheSize; ++i) {
            cacheIndex[i] = -1;
            // Links each slot to the one before it, so slot 0 starts as head and slot cacheSize-1
            // as tail.
            cachePrev[i] = i-1;
        }
        cacheHeadPos = 0;
        cacheTailPos = cacheSize - 1;
        // There is one entry per page in the file, so this array grows with the page count, not
        // with cacheSize.
        cachePos = new int[count];
        for (int i = 0; i < count; ++i) {
            cachePos[i] = -1;
        }
    }

    /**
     * Only the cache arrays are released; count is kept, so the next activate skips reading the
     * header.
     */
    public void deactivate() {
        if (cache != null) {
            cache = null;
            cacheIndex = null;
            cachePrev = null;
            cachePos = null;
        }
    }

    private void loadPage(int index, int pos) {
        int dest = pos * PAGE_SIZE;
        String path = pathOfPage(index);
        try {
            InputStream in = open(path);
            try {
                // Decompresses into this slot's 128 KiB region of the shared cache.
                unzip(in, dest, PAGE_SIZE, cache);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        // Recorded only once the load has succeeded.
        cacheIndex[pos] = index;
    }

    /**
     * Brings the page with the given index into the cache and returns its position in the
     * cache.
     */
    private int needPage(int index) {
        activate();
        boolean loaded = false;

        // Find the page in the cache, loading it if necessary.
        int pos = cachePos[index];
        if (pos == -1) {
            loaded = true;

            // Choose the least recently used page to replace.
            pos = cacheTailPos;
            {
                int previousIndex = cacheIndex[pos];
                if (previousIndex != -1) {
                    // The evicted page is unmapped, so a later request for it reloads it.
                    cachePos[previousIndex] = -1;
                }
            }

            // Load the page.
            loadPage(index, pos);

            // Make a note of its position in the cache.
            cachePos[index] = pos;
        }

        // Move the page to the head of the cache.
        if (pos != cacheHeadPos) {
            // Trace with cacheSize 3, head 0 and tail 2, loading into slot 2: tail becomes
            // cachePrev[2] = 1, cachePrev[0] = 2 and head = 2. The order from head is now 2, 0, 1.
            if (pos == cacheTailPos) {
                // The tail was accessed. Set the new tail to the previously second-to-last
                // element, which will be the second-to-last element after we move the old
                // tail to the head.
                cacheTailPos = cachePrev[pos];
            }

            // Make the currently selected page the new head.
            cachePrev[cacheHeadPos] = pos;
            cacheHeadPos = pos;
        }

        // The hook runs after the slot has been mapped and moved to head.
        if (loaded) {
            pageLoaded(index);
        }
        return pos;
    }

    public int virtualToPhysical(int virtual) {
        // Example: virtual 300000 gives 300000 >> 17 = 2 and offset 300000 & 131071 = 37856. If
        // page 2 sits in slot 1, the physical address is 131072 + 37856 = 168928.
        int index = virtual >> PAGE_SIZE_PWR;
        int pos = needPage(index);
        int offset = virtual & OFFSET_MASK;
        return pos * PAGE_SIZE + offset;
    }

    /**
     * A physical address stays meaningful only until a later needPage reuses its slot; after that
     * it reads another page's bytes.
     */
    public int byteAtPhysical(int physical) {
        activate();
        return cache[physical] & 0xff;
    }

    public int byteAtVirtual(int virtual) {
        return byteAtPhysical(virtualToPhysical(virtual));
    }

    public int intAtPhysical(int physical) {
        activate();
        // Little-endian, so the byte at physical is least significant. The low three bytes are
        // masked to stop sign extension, while the top byte's sign lands in bit 31 where it
        // belongs.
        return
                (cache[physical + 3] << 24) |
                ((cache[physical + 2] & 0xff) << 16) |
                ((cache[physical + 1] & 0xff) << 8) |
                (cache[physical + 0] & 0xff);
    }

    public int intAtVirtual(int virtual) {
        return intAtPhysical(virtualToPhysical(virtual));
    }

    public String stringAtPhysical(int physical) {
        activate();
        int lenBytes = 0;
        byte[] c = cache;
        int pos = physical;
        // Scans to a zero byte, so the terminator must lie in the same page; bytes past the page
        // end belong to another cache slot.
        while (c[pos + lenBytes] != 0) {
            ++lenBytes;
        }
        try {
            return new String(c, pos, lenBytes, UTF8);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public String stringAtVirtual(int virtual) {
        return stringAtPhysical(virtualToPhysical(virtual));
    }

    /**
     * The layout is an int count followed by that many 4-byte virtual addresses into stringPages.
     * Only the first address is translated, so the whole offset array must lie in one page of
     * stringArrayPages.
     */
    public static String[] stringArrayAtVirtual(PageFile stringArrayPages,
            PageFile stringPages, int virtual) {
        int offsetAddress = stringArrayPages.virtualToPhysical(virtual);
        int entryCount = stringArrayPages.intAtPhysical(offsetAddress);
        String[] result = new String[entryCount];
        for (int i = 0; i < entryCount; ++i) {
            int stringOffset = stringArrayPages.intAtPhysical(offsetAddress + 4 + 4 * i);
            result[i] = stringPages.stringAtVirtual(stringOffset);
        }
        return result;
    }

    public static String stringArrayElementAtVirtual(PageFile stringArrayPages,
                                                     PageFile stringPages,
                                                     int virtual,
                                                     int index) {
        // index is not checked against the stored count.
        int offsetAddress = stringArrayPages.virtualToPhysical(virtual);

        // Skip over array length (=stringArrayPages.intAtPhysical(offsetAddress))
        // Go to offset address for given index
        int stringOffset = stringArrayPages.intAtPhysical(offsetAddress + 4 + 4 * index);
        return stringPages.stringAtVirtual(stringOffset);
    }

    /**
     * Same layout as the string arrays but holding the ints themselves, read from one translated
     * address, so the array must not cross a page.
     */
    public int[] intArrayAtVirtual(int virtual) {
        int offsetAddress = virtualToPhysical(virtual);
        int entryCount = intAtPhysical(offsetAddress);
        int[] result = new int[entryCount];
        for (int i = 0; i < entryCount; ++i) {
            result[i] = intAtPhysical(offsetAddress + 4 + 4 * i);
        }
        return result;
    }

    private String pathOfPage(int index) {
        // Example: page 7 gives prefix.007, page 42 gives prefix.042, and page 1234 gives
        // prefix.1234.
        String indexString = Integer.toString(index);
        String path;
        switch (indexString.length()) {
        case 1: path = FILLER_2 + indexString; break;
        case 2: path = FILLER_1 + indexString; break;
        default: path = FILLER_0 + indexString; break;
        }
        return pathPrefix + "." + path;
    }

    /**
     * count is a span in bytes, with one int read every strideBytes; start 0, count 12 and stride
     * 4 read three ints.
     */
    public String dump(int virtualStart, int count, int strideBytes) {
        StringBuffer result = new StringBuffer();
        for (int virtual = virtualStart, end = virtualStart + count; virtual < end;
             virtual += strideBytes) {
            int v = intAtVirtual(virtual);
            result.append(Integer.toString(v, 10));
            result.append(' ');
        }
        return result.toString().trim();
    }

    public abstract InputStream open(String path) throws IOException;
    protected abstract void unzip(InputStream in, int destinationOffset, int byteCount,
                                  byte[] buffer) throws IOException;
    /**
     * Called with the page number after a fresh load; by default it does nothing.
     */
    protected void pageLoaded(int index) {}
}
