/*
 * Loads a recorded GPS track from its file on a pool thread, fits it into the view and draws it as
 * a blurred line with a circle. The projection (view centre, track centre, degrees per pixel)
 * lives in static fields, so the public computePoint lets other views such as VMarkerView place
 * coordinates on the same pixels. Each load runs against its own TrackStatus. updateTrack cancels
 * the old status on a track or size change, and the worker commits only under the view's lock if
 * not cancelled. One registered callback is fired with true when a load becomes ready.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VLatLngBounds;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.io.File;
import java.util.List;

public class VTrackView extends View {

    private Context mContext;
    private Paint linePaint = new Paint();
    private Paint startCirclePaint = new Paint();
    private Point startPoint;
    private PaintFlagsDrawFilter pfdFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    private TrackStatus status = new TrackStatus();
    private int width, height;
    private VCallBack callBack;

    /**
     * Static, so every instance shares one projection; init resets the centre fields, and
     * pixelSpan stays zero until a load commits.
     */
    private static double pixelSpan;
    private static Point centerPoint = new Point(0, 0);
    private static VLatLng centerLg = new VLatLng();


    public VTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public static void disableHardwareRendering(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void drawTrackToPath(TrackStatus status) {
        List<VLatLng> listCurGpsReal = MapUtils.getLatlngs(new File(status.track.getTrackFilePath()));
        // Fewer than two points returns without marking the status ready, so isLineOk stays false.
        if (listCurGpsReal.size() < 2)
            return;
        VLatLngBounds builder = new VLatLngBounds();
        for (VLatLng latlng : listCurGpsReal) {
            builder.putLagLng(latlng);
        }
        VLatLng center = builder.getCenter();
        int mapWidth = width * 8 / 10;
        int mapHeight = height * 8 / 10;
        // Degrees per pixel, taking the larger ratio so both extents fit in 80% of the view; e.g.
        // a 500x400 view gives 400x320, a latitude span of 0.032 gives 0.0001 and a longitude span
        // of 0.02 gives 0.00005, so span is 0.0001.
        double span = Math.max(builder.getLatitudeSpan() / mapHeight, builder.getLongitudeSpan() / mapWidth);
        Path line = new Path();
        Point p = new Point();
        computePoint(listCurGpsReal.get(0), p, center, span);
        startPoint = p;
        int xUse = p.x;
        int yUse = p.y;
        line.moveTo(xUse, yUse);
        for (int i = 1, size = listCurGpsReal.size(); i < size; i++) {
            computePoint(listCurGpsReal.get(i), p, center, span);
            // Points that project onto the same pixel as the previous one add no segment.
            if (xUse != p.x || yUse != p.y) {
                xUse = p.x;
                yUse = p.y;
                line.lineTo(xUse, yUse);
            }
        }
        // Commits under the same lock that updateTrack holds, so a replaced, cancelled status
        // never publishes its span or path.
        synchronized (this) {
            if (status.cancelled)
                return;
            centerLg = center;
            pixelSpan = span;
            status.loadState = TrackStatus.LOADSTATE_READY;
            status.path = line;
        }
    }

    private void computePoint(VLatLng latLng, Point outPoint, VLatLng center, double span) {
        outPoint.x = (int) (centerPoint.x + (latLng.longitude - center.longitude) / span);
        // Screen y grows downward, so latitude is subtracted to keep north up; with span 0.0001, a
        // point 0.001 north of centre lands 10 pixels above centerPoint.
        outPoint.y = (int) (centerPoint.y - (latLng.latitude - center.latitude) / span);
    }

    private void init(Context context) {
        mContext = context;
        centerPoint = new Point(0, 0);
        centerLg = new VLatLng();

        int theme = getResources().getColor(R.color.color_blue_20eefc);
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER);

        linePaint.setMaskFilter(blurMaskFilter);
        linePaint.setColor(theme);
        linePaint.setStrokeWidth(10);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

        startCirclePaint.setMaskFilter(blurMaskFilter);
        startCirclePaint.setColor(theme);
        startCirclePaint.setStyle(Paint.Style.FILL);
    }

    public void addCallback(VCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Uses the last committed projection; null inputs leave outPoint untouched.
     */
    public void computePoint(VLatLng latLng, Point outPoint) {
        if (latLng == null || outPoint == null)
            return;
        outPoint.x = (int) (centerPoint.x + (latLng.longitude - centerLg.longitude) / pixelSpan);
        outPoint.y = (int) (centerPoint.y - (latLng.latitude - centerLg.latitude) / pixelSpan);
    }

    @Override
    public void invalidate() {
        // Posts the real invalidate to the application's UI handler so the loader thread can call
        // it.
        VApplication.getApplication().globalUiHanlder.post(new Runnable() {
            @Override
            public void run() {
                VTrackView.super.invalidate();
            }
        });
    }

    public boolean isLineOk() {
        return status.isReady();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sets a software layer on every draw, which the blur mask filter on both paints needs in
        // order to render.
        disableHardwareRendering(this);
        canvas.setDrawFilter(pfdFilter);
        // status.path is empty until a load commits, so no line shows before then.
        canvas.drawPath(status.path, linePaint);
        if (startPoint != null)
            canvas.drawCircle(startPoint.x, startPoint.y, 10, startCirclePaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reproject only on a real, non-zero size change; the track is reloaded at the new size.
        if ((width != getWidth() || height != getHeight()) && getWidth() != 0 && getHeight() != 0) {
            width = getWidth();
            height = getHeight();
            // The track centre maps here, to the middle of the view.
            centerPoint = new Point(width / 2, height / 2);
            updateTrack(status.track, true);
        }
    }

    public synchronized void updateTrack(GpsTrack newTrack, boolean forceReload) {
        if (newTrack == null)
            return;
        // With no size yet, the track is only recorded; onLayout later reloads it with
        // forceReload.
        if (width != 0 && height != 0) {
            if (!newTrack.equals(status.track) || forceReload) {
                status.cancelled = true;
                status = new TrackStatus();
                status.track = newTrack;
            } else if (status.loadState != 0) {
                invalidate();
                return;
            }
            invalidate();
            status.loadState = TrackStatus.LOADSTATE_LOADING;

            VThreadPool.start(new VRunnable("view_trace") {
                // Captures the status at start so that a later replacement in updateTrack does not
                // redirect this load.
                TrackStatus snapshot = status;

                @Override
                public void vrun() {
                    try {
                        drawTrackToPath(snapshot);
                        // Fires at most once per registration, because the slot is cleared after
                        // calling it.
                        if (callBack != null && snapshot.isReady()) {
                            callBack.callBack(true);
                            callBack = null;
                        }
                    } catch (Exception e) {
                        // A failed load is marked cancelled and stays in the loading state, so
                        // isLineOk remains false.
                        snapshot.cancelled = true;
                    }
                    invalidate();
                }

            });
            return;
        } else {
            if (!newTrack.equals(status.track)) {
                status.cancelled = true;
                status = new TrackStatus();
                status.track = newTrack;
            }
        }

    }

    private static class TrackStatus {
        static final int LOADSTATE_LOADING = 1;
        static final int LOADSTATE_READY = 2;
        boolean cancelled = false;
        //0-init,1-loading,2-ready
        int loadState = 0;
        GpsTrack track;
        Path path = new Path();

        boolean isReady() {
            return loadState == LOADSTATE_READY;
        }

    }

}
