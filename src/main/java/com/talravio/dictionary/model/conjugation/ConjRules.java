/*
 * Resolves conjugation rule strings stored as four tables in a PageFile, with arrayOffsets holding
 * one virtual offset per ConjArray ordinal. resolve treats a numeric item as an index into the
 * chosen table and returns any non-numeric item unchanged as literal text. The typed resolve
 * methods parse or check the result for ConjTenseSet and ConjArticle.
 */
package com.talravio.dictionary.model.conjugation;

import com.talravio.dictionary.model.database.PageFile;
import com.talravio.dictionary.model.util.StringSplitter;

public class ConjRules
{
	private final PageFile pageFile;
	private final int[] arrayOffsets;
	public ConjRules(PageFile pageFile, int[] arrayOffsets)
	{
		if (pageFile == null)
			throw new NullPointerException("pageFile is null");
		if (arrayOffsets == null)
			throw new NullPointerException("arrayOffsets is null");
		this.pageFile = pageFile;
		this.arrayOffsets = arrayOffsets;
	}
	
	/**
	 * Each table begins with an int count, followed by count ints that are virtual offsets of
	 * strings; e.g. item "3" reads the int at the table start + 4 + 12 and returns the string
	 * there.
	 */
	String resolve(String item, ConjArray array)
	{
		try
		{
			int index = Integer.parseInt(item);
			int arrayOffset = arrayOffsets[array.ordinal()];
			arrayOffset = pageFile.virtualToPhysical(arrayOffset);
			int count = pageFile.intAtPhysical(arrayOffset);
			if (index >= count)
				throw new IllegalArgumentException("index >= count: array=" + array.toString() + " index=" + index + " count=" + count);
			// Steps past the count word to the first offset entry.
			arrayOffset += 4;
			int offset = pageFile.intAtPhysical(arrayOffset + index * 4);
			return pageFile.stringAtVirtual(offset);
		}
		catch (NumberFormatException e)
		{
			// The item is already resolved.
			return item;
		}
	}

	public String[] resolvePronounSet(String item)
	{
		String value = resolve(item, ConjArray.PronounSets);
		// A stored pronoun set is an id, then "~~", then the pronouns separated by "~~"; the id
		// must equal the requested item, otherwise it throws.
		String[] idAndPronouns = StringSplitter.splitInTwo(value, "~~");
		String id = idAndPronouns[0];
		String[] items = StringSplitter.split(idAndPronouns[1], "~~", 1);
		if (!id.equals(item))
			throw new RuntimeException("resolvePronounSet(): id != item for id=" + id + ", item=" + item + ", value:\n" + value);
		return items;
	}
	
	public ConjTenseSet resolveTenseSet(String item)
	{
		return ConjTenseSet.parse(this, resolve(item, ConjArray.TenseSets));
	}
	
	public String resolveCommonWordsSchema(String item)
	{
		return resolve(item, ConjArray.CommonWordSchemas);
	}
	
	public String resolveSuffixSchema(String item)
	{
		return resolve(item, ConjArray.SuffixSchemas);
	}

	// Ordinals are used as indices into arrayOffsets.
	enum ConjArray
	{
		PronounSets,
		TenseSets,
		CommonWordSchemas,
		SuffixSchemas;
	}
}
