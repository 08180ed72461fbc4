/*
 * Lets the user create a new dictionary word or edit an existing one, either as newline-separated
 * meanings in one text field or through an advanced editor of nested meanings, translations and
 * examples. onCreate builds the views, then load fills a MutableTranslationArticle from the
 * intent's "word" extra (or a blank one), and update shows whichever editor the saved preference
 * selects. On save, the word field, language spinner and visible editor are copied back into that
 * article, validated (including a duplicate check against the user dictionary), and written
 * through the user dictionary's update. A string snapshot taken after each editor load lets the
 * back and home actions tell whether unsaved changes exist, and the inner controllers each inflate
 * one layout row and build model objects from its text fields on demand.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.addword.IItemController;
import com.talravio.android.dictionary.activities.addword.ItemListController;
import com.talravio.android.dictionary.activities.addword.ItemListHost;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.ArticleField;
import com.talravio.dictionary.model.translation.ArticleValidationError;
import com.talravio.dictionary.model.translation.MutableTranslationArticle;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordExample;
import com.talravio.dictionary.model.translation.WordMeaning;
import com.talravio.dictionary.model.translation.WordTranslation;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationType;

import java.util.ArrayList;

/**
 * Also serves as the ItemListHost of the top-level meaning list, which is how that list reports
 * edits back to the screen.
 */
public class SimpleAddWordEditorScreen extends AppCompatActivity implements ItemListHost
{
	private Spinner mLanguageSpinner;
	private EditText mEditWord;
	private EditText simpleDefinitionTextField;
	private ViewGroup advancedDefinitionContainer;
	/**
	 * Working copy that both editors read from and write to; it is replaced on every load and only
	 * persisted through commit.
	 */
	private MutableTranslationArticle mutableArticle;
	private Button toggleAdvancedButton;
	/**
	 * Drives the meaning rows inside advancedDefinitionContainer; it must exist before load,
	 * because loadCurrentEditor calls loadAdvancedEditor when the advanced editor is active.
	 */
	private MeaningListController meaningListController;
	/**
	 * Editing snapshot of mutableArticle taken at the end of loadCurrentEditor; isDirty compares a
	 * fresh snapshot against it.
	 */
	private String snapshot;
	private AndroidDatabase database;
	/**
	 * Holds the persisted simple-or-advanced choice, read again on every isUsingAdvancedEditor
	 * call rather than cached.
	 */
	private Preferences preferences;

