/*
 * Builds its views in code: a row of four equal cells for score, mileage, time and speed, with the
 * event counts line beneath. updateData fills them from a story's track, or hides the whole layout
 * when there is no track.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.bz.map.util.MapUtils;

import java.util.Locale;

/**
 * The driving summary of a track story: its score, mileage, driving time and average speed, and
 * below them the counts of sudden accelerations, brakes and turns. Built in code.
 */
public class OnRoadDriveScoreLayout extends LinearLayout {
    private TextView scoreText;
    private TextView mileageText;
    private TextView timeText;
    private TextView speedText;
    private TextView eventText;

    public OnRoadDriveScoreLayout(Context context) {
        this(context, null);
    }

    public OnRoadDriveScoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        scoreText = addCell(row);
        mileageText = addCell(row);
        timeText = addCell(row);
        speedText = addCell(row);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        eventText = new TextView(context);
        eventText.setGravity(Gravity.CENTER);
        eventText.setTextColor(Color.GRAY);
        addView(eventText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView addCell(LinearLayout row) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 splits the row evenly among the cells, whatever the length of
        // their text.
        row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        return text;
    }

    /** Shows the event counts row or not. */
    void setEventsVisible(boolean visible) {
        eventText.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows the summary of the story's track; a story without a track shows nothing. */
    public void updateData(Resfrag resfrag) {
        MotionTrack track = resfrag == null ? null : resfrag.track;
        if (track == null) {
            // GONE rather than INVISIBLE, so a story without a track takes no space; a later call
            // with a track shows the layout again.
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        scoreText.setText(String.valueOf(track.score));
        mileageText.setText(MapUtils.formatMileage(track.totalMileage));
        // The 1000L makes the product a long, so a large totalTime cannot overflow an int: 3600
        // becomes 3,600,000.
        timeText.setText(TimeUtils.formatDurationTime(track.totalTime * 1000L));
        speedText.setText(track.avgSpeed + " km/h");
        // Locale.US keeps the digits ASCII whatever the device language; counts of 3, 1 and 0 read
        // as 3 / 1 / 0.
        eventText.setText(String.format(Locale.US, "%d / %d / %d",
                track.accelerationNum, track.brakesNum, track.turnNum));
    }
}
