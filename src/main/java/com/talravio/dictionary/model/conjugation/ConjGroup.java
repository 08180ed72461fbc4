/*
 * A conjugation group with its name, description and tenses, each tense locating its own forms.
 */
package com.talravio.dictionary.model.conjugation;

public class ConjGroup
{
	public final String name;
	public final String description;
	public final ConjTense[] tenses;

	public ConjGroup(String name, String description, ConjTense[] tenses)
	{
		this.name = name;
		this.description = description;
		this.tenses = tenses;
	}
}
