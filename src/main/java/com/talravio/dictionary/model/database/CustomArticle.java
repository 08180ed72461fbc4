/*
 * Holds an editable dictionary article for one word in one translation direction, with its
 * meanings and metadata but no examples. The constructor rejects nulls and computes a normalized
 * form of the word for the source language, which COMPARATOR uses for sorting. The three matches
 * overloads check word and direction against different inputs, and sameAs also requires equal
 * parsable text. Of the fields, only metadata is reassigned, by updateClientId.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordExample;
import com.talravio.dictionary.model.translation.WordMeaning;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomArticle implements TranslationArticle {

    private final Direction direction;
    private final String word;
    private final String normalized;
    private final String alternative;
    private ArticleMetadata metadata;
    private List<WordMeaning> meanings;

    public CustomArticle(TranslationArticle article, ArticleMetadata metadata) {
        // Copies direction, word, alternative form and meanings from the given article, so the
        // null checks below also apply to them; only the metadata comes from the caller.
        this(article.getDirection(), article.getWord(), article.getAlternativeForm(), metadata, article.getMeanings());
    }

    public CustomArticle(Direction direction, String word, String alternative,
                         ArticleMetadata metadata,
                         List<WordMeaning> meanings) {
        if (direction == null)
            throw new NullPointerException("direction is null");
        if (word == null)
            throw new NullPointerException("word is null");
        if (metadata == null)
            throw new NullPointerException("metadata is null");
        if (meanings == null)
            throw new NullPointerException("meanings is null");

        // The alternative form is the only argument that may be null.
        this.direction = direction;
        this.word = word;
        // Normalized once here, using the direction's source language, so COMPARATOR reads a
        // stored value instead of normalizing on every comparison.
        this.normalized = PlatformUtil.normalize(word, direction.getSrc());
        this.alternative = alternative;
        this.metadata = metadata;
        this.meanings = meanings;

    }
    
    public void updateClientId(int clientId) {
        // Stores the result of withClientId with the id as a decimal string, e.g. 42 becomes "42".
        metadata = metadata.withClientId("" + clientId);
    }

    public Language getSourceLanguage() { return direction.getSrc(); }
    @Override public String getWord() { return word; }

    @Override
    public String getAlternativeForm() {
        return alternative;
    }

    @Override
    public ArticleMetadata getMetadata() {
        return metadata;
    }

    @Override
    public List<WordMeaning> getMeanings() { return meanings; }

    /**
     * Custom articles carry no examples, so callers get an empty list rather than null.
     */
    @Override
    public List<WordExample> getExamples() {
        return Collections.emptyList();
    }

    @Override
    public Direction getDirection() {
        return direction;
    }
    /**
     * Compares languages with equals, unlike the Language overload below.
     */
    public boolean matches(final IWord word) {
        return this.word.equals(word.getWord())
               && direction.getSrc().equals(word.getSourceLanguage())
               && direction.getDst().equals(word.getDestinationLanguage());
    }

    public boolean matches(final TranslationArticle translationArticle) {
        return word.equals(translationArticle.getWord()) &&
               direction.equals(translationArticle.getDirection());
    }

    /**
     * Uses == on the languages, so it matches only when the same Language instances are passed.
     */
    public boolean matches(final Language src, final Language dst, String word) {
        return src == direction.getSrc()
                && dst == direction.getDst()
                && this.word.equals(word);
    }

    /**
     * The cheap word and direction check runs first; && skips building both parsable texts when it
     * fails.
     */
    public boolean sameAs(final TranslationArticle article) {
        return matches(article)
                && TranslationUtil.getParsableText(this).equals(TranslationUtil.getParsableText(article));
    }
    
    /**
     * Custom articles carry no gender and always report "?".
     */
    @Override public String getGender() {
        return "?";
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override public IWord getBasicWord() {
        return new BasicWord(word, direction);
    }

    /**
     * Orders by normalized word, passing each side's source language to TranslationUtil.compare.
     */
    public static final Comparator<CustomArticle> COMPARATOR = new Comparator<CustomArticle>() {
        @Override public int compare(final CustomArticle left, final CustomArticle right) {
            return TranslationUtil.compare(left.getNormalizedWord(), left.getSourceLanguage(),
                           right.getNormalizedWord(), right.getSourceLanguage());
        }
    };

    public String getNormalizedWord() {
        return normalized;
    }

}
