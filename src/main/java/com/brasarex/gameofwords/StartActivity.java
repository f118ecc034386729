/*
 * Level-selection screen: loads a banner ad, counts visits to decide when to offer a rate-the-app
 * dialog, and prepares an interstitial ad. onStart reloads levels from the database every time the
 * screen becomes visible, so ratings and unlocks earned in play show up on return, and it scrolls
 * to the last cleared level. On back, a loaded interstitial is shown and its close listener
 * finishes the activity; otherwise back behaves normally.
 */
package com.brasarex.gameofwords;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brasarex.gameofwords.common.Common;
import com.brasarex.gameofwords.common.Constants;
import com.brasarex.gameofwords.common.GameLevel;
import com.brasarex.gameofwords.common.LevelAdapter;
import com.brasarex.gameofwords.common.SharedPrefs;
import com.brasarex.gameofwords.database.DatabaseManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class StartActivity extends BaseActivity {
    AdView mAdView;
    /**
     * Passed to Common.showAlert when the rate dialog is built.
     */
    float screenDensity;
    /**
     * Kept as a field so the button listeners can cancel the dialog they belong to.
     */
    AlertDialog dialog;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        //hide action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        screenDensity = getResources().getDisplayMetrics().density;

        //show add
        mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest = Common.AdTestDevices(adRequest);
        mAdView.loadAd(adRequest.build());

        TextView tvLevel = findViewById(R.id.tvLevel);
        tvLevel.setTypeface(Common.getAnswerFont(this));

        //show rate me
        int rateMeCount = SharedPrefs.readPrefValues(this, SharedPrefs.PromptRateMeKey, 0);
        // The stored counter is -1 when the user chose never, otherwise it counts creations.
        // Starting from 0, reads 0 to 8 each save one more, and the read that finds 9 shows the
        // dialog and resets the counter to 0, so the prompt comes on every tenth creation.
        if (rateMeCount == Constants.PromptRateMeAfter) {
            SharedPrefs.savePrefKeys(this, SharedPrefs.PromptRateMeKey, 0);
            dialog = Common.showAlert(this, screenDensity, R.string.rate_dialog_title, getString(R.string.rate_dialog_message, getString(R.string.app_name)),
                    new int[]{R.string.rate_dialog_action_later, R.string.rate_dialog_action_never, R.string.rate_dialog_action_rate},
                    new View.OnClickListener[]{new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                            //apply never
                            SharedPrefs.savePrefKeys(StartActivity.this, SharedPrefs.PromptRateMeKey, -1);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                            //apply never
                            SharedPrefs.savePrefKeys(StartActivity.this, SharedPrefs.PromptRateMeKey, -1);

                            Intent iweb = new Intent(Intent.ACTION_VIEW);
                            iweb.setData(Uri.parse(getString(R.string.app_url)));

                            // Verify that the intent will resolve to an activity
                            if (iweb.resolveActivity(getPackageManager()) != null) {
                                startActivity(iweb);
                            }
                        }
                    }}, null);
        } else if (rateMeCount != -1) {
            rateMeCount = rateMeCount + 1;
            SharedPrefs.savePrefKeys(this, SharedPrefs.PromptRateMeKey, rateMeCount);
        }

        // Must run before setAdListener, because it is what assigns interstitialAd.
        requestNewInterstitial();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad completes the back press that showed it.
                finish();
            }
        });
    }

    /**
     * Builds a new interstitial each call, with Common.AdTestDevices applied to the request before
     * loading.
     */
    private void requestNewInterstitial() {
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest = Common.AdTestDevices(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.loadAd(adRequest.build());
    }

    @Override
    protected void onStart() {
        super.onStart();

        //load all levels with rating and status
        List<GameLevel> levels = DatabaseManager.getInstance(this).getLevels();
        LevelAdapter adapter = new LevelAdapter(this, R.layout.level, levels);
        GridView gvLevels = findViewById(R.id.gvLevels);
        gvLevels.setAdapter(adapter);

        //move to curent level
        int currentPosition = DatabaseManager.getInstance(this).getLastClearedLevel();
        // The last cleared level is used directly as the grid position.
        gvLevels.smoothScrollToPosition(currentPosition);
    }

    @Override
    public void onBackPressed() {
        // If the ad has not finished loading, back falls through to the default and no ad is
        // shown.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            super.onBackPressed();
        }
    }
}
