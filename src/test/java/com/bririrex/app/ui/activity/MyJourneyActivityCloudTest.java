package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackTotalInfo;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageServiceCloudTest;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshListView;
import com.fennera.geometry.MainLooper;
import com.fennera.geometry.R;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * My journeys (MyJourneyActivity) with the cloud stand-in on 127.0.0.1:18080: the journeys a user
 * saved to the cloud are listed after logon on a phone that holds none, and one opens in
 * TraceDetailActivity, which reads it again from the cloud and whose snapshot button writes the map
 * and the summary pictures as one picture.
 */
@RunWith(RobolectricTestRunner.class)
public class MyJourneyActivityCloudTest {
    private static CloudServer server;

    @AfterClass
    public static void stopServer() {
        VApplication.getApplication().isInited = false;
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private static void idle(int times) throws InterruptedException {
        // Each pass runs the looper and then sleeps 50 ms, so idle(20) gives worker threads about
        // a second of wall time.
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static MotionTrack journey(long createTime, int mileage, int score, String startPos) {
        MotionTrack t = new MotionTrack();
        t.createTime = createTime;
        t.totalTime = 600;
        t.totalMileage = mileage;
        t.score = score;
        t.startPos = startPos;
        t.endPos = startPos;
        t.devBssid = "02:00:00:00:00:08";
        t.gpsDataPath = "http://127.0.0.1:18080/ddp-data/" + createTime + ".gps";
        // with sensor data: the detail offers its snapshot only then
        t.sensorStatus = 1;
        return t;
    }

    /** The shown TextView with this text, or null. */
    private static TextView find(View v, String text) {
        // Searches depth first, parent before children. Hidden views are skipped, and the first
        // match wins.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void savedJourneysAreListedAndOneOpensInItsDetail() throws Exception {
        server = StorageServiceCloudTest.startCloud();
        // Calls preUiInit only when no earlier test has built resMgr.
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        VApplication.getApplication().isInited = true;
        StorageServiceCloudTest.logon(server, "13700000001");
        LocalStoryService story = LocalStoryService.instance();
        // both journeys on one day (yesterday, 10:00 and 11:00), whatever the hour the test runs at
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, 12);
        long now = day.getTimeInMillis();
        // The first journey has POINT_INVAILD as its start. The second has a real position, and
        // its returned id is kept to match the listed row.
        story.remoteTrackDao.insertTrack(journey(now - 7200000L, 12000, 85, MotionTrack.POINT_INVAILD));
        long gps = story.remoteTrackDao.insertTrack(journey(now - 3600000L, 3000, 92, "2232.40000////11403.00000"));
        // logged on again (as on another phone): the newest journeys are fetched at logon
        StorageServiceCloudTest.logon(server, "13700000001");
        idle(20);

        // the list's tasks answer after the screen shows, as on a phone
        List<Runnable> held = new ArrayList<Runnable>();
        // The executor is swapped for a list while the screen is built and put back in finally
        // even if setup throws. The held tasks then run on the real executor.
        Executor executor = SystemUtils.executor;
        SystemUtils.executor = held::add;
        MyJourneyActivity journeys;
        try {
            journeys = Robolectric.buildActivity(MyJourneyActivity.class).setup().get();
        } finally {
            SystemUtils.executor = executor;
        }
        for (Runnable r : held) {
            executor.execute(r);
        }
        idle(20);
        ListView list = ((PullToRefreshListView) journeys.findViewById(R.id.list_view)).getRefreshableView();
        // Exactly two journey rows beyond the header rows.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // a day's journeys are listed oldest first
        int at = list.getHeaderViewsCount() + 1;
        assertEquals(gps, ((Resfrag) list.getAdapter().getItem(at)).track.remoteSvrId);
        // the list's head shows the totals of all the journeys
        assertEquals(15000, TrackTotalInfo.getLastInfo().totalMileage);

        View row = list.getAdapter().getView(at, null, list);
        row.findViewById(R.id.rlyt_position).performClick();
        // The click only records the start; the Intent taken from the shadow builds the detail
        // screen by hand.
        Intent detail = shadowOf(journeys).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(TraceDetailActivity.class.getName(), detail.getComponent().getClassName());
        TraceDetailActivity trace = Robolectric.buildActivity(TraceDetailActivity.class, detail).setup().get();
        // 40 passes, about 2 s, for the detail to read the journey from the cloud.
        idle(40);
        assertFalse(trace.isFinishing());
        // the journey's score, mileage and time as the detail shows them
        assertNotNull(find(trace.getWindow().getDecorView(), "92"));
        // A mileage of 3000 is shown as "3.0".
        assertNotNull(find(trace.getWindow().getDecorView(), "3.0"));

        // a journey whose GPS data is in the cloud is read again from it (TraceDetailActivity, sharing)
        Resfrag again = story.remoteTrackDao.queryDetail((Resfrag) list.getAdapter().getItem(at));
        assertEquals(gps, again.track.remoteSvrId);
        assertEquals(3000, again.track.totalMileage);

        // the detail's snapshot button writes one picture: the map, then the score, speed and property pictures under it
        View capture = trace.findViewById(R.id.capture_img_btn);
        assertTrue(capture.isShown());
        capture.performClick();
        // Advances the clock 3 s so the parts are drawn and the picture is written before the next
        // Intent is read.
        MainLooper.runClock(3000);
        Intent snapshot = shadowOf(trace).getNextStartedActivity();
        assertEquals(TrackDetailSnapshotActivity.class.getName(), snapshot.getComponent().getClassName());
        // The four part heights are added up, and the written picture must be exactly their stack,
        // with no gaps or extra rows.
        int parts = 0;
        for (int id : new int[] {R.id.iv_track_map_bmp, R.id.iv_drive_scroe_bmp, R.id.iv_drive_speed_bmp, R.id.iv_drive_property_bmp}) {
            parts += ((BitmapDrawable) ((ImageView) trace.findViewById(id)).getDrawable()).getBitmap().getHeight();
        }
        Bitmap written = BitmapFactory.decodeFile(snapshot.getStringExtra("bitmap_cache_path"));
        assertEquals(parts, written.getHeight());
        // white where no part draws: right of the score texts (in native graphics they end at x 300 of 320)
        int blank = written.getPixel(written.getWidth() - 5, trace.findViewById(R.id.iv_drive_scroe_bmp).getTop() + 10);
        assertTrue(Integer.toHexString(blank), Color.red(blank) > 200 && Color.green(blank) > 200 && Color.blue(blank) > 200);
    }
}
