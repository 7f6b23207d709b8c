/*
 * Saves journeys through LocalStoryService to a local CloudServer for a logged-on user, then reads
 * back the newest ones. setUp starts the server and runs SdkStart.once, and tearDown stops the
 * server. logon registers a phone number with the code the server issued and then logs on, which
 * gives the SDK a session. The first test saves two tracks and pages the list by time; the second
 * replaces the session cookie with one the server doesn't know and expects nothing to be saved or
 * listed.
 */
package com.bririrex.app.sdk.bz.paiyouq.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The journeys of LocalStoryService in the cloud stand-in (127.0.0.1:18080, see
 * AccountServiceCloudTest): a finished track is saved for the logged-on user and comes back in the
 * newest-journeys list that the journey screen shows when offline.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoryServiceCloudTest {
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer();
        server.start(18080);
        SdkStart.once();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The code must be requested before registering, and the test asks the server which code it
     * issued; registerUser and logonServer must each return 0.
     */
    private void logon(String phone) {
        AccountService accounts = AppLib.getInstance().userMgr;
        assertEquals(0, accounts.requestVertifyCode(phone));
        User user = new User();
        user.loginName = user.phoneNo = phone;
        user.plainPassword = "secret";
        user.vcode = server.verifyCode(phone);
        assertEquals(0, accounts.registerUser(user));
        User logon = new User();
        logon.loginName = phone;
        logon.plainPassword = "secret";
        assertEquals(0, accounts.logonServer(logon));
    }

    /**
     * Only createTime, mileage and score vary between journeys; duration and BSSID are the same
     * for all of them.
     */
    private static MotionTrack journey(long createTime, int mileage, int score) {
        MotionTrack t = new MotionTrack();
        t.createTime = createTime;
        t.totalTime = 600;
        t.totalMileage = mileage;
        t.score = score;
        t.devBssid = "02:00:00:00:00:08";
        return t;
    }

    @Test
    public void savedJourneysComeBackNewestFirst() throws Exception {
        logon("13800000008");
        LocalStoryService story = LocalStoryService.instance();
        // insertTrack returns the server's id, which is positive and rises, so the second call's
        // id is greater than the first's.
        long first = story.remoteTrackDao.insertTrack(journey(1704100000000L, 12000, 85));
        long second = story.remoteTrackDao.insertTrack(journey(1704200000000L, 3000, 92));
        assertTrue(first > 0 && second > first);

        // The first argument bounds createTime, so the current time includes both journeys; 10
        // caps the count.
        List<Resfrag> newest = story.getRemoteResFrags(System.currentTimeMillis(), 10);
        assertEquals(2, newest.size());
        // the server's id is kept for deleting it; the local id is none
        assertEquals(second, newest.get(0).track.remoteSvrId);
        assertEquals(-1, newest.get(0).track.id);
        assertEquals(92, newest.get(0).track.score);
        // The older journey comes second, and its createTime is returned as commitDate.
        assertEquals(1704100000000L, newest.get(1).commitDate);
        assertEquals(12000, newest.get(1).track.totalMileage);

        // older than the second: the first alone
        assertEquals(1, story.getRemoteResFrags(1704200000000L, 10).size());
    }

    @Test
    public void withoutALiveSessionNoJourneyIsSavedOrListed() throws Exception {
        // The cookie names a session the server doesn't know, whatever an earlier logon left in
        // the shared userMgr.
        AppLib.getInstance().userMgr.cookie = "JSESSIONID=gone";
        LocalStoryService story = LocalStoryService.instance();
        // insertTrack reports the failure as -1, and the list comes back empty rather than null.
        assertEquals(-1, story.remoteTrackDao.insertTrack(journey(1704300000000L, 100, 50)));
        assertTrue(story.getRemoteResFrags(System.currentTimeMillis(), 10).isEmpty());
    }
}
