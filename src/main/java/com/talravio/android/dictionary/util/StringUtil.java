package com.talravio.android.dictionary.util;

import com.talravio.dictionary.model.util.StringUtils;

import java.text.Normalizer;
import java.util.List;

public class StringUtil {

    /** Romaji of the kana U+3041 (small a) to U+3096 (small ke); "" for the small tsu. */
    private static final String[] HIRAGANA_ROMAJI = {
            "a", "a", "i", "i", "u", "u", "e", "e", "o", "o",
            "ka", "ga", "ki", "gi", "ku", "gu", "ke", "ge", "ko", "go",
            "sa", "za", "shi", "ji", "su", "zu", "se", "ze", "so", "zo",
            "ta", "da", "chi", "ji", "", "tsu", "zu", "te", "de", "to", "do",
            "na", "ni", "nu", "ne", "no",
            "ha", "ba", "pa", "hi", "bi", "pi", "fu", "bu", "pu", "he", "be", "pe", "ho", "bo", "po",
            "ma", "mi", "mu", "me", "mo",
            "ya", "ya", "yu", "yu", "yo", "yo",
            "ra", "ri", "ru", "re", "ro",
            "wa", "wa", "i", "e", "o", "n", "vu", "ka", "ke"
    };
    private static final char FIRST_HIRAGANA = '\u3041';
    private static final char LAST_HIRAGANA = '\u3096';
    private static final char SMALL_TSU = '\u3063';
    private static final char LONG_VOWEL_MARK = '\u30FC';

    /** join("; ", ["a", "b"]) gives "a; b"; StringUtils.join with the arguments the other way. */
    public static String join(String delimiter, List<String> parts) {
        return StringUtils.join(parts, delimiter);
    }

    /** Removes CJK ideographs (kanji), keeping kana and everything else. */
    public static String removeKanji(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (!isKanji(cp)) {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    private static boolean isKanji(int cp) {
        return (cp >= 0x4E00 && cp <= 0x9FFF)      // unified ideographs
                || (cp >= 0x3400 && cp <= 0x4DBF)  // extension A
                || (cp >= 0xF900 && cp <= 0xFAFF)  // compatibility ideographs
                || (cp >= 0x20000 && cp <= 0x2FA1F) // extensions B-F, compatibility supplement
                || cp == 0x3005 || cp == 0x3007;   // 々 and 〇
    }

    /**
     * Writes kana as Hepburn romaji (katakana like hiragana, "kyo", doubled consonant after the
     * small tsu, long vowel mark repeats the vowel) and splits accented letters into base letter
     * plus combining mark, e.g. "とうきょう" becomes "toukyou" and "é" becomes "e" + U+0301. Other
     * characters are kept; the caller filters what it cannot use.
     */
    public static String romaniseWithPrejudice(String text) {
        // NFKC first: half-width katakana become full-width, and kana with a separate voicing
        // mark are composed, so each syllable is one char below.
        text = Normalizer.normalize(text, Normalizer.Form.NFKC);
        StringBuilder sb = new StringBuilder(text.length() * 2);
        String previous = "";
        boolean doubleNext = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u30A1' && c <= '\u30F6') {
                c = (char) (c - 0x60); // katakana to hiragana
            }
            if (c == SMALL_TSU) {
                doubleNext = true;
                continue;
            }
            if (c == LONG_VOWEL_MARK) {
                if (sb.length() > 0 && isVowel(sb.charAt(sb.length() - 1))) {
                    sb.append(sb.charAt(sb.length() - 1));
                }
                previous = "";
                continue;
            }
            if (c < FIRST_HIRAGANA || c > LAST_HIRAGANA) {
                sb.append(c);
                previous = "";
                doubleNext = false;
                continue;
            }
            String syllable = HIRAGANA_ROMAJI[c - FIRST_HIRAGANA];
            if (isSmallYaYuYo(c) && previous.length() >= 2 && previous.endsWith("i")) {
                // ki + small ya = kya; shi + small ya = sha
                sb.setLength(sb.length() - 1);
                boolean palatal = previous.equals("shi") || previous.equals("chi") || previous.equals("ji");
                syllable = palatal ? syllable.substring(1) : syllable;
                sb.append(syllable);
                previous = "";
                continue;
            }
            if (isSmallVowel(c) && previous.length() >= 2) {
                // fu + small a = fa; te + small i = ti
                sb.setLength(sb.length() - 1);
                sb.append(syllable);
                previous = "";
                continue;
            }
            if (doubleNext && !isVowel(syllable.charAt(0)) && syllable.charAt(0) != 'n') {
                sb.append(syllable.startsWith("ch") ? 't' : syllable.charAt(0));
            }
            doubleNext = false;
            sb.append(syllable);
            previous = syllable;
        }
        return Normalizer.normalize(sb.toString(), Normalizer.Form.NFKD);
    }

    private static boolean isVowel(char c) {
        return c == 'a' || c == 'i' || c == 'u' || c == 'e' || c == 'o';
    }

    private static boolean isSmallYaYuYo(char c) {
        return c == '\u3083' || c == '\u3085' || c == '\u3087';
    }

    private static boolean isSmallVowel(char c) {
        return c == '\u3041' || c == '\u3043' || c == '\u3045' || c == '\u3047' || c == '\u3049';
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /** Drops a leading byte-order mark (U+FEFF). */
    public static String stripUnicodeBOM(String text) {
        if (text != null && text.length() > 0 && text.charAt(0) == '\uFEFF') {
            return text.substring(1);
        }
        return text;
    }
}
