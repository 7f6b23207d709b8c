package com.bririrex.app.sdk.bz.usermgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageServiceCloudTest;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.task.TaskInfo;
import com.bririrex.app.sdk.bz.usermgr.model.task.TaskProgress;
import com.bririrex.app.sdk.sharedata.VParams;
import com.fennera.stubs.cloud.CloudServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Points and levels: at logon AccountService fetches the levels and the task rules (GradeService,
 * TaskService); a finished task earns the gold of its rule as many times a day as the rule allows;
 * the app's use time earns experience, and with it the level.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskServiceCloudTest {
    private static CloudServer server;
    private AccountService accounts;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = StorageServiceCloudTest.startCloud();
            StorageServiceCloudTest.admin("grade/rules-1", "[{\"code\":1,\"rule\":5,\"maxNumber\":2},{\"code\":2,\"rule\":20,\"maxNumber\":1}]");
            StorageServiceCloudTest.admin("grade/levels", "[{\"maxExp\":100},{\"maxExp\":300},{\"maxExp\":800}]");
            // the app's use time: a point a minute, at most 200 a day
            StorageServiceCloudTest.admin("grade/rules", "[{\"code\":21,\"rule\":60,\"maxNumber\":200}]");
        }
        accounts = AppLib.getInstance().userMgr;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Test
    public void aFinishedTaskEarnsItsGoldUpToItsDailyNumber() throws Exception {
        User me = StorageServiceCloudTest.logon(server, "13600000001");
        assertEquals(3, accounts.gradeMgr.getLevels().size());
        assertEquals(300.0, accounts.gradeMgr.getLevels().get(1).maxExp, 0);
        assertEquals(2, accounts.taskMgr.getTaskRules().size());

        TaskService tasks = accounts.taskMgr;
        assertEquals(0, tasks.completeTask(1));
        assertEquals(0, tasks.completeTask(1));
        assertEquals(-3, tasks.completeTask(1));
        assertEquals(0, tasks.completeTask(2));
        assertEquals(0, tasks.queryUserTaskInfo());
        assertEquals(30, tasks.getUserTask().gold);
        // the Mine tab shows the gold and the user's coupons
        StorageServiceCloudTest.admin("coupon/1", "{\"userId\":" + me.id + "}");
        int[] goldAndCoupons = accounts.queryGoldAndCouponNums();
        assertEquals(30, goldAndCoupons[0]);
        assertEquals(1, goldAndCoupons[1]);
        TaskProgress first = tasks.getUserTask().normalTasks.get(0);
        assertEquals(1, first.code);
        assertEquals(2, first.progress);
    }

    @Test
    public void theTaskInfoAfterAFinishedTaskIsNotEqualToTheOneBefore() {
        StorageServiceCloudTest.logon(server, "13600000004");
        TaskService tasks = accounts.taskMgr;
        assertEquals(0, tasks.queryUserTaskInfo());
        TaskInfo before = tasks.getUserTask();
        assertEquals(0, tasks.completeTask(1));
        assertEquals(0, tasks.queryUserTaskInfo());
        // the same id, another progress
        assertEquals(before.id, tasks.getUserTask().id);
        assertNotEquals(before, tasks.getUserTask());
    }

    private void reportUseTime(long minutes) {
        VParams.putParam("app_last_running_time_taglong", minutes * 60 * 1000L);
        assertEquals(0, accounts.submitFeedbackStatis());
        VParams.putParam("app_last_running_time_taglong", 0L);
    }

    @Test
    public void pointsAndLevelFollowTheTasksDoneAndTheTimeTheAppWasUsed() {
        User me = StorageServiceCloudTest.logon(server, "13600000003");
        assertEquals(1, me.grade.level);
        assertEquals(0, accounts.taskMgr.completeTask(2));
        // two and a half hours in the app, reported (and then cleared) as the app does it after logon
        reportUseTime(150);

        // the next logon finds the new level, and the points page the task's gold
        me = StorageServiceCloudTest.logon(server, "13600000003");
        assertEquals(2, me.grade.level);
        assertTrue(me.grade.experience >= 150);
        assertTrue(accounts.gradeMgr.isUserLevelUp());
        assertEquals(0, accounts.updateUserPoints(me));
        assertEquals(20, me.point.totalPoints);

        // no more than the day's most: still short of the third level
        reportUseTime(150);
        me = StorageServiceCloudTest.logon(server, "13600000003");
        assertEquals(200, me.grade.experience, 0);
        assertEquals(2, me.grade.level);
    }

    @Test
    public void aTaskNeedsAKnownRuleAndAnExpiredSessionIsRenewed() {
        StorageServiceCloudTest.logon(server, "13600000002");
        TaskService tasks = accounts.taskMgr;
        assertEquals(-3, tasks.completeTask(99));
        assertEquals(0, tasks.queryUserTaskInfo());
        assertEquals(0, tasks.getUserTask().gold);

        // a call on an expired session fails, and on its error the app logs on again (ServerUtils)
        accounts.cookie = "JSESSIONID=gone";
        assertEquals(-3, tasks.completeTask(1));
        assertNotEquals("JSESSIONID=gone", accounts.cookie);
        assertEquals(0, tasks.completeTask(1));
    }
}
