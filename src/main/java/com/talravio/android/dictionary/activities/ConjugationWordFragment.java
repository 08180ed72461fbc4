/*
 * Builds the conjugation page for one verb from the "memento" argument: onCreateView loads the
 * Article, renders its conjugation as HTML when it has one, puts the headword and an inline style
 * sheet around it, fills in the colours and loads the result into a WebView. onResume then adds
 * the same article to the conjugation history when history is enabled, so it relies on
 * onCreateView having set the article field first, which the fragment lifecycle does.
 */
package com.talravio.android.dictionary.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.activities.util.CssUtil;
import com.talravio.android.dictionary.activities.util.HtmlUtil;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.conjugations.ConjugationHtml;
import com.talravio.dictionary.model.conjugation.ConjArticle;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;
import com.belrelix.util.android.NavigationRequest;

/**
 * Shows the conjugation table of one verb, rebuilt from the "memento" argument each time the view
 * is created.
 */
public class ConjugationWordFragment extends BaseFragment {

    /**
     * Base size for the table text; the headword uses 6 more and group names 2 more.
     */
    private static final int FONT_SIZE = 18;

    /**
     * Set in onCreateView and read in onResume for the history entry.
     */
    private Article article;

    /**
     * Only the memento string goes into the arguments, as for LookupWordFragment.
     */
    public static NavigationRequest request(IWord word) {
        return new NavigationRequest(ConjugationWordFragment.class, ConjugationWordScreen.class)
                .withString("memento", word.getMemento());
    }

    public ConjugationWordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        hookWebView(webView);

        // The arguments must hold the memento written by request(); without it no article can be
        // rebuilt.
        article = Article.fromMemento(getDatabase(), getArguments().getString("memento"));
        ConjArticle conjugation = article.getConjugation();
        // A verb without conjugation data still shows its headword over an empty table.
        String table = conjugation == null
                ? ""
                : ConjugationHtml.articleToHtml(conjugation, article.getWord(), getActivity());
        String html = css() + HtmlUtil.div("main", HtmlUtil.div("headword", article.getWord()) + "\n" + table);
        // Applied after the style sheet is joined in, because the CSS carries the @...@ colour
        // placeholders.
        html = Preferences.replaceHtmlColorsFor(getActivity(), html);
        // The base URL puts relative references in the page under the app's translation assets.
        webView.loadDataWithBaseURL("file:///android_asset/translation/", html, "text/html", "utf-8", null);
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getPreferences().isHistoryEnabled()) {
            // Runs on every resume, so returning to the page records the article again.
            getDatabase().getHistoryIndex(HistoryType.CONJUGATION).add(article);
        }
    }

    @Override
    protected void navigateToPremium() {
        // "Conjugation" tells the subscription screen where the user came from.
        MainMenu.showSubscriptionScreen(getActivity(), "Conjugation");
    }

    private static String css() {
        // Class rules use the ConjugationHtml class and font constants, so the names here match
        // the ones in the generated table.
        return HtmlUtil.style(
                "html, body { font-family: Arial; padding: 0px 4px; margin: 0px; background-color: @VIEWBACKGROUND@; color: @MAINFONTCOLOR@; }",
                "a { text-decoration: none; }",
                "table { border-collapse: collapse; margin-bottom: 6px; }",
                ".premium { margin-top: 15px; font-size: 17px }",
                ".premium a { color: #848484 }",
                CssUtil.classRule("headword", "font-weight: bold;", CssUtil.fontSize(FONT_SIZE + 6), "margin: 8px 0px;"),
                CssUtil.classRule(ConjugationHtml.DIV_GROUP_NAME, "font-weight: bold;", CssUtil.fontSize(FONT_SIZE + 2),
                        "margin-top: 14px;", "color: @GREENFONTCOLOR@;"),
                CssUtil.classRule(ConjugationHtml.DIV_TENSE_NAME, "font-style: italic;", CssUtil.fontSize(FONT_SIZE),
                        "margin-top: 8px;"),
                CssUtil.classRule(ConjugationHtml.DIV_PRONOUN, ConjugationHtml.FONT_PRONOUN.toCss(),
                        CssUtil.fontSize(FONT_SIZE), "padding-right: 10px;"),
                CssUtil.classRule(ConjugationHtml.DIV_VERB_FORM, ConjugationHtml.FONT_VERB_FORM.toCss(),
                        CssUtil.fontSize(FONT_SIZE)));
    }
}
