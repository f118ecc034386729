/*
 * Binds a list of GameLevel to the rows of the level grid. New rows are inflated once and keep
 * their ViewHolder in the row tag, and recycled rows reuse it. Each bind sets the name, rating and
 * text colour from the level's enabled state. It also sets a click listener that starts
 * MainActivity with the level id and name, and only for enabled levels.
 */
package com.brasarex.gameofwords.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brasarex.gameofwords.MainActivity;
import com.brasarex.gameofwords.R;

import java.util.List;

public class LevelAdapter extends ArrayAdapter<GameLevel> {
    int layoutRId;
    Context context;
    List<GameLevel> data = null;
    /**
     * Shared across calls and reassigned on every getView, so it is only meaningful during the
     * current call.
     */
    ViewHolder holder = null;

    public LevelAdapter(Context context, int resource, List<GameLevel> objects) {
        super(context, resource, objects);
        this.layoutRId = resource;
        this.context = context;
        this.data = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            // Casts the context to Activity, so the adapter must be built with an Activity, as
            // StartActivity does.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutRId, parent, false);

            holder = new ViewHolder();
            holder.llMain = row.findViewById(R.id.llMain);
            holder.tvLevelName = row.findViewById(R.id.tvLevelName);
            // The font is set only at inflation, because recycled rows keep it.
            holder.tvLevelName.setTypeface(Common.getAnswerFont(context));
            holder.rbLevelRating = row.findViewById(R.id.rbLevelRating);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final GameLevel level = data.get(position);
        final String levelName = level._levelName;
        holder.tvLevelName.setText(levelName);
        holder.rbLevelRating.setRating(level._rating);

        // A new listener replaces the old one on each bind, so a recycled row never opens the
        // level it showed before.
        holder.llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks on rows with any _enabled value other than 1 do nothing.
                if (level._enabled == 1) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra(Constants.ExtraLevel, level._qid);
                    intent.putExtra(Constants.ExtraLevelName, levelName);
                    context.startActivity(intent);
                }
            }
        });

        // Both branches set a colour, so a recycled row cannot keep the colour of its previous
        // level.
        if (level._enabled == 1) {
            holder.tvLevelName.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            holder.tvLevelName.setTextColor(ContextCompat.getColor(context, R.color.textColor));
        }

        return row;
    }

    public class ViewHolder {
        LinearLayout llMain;
        TextView tvLevelName;
        RatingBar rbLevelRating;
    }
}
