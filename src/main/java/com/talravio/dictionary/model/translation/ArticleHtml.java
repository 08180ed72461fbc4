/*
 * Builds the HTML for a translation article: a style block from css(), then a main div holding the
 * numbered list of meanings, a slot for the review prompt, the examples section and, for
 * non-subscribers with more than three examples, a premium teaser. articleToHtml produces the core
 * markup and leaves RATING_PLACEHOLDER in it. articleToHtmlWithBlackjackAndHookers swaps that
 * marker for the review prompt and adds the attached note, the attached image and the suggest
 * link. The class-name constants tie the markup written by meaningToHtml and WordExample to the
 * rules css() emits, so renaming a class means changing both.
 */
package com.talravio.dictionary.model.translation;

import android.content.Context;
import android.text.TextUtils;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.CssUtil;
import com.talravio.android.dictionary.activities.util.HtmlUtil;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.model.FontInfo;
import com.talravio.android.dictionary.storage.StorageManager;
import com.talravio.android.dictionary.util.AppRater;
import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.platform.PlatformUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ArticleHtml
{
    /**
     * Font size passed to css() by both article builders; it sizes the sense, translation, example
     * and part-of-speech spans.
     */
    public static final int BASE_FONT = 18;

    /**
     * Styles that css() turns into rule text through toCss(); the last argument is each style's
     * colour value, either a hex colour or an @-delimited token.
     */
    public static final FontInfo FONT_TRANSLATION = new FontInfo( null, true, false, false, "@VERB_FORM_STYLE@" );
    public static final FontInfo FONT_SENSE_LABEL = new FontInfo( null, false, true, false, "@PRONOUN_STYLE@" );
    public static final FontInfo FONT_PART_OF_SPEECH = new FontInfo( null, false, true, false, "@GREENFONTCOLOR@" );
    public static final FontInfo FONT_EXAMPLE = new FontInfo( null, false, false, false, "#000000" );

    /**
     * Matches a bracketed run with no closing bracket inside, such as "[n]"; with nested brackets
     * the match ends at the first ']'.
     */
    private static final Pattern PATTERN_PART_OF_SPEECH = Pattern.compile( "\\[[^\\]]+\\]" );

    /**
     * Hands the text, its main class and the bracket pattern to HtmlUtil.formatExtracts, together
     * with SPAN_PART_OF_SPEECH, the class that css() styles with the part-of-speech font.
     */
    public static String formatTextWithPartsOfSpeech( final String text, final String clsMain )
    {
        return HtmlUtil.formatExtracts( text, clsMain, PATTERN_PART_OF_SPEECH, SPAN_PART_OF_SPEECH );
    }

    public static String css( final int fontSize )
    {
        // DIV_ITEM and DIV_SENSE share a hanging indent: margin-left 10px with text-indent -10px
        // pulls each first line back to the edge while wrapped lines stay indented. fontSize
        // reaches only the four span classes.
        return HtmlUtil.style( "html, body { font-face: Arial; padding: 0px 4px; marging: 0px; background-color: @VIEWBACKGROUND@; color: @MAINFONTCOLOR@; }",
                               "ol { padding: 0 0 0 23px; margin: 0; color: @GREENFONTCOLOR@; }",
                               "li { padding: 0; margin: 0; color: @GREENFONTCOLOR@; }",
                               "a { text-decoration: none; }",
                               cssDivMainPaddingBottom( null ),
                               ".section { margin: 10px 0px 0px; }",
                               cssDivSuggest(),
                               ".suggest a { color: #848484 }",
                               ".suggest a:hover { color: @MAINFONTCOLOR@; }",
                               ".premium { margin-top: 15px; font-size: 17px }",
                               ".premium a { color: #848484 }",
                               ".premium a:hover { color: @MAINFONTCOLOR@; }",
                               "h2 { }",
                               CssUtil.classRule( DIV_ITEM, "margin-left: 10px; text-indent: -10px;" ),
                               CssUtil.classRule( DIV_SENSE, "margin-left: 10px; text-indent: -10px;" ),
                               CssUtil.classRule( SPAN_SENSE_TEXT, FONT_SENSE_LABEL.toCss(), CssUtil.fontSize( fontSize ) ),
                               CssUtil.classRule( SPAN_TRANSLATION_TEXT, FONT_TRANSLATION.toCss(), CssUtil.fontSize( fontSize ) ),
                               CssUtil.classRule( SPAN_EXAMPLE, FONT_EXAMPLE.toCss(), CssUtil.fontSize( fontSize ),
                                                  "color: @MAINFONTCOLOR@;" ),
                               CssUtil.classRule( SPAN_PART_OF_SPEECH, FONT_PART_OF_SPEECH.toCss(), CssUtil.fontSize( fontSize ) ) );
    }

    public static String examplesHeader( final Context context )
    {
        return "<h2>" + context.getString( R.string.article_subheader_examples ) + "</h2>\n";
    }

    public static String cssDivSuggest()
    {
        // With every margin null this yields ".suggest { margin: -35px 15px 0px 0px; text-align:
        // right; font-size: 15px }"; the negative top margin pulls the link up into the bottom
        // padding of the main div.
        return cssDivSuggest( null, null, null, null, null );
    }

    public static String cssDivSuggest( final Integer marginTop, final Integer marginRight, final Integer marginBottom,
            final Integer marginLeft, final Integer fontSize )
    {
        // Each null argument falls back to its own default, so a caller can override one side
        // alone: marginTop 0 by itself gives margin: 0px 15px 0px 0px.
        final Integer top = marginTop == null ? -35 : marginTop;
        final Integer right = marginRight == null ? 15 : marginRight;
        final Integer bottom = marginBottom == null ? 0 : marginBottom;
        final Integer left = marginLeft == null ? 0 : marginLeft;
        final Integer size = fontSize == null ? 15 : fontSize;
        return ".suggest { margin: " + top + "px " + right + "px " + bottom + "px " + left + "px; text-align: right; font-size: " + size
                + "px }";
    }

    public static String cssDivMainPaddingBottom( final Integer buttonHeight )
    {
        // Border-box sizing keeps the padding inside the 100% min-height, so the main div fills
        // the view and still reserves its bottom padding, 60px when buttonHeight is null.
        return ".main { -webkit-box-sizing: border-box; box-sizing: border-box; min-height: 100%; padding-bottom: "
                + (buttonHeight == null ? 60 : buttonHeight) + "px }";
    }

    /**
     * Each meaning becomes a list item through meaningToHtml, RATING_PLACEHOLDER follows the list,
     * and then comes the examples section, cut down for non-subscribers. The subscription state is
     * read from the shared DictionaryModel instance on every call.
     */
    public static String articleToHtml( final TranslationArticle article, final boolean forReadOnlyView, final Context context )
    {
        final List<WordMeaning> meanings = article.getMeanings();
        final List<WordExample> examples = article.getExamples();

        // This is decided from the full count: with four or more examples a non-subscriber gets
        // the teaser, even when the cut lets all of them show, as happens with exactly four.
        final boolean examplesTeaserFreePremium = (examples.size() > 3);

        final StringBuilder sb = new StringBuilder();

        final boolean isSubscriber = DictionaryModel.instance( context ).getCloud().isSubscriptionActive();

        sb.append( "<ol>" );
        for ( int i = 0; i < meanings.size(); i++ )
        {
            final WordMeaning meaning = meanings.get( i );
            sb.append( "<li>" );
            meaningToHtml( meaning, sb, forReadOnlyView );
            sb.append( "</li>" );
        }
        sb.append( "</ol>" );
        sb.append( "\n" );
        // The marker is an HTML comment. articleToHtmlWithBlackjackAndHookers replaces it, and
        // elsewhere it stays in the output and renders as nothing.
        sb.append( RATING_PLACEHOLDER );
        sb.append( "\n\n" );

        if ( examples.size() > 0 )
        {
            // Non-subscribers see only the first examples: three, plus half of the remaining ones.
            final int approximateLowestSubscriberPrice = 3;
            // With three or fewer examples the limit stays at 3, so every example shows.
            int freeExamples = approximateLowestSubscriberPrice;
            if ( examples.size() > approximateLowestSubscriberPrice )
            {
                final double alpha = 0.5d;
                // Worked cases: 8 examples give ceil(3 + 5 * 0.5) = ceil(5.5) = 6 visible, and 5
                // examples give ceil(4.0) = 4.
                freeExamples = (int) Math.ceil( approximateLowestSubscriberPrice
                        + (examples.size() - approximateLowestSubscriberPrice) * alpha );
            }
            sb.append( "<div class='section'>\n" );
            sb.append( examplesHeader( context ) );
            for ( int i = 0; i < examples.size(); i++ )
            {
                final WordExample example = examples.get( i );
                // Subscribers bypass the limit. For everyone else only indexes 0 to freeExamples -
                // 1 are written, and the rest are left out of the markup entirely.
                if ( isSubscriber || i < freeExamples )
                {
                    sb.append( example.toHtml( forReadOnlyView ) );
                    sb.append( "\n" );
                }
            }
            sb.append( "</div>\n" );
        }

        if ( !isSubscriber && examplesTeaserFreePremium )
        {
            sb.append( getPremiumHtml( context ) );
        }

        return sb.toString();
    }

    /**
     * The article argument supplies the note and the image, and translationArticle supplies the
     * meanings and examples. The style block goes in front of the main div.
     */
    public static String articleToHtmlWithBlackjackAndHookers( final Context context, final Article article,
            final TranslationArticle translationArticle, final boolean forReadOnlyView )
    {
        final String source = articleToHtml( translationArticle, forReadOnlyView, context );
        // getReviewPrompt returns an empty string when the prompt should not show, and the marker
        // then simply disappears.
        final String sourceWithPrompt = source.replace( RATING_PLACEHOLDER, getReviewPrompt( context ) );
        final String noteHtml = getAttachedNoteHtml( context, article );

        final String imageHtml = getAttachedImagesHtml( context, article );
        final String mainDivContent = sourceWithPrompt + noteHtml + imageHtml;
        final String mainDivHtml = HtmlUtil.div( CLASS_MAIN, mainDivContent );

        // Only when the short name of Language.JAPANESE equals "de" is the suggest link left out;
        // otherwise it follows the main div.
        if ( "de".equals( Language.JAPANESE.getShortName() ) )
        {
            return css( BASE_FONT ) + mainDivHtml;
        }
        else
        {
            final String suggestButtonHtml = getSuggestImprovementHtml( context, article );
            return css( BASE_FONT ) + mainDivHtml + suggestButtonHtml;
        }
    }

    /**
     * Wraps only the core markup and the style block, with no review prompt, note, image or
     * suggest link.
     */
    public static String articleToHtmlWithoutBlackjackAndHookers( final Context context, final Article article, final TranslationArticle translationArticle, final boolean forReadOnlyView )
    {
        final String source = articleToHtml( translationArticle, forReadOnlyView, context );
        final String mainDivHtml = HtmlUtil.div( CLASS_MAIN, source );

        return css( BASE_FONT ) + mainDivHtml;
    }

    /**
     * Appends one meaning to sb, which the caller owns and wraps in a list item. A conjugated form
     * becomes one sense div pointing at its base word. Any other meaning becomes a sense div of
     * translations, followed by blockquotes for its examples and its definition when they are
     * present.
     */
    public static void meaningToHtml( final WordMeaning meaning, final StringBuilder sb, final boolean forReadOnlyView )
    {
        if ( meaning.isConjugatedForm() )
        {
            final Direction direction = meaning.getDirection();
            final BasicWord originalWord = new BasicWord( meaning.getConjugatedFormBaseWord(), direction );

            final String url = "menu://#" + WEBVIEW_HREF_CONJUGATION_PREFIX
                    + PlatformUtil.getURLEncodedMemento( originalWord );
            final String conjugatedFormTense = meaning.getConjugatedFormTense();
            String meaningAsConjugatedForm;
            // With no tense the label reads Verb form of “base”; with a tense such as "Past" it
            // reads Past form of “base”. Bracketed parts in the tense or the word are marked as
            // parts of speech too.
            if ( conjugatedFormTense == null )
            {
                meaningAsConjugatedForm = formatTextWithPartsOfSpeech( String.format( "Verb form of \u201c%1$s\u201d",
                        meaning.getConjugatedFormBaseWord() ), SPAN_TRANSLATION_TEXT );
            }
            else
            {
                meaningAsConjugatedForm = formatTextWithPartsOfSpeech( String.format( "%1$s form of \u201c%2$s\u201d",
                        conjugatedFormTense, meaning.getConjugatedFormBaseWord() ), SPAN_TRANSLATION_TEXT );
            }
            // A read-only view gets the bare label; otherwise the label is wrapped in an anchor
            // with class contextmenu.
            final String htmlWithLink = forReadOnlyView ? meaningAsConjugatedForm : "<a class='contextmenu' href='" + url + "'>"
                    + meaningAsConjugatedForm + "</a>";
            sb.append( HtmlUtil.div( ArticleHtml.DIV_SENSE, htmlWithLink ) );
            sb.append( "\n" );
        }
        else
        {
            final List<WordTranslation> translations = meaning.getTranslations();
            final List<String> strings = new ArrayList<String>( translations.size() );
            for ( final WordTranslation translation : translations )
            {
                final String formatted = translation.toHtml( forReadOnlyView );
                strings.add( formatted );
            }
            // Translations a and b render as "a; b" before any qualifier is prefixed.
            String translationsHtml = StringUtil.join( "; ", strings );
            // The qualifier and the definition must not be null, because their length is read
            // directly; an empty string means that part is left out.
            final String qualifier = meaning.getQualifier();
            if ( qualifier.length() > 0 )
            {
                // The qualifier goes in the sense class with a colon appended, so "formal" yields
                // a styled "formal: " ahead of the translations.
                translationsHtml = formatTextWithPartsOfSpeech( qualifier + ": ", SPAN_SENSE_TEXT ) + translationsHtml;
            }
            sb.append( HtmlUtil.div( ArticleHtml.DIV_SENSE, translationsHtml ) );

            sb.append( "\n" );

            final List<WordExample> examples = meaning.getExamples();
            if ( examples.size() > 0 )
            {
                sb.append( "<blockquote>" );
                sb.append( "\n" );
                for ( final WordExample example : examples )
                {
                    sb.append( example.toHtml( forReadOnlyView ) );
                    sb.append( "\n" );
                }
                sb.append( "</blockquote>" );
                sb.append( "\n" );
            }

            final String definition = meaning.getDefinition();
            if ( definition.length() > 0 )
            {
                sb.append( "<blockquote>" );
                sb.append( "\n" );
                // The definition is appended as stored, without the HTML encoding that the
                // attached note gets.
                sb.append( definition );
                sb.append( "\n" );
                sb.append( "</blockquote>" );
                sb.append( "\n" );
            }
        }
    }

    public static String getSuggestImprovementHtml( final Context context )
    {
        return getSuggestImprovementHtml( context, null );
    }

    /**
     * SPAN_NOTE has the same value as SPAN_EXAMPLE, so an attached note is styled like an example.
     */
    private static final String CLASS_MAIN = "main";
    public static final String RATING_PLACEHOLDER = "<!-- rating -->";
    public static final String DIV_ITEM = "item";
    public static final String DIV_SENSE = "clsbed";
    public static final String SPAN_EXAMPLE = "example";
    public static final String SPAN_SENSE_TEXT = "clssense";
    public static final String SPAN_TRANSLATION_TEXT = "clstran";
    public static final String SPAN_NOTE = "example";
    public static final String SPAN_PART_OF_SPEECH = "clspofs";
    public static final String WEBVIEW_HREF_CONJUGATION_PREFIX = "CONJ-";

    private static String getSuggestImprovementHtml( final Context context, final Article article )
    {
        return HtmlUtil.div( "suggest", HtmlUtil.a( "suggest://",
                context.getString( R.string.suggest_improvement_button ) ) );
    }

    private static String getPremiumHtml( final Context context )
    {
        final String link = HtmlUtil.a( "premium://", context.getString( R.string.more_meanings_and_examples_teaser ) );
        return HtmlUtil.div( "premium", link );
    }

    public static String getReviewPrompt( final Context context )
    {
        final String question1 = context.getString( R.string.feedback_window_q1 );
        final String answer1 = context.getString( R.string.feedback_window_q1_yes );
        final String answer2 = context.getString( R.string.feedback_window_q1_no );
        final String html = HtmlUtil.div( "rating-q1", HtmlUtil.div( "rating-q", question1 )
                + HtmlUtil.div( "rating-answer", HtmlUtil.a( "apprater://like", "&raquo; " + answer1 ) )
                + HtmlUtil.div( "rating-answer", HtmlUtil.a( "apprater://dislike", "&raquo; " + answer2 ) ) );
        final String style = HtmlUtil.style(
                ".rating { margin: 20px 0px; padding: 10px 40px; border-top: 1px solid #000; border-bottom: 1px solid #000; font-size: 17px }",
                ".rating-answer { padding: 5px 0px }",
                ".rating-answer a, .rating-answer a:visited { color: #2A6AAF; font-weigth: bold }" );
        // The style block travels with the prompt because css() has no rating rules; it is built
        // even when the prompt is then discarded.
        final String htmlWithStyle = style + HtmlUtil.div( "rating", html );
        // A new AppRater is asked on each call.
        if ( new AppRater( context ).shouldPromptBeDisplayed() )
        {
            return htmlWithStyle;
        }
        else
        {
            return "";
        }
    }

    /**
     * The note is HTML-encoded before its newlines become <br/>, so the inserted tags are not
     * escaped. For example, "a<b\nc" becomes "a&lt;b<br/>c". A null note gives an empty string.
     */
    public static String getAttachedNoteHtml( final Context context, final Article article )
    {
        final String note = article.getAttachedNote();
        if ( note == null )
        {
            return "";
        }
        return String.format( "<div class='section'>\n<h2>%s</h2>\n<span class='%s'>%s</span>\n</div>\n",
                context.getString( R.string.article_subheader_note ), SPAN_NOTE,
                TextUtils.htmlEncode( note ).replaceAll( "\\n", "<br/>" ) );
    }

    public static String getAttachedImagesHtml( final Context context, final Article article )
    {
        // The stored path is resolved against the attached_images directory in writeable storage.
        final String attachedImagePath = article.getAttachedImageFilePath();

        if ( attachedImagePath == null )
        {
            return "";
        }

        final File dirAttachedImages = new StorageManager( context ).getWriteableStorage( "attached_images" );

        // The two line breaks come first; if the file is missing, only the breaks remain.
        return "<br/><br/>" + generateAttachedImageCode( new File( dirAttachedImages, attachedImagePath ) );
    }

    /**
     * Returns an empty string when the file does not exist.
     */
    private static String generateAttachedImageCode( File imageFile )
    {
        final String imagesHtml;

        if ( imageFile.exists() )
        {
            final String width = "max-width: 80%;";

            // The absolute file path goes straight into src, and max-width 80% keeps wide images
            // inside the view.
            imagesHtml = "<img src=\"" + imageFile.getAbsolutePath() + "\" style=\"" + width + "\">" + "<br/>";
        }
        else
        {
            imagesHtml = "";
        }
        return imagesHtml;
    }

}
