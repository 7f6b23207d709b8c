/*
 * Opens OnroadDetailActivityVideo under Robolectric with a Resfrag passed in the intent and checks
 * what the page builds from it. The offline test fills a story with two pictures, an accepted
 * traffic event and a web link. It then checks the picture rows, the inflated violation block and
 * the WebActivity intent that the link starts. The online test uses StorageServiceCloudTest
 * helpers to start a CloudServer and log a user on. It publishes the story and one comment, opens
 * the page with the server's story id, and polls the comment list until its first row shows the
 * comment. setUp and tearDown set and clear the application's started flag around each test.
 */
package com.bririrex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.CarInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.ResComment;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageServiceCloudTest;
import com.bririrex.app.sdk.bz.report.model.TrafficEvent;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshListView;
import com.fennera.geometry.R;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A shared story opened from the story list (OnRoadCategoryView.gotoDetailActivity): a reported
 * traffic violation with its pictures, the violation block and the story's web link.
 */
@RunWith(RobolectricTestRunner.class)
public class OnroadDetailActivityTest {

    @Before
    public void setUp() {
        SdkStart.once();
        // The resources are built only once per JVM; later tests see a non-null resMgr and skip
        // this.
        if (AppLib.getInstance().resMgr == null) {
            AppLib.getInstance().preUiInit();
        }
        VideoOperateMgr.init();
        VApplication.getApplication().isInited = true;
    }

    @After
    public void tearDown() {
        VApplication.getApplication().isInited = false;
    }

    @Test
    public void violationStoryShowsItsPicturesViolationAndLink() {
        Resfrag story = new Resfrag();
        story.id = 21;
        story.user = new User();
        story.user.id = 5;
        story.user.loginName = "reporter";
        story.title = "Red light at the crossing";
        story.adLink = "http://127.0.0.1:18080/page";
        // Two pictures are added, so the page is expected to build exactly two rows in imgs_area.
        for (int i = 0; i < 2; i++) {
            ResObj picture = new ResObj();
            picture.type = 1;
            picture.remotePath = "http://127.0.0.1:18080/pic" + i + ".jpg";
            picture.createTime = 1700000000000L;
            story.resobjs.add(picture);
        }
        story.trafficEvt = new TrafficEvent();
        // With an accepted status, the status view inside the violation block is expected to be
        // shown.
        story.trafficEvt.status = TrafficEvent.TRAFFIC_EVT_ACCEPTED;
        story.trafficEvt.wzdes = "Ran a red light";
        story.trafficEvt.location = "Main Street";
        story.trafficEvt.carInfo = new CarInfo();
        story.trafficEvt.carInfo.plate = "A12345";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnroadDetailActivityVideo.class);
        // The cast makes the compiler choose the Parcelable overload of putExtra.
        intent.putExtra("extra_resfrag", (Parcelable) story);
        // The image cache size is passed as 640 by 360.
        intent.putExtra("extra_image_cache_width", 640);
        intent.putExtra("extra_image_cache_height", 360);

