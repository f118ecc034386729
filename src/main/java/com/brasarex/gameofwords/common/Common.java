/*
 * Static helpers used by the screens. They load the answer font and look up key images by name.
 * They show toasts with an arbitrary duration and build alerts in code, with equal-width buttons
 * and an optional video choice. They adjust the stored point total, check connectivity and turn
 * level numbers into letter names. Points live in SharedPrefs under PointsKey, which updatePoints
 * reads and writes back.
 */
package com.brasarex.gameofwords.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasarex.gameofwords.R;
import com.google.android.gms.ads.AdRequest;

import java.util.Locale;

/**
 * Helpers shared by the screens: fonts, key images, messages, alerts, points and connectivity.
 */
public class Common {

    public static Typeface getAnswerFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/answer.ttf");
    }

    /**
     * The key image of a letter A to Z, plain or pressed, or of the mask letter.
     */
    public static int getImageByLetter(String letter, boolean pressed) {
        // For example, ("Q", true) gives "letter_q_pressed" and ("Q", false) gives "letter_q". The
        // mask letter always maps to "letter_mask", whatever the pressed flag.
        String name = Constants.MaskLetter.equals(letter) ? "letter_mask"
                : "letter_" + letter.toLowerCase(Locale.US) + (pressed ? "_pressed" : "");
        try {
            // Reads the static int field of that name from the generated R.drawable class by
            // reflection, so a new key image only needs a drawable with a matching name.
            return R.drawable.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            // A letter with no drawable of that name, such as a digit, ends here as an unchecked
            // exception rather than returning 0.
            throw new IllegalArgumentException("No key image for " + letter, e);
        }
    }

    /**
     * Shows the message for about the given time: Toast.LENGTH_SHORT, Toast.LENGTH_LONG or a
     * number of milliseconds up to the long length.
     */
    public static void showCustomMessage(Context context, String message, int duration) {
        // Toast.LENGTH_SHORT and Toast.LENGTH_LONG are small constants (0 and 1), not
        // milliseconds, so they are passed through as they are.
        if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
            Toast.makeText(context, message, duration).show();
            return;
        }
        // Any other value is taken as milliseconds. A long toast is shown and then cancelled
        // early; for example, 800 hides it after 800 ms. A value longer than the long duration
        // just lets the toast expire on its own.
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
        // Handler() binds to the calling thread's looper, so this method must run on a thread that
        // has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }

    /**
     * Shows an alert with the message and one button per text, each with the listener of the same
     * index; the video choice is added only when a video listener is given. R.string.blank shows
     * no title. The buttons do not close the alert themselves.
     */
    public static AlertDialog showAlert(Activity activity, float density, int titleRes, String message, int[] buttonTextRes,
                                        View.OnClickListener[] listeners, View.OnClickListener videoListener) {
        // 16 dp converted to pixels; for example, density 2.0 gives 32 px of padding on every
        // side.
        int padding = (int) (16 * density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView tvMessage = new TextView(activity);
        tvMessage.setText(message);
        tvMessage.setTypeface(getAnswerFont(activity));
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        layout.addView(tvMessage);

        LinearLayout buttons = new LinearLayout(activity);
        // listeners must be at least as long as buttonTextRes, or indexing it throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < buttonTextRes.length; i++) {
            Button button = new Button(activity);
            button.setText(buttonTextRes[i]);
            button.setOnClickListener(listeners[i]);
            // A width of 0 with weight 1 gives every button an equal share of the row.
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        layout.addView(buttons);

        if (videoListener != null) {
            Button video = new Button(activity);
            video.setText(R.string.watch_video);
            video.setOnClickListener(videoListener);
            layout.addView(video);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(layout);
        // R.string.blank acts as the no-title marker, so the builder is left without a title.
        if (titleRes != R.string.blank) {
            builder.setTitle(titleRes);
        }
        AlertDialog alert = builder.show();
        // Applied to the shown dialog's window so that the drawable replaces the default alert
        // frame.
        alert.getWindow().setBackgroundDrawableResource(R.drawable.alert_bg);
        return alert;
    }

    /**
     * Takes deduct points from the stored total and adds add points to it.
     */
    public static void updatePoints(Context context, int deduct, int add) {
        // The total defaults to 0 when nothing is stored.
        int points = SharedPrefs.readPrefValues(context, SharedPrefs.PointsKey, 0);
        // Nothing keeps the total at or above zero; for example, 2 - 5 + 0 stores -3, so callers
        // check the balance first.
        SharedPrefs.savePrefKeys(context, SharedPrefs.PointsKey, points - deduct + add);
    }

    public static AdRequest.Builder AdTestDevices(AdRequest.Builder builder) {
        // Marks the emulator as a test device so that requests made from it get test ads.
        return builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Level 1 is A, 26 is Z, 27 is AA, and so on.
     */
    public static String getLevelName(int level) {
        String name = "";
        // The loop uses bijective base 26 with no zero digit. For example, 28 gives (27 % 26) = 1,
        // 'B', then n = 27 / 26 = 1 gives 'A', so the result is "AB". A level of 0 or below
        // returns "".
        for (int n = level; n > 0; n = (n - 1) / 26) {
            name = (char) ('A' + (n - 1) % 26) + name;
        }
        return name;
    }
}
