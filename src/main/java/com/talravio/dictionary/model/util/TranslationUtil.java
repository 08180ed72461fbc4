/*
 * Text helpers for translations and articles: stripping bracketed parts of speech, comparing words
 * across languages, and rendering a TranslationArticle's meanings into several plain-text layouts.
 * Each rendering method takes WordMeaning.getFullText for every meaning in the article's order.
 * They differ in separators, in trimming, and in whether the gender or article-level examples are
 * added.
 */
package com.talravio.dictionary.model.util;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordExample;
import com.talravio.dictionary.model.translation.WordMeaning;

import java.util.ArrayList;
import java.util.List;

public class TranslationUtil
{
    /**
     * Removes each "[...]" segment with the spaces around it and joins the remaining pieces with
     * single spaces: "run [v] fast" gives "run fast".
     */
    public static String removePartsOfSpeech(final String translation)
    {
        StringBuffer out = new StringBuffer();
        final int len = translation.length();
        int start = 0;
        for (int end = start; (end = translation.indexOf('[', start)) >= 0; )
        {
            while (end > start && translation.charAt(end - 1) == ' ')
            {
                end--;
            }
            if (out.length() > 0)
            {
                out.append(' ');
            }
            out.append(translation.substring(start, end));
            start = translation.indexOf(']', end);
            // With an unclosed bracket, everything from it to the end is dropped: "dog [n" gives
            // "dog".
            if (start < 0)
            {
                break;
            }
            start++;
            while (start < len && translation.charAt(start) == ' ')
            {
                start++;
            }
        }
        // Appends any text after the last closing bracket; start is -1 after an unclosed bracket,
        // which skips this.
        if (start >= 0 && start < len)
        {
            if (out.length() > 0)
            {
                out.append(' ');
            }
            out.append(translation.substring(start));
        }
        return out.toString().trim();
    }

    /**
     * Length of the common leading part: "house" and "horse" give 2; when one string is a prefix
     * of the other, the shorter length is returned.
     */
    public static int lengthOfPrefix(final String s1, final String s2)
    {
        for (int i = 0, len = Math.min(s1.length(), s2.length()); i < len; i++)
        {
            if (s1.charAt(i) != s2.charAt(i))
            {
                return i;
            }
        }
        return Math.min(s1.length(), s2.length());
    }


    /**
     * Orders by String.compareTo first; only for equal strings does the language's sorting order
     * decide, giving -1, 1 or 0.
     */
    public static int compare(final String s1, final Language language1, final String s2, final Language language2)
    {
        final int diff = s1.compareTo(s2);
        if (diff != 0)
        {
            return diff;
        }
        final int sortingOrder1 = language1.getSortingOrder();
        final int sortingOrder2 = language2.getSortingOrder();
        if (sortingOrder1 != sortingOrder2)
        {
            return sortingOrder1 < sortingOrder2 ? -1 : 1;
        }
        return 0;
    }

    public static String getNewlineSeparatedMeanings(final TranslationArticle ta)
    {
        return StringUtils.join(getMeaningTexts(ta), "\n\n");
    }

    /**
     * Gender, then two blank lines, then meanings separated by a "~~~~~" line.
     */
    public static String getParsableText(final TranslationArticle ta)
    {
        return ta.getGender() + "\n\n\n" + StringUtils.join(getMeaningTexts(ta), "\n~~~~~\n");
    }

    public static List<String> getMeaningTexts(final TranslationArticle ta)
    {
        final List<String> texts = new ArrayList<String>();
        for (final WordMeaning meaning : ta.getMeanings())
        {
            texts.add(meaning.getFullText());
        }
        return texts;
    }

    /**
     * Each meaning is trimmed and ends in a newline, with a blank line between meanings: meanings
     * A and B give "A\n\nB\n". Article-level examples follow after one more blank line as "Ex: "
     * lines.
     */
    public static String getNewDictionaryText(final TranslationArticle ta)
    {
        final StringBuilder sb = new StringBuilder();
        for (final WordMeaning wordMeaning : ta.getMeanings())
        {
            if (sb.length() > 0)
            {
                sb.append("\n");
            }
            sb.append(wordMeaning.getFullText().trim());
            sb.append("\n");
        }
        if (ta.getExamples().size() > 0)
        {
            if (sb.length() > 0)
            {
                sb.append("\n");
            }
            for (final WordExample example : ta.getExamples())
            {
                sb.append("Ex: ");
                sb.append(example.getEncodedRepresentation());
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
