package com.talravio.dictionary.model.conjugation;

public class ConjTense
{
	/**
	 * Index of this tense's first form in ConjArticle.forms; one form per pronoun follows.
	 */
	public final int firstFormIndex;
	public final String name;
	public final String[] pronounSet;

	public ConjTense(int firstFormIndex, String name, String[] pronounSet)
	{
		this.firstFormIndex = firstFormIndex;
		this.name = name;
		this.pronounSet = pronounSet;
	}
}
