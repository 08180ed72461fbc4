/*
 * A translation screen with two text fields: text from one field is translated into the other,
 * either from the local dictionary index or through a background translation task that reports
 * back through the TranslationDelegate callbacks. A press of a translate button goes through
 * translate(), which skips empty text, the hidden debug commands and web mode, puts a "..."
 * placeholder in the destination field and then shows a dictionary article or starts a
 * TranslationAsyncTask. The callbacks clear or fill that placeholder and may show credit, billing
 * or ad dialogs. When the coordinator is in web translation mode, a WebView replaces the local
 * layer. Credit changes arrive through EventBus, registered in onViewCreated and unregistered in
 * onDestroyView.
 */
package com.talravio.android.dictionary.activities.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.activities.base.BaseListFragment;
import com.talravio.android.dictionary.activities.util.AdArea;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.activities.util.VisualUtils;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.translation.TranslationAsyncTask;
import com.talravio.android.dictionary.translation.TranslationCoordinator;
import com.talravio.android.dictionary.translation.TranslationCreditsChanged;
import com.talravio.android.dictionary.translation.TranslationDelegate;
import com.talravio.android.dictionary.translation.TranslationEngine;
import com.talravio.android.dictionary.translation.TranslationPaymentCategory;
import com.talravio.android.dictionary.translation.TranslationRequest;
import com.talravio.android.dictionary.translation.TranslationResult;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.Query;
import com.talravio.dictionary.model.database.SearchMode;
import com.talravio.dictionary.model.translation.ArticleHtml;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.google.api.translate.Translate;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.NavigationRequest;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class TranslateFragment extends BaseFragment
		implements TranslationDelegate, IMasterFragment {

	static final String TAG = "TranslateFragment";

	/**
	 * Window in milliseconds after a speak button press during which an arriving translation in
	 * that language is spoken automatically.
	 */
	private static final int TTS_REQUEST_BACKDATING = 2000;

	private static final int TRANSLATE_API_DELAY = 1500;

	/**
	 * Short name of the destination language of the pending translation; null when nothing is
	 * awaited, so the speak buttons speak the field contents directly.
	 */
	private String translatingDestLang = null;
	private long ttsRequestTime = 0;
	private String ttsRequestLang = null;

	private EditText mFirst;
	private EditText mSecond;
	/**
	 * Indexed by 1 minus the direction ordinal in destinationTextFieldForRequest, so index 0 holds
	 * mFirst and index 1 holds mSecond.
	 */
	private EditText[] textFields;

	private ImageButton mSynthFirst;
	private ImageButton mSynthSecond;

	private View localTranslationLayer;
	private WebView webView;
	private TextView remainingCreditLabel;

	private boolean webInitialized;

	private AsyncTask<TranslationRequest, Void, TranslationResult> translationRequest;
	private boolean translationErrorDisplayed = false;
	private TranslationCoordinator coordinator;
	private WebView articleWebView;
	/**
	 * Last URL loaded into webView; compared with the coordinator's URL so the page is reloaded
	 * only when it changes.
	 */
	private String webTranslationUrl;

	private Button translateEnXx;
	private Button translateXxEn;
	private Cloud cloud;
	private boolean paidGoogleTranslateExecuted = false;
	/**
	 * Only while true does updateRemainingCredit write to the credit label; toggled by
	 * showCredits.
	 */
	private boolean showingCredits = false;

	private static final String LANG_FIRST = "en";
	private static final String LANG_SECOND = "de";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new view brings a new WebView, so updateLayerVisibility must configure and load it
		// again.
		webInitialized = false;
		return inflater.inflate(R.layout.translate, container, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initTranslateApi();
		// The coordinator must be set before updateLayerVisibility and updateRemainingCredit run
		// further down, since both read it.
		coordinator = DictionaryModel.instance(getActivity()).getTranslationCoordinator();
		cloud = DictionaryModel.instance(getActivity()).getCloud();
		setHasOptionsMenu(true);

		mFirst = (EditText) view.findViewById(R.id.transtale_first);
		mSecond = (EditText) view.findViewById(R.id.transtale_second);

		textFields = new EditText[] { mFirst, mSecond };

		mFirst.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mFirst.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only the focused field shows its translate button, so the button always matches
				// the field whose text would be translated.
				updateTranslateButtonVisibilities();
			}
		});

		mSecond.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mSecond.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateTranslateButtonVisibilities();
			}
		});

		VisualUtils.addClearButton(getActivity(), mFirst);
		VisualUtils.addClearButton(getActivity(), mSecond);

		mSynthFirst = (ImageButton) view.findViewById(R.id.synthesize_first);
		mSynthSecond = (ImageButton) view.findViewById(R.id.synthesize_second);

		mSynthFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String lang = "en";
				String text;
				// A translation into English is still pending, so the press is recorded instead;
				// displayTranslationResult speaks the result if it arrives within
				// TTS_REQUEST_BACKDATING.
				if (lang.equals(translatingDestLang)) {
					ttsRequestLang = translatingDestLang;
					ttsRequestTime = System.currentTimeMillis();
				} else {
					text = mFirst.getText().toString();
					AnalyticUtils.event(getActivity(), "Translate_TTS");
					speak(new TextToSpeechRequest(lang, text));
				}
			}
		});

		mSynthSecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String lang = "de";
				String text;
				if (lang.equals(translatingDestLang)) {
					ttsRequestLang = translatingDestLang;
					ttsRequestTime = System.currentTimeMillis();
				} else {
					text = mSecond.getText().toString();
					AnalyticUtils.event(getActivity(), "Translate_TTS");
					speak(new TextToSpeechRequest(lang, text));
				}

			}
		});

		localTranslationLayer = view.findViewById(R.id.local_translate);
		webView = (WebView) view.findViewById(R.id.webview);
		remainingCreditLabel = (TextView) view.findViewById(R.id.credit);
		// The credit label starts hidden; only the debug commands in handleMagicTranslationRequest
		// show it.
		showCredits(false);

		articleWebView = (WebView) view.findViewById(R.id.article_web_view);
		hookWebView(articleWebView);
		registerForContextMenu(articleWebView);

		updateLayerVisibility();
		updateRemainingCredit();

		translateEnXx = (Button) view.findViewById(R.id.translate_enxx);
		translateEnXx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticUtils.event(getActivity(), "Translate", "Direction", "en-xx");
				updateForwardTranslation();
			}
		});

		translateXxEn = (Button) view.findViewById(R.id.translate_xxen);
		translateXxEn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticUtils.event(getActivity(), "Translate", "Direction", "xx-en");
				updateBackwardTranslation();
			}
		});

		// Registered last, once every view the event handler touches has been looked up.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onViewCreated, so no events reach a fragment whose views
		// are gone.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		mFirst.requestFocus();
		updateTranslateButtonVisibilities();
		AnalyticUtils.event(getActivity(), "Translate_Tab");
		((MainActivity) getActivity()).preloadInterstitialAd();
	}

	void updateTranslateButtonVisibilities() {
		// Called from both focus listeners and from onStart, after mFirst takes focus there.
		translateEnXx.setVisibility(mFirst.isFocused()
				? View.VISIBLE
				: View.GONE);
		translateXxEn.setVisibility(mSecond.isFocused()
				? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void onDestroy() {
		if (translationRequest != null) {
			// Stops a background translation whose result would otherwise arrive after the
			// fragment is gone.
			translationRequest.cancel(true);
		}
		super.onDestroy();
	}

	public void updateRemainingCredit() {
		if (showingCredits) {
			// The status text gets "*" when quick spending is on and "!" when failure simulation
			// is on; for example a description "120" with both on becomes "120*!", which then
			// replaces "{1}" in the label string.
			String creditString = coordinator.getTranslationCreditStatusDescription();
			if (coordinator.isQuickSpendingEnabled()) {
				creditString += "*";
			}
			if (coordinator.isFailureSimulationEnabled()) {
				creditString += "!";
			}
			String remaining = getString(R.string.translation_remaining_credit);
			remainingCreditLabel.setText(remaining.replace("{1}", creditString));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateLayerVisibility();
	}

	protected void initTranslateApi() {
		Translate.setHttpReferrer("http://dictionary.example/");
	}

	protected void clearProgressIndicator(TranslationRequest request) {
		// No translation is awaited any more, so the speak buttons speak the fields again.
		translatingDestLang = null;
		EditText text = destinationTextFieldForRequest(request);
		// Clears only the placeholder, so text the user typed into the field while waiting is
		// kept.
		if (text.getText().toString().equals("...")) {
			text.setText("");
		}
	}

	protected EditText destinationTextFieldForRequest(TranslationRequest request) {
		// Ordinal 0 gives textFields[1] (mSecond) and ordinal 1 gives textFields[0] (mFirst); any
		// other ordinal would throw ArrayIndexOutOfBoundsException.
		return textFields[1 - request.direction.getOrdinal()];
	}

	private void updateForwardTranslation() {
		// translate() sets the "..." placeholder only once the request goes ahead: not when the
		// text is empty, when it is a debug command, or when web translation is active.
		translate(new TranslationRequest(mFirst.getText().toString(), getDatabase().getEnglishToForeignDirection()), TranslationPaymentCategory.NORMAL);
	}

	private void updateBackwardTranslation() {
		translate(new TranslationRequest(mSecond.getText().toString(), getDatabase().getForeignToEnglishDirection()), TranslationPaymentCategory.NORMAL);
	}

	private Dialog createDialog(int titleId, int messageId) {
		// The URL may contain %lang% and %region% placeholders that are filled from the device
		// locale.
		String helpUrl = replaceLanguageAndRegion(getString(R.string.billing_help_url));
		Log.i(TAG, "Help URL: " + helpUrl);
		final Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Not cancelable, so the user must choose OK or the learn-more button that opens the help
		// URL in a browser.
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.billing_learn_more,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										helpUri);
								startActivity(intent);
							}
						});
		return builder.create();
	}

	private String replaceLanguageAndRegion(String s) {
		// Substitute language and or region if present in string
		if (s.contains("%lang%") || s.contains("%region%")) {
			Locale locale = Locale.getDefault();
			// For a default locale of en_US this yields "en" and "us", so "%lang%/%region%"
			// becomes "en/us".
			String language = locale.getLanguage().toLowerCase();
			String region = locale.getCountry().toLowerCase();
			s = s.replace("%lang%", language).replace("%region%", region);
		}
		return s;
	}

	public void purchaseFailedToStart() {
		Dialog dialog = createDialog(R.string.billing_not_supported_title,
				R.string.billing_not_supported_message);
		dialog.show();
	}

	public void purchaseSucceeded() {
		updateRemainingCredit();
		Toast.makeText(getActivity(), R.string.translation_purchase_succeeded, Toast.LENGTH_LONG)
				.show();
	}

	void displayTranslationApiDisabledMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.translation_disabled_title)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@SuppressLint("SetJavaScriptEnabled")
	void updateLayerVisibility() {
		boolean usingWebTranslation = coordinator.isUsingWebTranslation();
		// Exactly one of the two layers is visible at a time.
		localTranslationLayer.setVisibility(usingWebTranslation ? View.GONE : View.VISIBLE);
		webView.setVisibility(usingWebTranslation ? View.VISIBLE : View.GONE);

		if (usingWebTranslation) {
			// The WebView is set up only on the first visible use after the view is created, or
			// when the coordinator's URL differs from the one last loaded.
			if (!webInitialized ||
					!(coordinator.getWebTranslationUrl().equals(webTranslationUrl))) {
				webInitialized = true;
				WebSettings settings = webView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setBuiltInZoomControls(true);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.i(TAG, "Web View navigating to " + url);
						webView.loadUrl(url);
						return true;
					}
				});
				webView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Focus is requested on each touch down and up so the WebView can take
						// keyboard input; returning false still lets the WebView handle the touch
						// itself.
						switch(event.getAction()) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_UP:
								if (!v.hasFocus()) {
									v.requestFocus();
								}
								break;
						}
						return false;
					}
				});
				webTranslationUrl = coordinator.getWebTranslationUrl();
				webView.loadUrl(webTranslationUrl);
			}
		}
		if (!usingWebTranslation) {
			updateRemainingCredit();
		}
	}

	@Override
	public void onTtsAvailabilityChanged(String languageShortcut, boolean available) {
		super.onTtsAvailabilityChanged(languageShortcut, available);
		// The language constants match the ones hard-coded in the two speak button listeners.
		if (LANG_FIRST.equals(languageShortcut)) {
			mSynthFirst.setEnabled(available);
		}
		if (LANG_SECOND.equals(languageShortcut)) {
			mSynthSecond.setEnabled(available);
		}
	}

	private void displayOutOfCreditsDialog(TranslationRequest request) {
		// Subscribers are offered a credit purchase and everyone else the subscription screen;
		// both also get the switch to web translation and a cancel button.
		boolean subscriptionActive = coordinator.isSubscriptionActive();
		final FragmentActivity activity = getActivity();
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle(R.string.translation_out_of_credit_title);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);

		TextView message = new TextView(activity);
		// Width and padding are plain pixel values, not density-scaled.
		message.setWidth(240);
		message.setPadding(4, 0, 4, 10);
		content.addView(message);

		message.setText(subscriptionActive ?
				R.string.translation_out_of_credit_message_subscriber :
				R.string.translation_out_of_credit_message_free);

		if (subscriptionActive) {
			Button purchaseButton = new Button(activity);
			purchaseButton.setText(R.string.translation_out_of_credit_button_purchase);
			purchaseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					purchaseCredits();
				}
			});
			content.addView(purchaseButton);
		} else {
			Button premiumButton = new Button(activity);
			premiumButton.setText(R.string.translation_out_of_credit_button_premium);
			premiumButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					MainMenu.showSubscriptionScreen(getActivity(), "Credits_Prompt");
				}
			});
			content.addView(premiumButton);
		}

		Button webTranslationButton = new Button(activity);
		webTranslationButton.setText(R.string.translation_out_of_credit_button_web);
		webTranslationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticUtils.event(getActivity(), "Translation_OutOfCredits_SwitchToFree");
				dialog.dismiss();
				// After the switch, updateLayerVisibility hides the local layer and loads the web
				// translation page.
				coordinator.switchToWebTranslation();
				updateLayerVisibility();
			}
		});
		content.addView(webTranslationButton);

		Button cancelButton = new Button(activity);
		cancelButton.setText(R.string.translation_out_of_credit_button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		content.addView(cancelButton);

		dialog.setContentView(content);
		dialog.show();
	}

	public void marketNotInitialized() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.billing_market_not_initialized_title)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(R.string.billing_market_not_initialized_message)
				.setCancelable(false).setPositiveButton(android.R.string.ok, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	void translate(TranslationRequest request, TranslationPaymentCategory paymentCategory) {
		// An empty request does nothing: no placeholder, no cancellation of a running task.
		if (request.length() == 0) {
			return;
		}
		if (handleMagicTranslationRequest(request)) {
			return;
		}
		if (coordinator.isUsingWebTranslation()) {
			return;
		}
		// The placeholder and translatingDestLang are set before any lookup, so every later path
		// (dictionary hit, delegate callback) must reset them.
		destinationTextFieldForRequest(request).setText("...");
		translatingDestLang = request.direction.getDst().getShortName();

		// The keyboard is hidden through mFirst even when the text came from mSecond.
		BaseListFragment.hideSoftKeyboard(getActivity(), mFirst);

		// Only one background translation runs at a time; a new request cancels the previous one.
		if (translationRequest != null) {
			translationRequest.cancel(true);
		}
		BasicWord pw = new BasicWord(request.string, request.direction);
		Bucket index = DictionaryModel.instance(getActivity()).getDatabase()
				.getTranslationIndex();
		// The exact lookup ignores case and diacritics, so a word that differs from an index entry
		// only in those still finds it.
		int i = index.indexOfWord(new Query(pw.getWord(), pw
				.getSourceLanguage(), null, SearchMode.EXACT_EXCEPT_CASE_AND_DIACRITICS));
		if (i >= 0) {
			Article article = index.wordAtIndex(i);
			if (article.hasTranslation()) {
				// A dictionary hit is charged for the request's characters like a remote
				// translation but shown as an article, with no background task.
				coordinator.consumeCreditsForCharacters(request.length());
				displayDictionaryTranslation(request, article);
				return;
			}
		}

		// The article view from an earlier dictionary hit is hidden while a remote translation
		// runs.
		articleWebView.setVisibility(View.GONE);

		// The task reports back through the TranslationDelegate methods further down, with this
		// fragment as the delegate.
		translationRequest = new TranslationAsyncTask(getActivity(), coordinator, this, paymentCategory).execute(request);
	}

	private void displayDictionaryTranslation(TranslationRequest request, Article article) {
		translatingDestLang = null;
		EditText destination = destinationTextFieldForRequest(request);
		// The article is shown in the web view instead, so the "..." placeholder is replaced by an
		// empty field.
		destination.setText("");
		TranslationArticle articleHtmlData = article.getTranslationData();

		String html = ArticleHtml.articleToHtmlWithoutBlackjackAndHookers(getActivity(), article,
												articleHtmlData, false);
		Log.i(TAG, "HTML:\n\n" + html);
		articleWebView.setVisibility(View.VISIBLE);
		// The asset base URL lets the article HTML refer to files under the app's translation
		// assets.
		articleWebView.loadDataWithBaseURL("file:///android_asset/translation/", html, "text/html", "utf-8", null);
		articleWebView.setBackgroundColor(0);
	}

	void displayTranslationResult(TranslationResult.Succeeded result) {
		translatingDestLang = null;
		TranslationRequest request = result.getRequest();
		destinationTextFieldForRequest(request).setText(result.getText());

		// Speak the result if TTS was requested for this language shortly before it arrived
		String destLang = request.direction.getDst().getShortName();
		if (destLang.equals(ttsRequestLang) &&
				(System.currentTimeMillis() - ttsRequestTime) < TTS_REQUEST_BACKDATING) {
			speak(new TextToSpeechRequest(destLang, result.getText()));
		}
	}

	@Override
	public WebView getWebView() {
		return articleWebView;
	}

	// Hidden debug commands typed as translation text
	private boolean handleMagicTranslationRequest(TranslationRequest request) {
		String text = request.string;
		// Each command is matched ignoring case, and its "ok" reply goes to the destination field
		// like a translation.
		if (text.equalsIgnoreCase("zzzooo")) {
			coordinator.useAlmostAllTranslationCredits();
			showCredits(true);
			displayMagicRequestResult(request, "ok - " + text);
			return true;
		}
		if (text.equalsIgnoreCase("zzzc")) {
			// Toggles the credit label without changing any coordinator setting.
			showCredits(!showingCredits);
			displayMagicRequestResult(request, "ok - " + text);
			return true;
		}
		if (text.equalsIgnoreCase("zzzf")) {
			coordinator.setFailureSimulationEnabled(!coordinator.isFailureSimulationEnabled());
			showCredits(true);
			displayMagicRequestResult(request, "ok - " + text);
			return true;
		}
		if (text.equalsIgnoreCase("zzzqqq")) {
			coordinator.setQuickSpendingEnabled(!coordinator.isQuickSpendingEnabled());
			showCredits(true);
			displayMagicRequestResult(request, "ok - " + text);
			return true;
		}
		return false;
	}

	private void showCredits(boolean show) {
		showingCredits = show;
		remainingCreditLabel.setVisibility(showingCredits ? View.VISIBLE : View.GONE);
		if (showingCredits) {
			updateRemainingCredit();
		}
	}

	private void displayMagicRequestResult(TranslationRequest request, String t) {
		// Wrapping the reply as a successful result sends it down the same display path as a real
		// translation, including the pending-speech check.
		TranslationResult.Succeeded result = new TranslationResult.Succeeded(request, TranslationEngine.GOOGLE, t);
		displayTranslationResult(result);
	}


	private void reportTranslationFailure(TranslationRequest r) {
		// Only the first failure in a row shows a toast; succeeded() resets the flag, so the next
		// failure after a success shows it again.
		if (!translationErrorDisplayed) {
			translationErrorDisplayed = true;
			Toast.makeText(getActivity(), getResources().getString(R.string.translate_error),
						   Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void succeeded(TranslationResult.Succeeded result) {
		// A success re-arms the failure toast and refreshes the credit label, since the
		// translation may have spent credits.
		translationErrorDisplayed = false;
		displayTranslationResult(result);
		updateRemainingCredit();
	}

	@Override
	public void failed(TranslationResult.Failed result) {
		clearProgressIndicator(result.getRequest());
		reportTranslationFailure(result.getRequest());
	}

	@Override
	public void disabled(TranslationResult.Disabled result) {
		clearProgressIndicator(result.getRequest());
		// The dialog shows the error message carried by the result's status.
		displayTranslationApiDisabledMessage(result.getStatus().getErrorMessage());
	}

	@Override
	public void notEnoughCredits(TranslationResult.NotEnoughCredits result) {
		AnalyticUtils.event(getActivity(), "Translation_OutOfCredits");
		clearProgressIndicator(result.getRequest());
		displayOutOfCreditsDialog(result.getRequest());
	}

	@Override
	public void displayAd(TranslationResult.DisplayAd result) {
		AnalyticUtils.event(getActivity(), "Translation_OutOfCredits");
		clearProgressIndicator(result.getRequest());
		// The ad is shown only while the fragment is attached; credits are added only if the
		// interstitial reports success.
		if (getActivity() != null) {
			((MainActivity) getActivity()).showInterstitialAd(new InterstitialResultListener() {
				@Override
				public void interstitialRequestDone(boolean success) {
					if (success) {
						coordinator.increaseAdvertisingCredits();
					}
				}
			});
		}
		// The request is retried at once under the AFTER_AD payment category, without waiting for
		// the ad to finish.
		translate(result.getRequest(), TranslationPaymentCategory.AFTER_AD);
	}

	@Override
	public void cancelled(TranslationResult.Cancelled result) {
		clearProgressIndicator(result.getRequest());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.translate_tab_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The buy-credits item is always hidden and disabled, so purchases start from the
		// out-of-credits dialog.
		menu.findItem(R.id.action_buy_credits).setVisible(false).setEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_buy_credits:
				purchaseCredits();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void purchaseCredits() {
		// Request code 10002 identifies the purchase flow. MainActivity.onActivityResult hands its
		// result to the cloud and tells this fragment how it went.
		cloud.purchaseTranslationCredits(getActivity(), 10002, "com.talravio.dictionary.google_translation_credits");
	}

	/**
	 * EventBus delivers this on the main thread because of the onEventMainThread name, so the
	 * label can be updated directly.
	 */
	public void onEventMainThread(TranslationCreditsChanged changed) {
		updateRemainingCredit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("Cloud", "TranslateFragment::onActivityResult requestCode=" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public AdInfo getAdInfo() {
		// Requires the fragment's view to exist; the ad goes into the translaterCustomAd container
		// of this layout.
		LinearLayout container = (LinearLayout) getView().findViewById(R.id.translaterCustomAd);
		return new AdInfo("ca-app-pub-0000000000000000/0000000000", null, AdArea.GENERAL, container, false);
	}

	@Override
	public NavigationRequest createInitialDetailNavigationRequest() {
		return null;
	}

	@Override
	public View getFieldToFocusOnShow() {
		return null;
	}
}
