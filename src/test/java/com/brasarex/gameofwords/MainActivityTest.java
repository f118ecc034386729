/*
 * Robolectric tests that play level one of the game screen through its keys, slots and lifelines.
 * setUp resets the database, allows media and marks the first play as done, so neither the
 * tutorial nor the bonuses appear unless a test clears those flags. The helpers type words through
 * free letter keys and read slots by their answer tag. They read points from SharedPrefs and the
 * level state from DatabaseManager, so each assertion checks both the screen and what was stored.
 */
package com.brasarex.gameofwords;

import static com.brasarex.gameofwords.TestSupport.clickInDialog;
import static com.brasarex.gameofwords.TestSupport.findText;
import static com.brasarex.gameofwords.TestSupport.idle;
import static com.brasarex.gameofwords.TestSupport.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasarex.gameofwords.common.Constants;
import com.brasarex.gameofwords.common.SharedPrefs;
import com.brasarex.gameofwords.database.DatabaseManager;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Level one's twelve answers in the order they fill. Index 5 is the sixth word, which unlocks
     * the masked seventh key, and index 7 is the eighth word, which enables level two.
     */
    private static final String[] LEVEL_ONE = {"ADE", "AID", "AIL", "AIN", "ALE", "AND", "DEAL", "LAND", "LINE", "IDEAL", "AIM", "MAIN"};

    private Context context;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetDatabase();
        TestSupport.allowMedia();
        context = RuntimeEnvironment.getApplication();
        TestSupport.firstPlayDone(context);
    }

    private void start() {
        activity = TestSupport.startLevelOne(context);
    }

    /**
     * Taps one free key per letter, then waits so that the checking and the slot's typing finish.
     */
    private void type(String word) {
        for (char letter : word.toCharArray()) {
            key(String.valueOf(letter)).performClick();
        }
        idle(2000);
    }

    private ImageView key(String letter) {
        for (ImageView key : new ImageView[]{activity.ivQ1, activity.ivQ2, activity.ivQ3, activity.ivQ4, activity.ivQ5, activity.ivQ6, activity.ivQ7}) {
            // A key is free when its tag holds the wanted letter and its key_pressed tag is not
            // "1".
            if (letter.equals(key.getTag()) && !"1".equals(key.getTag(R.string.key_pressed))) {
                return key;
            }
        }
        throw new AssertionError("no free key " + letter);
    }

    /**
     * Each answer slot is tagged with its answer word, so it can be found anywhere in the window.
     */
    private String slot(String word) {
        return ((TextView) activity.getWindow().getDecorView().findViewWithTag(word)).getText().toString();
    }

    private int points() {
        return SharedPrefs.readPrefValues(context, SharedPrefs.PointsKey, 0);
    }

    private DatabaseManager db() {
        return DatabaseManager.getInstance(context);
    }

    private String text(int resId, Object... args) {
        return activity.getString(resId, args);
    }

    @Test
    public void aRightWordFillsItsSlotAndARepeatSaysDuplicate() {
        start();
        assertEquals("---", slot("AND"));
        type("AND");
        assertEquals("AND", slot("AND"));
        // A found word adds one point and empties the play area; its keys become clickable again.
        assertEquals(1, points());
        assertEquals("", activity.tvPlayArea.getText().toString());
        assertTrue(activity.ivQ3.isClickable());

        // A word already found is rejected with a toast, earns nothing and stays in the play area.
        type("AND");
        assertEquals(text(R.string.duplicate), ShadowToast.getTextOfLatestToast());
        assertEquals(1, points());
        assertEquals("AND", activity.tvPlayArea.getText().toString());
    }

    @Test
    public void clearAndBackRemoveLettersThenBackAsksToQuit() {
        start();
        type("AN");
        activity.ivClear.performClick();
        assertEquals("A", activity.tvPlayArea.getText().toString());
        // Clear removes only the last letter, N: its key's pressed tag returns to "0", while the
        // key for the remaining A stays unclickable.
        assertEquals("0", activity.ivQ2.getTag(R.string.key_pressed));
        assertFalse(activity.ivQ1.isClickable());

        type("N");
        // A long press on clear empties the play area and frees every key.
        activity.ivClear.performLongClick();
        assertEquals("", activity.tvPlayArea.getText().toString());
        assertTrue(activity.ivQ1.isClickable() && activity.ivQ2.isClickable());

        type("L");
        // The first back press only clears the typed letters; the quit dialog appears only on a
        // back press with an empty play area.
        activity.onBackPressed();
        assertEquals("", activity.tvPlayArea.getText().toString());
        assertNull(shownDialog());
        activity.onBackPressed();
        assertNotNull(findText(shownDialog().getWindow().getDecorView(), text(R.string.quit_game)));
        clickInDialog(text(android.R.string.ok));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sixWordsUnlockTheSeventhLetterEightTheNextLevelAndAllClearTheLevel() {
        start();
        for (int i = 0; i < 5; i++) {
            type(LEVEL_ONE[i]);
        }
        // After five words the seventh key still holds the mask letter.
        assertEquals(Constants.MaskLetter, activity.ivQ7.getTag());
        type(LEVEL_ONE[5]);
        assertEquals("M", activity.ivQ7.getTag());
        // The unlock is also stored per level, so a restart keeps the seventh letter.
        assertEquals(1, db().getUnlockLetter("1"));

        type(LEVEL_ONE[6]);
        // Level two, at index 1 of getLevels, is still disabled after seven words and is enabled
        // by the eighth.
        assertEquals(0, db().getLevels().get(1)._enabled);
        type(LEVEL_ONE[7]);
        assertEquals(1, db().getLevels().get(1)._enabled);
        assertEquals(text(R.string.next_level_unlocked), ShadowToast.getTextOfLatestToast());

        for (int i = 8; i < LEVEL_ONE.length - 1; i++) {
            type(LEVEL_ONE[i]);
        }
        // No dialog appears before the last word; the twelfth fills the count to 12 of 12 and
        // shows the level-cleared dialog.
        assertNull(shownDialog());
        type(LEVEL_ONE[LEVEL_ONE.length - 1]);
        assertEquals(text(R.string.answers, "12", "12"), ((TextView) activity.findViewById(R.id.tvTotalCount)).getText().toString());
        assertNotNull(findText(shownDialog().getWindow().getDecorView(), text(R.string.level_cleared)));

        // Replay sets the stored score and unlock back to 0 and restarts level 1, named A, from a
        // new activity.
        clickInDialog(text(R.string.replay));
        assertEquals(0, db().getLevelScore("1"));
        assertEquals(0, db().getUnlockLetter("1"));
        Intent replay = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", replay.getStringExtra(Constants.ExtraLevel));
        assertEquals("A", replay.getStringExtra(Constants.ExtraLevelName));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressSurvivesARestartAndAClearedLevelLeadsToTheNext() {
        start();
        type("AND");
        // The found word is read back after TestSupport.resetDatabase and a fresh activity, with
        // the count at 1 of 12 and no dialog.
        TestSupport.resetDatabase();
        start();
        assertEquals("AND", slot("AND"));
        assertEquals(text(R.string.answers, "1", "12"), ((TextView) activity.findViewById(R.id.tvTotalCount)).getText().toString());
        assertNull(shownDialog());

        for (String word : LEVEL_ONE) {
            // Storing every answer directly makes the next start find the level cleared and show
            // its dialog.
            db().isCorrectAnswer("1", word);
        }
        start();
        clickInDialog(text(R.string.next_level));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("2", next.getStringExtra(Constants.ExtraLevel));
        // The next level is 2, named B, matching Common.getLevelName(2).
        assertEquals("B", next.getStringExtra(Constants.ExtraLevelName));
    }

    @Test
    public void lifelinesTakeEffectAndSpendTheirPoints() {
        // A balance of 100 goes down 5 for the seventh letter to 95, 3 for a shown word to 92, 10
        // for the bonus letter to 82, and 15 for show-once to 67.
        SharedPrefs.savePrefKeys(context, SharedPrefs.PointsKey, 100);
        start();
        activity.ivQ7.performClick();
        assertNotNull(findText(shownDialog().getWindow().getDecorView(), text(R.string.unlock_warning_msg, "5")));
        clickInDialog(text(android.R.string.ok));
        assertEquals("M", activity.ivQ7.getTag());
        assertEquals(95, points());

        activity.findViewById(R.id.ivShowWord).performClick();
        clickInDialog(text(android.R.string.ok));
        idle(2000);
        // Show word reveals the first unfound answer, ADE, and counts it in the level score.
        assertEquals("ADE", slot("ADE"));
        assertEquals(1, db().getLevelScore("1"));
        assertEquals(92, points());

        activity.findViewById(R.id.ivBonusLetter).performClick();
        clickInDialog(text(android.R.string.ok));
        // The bonus letter reveals A wherever it appears in each unfound slot, such as A-- for AID
        // and --A- for DEAL. A second use is refused with a toast.
        assertEquals("A--", slot("AID"));
        assertEquals("--A-", slot("DEAL"));
        assertEquals(82, points());
        activity.findViewById(R.id.ivBonusLetter).performClick();
        assertEquals(text(R.string.alreay_used), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ivShowOnce).performClick();
        clickInDialog(text(android.R.string.ok));
        // Show-once briefly reveals every answer, then masks them again within a second, leaving
        // only the bonus letters.
        idle(10);
        assertEquals("AID", slot("AID"));
        idle(1000);
        assertEquals("A--", slot("AID"));
        idle(15000);
        // Once the A's are replaced, IDEAL is all dashes, so no letter besides the bonus A stays
        // revealed.
        assertEquals("-----", slot("IDEAL").replace("A", "-"));
        assertEquals(67, points());
        activity.findViewById(R.id.ivShowOnce).performClick();
        assertEquals(text(R.string.alreay_used), ShadowToast.getTextOfLatestToast());

        // Storing the show-word count at the limit makes the next use refuse with the limit toast
        // and cost nothing.
        db().setShowWord("1", Constants.LevelShowWordCount);
        activity.findViewById(R.id.ivShowWord).performClick();
        clickInDialog(text(android.R.string.ok));
        assertEquals(text(R.string.free_word_limit_reached, "5"), ShadowToast.getTextOfLatestToast());
        assertEquals(67, points());
    }

    @Test
    public void withTooFewPointsALifelineSpendsNothing() {
        // With 2 points every lifeline is too expensive, so each shows the not-enough-points
        // alert. A dialog is still shown after its OK.
        SharedPrefs.savePrefKeys(context, SharedPrefs.PointsKey, 2);
        start();
        for (int id : new int[]{R.id.ivQ7, R.id.ivShowWord, R.id.ivBonusLetter, R.id.ivShowOnce}) {
            activity.findViewById(id).performClick();
            assertNotNull(findText(shownDialog().getWindow().getDecorView(), text(R.string.not_enough_points)));
            clickInDialog(text(android.R.string.ok));
            assertNotNull(shownDialog());
        }
        // None of the refused lifelines changes the points, the seventh key or the level score.
        assertEquals(2, points());
        assertEquals(Constants.MaskLetter, activity.ivQ7.getTag());
        assertEquals(0, db().getLevelScore("1"));
    }

    @Test
    public void aJoinBonusOnFirstPlayThenADailyBonusOnceADay() {
        // With the join flag and the last daily-bonus day cleared, the first start grants 50
        // points and the next start grants a daily 2.
        SharedPrefs.savePrefKeys(context, SharedPrefs.JoinBonusKey, 0);
        SharedPrefs.savePrefKeys(context, SharedPrefs.DailyBonusKey, "");
        start();
        assertNotNull(findText(shownDialog().getWindow().getDecorView(), text(R.string.join_bonus)));
        assertEquals(50, points());

        start();
        assertNotNull(findText(shownDialog().getWindow().getDecorView(), text(R.string.congrats_msg_daily_bonus, "2")));
        assertEquals(52, points());

        // A third start on the same day shows no new dialog and adds no points.
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(52, points());
    }

    @Test
    public void theFirstPlayTutorialWalksItsTenStepsOnce() {
        // With the intro flag cleared, the start alert leads through ten spotlight steps, each
        // closed by tapping it, and ends with a toast.
        SharedPrefs.savePrefKeys(context, SharedPrefs.IntroKey, 0);
        start();
        findText(activity.introAlert.getWindow().getDecorView(), text(R.string.start)).performClick();
        int[] titles = {R.string.step1, R.string.step2, R.string.step3, R.string.step4, R.string.step5,
                R.string.step6, R.string.step7, R.string.step8, R.string.step9, R.string.step10};
        for (int title : titles) {
            assertNotNull(findText(TestSupport.spotlight(activity), text(title)));
            TestSupport.spotlight(activity).performClick();
        }
        assertNull(TestSupport.spotlight(activity));
        assertEquals(text(R.string.best_of_luck), ShadowToast.getTextOfLatestToast());
        idle(2000);
        // After the tutorial the example word AND is shown in its slot.
        assertEquals("AND", slot("AND"));

        start();
        // A second start finds the intro already done and creates no intro alert.
        assertNull(activity.introAlert);
    }

    @Test
    public void theVideoChoiceRewardsItsPoints() {
        start();
        // The quit dialog offers the video choice, whose reward is added to the points and shown
        // both in a dialog and in the points label.
        activity.onBackPressed();
        clickInDialog(text(R.string.watch_video));
        assertEquals(RewardedVideoAd.REWARD_AMOUNT, points());
        assertNotNull(findText(shownDialog().getWindow().getDecorView(), text(R.string.reward_msg, String.valueOf(RewardedVideoAd.REWARD_AMOUNT))));
        assertEquals(text(R.string.points, "10"), activity.tvTotalPoints.getText().toString());
    }
}
