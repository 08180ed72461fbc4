/*
 * Runs a flashcard tab that shows a word on a front face and its translation on a back face,
 * flipping between them with a pair of animators. onViewCreated reads the saved direction, finds
 * both faces' views, loads the animators, sets the camera distance, then loads the first card.
 * isBackVisible decides which article, favorite button and face the speak, favorite and flip
 * actions use. Before each flip the text views are snapshotted into image views for the animation.
 * The direction is kept in the activity's preferences and switched from the options menu.
 */
package com.talravio.android.dictionary.activities.main;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.activities.util.AdArea;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.android.dictionary.util.DrawableUtil;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Flashcard;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.NavigationRequest;

public class FlashcardFragment extends BaseFragment
    implements IMasterFragment{

    private static final String TAG = FlashcardFragment.class.getSimpleName();
    /**
     * Holds the direction's source code as an int; onViewCreated turns it back into a Direction.
     */
    private static final String PREF_KEY_FLASHCARD_DIRECTION ="flashcard_direction";
    private Direction direction;
    private Flashcard flashcard;

    /**
     * Single source of which face is showing; flipCard toggles it and every per-face lookup reads
     * it.
     */
    private boolean isBackVisible = false;

    private View cardFrontLayout;
    private View cardBackLayout;

    /**
     * Both animator sets are reused for both flip directions; flipCard swaps their targets each
     * time.
     */
    private AnimatorSet setRightOut;
    private AnimatorSet setLeftIn;

    private TextView flashcardWord;
    private TextView flashcardWordTranslation;

    private ImageView flashWordImage;
    private ImageView flashWordTranslationImage;

    private ImageView flagIcon;
    private ImageView flagIconBack;

    private ImageButton toggleFavoriteButton;
    private ImageButton toggleFavoriteButtonBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flashcard, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        Log.i(TAG, "onViewCreated");

        SharedPreferences sharedPreferences = getSharedPreferences();
        // Defaults to 0; when Direction.from gives null for the stored code, English-to-foreign is
        // used instead.
        int dir = sharedPreferences.getInt(PREF_KEY_FLASHCARD_DIRECTION, 0);
        direction = Direction.from(getDatabase(),dir);
        if(direction == null) {
            direction = getDatabase().getEnglishToForeignDirection();
        }

        // Views must be found before the animations and camera distance are set, and before
        // getFlashcard fills them.
        findViews();
        loadAnimations();
        changeCameraDistance();

        getFlashcard();

        // Logged every time the view is created.
        AnalyticUtils.event(getActivity(), "Flashcrads_Tab");
    }

    private void changeCameraDistance() {
        // Multiplied by density, so a screen with density 2.0 gets a camera distance of 18000.
        int distance = 9000;
        // camera distance for the card flip animation, scaled by screen density
        float scale = getResources().getDisplayMetrics().density * distance;
        cardFrontLayout.setCameraDistance(scale);
        cardBackLayout.setCameraDistance(scale);
    }

    /**
     * Loads animations at start.
     */
    private void loadAnimations() {
        setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.out_animation);
        setLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.in_animation);
    }

    /**
     * Find all views on start.
     */
    private void findViews() {
        cardBackLayout = getView().findViewById(R.id.card_back);
        cardFrontLayout = getView().findViewById(R.id.card_front);
        flashcardWord = (TextView) cardFrontLayout.findViewById(R.id.flashcard_word);
        flashcardWordTranslation = (TextView) cardBackLayout.findViewById(R.id.flashcard_word);
        flashWordImage = (ImageView) cardFrontLayout.findViewById(R.id.flashcard_word_image);
        flashWordTranslationImage = (ImageView) cardBackLayout.findViewById(R.id.flashcard_word_image);
        flagIcon = (ImageView) cardFrontLayout.findViewById(R.id.flashcard_flag);
        flagIconBack= (ImageView) cardBackLayout.findViewById(R.id.flashcard_flag);
        toggleFavoriteButton = (ImageButton) cardFrontLayout.findViewById(R.id.flashcard_toggle_favorite);
        toggleFavoriteButtonBack = (ImageButton) cardBackLayout.findViewById(R.id.flashcard_toggle_favorite);

        // Each face has its own copies of the buttons under the same ids, so both need listeners.
        setupCardUI(cardBackLayout);
        setupCardUI(cardFrontLayout);
    }

    private void setupCardUI(View cardLayout) {
        // Local names shadow the fields; the search is limited to the given face.
        ImageButton toggleFavoriteButton = (ImageButton) cardLayout.findViewById(R.id.flashcard_toggle_favorite);
        ImageButton speakerButton = (ImageButton)  cardLayout.findViewById(R.id.flashcard_synthesize);
        ImageButton flipCardButton = (ImageButton) cardLayout.findViewById(R.id.flashcard_flip_card);
        ImageButton flashcardNextwordButton = (ImageButton)  cardLayout.findViewById(R.id.flashcard_next);

        toggleFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Article article = currentArticle();
                if (article != null) {
                    // Speaks the visible face's headword in that article's source language.
                    speak(new TextToSpeechRequest(article.getSourceLanguage().getShortName(), article.getHeadwordTTS()));
                }
            }
        });
        flashcardNextwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextWordTapped();
            }
        });
        flipCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipCard();
            }
        });
    }

    public void flipCard() {
        // Snapshots the current text before the faces start turning.
        setBitmaps();
        if (!isBackVisible) {
            // Front turns out and back turns in; the else branch does the reverse.
            setRightOut.setTarget(cardFrontLayout);
            setLeftIn.setTarget(cardBackLayout);
            setRightOut.start();
            setLeftIn.start();
            isBackVisible = true;
        } else {
            setRightOut.setTarget(cardBackLayout);
            setLeftIn.setTarget(cardFrontLayout);
            setRightOut.start();
            setLeftIn.start();
            isBackVisible = false;
        }
    }

    private Article currentArticle() {
        if (isBackVisible) {
            // The back face always carries the translation and the front the current word.
            return flashcard.getTranslation();
        } else {
            return flashcard.getCurrentWord();
        }
    }

    private ImageButton getCurrentFavoriteButton() {
        if (isBackVisible) {
            return toggleFavoriteButtonBack;
        } else {
            return toggleFavoriteButton;
        }
    }

    /**
     * @return if the word that is currently visible is a favorite
     */
    private boolean isFavoriteWord() {
        Article article = currentArticle();
        return article != null && article.isFavorite();
    }

    /**
     * Toggles favorite on the current card.
     */
    public void toggleFavorite() {
        Article article = currentArticle();
        // Reads the visible face's article and flips its favorite state.
        if (isFavoriteWord()) {
            article.removeFavorite();
        } else {
            article.addFavorite();
        }
        // Only the visible face's button is refreshed; the other face keeps its icon until the
        // next card.
        updateFavoriteIcon();
    }

    /**
     * Checks if the current word is a favorite and updates the icon accordingly.
     */
    public void updateFavoriteIcon() {
        if (isFavoriteWord()) {
            getCurrentFavoriteButton().setImageResource(R.drawable.ic_favorite);
        } else {
            getCurrentFavoriteButton().setImageResource(R.drawable.ic_favorite_border);
        }
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    SharedPreferences getSharedPreferences() {
        // Activity-private preferences, so the saved direction is tied to the hosting activity.
        return getActivity().getPreferences(Context.MODE_PRIVATE);
    }

    void switchDirection() {
        // The new direction is saved first, then a new card is loaded in it.
        direction = direction.opposite();
        saveDirection();
        getFlashcard();
        AnalyticUtils.event(getActivity(), "Flashcard_SwitchDirection");
    }

    private void saveDirection() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(PREF_KEY_FLASHCARD_DIRECTION, direction.getSrcCode());
        // commit writes synchronously and returns when the value is stored.
        editor.commit();
    }

    private void nextWordTapped() {
        if (isBackVisible) {
            // The back face is turned away first, and the new card is loaded after half the
            // animation length, e.g. 300 ms when anim_length is 600.
            flipCard();
            int length = getContext().getResources().getInteger(R.integer.anim_length);
            // Created on the calling thread, the UI thread for a click, so the delayed runnable
            // runs there too.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // note: update the image after front card is shown
                    getFlashcard();
                    setBitmaps();
                }
            }, (int) (length * 0.5));
        } else {
            // With the front already showing, the next card is loaded at once without a flip.
            getFlashcard();
        }
    }

    private void getFlashcard() {
        // Clears old snapshots so images of the previous card are not shown with the new text.
        clearTextBitmaps();
        // Passes the destination language first and the source second.
        flashcard = getDatabase().selectNextFlashcard(direction.getDst(), direction.getSrc());
        flashcardWord.setText( flashcard.getCurrentWord().getWord());
        flashcardWordTranslation.setText( flashcard.getTranslation().getWord());

        // Each face's flag follows the source language of the article it shows.
        Drawable front = DrawableUtil.getCountryFlag(getContext(),flashcard.getCurrentWord().getSourceLanguage().getShortName());
        flagIcon.setImageDrawable(front);
        Drawable back = DrawableUtil.getCountryFlag(getContext(), flashcard.getTranslation().getSourceLanguage().getShortName());
        flagIconBack.setImageDrawable(back);

        // Both faces' buttons are set because each shows a different article with its own favorite
        // state.
        if (flashcard.getCurrentWord().isFavorite() == true) {
            toggleFavoriteButton.setImageResource(R.drawable.ic_favorite);
        } else {
            toggleFavoriteButton.setImageResource(R.drawable.ic_favorite_border);
        }

        if (flashcard.getTranslation().isFavorite( )== true) {
            toggleFavoriteButtonBack.setImageResource(R.drawable.ic_favorite);
        } else {
            toggleFavoriteButtonBack.setImageResource(R.drawable.ic_favorite_border);
        }
    }

    public void clearTextBitmaps() {
        // Clears both image snapshots and the text views' drawing caches so the next snapshot is
        // rebuilt from current text.
        flashWordImage.setImageBitmap(null);
        flashWordTranslationImage.setImageBitmap(null);
        flashcardWord.destroyDrawingCache();
        flashcardWordTranslation.destroyDrawingCache();
    }

    /**
     * Sets the bitmap of the current flash word to help with animating.
     */
    public void setBitmaps() {
        clearTextBitmaps();
        // The cache is built before being read; clearTextBitmaps just dropped the old one.
        flashcardWord.buildDrawingCache();
        flashWordImage.setImageBitmap(flashcardWord.getDrawingCache());

        flashcardWordTranslation.buildDrawingCache();
        flashWordTranslationImage.setImageBitmap(flashcardWordTranslation.getDrawingCache());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.flashcard_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.flashcard_switch_direction) {
            switchDirection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public AdInfo getAdInfo() {
        return new AdInfo("ca-app-pub-0000000000000000/0000000000", null, AdArea.GENERAL, null, false);
    }

    @Override
    public NavigationRequest createInitialDetailNavigationRequest() {
        // No detail pane goes with this tab.
        return null;
    }

    @Override
    public View getFieldToFocusOnShow() {
        // Returns null, unlike the list fragments, which throw when there is no field to focus.
        return null;
    }

}
