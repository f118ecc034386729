/*
 * Shows a sample game board as an interactive tutorial: tapping each area opens a spotlight
 * overlay that highlights it and explains that part of the game. Sample answers for question "1"
 * are loaded from the database, shown as animated masks, and split across two columns. The
 * spotlight library remembers usage ids, here the step titles, so usage ids are cleared both at
 * start and after each tap through the clearIntro listener. This lets every step be shown again.
 * The total points come from SharedPrefs and are displayed at the top.
 */
package com.brasarex.gameofwords;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasarex.gameofwords.common.Common;
import com.brasarex.gameofwords.common.Constants;
import com.brasarex.gameofwords.common.SharedPrefs;
import com.brasarex.gameofwords.common.TypeWriter;
import com.brasarex.gameofwords.database.DatabaseManager;
import com.brasarex.gameofwords.database.WordsDBContract;
import com.wooplr.spotlight.SpotlightView;
import com.wooplr.spotlight.utils.SpotlightListener;

public class HowToPlayActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_play);
        screenDensity = getResources().getDisplayMetrics().density;

        //reset usage ids so that every tutorial step can be shown again
        (new SpotlightView(this)).resetAllUsageIds();
        // Shared by every tutorialStep call. Clearing ids again after the user taps an overlay
        // lets the same step reopen on the next tap.
        this.clearIntro = new SpotlightListener() {
            public void onUserClicked(String s) {
                (new SpotlightView(HowToPlayActivity.this)).resetAllUsageIds();
            }
        };

        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        tvTotalPoints.setTypeface(Common.getAnswerFont(this));

        tvPlayArea = findViewById(R.id.tvPlayArea);
        tvPlayArea.setTypeface(Common.getAnswerFont(this));
        tvPlayArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play area explains step 2. Like most steps it passes performClick false, so
                // the highlighted view itself is not clicked when the overlay closes.
                tutorialStep(R.id.tvPlayArea,getString(R.string.step2),getString(R.string.step2desc),false,clearIntro);

            }
        });

        tvLevel = findViewById(R.id.tvLevel);
        tvLevel.setTypeface(Common.getAnswerFont(this));

        // The six question images share one listener that opens step 1 for the tapped view's own
        // id.
        ivQ1 = initializeImageView(R.id.ivQ1);
        ivQ2 = initializeImageView(R.id.ivQ2);
        ivQ3 = initializeImageView(R.id.ivQ3);
        ivQ4 = initializeImageView(R.id.ivQ4);
        ivQ5 = initializeImageView(R.id.ivQ5);
        ivQ6 = initializeImageView(R.id.ivQ6);

        ivClear = findViewById(R.id.ivClear);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialStep(R.id.ivClear,getString(R.string.step5),getString(R.string.step5desc),false,clearIntro);
            }
        });

        ivQ7 = findViewById(R.id.ivQ7);
        ivQ7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step 6 text has the cost of unlocking a letter,
                // Constants.pointsForUnlockLetter, filled into its placeholder.
                tutorialStep(R.id.ivQ7,getString(R.string.step6),getString(R.string.step6desc, String.valueOf(Constants.pointsForUnlockLetter)),false,clearIntro);
            }
        });


        // Both need the layout set above. Answers go into llAnswers1 and llAnswers2, which are
        // looked up inside the method.
        showRequiredAnswers();
        showPoints();

    }

    /**
     * Finds the image, attaches the step 1 tutorial listener and returns it so onCreate can store
     * it in its field. Step 1 is the only one with performClick set to true.
     */
    private ImageView initializeImageView(int rID) {
        ImageView image = findViewById(rID);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialStep(v.getId(),getString(R.string.step1),getString(R.string.step1desc),true,clearIntro);
            }
        });
        return image;
    }

    private void showPoints() {
        // Defaults to 0 when no points have been saved. The value is kept in intTotalPoints for
        // pointsAlert.
        intTotalPoints = SharedPrefs.readPrefValues(this, SharedPrefs.PointsKey, 0);
        TextView tvTotalPoints = findViewById(R.id.tvTotalPoints);
        tvTotalPoints.setText(getString(R.string.points, String.valueOf(intTotalPoints)));
    }

    /**
     * Reads every answer row for qID and creates one TypeWriter per row. Each shows a mask as long
     * as the word, with the real word stored in its tag. Rows before halfCount go into the first
     * column and the rest into the second. Example: 7 rows give halfCount 3, so positions 0 to 2
     * go into llAnswers1 and 3 to 6 into llAnswers2. A single row gives halfCount 0, so it goes
     * into the second column. A null or empty cursor adds nothing.
     */
    private void showRequiredAnswers(){
        //add answers in linear layout
        Cursor cAnswers = DatabaseManager.getInstance(this).getAllAnswers(qID);
        if (cAnswers != null && cAnswers.moveToFirst()) {
            int totalCount = cAnswers.getCount();
                int halfCount = totalCount / 2;

                do {
                    final TypeWriter textView = new TypeWriter(this);
                    textView.setText("");
                    // 160 ms between characters sets the typing speed of the mask animation.
                    textView.setCharacterDelay(160);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.font_answer));
                    textView.setTypeface(Common.getAnswerFont(this));
                    final String currentAnswer = cAnswers.getString(cAnswers.getColumnIndex(WordsDBContract.AnswerEntry.COLUMN_ANSWER));
                    textView.setTag(currentAnswer); //keep the real answer behind the mask
                    int letterCount = Integer.valueOf(cAnswers.getString(cAnswers.getColumnIndex(WordsDBContract.AnswerEntry.COLUMN_COUNT)));
                    // The mask is the first letterCount characters of seven MaskLetter copies. So
                    // with a one-character MaskLetter, letterCount must lie between 0 and 7, or
                    // substring throws.
                    String maskedAnswer = (Constants.MaskLetter+Constants.MaskLetter+Constants.MaskLetter+Constants.MaskLetter+Constants.MaskLetter+Constants.MaskLetter+Constants.MaskLetter).substring(0, letterCount);
                    textView.displayTextWithAnimation(maskedAnswer);
                    // Only the seventh row, at position 6, shows the literal AND and opens step 10
                    // when tapped. Step 10 targets the llAnswers1 column, not the row itself.
                    if (cAnswers.getPosition()==6) {
                        textView.displayTextWithAnimation("AND");
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tutorialStep(R.id.llAnswers1,getString(R.string.step10),getString(R.string.step10desc),false,clearIntro);

                            }
                        });
                    }

                    if (cAnswers.getPosition() < halfCount) {
                        LinearLayout llAnswers1 = findViewById(R.id.llAnswers1);
                        llAnswers1.addView(textView);

                    } else {
                        LinearLayout llAnswers2 = findViewById(R.id.llAnswers2);
                        llAnswers2.addView(textView);
                    }
                } while (cAnswers.moveToNext());
        }
        // Closed whether or not any rows were read.
        if (cAnswers != null) cAnswers.close();
    }

    /**
     * Builds and shows one spotlight overlay on the view with id rId, with title and msg in white
     * over a dark mask. It closes on touch or Back. The title doubles as the usage id, so the
     * library treats steps with the same title as the same step. Any exception while building or
     * showing the overlay is reported in a short Toast instead of propagating.
     */
    private void tutorialStep(int rId, String title,String msg, boolean performClick, SpotlightListener listener) {
        try {

            SpotlightView.Builder spotlightView = new SpotlightView.Builder(this)
                    .introAnimationDuration(400)
                    .enableRevealAnimation(true)
                    .performClick(performClick)
                    .fadeinTextDuration(400)
                    .headingTvColor(Color.parseColor("#ffffff"))
                    .headingTvSize(32)
                    .headingTvText(title)
                    .subHeadingTvColor(Color.parseColor("#ffffff"))
                    .subHeadingTvSize(16)
                    .subHeadingTvText(msg)
                    .maskColor(Color.parseColor("#dc000000"))
                    .target(findViewById(rId))
                    .lineAnimDuration(400)
                    .lineAndArcColor(Color.parseColor("#6D6959"))
                    .dismissOnTouch(true)
                    .dismissOnBackPress(true)
                    .enableDismissAfterShown(false)
                    .usageId(title) //UNIQUE ID
                    .setListener(listener);
            spotlightView.show();
        }
        catch (Exception ex) {
            Toast.makeText(this,ex.getMessage().toString(),Toast.LENGTH_SHORT).show();
        }
    }

    public void btnShowWordClick(View view) {
        // The show-word, bonus-letter and show-once buttons are wired from the layout. Each
        // explains its step with its point cost from Constants filled in.
        tutorialStep(R.id.ivShowWord,getString(R.string.step7),getString(R.string.step7desc, String.valueOf(Constants.pointsForShowWord)),false,clearIntro);
    }

    public void btnBonusLetterClick(View view) {
        tutorialStep(R.id.ivBonusLetter,getString(R.string.step8),getString(R.string.step8desc, String.valueOf(Constants.pointsForBonusLetter)),false,clearIntro);
    }

    public void btnShowOnceClick(View view) {
        tutorialStep(R.id.ivShowOnce,getString(R.string.step9),getString(R.string.step9desc, String.valueOf(Constants.pointsForShowOnce)),false,clearIntro);
    }

    /**
     * Picks the message from the current points: with 50 points and a cost of 30 it formats
     * msgResId with "30"; with 20 points it uses not_enough_points. Any open points dialog is
     * dismissed first, so only one exists at a time. The OK listener cancels the dialog only when
     * points cover the cost.
     */
    private void pointsAlert(int msgResId, int pointsToDeduct, int whichLifeLine) {
        String msg;
        if (intTotalPoints>=pointsToDeduct) {
            msg = getString(msgResId, String.valueOf(pointsToDeduct));
        }
        else {
            msg = getString(R.string.not_enough_points);
        }
        if (pointsAlert != null)
            pointsAlert.dismiss();
        pointsAlert = Common.showAlert(this,screenDensity, R.string.blank, msg, new int[]{android.R.string.ok}, new View.OnClickListener[]{new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intTotalPoints >= pointsToDeduct) {
                    pointsAlert.cancel();
                }
            }
        }},null);
    }


    TextView tvTotalPoints;
    TextView tvPlayArea;
    TextView tvLevel;

    ImageView ivQ1;
    ImageView ivQ2;
    ImageView ivQ3;
    ImageView ivQ4;
    ImageView ivQ5;
    ImageView ivQ6;
    ImageView ivQ7;

    TextView tvBonusLetter;

    float screenDensity;
    int intTotalPoints;
    /**
     * Question id passed to getAllAnswers; the tutorial always shows question "1".
     */
    String qID = "1";

    AlertDialog introAlert;
    /**
     * The listener described at its assignment in onCreate.
     */
    SpotlightListener clearIntro;

    ImageView ivClear;
    AlertDialog pointsAlert;
}
