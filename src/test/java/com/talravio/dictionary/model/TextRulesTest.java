/*
 * Plain JUnit tests, with no Android runtime, of how TagUtil cleans bracketed tags and how
 * StringUtils formats and replaces text.
 */
package com.talravio.dictionary.model;

import static org.junit.Assert.assertEquals;

import com.talravio.dictionary.model.tags.TagUtil;
import com.talravio.dictionary.model.util.StringUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The plain text rules that meanings and messages pass through, on the JVM alone. */
public class TextRulesTest {

    @Test
    public void blankTagsAreDropped() {
        List<String> errors = new ArrayList<String>();
        // A blank tag is dropped from its list without counting as an error.
        assertEquals("house [ugs]", TagUtil.normalizeAndValidateTags("house [ugs, ]", errors));
        // With every tag blank the brackets go too, and the space before them stays.
        assertEquals("house ", TagUtil.normalizeAndValidateTags("house [ ]", errors));
        assertEquals(0, errors.size());
    }

    /**
     * The value equals the placeholder itself; the timeout turns endless substitution into a
     * failure instead of a hang.
     */
    @Test(timeout = 5000)
    public void aPlaceholderInTheValueIsKept() {
        assertEquals("Search for %1", StringUtils.format("Search for %1", "%1"));
        assertEquals("a+b", StringUtils.replace("a b", " ", "+"));
    }
}
