/*
 * Draws sport data over a video picture and keeps it in step with playback. It holds one of two
 * data sources at a time: a list of GPS points driving the time, speed and track, or sport
 * recognition arrays driving pitch and lean. Setting one clears the other. The player calls the
 * upDate methods with a frame index as playback moves, totalDlgShow at the end, and resetData or
 * clearData when it starts over or changes video.
 */
package com.bririrex.app.ui.handlerview.ddsport;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.jni.model.output.SR_S_FEATURE_INFO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The sport data laid over a playing video, frame by frame: from the GPS data of the video
 * (setNormalData: speed, time and the track) or from its sport recognition data (setSrData: pitch
 * and lean). At the end of the video totalDlgShow shows the top speed and the length. The same
 * view draws the watermark frames of an exported video (SportHandlerMgr).
 */
public class SportHandlerView extends RelativeLayout {
    /**
     * Time, speed and angles sit in a column at the bottom left, the track at the top right, and
     * the total box in the centre.
     */
    private final TextView timeText, speedText, srText, totalText;
    private final DdTrackHandler trackHandler;
    private List<GpsRmcInfo> normalData;
    private SR_S_FEATURE_INFO srData;
    private long createTime;
    private long videoDuration;
    private int sportType;
    /**
     * Starts true, so the track shows as soon as GPS data arrives unless it is turned off first.
     */
    private boolean needShowTrack = true;
    private boolean fixationView = false;

    public SportHandlerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout info = new LinearLayout(context);
        info.setOrientation(LinearLayout.VERTICAL);
        timeText = newText(context, info);
        speedText = newText(context, info);
        srText = newText(context, info);
        LayoutParams infoLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoLp.addRule(ALIGN_PARENT_LEFT);
        infoLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(info, infoLp);
        trackHandler = new DdTrackHandler(context);
        LayoutParams trackLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        trackLp.addRule(ALIGN_PARENT_RIGHT);
        trackLp.addRule(ALIGN_PARENT_TOP);
        addView(trackHandler, trackLp);
        totalText = new TextView(context);
        totalText.setTextColor(Color.WHITE);
        totalText.setBackgroundColor(0xaa000000);
        totalText.setGravity(Gravity.CENTER);
        totalText.setVisibility(GONE);
        LayoutParams totalLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        totalLp.addRule(CENTER_IN_PARENT);
        addView(totalText, totalLp);
        // The view starts with no data, the track hidden and every text empty.
        clearData();
    }

    private static TextView newText(Context context, LinearLayout parent) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        // The dark shadow keeps the white text readable over a bright picture.
        tv.setShadowLayer(2, 1, 1, Color.BLACK);
        parent.addView(tv);
        return tv;
    }

    /** SportInfo.TYPE_SPORT_NORMAL, _SR or _SRGPS */
    public void setSportType(int type) {
        this.sportType = type;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setVideoDuration(long duration) {
        this.videoDuration = duration;
    }

    public void setNeedShowTrack(boolean show) {
        this.needShowTrack = show;
        // The track needs both the flag and GPS data; turning the flag on with no data keeps it
        // hidden.
        trackHandler.setVisibility(show && normalData != null ? VISIBLE : GONE);
    }

    public void setNormalData(List<GpsRmcInfo> data) {
        normalData = data;
        srData = null;
        // The track is redrawn for the new list even when the flag hides it, so turning the flag
        // on later shows the right track.
        trackHandler.updateTrack(data, false);
        trackHandler.setVisibility(needShowTrack && data != null ? VISIBLE : GONE);
    }

    public void setSrData(SR_S_FEATURE_INFO data, long createTime) {
        srData = data;
        normalData = null;
        this.createTime = createTime;
        trackHandler.setVisibility(GONE);
    }

    /**
     * Shows GPS frame index: refreshCount frames a second, so frame 25 at 10 a second is 2.5 s in.
     */
    public void upDateNormalView(int index, int refreshCount) {
        if (normalData == null || index < 0 || index >= normalData.size()) {
            return;
        }
        // The product is taken in long before dividing, and Math.max treats a refreshCount of 0 or
        // less as 1, so then the index counts seconds. With createTime 0, frame 0 gives time 0,
        // which shows empty.
        showTime(createTime + index * 1000L / Math.max(refreshCount, 1));
        upDateNormalView(normalData.get(index));
    }

    public void upDateNormalView(GpsRmcInfo info) {
        if (info == null) {
            return;
        }
        // An invalid speed blanks the text rather than leaving the last value.
        speedText.setText(info.isValidSpeed ? getContext().getString(R.string.frame_gps_speed, Math.round(info.floorSpeed)) : "");
        if (needShowTrack) {
            trackHandler.updateLocation(info);
        }
    }

    /** Shows sport recognition frame index: pitch and lean in degrees */
    public void upDataSrView(int index) {
        // The one bound on srData.length guards both the pitch and bend arrays.
        if (srData == null || index < 0 || index >= srData.length) {
            return;
        }
        srText.setText(getContext().getString(R.string.sport_sr_angles,
                Math.round(srData.pitch[index]), Math.round(srData.bend[index])));
    }

    private void showTime(long time) {
        // The pattern formats in the device's default time zone and locale.
        timeText.setText(time > 0 ? new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(time)) : "");
    }

    /** The end of the video: top speed of the GPS data and the length */
    public void totalDlgShow() {
        // Invalid speeds are skipped; with no GPS data, as with sport recognition data, the top
        // speed shown is 0.
        int maxSpeed = 0;
        if (normalData != null) {
            for (GpsRmcInfo info : normalData) {
                if (info.isValidSpeed) {
                    maxSpeed = Math.max(maxSpeed, Math.round(info.floorSpeed));
                }
            }
        }
        // Example: 125,400 ms gives 125 s and "02:05". Minutes are not wrapped into hours, so
        // 3,725 s shows as "62:05".
        long seconds = videoDuration / 1000;
        totalText.setText(getContext().getString(R.string.sport_total, maxSpeed,
                String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)));
        totalText.setVisibility(VISIBLE);
    }

    public void totalDlgHide() {
        totalText.setVisibility(GONE);
    }

    /** Back to the start of the video */
    public void resetData() {
        // Keeps the data source, so playback can run again from the start with the same data.
        totalDlgHide();
        timeText.setText("");
        speedText.setText("");
        srText.setText("");
    }

    public void clearData() {
        normalData = null;
        srData = null;
        // Unlike resetData, this also drops the data source.
        trackHandler.setVisibility(GONE);
        resetData();
    }

    /** Size of the picture the data lies over */
    public void setViewWidthAndHight(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // With no layout params yet, as before the view has a parent, the size is left unchanged.
        if (lp != null) {
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    /** Whether the view keeps the size given, rather than following its parent */
    public void setFixationView(boolean fixation) {
        this.fixationView = fixation;
    }

    /** Keeps the data clear of a navigation bar of that width on the right */
    public void setRightLayout(int right) {
        // Only the right padding changes, so this and setTitleLayout can be used together.
        setPadding(getPaddingLeft(), getPaddingTop(), right, getPaddingBottom());
    }

    /** Keeps the data clear of a title of that height on the top */
    public void setTitleLayout(int top) {
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    public void onDestroy() {
        // The track view is the only child with its own cleanup.
        trackHandler.onDestroy();
    }
}
