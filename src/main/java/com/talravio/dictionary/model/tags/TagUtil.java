/*
 * Finds bracketed tag groups such as "[a, b]" or "(noun)" in free text, reports the first
 * structural error, and rewrites each group into a canonical form. TagExtractor walks the text one
 * code point at a time and keeps a stack of expected closing brackets. It collects comma-separated
 * tags into the current group and records each finished group as a Sequence. A group separated
 * from the previous one only by whitespace is merged into it. extract returns a TagState holding
 * the first error, the deduplicated tags, and either the rewritten text or, when there were
 * errors, the original text.
 */
package com.talravio.dictionary.model.tags;

import com.talravio.dictionary.model.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TagUtil {

    public static TagState parseTags(String text) {
        return new TagExtractor(text).extract();
    }

    /**
     * Adds at most one message to errors. It returns the canonical text when the input is well
     * formed and the input unchanged otherwise.
     */
    public static String normalizeAndValidateTags(String text, List<String> errors) {
        TagState tags = parseTags(text);
        if (!tags.isWellFormed()) {
            errors.add(tags.getError());
        }
        return tags.getNormalizedText();
    }

    /**
     * Keeps the first occurrence of each tag in its original order, comparing case-sensitively:
     * [a, b, a] gives [a, b].
     */
    public static List<String> dedup(List<String> tags) {
        List<String> result = new ArrayList<String>();
        Set<String> seen = new HashSet<String>();
        for (String tag : tags) {
            if (seen.add(tag)) {
                result.add(tag);
            }
        }
        return result;
    }

    /**
     * Returns the smaller of two indexes and treats a negative one as absent: (-1, 4) gives 4. If
     * both are negative, b is returned.
     */
    private static int minIndex(int a, int b) {
        if (a >= 0 && b >= 0) {
            return Math.min(a, b);
        }
        if (a >= 0) {
            return a;
        }
        return b;
    }

    /**
     * A half-open range [start, end) of the text, brackets included, together with the tags found
     * inside it.
     */
    public static class Sequence {
        private final int start;
        private final int end;
        private final List<String> tags;

        public Sequence(int start, int end, List<String> tags) {
            this.start = start;
            this.end = end;
            this.tags = tags;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public List<String> getTags() {
            return tags;
        }

        /**
         * Always rewrites with square brackets and joins tags without a space when every tag is a
         * single character: ["a","b","a"] gives "[a,b]", while ["noun","verb"] gives "[noun,
         * verb]". An empty group gives "", so rewrite removes "[]" from the text.
         */
        public String getCanonicalText() {
            List<String> tags = TagUtil.dedup(this.tags);
            if (tags.isEmpty()) {
                return "";
            }
            return "[" + StringUtils.join(tags, containsSingleLetterTagsOnly(tags) ? "," : ", ") + "]";
        }

        private static boolean containsSingleLetterTagsOnly(List<String> tags) {
            for (String tag : tags) {
                if (tag.length() > 1) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Merges only when s starts at or after this range's end and the gap holds nothing but
         * whitespace. For "[a] [b]", the ranges 0..3 and 4..7 merge into 0..7 with tags a and b.
         * In any other case it returns null.
         */
        public Sequence merge(Sequence s, String text) {
            if (s.start < end) {
                return null;
            }
            if (s.start > end) {
                for (int i = end; i < s.start; i = text.offsetByCodePoints(i, 1)) {
                    if (!Character.isWhitespace(text.codePointAt(i))) {
                        return null;
                    }
                }
            }
            List<String> tags = new ArrayList<String>(this.tags);
            tags.addAll(s.getTags());
            return new Sequence(start, s.getEnd(), tags);
        }
    }

    public static class TagExtractor {

        private final String text;
        private List<Sequence> sequences;
        private List<String> errors;
        private List<String> sequenceTags;
        private int sequenceStart = -1;
        private int tagStart = -1;
        private int depth = 0;
        /**
         * Holds the expected closing bracket for each open level, up to 256 nested levels. depth
         * is the number of levels in use.
         */
        private char[] stack = new char[256];

        public TagExtractor(String text) {
            this.text = text;
            this.errors = new ArrayList<String>();
            this.sequences = new ArrayList<Sequence>();
        }

        /**
         * Characters outside a group are ignored. Inside a group, any character that is not a
         * bracket, comma or semicolon starts a tag, including spaces; flushTagIfAny trims them
         * later.
         */
        private void consume(int i, int cp) {
            switch (cp) {
                case '(':
                    startLevel(i, ')');
                    break;
                case '[':
                    startLevel(i, ']');
                    break;
                case ',':
                    flushTagIfAny(i);
                    break;
                case ')':
                case ']':
                    flushTagIfAny(i);
                    // A closing bracket outside any group is recorded as an error. Nothing is
                    // cancelled, because no sequence is open.
                    if (depth == 0) {
                        error(i, String.format("Extra '%1$s'", "" + (char) cp));
                    } else {
                        // Pops the innermost expected closer. For "[a)", the ')' flushes tag a,
                        // does not match ']', and ends the group at 3 with an error, so the text
                        // is later left as written.
                        char expected = stack[depth - 1];
                        depth--;
                        if (expected != cp) {
                            cancelSequence(i + 1);
                            error(i, String.format("Mismatched '%1$s', expected '%2$s'", "" + (char) cp, "" + expected));
                        } else if (depth == 0) {
                            // Only closing the outermost level ends the group, so tags from nested
                            // brackets join the same sequence: "[a (b)]" becomes "[a,b]".
                            endSequence(i + 1, true);
                        }
                    }
                    break;
                // A semicolon ends the open group at that point without an error. In "[a;b]" the
                // group becomes "[a" with tag a, and the final ']' is then reported as extra.
                case ';':
                    cancelSequence(i);
                    break;
                default:
                    if (depth > 0) {
                        startTag(i);
                    }
                    break;
            }
        }

        private void error(int i, String message) {
            errors.add(message);
            cancelSequence(i);
        }

        private void startSequence(int i) {
            // Nested levels keep the outer group's start and its tag list.
            if (insideSequence()) { return; }
            sequenceStart = i;
            sequenceTags = new ArrayList<String>();
        }

        private void startTag(int i) {
            if (tagStart < 0) {
                tagStart = i;
            }
        }

        private void flushTagIfAny(int i) {
            if (tagStart >= 0) {
                // Text is trimmed and empty pieces are dropped, so ",," or "[ , ]" yield no tags.
                String tag = text.substring(tagStart, i).trim();
                if (!tag.isEmpty()) {
                    found(tag);
                }
                tagStart = -1;
            }
            // else: ignore multiple commas or other non-tag separators
        }

        private void found(String tag) {
            sequenceTags.add(tag);
        }

        private void startLevel(int i, char closing) {
            flushTagIfAny(i);
            startSequence(i);
            stack[depth] = closing;
            depth++;
        }

        private void cancelSequence(int i) {
            if (insideSequence()) {
                flushTagIfAny(i);
                // All open levels are discarded at once so that the next bracket starts a new
                // group from depth zero.
                depth = 0;
                endSequence(i, false);
            }
        }

        private boolean insideSequence() {
            return sequenceStart >= 0;
        }

        /**
         * Records the finished range, merging it into the last recorded Sequence when merge
         * allows. It then clears the group state so insideSequence turns false.
         */
        private void endSequence(int i, boolean successful) {
            if (sequenceStart < 0) { return; }
            Sequence sequence = new Sequence(sequenceStart, i, sequenceTags);
            Sequence accumulator = null;
            if (!sequences.isEmpty()) {
                int j = sequences.size() - 1;
                accumulator = sequences.get(j).merge(sequence, text);
                if (accumulator != null) {
                    sequences.set(j, accumulator);
                }
            }
            // a merged sequence already covers this range
            if (accumulator == null) {
                sequences.add(sequence);
            }
            sequenceStart = -1;
            sequenceTags = null;
        }

        /**
         * After the scan, a pending tag is flushed. A group still open at the end is reported with
         * its innermost missing closer: "[a (b" gives "Missing closing ')'".
         */
        public TagState extract() {
            int length = text.length();
            for (int i = 0; i < length; i = text.offsetByCodePoints(i, 1)) {
                consume(i, text.codePointAt(i));
            }
            flushTagIfAny(length);
            if (insideSequence()) {
                error(length, String.format("Missing closing '%1$s'", "" + stack[depth - 1]));
            }
            boolean wellFormed = errors.isEmpty();
            // Rewriting happens only without errors. Tags are still collected from every recorded
            // Sequence, including cancelled ones.
            String normalized = wellFormed ? rewrite() : text;
            List<String> tags = new ArrayList<String>();
            for (Sequence range : sequences) {
                tags.addAll(range.getTags());
            }
            String error = wellFormed ? null : errors.get(0);
            return new TagState(error, TagUtil.dedup(tags), normalized);
        }

        /**
         * Replaces ranges from last to first, so a change in length at a later range never shifts
         * the offsets of the earlier ranges still to be replaced.
         */
        private String rewrite() {
            StringBuilder builder = new StringBuilder(text);
            List<Sequence> ranges = new ArrayList<Sequence>(sequences);
            Collections.reverse(ranges);
            for (Sequence range : ranges) {
                builder.replace(range.getStart(), range.getEnd(), range.getCanonicalText());
            }
            return builder.toString();
        }
    }
}