	protected AndroidDatabase getDatabase()
    {
	    return database;
    }

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_word_editor);

		// The database has to be set first because the spinner adapter below reads both language
		// names from it.
		database = DictionaryModel.instance(this).getDatabase();
		preferences = new Preferences(this);

		// Position 0 is the first language and position 1 the foreign one; load selects a position
		// from the direction's ordinal and saveWordAndDirection maps the selected position back
		// through getDirectionByOrdinal, so entry order here is read as direction order.
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
																	   new String[]{getDatabase().getFirstLanguage()
																			   .getName(), getDatabase().getForeignLanguage().getName()});
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLanguageSpinner = (Spinner) findViewById(R.id.word_editor_language_spinner);
		mLanguageSpinner.setAdapter(spinnerAdapter);

		simpleDefinitionTextField = (EditText) findViewById(R.id.simple_definition_text);
		advancedDefinitionContainer = (ViewGroup) findViewById(R.id.advanced_definition_editor);

		mEditWord = (EditText) findViewById(R.id.add_word_editor_caption);
		mEditWord.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(final View v, final boolean hasFocus)
			{
				// Runs when the word field loses focus, so a duplicate or invalid word shows its
				// error before the user reaches save.
				if (!mEditWord.isFocused())
				{
					validateWord();
				}
			}
		});

		this.meaningListController = new MeaningListController(advancedDefinitionContainer, this);

		// load fills the fields and takes the snapshot; update then hides whichever editor is not
		// in use.
		this.load();
		this.update();
	}

    @Override
    protected void onStart()
    {
        super.onStart();
        AnalyticUtils.onStart(this);
    }

    @Override
    protected void onStop()
    {
        AnalyticUtils.onStop(this);
        super.onStop();
    }

	void loadAdvancedEditor()
	{
		// Rebuilds every meaning row from the article's current meanings.
		meaningListController.load(mutableArticle.getMeanings());
	}

	/**
	 * Only switches visibility; content is not touched, so callers load the matching editor before
	 * or alongside this.
	 */
	void update()
	{
		boolean advanced = isUsingAdvancedEditor();

		this.simpleDefinitionTextField.setVisibility(advanced ? View.GONE : View.VISIBLE);
		this.advancedDefinitionContainer.setVisibility(!advanced ? View.GONE : View.VISIBLE);
	}

	boolean isUsingAdvancedEditor()
	{
		return this.preferences.isUsingAdvancedEditor();
	}

	public void load()
	{
		// Reset so that a session for a new word commits with no original article.
		originalArticle = null;
		mutableArticle = new MutableTranslationArticle(getDatabase().getEnglishToForeignDirection());

		// Holds the word memento written by intent(Context, IWord); without it the screen starts a
		// blank article.
		final String word = getIntent().getStringExtra("word");
		if (word != null)
		{
			final Article article = getDatabase().getWord(word);
			final TranslationArticle data = article.getTranslationData();
			// A word with translation data opens in edit mode on a copy of that data; a word
			// without it keeps the blank article and takes over only the word text.
			if (data != null)
			{
				originalArticle = data;
				mutableArticle = new MutableTranslationArticle(originalArticle);
				setTitle(R.string.action_edit_word);
			}
			else
			{
				mutableArticle.setWord(article.getWord());
				setTitle(R.string.action_add_word);
			}
		}
		else
		{
			setTitle(R.string.action_add_word);
		}

		mEditWord.setText(mutableArticle.getWord());
        loadCurrentEditor();

		// The spinner follows the article's direction, e.g. a blank article built on the
		// English-to-foreign direction selects the entry at that direction's ordinal.
		mLanguageSpinner.setSelection(mutableArticle.getDirection().getOrdinal());
	}

	void loadCurrentEditor()
	{
		if (isUsingAdvancedEditor())
        {
            loadAdvancedEditor();
        }
        else
        {
            loadSimpleEditor();
        }
        // Taken after loading so freshly loaded content counts as unchanged; any later difference
        // makes isDirty true.
        this.snapshot = this.createSnapshot();
	}

	void loadSimpleEditor()
	{
		// The whole meaning list is shown as one text, one meaning per line.
		simpleDefinitionTextField.setText(mutableArticle.getNewlineSeparatedMeanings());
	}

	void validateWord()
	{
		// validate reads mutableArticle rather than the views, so the typed word and chosen
		// language are copied in first.
		saveWordAndDirection();

		final ArticleValidationError error = validate();
		// Only word-field errors are shown here; body errors wait until a save attempt.
		if (error != null && error.getField() == ArticleField.WORD)
		{
			// Posted to run later on the main message queue, after the focus-change callback has
			// returned, since showError also requests focus.
			new Handler().post(new Runnable()
			{
				public void run()
				{
					showError(error);
				}
			});
		}
	}

	void saveAndCommit()
	{
		// Copies word, language and the visible editor into the article before validating, so
		// validation and commit see what is on screen.
		saveWordAndDirection();
		this.saveCurrentEditor();

		final ArticleValidationError errorMessage = validate();
		if (errorMessage == null)
		{
			// On a failed commit the screen stays open; commit has already shown a toast.
			if (commit())
			{
				AnalyticUtils.event(this, "WordEditor_Saved");
				returnToPreviousScreen(true);
			}
		}
		else
		{
			// Validation failure keeps the screen open and points at the offending field.
			showError(errorMessage);
			return;
		}
	}

	ArticleValidationError validate()
	{
		final IWord word = this.mutableArticle.getBasicWord();

		// A new article has no original word, so the duplicate check always runs for it.
		final IWord originalWord = this.originalArticle == null ? null : this.originalArticle.getBasicWord();
		// When editing, an unchanged word memento skips the duplicate check so the article is not
		// flagged as a duplicate of itself, e.g. editing "run" and keeping "run" compares equal
		// mementos.
		final boolean wordChanged = originalWord == null || !originalWord.getMemento().equals(word.getMemento());

		if (wordChanged && getDatabase().getUserDictionary().isDuplicate(word))
		{
			return new ArticleValidationError(ArticleField.WORD,
											  getString(R.string.word_editor_word_is_duplicate_error));
		}

		// With no duplicate, the article's own validation decides, returning null when nothing is
		// wrong.
		return mutableArticle.validate(this);
	}

	void showError(ArticleValidationError error)
	{
		final ArticleField field = error.getField();
		if (field == ArticleField.WORD)
		{
			mEditWord.setError(error.getMessage());
			mEditWord.requestFocus();
		}
		else if (field == ArticleField.BODY)
		{
			// Body errors in the advanced editor are not shown, as there is no single text field
			// to mark.
			if (!isUsingAdvancedEditor())
			{
				simpleDefinitionTextField.setError(error.getMessage());
				simpleDefinitionTextField.requestFocus();
			}
		}
	}

	void saveWordAndDirection()
	{
		// The word is trimmed, so surrounding spaces never reach validation or the database.
		this.mutableArticle.setWord(this.mEditWord.getText().toString().trim());
		this.mutableArticle.setDirection(getDatabase()
												 .getDirectionByOrdinal(this.mLanguageSpinner.getSelectedItemPosition()));
	}

	void returnToPreviousScreen(boolean showEditedArticle)
	{
		finish();

		// After a save the edited word is shown; on discard the original is shown, and a discarded
		// new word has none, so no navigation follows.
		final IWord word = showEditedArticle ? mutableArticle.getBasicWord() : (originalArticle != null
				? originalArticle.getBasicWord() : null);
		if (word != null)
		{
			LayoutUtil.navigateToDetailFragment(this, LookupWordFragment.request(word), NavigationType.USER);
		}
	}

	boolean commit()
	{
		try
		{
			// Passes both original and edited article so the user dictionary can replace the old
			// entry or add a new one.
			getDatabase().getUserDictionary().update(originalArticle, mutableArticle);
			return true;
		}
		catch (final UserDatabaseSavingFailed e)
		{
			e.printStackTrace();
			// The failure is reported with a long toast and false is returned, leaving the
			// activity open for another try.
			Toast.makeText(this, R.string.user_database_saving_failed_alert, Toast.LENGTH_LONG).show();
			return false;
		}
	}

	void saveCurrentEditor()
	{
		if (isUsingAdvancedEditor())
        {
            saveAdvancedEditor();
        }
        else
        {
            saveSimpleEditor();
        }
	}

	void saveSimpleEditor()
	{
		// The text is trimmed before being split back into meanings.
		mutableArticle.setNewlineSeparatedMeanings(simpleDefinitionTextField.getText().toString().trim());
	}

    private void saveAdvancedEditor()
    {
        // Replaces the article's meanings with fresh objects built from every row.
        this.mutableArticle.setMeanings(this.meaningListController.build());
    }

	void toggleSimpleOrAdvanced()
	{
		// The current editor is saved before the preference flips so its content carries over into
		// the other editor.
		this.saveCurrentEditor();
		this.preferences.setUsingAdvancedEditor(!isUsingAdvancedEditor());
        // Loading the other editor also retakes the snapshot, so the switch itself is not seen as
        // a change.
        this.loadCurrentEditor();
		this.update();
	}

	public static Intent intent(final Context context)
	{
		// Opens the screen with no word extra, which load treats as a new word.
		return new Intent(context, SimpleAddWordEditorScreen.class);
	}

	public static Intent intent(final Context context, final IWord word)
	{
		final Intent intent = new Intent(context, SimpleAddWordEditorScreen.class);
		// Stored under "word", the key load reads back before looking the word up with getWord.
		intent.putExtra("word", word.getMemento());
		return intent;
	}

	/**
	 * Null while creating a word; set in load when the word has translation data, then used by
	 * validate, commit and returnToPreviousScreen.
	 */
	private TranslationArticle originalArticle;

	boolean isDirty()
	{
        // Pushes the word field and the visible editor's contents into mutableArticle as a side
        // effect, so the comparison sees unsaved typing. A null snapshot never counts as dirty.
        saveWordAndDirection();
        saveCurrentEditor();
        return this.snapshot != null && !this.snapshot.equals(createSnapshot());
	}

    String createSnapshot()
    {
        return this.mutableArticle.getEditingSnapshot();
    }

    @Override
	public void onBackPressed()
	{
		// Unsaved changes are saved rather than dropped; if validation or commit fails the screen
		// stays open.
		if (isDirty())
		{
			saveAndCommit();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.word_editor_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.action_discard:
			// Discard leaves without saving and shows the original word, if any.
			returnToPreviousScreen(false);
			return true;
		case R.id.action_help:
			// Opens the help page in whatever app handles ACTION_VIEW for the URL.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example/support.php")));
			return true;
		case R.id.action_save:
			saveAndCommit();
			return true;
		case android.R.id.home:
			// Home behaves like back, except that a clean screen navigates to the original word
			// instead of calling the default back handling.
			if (isDirty())
			{
				saveAndCommit();
			}
			else
			{
				returnToPreviousScreen(false);
			}

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Meaning edits end here with no action; isDirty detects changes by comparing snapshots
     * instead.
     */
    @Override
    public void itemChanged()
    {
    }

    class MeaningListController extends ItemListController<WordMeaning, MeaningController>
    {
        public MeaningListController(final ViewGroup container, final ItemListHost host)
        {
            super(container, host);
        }

        @Override
        protected WordMeaning createEmptyModel()
        {
            // New meanings take the article's direction at the moment the row is added.
            return WordMeaning.empty(mutableArticle.getDirection());
        }

        @Override
        protected MeaningController createItemController(final WordMeaning model)
        {
            return new MeaningController(model, getContainer(), this);
        }
    }

	/**
	 * Edits one meaning together with its own translation and example lists, acting as
	 * ItemListHost for both so their edits travel up to the meaning list.
	 */
	class MeaningController implements IItemController<WordMeaning>, ItemListHost
	{
		private final MeaningListController host;
		private final View root;
		private final EditText definitionTextField;
        private final TranslationListController translationListController;
		private final ExampleListController exampleListController;
        private final WordMeaning originalModel;
        private TextView header;

        public MeaningController(WordMeaning model, ViewGroup container, MeaningListController host)
        {
            this.originalModel = model;
            this.host = host;
            this.root = getLayoutInflater().inflate(R.layout.word_editor_meaning, container, false);
            this.definitionTextField = (EditText) root.findViewById(R.id.word_editor_advanced_definition);

            this.translationListController = new TranslationListController((ViewGroup) this.root.findViewById(R.id.translations_container), this);
            this.exampleListController = new ExampleListController((ViewGroup) this.root.findViewById(R.id.examples_container), this);

            this.definitionTextField.setText(model.getDefinition());
            this.translationListController.load(model.getTranslations());
            this.exampleListController.load(model.getExamples());
            this.header = (TextView) root.findViewById(R.id.word_editor_meaning_section_header);

            // Each definition edit is reported to the meaning list host.
            definitionTextField.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
                @Override
                public void afterTextChanged(Editable editable)
                {
                    host.itemChanged();
                }
            });

            Button moveUpButton = (Button) root.findViewById(R.id.action_move_up);
            moveUpButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Asks the owning list to move this row one place up.
                    host.moveUp(MeaningController.this);
                }
            });
        }

        @Override
        public void setCollectionIndex(final int index)
        {
            // Replaces every "1" in the header text with index + 1, so index 0 shows 1 and index 2
            // shows 3.
            header.setText(getString(R.string.word_editor_meaning_section_header_text).replace("1", "" + (index + 1)));
        }

        @Override
		public View getView()
		{
			return root;
		}

		@Override
		public boolean isEmpty()
		{
			// A meaning counts as empty only when its definition and both nested lists are empty.
			return this.definitionTextField.getText().length() == 0
                    && this.translationListController.isEmpty()
					&& this.exampleListController.isEmpty();
		}

        @Override
        public boolean isFocused()
        {
            return this.definitionTextField.isFocused()
                    || this.translationListController.isFocused()
                    || this.exampleListController.isFocused();
        }

        @Override
		public WordMeaning build()
		{
			// Uses the article's direction at build time, with an empty string and an empty list
			// in the fixed slots; the definition is not trimmed.
			return new WordMeaning.NormalWordMeaning(mutableArticle.getDirection(),
					"",
					definitionTextField.getText().toString(),
                    this.translationListController.build(),
					this.exampleListController.build(),
                    new ArrayList<>());
		}

        @Override
        public void itemChanged()
        {
            host.itemChanged();
        }
	}

    /**
     * Edits a single translation line; building keeps the direction of the model it was created
     * from.
     */
    class TranslationController implements IItemController<WordTranslation>
    {
        private final WordTranslation originalModel;
        private final TranslationListController host;
        private View root;
        private EditText translationText;
        private Button moveUpButton;

        public TranslationController(final WordTranslation model, ViewGroup container, TranslationListController host)
        {
            this.originalModel = model;
            this.host = host;
            this.root = getLayoutInflater().inflate(R.layout.word_editor_translation, container, false);
            this.translationText = (EditText) this.root.findViewById(R.id.translation_text);
            translationText.setText(model.getText());
            translationText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
                @Override
                public void afterTextChanged(Editable editable)
                {
                    host.itemChanged();
                }
            });

            moveUpButton = (Button) this.root.findViewById(R.id.action_move_up);
            moveUpButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    host.moveUp(TranslationController.this);
                }
            });
        }

        @Override
        public void setCollectionIndex(final int index)
        {
        }

        @Override
        public boolean isEmpty()
        {
            return this.translationText.length() == 0;
        }

        @Override
        public View getView()
        {
            return this.root;
        }

        @Override
        public boolean isFocused()
        {
            return this.translationText.isFocused();
        }

        @Override
        public WordTranslation build()
        {
            // Direction comes from the original model, not from the article's current direction.
            return new WordTranslation(this.originalModel.getDirection(), this.translationText.getText().toString());
        }
    }

    class TranslationListController extends ItemListController<WordTranslation, TranslationController>
    {
        public TranslationListController(final ViewGroup container, final ItemListHost host)
        {
            super(container, host);
        }

        @Override
        protected WordTranslation createEmptyModel()
        {
            // A new translation starts with empty text in the article's current direction.
            return new WordTranslation(mutableArticle.getDirection(), "");
        }

        @Override
        protected TranslationController createItemController(final WordTranslation model)
        {
            return new TranslationController(model, getContainer(), this);
        }
    }

    /**
     * Edits one example as two text fields, an example and its translation.
     */
    class ExampleController implements IItemController<WordExample>
	{
		private final WordExample originalModel;
		private final ExampleListController host;
		private final View root;
		private final EditText firstTextField;
		private final EditText secondTextField;

		public ExampleController(WordExample originalModel, ViewGroup container, ExampleListController host)
		{
			this.originalModel = originalModel;
			this.host = host;
			this.root = getLayoutInflater().inflate(R.layout.word_editor_example, container, false);
			this.firstTextField = (EditText) this.root.findViewById(R.id.example_first);
			this.secondTextField = (EditText) this.root.findViewById(R.id.example_second);
			this.firstTextField.setText(originalModel.getExample());
			// The sanitized translation is shown, and build writes back the field text, so that
			// form is what gets stored on save.
			this.secondTextField.setText(originalModel.getSanitizedTranslation());

			// One watcher is shared by both fields, so an edit in either one notifies the list
			// host.
			TextWatcher textWatcher = new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
				@Override
				public void afterTextChanged(Editable editable)
				{
					host.itemChanged();
				}
			};

			this.firstTextField.addTextChangedListener(textWatcher);
			this.secondTextField.addTextChangedListener(textWatcher);
		}

        @Override
        public void setCollectionIndex(final int index)
        {
        }

        @Override
		public boolean isEmpty()
		{
			// Empty only when both fields are empty.
			return this.firstTextField.length() == 0 && this.secondTextField.length() == 0;
		}

		@Override
		public View getView()
		{
			return this.root;
		}

		@Override
		public boolean isFocused()
		{
			return this.firstTextField.isFocused();
		}

		@Override
		public WordExample build()
		{
			return new WordExample(originalModel.getDirection(),
								   firstTextField.getText().toString(),
                                   secondTextField.getText().toString());
		}
	}

    class ExampleListController extends ItemListController<WordExample, ExampleController>
    {
        public ExampleListController(final ViewGroup container, final ItemListHost host)
        {
            super(container, host);
        }

        @Override
        protected WordExample createEmptyModel()
        {
            // A new example is parsed from an empty string in the article's current direction.
            return WordExample.parse(mutableArticle.getDirection(), "");
        }

        @Override
        protected ExampleController createItemController(final WordExample model)
        {
            return new ExampleController(model, getContainer(), this);
        }
    }
}
