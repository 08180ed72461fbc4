/*
 * Represents one meaning of a dictionary entry. It is either an ordinary meaning, with an optional
 * qualifier, semicolon-separated translations, tags, a definition and examples, or a pointer to a
 * conjugated form of a base word. The static parse reads the newline-separated text of one meaning
 * and sorts each line by its "Ex:", "#" or "Def:" prefix, taking the first other line as the
 * translation line. It then picks the subclass by whether that line contains the form-of phrase.
 * NormalWordMeaning.getFullText writes the same line layout back, so its output can be parsed
 * again, and its validation messages are gathered once in the constructor.
 */
package com.talravio.dictionary.model.translation;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.tags.TagUtil;
import com.talravio.dictionary.model.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Callers branch on isConjugatedForm: the conjugated subclass answers the tense and base-word
 * getters and returns empty lists, while the normal one returns null from those two getters.
 */
public abstract class WordMeaning
{
    private static final String PREFIX_EXAMPLE = "Ex:";
    private static final String PREFIX_DEFINITION = "Def:";
    private static final String TAG_PREFIX = "#";
    private static final String PART_SEPARATOR = "\n";

    /**
     * Matched anywhere in the translation line; the text before it becomes the tense and the text
     * after it becomes the base word, with one closing quote removed.
     */
    private static final String FORM_OF = " form of \"";
    /**
     * A line starting with this phrase also contains FORM_OF at index 4, so it is still treated as
     * a conjugated form, only with a null tense.
     */
    private static final String VERB_FORM_OF = "Verb form of \"";

    public abstract Direction getDirection();

    /**
     * When remainingLines is non-null it receives the second untagged line and every line after
     * it, and parsing stops there. With null, extra untagged lines are skipped while later
     * prefixed lines are still read. A later "Def:" line overwrites an earlier one.
     */
    public static WordMeaning parse(final Direction direction, final String meaningText, final List<String> remainingLines)
    {
        final String[] parts = meaningText.split(PART_SEPARATOR);
        final List<WordExample> examples = new ArrayList<WordExample>();
        final List<String> tags = new ArrayList<String>();
        String qualifier;
        String translationLine = "";
        String definition = "";
        for (int i = 0; i < parts.length; i++) {
            final String part = parts[i];
            if (part.startsWith(PREFIX_EXAMPLE)) {
                final String encoded = part.substring(PREFIX_EXAMPLE.length()).trim();
                examples.add(WordExample.parse(direction, encoded));
            } else if (part.startsWith(TAG_PREFIX)) {
                // Several tags may share one line: "#noun #informal" splits into "", "noun" and
                // "informal", and the check below drops the leading empty piece.
                final String[] tagParts = part.split("[ #]+");
                for (final String p : tagParts) {
                    final String trimmed = p.trim();
                    if (trimmed.length() > 0) {
                        tags.add(trimmed);
                    }
                }
            } else if (part.startsWith(PREFIX_DEFINITION)) {
                definition = part.substring(PREFIX_DEFINITION.length()).trim();
            }
            else if (translationLine.length() == 0) {
                translationLine = part;
            } else if (remainingLines != null) {
                // Starts from the current i, so the line that triggered the copy goes into
                // remainingLines as well.
                for (; i < parts.length; i++) {
                    remainingLines.add(parts[i]);
                }
                break;
            }
        }
        // For the line Past tense form of "gehen", FORM_OF sits at index 10, giving tense "Past
        // tense" and base word "gehen" once the closing quote is stripped.
        final int index = translationLine.indexOf(FORM_OF);
        if (index >= 0) {
            // Conjugated form.
            String tense = translationLine.startsWith(VERB_FORM_OF) ? null : translationLine.substring(0, index).trim();
            String remainder = translationLine.substring(index + FORM_OF.length()).trim();
            if (remainder.endsWith("\"")) {
                remainder = remainder.substring(0, remainder.length() - 1).trim();
            }
            return new ConjugatedWordMeaning(direction, translationLine, tense, remainder);
        }
        // Only the first colon separates the qualifier: "noun: dog; hound" gives qualifier "noun"
        // and translations "dog" and "hound", each trimmed in the loop below.
        final String[] qualifierAndTranslations = translationLine.split(":", 2);
        String translations;
        if (qualifierAndTranslations.length == 1) {
            qualifier = "";
            translations = qualifierAndTranslations[0];
        } else {
            qualifier = qualifierAndTranslations[0].trim();
            translations = qualifierAndTranslations[1];
        }
        // An empty translation line still yields one translation with empty text, because
        // splitting "" returns a single empty piece.
        final String[] splitTranslations = translations.split(";");
        final List<WordTranslation> wordTranslations = new ArrayList<WordTranslation>(splitTranslations.length);
        for (final String t : splitTranslations) {
            wordTranslations.add(WordTranslation.parse(direction, t.trim()));
        }
        return new NormalWordMeaning(direction, qualifier, definition, wordTranslations, examples, tags);
    }

