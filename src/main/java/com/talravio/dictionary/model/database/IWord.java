package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;

/**
 * A headword with its languages and the source that holds it; getMemento() is its persistent key.
 */
public interface IWord
{
	String getWord();

	String getSearchWord();

	Language getSourceLanguage();

	Language getDestinationLanguage();

	Direction getDirection(Database database);

	String getMemento();

	String getFirstWord();

	IWord getFirstWordRef();

	IWord inOppositeLanguage();

	IWordSource getSource();
}