        ActivityController<OnroadDetailActivityVideo> screen = Robolectric.buildActivity(OnroadDetailActivityVideo.class, intent).setup();
        OnroadDetailActivityVideo detail = screen.get();
        // Flushes the tasks posted while the page was set up, including the inflation of the stubs
        // checked below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(detail.isFinishing());
        // one picture a row, each in its image view
        ViewGroup pictures = detail.findViewById(R.id.imgs_area);
        assertEquals(2, pictures.getChildCount());
        assertTrue(pictures.getChildAt(0).findViewById(R.id.imgView) instanceof VNetworkImageView);
        // the violation block from its stub
        View violation = detail.findViewById(R.id.traffic_event_after_inflater);
        // isShown is true only when the view and every ancestor are visible and attached, so this
        // also proves the stub was inflated into the page.
        assertTrue(violation.isShown());
        assertEquals("A12345", ((TextView) violation.findViewById(R.id.traffic_car_plate)).getText().toString());
        assertEquals("Ran a red light", ((TextView) violation.findViewById(R.id.traffic_violation_type)).getText().toString());
        assertEquals("Main Street", ((TextView) violation.findViewById(R.id.traffic_violation_site)).getText().toString());
        assertTrue(violation.findViewById(R.id.traffic_violation_status).isShown());
        // the web link from its stub opens the story's page
        View link = detail.findViewById(R.id.web_url_after_inflater);
        assertTrue(link.isShown());
        link.performClick();
        // Robolectric records started activities instead of launching them. If the click started
        // nothing, this returns null and the next line throws.
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(story.adLink, web.getStringExtra("web_url"));
        screen.pause().stop().destroy();
    }

    /** A published violation report opened online: the page fetches it again and shows its comments. */
    @Test
    public void publishedViolationStoryOpenedOnlineShowsItsComments() throws Exception {
        // The helper starts the cloud server that the logon and storage calls below talk to.
        CloudServer cloud = StorageServiceCloudTest.startCloud();
        try {
            Resfrag story = new Resfrag();
            // Logging on first gives the story a server user, which the publish call needs as its
            // author.
            story.user = StorageServiceCloudTest.logon(cloud, "13900000021");
            story.des = "Red light at the crossing";
            ResObj picture = new ResObj();
            picture.type = 1;
            picture.remotePath = "http://127.0.0.1:18080/pic0.jpg";
            story.resobjs.add(picture);
            story.trafficEvt = new TrafficEvent();
            story.trafficEvt.status = TrafficEvent.TRAFFIC_EVT_ACCEPTED;
            story.trafficEvt.wzdes = "Ran a red light";
            story.trafficEvt.carInfo = new CarInfo();
            story.trafficEvt.carInfo.plate = "A12345";
            StorageService storage = AppLib.getInstance().userMgr.storageMgr;
            // The publish call's result carries the story's share link in obj, and the page is
            // later opened with that link kept on the story.
            story.remoteLink = storage.insertResFrag2Svr(story).obj;
            // The id is the text after SHARE_URL_PRE; for example, the prefix followed by "7"
            // gives id 7. Anything non-numeric there throws NumberFormatException.
            story.id = Long.parseLong(story.remoteLink.substring(ServerApiV1.SHARE_URL_PRE.length()));
            ResComment comment = new ResComment();
            comment.fragId = story.id;
            comment.comment = "Saw it too";
            // The comment is tied to the story through fragId, and 0 is the success code the
            // assertion expects.
            assertEquals(0, storage.insertResComment2Svr(comment));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnroadDetailActivityVideo.class);
            intent.putExtra("extra_resfrag", (Parcelable) story);

            ActivityController<OnroadDetailActivityVideo> screen = Robolectric.buildActivity(OnroadDetailActivityVideo.class, intent).setup();
            // The pull-to-refresh widget wraps a ListView that has header views, so its adapter is
            // a HeaderViewListAdapter, and the comments adapter is the wrapped one.
            ListView list = ((PullToRefreshListView) screen.get().findViewById(R.id.onroad_detail_pull_refresh_list)).getRefreshableView();
            ListAdapter comments = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // The first row is bound again on each pass, reusing the same view as convertView. A
            // visible content_layout is taken as the sign that the row now holds a loaded comment.
            // That allows up to 500 passes of 20 ms, about 10 s, before the text check runs anyway
            // and fails.
            View row = comments.getView(0, null, list);
            for (int i = 0; i < 500 && row.findViewById(R.id.content_layout).getVisibility() != View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                row = comments.getView(0, row, list);
            }
            assertEquals("Saw it too", ((TextView) row.findViewById(R.id.comment_datail)).getText().toString());
            screen.pause().stop().destroy();
        } finally {
            cloud.stop();
        }
    }
}
