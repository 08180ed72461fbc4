/*
 * Parses a tense-set string into groups of tenses and counts the total number of forms. Groups are
 * separated by "~~~". Inside a group, lines are separated by "~~": the first line is
 * "name~description" and each later line is "tenseName~pronounSetItem", resolved through
 * ConjRules.
 */
package com.talravio.dictionary.model.conjugation;

import com.talravio.dictionary.model.util.StringSplitter;

public class ConjTenseSet
{
	/**
	 * Total forms over all tenses, which is the length ConjArticle requires for both schemas and
	 * for its forms array.
	 */
	public final int formCount;
	public final ConjGroup[] groups;

	public ConjTenseSet(int formCount, ConjGroup[] groups)
	{
		this.formCount = formCount;
		this.groups = groups;
	}
	
	public static ConjTenseSet parse(ConjRules rules, String data)
	{
		String[] subgroups = StringSplitter.split(data, "~~~", 0);
		ConjGroup[] groups = new ConjGroup[subgroups.length];
		int formCount = 0;
		for (int i = 0; i < subgroups.length; ++i)
		{
			String[] groupLines = StringSplitter.split(subgroups[i], "~~", 1);
			String[] groupNameParts = StringSplitter.split(groupLines[0], "~", 2);
			String groupName = groupNameParts[0];
			String groupDesc = groupNameParts[1];
			ConjTense[] tenses = new ConjTense[groupLines.length - 1];
			for (int j = 1; j < groupLines.length; ++j)
			{
				String[] tenseNameAndPronouns = StringSplitter.split(groupLines[j], "~", 2);
				String tenseName = tenseNameAndPronouns[0];
				String[] pronounSet = rules.resolvePronounSet(tenseNameAndPronouns[1]);
				// The running count before adding is this tense's first form index, so tenses take
				// consecutive slots; e.g. a first tense with 6 pronouns uses 0..5 and the next
				// starts at 6.
				tenses[j-1] = new ConjTense(formCount, tenseName, pronounSet);
				formCount += pronounSet.length;
			}
			groups[i] = new ConjGroup(groupName, groupDesc, tenses);
		}
		return new ConjTenseSet(formCount, groups);
	}
}
