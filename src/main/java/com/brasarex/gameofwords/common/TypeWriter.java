/*
 * A TextView that reveals a text one more character per tick. displayTextWithAnimation stores the
 * text, resets the index and schedules characterAdder on the view's Handler. Each run of
 * characterAdder shows the next prefix and schedules itself again until the whole text has been
 * shown. mDelay is read at every tick, so setCharacterDelay also affects typing that is already
 * running.
 */
package com.brasarex.gameofwords.common;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

/**
 * A TextView that types its text one character at a time.
 */
public class TypeWriter extends TextView {
    private CharSequence mText;
    private int mIndex;
    private long mDelay = 150;
    private Handler mHandler = new Handler();

    private Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // The first tick shows the empty prefix, so "ABC" shows "", "A", "AB", "ABC" over four
            // ticks of mDelay each. The chain stops once mIndex reaches 4, which is past the
            // length of 3.
            setText(mText.subSequence(0, mIndex++));
            if (mIndex <= mText.length()) {
                mHandler.postDelayed(characterAdder, mDelay);
            }
        }
    };

    public TypeWriter(Context context) {
        super(context);
    }

    /**
     * Starts typing the text; a text still being typed is dropped.
     */
    public void displayTextWithAnimation(CharSequence text) {
        mText = text;
        mIndex = 0;
        setText("");
        // Cancels any pending tick so that two chains never run on the same text at once.
        mHandler.removeCallbacks(characterAdder);
        mHandler.postDelayed(characterAdder, mDelay);
    }

    public void setCharacterDelay(long millis) {
        mDelay = millis;
    }
}
