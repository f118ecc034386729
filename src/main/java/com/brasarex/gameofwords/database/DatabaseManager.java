/*
 * Provides the game's single access point to the SQLite word database: one shared instance wraps a
 * WordsDbHelper, and each method opens a readable or writable database from it per call. Level
 * data lives in the question table, which holds the enabled flag and the per-level hint counters.
 * The answer table records which answers have been found for each question id, and getLevels,
 * getLevelScore, isCorrectAnswer and resetLevel read, set or clear those found flags. Methods that
 * return a Cursor hand it to the caller, who must close it. Most of the readers turn failures into
 * sentinel values such as null, false, 0, -1 or an empty string.
 */
package com.brasarex.gameofwords.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasarex.gameofwords.common.GameLevel;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {
    /**
     * Lazily created shared instance; getInstance is synchronized so two threads cannot both
     * create one.
     */
    private static DatabaseManager sInstance;
    /**
     * Helper that creates or upgrades words.db on first open; every query in this class goes
     * through it.
     */
    private WordsDbHelper mWordsDbHelper;

    private DatabaseManager(Context context) {
        mWordsDbHelper = new WordsDbHelper(context);
    }

    /**
     * Stores the application context rather than the caller's, because the instance lives for the
     * whole process and would otherwise keep an activity or other short-lived context alive. Calls
     * after the first ignore their context argument.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseManager(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Builds one GameLevel per question row with its id, name, rating and enabled flag, and
     * returns null if any query fails. For each level a second query fetches its found answers, so
     * a level with 17 found answers gets rating 17 / 8 = 2 by integer division, and one with none
     * gets 0.
     */
    public List<GameLevel> getLevels() {
        SQLiteDatabase db = mWordsDbHelper.getReadableDatabase();
        Cursor cursor = null;
        List<GameLevel> levelList;
        try {
            cursor = db.rawQuery("Select * from " +
                    WordsDBContract.QuestionEntry.TABLE_NAME, null);
            levelList = new ArrayList<>();
            // An empty question table yields an empty list rather than null.
            if (cursor.moveToFirst()) {
                do {
                    String levelName = cursor.getString(
                            cursor.getColumnIndex(WordsDBContract.QuestionEntry.COLUMN_LEVEL_NAME));
                    String qid = cursor.getString(cursor.getColumnIndex(WordsDBContract.QuestionEntry._ID));
                    int enabled = cursor.getInt(cursor.getColumnIndex(WordsDBContract.QuestionEntry.COLUMN_ENABLED));
                    // Rating is the number of found answers divided by 8
                    Cursor stats = db.rawQuery("Select * from " +
                            WordsDBContract.AnswerEntry.TABLE_NAME +
                            " where " + WordsDBContract.AnswerEntry.COLUMN_FOUND + "=?" +
                            " and " + WordsDBContract.AnswerEntry.COLUMN_QID + "=?", new String[]{"1", qid});
                    if (stats.moveToFirst()) {
                        levelList.add(new GameLevel(qid, levelName, stats.getCount() / 8, enabled));
                    } else {
                        levelList.add(new GameLevel(qid, levelName, 0, enabled));
                    }
                    // Closed inside the loop because a new stats cursor is opened for every level.
                    stats.close();
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // The finally block still closes the outer cursor before this null reaches the caller.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return levelList;
    }

    /**
     * Returns the question row whose _id matches, or an empty cursor if none does; the caller owns
     * the cursor and must close it. Returns null if the query throws.
     */
    public Cursor getQuestionByQid(String qId) {
        SQLiteDatabase db = mWordsDbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("Select * from " +
                            WordsDBContract.QuestionEntry.TABLE_NAME + " where " +
                            WordsDBContract.QuestionEntry._ID + "=? order by " + WordsDBContract.QuestionEntry._ID + " limit 1;",
                    new String[]{qId});

        } catch (Exception e) {

        }
        return cursor;
    }

    /**
     * Unlocks a level by setting enabled to 1, and returns true whether or not any row matched
     * qId.
     */
    public boolean setAsEnabled(String qId) {
        SQLiteDatabase db = mWordsDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(WordsDBContract.QuestionEntry.COLUMN_ENABLED, 1);
        db.update(WordsDBContract.QuestionEntry.TABLE_NAME, values, WordsDBContract.QuestionEntry._ID + "=?", new String[]{qId});
        return true;
    }

    /**
     * Answers shorter than three characters are rejected without touching the database. A row
     * matching both the answer text and the question id gets its found flag set to 1 and the
     * method returns true. The comparison is exact, so "cat" does not match "Cat", and a word
     * already found is reported correct again and stays found. The database is opened writable
     * because of that update.
     */
    public boolean isCorrectAnswer(String qid, String answer) {
        if (answer.length() >= 3) {
            boolean result = false;
            SQLiteDatabase db = mWordsDbHelper.getWritableDatabase();
            Cursor query = null;
            try {
                query = db.rawQuery("Select * from " + WordsDBContract.AnswerEntry.TABLE_NAME + " where " +
                        WordsDBContract.AnswerEntry.COLUMN_ANSWER + "=? " +
                        " and " + WordsDBContract.AnswerEntry.COLUMN_QID + "=?", new String[]{answer, qid});
                if (query.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    // The update targets the matched row by its own _id, so only that one answer
                    // is marked.
                    String id = query.getString(query.getColumnIndex(WordsDBContract.AnswerEntry._ID));
                    values.put(WordsDBContract.AnswerEntry.COLUMN_FOUND, 1);
                    db.update(WordsDBContract.AnswerEntry.TABLE_NAME, values, WordsDBContract.AnswerEntry._ID + "=?", new String[]{id});
                    result = true;
                }
            } catch (Exception e) {
                result = false;
            } finally {
                if (query != null)
                    query.close();
            }
            return result;
        }
        return false;
    }

    /**
     * Returns every answer of the question sorted by letter count and then alphabetically, for
     * example "ant", "bee", then "bread". The caller must close the cursor, and null means the
     * query threw.
     */
    public Cursor getAllAnswers(String qId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mWordsDbHelper.getReadableDatabase();
            cursor = db.rawQuery("Select * from " +
                            WordsDBContract.AnswerEntry.TABLE_NAME +
                            " where " + WordsDBContract.AnswerEntry.COLUMN_QID + "=? " +
                            " order by " + WordsDBContract.AnswerEntry.COLUMN_COUNT + "," + WordsDBContract.AnswerEntry.COLUMN_ANSWER,
                    new String[]{qId});

        } catch (Exception e) {

        }
        return cursor;
    }

    /**
     * Returns at most one row: the question with the smallest _id greater than qId, so after the
     * last level the cursor is empty. The caller closes it.
     */
    public Cursor getNextLevel(String qId) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = mWordsDbHelper.getReadableDatabase();
            cursor = db.rawQuery("Select * from " +
                            WordsDBContract.QuestionEntry.TABLE_NAME + " where " +
                            WordsDBContract.QuestionEntry._ID + ">? " +
                            " order by " + WordsDBContract.QuestionEntry._ID +
                            " limit 1 "
                    ,
                    new String[]{qId});

        } catch (Exception e) {

        }
        return cursor;
    }

    /**
     * Counts enabled questions, so on a freshly seeded database where only question 1 is enabled
     * it returns 1. Returns 0 if the query fails.
     */
    public int getLastClearedLevel() {
        int result = 0;
        try {
            SQLiteDatabase db = mWordsDbHelper.getReadableDatabase();
            Cursor query = db.rawQuery("Select COUNT(*) from " +
                    WordsDBContract.QuestionEntry.TABLE_NAME +
                    " where " + WordsDBContract.QuestionEntry.COLUMN_ENABLED + "=1", null);
            if (query.moveToFirst()) {
                result = query.getInt(0);
            }
            query.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns how many answers of the question are marked found, 0 when none are, or -1 if the
     * query throws.
     */
    public int getLevelScore(String qid) {
        int result = -1;
        try {
            SQLiteDatabase db = mWordsDbHelper.getReadableDatabase();
            Cursor query = db.rawQuery("Select * from " +
                            WordsDBContract.AnswerEntry.TABLE_NAME +
                            " where " + WordsDBContract.AnswerEntry.COLUMN_FOUND + "=? " +
                            " and " + WordsDBContract.AnswerEntry.COLUMN_QID + "=?",
                    new String[]{"1", qid});

            result = query.getCount();
            query.close();
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Writes show_word for the question; like the other setters it returns true without checking
     * how many rows the update changed.
     */
    public boolean setShowWord(String qId, int isShown) {
        SQLiteDatabase db = mWordsDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(WordsDBContract.QuestionEntry.COLUMN_SHOW_WORD, isShown);
        db.update(WordsDBContract.QuestionEntry.TABLE_NAME, values, WordsDBContract.QuestionEntry._ID + "=?", new String[]{qId});
        return true;
    }

    /**
     * Returns 0 when no question has this id and -1 when the query fails, so a caller cannot tell
     * a missing row from a stored 0.
     */
    public int getShowWord(String qid) {
        int result = 0;
        try {
            SQLiteDatabase db = mWordsDbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("Select * from " + WordsDBContract.QuestionEntry.TABLE_NAME + " where " +
                    WordsDBContract.QuestionEntry._ID + "=?", new String[]{qid});
            if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex(WordsDBContract.QuestionEntry.COLUMN_SHOW_WORD));
            }
            cursor.close();

        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    public boolean setUnlockLetter(String qId, int letterCount) {
        SQLiteDatabase db = mWordsDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(WordsDBContract.QuestionEntry.COLUMN_UNLOCK_LETTER, letterCount);
        db.update(WordsDBContract.QuestionEntry.TABLE_NAME, values, WordsDBContract.QuestionEntry._ID + "=?", new String[]{qId});
        return true;
    }

    /**
     * Same lookup pattern as getShowWord, reading unlock_letter: 0 for a missing row, -1 on
     * failure.
     */
    public int getUnlockLetter(String qid) {
        int result = 0;
        try {
            SQLiteDatabase db = mWordsDbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("Select * from " + WordsDBContract.QuestionEntry.TABLE_NAME + " where " +
                    WordsDBContract.QuestionEntry._ID + "=?", new String[]{qid});
            if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex(WordsDBContract.QuestionEntry.COLUMN_UNLOCK_LETTER));
            }
            cursor.close();

        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    public boolean setShowOnce(String qId, int toShow) {
        SQLiteDatabase db = mWordsDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(WordsDBContract.QuestionEntry.COLUMN_SHOW_ONCE, toShow);
        db.update(WordsDBContract.QuestionEntry.TABLE_NAME, values, WordsDBContract.QuestionEntry._ID + "=?", new String[]{qId});
        return true;
    }

    /**
     * Reads show_once with the same conventions: 0 for a missing row, -1 on failure.
     */
    public int getShowOnce(String qid) {
        int result = 0;
        try {
            SQLiteDatabase db = mWordsDbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("Select * from " + WordsDBContract.QuestionEntry.TABLE_NAME + " where " +
                    WordsDBContract.QuestionEntry._ID + "=?", new String[]{qid});
            if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex(WordsDBContract.QuestionEntry.COLUMN_SHOW_ONCE));
            }
            cursor.close();

        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    public boolean setBonusLetter(String qId, int bonusLetter) {
        SQLiteDatabase db = mWordsDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(WordsDBContract.QuestionEntry.COLUMN_BONUS_LETTER, bonusLetter);
        db.update(WordsDBContract.QuestionEntry.TABLE_NAME, values, WordsDBContract.QuestionEntry._ID + "=?", new String[]{qId});
        return true;
    }

    /**
     * Reads bonus_letter with the same conventions: 0 for a missing row, -1 on failure.
     */
    public int getBonusLetter(String qid) {

        int result = 0;
        try {
            SQLiteDatabase db = mWordsDbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("Select * from " + WordsDBContract.QuestionEntry.TABLE_NAME + " where " +
                    WordsDBContract.QuestionEntry._ID + "=?", new String[]{qid});
            if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex(WordsDBContract.QuestionEntry.COLUMN_BONUS_LETTER));
            }
            cursor.close();

        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    /**
     * Clears the found flag on every answer of the question, then zeroes its unlock, show-once and
     * bonus counters through the setters, each as a separate update. Enabled and show_word are
     * left unchanged, so a reset level stays unlocked.
     */
    public boolean resetLevel(String qId) {
        SQLiteDatabase db = mWordsDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(WordsDBContract.AnswerEntry.COLUMN_FOUND, 0);
        db.update(WordsDBContract.AnswerEntry.TABLE_NAME, values, WordsDBContract.AnswerEntry.COLUMN_QID + "=?", new String[]{qId});

        setUnlockLetter(qId, 0);
        setShowOnce(qId, 0);
        setBonusLetter(qId, 0);
        return true;
    }

    /**
     * Returns the stored meaning for the exact word, or an empty string when none is stored or the
     * query fails.
     */
    public String getWordMeaning(String word) {
        String result = "";
        try {
            SQLiteDatabase db = mWordsDbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("Select * from " + WordsDBContract.MeaningEntry.TABLE_NAME + " where " +
                    WordsDBContract.MeaningEntry.COLUMN_WORD + "=?", new String[]{word});
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(WordsDBContract.MeaningEntry.COLUMN_MEANING));
            }
            cursor.close();

        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * Inserts the meaning only when getWordMeaning finds nothing, so each word is saved once and
     * later meanings for it are ignored. Returns the meaning already stored, an empty string after
     * a fresh insert, or the exception message if the lookup or the insert throws.
     */
    public String saveWordMeaning(String word, String meaning) {
        String result = "";
        SQLiteDatabase db = mWordsDbHelper.getWritableDatabase();
        try {
            result = getWordMeaning(word);
            if (result.equals("")) {
                ContentValues values = new ContentValues();
                values.put(WordsDBContract.MeaningEntry.COLUMN_WORD, word);
                values.put(WordsDBContract.MeaningEntry.COLUMN_MEANING, meaning);
                db.insert(WordsDBContract.MeaningEntry.TABLE_NAME, null, values);
            }

        } catch (Exception e) {
            result = e.getMessage().toString();
        }
        return result;
    }
}
