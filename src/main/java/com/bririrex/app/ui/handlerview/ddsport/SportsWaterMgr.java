/*
 * Builds a RelativeLayout of sports watermark widgets from a WatermarkModel, updates them from the
 * GPS samples in the shared sports track, and can snapshot the layout into frame bitmaps. The call
 * order is setWaterMode, then initView (which creates the layout and whichever widgets the model
 * enables), then either updateRealtime per sample index for preview or statrCreatBitmap to render
 * frames. statrCreatBitmap starts a background thread that calls updateRealtime for consecutive
 * indexes and queues each snapshot in a synchronized list. A consumer drains that list through
 * getWaterBimap. The stop flag, the sample index and the running mileage and elevation totals are
 * shared between the caller's thread and that worker.
 */
package com.bririrex.app.ui.handlerview.ddsport;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.ddsport.model.AbsBaseWater;
import com.bririrex.app.sdk.bz.ddsport.model.WatermarkModel;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.ui.widget.ddsport.DDCompass;
import com.bririrex.app.ui.widget.ddsport.DDDialplateView;
import com.bririrex.app.ui.widget.ddsport.DDDrawTextIcon;
import com.bririrex.app.ui.widget.ddsport.DDGsensor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 运动水印视图管理，并生成水印帧图片
 */
public class SportsWaterMgr {
    public static final String TAG = "SportsWaterMgr";

    /**
     * Root container whose children are the enabled widgets. It is created once by initWaterLayout
     * and reused afterwards, and is null until initView passes its model check.
     */
    private RelativeLayout waterLayout;
    /**
     * Queue of rendered frames, filled by the worker thread and drained from index 0 by
     * getWaterBimap. The synchronized wrapper makes each single add, remove or size call atomic
     * across those two threads.
     */
    private List<Bitmap> waterBitmaps;
    // 生成帧素材图片数
    private int waterBimMaxNum;
    /**
     * Frame size passed to every model entry's initData and used as the root layout's size. Each
     * initView call replaces it.
     */
    private int waterWidth;
    private int waterHieght;
    /**
     * Layout and style source for every widget. Its entries also receive localized title and unit
     * strings from the create methods.
     */
    private WatermarkModel waterMode;
    /**
     * Read once from the shared track in setWaterMode. It supplies the peak speed for the dial,
     * and a null value makes initView do nothing.
     */
    private MotionTrack motionTrack;

    /**
     * Widget references. Each one is non-null only when the model enabled it during the last
     * initView, and updateRealtime skips the null ones.
     */
    public DdTrackHandler trackInfoView;
    public DDDrawTextIcon logoInfoView;
    public DDDrawTextIcon directionInfoTextView;
    public DDCompass directionInfoCompassView;
    public DDDrawTextIcon speedInfoTextView;
    public DDDialplateView speedInfoCompassView;
    public DdCurveLineHandler speedInfoCurveView;
    public DDDrawTextIcon elevationInfoTextView;
    public DdCurveLineHandler elevationInfoCurveView;
    public DDDrawTextIcon distanceInfoView;
    /**
     * Running distance, summed by countData between consecutive samples. initView and
     * statrCreatBitmap reset it to 0.
     */
    public int totalMileage = 0;
    public DDDrawTextIcon totalElevationInfoView;
    /**
     * Running net elevation change, the sum of the signed differences between samples, so a
     * descent can make it negative.
     */
    public double addElevation = 0.0d;
    public DDDrawTextIcon gSensorInfoTextView;
    public DDGsensor gSensorInfoComassView;
    /**
     * Once set, updateRealtime returns immediately and the worker loop ends. Only initView clears
     * it, so initView is required before previewing or rendering again after a stop, an onDestry
     * call or running past the last sample.
     */
    private boolean isStopWaterBitmap;
    /**
     * Next sample index the worker thread passes to updateRealtime. It is reset by initView,
     * statrCreatBitmap and onDestry.
     */
    private int curGpsRmcInfoIndex;
    /**
     * Queue depth at which the worker pauses, polling every 50 ms until the consumer lowers the
     * cached size.
     */
    private static int BITMAP_LIST_SIZE = 10;
    /**
     * initView sets this to true and statrCreatBitmap sets it to false; only when it is false does
     * updateRealtime snapshot the layout or queue null placeholders.
     */
    private boolean isPreview = true;// 是否预览添加水印的效果
    private Context mContext;
    /**
     * Cached list size that the worker compares with BITMAP_LIST_SIZE. It is refreshed after each
     * add in updateRealtime and before each remove in getWaterBimap.
     */
    private int waterBitmapSize;// 当前生成的帧数

