/*
 * Runs a four-choice vocabulary quiz. onViewCreated restores the direction and the won/total score
 * from the activity's preferences, wires each button to its answer index, and loads and draws a
 * question. Every answer updates and saves the score, then shows a dialog whose OK button fetches
 * and draws the next question. getQuiz must run before drawQuiz, because drawQuiz reads the
 * question field it sets. The options menu switches direction or, after confirmation, resets the
 * score.
 */
package com.talravio.android.dictionary.activities.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.activities.util.AdArea;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.QuizQuestion;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.NavigationRequest;

import java.util.ArrayList;

/**
 * Quiz Tab.
 */
public class QuizFragment extends BaseFragment implements IMasterFragment {
	private static final String TAG = "QuizFragment";

	/**
	 * These ids select the message branch in createDialog.
	 */
	private static final int DIALOG_CORRECT = 0;
	private static final int DIALOG_INCORRECT = 1;
	/**
	 * Holds direction.getSrcCode(). onViewCreated turns it back into a Direction with
	 * Direction.from.
	 */
	private static final String PREF_KEY_QUIZ_DIRECTION = "quiz_direction";
	private static final String PREF_KEY_QUIZ_SCORE_TOTAL = "quiz_score_total";
	private static final String PREF_KEY_QUIZ_SCORE_WON = "quiz_score_won";

	private TextView mQuizWord;
	private TextView mQuizScore;
	/**
	 * List order matches the answer index passed to quizSelectAnswer and compared with
	 * getCorrectAnswerIndex.
	 */
	private ArrayList<Button> mQuizButtons;

	private Direction direction;
	private int quizesTotal = 0;
	private int quizesWon = 0;

	/**
	 * The three strings below are resource strings fetched lazily on first use and then reused.
	 */
	private String quizCorrectString = null;
	private String quizIncorrectString = null;
	private String quizScoreString = null;

