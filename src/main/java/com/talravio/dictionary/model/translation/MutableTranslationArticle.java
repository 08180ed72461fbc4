/*
 * Holds an editable translation article made of a direction, a word, an optional alternative form,
 * a gender, meanings, examples and metadata, built through chained setters that return this. The
 * scalar setters throw NullPointerException on null. The list setters copy entries into lists the
 * article owns, and the getters hand back those same lists. Meanings can be given as parsed
 * objects, as raw texts through setMeaningTexts, or as one blank-line-separated string that feeds
 * setMeaningTexts. validate reports the first problem it finds, and getEditingSnapshot serialises
 * the current state as text.
 */
package com.talravio.dictionary.model.translation;

import android.content.Context;

import com.talravio.android.dictionary.R;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MutableTranslationArticle implements TranslationArticle
{
    private Direction direction;
    /**
     * Defaults are an empty word, which validate rejects, gender "?", no alternative form, and
     * metadata holding an empty string and three zeros.
     */
    private String word = "";
    private String alternative;
    private String gender = "?";
    private List<WordMeaning> meanings = new ArrayList<WordMeaning>();
    private List<WordExample> examples = new ArrayList<WordExample>();
    private ArticleMetadata metadata = new ArticleMetadata( "", 0, 0, 0 );

    public MutableTranslationArticle( final Direction direction )
    {
        if ( direction == null )
        {
            throw new NullPointerException( "direction is null" );
        }
        this.direction = direction;
    }

    /**
     * The direction passes through the null-checked constructor. The alternative form is copied
     * only when present, because its setter rejects null. The meaning and example entries are
     * shared; only the lists are new.
     */
    public MutableTranslationArticle( final TranslationArticle article )
    {
        this( article.getDirection() );
        setWord( article.getWord() );
        if ( article.getAlternativeForm() != null )
            setAlternativeForm( article.getAlternativeForm() );
        setMetadata( article.getMetadata() );
        setGender( article.getGender() );
        setMeanings( article.getMeanings() );
        setExamples( article.getExamples() );
    }

    /**
     * Returns null when the article is valid. Otherwise it returns the first failure in this
     * order: an empty word, then a body with neither meanings nor examples, then the first meaning
     * whose own validate returns an error. Examples are not checked one by one.
     */
    public ArticleValidationError validate( final Context context )
    {
        if ( word.length() == 0 )
        {
            return new ArticleValidationError( ArticleField.WORD, context.getString( R.string.field_is_required_error ) );
        }
        else if ( meanings.size() == 0 && examples.size() == 0 )
        {
            return new ArticleValidationError( ArticleField.BODY, context.getString( R.string.field_is_required_error ) );
        }
        for ( final WordMeaning meaning : meanings )
        {
            final ArticleValidationError meaningError = meaning.validate();
            if ( meaningError != null )
            {
                return meaningError;
            }
        }
        return null;
    }

    @Override
    public boolean isEditable()
    {
        // Reports false whatever the article holds.
        return false;
    }

    @Override
    public Direction getDirection()
    {
        return direction;
    }

    public MutableTranslationArticle setDirection( final Direction direction )
    {
        if ( direction == null )
        {
            throw new NullPointerException( "direction is null" );
        }
        this.direction = direction;
        return this;
    }

    @Override
    public String getWord()
    {
        return word;
    }

    @Override
    public String getAlternativeForm()
    {
        return alternative;
    }

    public MutableTranslationArticle setWord( final String word )
    {
        if ( word == null )
        {
            throw new NullPointerException( "word is null" );
        }
        this.word = word;
        return this;
    }

    public MutableTranslationArticle setAlternativeForm( final String alternative )
    {
        if ( alternative == null )
        {
            throw new NullPointerException( "alternative is null" );
        }
        this.alternative = alternative;
        return this;
    }

    @Override
    public ArticleMetadata getMetadata()
    {
        return metadata;
    }

    public MutableTranslationArticle setMetadata( final ArticleMetadata metadata )
    {
        if ( metadata == null )
        {
            throw new NullPointerException( "metadata is null" );
        }
        this.metadata = metadata;
        return this;
    }

    @Override
    public String getGender()
    {
        return gender;
    }

    public MutableTranslationArticle setGender( final String gender )
    {
        if ( gender == null )
        {
            throw new NullPointerException( "gender is null" );
        }
        this.gender = gender;
        return this;
    }

    @Override
    public List<WordMeaning> getMeanings()
    {
        // The live list is returned, so changes made through it change this article.
        return meanings;
    }

    public MutableTranslationArticle setMeanings( final List<WordMeaning> meanings )
    {
        // The old entries are replaced, not merged.
        this.meanings.clear();
        this.meanings.addAll( meanings );
        return this;
    }

    public MutableTranslationArticle setMeaningTexts( final List<String> meaningTexts )
    {
        final List<WordMeaning> meanings = new ArrayList<WordMeaning>();
        // Texts produced while parsing are put back at the front of the queue.
        final List<String> meaningTextsLifo = new ArrayList<String>( meaningTexts );
        // Example: for texts [A, B], where parsing A reports the conjugated form C, the meanings
        // come out in the order A, C, B. C is parsed in turn and may add more texts ahead of B.
        while ( meaningTextsLifo.size() > 0 )
        {
            final String meaningText = meaningTextsLifo.remove( 0 );
            final ArrayList<String> conjugatedFormList = new ArrayList<String>();
            meanings.add( WordMeaning.parse( direction, meaningText, conjugatedFormList ) );
            meaningTextsLifo.addAll( 0, conjugatedFormList );
        }
        setMeanings( meanings );
        return this;
    }

    public String getNewlineSeparatedMeanings()
    {
        return TranslationUtil.getNewlineSeparatedMeanings( this );
    }

    public MutableTranslationArticle setNewlineSeparatedMeanings( final String meaningsString )
    {
        // Meanings are separated by a blank line. An empty string gives no meaning, and split
        // drops trailing separators.
        final String[] meaningsList = meaningsString.length() == 0 ? new String[0] : meaningsString.split( "\n\n" );
        // Example: "a\n\n\n\nb" splits into "a", "" and "b", so an empty text reaches
        // WordMeaning.parse.
        return setMeaningTexts( Arrays.asList( meaningsList ) );
    }

    @Override
    public List<WordExample> getExamples()
    {
        return examples;
    }

    public MutableTranslationArticle setExamples( final List<WordExample> examples )
    {
        this.examples.clear();
        this.examples.addAll( examples );
        return this;
    }

    public String getEditingSnapshot()
    {
        // Format: <src short name>:<dst short name>:<word>, a newline, then the text
        // TranslationUtil.getParsableText gives for this article.
        return direction.getSrc().getShortName() + ":" + direction.getDst().getShortName() + ":" + getWord() + "\n"
                + TranslationUtil.getParsableText( this );
    }

    @Override
    public IWord getBasicWord()
    {
        // A new BasicWord is built from the current word and direction on each call.
        return new BasicWord( word, direction );
    }
}
