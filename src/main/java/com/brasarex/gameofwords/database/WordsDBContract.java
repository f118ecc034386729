/*
 * Declares the table and column names that the schema builder and the query code share, so both
 * refer to the same identifiers. Each nested class stands for one table and inherits _ID from
 * BaseColumns.
 */
package com.brasarex.gameofwords.database;

import android.provider.BaseColumns;

public class WordsDBContract implements BaseColumns{
    /**
     * Private so the holder class is never instantiated.
     */
    private WordsDBContract(){
    }

    /**
     * One row per level; q1 to q7 hold the seven parts of the level's question text.
     */
    public static class QuestionEntry implements BaseColumns{
        public final static String TABLE_NAME = "QuestionMaster";
        public final static String COLUMN_ENABLED = "enabled";
        public final static String COLUMN_Q1 = "q1";
        public final static String COLUMN_Q2 = "q2";
        public final static String COLUMN_Q3 = "q3";
        public final static String COLUMN_Q4 = "q4";
        public final static String COLUMN_Q5 = "q5";
        public final static String COLUMN_Q6 = "q6";
        public final static String COLUMN_Q7 = "q7";
        public final static String COLUMN_LEVEL_NAME = "level_name";
        public final static String COLUMN_SHOW_WORD = "show_word";
        public final static String COLUMN_UNLOCK_LETTER = "unlock_letter";
        public final static String COLUMN_BONUS_LETTER = "bonus_letter";
        public final static String COLUMN_SHOW_ONCE = "show_once";
    }

    /**
     * One row per accepted word; qid points at QuestionEntry._ID and found is 0 or 1.
     */
    public static class AnswerEntry implements BaseColumns{
        public final static String TABLE_NAME = "AnswerMaster";
        public final static String COLUMN_QID = "qid";
        public final static String COLUMN_ANSWER = "answer";
        public final static String COLUMN_COUNT = "letter_count";
        public final static String COLUMN_FOUND = "found";
    }

    /**
     * The created table has only the word and meaning columns, so the inherited _ID is not used
     * for it.
     */
    public static class MeaningEntry implements BaseColumns{
        public final static String TABLE_NAME = "word_meaning";
        public final static String COLUMN_WORD = "word";
        public final static String COLUMN_MEANING = "meaning";
    }
}
