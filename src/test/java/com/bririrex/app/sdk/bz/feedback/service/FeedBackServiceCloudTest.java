/*
 * Runs FeedBackService against the CloudServer started by StorageServiceCloudTest. The tests cover
 * three paths: a submission with a log zip through an asynchronous upload, plain-text submissions
 * with a live and an expired session, and a reply from another user turning into a push message.
 * The first setUp starts the server for the whole class, and the AfterClass hook stops it. Each
 * test logs on with its own account, so feedbacks from other tests do not show in its counts.
 */
package com.bririrex.app.sdk.bz.feedback.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.feedback.model.Feedback;
import com.bririrex.app.sdk.bz.feedback.model.FeedbackMsg;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageServiceCloudTest;
import com.bririrex.app.sdk.bz.push.model.VPushConstant;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.bz.usermgr.listener.ISvrUploadListener;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Feedback (SlideFeedbackActivity -> FeedBackService) against the cloud stand-in: a feedback with
 * the phone's log zip uploaded to the cloud storage, and one without.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackServiceCloudTest {
    private static CloudServer server;
    private FeedBackService feedbacks;

    @Before
    public void setUp() throws Exception {
        // server is static and is started only while null, so all tests in the class share one
        // CloudServer. stopServer sets it back to null for the next class.
        if (server == null) {
            server = StorageServiceCloudTest.startCloud();
        }
        feedbacks = AppLib.getInstance().fbserver;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Test
    public void aFeedbackGoesToTheCloudWithItsLogZip() throws Exception {
        StorageServiceCloudTest.logon(server, "13400000001");
        // A one-element array lets the anonymous listener record the outcome from its callbacks;
        // null means no callback has come yet.
        final Object[] outcome = new Object[1];
        feedbacks.submitLogFile("The live view froze after a minute", new ISvrUploadListener() {
            @Override
            public void onStart(Object data) {
            }

            @Override
            public void onUploadSize(Object data) {
            }

            @Override
            public void onFinish(Object data) {
                outcome[0] = "finished";
            }

            @Override
            public void onUpError(Object data, Exception e) {
                // An error without an exception is recorded as the string failed, so the final
                // assertion's message shows which failure it was.
                outcome[0] = e != null ? e : "failed";
            }
        });
        // Idles the main looper between sleeps so that callbacks posted to the main thread can
        // run. Up to 400 rounds of 50 ms gives the upload about 20 seconds.
        for (int i = 0; i < 400 && outcome[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("finished", outcome[0]);

        List<Feedback> onCloud = feedbacks.queryAllFeedBacks(1, 10);
        assertEquals(1, onCloud.size());
        Feedback sent = onCloud.get(0);
        // The stored description starts with the user's text followed by a newline, so the service
        // adds further lines after that text.
        assertTrue(sent.feedbackDes, sent.feedbackDes.startsWith("The live view froze after a minute\n"));
        assertTrue(sent.logName, sent.logName.endsWith("_log.zip"));
        // the zip itself is in the cloud storage
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(sent.logName).openConnection();
        assertEquals(sent.logName, 200, get.getResponseCode());
        assertTrue(get.getContentLength() > 0);
    }

    @Test
    public void aFeedbackIsKeptOnThePhoneOnlyOnceTheCloudTookIt() {
        StorageServiceCloudTest.logon(server, "13400000002");
        assertEquals(0, feedbacks.submitFeedback("The map stays blank"));
        assertEquals(1, feedbacks.queryFeedBacksByUser().size());
        int recent = feedbacks.getRecentlyFeedbacks().size();

        // Replacing the cookie with a session the server does not know makes the next submit
        // return -1. Both local lists must stay as they were, because a feedback is kept on the
        // phone only after the cloud has accepted it.
        AppLib.getInstance().userMgr.cookie = "JSESSIONID=gone";
        assertEquals(-1, feedbacks.submitFeedback("Sent on an expired session"));
        assertEquals(1, feedbacks.queryFeedBacksByUser().size());
        assertEquals(recent, feedbacks.getRecentlyFeedbacks().size());
        // the app has logged on again (ServerUtils): the cloud holds the first one only
        List<Feedback> onCloud = feedbacks.queryAllFeedBacks(1, 10);
        // After the failed call the query works again, and the server still has only the first
        // feedback.
        assertEquals(1, onCloud.size());
        assertEquals("The map stays blank", onCloud.get(0).feedbackDes);
    }

    @Test
    public void aReplyToMyFeedbackBecomesAPushMessageUntilRead() {
        User me = StorageServiceCloudTest.logon(server, "13400000003");
        assertEquals(0, feedbacks.submitFeedback("Videos do not download"));
        long theme = feedbacks.queryFeedBacksByUser().get(0).id;

        // A second account posts the reply addressed to the first user; logging back on as that
        // user is what fetches it.
        StorageServiceCloudTest.logon(server, "13400000009");
        FeedbackMsg reply = new FeedbackMsg();
        reply.feedbackId = theme;
        reply.msg = "Please update the firmware";
        reply.replyToUser = me;
        assertEquals(0, feedbacks.insertFeedbackMsg(reply));

        // logging on fetches the new replies (AccountService -> fbMgr.queryNewInteractions)
        StorageServiceCloudTest.logon(server, "13400000003");
        // The push message id is the reply id plus 10000. For example, a reply with id 4 is stored
        // as push message 10004.
        VPushMsg pushed = AppLib.getInstance().pushMgr.pushMsgDao.queryMsgById(reply.id + 10000);
        assertEquals("Please update the firmware", pushed.msgContent);
        assertEquals("Videos do not download", pushed.msgTheme);
        assertEquals(VPushConstant.VPUSH_MSGTYPE_FEEDBACK, pushed.msgType);

        List<FeedbackMsg> fresh = feedbacks.queryNewInteractions();
        assertEquals(1, fresh.size());
        // Clearing isNew and saving it marks the matching push message viewed and leaves no unread
        // feedback message.
        fresh.get(0).isNew = false;
        assertEquals(0, feedbacks.setFbMsgStatu(fresh.get(0)));
        assertTrue(AppLib.getInstance().pushMgr.pushMsgDao.queryMsgById(reply.id + 10000).isViewed);
        assertFalse(feedbacks.queryWhetherHasNewFeedbackMsg());
    }
}