    public SportsWaterMgr(Context context) {
        mContext = context;
        // A synchronized list is used because frames are added on the worker thread and removed on
        // the consumer's thread.
        waterBitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());
    }

    /**
     * Adds the widgets created by the last initView to the root. ViewGroup draws its children in
     * the order they were added, so a widget added later here paints over an overlapping earlier
     * one; reordering these blocks changes the layering.
     */
    private void addWaterView() {
        if (null != logoInfoView) {
            waterLayout.addView(logoInfoView);
        }
        if (null != trackInfoView) {
            // Both handler views get an invalidate request before being attached, so they draw
            // with the track or curve data set during creation.
            trackInfoView.postInvalidate();
            waterLayout.addView(trackInfoView);
        }
        if (null != speedInfoCompassView) {
            waterLayout.addView(speedInfoCompassView);
        }
        if (null != speedInfoTextView) {
            waterLayout.addView(speedInfoTextView);
        }
        if (null != speedInfoCurveView) {
            waterLayout.addView(speedInfoCurveView);
        }
        if (null != directionInfoCompassView) {
            waterLayout.addView(directionInfoCompassView);
        }
        if (null != directionInfoTextView) {
            waterLayout.addView(directionInfoTextView);
        }
        if (null != distanceInfoView) {
            waterLayout.addView(distanceInfoView);
        }
        if (null != elevationInfoTextView) {
            waterLayout.addView(elevationInfoTextView);
        }
        if (null != elevationInfoCurveView) {
            elevationInfoCurveView.postInvalidate();
            waterLayout.addView(elevationInfoCurveView);
        }
        if (null != totalElevationInfoView) {
            waterLayout.addView(totalElevationInfoView);
        }
        if (null != gSensorInfoTextView) {
            waterLayout.addView(gSensorInfoTextView);
        }
        if (null != gSensorInfoComassView) {
            waterLayout.addView(gSensorInfoComassView);
        }
    }

    /**
     * Creates the root at the frame size on first use. On later calls it removes the old children
     * and replaces the layout params only when the width or height changed.
     */
    private void initWaterLayout() {
        if (waterLayout == null) {
            waterLayout = new RelativeLayout(mContext);
            LayoutParams layoutParams = new LayoutParams(waterWidth, waterHieght);
            waterLayout.setLayoutParams(layoutParams);
        } else {
            // Clearing the children first keeps widgets from a previous initView off the new
            // frame, because addWaterView only appends.
            waterLayout.removeAllViews();
            LayoutParams layoutParams = (LayoutParams) waterLayout.getLayoutParams();
            if (layoutParams.height != waterHieght || layoutParams.width != waterWidth) {
                layoutParams = new LayoutParams(waterWidth, waterHieght);
                waterLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Returns the root for embedding in a preview screen. It is null until initView has run with a
     * model and a track.
     */
    public View getWaterView() {
        return waterLayout;
    }

    /**
     * Rebuilds the whole overlay for a new frame size and orientation and puts the manager back
     * into preview mode. All per-run state is zeroed first, so totals and queued frames from an
     * earlier run are dropped.
     */
    public void initView(int width, int hieght, boolean isLaspace) {
        VLog.v(TAG,
                "initWaterLayout:" + width + " " + hieght + " isLanspace=" + isLaspace + " isPreview" + isPreview + "waterBimMaxNum"
                        + waterBimMaxNum);
        // setWaterMode must have run and the shared track must hold a motion track; otherwise
        // nothing is reset, including the stop flag.
        if (waterMode == null || motionTrack == null) {
            VLog.v(TAG, "null ==waterMode:" + (waterMode == null));
            return;
        }
        isPreview = true;
        waterWidth = width;
        waterHieght = hieght;
        curGpsRmcInfoIndex = 0;
        isStopWaterBitmap = false;
        // Queued frames from a previous run are discarded here, not in statrCreatBitmap.
        waterBitmaps.clear();
        lastIndexGps = null;
        totalMileage = 0;
        addElevation = 0.0d;
        waterBitmapSize = 0;
        initWaterLayout();
        // Every reference is nulled before the create calls, so a widget disabled in the new model
        // is neither added nor updated.
        resetWaterView();
        // Each create method runs its entry's initData with the new size and orientation before
        // reading that entry's size and margins. The create methods must therefore finish before
        // addWaterView.
        createLogoView(isLaspace);
        createTrackView(isLaspace);
        createSpeedInfoView(isLaspace);
        createSpeedCurveInfoView(isLaspace);
        createElevationInfoTextView(isLaspace);
        createElevationInfoCurveView(isLaspace);
        createDistanceInfoView(isLaspace);
        createTotalElevationInfoView(isLaspace);
        createDirectionInfoView(isLaspace);
        createGSensorInfoView(isLaspace);
        addWaterView();
    }

    /**
     * Forgets the previous widgets without detaching them; initWaterLayout has already removed
     * them from the root.
     */
    private void resetWaterView() {
        logoInfoView = null;
        trackInfoView = null;
        speedInfoCompassView = null;
        speedInfoTextView = null;
        speedInfoCurveView = null;
        directionInfoCompassView = null;
        directionInfoTextView = null;
        distanceInfoView = null;
        elevationInfoTextView = null;
        elevationInfoCurveView = null;
        totalElevationInfoView = null;
        gSensorInfoTextView = null;
        gSensorInfoComassView = null;
    }

    /**
     * Stores the model and the maximum frame count, and takes the current motion track from the
     * shared sports track. Call it before initView, and again when the shared track changes.
     */
    public void setWaterMode(WatermarkModel waterMode, int waterBimMaxNum) {
        this.waterMode = waterMode;
        motionTrack = AppLib.getInstance().sportsTrackMgr.curveValue.motionTrack;
        this.waterBimMaxNum = waterBimMaxNum;
    }

    /**
     * logo 显示
     */
    private void createLogoView(boolean isLaspace) {
        // Each create method follows the same pattern. It returns when the entry is absent or not
        // marked for drawing, runs initData, builds the view with the entry's size and margins,
        // writes localized strings into the entry, and then applies the entry as the style.
        if (null == waterMode.logoInfo || !waterMode.logoInfo.isNeedDraw()) {
            return;
        }
        AbsBaseWater absBaseWater = waterMode.logoInfo;
        absBaseWater.initData(waterWidth, waterHieght, isLaspace, absBaseWater.backgroundIconFrame);
        logoInfoView = new DDDrawTextIcon(mContext);
        LayoutParams layoutParams = new LayoutParams(waterMode.logoInfo.viewWidth,
                waterMode.logoInfo.viewHeight);
        layoutParams.leftMargin = waterMode.logoInfo.leftMargin;
        layoutParams.topMargin = waterMode.logoInfo.topMargin;
        layoutParams.width = waterMode.logoInfo.viewWidth;
        layoutParams.height = waterMode.logoInfo.viewHeight;
        logoInfoView.setLayoutParams(layoutParams);
        // The logo title is the application name string resource, written into the shared model
        // entry before the style is applied.
        waterMode.logoInfo.titleFontName = mContext.getString(cn.smssdk.R.string.app_name);
        logoInfoView.setCustomStyle(waterMode.logoInfo);
    }

    /**
     * 里程轨迹显示
     */
    private void createTrackView(boolean isLaspace) {
        if (null == waterMode.trackInfo || !waterMode.trackInfo.isNeedDraw()) {
            return;
        }
        AbsBaseWater absBaseWater = waterMode.trackInfo;
        absBaseWater.initData(waterWidth, waterHieght, isLaspace, absBaseWater.backgroundIconFrame);
        trackInfoView = new DdTrackHandler(mContext);
        LayoutParams layoutParams = new LayoutParams(waterMode.trackInfo.viewWidth,
                waterMode.trackInfo.viewHeight);
        layoutParams.leftMargin = waterMode.trackInfo.leftMargin;
        layoutParams.topMargin = waterMode.trackInfo.topMargin;
        trackInfoView.setLayoutParams(layoutParams);
        trackInfoView.setCustomStyle(waterMode.trackInfo);
        // The track view receives the full track list at creation; updateRealtime later moves only
        // the current location.
        trackInfoView.updateTrack(AppLib.getInstance().sportsTrackMgr.curveValue.gpsRmcInfoTrackList, true);
    }

    /**
     * 当前速度 表盘 显示
     */
    private void createSpeedInfoView(boolean isLaspace) {
        if (null == waterMode.speedInfo || !waterMode.speedInfo.isNeedDraw()) {
            return;
        }
        // For speed, a type of 0 selects the text widget and any other value selects the dial.
        // Direction and G-sensor use the same test, but for them 0 means text and other values
        // mean compass or sensor graphic.
        if (waterMode.speedInfo.type != 0) {
            AbsBaseWater absBaseWater = waterMode.speedInfo;
            absBaseWater.initData(waterWidth, waterHieght, isLaspace, absBaseWater.backgroundIconFrame);
            speedInfoCompassView = new DDDialplateView(mContext);
            LayoutParams layoutParams = new LayoutParams(waterMode.speedInfo.viewWidth,
                    waterMode.speedInfo.viewHeight);
            layoutParams.leftMargin = waterMode.speedInfo.leftMargin;
            layoutParams.topMargin = waterMode.speedInfo.topMargin;
            speedInfoCompassView.setLayoutParams(layoutParams);
            if (waterMode.speedInfo.backgroundIconName != null) {
                speedInfoCompassView.setBackgroundDrawable(waterMode.getFilePathDrawable(waterMode.speedInfo.backgroundIconName));
            }
            // The unit label follows whatever unit resource LengthUtils selects, so the label
            // changes with the user's unit setting at the time initView runs.
            waterMode.speedInfo.unitFontName = mContext.getString(LengthUtils.getKmhOrMilehUnit());
            waterMode.speedInfo.titleFontName = mContext.getString(R.string.device_cur_speed_text2);
            // The dial also receives the motion track's peak speed divided by 1000 along with the
            // style.
            speedInfoCompassView.setCustomStyle(waterMode.speedInfo, motionTrack.peakSpeed / 1000);
        } else {
            AbsBaseWater absBaseWater = waterMode.speedInfo;
            absBaseWater.initData(waterWidth, waterHieght, isLaspace, absBaseWater.backgroundIconFrame);
            speedInfoTextView = new DDDrawTextIcon(mContext);
            LayoutParams layoutParams = new LayoutParams(waterMode.speedInfo.viewWidth,
                    waterMode.speedInfo.viewHeight);
            layoutParams.leftMargin = waterMode.speedInfo.leftMargin;
            layoutParams.topMargin = waterMode.speedInfo.topMargin;
            layoutParams.width = waterMode.speedInfo.viewWidth;
            layoutParams.height = waterMode.speedInfo.viewHeight;
            speedInfoTextView.setLayoutParams(layoutParams);
            if (waterMode.speedInfo.backgroundIconName != null) {
                speedInfoTextView.setBackgroundDrawable(waterMode.getFilePathDrawable(waterMode.speedInfo.backgroundIconName));
            }
            waterMode.speedInfo.unitFontName = mContext.getString(LengthUtils.getKmhOrMilehUnit());
            waterMode.speedInfo.titleFontName = mContext.getString(R.string.device_cur_speed_text2);
            speedInfoTextView.setCustomStyle(waterMode.speedInfo);
        }
    }

    /**
     * 当前速度 曲线 显示
     *
     */
    private void createSpeedCurveInfoView(boolean isLaspace) {
        if (null == waterMode.speedCurveInfo || !waterMode.speedCurveInfo.isNeedDraw()) {
            return;
        }
        AbsBaseWater absBaseWater = waterMode.speedCurveInfo;
        absBaseWater.initData(waterWidth, waterHieght, isLaspace, absBaseWater.backgroundIconFrame);
        speedInfoCurveView = new DdCurveLineHandler(mContext);

        LayoutParams layoutParams = new LayoutParams(waterMode.speedCurveInfo.viewWidth,
                waterMode.speedCurveInfo.viewHeight);
        layoutParams.leftMargin = waterMode.speedCurveInfo.leftMargin;
        layoutParams.topMargin = waterMode.speedCurveInfo.topMargin;
        layoutParams.width = waterMode.speedCurveInfo.viewWidth;
        layoutParams.height = waterMode.speedCurveInfo.viewHeight;
        speedInfoCurveView.setLayoutParams(layoutParams);
        if (waterMode.speedCurveInfo.backgroundIconName != null) {
            speedInfoCurveView.setBackgroundDrawable(waterMode.getFilePathDrawable(waterMode.speedCurveInfo.backgroundIconName));
        }
        waterMode.speedCurveInfo.unitFontName = mContext.getString(LengthUtils.getKmhOrMilehUnit());
        speedInfoCurveView.setCustomStyle(waterMode.speedCurveInfo);
        // The curve is given the shared curve data once; per-sample updates then only pass an
        // index to it.
        speedInfoCurveView.setValue(AppLib.getInstance().sportsTrackMgr.curveValue);
    }

    /**
     * 当前方向 显示
     */
    private void createDirectionInfoView(boolean isLaspace) {
        if (null == waterMode.directionInfo || !waterMode.directionInfo.isNeedDraw()) {
            return;
        }
        if (waterMode.directionInfo.type == 0) {
            AbsBaseWater absBaseWater = waterMode.directionInfo;
            absBaseWater.initData(waterWidth, waterHieght, isLaspace, absBaseWater.backgroundIconFrame);
            directionInfoTextView = new DDDrawTextIcon(mContext);
            LayoutParams layoutParams = new LayoutParams(waterMode.directionInfo.viewWidth,
                    waterMode.directionInfo.viewHeight);
            layoutParams.leftMargin = waterMode.directionInfo.leftMargin;
            layoutParams.topMargin = waterMode.directionInfo.topMargin;
            layoutParams.width = waterMode.directionInfo.viewWidth;
            layoutParams.height = waterMode.directionInfo.viewHeight;
            directionInfoTextView.setLayoutParams(layoutParams);
            if (waterMode.directionInfo.backgroundIconName != null) {
                directionInfoTextView.setBackgroundDrawable(waterMode.getFilePathDrawable(waterMode.directionInfo.backgroundIconName));
            }
            waterMode.directionInfo.titleFontName = mContext.getString(R.string.share_video_dirction_text2);
            // Only the text variant gets a fixed unit string; the compass variant keeps whatever
            // unit the model entry already holds.
            waterMode.directionInfo.unitFontName = "auto";
            directionInfoTextView.setCustomStyle(waterMode.directionInfo);
        } else {
            AbsBaseWater absBaseWater = waterMode.directionInfo;
            absBaseWater.initData(waterWidth, waterHieght, isLaspace, absBaseWater.backgroundIconFrame);
            directionInfoCompassView = new DDCompass(mContext);
            LayoutParams layoutParams = new LayoutParams(waterMode.directionInfo.viewWidth,
                    waterMode.directionInfo.viewHeight);
            layoutParams.leftMargin = waterMode.directionInfo.leftMargin;
            layoutParams.topMargin = waterMode.directionInfo.topMargin;
            layoutParams.width = waterMode.directionInfo.viewWidth;
            layoutParams.height = waterMode.directionInfo.viewHeight;
            directionInfoCompassView.setLayoutParams(layoutParams);
            waterMode.directionInfo.titleFontName = mContext.getString(R.string.share_video_dirction_text2);
            directionInfoCompassView.setCustomStyle(waterMode.directionInfo);
        }

    }

    /**
     * 当前距离 显示
     */
    private void createDistanceInfoView(boolean isLaspace) {
        if (null == waterMode.distanceInfo || !waterMode.distanceInfo.isNeedDraw()) {
            return;
        }
        AbsBaseWater absBaseWater = waterMode.distanceInfo;
        absBaseWater.initData(waterWidth, waterHieght, isLaspace, absBaseWater.backgroundIconFrame);
        distanceInfoView = new DDDrawTextIcon(mContext);

        LayoutParams layoutParams = new LayoutParams(waterMode.distanceInfo.viewWidth,
                waterMode.distanceInfo.viewHeight);
        layoutParams.leftMargin = waterMode.distanceInfo.leftMargin;
        layoutParams.topMargin = waterMode.distanceInfo.topMargin;
        layoutParams.width = waterMode.distanceInfo.viewWidth;
        layoutParams.height = waterMode.distanceInfo.viewHeight;
        distanceInfoView.setLayoutParams(layoutParams);
        // Distance, current elevation, elevation curve and total elevation all take their unit
        // from the meter-or-foot resource chosen by LengthUtils.
        waterMode.distanceInfo.unitFontName = mContext.getString(LengthUtils.getMeterOrFootUnit());
        waterMode.distanceInfo.titleFontName = mContext.getString(R.string.device_total_mileage_text2);
        distanceInfoView.setCustomStyle(waterMode.distanceInfo);
    }

    /**
     * 当前高程 显示
     */
    private void createElevationInfoTextView(boolean isLaspace) {
        if (null == waterMode.elevationInfo || !waterMode.elevationInfo.isNeedDraw()) {
            return;
        }
        AbsBaseWater absBaseWater = waterMode.elevationInfo;
        absBaseWater.initData(waterWidth, waterHieght, isLaspace, absBaseWater.backgroundIconFrame);
        elevationInfoTextView = new DDDrawTextIcon(mContext);
        LayoutParams layoutParams = new LayoutParams(waterMode.elevationInfo.viewWidth,
                waterMode.elevationInfo.viewHeight);
        layoutParams.leftMargin = waterMode.elevationInfo.leftMargin;
        layoutParams.topMargin = waterMode.elevationInfo.topMargin;
        layoutParams.width = waterMode.elevationInfo.viewWidth;
        layoutParams.height = waterMode.elevationInfo.viewHeight;
        elevationInfoTextView.setLayoutParams(layoutParams);
        if (waterMode.elevationInfo.backgroundIconName != null) {
            elevationInfoTextView.setBackgroundDrawable(waterMode.getFilePathDrawable(waterMode.elevationInfo.backgroundIconName));
        }
        waterMode.elevationInfo.unitFontName = mContext.getString(LengthUtils.getMeterOrFootUnit());
        waterMode.elevationInfo.titleFontName = mContext.getString(R.string.track_detail_point_altitude2);
        elevationInfoTextView.setCustomStyle(waterMode.elevationInfo);
    }

    /**
     * 高程 曲线 显示
     *
     */
    private void createElevationInfoCurveView(boolean isLaspace) {
        if (null == waterMode.elevationCurveInfo || !waterMode.elevationCurveInfo.isNeedDraw()) {
            return;
        }
        AbsBaseWater absBaseWater = waterMode.elevationCurveInfo;
        absBaseWater.initData(waterWidth, waterHieght, isLaspace, absBaseWater.backgroundIconFrame);
        elevationInfoCurveView = new DdCurveLineHandler(mContext);

        LayoutParams layoutParams = new LayoutParams(waterMode.elevationCurveInfo.viewWidth,
                waterMode.elevationCurveInfo.viewHeight);
        layoutParams.leftMargin = waterMode.elevationCurveInfo.leftMargin;
        layoutParams.topMargin = waterMode.elevationCurveInfo.topMargin;
        layoutParams.width = waterMode.elevationCurveInfo.viewWidth;
        layoutParams.height = waterMode.elevationCurveInfo.viewHeight;
        elevationInfoCurveView.setLayoutParams(layoutParams);
        if (waterMode.elevationCurveInfo.backgroundIconName != null) {
            elevationInfoCurveView.setBackgroundDrawable(waterMode.getFilePathDrawable(waterMode.elevationCurveInfo.backgroundIconName));
        }
        waterMode.elevationCurveInfo.unitFontName = mContext.getString(LengthUtils.getMeterOrFootUnit());
        waterMode.elevationCurveInfo.titleFontName = mContext.getString(R.string.track_detail_point_altitude2);
        elevationInfoCurveView.setCustomStyle(waterMode.elevationCurveInfo);
        // As with the speed curve, the elevation curve reads its points from the shared curve data
        // and is later advanced by index only.
        elevationInfoCurveView.setValue(AppLib.getInstance().sportsTrackMgr.curveValue);
    }

    /**
     * 总高程 显示
     */
    private void createTotalElevationInfoView(boolean isLaspace) {
        if (null == waterMode.totalElevationInfo || !waterMode.totalElevationInfo.isNeedDraw()) {
            return;
        }
        AbsBaseWater absBaseWater = waterMode.totalElevationInfo;
        absBaseWater.initData(waterWidth, waterHieght, isLaspace, absBaseWater.backgroundIconFrame);
        totalElevationInfoView = new DDDrawTextIcon(mContext);

        LayoutParams layoutParams = new LayoutParams(waterMode.totalElevationInfo.viewWidth,
                waterMode.totalElevationInfo.viewHeight);
        layoutParams.leftMargin = waterMode.totalElevationInfo.leftMargin;
        layoutParams.topMargin = waterMode.totalElevationInfo.topMargin;
        layoutParams.width = waterMode.totalElevationInfo.viewWidth;
        layoutParams.height = waterMode.totalElevationInfo.viewHeight;
        totalElevationInfoView.setLayoutParams(layoutParams);

        waterMode.totalElevationInfo.unitFontName = mContext.getString(LengthUtils.getMeterOrFootUnit());
        waterMode.totalElevationInfo.titleFontName = mContext.getString(R.string.track_detail_total_elevaton_text2);
        totalElevationInfoView.setCustomStyle(waterMode.totalElevationInfo);
    }

    /**
     * G-Sensor 显示
     */
    private void createGSensorInfoView(boolean isLaspace) {
        if (null == waterMode.gsensorInfo || !waterMode.gsensorInfo.isNeedDraw()) {
            return;
        }
        // The text variant can also get a background image; the sensor-graphic variant gets no
        // background from the model.
        if (waterMode.gsensorInfo.type == 0) {
            AbsBaseWater absBaseWater = waterMode.gsensorInfo;
            absBaseWater.initData(waterWidth, waterHieght, isLaspace, absBaseWater.backgroundIconFrame);
            gSensorInfoTextView = new DDDrawTextIcon(mContext);
            LayoutParams layoutParams = new LayoutParams(waterMode.gsensorInfo.viewWidth,
                    waterMode.gsensorInfo.viewHeight);
            layoutParams.leftMargin = waterMode.gsensorInfo.leftMargin;
            layoutParams.topMargin = waterMode.gsensorInfo.topMargin;
            layoutParams.width = waterMode.gsensorInfo.viewWidth;
            layoutParams.height = waterMode.gsensorInfo.viewHeight;
            gSensorInfoTextView.setLayoutParams(layoutParams);
            if (waterMode.gsensorInfo.backgroundIconName != null) {
                gSensorInfoTextView.setBackgroundDrawable(waterMode.getFilePathDrawable(waterMode.gsensorInfo.backgroundIconName));
            }
            waterMode.gsensorInfo.titleFontName = mContext.getString(R.string.share_video_gsensor_text);
            gSensorInfoTextView.setCustomStyle(waterMode.gsensorInfo);
        } else {

            AbsBaseWater absBaseWater = waterMode.gsensorInfo;
            absBaseWater.initData(waterWidth, waterHieght, isLaspace, absBaseWater.backgroundIconFrame);
            gSensorInfoComassView = new DDGsensor(mContext);
            LayoutParams layoutParams = new LayoutParams(waterMode.gsensorInfo.viewWidth,
                    waterMode.gsensorInfo.viewHeight);
            layoutParams.leftMargin = waterMode.gsensorInfo.leftMargin;
            layoutParams.topMargin = waterMode.gsensorInfo.topMargin;
            layoutParams.width = waterMode.gsensorInfo.viewWidth;
            layoutParams.height = waterMode.gsensorInfo.viewHeight;
            gSensorInfoComassView.setLayoutParams(layoutParams);
            waterMode.gsensorInfo.titleFontName = mContext.getString(R.string.share_video_gsensor_text);
            gSensorInfoComassView.setCustomStyle(waterMode.gsensorInfo);
        }

    }

    /**
     * Pushes the sample at index into every live widget and, when not previewing, snapshots the
     * root into the frame queue. Calls for indexes past the end of the sample list, or made after
     * a stop, set or keep the stop flag and return. That flag also ends the worker loop.
     */
    public void updateRealtime(int index) {
        // An empty sample list stops generation at once, so the worker thread exits on its first
        // iteration.
        if (AppLib.getInstance().sportsTrackMgr.curveValue.gpsRmcInfoMarkList.isEmpty()) {
            isStopWaterBitmap = true;
            return;
        }
        // 更新水印
        if (index >= AppLib.getInstance().sportsTrackMgr.curveValue.gpsRmcInfoMarkList.size() || isStopWaterBitmap) {
            VLog.v(TAG, "curGpsRmcInfoIndex>=size,return");
            isStopWaterBitmap = true;
            return;
        }

        GpsRmcInfo gpsRmcInfo = AppLib.getInstance().sportsTrackMgr.curveValue.gpsRmcInfoMarkList.get(index);
        // In render mode a null sample still queues a null frame, which keeps frame positions
        // aligned with sample indexes. getWaterBimap returns null both for that placeholder and
        // for an empty queue.
        if (gpsRmcInfo == null) {
            VLog.v(TAG, "gpsRmcInfo == null,return");
            if (!isPreview) {
                waterBitmaps.add(null);
                waterBitmapSize = waterBitmaps.size();
            }
            return;
        }
        // Totals are updated before the widgets read them, so the distance and total-elevation
        // views show values that include this sample.
        countData(gpsRmcInfo);
        VLog.v(TAG, "updateRealtime:index=" + index + " " + gpsRmcInfo.toString());
        if (trackInfoView != null) {
            trackInfoView.updateLocation(gpsRmcInfo);
        }
        if (speedInfoCompassView != null) {
            speedInfoCompassView.setProgress(gpsRmcInfo.speed());
        }
        if (speedInfoTextView != null) {
            speedInfoTextView.setRotate(gpsRmcInfo.speed());
        }
        if (speedInfoCurveView != null) {
            speedInfoCurveView.setCurNeedTranIndex(index);
        }
        if (directionInfoCompassView != null) {
            directionInfoCompassView.setRotate(gpsRmcInfo.floorDirec);
        }
        if (directionInfoTextView != null) {
            directionInfoTextView.setRotate(gpsRmcInfo.floorDirec);
        }
        if (distanceInfoView != null) {
            distanceInfoView.setRotate(totalMileage);
        }
        // Invalid elevation readings leave the elevation text at its previous value instead of
        // showing the invalid marker.
        if (elevationInfoTextView != null && gpsRmcInfo.elevation != GpsRmcInfo.ELEVATION_INVAILD) {
            elevationInfoTextView.setRotate((float) gpsRmcInfo.elevation);
        }
        if (elevationInfoCurveView != null) {
            elevationInfoCurveView.setCurNeedTranIndex(index);
        }
        if (totalElevationInfoView != null) {
            totalElevationInfoView.setRotate((float) addElevation);
        }

        // Both G-sensor widgets are updated only when the sample carries sensor data that reports
        // itself valid; otherwise they keep their last reading.
        if (gSensorInfoTextView != null && gpsRmcInfo.sensorDatas != null && gpsRmcInfo.sensorDatas.isValidData()) {
            gSensorInfoTextView.setRotate(gpsRmcInfo.sensorDatas.getDescValue());
        }

        if (gSensorInfoComassView != null && gpsRmcInfo.sensorDatas != null && gpsRmcInfo.sensorDatas.isValidData()) {
            gSensorInfoComassView.setCurrentSensorData(gpsRmcInfo.sensorDatas);
        }

        // Stored after every non-null sample, even one without GGA data. The next distance and
        // elevation deltas are therefore measured from this sample.
        lastIndexGps = gpsRmcInfo;

        if(!isPreview){
            // The snapshot is taken on the calling thread, which is the worker in render mode,
            // after all widgets have received this sample.
            Bitmap bitmap = MapUtils.makeBitmapFromView(waterLayout);
            // A failed snapshot is still queued as null, so frame positions stay aligned with
            // sample indexes.
            if(bitmap == null){
                VLog.v(TAG, "null == bitmap"+index);
            }
            waterBitmaps.add(bitmap);
            waterBitmapSize = waterBitmaps.size();
        }
        VLog.v(TAG, "createrBimaping " + index);
    }

    /**
     * 获取在渲染视图一帧的bitmap
     * 
     * @return 没有时返回空
     */
    public Bitmap getWaterBimap() {
        // The cached size is read before removing. With 10 frames queued, one call leaves 9 in the
        // list while the cache still reads 10, so the worker keeps waiting. The next call reads 9
        // and leaves 8, and only then does the worker resume.
        waterBitmapSize = waterBitmaps.size();
        VLog.v(TAG, "waterBitmaps " + waterBitmapSize);
        if (waterBitmapSize > 0) {
            return waterBitmaps.remove(0);
        } else {
            return null;
        }
    }

    /**
     * Switches to render mode, zeroes the totals and the sample index, and starts the worker
     * thread. It does not clear the queue or the stop flag, so initView must run first for frames
     * to be produced.
     */
    public void statrCreatBitmap() {
        isPreview = false;
        lastIndexGps = null;
        totalMileage = 0;
        addElevation = 0.0d;
        waterBitmapSize = 0;
        curGpsRmcInfoIndex =0;
        createWaterBitmap();
    }

    private GpsRmcInfo lastIndexGps;

    /**
     * Adds the distance and the signed elevation difference from the previous sample. For example,
     * a previous elevation of 120.5 and a current one of 118.0 add -2.5. Nothing is added for the
     * first sample after a reset, or when the current sample has no GGA data.
     */
    private void countData(GpsRmcInfo gpsRmcInfo) {
        if (gpsRmcInfo.getGpgga() != null && lastIndexGps != null) {
            totalMileage += MapUtils.getDistance(lastIndexGps, gpsRmcInfo);
            addElevation += gpsRmcInfo.elevation - lastIndexGps.elevation;
        }
    }

    /**
     * Only raises the flag. The worker finishes the iteration it is in, and frames already queued
     * stay available.
     */
    public void stopCreateWaterView() {
        isStopWaterBitmap = true;
    }

    /**
     * Stops generation, drops queued frames and detaches all widgets. The root and widget
     * references are kept, and initView can rebuild from them.
     */
    public void onDestry() {
        isStopWaterBitmap = true;
        curGpsRmcInfoIndex = 0;
        waterBitmaps.clear();
        if (null != waterLayout) {
            waterLayout.removeAllViews();
        }
    }

    /**
     * 生成帧素材的线程
     */
    private void createWaterBitmap() {
        // Producer loop, run on a separately started thread. It renders one frame per sample index
        // until the stop flag is set, which updateRealtime does after the last sample. It pauses
        // while the cached queue size is at BITMAP_LIST_SIZE.
        VRunnable vRunnable = new VRunnable("create_water_bitmap_thread") {
            @Override
            public void vrun() {
                // This is evaluated once, when the thread starts. If waterBimMaxNum is 0, or the
                // queue already holds that many frames, the loop never runs and no frame is made.
                boolean isStop = !(waterBitmaps.size() < waterBimMaxNum);
                while (!isStopWaterBitmap && !isStop) {
                    // The wait compares against the cached size rather than the list itself, so a
                    // pause ends only after getWaterBimap has refreshed the cache.
                    if(waterBitmapSize >= BITMAP_LIST_SIZE){
                        VThreadUtil.sleep(50L);
                        continue;
                    }
                    // The index advances after each call, including calls that queued a null
                    // placeholder, so the N-th queued frame corresponds to sample N.
                    updateRealtime(curGpsRmcInfoIndex);
                    curGpsRmcInfoIndex++;
                }

            }
        };
        vRunnable.start();
    }
}
