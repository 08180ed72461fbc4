/*
 * Tests the user's own data end to end through the screens, against a model reset before each
 * test. db is that fresh model's database and is replaced when a test rebuilds the model. Helpers
 * build an activity and idle the looper (start), take the next started intent (next), open
 * articles by memento and read the HTML the article's two web views last loaded. Words go in
 * through the word editor reached from the main menu and are checked in SQLite, the translation
 * index and the history list. Notes, images, phrases and mail are checked on the article and on
 * the My Phrases screen, and two test content providers play the gallery and a document provider
 * for the image tests.
 */
package com.talravio.android.dictionary.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.activities.main.MainActivity;
import com.talravio.android.dictionary.activities.main.PhrasebookCategoriesFragment;
import com.talravio.android.dictionary.storage.StorageManager;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.PhrasebookItem;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.talravio.dictionary.model.util.TranslationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * The user's own data, each job run from the screens: words added and edited in the word editor,
 * notes and images on an article, My Phrases, and an article sent by e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest {
    /**
     * Reassigned when myPhrasesAreAddedEditedAndDeleted rebuilds the model, so that test's later
     * reads see the new database.
     */
    private AndroidDatabase db;

    @Before
    public void setUp() {
        db = TestModel.fresh().getDatabase();
    }

    /**
     * Builds the activity through setup and then idles the main looper, so work posted during
     * startup has run before any assertion.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Idles first so a start posted to the looper has happened. Fails at once if nothing was
     * started, so a missing navigation shows up here rather than as a null intent later.
     */
    private static Intent next(Activity activity) {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * The intent names no component; it is handed straight to the built activity, so only the
     * memento extra matters.
     */
    private static LookupWordScreen article(String memento) {
        return start(LookupWordScreen.class, new Intent().putExtra("memento", memento));
    }

    /** The article as shown: the entry on top, the examples (with note and image) below. */
    private static String html(Activity screen) {
        // The entry web view must have loaded something; when the examples view has loaded
        // nothing, only the entry HTML is returned.
        String html = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        WebView examples = (WebView) screen.findViewById(R.id.examplesWebView);
        return shadowOf(examples).getLastLoadDataWithBaseURL() == null ? html
                : html + shadowOf(examples).getLastLoadDataWithBaseURL().data;
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /** Opens the word editor from the main menu. */
    private static SimpleAddWordEditorScreen newWordEditor() {
        // With a null intent, Robolectric gives the activity a default launch intent.
        MainActivity main = start(MainActivity.class, null);
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_add_word));
        return start(SimpleAddWordEditorScreen.class, next(main));
    }

    /** Types a German word and its meanings into the editor and saves it; returns the opened article. */
    private static LookupWordScreen addGermanWord(String word, String meanings) {
        SimpleAddWordEditorScreen editor = newWordEditor();
        ((Spinner) editor.findViewById(R.id.word_editor_language_spinner)).setSelection(1);
        field(editor, R.id.add_word_editor_caption).setText(word);
        field(editor, R.id.simple_definition_text).setText(meanings);
        // clickMenuItem returns true only when the item was handled; valid input finishes the
        // editor, which starts the new word's article.
        assertTrue(shadowOf(editor).clickMenuItem(R.id.action_save));
        assertTrue(editor.isFinishing());
        // next(editor) takes the article intent the editor started on saving.
        return start(LookupWordScreen.class, next(editor));
    }

    /** The user's words as stored in SQLite, each as "word: meanings" (meanings apart by a blank line). */
    private String storedWords() {
        // One line per word. An empty user dictionary gives the empty string, which the deletion
        // test checks for.
        StringBuilder sb = new StringBuilder();
        for (ParsedTranslationArticle a : db.getUserDatabase().readUserWords()) {
            // Meanings come back joined by newlines, so two meanings read as "Haus: house; home",
            // a blank line, then "dwelling".
            sb.append(a.getWord()).append(": ").append(TranslationUtil.getNewlineSeparatedMeanings(a)).append('\n');
        }
        return sb.toString();
    }

    private int findUserWord(String word) {
        // Linear scan of the whole translation index for an entry with exactly this word whose
        // source is the user's; bundled entries with the same word are passed over. Returns its
        // position, or -1 when the user word is not indexed.
        Bucket index = db.getTranslationIndex();
        for (int i = 0; i < index.getWordCount(); i++) {
            Article a = index.wordAtIndex(i);
            if (a.getWord().equals(word) && a.getSource().isUserSource()) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void addedWordIsStoredIndexedInUserColourAndOpens() {
        // Two lines: the meanings, then an example line that the article must show too.
        String meanings = "crosswalk; zebra crossing\nEx: Warte am Zebrastreifen. -- Wait at the crosswalk.";
        LookupWordScreen screen = addGermanWord("Zebrastreifen", meanings);

        assertTrue(html(screen).contains("zebra crossing"));
        assertTrue(html(screen).contains("Wait at the crosswalk."));
        // The stored text equals the typed text exactly, newline and example line included.
        assertEquals("Zebrastreifen: " + meanings + "\n", storedWords());
        assertTrue(findUserWord("Zebrastreifen") >= 0);

        // Opening it put it in the history, whose list draws user words in their own colour.
        MainActivity main = start(MainActivity.class, null);
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_history));
        HistoryScreen history = start(HistoryScreen.class, next(main));
        ListView list = (ListView) history.findViewById(R.id.history_items);
        // Only this word has been opened since the model was reset, so it is the first row.
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.term);
        assertEquals("Zebrastreifen", row.getText().toString());
        // Compares with the default colour of the word_custom colour state list.
        assertEquals(history.getResources().getColorStateList(R.color.word_custom).getDefaultColor(),
                row.getCurrentTextColor());
    }

    @Test
    public void bundledAndAddedWordsAreEdited() {
        // A bundled word (its menu hides Edit, as it is not editable; the item is run by its id):
        // the saved copy goes to the user dictionary.
        LookupWordScreen bundled = article("de:Haus");
        // clickMenuItem runs the item by id even though it is hidden for bundled words.
        assertTrue(shadowOf(bundled).clickMenuItem(R.id.lookup_edit_word));
        SimpleAddWordEditorScreen editor = start(SimpleAddWordEditorScreen.class, next(bundled));
        assertEquals(editor.getString(R.string.action_edit_word), editor.getTitle().toString());
        EditText meanings = field(editor, R.id.simple_definition_text);
        // The editor opens prefilled with the bundled meanings.
        assertTrue(meanings.getText().toString().startsWith("house; home"));
        // The blank line makes two meanings: "house; home" and "dwelling".
        meanings.setText("house; home\n\ndwelling");
        assertTrue(shadowOf(editor).clickMenuItem(R.id.action_save));
        // Saving a bundled word stores a user copy under the same word.
        assertEquals("Haus: house; home\n\ndwelling\n", storedWords());

        // The copy is a user word: its menu edits it; Back with changes saves them over it.
        LookupWordScreen added = start(LookupWordScreen.class, next(editor));
        assertTrue(html(added).contains("dwelling"));
        assertTrue(shadowOf(added).getOptionsMenu().findItem(R.id.lookup_edit_word).isVisible());
        assertTrue(shadowOf(added).clickMenuItem(R.id.lookup_edit_word));
        editor = start(SimpleAddWordEditorScreen.class, next(added));
        field(editor, R.id.simple_definition_text).setText("house; building");
        // No save click here: Back with changed fields saves and finishes.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // The edit replaced the copy; there is still one stored word.
        assertEquals("Haus: house; building\n", storedWords());
        // After Back the editor still starts the article for the saved word.
        assertTrue(html(start(LookupWordScreen.class, next(editor))).contains("building"));
    }

    @Test
    public void wordRenamedInItsFieldIsSavedOnBack() {
        LookupWordScreen screen = addGermanWord("Zebrastreifen", "crosswalk");
        assertTrue(shadowOf(screen).clickMenuItem(R.id.lookup_edit_word));
        SimpleAddWordEditorScreen editor = start(SimpleAddWordEditorScreen.class, next(screen));
        EditText word = field(editor, R.id.add_word_editor_caption);
        // The word field holds focus while its text changes, the case this test covers.
        word.requestFocus();
        word.setText("Fußgängerüberweg");
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // The rename replaces the stored word instead of adding a second one.
        assertEquals("Fußgängerüberweg: crosswalk\n", storedWords());
    }

    @Test
    public void validationErrorsShowOnTheirFields() {
        // Stores Zebrastreifen first, so the third save below meets the duplicate check.
        addGermanWord("Zebrastreifen", "crosswalk");
        SimpleAddWordEditorScreen editor = newWordEditor();
        ((Spinner) editor.findViewById(R.id.word_editor_language_spinner)).setSelection(1);
        EditText word = field(editor, R.id.add_word_editor_caption);
        EditText meanings = field(editor, R.id.simple_definition_text);

        // Each save below fails validation on one field, in order: empty word, empty meanings,
        // existing word.
        meanings.setText("anything");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(editor.getString(R.string.field_is_required_error), word.getError().toString());

        word.setText("Ampel");
        meanings.setText("");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(editor.getString(R.string.field_is_required_error), meanings.getError().toString());

        word.setText("Zebrastreifen");
        meanings.setText("zebra crossing");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(editor.getString(R.string.word_editor_word_is_duplicate_error), word.getError().toString());

        // None of the failed saves finished the editor or changed the stored words.
        assertFalse(editor.isFinishing());
        assertEquals("Zebrastreifen: crosswalk\n", storedWords());
    }

    @Test
    public void userWordIsDeletedAfterConfirmation() {
        LookupWordScreen screen = addGermanWord("Zebrastreifen", "crosswalk");
        assertTrue(shadowOf(screen).clickMenuItem(R.id.lookup_delete_word));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.delete_word_confirmation_prompt), shadowOf(dialog).getMessage().toString());
        // Only the positive button deletes; the screen then finishes, as its word is gone.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(screen.isFinishing());
        assertEquals("", storedWords());
        // The word leaves the index too, not only SQLite.
        assertEquals(-1, findUserWord("Zebrastreifen"));
    }

    @Test
    public void noteIsAttachedShownAndDeleted() {
        LookupWordScreen screen = article("de:Haus");
        assertTrue(shadowOf(screen).clickMenuItem(R.id.lookup_word_attach_note));
        // The request intent is kept so the result can be delivered back for it.
        Intent request = next(screen);
        AttachedNoteEditorScreen editor = start(AttachedNoteEditorScreen.class, request);
        field(editor, R.id.note_editor_edit).setText("Mein Haus <3");
        editor.findViewById(R.id.note_editor_save).performClick();
        assertTrue(editor.isFinishing());
        // Robolectric does not pass the editor's result along, so it is handed to the article here
        // with RESULT_OK for the article to refresh.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        assertEquals("Mein Haus <3", db.getWord("de:Haus").getAttachedNote());
        // The note is HTML-escaped in the article: '<' appears as '&lt;'.
        assertTrue(html(screen).contains("Mein Haus &lt;3"));

        assertTrue(shadowOf(screen).clickMenuItem(R.id.lookup_word_delete_note));
        // Right after the click, the note is gone from the database and from the article.
        assertNull(db.getWord("de:Haus").getAttachedNote());
        assertFalse(html(screen).contains("Mein Haus"));
    }

    /** Stands in for the gallery: answers the picked image's file path, as MediaStore does. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so a test sets the file the provider reports before the pick result arrives;
         * Documents reads the same field.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets one row with a single data column holding path, whatever the URI or
         * projection.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { path });
            return cursor;
        }
        /**
         * The type is image/png for every URI.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Stands in for a document provider: it names no file path, but opens the picked file. */
    public static class Documents extends Gallery {
        /**
         * An empty cursor with only a display-name column, so no file path can be read from it and
         * the image can only come through openFile.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens path read-only; throws FileNotFoundException when the file is not there.
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /**
     * Writes a 4×4 ARGB PNG into the app's cache directory under this name, replacing any earlier
     * file, and returns the file.
     */
    private static File pngFile(String name) throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picked;
    }

    @Test
    public void pickedImageIsImportedShownAndDeleted() throws Exception {
        // External storage is marked mounted before the attached-image folder is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picked = pngFile("photo.png");
        Gallery.path = picked.getPath();
        // Registers Gallery under the authority gallery, which the content URI below names.
        Robolectric.setupContentProvider(Gallery.class, "gallery");

        LookupWordScreen screen = article("de:Haus");
        // Both storage permissions are asked for together; the pick starts once they are granted.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.lookup_word_attach_image));
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        String[] storage = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        // Read and write are requested together, in this order, in one request.
        assertArrayEquals(storage, asked.requestedPermissions);
        // Granting in the shadow application and then calling the callback does what the user
        // accepting the system dialog would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        screen.onRequestPermissionsResult(asked.requestCode, storage,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        // After both grants the screen starts the pick intent.
        Intent request = next(screen);
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // The URI points at the gallery provider, which answers with picked's path.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));
        ShadowLooper.idleMainLooper();

        // Only a file name is stored; it is resolved against the attached-image storage folder.
        String name = db.getWord("de:Haus").getAttachedImageFilePath();
        assertTrue(name.endsWith(".png"));
        File stored = new File(new StorageManager(screen).getWriteableStorage(StorageManager.PATH_ATTACHED_IMAGE), name);
        // Equal length to the picked file is the check that the copy is whole.
        assertEquals(picked.length(), stored.length());
        // The article shows the image by its absolute path in an img tag.
        assertTrue(html(screen).contains("<img src=\"" + stored.getAbsolutePath() + "\""));

        assertTrue(shadowOf(screen).clickMenuItem(R.id.lookup_word_delete_images));
        assertNull(db.getWord("de:Haus").getAttachedImageFilePath());
        // Deleting removes the stored file as well as the database entry.
        assertFalse(stored.exists());
        assertFalse(html(screen).contains("<img"));
    }

    @Test
    public void imageIsNotPickedWhenWriteIsRefused() {
        LookupWordScreen screen = article("de:Haus");
        assertTrue(shadowOf(screen).clickMenuItem(R.id.lookup_word_attach_image));
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Only read is granted; write is answered as denied in the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
        // The attempt ends with a toast, asking nothing more.
        assertEquals("Permission denied to access the External Storage", ShadowToast.getTextOfLatestToast());
        // The same request object is still the last one, so no second permission request was made.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void imageFromADocumentProviderIsDecodedAndStored() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both permissions are granted up front, so no request is made and the pick starts at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Documents.class, "documents");
        // The folder is resolved before the article opens; the stored name is looked up in it
        // afterwards.
        File images = new StorageManager(RuntimeEnvironment.getApplication()).getWriteableStorage(StorageManager.PATH_ATTACHED_IMAGE);
        Documents.path = pngFile("picked.png").getPath();
        LookupWordScreen screen = article("de:Haus");
        assertTrue(shadowOf(screen).clickMenuItem(R.id.lookup_word_attach_image));
        // The URI names the documents provider, whose query has no path column.
        shadowOf(screen).receiveResult(next(screen), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://documents/1")));
        ShadowLooper.idleMainLooper();
        String name = db.getWord("de:Haus").getAttachedImageFilePath();
        assertTrue(name.endsWith(".png"));
        // Only a non-empty file is required here, not one of the picked file's length.
        assertTrue(new File(images, name).length() > 0);
        assertTrue(html(screen).contains("<img src=\"" + new File(images, name).getAbsolutePath() + "\""));
    }

    /** The phrases the My Phrases screen lists, "english / german" a row. */
    private static String listedPhrases(PhrasebookCategoryScreen screen) {
        ListView list = (ListView) screen.findViewById(R.id.phrase_list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only PhrasebookItem entries are phrase rows; other adapter items are skipped, and an
            // empty list gives the empty string.
            if (list.getAdapter().getItem(i) instanceof PhrasebookItem) {
                View row = phraseRow(screen, i);
                sb.append(((TextView) row.findViewById(R.id.src_text)).getText()).append(" / ")
                        .append(((TextView) row.findViewById(R.id.dst_text)).getText()).append('\n');
            }
        }
        return sb.toString();
    }

    private static View phraseRow(PhrasebookCategoryScreen screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.phrase_list);
        // Builds a new row view from the adapter for this position, not the one on screen; clicks
        // on it reach that row's own listeners.
        return list.getAdapter().getView(position, null, list);
    }

    /** Fills in the editor the category screen started, presses a button, and returns to the screen. */
    private static void edit(ActivityController<PhrasebookCategoryScreen> screen, String en, String de, int button) {
        // Takes the editor intent the category screen started.
        CustomPhraseEditorScreen editor = start(CustomPhraseEditorScreen.class, next(screen.get()));
        // A null English phrase leaves both fields as they are, as the delete case needs.
        if (en != null) {
            field(editor, R.id.custom_phrase_english).setText(en);
            field(editor, R.id.custom_phrase_german).setText(de);
        }
        editor.findViewById(button).performClick();
        assertTrue(editor.isFinishing());
        // Pause and resume run the screen's resume work, as when it comes back to the front after
        // the editor closes.
        screen.pause().resume();
    }

    @Test
    public void myPhrasesAreAddedEditedAndDeleted() {
        MainActivity main = start(MainActivity.class, null);
        // Navigation item 2 of the main screen holds the phrasebook categories.
        main.getSupportActionBar().setSelectedNavigationItem(2);
        ShadowLooper.idleMainLooper();
        ListView categories = null;
        // The fragment is found by type among the attached fragments; if none is there, categories
        // stays null and the next line throws.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof PhrasebookCategoriesFragment) {
                categories = ((PhrasebookCategoriesFragment) page).getListView();
            }
        }
        // My Phrases is the last category.
        int last = categories.getAdapter().getCount() - 1;
        assertEquals("My Phrases", ((TextView) categories.getAdapter().getView(last, null, categories)
                .findViewById(R.id.name)).getText().toString());
        // A null view is enough; the list's click handler gets the position and id.
        categories.performItemClick(null, last, categories.getAdapter().getItemId(last));
        Intent category = next(main);

        // The app comes back on My Phrases in a new process: the model is built anew and nothing
        // has counted the phrase categories yet.
        db = TestModel.fresh().getDatabase();
        // Built from the captured intent on the new model, without going through the main screen.
        ActivityController<PhrasebookCategoryScreen> controller =
                Robolectric.buildActivity(PhrasebookCategoryScreen.class, category).setup();
        PhrasebookCategoryScreen screen = controller.get();
        assertEquals("My Phrases", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        // A new model holds no user phrases.
        assertEquals("", listedPhrases(screen));

        assertTrue(shadowOf(screen).clickMenuItem(R.id.add_custom_phrase));
        edit(controller, "Good luck!", "Viel Glück!", R.id.custom_phrase_save);
        assertEquals("Good luck! / Viel Glück!\n", listedPhrases(screen));
        // Makes German available to the shadow TextToSpeech before the row's speech button is
        // pressed.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        // The button on row 0 speaks the German text.
        phraseRow(screen, 0).findViewById(R.id.dst_tts_button).performClick();
        assertEquals("Viel Glück!", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // Every saved word refreshes the database (setFree), which forgets the count again.
        db.refresh();
        // Clicking a row opens the editor for that phrase; the save below replaces it rather than
        // adding a second one.
        phraseRow(screen, 0).performClick();
        edit(controller, "Good luck to you!", "Viel Glück dir!", R.id.custom_phrase_save);
        assertEquals("Good luck to you! / Viel Glück dir!\n", listedPhrases(screen));
        PhrasebookItem[] stored = db.getUserDatabase().readPhrases();
        assertEquals(1, stored.length);
        // The phrase is stored under this database's My Phrases category index.
        assertEquals(db.myPhrasesCategoryIndex(), stored[0].getCategoryIndex());

        phraseRow(screen, 0).performClick();
        // No text is entered; the delete button alone removes the phrase.
        edit(controller, null, null, R.id.custom_phrase_delete);
        assertEquals("", listedPhrases(screen));
        assertEquals(0, db.getUserDatabase().readPhrases().length);
    }

    @Test
    public void articleIsSentByEmail() {
        LookupWordScreen screen = article("de:Haus");
        assertTrue(shadowOf(screen).clickMenuItem(R.id.lookup_word_email));
        // Sending by e-mail starts a chooser that wraps the mail intent.
        Intent chooser = next(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(screen.getString(R.string.email_dictionary_article_chooser_message),
                chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The message/rfc822 type narrows the chooser to apps that handle mail.
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Dictionary entry: Haus", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The text is kept as styled Spanned text, not a plain String.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT) instanceof Spanned);
        assertTrue(text.contains("house; home"));
        assertTrue(text.contains(screen.getString(R.string.emailed_article_email_signature)));
    }
}
