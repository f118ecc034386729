package com.brasarex.gameofwords;

import static com.brasarex.gameofwords.TestSupport.shownDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.brasarex.gameofwords.database.DatabaseManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WordMeaningTest {
    private Context context;
    private MainActivity activity;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        TestSupport.allowMedia();
        context = RuntimeEnvironment.getApplication();
        TestSupport.firstPlayDone(context);
        Path version = Files.createTempFile("version", ".json");
        Files.writeString(version, "1");
        server = dictionary.DictionaryServer.start(8089, version);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void start(String... found) {
        for (String word : found) {
            DatabaseManager.getInstance(context).isCorrectAnswer("1", word);
        }
        activity = TestSupport.startLevelOne(context);
    }

    private void tap(String word) {
        activity.getWindow().getDecorView().findViewWithTag(word).performClick();
    }

    private static String text(int id) {
        return ((TextView) shownDialog().findViewById(id)).getText().toString();
    }

    private static String definition() {
        TextSwitcher switcher = shownDialog().findViewById(R.id.tvDefination);
        return ((TextView) switcher.getCurrentView()).getText().toString();
    }

    private String count(String index, String n) {
        return activity.getString(R.string.meaning_count, index, n);
    }

    private void offline() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void aFoundWordsMeaningsStepBySwipeAndStayCachedForOffline() throws Exception {
        start("AND");
        tap("AND");
        assertTrue(TestSupport.waitFor(() -> shownDialog() != null && !text(R.id.tvCount).isEmpty(), 15));
        assertEquals("AND", text(R.id.tvWordMeaning));
        assertEquals(View.GONE, shownDialog().findViewById(R.id.tvQuestions).getVisibility());
        String n = text(R.id.tvCount).replaceAll(".* ", "");
        assertTrue(Integer.parseInt(n) > 1);
        assertEquals(count("1", n), text(R.id.tvCount));
        assertTrue(definition().contains("A particle which expresses the relation of connection"));
        shownDialog().findViewById(R.id.ivNext).performClick();
        assertEquals(count("2", n), text(R.id.tvCount));
        assertTrue(definition().contains("In order to"));
        shownDialog().findViewById(R.id.ivPrev).performClick();
        assertEquals(count("1", n), text(R.id.tvCount));
        assertTrue(definition().contains("A particle"));
        assertFalse(DatabaseManager.getInstance(context).getWordMeaning("AND").isEmpty());

        // A fresh dialog for the swipe: Robolectric's ShadowViewAnimator leaves ViewSwitcher's
        // next view stale after a second TextSwitcher.setText in one dialog.
        shownDialog().cancel();
        tap("AND");
        View switcher = shownDialog().findViewById(R.id.tvDefination);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            switcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 25 * i, action, 400 - 75 * i, 100, 0));
        }
        assertEquals(count("2", n), text(R.id.tvCount));
        assertTrue(definition().contains("In order to"));

        shownDialog().cancel();
        offline();
        tap("AND");
        assertEquals(count("1", n), text(R.id.tvCount));
        assertTrue(definition().contains("A particle"));
    }

    @Test
    public void aWordNotYetFoundShowsItsLengthAndTheSevenLetters() throws Exception {
        start();
        tap("LAND");
        assertEquals("4 letter word", text(R.id.tvLetterCount));
        assertEquals(View.VISIBLE, shownDialog().findViewById(R.id.tvQuestions).getVisibility());
        String[] letters = text(R.id.tvQuestions).split(" - ");
        Arrays.sort(letters);
        assertArrayEquals(new String[]{"A", "D", "E", "I", "L", "M", "N"}, letters);
        assertTrue(TestSupport.waitFor(() -> shownDialog() != null && !text(R.id.tvCount).isEmpty(), 15));
    }

    @Test
    public void offlineWithNothingCachedClosesTheDialogAndAsksForAConnection() {
        start("AND");
        offline();
        tap("AND");
        assertNull(shownDialog());
        assertEquals(activity.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLookupClosesTheDialog() throws Exception {
        start("AND");
        server.stop(0);
        tap("AND");
        assertNotNull(shownDialog());
        assertTrue(TestSupport.waitFor(() -> shownDialog() == null, 15));
        assertEquals("", DatabaseManager.getInstance(context).getWordMeaning("AND"));
    }
}
