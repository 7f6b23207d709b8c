/*
 * Wraps an inflated layout of image slots for a track's map, score, speed, elevation and property
 * pictures. Callers fill the slots with bitmaps through the setters, then call getRootViewForBmp
 * to get the laid-out content view for capture. setDriEleRlVisible can drop the elevation block
 * from the layout.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennera.geometry.R;

public class TrackSnapshotView extends LinearLayout {
    private Context context;
    View rootView = null;
    ImageView trackMapImage = null;
    ImageView driveScoreImage = null;
    ImageView driveSpeedImage = null;
    RelativeLayout elevationLayout = null;
    ImageView driveElevationImage = null;
    ImageView drivePropertyImage = null;
    RelativeLayout rootLayout = null;

    public TrackSnapshotView(Context context) {
        super(context);
        initView(context);
    }

    public TrackSnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TrackSnapshotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflates into this view itself and looks up each slot once; every setter depends on these
     * lookups having found their views.
     */
    private void initView(Context context){
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.track_detail_snapshot_layout, this);
        rootLayout = (RelativeLayout)rootView.findViewById(R.id.ll_content);
        trackMapImage = (ImageView)rootView.findViewById(R.id.iv_track_map_bmp);
        driveScoreImage = (ImageView)rootView.findViewById(R.id.iv_drive_scroe_bmp);
        driveSpeedImage = (ImageView)rootView.findViewById(R.id.iv_drive_speed_bmp);
        elevationLayout = (RelativeLayout)rootView.findViewById(R.id.rl_drive_elevation);
        driveElevationImage = (ImageView)rootView.findViewById(R.id.iv_drive_elevation_bmp);
        drivePropertyImage = (ImageView)rootView.findViewById(R.id.iv_drive_property_bmp);
    }

    /**
     * Returns the content layout, not the inflated root, as the view to capture as a bitmap, laid
     * out at the size of the pictures just set (the capture comes before the next layout pass).
     */
    public View getRootViewForBmp(){
        // UNSPECIFIED lets the content take its natural size, such as the map height set in
        // setMapBmp, rather than a size imposed by a parent.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        rootLayout.measure(unspecified, unspecified);
        rootLayout.layout(0, 0, rootLayout.getMeasuredWidth(), rootLayout.getMeasuredHeight());
        return rootLayout;
    }

    public void setDriEleBmp(Bitmap bmp) {
        driveElevationImage.setImageBitmap(bmp);
    }

    /**
     * GONE, unlike INVISIBLE, frees the block's space, so the measured snapshot shrinks.
     */
    public void setDriEleRlVisible(boolean visible) {
        if(visible) {
            elevationLayout.setVisibility(VISIBLE);
        } else {
            elevationLayout.setVisibility(GONE);
        }
    }

    public void setDriProperBmp(Bitmap bmp) {
        drivePropertyImage.setImageBitmap(bmp);
    }

    public void setDriScoreBmp(Bitmap bmp) {
        driveScoreImage.setImageBitmap(bmp);
    }

    public void setDriSpeedBmp(Bitmap bmp) {
        driveSpeedImage.setImageBitmap(bmp);
    }

    /**
     * The map slot is resized to the bitmap's pixel height so the whole map is shown. bmp must not
     * be null, and the slot's layout params must be RelativeLayout params for the cast to succeed.
     */
    public void setMapBmp(Bitmap bmp) {
        final int height = bmp.getHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) trackMapImage.getLayoutParams();
        params.height = height;
        trackMapImage.setLayoutParams(params);
        trackMapImage.setImageBitmap(bmp);
    }
}
