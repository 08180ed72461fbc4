/*
 * Builds a multiple-choice question by placing the correct answer at a random slot, drawn from the
 * shared RANDOM, among the wrong answers, whose order is kept.
 */
package com.talravio.dictionary.model.database;

import java.util.Random;

public class QuizQuestion {
    public final static int ANSWERS = 4;

    private final String question;
    private final String[] answers;
    private final int correctAnswerIndex;
    /** Random instance for randomly shuffling answers. */
    public final static Random RANDOM = new Random();

    public QuizQuestion(String question, String correctAnswer, String[] wrongAnswers)
    {
        super();
        this.question = question;
        this.answers = new String[wrongAnswers.length + 1];
        this.correctAnswerIndex = RANDOM.nextInt(answers.length);
        answers[correctAnswerIndex] = correctAnswer;
        // The two copies fill around the slot: with wrong answers [a, b, c] and slot 1, the result
        // is [a, X, b, c].
        System.arraycopy( wrongAnswers, 0, answers, 0, correctAnswerIndex);
        System.arraycopy( wrongAnswers, correctAnswerIndex, answers, correctAnswerIndex + 1,
                wrongAnswers.length - correctAnswerIndex);
    }

    public String getQuestion() {
        return question;
    }

    public String[] getAnswers() {
        return answers;
    }

    public int getCorrectAnswerIndex() {
        return correctAnswerIndex;
    }

    public String getCorrectAnswer() {
        return answers[correctAnswerIndex];
    }

}
