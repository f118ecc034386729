/*
 * Robolectric tests for the tutorial screen. The database is reset around each test so the board
 * comes from level one's stored data. The tests check that the typed slots show each answer
 * masked, except AND, which is revealed, and that points read 0. They also check that tapping a
 * board part opens a spotlight overlay with that part's step, and that tapping the overlay closes
 * it each time.
 */
package com.brasarex.gameofwords;

import static com.brasarex.gameofwords.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasarex.gameofwords.common.Constants;
import com.brasarex.gameofwords.common.TypeWriter;
import com.wooplr.spotlight.SpotlightView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HowToPlayActivityTest {
    private HowToPlayActivity tutorial;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        tutorial = Robolectric.buildActivity(HowToPlayActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void boardShowsLevelOnesMaskedSlotsAndPoints() {
        // Level one's twelve answers in slot order, each shown as one dash per letter, with AND
        // revealed as the tutorial's example word.
        String[] slots = {"---", "---", "---", "---", "---", "---", "AND", "----", "----", "----", "----", "-----"};
        LinearLayout first = tutorial.findViewById(R.id.llAnswers1);
        LinearLayout second = tutorial.findViewById(R.id.llAnswers2);
        assertEquals(6, first.getChildCount());
        assertEquals(6, second.getChildCount());
        // Lets the TypeWriter slots finish typing their texts before they are read.
        idle(2000);
        for (int i = 0; i < slots.length; i++) {
            // The first six slots sit in llAnswers1 and the rest in llAnswers2, so i % 6 is the
            // position inside the row.
            TypeWriter slot = (TypeWriter) (i < 6 ? first : second).getChildAt(i % 6);
            assertEquals(slots[i], slot.getText().toString());
        }
        assertEquals(tutorial.getString(R.string.points, "0"),
                ((TextView) tutorial.findViewById(R.id.tvTotalPoints)).getText().toString());
    }

    /**
     * Each part is tried twice to show that its explanation can be opened again once the overlay
     * is gone.
     */
    private void assertStepShowsEachTap(int part, String title, String text) {
        for (int tap = 0; tap < 2; tap++) {
            tutorial.findViewById(part).performClick();
            SpotlightView step = TestSupport.spotlight(tutorial);
            assertNotNull(findText(step, title));
            assertNotNull(findText(step, text));
            step.performClick();
            assertNull(TestSupport.spotlight(tutorial));
        }
    }

    @Test
    public void tappingAPartExplainsItUntilTheOverlayIsTapped() {
        assertStepShowsEachTap(R.id.ivQ1, tutorial.getString(R.string.step1), tutorial.getString(R.string.step1desc));
        assertStepShowsEachTap(R.id.ivShowWord, tutorial.getString(R.string.step7),
                tutorial.getString(R.string.step7desc, String.valueOf(Constants.pointsForShowWord)));
        assertStepShowsEachTap(R.id.ivClear, tutorial.getString(R.string.step5), tutorial.getString(R.string.step5desc));
    }
}