    public abstract String getFullText();

    public abstract List<WordTranslation> getTranslations();

    public abstract List<WordExample> getExamples();

    public abstract ArticleValidationError validate();

    public abstract boolean isConjugatedForm();

    public abstract String getConjugatedFormTense();

    public abstract String getConjugatedFormBaseWord();

    /**
     * A meaning that only points to a base word; it keeps the raw line so getFullText returns it
     * unchanged.
     */
    public static class ConjugatedWordMeaning extends WordMeaning
    {
        private final Direction direction;
        private final String raw;
        private final String tense;
        private final String baseWord;

        /**
         * raw and baseWord must be non-null; tense may be null, as parse passes for the "Verb form
         * of" case.
         */
        public ConjugatedWordMeaning(Direction direction, final String raw, final String tense, final String baseWord)
        {
            this.direction = direction;
            if (raw == null) {
                throw new NullPointerException("raw is null");
            }
            if (baseWord == null) {
                throw new NullPointerException("baseWord is null");
            }
            this.raw = raw;
            this.tense = tense;
            this.baseWord = baseWord;
        }

        @Override
        public String getFullText()
        {
            return this.raw;
        }

        @Override
        public List<WordTranslation> getTranslations()
        {
            return Collections.emptyList();
        }

        @Override
        public List<WordExample> getExamples()
        {
            return Collections.emptyList();
        }

        @Override
        public String getConjugatedFormBaseWord()
        {
            return this.baseWord;
        }

        @Override
        public String getConjugatedFormTense()
        {
            return this.tense;
        }

        @Override
        public boolean isConjugatedForm()
        {
            return true;
        }

        /**
         * null means no error, the same convention NormalWordMeaning.validate uses.
         */
        @Override
        public ArticleValidationError validate()
        {
            return null;
        }

        @Override
        public Direction getDirection()
        {
            return this.direction;
        }

        @Override
        public String getDefinition()
        {
            return "";
        }

        @Override
        public String getQualifier()
        {
            return "";
        }
    }

    /**
     * A meaning with its own translations; every validation message is computed in the
     * constructor.
     */
    public static class NormalWordMeaning extends WordMeaning
    {
        private final Direction direction;
        private final String qualifier;
        private final List<WordTranslation> translations;
        private final List<WordExample> examples;
        private final List<String> tags;
        private final String definition;
        /**
         * Filled only in the constructor: the qualifier's messages first, then each translation's
         * messages in list order.
         */
        private List<String> validationErrors;

