/*
 * Runs one level of a word game. Seven letter keys are loaded from the database for the level id
 * passed in the intent and tapped in turn to build a guess, which is checked against the level's
 * answers and revealed in one of two answer rows. Points are kept in shared preferences. They are
 * earned through correct words, a join or daily bonus and rewarded videos, and spent through one
 * confirmation dialog on four lifelines. Tapping a revealed or hinted answer opens a dialog of
 * definitions, read from a JSON copy cached in the database or fetched over HTTP and then cached.
 * onCreate loads the letters and keys, onStart rebuilds the answer rows and resets the keys, and
 * onResume and onPause build and release the sound pool each time.
 */
package com.brasarex.gameofwords;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.brasarex.gameofwords.common.Common;
import com.brasarex.gameofwords.common.Constants;
import com.brasarex.gameofwords.common.SharedPrefs;
import com.brasarex.gameofwords.common.TypeWriter;
import com.brasarex.gameofwords.database.DatabaseManager;
import com.brasarex.gameofwords.database.WordsDBContract;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.wooplr.spotlight.SpotlightView;
import com.wooplr.spotlight.utils.SpotlightListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer slots are TypeWriter views tagged with their full answer. The text shown is masked,
 * partly masked or the word itself, and "still hidden" is tested throughout by looking for the
 * mask letter in that text.
 */
public class MainActivity extends BaseActivity {

    TextView tvTotalPoints, tvPlayArea, tvLevel, tvWordMeaning, tvCount, tvQuestions, tvLetterCount, tvBonusLetter;
    TextSwitcher tvDefinition;
    /**
     * Q1 to Q7 hold the level's seven letters. answer is the guess typed so far. qID is the level
     * id as text, replaced by the database row id once the row is read.
     */
    String Q1, Q2, Q3, Q4, Q5, Q6, Q7, answer, qID;
    ImageView ivQ1, ivQ2, ivQ3, ivQ4, ivQ5, ivQ6, ivQ7, ivClear, ivNext, ivPrev;
    boolean playEffectsSound = true;
    List<String> definitions;
    /**
     * intTotalPoints mirrors the stored balance only as of the last showPoints call, and every
     * points check in this class reads this copy. currentIndex indexes definitions for the open
     * meaning dialog, and totalCount is the number of answer rows for the level.
     */
    int soundKeyID, soundTypingID, soundUnlockID, intTotalPoints, currentIndex, totalCount;
    /**
     * volume is a ratio from 0 to 1 of the media stream's current level, used for both channels of
     * every sound effect.
     */
    float volume, screenDensity;
    AlertDialog introAlert, confirmAlert;
    SpotlightListener steps;
    private SoundPool soundPool;
    float x1, x2, y1, y2;
    GestureDetector gestureDetector;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * videoListener is the last argument of every Common.showAlert call here, so all dialogs share
     * the same rewarded-video action.
     */
    View.OnClickListener videoListener;
    AlertDialog pointsAlert;
    /**
     * qList is rebuilt from Q1 to Q7 each time a meaning dialog opens and is shuffled on every
     * move between definitions.
     */
    List<String> qList;
    AdView mAdView;
    AdRequest.Builder adRequest;
    /**
     * Created on the first web lookup, reused for later ones, and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    /**
     * Handles a tap on any playable letter key: the key is marked pressed and disabled, its letter
     * is appended to the guess, and the whole guess is checked after every tap. A word is
     * therefore accepted as soon as its last letter is typed, with no submit step.
     */
    View.OnClickListener questionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The pressed flag lets btnClear_Click tell a used key from an unused key with the
            // same letter.
            v.setTag(R.string.key_pressed, "1");

            if (playEffectsSound)
                soundPool.play(soundKeyID, volume, volume, 1, 0, 1f);

            ImageView iv = ((ImageView) v);
            tvPlayArea = findViewById(R.id.tvPlayArea);
            // Disabling the key stops one tile from giving its letter twice in one guess. clearAll
            // and btnClear_Click enable it again.
            v.setClickable(false);

            // The tag holds the key's letter, and true selects the pressed image.
            iv.setImageResource(Common.getImageByLetter(iv.getTag().toString(), true));

            answer += v.getTag().toString();

            tvPlayArea.setText(answer);

