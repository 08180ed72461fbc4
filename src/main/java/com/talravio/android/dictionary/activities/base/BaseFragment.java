/*
 * Base for the app's support fragments that show dictionary content in WebViews. The
 * DictionaryModel comes from initialize or, failing that, from DictionaryModel.instance on attach,
 * and each attach refreshes the text-to-speech driver. hookWebView routes custom URL schemes from
 * page links to speech, the context menu, review feedback and subclass hooks, recording the tapped
 * WebView as activeWebView. The context menu then reads the link under the touch from that WebView
 * and turns its fragment part into an Article. A static owner field makes only the fragment that
 * built the menu act on its items.
 */
package com.talravio.android.dictionary.activities.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.ConjugationWordFragment;
import com.talravio.android.dictionary.activities.LookupWordFragment;
import com.talravio.android.dictionary.activities.LookupWordScreen;
import com.talravio.android.dictionary.activities.main.IModelAware;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.AppRater;
import com.talravio.android.dictionary.util.tts.ITextToSpeechDriver;
import com.talravio.android.dictionary.util.tts.TextToSpeechDriver;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public abstract class BaseFragment extends Fragment implements IModelAware {
    private static final String TAG = "BaseFragment";

    /** The root DictionaryModel. */
    private DictionaryModel rootModel;

    /** The TTS driver. */
    private TextToSpeechDriver ttsDriver;

    /** True until the fragment has been attached for the first time. */
    private boolean isFirstAttach = true;

    /** The webview that has been used most recently. */
    private WebView activeWebView = null;

    /** Getter for the database for this fragment. */
    protected Database getDatabase() {
        // Valid only once initialize or onAttach has set the model; before that rootModel is null.
        return rootModel.getDatabase();
    }

    /** Getter for the root model. */
    protected DictionaryModel getRootModel() {
        return rootModel;
    }

    protected void onFirstAttach() {
    }

    @Override
    public void onAttach(Activity activity) {
        // A model already given through initialize takes precedence; the singleton is looked up
        // only when none was supplied.
        if(this.rootModel == null) {
            this.rootModel = DictionaryModel.instance(activity);
        }

        super.onAttach(activity);

        // speak relies on this field, so it needs onAttach to have run at least once; each attach
        // fetches the model's current driver again.
        ttsDriver = rootModel.getTextToSpeechDriver();

        // The flag is per instance and never reset, so onFirstAttach runs once even if the
        // fragment is detached and attached again.
        if(isFirstAttach) {
            isFirstAttach = false;
            onFirstAttach();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void initialize(DictionaryModel rootModel) {
        // The first model wins: later calls with another model are ignored, and so is the
        // singleton lookup in onAttach.
        if(this.rootModel == null) {
            this.rootModel = rootModel;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Called when the TTS availability for a language changes; does nothing by default. */
    public void onTtsAvailabilityChanged(String language, boolean available) {

    }

    /** Can optionally be overridden in the subclass to force use of a language. */
    protected Language getBestGuessOfTtsLanguage() {
        return null;
    }

    protected void speak(IWord word) {
        speak(word.getSourceLanguage(), word.getWord());
    }

    protected void speak(Language language, String word) {
        speak(new TextToSpeechRequest(language.getShortName(), word));
    }

    protected void speak(TextToSpeechRequest ttsRequest) {
        Log.i(TextToSpeechDriver.class.getName(),
                "Preparing playback for: " + ttsRequest.getText() + " in " + ttsRequest.getLanguage());

        // The flags are read once up front, so the branches below use the engine availability seen
        // before any initialize call.
        boolean attachedTOEngine = ttsDriver.isAttachedToEngine();
        boolean localTTSSupported = ttsDriver.isLocalTTSSupported();
        boolean localEngineAvailable = ttsDriver.isLocalEngineAvailable();
        String message = "";
        String logString = "Booleans: attachedToEngine: " + attachedTOEngine + " || "
                + "localTTSSupported: " + localTTSSupported + " || "
                + "localEngineAvailable: " + localEngineAvailable;
        Log.i(TextToSpeechDriver.class.getName(), logString);

        // if driver not ready, initialize it
        if(!attachedTOEngine && localEngineAvailable) {
            Log.i(TextToSpeechDriver.class.getName(),
                    "TTSDriver was not initialized but a local engine is available.");
            // want to attach to engine only when/if we play something.
            ttsDriver.initialize();
            Log.i(TextToSpeechDriver.class.getName(), "Attached to engine yet? " +
                    ttsDriver.isAttachedToEngine());
            // If initializing does not attach at once, the request is dropped after the toast;
            // nothing here retries it.
            if(!ttsDriver.isAttachedToEngine()) {
                message = "Text to Speech is loading... please try again in a few seconds.";
                Log.i(TextToSpeechDriver.class.getName(),
                        "Text to Speech is loading... please try again in a few seconds");
                Toast.makeText(ttsDriver.getContext(), message, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // If the local TTS is supported and will work (i.e., where there is a local TTS engine),
        // try to use the local TTS engine.
        if(localTTSSupported && localEngineAvailable) {
            // This branch needs both flags. Of the two below, an unsupported platform is checked
            // first, so the no-engine message only appears when local TTS is supported but no
            // engine is available.
            ttsRequest.setMethod(ITextToSpeechDriver.Method.LOCAL);
            ttsDriver.play(ttsRequest);
        }
        else if(!localTTSSupported) {
            message = "Text to Speech is not available: your version of Android (" +
                    Build.VERSION.RELEASE +
                    ") is not supported. " +
                    "Please update Android.";
            Toast.makeText(ttsDriver.getContext(), message, Toast.LENGTH_LONG).show();
            Log.i(TextToSpeechDriver.class.getName(), "TTS is not available: Android API is < 15 (" +
                    Build.VERSION.SDK_INT + ")");
        }
        else if(!localEngineAvailable) {
            message = "Text to Speech is not available: no engine is installed." +
                    " Please install a local TTS engine.";
            Toast.makeText(ttsDriver.getContext(), message, Toast.LENGTH_LONG).show();
            Log.i(TextToSpeechDriver.class.getName(), "Text to Speech is not available: "
                    + "no engine is installed");
        }
    }

    protected void hookWebView(final WebView webView) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                activeWebView = webView;
                if(url.startsWith("say://")) {
                    String[] parts = url.substring(6).split("/", 2);
                    try {
                        String word = URLDecoder.decode(parts[1], "utf8");
                        TextToSpeechRequest ttsRequest = new TextToSpeechRequest(parts[0], word);
                        speak(ttsRequest);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                else if(url.startsWith("menu://") && getWebView() != null) {
                    // Since activeWebView was just set, the default getWebView returns this same
                    // WebView here; an override returning null makes the URL fall through.
                    getActivity().openContextMenu(getWebView());
                    return true;
                }
                else if(url.startsWith("apprater://")) {
                    Log.d(TAG, "Handling AppRater URL: " + url);
                    if(url.equals("apprater://like")) {
                        AppRater dialog = new AppRater(getActivity());
                        dialog.showPositiveFeedbackDialog();
                    }
                    else if(url.equals("apprater://dislike")) {
                        AppRater dialog = new AppRater(getActivity());
                        dialog.showNegativeFeedbackDialog();
                    }
                    updateReviewPromptSite();
                    return true;
                }
                else if(url.startsWith("suggest://")) {
                    suggestImprovement();
                    return true;
                }
                else if(url.startsWith("premium://")) {
                    navigateToPremium();
                    return true;
                }
                else {
                    // Unhandled URLs clear the recorded view, so with the default getWebView the
                    // context-menu helpers find no touched link until a custom-scheme link is
                    // tapped again.
                    activeWebView = null;
                }
                return false;
            }
        });
    }

    /** For updating the AppRater in subclasses. */
    protected void updateReviewPromptSite() {
    }

    /** When a suggest:// URL is received. */
    protected void suggestImprovement() {
    }

    /** When a premium:// URL is received. */
    protected void navigateToPremium() {
    }

    /** The fragment that made the open context menu: only it handles the menu's items. */
    private static BaseFragment contextMenuOwner;

    @Override
    public void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Set before any check, so the fragment that raised the menu owns it even when no items
        // get inflated; the field is static and shared by every instance.
        contextMenuOwner = this;
        final String href = getTouchedHref();
        if (href != null) {
            // Only links whose fragment part starts with CONJ- can offer conjugation, and only
            // when the resolved article has one.
            final boolean isConjugation = href.startsWith("CONJ-");
            Article word = getWordFromHref(href);
            if (word != null) {
                // Inflate the menu from XML
                getActivity().getMenuInflater().inflate(R.menu.lookup_element_context_menu, menu);
                final boolean isConjEnabled = isConjugation && word.hasConjugation();
                boolean showTranslationOption = false;
                IWord wordWithTranslation = getTouchedWordWithTranslation();
                if (wordWithTranslation != null) {
                    // Translation is offered for any translated word whose source language is not
                    // Japanese.
                    if (!wordWithTranslation.getSourceLanguage().equals(Language.JAPANESE)) {
                        showTranslationOption = true;
                    }
                }
                menu.findItem(R.id.context_conjugate)
                    .setVisible(isConjEnabled)
                    .setEnabled(isConjEnabled);
                menu.findItem(R.id.context_translate)
                    .setVisible(showTranslationOption)
                    .setEnabled(showTranslationOption);
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (contextMenuOwner != this) {
            // Every fragment of the activity is asked; the one with the touched link answers.
            return super.onContextItemSelected(menuItem);
        } else if (id == R.id.context_translate) {
            AnalyticUtils.event(getActivity(), "Dictionary_LookupTranslation", "From", "Context_Menu");
            // The touched link is read again at selection time, from the recorded WebView's
            // current hit-test result.
            final IWord word = getTouchedWordWithTranslation();
            // Transition to word lookup screen.
            if (word != null) {
                LayoutUtil.navigateToDetailFragment(this, LookupWordFragment.request(word), NavigationType.USER);
            }
            // Each of our items returns true even when no word is found, so the selection is
            // consumed by the fragment that made the menu.
            return true;
        } else if (id == R.id.context_conjugate) {
            AnalyticUtils.event(getActivity(), "Dictionary_LookupConjugation", "From", "Context_Menu");
            final Article word = getTouchedWord();
            // Repeats the conjugation check made at menu creation before navigating.
            if (word != null && word.hasConjugation()) {
                LayoutUtil.navigateToDetailFragment(this, ConjugationWordFragment.request(word), NavigationType.USER);
            }
            return true;
        } else if (id == R.id.context_tts) {
            AnalyticUtils.event(getActivity(), "Dictionary_TTS", "From", "Context_Menu");
            Article word = getTouchedWord();
            if (word != null) {
                speak(word);
            }
            return true;
        } else {
            return super.onContextItemSelected(menuItem);
        }
    }

    /** Returns the part after '#' of the touched link, or null. */
    protected String getTouchedHref() {
        WebView webView = getWebView();
        if (webView == null) {
            return null;
        }
        // Only anchor hit types are used. getExtra then holds the link URL, and everything after
        // its first '#' is returned, so a link ending in #CONJ-abc yields CONJ-abc; a link without
        // '#' gives null.
        final WebView.HitTestResult result = webView.getHitTestResult();
        if (result != null && (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
                || result.getType() == WebView.HitTestResult.ANCHOR_TYPE)) {
            String extra = result.getExtra();
            Log.d(LookupWordScreen.class.getSimpleName(), extra);
            int hashIndex = extra.indexOf('#');
            if (hashIndex >= 0) {
                return extra.substring(hashIndex + 1);
            }
        }
        return null;
    }

    /**
     * Get the word from an URI.
     * @param href an URI of the form [CONJ-]memento
     * @return the word, if it exists, or null if it does not or if href is null
     */
    Article getWordFromHref(String href) {
        if(href != null) {
            String memento = href;
            // We have a conjugated derived word
            if (href.startsWith("CONJ-")) {
                // Strips the prefix, so CONJ-abc is looked up as the memento abc.
                memento = href.substring("CONJ-".length());
            }
            return PlatformUtil.fromURLEncodedMemento(getDatabase(), memento);
        }
        return null;
    }

    protected Article getTouchedWord() {
        return getWordFromHref(getTouchedHref());
    }

    protected IWord getTouchedWordWithTranslation() {
        Article word = getTouchedWord();
        if (word == null) {
            return null;
        }
        IWord wordWithTranslation = null;
        // Prefers the article's own translation, then that of its first word reference; returns
        // null if neither has one.
        if (word.hasTranslation()) {
            wordWithTranslation = word;
        } else {
            final Article core = word.getFirstWordRef();
            if (core.hasTranslation()) {
                wordWithTranslation = core;
            }
        }
        return wordWithTranslation;
    }

    /**
     * Get the webview as a way to invoke the context menu (because it doesn't
     * make sense to have context menus that cannot be invoked).
     */
    protected WebView getWebView() {
        // Returns the WebView most recently tapped through a hooked client, or null.
        return activeWebView;
    }

    /** Get the preferences for this application. */
    protected Preferences getPreferences() {
        // Goes through getActivity, so the fragment must be attached.
        final Context context = getActivity().getBaseContext();
        return new Preferences(context);
    }
}
