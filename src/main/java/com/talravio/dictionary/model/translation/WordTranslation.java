/*
 * Holds one translation string of a meaning with its direction and renders it as HTML. The
 * constructor passes the text through TagUtil and keeps any messages, which NormalWordMeaning
 * gathers for validation. format wraps the text, with parts of speech styled by ArticleHtml, in a
 * context-menu link whose target uses the text with bracketed parts of speech removed.
 */
package com.talravio.dictionary.model.translation;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.tags.TagUtil;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.ArrayList;
import java.util.List;

public class WordTranslation
{
    private final String text;
    private final Direction direction;
    private final List<String> validationErrors;

    /**
     * Both arguments must be non-null; the stored text is the TagUtil-normalized form, not the
     * argument as given.
     */
    public WordTranslation(Direction direction, String text)
    {
        if (direction == null) {
            throw new NullPointerException("direction is null");
        }
        if (text == null) {
            throw new NullPointerException("text is null");
        }
        this.direction = direction;

        List<String> errors = new ArrayList<String> () ;
        text = TagUtil.normalizeAndValidateTags(text, errors);

        if ("de".equals(Language.JAPANESE.getShortName())) {
            this.text = text.replace('{', '(').replace('}', ')');
        } else {
            this.text = text;
        }
        this.validationErrors = errors;
    }

    public List<String> getValidationErrors()
    {
        return this.validationErrors;
    }


    public static WordTranslation parse(final Direction direction, final String encoded)
    {
        return new WordTranslation(direction, encoded);
    }

    /**
     * The destination language is passed as dst and the source as src, in that order, into format
     * and on into BasicWord.
     */
    public String toHtml(boolean literal)
    {
        return format(direction.getDst(), direction.getSrc(), text, getUnqualifiedText(), "clstran", literal);
    }

    public static String format(final Language dst, final Language src, final String text, final String unqualifiedText, final String cssClass, boolean literal)
    {
        // The link target carries the unqualified word, so "run [v]" links to "run" while the
        // shown text keeps its part of speech.
        final String uri = "menu://#" + PlatformUtil.getURLEncodedMemento(new BasicWord(unqualifiedText, dst, src));
        final String translationWithPartsOfSpeechIfAny = ArticleHtml.formatTextWithPartsOfSpeech(text, cssClass);
        // literal returns the styled text alone, with no link around it.
        if (literal) {
            return translationWithPartsOfSpeechIfAny;
        }
        return "<a class='contextmenu' href='" + uri + "'" + ">"
              + translationWithPartsOfSpeechIfAny + "</a>";
    }

    public String getText() {
        return text;
    }

    /**
     * Computed on each call from the stored text, e.g. "dog [n]" gives "dog".
     */
    public String getUnqualifiedText()
    {
        return TranslationUtil.removePartsOfSpeech(text);
    }

    public Direction getDirection()
    {
        return direction;
    }
}
