/*
 * Creates, seeds and upgrades the words.db SQLite database. On first open, onCreate builds the
 * question, answer and meaning tables and then fills the first two from the raw JSON resource
 * words, so every level and answer comes from that file. The meaning table starts empty. Opening
 * an existing version 1 database instead runs onUpgrade, which adds only the meaning table and
 * leaves existing progress untouched.
 */
package com.brasarex.gameofwords.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasarex.gameofwords.R;
import com.brasarex.gameofwords.common.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordsDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "words.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, and the upgrade
     * code only handles the step from 1 to 2.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Kept so the seeding step can open the raw resource when onCreate runs, which happens on
     * first database access rather than in the constructor.
     */
    private Resources mResources;

    public WordsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mResources = context.getResources();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create question table
        String SQL_CREATE_QUESTION_TABLE = "CREATE TABLE " + WordsDBContract.QuestionEntry.TABLE_NAME + " ("
                + WordsDBContract.QuestionEntry._ID + " INTEGER PRIMARY KEY, "
                + WordsDBContract.QuestionEntry.COLUMN_Q1 + " TEXT, "
                + WordsDBContract.QuestionEntry.COLUMN_Q2 + " TEXT, "
                + WordsDBContract.QuestionEntry.COLUMN_Q3 + " TEXT, "
                + WordsDBContract.QuestionEntry.COLUMN_Q4 + " TEXT, "
                + WordsDBContract.QuestionEntry.COLUMN_Q5 + " TEXT, "
                + WordsDBContract.QuestionEntry.COLUMN_Q6 + " TEXT, "
                + WordsDBContract.QuestionEntry.COLUMN_Q7 + " TEXT, "
                + WordsDBContract.QuestionEntry.COLUMN_LEVEL_NAME + " TEXT, "
                + WordsDBContract.QuestionEntry.COLUMN_SHOW_WORD + " INTEGER, "
                + WordsDBContract.QuestionEntry.COLUMN_UNLOCK_LETTER + " INTEGER, "
                + WordsDBContract.QuestionEntry.COLUMN_BONUS_LETTER + " INTEGER, "
                + WordsDBContract.QuestionEntry.COLUMN_SHOW_ONCE + " INTEGER, "
                + WordsDBContract.QuestionEntry.COLUMN_ENABLED + " INTEGER" + "); ";

        db.execSQL(SQL_CREATE_QUESTION_TABLE);

        // Create answer table
        String SQL_CREATE_ANSWER_TABLE = "CREATE TABLE " + WordsDBContract.AnswerEntry.TABLE_NAME + " ("
                + WordsDBContract.AnswerEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + WordsDBContract.AnswerEntry.COLUMN_QID + " INTEGER, "
                + WordsDBContract.AnswerEntry.COLUMN_ANSWER + " TEXT, "
                + WordsDBContract.AnswerEntry.COLUMN_COUNT + " INTEGER, "
                + WordsDBContract.AnswerEntry.COLUMN_FOUND + " INTEGER);";
        db.execSQL(SQL_CREATE_ANSWER_TABLE);

        // Create meaning table
        String SQL_CREATE_MEANING_TABLE = "CREATE TABLE " + WordsDBContract.MeaningEntry.TABLE_NAME + " ("
                + WordsDBContract.MeaningEntry.COLUMN_WORD + " TEXT, "
                + WordsDBContract.MeaningEntry.COLUMN_MEANING + " TEXT);";
        db.execSQL(SQL_CREATE_MEANING_TABLE);

        // IO and JSON errors are printed and swallowed, so the tables still exist but may be empty
        // or only partly filled; other runtime exceptions are not caught here.
        try {
            readWordsFromResources(db);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact step from 1 to 2 does anything; any other pair of versions leaves the
        // schema unchanged.
        if (oldVersion == 1 && newVersion == 2) {
            // Create meaning table
            String SQL_CREATE_MEANING_TABLE = "CREATE TABLE " + WordsDBContract.MeaningEntry.TABLE_NAME + " ("
                    + WordsDBContract.MeaningEntry.COLUMN_WORD + " TEXT, "
                    + WordsDBContract.MeaningEntry.COLUMN_MEANING + " TEXT);";
            db.execSQL(SQL_CREATE_MEANING_TABLE);
        }
    }

    /**
     * Expects a JSON array of objects, each with a numeric question_id, a question string of at
     * least seven parts separated by "-", and an answers array. For example, "a-b-c-d-e-f-g" fills
     * q1 to q7 with "a" to "g"; parts beyond the seventh are dropped, and fewer than seven throw
     * an index exception.
     */
    private void readWordsFromResources(SQLiteDatabase db) throws IOException, JSONException {
        StringBuilder builder = new StringBuilder();
        InputStream in = mResources.openRawResource(R.raw.words);
        // Lines are joined without their line breaks, which the JSON parser accepts because
        // whitespace between tokens is optional.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line = null;

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        }

        String json = builder.toString();
        JSONArray words = new JSONArray(json);
        for (int i=0; i < words.length(); i++){
            JSONObject jObj = words.getJSONObject(i);
            ContentValues values = new ContentValues();
            String qid = jObj.getString("question_id");
            values.put(WordsDBContract.QuestionEntry._ID, qid);
            String[] questions = jObj.getString("question").split("-");
            values.put(WordsDBContract.QuestionEntry.COLUMN_Q1, questions[0]);
            values.put(WordsDBContract.QuestionEntry.COLUMN_Q2, questions[1]);
            values.put(WordsDBContract.QuestionEntry.COLUMN_Q3, questions[2]);
            values.put(WordsDBContract.QuestionEntry.COLUMN_Q4, questions[3]);
            values.put(WordsDBContract.QuestionEntry.COLUMN_Q5, questions[4]);
            values.put(WordsDBContract.QuestionEntry.COLUMN_Q6, questions[5]);
            values.put(WordsDBContract.QuestionEntry.COLUMN_Q7, questions[6]);
            // Only question 1 starts unlocked; every other level waits for setAsEnabled.
            values.put(WordsDBContract.QuestionEntry.COLUMN_ENABLED, qid.equals("1") ? 1 : 0);
            values.put(WordsDBContract.QuestionEntry.COLUMN_UNLOCK_LETTER, 0);
            values.put(WordsDBContract.QuestionEntry.COLUMN_BONUS_LETTER, 0);
            values.put(WordsDBContract.QuestionEntry.COLUMN_SHOW_ONCE, 0);

            // Integer.valueOf requires question_id to be a decimal integer, otherwise it throws
            // NumberFormatException.
            values.put(WordsDBContract.QuestionEntry.COLUMN_LEVEL_NAME, Common.getLevelName(Integer.valueOf(qid)));

            // A duplicate question_id makes this insert fail and return -1 rather than throw,
            // while that object's answers are still added below.
            db.insert(WordsDBContract.QuestionEntry.TABLE_NAME, null, values);

            //Answer table insertion
            JSONArray ansJson = jObj.getJSONArray("answers");
            for (int j = 0; j < ansJson.length(); j++) {
                String answer = ansJson.get(j).toString();
                ContentValues ansValues = new ContentValues();
                ansValues.put(WordsDBContract.AnswerEntry.COLUMN_QID, qid);
                ansValues.put(WordsDBContract.AnswerEntry.COLUMN_ANSWER, answer);
                // letter_count is the answer's character count, so "stone" gives 5; getAllAnswers
                // sorts on this column.
                ansValues.put(WordsDBContract.AnswerEntry.COLUMN_COUNT, answer.length());
                // Every answer starts unfound, which is what resetLevel later restores.
                ansValues.put(WordsDBContract.AnswerEntry.COLUMN_FOUND, 0);
                db.insert(WordsDBContract.AnswerEntry.TABLE_NAME, null, ansValues);
            }
        }
    }
}