        /**
         * The lists are stored as passed, so later changes by the caller show through the getters
         * and getFullText. A null definition becomes "".
         */
        public NormalWordMeaning(Direction direction, final String qualifier, final String definition, final List<WordTranslation> translations, final List<WordExample> examples, final List<String> tags)
        {
            if (direction == null) {
                throw new NullPointerException("direction is null");
            }
            if (qualifier == null) {
                throw new NullPointerException("qualifier is null");
            }
            if (translations == null) {
                throw new NullPointerException("translations is null");
            }
            if (examples == null) {
                throw new NullPointerException("examples is null");
            }
            if (tags == null) {
                throw new NullPointerException("tags is null");
            }

            List<String> errorMessages = new ArrayList<String>();
            this.direction = direction;
            // The qualifier is stored in the form TagUtil returns, and any messages it reports
            // land in errorMessages ahead of the translations' messages.
            this.qualifier = TagUtil.normalizeAndValidateTags(qualifier, errorMessages);
            this.translations = translations;
            for (final WordTranslation translation : translations) {
                errorMessages.addAll(translation.getValidationErrors());
            }
            this.examples = examples;
            this.tags = tags;
            this.definition = (definition == null) ? "" : definition;
            this.validationErrors = errorMessages;
        }

        @Override
        public Direction getDirection()
        {
            return direction;
        }

        @Override
        public String getFullText()
        {
            // Lines come out in the order parse expects: translation line, tag line, "Def:" line,
            // then one "Ex:" line per example. Qualifier "noun", translations dog and hound, and
            // tag "informal" give "noun: dog; hound\n#informal".
            List<String> parts = new ArrayList<String>();
            parts.add(getQualifierPlusTranslations());
            if (this.tags.size() > 0) {
                List<String> tagList = new ArrayList<String>();
                for (String t : this.tags) {
                    tagList.add("#" + t);
                }
                parts.add(StringUtils.join(tagList, " "));
            }
            if (this.definition.length() > 0) {
                parts.add(PREFIX_DEFINITION + " " + this.definition.trim());
            }
            for (final WordExample example : this.examples) {
                final String encoded = example.getEncodedRepresentation();
                parts.add(PREFIX_EXAMPLE + " " + encoded);
            }
            // StringUtils.join skips the separator while its buffer is empty, so an empty
            // qualifier-and-translations line leaves no leading newline.
            return StringUtils.join(parts, PART_SEPARATOR);
        }

        /**
         * Joins translation texts with "; " and prefixes "qualifier: " only when a qualifier is
         * present, e.g. "noun: dog; hound" or just "dog; hound".
         */
        String getQualifierPlusTranslations()
        {
            String translationsForHtml = getJoinedTranslations();
            String qualifierPlusTranslationsForHtml;
            if (this.qualifier.length() > 0) {
                qualifierPlusTranslationsForHtml = this.qualifier + ": " + translationsForHtml;
            } else {
                qualifierPlusTranslationsForHtml = translationsForHtml;
            }

            return qualifierPlusTranslationsForHtml;
        }

        private String getJoinedTranslations()
        {
            List<String> translationStrings = new ArrayList<String>();
            for (WordTranslation translation : this.translations) {
                translationStrings.add(translation.getText());
            }
            return StringUtils.join(translationStrings, "; ");
        }

        @Override
        public String getDefinition()
        {
            return this.definition;
        }

        @Override
        public String getQualifier()
        {
            return this.qualifier;
        }

        @Override
        public List<WordTranslation> getTranslations()
        {
            return this.translations;
        }

        @Override
        public List<WordExample> getExamples()
        {
            return this.examples;
        }

        @Override
        public ArticleValidationError validate()
        {
            // Only the first collected message is reported, always against the BODY field.
            if (this.validationErrors.isEmpty()) {
                return null;
            } else {
                return new ArticleValidationError(ArticleField.BODY, this.validationErrors.get(0));
            }
        }

        @Override
        public boolean isConjugatedForm()
        {
            return false;
        }

        @Override
        public String getConjugatedFormTense()
        {
            return null;
        }

        @Override
        public String getConjugatedFormBaseWord()
        {
            return null;
        }
    }

    public abstract String getDefinition();

    public abstract String getQualifier();

    /**
     * Builds a meaning with no text at all; direction must be non-null or the constructor throws.
     */
    public static WordMeaning empty(final Direction direction)
    {
        return new WordMeaning.NormalWordMeaning(direction, "", "", new ArrayList<WordTranslation>(), new ArrayList<WordExample>(), new ArrayList<String>());
    }
}
