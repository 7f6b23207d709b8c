/*
 * Exercises community sharing through StorageService against a CloudServer on the fixed port
 * 18080. A single static server is shared by the class: the first setUp starts it through
 * startCloud, and stopServer stops it after the last test. startCloud, logon and admin are public
 * static so that other test classes can reuse them. Each test logs users on, publishes stories
 * built by story(), and checks marks, counts and listings. Actions count for whichever user logged
 * on last, so the order of logons in a test decides who likes, comments or reads.
 */
package com.bririrex.app.sdk.bz.paiyouq.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.ResComment;
import com.bririrex.app.sdk.bz.paiyouq.model.ResEnshrine;
import com.bririrex.app.sdk.bz.paiyouq.model.ResFav;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.ResfragCategory;
import com.bririrex.app.sdk.bz.paiyouq.model.ResfragMsg;
import com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.listener.ISvrUploadListener;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.sharedata.VSDK;
import com.fennera.geometry.R;
import com.fennera.geometry.SdkStart;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Community sharing (OnRoad) through AccountService.storageMgr against the cloud stand-in on
 * 127.0.0.1:18080: a story is published and read back, then liked, commented and collected by
 * another user, as the OnRoad screens do it.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageServiceCloudTest {
    /**
     * Static so all tests of the class share one server; reset to null in stopServer so a later
     * setUp would start a new one.
     */
    private static CloudServer server;
    private AccountService accounts;
    private StorageService storage;

    /** The cloud server and, once per sandbox, the app's start: VSDK.initServerApi then firstInit. */
    public static CloudServer startCloud() throws Exception {
        // Needed only to read the server address string resource.
        Application app = RuntimeEnvironment.getApplication();
        CloudServer cloud = new CloudServer();
        // the port may be held a moment by another run's server: wait for it
        for (int tries = 0; ; tries++) {
            try {
                cloud.start(18080);
                break;
            } catch (java.net.BindException e) {
                if (tries == 60) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        SdkStart.once();
        // the cloud storage address is a setting too (VSDK.setServerBase): CloudService reads it when it starts
        VSDK.setServerBase(app.getString(R.string.vyou_server_api_pre_release_http));
        // Runs after setServerBase so the cloud manager picks up the local address.
        AppLib.getInstance().cloudMgr.preInit();
        // Fails early if the login URL built from the configured base does not point at the local
        // server.
        assertEquals("http://127.0.0.1:18080/api/v1/account/login", ServerApiV1.SERVER_LOGIN);
        return cloud;
    }

    /** Registers the phone number on the cloud (with the code it made) and logs it on. */
    public static User logon(CloudServer cloud, String phone) {
        AccountService accounts = AppLib.getInstance().userMgr;
        // Makes the server issue a code, which verifyCode reads back below in place of an SMS.
        accounts.requestVertifyCode(phone);
        User user = new User();
        user.loginName = phone;
        user.phoneNo = phone;
        user.plainPassword = "secret";
        user.vcode = cloud.verifyCode(phone);
        // Its result is not checked, so logging on a number that is already registered, as several
        // tests do, depends only on logonServer.
        accounts.registerUser(user);
        // A fresh User holding just the name and password, as a login form would send.
        User logon = new User();
        logon.loginName = phone;
        logon.plainPassword = "secret";
        assertEquals(0, accounts.logonServer(logon));
        // Returns the account's current user as the server filled it in, not the logon object.
        return accounts.getUser();
    }

    /** Puts a record of the cloud's tables (rules, goods ...) through its /admin path. */
    public static void admin(String kindKey, String json) throws Exception {
        // A plain HTTP call that goes around the app and writes straight into the server's tables.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("http://127.0.0.1:18080/admin/" + kindKey).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        // Reading the response code sends the request; anything other than 200 fails the calling
        // test.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    @Before
    public void setUp() throws Exception {
        // Starts the server on the first test only; later tests reuse it.
        if (server == null) {
            server = startCloud();
        }
        accounts = AppLib.getInstance().userMgr;
        storage = accounts.storageMgr;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * A one-image story whose picture path points at the local server; the first test replaces
     * that path with the uploaded one.
     */
    private static Resfrag story(String des) {
        Resfrag frag = new Resfrag();
        frag.des = des;
        frag.contentType = Resfrag.CONTENT_TYPE_IMAGE;
        ResObj img = new ResObj();
        img.type = 1;
        img.name = "20240101120000_B.jpg";
        img.remotePath = "http://127.0.0.1:18080/ddp-imgs/a.jpg";
        frag.resobjs.add(img);
        return frag;
    }

    /**
     * The author uploads and publishes, then a second user likes, comments and collects; every
     * count afterwards reflects that one reader.
     */
    @Test
    public void publishesAStoryThatOthersLikeCommentAndCollect() throws Exception {
        User author = logon(server, "13900000001");
        // the picture goes to the cloud storage first (ShareUploadHandler -> storageMgr.upload)
        File picture = File.createTempFile("share", ".png");
        // An 8×6 image filled in a single colour, so its average colour is that colour, checked
        // below as white.
        java.awt.image.BufferedImage white = new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB);
        white.getGraphics().fillRect(0, 0, 8, 6);
        javax.imageio.ImageIO.write(white, "png", picture);
        UploadInfo upload = new UploadInfo();
        upload.resType = 1;
        upload.localPath = picture.getAbsolutePath();
        // A one-slot array lets the anonymous listener hand back either the UploadInfo or the
        // exception.
        final Object[] done = new Object[1];
        storage.upload(upload, new ISvrUploadListener() {
            @Override
            public void onStart(Object data) {
            }

            @Override
            public void onUploadSize(Object data) {
            }

            @Override
            public void onFinish(Object data) {
                done[0] = data;
            }

            @Override
            public void onUpError(Object data, Exception e) {
                done[0] = e;
            }
        });
        // Idles the main looper on each pass so work posted to it can run; up to 200 × 50 ms,
        // about 10 s.
        for (int i = 0; i < 200 && done[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The message shows the exception when the upload failed instead of finishing.
        assertTrue(String.valueOf(done[0]), done[0] instanceof UploadInfo);
        Resfrag shared = story("A sunny morning drive by the lake");
        // The published story points at the uploaded copy, not at the fixed path set by story().
        shared.resobjs.get(0).remotePath = ((UploadInfo) done[0]).remotePath;
        // the storage's image service gave the picture's average colour
        assertEquals("0xffffff", ((UploadInfo) done[0]).imageAve);
        SvrRstWrapper<String> published = storage.insertResFrag2Svr(shared);
        assertEquals(0, published.faultNo);
        assertTrue(published.obj, published.obj.startsWith(ServerApiV1.SHARE_URL_PRE));
        // The id is whatever follows SHARE_URL_PRE in the returned link; for the prefix followed
        // by 42 it parses to 42.
        long id = Long.parseLong(published.obj.substring(ServerApiV1.SHARE_URL_PRE.length()));

        // From here on, the second user is the current one, so the like, comment and collect are
        // theirs.
        User reader = logon(server, "13900000002");
        List<Resfrag> hot = storage.queryHotFrag(1, 10);
        assertEquals(id, hot.get(0).id);
        assertEquals(author.id, hot.get(0).user.id);
        // ResFragDao derives the title from the description: ten characters and an ellipsis
        assertEquals("A sunny mo\u2026\u2026", hot.get(0).title);
        // Checked before the reader likes the story, so it has to be false here.
        assertFalse(hot.get(0).favByMe);

        ResFav fav = new ResFav();
        fav.fragId = id;
        // true adds the mark; the story id is given both in the object and as an argument.
        assertEquals(0, storage.optResFav(fav, true, id));
        assertTrue(storage.isFavFragment(id));
        // the story's page lists who liked it
        assertEquals(reader.id, storage.fragDao.queryFavUser(id, 1, 6).get(0).id);
        ResComment comment = new ResComment();
        comment.fragId = id;
        comment.comment = "Lovely road";
        assertEquals(0, storage.insertResComment2Svr(comment));
        ResEnshrine keep = new ResEnshrine();
        keep.fragId = id;
        assertEquals(0, storage.optResEnshrine(keep, true, id));

        // Read after all three actions, so each count is exactly 1 and both flags belong to the
        // reader.
        Resfrag seen = storage.querySingleFrag(id).obj;
        assertEquals(1, seen.favCount);
        assertEquals(1, seen.commentCount);
        assertTrue(seen.favByMe);
        assertTrue(seen.enshrineByMe);
        List<ResComment> comments = storage.queryResComments(id, 1, 10);
        assertEquals("Lovely road", comments.get(0).comment);
        // the picture is served from where the upload said
        java.net.HttpURLConnection get = (java.net.HttpURLConnection)
                new java.net.URL(seen.resobjs.get(0).remotePath).openConnection();
        // The URL is the failure message, so a bad path shows up directly.
        assertEquals(seen.resobjs.get(0).remotePath, 200, get.getResponseCode());
        assertTrue(get.getContentLength() > 0);
        assertEquals(reader.id, comments.get(0).user.id);
        // The reader's collection list has this story first.
        assertEquals(id, storage.queryEnshireFragByUser(1, 10, reader.id).get(0).id);
        // the personal home pages count the author's stories and the reader's collections
        assertEquals(1, storage.fragDao.queryUserFragCount(author.id));
        assertEquals(1, storage.fragDao.queryUserEnshriseCount(reader.id));
    }

    @Test
    public void anUploadToS3AnswersItsListener() throws Exception {
        VSDK.initS3("us-east-1:00000000-0000-0000-0000-000000000000", "http://127.0.0.1:18080/", "", "US_EAST_1");
        UploadInfo upload = new UploadInfo();
        upload.resType = UploadInfo.RES_TYPE_GPS;
        upload.localPath = File.createTempFile("track", ".gps").getAbsolutePath();
        final Exception[] failed = new Exception[1];
        AppLib.getInstance().cloudMgr.upload2S3(upload, new ISvrUploadListener() {
            public void onStart(Object data) {
            }

            public void onUploadSize(Object data) {
            }

            public void onFinish(Object data) {
            }

            public void onUpError(Object data, Exception e) {
                failed[0] = e;
            }
        });
        // A single idle is enough for the listener's error to arrive here.
        shadowOf(Looper.getMainLooper()).idle();
        // no S3 bucket is named here, so the S3 manager refuses the token
        assertTrue(String.valueOf(failed[0]), failed[0] instanceof IllegalArgumentException);
    }

    /**
     * The author publishes a public and a private story, comments on and likes the public one,
     * then logs out, so every read after that is made with no user logged on.
     */
    @Test
    public void aVisitorReadsAPublicStoryWithItsCommentsAndLikersAndTheUsersToFollow() throws Exception {
        User author = logon(server, "13900000007");
        String url = storage.insertResFrag2Svr(story("Mountain pass")).obj;
        long id = Long.parseLong(url.substring(ServerApiV1.SHARE_URL_PRE.length()));
        Resfrag mine = story("Just for me");
        // This value is what the last assertion expects to hide from a visitor.
        mine.permissionType = 1;
        url = storage.insertResFrag2Svr(mine).obj;
        long hiddenId = Long.parseLong(url.substring(ServerApiV1.SHARE_URL_PRE.length()));
        ResComment comment = new ResComment();
        comment.fragId = id;
        comment.comment = "Great view";
        assertEquals(0, storage.insertResComment2Svr(comment));
        ResFav fav = new ResFav();
        fav.fragId = id;
        assertEquals(0, storage.optResFav(fav, true, id));
        // Logging out makes the reads below those of a visitor.
        assertEquals(0, accounts.logoutServer());

        // the OnRoad tab's users to follow, and a story's detail page
        assertFalse(accounts.queryAttentonRecommendList(0).isEmpty());
        assertEquals("Mountain pass", storage.querySingleFrag(id).obj.des);
        assertEquals("Great view", storage.queryResComments(id, 1, 10).get(0).comment);
        // The author liked their own story, so the author is its first liker.
        assertEquals(author.id, storage.fragDao.queryFavUser(id, 1, 6).get(0).id);
        // a story that only its author may see is not found
        assertNull(storage.querySingleFrag(hiddenId).obj);
    }

    /**
     * Marks are added and then taken back; a second unlike must fail, and reading a deleted story
     * must report a fault.
     */
    @Test
    public void unlikingAndUncollectingTakeTheMarkBackAndAMissingStoryIsToldApart() throws Exception {
        logon(server, "13900000003");
        String url = storage.insertResFrag2Svr(story("Night ride")).obj;
        long id = Long.parseLong(url.substring(ServerApiV1.SHARE_URL_PRE.length()));
        ResFav fav = new ResFav();
        fav.fragId = id;
        ResEnshrine keep = new ResEnshrine();
        keep.fragId = id;
        assertEquals(0, storage.optResFav(fav, true, id));
        assertEquals(0, storage.optResEnshrine(keep, true, id));

        // Taking a mark back needs only the story id; the object argument is null.
        assertEquals(0, storage.optResFav(null, false, id));
        assertEquals(0, storage.optResEnshrine(null, false, id));
        assertFalse(storage.isFavFragment(id));
        assertFalse(storage.isEnshrineFragment(id));
        // The server's count falls back to 0 together with the flags.
        assertEquals(0, storage.querySingleFrag(id).obj.favCount);
        // a second unlike finds no mark: the DAO reports a failure
        assertEquals(-1, storage.optResFav(null, false, id));

        assertTrue(storage.fragDao.isResFragmentExist(id));
        // 0 is the DAO's success result for the delete.
        assertEquals(0, storage.fragDao.deleteFrag(id));
        assertFalse(storage.fragDao.isResFragmentExist(id));
        SvrRstWrapper<Resfrag> gone = storage.querySingleFrag(id);
        // After the delete, the wrapper holds no story, and its faultNo is compared as given.
        assertNull(gone.obj);
        assertEquals(196609, gone.faultNo);
    }

    /**
     * Three stories come back newest first, so page one of size 2 is Story 2 and Story 1, and
     * paging from Story 1's id leaves only Story 0.
     */
    @Test
    public void hotListPagesOlderStoriesFromTheLastOneShown() throws Exception {
        User me = logon(server, "13900000004");
        for (int i = 0; i < 3; i++) {
            assertEquals(0, storage.insertResFrag2Svr(story("Story " + i)).faultNo);
        }
        List<Resfrag> first = storage.queryHotFragByUser(1, 2, me.id);
        assertEquals(2, first.size());
        assertEquals("Story 2", first.get(0).des);
        // The first argument is the id of the last story shown; older stories follow it.
        List<Resfrag> more = storage.queryHotFragByUser(first.get(1).id, 1, 2, me.id);
        assertEquals(1, more.size());
        assertEquals("Story 0", more.get(0).des);
        // Checks only that the general hot list is returned at all.
        assertNotNull(storage.queryHotFrag(1, 10));
    }

    @Test
    public void theOnRoadTabListsTheStoredCategoriesAndCountsTheOwnersStoryMessages() throws Exception {
        User owner = logon(server, "13900000005");
        String url = storage.insertResFrag2Svr(story("Harbour at dawn")).obj;
        long id = Long.parseLong(url.substring(ServerApiV1.SHARE_URL_PRE.length()));
        // The featured category has weight 9 and lists the story; the other has weight 5 and lists
        // no ids.
        admin("category/1", "{\"title\":\"Featured\",\"weight\":9,\"fragIds\":[" + id + "]}");
        admin("category/0", "{\"title\":\"All stories\",\"weight\":5}");
        User reader = logon(server, "13900000006");
        ResFav fav = new ResFav();
        fav.fragId = id;
        assertEquals(0, storage.optResFav(fav, true, id));

        // OnRoadFramgent.updateNewestData: the categories by weight, the featured one above the list
        List<ResfragCategory> categories = storage.queryCategorys();
        // Sorted by ResfragCategory's own ordering; the test expects Featured first.
        Collections.sort(categories);
        assertEquals("Featured", categories.get(0).title);
        assertEquals(ResfragCategory.TOP_TYPE, categories.get(0).type);
        assertEquals(id, categories.get(0).topResFrag.get(0).id);
        // The second category also shows the story first, although its record lists no ids.
        assertEquals(id, categories.get(1).topResFrag.get(0).id);
        // and, for its owner, the messages about the story
        logon(server, "13900000005");
        // A single message, from the reader's like.
        assertEquals(1, storage.countCurUserFragMsg());
        ResfragMsg msg = storage.queryFragMsgByUser(-1, 1, 10, owner.id).get(0);
        assertEquals(reader.id, msg.occurUser.id);
        assertEquals(id, msg.fragId);
    }
}
