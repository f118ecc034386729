/*
 * Runs the app's main menu screen: five buttons that open the game, the rules, the settings, a
 * share sheet or an exit prompt. At creation it starts a background version check, keeps the
 * buttons disabled for 1500 ms while the entry animation plays, and then enables them. onStart
 * replays the bounce animations each time the screen becomes visible. Back presses and the exit
 * button share one two-step exit: the first press arms a three-second window, and a second press
 * inside it closes the screen. The version check runs off the UI thread and shows an update dialog
 * only when the server reports a newer version code.
 */
package com.brasarex.gameofwords;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.brasarex.gameofwords.common.Common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        if (getSupportActionBar()!=null)
            getSupportActionBar().hide();

        // Kept in a field because the update dialog in CheckVersionTask.onPostExecute passes this
        // density to Common.showAlert. It must be set before that task is started below.
        screenDensity = getResources().getDisplayMetrics().density;

        //Check for latest version
            new CheckVersionTask().execute(getString(R.string.app_version_check_url));

        btnStart = findViewById(R.id.btnStart);
        btnRules = findViewById(R.id.btnRules);
        btnSettings = findViewById(R.id.btnSettings);
        btnShare = findViewById(R.id.btnShare);
        btnExit = findViewById(R.id.btnExit);

        //disable buttons until entry animation is complete
        btnStart.setEnabled(false);
        btnRules.setEnabled(false);
        btnSettings.setEnabled(false);
        btnShare.setEnabled(false);
        btnExit.setEnabled(false);

        // Re-enables all five buttons. It runs on the main thread through the Handler, so touching
        // the views here is allowed.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //enable buttons when entry animation is complete
                btnStart.setEnabled(true);
                btnRules.setEnabled(true);
                btnSettings.setEnabled(true);
                btnShare.setEnabled(true);
                btnExit.setEnabled(true);
            }
        };
        // 1500 ms is the wait before taps are accepted. Clicks during the bounce-in are ignored
        // because the buttons are disabled until then.
        new Handler().postDelayed(runnable, 1500);

        // Each button gets the same font from Common.getAnswerFont, which is called once per
        // button.
        btnStart.setTypeface(Common.getAnswerFont(this));
        btnRules.setTypeface(Common.getAnswerFont(this));
        btnSettings.setTypeface(Common.getAnswerFont(this));
        btnShare.setTypeface(Common.getAnswerFont(this));
        btnExit.setTypeface(Common.getAnswerFont(this));

    }

    @Override
    protected void onStart() {
        // Animations start here rather than in onCreate, so they replay whenever the user returns
        // to this screen from another activity.
        super.onStart();

        Animation bounce = AnimationUtils.loadAnimation(this,R.anim.bounce);
        Animation bounceRight = AnimationUtils.loadAnimation(this,R.anim.bounce_right);

        btnStart.startAnimation(bounce);
        btnRules.setAnimation(bounceRight);
        btnSettings.startAnimation(bounce);
        btnShare.startAnimation(bounceRight);
        btnExit.startAnimation(bounce);

    }

    /**
     * Handles clicks from all five buttons, told apart by view id. Start, Rules and Settings open
     * their activities; Share and Exit are handled inline.
     */
    public void btnClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btnStart:
                intent = new Intent(HomeActivity.this, StartActivity.class);
                startActivity(intent);
                break;
            case R.id.btnRules:
                intent = new Intent(HomeActivity.this, HowToPlayActivity.class);
                startActivity(intent);
                break;
            case R.id.btnSettings:
                intent = new Intent(HomeActivity.this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.btnShare:
                // A plain-text ACTION_SEND, wrapped in a chooser, lets the user pick any sharing
                // app. The text is the share_app_desc string with the app URL filled in.
                Intent si = new Intent(Intent.ACTION_SEND);
                si.setType("text/plain");
                si.putExtra(Intent.EXTRA_TEXT,getString(R.string.share_app_desc,getString(R.string.app_url)));
                startActivity(Intent.createChooser(si,getString(R.string.share_the_app)));
                break;
            case R.id.btnExit:
                exitApp();
                break;
            default:
                break;
        }
    }

    /**
     * True only during the three seconds after a first exit request. Read by exitApp and reset by
     * the delayed runnable it posts.
     */
    boolean doubleBackPressed = false;

    /**
     * Back is routed through the same two-step logic as the Exit button, rather than closing at
     * once.
     */
    public void onBackPressed() {
        exitApp();
    }

    /**
     * Example: the first call sets the flag and shows the prompt for 3000 ms. A second call within
     * that time reaches super.onBackPressed and closes the activity. After 3000 ms the flag is
     * false again, and the next press starts over.
     */
    private void exitApp() {
        if (doubleBackPressed) {
            super.onBackPressed();
        } else {
            doubleBackPressed = true;
            Common.showCustomMessage(this, getString(R.string.press_to_exit), 3000);
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    doubleBackPressed = false;
                }
            };
            // The reset delay matches the 3000 ms the prompt is shown, so the exit window lasts as
            // long as the message.
            new Handler().postDelayed(runnable, 3000);
        }
    }

    /**
     * Fetches a JSON file from the URL in the first parameter and returns true when its
     * latest_version is greater than the installed versionCode. doInBackground runs off the main
     * thread; onPostExecute runs on it and shows the dialog.
     */
    private class CheckVersionTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // Only strings[0] is read; the caller passes the app_version_check_url resource.
                URL url = new URL(strings[0]);
                String fileData="";
                try (BufferedReader rd = new BufferedReader(
                        new InputStreamReader(url.openStream()))) {
                    String line;
                    while ((line = rd.readLine()) != null) {
                        // Lines are joined with no separator, which JSON parsing tolerates because
                        // line breaks are only whitespace.
                        fileData += line;
                    }
                }

                int codeVersion = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
                int latestVersion = new JSONObject(fileData).getInt("latest_version");
                // Example: a file {"latest_version": 12} with versionCode 11 returns true; with
                // versionCode 12 or higher it returns false.
                return latestVersion>codeVersion;
            }
            catch(Exception e)
            {
                // Any failure returns false, so the update dialog is simply not shown. That covers
                // a bad URL, no network, malformed JSON or a missing latest_version key.
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean showMsg) {
            super.onPostExecute(showMsg);
            // The first button opens the app URL in whatever app can view it. The second cancels
            // the dialog through the dialog field, which is assigned by this same statement before
            // any click can happen.
            if (showMsg){
                dialog = Common.showAlert(HomeActivity.this, screenDensity,R.string.app_version_check_title,getString(R.string.app_version_check_msg), new int[]{R.string.app_version_check_ok,R.string.app_version_check_cancel}, new View.OnClickListener[]{new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            Intent iweb = new Intent(Intent.ACTION_VIEW);
                            iweb.setData(Uri.parse(getString(R.string.app_url)));
                            if (iweb.resolveActivity(getPackageManager())!=null) //verify activities before proceeding
                                startActivity(iweb);
                    }
                },new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                }},null);
            }

        }
    }

    /**
     * Set in onCreate and read later by the background task's dialog.
     */
    float screenDensity;

    /**
     * Holds the update dialog so its cancel button can close it.
     */
    AlertDialog dialog;
    Button btnStart;
    Button btnRules;
    Button btnSettings;
    Button btnShare;
    Button btnExit;
}