            // The database check takes the level id and the whole guess. Only a match goes
            // further, so a partial guess simply stays in the play area.
            if (DatabaseManager.getInstance(MainActivity.this).isCorrectAnswer(qID, answer)) {

                LinearLayout ll = findViewById(R.id.llAnswers1);
                // Each answer view is tagged with its answer, so the match is found by tag: first
                // in the first row, then in the second.
                TypeWriter answerView = ll.findViewWithTag(answer);
                if (answerView == null) {
                    ll = findViewById(R.id.llAnswers2);
                    answerView = ll.findViewWithTag(answer);
                }

                // If the view already shows the word, it was found earlier. A message appears and
                // the guess is left in place.
                if(answerView.getText().toString().equals(answer))
                {
                    Common.showCustomMessage(MainActivity.this, getString(R.string.duplicate), 1500);
                }
                else
                {
                    // One point is awarded, passed in the second slot that every award in this
                    // class uses. showPoints then refreshes the cached balance and its label.
                    Common.updatePoints(MainActivity.this, 0, 1);
                    showPoints();

                    answerView.displayTextWithAnimation(answer);

                    // Once revealed, the word gets the hint icon and opens its meaning dialog when
                    // tapped.
                    showAnswerMeaning(answerView, answer);

                    // A loop value of 1 plays the typing sound twice. A six-letter word such as
                    // "PLANET" gets two runs at double rate, and a five-letter word gets one.
                    if (playEffectsSound)
                        soundPool.play(soundTypingID, volume, volume, 1, (answer.length() > 5) ? 1 : 0, 2f);

                    // The score, unlock and level-end checks run before the guess and the keys are
                    // reset for the next word.
                    updateResults(true, false);
                    clearAll();
                }
            }
        }
    };

    /**
     * Position in the list of masked first-row answers for the show-once timer. It is kept in a
     * field because the timer's anonymous class cannot change a captured local variable.
     */
    int showOnceIndex1 = 0;
    /**
     * The same counter for the second-row timer.
     */
    int showOnceIndex2 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The effects setting is read once here. The click handlers and onResume use this copy.
        playEffectsSound = SharedPrefs.readPrefValues(MainActivity.this, SharedPrefs.EffectsKey, true);

        mAdView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder();
        adRequest = Common.AdTestDevices(adRequest);
        // The banner request builder goes through Common.AdTestDevices before it is built and
        // loaded.
        mAdView.loadAd(adRequest.build());

        screenDensity = getResources().getDisplayMetrics().density;

        // Offered in dialogs through Common.showAlert. It closes the points dialog, then plays the
        // rewarded video if one is ready. Otherwise it shows a message and starts loading another
        // video, so a later tap can succeed.
        videoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pointsAlert != null) pointsAlert.cancel();
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    Common.showCustomMessage(MainActivity.this, getString(R.string.video_not_loaded), Toast.LENGTH_LONG);
                    mRewardedVideoAd.loadAd(getString(R.string.video_ad_unit_id), adRequest.build());
                }
            }
        };

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The first video is requested at start-up, so one may be ready by the time a dialog
        // offers it.
        mRewardedVideoAd.loadAd(getString(R.string.video_ad_unit_id), adRequest.build());

        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Closing a video starts loading the next one, so the video offer in later dialogs
                // stays usable.
                mRewardedVideoAd.loadAd(getString(R.string.video_ad_unit_id), adRequest.build());
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // The reward amount reported by the ad is added to the stored points before the
                // confirmation dialog is shown.
                Common.updatePoints(MainActivity.this, 0, rewardItem.getAmount());
                // Any open points dialog is dismissed first, so this one takes over the shared
                // pointsAlert field that its OK handler cancels.
                if(pointsAlert != null) pointsAlert.dismiss();
                pointsAlert = Common.showAlert(MainActivity.this, screenDensity, R.string.reward, getString(R.string.reward_msg, String.valueOf(rewardItem.getAmount())),
                        new int[]{android.R.string.ok},
                        new View.OnClickListener[]{
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pointsAlert.cancel();
                                    }
                                },
                        }, videoListener);
                showPoints();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }
        });

        //find the current volume of media
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: a current level of 6 on a maximum of 15 gives 0.4 for both channels of each
        // sound effect.
        volume = actualVolume / maxVolume;

        // The level id arrives as a string extra and defaults to "1". getExtras() is dereferenced
        // directly, so the activity must be started with extras.
        qID = getIntent().getExtras().getString(Constants.ExtraLevel, "1");

        //fetch data from DB
        DatabaseManager db = DatabaseManager.getInstance(MainActivity.this);
        // The level row must exist. With an empty cursor, Q1 to Q7 stay null and the key setup
        // below has no letters.
        Cursor c = db.getQuestionByQid(qID);

        if (c.moveToFirst()) {
            qID = c.getString(c.getColumnIndex(WordsDBContract.QuestionEntry._ID));
            Q1 = c.getString(c.getColumnIndex(WordsDBContract.QuestionEntry.COLUMN_Q1));
            Q2 = c.getString(c.getColumnIndex(WordsDBContract.QuestionEntry.COLUMN_Q2));
            Q3 = c.getString(c.getColumnIndex(WordsDBContract.QuestionEntry.COLUMN_Q3));
            Q4 = c.getString(c.getColumnIndex(WordsDBContract.QuestionEntry.COLUMN_Q4));
            Q5 = c.getString(c.getColumnIndex(WordsDBContract.QuestionEntry.COLUMN_Q5));
            Q6 = c.getString(c.getColumnIndex(WordsDBContract.QuestionEntry.COLUMN_Q6));
            Q7 = c.getString(c.getColumnIndex(WordsDBContract.QuestionEntry.COLUMN_Q7));
        }
        c.close();

        tvPlayArea = findViewById(R.id.tvPlayArea);
        tvPlayArea.setTypeface(Common.getAnswerFont(MainActivity.this));

        tvLevel = findViewById(R.id.tvLevel);
        tvLevel.setTypeface(Common.getAnswerFont(MainActivity.this));
        tvLevel.setText(this.getIntent().getExtras().getString(Constants.ExtraLevelName, "A"));

        //Assigning value to values to the images
        ivQ1 = initializeImageView(R.id.ivQ1, Q1);
        ivQ2 = initializeImageView(R.id.ivQ2, Q2);
        ivQ3 = initializeImageView(R.id.ivQ3, Q3);
        ivQ4 = initializeImageView(R.id.ivQ4, Q4);
        ivQ5 = initializeImageView(R.id.ivQ5, Q5);
        ivQ6 = initializeImageView(R.id.ivQ6, Q6);

        // The seventh key is playable only when the level's unlock flag is above zero. Otherwise
        // it shows the mask image, is tagged with the mask letter instead of Q7, and a tap offers
        // to buy it. updateResults and showFreeWord compare this tag with Q7 to decide whether the
        // key still needs unlocking.
        if(DatabaseManager.getInstance(MainActivity.this).getUnlockLetter(qID) > 0) {
            ivQ7 = initializeImageView(R.id.ivQ7, Q7);
        }
        else
        {
            //Assigning value to values to the images
            ivQ7 = findViewById(R.id.ivQ7);
            ivQ7.setTag(Constants.MaskLetter);
            ivQ7.setImageResource(Common.getImageByLetter(Constants.MaskLetter, false));
            ivQ7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pointsAlert(R.string.unlock_warning_msg, Constants.pointsForUnlockLetter, Constants.LifeLineUnlockLetter);
                }
            });
        }

        // If show-once was already used on this level, the button's click handling is replaced
        // with an "already used" message, so it cannot be bought again.
        if(DatabaseManager.getInstance(MainActivity.this).getShowOnce(qID) > 0) {
            ImageView iv = findViewById(R.id.ivShowOnce);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.showCustomMessage(MainActivity.this, getString(R.string.alreay_used), Toast.LENGTH_SHORT);
                }
            });
        }

        // The same guard applies to the bonus letter once it has been bought for this level.
        if(DatabaseManager.getInstance(MainActivity.this).getBonusLetter(qID) > 0) {
            ImageView iv = findViewById(R.id.ivBonusLetter);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.showCustomMessage(MainActivity.this, getString(R.string.alreay_used), Toast.LENGTH_SHORT);
                }
            });
        }

        tvTotalPoints= findViewById(R.id.tvTotalPoints);
        tvTotalPoints.setTypeface(Common.getAnswerFont(MainActivity.this));

        ivClear = findViewById(R.id.ivClear);

        //clear the key on long click
        ivClear.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press empties the whole guess and releases every key, while
                // btnClear_Click removes only the last letter.
                clearAll();
                return true;
            }
        });

        // Loads the balance into intTotalPoints before the bonus checks below, which read that
        // field.
        showPoints();

        //check if its first time, if yes show intro
        if (SharedPrefs.readPrefValues(MainActivity.this, SharedPrefs.IntroKey, 0) == 0)
            showTutorial();

        //check if it's the first time the user is playing, if yes give a joining bonus
        if(SharedPrefs.readPrefValues(MainActivity.this, SharedPrefs.JoinBonusKey, 0) == 0)
        {
            // The join flag is saved before the points are added, so the bonus is granted once
            // even if the dialog after it fails.
            SharedPrefs.savePrefKeys(MainActivity.this, SharedPrefs.JoinBonusKey, 1);
            Common.updatePoints(MainActivity.this, 0, Constants.JoinBonus);
            if(pointsAlert != null) pointsAlert.dismiss();
            pointsAlert = Common.showAlert(MainActivity.this, screenDensity, R.string.join_bonus, getString(R.string.congrats_msg_joining_bonus, String.valueOf(Constants.JoinBonus)),
                    new int[]{android.R.string.ok},
                    new View.OnClickListener[]{
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pointsAlert.cancel();
                                }
                            },
                    }, videoListener);
            showPoints();
        }
        else
        {
            //once per calendar day give a percentage of the total points as a daily bonus
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The date is formatted as year-month-day, so comparing it with the stored string
            // detects a new calendar day in the device's time zone.
            String currentDate = sdf.format(Calendar.getInstance().getTime());

            if(!SharedPrefs.readPrefValues(MainActivity.this, SharedPrefs.DailyBonusKey, "").equals(currentDate))
            {
                // A whole-number percent of the current balance, rounded down. At 5 percent, 130
                // points give 650 / 100 = 6. A balance of 0 gives a bonus of 0, which is still
                // announced.
                int dailyBonus = (Constants.DailyBonusPercent * intTotalPoints)/100;
                Common.updatePoints(MainActivity.this, 0, dailyBonus);

                if(pointsAlert != null) pointsAlert.dismiss();
                pointsAlert = Common.showAlert(MainActivity.this, screenDensity, R.string.daily_bonus, getString(R.string.congrats_msg_daily_bonus, String.valueOf(dailyBonus)),
                        new int[]{android.R.string.ok},
                        new View.OnClickListener[]{
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pointsAlert.cancel();
                                    }
                                },
                        }, videoListener);
                showPoints();

                // The date is stored only after the bonus is granted, so later launches on the
                // same day skip this block.
                SharedPrefs.savePrefKeys(MainActivity.this, SharedPrefs.DailyBonusKey, currentDate);
            }
        }
    }

    @Override
    protected void onStart() {

        // Rebuilds both answer rows from the database on every start, so returning from
        // SettingsActivity applies the hint setting. Both rows are emptied first because
        // showRequiredAnswers only adds views.
        super.onStart();
        LinearLayout ll = findViewById(R.id.llAnswers1);
        ll.removeAllViews();

        ll = findViewById(R.id.llAnswers2);
        ll.removeAllViews();

        showRequiredAnswers();

        // Empties any guess and releases the keys after the rows are rebuilt.
        clearAll();

    }

    /**
     * Binds one letter key. The plain tag holds its letter for drawing and typing, the key_pressed
     * tag starts at "0", and taps go to the shared questionClickListener.
     */
    private ImageView initializeImageView(int rID, String letter) {
        ImageView iv = findViewById(rID);
        iv.setTag(letter);
        iv.setTag(R.string.key_pressed, "0");
        iv.setImageResource(Common.getImageByLetter(letter, false));
        iv.setOnClickListener(questionClickListener);
        return iv;
    }

    private void showPoints()
    {
        // Re-reads the stored balance into intTotalPoints and the label. It is called after each
        // Common.updatePoints here; otherwise pointsAlert would compare costs against an old
        // figure.
        intTotalPoints = SharedPrefs.readPrefValues(MainActivity.this, SharedPrefs.PointsKey, 0);
        tvTotalPoints.setText(getString(R.string.points, String.valueOf(intTotalPoints)));
    }

    //Update the total correct answer Count
    private void updateResults(boolean withSound, boolean firstLoad)
    {
        // The level score is the number of answers found so far, read fresh from the database on
        // each call.
        int totalAnswers = DatabaseManager.getInstance(MainActivity.this).getLevelScore(qID);

        TextView tvTotalCount = findViewById(R.id.tvTotalCount);
        tvTotalCount.setTypeface(Common.getAnswerFont(MainActivity.this));
        tvTotalCount.setText(getString(R.string.answers, String.valueOf(totalAnswers), String.valueOf(totalCount)));

        // Each call at or above the threshold enables the next level id, computed as this id plus
        // one, so "12" gives "13". qID must be numeric text or Integer.valueOf throws.
        if(totalAnswers >= Constants.LevelEnableCount) {
            String nextQid = String.valueOf(Integer.valueOf(qID) + 1);
            DatabaseManager.getInstance(MainActivity.this).setAsEnabled(nextQid);
        }

        // The equality test shows the unlock message only on the call where the score reaches the
        // threshold. firstLoad keeps it silent when the rows are rebuilt in onStart.
        if(totalAnswers == Constants.LevelEnableCount && !firstLoad)
        {
            Common.showCustomMessage(MainActivity.this, getString(R.string.next_level_unlocked), Toast.LENGTH_LONG);
        }

        // The seventh key unlocks when the score reaches the set count and its tag is not yet Q7,
        // meaning it is still masked. Setting the tag to Q7 below stops this from firing again.
        if(totalAnswers == Constants.minWordToUnlockLetter && !ivQ7.getTag().toString().equals(Q7))
        {
            ivQ7.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.bounce));
            ivQ7.setOnClickListener(questionClickListener);
            ivQ7.setImageResource(Common.getImageByLetter(Q7, false));
            ivQ7.setTag(Q7);
            Common.showCustomMessage(MainActivity.this, "Letter unlocked !!!", 3000);

            // The unlock is saved for the level, so onCreate binds the seventh key as playable
            // next time.
            DatabaseManager.getInstance(MainActivity.this).setUnlockLetter(qID, 1);

            if (playEffectsSound)
                soundPool.play(soundUnlockID, volume, volume, 1, 0, 1f);

        }

        //show the message when all correct answer is found
        if(totalAnswers == totalCount)
        {
            // The success sound plays only for a live find, because onStart passes false. The
            // player releases itself when playback completes.
            if(withSound) {
                final MediaPlayer successPlayer = MediaPlayer.create(MainActivity.this, R.raw.success);
                successPlayer.start();
                successPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        successPlayer.release();
                    }
                });
            }
            // Any earlier confirmation dialog is cancelled, so confirmAlert refers to this one,
            // which its buttons cancel.
            if(confirmAlert != null) confirmAlert.cancel();
            confirmAlert = Common.showAlert(MainActivity.this, screenDensity, R.string.blank, getString(R.string.level_cleared),
                    new int[]{R.string.exit, R.string.replay, R.string.next_level},
                    new View.OnClickListener[]{
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmAlert.cancel();
                                    MainActivity.this.finish();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Replay clears the level's progress in the database and
                                    // starts this activity again with the same id and level name,
                                    // finishing the current one.
                                    DatabaseManager.getInstance(MainActivity.this).resetLevel(qID);
                                    Intent mainIntent = new Intent(MainActivity.this, MainActivity.class);
                                    mainIntent.putExtra(Constants.ExtraLevel, qID);
                                    mainIntent.putExtra(Constants.ExtraLevelName, tvLevel.getText().toString());
                                    MainActivity.this.startActivity(mainIntent);
                                    MainActivity.this.finish();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Next level reads the following row from the database. If
                                    // there is no such row, nothing opens, and the cursor is still
                                    // closed.
                                    Cursor c = DatabaseManager.getInstance(MainActivity.this).getNextLevel(qID);
                                    if(c.moveToFirst())
                                    {
                                        Intent mainIntent = new Intent(MainActivity.this, MainActivity.class);
                                        mainIntent.putExtra(Constants.ExtraLevel, c.getString(c.getColumnIndex(WordsDBContract.QuestionEntry._ID)));
                                        mainIntent.putExtra(Constants.ExtraLevelName, c.getString(c.getColumnIndex(WordsDBContract.QuestionEntry.COLUMN_LEVEL_NAME)));
                                        MainActivity.this.startActivity(mainIntent);
                                        MainActivity.this.finish();
                                    }
                                    c.close();
                                }
                            },
                    }, videoListener);
        }
    }

    //display the answer slots of the level
    private void showRequiredAnswers()
    {
        // Builds one TypeWriter per answer row of the level, chooses what each slot shows, and
        // splits the slots between the two rows.
        Cursor c = DatabaseManager.getInstance(MainActivity.this).getAllAnswers(qID);

        if (c != null && c.moveToFirst())
        {
            // totalCount is set here and read by updateResults and its end-of-level check.
            totalCount = c.getCount();
            // Rows before the midpoint go to the first line and the rest to the second. With 7
            // answers, halfCount is 3, so positions 0 to 2 fill the first row and 3 to 6 the
            // second.
            int halfCount = totalCount / 2;

            do
            {
                TypeWriter textView = new TypeWriter(this);
                textView.setText("");
                textView.setCharacterDelay(160);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.font_answer));
                textView.setTypeface(Common.getAnswerFont(MainActivity.this));

                String currentAnswer = c.getString(c.getColumnIndex(WordsDBContract.AnswerEntry.COLUMN_ANSWER));
                textView.setTag(currentAnswer);
                // The letter count is stored as text and parsed, so it must be a whole number.
                int letterCount = Integer.valueOf(c.getString(c.getColumnIndex(WordsDBContract.AnswerEntry.COLUMN_COUNT)));

                // With hints on, every answer, hidden or not, gets the hint icon and meaning
                // dialog. Found answers get them either way just below.
                if(SharedPrefs.readPrefValues(MainActivity.this, SharedPrefs.HintKey, true))
                {
                    showAnswerMeaning(textView, currentAnswer);
                }

                // A found answer is shown in full. Otherwise, a bought bonus letter gives the
                // partly masked form, and the default is one mask letter per letter.
                if(c.getInt(c.getColumnIndex(WordsDBContract.AnswerEntry.COLUMN_FOUND)) == 1)
                {
                    textView.displayTextWithAnimation(currentAnswer);
                    showAnswerMeaning(textView, currentAnswer);
                }
                else
                {
                    if(DatabaseManager.getInstance(MainActivity.this).getBonusLetter(qID) > 0)
                    {
                        textView.displayTextWithAnimation(getAnswerWithBonusLetter(currentAnswer));
                    }
                    else
                    {
                        String maskString = Constants.MaskLetter + Constants.MaskLetter + Constants.MaskLetter + Constants.MaskLetter + Constants.MaskLetter + Constants.MaskLetter + Constants.MaskLetter;
                        // Seven mask letters are joined and cut to the answer's length, so the
                        // count must not exceed the length of that joined string.
                        textView.displayTextWithAnimation(maskString.substring(0, letterCount));
                    }
                }

                if (c.getPosition() < halfCount) {
                    LinearLayout ll = findViewById(R.id.llAnswers1);
                    ll.addView(textView);
                } else {
                    LinearLayout ll = findViewById(R.id.llAnswers2);
                    ll.addView(textView);
                }
            }
            while (c.moveToNext());

            // Runs once all rows exist, so the count label and unlock checks see the full
            // totalCount. true suppresses the level-unlocked message.
            updateResults(false, true);
        }
        if (c != null) c.close();
    }

    private void showAnswerMeaning(final TextView textView, final String currentAnswer)
    {
        // Adds a hint icon to the right of the answer and a click handler that opens the meaning
        // dialog. Calling this again on the same view replaces the handler.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hint, 0);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // The dialog is created and shown before the lookup. The progress bar or
                    // result fills it in later, and the lookup paths below cancel it when no
                    // definition can be shown.
                    final View meaningView = getLayoutInflater().inflate(R.layout.word_defination, null);
                    final AlertDialog alert = new AlertDialog.Builder(MainActivity.this).setView(meaningView).show();
                    Window window = alert.getWindow();
                    window.setBackgroundDrawableResource(R.drawable.alert_bg);

                    tvWordMeaning = meaningView.findViewById(R.id.tvWordMeaning);
                    tvCount = meaningView.findViewById(R.id.tvCount);
                    tvLetterCount = meaningView.findViewById(R.id.tvLetterCount);
                    tvQuestions = meaningView.findViewById(R.id.tvQuestions);
                    tvQuestions.setTypeface(Common.getAnswerFont(MainActivity.this));
                    tvWordMeaning.setTypeface(Common.getAnswerFont(MainActivity.this));
                    tvCount.setTypeface(Common.getAnswerFont(MainActivity.this));
                    tvLetterCount.setTypeface(Common.getAnswerFont(MainActivity.this));

                    qList = new ArrayList<>();
                    qList.add(Q1);
                    qList.add(Q2);
                    qList.add(Q3);
                    qList.add(Q4);
                    qList.add(Q5);
                    qList.add(Q6);
                    qList.add(Q7);

                    AdView adView = meaningView.findViewById(R.id.adViewDialog);
                    AdRequest.Builder adRequest = new AdRequest.Builder();
                    adView.loadAd(Common.AdTestDevices(adRequest).build());

                    // Whether the word counts as revealed is judged from the view's text at click
                    // time, not when the handler was set. A word found later therefore shows its
                    // spelling without rebinding.
                    if(!textView.getText().toString().contains(Constants.MaskLetter))
                    {
                        tvWordMeaning.setText(currentAnswer);
                        tvQuestions.setVisibility(View.GONE);
                    }
                    else
                    {
                        // A hidden word shows only its length and the seven letters in stored
                        // order joined by " - ". The navigation handlers check for that dash
                        // before reshuffling.
                        tvLetterCount.setText(currentAnswer.length() + " letter word");
                        tvQuestions.setVisibility(View.VISIBLE);
                        tvQuestions.setText(qList.get(0) + " - " + qList.get(1) + " - " + qList.get(2) + " - " + qList.get(3) + " - " + qList.get(4) + " - " + qList.get(5) + " - " + qList.get(6));
                    }

                    if(Common.isConnected(MainActivity.this))
                    {
                        // A saved JSON copy is used even when online. An empty string means
                        // nothing is cached yet and triggers the web request.
                        String jsonString = DatabaseManager.getInstance(MainActivity.this).getWordMeaning(currentAnswer);
                        if(jsonString.equals(""))
                            callWebAPI(getString(R.string.word_meaning_url, currentAnswer.toLowerCase()), meaningView, alert, textView.getText().toString(), currentAnswer);
                        else
                            displayResult(new JSONObject(jsonString), meaningView, alert, textView.getText().toString(), currentAnswer);
                    }
                    else
                    {
                        // Offline, only a cached copy can be shown. Without one, the dialog closes
                        // and a connection message appears.
                        String jsonString = DatabaseManager.getInstance(MainActivity.this).getWordMeaning(currentAnswer);
                        if(jsonString.equals(""))
                        {
                            alert.cancel();
                            Common.showCustomMessage(MainActivity.this, getString(R.string.check_internet), 3000);
                        }
                        else
                        {
                            displayResult(new JSONObject(jsonString), meaningView, alert, textView.getText().toString(), currentAnswer);
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Any failure here, including bad cached JSON, ends in a toast with the
                    // exception message.
                    Toast.makeText(MainActivity.this, getString(R.string.something_went_wrong) + " " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void displayResult(JSONObject jsonObject, View meaningView, AlertDialog alert, String tvText, String currentAnswer)
    {
        // definitions, currentIndex and the view fields are shared. Each new dialog resets them, so
        // only the latest dialog's navigation is consistent.
        definitions = new ArrayList<>();
        tvDefinition = meaningView.findViewById(R.id.tvDefination);
        ivPrev = meaningView.findViewById(R.id.ivPrev);
        ivNext  = meaningView.findViewById(R.id.ivNext);
        // The factory builds both text views of the switcher, so every page gets the same font,
        // size and top-centred gravity.
        tvDefinition.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView t = new TextView(MainActivity.this);
                t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                t.setTypeface(Common.getAnswerFont(MainActivity.this));
                t.setTextSize(20);
                return t;
            }
        });

        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

        tvDefinition.setInAnimation(in);
        tvDefinition.setOutAnimation(out);
        // A new detector is made per dialog. It works through SwipeGestureListener, which reads
        // the shared definitions and currentIndex.
        gestureDetector = new GestureDetector(MainActivity.this, new SwipeGestureListener());
        tvDefinition.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        currentIndex = 0;

        ivPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back uses setCurrentText, which swaps the text without the fade. Going
                // forward below uses setText, which animates.
                if(currentIndex > 0)
                {
                    tvDefinition.setInAnimation(AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_in));
                    tvDefinition.setOutAnimation(AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_out));
                    currentIndex -- ;
                    tvDefinition.setCurrentText(definitions.get(currentIndex));

                    // Each page change shuffles the seven letters. Only when the letters line is
                    // in use, meaning its text holds a dash, are they shown again in the new
                    // order.
                    Collections.shuffle(qList);
                    if(tvQuestions.getText().toString().contains("-")) {
                        tvQuestions.setText(qList.get(0) + " - " + qList.get(1) + " - " + qList.get(2) + " - " + qList.get(3) + " - " + qList.get(4) + " - " + qList.get(5) + " - " + qList.get(6));
                    }
                    tvCount.setText(getString(R.string.meaning_count, String.valueOf(currentIndex + 1), String.valueOf(definitions.size())));
                }
            }
        });

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last definition. With a single definition, neither button moves.
                if(currentIndex < definitions.size() - 1)
                {
                    tvDefinition.setInAnimation(AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_in));
                    tvDefinition.setOutAnimation(AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_out));
                    currentIndex ++ ;
                    tvDefinition.setText(definitions.get(currentIndex));

                    Collections.shuffle(qList);
                    if(tvQuestions.getText().toString().contains("-")) {
                        tvQuestions.setText(qList.get(0) + " - " + qList.get(1) + " - " + qList.get(2) + " - " + qList.get(3) + " - " + qList.get(4) + " - " + qList.get(5) + " - " + qList.get(6));
                    }
                    tvCount.setText(getString(R.string.meaning_count, String.valueOf(currentIndex + 1), String.valueOf(definitions.size())));
                }
            }
        });

        final ProgressBar pb = meaningView.findViewById(R.id.pbDefination);

        try {
            int count = 0;
            // The response is walked as results, then lexicalEntries, then entries, then senses. A
            // missing array at any level throws, and the catch closes the dialog.
            JSONArray result = jsonObject.getJSONArray("results");
            for (int i = 0; i < result.length(); i++) {
                JSONArray lexicalObj = result.getJSONObject(i).getJSONArray("lexicalEntries");
                for (int j = 0; j < lexicalObj.length(); j++) {
                    JSONArray lexical = lexicalObj.getJSONObject(j).getJSONArray("entries");
                    for (int k = 0; k < lexical.length(); k++) {
                        JSONArray sensesObj = lexical.getJSONObject(k).getJSONArray("senses");
                        for (int l = 0; l < sensesObj.length(); l++) {
                            JSONObject senses = sensesObj.getJSONObject(l);
                            count++;

                            // A sense without definitions is skipped, and so is one whose domains
                            // text contains "sex" in any letter case.
                            if (!senses.isNull("definitions")) {
                                if(senses.isNull("domains") || !senses.getString("domains").toLowerCase().contains("sex")) {
                                    String str = "";
                                    // getString on the definitions array returns its JSON text,
                                    // and the brackets are stripped. ["a small dog"] becomes "a
                                    // small dog" with its quotes kept, and any domains text is
                                    // appended straight after it.
                                    str += senses.getString("definitions").replace("[", "").replace("]", "");
                                    if (!senses.isNull("domains"))
                                        str += senses.getString("domains");
                                    definitions.add(str);
                                }
                            }
                        }
                    }
                }
            }

            pb.setVisibility(View.GONE);
            // If no sense survived, get(0) throws, and the catch closes the dialog without caching
            // anything.
            tvDefinition.setCurrentText(definitions.get(0));
            tvCount.setText(getString(R.string.meaning_count, "1", String.valueOf(definitions.size())));

            // The JSON is saved only after a page was shown, so the cache holds only responses
            // that produced a definition. A cached copy is saved again each time it is displayed.
            DatabaseManager.getInstance(MainActivity.this).saveWordMeaning(currentAnswer, jsonObject.toString());
        } catch (Exception e) {
            alert.cancel();
        }
    }

    private void callWebAPI(String strUrl, final View meaningView, final AlertDialog alert, final String tvText, final String currentAnswer)
    {
        // Starts an asynchronous GET and shows the progress bar. On success the response goes to
        // displayResult; on any error the dialog is cancelled with no message.
        final ProgressBar pb = meaningView.findViewById(R.id.pbDefination);
        pb.setVisibility(View.VISIBLE);

        final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                displayResult(response, meaningView, alert, tvText, currentAnswer);
            }
        };

        final Response.ErrorListener failureListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                alert.cancel();
            }
        };

        final JsonObjectRequest apiReq = new JsonObjectRequest(Request.Method.GET, strUrl, null, successListener, failureListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The default headers are fetched but not used. The request sends the JSON Accept
                // header plus the app id and key read from string resources.
                super.getHeaders();
                Map<String,String> params = new HashMap<>();
                params.put("Accept","application/json");
                params.put("app_id",MainActivity.this.getString(R.string.oxford_app_id));
                params.put("app_key",MainActivity.this.getString(R.string.oxford_app_key));
                return params;
            }
        };

        // One queue is created when first needed and reused for every later lookup.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(apiReq);
    }

    public void btnBonusLetterClick(View v)
    {
        // Opens the shared purchase dialog for the bonus letter, with its cost and lifeline id.
        pointsAlert(R.string.bonus_letter_warning_msg, Constants.pointsForBonusLetter, Constants.LifeLineBonusLetter);
    }

    private String getAnswerWithBonusLetter(String answer)
    {
        // Masks every letter of Q2 to Q7, so only Q1's letter and any letter matching no key stay
        // visible. With Q1 "A", Q2 "C" and Q3 "T", "CAT" becomes mask, A, mask.
        return answer.replace(Q2, Constants.MaskLetter).replace(Q3, Constants.MaskLetter).replace(Q4, Constants.MaskLetter).replace(Q5, Constants.MaskLetter).replace(Q6, Constants.MaskLetter).replace(Q7, Constants.MaskLetter);
    }

    private void showBonusLetters()
    {
        // Marks the bonus letter as used on its button. It then rewrites each answer still showing
        // a mask letter into the same partial form that getAnswerWithBonusLetter gives, working
        // from the full answer in the tag.
        ImageView iv = findViewById(R.id.ivBonusLetter);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.showCustomMessage(MainActivity.this, getString(R.string.alreay_used), Toast.LENGTH_SHORT);
            }
        });

        ArrayList<View> views = new ArrayList<>();
        LinearLayout ll = findViewById(R.id.llAnswers1);
        // findViewsWithText collects views whose text contains the mask letter, so fully found
        // answers are left alone.
        ll.findViewsWithText(views, Constants.MaskLetter, View.FIND_VIEWS_WITH_TEXT);
        for(int i = 0; i < views.size(); i++)
        {
            TypeWriter answerView = (TypeWriter) views.get(i);
            String str = answerView.getTag().toString().replace(Q2, Constants.MaskLetter);
            str = str.replace(Q3, Constants.MaskLetter);
            str = str.replace(Q4, Constants.MaskLetter);
            str = str.replace(Q5, Constants.MaskLetter);
            str = str.replace(Q6, Constants.MaskLetter);
            str = str.replace(Q7, Constants.MaskLetter);
            answerView.setText(str);
        }

        ll = findViewById(R.id.llAnswers2);
        ll.findViewsWithText(views, Constants.MaskLetter, View.FIND_VIEWS_WITH_TEXT);
        for(int i = 0; i < views.size(); i++)
        {
            TypeWriter answerView = (TypeWriter) views.get(i);
            String str = answerView.getTag().toString().replace(Q2, Constants.MaskLetter);
            str = str.replace(Q3, Constants.MaskLetter);
            str = str.replace(Q4, Constants.MaskLetter);
            str = str.replace(Q5, Constants.MaskLetter);
            str = str.replace(Q6, Constants.MaskLetter);
            str = str.replace(Q7, Constants.MaskLetter);
            answerView.setText(str);
        }
    }

    public void btnShowWordClick(View v)
    {
        pointsAlert(R.string.show_word_warning_msg, Constants.pointsForShowWord, Constants.LifeLineShowWord);
    }

    public void btnShowOnceClick(View v)
    {
        pointsAlert(R.string.show_once_warning_msg, Constants.pointsForShowOnce, Constants.LifeLineShowOnce);
    }

    public void btnSettingsClick(View v)
    {
        // onStart runs again on return from settings and rebuilds the answer rows with the new
        // preferences.
        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(intent);
    }

    private void showAllWords()
    {
        // Marks show-once as used, then shows each masked first-row answer in full for one second,
        // one answer per timer tick. When the first timer finishes, the second row gets the same
        // treatment.
        ImageView iv = findViewById(R.id.ivShowOnce);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.showCustomMessage(MainActivity.this, getString(R.string.alreay_used), Toast.LENGTH_SHORT);
            }
        });

        final ArrayList<View> views = new ArrayList<>();
        LinearLayout ll = findViewById(R.id.llAnswers1);
        ll.findViewsWithText(views, Constants.MaskLetter, View.FIND_VIEWS_WITH_TEXT);

        // The timer lasts one second per masked answer and ticks every second, with the first tick
        // at start.
        new CountDownTimer(views.size() * 1000, 1000) {

            public void onTick(long millisUntilFinished) {

                final TypeWriter answerView = (TypeWriter) views.get(showOnceIndex1);
                final String output = answerView.getText().toString();
                // The full answer comes from the tag. The masked text saved in output is put back
                // one second later by a posted Runnable.
                answerView.setText(answerView.getTag().toString());

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        answerView.setText(output);
                    }
                }, 1000);

                showOnceIndex1++;
            }

            public void onFinish() {
                //show next line
                final ArrayList<View> views = new ArrayList<>();
                LinearLayout ll = findViewById(R.id.llAnswers2);
                ll.findViewsWithText(views, Constants.MaskLetter, View.FIND_VIEWS_WITH_TEXT);

                new CountDownTimer(views.size() * 1000, 1000) {

                    public void onTick(long millisUntilFinished) {

                        // The second-row list is collected only when the first timer ends, so it
                        // reflects the rows at that moment.
                        final TypeWriter answerView = (TypeWriter) views.get(showOnceIndex2);
                        final String output = answerView.getText().toString();
                        answerView.setText(answerView.getTag().toString());

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                answerView.setText(output);
                            }
                        }, 1000);

                        showOnceIndex2++;
                    }

                    public void onFinish() {

                    }
                }.start();
            }
        }.start();
    }

    private boolean showFreeWord()
    {
        // Returns false only when the level's free-word limit is reached; pointsAlert then returns
        // without charging. Otherwise it reveals the first masked answer in the first row, or
        // failing that in the second, and returns true.
        boolean canShowFreeWord = true;
        int showWordCount = DatabaseManager.getInstance(MainActivity.this).getShowWord(qID);

        // Example: with a limit of 3 and 3 words already shown on this level, the message appears
        // and nothing is revealed or charged.
        if(showWordCount >= Constants.LevelShowWordCount)
        {
            Common.showCustomMessage(MainActivity.this, getString(R.string.free_word_limit_reached, String.valueOf(Constants.LevelShowWordCount)), 3000);
            canShowFreeWord = false;
        }
        else
        {
            LinearLayout ll = findViewById(R.id.llAnswers1);
            ArrayList<View> views = new ArrayList<>();
            ll.findViewsWithText(views, Constants.MaskLetter, View.FIND_VIEWS_WITH_TEXT);

            if(views.size() > 0) {
                TypeWriter answerView = (TypeWriter) views.get(0);
                answerView.displayTextWithAnimation(answerView.getTag().toString());
                showAnswerMeaning(answerView, answerView.getTag().toString());

                if (playEffectsSound)
                    soundPool.play(soundTypingID, volume, volume, 1, (answerView.getTag().toString().length() > 5) ? 1 : 0, 2f);

                // The same database check as a typed guess is made with the revealed word. Its
                // result is not used here.
                DatabaseManager.getInstance(MainActivity.this).isCorrectAnswer(qID, answerView.getTag().toString());

                updateResults(true, false);
            }
            else
            {
                ll = findViewById(R.id.llAnswers2);
                ll.findViewsWithText(views, Constants.MaskLetter, View.FIND_VIEWS_WITH_TEXT);

                if(views.size() > 0) {
                    TypeWriter answerView = (TypeWriter) views.get(0);
                    answerView.displayTextWithAnimation(answerView.getTag().toString());
                    showAnswerMeaning(answerView, answerView.getTag().toString());

                    DatabaseManager.getInstance(MainActivity.this).isCorrectAnswer(qID, answerView.getTag().toString());

                    if (playEffectsSound)
                        soundPool.play(soundTypingID, volume, volume, 1, (answerView.getTag().toString().length() > 5) ? 1 : 0, 2f);

                    updateResults(true, false);
                }
            }

            // The count goes up on every call that passes the limit check, whichever row supplied
            // the word.
            DatabaseManager.getInstance(MainActivity.this).setShowWord(qID, showWordCount + 1);

            int totalAnswers = DatabaseManager.getInstance(MainActivity.this).getLevelScore(qID);

            // Repeats the unlock test from updateResults. On a hit, updateResults has already set
            // the tag to Q7, so this fires only when neither row had a masked answer and
            // updateResults was not called.
            if (totalAnswers == Constants.minWordToUnlockLetter && !ivQ7.getTag().toString().equals(Q7)) {
                ivQ7.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.bounce));
                ivQ7.setOnClickListener(questionClickListener);
                ivQ7.setImageResource(Common.getImageByLetter(Q7, false));
                ivQ7.setTag(Q7);
                Common.showCustomMessage(MainActivity.this, "Letter unlocked !!!", 3000);

                DatabaseManager.getInstance(MainActivity.this).setUnlockLetter(qID, 1);

                if (playEffectsSound)
                    soundPool.play(soundUnlockID, volume, volume, 1, 0, 1f);
            }
        }
        return canShowFreeWord;
    }

    public void btnClear_Click(View v)
    {
        //removes the last entered character and releases its key
        if(answer.length() > 0)
        {
            if (playEffectsSound)
                soundPool.play(soundKeyID, volume, volume, 1, 0, 1f);

            String rollBackChar = String.valueOf(answer.charAt(answer.length() - 1));
            answer = answer.substring(0, answer.length() - 1);

            tvPlayArea.setText(answer);

            // Keys are checked in order Q1 to Q7, and the first pressed key with that letter is
            // released. If Q2 and Q5 are both "E" and both pressed, Q2 is released whichever was
            // typed last.
            if (Q1.equals(rollBackChar) && ivQ1.getTag(R.string.key_pressed).equals("1")) {
                ivQ1.setImageResource(Common.getImageByLetter(ivQ1.getTag().toString(), false));
                ivQ1.setClickable(true);
                ivQ1.setTag(R.string.key_pressed, "0");
            } else if (Q2.equals(rollBackChar) && ivQ2.getTag(R.string.key_pressed).equals("1")) {
                ivQ2.setImageResource(Common.getImageByLetter(ivQ2.getTag().toString(), false));
                ivQ2.setClickable(true);
                ivQ2.setTag(R.string.key_pressed, "0");
            } else if (Q3.equals(rollBackChar) && ivQ3.getTag(R.string.key_pressed).equals("1")) {
                ivQ3.setImageResource(Common.getImageByLetter(ivQ3.getTag().toString(), false));
                ivQ3.setClickable(true);
                ivQ3.setTag(R.string.key_pressed, "0");
            } else if (Q4.equals(rollBackChar) && ivQ4.getTag(R.string.key_pressed).equals("1")) {
                ivQ4.setImageResource(Common.getImageByLetter(ivQ4.getTag().toString(), false));
                ivQ4.setClickable(true);
                ivQ4.setTag(R.string.key_pressed, "0");
            } else if (Q5.equals(rollBackChar) && ivQ5.getTag(R.string.key_pressed).equals("1")) {
                ivQ5.setImageResource(Common.getImageByLetter(ivQ5.getTag().toString(), false));
                ivQ5.setClickable(true);
                ivQ5.setTag(R.string.key_pressed, "0");
            } else if (Q6.equals(rollBackChar) && ivQ6.getTag(R.string.key_pressed).equals("1")) {
                ivQ6.setImageResource(Common.getImageByLetter(ivQ6.getTag().toString(), false));
                ivQ6.setClickable(true);
                ivQ6.setTag(R.string.key_pressed, "0");
            } else if (Q7.equals(rollBackChar) && ivQ7.getTag(R.string.key_pressed).equals("1")) {
                ivQ7.setImageResource(Common.getImageByLetter(ivQ7.getTag().toString(), false));
                ivQ7.setClickable(true);
                ivQ7.setTag(R.string.key_pressed, "0");
            }
        }
        else
        {
            tvPlayArea.setText("");
        }
    }

    public void clearAll()
    {
        // Resets the guess and all seven keys to the unpressed image, clickable, with flag "0".
        // The keys must already be bound, which onCreate does before onStart calls this. The
        // seventh key keeps its mask image while its tag is still the mask letter.
        answer = "";
        tvPlayArea.setText("");

        ivQ1.setImageResource(Common.getImageByLetter(ivQ1.getTag().toString(), false));
        ivQ1.setClickable(true);
        ivQ1.setTag(R.string.key_pressed, "0");
        ivQ2.setImageResource(Common.getImageByLetter(ivQ2.getTag().toString(), false));
        ivQ2.setClickable(true);
        ivQ2.setTag(R.string.key_pressed, "0");
        ivQ3.setImageResource(Common.getImageByLetter(ivQ3.getTag().toString(), false));
        ivQ3.setClickable(true);
        ivQ3.setTag(R.string.key_pressed, "0");
        ivQ4.setImageResource(Common.getImageByLetter(ivQ4.getTag().toString(), false));
        ivQ4.setClickable(true);
        ivQ4.setTag(R.string.key_pressed, "0");
        ivQ5.setImageResource(Common.getImageByLetter(ivQ5.getTag().toString(), false));
        ivQ5.setClickable(true);
        ivQ5.setTag(R.string.key_pressed, "0");
        ivQ6.setImageResource(Common.getImageByLetter(ivQ6.getTag().toString(), false));
        ivQ6.setClickable(true);
        ivQ6.setTag(R.string.key_pressed, "0");
        ivQ7.setImageResource(Common.getImageByLetter(ivQ7.getTag().toString(), false));
        ivQ7.setClickable(true);
        ivQ7.setTag(R.string.key_pressed, "0");
    }

    //if you press the back key, if any answer character is pressed, the character gets removed, else a confirmation to exit is displayed
    @Override
    public void onBackPressed()
    {
        try
        {
            // A non-empty play area means a back press removes one letter. Leaving therefore takes
            // one press per typed letter, then the quit confirmation.
            if(tvPlayArea.getText().toString().length() > 0)
                btnClear_Click(null);
            else
            {
                if(confirmAlert != null) confirmAlert.dismiss();
                confirmAlert = Common.showAlert(MainActivity.this, screenDensity, R.string.blank, getString(R.string.quit_game),
                        new int[]{android.R.string.ok, android.R.string.cancel},
                        new View.OnClickListener[]{
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MainActivity.this.finish();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmAlert.cancel();
                                    }
                                },
                        }, videoListener);
            }
        }
        catch(Exception ex)
        {
            Toast.makeText(MainActivity.this, getString(R.string.something_went_wrong) + " " + ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void pointsAlert(int msg, final int pointsToDeduct, final int whichLifeLine)
    {
        // Shared purchase dialog for the four lifelines. The message shows the cost, or a
        // not-enough-points text when the cached balance is short.
        String str;

        if(intTotalPoints >= pointsToDeduct)
            str = getString(msg, String.valueOf(pointsToDeduct));
        else
            str = getString(R.string.not_enough_points);

        if(pointsAlert != null) pointsAlert.dismiss();
        pointsAlert = Common.showAlert(MainActivity.this, screenDensity, R.string.blank, str,
                new int[]{android.R.string.ok, android.R.string.cancel},
                new View.OnClickListener[]{
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The balance is checked again on OK. When it is short, OK does
                                // nothing and the dialog stays open until Cancel.
                                if(intTotalPoints >= pointsToDeduct)
                                {
                                    // Each branch applies its lifeline and records it in the
                                    // database before the points are taken. Setting the seventh
                                    // key's tag to Q7 makes the later unlock checks treat it as
                                    // open.
                                    if(whichLifeLine == Constants.LifeLineUnlockLetter)
                                    {
                                        DatabaseManager.getInstance(MainActivity.this).setUnlockLetter(qID, 1);
                                        ivQ7.setOnClickListener(questionClickListener);
                                        ivQ7.setImageResource(Common.getImageByLetter(Q7, false));
                                        ivQ7.setTag(Q7);
                                    }
                                    else if(whichLifeLine == Constants.LifeLineBonusLetter)
                                    {
                                        DatabaseManager.getInstance(MainActivity.this).setBonusLetter(qID, 1);
                                        showBonusLetters();
                                    }
                                    else if(whichLifeLine == Constants.LifeLineShowWord)
                                    {
                                        // When the free-word limit is reached, the handler returns
                                        // before charging, refreshing the points or closing the
                                        // dialog.
                                        if(!showFreeWord())
                                            return;
                                    }
                                    else if(whichLifeLine == Constants.LifeLineShowOnce)
                                    {
                                        DatabaseManager.getInstance(MainActivity.this).setShowOnce(qID, 1);
                                        showAllWords();
                                    }

                                    // The cost goes in the first slot, which every deduction in
                                    // this class uses. showPoints then re-reads the new balance.
                                    Common.updatePoints(MainActivity.this, pointsToDeduct, 0);
                                    showPoints();
                                    pointsAlert.cancel();
                                }
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pointsAlert.cancel();
                            }
                        },
                }, videoListener);
    }

    //create a sound pool of 10 when resumed
    @Override
    public void onResume()
    {
        // At most ten streams play at once on the media stream. With effects off, no sounds are
        // loaded, and every play call is guarded by the same flag.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        if (playEffectsSound) {
            soundKeyID = soundPool.load(MainActivity.this, R.raw.key, 1);
            soundTypingID = soundPool.load(MainActivity.this, R.raw.typing, 1);
            soundUnlockID = soundPool.load(MainActivity.this, R.raw.unlock, 1);
        }

        // The rewarded video ad is resumed and paused together with the activity.
        mRewardedVideoAd.resume(this);

        super.onResume();
    }

    //stop the sound pool when paused
    @Override
    public void onPause()
    {
        // The null check is needed because soundPool is set to null below and rebuilt only in
        // onResume.
        if(soundPool != null) {
            soundPool.stop(soundKeyID);
            soundPool.stop(soundTypingID);
            soundPool.stop(soundUnlockID);
            // Released here so a fresh pool is built in onResume.
            soundPool.release();
            soundPool = null;
        }

        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the lookup queue, if one was created, before the activity is destroyed.
        if (requestQueue != null) requestQueue.stop();
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    private void showTutorial()
    {
        try {
            // The intro is marked as seen before it is shown, so it appears on one launch only,
            // even if the dialog fails.
            SharedPrefs.savePrefKeys(MainActivity.this, SharedPrefs.IntroKey, 1);
            if(introAlert != null) introAlert.dismiss();
            introAlert = Common.showAlert(MainActivity.this, screenDensity, R.string.how_to_play, getString(R.string.intro),
                    new int[]{R.string.start, R.string.skip},
                    new View.OnClickListener[]{
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    introAlert.cancel();
                                    // Drives a chain of ten spotlight steps. The title of the step
                                    // that was clicked is passed in, and the listener matches it
                                    // against the step titles to start the next one. A good-luck
                                    // message follows the tenth.
                                    steps = new SpotlightListener() {
                                        @Override
                                        public void onUserClicked(String s) {

                                            // Step titles from the string resources act as step
                                            // ids, so each step needs a distinct title.
                                            if(s.equals(getString(R.string.step1)))
                                                tutorialStep(R.id.tvPlayArea, getString(R.string.step2), getString(R.string.step2desc), false, steps);
                                            else if(s.equals(getString(R.string.step2)))
                                                tutorialStep(R.id.ivQ2, getString(R.string.step3), getString(R.string.step3desc), true, steps);
                                            else if(s.equals(getString(R.string.step3)))
                                                tutorialStep(R.id.ivQ3, getString(R.string.step4), getString(R.string.step4desc), true, steps);
                                            else if(s.equals(getString(R.string.step4)))
                                                tutorialStep(R.id.ivClear, getString(R.string.step5), getString(R.string.step5desc), false, steps);
                                            else if(s.equals(getString(R.string.step5)))
                                                tutorialStep(R.id.ivQ7, getString(R.string.step6), getString(R.string.step6desc, String.valueOf(Constants.pointsForUnlockLetter)), false, steps);
                                            else if(s.equals(getString(R.string.step6)))
                                                tutorialStep(R.id.ivShowWord, getString(R.string.step7), getString(R.string.step7desc, String.valueOf(Constants.pointsForShowWord)), false, steps);
                                            else if(s.equals(getString(R.string.step7)))
                                                tutorialStep(R.id.ivBonusLetter, getString(R.string.step8), getString(R.string.step8desc, String.valueOf(Constants.pointsForBonusLetter)), false, steps);
                                            else if(s.equals(getString(R.string.step8)))
                                                tutorialStep(R.id.ivShowOnce, getString(R.string.step9), getString(R.string.step9desc, String.valueOf(Constants.pointsForShowOnce)), false, steps);
                                            else if(s.equals(getString(R.string.step9)))
                                                tutorialStep(R.id.llAnswers1, getString(R.string.step10), getString(R.string.step10desc), false, steps);
                                            else if(s.equals(getString(R.string.step10)))
                                                Common.showCustomMessage(MainActivity.this, getString(R.string.best_of_luck), 3000);
                                        }
                                    };

                                    // The first step highlights the first letter key, with
                                    // performClick true as for the other letter-key steps.
                                    tutorialStep(R.id.ivQ1, getString(R.string.step1), getString(R.string.step1desc), true, steps);
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    introAlert.cancel();
                                }
                            }
                    }, videoListener);
        }
        catch(Exception e) {}
    }

    private void tutorialStep(int rId, String title, String description, boolean performClick, SpotlightListener listener)
    {
        try {
            // Neither a touch outside the spotlight nor a back press dismisses it. The mask colour
            // is black with alpha 0xdc, and the heading and subheading are white at sizes 32 and
            // 16.
            SpotlightView.Builder builder = new SpotlightView.Builder(this)
                    .introAnimationDuration(400)
                    .enableRevealAnimation(true)
                    .performClick(performClick)
                    .fadeinTextDuration(400)
                    .headingTvColor(Color.parseColor("#ffffff"))
                    .headingTvSize(32)
                    .headingTvText(title)
                    .subHeadingTvColor(Color.parseColor("#ffffff"))
                    .subHeadingTvSize(16)
                    .subHeadingTvText(description)
                    .maskColor(Color.parseColor("#dc000000"))
                    .target(findViewById(rId))
                    .lineAnimDuration(400)
                    .lineAndArcColor(Color.parseColor("#6D6959"))
                    .dismissOnTouch(false)
                    .dismissOnBackPress(false)
                    .enableDismissAfterShown(false)
                    .usageId(title) //UNIQUE ID
                    .setListener(listener);
            builder.show();
        }
        catch(Exception ex)
        {
            Toast.makeText(MainActivity.this, ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns horizontal flings on the definition switcher into page moves through
     * onHorizontalSwipe.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Limits in pixels and pixels per second. A fling drifting more than 400 vertically is
         * ignored, and it must travel more than 80 horizontally at a speed above 70.
         */
        private static final int SWIPE_MAX_OFF_PATH = 400;
        private static final int SWIPE_MIN_DISTANCE = 80;
        private static final int SWIPE_THRESHOLD_VELOCITY = 70;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector go on to report the fling.
            return true;
        }

        // horizontal swipe moves between the definitions
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            try {
                float diffAbs = Math.abs(e1.getY() - e2.getY());
                // diff is start X minus end X, so a positive value means the finger moved left.
                // Going from x 500 to 380 gives 120, which is above 80, and at a speed above 70 it
                // moves to the next definition.
                float diff = e1.getX() - e2.getX();

                if (diffAbs > SWIPE_MAX_OFF_PATH)
                    return false;

                // right to left swipe
                if (diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    onHorizontalSwipe(true);
                } else if (-diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    onHorizontalSwipe(false);
                }
            } catch (Exception e) {
            }
            // false is returned whether or not a page changed. Exceptions from reading the events
            // are swallowed, and the fling is then ignored.
            return false;
        }

        /**
         * True moves forward and false moves back. Both directions stay within the list of definitions.
         */
        void onHorizontalSwipe(boolean rightToLeft) {

            // Mirrors ivPrev and ivNext: back uses setCurrentText without the fade, forward uses
            // setText with the fade, and both stop at the ends of the list.
            if(!rightToLeft && currentIndex > 0)
            {
                tvDefinition.setInAnimation(AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_in));
                tvDefinition.setOutAnimation(AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_out));
                currentIndex -- ;
                tvDefinition.setCurrentText(definitions.get(currentIndex));

                Collections.shuffle(qList);
                if(tvQuestions.getText().toString().contains("-")) {
                    tvQuestions.setText(qList.get(0) + " - " + qList.get(1) + " - " + qList.get(2) + " - " + qList.get(3) + " - " + qList.get(4) + " - " + qList.get(5) + " - " + qList.get(6));
                }
                tvCount.setText(getString(R.string.meaning_count, String.valueOf(currentIndex + 1), String.valueOf(definitions.size())));
            }

            if(rightToLeft && currentIndex < definitions.size() - 1)
            {
                tvDefinition.setInAnimation(AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_in));
                tvDefinition.setOutAnimation(AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_out));
                currentIndex ++ ;
                tvDefinition.setText(definitions.get(currentIndex));

                Collections.shuffle(qList);
                if(tvQuestions.getText().toString().contains("-")) {
                    tvQuestions.setText(qList.get(0) + " - " + qList.get(1) + " - " + qList.get(2) + " - " + qList.get(3) + " - " + qList.get(4) + " - " + qList.get(5) + " - " + qList.get(6));
                }
                tvCount.setText(getString(R.string.meaning_count, String.valueOf(currentIndex + 1), String.valueOf(definitions.size())));
            }
        }
    }
}
