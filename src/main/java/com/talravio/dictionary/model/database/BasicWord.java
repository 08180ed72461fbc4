/*
 * An immutable word with source and destination languages, plus a normalized search key computed
 * once in the constructor. It forms the base of Article, and its word source is always the unknown
 * source unless a subclass overrides getSource. getMemento writes the reference strings that
 * Article.fromMemento parses.
 */
package com.talravio.dictionary.model.database;

import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.PlatformUtil;

public class BasicWord implements IWord
{
	private final String word;
	private final String normalized;
	private final Language sourceLanguage;
	private final Language destinationLanguage;
	public BasicWord(String word, Language sourceLanguage, Language destinationLanguage)
	{
		if (word == null)
			throw new NullPointerException("word is null");
		if (sourceLanguage == null)
			throw new NullPointerException("sourceLanguage is null");
		if (destinationLanguage == null)
			throw new NullPointerException("destinationLanguage is null");
		this.sourceLanguage = sourceLanguage;
		this.destinationLanguage = destinationLanguage;
		this.word = word;
		// Normalized once here, so getSearchWord costs nothing; the key depends on the source
		// language.
		this.normalized = PlatformUtil.normalize(word, sourceLanguage);
	}

	public BasicWord(String word, Direction direction) {
		this (word, direction.getSrc(), direction.getDst());
	}

	@Override
	public String getWord()
	{
		return word;
	}

	@Override
	public String getSearchWord()
	{
		return normalized;
	}
	
	public String getHeadwordTTS()
	{
		// For Japanese the text-to-speech headword has its kanji removed.
		if (sourceLanguage == Language.JAPANESE)
			return StringUtil.removeKanji(word);
		else
			return word;
	}

	@Override
	public Language getSourceLanguage()
	{
		return sourceLanguage;
	}
	
	@Override
	public Language getDestinationLanguage()
	{
		return destinationLanguage;
	}


	@Override
	public Direction getDirection(Database database)
	{
		return Direction.from(database, sourceLanguage);
	}
	
	@Override
	public String toString() {
		return getMemento();
	}

	@Override
	public String getMemento() {
		// Bundled words give "short:word"; other sources give "v2:short:~:word:~:sourceId", which
		// keeps the source through a round trip.
		if (getSource().isGoodOldBundledSource()) {
			return  sourceLanguage.getShortName() + ":" + word;
		} else {
			return "v2:" + sourceLanguage.getShortName() + ":~:" + word + ":~:" + getSource().getSourceId();
		}
	}

	@Override
	public String getFirstWord()
	{
		// Returns the text up to the first space; e.g. "give up" gives "give", and a word with no
		// space is returned whole.
		int spaceIndex = word.indexOf(' ');
		if (spaceIndex >= 0) return word.substring(0, spaceIndex);
		else return word;
	}

	@Override
	public IWord getFirstWordRef()
	{
		return new BasicWord(getFirstWord(), sourceLanguage, destinationLanguage);
	}

	@Override
	public IWord inOppositeLanguage()
	{
		// Same word with source and destination swapped; the search key is recomputed for the new
		// source language.
		return new BasicWord(word, destinationLanguage, sourceLanguage);
	}

	@Override
	public IWordSource getSource() {
		// BasicWord carries no source; Article overrides this with its own.
		return UnknownWordSource.INSTANCE;
	}
}