	private QuizQuestion question;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.quiz, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);

		Log.i(TAG, "onViewCreated");
		SharedPreferences settings = getSharedPreferences();

		direction = Direction.from(getDatabase(), settings.getInt(PREF_KEY_QUIZ_DIRECTION, 0));
		// The default 0, or any stored code Direction.from rejects, yields null, so
		// English-to-foreign is used.
		if (direction == null) {
			direction = getDatabase().getEnglishToForeignDirection();
		}

		quizesTotal = settings.getInt(PREF_KEY_QUIZ_SCORE_TOTAL, 0);
		quizesWon = settings.getInt(PREF_KEY_QUIZ_SCORE_WON, 0);

		mQuizWord = (TextView) view.findViewById(R.id.quiz_word);
		mQuizScore = (TextView) view.findViewById(R.id.quiz_score);

		// Exactly four buttons. drawQuiz calls get(i) for each answer, so a question with more
		// than four answers would throw IndexOutOfBoundsException.
		mQuizButtons = new ArrayList<Button>(4);
		mQuizButtons.add((Button) view.findViewById(R.id.quiz_button_1));
		mQuizButtons.add((Button) view.findViewById(R.id.quiz_button_2));
		mQuizButtons.add((Button) view.findViewById(R.id.quiz_button_3));
		mQuizButtons.add((Button) view.findViewById(R.id.quiz_button_4));
		mQuizButtons.get(0).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quizSelectAnswer(0);
			}
		});
		mQuizButtons.get(1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quizSelectAnswer(1);
			}
		});
		mQuizButtons.get(2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quizSelectAnswer(2);
			}
		});
		mQuizButtons.get(3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quizSelectAnswer(3);
			}
		});

		getQuiz();
		drawQuiz();
		AnalyticUtils.event(getActivity(), "Quiz_Tab");
	}

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		// The view hierarchy is gone. onViewCreated reassigns these fields when a new view is
		// built.
		mQuizButtons = null;
		mQuizScore = null;
		mQuizWord = null;
		super.onDestroyView();
	}

	SharedPreferences getSharedPreferences() {
		return getActivity().getPreferences(Context.MODE_PRIVATE);
	}

	void switchDirection() {
		// Saved before a new question is fetched, so the stored and displayed directions agree.
		direction = direction.opposite();
		saveDirection();
		getQuiz();
		drawQuiz();
		AnalyticUtils.event(getActivity(), "Quiz_SwitchDirection");
	}

	private void saveDirection() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt(PREF_KEY_QUIZ_DIRECTION, direction.getSrcCode());
		editor.commit();
	}

	private void getQuiz() {
		// The database picks the question using only the direction's source language.
		question = getDatabase().selectNextQuizQuestion(direction.getSrc());
	}

	private void drawQuiz() {
		String[] s = question.getAnswers();
		for (int i = 0; i < s.length; i++) {
			mQuizButtons.get(i).setText(s[i]);
		}
		mQuizWord.setText(question.getQuestion());
		drawQuizScore();
	}

	private void drawQuizScore() {
		if (quizScoreString == null) {
			quizScoreString = getResources().getString(R.string.quiz_score);
		}
		// For example, with 3 won out of 5, the text is the quiz_score label followed by " : 3/5".
		mQuizScore.setText(quizScoreString + " : " + quizesWon + "/" + quizesTotal);
	}

	private void saveQuizScorePreference() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt(PREF_KEY_QUIZ_SCORE_TOTAL, quizesTotal);
		editor.putInt(PREF_KEY_QUIZ_SCORE_WON, quizesWon);
		editor.commit();
	}

	private void quizSelectAnswer(int index) {
		// Only a match raises quizesWon, while quizesTotal always rises, so won never exceeds
		// total. The on-screen score is redrawn only when the dialog's OK runs drawQuiz.
		if (question.getCorrectAnswerIndex() == index) {
			quizesWon++;
			createDialog(DIALOG_CORRECT).show();
		} else {
			createDialog(DIALOG_INCORRECT).show();
		}
		quizesTotal++;
		AnalyticUtils.event(getActivity(), "Quiz_Answer");
		// Saved after each answer so the score survives the fragment being recreated.
		saveQuizScorePreference();
	}

	public Dialog createDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Moving to the next question happens only here. Dismissing the dialog any other way keeps
		// the current question.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				getQuiz();
				drawQuiz();
			}
		});

		// For example, "word = answer" appears on the second line of both messages.
		String correctAnswer = question.getQuestion() + " = " + question.getCorrectAnswer();
		switch (id) {
		case DIALOG_CORRECT:
			if (quizCorrectString == null) {
				quizCorrectString = getResources().getString(R.string.quiz_correct);
			}
			builder.setMessage(quizCorrectString + "\n" + correctAnswer);
			break;

		case DIALOG_INCORRECT:
			if (quizIncorrectString == null) {
				quizIncorrectString = getResources().getString(R.string.quiz_incorrect);
			}
			builder.setMessage(quizIncorrectString + "\n" + correctAnswer);
			break;

		default:
			// Unknown ids return null. quizSelectAnswer only passes the two constants.
			return null;
		}

		return builder.create();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.quiz_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.quiz_clear) {
			confirmClearScore();
			return true;
		} else if (item.getItemId() == R.id.quiz_switch_direction) {
			switchDirection();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void confirmClearScore() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				clearScore();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// user doesn't confirm so the score is kept
			}
		});
		builder.setMessage(R.string.quiz_reset_score_confirmation);
		builder.create().show();
	}

	void clearScore() {
		quizesTotal = 0;
		quizesWon = 0;
		saveQuizScorePreference();
		// Redraws the same question along with the 0/0 score. No new question is fetched.
		drawQuiz();
		AnalyticUtils.event(getActivity(), "Quiz_ClearScore");
	}

	public NavigationRequest createInitialDetailNavigationRequest() {
		// This tab has no detail pane to open.
		return null;
	}

	public View getFieldToFocusOnShow() {
		return null;
	}

	@Override
	public AdInfo getAdInfo() {
		// Unlike the phrasebook tab's default AdInfo, this one supplies a unit id and
		// AdArea.GENERAL.
		return new AdInfo("ca-app-pub-0000000000000000/0000000000", null, AdArea.GENERAL, null, false);
	}
}
