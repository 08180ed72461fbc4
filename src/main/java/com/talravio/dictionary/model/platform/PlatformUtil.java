/*
 * Static helpers for the model. They sort an int range in place, reduce a term to a lowercase
 * ASCII search key, and URL-encode and decode word mementos as UTF-8.
 */
package com.talravio.dictionary.model.platform;

import android.util.Log;

import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.IWord;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.Arrays;

public class PlatformUtil {

    public static void sort(int[] array, int from, int to) {
        Arrays.sort(array, from, to);
    }

    /**
     * Builds a search key from the text in four steps: it spells out a few ligatures, strips
     * accents or romanises, drops every character outside a-z and A-Z, and lowercases the rest.
     * For example, "Café Œuvre" becomes "cafeoeuvre". The language matters only when romanisation
     * is enabled.
     */
    public static String normalize(String text, Language language) {
        Log.i("NORMALIZE", "Normalizing: " + text);
        // These characters have no NFKD decomposition, so they are replaced here before the letter
        // filter would delete them: "Straße" ends up as "strase".
        text = text.replaceAll("[\u00df]", "s");
        text = text.replaceAll("[\u0152\u0153]", "oe");
        text = text.replaceAll("[\u00C6\u00E6]", "ae");
        if (Versions.IS_ROMANISATION_ENABLED) {
            if (language == Language.JAPANESE) {
                text = StringUtil.removeKanji(text);
                Log.i("NORMALIZE", "after removeKanji: " + text);
            }
            text = StringUtil.romaniseWithPrejudice(text);
            Log.i("NORMALIZE", "After romaniseWithPrejudice: " + text);
        } else {
            // NFKD splits an accented letter into its base letter plus combining marks, and the
            // filter below removes the marks.
            text = Normalizer.normalize(text, Normalizer.Form.NFKD);
            Log.i("NORMALIZE", "After removeAccents + unicode removal: " + text);
        }
        // Digits, spaces and punctuation are dropped as well, so "New York 2" becomes "newyork".
        text = text.replaceAll("[^a-zA-Z]", "");
        text = text.toLowerCase();
        Log.i("NORMALIZE", "Only a-zA-z: " + text);
        return text;
    }

    /**
     * URLEncoder turns spaces into '+' and other non-alphanumerics into %XX escapes.
     * fromURLEncodedMemento undoes this with the same charset.
     */
    public static String getURLEncodedMemento(IWord word) {
        try {
            return URLEncoder.encode(word.getMemento(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // should never happen
            throw new AssertionError(e);
        }
    }

    /**
     * Decodes first and then rebuilds the Article from the plain memento text.
     */
    public static Article fromURLEncodedMemento(Database db, String memento) {
        try {
            return Article.fromMemento(db, URLDecoder.decode(memento, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // should never happen
            throw new AssertionError(e);
        }
    }
}
