/*
 * Robolectric tests for the level grid. The tests check each level's name, rating and lock colour,
 * and that only an enabled level opens the game with its number and name. They check that back
 * shows a loaded interstitial and closes the screen. The rate prompt keeps its visit count under
 * PromptRateMeKey: the count grows each visit, the prompt appears at PromptRateMeAfter and resets
 * it to 0, and never or rate stores -1 to stop it.
 */
package com.brasarex.gameofwords;

import static com.brasarex.gameofwords.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brasarex.gameofwords.common.Common;
import com.brasarex.gameofwords.common.Constants;
import com.brasarex.gameofwords.common.SharedPrefs;
import com.brasarex.gameofwords.database.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The database is reset both before and after each test, so stored answers never carry over
     * into other test classes.
     */
    @Before
    @After
    public void reset() {
        resetDatabase();
    }

    private StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Builds a fresh row view from the adapter, so its contents can be checked without laying out
     * the grid.
     */
    private static View row(StartActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gvLevels);
        return grid.getAdapter().getView(position, null, grid);
    }

    private void assertRow(View row, String name, float rating, int color) {
        TextView tvName = row.findViewById(R.id.tvLevelName);
        assertEquals(name, tvName.getText().toString());
        assertEquals(rating, ((RatingBar) row.findViewById(R.id.rbLevelRating)).getRating(), 0);
        assertEquals(ContextCompat.getColor(app, color), tvName.getCurrentTextColor());
    }

    @Test
    public void gridShowsEveryLevelWithNameRatingAndLock() {
        // Eight stored answers give level A a rating of 1 in the primary colour. Level B shows 0
        // in the plain text colour.
        for (String answer : new String[]{"ADE", "AID", "AIL", "AIM", "AIN", "ALE", "AND", "DEAL"})
            assertTrue(DatabaseManager.getInstance(app).isCorrectAnswer("1", answer));
        StartActivity activity = start();
        // The grid lists 14 levels, named as Common.getLevelName gives for 1 to 14.
        assertEquals(14, ((GridView) activity.findViewById(R.id.gvLevels)).getAdapter().getCount());
        assertRow(row(activity, 0), "A", 1, R.color.colorPrimary);
        assertRow(row(activity, 1), "B", 0, R.color.textColor);
        for (int i = 0; i < 14; i++)
            assertEquals(Common.getLevelName(i + 1), ((TextView) row(activity, i).findViewById(R.id.tvLevelName)).getText().toString());
    }

    @Test
    public void onlyAnEnabledLevelOpensTheGame() {
        StartActivity activity = start();
        // A tap on level B, which is not enabled, starts nothing; level A opens MainActivity with
        // level "1" and name "A".
        row(activity, 1).findViewById(R.id.llMain).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        row(activity, 0).findViewById(R.id.llMain).performClick();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("1", game.getStringExtra(Constants.ExtraLevel));
        assertEquals("A", game.getStringExtra(Constants.ExtraLevelName));
    }

    @Test
    public void backShowsTheInterstitialWhoseCloseLeaves() {
        StartActivity activity = start();
        // The interstitial is loaded when the screen opens. Back shows it, and closing it finishes
        // the screen.
        assertTrue(activity.interstitialAd.isLoaded());
        activity.onBackPressed();
        assertFalse(activity.interstitialAd.isLoaded());
        assertTrue(activity.isFinishing());
    }

    /**
     * PromptRateMeKey holds the visit count, or -1 once the prompt is stopped for good.
     */
    private int visits() {
        return SharedPrefs.readPrefValues(app, SharedPrefs.PromptRateMeKey, 0);
    }

    private StartActivity visitAfter(int visits) {
        SharedPrefs.savePrefKeys(app, SharedPrefs.PromptRateMeKey, visits);
        return start();
    }

    @Test
    public void visitBelowTheLimitCountsWithoutPrompt() {
        // One visit below the limit only increments the count to the limit without a prompt.
        visitAfter(Constants.PromptRateMeAfter - 1);
        assertNull(shownDialog());
        assertEquals(Constants.PromptRateMeAfter, visits());
    }

    @Test
    public void promptAtTheLimitRestartsTheCountAndLaterCloses() {
        StartActivity activity = visitAfter(Constants.PromptRateMeAfter);
        assertNotNull(findText(shownDialog().getWindow().getDecorView(),
                activity.getString(R.string.rate_dialog_title)));
        // The visit at the limit shows the prompt and resets the count to 0. Later closes the
        // dialog and keeps that 0.
        assertEquals(0, visits());
        clickInDialog(activity.getString(R.string.rate_dialog_action_later));
        assertNull(shownDialog());
        assertEquals(0, visits());
    }

    @Test
    public void neverStopsThePrompt() {
        StartActivity activity = visitAfter(Constants.PromptRateMeAfter);
        clickInDialog(activity.getString(R.string.rate_dialog_action_never));
        assertNull(shownDialog());
        // Never stores -1, and later visits neither prompt nor count.
        assertEquals(-1, visits());
        start();
        assertNull(shownDialog());
        assertEquals(-1, visits());
    }

    @Test
    public void rateOpensTheStorePageAndStopsThePrompt() {
        Uri store = Uri.parse(app.getString(R.string.app_url));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "Browser";
        // A browser entry is registered so that the store-link view intent resolves and the rate
        // choice can start it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), browser);
        StartActivity activity = visitAfter(Constants.PromptRateMeAfter);
        clickInDialog(activity.getString(R.string.rate_dialog_action_rate));
        assertNull(shownDialog());
        // Rate stops the prompt with -1 and opens the store link from app_url.
        assertEquals(-1, visits());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(store, view.getData());
    }
}
