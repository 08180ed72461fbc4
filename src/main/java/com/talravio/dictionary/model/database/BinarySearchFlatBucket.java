package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;

/** Bucket implemented in a random-access array, searched with binary search. */ 
public abstract class BinarySearchFlatBucket extends Bucket
{
	/**
	 * Words must be sorted in query.compareTo order, so equal search keys sit next to each other.
	 * Any match is found first, then widened to the run of equal keys.
	 */
	@Override
	public final int indexOfWord(Query query)
	{
		int n = getWordCount();
		// An empty bucket matches nothing, but a search that only places the list lands at 0.
		if (n == 0)
			return query.searchMode.isExact() ? -1 : 0;
		int index = indexOfAnyMatchingWord(query);
		// A negative result, or n from the strictly-greater mode, is passed through without being
		// widened.
		if ((index < 0) || (index >= n))
			return index;

		String key = wordAtIndex(index).getSearchWord();
		int lowBound = index;
		int highBound = index;

		while ((lowBound > 0) && wordAtIndex(lowBound - 1).getSearchWord().equals(key))
			--lowBound;
		// Exact mode scans the run for a matching word, language and source, and returns -1 if
		// none fits.
		if (query.searchMode.isExact())
		{
			while ((highBound < n - 1) && wordAtIndex(highBound + 1).getSearchWord().equals(key))
				++highBound;

			// We found the right key. Search through it sequentially for the exactly
			// matching word.
			Language language = query.language;
			IWordSource wordSource = query.wordSource; /* may be unknown */
			for (int i = lowBound; i <= highBound; ++i)
			{
				IWord iref = wordAtIndex(i);
				boolean matched;
				if (query.searchMode.isCaseAndDiacriticsFoldedSearch())
				{
					// Offer case-folded search: we need equalsIgnoreCase().
					matched = iref.getWord().equalsIgnoreCase(query.word);
				}
				else
				{
					// Exact match requested: we can safely use equals().
					matched = iref.getWord().equals(query.word);
				}
				if (
					matched
					&& (language == null || iref.getSourceLanguage() == language)
					&& (wordSource.isUnknown() || wordSource == iref.getSource())
					)
				{
					return i;
				}
			}
			return -1;
		}
		else
		{
			// Non-exact mode returns the first word of the run.
			return lowBound;
		}
	}
	
	private final int indexOfAnyMatchingWord(Query query)
	{
		int n = getWordCount();
		int lo = 0;
		int hi = n - 1;
		while (lo <= hi)
		{
			// Invariants: key is in [lo .. hi] - when hi == lo, it has not been examined yet.
			int mid = (lo + hi) / 2;
			
			int cmp = query.compareTo(wordAtIndex(mid));
			if (cmp < 0) hi = mid - 1;
			else if (cmp > 0) lo = mid + 1;
			else return mid;
		}
		// Return the closest match found that is not too good.
		// Suggest other words in the dictionary that are close to the desired word.
		//
		// lo now points to the word that is strictly LARGER than the word passed in.
		//
		if (query.searchMode.strictlyGreaterOrEqual())
			return lo;
		boolean foundLo = lo < n;
		boolean foundHi = hi >= 0;
		// Of the two neighbours, the one sharing the longer prefix with the normalized query wins.
		// Ties go to lo.
		if (foundLo && foundHi)
		{
			// In this case, both lo and hi are valid indices in [0 .. n-1].
			String wordLo = wordAtIndex(lo).getSearchWord();
			String wordHi = wordAtIndex(hi).getSearchWord();
			String normalized = query.normalized;
			if (TranslationUtil.lengthOfPrefix(normalized, wordHi) > TranslationUtil.lengthOfPrefix(normalized, wordLo))
				return hi;
			else
				return lo;
		}
		else if (!foundLo)
			return hi;
		else
			return lo;
	}

	@Override
	public abstract String conjugationAtIndex(int index);

	@Override
	public abstract boolean hasConjugationAtIndex(int index);

	@Override
	public abstract boolean hasTranslationAtIndex(int index);

	@Override
	public abstract TranslationArticle translationAtIndex(int index);
}
