/*
 * Maps a query prefix to a sorted array of integers using three page files. The index file begins
 * with a word count and then holds one offset per word into the search-words file. Each
 * search-word record has an int offset into the data file, followed by the word itself, and the
 * data file holds int arrays. dataForQuery bisects the words, widens to the whole run of words
 * that start with the query, then concatenates and sorts their arrays.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.util.TranslationUtil;

/**
 * Search index for phrases.
 */
public class PhrasesIndex {
    /**
     * Field positions inside one search-word record: the data-file offset int comes first, and the
     * word's string starts 4 units after it.
     */
    private final int WORDS_DATA_FIELD_OFF = 0;
    private final int WORDS_SEARCHWORD_FIELD_OFF = 4;

    /**
     * The index file's first int is the word count, so records start after it; for example, word
     * 3's offset is read at 4 + 3 * 4 = 16.
     */
    private final int INDEX_PREFIX_SIZE = 4;
    private final int INDEX_REC_SIZE = 4;

    private final PageFile curIndex;
    private final PageFile searchWords;
    private final PageFile data;
    private final int wordCount;

    public PhrasesIndex(PageFile curIndex, PageFile searchWords, PageFile data) {
        this.curIndex = curIndex;
        this.searchWords = searchWords;
        this.data = data;
        // Read once, so every later bound check uses this snapshot of the index header.
        wordCount = this.curIndex.intAtVirtual(0);
    }

    public int getWordCount() {
        return wordCount;
    }

    private int offsetOfWord(int wordIndex) {
        return curIndex.intAtVirtual(INDEX_PREFIX_SIZE + wordIndex * INDEX_REC_SIZE);
    }

    /**
     * Two lookups: index record, then search-word record, then the int array at that record's data
     * offset.
     */
    public int[] dataAtIndex(int index) {
        int searchWordOffset = offsetOfWord(index);
        int dataOffset = searchWords.intAtVirtual(searchWordOffset + WORDS_DATA_FIELD_OFF);
        return data.intArrayAtVirtual(dataOffset);
    }

    private String searchWordAtIndex(int index) {
        int searchWordOffset = offsetOfWord(index);
        return searchWords.stringAtVirtual(searchWordOffset + WORDS_SEARCHWORD_FIELD_OFF);
    }

    public int[] dataForQuery(String query) {
        int index = indexOfAnyMatchingWord(query);
        // A word starting with the query sorts at or after it, so when any such word exists the
        // nearest word chosen below starts with the query; otherwise the result is empty.
        if (index < 0 || !searchWordAtIndex(index).startsWith(query)) {
            return new int[0];
        }

        // scan back to the first matching prefix
        int firstMatching = index;
        // Bisection can land anywhere inside the run of prefix matches, so both neighbours are
        // walked until the prefix stops matching.
        while (firstMatching > 0 && searchWordAtIndex(firstMatching - 1).startsWith(query)) {
            firstMatching--;
        }

        // scan forward to the last matching prefix
        int lastMatching = index;
        // This bound still reads the field, because the local of the same name is declared further
        // down.
        while (lastMatching < wordCount - 1 && searchWordAtIndex(lastMatching + 1).startsWith(query)) {
            lastMatching++;
        }

        // create an array for each word
        int wordCount = lastMatching - firstMatching + 1;
        int[][] wordData = new int[wordCount][];
        int dataSize = 0;
        for (int i = 0; i < wordCount; i++) {
            wordData[i] = dataAtIndex(firstMatching + i);
            dataSize += wordData[i].length;
        }

        // merge it and return
        int[] data = new int[dataSize];
        int destOffset = 0;
        for (int i = 0; i < wordCount; i++) {
            int length = wordData[i].length;
            System.arraycopy( wordData[i], 0, data, destOffset, length );
            destOffset += length;
        }
        // The concatenation keeps duplicates, so a value listed under several matching words
        // appears that many times.
        PlatformUtil.sort(data, 0, data.length);
        return data;
    }

    /**
     * Returns the exact index, or else the nearest word by common prefix, or -1 when the index is
     * empty (high starts at -1 and is returned).
     */
    private int indexOfAnyMatchingWord(String query) {
        // bisect the sorted word list to find matching prefix
        int low = 0;
        int high = wordCount - 1;
        int ix = low;
        while (low <= high) {
            ix = (low + high) / 2;
            int cmp = query.compareTo(searchWordAtIndex(ix));
            if (cmp < 0) {
                high = ix - 1;
            }
            else if (cmp > 0) {
                low = ix + 1;
            }
            else {
                return ix;  // match
            }
        }

        // no exact match
        boolean hasNext = low < wordCount;
        boolean hasPrevious = high > 0;
        if (!hasNext || !hasPrevious) {
            return hasNext ? low : high;
        }
        else {
            // find which one has a longer common prefix
            ix = low;
            // The lower neighbour wins only with a strictly longer common prefix; for example, for
            // "abx" between "abc" and "b" the lengths are 2 versus 0, so "abc" is chosen, and ties
            // go to low.
            if (TranslationUtil.lengthOfPrefix(query, searchWordAtIndex(high))
                    > TranslationUtil.lengthOfPrefix(query, searchWordAtIndex(ix)))
            {
                ix = high;
            }
            return ix;
        }
    }

}
