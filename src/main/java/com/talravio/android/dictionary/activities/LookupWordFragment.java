/*
 * Shows one dictionary article. It is rebuilt from a memento string carried in the navigation
 * arguments, rendered as HTML into one or two WebViews, and backed by an options menu for editing,
 * deleting, favorites, conjugation, email, notes and images. onCreateView loads the article and
 * its conjugation article into fields that the click handlers, menu callbacks and onResume all
 * read, so those fields must be set there first. Each change to the article's note or image is
 * followed by updateWebView to re-render. Attaching an image runs a storage permission request,
 * then an image picker, then onActivityResult, which stores the picked file. Improvement
 * suggestions are sent on a background task, and the dialog reopens if sending fails.
 */
package com.talravio.android.dictionary.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.activities.util.AdArea;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.android.dictionary.activities.util.AdManager;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.model.WordViewsTracker;
import com.talravio.android.dictionary.storage.StorageManager;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.GenderData;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.ArticleHtml;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;
import com.belrelix.dictionary.cloud.server.CloudApiFailure;
import com.belrelix.util.SaneAsyncTask;
import com.belrelix.util.android.DialogUtil;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

/**
 * adManager is injected through setAdManager and may stay null; both places that use it check for
 * null first.
 */
public class LookupWordFragment extends BaseFragment {

    private static final String TAG = LookupWordFragment.class.getSimpleName();
    private AdManager adManager;
    private LinearLayout adContainerLayout;
    private TextView wordView;
    private WebView webView;
    private WebView webViewExamples;
    private ImageButton synthesizeButton;
    private ImageButton onlineLookupButton;
    private Article article;
    private Article conjugationArticle;
    private TranslationArticle translationArticle;
    /**
     * Request codes that let onActivityResult tell the image picker's result apart from the note
     * editor's; the permission request uses its own separate code, 8001.
     */
    private static final int ACTIVITY_SELECT_PICTURE = 1;
    private static final int ACTIVITY_NOTE_EDIT = 2;

    /**
     * The request carries only the word's memento, under the key "memento"; onCreateView reads
     * that same key and rebuilds the Article from the database, so both sides must keep the key in
     * step.
     */
    public static NavigationRequest request(IWord word) {
        Log.i(TAG, "Creating arguments bundle for " + word.getClass().getSimpleName() +
                " " + word.getMemento());
        return new NavigationRequest(LookupWordFragment.class, LookupWordScreen.class)
                .withString("memento", word.getMemento());
    }

    @Override
    protected void onFirstAttach() {
        super.onFirstAttach();
    }

