/*
 * Stand-in for the Spotlight tutorial library (not served here), written for the game: an overlay
 * over the activity with a heading and a text that marks its target view. A tap ends the step,
 * clicks the target when asked and tells the listener. Each usage id is shown once until the ids
 * are reset. Animations, sizes and dismiss options are accepted and not used.
 */
package com.wooplr.spotlight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wooplr.spotlight.utils.SpotlightListener;

public class SpotlightView extends FrameLayout {
    private static final String USAGE_IDS = "spotlight_usage_ids";

    private String usageId;
    private boolean performClick;
    private View target;
    private SpotlightListener listener;

    public SpotlightView(Context context) {
        super(context);
    }

    private static SharedPreferences usageIds(Context context) {
        return context.getSharedPreferences(USAGE_IDS, Context.MODE_PRIVATE);
    }

    public void resetAllUsageIds() {
        usageIds(getContext()).edit().clear().apply();
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (performClick && target != null) {
            target.performClick();
        }
        if (listener != null) {
            listener.onUserClicked(usageId);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final SpotlightView spotlight;
        private final TextView heading;
        private final TextView subHeading;
        private int maskColor;
        private int lineColor;

        public Builder(Activity activity) {
            this.activity = activity;
            spotlight = new SpotlightView(activity);
            heading = new TextView(activity);
            subHeading = new TextView(activity);
        }

        public Builder introAnimationDuration(long millis) {
            return this;
        }

        public Builder enableRevealAnimation(boolean enable) {
            return this;
        }

        public Builder performClick(boolean performClick) {
            spotlight.performClick = performClick;
            return this;
        }

        public Builder fadeinTextDuration(long millis) {
            return this;
        }

        public Builder headingTvColor(int color) {
            heading.setTextColor(color);
            return this;
        }

        public Builder headingTvSize(int size) {
            heading.setTextSize(size);
            return this;
        }

        public Builder headingTvText(String text) {
            heading.setText(text);
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            subHeading.setTextColor(color);
            return this;
        }

        public Builder subHeadingTvSize(int size) {
            subHeading.setTextSize(size);
            return this;
        }

        public Builder subHeadingTvText(String text) {
            subHeading.setText(text);
            return this;
        }

        public Builder maskColor(int color) {
            maskColor = color;
            return this;
        }

        public Builder target(View target) {
            spotlight.target = target;
            return this;
        }

        public Builder lineAnimDuration(long millis) {
            return this;
        }

        public Builder lineAndArcColor(int color) {
            lineColor = color;
            return this;
        }

        public Builder dismissOnTouch(boolean dismiss) {
            return this;
        }

        public Builder dismissOnBackPress(boolean dismiss) {
            return this;
        }

        public Builder enableDismissAfterShown(boolean enable) {
            return this;
        }

        public Builder usageId(String usageId) {
            spotlight.usageId = usageId;
            return this;
        }

        public Builder setListener(SpotlightListener listener) {
            spotlight.listener = listener;
            return this;
        }

        /**
         * Shows the step over the activity, unless its usage id was shown before; returns the
         * shown view, or null.
         */
        public SpotlightView show() {
            SharedPreferences ids = usageIds(activity);
            if (ids.getBoolean(spotlight.usageId, false)) {
                return null;
            }
            ids.edit().putBoolean(spotlight.usageId, true).apply();

            spotlight.setBackgroundColor(maskColor);
            if (spotlight.target != null) {
                int[] location = new int[2];
                spotlight.target.getLocationInWindow(location);
                GradientDrawable frame = new GradientDrawable();
                frame.setStroke(6, lineColor);
                View marker = new View(activity);
                marker.setBackground(frame);
                LayoutParams markerParams = new LayoutParams(spotlight.target.getWidth(), spotlight.target.getHeight());
                markerParams.leftMargin = location[0];
                markerParams.topMargin = location[1];
                spotlight.addView(marker, markerParams);
            }

            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(48, 48, 48, 48);
            texts.addView(heading);
            texts.addView(subHeading);
            spotlight.addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            spotlight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    spotlight.dismiss();
                }
            });
            ((ViewGroup) activity.getWindow().getDecorView()).addView(spotlight,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return spotlight;
        }
    }
}
