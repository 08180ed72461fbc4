/*
 * Builds every conjugated form of one word from a conjugation record of four newline-separated
 * lines: a tense set, a common-words schema, a suffix schema and the word's own suffix rules.
 * parse resolves the first three lines through ConjRules, where each line is either an index into
 * a rule table or literal text. It then splits both schemas on "~" so that each holds one entry
 * per form. Each form's suffix-schema entry can name the headword or one of the suffix rules
 * through a metacharacter, and the expanded text replaces the "$" in the matching common-words
 * entry.
 */
package com.talravio.dictionary.model.conjugation;

import com.talravio.dictionary.model.util.StringSplitter;
import com.talravio.dictionary.model.util.StringUtils;

public class ConjArticle
{
	public final ConjTenseSet tenseSet;
	public final String[] forms;
	/**
	 * The position of each metacharacter is its index into allSuffixRules: "$" is the headword
	 * (0), "%" is the first rule of the record (1), "&0".."&9" are 2..11 and "*0".."*9" are
	 * 12..21, and only the first metacharacter found in this order is expanded.
	 */
	private static final String[] METACHARS = new String[] {
		"$", "%", "&0", "&1", "&2", "&3", "&4", "&5", "&6", "&7", "&8", "&9", "*0", "*1", "*2", "*3", "*4", "*5", "*6", "*7", "*8", "*9"
	};

	public ConjArticle(ConjTenseSet tenseSet, String[] forms)
	{
		if (tenseSet == null)
			throw new NullPointerException("tenseSet is null");
		if (forms == null)
			throw new NullPointerException("forms is null");

		this.tenseSet = tenseSet;
		this.forms = forms;
	}

	public static ConjArticle parse(String word, String value, ConjRules rules)
	{
		// The four parts, in order: tense set, common-words schema, suffix schema and this word's
		// suffix rules.
		String[] prms = StringSplitter.split(value, "\n", 4);
		
		ConjTenseSet tenseSet = rules.resolveTenseSet(prms[0]);
		String[] commonWordsSchema = StringSplitter.split(rules.resolveCommonWordsSchema(prms[1]), "~", 0);
		String[] suffixSchema = StringSplitter.split(rules.resolveSuffixSchema(prms[2]), "~", 0);
		
		String[] suffixRules = StringSplitter.split(prms[3], "~", 0);
		// Slot 0 holds the word itself, so "$" expands from the headword and the record's rules
		// line up with METACHARS from index 1 on.
		String[] allSuffixRules = new String[suffixRules.length + 1];
		allSuffixRules[0] = word;
		System.arraycopy(suffixRules, 0, allSuffixRules, 1, suffixRules.length);
		
		// Both schemas must supply exactly one entry per form of the tense set, or parsing fails.
		if (commonWordsSchema.length != tenseSet.formCount)
			throw new RuntimeException("commonWordsSchema.length != tenseSet.formCount: " + commonWordsSchema.length + " != " + tenseSet.formCount);
		if (suffixSchema.length != tenseSet.formCount)
			throw new RuntimeException("suffixSchema != tenseSet.formCount: " + suffixSchema.length + " != " + tenseSet.formCount);
		
		String[] forms = new String[tenseSet.formCount];
		for (int i = 0; i < forms.length; ++i)
			forms[i] = expandRule(suffixSchema[i], commonWordsSchema[i], allSuffixRules, i);
		
		return new ConjArticle(tenseSet, forms);
	}

	private static String expandRule(String suffixSchema, String commonWordsSchema, String[] allSuffixRules, int i)
	{
		// A ';' separates alternative forms; each alternative is expanded on its own and the
		// results are joined with "; ", so the common-words entry must split into the same number
		// of alternatives.
		if (suffixSchema.indexOf(';') >= 0)
		{
			String[] suffixRuleParts = StringSplitter.split(suffixSchema, ";", 0);
			String[] commonWordsRuleParts = StringSplitter.split(commonWordsSchema, ";", 0);
			if (suffixRuleParts.length != commonWordsRuleParts.length)
				throw new RuntimeException("suffixRuleParts.length != commonWordsRuleParts.length at i=" + i);
			String[] exps = new String[suffixRuleParts.length];
			for (int j = 0; j < suffixRuleParts.length; ++j)
				exps[j] = expandPart(suffixRuleParts[j], commonWordsRuleParts[j], allSuffixRules);
			return StringUtils.join(exps, "; ");
		} else
			return expandPart(suffixSchema, commonWordsSchema, allSuffixRules);
	}

	private static String expandPart(String suffixSchema, String commonWordsSchema, String[] allSuffixRules)
	{
		String expSuffix = expandSuffix(suffixSchema, allSuffixRules);
		return expandCommonWords(expSuffix, commonWordsSchema);
	}

	/**
	 * A common-words entry of just "$" yields the suffix alone; otherwise only its first "$" is
	 * replaced, so text around it, such as auxiliary words, is kept.
	 */
	private static String expandCommonWords(String expSuffix, String commonWordsSchema)
	{
		// Special case: only "$" indicates that the expSuffix should not be prepended.
		if ((commonWordsSchema.length() == 1) && (commonWordsSchema.charAt(0) == '$'))
			return expSuffix;
		// Else replace the "$" with the suffix as part of a larger prefix or several prefixes.
		return StringUtils.replaceOnce(commonWordsSchema, "$", expSuffix);
	}

	/**
	 * After the metacharacter comes an optional '^' plus one skipped character, then a digit
	 * giving how many trailing characters to drop from the base, then literal text to append; e.g.
	 * "$2ta" with word "taberu" gives "tabe" + "ta" = "tabeta".
	 */
	private static String expandSuffix(String suffixRule, String[] allSuffixRules)
	{
		for (int i = 0; i < METACHARS.length; ++i)
		{
			String mchr = METACHARS[i];
			int pos = suffixRule.indexOf(mchr);
			if (pos >= 0)
			{
				String base = allSuffixRules[i];
				String prefix = suffixRule.substring(0, pos);
				String suffix = "";
				int skipLen = 0;
				
				pos += mchr.length();
				// With '^' the base is cut at its first space and the tail goes last; e.g. "$^x0s"
				// with "give up" gives "give" + "s" + " up" = "gives up".
				if (suffixRule.charAt(pos) == '^')
				{
					pos += 2;
					int spx = base.indexOf(' ');
					if (spx >= 0)
					{
						suffix = base.substring(spx);
						base = base.substring(0, spx);
					}
				}
				skipLen = suffixRule.charAt(pos) - '0';
				String midpart = skipLen > 0 ? base.substring(0, base.length() - skipLen) : base;
				return prefix + midpart + suffixRule.substring(pos + 1) + suffix;
			}
		}
		// A rule with no metacharacter is already the complete form.
		return suffixRule;
	}
}
