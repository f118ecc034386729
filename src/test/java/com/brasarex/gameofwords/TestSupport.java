package com.brasarex.gameofwords;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasarex.gameofwords.common.Constants;
import com.brasarex.gameofwords.common.SharedPrefs;
import com.brasarex.gameofwords.database.DatabaseManager;
import com.wooplr.spotlight.SpotlightView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: runs the main looper, finds text views in dialogs and lets MediaPlayer load.
 */
final class TestSupport {
    private TestSupport() {
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The newest dialog that is still showing, or null. */
    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The view under root whose text equals text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button of the showing dialog with the given text. */
    static void clickInDialog(String text) {
        findText(shownDialog().getWindow().getDecorView(), text).performClick();
    }

    /** Drops the database singleton, so the next use opens the database file anew. */
    static void resetDatabase() {
        try {
            Field instance = DatabaseManager.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper while background work (server calls) goes on, until done or the time is up. */
    static boolean waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** Marks the tutorial, the join bonus and today's bonus as had, so that a level opens without dialogs. */
    static void firstPlayDone(Context context) {
        SharedPrefs.savePrefKeys(context, SharedPrefs.IntroKey, 1);
        SharedPrefs.savePrefKeys(context, SharedPrefs.JoinBonusKey, 1);
        SharedPrefs.savePrefKeys(context, SharedPrefs.DailyBonusKey, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    /** Opens level 1 as the level grid does and lets its answer slots type their masks. */
    static MainActivity startLevelOne(Context context) {
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra(Constants.ExtraLevel, "1").putExtra(Constants.ExtraLevelName, "A");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(2000);
        return activity;
    }

    /** The tutorial step shown over the activity, or null. */
    static SpotlightView spotlight(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof SpotlightView) {
                return (SpotlightView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** Lets MediaPlayer.create load any sound. */
    static void allowMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }
}
