package com.talravio.dictionary.model.translation;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.IWord;

import java.util.List;

/**
 * One dictionary entry: headword, gender, meanings and examples. Only user entries are editable.
 */
public interface TranslationArticle
{
    boolean isEditable();

    String getWord();

    String getAlternativeForm();

    Direction getDirection();

    String getGender();

    List<WordMeaning> getMeanings();

    List<WordExample> getExamples();

    ArticleMetadata getMetadata();

    IWord getBasicWord();
}
