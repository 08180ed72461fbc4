/*
 * Holds one example sentence with its optional translation for a direction, parses it from stored
 * text and renders it as HTML. The constructor rejects a null direction or example and turns a
 * null translation into an empty one. It also keeps a copy of the translation with parts of speech
 * removed, which toString and toHtml use.
 */
package com.talravio.dictionary.model.translation;

import com.talravio.android.dictionary.activities.util.HtmlUtil;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.util.TranslationUtil;

public class WordExample
{
    private final Direction direction;
    private final String example;
    private final String translation;
    private final String sanitizedTranslation;

    public static WordExample parse( final Direction direction, final String exampleString )
    {
        // A multi-line string uses its first two lines, and a single line is split on " -- ". For
        // example, "Hello -- Hallo" gives the example "Hello" and the translation "Hallo".
        // Anything past the second part is dropped, and only the translation is trimmed.
        final String[] tokens = exampleString.split( "\n" );
        final String parts[] = (tokens.length == 1) ? exampleString.split( " -- " ) : tokens;
        final String example = parts[0];
        final String translation = parts.length >= 2 ? parts[1].trim() : "";
        return new WordExample( direction, example, translation );
    }

    public WordExample( final Direction direction, final String example, final String translation )
    {
        if ( direction == null )
        {
            throw new NullPointerException( "databaseDirection is null" );
        }
        if ( example == null )
        {
            throw new NullPointerException( "example is null" );
        }
        this.direction = direction;
        this.example = example;
        this.translation = translation == null ? "" : translation;
        this.sanitizedTranslation = TranslationUtil.removePartsOfSpeech( this.translation );
    }

    public Direction getDirection()
    {
        return direction;
    }

    public String getExample()
    {
        return example;
    }

    public String getSanitizedTranslation()
    {
        return sanitizedTranslation;
    }

    public String getEncodedRepresentation()
    {
        // The " -- " separator is written only when a translation exists, which matches the
        // single-line form that parse splits on.
        return translation.length() > 0 ? example + " -- " + translation : example;
    }

    @Override
    public String toString()
    {
        return example + " -- " + sanitizedTranslation;
    }

    public String toHtml( final boolean forReadOnlyView )
    {
        // The example is formatted from the source language to the destination language and the
        // translation the other way round, each passed both as stored and with parts of speech
        // removed.
        final String exampleHtml = WordTranslation.format( direction.getSrc(), direction.getDst(), example,
                TranslationUtil.removePartsOfSpeech( example ), ArticleHtml.SPAN_EXAMPLE, forReadOnlyView );
        final String translationHtml;
        // An empty translation drops the dash and leaves the example alone.
        if ( sanitizedTranslation.length() > 0 )
        {
            translationHtml = " \u2014 "
                    + WordTranslation.format( direction.getDst(), direction.getSrc(), sanitizedTranslation,
                            TranslationUtil.removePartsOfSpeech( sanitizedTranslation ), ArticleHtml.SPAN_TRANSLATION_TEXT,
                            forReadOnlyView );
        }
        else
        {
            translationHtml = "";
        }
        // Replace {} with () in the translation.
        final String html = "de".equals( Language.JAPANESE.getShortName() ) ? exampleHtml + translationHtml.replace( '{', '(' ).replace( '}', ')' ) : exampleHtml + translationHtml;
        // The item div gets the hanging indent that css() defines for DIV_ITEM.
        return HtmlUtil.div( ArticleHtml.DIV_ITEM, html );
    }
}
