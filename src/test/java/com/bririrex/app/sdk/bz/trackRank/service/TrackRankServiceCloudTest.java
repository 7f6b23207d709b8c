/*
 * Runs TrackRankService's driving ranks against the cloud server on port 18080, started through
 * StorageServiceCloudTest. A first user logs on, records two journeys and sees only themselves
 * ranked. A second user logs on, records one journey and follows the first. Each of the second
 * user's lists then holds their own place followed by both users in order. The static server is
 * shared by the class and stopped once, after its last test.
 */
package com.bririrex.app.sdk.bz.trackRank.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageServiceCloudTest;
import com.bririrex.app.sdk.bz.trackRank.model.AllTrackRank;
import com.bririrex.app.sdk.bz.usermgr.model.account.Attention;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The driving ranks (TrackRankActivity's TrackRankService) with the cloud stand-in on
 * 127.0.0.1:18080: among the user and the users they follow, by average journey score, mileage
 * and driving time, each list led by the user's own place.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackRankServiceCloudTest {
    private static CloudServer server;

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Stores one journey stamped with the current time in the local track table; each call comes
     * right after a logon, so the journey counts for the user logged on at that moment.
     */
    private static void drive(int mileage, int seconds, int score) {
        MotionTrack t = new MotionTrack();
        t.createTime = System.currentTimeMillis();
        t.totalMileage = mileage;
        t.totalTime = seconds;
        t.score = score;
        LocalStoryService.instance().remoteTrackDao.insertTrack(t);
    }

    @Test
    public void ranksListTheUserAndTheFollowedUsersByScore() throws Exception {
        server = StorageServiceCloudTest.startCloud();
        AccountService accounts = AppLib.getInstance().userMgr;
        User careful = StorageServiceCloudTest.logon(server, "13700000011");
        drive(20000, 1800, 95);
        drive(10000, 600, 85);
        AllTrackRank alone = AppLib.getInstance().trackRankMgr.getTrackRankFromNetwork();
        assertTrue(alone.isNoFriend);
        // With nobody followed, the own-place entry at index 0 ranks first.
        assertEquals(1, alone.scoreRank.get(0).rank);

        User me = StorageServiceCloudTest.logon(server, "13700000012");
        drive(50000, 3600, 70);
        Attention friend = new Attention();
        friend.id = careful.id;
        assertEquals(0, accounts.doAttentionOpt(friend, true, false));
        assertEquals(1, accounts.queryAttentonNums(me)[1]);

        AllTrackRank ranks = AppLib.getInstance().trackRankMgr.getTrackRankFromNetwork();
        assertFalse(ranks.isNoFriend);
        // the user's own place first, then everyone in order
        assertEquals(me.id, ranks.scoreRank.get(0).user.id);
        // The followed user's journeys average (95 + 85) / 2 = 90 against this user's 70, so this
        // user is second by score; the list is the own place plus two users.
        assertEquals(2, ranks.scoreRank.get(0).rank);
        assertEquals(3, ranks.scoreRank.size());
        assertEquals(careful.id, ranks.scoreRank.get(1).user.id);
        assertEquals(90, ranks.scoreRank.get(1).score);
        assertEquals(70, ranks.scoreRank.get(2).score);
        // By mileage this user leads with 50000 against 20000 + 10000 = 30000, so the own place is
        // rank 1.
        assertEquals(1, ranks.mileageRank.get(0).rank);
        assertEquals(50000, ranks.mileageRank.get(0).mileage);
        // By time this user's 3600 seconds come first, so index 2, after the own place and this
        // user, is the followed user's 1800 + 600 = 2400.
        assertEquals(2400, ranks.timeRank.get(2).time);
    }
}