    /**
     * Dereferences article, so it only works after onCreateView has loaded it.
     */
    @Override
    protected Language getBestGuessOfTtsLanguage() {
        return article.getSourceLanguage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dictionary_word, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        webViewExamples = (WebView) view.findViewById(R.id.examplesWebView);
        wordView = (TextView) view.findViewById(R.id.word);
        synthesizeButton = (ImageButton) view.findViewById(R.id.synthesize);
        onlineLookupButton = (ImageButton) view.findViewById(R.id.online_lookup_icon);
        adContainerLayout = (LinearLayout) view.findViewById(R.id.dictionaryCustomAd);
        // If the ad manager was set before inflation, redraw it now, because getAdInfo reads
        // adContainerLayout, which has only just been found.
        if (adManager != null) {
            adManager.redrawWithParameters(getAdInfo());
        }

        // Both WebViews get the same hooks and context menu so the split top part and examples
        // part respond alike.
        hookWebView(webView);
        registerForContextMenu(webView);
        hookWebView(webViewExamples);
        registerForContextMenu(webViewExamples);

        synthesizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // article is read when the button is clicked, not when the listener is created; it
                // is assigned a few lines below, before any click can arrive.
                speak(new TextToSpeechRequest(article.getSourceLanguage().getShortName(),
                        article.getHeadwordTTS()));
            }
        });
        synthesizeButton.setVisibility(View.VISIBLE);
        synthesizeButton.setEnabled(true);

        // The memento is the only argument; the article, its conjugation article and its
        // translation data are all derived from it.
        String memento = getArguments().getString("memento");
        article = Article.fromMemento(getDatabase(), memento);
        conjugationArticle = article.getConjugationArticle();

        boolean onlineLookupEligible =
                getRootModel().isEligibleForOnlineLookup() &&
                !"de".equals(Language.JAPANESE.getShortName());
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        onlineLookupButton.setVisibility(onlineLookupEligible ? View.VISIBLE : View.GONE);
        onlineLookupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performOnlineLookup();
            }
        });

        // Counted for every opened article, including one that has no translation.
        WordViewsTracker.trackWordViewed(getContext(), article.getWord(), article.getSourceLanguage().getShortName());
        // Only an article with a translation gets a headword, rendered HTML and an options menu;
        // onPrepareOptionsMenu calls getTranslationData().isEditable(), so it depends on the menu
        // being enabled only in this branch.
        if (article.hasTranslation()) {
            translationArticle = article.getTranslationData();
            Log.i(TAG, "Displaying translation for " + article.getMemento() + ":\n" +
                    TranslationUtil.getNewDictionaryText(translationArticle) + "\n");
            String headword = article.getWord();
            // A gender of "?" leaves the headword bare. Otherwise, parsed articles are put in
            // front of the word, and gender text g without articles turns "word" into "word
            // <em>g</em>".
            if (!translationArticle.getGender().equals("?")) {
                GenderData parsed = getDatabase().parseGenderData(translationArticle.getGender());
                if (parsed.hasArticles())
                    headword = parsed.getJoinedArticles() + " " + headword;
                else
                    headword += " <em>" + translationArticle.getGender() + "</em>";
            }
            // Html.fromHtml turns the <em> added above into italics instead of showing the tags.
            wordView.setText(Html.fromHtml(headword));

            updateWebView();
            setHasOptionsMenu(true);
        }
        return view;
    }

    void performOnlineLookup() {
        Intent intent = new Intent(getActivity(), OnlineLookupScreen.class);
        // Only the headword is passed on, as the "word" extra.
        intent.putExtra("word", article.getWord());
        startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen adds the article to the translation
        // history again while history is enabled.
        if (getPreferences().isHistoryEnabled())
            getDatabase().getHistoryIndex(HistoryType.TRANSLATION).add(article);
        // Shown once, tracked under the "tap_for_menu_alert_done" key.
        DialogUtil.displayOneTimeAlert(getActivity(), "tap_for_menu_alert_done", R.string
                .article_tap_for_menu_notice);
    }

    private String replaceHtmlColorsFor(String string) {
        return Preferences.replaceHtmlColorsFor(getActivity(), string);
    }

    /**
     * Builds the full article HTML and splits it between the two WebViews. An examples section
     * sends its text to the lower view; failing that, the suggest-improvement block goes there. If
     * neither is found, everything goes to the upper view and webViewExamples is not reloaded.
     */
    private void updateWebView() {
        String fullArticle =
                ArticleHtml.articleToHtmlWithBlackjackAndHookers(getActivity(), article,
                        translationArticle, false);

        // The ad is removed when the article contains the feedback question text.
        if (fullArticle.contains(getContext().getString(R.string.feedback_window_q1)) && adManager != null) {
            adManager.removeAd();
        }

        // indexOf returns -1 when the examples section is absent, and the "> 0" test below also
        // rejects a match at position 0, so an empty top part is never produced.
        int examplesStartsAt = fullArticle.indexOf("<div class='section'>\n" +
                ArticleHtml.examplesHeader(getContext()));

        String suggestImprovementHtml = ArticleHtml.getSuggestImprovementHtml(getContext());
        int areYouSatisfiedHeader = fullArticle.indexOf(suggestImprovementHtml);

        // Example: if a 500-character article has its examples section at index 320, top is
        // characters 0 to 319 plus "</div>" to close the main div left open, and bottom is the
        // 18-size CSS, a new "<div class='main'>" and characters 320 to 499.
        if (examplesStartsAt > 0 && examplesStartsAt < fullArticle.length()) {
            String top = fullArticle.substring(0, examplesStartsAt) + "</div>";
            // The top part ends above a second view, so its main div's bottom padding is set to
            // 10.
            top = top.replace(ArticleHtml.cssDivMainPaddingBottom(null),
                    ArticleHtml.cssDivMainPaddingBottom(10));
            String bottom =
                    ArticleHtml.css(18) + "<div class='main'>" +
                            fullArticle.substring(examplesStartsAt, fullArticle.length());

            // Colour replacement runs separately on each part after splitting, since each part is
            // loaded as its own document.
            top = replaceHtmlColorsFor(top);
            bottom = replaceHtmlColorsFor(bottom);
            webView.loadDataWithBaseURL("file:///android_asset/translation/",
                    top, "text/html", "utf-8", null);
            webViewExamples.loadDataWithBaseURL("file:///android_asset/translation/",
                    bottom, "text/html", "utf-8", null);
        } else if (areYouSatisfiedHeader > 0 && areYouSatisfiedHeader < fullArticle.length() && suggestImprovementHtml != null) {
            // Second split: the suggest-improvement HTML moves to the lower view, with its suggest
            // div restyled through cssDivSuggest(10, …).
            String top = fullArticle.substring(0, areYouSatisfiedHeader);
            top = top.replace(ArticleHtml.cssDivMainPaddingBottom(null),
                    ArticleHtml.cssDivMainPaddingBottom(10));
            String bottom =
                    ArticleHtml.css(18).replace(ArticleHtml.cssDivSuggest(),
                            ArticleHtml.cssDivSuggest(10, null, null, null, null)) +
                            suggestImprovementHtml;

            top = replaceHtmlColorsFor(top);
            bottom = replaceHtmlColorsFor(bottom);
            webView.loadDataWithBaseURL("file:///android_asset/translation/",
                    top, "text/html", "utf-8", null);
            webViewExamples.loadDataWithBaseURL("file:///android_asset/translation/",
                    bottom, "text/html", "utf-8", null);
        } else {
            // Neither section was found, so the whole article goes to the upper view.
            String top = replaceHtmlColorsFor(fullArticle);
            webView.loadDataWithBaseURL("file:///android_asset/translation/",
                    top, "text/html", "utf-8", null);
        }
    }

    /**
     * Re-renders so the review prompt shown inside the article HTML is brought up to date.
     */
    @Override
    protected void updateReviewPromptSite() {
        updateWebView();
    }

    private String getEmailSignature() {
        return getResources().getString(R.string.emailed_article_email_signature);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.lookup_word_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // All three blocks below read article or conjugationArticle, so this relies on
        // onCreateView having loaded them.
        super.onPrepareOptionsMenu(menu);

        // Hide Edit and Delete if the processed article is not editable.
        {
            boolean editable = article.getTranslationData().isEditable();
            menu.findItem(R.id.lookup_edit_word).setVisible(editable).setEnabled(editable);
            menu.findItem(R.id.lookup_delete_word).setVisible(editable).setEnabled(editable);
        }

        // Hide the Add icon if the article is already a favorite.
        // And vice versa.
        {
            boolean favorite = article.isFavorite();
            menu.findItem(R.id.lookup_add_favorite).setVisible(!favorite).setEnabled(!favorite);
            menu.findItem(R.id.lookup_remove_favorite).setVisible(favorite).setEnabled(favorite);
        }

        // Hide the go to conjugation if the current article is not conjugatable.
        {
            boolean hasConjugation = conjugationArticle.hasConjugation();
            menu.findItem(R.id.lookup_go_to_conjugation).setVisible(hasConjugation)
                    .setEnabled(hasConjugation);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case logs its analytics event before acting, except delete, which logs in
        // deleteCustomWord only after the user confirms.
        switch (item.getItemId()) {
            case R.id.lookup_edit_word:
                AnalyticUtils.event(this, "Dictionary_EditWord");
                openEditor();
                return true;

            case R.id.lookup_go_to_conjugation:
                AnalyticUtils.event(this, "Dictionary_GoToConjugation", "From", "Menu");
                goToConjugation();
                return true;

            case R.id.lookup_delete_word:
                confirmDeletionOfCustomWord();
                return true;

            case R.id.lookup_add_favorite:
                AnalyticUtils.event(this, "Dictionary_AddFavorite", "From", "Menu");
                addFavorite();
                return true;

            case R.id.lookup_remove_favorite:
                AnalyticUtils.event(this, "Dictionary_RemoveFavorite", "From", "Menu");
                removeFavorite();
                return true;

            case R.id.lookup_word_email:
                AnalyticUtils.event(this, "Dictionary_EmailWord");
                sendEmail();
                return true;

            case R.id.lookup_word_attach_note:
                AnalyticUtils.event(this, "Dictionary_Note_Attach");
                attachNote();
                return true;

            case R.id.lookup_word_delete_note:
                AnalyticUtils.event(this, "Dictionary_Note_Delete");
                deleteNote();
                return true;

            case R.id.lookup_word_attach_image:
                AnalyticUtils.event(this, "Dictionary_Image_Attach");

                // The picker browses the shared external image store.
                Uri extStore = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                attachImage(extStore);
                return true;

            case R.id.lookup_word_delete_images:
                AnalyticUtils.event(this, "Dictionary_Image_Delete");
                deleteImages();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void suggestImprovement() {
        // Starts with an empty input, so the OK button begins disabled.
        suggestImprovement("");
    }

    @Override
    protected void navigateToPremium() {
        startActivity(new Intent(getActivity(), CloudSubscriptionScreen.class));
    }

    /**
     * prefilledMessage pre-fills the input. On a failed send, the dialog reopens with the typed message, so
     * the user can retry without retyping it.
     */
    protected void suggestImprovement(String prefilledMessage) {
        // The activity is captured once and reused by the background task after the dialog has
        // closed.
        final Context context = getActivity();
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(context.getString(R.string.suggest_improvement_dialog_title));
        alert.setMessage(String.format(context.getString(R.string.suggest_improvement_dialog_prompt),
                article.getWord()));

        // Set an EditText view to get user input
        final EditText input = new EditText(context);
        alert.setView(input);
        input.setText(prefilledMessage);


        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                final String message = input.getText().toString();
                // The network call runs off the main thread. A CloudApiFailure leaves succeeded
                // false, so the main-thread callback shows the failure toast and reopens this
                // dialog with the same message.
                new SaneAsyncTask(context) {
                    boolean succeeded;

                    @Override
                    protected void doInBackground() {
                        {
                            try {
                                DictionaryModel.instance(context).getCloud()
                                        .sendImprovementSuggestion(article, message);
                                succeeded = true;
                            } catch (CloudApiFailure e) {
                            }
                        }
                    }

                    @Override
                    protected void onSucceededOnMainThread() {
                        if (succeeded)
                            Toast.makeText(context, R.string.suggest_improvement_sent_toast, Toast.LENGTH_SHORT).show();
                        else {
                            Toast.makeText(context, R.string.suggest_improvement_failed_toast, Toast.LENGTH_LONG).show();
                            suggestImprovement(message);
                        }
                    }
                }.execute();
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        // The dialog is created before the listeners because they reach its buttons through
        // alertDialog. The buttons exist only once it is shown, so the starting enabled state is
        // set in the OnShowListener.
        final AlertDialog alertDialog = alert.create();
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // OK is enabled only while the input is non-empty, so an empty suggestion cannot
                // be sent.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(input.getText().length() > 0);
            }
        });
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(input.getText().length() > 0);

            }
        });
        alertDialog.show();
    }

    private void deleteNote() {
        // Clears the note on the article, then re-renders so the note disappears from the HTML.
        article.setAttachedNote(null);
        updateWebView();
    }

    private void attachNote() {
        // onActivityResult re-renders for ACTIVITY_NOTE_EDIT only when the editor returns
        // RESULT_OK.
        startActivityForResult(AttachedNoteEditorScreen.intent(getActivity(), article), ACTIVITY_NOTE_EDIT);
    }

    private void attachImage(Uri extStore) {

        // Without both permissions this only asks, with code 8001; onRequestPermissionsResult
        // calls attachImage again once both are granted.
        if (!checkPermission()){
            requestPermission(8001);
        }else {
            Intent i = new Intent(Intent.ACTION_PICK, extStore);
            startActivityForResult(i, ACTIVITY_SELECT_PICTURE);
        }
    }

    /**
     * True only when both read and write external storage are granted.
     */
    public boolean checkPermission() {
        int readPermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(int requestCode) {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes are left to the superclass call above.
        if (requestCode == 8001) {
            // Both permissions must have been granted, or attachImage would ask again.
            if (checkPermission()) {
                attachImage(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            } else {
                Toast.makeText(getContext(), "Permission denied to access the External Storage", Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * The stored file is deleted and then the path is cleared; with no image attached, this only
     * re-renders.
     */
    private void deleteImages() {
        String path = article.getAttachedImageFilePath();
        if (path != null) {
            StorageManager storageManager = new StorageManager(getActivity());
            storageManager.deleteImageFromExternal(path);
            article.setAttachedImageFilePath(null);
        }
        updateWebView();
    }

    /**
     * The new image is stored first, and the old file is deleted only once storeImageInExternal
     * returns a path. On a null result the previous image stays attached.
     */
    public void saveAttachedImage(Uri pathTemp) {
        StorageManager storageManager = new StorageManager(getActivity());

        String path = storageManager.storeImageInExternal(pathTemp);

        if (path != null) {
            String oldImagePath = article.getAttachedImageFilePath();
            if (oldImagePath != null)
                storageManager.deleteImageFromExternal(oldImagePath);
            article.setAttachedImageFilePath(path);
        }
        updateWebView();
    }

    private void goToConjugation() {
        // Repeats the menu's check, so navigation happens only for an article that can be
        // conjugated.
        if (conjugationArticle.hasConjugation()) {
            LayoutUtil.navigateToDetailFragment(this, ConjugationWordFragment.request(conjugationArticle),
                    NavigationType.USER);
        }
    }

    /**
     * Deletion happens only from the OK button; Cancel does nothing.
     */
    private void confirmDeletionOfCustomWord() {
        AlertDialog.Builder alertBuilder =
                new AlertDialog.Builder(getActivity());
        alertBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteCustomWord();
                    }
                });
        alertBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        alertBuilder.setMessage(R.string.delete_word_confirmation_prompt);
        alertBuilder.create().show();
    }


    private void deleteCustomWord() {
        AnalyticUtils.event(this, "Dictionary_DeleteWord");
        TranslationArticle translation = article.getTranslationData();
        // Only an editable user-dictionary entry is deleted. If saving fails, a toast is shown,
        // and the fragment is still dismissed in both cases.
        if (translation != null && translation.isEditable()) {
            try {
                getDatabase().getUserDictionary().delete(translation);
            } catch (UserDatabaseSavingFailed userDatabaseSavingFailed) {
                userDatabaseSavingFailed.printStackTrace();
                Toast.makeText(getActivity(), R.string.user_database_saving_failed_alert, Toast.LENGTH_LONG)
                        .show();
            }
            dismiss();
        }
    }

    /**
     * The hosting activity must implement ILookupWordFragmentHost; otherwise this cast throws
     * ClassCastException.
     */
    private void dismiss() {
        ((ILookupWordFragmentHost) getActivity()).dismissLookupWordFragment();
    }

    private void openEditor() {
        startActivity(SimpleAddWordEditorScreen.intent(getActivity(), article));
    }

    private void addFavorite() {
        article.addFavorite();
        // Invalidating the menu makes onPrepareOptionsMenu run again, which swaps the add and
        // remove favorite items.
        getActivity().invalidateOptionsMenu();
        Log.d("Fav", "add");
    }

    private void removeFavorite() {
        article.removeFavorite();
        getActivity().invalidateOptionsMenu();
        Log.d("Fav", "remove");
    }

    // -------------------------------------------------- EMAIL

    private void sendEmail() {

        String subject = getString(R.string.email_dictionary_article_subject);
        // The {WORD} placeholder in the localized subject is replaced with the headword.
        subject = subject.replace("{WORD}", article.getWord());

        // The article HTML and signature become a Spanned, so the formatting travels in
        // EXTRA_TEXT.
        Spanned body = Html.fromHtml(ArticleHtml.articleToHtml(
                translationArticle, true, getActivity())
                + "<br/>" + getEmailSignature());

        String chooserMessage = getString(R.string.email_dictionary_article_chooser_message);
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        // This second setType replaces the first, so the intent's type is message/rfc822.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        getActivity().startActivity(Intent.createChooser(emailIntent, chooserMessage));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data.getData() is the content URI of the picked image; results that are not RESULT_OK
        // are ignored.
        if (requestCode == ACTIVITY_SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            saveAttachedImage(data.getData());
            updateWebView();
        }

        if (requestCode == ACTIVITY_NOTE_EDIT && resultCode == Activity.RESULT_OK) {
            updateWebView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Built fresh on each call around the current container, which is null until onCreateView has
     * run.
     */
    public AdInfo getAdInfo() {
        return new AdInfo("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", null, AdArea.GENERAL, adContainerLayout, false);
    }

    public void setAdManager(AdManager adManager) {
        this.adManager = adManager;
    }
}
