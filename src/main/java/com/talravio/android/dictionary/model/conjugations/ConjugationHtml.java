/*
 * Builds the HTML for a conjugation article as one block per group, each holding a heading and one
 * table per tense, with pronoun and verb-form cells. Every verb form comes from a single flat
 * array, and one FormExtractor hands them out in order, so groups and tenses must be visited in
 * the same order the forms are stored. For readers without an active subscription, only groups
 * named in the free lists are rendered. The forms of every other group are still read past, and a
 * premium teaser link is appended at the end.
 */
package com.talravio.android.dictionary.model.conjugations;

import android.content.Context;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.HtmlUtil;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.model.FontInfo;
import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.conjugation.ConjArticle;
import com.talravio.dictionary.model.conjugation.ConjGroup;
import com.talravio.dictionary.model.conjugation.ConjTense;
import com.talravio.dictionary.model.platform.LanguageDependentConstants;
import com.talravio.dictionary.model.platform.Versions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConjugationHtml {
    public static final FontInfo FONT_PRONOUN = new FontInfo("Times New Roman", false, true, false, "@PRONOUN_STYLE@");
    public static final FontInfo FONT_VERB_FORM = new FontInfo("Arial", true, false, false, "@VERB_FORM_STYLE@");

    /**
     * Names passed as the first argument to HtmlUtil's div and td helpers, tagging each piece of
     * output by its kind.
     */
    public static final String DIV_PRONOUN = "pronoun";
    public static final String DIV_VERB_FORM = "verb-form";
    public static final String DIV_TENSE_NAME = "tense-name";
    public static final String DIV_GROUP_NAME = "group-name";

    /**
     * Groups are rendered in article order and joined with a blank line between them. A group that
     * is shown and a group that is hidden both advance the shared extractor by the same number of
     * forms, so later groups stay aligned with their forms.
     */
    public static String articleToHtml(final ConjArticle article, final String searchedForm, final Context context) {
        final FormExtractor formExtractor = new FormExtractor(article.forms);
        final ConjGroup[] groups = article.tenseSet.groups;
        final List<String> groupHtml = new ArrayList<String>(groups.length);

        // Checked once per article, so the whole article is either full or restricted.
        boolean pro = DictionaryModel.instance(context)
                                     .getCloud()
                                     .isSubscriptionActive();
        // Merges the English free groups with the language-dependent ones; the set drops names
        // that appear in both lists before the lookup list is built.
        Set<String> free = new HashSet<String>(Versions.FREE_CONJUGATION_GROUPS_ENGLISH);
        free.addAll(LanguageDependentConstants.FREE_CONJUGATION_GROUPS);
        List<String> freeIndices = new ArrayList<String>(free);

        for (ConjGroup group : groups) {

            // A group is shown when the user subscribes or its name is in either free list.
            if (pro || freeIndices.contains(group.name)) {
                groupHtml.add(groupToHtml(group, formExtractor, searchedForm));
            } else {
                // A hidden group's forms are skipped, so the groups after it read their own.
                for (ConjTense tense : group.tenses) {
                    // For example, a hidden group with tenses of 6 and 3 pronouns moves the
                    // extractor on by 9 forms.
                    formExtractor.extract(tense.pronounSet.length);
                }
            }
        }

        if (!pro) {
            // The teaser always goes last, so an article with no free groups renders as just this
            // link.
            groupHtml.add(getPremiumHtml(context));
        }

        return StringUtil.join("\n\n", groupHtml);
    }

    /**
     * Emits the group-name heading, then each tense in order, all reading from the same extractor.
     * The extractor's position after this call is where the next group starts.
     */
    public static String groupToHtml(final ConjGroup group, final FormExtractor extractor, final String searchedForm) {
        final ConjTense[] tenses = group.tenses;
        final List<String> tenseHtml = new ArrayList<String>(tenses.length);
        for (final ConjTense tense : tenses) {
            tenseHtml.add(tenseToHtml(tense, extractor, searchedForm));
        }
        return HtmlUtil.div(DIV_GROUP_NAME, group.name) + "\n" + StringUtil.join("\n", tenseHtml);
    }

    /**
     * Takes exactly as many forms as the tense has pronouns and pairs the i-th form with the i-th
     * pronoun. For example, 6 pronouns with the extractor at 12 uses forms 12 to 17. If too few
     * forms remain, the extractor throws IllegalArgumentException and nothing is emitted for this
     * tense.
     */
    public static String tenseToHtml(final ConjTense tense, final FormExtractor extractor, final String searchedForm) {
        final String[] pronouns = tense.pronounSet;
        final String[] verbForms = extractor.extract(pronouns.length);

        final List<String> rows = new ArrayList<String>(pronouns.length);
        for (int i = 0; i < pronouns.length; i++) {
            final String pronoun = pronouns[i];
            final String verbForm = verbForms[i];
            rows.add(HtmlUtil.tr(HtmlUtil.td(DIV_PRONOUN, pronoun), HtmlUtil.td(DIV_VERB_FORM, verbForm)));
        }

        return HtmlUtil.div(DIV_TENSE_NAME, tense.name) + "\n" + HtmlUtil.table(StringUtil.join("\n", rows));
    }

    private static String getPremiumHtml(final Context context) {
        return HtmlUtil.div("premium", HtmlUtil.a("premium://", context.getString(R.string.more_meanings_and_examples_teaser)));
    }

}
