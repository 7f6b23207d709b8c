/*
 * Runs against a local cloud server shared by the class: it starts in the first setUp and stops
 * after the last test. The services come from the AppLib singleton, so the logged-on user is
 * whoever logged on last, and each test logs on before acting. A logon fetches that user's new
 * comment messages and stores them. The second test takes a raw payload through
 * VPushMsgHandler.analyze and onPushMsgArrive into the same store and its unread count.
 */
package com.bririrex.app.sdk.bz.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.ResComment;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageServiceCloudTest;
import com.bririrex.app.sdk.bz.push.handler.VPushMsgHandler;
import com.bririrex.app.sdk.bz.push.model.VPushConstant;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Push messages: a user's new messages fetched from the cloud stand-in (StorageService.queryNewComMsgs,
 * which AccountService runs at logon) land in VPushService's store for that user and are marked
 * read on the cloud; a pushed payload goes through VPushMsgHandler into the same store.
 */
@RunWith(RobolectricTestRunner.class)
public class VPushServiceCloudTest {
    /**
     * Static, so one server serves every test; null means it has not started yet or has already
     * stopped.
     */
    private static CloudServer server;
    private VPushService push;
    private StorageService storage;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = StorageServiceCloudTest.startCloud();
        }
        push = AppLib.getInstance().pushMgr;
        storage = AppLib.getInstance().userMgr.storageMgr;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Publishes a story for the current user and returns its id, parsed from the share URL text
     * after SHARE_URL_PRE; for example, that prefix followed by 57 gives 57.
     */
    private long publish(String des) {
        Resfrag frag = new Resfrag();
        frag.des = des;
        String url = storage.insertResFrag2Svr(frag).obj;
        return Long.parseLong(url.substring(ServerApiV1.SHARE_URL_PRE.length()));
    }

    @Test
    public void aCommentOnMyStoryComesAsAMessageStoredForMeAndMarkedRead() {
        StorageServiceCloudTest.logon(server, "13700000001");
        long id = publish("Mountain pass");
        // A different user comments, so the resulting message is addressed to the story's author.
        StorageServiceCloudTest.logon(server, "13700000002");
        ResComment comment = new ResComment();
        comment.fragId = id;
        comment.comment = "Great view";
        assertEquals(0, storage.insertResComment2Svr(comment));

        // logging on fetches the new messages (AccountService -> storageMgr.queryNewComMsgs)
        User author = StorageServiceCloudTest.logon(server, "13700000001");
        // The store may hold messages left by other tests; the last one whose content ends with
        // the comment text is the one taken.
        VPushMsg got = null;
        for (VPushMsg m : push.getPushMsgList()) {
            if (m.msgContent != null && m.msgContent.endsWith("Great view")) {
                got = m;
            }
        }
        assertTrue(got != null);
        assertEquals(author.loginName, got.targetUser.loginName);
        assertEquals(VPushConstant.VPUSH_MSGTYPE_COM, got.msgType);
        // marked read on the cloud: nothing new the next time
        assertTrue(storage.queryNewComMsgs().isEmpty());
        assertFalse(storage.queryWhetherHasNewComMsg());
    }

    @Test
    public void aPushedPayloadIsReadStoredForTheLoggedOnUserAndCounted() {
        StorageServiceCloudTest.logon(server, "13700000004");
        VPushMsg msg = VPushMsgHandler.analyze("{\"msgId\":42,\"msgType\":10,\"msgTheme\":\"Story\",\"msgContent\":\"liked\"}");
        // A payload without a pushId gets this default.
        assertEquals("defualt", msg.pushId);
        int newBefore = push.getNewPushMsgNum();
        // Passing true counts the message as new, which raises the unread number by exactly one.
        push.onPushMsgArrive(msg, true);
        assertEquals(newBefore + 1, push.getNewPushMsgNum());
        // The message is stored under the payload's msgId and bound to the user who was logged on
        // when it arrived.
        assertEquals("liked", push.pushMsgDao.queryMsgById(42).msgContent);
        assertEquals("13700000004", push.pushMsgDao.queryMsgById(42).targetUser.loginName);

        // a payload that is no JSON keeps its text as the content
        assertEquals("plain words", VPushMsgHandler.analyze("plain words").msgContent);
        // An empty payload yields no message at all.
        assertNull(VPushMsgHandler.analyze(""));
    }
}
