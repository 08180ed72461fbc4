/*
 * A dictionary word bound to a Database and a word source, giving access to its translation and
 * conjugation entries and to user data: notes, images and favorites. Index lookups run on first
 * use and are cached in fields, where UNKNOWN means not yet computed and -1 means absent.
 * fromMemento rebuilds an Article from the strings that BasicWord.getMemento produces.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.conjugation.ConjArticle;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.ArrayList;
import java.util.List;

public class Article extends BasicWord
{
	/**
	 * Kept apart from -1 so that a cached "not found" result is not computed again.
	 */
	private static final int UNKNOWN = -2;
	private final Database database;
	private final IWordSource wordSource;
	private int translationIndex = UNKNOWN;
	private int conjugationIndex = UNKNOWN;

	public Article(Database database, String word, Language src, Language dst, IWordSource wordSource)
	{
		super(word, src, dst);
		if (database == null)
			throw new NullPointerException("database is null");
		if (wordSource == null)
			throw new NullPointerException("wordSource is null");
		this.database = database;
		this.wordSource = wordSource;
	}

	/**
	 * The destination language defaults to the database's opposite of the source language.
	 */
	public Article(Database database, String word, Language src, IWordSource wordSource)
	{
		this(database, word, src, database.getOppositeLanguage(src), wordSource);
	}

	public static Article fromMemento(Database db, String memento)
	{
		// Only the first colon splits, so "v2:xx:~:word:~:id" gives ls "v2" and the rest splits on
		// ":~:" into language, word and source id.
		int i = memento.indexOf(':');
		if (i < 0)
			throw new IllegalArgumentException("Invalid WordRef (no colon): " + memento);
		String ls = memento.substring(0, i);
		String word = memento.substring(i + 1);
		Language lang;
		IWordSource wordSource;
		if (ls.length() >= 2 && ls.startsWith("v") && Character.isDigit(ls.charAt(1)))
		{
			String[] parts = word.split(":~:");
			if (parts.length < 3)
				throw new IllegalArgumentException("Invalid v2 word ref (not enough components): " + memento);
			lang = Language.from(parts[0]);
			if (lang == null)
				throw new IllegalArgumentException("Invalid v2 word ref (unknown language): " + memento);
			word = parts[1];
			String sourceId = parts[2];
			// The source id "unknown" makes the database guess the source from the word and its
			// languages.
			if (sourceId.equals("unknown"))
				wordSource = db.guessSourceByWord(new BasicWord(word, lang, db.getOppositeLanguage(lang)));
			else
				wordSource = db.getSource(sourceId);
		} else
		{
			lang = Language.from(ls);
			if (lang == null)
				throw new IllegalArgumentException("Invalid v1 word ref (unknown language): " + memento);
			// v1 references carry no source id and always map to the bundled source.
			wordSource = db.getBundledWordSource();
		}
		return new Article(db, word, lang, wordSource);
	}

	@Override
	public Article getFirstWordRef()
	{
		return new Article(database, getFirstWord(), getSourceLanguage(), getDestinationLanguage(), getSource());
	}

	public Direction getDirection()
	{
		return super.getDirection(database);
	}

	/**
	 * Lets a caller preset the translation index, where -1 means none, so that no lookup is done;
	 * returns this for chaining.
	 */
	public IWord initTranslationIndex(int index)
	{
		if (index < -1)
			throw new IllegalArgumentException("Invalid index: " + index);
		translationIndex = index;
		return this;
	}

	private int getTranslationIndex()
	{
		if (translationIndex == UNKNOWN)
			translationIndex = database.getTranslationIndex().indexOfWord(this);
		return translationIndex;
	}

	private int getConjugationIndex()
	{
		if (conjugationIndex == UNKNOWN)
		{
			// Reads the field rather than getTranslationIndex so no translation lookup is forced;
			// a known translation index whose entry has no conjugation skips the conjugation
			// search.
			if (translationIndex < 0 || database.getTranslationIndex().hasConjugationAtIndex(translationIndex))
				conjugationIndex = database.getConjugationIndex().indexOfWord(this);
			else
				conjugationIndex = -1;

			Log.i(Article.class.getSimpleName(), "calculated conjugationIndex=" + conjugationIndex);
		}

		return conjugationIndex;
	}

	public boolean hasTranslation()
	{
		int index = getTranslationIndex();
		return index >= 0  &&  database.getTranslationIndex().hasTranslationAtIndex(index);
	}

	public boolean hasConjugation()
	{
		int index = getConjugationIndex();
		return index >= 0  &&  database.getConjugationIndex().hasConjugationAtIndex(index);
	}

	public TranslationArticle getTranslationData()
	{
		int index = getTranslationIndex();
		if (index < 0)
			return null;
		return database.getTranslationIndex().translationAtIndex(index);
	}

	/**
	 * An empty string means no conjugation, and getConjugation relies on this to return null.
	 */
	public String getConjugationData()
	{
		int index = getConjugationIndex();
		if (index < 0)
			return "";
		return database.getConjugationIndex().conjugationAtIndex(index);
	}
	
	public ConjArticle getConjugation()
	{
		String data = getConjugationData();
		if (data.length() == 0)
			return null;
		// The rules and the article are parsed again on each call; nothing is cached.
		return ConjArticle.parse(getWord(), data, database.parseConjugationRules());
	}

	public String getAttachedNote()
	{
		return database.getUserDatabase().getNote(this);
	}

	public void setAttachedNote(String note)
	{
		database.getUserDatabase().setNote(this, note);
	}

	public String getAttachedImageFilePath()
	{
		return database.getUserDatabase().getImagePath(this);
	}

	public void setAttachedImageFilePath(String filePath)
	{
		database.getUserDatabase().setImagePath(this, filePath);
	}

	public boolean isFavorite()
	{
		return database.getUserDatabase().hasFavorite(this);
	}

	public void addFavorite()
	{
		database.getUserDatabase().addFavorite(this);
	}

	public void removeFavorite()
	{
		database.getUserDatabase().removeFavorite(this);
	}

	@Override
	public IWordSource getSource()
	{
		return wordSource;
	}

	public static List<String> mapListToWords(List<Article> articles)
	{
		ArrayList<String> result = new ArrayList<String>(articles.size());
		for (Article a : articles)
		{
			result.add(a.getWord());
		}
		return result;
	}

	public boolean isExactMatchForQuery(String query)
	{
		// A prefix test of the normalized query (no language given) against this word's search
		// key, not a full equality check.
		return getSearchWord().startsWith(PlatformUtil.normalize(query, null));
	}

	/**
	 * Falls back to a normalized spelling of the word in the same languages and source, but only
	 * when that spelling differs and has a conjugation itself.
	 */
	public Article getConjugationArticle()
	{
		if (hasConjugation())
			return this; // Already has the conjugation.
		String romaji = PlatformUtil.normalize(getWord(), getSourceLanguage());
		if (getWord().equals(romaji))
			return this; // Cannot produce any alternate forms.
		Log.i("NORMALIZE", "Conjugation for " + getWord() + " will use romanised version " + romaji);
		Article romajiArticle = new Article(database, romaji, getSourceLanguage(), getDestinationLanguage(), wordSource);
		if (romajiArticle.hasConjugation())
			return romajiArticle;
		else
			return this;
	}

}
