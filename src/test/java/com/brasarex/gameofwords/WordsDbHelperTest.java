package com.brasarex.gameofwords;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brasarex.gameofwords.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WordsDbHelperTest {

    @Test
    public void aVersionOneDatabaseGainsTheMeaningTableAndKeepsItsProgress() {
        TestSupport.resetDatabase();
        Context context = RuntimeEnvironment.getApplication();
        context.getDatabasePath("words.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("words.db"), null);
        old.execSQL("CREATE TABLE QuestionMaster (_id INTEGER PRIMARY KEY, q1 TEXT, q2 TEXT, q3 TEXT, q4 TEXT, q5 TEXT, q6 TEXT, q7 TEXT,"
                + " level_name TEXT, show_word INTEGER, unlock_letter INTEGER, bonus_letter INTEGER, show_once INTEGER, enabled INTEGER)");
        old.execSQL("CREATE TABLE AnswerMaster (_id INTEGER PRIMARY KEY AUTOINCREMENT, qid INTEGER, answer TEXT, letter_count INTEGER, found INTEGER)");
        old.execSQL("INSERT INTO QuestionMaster VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{1, "A", "N", "D", "E", "I", "L", "M", "A", 0, 1, 0, 0, 1});
        old.execSQL("INSERT INTO AnswerMaster (qid, answer, letter_count, found) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
                new Object[]{1, "AND", 3, 1, 1, "AID", 3, 0});
        old.setVersion(1);
        old.close();

        DatabaseManager db = DatabaseManager.getInstance(context);
        assertEquals(1, db.getLevelScore("1"));
        assertEquals(1, db.getUnlockLetter("1"));
        assertEquals(1, db.getLevels().size());
        db.saveWordMeaning("AND", "{\"results\":[]}");
        assertEquals("{\"results\":[]}", db.getWordMeaning("AND"));
    }
}
